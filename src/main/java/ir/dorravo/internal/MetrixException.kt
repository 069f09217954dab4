package ir.dorravo.internal

open class MetrixException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** Wraps a throwable of the SDK that no one caught. */
class MetrixUnhandledException(cause: Throwable) :
    MetrixException("Unhandled exception in the SDK: ${cause.message}", cause)
