/*
 * Moshi qualifier annotation, kept at runtime so Moshi can read it.
 */
package ir.dorravo.internal.utils.common

import com.squareup.moshi.JsonQualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class Days
