/*
 * Offers a chooser dialog for taking a photo with the camera, picking one from the gallery, or
 * removing the current image, with each source gated behind its runtime permission. Once
 * permission is granted, an intent goes out through the host-supplied launcher with a request
 * code. The host must route its activity result back into onActivityResult, which turns it into a
 * File. Camera captures are written into a file created before launch and kept in pendingFile
 * until the result arrives. Denials lead to a rationale dialog that can retry, or to a dialog that
 * opens app settings.
 */
package app.order

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.android.ext.ResourceUtils
import app.android.ext.openAppSettings
import app.android.ext.showSingleTimeDialog
import app.geo.BitmapUtils
import app.permission.PermissionChecks
import app.permission2.PermissionRequest
import dialog.addButton
import dialog.addCancelButton
import dialog.addPositiveButton
import ru.foodsoul.c7802.R
import java.io.File

/**
 * Handles photo selection from gallery and camera with permission flow.
 * Manages permission requests and dialog display.
 */
class PhotoPickerHelper(
    val context: Context,
    private val storagePermission: PermissionRequest,
    private val cameraPermission: PermissionRequest
) {

    /**
     * Set only in launchCamera, before the intent fires, and not reset after onActivityResult
     * returns it. A later camera result with no new launch yields the same file.
     */
    private var pendingFile: File? = null

    /**
     * When null, launchCamera and launchGallery return without opening anything, so it must be set
     * before the dialog is used.
     */
    private var intentLauncher: ((Intent, Int) -> Unit)? = null

    /**
     * Only ever invoked with null, by the delete button; picked or captured files come back
     * through onActivityResult's return value instead.
     */
    private var fileCallback: ((File?) -> Unit)? = null

    fun setIntentLauncher(launcher: (Intent, Int) -> Unit) {
        intentLauncher = launcher
    }

    fun setFileCallback(callback: (File?) -> Unit) {
        fileCallback = callback
    }

    /**
     * The delete option appears only when hasFile is exactly true; the default null and false both
     * hide it. The camera option is offered only on devices reporting any camera.
     */
    fun showImageSourceDialog(hasFile: Boolean? = null) {
        showSingleTimeDialog(context) {
            if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                addButton(ResourceUtils.getString(R.string.feedback_load_image_camera)) {
                    requestCameraPermission()
                }
            }
            addButton(ResourceUtils.getString(R.string.open_galery)) {
                requestGalleryPermission()
            }
            if (hasFile == true) {
                addButton(ResourceUtils.getString(R.string.feedback_delete_image)) {
                    fileCallback?.invoke(null)
                }
            }
            addCancelButton { }
        }
    }

    private fun requestCameraPermission() {
        // If permission is already granted, the camera opens directly, with no listener registered
        // and no prompt.
        if (PermissionChecks.isAllGranted(cameraPermission.currentResults())) {
            launchCamera()
            return
        }
        // The listener is registered before requestResults so the answer is caught. Permanent
        // denial goes straight to the settings dialog. A rationale case offers a retry (recursing
        // into this method) or, on cancel, settings. Any other denied outcome does nothing.
        cameraPermission.onResult { results ->
            if (PermissionChecks.isAllGranted(results)) {
                launchCamera()
            } else if (PermissionChecks.hasPermanentDenial(results)) {
                showCameraSettingsDialog()
            } else if (PermissionChecks.shouldShowRationale(results)) {
                showSingleTimeDialog(context, titleRes = R.string.permission_camera) {
                    addPositiveButton { requestCameraPermission() }
                    addCancelButton { showCameraSettingsDialog() }
                }
            }
        }
        cameraPermission.requestResults()
    }

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            showSingleTimeDialog(context, titleRes = R.string.error_no_camera) {
                addPositiveButton { }
            }
            return
        }
        val photoFile = BitmapUtils.createCameraPhotoFile(context)
        // Stored before launch so onActivityResult can return it; the camera app writes into this
        // file through the content URI passed as EXTRA_OUTPUT.
        pendingFile = photoFile
        val photoURI = FileProvider.getUriForFile(context, "com.example.app.fileprovider", photoFile)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        val callback = intentLauncher
        if (callback != null) {
            callback(intent, REQUEST_CODE_CAMERA)
        }
    }

    /**
     * Mirrors requestCameraPermission, using the storage permission and the gallery dialogs.
     */
    private fun requestGalleryPermission() {
        if (PermissionChecks.isAllGranted(storagePermission.currentResults())) {
            launchGallery()
            return
        }
        storagePermission.onResult { results ->
            if (PermissionChecks.isAllGranted(results)) {
                launchGallery()
            } else if (PermissionChecks.hasPermanentDenial(results)) {
                showGallerySettingsDialog()
            } else if (PermissionChecks.shouldShowRationale(results)) {
                showSingleTimeDialog(context, titleRes = R.string.permission_read_external_storage_gallery) {
                    addPositiveButton { requestGalleryPermission() }
                    addCancelButton { showGallerySettingsDialog() }
                }
            }
        }
        storagePermission.requestResults()
    }

    private fun launchGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        val callback = intentLauncher
        if (callback != null) {
            callback(intent, REQUEST_CODE_GALLERY)
        }
    }

    /**
     * For the gallery, the picked URI is resolved to a local file. A missing URI returns null
     * silently, while an unresolvable URI or a non-regular file shows an error dialog first. For
     * the camera, it returns the file prepared in launchCamera. Unknown request codes and any
     * non-OK result, such as a cancel, return null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): File? {
        return when {
            requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK -> {
                val uri = data?.data ?: return null
                val file = BitmapUtils.getFileFromUri(context, uri)
                if (file == null || !file.isFile) {
                    showSingleTimeDialog(context, titleRes = R.string.error_adding_image) {
                        addPositiveButton { }
                    }
                    return null
                }
                file
            }
            requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK -> pendingFile
            else -> null
        }
    }

    private fun showCameraSettingsDialog() {
        showSingleTimeDialog(context, titleRes = R.string.permission_camera_settings) {
            addPositiveButton { context.openAppSettings() }
            addCancelButton { }
        }
    }

    private fun showGallerySettingsDialog() {
        showSingleTimeDialog(context, titleRes = R.string.permission_read_external_storage_gallery_settings) {
            addPositiveButton { context.openAppSettings() }
            addCancelButton { }
        }
    }

    companion object {
        /**
         * These codes tell the two launches apart in onActivityResult.
         */
        private const val REQUEST_CODE_GALLERY = 146
        private const val REQUEST_CODE_CAMERA = 147
    }
}
