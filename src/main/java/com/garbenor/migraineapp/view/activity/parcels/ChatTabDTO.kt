/*
 * Carries a chat target between Android components as a Parcelable, made of an optional string and
 * an optional number. The nested builder collects these values from a direct setter or from a
 * Bundle, and build() passes them to the private constructor. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them.
 */
package com.garbenor.migraineapp.view.activity.parcels

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class ChatTabDTO private constructor(val label: String?, val value: Number?) : Parcelable {
    /**
     * Reads the string first and then the serialized number, which may be null, matching
     * writeToParcel.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readSerializable() as Number?)

    /** The chat to open: a channel URL is carried as label, a buddy id as value. */
    val channelUrl: String? get() = label
    val buddyId: Long? get() = value?.toLong()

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

    /** Builds the DTO from a channel id, or from the "channelUrl" / "buddiId" keys that BuddiesListFragment reads. */
    class ChatTabBuilder private constructor() {
        private var channelUrl: String? = null
        private var buddyId: Long? = null

        /**
         * Sets only the channel URL, leaving any buddy id already read from a Bundle in place.
         */
        fun setId(id: String?) {
            channelUrl = id
        }

        fun fromBundle(b: Bundle) {
            channelUrl = b.getString("channelUrl")
            // getLong returns 0 for a missing key, so containsKey keeps an absent buddy id null
            // instead of 0.
            buddyId = if (b.containsKey("buddiId")) b.getLong("buddiId") else null
        }

        fun build(): ChatTabDTO = ChatTabDTO(channelUrl, buddyId)

        companion object {
            @JvmStatic
            fun create(): ChatTabBuilder = ChatTabBuilder()
        }
    }

}
