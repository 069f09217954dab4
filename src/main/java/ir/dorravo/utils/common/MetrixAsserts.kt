/*
 * Debug-only thread checks: each function records the calling thread, then hands the cpu executor
 * a block that compares its own thread with the recorded one and throws the prebuilt error from
 * inside that block when the expectation fails.
 */
package ir.dorravo.utils.common

import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.development

// Assertions are only checked in the development environment
private fun assertionsEnabled(): Boolean {
    return development()
}

fun assertCpuExecutor() {
    // Outside development both checks return at once and cost nothing.
    if (!assertionsEnabled()) return
    val thread = Thread.currentThread()
    val error = AssertionError("Expected code to be run in cpu thread but it wasn't")
    cpuExecutor {
        if (Thread.currentThread() != thread) {
            throw error
        }
    }
}

fun assertNotCpuExecutor() {
    if (!assertionsEnabled()) return
    val thread = Thread.currentThread()
    val error = AssertionError("Expected code not to be run in cpu thread but it was")
    cpuExecutor {
        if (Thread.currentThread() == thread) {
            throw error
        }
    }
}
