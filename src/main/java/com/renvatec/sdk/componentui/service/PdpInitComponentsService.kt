/*
 * Wires the reader's evaluation panels into a ComponentContainer by collecting three flows in the
 * activity's lifecycle scope, so all three stop when the activity is destroyed. Track clicks in
 * follow mode replace a shared panel and start playing the track's evaluation. Evaluation states
 * in follow mode replace the result component. Recitation states in recite mode replace the panel
 * and add a recite component on top of it. The panel variable is shared by the click and
 * recitation collectors, so either one removes whatever panel the other added.
 */
package com.renvatec.sdk.componentui.service

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.constant.ReciteState
import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.data.EvaluationState
import com.renvatec.sdk.bookreader.service.InitComponentsService
import com.renvatec.sdk.bookreader.widget.ComponentContainer
import com.renvatec.sdk.componentui.component.follow.PdpEvaluationComponent
import com.renvatec.sdk.componentui.component.follow.PdpEvaluationResultComponent
import com.renvatec.sdk.componentui.component.follow.PdpFollowReciteViewModel
import com.renvatec.sdk.componentui.component.follow.evaluationDataOf
import com.renvatec.sdk.componentui.component.recite.PdpReciteComponent
import com.renvatec.sdk.data.isFollow
import com.renvatec.sdk.data.isRecite
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import java.util.WeakHashMap

/**
 * The reader's components for every engine: in follow reading, a tapped track opens the evaluation
 * panel over the page and then its result; in recite mode, a Recitation state recites its sentences with the panel.
 */
class PdpInitComponentsService : InitComponentsService {

    /**
     * Reports itself as best for every engine type, null included.
     */
    override fun isBestComponentService(engineType: String?): Boolean = true

    override fun initComponents(context: Context, container: ComponentContainer) {
        // Any other context type leaves the container without components.
        val activity = context as? BookReaderActivity ?: return
        // Called again for every loaded book result; the container is set up once.
        if (initialized.put(container, true) != null) return
        // One host is shared by all three collectors: clicks start evaluations on it, and the
        // result collector listens to its state flow.
        val host = PdpFollowReciteViewModel(activity)
        var panel: PdpEvaluationComponent? = null
        activity.lifecycleScope.launch {
            container.viewModel.followTrackClickFlow.collect { track ->
                if (track == null || !isFollow(container.viewModel.currentTrackMode)) return@collect
                val data = evaluationDataOf(track, track.followEvaluation)
                // The previous panel, from a click or from a recitation, is removed before the new
                // one is added, so the container holds at most one panel from this service.
                panel?.let { container.removeComponent(it) }
                panel = PdpEvaluationComponent.getInstance(host, ComponentType.EVALUATION_FOLLOW, data).also {
                    container.addComponent(it)
                }
                // lets the panel start listening to the evaluation states first
                yield()
                host.startEvaluationPlayTrack(data)
            }
        }
        var result: PdpEvaluationResultComponent? = null
        activity.lifecycleScope.launch {
            host.evaluationStateFlow.collect { state ->
                // the success that follows a result leaves the result shown
                if (!isFollow(container.viewModel.currentTrackMode) || state is EvaluationState.EvaluationSuccess) return@collect
                // Other follow-mode states remove the shown result. Only a ShowEvaluationResult
                // with a non-null evaluationResult adds a new one, so any other state just clears
                // it. States outside follow mode are ignored and leave the result in place.
                result?.let { container.removeComponent(it) }
                result = (state as? EvaluationState.ShowEvaluationResult)?.data?.evaluationResult?.let {
                    PdpEvaluationResultComponent(it).also { component -> container.addComponent(component) }
                }
            }
        }
        activity.lifecycleScope.launch {
            container.viewModel.reciteStateFlow.collect { state ->
                if (state !is ReciteState.Recitation || !isRecite(container.viewModel.currentTrackMode)) return@collect
                // Each id in the recitation is looked up in the book's track list. Ids with no
                // match are dropped, order follows state.data, and a null track list gives an
                // empty list.
                val tracks = state.data.mapNotNull { id ->
                    container.viewModel.bookDataProvider.allTrackList?.firstOrNull { it.track_id == id }
                }
                panel?.let { container.removeComponent(it) }
                // The recite panel is created without a component type or data, unlike the follow
                // panel.
                val recitePanel = PdpEvaluationComponent.getInstance(host).also { container.addComponent(it) }
                panel = recitePanel
                // As in the click path, this gives coroutines started by adding the panel a turn
                // before the recite component that uses the panel is added.
                yield()
                container.addComponent(PdpReciteComponent(recitePanel, tracks))
            }
        }
    }

    /**
     * No bottom function bar in this reader.
     */
    override fun initBottomFunComponent(context: Context, container: ComponentContainer, extraUrl: String?) {
    }

    private companion object {
        /**
         * Process-wide record of containers already set up, shared by every instance of the
         * service.
         */
        val initialized = WeakHashMap<ComponentContainer, Boolean>()
    }
}
