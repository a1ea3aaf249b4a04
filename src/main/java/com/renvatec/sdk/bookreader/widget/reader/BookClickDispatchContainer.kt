/*
 * Routes taps on a book page to the click-read layers stacked over the photo view, and keeps those
 * layers lined up with the zoomed and panned image. setBookPageInfo stores the page, rebuilds a
 * flat list of its track, video and control elements, and hands the page to every child container.
 * followImage copies the image's offset and scale onto each child. onViewTap maps a tap into page
 * coordinates with that same offset and scale. It tries the visible element views first, then the
 * smallest matching element from the list, then each container's empty-tap handling, and only then
 * shows a ripple.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.component1
import androidx.core.graphics.component2
import androidx.core.view.children
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.adapter.BookReaderAdapter
import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.provide.BookDataProvider
import com.renvatec.sdk.bookreader.widget.ClickReadPhotoView
import com.renvatec.sdk.bookreader.widget.photoview.OnViewTapListener
import com.renvatec.sdk.nb_tools.offSetAndMultiply
import com.renvatec.sdk.reader.databinding.PdpBookItemViewBinding

/**
 * [ClickReadPhotoView]外部容器，用于处理子view分发
 */
internal class BookClickDispatchContainer : FrameLayout, OnViewTapListener {


    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * The `as` cast throws ClassCastException on first use if the view's context is not itself a
     * BookReaderActivity.
     */
    private val activity: BookReaderActivity by lazy { context as BookReaderActivity }

    private val bookDataProvider: BookDataProvider by lazy {
        activity.bookDataProvider
    }

    /**
     * Binds against the parent view, so it must first be read only after this container sits under
     * its item layout; the result is then cached for the view's lifetime.
     */
    private val binding: PdpBookItemViewBinding by lazy {
        PdpBookItemViewBinding.bind(parent as View)
    }

    private var bookPage: BookPage? = null

    fun setBookPageInfo(bookPage: BookPage?) {
        this.bookPage = bookPage
        // Order is track, then video, then control elements. A null page or null lists give an
        // empty result, so list-based tap matching then finds nothing.
        clickableElementList = mutableListOf<BaseElementInfo>().apply {
            bookPage?.track_info?.let { addAll(it) }
            bookPage?.video_info?.let { addAll(it) }
            bookPage?.control_info?.let { addAll(it) }
        }
        (0 until childCount).forEach {
            val child = getChildAt(it)
            (child as? BaseElementContainer<*>)?.setBookPageInfo(bookPage)
        }
    }

    /**
     * Read by onViewTap to resolve overlapping elements. It is replaced as a whole on each
     * setBookPageInfo call and is empty until the first one.
     */
    private var clickableElementList: List<BaseElementInfo> = arrayListOf()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }


    /**
     * Where the photo view draws the image's top-left corner: its padding plus the image matrix's translation.
     */
    private fun imageOffset(): PointF {
        val matrixValue = FloatArray(9)
        binding.photoView.imageMatrix.getValues(matrixValue)
        val offSetX = binding.photoView.paddingLeft + matrixValue[Matrix.MTRANS_X]
        val offSetY = binding.photoView.paddingTop + matrixValue[Matrix.MTRANS_Y]
        return PointF(offSetX, offSetY)
    }

    /**
     * The click-read layers stand in the image's frame as the photo view draws it: moved to its
     * top-left corner and scaled by its zoom from there, as [onViewTap] maps a tap onto the page.
     */
    fun followImage() {
        val (offSetX, offSetY) = imageOffset()
        val scale = binding.photoView.scale
        for (child in children) {
            // A zero pivot makes scaling grow from the child's top-left corner, so after
            // translation the layer's origin sits exactly on the image's top-left corner.
            child.pivotX = 0f
            child.pivotY = 0f
            child.translationX = offSetX
            child.translationY = offSetY
            child.scaleX = scale
            child.scaleY = scale
        }
    }

    override fun onViewTap(view: View?, clickX: Float, clickY: Float): Boolean {
        val scale = binding.photoView.scale
        val (offSetX, offSetY) = imageOffset()

        // The tap becomes relative to the image's drawn top-left corner. Example: tap (300, 500),
        // offset (20, 40) and scale 2 give (280, 460), and dividing by scale below gives page
        // point (140, 230).
        val adjustX = clickX - offSetX
        val adjustY = clickY - offSetY

        (0 until childCount).forEach {
            val child = getChildAt(it)

            (child as? BaseElementContainer<*>)?.let { baseElementContainer ->
                (0 until baseElementContainer.childCount).forEach {
                    val baseElementView = baseElementContainer.getChildAt(it) as?
                            BaseElementView<*>
                    // Only visible element views can take the tap, and the first one hit in child
                    // order consumes it and stops all further handling. Track views are tested
                    // against afterScaleRect and all others against showViewRectF, both in
                    // unscaled page coordinates.
                    if (baseElementView != null && baseElementView.visibility == View.VISIBLE) {
                        if (baseElementView is TrackElementView &&
                            baseElementView.afterScaleRect.contains(
                                adjustX / scale,
                                adjustY / scale
                            )
                        ) {
                            baseElementView.onElementClick()
                            return true
                        } else if (baseElementView !is TrackElementView && baseElementView.showViewRectF.contains(
                                adjustX / scale,
                                adjustY / scale
                            )
                        ) {
                            baseElementView.onElementClick()
                            return true
                        }
                    }
                }
            }
        }

        //是否被点击道具
        var clickElementInfo: BaseElementInfo? = null
        clickableElementList.forEach {
            // Here the scale goes through offSetAndMultiply on the element's rect, and the result
            // is compared with the offset-adjusted tap without dividing it by scale.
            val rectF = it.getShowRect().offSetAndMultiply(scale)
            if (rectF.contains(adjustX, adjustY)) {
                if (clickElementInfo == null) {
                    clickElementInfo = it
                } else {
                    val rectF2 =
                        (clickElementInfo as BaseElementInfo).getShowRect().offSetAndMultiply(scale)
                    // the smaller overlapping element wins
                    if (rectF.width() * rectF.height() <= rectF2.width() * rectF2.height()) {
                        // When two areas are equal, the later element in list order replaces the
                        // earlier one.
                        clickElementInfo = it
                    }
                }
            }
        }

        if (clickElementInfo != null) {
            // The chosen element is offered to each container in child order, and the first
            // container that returns true consumes the tap.
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val baseElementContainer = (child as? BaseElementContainer<*>)

                if (baseElementContainer != null && baseElementContainer.onElementClick(
                        clickElementInfo!!
                    )
                ) {
                    return true
                }
            }
        }

        // Reached only when no element consumed the tap. The current page item is refreshed with
        // the tag flicker payload.
        activity.adapter.notifyItemChanged(
            bookDataProvider.currentPageIndex,
            BookReaderAdapter.PAYLOAD_UPDATE_TAG_FLICKER
        )

        // A container that handles the empty tap ends handling without the ripple, though the
        // false return still reports the tap as not consumed.
        for (child in children) {
            (child as? BaseElementContainer<*>)?.let {
                if (it.onEmptyClick()) {
                    return false
                }
            }
        }

        // The ripple gets the raw tap coordinates, not the offset-adjusted ones.
        binding.rippleView.startRippleAnim(clickX, clickY)
        return false
    }
}
