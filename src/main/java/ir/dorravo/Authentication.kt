package ir.dorravo

/**
 * The store of the SDK signature that signs the messages needing one.
 */
typealias Authentication = SdkSignatureStore
