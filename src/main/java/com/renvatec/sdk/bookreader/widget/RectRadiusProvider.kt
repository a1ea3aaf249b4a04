/*
 * Computes the corner radius of the track highlight rects, a dimension resource plus 2 tablet dp,
 * as ClickReadPhotoView's lazy initializer.
 */
package com.renvatec.sdk.bookreader.widget

import android.content.Context
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R


// 矩形圆角提供者
internal class RectRadiusProvider(private val context: Context) : () -> Float {
    override fun invoke(): Float {
        return context.run {
            resources.getDimension(R.dimen.common_radio_bottom_line_model) + tabletDp2px(2f)
        }
    }
}
