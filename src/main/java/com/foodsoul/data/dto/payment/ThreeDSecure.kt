package com.foodsoul.data.dto.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 3-D Secure step of a Google Pay payment: the bank page to post to and its form fields.
 * Parcelable for the fragment arguments; also Serializable because WebPaymentFragment tests the argument
 * with getSerializable.
 */
data class ThreeDSecure(
    /** Address of the bank's 3-D Secure page. */
    @SerializedName("url") val url: String? = null,
    @SerializedName("pa_req") val paReq: String? = null,
    @SerializedName("md") val md: String? = null,
    /** Address the bank returns to. */
    @SerializedName("term_url") val termUrl: String? = null,
) : Parcelable, Serializable {

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the fields in the order createFromParcel reads them back (url, paReq, md, termUrl).
     * Reordering either side silently swaps the values.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeString(paReq)
        dest.writeString(md)
        dest.writeString(termUrl)
    }

    /** Parcelable creator. */
    class Creator : Parcelable.Creator<ThreeDSecure> {
        override fun createFromParcel(source: Parcel): ThreeDSecure =
            ThreeDSecure(source.readString(), source.readString(), source.readString(), source.readString())

        override fun newArray(size: Int): Array<ThreeDSecure?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
