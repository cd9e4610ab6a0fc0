/*
 * Checks the activity's own wiring under Robolectric: each test builds and sets up MainActivity,
 * then plays Dart through the engine's DartExecutor. The tests check that both channels answer
 * while the activity lives, that destroying it detaches the plugin, and that the Bluetooth call
 * starts Android's enable request.
 */
package com.user.melnovel.bhy

import android.bluetooth.BluetoothAdapter
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val dart = controller.get().flutterEngine!!.dartExecutor

    @Test
    fun createdItAnswersOnEveryChannelAndDestroyedThePluginDetaches() {
        // A String reply shows that the plugin is attached; a channel with no handler would answer
        // NotImplemented.
        assertTrue(dart.invokeMethod("melnovel_watch_flutter_plugin", "currentDeviceId").values.single() is String)
        dart.listen("melnovel_watch_flutter_plugin_event")
        assertEquals(listOf(null), dart.invokeMethod("company.flutter.io/bluetooth", "openBlueTooth").values)

        controller.destroy()
        // Once destroyed, the engine has detached the plugin, so its channel no longer has a
        // handler.
        assertEquals(DartExecutor.NotImplemented, dart.invokeMethod("melnovel_watch_flutter_plugin", "currentDeviceId").values.single())
    }

    @Test
    fun openBlueToothAsksAndroidToSwitchBluetoothOnAndRepliesAtOnce() {
        assertEquals(listOf(null), dart.invokeMethod("company.flutter.io/bluetooth", "openBlueTooth").values)
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.action)
        // The request code is 1, the value a result handler would match on.
        assertEquals(1, started.requestCode)
    }
}
