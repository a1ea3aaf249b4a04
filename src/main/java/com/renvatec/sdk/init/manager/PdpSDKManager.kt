/*
 * Holds the host application and config set by init, and opens books. init stores both,
 * initializes the tools library, loads the big data service and gives it the user id. setConfig
 * and logout keep that user id in step. openBook authenticates through a service loaded at call
 * time and, on success, starts BookReaderActivity with the book id, the page and the serialized
 * init data.
 */
package com.renvatec.sdk.init.manager

import android.app.Application
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.repository.BookInitRepository
import com.renvatec.sdk.callback.OpenBookCallback
import com.renvatec.sdk.data.BookInitialize
import com.renvatec.sdk.data.OpenBookParam
import com.renvatec.sdk.data.PdpSDKConfig
import com.renvatec.sdk.init.service.IPepBigDataService
import com.renvatec.sdk.init.service.IRJAuthService
import com.renvatec.sdk.nb_tools.AutoServiceHelper
import com.renvatec.sdk.nb_tools.ToolsCore
import com.renvatec.sdk.nb_tools.data.SDKErrorCode
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.nb_tools.moshi.NBMoshi
import kotlinx.coroutines.launch

/**
 * SDK 入口：保存宿主应用与配置，初始化工具库与大数据服务。
 */
object PdpSDKManager {

    /**
     * Reading this or config before init throws UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        private set

    lateinit var config: PdpSDKConfig
        private set

    /** 大数据服务，init 时通过 ServiceLoader 取得 */
    var pepBigDataService: IPepBigDataService? = null
        private set

    /**
     * True only once init has stored both values.
     */
    fun hasInit(): Boolean = this::application.isInitialized && this::config.isInitialized

    fun init(application: Application, config: PdpSDKConfig) {
        this.application = application
        this.config = config
        // The tools library is set up before the service is loaded, in case the service relies on
        // it.
        ToolsCore.init(application)
        // If no implementation is found this stays null, and user id updates are skipped.
        pepBigDataService = AutoServiceHelper.loadFirstSingleton(IPepBigDataService::class.java)?.apply {
            init()
            updateUserId(config.getUserId(null).orEmpty())
        }
    }

    /**
     * 替换配置（回调、用户），之后打开的书本使用新配置
     */
    fun setConfig(config: PdpSDKConfig) {
        // The big data service is not reloaded; only its user id changes.
        this.config = config
        pepBigDataService?.updateUserId(config.getUserId(null).orEmpty())
    }

    /**
     * 退出登录：清除用户
     */
    fun logout() {
        // Returns quietly before init, because touching config would throw.
        if (!hasInit()) return
        config.clearUserId()
        pepBigDataService?.updateUserId("")
    }

    /**
     * 打开书本：鉴权（IRJAuthService）通过后打开阅读页并回调 onSuccess，否则以服务端的错误码回调 onFail
     */
    fun openBook(activity: FragmentActivity, param: OpenBookParam, callback: OpenBookCallback) {
        // Looked up on each call. With no implementation, result is null and the open fails with
        // code -1.
        val authService = AutoServiceHelper.loadFirstSingleton(IRJAuthService::class.java)
        // Runs in the activity's lifecycle scope, so if the activity is destroyed during auth,
        // neither callback is called.
        activity.lifecycleScope.launch {
            val result = authService?.auth(param)
            val bookInitialize = result?.data
            // Fails on a missing result, a non-zero code, or a success that has no data.
            if (result == null || result.code != 0 || bookInitialize == null) {
                NBLog.error("打开书本", "鉴权失败, bookId=${param.bookId}, code=${result?.code}, ${result?.throwable?.message}")
                callback.onFail(SDKErrorCode(result?.code ?: -1))
                return@launch
            }
            activity.startActivity(Intent(activity, BookReaderActivity::class.java).apply {
                putExtra(BookInitRepository.KEY_BOOK_ID, param.bookId)
                putExtra(BookInitRepository.KEY_PAGE_ID, param.pageId)
                putExtra(BookInitRepository.KEY_PAGE_NO, param.pageNo)
                // The init data is sent as a Moshi JSON string, because an Intent extra cannot
                // hold the object itself.
                putExtra(BookInitRepository.KEY_BOOK_INITIALIZE, NBMoshi.moshi.adapter(BookInitialize::class.java).toJson(bookInitialize))
            })
            // Called once the reader activity has been started, not once the book has loaded.
            callback.onSuccess("书本已打开")
        }
    }
}
