package ir.dorravo.internal.log

/**
 * Receives every item logged through [Logger] once it is added with [Logger.addHandler].
 */
interface LogHandler {
    fun onLog(logItem: Logger.LogItem)
}
