package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.about.About

/** The "about" page of the chain: contacts, work time, social networks. */
class AboutResponse : BaseResponse<About>() {

    val about: About?
        get() = data
}
