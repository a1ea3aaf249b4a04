/*
 * Moshi models for the decrypted book initialization data. Every field is nullable with a default,
 * so missing keys parse to null.
 */
package com.renvatec.sdk.data

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

/**
 * 鉴权接口返回的书本初始化数据（data 字段解密后的 JSON）
 */
@Keep
@JsonClass(generateAdapter = true)
data class BookInitialize(
    var engine_info: EngineInfo? = null,
    var public_init_info: PublicInitInfo? = null,
    var config: InitConfig? = null,
    var extra_url: String? = null
)

@Keep
@JsonClass(generateAdapter = true)
data class PublicInitInfo(
    var recommend_button: RecommendButton? = null
)

@Keep
@JsonClass(generateAdapter = true)
data class RecommendButton(
    var title: String? = null,
    var action: String? = null
) {
    /** 服务端下发的原始 action，可被阅读器改写前记下 */
    var oriAction: String? = null

    /**
     * Copies the current action. It has to run before action is rewritten, and a later call
     * overwrites the saved value. Because oriAction is outside the constructor, the data class's
     * equals, hashCode and copy ignore it.
     */
    fun initOriAction() {
        oriAction = action
    }
}

@Keep
@JsonClass(generateAdapter = true)
data class InitConfig(
    /** 允许使用该书本的应用签名 */
    var appSignatures: List<String>? = null
)
