package com.foodsoul.data.ws.response

/** The chain's legal documents; the app reads no payload from it. */
class DocumentsResponse : BaseResponse<Any>()
