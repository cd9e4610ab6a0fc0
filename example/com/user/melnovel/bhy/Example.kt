// The example: the app starts as Android starts it, and this class plays its Dart side on two
// simulated watches, printing each call, its reply and the events it brings. README: the start command.
package com.user.melnovel.bhy

import android.os.Looper
import com.yucheng.ycbtsdk.SimulatedWatch
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.bean.AIDataBean
import com.yucheng.ycbtsdk.bean.HealthNorm
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The first watch holds something for each later call: a record under SDK type 1282, which
        // getData type 2 reads, a type 4 temperature reading, two ECG readings, and a diagnosis
        // and norms for stopEcg.
        val watch = SimulatedWatch("C4:7F:0E:11:22:33", "E80 watch", battery = 76).apply {
            history[1282] = mutableListOf(mapOf("sportStep" to 4210, "startTime" to 1765870000))
            readings[4] = listOf(hashMapOf("dataType" to 1546, "tempInteger" to 36, "tempFloat" to 6))
            ecgReadings += hashMapOf("dataType" to 1541, "data" to List(9) { it * 2500 })
            ecgReadings += hashMapOf("dataType" to 1776, "data" to 48f)
            diagnosis = AIDataBean(heart = 128, is_atrial_fibrillation = false, qrstype = 4)
            norm = HealthNorm("1.1", "15", "32", "28", "61", "74")
        }
        // The second watch only shows up in the startSearch events.
        YCBTClient.watches += listOf(watch, SimulatedWatch("C4:7F:0E:44:55:66", "A12-x band", battery = 40))

        // setup creates the activity and its engine, which attaches the plugin, so both channels
        // have handlers before the first call.
        val app = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = app.get().flutterEngine!!.dartExecutor
        // Listening first gives the plugin its event sink.
        val events = dart.listen("melnovel_watch_flutter_plugin_event")
        fun call(method: String, arguments: Map<String, Any>? = null, channel: String = "melnovel_watch_flutter_plugin") {
            val reply = dart.invokeMethod(channel, method, arguments)
            // Events are posted to the main looper, so it is idled before they are printed.
            shadowOf(Looper.getMainLooper()).idle()
            println(">> $method ${arguments ?: ""} replies $reply")
            events.values.forEach { println("   event $it") }
            events.values.clear()
        }

        // config registers the SDK callbacks; without it, the reading and the disconnect would
        // bring no events.
        call("config", mapOf("level" to "debug"))
        call("startSearch")
        call("setCurrentDevice", mapOf("deviceId" to watch.mac))
        call("currentDeviceId")
        call("getData", mapOf("type" to 2))
        call("realData", mapOf("type" to 4, "startOrEnd" to true))
        call("startEcg")
        call("stopEcg")
        call("openBlueTooth", channel = "company.flutter.io/bluetooth")
        call("disCurrentDevice")
        // Destroying the activity destroys its engine, which detaches the plugin.
        app.destroy()
    }
}
