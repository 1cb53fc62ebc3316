/*
 * Sends feedback with a photo as a multipart call: the image file is decoded, passed through
 * rotateByExif, re-encoded as JPEG bytes and attached beside the text, status and order id.
 */
package api.request

import android.graphics.BitmapFactory
import app.geo.BitmapUtils
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.SendFeedBackResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.Locale

class SendFeedbackWithPhotoRequest(
    private val text: String, private val status: FeedBackType,
    private val imageFile: File, private val orderId: String) : BaseCommand<SendFeedBackResponse>(SendFeedBackResponse::class.java)
{
    override fun execute(): SendFeedBackResponse {
        // decodeFile returns null for a missing or unreadable file, and that null is passed
        // straight on.
        val source = BitmapFactory.decodeFile(imageFile.absolutePath)
        val rotatedImage = BitmapUtils.rotateByExif(source, imageFile)
        val image = BitmapUtils.toJpegBytes(rotatedImage)
        val requestFile: RequestBody = RequestBody.create ("image/*".toMediaTypeOrNull(), image)
        // The part uses the field name "photo" and the file's own name.
        val body: MultipartBody.Part = MultipartBody.Part.createFormData("photo", imageFile.name, requestFile)

        // The status is lowercased with Locale.US exactly as in the text-only feedback request; a
        // null body throws.
        return api.sendFeedbackWithPhoto(text, status.name.lowercase(Locale.US), orderId, body).execute().body()!!
    }
}
