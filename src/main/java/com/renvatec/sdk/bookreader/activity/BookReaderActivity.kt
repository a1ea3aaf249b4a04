package com.renvatec.sdk.bookreader.activity

import android.content.Context
import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.nb_tools.log.data.PrinterType

fun Context.isRj(): Boolean {
    return JniLib1789960911.cZ(this@isRj, 66)
}

/**
 * A native result that is not a PrinterType throws ClassCastException.
 */
fun Context.printerType(): PrinterType = JniLib1789960911.cL(this, 67) as PrinterType

fun String.printerType(): PrinterType = JniLib1789960911.cL(this, 68) as PrinterType
