// Stand-in for Flutter's DartExecutor. It runs no Dart: the example and the tests play the app's Dart
// side through invokeMethod, listen and cancel, which reach the handlers that the channels set.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor : BinaryMessenger {
    private val handlers = HashMap<String, Any>()
    val binaryMessenger: BinaryMessenger get() = this

    override fun setMessageHandler(channel: String, handler: Any?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** Calls [method] on [channel] as Dart would; a channel with no handler answers not implemented. */
    fun invokeMethod(channel: String, method: String, arguments: Any? = null): Received {
        val received = Received()
        val handler = handlers[channel] as? MethodChannel.MethodCallHandler
        if (handler == null) received.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), received)
        return received
    }

    /** Listens on [channel]; what the plugin sends arrives in the returned [Received]. */
    fun listen(channel: String, arguments: Any? = null) =
        Received().also { (handlers[channel] as EventChannel.StreamHandler).onListen(arguments, it) }

    fun cancel(channel: String, arguments: Any? = null) =
        (handlers[channel] as EventChannel.StreamHandler).onCancel(arguments)

    /** What reaches Dart, in order: replies to a call, or the events of a stream. */
    class Received : MethodChannel.Result, EventChannel.EventSink {
        val values = ArrayList<Any?>()
        override fun success(result: Any?) { values.add(result) }
        override fun notImplemented() { values.add(NotImplemented) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            values.add(Error(errorCode, errorMessage, errorDetails))
        }
        override fun toString() = values.toString()
    }

    data class Error(val code: String, val message: String?, val details: Any?)

    data object NotImplemented
}
