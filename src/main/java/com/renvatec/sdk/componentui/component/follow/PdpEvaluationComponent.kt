/*
 * Shows a recording-evaluation panel that counts down, records and animates while a host view
 * model drives the evaluation flow. initData collects the host's evaluationStateFlow, and each
 * state updates the countdown text, tips and mic button, or starts, stops or hides the panel. Two
 * jobs hold the shared timing state: timer runs the pre-recording countdown and evaluationJob ends
 * recording after evaluationDuration. The cancelEvaluation flag decides whether hiding also
 * cancels the host's evaluation, and it stays set until the hide animation ends and the panel
 * removes itself.
 */
package com.renvatec.sdk.componentui.component.follow

import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.data.EvaluationState
import com.renvatec.sdk.bookreader.helper.getFollowConst
import com.renvatec.sdk.bookreader.utils.ResourcesUtil
import com.renvatec.sdk.componentui.component.BaseBindingComponent
import com.renvatec.sdk.componentui.databinding.PdpLayoutEvaluationComponentBinding
import com.renvatec.sdk.componentui.extensions.clickScaleEffect
import com.renvatec.sdk.data.isFollow
import com.renvatec.sdk.data.isRecite
import com.renvatec.sdk.nb_tools.NBTimer
import com.renvatec.sdk.nb_tools.NBViewKt.gone
import com.renvatec.sdk.nb_tools.NBViewKt.invisible
import com.renvatec.sdk.nb_tools.NBViewKt.limitFastClick
import com.renvatec.sdk.nb_tools.NBViewKt.visible
import com.renvatec.sdk.nb_tools.animation.AnimationHelper
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.sdk_rj.R
import com.valletix.xs_evaluatekit.data.EvaluationData
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class PdpEvaluationComponent private constructor(
    internal val hostViewModel: PdpFollowReciteViewModel?,
    private val evalData: EvaluationData?,
    private val type: ComponentType?
) : BaseBindingComponent<PdpLayoutEvaluationComponentBinding>(),
    DefaultLifecycleObserver {

    /**
     * Countdown job before recording. Cancelling it with TIMER_CANCEL_TAG starts recording at
     * once, while a plain cancel only stops it.
     */
    internal var timer: Job? = null
    /**
     * Runs for evaluationDuration and then asks the host to stop evaluation, so recording ends
     * even without a mic tap.
     */
    private var evaluationJob: Job? = null
    /**
     * While true, startEvaluationAnimation does nothing and hide() cancels the host's evaluation.
     * It is reset only in the hide animation's end callback.
     */
    private var cancelEvaluation = false
    /**
     * Starts as the constructor data and is replaced by data carried in StartCountDown,
     * RestartEvaluate and ShowEvaluationResult states.
     */
    internal var evaluationData: EvaluationData? = evalData
    /**
     * Recite-mode countdown in milliseconds. countdownEvaluation sets it to 0 after one use, so a
     * later recite countdown gets a non-zero value only if restartEvaluation sets it again.
     */
    internal var initCountDown: Long = 3000
    /**
     * Depends on the constructor's evalData, not on the current evaluationData. The text is fixed
     * the first time it is read, and stopEvaluationAnimation sets it back on the panel.
     */
    private val initTips by lazy {
        if (evalData == null) {
            "等待录音"
        } else {
            "点击话筒开始" + getFollowConst(viewModel.initRepo.engineType)
        }
    }

    companion object {
        const val TIMER_CANCEL_TAG = "clickForCancel"
        fun getInstance(
            hostViewModel: PdpFollowReciteViewModel?,
            componentType: ComponentType? = null,
            evalData: EvaluationData? = null
        ): PdpEvaluationComponent {
            return PdpEvaluationComponent(hostViewModel, evalData, componentType)
        }
    }

    override fun getComponentType(): ComponentType? {
        return type
    }

    override fun initView() {
        // The panel starts invisible, and the post below reveals it with the entry animation.
        binding.root.invisible()
        adaptSkin()
        binding.tvExit.clickScaleEffect()
        binding.tvExit.limitFastClick {
            activity.playBookSound(
                "sounds/1_\u6309\u94ae\u70b9\u51fb\u3001\u5f00\u5173\u97f3\u6548.mp3"
            )
            // Set before hide() so that leaving through the exit button also cancels the host's
            // evaluation.
            cancelEvaluation = true
            hide()
        }
        binding.ivMic.limitFastClick(1000L) {
            // The mic button toggles: during Evaluating it stops recording, and otherwise it
            // replays the track with the current data.
            if (isEvaluation()) {
                hostViewModel?.stopEvaluation()
            } else {
                evaluationData?.let { hostViewModel?.startEvaluationPlayTrack(it, true) }
            }
        }
        // The countdown can't be tapped in recite mode.
        binding.tvCountdown.isEnabled = !isRecite(viewModel.currentTrackMode)
        binding.tvCountdown.limitFastClick {
            // Both branches lead to recording: with no active countdown it starts at once, and
            // otherwise the tagged cancel makes the timer's completion handler start it.
            if (timer?.isActive != true) startEvaluationAnimation() else timer?.cancel(
                CancellationException(TIMER_CANCEL_TAG)
            )
        }
        binding.root.post {
            // Skips the entry animation if something has already made the root visible by the time
            // the post runs.
            if (binding.root.visibility == View.VISIBLE) return@post
            show()
        }
        binding.tvTips.text = initTips
    }

    private fun adaptSkin() {
        ResourcesUtil.getSkinAssets(context, "lottie_evaluation_volume/voice_lottie.json")?.apply {
            binding.lottieLeft.setAnimationFromJson(this, null)
            binding.lottieRight.setAnimationFromJson(this, null)
        }
        ResourcesUtil.setSkinImage(binding.ivMic, R.drawable.pdp_evaluation_mic)
        binding.ivMic.setBackgroundColor(
            ResourcesUtil.getSkinColor(context, R.color.pdp_eval_mic_bg_color)
        )
        binding.evaluationCountdownRing.setProgressColor(
            ResourcesUtil.getSkinColor(context, R.color.pdp_main_color)
        )
        binding.tvExit.setImageDrawable(
            ResourcesUtil.getSkinDrawable(context, R.drawable.pdp_evaluation_exit)
        )
    }


    override fun initData() {
        activity.lifecycle.addObserver(this)
        hostViewModel?.evaluationStateFlow?.let { flow ->
            launch {
                flow.collect { value ->
                    when (value) {
                        is EvaluationState.EvaluationSuccess -> {
                            // In follow mode, a result with no evaluationId closes the panel.
                            // Otherwise, in follow mode, the mic is enabled again for a retry.
                            if (value.evaluationData?.evaluationId == null && isFollow(viewModel.currentTrackMode)) {
                                // 跟读模式下返回的数据为空，直接隐藏测评界面
                                hide()
                            } else {
                                if (isFollow(viewModel.currentTrackMode)) {
                                    binding.ivMic.isEnabled = true
                                    binding.tvTips.text =
                                        "点击话筒再次${getFollowConst(viewModel.initRepo.engineType)}"
                                }
                            }
                        }

                        is EvaluationState.EvaluationFail -> {
                            hide()
                        }

                        is EvaluationState.StartPlayTrack -> {
                            // A new track play stops any countdown in progress. A plain cancel is
                            // used so that recording is not started.
                            timer?.cancel()
                            binding.ivMic.isEnabled = true
                            val duration = if (isRecite(viewModel.currentTrackMode)) {
                                initCountDown
                            } else {
                                value.data.evaluationCountdown
                            }
                            if (duration > 0) {
                                binding.tvCountdown.visible()
                                // Whole seconds are shown, rounded down: for example 3000 ms shows
                                // "3" and 2500 ms shows "2". A duration of 0 or less leaves the
                                // countdown text as it was.
                                binding.tvCountdown.text = "${(duration / 1000).toInt()}"
                            }
                            if (isFollow(viewModel.currentTrackMode))
                                binding.tvTips.text =
                                    "点击话筒立即开始${getFollowConst(viewModel.initRepo.engineType)}"
                        }

                        is EvaluationState.StartCountDown, is EvaluationState.RestartEvaluate -> {
                            // Both states carry the data to evaluate, and it must be stored before
                            // countdownEvaluation reads it.
                            evaluationData = value.evaluationData
                            countdownEvaluation()
                            if (isFollow(viewModel.currentTrackMode))
                                binding.tvTips.text =
                                    "点击话筒立即开始${getFollowConst(viewModel.initRepo.engineType)}"
                        }

                        is EvaluationState.StopEvaluation -> {
                            stopEvaluationAnimation()
                        }

                        is EvaluationState.ShowEvaluationResult -> {
                            evaluationData = value.data
                            // stopEvaluationAnimation disables the mic, so the line after it has
                            // to come second to leave the mic usable.
                            stopEvaluationAnimation()
                            binding.ivMic.isEnabled = true
                        }

                        is EvaluationState.Evaluating -> {
                            binding.tvTips.text = "点击结束录音"
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * With isRestart, the host's evaluation is cancelled and the track is replayed, and duration
     * becomes the next recite countdown. Without it, the running countdown is cut short and
     * recording starts at once.
     */
    fun restartEvaluation(isRestart: Boolean, duration: Long = 3 * 1000L) {
        if (isRestart) {
            hostViewModel?.cancelEvaluation(false)
            evaluationData?.also {
                initCountDown = duration
                hostViewModel?.startEvaluationPlayTrack(it)
            }
        } else {
            timer?.cancel(CancellationException(TIMER_CANCEL_TAG))
        }
    }

    /**
     * Going to the background always counts as a user cancel.
     */
    override fun onStop(owner: LifecycleOwner) {
        NBLog.d(TAG, "进入后台，退出评测状态")
        cancelEvaluation = true
        hide()
    }

    override fun show() {
        binding.root.visible()
        AnimationHelper.showAlphaTranslateFromBottomAnimate(
            binding.root,
            animationDuration
        )
    }

    /**
     * Runs the animation teardown first. The host's evaluation is cancelled only if a caller set
     * cancelEvaluation.
     */
    override fun hide() {
        stopEvaluationAnimation()
        if (cancelEvaluation) {
            hostViewModel?.cancelEvaluation()
        }

        AnimationHelper.hideAlphaTranslateToBottomAnimate(
            binding.root,
            animationDuration
        ) {
            removeSelf()
            // Cleared only after removal, so no recording can start while the exit animation runs.
            cancelEvaluation = false
        }
    }

    /**
     * Consumes the back press only while the panel is shown, and treats it like the exit button.
     */
    override fun onBackPressed(): Boolean {
        return if (isShown()) {
            cancelEvaluation = true
            hide()
            true
        } else {
            false
        }
    }

    override fun release() {
        super.release()
        activity.lifecycle.removeObserver(this)
        // Passes false, the same argument restartEvaluation uses before replaying the track.
        hostViewModel?.cancelEvaluation(false)
    }

    internal fun countdownEvaluation() {
        evaluationData ?: return
        // Clears the old countdown with a plain cancel, so the old timer's completion handler does
        // not start recording.
        stopEvaluationAnimation()
        // The stored initCountDown is used only for recite mode when isNotV3orV4 holds. In every
        // other case the data's own evaluationCountdown is used, for example 3000 ms, which ticks
        // "3", "2", "1".
        val initialCountdown = if (isRecite(viewModel.currentTrackMode) && viewModel.isNotV3orV4()) {
            initCountDown
        } else {
            evaluationData!!.evaluationCountdown
        }
        val countDownInterval = 1000L
        if (initialCountdown > 0) {
            binding.tvCountdown.visible()
        }
        initCountDown = 0L
        hostViewModel?.startCountDownAnimation()
        timer = NBTimer.startTimer(this, initialCountdown, 0L, countDownInterval, 1000L) {
            setOnTick { binding.tvCountdown.text = "${it / 1000}" }
            setOnFinish { startEvaluationAnimation() }
        }?.apply {
            // 点击倒计时取消时，立即开始测评
            invokeOnCompletion {
                // Only a cancel tagged with TIMER_CANCEL_TAG starts recording. A normal finish is
                // handled by setOnFinish, and untagged cancels do nothing.
                if ((it as? CancellationException)?.message == TIMER_CANCEL_TAG) {
                    startEvaluationAnimation()
                }
            }
        }
    }

    private fun isEvaluation(): Boolean {
        NBLog.d(TAG, "isEvaluation ${hostViewModel?.currentEvaluationState}")
        // Reads the host's latest state instead of a flag kept here, so the mic toggle always
        // follows the host.
        return (hostViewModel?.currentEvaluationState is EvaluationState.Evaluating)
    }

    internal fun startEvaluationAnimation() {
        // Returns without effect when there is no data, or when a cancel is pending during hide.
        if (evaluationData == null || cancelEvaluation) return
        binding.ivMic.isEnabled = true
        hostViewModel?.startEvaluation(evaluationData, viewModel.initRepo.subject)
        binding.tvCountdown.gone()
        binding.evaluationCountdownRing.startCountDown(evaluationData!!.evaluationDuration)
        binding.lottieLeft.playAnimation() // 播放动画
        binding.lottieRight.playAnimation() // 播放动画
        // Cancels any previous recording timer, so only one stop call can be pending.
        evaluationJob?.cancel()
        evaluationJob = NBTimer.startTimer(this, evaluationData!!.evaluationDuration, 0L, 1000L, 0L) {
            setOnFinish {
                hostViewModel ?: return@setOnFinish
                hostViewModel.stopEvaluation()
            }
        }
    }

    internal fun stopEvaluationAnimation() {
        binding.evaluationCountdownRing.stopCountDown()
        binding.lottieLeft.cancelAnimation()
        binding.lottieRight.cancelAnimation()
        binding.tvCountdown.gone()
        // The mic stays disabled until a later state, such as StartPlayTrack, EvaluationSuccess in
        // follow mode or ShowEvaluationResult, enables it again.
        binding.ivMic.isEnabled = false
        binding.tvTips.text = initTips
        // Both jobs are cancelled without the tag, so stopping here never starts a new recording.
        timer?.cancel()
        evaluationJob?.cancel()
    }

}
