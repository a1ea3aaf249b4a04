/*
 * ViewModel base with a launch helper bound to viewModelScope.
 */
package com.renvatec.sdk.nb_tools.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class BaseVM : ViewModel() {
    /** 在 viewModelScope 中启动，ViewModel 清除时取消 */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)
}
