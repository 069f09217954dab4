/*
 * Memory figures for a report; each may be null when unavailable.
 */
package ir.dorravo.internal.sentry

data class MemoryInfo(
    val total: Long?,
    val free: Long?,
    val lowMemory: Boolean?
)
