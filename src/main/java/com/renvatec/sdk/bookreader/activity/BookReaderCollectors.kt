package com.renvatec.sdk.bookreader.activity

import com.renvatec.sdk.bookreader.data.BookPage
import com.renvatec.sdk.bookreader.data.RequestMagicBookResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * A loaded book gives the players its id (the media is encrypted per book) and publishes its page list;
 * loaded or not, the result then goes to the SDK callback.
 */
internal fun Flow<RequestMagicBookResult>.collectBookFlow(activity: BookReaderActivity): Flow<RequestMagicBookResult> =
    onEach { result ->
        if (result.error == null) {
            activity.player.bookId = activity.viewModel.initRepo.bookId
            activity.normalPlayer.bookId = activity.viewModel.initRepo.bookId
            activity.viewModel.onBookLoadFinish()
        }
        activity.bookReaderLoadSuccessCallback(result)
    }

/**
 * Each page list (new book, rotation) becomes the pager's data.
 */
internal fun Flow<List<BookPage>>.collectBookPageList(activity: BookReaderActivity): Flow<List<BookPage>> =
    onEach { activity.adapter.setDataList(it) }

/**
 * Swiping is allowed again or not, as the current mode decides.
 */
internal fun Flow<Boolean>.collectAllowPageTurning(activity: BookReaderActivity): Flow<Boolean> =
    onEach { activity.enableViewPagerScroll() }
