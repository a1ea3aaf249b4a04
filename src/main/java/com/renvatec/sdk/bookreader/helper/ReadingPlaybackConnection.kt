package com.renvatec.sdk.bookreader.helper

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.service.ReadingPlaybackService

class ReadingPlaybackConnection(activity: BookReaderActivity) : DefaultLifecycleObserver {

    /**
     * Receives an Int code, while start() hands its caller a Boolean.
     */
    private class StartCallback(
        private val owner: ReadingPlaybackConnection
    ) : (Int) -> Unit {
        override fun invoke(code: Int) {
            JniLib1789960911.cV(this, code, 502)
        }
    }

    private class ServiceConnectionImpl(private val owner: ReadingPlaybackConnection) : ServiceConnection {

        /**
         * Android calls this on the main thread once binding succeeds.
         */
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            JniLib1789960911.cV(this, name, binder, 499)
        }

        /**
         * Android calls this when the service's process is lost, not when unbindService is called,
         * so it cannot be relied on for normal teardown.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            JniLib1789960911.cV(this, name, 500)
        }
    }

    private var service: ReadingPlaybackService? = null
    private var bound = false
    /**
     * Has the same type as start()'s onReady, so such a callback can be held here.
     */
    private var pendingStart: ((Boolean) -> Unit)? = null
    private var activity: BookReaderActivity? = null
    private var contentIntent: PendingIntent? = null
    private var intent: Intent? = null
    private var connection: ServiceConnectionImpl? = null
    private var paused = false

    fun close() {
        JniLib1789960911.cV(this, 503)
    }

    /**
     * As a DefaultLifecycleObserver, this runs when the observed owner is destroyed.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        JniLib1789960911.cV(this, owner, 504)
    }

    fun setPaused(paused: Boolean) {
        JniLib1789960911.cV(this, paused, 505)
    }

    fun start(onReady: ((Boolean) -> Unit)?) {
        JniLib1789960911.cV(this, onReady, 506)
    }

    private fun stopReading() {
        JniLib1789960911.cV(this, 508)
    }

    init {
        JniLib1789960911.cV(this, activity, 507)
    }

}
