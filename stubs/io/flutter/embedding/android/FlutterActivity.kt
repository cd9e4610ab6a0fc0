// Stand-in for Flutter's FlutterActivity: created, it makes its engine and lets configureFlutterEngine
// register the plugins; destroyed, it destroys the engine, which detaches them.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { configureFlutterEngine(it) }
    }

    /** Registers the plugins of the app's GeneratedPluginRegistrant, found by name as Flutter does. */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // A missing registrant throws here, unlike Flutter, which logs the failure and goes on.
        Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
            .getMethod("registerWith", FlutterEngine::class.java).invoke(null, flutterEngine)
    }

    override fun onDestroy() {
        flutterEngine?.destroy()
        super.onDestroy()
    }
}
