// Stand-in for Flutter's BinaryMessenger (no registry serves the Flutter embedding): channels
// register their handlers by name, and messages pass as objects, with no codec.
package io.flutter.plugin.common

interface BinaryMessenger {
    /** Registers a channel's MethodCallHandler or StreamHandler; null removes it. */
    fun setMessageHandler(channel: String, handler: Any?)
}
