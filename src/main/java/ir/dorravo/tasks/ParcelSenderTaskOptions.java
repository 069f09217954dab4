/*
 * Fixed scheduling settings for a one-time task that runs ParcelPosterTask under this id:
 * exponential backoff from 30 seconds, at most five attempts, network required.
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

public final class ParcelSenderTaskOptions extends OneTimeTaskOptions {

    /**
     * Shared stateless instance, so every caller reads identical settings.
     */
    public static final ParcelSenderTaskOptions INSTANCE = new ParcelSenderTaskOptions();

    @Override
    public String taskId() {
        return "metrix_parcel_sender_task";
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
        return 5;
    }

    @Override
    public KClass task() {
        return Reflection.getOrCreateKotlinClass(ParcelPosterTask.class);
    }

    @Override
    public ExistingWorkPolicy existingWorkPolicy() {
        // APPEND_OR_REPLACE chains a new request after unfinished work with this id, or replaces
        // that work if it failed or was cancelled.
        return ExistingWorkPolicy.APPEND_OR_REPLACE;
    }

    @Override
    public NetworkType networkType() {
        return NetworkType.CONNECTED;
    }

}
