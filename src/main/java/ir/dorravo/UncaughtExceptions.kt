/*
 * Wraps the process-wide uncaught exception handler so every crash is routed through
 * dispatchUncaught inside cpuExecutor. Crashes traced to the SDK are only logged. Other crashes
 * queue an AppCrash message and are then passed to the handler that was installed before.
 */
package ir.dorravo

import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixUnhandledException
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.messaging.SendPriority
import ir.dorravo.messaging.AppCrash

/**
 * @suppress
 *
 * For internal use only.
 */
internal object UncaughtExceptions {
    fun installHandler() {
        // The previous handler is captured before the replacement so app crashes can still reach
        // it.
        val chainedHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            dispatchUncaught(chainedHandler, thread, throwable)
        }
    }

    fun dispatchUncaught(
        chainedHandler: Thread.UncaughtExceptionHandler?,
        thread: Thread,
        throwable: Throwable
    ) = cpuExecutor {
        // SDK crashes are logged and never forwarded to the chained handler.
        if (isMetrixCrash(throwable)) {
            Mlog.wtf("Metrix", "Unhandled exception occurred in Metrix SDK", MetrixUnhandledException(throwable), "Thread" to thread.name)
        } else {
            MetrixInternals.getComponent(CoreComponent::class.java)?.messageSender()?.run {
                courier.newMessage(AppCrash(), SendPriority.WHENEVER)
            }
            chainedHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Matches stack frames by substring, first against ir.dorravo and then against the derived base
     * package. It then recurses through the cause chain and returns false only when no throwable
     * in the chain matches.
     */
    fun isMetrixCrash(throwable: Throwable): Boolean {
        if (throwable.stackTrace.any { it.className.contains("ir.dorravo") }) {
            return true
        }

        // Base package two levels above MetrixInternals
        MetrixInternals::class.java.canonicalName
            ?.substringBeforeLast('.')
            ?.substringBeforeLast('.')
            ?.let {
                if (throwable.stackTrace.any { frame -> frame.className.contains(it) }) {
                    return true
                }
            }

        return throwable.cause?.let { isMetrixCrash(it) } ?: false
    }
}
