package com.user.melnovel.bhy

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * Flutter host activity: FlutterActivity registers the generated plugins, and the Bluetooth channel
 * is added here.
 */
class MainActivity: FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        OpenBlueToothPlugin(flutterEngine.dartExecutor.binaryMessenger, this)
    }
}
