/*
 * Typed view references for the evaluation panel layout. Building works as in the other bindings.
 * inflate creates the root without attaching it, adds it to parent only on request, and passes it
 * to bind. bind resolves the seven views by id, in argument order. A missing id stops construction
 * with a NullPointerException naming that view, and a view of another type stops it with
 * ClassCastException. The root must be a ConstraintLayout.
 */
package com.renvatec.sdk.componentui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.airbnb.lottie.LottieAnimationView;
import com.renvatec.sdk.sdk_rj.R;
import com.renvatec.sdk.widgets.RingCountdownView;

/**
 * View binding of res/layout/pdp_layout_evaluation_component.xml, written by hand: this Maven build has no view binding generator.
 * Holds the views the code uses.
 */
public final class PdpLayoutEvaluationComponentBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is not public like the view fields.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Despite its name, this field holds an ImageView, and bind casts it to one.
     */
    @NonNull
    public final ImageView tvExit;

    @NonNull
    public final TextView tvTips;

    @NonNull
    public final LottieAnimationView lottieLeft;

    /**
     * Cast to RingCountdownView, so the layout must declare that widget under this id.
     */
    @NonNull
    public final RingCountdownView evaluationCountdownRing;

    @NonNull
    public final ImageView ivMic;

    @NonNull
    public final LottieAnimationView lottieRight;

    @NonNull
    public final TextView tvCountdown;

    /**
     * Private. Callers obtain instances through inflate or bind.
     */
    private PdpLayoutEvaluationComponentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView tvExit, @NonNull TextView tvTips, @NonNull LottieAnimationView lottieLeft, @NonNull RingCountdownView evaluationCountdownRing, @NonNull ImageView ivMic, @NonNull LottieAnimationView lottieRight, @NonNull TextView tvCountdown) {
        this.rootView = rootView;
        this.tvExit = tvExit;
        this.tvTips = tvTips;
        this.lottieLeft = lottieLeft;
        this.evaluationCountdownRing = evaluationCountdownRing;
        this.ivMic = ivMic;
        this.lottieRight = lottieRight;
        this.tvCountdown = tvCountdown;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PdpLayoutEvaluationComponentBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PdpLayoutEvaluationComponentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent contributes LayoutParams only. attach stays false here.
        View root = inflater.inflate(R.layout.pdp_layout_evaluation_component, parent, false);
        // Throws NullPointerException if attachToParent is true while parent is null.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static PdpLayoutEvaluationComponentBinding bind(@NonNull View rootView) {
        // The arguments are evaluated left to right, so the first missing view in this list is the
        // one reported.
        return new PdpLayoutEvaluationComponentBinding(
                (ConstraintLayout) rootView,
                (ImageView) find(rootView, R.id.tvExit, "tvExit"),
                (TextView) find(rootView, R.id.tvTips, "tvTips"),
                (LottieAnimationView) find(rootView, R.id.lottieLeft, "lottieLeft"),
                (RingCountdownView) find(rootView, R.id.evaluationCountdownRing, "evaluationCountdownRing"),
                (ImageView) find(rootView, R.id.ivMic, "ivMic"),
                (LottieAnimationView) find(rootView, R.id.lottieRight, "lottieRight"),
                (TextView) find(rootView, R.id.tvCountdown, "tvCountdown"));
    }

    private static View find(View rootView, int id, String name) {
        View view = rootView.findViewById(id);
        if (view == null) throw new NullPointerException("Missing required view with ID: " + name);
        return view;
    }
}
