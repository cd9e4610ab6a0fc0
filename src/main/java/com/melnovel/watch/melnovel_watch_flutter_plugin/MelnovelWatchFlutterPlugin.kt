/*
 * Bridges a Flutter app to a watch through YCBTClient. Calls on the method channel start scans,
 * connect or disconnect, fetch or delete history, toggle measurements and run ECG tests, while
 * device callbacks are forwarded as maps over the event channel. onAttachedToEngine must run
 * first, because it stores the application context and hooks both channels. Device calls rely on
 * the client that "config" initialises and on the two shared callbacks it registers,
 * bleStateChange and bleRealDataResponse. Each event map carries an Int "type": 1 is connection
 * state, 2 is scan results, 3 is ECG samples, HRV or RR, and 4 is temperature.
 */
package com.melnovel.watch.melnovel_watch_flutter_plugin

import android.content.Context

import com.yucheng.ycbtsdk.AITools
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.bean.AIDataBean
import com.yucheng.ycbtsdk.response.BleConnectResponse
import com.yucheng.ycbtsdk.response.BleRealDataResponse

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

@Suppress("UNCHECKED_CAST")
class MelnovelWatchFlutterPlugin : FlutterPlugin, MethodCallHandler {
    // Flutter-side data type -> SDK history data type
    private val typeMapping: Map<Int, Int> = mapOf(
        2 to 1282,
        4 to 1284,
        6 to 1286,
        8 to 1288,
        9 to 1327,
        26 to 1306,
        28 to 1308,
        30 to 1310,
        32 to 1312,
        41 to 1408,
        47 to 1327
    )

    /** The MethodChannel that will the communication between Flutter and native Android
     *
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached from the Activity
     */
    private lateinit var channel: MethodChannel
    /**
     * Its stream handler, EventStreamHandler, carries every pushed map to Flutter. It is set
     * together with channel on attach.
     */
    private lateinit var event: EventChannel
    /**
     * Taken from the binding and needed by YCBTClient.initClient in "config". Being lateinit, a
     * call before onAttachedToEngine would throw.
     */
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "melnovel_watch_flutter_plugin")
        channel.setMethodCallHandler(this)
        event = EventChannel(flutterPluginBinding.binaryMessenger, "melnovel_watch_flutter_plugin_event")
        event.setStreamHandler(EventStreamHandler)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "config" -> {
                val level = call.argument<String>("level")
                // Initialises the SDK and registers the shared connection and real-time callbacks.
                // Flutter gets true at once, without waiting on the device.
                YCBTClient.initClient(context, true)
                YCBTClient.registerBleStateChange(bleStateChange)
                YCBTClient.appRegisterRealDataCallBack(bleRealDataResponse)
                result.success(true)
            }

            "disCurrentDevice" -> {
                YCBTClient.disconnectBle()
                result.success(true)
            }

            "getAllData" -> {
            }

            "getData" -> {
                // A missing "type" falls back to 2. On code 0 the SDK callback replies with the
                // "data" entry of its map; on any other code, or a null map, it replies with an
                // empty list.
                val intType = call.argument<Int>("type") ?: 2
                val type = typeMapping[intType]
                YCBTClient.healthHistoryData(type ?: 1282) { i, v, hashMap: HashMap<*, *>? ->
                    if (i == 0 && hashMap != null) {
                        result.success(hashMap["data"])
                    } else {
                        result.success(emptyList<Any>())
                    }
                }
            }

            "currentDeviceId" -> {
                result.success(YCBTClient.getBindDeviceMac())
            }

            "startSearch" -> {
                // Pulls a model token from the advertised name: a capital letter, digits, then a
                // space or dash. "E80 Band" yields "E80" after trim. "P8-ABCD" yields "P8-", since
                // trim only strips whitespace. No match gives a null type.
                val regex = Regex("([A-Z]\\d+)(\\s|-)")
                YCBTClient.startScanBle({ code, data ->
                    if (data != null) {
                        val deviceType = regex.find(data.deviceName)?.value?.trim()
                        val map = mapOf(
                            "id" to data.deviceMac,
                            "name" to data.deviceName,
                            "type" to deviceType,
                            "mtu" to 20,
                            "mac" to data.deviceMac,
                            "canConnect" to true,
                        )
                        // Each found device goes out at once as its own type-2 event holding a
                        // one-item list, so Flutter has to collect them. The mtu and canConnect
                        // values are fixed, not read from the device.
                        EventStreamHandler.send2flutter(hashMapOf("type" to 2, "devices" to arrayListOf(map)))
                    }
                }, 5)
                // Replies before any device is found; results arrive only through the event
                // channel.
                result.success(true)
            }

            "setCurrentDevice" -> {
                val deviceId = call.argument<String?>("deviceId")
                // deviceId must be given, because the !! throws before connecting if it is null.
                // Connection progress reaches Flutter through bleStateChange, not through this
                // reply.
                YCBTClient.connectBle(deviceId!!, bleStateChange)
                result.success(true)
            }

            "deleteData" -> {
                // Uses the same type lookup as "getData". On code 0 the whole SDK map is returned,
                // otherwise an empty string.
                val intType = call.argument<Int>("type") ?: 2
                val type = typeMapping[intType]
                YCBTClient.deleteHealthHistoryData(type ?: 1282) { i, v, hashMap: HashMap<*, *>? ->
                    if (i == 0 && hashMap != null) {
                        result.success(hashMap)
                    } else {
                        result.success("")
                    }
                }
            }

            "ecgHistory" -> {
            }

            "realData" -> {
                val type = call.argument<Int>("type") ?: 2
                val startOrEnd = call.argument<Boolean>("startOrEnd")
                // A true startOrEnd sends 1, while false or missing sends 0. The type is passed to
                // the SDK without mapping, and the reply is true only for code 0.
                YCBTClient.appStartMeasurement(if (startOrEnd == true) 1 else 0, type) { i: Int, v: Float, hashMap: HashMap<*, *>? ->
                    result.success(i == 0)
                }
            }

            "startEcg" -> {
                // The reply waits for the wear setting: on code 0 the ECG test starts and true is
                // sent, else false.
                YCBTClient.settingHandWear(0) { i: Int, v: Float, hashMap: HashMap<*, *>? ->
                    if (i == 0) {
                        // The start callback is empty; ECG samples arrive instead through
                        // bleRealDataResponse as type-3 events.
                        YCBTClient.appEcgTestStart({ code: Int, ratio: Float, resultMap: HashMap<*, *>? -> }, bleRealDataResponse)
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
            }

            "stopEcg" -> {
                // The texts are used by position. Text 0 is prefixed when atrial fibrillation is
                // flagged, and the diagnosis qrstype picks one entry. Text 11 is the fallback on
                // every failure path, and 12 and 13 are suffixes for low and high heart rate.
                val ecgResultTexts = arrayOf(
                    "QRS波形正常，正常P波消失，出现f波，R-R间距不规则,",
                    "QRS波形形态时限振幅正常，P-R间期正常，ST-T无改变， Q-T间期正常。",
                    "QRS-T波形异常, 正常P波消失，出现f波。",
                    "QRS波群正常，P波倒置，P-R < 0.12秒。",
                    "QRS波群正常，有窦性P波。",
                    "QRS-T波形宽大变形，QRS波形前无相关P波，QRS时限 > 0.12秒，T波方向与主波相反，完全性代偿间歇。",
                    "QRS波形宽大畸形，逸博周期 > 0.15秒。",
                    "QRS波形增宽，QRS波形群时限 >= 0.12秒，ST-T方向与QRS主波方向相反。",
                    "QRS波形增宽，QRS波形群时限 >= 0.12秒，ST-T方向与QRS波终末向量方向相反，出现R波.",
                    "QRS波形正常，变异P波提前出现，P-R > 0.12秒，代偿间歇不完全。",
                    "P波在Ⅰ、Ⅱ、aVF导联直立，aVR倒置, P-R间期0.12～0.20秒。",
                    "抱歉!本次测量信号欠佳，可能是皮肤干燥造成，请清洁或者润湿测试部位的皮肤后重新测试，测试过程中保持安静。",
                    "QRS波形正常，R-R间距偏长。",
                    "QRS波形正常，R-R间距偏短。",
                    "QRS波形正常，R-R间距变化偏大。"
                )

                // Two failure paths give the same map: a non-zero error code here, or a null
                // diagnosis bean below. Both carry text 11, "0.0" strings and isAvailable false.
                YCBTClient.appEcgTestEnd { errorCode: Int, ratio: Float, value: HashMap<*, *>? ->
                    if (errorCode == 0) {
                        AITools.getInstance().getAIDiagnosisResult { bean: AIDataBean? ->
                            if (bean == null) {
                                result.success(
                                    mapOf(
                                        "result" to ecgResultTexts[11],
                                        "sympatheticActivityIndex" to "0.0",
                                        "respiratoryRate" to "0.0",
                                        "isAvailable" to false,
                                        "heavyLoad" to "0.0",
                                        "pressure" to "0.0",
                                        "hrvNorm" to "0.0",
                                        "body" to "0.0",
                                    )
                                )
                                return@getAIDiagnosisResult
                            }

                            // Health norms are read only once a diagnosis exists, and their fields
                            // are passed on as they come.
                            val norm = AITools.getInstance().getHealthNorm()
                            var str = ""
                            // Heart rate picks the suffix: 45 gives text 12, 130 gives text 13 and
                            // 80 gives none. With no fibrillation, qrstype 1 and heart 45, the
                            // result is text 1 followed by text 12.
                            if (bean.heart <= 50) {
                                str = ecgResultTexts[12]
                            } else if (bean.heart >= 120) {
                                str = ecgResultTexts[13]
                            }
                            result.success(
                                mapOf(
                                    "result" to (if (bean.is_atrial_fibrillation) ecgResultTexts[0] else "") + ecgResultTexts[bean.qrstype] + str,
                                    "sympatheticActivityIndex" to norm.sympatheticParasympathetic,
                                    "respiratoryRate" to norm.respiratoryRate,
                                    "isAvailable" to true,
                                    "heavyLoad" to norm.heavyLoad,
                                    "pressure" to norm.pressure,
                                    "hrvNorm" to norm.hrvNorm,
                                    "body" to norm.body,
                                ),
                            )
                        }
                    } else {
                        result.success(
                            mapOf(
                                "result" to ecgResultTexts[11],
                                "sympatheticActivityIndex" to "0.0",
                                "respiratoryRate" to "0.0",
                                "isAvailable" to false,
                                "heavyLoad" to "0.0",
                                "pressure" to "0.0",
                                "hrvNorm" to "0.0",
                                "body" to "0.0",
                            )
                        )
                    }
                }
            }

            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing both handlers stops the channels from calling into this plugin after the engine
        // detaches it.
        channel.setMethodCallHandler(null)
        event.setStreamHandler(null)
    }

    /**
     * Shared by "config" and "setCurrentDevice". Each state change sends a type-1 event with the
     * bound MAC and the battery value read at that moment.
     */
    private val bleStateChange: BleConnectResponse = BleConnectResponse { code: Int ->
        println("Henry ---Native Connect State 连接状态---- $code")
        val mac = YCBTClient.getBindDeviceMac()
        val power = YCBTClient.getDeviceBatteryValue()
        // Codes 0 and 10 count as connected; every other code is reported as disconnected.
        val isConnected = code == 0 || code == 10
        EventStreamHandler.send2flutter(hashMapOf("type" to 1, "deviceId" to mac, "connected" to isConnected, "power" to power))
    }

    // 实时数据
    private val bleRealDataResponse: BleRealDataResponse = BleRealDataResponse { dataType: Int, resultMap: HashMap<*, *>? ->
        if (resultMap == null) return@BleRealDataResponse
        // Every non-null map must carry an Int under "dataType", or this cast throws. Data types
        // not listed below are ignored.
        val realDataType = resultMap["dataType"] as Int
        when (realDataType) {
            1539 -> {
                val heartValue = resultMap["heartValue"] as Int
                val bloodDBP = resultMap["bloodDBP"] as Int
                val bloodSBP = resultMap["bloodSBP"] as Int
                (resultMap["hrv"] as? Int)
            }

            1546 -> {
                // The temperature is built as text from its whole and fraction parts, so 36 and 5
                // give "36.5", which is sent as 36.5 in a type-4 event.
                val value = "${resultMap["tempInteger"]}.${resultMap["tempFloat"]}".toDouble()
                EventStreamHandler.send2flutter(hashMapOf("type" to 4, "temperature" to value))
            }

            1541 -> {
                // "data" must be a list of Ints or null; a null list sends nothing.
                val ecgData = resultMap["data"] as List<Int>?
                ecgData?.let {
                    // Samples are thinned and scaled, then turned into strings before going out as
                    // a type-3 event.
                    val ecgList = compressEcgData(it).map { v -> v.toString() }
                    val map = hashMapOf<String, Any>("type" to 3, "ecgData" to ecgList)
                    EventStreamHandler.send2flutter(map)
                }
            }

            1776 -> {
                // HRV here and RR below also use type 3, so Flutter tells them apart from ECG
                // samples only by which key is present: ecgData, hrv or rr.
                val hrv = resultMap["data"] as Float?
                if (hrv != null) {
                    EventStreamHandler.send2flutter(hashMapOf("type" to 3, "hrv" to hrv))
                }
            }

            1777 -> {
                val rr = resultMap["data"] as Float?
                if (rr != null) {
                    EventStreamHandler.send2flutter(hashMapOf("type" to 3, "rr" to rr))
                }
            }

            else -> {}
        }
    }

    /**
     * Keeps every third sample starting at index 0, divides it by 4000 and caps it at 5.0. Values
     * below are not floored. For [8000, 1, 2, 30000, 4] the output is [2.0, 5.0], since 30000 /
     * 4000 = 7.5 is capped. An empty list gives an empty list.
     */
    private fun compressEcgData(samples: List<Int>): List<Double> {
        val resultArray: MutableList<Double> = mutableListOf()
        samples.forEachIndexed { index: Int, sample: Int ->
            // 根据实际情况，对数据进行处理，压缩数据，避免数据量大导致加载缓慢
            if (index % 3 == 0) {
                var scaled = sample / 4000.0
                if (scaled > 5) scaled = 5.0

                resultArray.add(scaled)
            }
        }
        return resultArray
    }
}
