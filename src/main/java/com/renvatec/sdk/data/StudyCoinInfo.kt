/*
 * Holds a user's daily study-coin tally as parsed from JSON, and carries it between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, with a 0/1 presence marker before coin_info and column_info. Any
 * field that is added, removed or reordered must therefore change in both places together.
 * getColumnInfoList pairs each column entry's coin text with this object's matching daily total.
 */
package com.renvatec.sdk.data

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StudyCoinInfo(
    // 总共拥有的金币数
    var coin: Int = 0,
    // 阅读时长获得的金币数
    var read_duration_coin: Int = 0,
    // 阅读行为（点击，复读，背诵，观看视频，做练习）获得的金币数
    var read_action_coin: Int = 0,
    // 阅读时长一天内能得到的金币数
    var read_duration_coin_max: Int = 15,
    // 阅读行为一天内能得到的金币数
    var read_action_coin_max: Int = 30,
    // 每天可以获取的总金币数
    var coin_max: Int = 60,
    // 当前服务器时间戳
    var server_time: String? = null,
    // 阅读时长
    var read_duration: Int = 0,
    // 阅读时长 多值相加 秒
    var read_duration_second: Int = 0,
    // 阅读时长最大值
    var read_duration_max: Int = 30,
    // 阅读行为-点击 次数
    var click_count: Int = 0,
    // 阅读行为--可换算成金币次数
    var read_action: Int = 0,
    // 阅读行为最大值
    var read_action_max: Int = 30,
    // 阅读行为-点击今日成功（可以计算金币）次数
    var click_success_count: Int = 0,
    // 阅读行为-复读今日成功（计算金币）次数
    var repeat_success_count: Int = 0,
    // 阅读行为-背诵今日成功（计算金币）次数
    var recite_success_count: Int = 0,
    // 阅读行为-观看视频今日成功（计算金币）次数
    var video_success_count: Int = 0,
    // 阅读行为-做练习今日成功（计算金币）次数
    var exercise_success_count: Int = 0,
    // 阅读行为-点击获取的金币数
    var click_coin: Int = 0,
    // 阅读行为-背诵获取的金币数
    var recite_coin: Int = 0,
    // 阅读行为-复读获取的金币数
    var repeat_coin: Int = 0,
    // 阅读行为-观看视频获取的金币数
    var video_coin: Int = 0,
    // 阅读行为-做练习获取的金币数
    var exercise_coin: Int = 0,
    // 阅读行为-复读--上传次数
    var repeatPost: Int = 0,
    // 阅读行为-背诵--上传次数
    var recitePost: Int = 0,
    // 金币信息
    var coin_info: CoinInfo? = null,
    // 专栏信息
    var column_info: MutableList<ColumnInfo>? = null
) : Parcelable {

    /**
     * Returns one pair per column entry: the entry's own coin text first, then this object's
     * matching count as text. For each entry only the first non-empty field is used, checked in
     * the order read_duration, click, repeat, recite, video, exercise. An entry with all of these
     * null or empty adds nothing, and a null column_info gives an empty list. Example: an entry
     * with click_coin "2" and repeat_coin "3", while click_coin here is 5, adds only ("2","5").
     */
    fun getColumnInfoList():List<Pair<String,String>>{
        val list = mutableListOf<Pair<String, String>>()
        column_info?.forEach {
            when{
                !it.read_duration_coin.isNullOrEmpty()->{
                    //有阅读时长数据
                    list.add(Pair(it.read_duration_coin.toString(),this.read_duration_coin.toString()))
                }
                !it.click_coin.isNullOrEmpty()->{
                    //有点击数据
                    list.add(Pair(it.click_coin.toString(),this.click_coin.toString()))
                }
                !it.repeat_coin.isNullOrEmpty()->{
                    //有复读数据
                    list.add(Pair(it.repeat_coin.toString(),this.repeat_coin.toString()))
                }
                !it.recite_coin.isNullOrEmpty()->{
                    //有背诵数据
                    list.add(Pair(it.recite_coin.toString(),this.recite_coin.toString()))
                }
                !it.video_coin.isNullOrEmpty()->{
                    //有视频数据
                    list.add(Pair(it.video_coin.toString(),this.video_coin.toString()))
                }
                !it.exercise_coin.isNullOrEmpty()->{
                    //有练习数据
                    list.add(Pair(it.exercise_coin.toString(),this.exercise_coin.toString()))
                }
            }
        }
        return list
    }

    // 读取顺序与 writeToParcel 的写入顺序一致，可空对象前有一个 0/1 标记
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) {
            // CoinInfo reads its own fields from the same parcel and advances its position, so it
            // must consume exactly what its writeToParcel wrote before the column marker is read.
            CoinInfo.CREATOR.createFromParcel(parcel)
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            // The count comes before the items (see writeToParcel). It sizes the list and tells the
            // loop how many items to read.
            val size = parcel.readInt()
            val columns = ArrayList<ColumnInfo>(size)
            for (i in 0 until size) {
                columns.add(ColumnInfo.CREATOR.createFromParcel(parcel))
            }
            columns
        } else {
            null
        }
    )

    /**
     * Zero declares that the written contents hold no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(coin)
        parcel.writeInt(read_duration_coin)
        parcel.writeInt(read_action_coin)
        parcel.writeInt(read_duration_coin_max)
        parcel.writeInt(read_action_coin_max)
        parcel.writeInt(coin_max)
        // writeString accepts null and readString returns it, so server_time needs no marker of
        // its own, unlike the two objects written at the end.
        parcel.writeString(server_time)
        parcel.writeInt(read_duration)
        parcel.writeInt(read_duration_second)
        parcel.writeInt(read_duration_max)
        parcel.writeInt(click_count)
        parcel.writeInt(read_action)
        parcel.writeInt(read_action_max)
        parcel.writeInt(click_success_count)
        parcel.writeInt(repeat_success_count)
        parcel.writeInt(recite_success_count)
        parcel.writeInt(video_success_count)
        parcel.writeInt(exercise_success_count)
        parcel.writeInt(click_coin)
        parcel.writeInt(recite_coin)
        parcel.writeInt(repeat_coin)
        parcel.writeInt(video_coin)
        parcel.writeInt(exercise_coin)
        parcel.writeInt(repeatPost)
        parcel.writeInt(recitePost)
        // The constructor reads this marker before deciding whether to call CoinInfo.CREATOR, so
        // the marker must be written even when the object is absent.
        if (coin_info == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            coin_info?.writeToParcel(parcel, flags)
        }
        if (column_info == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Example: two columns are written as 1, 2, then two ColumnInfo blocks back to back,
            // and the reader loops over exactly that count.
            parcel.writeInt(column_info!!.size)
            column_info?.forEach {
                it.writeToParcel(parcel,flags)
            }
        }
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size for the framework to fill.
     */
    class Creator : Parcelable.Creator<StudyCoinInfo> {
        override fun createFromParcel(parcel: Parcel): StudyCoinInfo {
            return StudyCoinInfo(parcel)
        }

        override fun newArray(size: Int): Array<StudyCoinInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StudyCoinInfo> = Creator()
    }
}
