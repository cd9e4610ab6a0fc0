/*
 * Lets Dart ask Android to show the system prompt for turning Bluetooth on. Building the handler
 * registers it on the channel, and each "openBlueTooth" call launches the prompt and replies to
 * Dart right away.
 */
package com.user.melnovel.bhy

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class OpenBlueToothPlugin(messenger: BinaryMessenger, private val activity: Activity) : MethodCallHandler {

    private var channel: MethodChannel = MethodChannel(messenger, "company.flutter.io/bluetooth")

    init {
        channel.setMethodCallHandler(this)
    }

    companion object {

        private val TAG = "OpenBlueTooth"
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "openBlueTooth" -> {
                openBlueTooth()
                // Replies with null as soon as the prompt starts, so Dart is not told whether the
                // user turned Bluetooth on.
                result.success(null)
            }
        }
    }


    private fun openBlueTooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Request code 1 marks this prompt's outcome when it returns to the activity.
        activity.startActivityForResult(enableBtIntent, 1)
    }
}
