/*
 * Provides one shared PlayServiceAdId, built lazily on the first get from Context_Provider's
 * context and reused by every later call.
 */
package ir.dorravo.internal.utils

import ir.dorravo.internal.di.Context_Provider
import ir.dorravo.internal.utils.common.di.Provider

object PlayServiceAdId_Provider : Provider<PlayServiceAdId> {
    private var playServiceAdId: PlayServiceAdId? = null
    override fun get(): PlayServiceAdId {
        if (playServiceAdId == null) {
            playServiceAdId = PlayServiceAdId(Context_Provider.get())
        }
        return playServiceAdId!!
    }
}
