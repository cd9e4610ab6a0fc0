// Stand-in for the watch SDK's reply callback: code 0 and a map on success, else a nonzero code.
package com.yucheng.ycbtsdk.response

fun interface BleDataResponse {
    fun onDataResponse(code: Int, ratio: Float, resultMap: HashMap<*, *>?)
}
