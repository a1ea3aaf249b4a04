/*
 * Configures an image request by attaching a BitmapResultCallback, so the load outcome reaches the
 * listener as a flag, with fill pages counted as loaded.
 */
package com.renvatec.sdk.bookreader.widget

import android.graphics.Bitmap

import com.renvatec.sdk.bookreader.constant.FillPageType
import com.renvatec.sdk.nb_tools.glide.ImageRequest

// 图像请求回调
internal class ImageRequestCallback(
    private val requestListener: (Boolean, Bitmap?) -> Unit,
    private val pageType: FillPageType?
) : (ImageRequest) -> Unit {
    override fun invoke(request: ImageRequest) {
        request.listener(BitmapResultCallback(requestListener, pageType))
    }
}
