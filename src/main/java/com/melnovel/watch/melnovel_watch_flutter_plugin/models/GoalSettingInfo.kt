/*
 * Holds the goal, alarm, monitoring and sedentary-reminder values that settingGoal reads after
 * Gson fills them from JSON. Every setter is private, so outside code can only read these values,
 * while Gson writes straight into the backing fields. A nullable number left null makes
 * settingGoal send its own default instead.
 */
package com.melnovel.watch.melnovel_watch_flutter_plugin.models

class GoalSettingInfo {
    /**
     * Sent as the step target; null sends 2000.
     */
    var stepGoal: Int? = null
        private set
    var calorieGoal: Int? = null
        private set
    var distanceGoal: Int? = null
        private set
    /**
     * With sleepGoalMinute this forms the sleep target; nulls are sent as 6 hours and 0 minutes.
     */
    var sleepGoalHour: Int? = null
        private set
    var sleepGoalMinute: Int? = null
        private set
    /**
     * Calibration is sent only when both systolic and diastolic are non-null.
     */
    var systolic: Int? = null
        private set
    var diastolic: Int? = null
        private set
    var bodyTemperatureAlarm: Boolean = false
        private set
    /**
     * settingGoal truncates this to an Int, so 37.9 is sent as 37; null sends 127.
     */
    var temperatureHigh: Double? = null
        private set
    var temperatureLower: Double? = null
        private set
    var heartRateAlarmEnable: Boolean = false
        private set
    /**
     * Null sends 240.
     */
    var heartRateAlarmValue: Int? = null
        private set
    var heartMonitoringModeEnable: Boolean = false
        private set
    /**
     * One interval shared by heart-rate, blood-oxygen and temperature monitoring; null sends 10.
     */
    var monitoringInterval: Int? = null
        private set
    var sHour:Int? = null
        private set
    var sMinute: Int? = null
        private set
    var sedentaryEnable: Boolean = false
        private set
    /**
     * Null sends 60.
     */
    var sedentaryReminderInterval: Int? = null
        private set
    /**
     * The repeat days, each as its bit in the repeat mask (0-6); an entry over 7 makes settingGoal
     * throw.
     */
    val sedentaryReminderRepeatArray: List<Int> = ArrayList()
    /**
     * First of two reminder windows, start1 to end1 then start2 to end2; each null part is sent as
     * 0.
     */
    var startHour1: Int? = null
        private set
    var startMinute1: Int? = null
        private set
    var endHour1: Int? = null
        private set
    var endMinute1: Int? = null
        private set
    var startHour2: Int? = null
        private set
    var startMinute2: Int? = null
        private set
    var endHour2: Int? = null
        private set
    var endMinute2: Int? = null
        private set
}
