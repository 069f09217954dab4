/*
 * Send priorities, which Moshi reads and writes as the lowercase names shown.
 */
package ir.dorravo.internal.messaging

import com.squareup.moshi.Json

enum class SendPriority {

    @Json(name = "whenever")
    WHENEVER,

    @Json(name = "buffer")
    BUFFER,

    @Json(name = "immediate")
    IMMEDIATE
}
