package com.galvivo.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/*
 * The screens HivePicture opens in a HiveUiActivity: the system's picker for an image (gallery, photo
 * picker) or for any file (chooser); the picked image comes back as Base64, as the camera's does.
 */

private const val REQUEST_CODE_PICK = 0xCA01

/** the picker started by [intent]; [picked] gets the answer once, or a cancel when the screen goes */
private open class PickLifecycle(
    private val intent: () -> Intent,
    private val picked: (activity: Activity, resultCode: Int, data: Intent?) -> Unit,
    private val failed: (ResultAPI) -> Unit,
) : OnActivityLifecycle() {
    private var isInProgress = true

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        try {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent(), REQUEST_CODE_PICK)
        } catch (e: Exception) {
            isInProgress = false
            failed(ResultAPI(-99, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, e.localizedMessage))
            activity.finish()
        }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE_PICK) return
        isInProgress = false
        picked(activity, resultCode, data)
        activity.finish()
    }

    override fun onDestroy(activity: Activity) {
        if (isInProgress) failed(ResultAPI(-6, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, "HiveUiActivity destroy"))
    }
}

private fun imageLifecycle(
    intent: () -> Intent, listener: HivePicture.HivePictureResultListener, maxLongSize: Int, outputFileType: String, quality: Int,
): OnActivityLifecycle = PickLifecycle(intent, { activity, resultCode, data ->
    val uri = data?.data
    if (resultCode != Activity.RESULT_OK || uri == null) {
        listener.onHivePictureResult(ResultAPI(-6, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera), null)
    } else {
        try {
            listener.onHivePictureResult(ResultAPI(), HivePicture.getPictureCallback(activity, uri, maxLongSize, outputFileType, quality))
        } catch (e: Exception) {
            LoggerImpl.w("Picture pick Failed : ${e.localizedMessage}")
            listener.onHivePictureResult(ResultAPI(-99, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, e.localizedMessage), null)
        }
    }
}, { listener.onHivePictureResult(it, null) })

internal fun pictureFromGalleryLifecycle(listener: HivePicture.HivePictureResultListener, maxLongSize: Int, outputFileType: String, quality: Int) =
    imageLifecycle({ Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*") }, listener, maxLongSize, outputFileType, quality)

internal fun pictureFromPhotoPickerLifecycle(listener: HivePicture.HivePictureResultListener, maxLongSize: Int, outputFileType: String, quality: Int) =
    imageLifecycle({
        if (Build.VERSION.SDK_INT >= 33) Intent(MediaStore.ACTION_PICK_IMAGES).setType("image/*")
        else Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
    }, listener, maxLongSize, outputFileType, quality)

internal fun pictureFromChooserLifecycle(listener: HivePicture.ChooserResultListener): OnActivityLifecycle =
    PickLifecycle({ Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), null) }, { _, resultCode, data ->
        if (resultCode == Activity.RESULT_OK && data?.data != null) listener.onChooserResult(ResultAPI(), data.data)
        else listener.onChooserResult(ResultAPI(-6, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera), null)
    }, { listener.onChooserResult(it, null) })
