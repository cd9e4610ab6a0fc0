// Stand-in for Flutter's EventChannel: Dart's listen and cancel reach the stream handler set on the
// channel, and the sink hands each event to Dart.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    /**
     * Lacks endOfStream, which Flutter's EventSink has.
     */
    interface EventSink {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) = messenger.setMessageHandler(name, handler)
}
