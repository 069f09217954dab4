package ir.dorravo

/**
 * Whether the user id capture got an automation user id (VALUED) or none (EMPTY).
 */
enum class AutomationUserIdState {
    EMPTY,
    VALUED
}
