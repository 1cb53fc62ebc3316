package com.foodsoul.data.dto.locations

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A country the chain works in, with its cities and regional formats. */
data class Country(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("name") val name: String? = null,
    /** Flag emoji shown before the name. */
    @SerializedName("flag") val flag: String? = null,
    /** Tenant zone of the country's shop API. */
    @SerializedName("zone") val zone: String? = null,
    @SerializedName("cities") val cityList: List<City>? = null,
    @SerializedName("format") val format: CountryFormat? = null,
    @SerializedName("currency") val currency: Currency? = null,
    @SerializedName("bonus_currency") val bonusCurrency: CurrencyText? = null,
    @SerializedName("phone_rule") val phoneRule: PhoneRule? = null,
) : Serializable
