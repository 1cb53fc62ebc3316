package com.foodsoul.data.ws.response

/** Reuse check of non-reusable special offers: offer id to "true" when the client may use it again. */
class CheckOffersReuseResponse : BaseResponse<Map<String, String>>()
