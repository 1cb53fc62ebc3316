/*
 * Submits a job application for a vacancy as one multipart call: it decodes the photo file,
 * re-encodes it as JPEG bytes and sends it with the form fields. The four messenger flags are
 * turned into "1"/"0" strings before sending. Everything runs synchronously inside execute.
 */
package api.request

import android.graphics.BitmapFactory
import app.geo.BitmapUtils
import com.foodsoul.data.ws.response.NewCandidateResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class AddCandidateRequest(private val vacancyId: String,
                          private val imageFile: File,
                          private val name: String,
                          private val phone: String,
                          private val dateOfBirth: String,
                          private val gender: String,
                          private val education: String,
                          private val email: String,
                          private val message: String,
                          private val isTelegram: Boolean,
                          private val isWhatsapp: Boolean,
                          private val isViber: Boolean,
                          private val isFacebook: Boolean
) : BaseCommand<NewCandidateResponse>(NewCandidateResponse::class.java) {

    override fun execute(): NewCandidateResponse {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
        // that null is passed on.
        val source = BitmapFactory.decodeFile(imageFile.absolutePath)
        val rotatedImage = BitmapUtils.rotateByExif(source, imageFile)

        // The bitmap returned by rotateByExif, not the raw decode, is what gets encoded and
        // uploaded.
        val image = BitmapUtils.toJpegBytes(rotatedImage)

        val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), image)
        // The part is sent under the form field "photo" and keeps the original file name.
        val body = MultipartBody.Part.createFormData("photo", imageFile.name, requestFile)

        return api.addCandidate(
            vacancyId = vacancyId,
            name = name,
            phone = phone,
            email = email,
            message = message,
            telegram = when (isTelegram) {
                true -> "1"
                false -> "0"
            },
            whatsapp = when (isWhatsapp) {
                true -> "1"
                false -> "0"
            },
            viber = when (isViber) {
                true -> "1"
                false -> "0"
            },
            facebook = when (isFacebook) {
                true -> "1"
                false -> "0"
            },
            dateOfBirth = dateOfBirth,
            gender = gender,
            education = education,
            photo = body
        ).execute().body()!!
    }
}
