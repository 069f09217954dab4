package ir.dorravo.utils.log

import android.util.Log
import ir.dorravo.internal.o.h.a
import ir.dorravo.internal.o.h.d

/**
 * Writes every log item to Logcat under the tag of the Initializer's own Logcat lines:
 * "[tags] message", then one line per data entry, with the throwable's stack trace for items that
 * carry one.
 */
class LogcatLogHandler : a {
    private val tag = "Metrix"

    override fun a(logItem: d.a) {
        val text = buildString {
            append(logItem.b.joinToString(", ", "[", "] "))
            append(logItem.a)
            logItem.f.forEach { (key, value) -> append("\n  ").append(key).append(": ").append(value) }
        }
        val throwable = logItem.d
        when (logItem.c) {
            d.b.TRACE -> Log.v(tag, text, throwable)
            d.b.DEBUG -> Log.d(tag, text, throwable)
            d.b.INFO -> Log.i(tag, text, throwable)
            d.b.WARN -> Log.w(tag, text, throwable)
            d.b.ERROR -> Log.e(tag, text, throwable)
            d.b.WTF -> Log.wtf(tag, text, throwable)
        }
    }
}
