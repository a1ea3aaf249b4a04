/*
 * Binds a book page item layout: it looks up five required child views by id and exposes them
 * together with the FrameLayout root. The inflate variants inflate the layout without attaching,
 * add it to the parent if asked, and then hand the new root to bind. bind casts each view to its
 * expected widget type.
 */
package com.renvatec.sdk.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renvatec.sdk.bookreader.widget.BookEmptyPageLayout;
import com.renvatec.sdk.bookreader.widget.ClickReadPhotoView;
import com.renvatec.sdk.bookreader.widget.RippleView;
import com.renvatec.sdk.bookreader.widget.reader.BookClickDispatchContainer;
import com.renvatec.sdk.bookreader.widget.reader.ControlInfoContainer;
import com.renvatec.sdk.sdk_rj.R;

/**
 * View binding of res/layout/pdp_book_item_view.xml, written by hand: this Maven build has no view binding generator.
 * Holds the views the code uses.
 */
public final class PdpBookItemViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ClickReadPhotoView photoView;

    @NonNull
    public final BookClickDispatchContainer clickDispatchContainer;

    @NonNull
    public final ControlInfoContainer controlInfoContainer;

    @NonNull
    public final RippleView rippleView;

    @NonNull
    public final BookEmptyPageLayout emptyPageLayout;

    /**
     * Reachable only through bind, so every field is non-null once an instance exists.
     */
    private PdpBookItemViewBinding(@NonNull FrameLayout rootView, @NonNull ClickReadPhotoView photoView, @NonNull BookClickDispatchContainer clickDispatchContainer, @NonNull ControlInfoContainer controlInfoContainer, @NonNull RippleView rippleView, @NonNull BookEmptyPageLayout emptyPageLayout) {
        this.rootView = rootView;
        this.photoView = photoView;
        this.clickDispatchContainer = clickDispatchContainer;
        this.controlInfoContainer = controlInfoContainer;
        this.rippleView = rippleView;
        this.emptyPageLayout = emptyPageLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PdpBookItemViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PdpBookItemViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by addView after inflation rather than by inflate itself;
        // passing true requires a non-null parent.
        View root = inflater.inflate(R.layout.pdp_book_item_view, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static PdpBookItemViewBinding bind(@NonNull View rootView) {
        // The root must be a FrameLayout and each found view must match its cast, or bind fails
        // with ClassCastException.
        return new PdpBookItemViewBinding(
                (FrameLayout) rootView,
                (ClickReadPhotoView) find(rootView, R.id.photoView, "photoView"),
                (BookClickDispatchContainer) find(rootView, R.id.clickDispatchContainer, "clickDispatchContainer"),
                (ControlInfoContainer) find(rootView, R.id.controlInfoContainer, "controlInfoContainer"),
                (RippleView) find(rootView, R.id.rippleView, "rippleView"),
                (BookEmptyPageLayout) find(rootView, R.id.emptyPageLayout, "emptyPageLayout"));
    }

    private static View find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        // A missing id throws NullPointerException carrying the field name, for example "Missing
        // required view with ID: rippleView", before any field is set.
        if (view == null) throw new NullPointerException("Missing required view with ID: " + name);
        return view;
    }
}
