/*
 * Gives the corner radius of PageShadow's track holes: a dimension resource plus 2 dp converted by
 * tabletDp2px.
 */
package com.renvatec.sdk.bookreader.widget

import android.content.Context
import com.renvatec.sdk.nb_tools.tabletDp2px
import com.renvatec.sdk.sdk_rj.R

internal class PageShadowRectRadiusProvider(private val context: Context) : () -> Float {
    override fun invoke(): Float {
        return context.run {
            resources.getDimension(R.dimen.common_radio_bottom_line_model) +
                    tabletDp2px(2f)
        }
    }
}
