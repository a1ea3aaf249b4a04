/*
 * Models the stages of an evaluation session as a closed set of states. States that concern a
 * specific evaluation carry its EvaluationData and pass it up to the shared evaluationData
 * property.
 */
package com.renvatec.sdk.bookreader.data

import com.valletix.xs_evaluatekit.data.EvaluationData
import com.valletix.xs_evaluatekit.data.EvaluationErrorCode

/**
 * evaluationData is null for the object states and may be null for ShowEvaluationResult.
 * isExitState is a member extension, so it can only be called where an EvaluationState is in scope
 * as dispatch receiver. It treats only cancellation and failure as exits.
 */
sealed class EvaluationState(val evaluationData: EvaluationData? = null) {

    /**
     * 是否为退出状态
     */
    fun EvaluationState.isExitState(): Boolean =
        this is CancelEvaluate || this is EvaluationFail

    /**
     * 倒计时中
     */
    object CountingDown : EvaluationState()

    /**
     * 重新评测
     */
    data class RestartEvaluate(val data: EvaluationData) : EvaluationState(data)

    /**
     * 评测中
     */
    data class Evaluating(val data: EvaluationData) : EvaluationState(data)

    /**
     * 评测失败
     */
    data class EvaluationFail(val data: EvaluationData, val error: EvaluationErrorCode) :
        EvaluationState(data)

    /**
     * 评测成功
     */
    data class EvaluationSuccess(val data: EvaluationData) : EvaluationState(data)

    /**
     * 展示评测结果
     */
    data class ShowEvaluationResult(val data: EvaluationData?) :  EvaluationState(data)

    /**
     * 开始倒计时
     */
    data class StartCountDown(val data: EvaluationData) : EvaluationState(data)

    /**
     * 取消评测
     */
    object CancelEvaluate : EvaluationState()

    /**
     * 停止评测
     */
    object StopEvaluation : EvaluationState()

    /**
     * 开始播放音轨
     */
    data class StartPlayTrack(val data: EvaluationData, val isRestart: Boolean) : EvaluationState(data)

}
