package com.renvatec.sdk.componentui.component.recite

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvatec.sdk.bookreader.constant.ReciteState
import com.renvatec.sdk.bookreader.data.EvaluationState
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.data.isEnglish
import com.renvatec.sdk.componentui.adapter.ReciteLongSentenceAdapter
import com.renvatec.sdk.componentui.component.BaseBindingComponent
import com.renvatec.sdk.componentui.component.follow.PdpEvaluationComponent
import com.renvatec.sdk.componentui.component.follow.evaluationDataOf
import com.renvatec.sdk.componentui.data.LongSentenceModel
import com.renvatec.sdk.componentui.databinding.PdpLayoutReciteComponentBinding
import com.renvatec.sdk.data.isRecite
import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationData
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Recitation of the picked sentences in their order, each through the evaluation panel; a long sentence
 * (one split into segments) is recited segment by segment from the list of [ReciteLongSentenceAdapter],
 * where a long press on the sentence being recited replays it (restartEvaluation(true)) and letting go
 * goes on (false). Each result is stored on its track and drives the areas through [ReciteState]; Finish
 * when all are recited, the panel is closed, the evaluation fails or a recording ends with the engine not started.
 */
class PdpReciteComponent(
    private val evaluationComponent: PdpEvaluationComponent,
    private val tracks: List<TrackInfo> = emptyList()
) : BaseBindingComponent<PdpLayoutReciteComponentBinding>() {
    private val host get() = evaluationComponent.hostViewModel
    private var index = -1
    private var rows: MutableList<LongSentenceModel>? = null
    private var adapter: ReciteLongSentenceAdapter? = null
    private var finished = false

    override fun initView() {
        binding.root.isVisible = false
        binding.rvSentence.layoutManager = LinearLayoutManager(context)
    }

    override fun initData() {
        launch {
            host?.evaluationStateFlow?.collect { state ->
                when (state) {
                    is EvaluationState.EvaluationSuccess -> evaluated(state.data.evaluationResult)
                    is EvaluationState.EvaluationFail, EvaluationState.CancelEvaluate -> finish()
                    // the recording ended, but an engine that has not started gives no result
                    EvaluationState.StopEvaluation -> if (!activity.evaluationEngineStarted) finish()
                    else -> {}
                }
            }
        }
        launch { viewModel.currentTrackModeFlow.collect { if (!isRecite(it)) finish() } }
        nextTrack()
    }

    fun restartEvaluation(isRestart: Boolean) {
        evaluationComponent.restartEvaluation(isRestart)
    }

    private fun nextTrack() {
        val track = tracks.getOrNull(++index) ?: return finish()
        viewModel.reciteState(ReciteState.Reciting(track.track_id))
        viewModel.reciteState(ReciteState.ReciteTips(track))
        if (track.hasLongSentenceSplit()) {
            val list = track.sentence_evaluating!!.map {
                LongSentenceModel(0, EvaluationData(track.track_id, it.evaluation, it.text))
            }.toMutableList()
            rows = list
            adapter = ReciteLongSentenceAdapter(this, viewModel.initRepo.subject.isEnglish(), list) { row ->
                if (row != null) host?.startEvaluationPlayTrack(row.evaluation!!) else trackDone(merged(list))
            }
            binding.rvSentence.adapter = adapter
            binding.root.isVisible = true
            adapter?.startEvaluate()
        } else {
            rows = null
            binding.root.isVisible = false
            host?.startEvaluationPlayTrack(evaluationDataOf(track))
        }
    }

    private fun evaluated(result: EvalResult?) {
        val list = rows ?: return trackDone(result)
        list.firstOrNull { it.isSelected }?.evaluation?.evaluationResult = result
        adapter?.startEvaluate()
    }

    /**
     * A long sentence's result: its segments' words, scored by their mean.
     */
    private fun merged(list: List<LongSentenceModel>): EvalResult? {
        val results = list.mapNotNull { it.evaluation?.evaluationResult }
        if (results.isEmpty()) return null
        return EvalResult().apply {
            result_type = results.last().result_type
            content = tracks[index].track_text
            score = results.map { it.score ?: 0f }.average().toFloat()
            detail = results.flatMap { it.detail.orEmpty() }.toMutableList()
        }
    }

    private fun trackDone(result: EvalResult?) {
        val track = tracks[index]
        viewModel.reciteState(ReciteState.ReciteTips(null))
        if (result != null) {
            viewModel.saveTrackReciteEvaluationToDB(track.bookPage, track, evaluationDataOf(track, result))
        }
        viewModel.reciteState(ReciteState.EvaluatedAnimation(track.track_id, (result?.score ?: 0f) >= PASS_SCORE))
        launch {
            // the area's shake and the success animation
            delay(EVALUATED_ANIMATION_TIME)
            viewModel.reciteState(ReciteState.Evaluated(track))
            nextTrack()
        }
    }

    private fun finish() {
        if (finished) return
        finished = true
        viewModel.reciteState(ReciteState.ReciteTips(null))
        viewModel.reciteState(ReciteState.Finish)
        if (evaluationComponent.isShown()) evaluationComponent.hide()
        removeSelf()
    }

    private companion object {
        /** Scores below this are shown as failed (BookReaderUtil.getScoreColor). */
        const val PASS_SCORE = 60f
        const val EVALUATED_ANIMATION_TIME = 1500L
    }
}
