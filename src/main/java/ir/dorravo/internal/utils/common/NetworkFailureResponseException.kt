package ir.dorravo.internal.utils.common

import ir.dorravo.internal.MetrixException

/**
 * An exception to handle http responses receive failure.
 */
internal class NetworkFailureResponseException(responseCode: Int) : MetrixException(
    "Failure response code, $responseCode, " +
        "was received on network call"
)
