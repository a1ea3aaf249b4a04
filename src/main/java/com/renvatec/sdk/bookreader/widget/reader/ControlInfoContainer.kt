/*
 * Builds the control layer of a page and keeps it in step with the control service.
 * initContainerData adds a RecordElementView for each record control and a ControlElementView for
 * play-audio, volume and slide controls, and skips any other type. It then asks the service
 * asynchronously whether the audio resources exist. flowStatusCollect subscribes to running, stop,
 * delete and record-state events and refreshes every BusinessElementView child when an event
 * applies.
 */
package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.util.AttributeSet
import com.renvatec.sdk.bookreader.BookReaderSDKImpl
import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.ControlInfo
import com.renvatec.sdk.bookreader.service.IControlService
import kotlinx.coroutines.launch

internal class ControlInfoContainer : BaseElementContainer<ControlInfo> {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * Fetched from the SDK's service lookup on first use, then reused by both the collectors and
     * the audio check.
     */
    private val controlService: IControlService by lazy {
        BookReaderSDKImpl.getService(
            IControlService::class.java
        )
    }

    val bookPageData: BookPage?
        get() = bookPage

    /**
     * Empty when the provider has no book id, so events are then matched against an empty string.
     */
    private val bookId: String
        get() = bookDataProvider.bookId.orEmpty()

    /**
     * Set to -1 when there is no page, so page-scoped events only match one that carries page -1.
     */
    private val pageIndex: Int
        get() = bookPage?.pageIndex ?: -1

    override fun flowStatusCollect() {
        // Nothing is collected when viewScope is null. Each flow gets its own child coroutine so
        // the collectors run side by side, since collect only returns once its flow completes.
        viewScope?.launch {
            val controlServiceInstance = controlService
            launch {
                controlServiceInstance.controlRunningStatusEvent.collect {
                    if (bookId == it.bookId && pageIndex == it.pageNumber) {
                        updateView()
                    }
                }
            }

            launch {
                controlServiceInstance.controlStopEvent.collect {
                    if (bookId == it.bookId && pageIndex == it.pageNumber) {
                        updateView()
                    }
                }
            }

            launch {
                // Record state changes refresh the views for any book and page, unlike the three
                // filtered events.
                controlServiceInstance.recordStateChangeEvent.collect {
                    updateView()
                }
            }

            launch {
                controlServiceInstance.controlDeleteEvent.collect {
                    if (bookId == it.bookId && pageIndex == it.pageNumber) {
                        updateView()
                    }
                }
            }
        }
    }

    override fun getElementInfoList(): List<ControlInfo> {
        return bookPage?.control_info ?: arrayListOf()
    }

    override fun initContainerData() {
        bookPage?.control_info?.forEach {
            when (it.control_type) {
                CONTROL_RECORD -> {
                    addView(
                        RecordElementView(
                            context, it,
                            bookId,
                            pageIndex
                        )
                    )
                }

                CONTROL_PLAY_AUDIO, CONTROL_VOLUME, CONTROL_SLIDE -> {
                    addView(
                        ControlElementView(
                            context, it,
                            bookId,
                            pageIndex
                        )
                    )
                }
            }
        }

        viewScope?.launch {
            val existStatusResult = controlService.judgedAudioResourceExist(getElementInfoList())
            // A null result clears every child view, record views included. Otherwise the result's
            // two parts go only to ControlElementView children.
            if (existStatusResult == null) {
                removeAllViews()
            } else {
                (0 until childCount).forEach {
                    val child = getChildAt(it)
                    if (child is ControlElementView) {
                        child.onAudioCheckFinish(existStatusResult.first, existStatusResult.second)
                    }
                }
            }
        }
    }

    /**
     * Returning false means a list-matched control element is never consumed here, so the dispatch
     * container offers it to the next container.
     */
    override fun onElementClick(info: BaseElementInfo): Boolean {
        return false
    }


    fun updateView() {
        (0 until childCount).forEach {
            val child = getChildAt(it)
            if (child is BusinessElementView<*>) {
                child.updateState()
            }
        }
    }
}
