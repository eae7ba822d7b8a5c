/*
 * Starts the Google Play in-app review flow and picks at runtime how to reach the review library.
 * launchReviewFlow checks for Play services, then probes for library classes by name to choose
 * LATEST, LEGACY or NONE, and runs the chosen path on the UI thread. Both paths request review
 * info first and launch the review only once that request task reports success. Failures and
 * exceptions are logged, never thrown to the caller. getVersionInfo separately reports this
 * module's version plus, when readable, the review library's version.
 */
package com.galvivo.promotion.google.inappreview

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManagerFactory
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import java.lang.reflect.Proxy
import java.util.HashMap
import java.util.Properties

class InAppReview : GoogleInAppReview {

    val TAG = "GoogleInAppReview"

    /**
     * Result of the class probe in getIncludedLibraryVersion, used only to pick the review path.
     */
    private enum class VERSION {
        LATEST, LEGACY, NONE
    }

    override fun launchReviewFlow(activity: Activity) {
        if (!Android.isGooglePlayServicesAvailable(activity, false)) {
            LoggerImpl.i(TAG, "[review] GooglePlayServices is not available")
            return
        }

        // The class probe runs on the caller's thread; only the review calls themselves are posted
        // to the UI thread.
        val version = getIncludedLibraryVersion()
        LoggerImpl.i(TAG, "[review] getIncludedLibraryVersion() = ${version.name}")

        activity.runOnUiThread {
            when (version) {
                VERSION.LATEST -> reviewUsingLatestLibrary(activity)
                VERSION.LEGACY -> reviewUsingLegacyLibrary(activity)
                VERSION.NONE -> LoggerImpl.i("[review] in-app review library is not included.")
            }
        }
    }

    /**
     * Runs the review flow through the review library classes linked at build time.
     */
    private fun reviewUsingLatestLibrary(activity: Activity) {
        try {
            val manager = ReviewManagerFactory.create(activity)
            val requestReviewFlow = manager.requestReviewFlow()

            // launchReviewFlow needs the ReviewInfo from a successful request, so it is called
            // only from inside the completion listener, never straight after requestReviewFlow.
            requestReviewFlow.addOnCompleteListener { reviewInfo ->
                LoggerImpl.d(TAG, "[reviewUsingLatestLibrary] isSuccessful : ${reviewInfo.isSuccessful}")
                if (reviewInfo.isSuccessful) {
                    manager.launchReviewFlow(activity, reviewInfo.result)
                } else {
                    LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] reviewInfo failed : $reviewInfo")
                }
            }
        } catch (e: Exception) {
            // Any exception ends the attempt quietly, so the caller gets no signal that no review
            // was shown.
            LoggerImpl.w(TAG, "[reviewUsingLatestLibrary] exception: $e")
        }
    }

    /**
     * Runs the review flow by reflection against the older library, whose task classes
     * live in com.google.android.play.core.tasks.
     */
    @Suppress("LocalVariableName")
    private fun reviewUsingLegacyLibrary(activity: Activity) {
        try {
            val class_review_manager_factory =
                Class.forName("com.google.android.play.core.review.ReviewManagerFactory")

            // create is static, so invoke is given null as the receiver and the activity as its
            // Context argument.
            val manager = class_review_manager_factory.getDeclaredMethod("create", Context::class.java)
                .invoke(null, activity)

            val request_review_flow = manager.javaClass.getDeclaredMethod("requestReviewFlow")
                .invoke(manager)

            val class_oncomplete_listener =
                Class.forName("com.google.android.play.core.tasks.OnCompleteListener")

            // The listener interface can't be named at compile time, so a dynamic Proxy implements
            // it and checks the method name on each call.
            val listener = Proxy.newProxyInstance(
                this.javaClass.classLoader,
                arrayOf(class_oncomplete_listener)
            ) { _, method, args ->
                if (method.name == "onComplete") {
                    val class_task = Class.forName("com.google.android.play.core.tasks.Task")

                    // isSuccessful comes back as an Object; it is turned into a Boolean through
                    // its string form, and a null result counts as false.
                    val isSuccess = class_task.getDeclaredMethod("isSuccessful").invoke(args[0])?.toString()?.toBoolean() ?: false
                    LoggerImpl.d(TAG, "[reviewUsingLegacyLibrary] isSuccessful : $isSuccess")

                    if (isSuccess) {
                        // getResult is the ReviewInfo object; the ReviewInfo class is loaded by
                        // name so the launchReviewFlow signature can be matched.
                        val getResult = class_task.getDeclaredMethod("getResult").invoke(args[0])
                        manager.javaClass.getDeclaredMethod(
                            "launchReviewFlow",
                            Activity::class.java,
                            Class.forName("com.google.android.play.core.review.ReviewInfo")
                        ).invoke(manager, activity, getResult)
                    }
                }
                // Every call on the proxy returns null, which suits onComplete's void return.
                null
            }

            // The listener is attached last; nothing in the proxy runs until the request task
            // completes.
            request_review_flow.javaClass.getDeclaredMethod(
                "addOnCompleteListener",
                class_oncomplete_listener
            ).invoke(request_review_flow, listener)

        } catch (e: Exception) {
            LoggerImpl.w(TAG, "[reviewUsingLegacyLibrary] exception: $e")
        }
    }

    private fun getIncludedLibraryVersion(): VERSION {
        // Example: both classes present gives LEGACY, only ReviewManagerFactory gives LATEST, and
        // a missing ReviewManagerFactory gives NONE whether or not the tasks classes are there.
        return if (findClassForName("com.google.android.play.core.review.ReviewManagerFactory")) {
            if (findClassForName("com.google.android.play.core.tasks.Task")) {
                VERSION.LEGACY
            } else {
                VERSION.LATEST
            }
        } else {
            VERSION.NONE
        }
    }

    private fun findClassForName(name: String): Boolean {
        return try {
            Class.forName(name)
            true
        } catch (e: Exception) {
            // Any Exception from the lookup, such as ClassNotFoundException, reads as the class
            // being absent.
            false
        }
    }

    override fun getVersionInfo(): Map<String, String> {
        val map = HashMap<String, String>()

        // This entry is always present, even when the library version can't be read.
        map[ModuleCheckName.hive_Promotion_Google_Inappreview] = "25.1.3"

        try {
            Properties().apply {
                // A missing properties file or a missing version property throws, and the catch
                // below leaves the map with just the module entry.
                load(HiveActivity.getRecentActivity().classLoader.getResourceAsStream("review.properties"))
                map[ModuleCheckName.google_Play_Review] = getProperty("version")!!
            }
        } catch (t: Throwable) {
            // the review library version is left out when it cannot be read
        }

        return map
    }
}
