/*
 * Loads an image with Glide and reports success or failure to an optional listener.
 */
package com.renvatec.sdk.nb_tools.glide

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 图片加载请求的配置
 */
class ImageRequest internal constructor() {
    /**
     * Internal, set through listener.
     */
    internal var resultListener: ((Boolean) -> Unit)? = null

    /** 加载结束回调，参数为是否成功；成功时图片已显示在 ImageView 上 */
    fun listener(block: (success: Boolean) -> Unit) {
        resultListener = block
    }
}

/**
 * 用 Glide 把 [model]（url、文件、资源 id 等）加载到 ImageView
 */
fun ImageView.load(model: Any?, request: ImageRequest.() -> Unit = {}) {
    // The config block runs before the request starts, so the listener is set first.
    val imageRequest = ImageRequest().apply(request)
    val view = this
    // Glide.with(view) ties the request to the view's page lifecycle. into(this) also cancels an
    // earlier request on the same view.
    Glide.with(this).load(model).listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            imageRequest.resultListener?.invoke(false)
            // Returning false lets Glide go on with its usual failure handling on the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Shown here so that the listener can read the image from the view.
            view.setImageDrawable(resource)
            imageRequest.resultListener?.invoke(true)
            // Returning true stops Glide from setting the drawable itself, which is why it is set
            // above.
            return true
        }
    }).into(this)
}
