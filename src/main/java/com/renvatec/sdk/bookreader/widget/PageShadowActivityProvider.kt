/*
 * Casts PageShadow's context to BookReaderActivity for its lazy activity; any other context throws
 * ClassCastException.
 */
package com.renvatec.sdk.bookreader.widget

import android.content.Context
import com.renvatec.sdk.bookreader.activity.BookReaderActivity

internal class PageShadowActivityProvider(private val context: Context) : () -> BookReaderActivity {
    override fun invoke(): BookReaderActivity {
        return context as BookReaderActivity
    }
}
