/*
 * Fetches the documents list and returns the parsed body; a null body throws at the !! assertion.
 */
package api.request

import com.foodsoul.data.ws.response.DocumentsResponse

class DocumentsCommand :
        BaseCommand<DocumentsResponse>(DocumentsResponse::class.java) {

    override fun execute(): DocumentsResponse {
        return api.documents.execute().body()!!
    }
}
