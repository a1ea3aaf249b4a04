package com.renvatec.sdk.bookreader.widget

import android.content.Context

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.activity.BookReaderActivity

// Activity提供者
internal class ActivityProvider(private val context: Context) : () -> BookReaderActivity {
    override fun invoke(): BookReaderActivity {
        // The cast throws ClassCastException unless the result is a BookReaderActivity.
        return JniLib1789960911.cL(this, 725) as BookReaderActivity
    }
}
