package com.renvatec.sdk.bookreader.helper

import com.renvatec.sdk.bookreader.viewmodel.BookVM

/**
 * The initializer of BaseReadingHelper.viewModel's lazy: the reader's view model.
 */
class ViewModelInit(val helper: BaseReadingHelper) : () -> BookVM {

    override fun invoke(): BookVM {
        return helper.activity.viewModel
    }
}
