// Stand-in for the watch SDK's ECG diagnosis.
package com.yucheng.ycbtsdk.bean

@Suppress("PropertyName")
class AIDataBean(val heart: Int, val is_atrial_fibrillation: Boolean, val qrstype: Int)
