package com.renvatec.sdk.bookreader.widget

import android.graphics.Bitmap

import com.renvatec.sdk.bookreader.constant.FillPageType
import com.renvatec.sdk.bookreader.constant.isMiddleOrEnd

// 位图结果回调
internal class BitmapResultCallback(
    private val requestListener: (Boolean, Bitmap?) -> Unit,
    private val pageType: FillPageType?
) : (Boolean) -> Unit {
    /**
     * Only the success flag comes in here; the listener and page type are held by this object.
     */
    override fun invoke(success: Boolean) {
        // Fill pages have no image of their own and count as loaded.
        requestListener(success || pageType?.isMiddleOrEnd == true, null)
    }
}
