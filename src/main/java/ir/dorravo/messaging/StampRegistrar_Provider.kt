/*
 * Creates a single StampRegistrar from StampRegistry_Provider's registry on the first get call and
 * returns that stored instance each time afterwards.
 */
package ir.dorravo.messaging

import ir.dorravo.internal.messaging.stamp.StampRegistry_Provider
import ir.dorravo.internal.utils.common.di.Provider
import messaging.setup.StampRegistrar

object StampRegistrar_Provider : Provider<StampRegistrar> {
    private var instance: StampRegistrar? = null

    override fun get(): StampRegistrar {
        if (instance == null) {
            instance = StampRegistrar(StampRegistry_Provider.get())
        }
        return instance!!
    }
}
