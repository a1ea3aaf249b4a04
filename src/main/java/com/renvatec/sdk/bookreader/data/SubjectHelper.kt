package com.renvatec.sdk.bookreader.data

object SubjectHelper {

    /**
     * The first subject whose name category_lesson contains, e.g. "小学英语" gives SUBJECT_ENGLISH;
     * none gives SUBJECT_OTHER.
     */
    fun getBookSubject(category_lesson: String): BookSubject =
        listOf(SUBJECT_CHINESE1, SUBJECT_CHINESE2, SUBJECT_ENGLISH, SUBJECT_MATH)
            .firstOrNull { category_lesson.contains(it.name) } ?: SUBJECT_OTHER
}
