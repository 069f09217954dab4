/*
 * The SDK's threads: one daemon cpu thread that runs the SDK's own work in order, a pool of
 * daemon io threads for network calls, and the app's main looper for callbacks to the app.
 */
package ir.dorravo.internal

import android.os.Handler
import android.os.Looper
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import ir.dorravo.utils.common.Time
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

private fun daemonThreads(name: String) = object : ThreadFactory {
    private val count = AtomicInteger()
    override fun newThread(runnable: Runnable) =
        Thread(runnable, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
}

private val cpuExecutorService: ScheduledExecutorService by lazy {
    Executors.newSingleThreadScheduledExecutor(daemonThreads("dorravo-cpu"))
}

private val ioExecutorService: ExecutorService by lazy {
    Executors.newCachedThreadPool(daemonThreads("dorravo-io"))
}

private val ioScheduler: Scheduler by lazy { Schedulers.from(ioExecutorService) }

/** The single SDK thread. */
fun cpuExecutor(): ScheduledExecutorService = cpuExecutorService

/**
 * Runs the block on the SDK thread. A throw from the block goes to the thread's uncaught
 * exception handler, as it would on a thread of its own, and the SDK thread lives on.
 */
fun cpuExecutor(block: () -> Unit) {
    cpuExecutorService.execute { runReportingErrors(block) }
}

/** Runs the block on the SDK thread once the delay has passed. */
fun cpuExecutor(delay: Time, block: () -> Unit) {
    cpuExecutorService.schedule({ runReportingErrors(block) }, delay.toMillis(), TimeUnit.MILLISECONDS)
}

private fun runReportingErrors(block: () -> Unit) {
    try {
        block()
    } catch (t: Throwable) {
        val thread = Thread.currentThread()
        thread.uncaughtExceptionHandler?.uncaughtException(thread, t)
    }
}

/** The io threads (OkHttp's dispatcher runs its calls on them). */
fun ioExecutor(): ExecutorService = ioExecutorService

/** An RxJava scheduler over the io threads. */
fun ioThread(): Scheduler = ioScheduler

/** Posts the block to the app's main looper. */
fun uiExecutor(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
