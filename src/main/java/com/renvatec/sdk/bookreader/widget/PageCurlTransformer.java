package com.renvatec.sdk.bookreader.widget;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.fort.andJni.JniLib1789960911;

/**
 * ViewPager2 passes position as the page offset: 0 for centered, ±1 one page away.
 */
public class PageCurlTransformer implements ViewPager2.PageTransformer {
    public PageCurlTransformer() {
        JniLib1789960911.cV(this,815);
    }

    @Override
    public void transformPage(View view, float position) {
        JniLib1789960911.cV(this,view,position,814);
    }
}
