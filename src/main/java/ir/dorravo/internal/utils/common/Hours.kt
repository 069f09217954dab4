/*
 * Marks a JSON value as hours so Moshi picks a matching adapter.
 */
package ir.dorravo.internal.utils.common

import com.squareup.moshi.JsonQualifier

@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class Hours
