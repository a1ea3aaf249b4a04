package com.renvatec.sdk.bookreader.component

import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.widget.ComponentContainer

/**
 * Shared lifecycle contract for reader components; getComponentType() is a default (no type) that
 * every implementation inherits unless overridden.
 */
interface IComponent {
    fun getComponentType(): ComponentType? = null
    fun attachToController(controller: ComponentContainer, index: Int)
    fun initView()
    fun initData()
    fun show()
    fun hide()
    fun removeSelf()
    fun release()
    fun isShown(): Boolean

    /**
     * 返回是否拦截
     */
    fun onBackPressed(): Boolean
}
