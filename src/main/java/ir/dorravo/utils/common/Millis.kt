package ir.dorravo.utils.common

import com.squareup.moshi.JsonQualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Moshi JSON qualifier marking values expressed in milliseconds.
 * */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Millis
