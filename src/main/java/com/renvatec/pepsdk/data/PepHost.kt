/*
 * Each access rereads the system property and strips every trailing slash, so later changes to the
 * property take effect.
 */
package com.renvatec.pepsdk.data

/**
 * 人教服务地址，运行时读取系统属性 [PROPERTY]（如 https://127.0.0.1:8443）；未设置时为空，请求失败。
 */
object PepHost {
    const val PROPERTY = "pdp.pep.host"

    val host: String
        get() = System.getProperty(PROPERTY).orEmpty().trimEnd('/')
}
