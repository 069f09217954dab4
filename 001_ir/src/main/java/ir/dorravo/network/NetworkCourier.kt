/*
 * Holds the MetrixApi client, built once against a fixed base URL when the courier is constructed.
 */
package ir.dorravo.network

import ir.dorravo.internal.MetrixMoshi
import ir.dorravo.utils.common.callBy
import retrofit2.Call

internal class NetworkCourier(moshi: MetrixMoshi) {
    val api = ServiceGenerator.createService(
        baseUrl = "https://entry.sdk-backend.example/",
        api = MetrixApi::class.java,
        moshi = moshi
    )

    /**
     * Enqueues the call: a body goes to [success], a success without one to [complete], an error
     * response or a failed call to [failure]. The callbacks run on the SDK cpu thread.
     */
    fun <T> callBy(call: Call<T>, success: (T) -> Unit, complete: () -> Unit, failure: (Throwable) -> Unit) =
        call.callBy(success, complete, failure)
}
