/*
 * Holds one process-wide CoreModule; reading it before assignment throws.
 */
package app.core

object CoreModuleHolder {
    lateinit var instance: CoreModule
}
