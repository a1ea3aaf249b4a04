/*
 * Binds the double-page item layout: inflate inflates it without attaching, adds it to the parent
 * if asked, and bind casts the root to PageCurl and looks up both page views. A missing view fails
 * at once with a NullPointerException naming it.
 */
package com.renvatec.sdk.bookreader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renvatec.sdk.bookreader.widget.BookPageItemView;
import com.renvatec.sdk.bookreader.widget.PageCurl;
import com.renvatec.sdk.sdk_rj.R;

/**
 * View binding of res/layout/book_reader_item_double_page_view.xml, written by hand: this Maven build has no view binding generator.
 * Holds the views the code uses.
 */
public final class BookReaderItemDoublePageViewBinding implements ViewBinding {
    @NonNull
    private final PageCurl rootView;

    @NonNull
    public final BookPageItemView itemFirstPage;

    @NonNull
    public final BookPageItemView itemSecondPage;

    /**
     * Only bind creates instances, after every view has been found.
     */
    private BookReaderItemDoublePageViewBinding(@NonNull PageCurl rootView, @NonNull BookPageItemView itemFirstPage, @NonNull BookPageItemView itemSecondPage) {
        this.rootView = rootView;
        this.itemFirstPage = itemFirstPage;
        this.itemSecondPage = itemSecondPage;
    }

    @Override
    @NonNull
    public PageCurl getRoot() {
        return rootView;
    }

    @NonNull
    public static BookReaderItemDoublePageViewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater can't build LayoutParams from the root's layout attributes.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookReaderItemDoublePageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the parent only for LayoutParams; the root is added separately
        // below, so bind sees the same root either way.
        View root = inflater.inflate(R.layout.book_reader_item_double_page_view, parent, false);
        // A null parent with attachToParent true throws NullPointerException here.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static BookReaderItemDoublePageViewBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the layout's root isn't a PageCurl.
        return new BookReaderItemDoublePageViewBinding(
                (PageCurl) rootView,
                (BookPageItemView) find(rootView, R.id.itemFirstPage, "itemFirstPage"),
                (BookPageItemView) find(rootView, R.id.itemSecondPage, "itemSecondPage"));
    }

    private static View find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        // The view's name goes into the message so the layout missing that ID can be found.
        if (view == null) throw new NullPointerException("Missing required view with ID: " + name);
        return view;
    }
}
