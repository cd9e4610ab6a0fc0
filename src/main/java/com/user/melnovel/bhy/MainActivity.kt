package com.user.melnovel.bhy

import io.flutter.embedding.android.FlutterActivity

/**
 * Flutter host activity; all behaviour comes from FlutterActivity unchanged.
 */
class MainActivity: FlutterActivity() {
}
