/*
 * Coin values for a column, parsed by Moshi and passed between Android components as Parcelables.
 * ColumnInfo writes its six nullable strings in a fixed order, and its parcel constructor reads
 * them back in the same order. CoinInfo has no fields, so its parcel is empty and it comes back as
 * a fresh instance.
 */
package com.renvatec.sdk.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * 专栏的金币信息：哪一项有值，专栏就展示哪一项（见 StudyCoinInfo.getColumnInfoList）
 */
@JsonClass(generateAdapter = true)
data class ColumnInfo(
    var read_duration_coin: String? = null,
    var click_coin: String? = null,
    var repeat_coin: String? = null,
    var recite_coin: String? = null,
    var video_coin: String? = null,
    var exercise_coin: String? = null
) : Parcelable {

    /**
     * Must read the fields in exactly the order writeToParcel writes them. A swap would put one
     * coin value into another field without any error.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(read_duration_coin)
        parcel.writeString(click_coin)
        parcel.writeString(repeat_coin)
        parcel.writeString(recite_coin)
        parcel.writeString(video_coin)
        parcel.writeString(exercise_coin)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ColumnInfo> = object : Parcelable.Creator<ColumnInfo> {
            override fun createFromParcel(parcel: Parcel) = ColumnInfo(parcel)
            // Arrays start filled with null and are filled by the framework.
            override fun newArray(size: Int): Array<ColumnInfo?> = arrayOfNulls(size)
        }
    }
}

/**
 * 金币信息
 */
@JsonClass(generateAdapter = true)
class CoinInfo : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes nothing, so createFromParcel reads nothing back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoinInfo> = object : Parcelable.Creator<CoinInfo> {
            override fun createFromParcel(parcel: Parcel) = CoinInfo()
            override fun newArray(size: Int): Array<CoinInfo?> = arrayOfNulls(size)
        }
    }
}
