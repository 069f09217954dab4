package ir.dorravo.internal.messaging.message

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import ir.dorravo.internal.messaging.PostOffice
import ir.dorravo.internal.messaging.SendPriority

/**
 * Hands new messages to the post office, which stores them and triggers sending by priority.
 */
class MessageCourier internal constructor(
    private val postOffice: PostOffice,
    private val context: Context
) {
    fun newMessage(message: Message, sendPriority: SendPriority) {
        postOffice.enqueueMessage(message, sendPriority, isInBackground())
    }

    /** Whether the app's process is not in the foreground. */
    private fun isInBackground(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val process = activityManager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }
        return process != null && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
