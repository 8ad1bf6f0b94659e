package com.garbenor.migraineapp.view.activity.parcels

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * Fields are read from the parcel in declaration order, so writeToParcel must write label then
 * value; reordering either side misreads the parcel.
 */
class ChatTabDTO private constructor(parcel: Parcel) : Parcelable {
    val label: String? = parcel.readString()
    /**
     * A null written by writeSerializable reads back as null.
     */
    val value: Number? = parcel.readSerializable() as Number?

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeSerializable(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChatTabDTO> = object : Parcelable.Creator<ChatTabDTO> {
            override fun createFromParcel(source: Parcel): ChatTabDTO {
                return ChatTabDTO(source)
            }

            override fun newArray(size: Int): Array<ChatTabDTO?>? {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val className: String = ChatTabDTO::class.java.name
    }

}
