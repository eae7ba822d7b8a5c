/*
 * Wraps an optional Google in-app update module so callers can start an update flow and finish a
 * pending update. launchAppUpdateFlow starts the flow and reports one Boolean to the caller.
 * completeUpdate saves the app version and a completion state in a property file. On a later flow,
 * onDeveloperTriggered reads that saved state back to decide whether to finish the update or
 * announce the download again. The appUpdateType overloads turn maintenance info into the update
 * type that the flow expects.
 */
package com.galvivo.authv4.appupdate

import com.galvivo.AuthV4
import com.galvivo.auth.AuthDataInterface
import com.galvivo.base.Android
import com.galvivo.core.PropertyManager
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.standalone.HiveLifecycle
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

object AppUpdate {

    /**
     * These values are stored as strings under keyCompleteState and parsed back in
     * onDeveloperTriggered. RestartUpdate and LaterUpdate only record the choice and do not
     * complete anything right away.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class CompleteState {
        companion object {
            const val ImmediateUpdate = 1
            const val RestartUpdate = 2
            const val LaterUpdate = 3
        }
    }

    /**
     * Flexible reports success once downloading starts and also on cancel. Immediate completes the
     * update when the download finishes and reports cancel as failure.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AppUpdateType {
        companion object {
            const val Flexible = 0
            const val Immediate = 1
        }
    }

    private const val keyAppVersion = "appVersion"
    private const val keyCompleteState = "completeState"

    /**
     * Null when the module is not registered or has another type. Every use goes through a safe
     * call or the null branch, which reports false.
     */
    private val googleAppUpdate: GoogleInAppUpdate? =
        HiveModuleManager.getHiveModule(GoogleInAppUpdate::class.java.name)
                as? GoogleInAppUpdate

    private val prop = PropertyManager.getInstance("HiveAuthV4AppUpdate.dat")


    // Saves the current app version and completion state, then completes the pending update where required.
    fun completeUpdate(@CompleteState completeState: Int = CompleteState.ImmediateUpdate) {
        LoggerImpl.v("AppUpdate, completeUpdate($completeState)")
        // A null version is stored the same way onDeveloperTriggered compares it, so a null on
        // both sides still counts as a match.
        prop.set(keyAppVersion, Android.appVersion ?: "")
        prop.set(keyCompleteState, completeState.toString())
        // Writing here means the state is on disk before the module is asked to complete.
        prop.write()

        when (completeState) {
            CompleteState.ImmediateUpdate -> {
                googleAppUpdate?.completeUpdate()
            }
            // Nothing happens now; the saved state is acted on by the next onDeveloperTriggered.
            CompleteState.RestartUpdate -> {
            }
            CompleteState.LaterUpdate -> {
            }
            else -> {
                //invalid completeState
                googleAppUpdate?.completeUpdate()
            }
        }
    }

    fun launchAppUpdateFlow(@AppUpdateType appUpdateType: Int, listener: (Boolean) -> Unit) {
        LoggerImpl.v("AppUpdate, startUpdateFlow($appUpdateType)")

        // Set to null after each invoke, so the caller hears at most once even when several
        // callbacks arrive, such as onDownloading followed by onDownloaded.
        var oneTimeListener:((Boolean) -> Unit)? = listener

        // For example, a type of 2 or the -1 from appUpdateType reports false, and the module is
        // never called.
        if (appUpdateType != AppUpdateType.Flexible && appUpdateType != AppUpdateType.Immediate) {
            LoggerImpl.w("AppUpdate, startUpdateFlow - invalid appUpdateType: ($appUpdateType)")
            oneTimeListener?.invoke(false)
            oneTimeListener = null
            return
        }

        if(googleAppUpdate != null){

            googleAppUpdate.launchAppUpdateFlow(appUpdateType, object : GoogleInAppUpdate.UpdateFlowListener {
                override fun onDownloading() {
                    if (appUpdateType == AppUpdateType.Flexible) {
                        oneTimeListener?.invoke(true)
                        oneTimeListener = null
                    }
                }

                override fun onDownloaded() {
                    if (appUpdateType == AppUpdateType.Flexible) {
                        // The URI is sent even when onDownloading has already used up the
                        // listener, so the downloaded event is still announced.
                        HiveLifecycle.onProcessUri("interwork://hive/appupdate/downloaded")
                        oneTimeListener?.invoke(true)
                        oneTimeListener = null
                    } else {
                        // An Immediate flow completes as soon as the download finishes and leaves
                        // the caller's listener untouched.
                        googleAppUpdate?.completeUpdate()
                    }
                }

                override fun onDeveloperTriggered() {

                    val savedAppVersion = prop.get(keyAppVersion)
                    val savedCompleteState = prop.get(keyCompleteState)
                    LoggerImpl.v("AppUpdate, startUpdateFlow - onDeveloperTriggered.\n" +
                            "    savedAppVersion: $savedAppVersion\n    savedCompleteState: $savedCompleteState\n")
                    if (appUpdateType == AppUpdateType.Flexible) {
                        // Same version with saved state 3 (LaterUpdate) re-runs onDownloaded,
                        // which sends the URI again and reports true. A different version, a
                        // missing state or any other state completes the update.
                        if(savedAppVersion == (Android.appVersion ?: "")) {
                            val state = savedCompleteState?.toInt()
                            when (state) {
                                CompleteState.ImmediateUpdate -> googleAppUpdate?.completeUpdate()
                                CompleteState.RestartUpdate -> googleAppUpdate?.completeUpdate()
                                CompleteState.LaterUpdate -> {
                                    onDownloaded()
                                }
                                else -> {
                                    //invalid completeState
                                    googleAppUpdate?.completeUpdate()
                                }
                            }
                        }else{
                            // 저장된 AppVersion과 현재 설치된 AppVersion이 다를 경우

                            googleAppUpdate?.completeUpdate()
                        }
                    }else{
                        googleAppUpdate?.completeUpdate()
                    }
                }

                override fun onNotAvailable() {

                    oneTimeListener?.invoke(false)
                    LoggerImpl.w("AppUpdate, startUpdateFlow - onNotAvailable.")
                    oneTimeListener = null
                }

                override fun onCanceled() {
                    // Cancelling a Flexible flow still reports true; cancelling an Immediate flow
                    // reports false.
                    oneTimeListener?.invoke(appUpdateType == AppUpdateType.Flexible)
                    LoggerImpl.w("AppUpdate, startUpdateFlow - onCanceled.")
                    oneTimeListener = null
                }
            })

        }else{
            oneTimeListener?.invoke(false)
            LoggerImpl.w("AppUpdate, startUpdateFlow - Idp GoogleAppUpdate Error.")
            oneTimeListener = null
        }
    }

    fun appUpdateType(maintenanceInfo: AuthV4.AuthV4MaintenanceInfo) : Int{
        // Ends as the largest action value among exButtons and the main action.
        var action : Int = -1
        // Only type 2 produces an update type; any other type returns -1, which
        // launchAppUpdateFlow rejects.
        if(maintenanceInfo.type == 2) {
            maintenanceInfo.exButtons?.let { buttons ->
                for (button in buttons) {
                    if(action < button.action.value){
                        action = button.action.value
                    }
                }
            }
            if(action < maintenanceInfo.action.value){
                action = maintenanceInfo.action.value
            }

            // Flexible only when the highest action equals DONE; any other maximum selects
            // Immediate.
            return if(action == AuthV4.AuthV4MaintenanceActionType.DONE.value){
                AppUpdateType.Flexible
            }else {
                AppUpdateType.Immediate
            }
        }
        return -1
    }

    /**
     * Same result as the overload above, but also accepts null info, which returns -1.
     */
    fun appUpdateType(maintenanceInfo: AuthDataInterface.AuthMaintenanceInfo?) : Int{
        var action : Int = -1
        if(maintenanceInfo != null && maintenanceInfo.type == 2) {
            maintenanceInfo.exButtons?.let { buttons ->
                for (button in buttons) {
                    // Elvis binds tighter than the comparison, so a null action compares action
                    // with itself and leaves the maximum unchanged.
                    if(action < button.action?.value?:action){
                        action = button.action?.value?:action
                    }
                }
            }
            if(action < maintenanceInfo.action?.value?:action){
                action = maintenanceInfo.action?.value?:action
            }

            return if(action == AuthV4.AuthV4MaintenanceActionType.DONE.value){
                AppUpdateType.Flexible
            }else {
                AppUpdateType.Immediate
            }
        }
        return -1
    }
}
