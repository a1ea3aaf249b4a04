package com.renvatec.sdk.bookreader.helper

import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.provide.BookDataProvider

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class BookDataProviderInit(val helper: BaseReadingHelper) : Lambda<BookDataProvider>(0), Function0<BookDataProvider> {

    /**
     * No caching here. Every call goes through JniLib1789960911.cL again.
     */
    override fun invoke(): BookDataProvider {
        return JniLib1789960911.cL(this, 463) as BookDataProvider
    }
}
