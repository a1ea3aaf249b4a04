/*
 * Binds the book reader screen layout: it looks up four required child views by id and exposes
 * them together with the FrameLayout root. Both inflate variants inflate without attaching and
 * then call bind, which fails with a NullPointerException naming the first missing id.
 */
package com.renvatec.sdk.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.renvatec.sdk.bookreader.widget.ComponentContainer;
import com.renvatec.sdk.sdk_rj.R;

/**
 * View binding of res/layout/activity_book_reader.xml, written by hand: this Maven build has no view binding generator.
 * Holds the views the code uses.
 */
public final class ActivityBookReaderBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ViewPager2 viewpage2;

    @NonNull
    public final ComponentContainer componentContainer;

    @NonNull
    public final FrameLayout customContainer;

    @NonNull
    public final ImageView logoImg;

    /**
     * Private, so instances come only from bind, which guarantees that every view was found.
     */
    private ActivityBookReaderBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 viewpage2, @NonNull ComponentContainer componentContainer, @NonNull FrameLayout customContainer, @NonNull ImageView logoImg) {
        this.rootView = rootView;
        this.viewpage2 = viewpage2;
        this.componentContainer = componentContainer;
        this.customContainer = customContainer;
        this.logoImg = logoImg;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBookReaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBookReaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attachToParent false lets the parent supply layout params,
        // and the view is added afterwards; attachToParent true therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_book_reader, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityBookReaderBinding bind(@NonNull View rootView) {
        // The root is cast to FrameLayout, so a layout whose root has another type fails here with
        // ClassCastException.
        return new ActivityBookReaderBinding(
                (FrameLayout) rootView,
                (ViewPager2) find(rootView, R.id.viewpage2, "viewpage2"),
                (ComponentContainer) find(rootView, R.id.componentContainer, "componentContainer"),
                (FrameLayout) find(rootView, R.id.customContainer, "customContainer"),
                (ImageView) find(rootView, R.id.logoImg, "logoImg"));
    }

    private static View find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        // A missing id throws with the field name; for example, a layout lacking logoImg gives
        // "Missing required view with ID: logoImg".
        if (view == null) throw new NullPointerException("Missing required view with ID: " + name);
        return view;
    }
}
