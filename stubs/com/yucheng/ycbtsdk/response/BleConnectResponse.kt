// Stand-in for the watch SDK's connection callback: it receives the SDK's connection code.
package com.yucheng.ycbtsdk.response

fun interface BleConnectResponse {
    fun onConnectResponse(code: Int)
}
