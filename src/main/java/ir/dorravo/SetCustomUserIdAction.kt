/*
 * Defers passing the custom user id to the core component's user id provider, and skips it when
 * the component or provider is null.
 */
package ir.dorravo

/**
 * @suppress
 *
 * For internal use only.
 */
internal class SetCustomUserIdAction(private val customUserId: String) : () -> Unit {
    override fun invoke() {
        ComponentLookup.getCoreComponent("Unable to set user custom id")
            ?.userIdProvider()
            ?.updateCustomUserId(customUserId)
    }
}
