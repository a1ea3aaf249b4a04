package com.renvatec.sdk.bookreader.helper

import com.renvatec.sdk.bookreader.provide.BookDataProvider

/**
 * The initializer of BaseReadingHelper.bookDataProvider's lazy: the reader's data provider.
 */
class BookDataProviderInit(val helper: BaseReadingHelper) : () -> BookDataProvider {

    override fun invoke(): BookDataProvider {
        return helper.activity.bookDataProvider
    }
}
