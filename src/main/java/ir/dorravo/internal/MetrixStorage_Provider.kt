/*
 * Builds one MetrixStorage on the first get from the app context and the shared MetrixMoshi, then
 * returns that same object afterwards.
 */
package ir.dorravo.internal

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

object MetrixStorage_Provider : Provider<MetrixStorage> {
    private lateinit var instance: MetrixStorage

    override fun get(): MetrixStorage {
        if (!::instance.isInitialized) {
            instance = MetrixStorage(Context_Provider.get(), MetrixMoshi_Provider.get())
        }
        return instance
    }
}
