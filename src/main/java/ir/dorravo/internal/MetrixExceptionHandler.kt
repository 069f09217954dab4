package ir.dorravo.internal

import ir.dorravo.internal.dagger.MetrixInternalComponent
import ir.dorravo.internal.Mlog

/**
 * A filter base Exception Handler to catch all unhandled exceptions.
 * If a new exception occurs threw by Metrix itself, Exception Handler
 * will handle it and logs it without rethrowing it again.
 */
class MetrixExceptionHandler(private val defaultHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {

    /**
     * The work is moved to cpuExecutor, so this handler returns before the report is made and the
     * crashing thread is not blocked by logging.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        cpuExecutor {
            // Only SDK-originated throwables are swallowed; everything else keeps the app's normal
            // crash behaviour.
            if (MetrixThrowableFilter.instance.isMetrixThrowable(e)) {
                Mlog.wtf(
                    "Metrix",
                    "Unhandled exception occurred in Metrix SDK",
                    MetrixUnhandledException(e),
                    "Thread" to t.name
                )
                // Report the crash without metadata
                MetrixInternals.getComponent(MetrixInternalComponent::class.java)?.crashReporter()
                    ?.reportError(e, null)
            } else {
                // Pass the exception to the next handler
                defaultHandler?.uncaughtException(t, e)
            }
        }
    }
}
