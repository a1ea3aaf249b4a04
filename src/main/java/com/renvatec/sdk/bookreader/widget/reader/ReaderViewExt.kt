package com.renvatec.sdk.bookreader.widget.reader

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.renvatec.sdk.bookreader.data.TrackInfo

/**
 * The children of type T, or null when there is none.
 */
internal inline fun <reified T : View> ViewGroup.childrenTypeof(): List<T>? =
    children.filterIsInstance<T>().toList().takeIf { it.isNotEmpty() }

/**
 * The element view showing this track.
 */
internal fun <V : BaseElementView<TrackInfo>> List<V>.findElementView(track: TrackInfo): V? =
    firstOrNull { it.elementInfo?.track_id == track.track_id }
