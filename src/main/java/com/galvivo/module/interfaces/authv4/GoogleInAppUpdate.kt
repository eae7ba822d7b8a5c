package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule

/** Google Play's in-app update as authv4.appupdate.AppUpdate uses it */
interface GoogleInAppUpdate : HiveModule {
    /** [appUpdateType]: AppUpdate.AppUpdateType */
    fun launchAppUpdateFlow(appUpdateType: Int, listener: UpdateFlowListener)

    fun completeUpdate()

    interface UpdateFlowListener {
        fun onDownloading()
        fun onDownloaded()
        fun onDeveloperTriggered()
        fun onNotAvailable()
        fun onCanceled()
    }
}
