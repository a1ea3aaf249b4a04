/*
 * A FrameLayout base for one page element. addElementToPage takes the element's show rect, lets a
 * subclass adjust it through modifiedLocationRect, offsets the view by translationX/Y and adds it
 * to the container at the rect's size. The view's tag rect always starts at 0,0 with that size, so
 * the container lays it out at its origin and the translation supplies the offset.
 * translationElementView animates size and offset to a new rect. cropTrackTargetBitmap cuts the
 * element's region from the page image and caches it on the element info. Attach creates a
 * MainScope and runs initObserver; detach cancels it.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.provide.BookDataProvider
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.bookreader.widget.ClickReadPhotoView
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.isValid
import com.renvatec.sdk.sdk_rj.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseElementView<T : BaseElementInfo>(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    /**
     * Unlike the container, this cast takes no ContextWrapper fallback, so the context must be the
     * BookReaderActivity itself.
     */
    protected val activity by lazy { context as BookReaderActivity }
    protected val viewModel: BookVM by lazy { activity.viewModel }
    protected val bookDataProvider: BookDataProvider by lazy { viewModel.bookDataProvider }
    protected var TAG: String = this::class.java.simpleName
    // 父布局容器
    lateinit var container: BaseElementContainer<*>
    protected var viewScope: CoroutineScope? = null

    var elementInfo: T? = null// 元素数据信息
        private set

    private var photoView: ClickReadPhotoView? = null
    /**
     * A new copy is made on every read, so changing it does not move the view.
     */
    val elementShowRect get() = RectF(showViewRectF) // 当前展示区域的副本

    // 当前视图所在当前父布局的位置 View的左上角
    // Note:此参数值被篡改，真实的位置不是此
    lateinit var showViewRectF: RectF

    /**
     * Order matters here. photoView is found through the container's parent chain, and
     * showViewRectF must be assigned before addView and setElementInfo, since both read its size.
     */
    open fun addElementToPage(
        container: BaseElementContainer<*>, elementInfo: T
    ): BaseElementView<T> {
        this.container = container
        photoView = container.getPhotoView()
        this.elementInfo = elementInfo
        //参数修改后的本view在当前父布局容器中展示的位置
        showViewRectF = modifiedLocationRect(elementInfo.getShowRect())
        // 此处锁定初始化坐标
        this.translationX = showViewRectF.left
        this.translationY = showViewRectF.top
        // Layout width and height are the rect's size truncated to ints.
        container.addView(this, showViewRectF.width().toInt(), showViewRectF.height().toInt())
        setElementInfo(elementInfo, true)
        return this
    }

    /**
     * The tag rect is written before initElementInfo runs, so subclasses see the current size in
     * the tag.
     */
    private fun setElementInfo(elementInfo: T, isAdd: Boolean) {
        this.setTag(
            R.id.tag_element_rect, RectF(
                0f,
                0f,
                showViewRectF.width(),
                showViewRectF.height()
            )
        )
        this.elementInfo = elementInfo
        initElementInfo(elementInfo, isAdd)
    }

    /**
     * desiredRectF: 已经在外面设置好的目标区域，为 null 时根据元素数据重新计算。
     */
    open fun translationElementView(elementInfo: T, desiredRectF: RectF? = null) {
        // A given desiredRectF is used as is and does not pass through modifiedLocationRect.
        showViewRectF =
            if (desiredRectF == null) modifiedLocationRect(elementInfo.getShowRect()) else desiredRectF
        // This runs after showViewRectF is reassigned, so the tag rect gets the new size.
        setElementInfo(elementInfo, false)
        // Width and height animate from the current measured size to the new rect's size by
        // rewriting layoutParams on each frame.
        val widthAnimator =
            ValueAnimator.ofInt(measuredWidth, showViewRectF.width().toInt())
                .apply {
                    addUpdateListener {
                        val layoutParams = layoutParams as ViewGroup.LayoutParams
                        layoutParams.width = (it.animatedValue as Int)
                        setLayoutParams(layoutParams)
                    }
                }
        val heightAnimator =
            ValueAnimator.ofInt(measuredHeight, showViewRectF.height().toInt())
                .apply {
                    addUpdateListener {
                        val layoutParams = layoutParams as ViewGroup.LayoutParams
                        layoutParams.height = (it.animatedValue) as Int
                        setLayoutParams(layoutParams)
                    }
                }
        // The translation animates from its current value to the new rect's left/top. This moves
        // the view, because its layout position stays at the container's origin.
        val xAnimator =
            ValueAnimator.ofFloat(translationX, showViewRectF.left)
                .apply {
                    addUpdateListener {
                        translationX = it.animatedValue as Float
                    }
                }
        val yAnimator =
            ValueAnimator.ofFloat(translationY, showViewRectF.top)
                .apply {
                    addUpdateListener {
                        translationY = it.animatedValue as Float
                    }
                }
        // All four animators run together for the duration set in the SDK config.
        AnimatorSet().apply {
            duration = PdpSDKManager.config.animationDuration
            playTogether(widthAnimator, heightAnimator, xAnimator, yAnimator)
        }.start()
    }

    /**
     *  初始化元素的基本数据，最后都会调用这个方法，以便后续对当前元素进行进一步设置
     *  @param isAdd, 表示是否新建元素，如果是true就表示这个是新建的元素
     */
    abstract fun initElementInfo(elementInfo: T, isAdd: Boolean)
    open fun initObserver() {}

    // 切割出原始图的对应元素区域的位图
    fun cropTrackTargetBitmap(): Bitmap? {
        // With no element info there is nothing to crop.
        val elementInfo = elementInfo ?: return null

        val elementContentBitmap = elementInfo.scaleBitmap
        // A cached bitmap that passes isValid is returned without cropping again.
        if (elementContentBitmap.isValid()) return elementContentBitmap

        val imageBitmap = photoView?.imageBitmap ?: return null
        val cropRectF = elementInfo.getRectFromBitmap() // 直接获取存储元素对应的原始图上的区域。
        // An empty region returns null and leaves the cache untouched.
        if (cropRectF.isEmpty) return null

        // The crop bounds are truncated. For example, RectF(10.6, 20.2, 110.9, 70.5) gives x 10, y
        // 20, width 100, height 50. The result is stored in scaleBitmap so later calls reuse it.
        elementInfo.scaleBitmap = imageBitmap.run {
            Bitmap.createBitmap(
                this,
                cropRectF.left.toInt(),
                cropRectF.top.toInt(),
                cropRectF.width().toInt(),
                cropRectF.height().toInt()
            )
        }
        return elementInfo.scaleBitmap
    }

    // 修改当前被添加进容器中的位置和大小
    open fun modifiedLocationRect(rectF: RectF): RectF = rectF

    abstract fun onElementClick()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A new scope is made on each attach, so initObserver runs again after every reattach.
        viewScope = MainScope()
        initObserver()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Returns early when the view was never attached. Otherwise the scope is cancelled but
        // kept.
        viewScope ?: return
        viewScope?.cancel()
    }
}
