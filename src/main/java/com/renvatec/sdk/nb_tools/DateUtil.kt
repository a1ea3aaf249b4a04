/*
 * Converts between formatted date strings, millisecond timestamps and the current date using
 * SimpleDateFormat with Locale.US and the default time zone, and builds a new formatter on every
 * call.
 */
package com.renvatec.sdk.nb_tools

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    fun parseTimeString(time: String): Long {
        return parseTimeString("yyyy-MM-dd HH:mm:ss", time)
    }
    /**
     * 日期指定格式转时间戳
     * @param pattern 格式，如"yyyy-MM-dd HH:mm:ss"
     * @param time 时间,如"2024-09-24 18:59:21"
     * @return 时间戳
     */
    fun parseTimeString(pattern: String?, time: String?): Long {
        // The result is 0 for a null or empty time, a pattern that fails or text that does not
        // parse; exceptions are only printed.
        var timeStamp = 0L
        try {
            if (!TextUtils.isEmpty(time)) {
                timeStamp = SimpleDateFormat(pattern, Locale.US).parse(time)?.time ?: 0L
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return timeStamp
    }

    /**
     * 格式化当前时间
     * @param pattern 格式，如"yyyy-MM-dd HH:mm:ss"
     */
    fun formatCurrentTime(pattern: String): String {
        val sdf = SimpleDateFormat(pattern, Locale.US)
        return sdf.format(Date())
    }

    /**
     * 获取当前日期，格式 yyyyMMdd
     */
    fun getCurDate(): Int {
        val date = Date(System.currentTimeMillis())
        val formatter = SimpleDateFormat("yyyyMMdd", Locale.US)
        val format = formatter.format(date)
        // The yyyyMMdd text becomes the Int year*10000 + month*100 + day.
        return format.toInt()
    }
}
