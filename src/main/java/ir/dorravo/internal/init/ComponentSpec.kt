/*
 * Names a component, its class and the names it depends on.
 */
package ir.dorravo.internal.init

class ComponentSpec(
    val name: String,
    val className: String,
    val dependencies: List<String> = listOf()
)
