/*
 * Holds a page image's shown and source width and height.
 */
package com.renvatec.sdk.bookreader.data

data class BookPageImageInfo(
    var imageShowWidth: Float,
    var imageShowHeight: Float,
    var imageSrcWidth: Float,
    var imageSrcHeight: Float
)
