package com.renvatec.sdk.nb_tools

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.fort.andJni.JniLib1789960911

fun RecyclerView.clickItem(index: Int) = JniLib1789960911.cV(this, index, 0x922)

fun RecyclerView.clickItemFirst() = JniLib1789960911.cV(this, 0x923)

/**
 * 滑动到指定位置
 */
fun RecyclerView.scrollToTarget(targetPosition: Int, smoothScroller: LinearSmoothScroller) = JniLib1789960911.cV(this, targetPosition, smoothScroller, 0x924)

fun RecyclerView.smoothToTop(targetPosition: Int) = JniLib1789960911.cV(this, targetPosition, 0x925)
