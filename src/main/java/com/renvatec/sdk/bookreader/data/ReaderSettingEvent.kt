/*
 * Describes one reader settings item. Its type string selects how the item is shown, and each type
 * check compares that string with one of four constants, so any other type matches none of them.
 */
package com.renvatec.sdk.bookreader.data

open class ReaderSettingEvent(
    val type: String,//类型
    val showText: String,//显示的文案
    val spKey: String,//持久化的键
    val defaultValue: Any? = null//默认值
) {

    fun isMoreIconType() = type == TYPE_MORE_ICON

    fun isPlaySpeedType() = type == TYPE_PLAY_SPEED

    //定时暂停的Item
    fun isScheduleType() = type == TYPE_SCHEDULE_STOP

    fun isSwitchType() = type == TYPE_SWITCH

    companion object {
        const val TYPE_MORE_ICON = "type_more_icon"
        const val TYPE_PLAY_SPEED = "type_play_speed"
        const val TYPE_SCHEDULE_STOP = "type_schedule_stop"
        const val TYPE_SWITCH = "type_switch"
    }
}
