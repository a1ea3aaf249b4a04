/*
 * Runs continuous reading: it picks the sentences to read from the current page onward and reacts
 * to three view-model flows, each collected in its own coroutine in the activity's lifecycleScope.
 * A track-mode change starts reading when isTargetReadingMode() holds and stops it otherwise. A
 * settings component reporting true stops reading, and so does the catalogue flag turning true
 * while inProcess() holds. start() only switches the mode in the view model, and reading begins
 * when ModeCollector sees that change.
 */
package com.renvatec.sdk.bookreader.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.component.IComponent
import com.renvatec.sdk.bookreader.data.ComponentType
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.data.TrackMode
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ContinueReadingHelper(activity: BookReaderActivity) : BaseReadingHelper(activity) {

    /**
     * Only a true value for a component of type SETTING stops reading; other components and false
     * values are ignored.
     */
    private class SettingCollector(private val owner: ContinueReadingHelper) : FlowCollector<Pair<IComponent, Boolean>> {
        override suspend fun emit(value: Pair<IComponent, Boolean>) {
            if (value.first.getComponentType() == ComponentType.SETTING && value.second) {
                owner.stopReading()
            }
        }
    }

    private class ProcessCollector(private val owner: ContinueReadingHelper) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // A true value while inProcess() is false is ignored.
            if (value && owner.inProcess()) {
                owner.stopReading()
            }
        }
    }

    /**
     * The emitted mode is not inspected; each emission re-checks isTargetReadingMode(), so every
     * mode change either starts or stops reading.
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

    /**
     * The book's sentences in reading order, from the current page on. For a book not bought,
     * only those on the trial pages, so reading stops at the last trial page.
     */
    override val trackList: List<TrackInfo>
        get() {
            // With currentPageIndex 3, pages 0 to 2 are dropped. Each kept page also brings its
            // rightBookPage, so sentences on both halves of a spread count.
            val pages = viewModel.getBookPageList().drop(bookDataProvider.currentPageIndex)
                .flatMap { listOf(it, it.rightBookPage) }
            // null means no trial limit, so for a bought book every track passes the second
            // condition.
            val trialPages = if (viewModel.isBuy()) null else bookDataProvider.experiencePageIdList
            // The result keeps the order of allTrackList; a null list gives an empty result.
            return bookDataProvider.allTrackList.orEmpty().filter {
                pages.contains(it.bookPage) && (trialPages == null || trialPages.contains(it.bookPage))
            }
        }

    /** 进入连读：模式切换后 ModeCollector 开始朗读 */
    fun start() {
        viewModel.enterContinueReadingMode()
    }

    /**
     * Each collect suspends for as long as its flow runs, so the three flows need separate
     * launches to be watched at the same time.
     */
    init {
        with(activity as LifecycleOwner) {
            lifecycleScope.launch {
                viewModel.componentLifecycleFlow.collect(SettingCollector(this@ContinueReadingHelper))
            }
            lifecycleScope.launch {
                // Opening the catalogue stops reading.
                viewModel.catalogVisibleFlow.collect(ProcessCollector(this@ContinueReadingHelper))
            }
            lifecycleScope.launch {
                viewModel.currentTrackModeFlow.collect(ModeCollector(this@ContinueReadingHelper))
            }
        }
    }

}
