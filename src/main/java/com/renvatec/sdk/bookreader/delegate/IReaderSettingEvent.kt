/*
 * One call hooks a reading page up to setting events.
 */
package com.renvatec.sdk.bookreader.delegate

import com.renvatec.sdk.bookreader.activity.BookReaderActivity

/**
 * 阅读设置事件（倍速、定时暂停、开关）
 */
interface IReaderSettingEvent {
    fun registerReaderSettingEvent(activity: BookReaderActivity)
}
