/*
 * Stand-in for the uni-app runtime (io.dcloud.uts), not the runtime itself: only the members the UTS modules call.
 * The host that loads the modules registers its current activity with setUniActivity.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object UTSAndroid {
    private var uniActivity: Activity? = null
    private val pending = HashMap<Int, (Boolean, UTSArray<String>) -> Unit>()
    private var nextRequest = 0x5500

    fun getUniActivity(): Activity? = uniActivity

    /** The host's part: the activity uni-app would hand to the modules (null when none). */
    fun setUniActivity(activity: Activity?) { uniActivity = activity }

    /**
     * Asks Android for the permissions: all granted reaches success with true; otherwise fail gets
     * false and the permissions that were refused.
     */
    fun requestSystemPermission(
        context: Activity,
        permissions: UTSArray<String>,
        success: (Boolean, UTSArray<String>) -> Unit,
        fail: (Boolean, UTSArray<String>) -> Unit
    ) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            success(true, permissions)
            return
        }
        val code = nextRequest++
        pending[code] = { granted, denied -> if (granted) success(true, permissions) else fail(false, denied) }
        ActivityCompat.requestPermissions(context, missing.toTypedArray(), code)
    }

    /** Called by the host activity's onRequestPermissionsResult, as the runtime forwards it. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callback = pending.remove(requestCode) ?: return
        val denied = UTSArray<String>()
        permissions.forEachIndexed { index, name -> if (grantResults.getOrNull(index) != PackageManager.PERMISSION_GRANTED) denied.add(name) }
        callback(permissions.isNotEmpty() && denied.isEmpty(), denied)
    }
}
