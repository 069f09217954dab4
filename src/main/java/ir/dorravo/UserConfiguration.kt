package ir.dorravo

/**
 * The user's configuration that the Core component hands out.
 */
internal class UserConfiguration
