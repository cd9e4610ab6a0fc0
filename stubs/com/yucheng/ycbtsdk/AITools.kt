// Stand-in for the watch SDK's ECG analysis: it diagnoses nothing itself, and gives what the
// simulated watch of the last ECG test holds.
package com.yucheng.ycbtsdk

import com.yucheng.ycbtsdk.bean.AIDataBean
import com.yucheng.ycbtsdk.bean.HealthNorm

class AITools private constructor() {
    fun getAIDiagnosisResult(response: (AIDataBean?) -> Unit) = response(YCBTClient.ecgTested?.diagnosis)

    fun getHealthNorm(): HealthNorm = YCBTClient.ecgTested?.norm ?: HealthNorm()

    companion object {
        private val instance = AITools()

        @JvmStatic
        fun getInstance() = instance
    }
}
