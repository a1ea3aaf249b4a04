/*
 * Binds a merge layout whose children are inflated straight into a caller's parent, so the parent
 * itself serves as the root. inflate adds the layout's children to the parent. bind then looks up
 * ten required views by id beneath it and throws a NullPointerException naming the first one that
 * is absent.
 */
package com.renvatec.sdk.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.renvatec.sdk.sdk_rj.R;
import com.renvatec.sdk.widgets.GradientTextView;

/**
 * View binding of res/layout/merge_translation_view.xml, written by hand: this Maven build has no view binding generator.
 * Holds the views the code uses.
 */
public final class MergeTranslationViewBinding implements ViewBinding {
    /**
     * Typed as View, not as a concrete layout, because it is whichever parent the children were
     * merged into.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final GradientTextView gradientTextView;

    @NonNull
    public final LinearLayout clOperator;

    @NonNull
    public final ImageView imgShow;

    @NonNull
    public final TextView tvShow;

    @NonNull
    public final ImageView imgPlayState;

    @NonNull
    public final TextView tvPlayState;

    @NonNull
    public final ImageView imgQuite;

    @NonNull
    public final TextView tvQuite;

    @NonNull
    public final ImageView imgQuite1;

    @NonNull
    public final TextView tvQuite1;

    private MergeTranslationViewBinding(@NonNull View rootView, @NonNull GradientTextView gradientTextView, @NonNull LinearLayout clOperator, @NonNull ImageView imgShow, @NonNull TextView tvShow, @NonNull ImageView imgPlayState, @NonNull TextView tvPlayState, @NonNull ImageView imgQuite, @NonNull TextView tvQuite, @NonNull ImageView imgQuite1, @NonNull TextView tvQuite1) {
        this.rootView = rootView;
        this.gradientTextView = gradientTextView;
        this.clOperator = clOperator;
        this.imgShow = imgShow;
        this.tvShow = tvShow;
        this.imgPlayState = imgPlayState;
        this.tvPlayState = tvPlayState;
        this.imgQuite = imgQuite;
        this.tvQuite = tvQuite;
        this.imgQuite1 = imgQuite1;
        this.tvQuite1 = tvQuite1;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static MergeTranslationViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // A merge layout cannot be inflated without a parent, so a null parent is rejected before
        // inflating.
        if (parent == null) throw new NullPointerException("parent");
        // The two-argument inflate attaches to parent, which a merge root requires; the children
        // become direct children of parent.
        inflater.inflate(R.layout.merge_translation_view, parent);
        // Binding parent rather than the inflate result works because inflate with a parent
        // returns that parent.
        return bind(parent);
    }

    @NonNull
    public static MergeTranslationViewBinding bind(@NonNull View rootView) {
        // There is no cast on the root, so bind accepts any view that contains all ten ids, such
        // as a parent already holding these children.
        return new MergeTranslationViewBinding(
                rootView,
                (GradientTextView) find(rootView, R.id.gradientTextView, "gradientTextView"),
                (LinearLayout) find(rootView, R.id.clOperator, "clOperator"),
                (ImageView) find(rootView, R.id.imgShow, "imgShow"),
                (TextView) find(rootView, R.id.tvShow, "tvShow"),
                (ImageView) find(rootView, R.id.imgPlayState, "imgPlayState"),
                (TextView) find(rootView, R.id.tvPlayState, "tvPlayState"),
                (ImageView) find(rootView, R.id.imgQuite, "imgQuite"),
                (TextView) find(rootView, R.id.tvQuite, "tvQuite"),
                (ImageView) find(rootView, R.id.imgQuite1, "imgQuite1"),
                (TextView) find(rootView, R.id.tvQuite1, "tvQuite1"));
    }

    private static View find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        // Reports the field name rather than the numeric id, for example "Missing required view
        // with ID: tvQuite1".
        if (view == null) throw new NullPointerException("Missing required view with ID: " + name);
        return view;
    }
}
