package com.renvatec.sdk.bookreader.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.component.IComponent
import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.data.TrackMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ContinueReadingHelper(activity: BookReaderActivity) : BaseReadingHelper(activity) {

    /**
     * Only a true value from the settings component stops reading. Other components and false
     * values are ignored.
     */
    private class SettingCollector(private val owner: ContinueReadingHelper) : FlowCollector<Pair<IComponent, Boolean>> {
        override suspend fun emit(value: Pair<IComponent, Boolean>) {
            if (value.first.componentType == ComponentType.SETTING && value.second) {
                owner.stopReading()
            }
        }
    }

    /**
     * A true value stops reading only while inProcess() holds. Outside a process it has no effect.
     */
    private class ProcessCollector(private val owner: ContinueReadingHelper) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            if (value && owner.inProcess()) {
                owner.stopReading()
            }
        }
    }

    /**
     * The emitted mode is never read. isTargetReadingMode() decides, so every emission either
     * starts or stops reading.
     */
    private class ModeCollector(private val owner: ContinueReadingHelper) : FlowCollector<TrackMode> {
        override suspend fun emit(value: TrackMode) {
            if (owner.isTargetReadingMode()) {
                owner.startReading()
            } else {
                owner.stopReading()
            }
        }
    }

    override fun readingMode() = TrackMode.CONTINUE_READING

    override fun exit() {
        viewModel.exitContinueReadingMode()
    }

    override fun getTrackList() = JniLib1789960911.cL(this, 492) as List<TrackInfo>

    /**
     * Each block runs in its own coroutine on the activity's lifecycleScope, so one that suspends
     * does not hold up the others, and all are cancelled when the activity is destroyed.
     */
    init {
        with(activity as LifecycleOwner) {
            lifecycleScope.launch {
                JniLib1789960911.cL(this, null, 485)
            }
            lifecycleScope.launch {
                JniLib1789960911.cL(this, null, 488)
            }
            lifecycleScope.launch {
                JniLib1789960911.cL(this, null, 491)
            }
        }
    }

}
