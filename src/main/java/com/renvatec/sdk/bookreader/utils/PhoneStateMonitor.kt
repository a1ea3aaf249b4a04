/*
 * A process-wide singleton that reports a ringing phone and the end of a call. The caller sets the
 * listener and the permission handler, then calls startMonitoring. If READ_PHONE_STATE is granted,
 * it registers at once; otherwise it asks the handler and waits for the host to pass the result to
 * onRequestPermissionsResult. On Android S and later it registers a TelephonyCallback, and before
 * that a PhoneStateListener; either one is kept in a single field so stopMonitoring can unregister
 * the matching kind. stopMonitoring also clears the listener and the handler, so both must be set
 * again before the next start.
 */
package com.renvatec.sdk.bookreader.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneStateListener as SystemPhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

/**
 * 电话状态监听：来电响铃与通话结束（回到空闲）。没有 READ_PHONE_STATE 权限时先通过
 * PermissionRequestHandler 申请，授权后在 onRequestPermissionsResult 中开始监听。
 */
class PhoneStateMonitor private constructor() {

    /**
     * On S and later, incomingNumber is always null, because the TelephonyCallback path passes no
     * number.
     */
    interface PhoneStateListener {
        fun onPhoneRinging(incomingNumber: String?)
        fun onPhoneIdle()
    }

    /**
     * The host asks for the permissions with the given request code and must pass the answer on to
     * onRequestPermissionsResult.
     */
    interface PermissionRequestHandler {
        fun onPermissionRequest(permissions: Array<out String>, requestCode: Int)
    }

    private var phoneStateListener: PhoneStateListener? = null
    private var permissionRequestHandler: PermissionRequestHandler? = null
    private var appContext: Context? = null
    private var telephonyManager: TelephonyManager? = null
    /**
     * Holds a TelephonyCallback or a PhoneStateListener, depending on the SDK; null means nothing
     * is registered.
     */
    private var telephonyCallback: Any? = null
    /**
     * The last state seen, so that idle is reported only when it follows a state other than idle.
     */
    private var lastState = TelephonyManager.CALL_STATE_IDLE

    fun setPhoneStateListener(listener: PhoneStateListener): PhoneStateMonitor {
        phoneStateListener = listener
        return this
    }

    fun setPermissionRequestHandler(handler: PermissionRequestHandler): PhoneStateMonitor {
        permissionRequestHandler = handler
        return this
    }

    fun startMonitoring(activity: Activity): PhoneStateMonitor {
        // Only the application context is kept, so the singleton holds no reference to the
        // activity.
        appContext = activity.applicationContext
        telephonyManager = activity.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            register()
        } else {
            // If no handler is set, no request is made and monitoring does not start.
            permissionRequestHandler?.onPermissionRequest(arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_CODE)
        }
        return this
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val index = permissions.indexOf(Manifest.permission.READ_PHONE_STATE)
        // A missing entry, or a grantResults array shorter than permissions, counts as not
        // granted.
        if (index != -1 && grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED) {
            register()
        }
    }

    fun stopMonitoring() {
        val manager = telephonyManager
        val callback = telephonyCallback
        if (manager != null && callback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The cast matches the kind of object register stored for the same SDK level.
                manager.unregisterTelephonyCallback(callback as TelephonyCallback)
            } else {
                @Suppress("DEPRECATION")
                manager.listen(callback as SystemPhoneStateListener, SystemPhoneStateListener.LISTEN_NONE)
            }
        }
        telephonyCallback = null
        phoneStateListener = null
        permissionRequestHandler = null
        // The reset means the idle state reported at the next registration is not taken as the end
        // of a call.
        lastState = TelephonyManager.CALL_STATE_IDLE
    }

    private fun register() {
        val manager = telephonyManager ?: return
        val context = appContext ?: return
        // Skips registration when a callback is already in place, for example if both
        // startMonitoring and a permission result reach this method.
        if (telephonyCallback != null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val callback = object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                override fun onCallStateChanged(state: Int) = onCallState(state, null)
            }
            telephonyCallback = callback
            // Callbacks are delivered on the main thread.
            manager.registerTelephonyCallback(ContextCompat.getMainExecutor(context), callback)
        } else {
            @Suppress("DEPRECATION")
            val listener = object : SystemPhoneStateListener() {
                @Deprecated("Deprecated in Java")
                override fun onCallStateChanged(state: Int, phoneNumber: String?) = onCallState(state, phoneNumber)
            }
            telephonyCallback = listener
            @Suppress("DEPRECATION")
            manager.listen(listener, SystemPhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    /**
     * Ringing is reported as it comes; idle only after a call (registering reports the current,
     * idle, state at once, which is not the end of a call).
     */
    private fun onCallState(state: Int, number: String?) {
        // Example sequence: RINGING reports onPhoneRinging; OFFHOOK reports nothing; the following
        // IDLE reports onPhoneIdle, because lastState was OFFHOOK.
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> phoneStateListener?.onPhoneRinging(number)
            TelephonyManager.CALL_STATE_IDLE -> if (lastState != TelephonyManager.CALL_STATE_IDLE) phoneStateListener?.onPhoneIdle()
        }
        lastState = state
    }

    companion object {
        private const val REQUEST_CODE = 0x5053

        @Volatile
        private var instance: PhoneStateMonitor? = null

        fun getInstance(): PhoneStateMonitor =
            instance ?: synchronized(this) { instance ?: PhoneStateMonitor().also { instance = it } }
    }
}
