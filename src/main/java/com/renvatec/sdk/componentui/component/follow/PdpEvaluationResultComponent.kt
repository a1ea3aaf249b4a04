package com.renvatec.sdk.componentui.component.follow

import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.data.isEnglish
import com.renvatec.sdk.bookreader.helper.setTotalScore
import com.renvatec.sdk.bookreader.helper.setWordWithScore
import com.renvatec.sdk.componentui.component.BaseBindingComponent
import com.renvatec.sdk.componentui.databinding.PdpLayoutEvaluationResultComponentBinding
import com.valletix.xs_evaluatekit.data.EvalResult
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * A follow reading's result over the page: its score and the sentence in per-word score colours. It goes
 * with the next reading, on back press and when the mode changes.
 */
class PdpEvaluationResultComponent(private val result: EvalResult) :
    BaseBindingComponent<PdpLayoutEvaluationResultComponentBinding>() {

    override fun getComponentType(): ComponentType = ComponentType.EVALUATION_RESULT

    override fun initView() {
        binding.tvScore.setTotalScore(result.score)
        binding.tvSentence.setWordWithScore(result, viewModel.initRepo.subject.isEnglish())
    }

    override fun initData() {
        launch { viewModel.currentTrackModeFlow.drop(1).collect { removeSelf() } }
    }

    override fun onBackPressed(): Boolean {
        if (!isShown()) return false
        removeSelf()
        return true
    }
}
