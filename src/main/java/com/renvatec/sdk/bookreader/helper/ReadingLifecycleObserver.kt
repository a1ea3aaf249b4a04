package com.renvatec.sdk.bookreader.helper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

// 活动周期监听
class ReadingLifecycleObserver(var helper: BaseReadingHelper) : DefaultLifecycleObserver {

    /**
     * Only onDestroy is overridden: the helper stops listening to the page changes and the player
     * of the destroyed activity. Other lifecycle events fall back to the empty defaults.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        helper.viewModel.removePageChangeListener(helper)
        val player = helper.activity.player
        player.playerListeners.filter { it is PlayerListenerAdapter && it.helper === helper }
            .forEach { player.removeListener(it) }
        owner.lifecycle.removeObserver(this)
    }

}
