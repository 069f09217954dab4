package ir.dorravo.messaging.stamps

import stamps.DeviceStamp

/** The stamp data the message signatures are computed over. */
internal object StampDataProvider {
    fun getStampData(): Map<String, Any?> = DeviceStamp.stampData
}
