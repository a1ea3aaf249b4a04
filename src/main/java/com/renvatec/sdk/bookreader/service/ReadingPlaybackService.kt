/*
 * A bound foreground service for continuous reading. A caller binds, gets the instance through
 * LocalBinder, sets onExit, and calls start to go to the foreground with a media-playback
 * notification. setPaused posts the notification again with the paused or playing icon and text,
 * and stop leaves the foreground and stops the service. The notification's exit action starts this
 * service with ACTION_EXIT, and onStartCommand hands that to onExit.
 */
package com.renvatec.sdk.bookreader.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import com.renvatec.sdk.nb_tools.log.NBLog
import com.renvatec.sdk.sdk_rj.R

/**
 * 连读、复读运行时的前台播放服务：显示播放通知，使朗读在后台继续。
 * 由 ReadingPlaybackConnection 启动并绑定；通知中的"退出"结束朗读。
 */
class ReadingPlaybackService : Service() {

    /**
     * Lets a client in the same process reach the service object directly.
     */
    inner class LocalBinder : Binder() {
        val service: ReadingPlaybackService get() = this@ReadingPlaybackService
    }

    private val binder = LocalBinder()
    private var contentIntent: PendingIntent? = null
    private var paused = false
    /**
     * True only after startForeground succeeded. setPaused and stop check it, so they never post
     * or remove a notification that was not shown.
     */
    private var inForeground = false

    /** 通知中的退出操作 */
    var onExit: (() -> Unit)? = null

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With START_NOT_STICKY, the system does not restart the service after killing it.
        if (intent?.action == ACTION_EXIT) onExit?.invoke()
        return START_NOT_STICKY
    }

    /**
     * 进入前台并显示通知；onResult 收到 0 表示成功
     */
    fun start(contentIntent: PendingIntent?, onResult: (Int) -> Unit) {
        this.contentIntent = contentIntent
        paused = false
        // On Q and later, the media-playback type is passed. onResult gets 0 on success, or -1
        // when startForeground throws; the error is logged and not rethrown.
        val code = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
            } else {
                startForeground(NOTIFICATION_ID, buildNotification())
            }
            inForeground = true
            0
        } catch (e: Exception) {
            NBLog.error("连读播放服务", "前台服务启动失败,${e.message}")
            -1
        }
        onResult(code)
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
        // Posting under the same NOTIFICATION_ID replaces the shown notification, and
        // setOnlyAlertOnce keeps the update silent.
        if (inForeground) NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification())
    }

    fun stop() {
        if (inForeground) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            inForeground = false
        }
        stopSelf()
    }

    /**
     * createChannel runs before every build, so the channel exists before the notification is
     * first posted.
     */
    private fun buildNotification(): Notification = createChannel().let { NotificationCompat.Builder(this, CHANNEL_ID) }
        .setSmallIcon(if (paused) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        .setContentTitle(applicationInfo.loadLabel(packageManager))
        .setContentText(getString(if (paused) R.string.pdp_reading_paused else R.string.pdp_reading_playing))
        .setContentIntent(contentIntent)
        .setOngoing(true)
        .setOnlyAlertOnce(true)
        .addAction(
            0, getString(R.string.pdp_reading_exit),
            PendingIntent.getService(
                this, 1, Intent(this, ReadingPlaybackService::class.java).setAction(ACTION_EXIT),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        .build()

    private fun createChannel() {
        // Notification channels exist only on Android O and later; earlier versions skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.pdp_reading_channel_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    companion object {
        private const val CHANNEL_ID = "pdp_reading_playback"
        private const val NOTIFICATION_ID = 0x5244
        private const val ACTION_EXIT = "com.renvatec.sdk.bookreader.action.READING_EXIT"
    }
}
