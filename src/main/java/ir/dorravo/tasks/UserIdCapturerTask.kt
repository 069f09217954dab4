/*
 * Runs as a background task, registered under the name EventCapturer, that asks the core
 * component's user id provider to capture the user id, passing the task result along.
 */
package ir.dorravo.tasks

import android.content.Context

import androidx.work.WorkerParameters

import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.internal.task.TaskResult

internal class UserIdCapturerTask(context: Context, workerParameters: WorkerParameters) :
    MetrixTask("EventCapturer", context, workerParameters) {

    override fun perform(result: TaskResult) {
        // A missing core component makes the elvis throw MetrixException, so the capture is never
        // skipped silently.
        MetrixInternals.getComponent(CoreComponent::class.java)
            ?.run {
                userIdProvider().captureUserId(result)
            } ?: throw MetrixException("Error trying to retrieve Metrix core instance in userId capturer task")
    }
}
