/*
 * A smooth scroller whose vertical scrolls end with the target item aligned to the top edge of the
 * list.
 */
package com.renvatec.sdk.nb_tools

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Item滚动到头部
 */
class SmoothToTopScroller(mContext: Context) : LinearSmoothScroller(mContext) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
