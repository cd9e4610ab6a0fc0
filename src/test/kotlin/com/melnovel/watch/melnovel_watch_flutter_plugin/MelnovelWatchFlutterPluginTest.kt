/*
 * Drives the plugin end to end under Robolectric, playing its Dart side through the engine's
 * DartExecutor. Before each test the SDK's shared watch list and callbacks are reset, MainActivity
 * is built so that a new plugin attaches, and the event channel is listened to. Replies must
 * arrive before invokeMethod returns, while events wait in the main looper until sent() idles it,
 * so a test checks replies at once and events only through sent(). The SDK answers every call from
 * the connected simulated watch, so a test fills that watch's records, readings or ECG result
 * before connect() and later calls. Together the tests fix what Flutter sees: event maps keyed by
 * a numeric type, reply values, and the empty answers given when no watch is connected.
 */
package com.melnovel.watch.melnovel_watch_flutter_plugin

import android.os.Looper
import com.user.melnovel.bhy.MainActivity
import com.yucheng.ycbtsdk.SimulatedWatch
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.bean.AIDataBean
import com.yucheng.ycbtsdk.bean.HealthNorm
import com.yucheng.ycbtsdk.response.BleDataResponse
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MelnovelWatchFlutterPluginTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets a fresh watch.
     */
    private val watch = SimulatedWatch("AA:BB:CC:DD:EE:01", "E80 watch", battery = 80)
    private lateinit var activity: MainActivity
    private lateinit var dart: DartExecutor
    private lateinit var events: DartExecutor.Received

    @Before
    fun startTheApp() {
        // YCBTClient is a process-wide object, so an earlier test's watches must be removed before
        // this one is added.
        YCBTClient.watches.clear()
        YCBTClient.watches += watch
        // Callbacks that an earlier test's plugin registered in the SDK are replaced by no-ops.
        YCBTClient.registerBleStateChange {}
        YCBTClient.appRegisterRealDataCallBack { _, _ -> }
        // setup runs onCreate, which creates a new engine and attaches a new plugin to it.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dart = activity.flutterEngine!!.dartExecutor
        // Listening before any call gives the plugin its sink; a send with no sink set would throw
        // when its post runs.
        events = dart.listen(EVENTS)
    }

    /**
     * Returns every reply rather than one, so a test can check that config replied exactly once,
     * with true.
     */
    private fun config() = dart.invokeMethod(CHANNEL, "config", mapOf("level" to "debug")).values

    /**
     * single() fails unless exactly one reply arrived before invokeMethod returned.
     */
    private fun call(method: String, arguments: Map<String, Any?>? = null) =
        dart.invokeMethod(CHANNEL, method, arguments).values.single()

    private fun connect() = call("setCurrentDevice", mapOf("deviceId" to watch.mac))

    /** The events sent since the last look, once the main looper has run their posts. */
    private fun sent(): List<Any?> {
        // Runs the queued main-looper posts that carry the events; until then events.values stays
        // empty.
        shadowOf(Looper.getMainLooper()).idle()
        return events.values.toList().also { events.values.clear() }
    }

    @Test
    fun eventsArriveThroughTheMainLooperAndCancellingSendsAnError() {
        connect()
        // The connection event is still waiting in the main looper, so nothing has been delivered
        // yet.
        assertEquals(emptyList<Any?>(), events.values)
        assertEquals(1, sent().size)
        dart.cancel(EVENTS)
        // The cancel error reaches the sink at once, with no looper post, so no idle is needed.
        assertEquals(listOf(DartExecutor.Error("500", "错误了", "")), events.values)
    }

    @Test
    fun configRegistersTheRealTimeAndConnectionCallbacksAndRepliesTrue() {
        watch.readings[TEMPERATURE] = listOf(hashMapOf("dataType" to 1546, "tempInteger" to 36, "tempFloat" to 5))
        connect()
        call("realData", mapOf("type" to TEMPERATURE, "startOrEnd" to true))
        YCBTClient.disconnectBle()
        // Only the connection event arrives: @Before installed no-op real-time and connection
        // callbacks, so the reading and the disconnect send nothing.
        assertEquals(1, sent().size)
        // config replaces those no-ops with the plugin's own callbacks.
        assertEquals(listOf(true), config())
        connect()
        call("realData", mapOf("type" to TEMPERATURE, "startOrEnd" to true))
        YCBTClient.disconnectBle()
        // Three events arrive now: the connection, then type 4 for the reading and type 1 for the
        // disconnect; drop(1) skips the connection.
        assertEquals(listOf(4, 1), sent().drop(1).map { (it as Map<*, *>)["type"] })
    }

    @Test
    fun startSearchSendsEachWatchInRangeAsItsOwnEvent() {
        // Added after the first watch, so the scan reports it second, following list order.
        YCBTClient.watches += SimulatedWatch("AA:BB:CC:DD:EE:02", "A12-x")
        assertEquals(true, call("startSearch"))
        assertEquals(listOf(device(watch.mac, "E80 watch", "E80"), device("AA:BB:CC:DD:EE:02", "A12-x", "A12-")), sent())
    }

    /**
     * Builds the expected scan event; mtu 20 and canConnect true are the same for every watch
     * here.
     */
    private fun device(mac: String, name: String, type: String) = hashMapOf(
        "type" to 2,
        "devices" to listOf(mapOf("id" to mac, "name" to name, "type" to type, "mtu" to 20, "mac" to mac, "canConnect" to true)),
    )

    @Test
    fun setCurrentDeviceConnectsAndSendsTheBoundWatchWithItsBattery() {
        assertEquals(true, connect())
        // power is the connected watch's battery, 80.
        assertEquals(listOf(hashMapOf("type" to 1, "deviceId" to watch.mac, "connected" to true, "power" to 80)), sent())
    }

    @Test
    fun currentDeviceIdRepliesTheBoundMac() {
        connect()
        assertEquals(watch.mac, call("currentDeviceId"))
    }

    @Test
    fun disCurrentDeviceDisconnectsAndTheRegisteredCallbackSendsIt() {
        // config registers the connection callback, without which the disconnect would send no
        // event.
        config()
        connect()
        // Drops the connection event, so that only the disconnect's event is checked.
        sent()
        assertEquals(true, call("disCurrentDevice"))
        // power is 0 because getDeviceBatteryValue finds no connected watch after the disconnect.
        assertEquals(listOf(hashMapOf("type" to 1, "deviceId" to watch.mac, "connected" to false, "power" to 0)), sent())
        // With the watch disconnected the SDK call fails, and getData replies an empty list.
        assertEquals(emptyList<Any>(), call("getData"))
    }

    @Test
    fun getDataRepliesTheRecordsOfTheMappedSdkType() {
        watch.history[1284] = mutableListOf(mapOf("heartValue" to 72))
        watch.history[1282] = mutableListOf(mapOf("sportStep" to 900))
        connect()
        // Flutter type 4 reads SDK type 1284, where the heart record lies.
        assertEquals(listOf(mapOf("heartValue" to 72)), call("getData", mapOf("type" to 4)))
        // An unmapped type, or none, reads 1282.
        assertEquals(listOf(mapOf("sportStep" to 900)), call("getData", mapOf("type" to 5)))
        assertEquals(listOf(mapOf("sportStep" to 900)), call("getData"))
    }

    @Test
    fun deleteDataDeletesTheRecordsAndRepliesTheSdkMap() {
        watch.history[1282] = mutableListOf(mapOf("sportStep" to 900), mapOf("sportStep" to 20))
        connect()
        // The reply is the SDK's map as it comes: dataType 1282 for Flutter type 2, and 2 records
        // deleted.
        assertEquals(hashMapOf("dataType" to 1282, "deleted" to 2), call("deleteData", mapOf("type" to 2)))
        assertEquals(emptyList<Any>(), call("getData", mapOf("type" to 2)))
    }

    @Test
    fun realDataStartsAndStopsTheMeasurementAndSendsTheTemperature() {
        // config registers the real-time callback that turns the reading into an event.
        config()
        watch.readings[TEMPERATURE] = listOf(hashMapOf("dataType" to 1546, "tempInteger" to 36, "tempFloat" to 5))
        connect()
        sent()
        assertEquals(true, call("realData", mapOf("type" to TEMPERATURE, "startOrEnd" to true)))
        // tempInteger 36 and tempFloat 5 combine into 36.5.
        assertEquals(listOf(hashMapOf("type" to 4, "temperature" to 36.5)), sent())
        assertEquals(true, call("realData", mapOf("type" to TEMPERATURE, "startOrEnd" to false)))
        // Stopping sends no readings, because the SDK sends them only when a measurement starts.
        assertEquals(emptyList<Any?>(), sent())
    }

    @Test
    fun startEcgSetsTheWearHandAndSendsThinnedSamplesHrvAndRr() {
        // Thinning keeps indices 0, 3 and 6: 8000 / 4000 = 2.0, 24000 / 4000 = 6 capped to 5.0,
        // and -4000 / 4000 = -1.0; each value is sent as a string.
        watch.ecgReadings += hashMapOf("dataType" to 1541, "data" to listOf(8000, 1, 1, 24000, 1, 1, -4000))
        watch.ecgReadings += hashMapOf("dataType" to 1776, "data" to 45f)
        watch.ecgReadings += hashMapOf("dataType" to 1777, "data" to 800f)
        connect()
        sent()
        assertEquals(true, call("startEcg"))
        // The wear hand is set before the test starts, as the only setting the watch received.
        assertEquals(listOf("settingHandWear(0)"), watch.settings)
        // Every third sample, divided by 4000 and capped at 5.
        assertEquals(listOf(
            hashMapOf("type" to 3, "ecgData" to listOf("2.0", "5.0", "-1.0")),
            hashMapOf("type" to 3, "hrv" to 45f),
            hashMapOf("type" to 3, "rr" to 800f),
        ), sent())
    }

    @Test
    fun stopEcgRepliesTheDiagnosisAndTheHealthNorms() {
        // A rate of 80 lies between 51 and 119, so the result is SINUS alone.
        watch.diagnosis = AIDataBean(heart = 80, is_atrial_fibrillation = false, qrstype = 4)
        watch.norm = HealthNorm("1.2", "16", "30", "40", "55", "70")
        connect()
        call("startEcg")
        // The norm strings pass through unchanged; sympatheticParasympathetic is replied as
        // sympatheticActivityIndex.
        assertEquals(mapOf(
            "result" to SINUS, "sympatheticActivityIndex" to "1.2", "respiratoryRate" to "16", "isAvailable" to true,
            "heavyLoad" to "30", "pressure" to "40", "hrvNorm" to "55", "body" to "70",
        ), call("stopEcg"))
    }

    @Test
    fun theResultTextPutsAtrialFibrillationFirstAndTheRateLast() {
        connect()
        call("startEcg")
        // The cases sit on the rate bounds: at 50 LONG_RR follows SINUS, at 51 and 119 nothing
        // follows it, at 120 SHORT_RR does; atrial fibrillation comes in front of SINUS.
        for ((bean, text) in listOf(
            AIDataBean(50, true, 4) to ATRIAL_FIBRILLATION + SINUS + LONG_RR,
            AIDataBean(51, false, 4) to SINUS,
            AIDataBean(119, false, 4) to SINUS,
            AIDataBean(120, false, 4) to SINUS + SHORT_RR,
        )) {
            // AITools reads the diagnosis from the last ECG-tested watch on each call, so setting
            // it between calls takes effect.
            watch.diagnosis = bean
            assertEquals(text, (call("stopEcg") as Map<*, *>)["result"])
        }
    }

    @Test
    fun stopEcgWithoutADiagnosisOrWatchRepliesTheFallback() {
        val fallback = mapOf(
            "result" to POOR_SIGNAL, "sympatheticActivityIndex" to "0.0", "respiratoryRate" to "0.0",
            "isAvailable" to false, "heavyLoad" to "0.0", "pressure" to "0.0", "hrvNorm" to "0.0", "body" to "0.0",
        )
        connect()
        call("startEcg")
        // With no diagnosis set, the result is POOR_SIGNAL, the norms read 0.0 and isAvailable is
        // false.
        assertEquals(fallback, call("stopEcg"))
        YCBTClient.disconnectBle()
        // After a disconnect, stopEcg still replies with the same fallback map rather than an
        // error.
        assertEquals(fallback, call("stopEcg"))
    }

    @Test
    fun withNoWatchConnectedTheCallsReplyTheirEmptyAnswers() {
        watch.history[1282] = mutableListOf(mapOf("sportStep" to 900))
        // The watch holds records, but nothing counts as connected: YCBTClient may still hold an
        // earlier test's bound watch, yet that watch is no longer in watches.
        assertEquals(emptyList<Any>(), call("getData", mapOf("type" to 2)))
        // deleteData's empty answer is an empty string, not an empty map.
        assertEquals("", call("deleteData", mapOf("type" to 2)))
        // Both calls reply false when the SDK call fails.
        assertEquals(false, call("realData", mapOf("type" to TEMPERATURE, "startOrEnd" to true)))
        assertEquals(false, call("startEcg"))
    }

    @Test
    fun anyOtherMethodIsNotImplemented() {
        // A method name the plugin does not handle.
        assertEquals(DartExecutor.NotImplemented, call("getBattery"))
    }

    @Test
    fun settingGoalSendsTheWatchItsSettingsWithTheirFallbacks() {
        connect()
        // settingGoal is called on the plugin directly, not through the channel, so the callback
        // can collect each SDK code.
        val plugin = activity.flutterEngine!!.plugins.get(MelnovelWatchFlutterPlugin::class.java) as MelnovelWatchFlutterPlugin
        val codes = ArrayList<Int>()
        val callback = BleDataResponse { code, _, _ -> codes += code }
        plugin.settingGoal(
            """{"stepGoal":8000,"systolic":120,"diastolic":80,"heartMonitoringModeEnable":true,"temperatureHigh":37.8,"sedentaryEnable":true,"sedentaryReminderRepeatArray":[5,6]}""",
            callback,
        )
        // All ten settings answer code 0 because the watch is connected.
        assertEquals(List(10) { 0 }, codes)
        // Keys missing from the JSON fall back, as in settingGoal(3, 0, 6, 0) and
        // settingHeartAlarm(0, 240, 30); temperatureHigh 37.8 becomes 37; repeat days 5 and 6 set
        // bits 32 and 64, and sedentaryEnable adds the top bit 128, so the mask is 224.
        assertEquals(listOf(
            "settingHeartMonitor(1, 10)", "settingBloodOxygenModeMonitor(true, 10)", "settingTemperatureMonitor(true, 10)",
            "settingGoal(0, 8000, 0, 0)", "settingGoal(3, 0, 6, 0)", "appBloodCalibration(120, 80)",
            "settingTemperatureAlarm(false, 37)", "settingHeartAlarm(0, 240, 30)",
            "settingLongsite(0, 0, 0, 0, 0, 0, 0, 0, 60, 224)", "settingNotDisturb(0, 0, 0, 0, 0)",
        ), watch.settings)

        // One pressure alone sends no calibration; the reminder left off clears the mask's top bit.
        watch.settings.clear()
        // Without diastolic, appBloodCalibration is skipped, so the three checked calls move to
        // indices 5 to 7; with no temperatureHigh the alarm falls back to 127, and day 0 alone
        // gives mask 1.
        plugin.settingGoal("""{"systolic":120,"sedentaryReminderRepeatArray":[0]}""", callback)
        assertEquals(listOf("settingTemperatureAlarm(false, 127)", "settingHeartAlarm(0, 240, 30)",
            "settingLongsite(0, 0, 0, 0, 0, 0, 0, 0, 60, 1)"), watch.settings.subList(5, 8))
    }

    /**
     * The channel names must match the ones the plugin registers; the texts are compared character
     * for character with the plugin's ECG result.
     */
    companion object {
        const val CHANNEL = "melnovel_watch_flutter_plugin"
        const val EVENTS = "melnovel_watch_flutter_plugin_event"
        const val TEMPERATURE = 4
        const val ATRIAL_FIBRILLATION = "QRS波形正常，正常P波消失，出现f波，R-R间距不规则,"
        const val POOR_SIGNAL = "抱歉!本次测量信号欠佳，可能是皮肤干燥造成，请清洁或者润湿测试部位的皮肤后重新测试，测试过程中保持安静。"
        const val SINUS = "QRS波群正常，有窦性P波。"
        const val LONG_RR = "QRS波形正常，R-R间距偏长。"
        const val SHORT_RR = "QRS波形正常，R-R间距偏短。"
    }
}
