/*
 * Failure carrying the request description and HTTP code of an unsuccessful network response.
 */
package ir.dorravo.utils.common

import ir.dorravo.internal.MetrixException

internal class NetworkFailureResponseException(apiRequest: String, responseCode: Int) :
    MetrixException("Failure api $apiRequest with response code, $responseCode, was received on network call")
