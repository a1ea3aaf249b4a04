package com.renvatec.sdk.bookreader.activity

import com.renvatec.sdk.nb_tools.log.NBLog
import com.valletix.xs_evaluatekit.data.EngineInitCallback

/**
 * The evaluation engine's start result: kept on the activity, logged, and reported when the engine could not start.
 */
class EvaluationInitCallback(private val activity: BookReaderActivity) : EngineInitCallback {
    override fun onInitResult(success: Boolean, code: Int, msg: String) {
        activity.evaluationEngineStarted = success
        if (success) {
            NBLog.d(activity.printerType(), TAG, "评测引擎初始化成功, msg=$msg")
        } else {
            NBLog.error("评测引擎", "评测引擎初始化失败, code=$code, msg=$msg, bookId=${activity.viewModel.initRepo.bookId}")
        }
    }

    companion object {
        private const val TAG = "EvaluationInitCallback"
    }
}
