package com.renvatec.sdk.componentui.service

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.service.InitComponentsService
import com.renvatec.sdk.bookreader.widget.ComponentContainer
import com.renvatec.sdk.componentui.component.follow.PdpEvaluationComponent
import com.renvatec.sdk.componentui.component.follow.PdpFollowReciteViewModel
import com.renvatec.sdk.data.isFollow
import com.valletix.xs_evaluatekit.data.EvaluationData
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import java.util.WeakHashMap

/**
 * The reader's components for every engine: in follow reading, a tapped track opens the evaluation
 * panel over the page.
 */
class PdpInitComponentsService : InitComponentsService {

    override fun isBestComponentService(engineType: String?): Boolean = true

    override fun initComponents(context: Context, container: ComponentContainer) {
        val activity = context as? BookReaderActivity ?: return
        // Called again for every loaded book result; the container is set up once.
        if (initialized.put(container, true) != null) return
        val host = PdpFollowReciteViewModel(activity)
        var panel: PdpEvaluationComponent? = null
        activity.lifecycleScope.launch {
            container.viewModel.followTrackClickFlow.collect { track ->
                if (track == null || !isFollow(container.viewModel.currentTrackMode)) return@collect
                val data = evaluationDataOf(track)
                panel?.let { container.removeComponent(it) }
                panel = PdpEvaluationComponent.getInstance(host, ComponentType.EVALUATION_FOLLOW, data).also {
                    container.addComponent(it)
                }
                // lets the panel start listening to the evaluation states first
                yield()
                host.startEvaluationPlayTrack(data)
            }
        }
    }

    /**
     * No bottom function bar in this reader.
     */
    override fun initBottomFunComponent(context: Context, container: ComponentContainer, extraUrl: String?) {
    }

    private fun evaluationDataOf(track: TrackInfo): EvaluationData = EvaluationData(
        trackId = track.track_id,
        evaluationId = track.track_evaluation,
        showText = track.track_text,
        evaluationResult = track.followEvaluation
    )

    private companion object {
        val initialized = WeakHashMap<ComponentContainer, Boolean>()
    }
}
