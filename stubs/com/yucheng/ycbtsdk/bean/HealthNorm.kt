// Stand-in for the watch SDK's health norms of an ECG test.
package com.yucheng.ycbtsdk.bean

class HealthNorm(
    val sympatheticParasympathetic: String = "0.0",
    val respiratoryRate: String = "0.0",
    val heavyLoad: String = "0.0",
    val pressure: String = "0.0",
    val hrvNorm: String = "0.0",
    val body: String = "0.0",
)
