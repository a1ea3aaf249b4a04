/*
 * Fades in the hidden follow-track views inside a container. setFollowContainer must be called
 * first, because showAllFollowTrack reads the lateinit container.
 */
package com.renvatec.sdk.bookreader.delegate.track

import android.view.View

import androidx.core.view.children

import com.renvatec.sdk.bookreader.widget.reader.TrackFollowElementView
import com.renvatec.sdk.bookreader.widget.reader.TrackInfoContainer
import com.renvatec.sdk.init.manager.PdpSDKManager
import com.renvatec.sdk.nb_tools.animation.AnimationHelper

internal class FollowTrackClickDelegate: IFollowTrackClick {

    private lateinit var container: TrackInfoContainer

    override fun setFollowContainer(container: TrackInfoContainer) {
        this.container = container
    }

    override fun showAllFollowTrack() {
        container.children.forEach {
            // Only TrackFollowElementView children that are GONE are animated. Visible or
            // INVISIBLE ones and other child types are left as they are.
            if (it is TrackFollowElementView && it.visibility == View.GONE){
                AnimationHelper.alphaIn(it, PdpSDKManager.config.animationDuration)
            }
        }
    }
}
