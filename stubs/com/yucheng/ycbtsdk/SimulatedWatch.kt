// Part of the watch SDK's stand-in: a simulated watch, which the example and the tests fill as a real
// watch would hold it, and put in range through YCBTClient.watches.
package com.yucheng.ycbtsdk

import com.yucheng.ycbtsdk.bean.AIDataBean
import com.yucheng.ycbtsdk.bean.HealthNorm

class SimulatedWatch(val mac: String, val name: String, val battery: Int = 100) {
    /** History records by SDK data type. */
    val history = HashMap<Int, MutableList<Map<String, Any>>>()
    /** The settings received, in order, each as "command(values)". */
    val settings = ArrayList<String>()
    /** The readings sent while a measurement runs, by measurement type; each has its "dataType". */
    val readings = HashMap<Int, List<HashMap<String, Any>>>()
    /** The readings sent during an ECG test. */
    val ecgReadings = ArrayList<HashMap<String, Any>>()
    var diagnosis: AIDataBean? = null
    var norm = HealthNorm()
}
