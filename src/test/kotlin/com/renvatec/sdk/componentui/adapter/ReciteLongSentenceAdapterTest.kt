package com.renvatec.sdk.componentui.adapter

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import com.renvatec.sdk.bookreader.BookReaderUtil
import com.renvatec.sdk.componentui.component.follow.PdpEvaluationComponent
import com.renvatec.sdk.componentui.component.recite.PdpReciteComponent
import com.renvatec.sdk.componentui.data.LongSentenceModel
import com.valletix.xs_evaluatekit.data.Detail
import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Long-sentence recitation rows: the recited sentence in per-word score colours with its score, the next one waiting. */
@RunWith(RobolectricTestRunner::class)
class ReciteLongSentenceAdapterTest {
    @Test
    fun recitedRowShowsWordColoursAndScoreNextRowWaits() {
        val result = EvalResult().apply {
            score = 72f
            detail = mutableListOf(Detail().apply { word = "Good"; score = "90" }, Detail().apply { word = "morning"; score = "40" })
        }
        val rows = mutableListOf(
            LongSentenceModel(0, EvaluationData(trackId = 1, showText = "Good morning", evaluationResult = result)),
            LongSentenceModel(0, EvaluationData(trackId = 2, showText = "Sit down please"), isSelected = true)
        )
        val adapter = ReciteLongSentenceAdapter(PdpReciteComponent(PdpEvaluationComponent.getInstance(null)), true, rows) {}
        val parent = FrameLayout(RuntimeEnvironment.getApplication())

        val recited = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 0) }.binding
        val text = recited.tvSentence.text as Spanned
        val colours = text.getSpans(0, text.length, ForegroundColorSpan::class.java).map { text.getSpanStart(it) to it.foregroundColor }
        assertEquals(listOf(0 to BookReaderUtil.getScoreColor(90), 5 to BookReaderUtil.getScoreColor(40)), colours)
        assertEquals(View.VISIBLE, recited.tvScore.visibility)
        assertEquals("72分", recited.tvScore.text.toString())

        val waiting = adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, 1) }.binding
        assertEquals(View.VISIBLE, waiting.tvHint.visibility)
        assertEquals(View.GONE, waiting.tvScore.visibility)
        // only its first and last letters are shown as the hint
        assertEquals("S" to "e", waiting.tvStart.text.toString() to waiting.tvEnd.text.toString())
    }
}
