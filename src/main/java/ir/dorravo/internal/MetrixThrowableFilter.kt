package ir.dorravo.internal

class MetrixThrowableFilter {
    companion object {
        val instance = MetrixThrowableFilter()
    }
    /**
     * Returns true when any frame of the throwable or of any cause in its chain names an SDK
     * class.
     */
    fun isMetrixThrowable(e: Throwable): Boolean {
        val stackTrace = e.stackTrace
        // Check if one of stack elements belongs to Metrix's code
        val metrixStackElement = stackTrace.firstOrNull { stackElement: StackTraceElement ->
            stackElement.className.contains("ir.dorravo")
        }
        // The match is a substring test, so classes from other packages whose names contain
        // "ir.dorravo" also count.
        if (metrixStackElement != null) return true

        // Check against the SDK's root package derived from MetrixInternals' class name
        val packageName =
            MetrixInternals::class.java.canonicalName?.substringBeforeLast('.')?.substringBeforeLast('.')
        if (packageName != null && stackTrace.any { stackElement ->
                stackElement.className.contains(packageName)
            }) return true

        // If given exception is nested, recursively check cause exception
        val cause = e.cause
        // Recursion follows the cause chain; a chain that loops back on itself would never end.
        if (cause != null) return isMetrixThrowable(cause)
        return false
    }
}
