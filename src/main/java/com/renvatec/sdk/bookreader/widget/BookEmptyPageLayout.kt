/*
 * Shows a white filler page with a hint for the reader's padding pages and hides itself for
 * ordinary pages. setEmptyPageData picks the hint text from the page's fill type. For the end page
 * it also checks the engine type held by the hosting reader's view model.
 */
package com.renvatec.sdk.bookreader.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.renvatec.sdk.bookreader.constant.FillPageType
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.viewmodel.getBookViewModel
import com.renvatec.sdk.data.EngineType
import com.renvatec.sdk.nb_tools.NBViewKt.gone
import com.renvatec.sdk.nb_tools.NBViewKt.visible
import com.renvatec.sdk.nb_tools.glide.load
import com.renvatec.sdk.reader.databinding.PdpLayoutBookEmptyPageBinding
import com.renvatec.sdk.sdk_rj.R

class BookEmptyPageLayout(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this frame.
     */
    private val binding = PdpLayoutBookEmptyPageBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setBackgroundColor(Color.WHITE)
    }

    /**
     * A null page, or any fill type other than MIDDLE or END, hides the view.
     */
    fun setEmptyPageData(bookPage: BookPage?) {
        when {
            bookPage?.fillPageType == FillPageType.MIDDLE -> {
                //书籍中间的填充页
                visible()
                binding.tvEmptyHint.text = "亲爱的同学，恭喜你完成了本章节的学习\n赶快去开启下面的学习旅程吧"
            }
            bookPage?.fillPageType == FillPageType.END -> {
                //书籍结尾的填充页
                visible()
                // The view model is found through the hosting BookReaderActivity; without one,
                // initRepo is null.
                val initRepo = context.getBookViewModel()?.initRepo
                if(EngineType.isV4(initRepo?.engineType)){
                    //V4版本的尾页
                    binding.ivEmptyIcon.load(R.drawable.pdp_bg_v4_empty_page)
                    binding.tvEmptyHint.text = "已经是最后一页咯～"
                }else{
                    binding.tvEmptyHint.text = "恭喜你完成了本书的学习 太棒啦～～"
                }

            }
            else -> {
                //普通书籍的页
                gone()
            }
        }
    }
}
