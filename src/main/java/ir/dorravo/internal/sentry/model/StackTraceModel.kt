/*
 * Moshi-serialisable holder for a stack trace's frames, null when absent.
 */
package ir.dorravo.internal.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StackTraceModel(

  @Json(name = "frames")
  var frames: List<FrameModel>? = null

)
