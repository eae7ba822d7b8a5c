/*
 * Wraps several Google Play services helpers: installing the security provider, reading the
 * advertising ID, checking that Play services is present (optionally showing Google's resolution
 * dialog), and reading bundled library versions. The methods share no state and can be called in
 * any order. The overriding methods catch their own failures, log a warning and fall back to a
 * default result instead of throwing. The Context-only advertising overload is the exception: it
 * blocks and lets its exception escape, so the callback overload runs it on a worker thread. The
 * dialog path and getVersionInfo depend on HiveActivity supplying a recent activity.
 */
package com.galvivo.module.googlebase

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.galvivo.HiveActivity
import com.galvivo.core.Logger
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.GoogleBase
import java.util.HashMap
import java.util.Properties

class HiveModuleGoogleBase: GoogleBase {
    /**
     * Installer failures are only logged, so the caller continues whether or not the provider was
     * installed.
     */
    override fun installProvider(context: Context) {
        runCatching {
            ProviderInstaller.installIfNeeded(context)
        }.onFailure { e ->
            Logger.w("GoogleBase, ProviderInstaller exception : $e")
        }
    }

    /**
     * Blocking call that may throw; the callback overload wraps it so that no exception reaches
     * its caller.
     */
    @Throws(Exception::class)
    fun getAdvertisingClientInfo(context: Context): AdvertisingIdClient.Info {
        return AdvertisingIdClient.getAdvertisingIdInfo(context)
    }

    /**
     * Returns at once and invokes the callback later on the new worker thread, not on the caller's
     * thread; on any failure the callback receives a null id and false.
     */
    override fun getAdvertisingClientInfo(context: Context,
                                          callback: (gaid: String?, lat: Boolean) -> Unit){
        // If the thread cannot be created or started, this outer runCatching swallows the error
        // and the callback is never invoked.
        runCatching {
            Thread(Runnable {
                runCatching {
                    getAdvertisingClientInfo(context)
                }.onSuccess {
                    callback(it.id, it.isLimitAdTrackingEnabled)
                }.onFailure { e ->
                    Logger.w("GoogleBase, getAdvertisingIdInfo exception : $e")
                    callback(null, false)
                }
            }).start()
        }
    }

    /***
     * GMS 설치 여부 확인
     * @param context 앱 Context 정보
     * @param show 사용자 설치 확인 창을 화면에 출력
     * @param minApkVersion 확인을 원하는 구글 서비스 최소 버전 (0으로 입력시 설치 유무만 확인)
     * @return isAvailable 서비스 확인 결과.
     */
    override fun isGooglePlayServicesAvailable(context: Context, show: Boolean, minApkVersion: Int): Boolean {
        return try {
            val googleAPI = GoogleApiAvailability.getInstance()

            val result = if(minApkVersion == 0)
                googleAPI.isGooglePlayServicesAvailable(context)
            else
                googleAPI.isGooglePlayServicesAvailable(context, minApkVersion)

            Logger.d("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable : ${googleAPI.getErrorString(result)}")
            // Only the five listed codes can raise a dialog; any other non-success code falls
            // through to false with no UI.
            when (result) {
                ConnectionResult.SUCCESS -> return true
                ConnectionResult.SERVICE_MISSING,
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                ConnectionResult.SERVICE_DISABLED,
                ConnectionResult.SERVICE_UPDATING,
                ConnectionResult.SERVICE_INVALID -> {
                    if (show) {
                        // The error dialog needs an Activity: the context itself if it is one,
                        // otherwise HiveActivity's recent activity if initialized; with neither,
                        // nothing is shown.
                        val activity: Activity? = if (context is Activity) {
                            context
                        } else if (HiveActivity.isActivityInitialized()) {
                            HiveActivity.getRecentActivity()
                        } else {
                            null
                        }
                        // The dialog is posted to the UI thread, so this method has usually
                        // already returned false before it appears.
                        activity?.runOnUiThread {
                            // getErrorDialog can return null, so show is called only when a dialog
                            // exists.
                            val dialog = googleAPI.getErrorDialog(activity, result, 11442)
                            dialog?.show()
                        }
                    }
                }
            }
            false
        } catch (e: NoClassDefFoundError) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable NoClassDefFoundError: ${e.message}")
            false
        } catch (e: Exception) {
            Logger.w("[isGooglePlayServicesAvailable] isGooglePlayServicesAvailable Exception: ${e.message}")
            false
        }
    }

    override fun getVersionInfo(): Map<String, String> {
        val info = HashMap<String, String>()
        // Each entry is loaded independently; if there is no recent activity or the resource
        // stream is null (Properties.load throws on null), the failure is swallowed and only this
        // key is left out.
        runCatching {
            info[ModuleCheckName.play_Services_Ads_Identifier] =
                Properties().apply { load(HiveActivity.getRecentActivity().classLoader.getResourceAsStream("play-services-ads-identifier.properties")) }
                    .getProperty("version")
        }
        runCatching {
            info[ModuleCheckName.play_Services_Analytics] =
                Properties().apply { load(HiveActivity.getRecentActivity().classLoader.getResourceAsStream("play-services-analytics.properties")) }
                    .getProperty("version")
        }
        return info
    }
}
