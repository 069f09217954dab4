/*
 * Holds the stamp registry and adds DeviceStamp to it when registerStamps is called.
 */
package messaging.setup

import ir.dorravo.internal.messaging.stamp.StampRegistry
import stamps.DeviceStamp

/** Registers the core's parcel stamps. */
class StampRegistrar(private val stampRegistry: StampRegistry) {
    fun registerStamps() {
        stampRegistry.register(DeviceStamp)
    }
}
