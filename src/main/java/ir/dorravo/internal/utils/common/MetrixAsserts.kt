/*
 * Checks whether the calling code runs on the cpu executor's thread. Both checks return at once
 * while assertionsEnabled() is false.
 */
package ir.dorravo.internal.utils.common

import ir.dorravo.internal.cpuExecutor

private fun assertionsEnabled() = false

internal fun assertCpuExecutor() {
    if (!assertionsEnabled()) return
    val currentThread = Thread.currentThread()
    val error = AssertionError("Expected code to be run in cpu thread but it wasn't")
    // Compares the caller's thread with the thread this block runs on. The error is built before
    // the block, so its stack trace shows the caller.
    cpuExecutor {
        if (Thread.currentThread() == currentThread) return@cpuExecutor
        throw error
    }
}

internal fun assertNotCpuExecutor() {
    if (!assertionsEnabled()) return
    val currentThread = Thread.currentThread()
    val error = AssertionError("Expected code not to be run in cpu thread but it was")
    cpuExecutor {
        if (Thread.currentThread() == currentThread) {
            throw error
        }
    }
}
