/*
 * Singleton logger that lets callers subscribe with a plain lambda; each addLogListener call wraps
 * the lambda in a handler that unpacks every log item into its separate fields.
 */
package ir.dorravo.internal

object Mlog : ir.dorravo.internal.log.Logger() {

    fun addLogListener(
        onLog: (message: String,
                tags: Set<String>,
                logLevelName: String,
                throwable: Throwable?,
                traceIdName: String?,
                logData: Map<String, Any>) -> Unit
    ) {
        addHandler(object : ir.dorravo.internal.log.LogHandler {
            override fun onLog(logItem: ir.dorravo.internal.log.Logger.LogItem) {
                // Level and trace id are passed by name, the trace id as null when absent, so the
                // lambda sees only standard Kotlin types.
                onLog(
                    logItem.message,
                    logItem.tags,
                    logItem.level.name,
                    logItem.throwable,
                    logItem.traceId?.name,
                    logItem.data
                )
            }
        })
    }
}
