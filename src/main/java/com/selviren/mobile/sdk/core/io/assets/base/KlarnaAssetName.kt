package com.selviren.mobile.sdk.core.io.assets.base

/**
 * The assets the SDK persists, each with the name of its file in the app's files folder.
 */
enum class KlarnaAssetName(val fileName: String) {
    /**
     * Each asset's file name is also where the reader looks for it, so renaming an entry leaves
     * its persisted copy unread.
     */
    Config("config.json"),
    ConfigPreconditions("config-preconditions.json"),
    KpWrapper("kp-wrapper.html"),
    KpWrapperPreconditions("kp-wrapper-preconditions.json"),
    PostPurchaseWrapper("post-purchase-wrapper.html"),
    PostPurchaseWrapperPreconditions("post-purchase-wrapper-preconditions.json"),
    InitScript("init-script.js"),
    InitScriptPreconditions("init-script-preconditions.json"),
    MessageBridge("message-bridge.js"),
    MessageBridgePreconditions("message-bridge-preconditions.json")
}
