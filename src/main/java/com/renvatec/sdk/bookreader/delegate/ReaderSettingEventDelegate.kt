/*
 * Restores the saved playback speed and translation switch onto the player and data provider, then
 * collects setting events for the activity's lifetime, saving each speed or switch change and
 * applying it at once.
 */
package com.renvatec.sdk.bookreader.delegate

import androidx.lifecycle.lifecycleScope
import com.renvatec.sdk.bookreader.activity.BookReaderActivity
import com.renvatec.sdk.bookreader.data.ReaderSettingEvent
import com.renvatec.sdk.bookreader.preference.BookPreference
import kotlinx.coroutines.launch

/**
 * 应用设置组件发出的事件：倍速保存并生效，开关保存并生效（定时暂停由 BookVM 处理）。
 * 事件的取值放在 defaultValue 中（倍速为数字，开关为 Boolean，定时为分钟数）。
 */
class ReaderSettingEventDelegate : IReaderSettingEvent {

    override fun registerReaderSettingEvent(activity: BookReaderActivity) {
        // 上次保存的倍速与开关在打开书本时恢复
        activity.player.playbackSpeed = BookPreference.getPlaySpeed()
        activity.bookDataProvider.isShowTranslate = BookPreference.getSettingSwitchStatus(KEY_TRANSLATION, false)
        // lifecycleScope cancels the collection when the activity is destroyed.
        activity.lifecycleScope.launch {
            activity.viewModel.readerSettingEventFlow.collect { applyEvent(activity, it) }
        }
    }

    private fun applyEvent(activity: BookReaderActivity, event: ReaderSettingEvent) {
        // An event of any other type matches no branch and changes nothing here.
        when {
            event.isPlaySpeedType() -> {
                // A numeric defaultValue wins; otherwise the digits and dots of showText are
                // parsed, e.g. "1.5x" gives 1.5. If neither parses, the event is dropped without
                // saving.
                val speed = (event.defaultValue as? Number)?.toFloat()
                    ?: event.showText.filter { it.isDigit() || it == '.' }.toFloatOrNull() ?: return
                activity.player.playbackSpeed = speed
                BookPreference.savePlaySpeed(speed)
            }

            event.isSwitchType() -> {
                // A defaultValue that isn't a Boolean drops the event.
                val isOpen = event.defaultValue as? Boolean ?: return
                // Saved under spKey for any key, though only the two keys below also take effect
                // immediately.
                BookPreference.saveSettingSwitchStatus(event.spKey, isOpen)
                when (event.spKey) {
                    KEY_FOCUS -> with(activity) { activity.muteAllSound(isOpen) }
                    KEY_TRANSLATION -> activity.bookDataProvider.isShowTranslate = isOpen
                }
            }
        }
    }

    companion object {
        /** 专注模式：关闭音效 */
        const val KEY_FOCUS = "setting_focus"
        const val KEY_TRANSLATION = "setting_translation"
    }
}
