/*
 * A ViewGroup base for containers that place element child views on a book page, sizing and
 * positioning each child from a RectF kept in its R.id.tag_element_rect tag. On attach it creates
 * a MainScope and then calls initContainerData and flowStatusCollect in that order. On detach it
 * cancels that scope. The activity, view model and data provider are resolved lazily from the
 * context. setBookPageInfo records the page, and isCurrentPage reports true only while a page is
 * set and the view is attached.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.graphics.RectF
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewParent
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.provide.BookDataProvider
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.bookreader.widget.BookPageItemView
import com.renvatec.sdk.bookreader.widget.ClickReadPhotoView
import com.renvatec.sdk.sdk_rj.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseElementContainer<T : BaseElementInfo>(context: Context, attributeSet: AttributeSet) :
    ViewGroup(context, attributeSet) {

    protected var TAG: String = this::class.java.simpleName

    /**
     * The context must be a BookReaderActivity or a ContextWrapper whose base context is one. Any
     * other context throws ClassCastException on first access.
     */
    protected val activity: BookReaderActivity by lazy {
        (context as? BookReaderActivity) ?: ((context as ContextWrapper).baseContext as BookReaderActivity)
    }
    protected val viewModel: BookVM by lazy { activity.viewModel }
    protected val bookDataProvider: BookDataProvider by lazy { viewModel.bookDataProvider }

    protected var bookPage: BookPage? = null// 当前容器代表的页码
    protected var viewScope: CoroutineScope? = null

    val containerScope: CoroutineScope? get() = viewScope


    // 初始化数据。
    abstract fun initContainerData()

    // 流状态的收集
    abstract fun flowStatusCollect()


    abstract fun getElementInfoList(): List<T>


    // 获取图片容器
    fun getPhotoView(): ClickReadPhotoView {
        // Both branches call pagePhotoView, so ProblemContainer and every other subclass get the
        // same result.
        return when (this) {
            is ProblemContainer -> {
                pagePhotoView()
            }

            else -> {
                pagePhotoView()
            }
        }
    }


    // The image of the page slot (BookPageItemView) this container lies on.
    private fun pagePhotoView(): ClickReadPhotoView {
        // Walks up the parent chain to the nearest BookPageItemView. If there is none, the cast of
        // null throws, so the container must sit inside one.
        var view: ViewParent? = parent
        while (view != null && view !is BookPageItemView) view = view.parent
        return (view as BookPageItemView).photoView
    }

    abstract fun onElementClick(info: BaseElementInfo): Boolean

    // 空白处点击
    open fun onEmptyClick(): Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh scope is made on every attach. Subclasses therefore rerun their data setup and
        // flow collection after each reattach.
        viewScope = MainScope()
        initContainerData()
        flowStatusCollect()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The scope is cancelled but the field keeps its reference, so onMeasure still measures
        // children after a detach.
        viewScope?.cancel()
    }

    // 不移除子 view
    @SuppressLint("MissingSuperCall")
    override fun removeAllViews() {
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured only once the container has been attached at least once, because
        // viewScope is first set in onAttachedToWindow.
        if (viewScope == null) return
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        for (i in 0 until childCount) {
            val childView = getChildAt(i)
            // A child with a RectF tag gets EXACTLY specs from the rect's size, truncated. For
            // example, RectF(0, 0, 120.7, 40.2) gives 120 x 40. A child without such a tag gets
            // the usual spec from its layout params.
            val mRect = childView.getTag(R.id.tag_element_rect)
            val lp = childView.layoutParams
            //得到子view的测量规则
            val childWidthMeasureSpec = getChildMeasureSpec(
                widthMeasureSpec,
                paddingLeft + paddingRight,
                lp.width
            )
            val childHeightMeasureSpec = getChildMeasureSpec(
                heightMeasureSpec,
                paddingTop + paddingBottom,
                lp.height
            )
            //测量子view
            childView.measure(
                when (val tRect = getTagRect(mRect)) {
                    null -> childWidthMeasureSpec
                    else -> MeasureSpec.makeMeasureSpec(
                        tRect.width().toInt(),
                        MeasureSpec.EXACTLY
                    )
                },
                when (val tRect = getTagRect(mRect)) {
                    null -> childHeightMeasureSpec
                    else -> MeasureSpec.makeMeasureSpec(
                        tRect.height().toInt(),
                        MeasureSpec.EXACTLY
                    )
                }
            )
        }
        // The container takes the full sizes from the parent's specs, whatever their mode.
        setMeasuredDimension(
            widthSize,
            heightSize
        )
    }

    /**
     * 在onMeasure()后被调用，用于确定子view的位置
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val childView = getChildAt(i)//获得子view
            val mRect = childView.getTag(R.id.tag_element_rect)
            val tagRect = getTagRect(mRect)
            when {
                // An untagged child keeps its current left/top and is only resized to its measured
                // size. A tagged child is placed at the rect's left/top.
                mRect == null || tagRect == null -> childView.layout(
                    childView.left,
                    childView.top,
                    childView.left + childView.measuredWidth,
                    childView.top + childView.measuredHeight
                )

                else -> childView.layout(
                    tagRect.left.toInt(),
                    tagRect.top.toInt(),
                    tagRect.left.toInt() + childView.measuredWidth,
                    tagRect.top.toInt() + childView.measuredHeight
                )
            }
        }
    }

    fun setBookPageInfo(bookPage: BookPage?) {
        this.bookPage = bookPage
    }

    /**
     * Both a page and attachment are required, so a detached container still holding a page
     * reports false.
     */
    fun isCurrentPage(): Boolean = bookPage != null && isAttachedToWindow

    /**
     * A tag that is not a RectF yields null, so that child falls back to layout-param measuring
     * and its current position.
     */
    private fun getTagRect(viewTag: Any?): RectF? = viewTag as? RectF

}
