// Stand-in for the watch vendor's BLE SDK, which no registry serves. It talks to no device: each call
// is answered by the simulated watch that is connected (code 0 and a map), or fails with a nonzero
// code and no map when none is.
package com.yucheng.ycbtsdk

import android.content.Context
import com.yucheng.ycbtsdk.bean.ScanDeviceBean
import com.yucheng.ycbtsdk.response.BleConnectResponse
import com.yucheng.ycbtsdk.response.BleDataResponse
import com.yucheng.ycbtsdk.response.BleRealDataResponse

object YCBTClient {
    private const val CODE_CONNECTED = 10
    private const val CODE_DISCONNECTED = 3
    private const val CODE_FAILED = 1

    /** The watches in range; one that leaves it drops its connection. */
    val watches = ArrayList<SimulatedWatch>()
    private var bound: SimulatedWatch? = null
    private var connected = false
    private var stateListener: BleConnectResponse? = null
    private var realDataListener: BleRealDataResponse? = null
    internal var ecgTested: SimulatedWatch? = null
    private val watch get() = bound?.takeIf { connected && it in watches }

    /**
     * This stub ignores both arguments and sets nothing up, unlike the vendor SDK, whose
     * initClient initializes the SDK with the given context.
     */
    fun initClient(context: Context, isReconnect: Boolean) {}

    fun registerBleStateChange(response: BleConnectResponse) { stateListener = response }

    fun appRegisterRealDataCallBack(response: BleRealDataResponse) { realDataListener = response }

    /** Reports each watch in range. */
    fun startScanBle(response: (Int, ScanDeviceBean?) -> Unit, timeoutSeconds: Int) =
        watches.toList().forEach { response(0, ScanDeviceBean(it.mac, it.name)) }

    fun connectBle(mac: String, response: BleConnectResponse) {
        bound = watches.find { it.mac == mac } ?: return response.onConnectResponse(CODE_FAILED)
        connected = true
        response.onConnectResponse(CODE_CONNECTED)
    }

    fun disconnectBle() {
        connected = false
        stateListener?.onConnectResponse(CODE_DISCONNECTED)
    }

    fun getBindDeviceMac(): String = bound?.mac ?: ""

    fun getDeviceBatteryValue(): Int = watch?.battery ?: 0

    fun healthHistoryData(type: Int, response: BleDataResponse) {
        answer(response) { hashMapOf("dataType" to type, "data" to it.history[type].orEmpty().toList()) }
    }

    fun deleteHealthHistoryData(type: Int, response: BleDataResponse) {
        answer(response) { hashMapOf("dataType" to type, "deleted" to (it.history.remove(type)?.size ?: 0)) }
    }

    /** Starts (1) or stops (0) a measurement; a started one sends the watch's readings of [type]. */
    fun appStartMeasurement(startOrEnd: Int, type: Int, response: BleDataResponse) {
        val measured = answer(response) { hashMapOf("type" to type) } ?: return
        if (startOrEnd == 1) send(measured.readings[type].orEmpty(), realDataListener)
    }

    fun settingHandWear(hand: Int, response: BleDataResponse) = setting(response, "settingHandWear", hand)

    fun appEcgTestStart(response: BleDataResponse, realData: BleRealDataResponse) {
        val tested = answer(response) { hashMapOf() } ?: return
        ecgTested = tested
        send(tested.ecgReadings, realData)
    }

    fun appEcgTestEnd(response: BleDataResponse) {
        answer(response) { hashMapOf() }
    }

    fun settingHeartMonitor(mode: Int, interval: Int, response: BleDataResponse) =
        setting(response, "settingHeartMonitor", mode, interval)

    fun settingBloodOxygenModeMonitor(enable: Boolean, interval: Int, response: BleDataResponse) =
        setting(response, "settingBloodOxygenModeMonitor", enable, interval)

    fun settingTemperatureMonitor(enable: Boolean, interval: Int, response: BleDataResponse) =
        setting(response, "settingTemperatureMonitor", enable, interval)

    fun settingGoal(type: Int, steps: Int, hour: Int, minute: Int, response: BleDataResponse) =
        setting(response, "settingGoal", type, steps, hour, minute)

    fun appBloodCalibration(systolic: Int, diastolic: Int, response: BleDataResponse) =
        setting(response, "appBloodCalibration", systolic, diastolic)

    fun settingTemperatureAlarm(enable: Boolean, high: Int, response: BleDataResponse) =
        setting(response, "settingTemperatureAlarm", enable, high)

    fun settingHeartAlarm(enable: Int, high: Int, low: Int, response: BleDataResponse) =
        setting(response, "settingHeartAlarm", enable, high, low)

    fun settingLongsite(
        startHour1: Int, startMinute1: Int, endHour1: Int, endMinute1: Int,
        startHour2: Int, startMinute2: Int, endHour2: Int, endMinute2: Int,
        interval: Int, repeat: Int, response: BleDataResponse,
    ) = setting(
        response, "settingLongsite", startHour1, startMinute1, endHour1, endMinute1,
        startHour2, startMinute2, endHour2, endMinute2, interval, repeat,
    )

    fun settingNotDisturb(enable: Int, startHour: Int, startMinute: Int, endHour: Int, endMinute: Int, response: BleDataResponse) =
        setting(response, "settingNotDisturb", enable, startHour, startMinute, endHour, endMinute)

    /** Answers from the connected watch, which it returns, or fails when none is. */
    private fun answer(response: BleDataResponse, work: (SimulatedWatch) -> HashMap<String, Any>): SimulatedWatch? {
        val watch = watch ?: return null.also { response.onDataResponse(CODE_FAILED, 0f, null) }
        response.onDataResponse(0, 0f, work(watch))
        return watch
    }

    private fun setting(response: BleDataResponse, command: String, vararg values: Any) {
        answer(response) { it.settings += "$command(${values.joinToString()})"; hashMapOf() }
    }

    private fun send(readings: List<HashMap<String, Any>>, listener: BleRealDataResponse?) =
        readings.forEach { listener?.onRealDataResponse(it["dataType"] as Int, it) }
}
