/*
 * Engine type constants and null-safe checks for them.
 */
package com.renvatec.sdk.data

/**
 * 书本引擎类型（鉴权数据 engine_info.engine_type）
 */
object EngineType {
    /** 人教点读 */
    const val ENGINE_RJ = "engine_sdk_renjiao"

    /** V4 版书本 */
    const val ENGINE_V4 = "engine_sdk_v4"

    /**
     * A null or unknown engine type returns false from both checks.
     */
    fun isRJ(engineType: String?): Boolean = engineType == ENGINE_RJ

    fun isV4(engineType: String?): Boolean = engineType == ENGINE_V4
}
