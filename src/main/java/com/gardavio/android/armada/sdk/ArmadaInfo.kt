/*
 * A Parcelable holder for a status code and an optional label. writeToParcel writes status and
 * then label, and the Parcel constructor must read them in that same order. CREATOR rebuilds
 * instances from a parcel, and copy returns a new instance carrying the same two values.
 */
package com.gardavio.android.armada.sdk

import android.os.Parcel
import android.os.Parcelable

class ArmadaInfo : Parcelable {
    var status: Int = 0
    var label: String? = null

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(status)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor() {}

    protected constructor(`in`: Parcel) {
        status = `in`.readInt()
        label = `in`.readString()
    }

    fun copy() :ArmadaInfo {
        val info = ArmadaInfo()
        info.status = status
        info.label = label
        return  info
    }

    companion object CREATOR : Parcelable.Creator<ArmadaInfo> {
        override fun createFromParcel(parcel: Parcel): ArmadaInfo {
            return ArmadaInfo(parcel)
        }

        override fun newArray(size: Int): Array<ArmadaInfo?> {
            return arrayOfNulls(size)
        }
    }
}
