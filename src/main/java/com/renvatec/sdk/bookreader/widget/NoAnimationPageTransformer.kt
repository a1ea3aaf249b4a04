package com.renvatec.sdk.bookreader.widget

import android.view.View
import androidx.viewpager2.widget.ViewPager2

//翻页动画
class NoAnimationPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // This cancels the pager's own slide offset, so pages swap instantly. Position 1 with
        // width 1080 gives translationX -1080.
        page.translationX = 0f - position * page.width
        // Stacked in one place, the page nearest to the centre lies on top (and takes the taps).
        page.translationZ = if (position > -0.5f && position <= 0.5f) 1f else 0f
    }
}
