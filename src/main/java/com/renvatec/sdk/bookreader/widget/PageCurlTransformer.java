package com.renvatec.sdk.bookreader.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;


/**
 * ViewPager2 passes position as the page offset: 0 for centered, ±1 one page away.
 */
public class PageCurlTransformer implements ViewPager2.PageTransformer {
    public PageCurlTransformer() {
    }

    @Override
    public void transformPage(View view, float position) {
        PageCurl pageCurl = findPageCurl(view);
        if (position <= -1 || position >= 1) {
            // Out of sight: left where the pager put it, flat.
            view.setTranslationX(0);
            view.setTranslationZ(0);
            if (pageCurl != null) pageCurl.setState(position < 0, 0);
            return;
        }
        // The two pages involved stay in place, one over the other; the one on the left (being
        // turned away, or turned back) lies on top and curls.
        view.setTranslationX(-position * view.getWidth());
        view.setTranslationZ(-position);
        if (pageCurl != null) pageCurl.setState(position <= 0, Math.abs(position));
    }

    private static PageCurl findPageCurl(View view) {
        if (view instanceof PageCurl) return (PageCurl) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PageCurl found = findPageCurl(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
