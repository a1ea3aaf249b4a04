package com.renvatec.sdk.nb_tools

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

import com.fort.andJni.JniLib1789960911

/**
 * Item滚动到头部
 */
class SmoothToTopScroller(mContext: Context) : LinearSmoothScroller(mContext) {
    override fun getVerticalSnapPreference(): Int = JniLib1789960911.cI(this, 0x921)
}
