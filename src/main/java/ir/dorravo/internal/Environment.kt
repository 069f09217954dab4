package ir.dorravo.internal

enum class Environment { DEVELOPMENT, STABLE }

/** The development environment is the one of the developer mode. */
fun environment(): Environment =
    if (MetrixInternals.developerMode) Environment.DEVELOPMENT else Environment.STABLE

fun development(): Boolean = environment() == Environment.DEVELOPMENT
