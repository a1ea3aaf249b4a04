/*
 * Wraps one inflated page layout, and the binding's class alone decides whether the holder is
 * landscape with two page views or portrait with one. Accessors for the other kind's views throw
 * IllegalStateException, so callers check isLandscape first, as pageItemViewList does. The adapter
 * stores the PageScope of the latest full bind in scope and cancels it on recycle.
 */
package com.renvatec.sdk.bookreader.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.databinding.BookReaderItemDoublePageViewBinding
import com.renvatec.sdk.bookreader.databinding.BookReaderItemSinglePageViewBinding
import com.renvatec.sdk.bookreader.widget.BookPageItemView
import com.renvatec.sdk.nb_tools.NBViewKt
import com.renvatec.sdk.nb_tools.lifecycle.PageScope

class BookReaderViewHolder(private val binding: ViewBinding) :
    RecyclerView.ViewHolder(binding.root) {
    var scope: PageScope? = null

    fun setItemViewData(
        bookPageItemView: BookPageItemView,
        data: BookPage?,
        onImageLoadComplete: ((BookPage) -> Unit)? = null
    ) {
        // Called once for every page view in a bind, so the whole item view is shown again before
        // any data, including a null page, reaches the page view.
        NBViewKt.visible(itemView)
        bookPageItemView.setBookPageData(data, onImageLoadComplete)
    }

    val landscapePageItemView: Pair<BookPageItemView, BookPageItemView>
        get() {
            // Throws on a single-page holder; the pair is ordered first page, then second page.
            val doublePageBinding = when (binding) {
                is BookReaderItemDoublePageViewBinding -> binding
                else -> throw IllegalStateException("binding is not doublePageBinding")
            }
            return Pair(doublePageBinding.itemFirstPage, doublePageBinding.itemSecondPage)
        }

    val pageItemViewList: List<BookPageItemView>
        get() {
            return if (isLandscape()) {
                landscapePageItemView.toList()
            } else {
                listOf(portraitPageItemView)
            }
        }

    val portraitPageItemView: BookPageItemView
        get() {
            // Throws on a double-page holder.
            val singlePageBinding = when (binding) {
                is BookReaderItemSinglePageViewBinding -> binding
                else -> throw IllegalStateException("binding is not singlePageBinding")
            }
            return singlePageBinding.itemFirstPage
        }

    fun isLandscape(): Boolean {
        return binding is BookReaderItemDoublePageViewBinding
    }

    /**
     * Both checks test the binding's class, so a binding of neither class would make both return
     * false.
     */
    fun isPortrait(): Boolean {
        return binding is BookReaderItemSinglePageViewBinding
    }
}
