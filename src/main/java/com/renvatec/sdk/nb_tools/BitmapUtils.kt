package com.renvatec.sdk.nb_tools

import android.graphics.Bitmap
import com.fort.andJni.JniLib1789960911

fun Bitmap.isValid(): Boolean {
    return JniLib1789960911.cZ(this, 2234)
}

fun Bitmap.scaleBitmap(scale: Float): Bitmap {
    // The result is force-cast to a non-null Bitmap, so a null return throws.
    return JniLib1789960911.cL(this, scale, 2235) as Bitmap
}
