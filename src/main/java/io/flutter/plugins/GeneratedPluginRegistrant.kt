/*
 * Attaches a new MelnovelWatchFlutterPlugin each time it runs, so every engine that an activity
 * creates gets its own plugin.
 */
package io.flutter.plugins

import com.melnovel.watch.melnovel_watch_flutter_plugin.MelnovelWatchFlutterPlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * The app's plugin registrant, which the Flutter tool would generate; FlutterActivity finds it by
 * name and registers the app's plugins through it.
 */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(MelnovelWatchFlutterPlugin())
    }
}
