package ir.dorravo.internal.initializer

/**
 * Dependencies defaults to an empty list, meaning no prerequisites are declared.
 */
class InitializerInfo(
    val name: String,
    val initializerClass: String,
    val dependencies: List<String> = listOf()
)
