package ir.dorravo.internal.utils.common

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import ir.dorravo.internal.Mlog
import ir.dorravo.internal.cpuExecutor

private val cpuScheduler by lazy { Schedulers.from(cpuExecutor()) }

/**
 * Subscribes to the call; its result or error is handed over on the SDK thread.
 */
fun <T : Any> callBy(single: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
    single.observeOn(cpuScheduler).subscribe(onSuccess, onError)
}

/**
 * Subscribes fire-and-forget; an error is only logged.
 */
fun Completable.justCall() {
    observeOn(cpuScheduler).subscribe({}, { Mlog.error.withError(it).log() })
}
