package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.widget.FrameLayout
import com.renvatec.sdk.bookreader.data.BaseElementInfo
import com.renvatec.sdk.bookreader.data.ControlInfo
import com.renvatec.sdk.sdk_rj.R

// ControlInfo.control_type values with a view of their own
internal const val CONTROL_RECORD = "record"
internal const val CONTROL_PLAY_AUDIO = "play_audio"
internal const val CONTROL_VOLUME = "volume"
internal const val CONTROL_SLIDE = "slide"

/**
 * A control element on a page; the container lays it out on the element's rect (tag_element_rect).
 */
internal abstract class BusinessElementView<T : BaseElementInfo>(
    context: Context,
    val info: T,
    val bookId: String,
    val pageIndex: Int
) : FrameLayout(context) {

    init {
        updateState()
    }

    /**
     * Follows the element's rect (known once the page image is shown).
     */
    open fun updateState() {
        setTag(R.id.tag_element_rect, info.getShowRect())
        requestLayout()
    }
}

/**
 * A recording control.
 */
internal class RecordElementView(context: Context, info: ControlInfo, bookId: String, pageIndex: Int) :
    BusinessElementView<ControlInfo>(context, info, bookId, pageIndex)

/**
 * An audio control (play, volume, slide): shown only when its audio is there.
 */
internal class ControlElementView(context: Context, info: ControlInfo, bookId: String, pageIndex: Int) :
    BusinessElementView<ControlInfo>(context, info, bookId, pageIndex) {

    fun onAudioCheckFinish(exist: Boolean, controlList: List<ControlInfo>) {
        visibility = if (exist && controlList.contains(info)) VISIBLE else GONE
    }
}
