package com.renvatec.sdk.bookreader.helper

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.viewmodel.BookVM

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ViewModelInit(val helper: BaseReadingHelper) : Lambda<BookVM>(0), Function0<BookVM> {

    /**
     * No caching here. Every call goes through JniLib1789960911.cL again.
     */
    override fun invoke(): BookVM {
        return JniLib1789960911.cL(this, 466) as BookVM
    }
}
