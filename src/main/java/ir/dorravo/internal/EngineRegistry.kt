package ir.dorravo.internal

/**
 * The registry of engines that the Core component hands out.
 */
internal class EngineRegistry
