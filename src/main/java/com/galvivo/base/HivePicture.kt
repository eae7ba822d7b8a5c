/*
 * Runs picture-picking flows by handing the most recent activity and a lifecycle object to
 * HiveUiActivity, then reports the outcome to a listener. The camera flow writes the capture to a
 * temporary file and turns it into a Base64 string through getPictureCallback. getPictureCallback
 * reads the bounds and orientation from a content or file URI and downscales large images while
 * decoding. It then rotates the bitmap upright and compresses it to JPEG, PNG or WEBP. On success
 * the listener gets a default ResultAPI and the string; on failure it gets an error ResultAPI and
 * null.
 */
package com.galvivo.base

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.DisplayMetrics
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.math.min

/**
 * A utility class for getting user pictures.
 */
object HivePicture {

    /**
     * In the camera flow this is called exactly once: either with a default ResultAPI and the
     * Base64 image text, or with a failure ResultAPI (-99 for errors, -6 for cancel) and a null
     * string.
     */
    interface HivePictureResultListener {
        fun onHivePictureResult(result: ResultAPI, base64encodeString: String?)
    }

    interface ChooserResultListener {
        fun onChooserResult(result: ResultAPI, uri: Uri?)
    }
    /**
     * Function to get the photo from Gallery
     * @param maxLongSize {@link Int} The maximum long side length of the image
     * @param outputFileType {@link String} Specifies the type of image file to print. JPG or PNG(Default JPG)
     * @param quality {@link Int} 0 ~ 100 image quality
     * @param listener image get result
     */
    @Deprecated(message = "Override function", replaceWith = ReplaceWith("getPictureFromPhotoPicker"))
    fun getPictureFromGallery(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        // Nothing happens until HiveUiActivity starts; the gallery lifecycle's callbacks do all
        // the work and call the listener.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), pictureFromGalleryLifecycle(listener, maxLongSize, outputFileType, quality))
    }

    /**
     * Function to get the photo from Camera
     * @param maxLongSize {@link Int} The maximum long side length of the image
     * @param outputFileType {@link String} Specifies the type of image file to print. JPG or PNG(Default JPG)
     * @param quality {@link Int} 0 ~ 100 image quality
     * @param listener image get result
     */
    fun getPictureFromCamera(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        // This anonymous lifecycle holds the state shared by onCreate, onActivityResult and
        // onDestroy, so each camera request gets its own temporary file and flag.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
            // onActivityResult below never compares requestCode with this value, so any result the
            // host activity receives is handled as the camera result.
            private val REQUEST_CODE_PICK_FROM_CAMERA = 0xCA00
            lateinit var imageTemp: File
            lateinit var mImageCaptureUri: Uri
            // The flag starts true so that destroying the activity before any result reports a
            // failure. Both the onCreate error path and onActivityResult clear it, so the listener
            // is not called twice.
            private var isInProgress = true

            @Suppress("DEPRECATION")
            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                try {
                    // Any exception from creating the file, mapping it through FileProvider or
                    // starting the camera goes to the catch block below.
                    imageTemp = File.createTempFile("tmp_", ".jpeg", activity.getExternalFilesDir(null))
                    // The content URI uses the "<package>.provider" authority so the camera app
                    // can write to the app's file; it is passed as EXTRA_OUTPUT.
                    mImageCaptureUri = FileProvider.getUriForFile(
                        activity,
                        "${activity.applicationContext.packageName}.provider",
                        imageTemp
                    )
                    // This is only a fallback; onActivityResult deletes the file explicitly.
                    imageTemp.deleteOnExit()

                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
                    activity.startActivityForResult(intent, REQUEST_CODE_PICK_FROM_CAMERA)
                } catch (e: Exception) {
                    // The flag is cleared before finish() so that the resulting onDestroy does not
                    // send a second failure.
                    isInProgress = false
                    e.printStackTrace()
                    Toast.makeText(activity, Resource.getString("hive_social_allow_camera_album"), Toast.LENGTH_SHORT).show()
                    listener.onHivePictureResult(
                        ResultAPI(-99, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, e.localizedMessage),
                        null
                    )
                    activity.finish()
                }
            }

            override fun onDestroy(activity: Activity) {
                if (isInProgress) {
                    listener.onHivePictureResult(
                        ResultAPI(-99, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, "HiveUiActivity destroy"),
                        null
                    )
                }
                super.onDestroy(activity)
            }

            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                // Clearing the flag first means the finish() at the end does not make onDestroy
                // report an extra failure.
                isInProgress = false
                mImageCaptureUri = Uri.fromFile(imageTemp)
                val sb = StringBuilder()
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        sb.append(getPictureCallback(activity, mImageCaptureUri, maxLongSize, outputFileType, quality))
                        listener.onHivePictureResult(ResultAPI(), sb.toString())
                    } catch (e: Exception) {
                        LoggerImpl.w("Camera Capture Failed : ${e.localizedMessage}")
                        listener.onHivePictureResult(
                            ResultAPI(-99, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera, e.localizedMessage),
                            null
                        )
                    }
                } else {
                    LoggerImpl.d(null, "Camera Capture Canceled : ")
                    // A non-OK result code, usually the user backing out of the camera, is
                    // reported as -6 rather than -99.
                    listener.onHivePictureResult(ResultAPI(-6, ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera), null)
                }
                // The temporary file is deleted whatever the outcome; the file URI's path is the
                // file's absolute path.
                val uripath = mImageCaptureUri.path
                uripath?.run {
                    val file = File(uripath)
                    LoggerImpl.d("file.exists() : ${file.exists()}")
                    LoggerImpl.d("file.delete() : ${file.delete()}")
                }
                activity.finish()
            }
        })
    }

    /**
     * Function to get the file from Chooser
     * @param listener image chooser result
     */
    fun getPictureFromChooser(listener: ChooserResultListener) {
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), pictureFromChooserLifecycle(listener))
    }

    /**
     * Launch the photo picker and allow the user to choose a single media item.
     * @param maxLongSize {@link Int} The maximum long side length of the image
     * @param outputFileType {@link String} Specifies the type of image file to print. JPG or PNG(Default JPG)
     * @param quality {@link Int} 0 ~ 100 image quality
     * @param listener image get result
     */
    fun getPictureFromPhotoPicker(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), pictureFromPhotoPickerLifecycle(listener, maxLongSize, outputFileType, quality))
    }

    /**
     * Throws when the scheme is neither content nor file, when the MediaStore query returns no
     * cursor, or when the final decode yields no bitmap.
     */
    @Throws(Exception::class)
    internal fun getPictureCallback(activity: Activity, uri: Uri, maxLongSize: Int, outputFileType: String, quality: Int): String {
        LoggerImpl.d(uri.toString())
        // This value is in degrees. The content branch reads the MediaStore ORIENTATION column
        // directly, while the file branch converts the EXIF tag.
        var orientation = 0
        val options = BitmapFactory.Options()
        val contentResolver = activity.contentResolver
        val scheme = uri.scheme
        if (scheme != null && scheme.contains("content")) {
            val projection = arrayOf(
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT
            )
            // Granting a persistable permission throws when the URI was not granted as
            // persistable; runCatching ignores that failure.
            kotlin.runCatching { contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            // The SIZE and MIME_TYPE values are read and then discarded. getColumnIndexOrThrow
            // still makes the call fail if a column is missing.
            contentResolver.query(uri, projection, null, null, null)?.use {
                it.moveToFirst()
                it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
                it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE))
                orientation = it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION))
            } ?: throw Exception("not found image.")
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels.
            if (options.outWidth == 0 || options.outHeight == 0) {
                val ims = contentResolver.openInputStream(uri)
                ims?.use {
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(it, null, options) //image info
                }
            }
        } else if (scheme != null && scheme.contains("file")) {
            // BitmapFactory sets outWidth and outHeight to -1 when it cannot decode the file, and
            // the EXIF width and length then fill them in.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(uri.path, options) //image info
            val path = uri.path
            if (path != null) {
                val ei = ExifInterface(path)
                orientation = getDegreeFromOrientation(
                    ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                )
                val tw = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                val th = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                if (options.outWidth == -1) {
                    options.outWidth = tw
                }
                if (options.outHeight == -1) {
                    options.outHeight = th
                }
            }
        } else {
            throw Exception("unknown uri scheme.$uri")
        }
        LoggerImpl.d("Bitmap original w : ${options.outWidth} h :${options.outHeight}")
        val w_bitmap = options.outWidth
        val h_bitmap = options.outHeight
        // The long side is clamped to 1..8192. For example, with maxLongSize 1024 and a 4000x3000
        // image, scaleSize is min(0.256, 0.341) = 0.256.
        val max_size = maxLongSize.coerceAtMost(8192).coerceAtLeast(1).toFloat()
        val scaleSize = min((max_size / w_bitmap), (max_size / h_bitmap))

        // Images that already fit get scaleSize >= 1 and decode at their native size, so they are
        // never enlarged.
        if (scaleSize < 1.0f) {
            // The density ratio drives the scaling during decode. A large inDensity keeps the
            // integer target precise: 10000 * 0.256 gives 2560, so 4000x3000 decodes to 1024x768.
            options.inDensity = 10000 //Force higher Density value
            @Suppress("DEPRECATION")
            options.inTargetDensity = (options.inDensity.toFloat() * scaleSize).toInt()
        }
        options.inJustDecodeBounds = false
        // A new stream is opened because the bounds pass already used up the earlier one.
        val inputStream = contentResolver.openInputStream(uri)
        @Suppress("DEPRECATION")
        val dounBitmap = BitmapFactory.decodeStream(inputStream, null, options)
        inputStream?.close()
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        if (dounBitmap == null) throw Exception("invalid bitmap.")
        @Suppress("DEPRECATION")
        dounBitmap.setDensity(dm.densityDpi)
        LoggerImpl.d(
            "Bitmap (w:${dounBitmap.width}, h:${dounBitmap.height}) ${dounBitmap.rowBytes * dounBitmap.height} bytes, Density : ${
                dounBitmap.density
            } Picture Orientation is $orientation"
        )
        // Rotation is applied only for a non-zero orientation. NO_WRAP produces Base64 with no
        // line breaks.
        return Base64.encode((if (orientation != 0) getRotatedBitmap(dounBitmap, orientation) else dounBitmap)
            .run { getByteArrFromBitmap(this, outputFileType, quality) }, Base64.NO_WRAP).decodeToString()
    }

    /**
     * The file type is matched without regard to case, so "png", "Jpg" or "webp" all work. A blank
     * or unknown type falls back to JPEG, and quality is clamped, so 150 becomes 100.
     */
    private fun getByteArrFromBitmap(bitmap: Bitmap?, outputFileType: String, quality: Int): ByteArray? {
        val fileType = when {
            outputFileType.isNotBlank() -> when (outputFileType.uppercase(Locale.US)) {
                "PNG" -> Bitmap.CompressFormat.PNG
                "WEBP" -> Bitmap.CompressFormat.WEBP
                "JPEG", "JPG" -> Bitmap.CompressFormat.JPEG
                else -> Bitmap.CompressFormat.JPEG /* default to JPEG */
            }
            else -> Bitmap.CompressFormat.JPEG /* default to JPEG */
        }
        val quality = quality.coerceIn(0, 100)
        bitmap ?: return null
        // An IOException yields null, while any other exception yields an empty array.
        return try {
            ByteArrayOutputStream().use {
                bitmap.compress(fileType, quality, it)
                it.toByteArray()
            }
        } catch (ie: IOException) {
            ie.printStackTrace()
            null
        } catch (ie: Exception) {
            ByteArray(0)
        }
    }

    /**
     * The bitmap rotates about its center, and filtering smooths the result. On OutOfMemoryError
     * the original bitmap is returned unrotated.
     */
    private fun getRotatedBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
        var b = bitmap
        if (degrees != 0 && b != null) {
            val m = Matrix()
            m.setRotate(degrees.toFloat(), b.width.toFloat() / 2, b.height.toFloat() / 2)
            try {
                val b2 = Bitmap.createBitmap(b, 0, 0, b.width, b.height, m, true)
                // createBitmap can return the same object for an identity transform, so only a
                // distinct new bitmap causes the source to be recycled.
                if (b != b2) {
                    b.recycle()
                    b = b2
                }
            } catch (ex: OutOfMemoryError) {
                LoggerImpl.w("getRotatedBitmap Failed. out if Memory")
            }
        }
        return b
    }

    /**
     * EXIF flip and transpose values, as well as normal orientation, all map to 0, so only the
     * three pure rotations produce turning.
     */
    private fun getDegreeFromOrientation(exifOrientation: Int) = when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}
