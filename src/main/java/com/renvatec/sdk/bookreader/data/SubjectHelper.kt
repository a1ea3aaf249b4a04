package com.renvatec.sdk.bookreader.data

import com.fort.andJni.JniLib1789960911

object SubjectHelper {

    /**
     * A result that is not a BookSubject throws ClassCastException.
     */
    fun getBookSubject(category_lesson: String): BookSubject =
        JniLib1789960911.cL(this, category_lesson, 323) as BookSubject
}
