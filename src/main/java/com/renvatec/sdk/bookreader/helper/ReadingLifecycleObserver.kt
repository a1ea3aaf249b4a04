package com.renvatec.sdk.bookreader.helper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.fort.andJni.JniLib1789960911

// 活动周期监听
class ReadingLifecycleObserver(var helper: BaseReadingHelper) : DefaultLifecycleObserver {

    init {
        JniLib1789960911.cV(this, helper, 462)
    }

    /**
     * Only onDestroy is overridden. Other lifecycle events fall back to the empty defaults of
     * DefaultLifecycleObserver.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        JniLib1789960911.cV(this, owner, 461)
    }

}
