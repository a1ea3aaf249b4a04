/*
 * Persists reader settings in a private SharedPreferences file; each read and write fetches the
 * preferences from the SDK application again, so nothing is held in memory, and boolean switches
 * are stored under keys the caller supplies.
 */
package com.renvatec.sdk.bookreader.preference

import android.content.Context
import android.content.SharedPreferences
import com.renvatec.sdk.init.manager.PdpSDKManager

/**
 * 阅读设置的持久化（SharedPreferences），本对象不缓存任何值
 */
object BookPreference{

    private const val SP_NAME = "nb_book_reader_setting"
    private const val KEY_PLAY_SPEED = "play_speed"

    private val sp: SharedPreferences
        get() = PdpSDKManager.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    fun saveSettingSwitchStatus(spKey:String,isOpen: Boolean){
        sp.edit().putBoolean(spKey, isOpen).apply()
    }

    fun getSettingSwitchStatus(spKey:String,defaultValue:Boolean):Boolean{
        return sp.getBoolean(spKey, defaultValue)
    }

    fun savePlaySpeed(speed:Float){
        // apply() writes to disk asynchronously; getPlaySpeed returns 1.0 until a speed has been
        // saved.
        sp.edit().putFloat(KEY_PLAY_SPEED, speed).apply()
    }

    fun getPlaySpeed():Float{
        return sp.getFloat(KEY_PLAY_SPEED, 1.0f)
    }

}
