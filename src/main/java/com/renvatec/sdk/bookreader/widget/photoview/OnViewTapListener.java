package com.renvatec.sdk.bookreader.widget.photoview;

import android.view.View;

/**
 * A tap anywhere on the view. Listeners are asked newest first; one that returns true ends the round.
 */
public interface OnViewTapListener {

    /**
     * @param view the view tapped
     * @param x    where the tap fell, in view coordinates
     * @param y    where the tap fell, in view coordinates
     * @return true when the tap was taken
     */
    boolean onViewTap(View view, float x, float y);
}
