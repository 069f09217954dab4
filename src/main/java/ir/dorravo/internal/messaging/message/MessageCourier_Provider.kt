/*
 * Builds one MessageCourier on the first get, from the shared post office and context, and returns
 * that same instance on every later call.
 */
package ir.dorravo.internal.messaging.message

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.messaging.PostOffice_Provider
import ir.dorravo.internal.utils.common.di.Provider

object MessageCourier_Provider : Provider<MessageCourier> {
    private var instance: MessageCourier? = null

    override fun get(): MessageCourier {
        if (instance == null) {
            instance = MessageCourier(PostOffice_Provider.get(), Context_Provider.get())
        }
        return instance!!
    }
}
