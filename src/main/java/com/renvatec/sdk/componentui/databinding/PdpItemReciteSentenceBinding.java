/*
 * Holds typed references to the views of one recite-sentence row. inflate builds the layout
 * without attaching it and adds the root to parent only when asked. bind then looks up each view
 * by id and casts it. Lookups run in argument order, and the first id not found throws a
 * NullPointerException that names it. The layout root must be a ConstraintLayout.
 */
package com.renvatec.sdk.componentui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import com.renvatec.sdk.sdk_rj.R;
import com.renvatec.sdk.widgets.FlatTextView;

/**
 * View binding of res/layout/pdp_item_recite_sentence.xml, written by hand: this Maven build has no view binding generator.
 * Holds the views the code uses.
 */
public final class PdpItemReciteSentenceBinding implements ViewBinding {
    /**
     * Private, and reached only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final FlatTextView tvScore;

    @NonNull
    public final TextView tvSentence;

    @NonNull
    public final View viewShade;

    @NonNull
    public final TextView tvStart;

    @NonNull
    public final TextView tvEnd;

    /**
     * A ConstraintLayout Group, which sets the visibility of the views it references together.
     */
    @NonNull
    public final Group group;

    @NonNull
    public final TextView tvHint;

    /**
     * Private, so instances come only from bind.
     */
    private PdpItemReciteSentenceBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvTitle, @NonNull FlatTextView tvScore, @NonNull TextView tvSentence, @NonNull View viewShade, @NonNull TextView tvStart, @NonNull TextView tvEnd, @NonNull Group group, @NonNull TextView tvHint) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.tvScore = tvScore;
        this.tvSentence = tvSentence;
        this.viewShade = viewShade;
        this.tvStart = tvStart;
        this.tvEnd = tvEnd;
        this.group = group;
        this.tvHint = tvHint;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PdpItemReciteSentenceBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes are resolved without a parent's
        // LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PdpItemReciteSentenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attach set to false, so parent only supplies LayoutParams. Any
        // adding happens on the next line.
        View root = inflater.inflate(R.layout.pdp_item_recite_sentence, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static PdpItemReciteSentenceBinding bind(@NonNull View rootView) {
        // Each cast throws ClassCastException if the layout declares a different view type for
        // that id.
        return new PdpItemReciteSentenceBinding(
                (ConstraintLayout) rootView,
                (TextView) find(rootView, R.id.tvTitle, "tvTitle"),
                (FlatTextView) find(rootView, R.id.tvScore, "tvScore"),
                (TextView) find(rootView, R.id.tvSentence, "tvSentence"),
                find(rootView, R.id.viewShade, "viewShade"),
                (TextView) find(rootView, R.id.tvStart, "tvStart"),
                (TextView) find(rootView, R.id.tvEnd, "tvEnd"),
                (Group) find(rootView, R.id.group, "group"),
                (TextView) find(rootView, R.id.tvHint, "tvHint"));
    }

    private static View find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        if (view == null) throw new NullPointerException("Missing required view with ID: " + name);
        return view;
    }
}
