package com.renvatec.sdk.init.manager

import android.app.Application
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.service.IPepBigDataService
import com.renvatec.sdk.nb_tools.AutoServiceHelper
import com.renvatec.sdk.nb_tools.ToolsCore

/**
 * SDK 入口：保存宿主应用与配置，初始化工具库与大数据服务。
 */
object PdpSDKManager {

    lateinit var application: Application
        private set

    lateinit var config: PdpSDKConfig
        private set

    /** 大数据服务，init 时通过 ServiceLoader 取得 */
    var pepBigDataService: IPepBigDataService? = null
        private set

    fun hasInit(): Boolean = this::application.isInitialized && this::config.isInitialized

    fun init(application: Application, config: PdpSDKConfig) {
        this.application = application
        this.config = config
        ToolsCore.init(application)
        pepBigDataService = AutoServiceHelper.loadFirstSingleton(IPepBigDataService::class.java)?.apply {
            init()
            updateUserId(config.getUserId(null).orEmpty())
        }
    }

    /**
     * 替换配置（回调、用户），之后打开的书本使用新配置
     */
    fun setConfig(config: PdpSDKConfig) {
        this.config = config
        pepBigDataService?.updateUserId(config.getUserId(null).orEmpty())
    }

    /**
     * 退出登录：清除用户
     */
    fun logout() {
        if (!hasInit()) return
        config.clearUserId()
        pepBigDataService?.updateUserId("")
    }
}
