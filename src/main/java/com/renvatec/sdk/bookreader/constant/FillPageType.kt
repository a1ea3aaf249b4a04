package com.renvatec.sdk.bookreader.constant

import com.fort.andJni.JniLib1789960911

/**
 * 中间或尾页填充页
 */
val FillPageType.isMiddleOrEnd: Boolean
    get() = JniLib1789960911.cZ(this, 108)

/**
 * 首页填充页
 */
val FillPageType.isStartPage: Boolean
    get() = JniLib1789960911.cZ(this, 109)
