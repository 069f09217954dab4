/*
 * Fixed scheduling settings for a one-time task that runs UserIdCapturerTask: exponential backoff
 * from 30 seconds, at most ten attempts, network required.
 */
package ir.dorravo.tasks;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;

import ir.dorravo.internal.task.OneTimeTaskOptions;
import ir.dorravo.utils.common.Time;
import ir.dorravo.utils.common.TimeKt;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class UserIdCapturerTaskOptions extends OneTimeTaskOptions {

    /**
     * Shared stateless instance, so every caller reads identical settings.
     */
    public static final UserIdCapturerTaskOptions INSTANCE = new UserIdCapturerTaskOptions();

    @Override
    public String taskId() {
        return "metrix_user_id_capturer_task";
    }

    @Override
    public BackoffPolicy backoffPolicy() {
        return BackoffPolicy.EXPONENTIAL;
    }

    @Override
    public Time backoffDelay() {
        return TimeKt.seconds(30L);
    }

    @Override
    public int maxAttemptsCount() {
        return 10;
    }

    @Override
    public KClass task() {
        return Reflection.getOrCreateKotlinClass(UserIdCapturerTask.class);
    }

    @Override
    public ExistingWorkPolicy existingWorkPolicy() {
        // REPLACE cancels any unfinished work under this id, so only the newest capture request
        // runs.
        return ExistingWorkPolicy.REPLACE;
    }

    @Override
    public NetworkType networkType() {
        return NetworkType.CONNECTED;
    }
}
