/*
 * Shows a list of long sentences for recitation, one row per LongSentenceModel, and steps through
 * them one at a time. startEvaluate clears the selection on the previous index, marks the next one
 * selected, stores it in lastSelected and passes it to clickListener, or passes null once the list
 * runs out. Each row is drawn from its selection flag and from whether it has an evaluation
 * result. A scored row shows per-word coloring and a score. An unscored row shows a shade over the
 * sentence, split into start and end text. A long press on the selected row hides its shade and
 * calls restartEvaluation(true); release, cancel or a 3-second timer restores the shade and calls
 * restartEvaluation(false).
 */
package com.renvatec.sdk.componentui.adapter

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvatec.sdk.bookreader.BookReaderUtil
import com.renvatec.sdk.bookreader.helper.setSentenceScore
import com.renvatec.sdk.bookreader.helper.setTitleIndex
import com.renvatec.sdk.bookreader.helper.setWordWithScore
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.componentui.component.recite.PdpReciteComponent
import com.renvatec.sdk.componentui.data.LongSentenceModel
import com.renvatec.sdk.componentui.databinding.PdpItemReciteSentenceBinding
import com.renvatec.sdk.nb_tools.addTypefaceWithEvaluationType
import com.renvatec.sdk.sdk_rj.R
import com.valletix.xs_evaluatekit.EvaluationUtil
import com.valletix.xs_evaluatekit.extension.getHandledShowText
import com.valletix.xs_evaluatekit.extension.removeSpecialSymbol
import com.valletix.xs_evaluatekit.extension.replaceSquareBrackets

/**
 * 长句背诵适配器
 */
class ReciteLongSentenceAdapter(
    private val hostComponent: PdpReciteComponent,
    private val isEnglish: Boolean,
    private val dataList: MutableList<LongSentenceModel>,
    private val clickListener: (data: LongSentenceModel?) -> Unit,
) :
    RecyclerView.Adapter<ReciteLongSentenceAdapter.ReciteSentenceViewHolder>() {

    /**
     * Index of the sentence under evaluation; -1 until the first startEvaluate call, so that call
     * picks index 0.
     */
    private var lastSelected = -1
    /**
     * True only between an accepted long press and its cancel; the touch listener consumes
     * UP/CANCEL events only while this is set.
     */
    private var isLongPress = false
    /**
     * One main-thread handler shared by all rows, so removeCallbacksAndMessages(null) drops every
     * pending auto-cancel, not just one row's.
     */
    private var handler = Handler(Looper.getMainLooper())

    inner class ReciteSentenceViewHolder(val binding: PdpItemReciteSentenceBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReciteSentenceViewHolder {
        return ReciteSentenceViewHolder(
            PdpItemReciteSentenceBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    /**
     * The type comes from the model, but onCreateViewHolder inflates the same layout for every
     * type.
     */
    override fun getItemViewType(position: Int): Int {
        return dataList[position].type
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // 移除所有的回调和消息
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBindViewHolder(holder: ReciteSentenceViewHolder, position: Int) {
        val data = dataList[position]

        // 长按监听
        holder.itemView.setOnLongClickListener {
            // position is captured at bind time, so the press is accepted only if this row was
            // bound at the index now in lastSelected; returning false lets other rows ignore it.
            if (lastSelected == position) {
                handler.postDelayed({
                    cancelLongPress(holder)
                }, 1000 * 3) // 长按之后，3s后自动隐藏
                isLongPress = true
                showShade(holder, false)
                hostComponent.restartEvaluation(true)
                true
            } else
                false
        }
        holder.itemView.setOnTouchListener { _, event ->
            if ((event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) && isLongPress) {
                // The timer is removed before cancelling directly, so cancelLongPress does not run
                // a second time 3 s later; returning true consumes the release.
                handler.removeCallbacksAndMessages(null)
                cancelLongPress(holder)
                true
            } else
                false
        }

        // Binding TextView
        holder.binding.run {
            tvSentence.addTypefaceWithEvaluationType(data.evaluation?.textType)
            tvStart.addTypefaceWithEvaluationType(data.evaluation?.textType)
            tvEnd.addTypefaceWithEvaluationType(data.evaluation?.textType)
            tvSentence.text = data.evaluation?.showText?.getHandledShowText()

            // 显示评测结果 求值 存在数据表示评测
            val evaluate = data.evaluation?.evaluationResult
            // Hint shows only for a selected, unscored row; group hides only for an unselected,
            // scored row, e.g. a finished earlier sentence.
            tvHint.visibility =
                if (data.isSelected && evaluate == null) View.VISIBLE else View.GONE
            group.visibility = if (data.isSelected.not() && evaluate != null) View.GONE else View.VISIBLE
            tvScore.visibility = if (evaluate != null) View.VISIBLE else View.GONE

            if (evaluate != null) {
                // 评测了
                viewShade.visibility = View.GONE
                // Passes this row's position explicitly, because the default would be
                // lastSelected, which can be another row.
                setCurrentTitleIndex(holder, false, position)

                tvSentence.setWordWithScore(evaluate, isEnglish) // 逐字上色
                tvScore.setSentenceScore(evaluate.score)
            } else {
                // 未评测
                viewShade.visibility = View.VISIBLE

                // A null showText becomes an empty string, so the split below always gets text.
                val content = data.evaluation?.showText?.removeSpecialSymbol() ?: ""
                val showText = content.replaceSquareBrackets()
                val isRaw = EvaluationUtil.isRaw(showText)
                // The pair's first part fills tvStart and the second fills tvEnd.
                val segment = BookReaderUtil.splitEvalSentence(isEnglish, isRaw, showText)

                tvStart.text = segment.first
                tvEnd.text = segment.second

                // Selected rows get the brown track shade and title colors; other unscored rows
                // get the default title style and a skinned normal background with white text.
                if (data.isSelected) {
                    setCurrentTitleIndex(holder, true, position)

                    viewShade.setBackgroundResource(R.drawable.pdp_shape_bg_recite_track)
                    tvStart.setTextColor(Color.parseColor("#A05225"))
                    tvEnd.setTextColor(Color.parseColor("#A05225"))
                } else {
                    // title 索引绑定position
                    tvTitle.setTitleIndex(position, dataList.size)
                    ResourcesUtil.setSkinBackground(viewShade, R.drawable.pdp_bg_recite_normal)
                    tvStart.setTextColor(Color.parseColor("#FFFFFF"))
                    tvEnd.setTextColor(Color.parseColor("#FFFFFF"))
                }
            }
        }
    }

    /**
     * 取消长按
     * @param holder ReciteSentenceViewHolder
     */
    private fun cancelLongPress(holder: ReciteSentenceViewHolder) {
        // Clears the flag first, so later UP/CANCEL events pass through unconsumed.
        isLongPress = false
        showShade(holder, true)
        hostComponent.restartEvaluation(false)
    }

    /**
     * 设置当前评测句的titleIndex样式
     * @param holder ReciteSentenceViewHolder
     * @param isShowShade 是否显示阴影
     */
    private fun setCurrentTitleIndex(holder: ReciteSentenceViewHolder, isShowShade: Boolean, position: Int = lastSelected) {
        isShowShade.let {
            // true gives the brown highlight used on the selected unscored row; false gives the
            // dark neutral colors used on scored rows and during a long press.
            if (it) holder.binding.tvTitle.setTitleIndex(position, dataList.size, "#A05225", "#99A05225")
            else holder.binding.tvTitle.setTitleIndex(position, dataList.size, "#1F2B42", "#B5B7BC")
        }
    }

    /**
     * 切换当前评测句的阴影显示
     * @param holder ReciteSentenceViewHolder
     * @param showShade 是否显示阴影
     */
    private fun showShade(holder: ReciteSentenceViewHolder, showShade: Boolean) {
        // Relies on the default position lastSelected, which matches the holder because the long
        // press only proceeds when position equals lastSelected.
        setCurrentTitleIndex(holder, showShade)

        // Shade, hint and group toggle together, regardless of whether the row has a score.
        holder.binding.viewShade.visibility = if (showShade) View.VISIBLE else View.GONE
        holder.binding.tvHint.visibility = if (showShade) View.VISIBLE else View.GONE
        holder.binding.group.visibility = if (showShade) View.VISIBLE else View.GONE
    }

    /**
     * 开始评测，回调给component
     */
    fun startEvaluate() {
        // 上一个关闭状态
        // Deselect and redraw the previous sentence before moving on, so at most one item is ever
        // marked selected.
        if (lastSelected >= 0 && lastSelected < dataList.size) {
            dataList[lastSelected].isSelected = false
            notifyItemChanged(lastSelected)
        }

        // 取数据
        val currentIndex = lastSelected + 1
        // With 3 items and lastSelected 2, currentIndex is 3 and fails the bound, so
        // clickListener(null) ends the run and lastSelected stays 2. The newly selected row is not
        // redrawn here.
        if (currentIndex >= 0 && currentIndex < dataList.size) {
            val evalData = dataList[currentIndex]
            evalData.isSelected = true
            lastSelected = currentIndex

            // 评测
            clickListener(evalData)
        } else {
            // 暂无数据，结束评测
            clickListener(null)
        }
    }

    fun showShader() {
        // Redraws only the row at lastSelected, e.g. to show the selection that startEvaluate set
        // without notifying.
        notifyItemChanged(lastSelected)
    }

    override fun getItemCount(): Int = dataList.size
}
