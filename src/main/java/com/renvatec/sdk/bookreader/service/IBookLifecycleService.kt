/*
 * A plug-in supplies one LifecycleObserver, meant for the lifecycle of the reading page.
 */
package com.renvatec.sdk.bookreader.service

import androidx.lifecycle.LifecycleObserver

/**
 * 可选插件：观察阅读页的生命周期（如阅读时长统计）。
 * 通过 META-INF/services/com.renvatec.sdk.bookreader.service.IBookLifecycleService 注册，阅读页加载第一个。
 */
interface IBookLifecycleService {
    val lifecycleObserver: LifecycleObserver
}
