package com.renvatec.sdk.bookreader.viewmodel

import android.content.Context
import com.fort.andJni.JniLib1789960911
import com.renvatec.sdk.bookreader.provide.BookDataProvider

/**
 * 获取书籍数据源
 */
fun Context.getBookDataProvider() = JniLib1789960911.cL(this,715) as BookDataProvider?

/**
 * 获取书籍vm
 */
fun Context.getBookViewModel() = JniLib1789960911.cL(this,716) as BookVM?
