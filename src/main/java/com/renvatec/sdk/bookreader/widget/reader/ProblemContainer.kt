package com.renvatec.sdk.bookreader.widget.reader

import android.content.Context
import android.util.AttributeSet
import com.renvatec.sdk.bookreader.data.BaseElementInfo

/**
 * A container of exercise elements; it lies over the activity's own photo view (see getPhotoView).
 */
abstract class ProblemContainer(context: Context, attributeSet: AttributeSet) :
    BaseElementContainer<BaseElementInfo>(context, attributeSet)
