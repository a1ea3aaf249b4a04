/*
 * Describes one tappable region of a page, with edges handed to BaseElementInfo, and can be read
 * from JSON through a Moshi adapter. Equality adds control_id to BaseElementInfo's check. The
 * animation members search word positions from withWordInfo for the current subject and, on a hit,
 * post an event carrying cleaned detail text.
 */
package com.renvatec.sdk.bookreader.data

import com.squareup.moshi.JsonClass

/**
 * 点击区域
 */
@JsonClass(generateAdapter = true)
data class ControlInfo(
    /**
     * 相对原图的左边距百分比
     */
    var control_left: Float = 0f,
    /**
     * 相对原图的右边距百分比
     */
    var control_right: Float = 0f,
    /**
     * 相对原图的上边距百分比
     */
    var control_top: Float = 0f,
    /**
     * 相对原图的下边距百分比
     */
    var control_bottom: Float = 0f,
    /**
     * Control 的id
     */
    var control_id: Int = 0,
    /**
     * 关联对象Id
     */
    var rel_object_id: String? = null,
    /**
     * 关联对象的类型
     */
    var rel_object_type: String? = null,
    /**
     * CONTROL类型
     */
    var control_type: String? = null,
    var isLike: Boolean = false,
    /**
     * 点赞数量
     */
    var likeNum: Int = 0,
    /**
     * control所对应的数字
     */
    var digitalScore: Int = 0,
    /**
     * control 的详细信息
     */
    var control_detail: Map<String, String>? = null
) : BaseElementInfo(control_id, control_left, control_top, control_right, control_bottom) {

    /**
     * CONTROL类型
     */
    val type: String?
        get() = control_type

    /**
     * 获取detail
     */
    fun getDetail(key: String) = control_detail?.get(key).orEmpty()

    /**
     * Equal only when BaseElementInfo's equals holds and control_id matches; other properties such
     * as likeNum are not compared here.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) && this.control_id == (other as ControlInfo).control_id
    }

    /**
     * Mixes every constructor property with the usual 31 multiplier; a null control_detail adds 0
     * through Kotlin's null-safe hashCode.
     */
    override fun hashCode(): Int {
        var result = control_left.hashCode()
        result = 31 * result + control_right.hashCode()
        result = 31 * result + control_top.hashCode()
        result = 31 * result + control_bottom.hashCode()
        result = 31 * result + control_id
        result = 31 * result + (rel_object_id?.hashCode() ?: 0)
        result = 31 * result + (rel_object_type?.hashCode() ?: 0)
        result = 31 * result + (control_type?.hashCode() ?: 0)
        result = 31 * result + control_detail.hashCode()
        result = 31 * result + isLike.hashCode()
        result = 31 * result + likeNum
        result = 31 * result + digitalScore
        return result
    }

    /**
     * 区域内是否有可播放动画的文字.
     */
    val isMakeAnimator: Boolean
        get() = withWordInfo(ContextWrapper.getInstance().getBookSubject()).firstOrNull {
            // Only the word's left-top corner is tested, and the comparisons are strict, so a word
            // lying exactly on a region edge is not counted.
            it.left > control_left && it.top > control_top && it.left < control_right && it.top < control_bottom
        } != null

    /**
     * 发送播放动画的事件.
     */
    fun makeAnimator() {
        withWordInfo(ContextWrapper.getInstance().getBookSubject()).firstOrNull {
            it.left > control_left && it.top > control_top && it.left < control_right && it.top < control_bottom
        }?.let {
            // Reads the detail under key rel_object_id plus "00" (empty if absent), drops "{"
            // followed by the word's name, then removes every brace. Example: id 12 reads key
            // 1200, and "{cat}{dog}" with name cat becomes "}{dog}", then "{dog", then "dog".
            SDKShortcuts.post(EventDispatcher(ACTION_ANIMATOR_ISSUE, ActionSetAudioByteArray(getDetail("${rel_object_id}00").replace("{${it.name}", "").replace("}", "").replace("{", ""))))
        }
    }

    /**
     * Leaves out isLike, likeNum and digitalScore.
     */
    override fun toString(): String {
        return "ControlInfo(control_left=${control_left}, control_right=${control_right}, control_top=${control_top}, control_bottom=${control_bottom}, control_id=${control_id}, rel_object_id=${rel_object_id}, rel_object_type=${rel_object_type}, control_type=${control_type}, control_detail=${control_detail})"
    }
}
