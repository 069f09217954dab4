/*
 * Describes a startup initializer; defaults name Core with no dependencies.
 */
package app.startup

class InitializerConfig(
    val name: String = "Core",
    val initializerClass: String = "ir.dorravo.CoreInitializer",
    val dependencies: List<String> = emptyList(),
)
