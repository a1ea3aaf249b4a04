// TEMP placeholders of nb_tools types (their real versions come with "Merge nb"); removed at that merge.
@file:Suppress("unused")

package com.renvatec.sdk.nb_tools.log

import android.util.Log
import com.renvatec.sdk.nb_tools.log.data.PrinterType

object NBLog {
    fun d(tag: String, msg: String) { Log.d(tag, msg) }
    fun d(type: PrinterType?, tag: String, msg: String) { Log.d(tag, msg) }
    fun e(type: PrinterType, tag: String, msg: String, tr: Throwable) { Log.e(tag, msg, tr) }
    fun error(tag: String, msg: String) { Log.e(tag, msg) }
}
