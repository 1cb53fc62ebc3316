/*
 * Uploads an image file as multipart after decoding it, passing it through rotateByExif and
 * re-encoding it as JPEG bytes.
 */
package api.request

import android.graphics.BitmapFactory
import app.geo.BitmapUtils
import com.foodsoul.data.ws.response.SuccessResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class UploadImageRequest(private val imageFile: File) : BaseCommand<SuccessResponse>(SuccessResponse::class.java) {

    override fun execute(): SuccessResponse {
        val source = BitmapFactory.decodeFile(imageFile.absolutePath)
        val rotatedImage = BitmapUtils.rotateByExif(source, imageFile)
        val image = BitmapUtils.toJpegBytes(rotatedImage)
        val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), image)
        val fileName = imageFile.name
        // This endpoint uses the form field "image", not "photo".
        val body = MultipartBody.Part.createFormData("image", fileName, requestFile)

        // The file name is sent twice, as a separate argument and as the part's file name; a null
        // body throws.
        return api.uploadImage(fileName, body).execute().body()!!
    }
}
