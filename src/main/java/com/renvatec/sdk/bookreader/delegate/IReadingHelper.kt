/*
 * Exposes the continuous- and repeat-reading helpers that initReadingHelper sets up for a reading
 * page.
 */
package com.renvatec.sdk.bookreader.delegate

import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.helper.ContinueReadingHelper
import com.renvatec.sdk.bookreader.helper.RepeatReadingHelper

/**
 * 连读、复读两个阅读助手
 */
interface IReadingHelper {
    val continueReadingHelper: ContinueReadingHelper
    val repeatReadingHelper: RepeatReadingHelper

    /** 为阅读页创建并注册阅读助手 */
    fun initReadingHelper(activity: BookReaderActivity)
}
