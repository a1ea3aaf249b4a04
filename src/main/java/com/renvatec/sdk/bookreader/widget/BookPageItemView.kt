package com.renvatec.sdk.bookreader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.widget.reader.ControlInfoContainer
import com.renvatec.sdk.reader.databinding.PdpBookItemViewBinding

/**
 * One page slot of the pager: the page image with its click-read layers, ripple and fill-page hint.
 */
class BookPageItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val binding = PdpBookItemViewBinding.inflate(LayoutInflater.from(context), this, true)

    val photoView: ClickReadPhotoView
        get() = binding.photoView

    internal val controlInfoContainer: ControlInfoContainer
        get() = binding.controlInfoContainer

    init {
        // Taps on the page image are hit-tested against the click-read areas.
        binding.photoView.addOnViewTapListener(binding.clickDispatchContainer)
        // Its click-read layers follow the image as it is drawn: fitted, zoomed and panned.
        binding.photoView.attacher.setOnMatrixChangeListener(binding.clickDispatchContainer::followImage)
    }

    /**
     * onImageLoadComplete is called once per call, also for an empty slot (null page) or a failed load.
     */
    fun setBookPageData(data: BookPage?, onImageLoadComplete: ((BookPage) -> Unit)?) {
        binding.clickDispatchContainer.setBookPageInfo(data)
        binding.emptyPageLayout.setEmptyPageData(data)
        binding.photoView.setBookPageInfo(data) { _, _ ->
            onImageLoadComplete?.invoke(data ?: BookPage())
        }
    }
}
