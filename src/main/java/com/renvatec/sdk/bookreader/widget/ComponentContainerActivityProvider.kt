/*
 * Supplies ComponentContainer's lazy activity by casting the context to BookReaderActivity,
 * throwing ClassCastException for any other context.
 */
package com.renvatec.sdk.bookreader.widget

import android.content.Context
import com.renvatec.sdk.bookreader.activity.BookReaderActivity

internal class ComponentContainerActivityProvider(private val context: Context) : () -> BookReaderActivity {
    override fun invoke(): BookReaderActivity {
        return context as BookReaderActivity
    }
}
