// Stand-in for the watch SDK's real-time callback: each reading the watch sends, as a map.
package com.yucheng.ycbtsdk.response

fun interface BleRealDataResponse {
    fun onRealDataResponse(dataType: Int, resultMap: HashMap<*, *>?)
}
