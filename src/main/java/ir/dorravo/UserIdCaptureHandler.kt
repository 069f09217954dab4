/*
 * Applies a user id capture response to the provider and reports the task outcome through
 * TaskResult.
 */
package ir.dorravo

import ir.dorravo.internal.task.TaskResult
import ir.dorravo.network.UserIdCaptureResponseModel

/**
 * @suppress
 *
 * For internal use only.
 */
class UserIdCaptureHandler(val provider: UserIdProvider, val result: TaskResult) : (UserIdCaptureResponseModel) -> Unit {
    override fun invoke(response: UserIdCaptureResponseModel) {
        // An unavailable response only asks for a retry and leaves the provider untouched.
        if (response.availability) {
            response.metrixUserId.let {
                // A missing Metrix user id stores an empty id and asks for a retry, and processing
                // still continues below.
                if (it == null) {
                    result.retry()
                    ""
                } else {
                    it
                }
            }.let { provider.userId = it }
            response.automationUserId.let {
                // A missing automation id asks for a retry only when a custom user id is set, and
                // it is stored as empty.
                if (it == null) {
                    if (provider.customUserId.isNotBlank()) {
                        result.retry()
                    }
                    ""
                } else {
                    it
                }
            }.let { provider.automationUserId = it }
            provider.lifecycle.apply {
                userIdCaptured()
                // The state is EMPTY exactly when the stored automation id is empty.
                automationUserIdCaptured(if (provider.automationUserId.isEmpty()) AutomationUserIdState.EMPTY else AutomationUserIdState.VALUED)
            }
            result.success()
        } else {
            result.retry()
        }
    }
}
