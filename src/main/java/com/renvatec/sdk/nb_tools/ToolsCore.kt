/*
 * Global state for the tools library. init stores the app, reads the host's version code, and
 * passes the app to the network cache helper.
 */
package com.renvatec.sdk.nb_tools

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import com.renvatec.sdk.nb_tools.network.Network

/**
 * 工具库的全局状态，由 SDK 初始化时 [init]。
 */
object ToolsCore {
    lateinit var app: Application
        private set

    /** 宿主应用的版本号（网络缓存的版本） */
    var versionCode: String? = null
        private set

    fun init(app: Application) {
        this.app = app
        // From API 28 this is longVersionCode, and older versions use the deprecated int. A
        // missing package gives null.
        versionCode = try {
            val info = app.packageManager.getPackageInfo(app.packageName, 0)
            @Suppress("DEPRECATION")
            (if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // The network cache gets the app here, so init must run before the cache is used.
        Network.cacheHelper.app = app
    }
}

internal object Utils {
    fun getApp(): Application = ToolsCore.app
}

/**
 * Null or non-numeric input returns the default. For example, "12a" gives the default, and "12"
 * gives 12.
 */
fun String?.toInt(default: Int): Int = this?.toIntOrNull() ?: default
