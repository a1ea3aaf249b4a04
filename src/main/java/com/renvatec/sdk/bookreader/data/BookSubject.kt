/*
 * Defines the subject values a book can have and the checks against them; BookSubject is a data
 * class, so comparisons go by name alone.
 */
package com.renvatec.sdk.bookreader.data

/**
 * 书本的学科，由书本的 category_lesson 得出（SubjectHelper.getBookSubject）
 */
data class BookSubject(val name: String)

/** 语文 */
val SUBJECT_CHINESE1 = BookSubject("语文")

/** 中文（汉语教材） */
val SUBJECT_CHINESE2 = BookSubject("中文")

val SUBJECT_ENGLISH = BookSubject("英语")

val SUBJECT_MATH = BookSubject("数学")

/** 其它学科 */
val SUBJECT_OTHER = BookSubject("")

/**
 * A null receiver gives false; any BookSubject named 英语 matches, not only the SUBJECT_ENGLISH
 * instance.
 */
@JvmName("isEnglishNullable")
fun BookSubject?.isEnglish(): Boolean = this == SUBJECT_ENGLISH

@JvmName("isEnglishSubject")
fun isEnglish(subject: BookSubject?): Boolean = subject.isEnglish()

/**
 * These read the subject from ContextWrapper and do not use the receiver; both Chinese values
 * count as Chinese.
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
