package ir.dorravo.internal.messaging.message

import com.squareup.moshi.Json
import ir.dorravo.internal.TimeProvider_Provider
import ir.dorravo.utils.common.IdGenerator
import ir.dorravo.utils.common.Time

/**
 * A message the SDK sends to the server in a parcel. Its time is the server-normalized time.
 */
abstract class Message(
    @Json(name = "type")
    var type: String
) {
    @Json(name = "id")
    var id: String = IdGenerator.generateId()

    @Json(name = "time")
    var time: Time = TimeProvider_Provider.get().now()

    /** Set when the parcel carrying the message is signed. */
    @Json(name = "signature")
    var signature: String? = null
}
