/*
 * Defines the engine settings and the callback for the engine's init result. Builder collects
 * values with chained setters, and build copies them once into the config's fields, so later
 * builder changes do not reach a built config. The init callback is the one field that changes
 * after that, and it can only be cleared.
 */
package com.valletix.xs_evaluatekit.data

import java.io.File

/**
 * 评测引擎初始化结果回调
 */
interface EngineInitCallback {
    fun onInitResult(success: Boolean, code: Int, msg: String)
}

/**
 * 评测引擎配置，由 [Builder] 创建
 */
class EvaluationEngineConfig private constructor(builder: Builder) {
    // 评测类型
    val evalType: EvaluationCoreType = builder.evalType

    // 服务器类型
    val serverType: EvaluationServerType? = builder.serverType

    // 用户id，随每次评测交给引擎
    val userId: String? = builder.userId

    // 录音文件的默认保存目录
    val defaultBaseFile: File? = builder.file

    // 初始化结果回调，释放时清除
    var engineInitCallback: EngineInitCallback? = builder.engineInitCallback
        private set

    // 前后VAD（静音检测）及其时长，毫秒
    val useVad: Boolean = false
    /**
     * The VAD fields are fixed here and cannot be set through the builder.
     */
    val frontVadTime: Long = 3000L
    val backVadTime: Long = 1500L

    /**
     * 释放时清除回调，不再持有调用方
     */
    fun clearConfig() {
        engineInitCallback = null
    }

    /**
     * The callback and the VAD times are left out of the text.
     */
    override fun toString(): String =
        "EvaluationEngineConfig(evalType=$evalType, serverType=$serverType, userId=$userId, " +
                "defaultBaseFile=$defaultBaseFile, useVad=$useVad)"

    class Builder {
        /**
         * evalType is the only setting with a non-null default.
         */
        internal var evalType: EvaluationCoreType = EvaluationCoreType.ENGLISH_SENTENCE
        internal var serverType: EvaluationServerType? = null
        internal var userId: String? = null
        internal var file: File? = null
        internal var engineInitCallback: EngineInitCallback? = null

        fun userId(userId: String?) = apply { this.userId = userId }

        fun file(file: File?) = apply { this.file = file }

        fun serverType(serverType: EvaluationServerType?) = apply { this.serverType = serverType }

        fun evalType(evalType: EvaluationCoreType) = apply { this.evalType = evalType }

        fun engineInitCallback(callback: EngineInitCallback?) = apply { this.engineInitCallback = callback }

        fun build(): EvaluationEngineConfig = EvaluationEngineConfig(this)
    }
}
