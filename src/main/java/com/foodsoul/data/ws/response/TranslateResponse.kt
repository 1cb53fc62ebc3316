package com.foodsoul.data.ws.response

/** Server overrides of the app's strings for the current language: string resource name to text. */
class TranslateResponse : BaseResponse<Map<String, String>>()
