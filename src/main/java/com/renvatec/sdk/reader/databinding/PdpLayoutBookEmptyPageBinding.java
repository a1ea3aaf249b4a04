/*
 * Binds the empty-page layout. inflate builds the view tree and passes it to bind, which finds the
 * icon and hint views by id and keeps them with the root in one object whose fields are final.
 * Callers read the public fields and add getRoot, a LinearLayout, to the screen.
 */
package com.renvatec.sdk.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renvatec.sdk.sdk_rj.R;

/**
 * View binding of res/layout/pdp_layout_book_empty_page.xml, written by hand: this Maven build has no view binding generator.
 * Holds the views the code uses.
 */
public final class PdpLayoutBookEmptyPageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivEmptyIcon;

    @NonNull
    public final TextView tvEmptyHint;

    private PdpLayoutBookEmptyPageBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEmptyIcon, @NonNull TextView tvEmptyHint) {
        this.rootView = rootView;
        this.ivEmptyIcon = ivEmptyIcon;
        this.tvEmptyHint = tvEmptyHint;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PdpLayoutBookEmptyPageBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has nothing to resolve the root's layout attributes
        // against, and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PdpLayoutBookEmptyPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout parameters that suit it. Attaching is
        // done by hand on the next line.
        View root = inflater.inflate(R.layout.pdp_layout_book_empty_page, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static PdpLayoutBookEmptyPageBinding bind(@NonNull View rootView) {
        // The cast fails if the layout's root is not a LinearLayout.
        return new PdpLayoutBookEmptyPageBinding(
                (LinearLayout) rootView,
                (ImageView) find(rootView, R.id.ivEmptyIcon, "ivEmptyIcon"),
                (TextView) find(rootView, R.id.tvEmptyHint, "tvEmptyHint"));
    }

    private static View find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        // A missing id fails here, at bind time, with the view's name. The fields are therefore
        // never null later.
        if (view == null) throw new NullPointerException("Missing required view with ID: " + name);
        return view;
    }
}
