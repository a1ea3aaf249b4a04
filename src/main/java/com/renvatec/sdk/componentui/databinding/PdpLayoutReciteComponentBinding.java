/*
 * Binding for a layout whose root is the RecyclerView itself. That view serves as both rvSentence
 * and getRoot, and there are no child lookups. inflate has only the three-argument form, as
 * BaseBindingComponent's reflection requires.
 */
package com.renvatec.sdk.componentui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.renvatec.sdk.sdk_rj.R;

/**
 * View binding of res/layout/pdp_layout_recite_component.xml, written by hand: this Maven build has no view binding generator.
 */
public final class PdpLayoutReciteComponentBinding implements ViewBinding {
    @NonNull
    public final RecyclerView rvSentence;

    private PdpLayoutReciteComponentBinding(@NonNull RecyclerView rvSentence) {
        this.rvSentence = rvSentence;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        // The same object as rvSentence.
        return rvSentence;
    }

    @NonNull
    public static PdpLayoutReciteComponentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.pdp_layout_recite_component, parent, false);
        if (attachToParent) parent.addView(root);
        // Throws ClassCastException if the layout's root is not a RecyclerView.
        return new PdpLayoutReciteComponentBinding((RecyclerView) root);
    }
}
