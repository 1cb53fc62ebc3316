package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.Notification

/** One page of the push notification history. */
class NotificationResponse : BaseResponse<List<Notification>>() {

    val notifications: List<Notification>?
        get() = data
}
