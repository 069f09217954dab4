package ir.dorravo.utils.log

import android.util.Log
import ir.dorravo.internal.log.LogHandler
import ir.dorravo.internal.log.Logger

/**
 * Writes every log item to Logcat under the tag of the Initializer's own Logcat lines:
 * "[tags] message", then one line per data entry, with the throwable's stack trace for items that
 * carry one.
 */
class LogcatLogHandler : LogHandler {
    private val tag = "Metrix"

    override fun onLog(logItem: Logger.LogItem) {
        val text = buildString {
            append(logItem.tags.joinToString(", ", "[", "] "))
            append(logItem.message)
            logItem.data.forEach { (key, value) -> append("\n  ").append(key).append(": ").append(value) }
        }
        val throwable = logItem.throwable
        when (logItem.level) {
            Logger.Level.TRACE -> Log.v(tag, text, throwable)
            Logger.Level.DEBUG -> Log.d(tag, text, throwable)
            Logger.Level.INFO -> Log.i(tag, text, throwable)
            Logger.Level.WARN -> Log.w(tag, text, throwable)
            Logger.Level.ERROR -> Log.e(tag, text, throwable)
            Logger.Level.WTF -> Log.wtf(tag, text, throwable)
        }
    }
}
