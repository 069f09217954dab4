/*
 * Rx consumer that hands the response timestamp to the courier's TimeProvider, so the server time
 * difference gets updated.
 */
package ir.dorravo.internal.server

import io.reactivex.rxjava3.functions.Consumer

import ir.dorravo.internal.network.ResponseModel

internal class SdkConfigConsumer(
    private val networkCourier: NetworkCourier
) : Consumer<ResponseModel> {
    override fun accept(model: ResponseModel) {
        model.timestamp.run {
            networkCourier.timeProvider.updateServerTimeDifference(this)
        }
    }
}
