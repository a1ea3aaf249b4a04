/*
 * Binds the track layout. inflate builds the view tree and hands it to bind, which looks up the
 * clip image, the border view and the play-animation image by id and keeps them with the
 * ConstraintLayout root. Each lookup is cast to its field's class, so a layout whose ids sit on
 * views of other classes fails when bound rather than when used.
 */
package com.renvatec.sdk.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.renvatec.sdk.bookreader.widget.reader.TrackBorderView;
import com.renvatec.sdk.bookreader.widget.reader.TrackClipImageView;
import com.renvatec.sdk.sdk_rj.R;

/**
 * View binding of res/layout/pdp_track_view.xml, written by hand: this Maven build has no view binding generator.
 * Holds the views the code uses.
 */
public final class PdpTrackViewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TrackClipImageView ivTrack;

    @NonNull
    public final TrackBorderView viewTrack;

    @NonNull
    public final ImageView ivTrackPlayAnim;

    private PdpTrackViewBinding(@NonNull ConstraintLayout rootView, @NonNull TrackClipImageView ivTrack, @NonNull TrackBorderView viewTrack, @NonNull ImageView ivTrackPlayAnim) {
        this.rootView = rootView;
        this.ivTrack = ivTrack;
        this.viewTrack = viewTrack;
        this.ivTrackPlayAnim = ivTrackPlayAnim;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PdpTrackViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout attributes are not resolved against one, and the
        // view is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PdpTrackViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here. When attachToParent is true, the view
        // is added on the next line instead of by the inflater.
        View root = inflater.inflate(R.layout.pdp_track_view, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static PdpTrackViewBinding bind(@NonNull View rootView) {
        // The casts fail if the root is not a ConstraintLayout or if an id sits on a view of
        // another class.
        return new PdpTrackViewBinding(
                (ConstraintLayout) rootView,
                (TrackClipImageView) find(rootView, R.id.ivTrack, "ivTrack"),
                (TrackBorderView) find(rootView, R.id.viewTrack, "viewTrack"),
                (ImageView) find(rootView, R.id.ivTrackPlayAnim, "ivTrackPlayAnim"));
    }

    private static View find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        // An absent id fails here with the view's name, so every field is non-null once bind
        // returns.
        if (view == null) throw new NullPointerException("Missing required view with ID: " + name);
        return view;
    }
}
