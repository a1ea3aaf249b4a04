/*
 * Keeps a random client id that is generated once and stored in app-private preferences.
 */
package com.renvatec.sdk.identifier.oaid

import android.app.Application
import android.content.Context
import java.util.UUID

/**
 * 设备标识：register 时生成并保存本机的客户端 id（应用卸载前不变）。
 */
object DeviceIdentifier {
    private const val PREFS = "nb_device_identifier"
    private const val KEY_CLIENT_ID = "client_id"

    /**
     * Volatile, so the id written by register is seen on other threads.
     */
    @Volatile
    private var clientId = ""

    fun register(app: Application) {
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The first call creates and saves a UUID, and later calls reuse the saved one. apply
        // writes to disk in the background, but the field is set at once.
        clientId = prefs.getString(KEY_CLIENT_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_CLIENT_ID, it).apply()
        }
    }

    /** 客户端 id，未 register 时为空 */
    fun getClientId(): String = clientId
}
