package com.renvatec.sdk.bookreader.widget

import android.content.Context

import com.fort.andJni.JniLib1789960911

// 矩形圆角提供者
internal class RectRadiusProvider(private val context: Context) : () -> Float {
    override fun invoke(): Float {
        // The lazy delegate calls this once; the result is reused as the corner radius.
        return JniLib1789960911.cL(this, 727) as Float
    }
}
