package com.renvatec.sdk.nb_tools.sound_pool

import androidx.lifecycle.LifecycleOwner

/**
 * 短音效播放（页面销毁时释放）
 */
interface SoundPoolInterface {
    /** 静音/取消静音全部音效 */
    fun LifecycleOwner.muteAllSound(isMute: Boolean)

    /** 播放文件路径 [name] 的音效，[loop] 为额外循环次数（-1 无限） */
    fun LifecycleOwner.playFileSound(name: String, loop: Int)

    /** 播放 assets 中 [name] 的音效 */
    fun LifecycleOwner.playSound(name: String, loop: Int)

    /** 停止最近一次播放的音效 */
    fun stopCurrent()

    /** 停止名为 [name] 的音效 */
    fun stopWithName(name: Any)
}
