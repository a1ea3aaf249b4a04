package com.renvatec.sdk.componentui.component.recite

import com.renvatec.sdk.componentui.component.follow.PdpEvaluationComponent

/**
 * Host of the long-sentence recitation list: a long press on the sentence being recited replays it
 * (restartEvaluation(true)), letting go goes on (false); both through the evaluation panel.
 */
class PdpReciteComponent(private val evaluationComponent: PdpEvaluationComponent) {

    fun restartEvaluation(isRestart: Boolean) {
        evaluationComponent.restartEvaluation(isRestart)
    }
}
