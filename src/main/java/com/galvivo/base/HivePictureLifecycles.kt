package com.galvivo.base

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.galvivo.ResultAPI
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/*
 * The HiveUiActivity screens of HivePicture: each starts the system's picker for a result and
 * hands what was picked to the listener, once, then closes.
 */

private const val REQUEST_CODE_PICK = 0xCA01

/** a picker screen: [pick] starts the picker, [deliver] takes the activity's result (null: cancelled or failed) */
private abstract class PickerLifecycle(private val pick: Intent) : OnActivityLifecycle() {
    private var delivered = false

    abstract fun deliver(activity: Activity, data: Intent?)

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) return
        activity.startActivityForResultCatching(pick, REQUEST_CODE_PICK) { finish(activity, null) }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_PICK) finish(activity, data?.takeIf { resultCode == Activity.RESULT_OK && it.data != null })
    }

    override fun onDestroy(activity: Activity) {
        if (!isRecreated() && !delivered) {
            delivered = true
            deliver(activity, null)
        }
    }

    private fun finish(activity: Activity, data: Intent?) {
        if (delivered) return
        delivered = true
        deliver(activity, data)
        activity.finish()
    }
}

internal fun pictureFromChooserLifecycle(listener: HivePicture.ChooserResultListener): OnActivityLifecycle =
    object : PickerLifecycle(Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), null)) {
        override fun deliver(activity: Activity, data: Intent?) {
            if (data == null) listener.onChooserResult(ResultAPI(-6, ResultAPI.Code.CommonUnknown, "nothing chosen"), null)
            else listener.onChooserResult(ResultAPI(), data.data)
        }
    }

private fun pictureLifecycle(pick: Intent, listener: HivePicture.HivePictureResultListener, maxLongSize: Int, outputFileType: String, quality: Int): OnActivityLifecycle =
    object : PickerLifecycle(pick) {
        override fun deliver(activity: Activity, data: Intent?) {
            val uri = data?.data
            if (uri == null) {
                listener.onHivePictureResult(ResultAPI(-6, ResultAPI.Code.CommonUnknown, "no picture picked"), null)
                return
            }
            runCatching { HivePicture.getPictureCallback(activity, uri, maxLongSize, outputFileType, quality) }
                .onSuccess { listener.onHivePictureResult(ResultAPI(), it) }
                .onFailure {
                    LoggerImpl.w("[HivePicture] $uri : $it")
                    listener.onHivePictureResult(ResultAPI(-99, ResultAPI.Code.CommonUnknown, it.toString()), null)
                }
        }
    }

internal fun pictureFromGalleryLifecycle(listener: HivePicture.HivePictureResultListener, maxLongSize: Int, outputFileType: String, quality: Int) =
    pictureLifecycle(Intent(Intent.ACTION_PICK).setType("image/*"), listener, maxLongSize, outputFileType, quality)

internal fun pictureFromPhotoPickerLifecycle(listener: HivePicture.HivePictureResultListener, maxLongSize: Int, outputFileType: String, quality: Int) =
    pictureLifecycle(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Intent(MediaStore.ACTION_PICK_IMAGES) else Intent(Intent.ACTION_PICK).setType("image/*"),
        listener, maxLongSize, outputFileType, quality)
