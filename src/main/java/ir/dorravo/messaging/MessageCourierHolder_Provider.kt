/*
 * Lazily wraps the courier from MessageCourier_Provider in one MessageCourierHolder on the first
 * get call, and every later call returns that same stored instance.
 */
package ir.dorravo.messaging

import ir.dorravo.internal.messaging.message.MessageCourier_Provider
import ir.dorravo.internal.utils.common.di.Provider
import messaging.setup.MessageCourierHolder

object MessageCourierHolder_Provider : Provider<MessageCourierHolder> {
    private var instance: MessageCourierHolder? = null

    override fun get(): MessageCourierHolder {
        if (instance == null) {
            instance = MessageCourierHolder(MessageCourier_Provider.get())
        }
        return instance!!
    }
}
