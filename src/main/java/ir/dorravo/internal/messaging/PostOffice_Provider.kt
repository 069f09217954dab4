/*
 * Builds one shared PostOffice lazily and returns that same instance on every later call. The
 * first call fetches each collaborator from its own provider: message store, stamp registry,
 * courier, user id, authentication, lifecycle, scheduler, config and Moshi.
 */
package ir.dorravo.internal.messaging

import ir.dorravo.Authentication_Provider
import ir.dorravo.UserIdProvider_Provider
import ir.dorravo.internal.CoreLifecycle_Provider
import ir.dorravo.internal.MetrixConfig_Provider
import ir.dorravo.internal.MetrixMoshi_Provider
import ir.dorravo.internal.messaging.message.MessageStore_Provider
import ir.dorravo.internal.messaging.stamp.StampRegistry_Provider
import ir.dorravo.internal.task.TaskScheduler_Provider
import ir.dorravo.network.NetworkCourier_Provider
import ir.dorravo.internal.utils.common.di.Provider

internal object PostOffice_Provider : Provider<PostOffice> {
    override fun get(): PostOffice {
        if (instance == null) {
            instance = PostOffice(
                MessageStore_Provider.get(),
                StampRegistry_Provider.get(),
                NetworkCourier_Provider.get(),
                UserIdProvider_Provider.get(),
                Authentication_Provider.get(),
                CoreLifecycle_Provider.get(),
                TaskScheduler_Provider.get(),
                MetrixConfig_Provider.get(),
                MetrixMoshi_Provider.get()
            )
        }
        // The value cannot be null here, because the branch above assigns instance whenever it was
        // null.
        return instance!!
    }

    /**
     * Holds the cached PostOffice; nothing in this object ever clears it.
     */
    private var instance: PostOffice? = null
}
