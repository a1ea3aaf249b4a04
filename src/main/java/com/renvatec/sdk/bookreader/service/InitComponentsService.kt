/*
 * Each implementation says, through isBestComponentService, whether it fits an engine type. The
 * chosen one fills the given ComponentContainer, and initBottomFunComponent also receives an
 * optional extra url.
 */
package com.renvatec.sdk.bookreader.service

import android.content.Context
import com.renvatec.sdk.bookreader.widget.ComponentContainer

/**
 * 按引擎类型为阅读页创建组件（设置、目录、底部功能栏等），通过 META-INF/services 注册，
 * 第一个 isBestComponentService 为 true 的实现生效。
 */
interface InitComponentsService {
    fun isBestComponentService(engineType: String?): Boolean
    fun initComponents(context: Context, container: ComponentContainer)
    fun initBottomFunComponent(context: Context, container: ComponentContainer, extraUrl: String?)
}
