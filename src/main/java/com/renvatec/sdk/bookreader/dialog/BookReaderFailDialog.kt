package com.renvatec.sdk.bookreader.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * The reader cannot go on: shows why, and its one button closes the reader.
 */
class BookReaderFailDialog(private val activity: Activity, message: String) : AlertDialog(activity) {
    init {
        setTitle("提示")
        setMessage(message)
        setCancelable(false)
        setButton(BUTTON_POSITIVE, "退出") { _, _ -> activity.finish() }
    }
}
