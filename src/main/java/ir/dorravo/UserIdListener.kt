package ir.dorravo

/**
 * Receives the user id the SDK captured from the server, on the main thread.
 */
interface UserIdListener {
    fun onUserIdReceived(userId: String)
}
