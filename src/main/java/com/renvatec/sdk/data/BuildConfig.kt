package com.renvatec.sdk.data

/**
 * 构建配置：pep 产品（鉴权走 book_init_v3 接口），动画时长（毫秒）
 */
object BuildConfig {
    const val FLAVOR: String = "pep"
    const val ANIMATION_DURATION: Long = 300L
}
