package com.renvatec.sdk.bookreader.widget

import android.content.Context

import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.nb_tools.getActivity

// Activity提供者
internal class ActivityProvider(private val context: Context) : () -> BookReaderActivity {
    override fun invoke(): BookReaderActivity {
        // The cast throws ClassCastException unless the context is, or wraps, a BookReaderActivity.
        return context.getActivity() as BookReaderActivity
    }
}
