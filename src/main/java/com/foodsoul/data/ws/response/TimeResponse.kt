package com.foodsoul.data.ws.response

import com.google.gson.annotations.SerializedName

/** Server time check: how far the device clock is from the server's. */
class TimeResponse : BaseResponse<TimeResponse.Data>() {

    /** Server time minus the device time sent with the request, in seconds. */
    class Data(
        @SerializedName("difference_in_time")
        val differenceInTime: Long? = null
    )
}
