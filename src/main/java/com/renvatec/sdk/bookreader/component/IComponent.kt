package com.renvatec.sdk.bookreader.component

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.widget.ComponentContainer

/**
 * Shared lifecycle contract for reader components; the componentType getter is a default that
 * every implementation inherits unless overridden.
 */
interface IComponent {
    val componentType: ComponentType
        get() = JniLib1789960911.cL(this, 107) as ComponentType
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
