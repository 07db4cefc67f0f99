/*
 * Helpers that let JVM tests act as the Dart end of the NativeActivity method channel. waitFor
 * drives Robolectric's paused main looper while real time passes, so main-thread tasks and
 * background threads both move on. FlutterSide registers on the messenger's peer, so its calls
 * reach the host's handler, and the host's own calls are recorded in received.
 */
package com.dormenix.game.box.legendary_assistant

import android.os.Looper

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.MethodChannel

import java.time.Duration

import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main thread, its clock moving on, until [done] or the seconds pass; downloads and timers run on their own threads. */
fun waitFor(seconds: Int, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        // Each round moves the looper clock on by 20 ms and runs what is due, so a 4 s timer comes
        // due after about 200 rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        // This is checked after done(), so a condition met at the deadline still counts.
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

/** Plays the Flutter side of the host's channel "NativeActivity", through the engine's messenger. */
class FlutterSide(host: FlutterFragmentActivity) {
    val received = mutableListOf<String>()
    private val channel = MethodChannel(host.flutterEngine!!.dartExecutor.binaryMessenger.peer, "NativeActivity").apply {
        setMethodCallHandler { call, result ->
            received += "${call.method} ${call.arguments}"
            result.success(null)
        }
    }

    /** The reply to the call: its success value, or "error:CODE". */
    fun call(method: String, vararg arguments: Pair<String, Any>): Any? {
        var replied = false
        var reply: Any? = null
        channel.invokeMethod(method, mapOf(*arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result; replied = true }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error:$errorCode"; replied = true
            }
            // notImplemented leaves reply null, the same as success(null).
            override fun notImplemented() { replied = true }
        })
        assertTrue("no reply to $method", waitFor(30) { replied })
        return reply
    }
}
