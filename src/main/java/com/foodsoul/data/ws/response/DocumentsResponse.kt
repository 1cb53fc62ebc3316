/*
 * Exposes the envelope's data as the list of legal documents.
 */
package com.foodsoul.data.ws.response

import com.foodsoul.data.dto.Document

/** The chain's legal documents. */
class DocumentsResponse : BaseResponse<List<Document>>() {

    val documents: List<Document>?
        get() = data
}
