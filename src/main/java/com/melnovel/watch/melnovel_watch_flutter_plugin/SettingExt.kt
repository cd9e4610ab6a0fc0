/*
 * Parses a JSON string of goal settings into a GoalSettingInfo and pushes it to the watch as a
 * series of YCBTClient setting commands, handing the same callback to each. One flag and one
 * interval drive heart-rate, blood-oxygen and temperature monitoring together. Absent numbers fall
 * back to defaults such as 2000 steps or 6 hours of sleep. The sedentary repeat days are packed
 * into a bit mask, and do-not-disturb is always sent with zeros.
 */
package com.melnovel.watch.melnovel_watch_flutter_plugin

import com.google.gson.Gson
import com.melnovel.watch.melnovel_watch_flutter_plugin.models.GoalSettingInfo
import com.yucheng.ycbtsdk.YCBTClient
import com.yucheng.ycbtsdk.response.BleDataResponse

/**
 * The info string must be JSON whose keys match GoalSettingInfo's field names; any key it lacks
 * keeps that class's default.
 */
fun MelnovelWatchFlutterPlugin.settingGoal(info: String, callback: BleDataResponse) {
    val goal = Gson().fromJson(info, GoalSettingInfo::class.java)
    //心率监测
    YCBTClient.settingHeartMonitor(if(goal.heartMonitoringModeEnable) 1 else 0, goal.monitoringInterval ?: 10,callback)
    //血氧检测
    YCBTClient.settingBloodOxygenModeMonitor(goal.heartMonitoringModeEnable, goal.monitoringInterval ?: 10,callback)
    //体温检测
    YCBTClient.settingTemperatureMonitor(goal.heartMonitoringModeEnable, goal.monitoringInterval ?: 10,callback)
    //目标设置
    YCBTClient.settingGoal(0x00,goal.stepGoal ?: 2000,0x00,0x00,callback)
    //睡眠
    YCBTClient.settingGoal(0x03,0x00,goal.sleepGoalHour ?: 6,goal.sleepGoalMinute ?: 0,callback)
    // 血压校准
    if (goal.systolic != null && goal.diastolic != null) {
        // The !! cannot fail because both values were just checked, and smart casts do not apply
        // to these mutable properties.
        YCBTClient.appBloodCalibration(goal.systolic!!,goal.diastolic!!,callback)
    }
    //体温告警
    YCBTClient.settingTemperatureAlarm(goal.bodyTemperatureAlarm,goal.temperatureHigh?.toInt() ?: 127,callback)
    //心率告警
    YCBTClient.settingHeartAlarm(if(goal.heartRateAlarmEnable) 1 else 0,goal.heartRateAlarmValue ?: 240,30,callback)
    //长坐
    // 按重复项所列的位依次置 1，最高位为开关，反转后按二进制解析为重复掩码
    var bi = if (goal.sedentaryEnable) "00000001" else "00000000"
    // Each entry is a day's bit: days 5 and 6 with the reminder on give 224 (11100000); an entry
    // over 7 throws.
    for(i in goal.sedentaryReminderRepeatArray){
        // Position i of bi becomes bit i after reversal, and position 7 already holds the on/off
        // flag as bit 7 (128), so an entry of 7 also turns that flag on.
        bi = bi.replaceRange(i,i + 1,"1")
    }
    // Example: days 0 and 1 with the reminder off give "11000000", reversed to "00000011", which
    // is 3.
    val re = bi.reversed().toInt(2)
    // Writes the reversed bit string and its mask value to standard output.
    print("tester ----- 重复" + bi.reversed() + " ---" + re)
    // Sends two reminder windows where each missing hour or minute is 0, a 60-minute interval when
    // none is given, and the mask re.
    YCBTClient.settingLongsite(goal.startHour1 ?: 0x00,goal.startMinute1 ?: 0x00,goal.endHour1 ?: 0x00,goal.endMinute1 ?: 0x00,goal.startHour2 ?: 0x00,goal.startMinute2 ?: 0x00,goal.endHour2 ?: 0x00,goal.endMinute2 ?: 0x00, goal.sedentaryReminderInterval ?: 60,re,callback)
    //勿扰模式
    YCBTClient.settingNotDisturb(0x00,0,0,0,0,callback)
}
