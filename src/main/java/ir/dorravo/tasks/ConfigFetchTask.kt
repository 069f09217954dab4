/*
 * Runs as a background task named ConfigFetch that looks up the core component and starts its
 * config fetch, passing the task result along to it.
 */
package ir.dorravo.tasks

import android.content.Context

import androidx.work.WorkerParameters

import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.task.MetrixTask
import ir.dorravo.internal.task.TaskResult

internal class ConfigFetchTask(context: Context, workerParameters: WorkerParameters) :
    MetrixTask("ConfigFetch", context, workerParameters) {

    override fun perform(result: TaskResult) {
        // If the component or its config is null, the whole chain yields null and the elvis throws
        // MetrixException instead of doing nothing.
        MetrixInternals.getComponent(CoreComponent::class.java)?.metrixConfig()?.fetchConfig(result)
            ?: throw MetrixException("Error trying to retrieve Core instance in config fetch task")
    }
}
