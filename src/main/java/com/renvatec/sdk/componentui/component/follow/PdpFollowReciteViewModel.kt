package com.renvatec.sdk.componentui.component.follow

import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.BookSubject
import com.renvatec.sdk.bookreader.data.EvaluationState
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.data.isRecite
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.media.core.PlayerListener
import com.valletix.xs_evaluatekit.EvaluationCallback
import com.valletix.xs_evaluatekit.data.EvalResult
import com.valletix.xs_evaluatekit.data.EvaluationData
import com.valletix.xs_evaluatekit.data.EvaluationErrorCode
import com.valletix.xs_evaluatekit.data.EvaluationParam
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Follow-reading and recite evaluation of one track at a time: the track is played, then (after the panel's
 * countdown) the pupil's reading is recorded and scored by the evaluation kit; the result is kept
 * on the track, saved, and shown as its score tag. Each step is published as an [EvaluationState].
 */
class PdpFollowReciteViewModel(private val activity: BookReaderActivity) : PlayerListener {
    private val TAG = "PdpFollowReciteViewModel"
    private val viewModel get() = activity.viewModel
    private val _evaluationStateFlow = MutableSharedFlow<EvaluationState>(extraBufferCapacity = 16)
    val evaluationStateFlow: SharedFlow<EvaluationState> = _evaluationStateFlow.asSharedFlow()
    var currentEvaluationState: EvaluationState? = null
        private set

    init {
        activity.player.addListener(this)
    }

    /**
     * Plays the track the evaluation is about; the countdown starts when it has played to the end.
     * The first play of a tapped track is started by the tap itself, a restart plays it again.
     * Reciting plays nothing: the countdown starts at once.
     */
    fun startEvaluationPlayTrack(data: EvaluationData, isRestart: Boolean = false) {
        emit(EvaluationState.StartPlayTrack(data, isRestart))
        if (isRecite(viewModel.currentTrackMode)) emit(EvaluationState.StartCountDown(data))
        else if (isRestart) trackOf(data)?.let { viewModel.setCurrentPlayTrack(it) }
    }

    override fun onPlayerStateChanged(playbackState: Int) {
        val state = currentEvaluationState
        if (playbackState == Player.STATE_ENDED && state is EvaluationState.StartPlayTrack) {
            emit(EvaluationState.StartCountDown(state.data))
        }
    }

    fun startCountDownAnimation() {
        emit(EvaluationState.CountingDown)
    }

    /**
     * Records and scores the reading of data's text.
     */
    fun startEvaluation(data: EvaluationData?, subject: BookSubject?) {
        data ?: return
        if (activity.player.isPlaying) activity.player.pause()
        emit(EvaluationState.Evaluating(data))
        activity.evaluationManager.startEval(
            EvaluationParam(text = data.showText.orEmpty(), evaluationCallback = Callback(data))
        )
    }

    fun stopEvaluation() {
        activity.evaluationManager.stopEval()
        emit(EvaluationState.StopEvaluation)
    }

    fun cancelEvaluation(notify: Boolean = true) {
        activity.evaluationManager.cancelEval()
        if (activity.player.isPlaying) activity.player.pause()
        if (notify) emit(EvaluationState.CancelEvaluate) else currentEvaluationState = EvaluationState.CancelEvaluate
    }

    private inner class Callback(private val data: EvaluationData) : EvaluationCallback {
        override fun onResult(result: EvalResult) {
            activity.lifecycleScope.launch {
                val evaluated = data.copy(evaluationResult = result)
                // A recitation keeps its results itself (PdpReciteComponent).
                if (!isRecite(viewModel.currentTrackMode)) trackOf(data)?.let { track ->
                    track.followEvaluation = result
                    track.followScore = result.score
                    viewModel.saveTrackFollowEvaluationToDB(track.bookPage, track, evaluated)
                    viewModel.updateEvaluationTrack(track)
                }
                // the result first: the panel resets on it, then offers its retry on the success
                emit(EvaluationState.ShowEvaluationResult(evaluated))
                emit(EvaluationState.EvaluationSuccess(evaluated))
            }
        }

        override fun onVolume(volume: Int) {}

        override fun onError(error: EvaluationErrorCode) {
            NBLog.d(TAG, "评测失败: $error")
            activity.lifecycleScope.launch { emit(EvaluationState.EvaluationFail(data, error)) }
        }
    }

    private fun trackOf(data: EvaluationData): TrackInfo? =
        viewModel.bookDataProvider.allTrackList?.firstOrNull { it.track_id == data.trackId }

    private fun emit(state: EvaluationState) {
        currentEvaluationState = state
        _evaluationStateFlow.tryEmit(state)
    }

    fun release() {
        activity.player.removeListener(this)
    }
}

/**
 * What the evaluation of track is about: its text, with result as the result so far.
 */
internal fun evaluationDataOf(track: TrackInfo, result: EvalResult? = null): EvaluationData = EvaluationData(
    trackId = track.track_id,
    evaluationId = track.track_evaluation,
    showText = track.track_text,
    evaluationResult = result
)
