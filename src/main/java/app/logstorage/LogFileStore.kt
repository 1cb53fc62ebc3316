package app.logstorage

import com.foodsoul.domain.App
import org.json.JSONObject
import java.io.File

/** Reads, writes and deletes the app's JSON log files (such as error reports) in its files dir. */
object LogFileStore {

    private fun file(name: String) = File(App.instance.filesDir, name)

    @JvmStatic
    fun readJsonFile(name: String, deleteOnError: Boolean): JSONObject? = try {
        JSONObject(file(name).readText())
    } catch (e: Exception) {
        if (deleteOnError) file(name).delete()
        null
    }

    @JvmStatic
    fun writeFile(name: String, content: String?) {
        content?.let { runCatching { file(name).writeText(it) } }
    }

    @JvmStatic
    fun deleteFile(name: String) {
        file(name).delete()
    }
}
