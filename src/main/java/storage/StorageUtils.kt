/*
 * Chooses where app files are stored; the no-backup directory is always used because the check
 * returns true.
 */
package storage

import android.content.Context
import java.io.File

internal object StorageUtils {
    @JvmStatic
    fun getStorageDir(context: Context): File {
        return if (shouldUseNoBackupDir()) context.noBackupFilesDir else context.filesDir
    }

    @JvmStatic
    fun shouldUseNoBackupDir(): Boolean {
        return true
    }
}
