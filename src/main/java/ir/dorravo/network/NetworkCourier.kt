/*
 * Holds the MetrixApi client, built once against a fixed base URL when the courier is constructed.
 */
package ir.dorravo.network

import ir.dorravo.internal.MetrixMoshi

internal class NetworkCourier(moshi: MetrixMoshi) {
    val api = ServiceGenerator.createService(
        baseUrl = "https://entry.sdk-backend.example/",
        api = MetrixApi::class.java,
        moshi = moshi
    )
}
