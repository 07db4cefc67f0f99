// Stand-in for the Flutter embedding's method channels (io.flutter, served by no registry).
package io.flutter.plugin.common

/**
 * One end of the link between the native and the Flutter side; [peer] is the other end. A call sent on a
 * channel reaches the handler that the other end set on that channel's name, and its reply comes back.
 */
class BinaryMessenger private constructor(other: BinaryMessenger?) {
    constructor() : this(null)

    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val peer: BinaryMessenger = other ?: BinaryMessenger(this)

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // The handler runs and replies before send returns, on the caller's thread; in Flutter the
        // call crosses to Dart and its reply arrives later.
        peer.handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)

    fun invokeMethod(method: String, arguments: Any?, callback: Result) =
        messenger.send(name, MethodCall(method, arguments), callback)
}

class MethodCall(val method: String, val arguments: Any?) {
    /** The value under [key] when the arguments are a map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
