/*
 * Kotlin helpers that enqueue a Retrofit call asynchronously and send its outcome to lambdas.
 * justCall only logs failures under the given tags, while callBy hands success, an empty body and
 * failure to separate callbacks. Both turn a non-2xx response into
 * NetworkFailureResponseException.
 */
package ir.dorravo.utils.common

import ir.dorravo.internal.Mlog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The no-op default lets justCall be used fire-and-forget.
 */
private val onResponseStub: (Any?) -> Unit = {}
private val onFailureStub: (Throwable) -> Unit = {}

fun <T> Call<T>.justCall(
    errorLogTags: Array<String>,
    onResponse: (T) -> Unit = onResponseStub,
) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // A successful response with a null body is dropped without a callback or a log entry.
            if (response.isSuccessful) response.body()?.run(onResponse)
            else Mlog.error.withTag(*errorLogTags)
                .withError(NetworkFailureResponseException(call.request().toString(), response.code())).log()
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Transport errors such as I/O failures are logged with the same tags as HTTP errors.
            Mlog.error.withTag(*errorLogTags).withError(t).log()
        }
    })
}

fun <T> Call<T>.callBy(
    onResponse: (T) -> Unit,
    onNoContentResponse: (() -> Unit)? = null,
    onFailure: (Throwable) -> Unit,
) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (response.isSuccessful) {
                // A success with a null body, such as a 204, goes to onNoContentResponse, or is
                // ignored when that callback is null.
                response.body()?.run(onResponse) ?: onNoContentResponse?.invoke()
            } else {
                onFailure(NetworkFailureResponseException(call.request().toString(), response.code()))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            onFailure(t)
        }
    })
}

/**
 * callBy with the call as the first argument: a body goes to [success], a success without one to
 * [complete], an error response or a failed call to [failure]. (Its own JVM name: on the JVM it
 * would clash with the extension above.)
 */
@JvmName("callByCall")
fun <T> callBy(call: Call<T>, success: (T) -> Unit, complete: () -> Unit, failure: (Throwable) -> Unit) =
    call.callBy(success, complete, failure)
