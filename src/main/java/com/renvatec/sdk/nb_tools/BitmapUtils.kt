/*
 * Checks that a possibly null Bitmap is usable and rescales a Bitmap by a factor with filtering.
 */
package com.renvatec.sdk.nb_tools

import android.graphics.Bitmap

fun Bitmap?.isValid(): Boolean {
    return this != null && !isRecycled && width > 0 && height > 0
}

fun Bitmap.scaleBitmap(scale: Float): Bitmap {
    return Bitmap.createScaledBitmap(this, (width * scale).toInt(), (height * scale).toInt(), true)
}
