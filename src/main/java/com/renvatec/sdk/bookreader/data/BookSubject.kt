package com.renvatec.sdk.bookreader.data

/**
 * The receiver is not read; all three checks use the subject currently held by ContextWrapper.
 */
internal val BookSubject.isChinese: Boolean
    get() {
        return ContextWrapper.getInstance().getBookSubject() == SUBJECT_CHINESE1 || ContextWrapper.getInstance().getBookSubject() == SUBJECT_CHINESE2        }

internal val BookSubject.isEnglish: Boolean
    get() {
        return ContextWrapper.getInstance().getBookSubject() == SUBJECT_ENGLISH
    }

internal val BookSubject.isMath: Boolean
    get() {
        return ContextWrapper.getInstance().getBookSubject() == SUBJECT_MATH
    }
