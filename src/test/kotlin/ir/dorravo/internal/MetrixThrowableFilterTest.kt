/*
 * Checks that MetrixThrowableFilter counts a throwable as the SDK's when a frame anywhere in its
 * cause chain, even two causes deep, comes from an SDK class, and does not count it when no frame
 * does.
 */
package ir.dorravo.internal

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MetrixThrowableFilterTest {
    private val filter = MetrixThrowableFilter.instance

    /**
     * Each class name becomes one stack frame, in the order given.
     */
    private fun thrownAt(vararg classNames: String, cause: Throwable? = null) =
        RuntimeException("failure", cause).apply {
            stackTrace = classNames.map { StackTraceElement(it, "run", "Source.kt", 1) }.toTypedArray()
        }

    @Test
    fun theWholeCauseChainIsSearchedForSdkFrames() {
        assertFalse(filter.isMetrixThrowable(thrownAt("com.example.App", cause = thrownAt("okhttp3.Call"))))
        val sdkCause = thrownAt("ir.dorravo.internal.ServerConfig")
        val wrapped = thrownAt("com.example.App", cause = thrownAt("okhttp3.Call", cause = sdkCause))
        assertTrue(filter.isMetrixThrowable(wrapped))
    }
}
