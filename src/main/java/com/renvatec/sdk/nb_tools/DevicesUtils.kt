/*
 * Gathers device facts: 64-bit ABI support, total RAM, a model label, and a device id from
 * DeviceIdentifier that falls back to ANDROID_ID. The 64-bit check runs once, lazily, and
 * isLowerDevice is its negation.
 */
package com.renvatec.sdk.nb_tools

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.renvatec.sdk.identifier.oaid.DeviceIdentifier
import com.renvatec.sdk.nb_tools.isAllScreenDevice as isAllScreen

object DevicesUtils {

    /**
     * JvmName renames the generated getters so they do not clash with the public functions of the
     * same names below.
     */
    @get:JvmName("lazyIsLowerDevice")
    private val isLowerDevice: Boolean by lazy {
        !is64Bit
    }
    @get:JvmName("lazyIs64Bit")
    private val is64Bit: Boolean by lazy {
        Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
    }

    fun registerDeviceId(app: Application) {
        DeviceIdentifier.register(app)
    }

    internal fun getTotalMemory(context: Context): Long {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        return info.totalMem
    }

    /**
     * 这里的机型型号将空格替换为"."并删除逗号。因为有的设备取出来的型号带了空格，这样一来用后台配置的时候，就会导致填写困扰。
     */
    fun getDeviceName(): String {
        // For example, manufacturer "Ab" with model "X 1,2" gives "Ab-X.12".
        return (Build.MANUFACTURER + "-" + Build.MODEL).replace(" ", ".").replace(",", "")
    }

    fun getDeviceId(context: Context) = DeviceIdentifier.getClientId().ifEmpty {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun isLowerDevice(): Boolean = isLowerDevice

    fun is64Bit(): Boolean = is64Bit

    /**
     * The import alias makes this call reach the top-level Context.isAllScreenDevice and not this
     * member itself.
     */
    fun Context.isAllScreenDevice(): Boolean {
        return isAllScreen()
    }
}
