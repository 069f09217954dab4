/*
 * Rx mapping function that takes the server config from a config response and drops the timestamp.
 */
package ir.dorravo.internal.server

import io.reactivex.rxjava3.functions.Function

import ir.dorravo.internal.ServerConfigModel
import ir.dorravo.internal.network.ResponseModel

internal object SdkConfigMapper : Function<ResponseModel, ServerConfigModel> {
    override fun apply(model: ResponseModel) = model.config
}
