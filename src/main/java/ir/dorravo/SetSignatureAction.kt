/*
 * Defers handing the encoded signature to the core component's authentication, and skips it when
 * no component is found.
 */
package ir.dorravo

/**
 * @suppress
 *
 * For internal use only.
 */
class SetSignatureAction(private val encodedSignature: String) : () -> Unit {
    override fun invoke() {
        ComponentLookup.getCoreComponent("Setting signature failed")?.authentication()?.applySignature(encodedSignature)
    }
}
