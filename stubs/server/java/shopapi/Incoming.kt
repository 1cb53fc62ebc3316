// Stand-in for the FoodSoul shop API: part of the in-memory server that the tests and the README example start.
package shopapi

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * One request the app sent, as the server keeps it: [endpoint] is the path after "api/shop/v28/" (the tenant
 * before it is ignored) or, for the server's own pages (geocoder, payment return, images), the whole path.
 * A multipart body is kept as [body] = a JSON object of its text parts (Retrofit's Gson converter sends them
 * JSON-quoted; they are decoded) and [files] = its file parts by part name.
 */
class Incoming(
    val method: String,
    val endpoint: String,
    /** The path up to and including "api/shop/v28/", or "/" for the server's own pages. */
    val apiPrefix: String,
    val isApi: Boolean,
    val query: Map<String, String>,
    val headers: Headers,
    val body: String,
    val files: Map<String, ByteArray> = emptyMap(),
    /** File names of [files] as sent. */
    val fileNames: Map<String, String> = emptyMap(),
) {
    /** The body as a JSON object; empty when it is not one. */
    val json: JsonObject by lazy {
        runCatching { JsonParser.parseString(body) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
    }

    fun header(name: String): String? = headers[name]

    override fun toString(): String = "$method $endpoint $query $body"

    companion object {
        private const val API_ROOT = "api/shop/v28/"

        fun from(request: RecordedRequest): Incoming {
            val url = request.requestUrl!!
            val path = url.encodedPath
            val at = path.indexOf(API_ROOT)
            val query = url.queryParameterNames.associateWith { url.queryParameter(it).orEmpty() }
            val bytes = request.body.readByteArray()
            val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()
                ?.takeIf { it.type == "multipart" }?.parameter("boundary")
            val isApi = at >= 0
            val endpoint = if (isApi) path.substring(at + API_ROOT.length).trim('/') else path.trim('/')
            val prefix = if (isApi) path.substring(0, at + API_ROOT.length) else "/"
            if (boundary == null) {
                return Incoming(request.method.orEmpty(), endpoint, prefix, isApi, query, request.headers, String(bytes))
            }
            val texts = JsonObject()
            val files = mutableMapOf<String, ByteArray>()
            val fileNames = mutableMapOf<String, String>()
            MultipartReader(Buffer().write(bytes), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val content = part.body.readByteArray()
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = attribute(disposition, "name") ?: continue
                    val fileName = attribute(disposition, "filename")
                    if (fileName != null) {
                        files[name] = content
                        fileNames[name] = fileName
                    } else {
                        texts.addProperty(name, decodeText(String(content), part.headers["Content-Type"]))
                    }
                }
            }
            return Incoming(
                request.method.orEmpty(), endpoint, prefix, isApi, query, request.headers, texts.toString(), files, fileNames,
            )
        }

        private fun attribute(disposition: String, name: String): String? =
            Regex("""(?:^|;)\s*$name="([^"]*)"""").find(disposition)?.groupValues?.get(1)

        /** A part sent through the Gson converter is a JSON string ("\"text\""): its text. */
        private fun decodeText(text: String, contentType: String?): String {
            if (contentType?.contains("json") != true) return text
            val value = runCatching { JsonParser.parseString(text) }.getOrNull() ?: return text
            return if (value.isJsonPrimitive) value.asString else text
        }
    }
}
