package ir.dorravo.internal.init

/**
 * Marks a component that an initializer registers in MetrixInternals, where other parts look it
 * up by its class or module name.
 */
interface MetrixModuleComponent
