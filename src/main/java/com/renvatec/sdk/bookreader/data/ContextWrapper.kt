/*
 * Holds, for the whole process, the open book's subject and a word-position list per subject,
 * through one eagerly created instance or withWordInfo, plus a volatile page-number format flag.
 */
package com.renvatec.sdk.bookreader.data

/**
 * 当前打开书本的学科，以及各学科可播放动画的文字位置
 */
class ContextWrapper private constructor() {

    /**
     * Volatile so a subject set on one thread is seen on others without locking.
     */
    @Volatile
    private var bookSubject: BookSubject = SUBJECT_OTHER

    private val wordInfoMap = HashMap<BookSubject, List<WordInfo>>()

    fun getBookSubject(): BookSubject = bookSubject

    fun setBookSubject(subject: BookSubject) {
        bookSubject = subject
    }

    /**
     * Synchronized together with setWordInfo because HashMap isn't thread-safe; a subject never
     * set gives an empty list.
     */
    @Synchronized
    fun getWordInfo(subject: BookSubject): List<WordInfo> = wordInfoMap[subject].orEmpty()

    @Synchronized
    fun setWordInfo(subject: BookSubject, list: List<WordInfo>) {
        // Replaces any earlier list for the same subject.
        wordInfoMap[subject] = list
    }

    companion object {
        private val instance = ContextWrapper()

        fun getInstance(): ContextWrapper = instance
    }
}

/**
 * 页面上一个文字的位置（页面宽高的比例）
 */
data class WordInfo(val name: String, val left: Float, val top: Float)

/**
 * 该学科可播放动画的文字
 */
fun withWordInfo(subject: BookSubject): List<WordInfo> = ContextWrapper.getInstance().getWordInfo(subject)

/**
 * 书本的显示配置
 */
object BookConfig {
    /** 页码以空格分隔（如 "12 a"），否则去掉空格与下划线比较 */
    @Volatile
    var withWhiteSpacePage: Boolean = false
}
