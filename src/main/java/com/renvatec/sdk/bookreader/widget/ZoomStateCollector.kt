package com.renvatec.sdk.bookreader.widget

import kotlinx.coroutines.flow.FlowCollector

/**
 * 缩放状态收集器类
 * 实现了FlowCollector接口，用于监听图片缩放状态的变化
 */
internal class ZoomStateCollector(private val view: ClickReadPhotoView) : FlowCollector<Boolean> {  // 需要传入ClickReadPhotoView实例
    /**
     * 处理缩放状态变化
     * 当图片缩放状态发生变化时，更新图片的缩放能力
     * 
     * @param value 新的缩放状态值
     */
    override suspend fun emit(value: Boolean) {  // 接收布尔类型的新值
        // The Boolean is unused; each emission just calls updateImageZoomEnable.
        view.updateImageZoomEnable()  // 调用视图的方法更新缩放状态
    }
}
