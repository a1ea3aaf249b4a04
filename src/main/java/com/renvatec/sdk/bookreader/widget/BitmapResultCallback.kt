package com.renvatec.sdk.bookreader.widget

import android.graphics.Bitmap

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.constant.FillPageType

// 位图结果回调
internal class BitmapResultCallback(
    private val requestListener: (Boolean, Bitmap?) -> Unit,
    private val pageType: FillPageType?
) : (Boolean) -> Unit {
    /**
     * Only the success flag comes in here; the listener and page type are held by this object.
     */
    override fun invoke(success: Boolean) {
        JniLib1789960911.cV(
            this,
            success,
            728
        )
    }
}
