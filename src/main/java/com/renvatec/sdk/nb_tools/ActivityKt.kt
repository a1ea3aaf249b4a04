package com.renvatec.sdk.nb_tools

import android.app.Activity
import android.content.Context
import com.fort.andJni.JniLib1789960911

fun Context.getActivity(): Activity? {
    // The result may be null, so callers must check it before using it as an Activity.
    return JniLib1789960911.cL(this, 2230) as Activity?
}
