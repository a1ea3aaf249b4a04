/*
 * Holds the SDK's settings: an app key, display and behaviour flags, an optional karaoke text size
 * and an optional callback. Builder collects the values, and build() creates the config and then
 * applies the user id, because the user id is not a constructor parameter. The user id for a book
 * comes from an explicitly set id first, or otherwise from a per-book map. Animation is stored as
 * a private disable flag and is exposed as an inverted flag and a duration.
 */
package com.renvatec.sdk.data

import com.renvatec.sdk.callback.PdpSDKCallback

/**
 * As a data class, equals, hashCode and copy() cover only the primary constructor properties, so
 * _userId and userBookMap are not compared and a copy starts with them at null. The four
 * show…Setting flags default to true when the class is constructed directly.
 */
data class PdpSDKConfig(
        val appKey: String,
        val isDebug: Boolean,
        private val disableAnimation: Boolean,
        // 是否显示分享按钮
        val showShareButton: Boolean,
        val showContentFeedback: Boolean, // 是否显示内容反馈
        val showEyeProtectionMode: Boolean, // 是否显示护眼模式
        val needAdjustBookPageImage: Boolean,
        val karaokeTextSizeSp: Float?,
        val sdkCallback: PdpSDKCallback?,
        var showPlaySpeedSetting: Boolean = true,
        var showTranslateSetting: Boolean = true,
        var showFollowBeforePlaySetting: Boolean = true,
        var showHandCloseTrackViewSetting: Boolean = true
) {

    /**
     * The explicit user id is changed only through setUserId, clearUserId and Builder.build; while
     * it is non-null it overrides userBookMap for every book.
     */
    private var _userId: String? = null

    /**
     * This inverts the private disableAnimation, so disableAnimation = true gives false here.
     */
    val isEnableAnimation: Boolean
        get() = !disableAnimation

    /**
     * Maps a bookId to a user id and is consulted only while _userId is null; a null map or a
     * missing key makes getUserId return null.
     */
    var userBookMap: Map<String, String>? = null

    fun setUserId(userId: String?) {
        this._userId = userId
    }

    /**
     * With animation disabled this is 0, so anything using it as a duration runs instantly;
     * otherwise it is BuildConfig.ANIMATION_DURATION.
     */
    val animationDuration: Long
        get() = if (isEnableAnimation) BuildConfig.ANIMATION_DURATION else 0

    /**
     * An explicitly set user id wins. Otherwise the id is looked up in userBookMap under bookId,
     * and it is null when neither is present.
     */
    fun getUserId(bookId: String?): String? {
        // Example: if _userId is null, bookId is "b1" and userBookMap is {"b1" to "u9"}, the
        // result is "u9"; after setUserId("u1") the result is "u1" for any bookId, including null.
        return if (this._userId == null) bookId?.let { userBookMap?.get(it) } else _userId
    }

    /**
     * After this, getUserId falls back to the userBookMap lookup.
     */
    fun clearUserId() {
        _userId = null
    }

    /**
     * Every flag here starts false, including the four settings that default to true in the
     * constructor, so a Builder-made config hides those settings unless they are enabled.
     */
    class Builder(private val appKey: String) {
        private var isDebug: Boolean = false
        private var disableAnimation: Boolean = false
        private var showShareButton: Boolean = false
        private var showContentFeedback: Boolean = false
        private var showEyeProtectionMode: Boolean = false
        private var needAdjustBookPageImage: Boolean = false
        /**
         * This stays null unless it is set; the setter takes only a non-null Float.
         */
        private var karaokeTextSizeSp: Float? = null
        private var sdkCallback: PdpSDKCallback? = null
        /**
         * This is kept apart from the constructor arguments and is applied to the built config in
         * build().
         */
        private var userId: String? = null
        private var showPlaySpeedSetting: Boolean = false
        private var showTranslateSetting: Boolean = false
        private var showFollowBeforePlaySetting: Boolean = false
        private var showHandCloseTrackViewSetting: Boolean = false

        fun isDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }

        fun disableAnimation(disableAnimation: Boolean): Builder {
            this.disableAnimation = disableAnimation
            return this
        }

        fun showShareButton(showShareButton: Boolean): Builder {
            this.showShareButton = showShareButton
            return this
        }

        fun showContentFeedback(showContentFeedback: Boolean): Builder {
            this.showContentFeedback = showContentFeedback
            return this
        }

        fun showEyeProtectionMode(showEyeProtectionMode: Boolean): Builder {
            this.showEyeProtectionMode = showEyeProtectionMode
            return this
        }

        fun needAdjustBookPageImage(needAdjustBookPageImage: Boolean): Builder {
            this.needAdjustBookPageImage = needAdjustBookPageImage
            return this
        }

        fun karaokeTextSizeSp(karaokeTextSizeSp: Float): Builder {
            this.karaokeTextSizeSp = karaokeTextSizeSp
            return this
        }

        fun sdkCallback(sdkCallback: PdpSDKCallback?): Builder {
            this.sdkCallback = sdkCallback
            return this
        }

        fun userId(userId: String?): Builder {
            this.userId = userId
            return this
        }

        fun showPlaySpeedSetting(showPlaySpeedSetting: Boolean): Builder {
            this.showPlaySpeedSetting = showPlaySpeedSetting
            return this
        }

        fun showTranslateSetting(showTranslateSetting: Boolean): Builder {
            this.showTranslateSetting = showTranslateSetting
            return this
        }

        fun showFollowBeforePlaySetting(showFollowBeforePlaySetting: Boolean): Builder {
            this.showFollowBeforePlaySetting = showFollowBeforePlaySetting
            return this
        }

        fun showHandCloseTrackViewSetting(showHandCloseTrackViewSetting: Boolean): Builder {
            this.showHandCloseTrackViewSetting = showHandCloseTrackViewSetting
            return this
        }

        fun build(): PdpSDKConfig = PdpSDKConfig(
                appKey = appKey,
                isDebug = isDebug,
                disableAnimation = disableAnimation,
                showShareButton = showShareButton,
                showContentFeedback = showContentFeedback,
                showEyeProtectionMode = showEyeProtectionMode,
                needAdjustBookPageImage = needAdjustBookPageImage,
                karaokeTextSizeSp = karaokeTextSizeSp,
                sdkCallback = sdkCallback,
                showPlaySpeedSetting = showPlaySpeedSetting,
                showTranslateSetting = showTranslateSetting,
                showFollowBeforePlaySetting = showFollowBeforePlaySetting,
                showHandCloseTrackViewSetting = showHandCloseTrackViewSetting
        ).apply {
            // The user id is not a constructor parameter, so it is set on the new instance; a null
            // userId leaves getUserId relying on userBookMap.
            setUserId(userId)
        }

    }

}
