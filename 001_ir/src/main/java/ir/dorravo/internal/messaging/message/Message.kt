package ir.dorravo.internal.messaging.message

import com.squareup.moshi.Json
import ir.dorravo.internal.TimeProvider_Provider
import ir.dorravo.utils.common.IdGenerator
import ir.dorravo.utils.common.Time
import ir.dorravo.utils.common.now

/**
 * A message the SDK sends to the server in a parcel. Its time is the server-normalized time when
 * the SDK's storage is available, the device time otherwise.
 */
abstract class Message(
    @Json(name = "type")
    var type: String
) {
    @Json(name = "id")
    var id: String = IdGenerator.generateId()

    @Json(name = "time")
    var time: Time = runCatching { TimeProvider_Provider.get().now() }.getOrElse { now() }

    /** Set when the parcel carrying the message is signed. */
    @Json(name = "signature")
    var signature: String? = null
}
