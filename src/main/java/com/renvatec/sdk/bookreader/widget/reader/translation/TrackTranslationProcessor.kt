package com.renvatec.sdk.bookreader.widget.reader.translation

import android.graphics.RectF
import androidx.core.view.updateLayoutParams
import com.renvatec.sdk.bookreader.data.TrackInfo
import com.renvatec.sdk.bookreader.viewmodel.BookVM
import com.renvatec.sdk.bookreader.widget.reader.TrackElementView
import com.renvatec.sdk.init.manager.PdpSDKManager

/**
 * Moves and resizes a track view to the rect it is to take (the track's own rect when none is given).
 */
internal class TrackTranslationProcessor(private val viewModel: BookVM, private val view: TrackElementView) {

    fun translationModifiedData(info: TrackInfo, desiredRectF: RectF?) {
        val rect = desiredRectF ?: info.getShowRect()
        view.updateLayoutParams {
            width = rect.width().toInt()
            height = rect.height().toInt()
        }
        view.animate().translationX(rect.left).translationY(rect.top)
            .setDuration(PdpSDKManager.config.animationDuration).start()
    }
}
