package com.renvatec.sdk.bookreader.preference

import com.fort.andJni.JniLib1789960911

/**
 * Each method passes its arguments straight to a native call, and this object caches no value.
 */
object BookPreference{

    fun saveSettingSwitchStatus(spKey:String,isOpen: Boolean){
        JniLib1789960911.cV(this, spKey, isOpen, 517)
    }

    fun getSettingSwitchStatus(spKey:String,defaultValue:Boolean):Boolean{
        return JniLib1789960911.cZ(this, spKey, defaultValue, 515)
    }

    fun savePlaySpeed(speed:Float){
        JniLib1789960911.cV(this, speed, 516)
    }

    fun getPlaySpeed():Float{
        return JniLib1789960911.cF(this, 514)
    }

}
