/*
 * Contract for attaching reader components to a container and routing back presses to them; the
 * index defaults to -1 and is passed to the component as given.
 */
package com.renvatec.sdk.bookreader.delegate

import com.renvatec.sdk.bookreader.component.IComponent
import com.renvatec.sdk.bookreader.widget.ComponentContainer

/**
 * 组件管理：组件挂到容器上，返回键先交给组件
 */
interface IComponentManager {
    fun initComponentManager(container: ComponentContainer)

    /** 挂载组件（component.attachToController），并通知组件已显示 */
    fun addComponent(component: IComponent, index: Int = -1)

    /** 移除组件（component.release），并通知组件已隐藏 */
    fun removeComponent(component: IComponent)

    /** 返回是否有组件拦截了返回键 */
    fun dispatchBackPressed(): Boolean

    fun removeAllComponent()
}
