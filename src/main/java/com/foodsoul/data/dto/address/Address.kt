/*
 * A client's delivery address, read from JSON by its Gson names and passed between screens as a
 * Parcelable. writeToParcel and Creator.createFromParcel must keep exactly the same field order.
 * The coordinates go as a 1 or 0 flag, followed by two doubles only when the flag is 1.
 * Creator.newInstance also builds an unsaved address, with no id, from an address search result.
 */
package com.foodsoul.data.dto.address

import android.os.Parcel
import android.os.Parcelable
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.google.gson.annotations.SerializedName

/** A delivery address of the client; saved on the server once it has an [id]. */
data class Address(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("type") var type: AddressType? = null,
    @SerializedName("street") var street: String? = null,
    @SerializedName("home") var home: String? = null,
    @SerializedName("housing") var housing: String? = null,
    @SerializedName("apartment") var apartment: String? = null,
    @SerializedName("entrance") var entrance: String? = null,
    @SerializedName("entrance_code") var entranceCode: String? = null,
    @SerializedName("floor") var floor: String? = null,
    @SerializedName("zip_code") var zipCode: String? = null,
    @SerializedName("comment") var comment: String? = null,
    @SerializedName("geo_coords") var geoCoords: GeoCoordinates? = null,
) : Parcelable {

    /** Street and house are known. */
    val isComplete: Boolean
        get() = !street.isNullOrBlank() && !home.isNullOrBlank()

    /** One line: street, house, housing, apartment. */
    val addressString: String
        get() = listOf(street, home, housing, apartment)
            .filter { !it.isNullOrBlank() }
            .joinToString(", ")

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue keeps a null id. It is read back with readValue and a nullable cast.
        dest.writeValue(id)
        dest.writeString(name)
        // The type is stored by its enum name and restored with valueOf. A null type is written as
        // a null string and read back as null.
        dest.writeString(type?.name)
        dest.writeString(street)
        dest.writeString(home)
        dest.writeString(housing)
        dest.writeString(apartment)
        dest.writeString(entrance)
        dest.writeString(entranceCode)
        dest.writeString(floor)
        dest.writeString(zipCode)
        dest.writeString(comment)
        // The flag tells the reader whether two doubles follow. An address with no point writes
        // only 0.
        dest.writeInt(if (geoCoords != null) 1 else 0)
        geoCoords?.let {
            dest.writeDouble(it.latitude)
            dest.writeDouble(it.longitude)
        }
    }

    /** Parcelable creator; also makes an address from an address search result. */
    class Creator : Parcelable.Creator<Address> {

        /**
         * Kotlin evaluates the arguments in the written order, so fields are read in the same
         * order writeToParcel wrote them. The two coordinate doubles are also read in their
         * written order.
         */
        override fun createFromParcel(source: Parcel): Address = Address(
            id = source.readValue(Address::class.java.classLoader) as Int?,
            name = source.readString(),
            type = source.readString()?.let { AddressType.valueOf(it) },
            street = source.readString(),
            home = source.readString(),
            housing = source.readString(),
            apartment = source.readString(),
            entrance = source.readString(),
            entranceCode = source.readString(),
            floor = source.readString(),
            zipCode = source.readString(),
            comment = source.readString(),
            geoCoords = if (source.readInt() == 1) GeoCoordinates(source.readDouble(), source.readDouble()) else null,
        )

        /**
         * Array of nulls of the requested size, as Parcelable arrays need.
         */
        override fun newArray(size: Int): Array<Address?> = arrayOfNulls(size)

        /** A new (unsaved) address at the street, house and point of [geoAddress]. */
        fun newInstance(geoAddress: GeoAddress): Address = Address(
            street = geoAddress.street,
            home = geoAddress.house,
            geoCoords = GeoCoordinates(
                geoAddress.latitude.toDoubleOrNull() ?: 0.0,
                geoAddress.longitude.toDoubleOrNull() ?: 0.0,
            ),
        )
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable mechanism
         * looks for it.
         */
        @JvmField
        val CREATOR = Creator()
    }
}
