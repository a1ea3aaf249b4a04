/*
 * Logs to logcat and, for some calls, also reports to an optional big data service.
 */
package com.renvatec.sdk.nb_tools.log

import android.util.Log
import com.renvatec.sdk.nb_tools.AutoServiceHelper
import com.renvatec.sdk.nb_tools.log.data.PrinterType
import com.renvatec.sdk.nb_tools.service.IBigDataService

object NBLog {

    /**
     * Looked up on first use. If no implementation is found, only logcat is written.
     */
    private val bigDataService: IBigDataService? by lazy {
        AutoServiceHelper.loadFirstSingleton(IBigDataService::class.java)
    }

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /**
     * A null type logs to logcat only.
     */
    fun d(type: PrinterType?, tag: String, msg: String) {
        Log.d(tag, msg)
        print(type, tag, msg)
    }

    fun e(type: PrinterType, tag: String, msg: String, tr: Throwable) {
        Log.e(tag, msg, tr)
        // The full stack trace is appended to the uploaded text.
        print(type, tag, "$msg: ${Log.getStackTraceString(tr)}")
    }

    /**
     * 功能异常：输出并上报
     */
    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
        bigDataService?.onErrorReporting(tag, msg)
    }

    private fun print(type: PrinterType?, tag: String, msg: String) {
        // Only PDP_RJ lines are uploaded, with the tag in brackets.
        if (type == PrinterType.PDP_RJ) bigDataService?.onUmsLogUpload("[$tag] $msg")
    }
}
