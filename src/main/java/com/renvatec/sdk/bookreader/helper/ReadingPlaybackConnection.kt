/*
 * Connects the reader activity to ReadingPlaybackService, which shows a playback notification
 * while reading runs. start() starts and binds the service, and the request waits in pendingStart
 * until a connection exists. service.start then reports through StartCallback whether the
 * notification is up. The paused flag is kept here so a service that connects later receives it.
 * The notification's exit action leaves the current reading mode and closes everything, and
 * close() also runs when the activity is destroyed.
 */
package com.renvatec.sdk.bookreader.helper

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.service.ReadingPlaybackService
import com.renvatec.sdk.data.isContinue
import com.renvatec.sdk.data.isRepeat

class ReadingPlaybackConnection(activity: BookReaderActivity) : DefaultLifecycleObserver {

    private class StartCallback(
        private val owner: ReadingPlaybackConnection
    ) : (Int) -> Unit {
        /**
         * pendingStart is cleared before the callback runs, so each request is answered once and a
         * start() made from inside onReady keeps its new request.
         */
        override fun invoke(code: Int) {
            val onReady = owner.pendingStart
            owner.pendingStart = null
            // 0 means the playback notification is up.
            onReady?.invoke(code == 0)
        }
    }

    private class ServiceConnectionImpl(private val owner: ReadingPlaybackConnection) : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A binder of another type leaves service null, so a pending start keeps waiting.
            val service = (binder as? ReadingPlaybackService.LocalBinder)?.service ?: return
            owner.service = service
            // The notification's exit action ends the reading mode.
            service.onExit = { owner.stopReading() }
            // The service is started here only for a request made before the connection existed;
            // the stored paused flag is applied either way.
            if (owner.pendingStart != null) service.start(owner.contentIntent, StartCallback(owner))
            service.setPaused(owner.paused)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            owner.service = null
        }
    }

    private var service: ReadingPlaybackService? = null
    private var bound = false
    private var pendingStart: ((Boolean) -> Unit)? = null
    private var activity: BookReaderActivity? = null
    private var contentIntent: PendingIntent? = null
    private var intent: Intent? = null
    private var connection: ServiceConnectionImpl? = null
    private var paused = false

    fun close() {
        // Safe to call at any time, also when nothing was started.
        pendingStart = null
        paused = false
        // onExit is cleared before stop(), so nothing the service does while stopping can reach
        // stopReading.
        service?.onExit = null
        service?.stop()
        service = null
        // After onDestroy the activity is gone, and only the local state is reset.
        val act = activity ?: return
        if (bound) {
            connection?.let { act.unbindService(it) }
            bound = false
        }
        intent?.let { act.stopService(it) }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        close()
        owner.lifecycle.removeObserver(this)
        // activity is cleared only after close(), which needs it to unbind and stop the service;
        // any later start() answers false.
        activity = null
    }

    fun setPaused(paused: Boolean) {
        // Kept locally so onServiceConnected can apply it to a service that connects later.
        this.paused = paused
        service?.setPaused(paused)
    }

    /**
     * There are four outcomes. Without an activity the answer is false at once. A connected
     * service starts now. While a bind is pending, the new onReady replaces the waiting one and is
     * served on connection. Otherwise the service is started and bound, and a failed bind answers
     * false.
     */
    fun start(onReady: ((Boolean) -> Unit)?) {
        val act = activity
        if (act == null) {
            onReady?.invoke(false)
            return
        }
        pendingStart = onReady
        val connected = service
        if (connected != null) {
            connected.start(contentIntent, StartCallback(this))
            return
        }
        if (bound) return // onServiceConnected starts it
        // Started as well as bound, so the service outlives a short unbind while reading goes on.
        val serviceIntent = intent ?: return
        act.startService(serviceIntent)
        // connection is set in init, so it is non-null here.
        bound = act.bindService(serviceIntent, connection!!, Context.BIND_AUTO_CREATE)
        if (!bound) {
            pendingStart = null
            onReady?.invoke(false)
        }
    }

    /**
     * This ends whichever reading mode is active, using false for repeat mode as
     * RepeatReadingHelper.release() does, and then closes. With no activity or another mode, only
     * close() runs.
     */
    private fun stopReading() {
        val act = activity
        val mode = act?.viewModel?.currentTrackMode
        when {
            mode?.isContinue() == true -> act.viewModel.exitContinueReadingMode()
            mode?.isRepeat() == true -> act.viewModel.exitRepeatReadingMode(false)
        }
        close()
    }

    init {
        this.activity = activity
        intent = Intent(activity, ReadingPlaybackService::class.java)
        // Tapping the notification brings the reader back to the front.
        contentIntent = PendingIntent.getActivity(
            activity, 0,
            Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        connection = ServiceConnectionImpl(this)
        // As an observer of the activity's lifecycle, this object runs close() in onDestroy.
        activity.lifecycle.addObserver(this)
    }

}
