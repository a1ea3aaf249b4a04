/*
 * References to the result overlay's score and sentence views. It offers only the three-argument
 * inflate, the form BaseBindingComponent looks up by reflection. There is no separate bind: the
 * two views are found with findViewById directly, so no missing-view exception is raised here. The
 * root must be a LinearLayout.
 */
package com.renvatec.sdk.componentui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.renvatec.sdk.sdk_rj.R;

/**
 * View binding of res/layout/pdp_layout_evaluation_result_component.xml, written by hand: this Maven build has no view
 * binding generator.
 */
public final class PdpLayoutEvaluationResultComponentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvScore;

    @NonNull
    public final TextView tvSentence;

    /**
     * Private, so inflate is the only way to get an instance.
     */
    private PdpLayoutEvaluationResultComponentBinding(@NonNull LinearLayout rootView, @NonNull TextView tvScore, @NonNull TextView tvSentence) {
        this.rootView = rootView;
        this.tvScore = tvScore;
        this.tvSentence = tvSentence;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PdpLayoutEvaluationResultComponentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, and added to parent only when attachToParent is true. That case needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.pdp_layout_evaluation_result_component, parent, false);
        if (attachToParent) parent.addView(root);
        return new PdpLayoutEvaluationResultComponentBinding((LinearLayout) root,
                (TextView) root.findViewById(R.id.tvScore), (TextView) root.findViewById(R.id.tvSentence));
    }
}
