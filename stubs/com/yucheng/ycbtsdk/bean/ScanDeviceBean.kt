// Stand-in for the watch SDK's scan result: one watch in range.
package com.yucheng.ycbtsdk.bean

class ScanDeviceBean(val deviceMac: String, val deviceName: String)
