package app.location2

import com.foodsoul.data.dto.locations.District
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.locations.LocationModelType
import ru.foodsoul.c7802.R

object DistrictLookup {

    fun findDistrict(modelId: String?, items: List<District>?): District? {
        if (modelId == null || items == null) return null
        for (item in items) {
            if ("${item.id}" == modelId) return item
        }
        return null
    }

    fun toLocationModel(district: District): LocationModel {
        return LocationModel(
            "${district.id}",
            LocationModelType.DISTRICT,
            R.drawable.ic_map,
            district.name
        )
    }
}
