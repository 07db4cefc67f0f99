// Stand-in for the Flutter embedding's host activity (io.flutter, served by no registry): no Dart runs here.
package io.flutter.embedding.android

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : FragmentActivity() {
    /** The engine made in onCreate; its messenger's peer is the Flutter side. */
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine().also { configureFlutterEngine(it) }
    }

    /**
     * Empty here, while Flutter's activity registers the generated plugins by default.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }
}
