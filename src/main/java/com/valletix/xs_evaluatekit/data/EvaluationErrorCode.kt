package com.valletix.xs_evaluatekit.data

/**
 * 评测错误
 */
sealed class EvaluationErrorCode {
    /** 没有录音权限 */
    object EvaluationErrorNoPermission : EvaluationErrorCode()

    /** 无网络 */
    object EvaluationErrorNoNetwork : EvaluationErrorCode()

    /** 其他错误：引擎错误码与信息 */
    data class CustomError(val code: Int = -1, val msg: String) : EvaluationErrorCode()
}
