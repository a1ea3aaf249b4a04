package com.renvatec.sdk.callback

import android.content.Context
import com.renvatec.sdk.data.PDPSDKEvent
import com.renvatec.sdk.data.PdpSDKBookInfo
import com.renvatec.sdk.data.PdpSDKButton
import com.renvatec.sdk.init.manager.IBookController

/**
 * 阅读器交给宿主的回调（PdpSDKConfig.sdkCallback）
 */
interface PdpSDKCallback {
    /** 阅读器加载完成 */
    fun onReaderLoadSuccess(data: PdpSDKBookInfo)

    /** 阅读器加载失败 */
    fun onReaderLoadFail(throwable: Throwable)

    /** 阅读器的控制器 */
    fun bookControllerCallback(data: PdpSDKBookInfo, controller: IBookController?)

    /** 书本已关闭 */
    fun bookClosed(data: PdpSDKBookInfo)

    /** 未购买时的购买提示；返回 true 表示由宿主处理购买 */
    fun showBuyAlert(context: Context, data: PdpSDKBookInfo): Boolean

    /** 翻页 */
    fun onBookPageChanged(data: PdpSDKBookInfo)

    /** 电子教材内按钮点击 */
    fun onButtonPress(button: PdpSDKButton, data: PdpSDKBookInfo)

    /** 书本已打开 */
    fun bookOpened(data: PdpSDKBookInfo)

    /** 横竖屏切换 */
    fun onOrientationChanged(isHorizontal: Boolean, data: PdpSDKBookInfo) {}

    /** 阅读器内的事件 */
    fun onEvent(event: PDPSDKEvent, data: PdpSDKBookInfo) {}
}
