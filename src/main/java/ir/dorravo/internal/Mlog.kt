package ir.dorravo.internal

object Mlog : ir.dorravo.internal.o.h.d() {

    /**
     * Registers a listener that gets every log item as plain values, so callers need not depend on
     * the internal log item type.
     */
    fun addLogListener(
        onLog: (message: String,
                tags: Set<String>,
                logLevelName: String,
                throwable: Throwable?,
                traceIdName: String?,
                logData: Map<String, Any>) -> Unit
    ) {
        addHandler(object : ir.dorravo.internal.o.h.a {
            override fun a(logItem: ir.dorravo.internal.o.h.d.a) {
                onLog(
                    logItem.a,
                    logItem.b,
                    logItem.c.name,
                    logItem.d,
                    logItem.e?.name,
                    logItem.f
                )
            }
        })
    }
}
