package com.renvatec.sdk.bookreader.widget

import com.renvatec.sdk.data.TrackMode

import kotlinx.coroutines.flow.FlowCollector

/**
 * 轨道模式收集器类
 * 实现了FlowCollector接口，用于监听轨道模式的变化
 */
internal class TrackModeCollector(private val view: ClickReadPhotoView) : FlowCollector<TrackMode> {  // 需要传入ClickReadPhotoView实例
    /**
     * 处理轨道模式变化
     * 当轨道模式发生变化时，更新图片的缩放状态
     * 
     * @param value 新的轨道模式值
     */
    override suspend fun emit(value: TrackMode) {  // 接收TrackMode类型的新值
        // The mode value is unused; each emission just calls updateImageZoomEnable.
        view.updateImageZoomEnable()  // 调用视图的方法更新缩放状态
    }
}
