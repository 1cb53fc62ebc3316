/*
 * Keeps the user's phone, address and form values. Form values are keyed by the name of each
 * TextDataModelName constant, and clear resets all three.
 */
package com.foodsoul.data.dto

import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.textdata.TextDataModelName

/** Values the user typed in forms, kept between orders. */
class User {
    var phone: String? = null
    var address: Address = Address()
    private val data: MutableMap<String, String> = mutableMapOf()

    fun setData(name: TextDataModelName, value: String) {
        // Setting the same name again replaces the earlier value.
        data[name.name] = value
    }

    fun getData(name: TextDataModelName): String? = data[name.name]

    fun clear() {
        phone = null
        address = Address()
        data.clear()
    }
}
