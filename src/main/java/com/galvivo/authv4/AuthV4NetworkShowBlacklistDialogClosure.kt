package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.ui.OnActivityLifecycle

/** shows the blacklist (or maintenance) popup in its HiveUiActivity; [listener] gets [resultApi] when it closes */
internal class AuthV4NetworkShowBlacklistDialogClosure(
    private val maintenanceModel: MaintenanceDialog.MaintenanceModel,
    private val maintenanceInfo: AuthV4.AuthV4MaintenanceInfo,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val resultApi: ResultAPI,
) : OnActivityLifecycle() {
    private var dialog: MaintenanceDialog? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        dialog = MaintenanceDialog(activity, maintenanceModel, object : MaintenanceDialog.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) = closed(activity)

            override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceDialog.MaintenanceActionType?) = closed(activity)
        }).also { it.show() }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
        dialog?.onConfigurationChanged(activity, newConfig)
    }

    private fun closed(activity: Activity) {
        activity.finish()
        listener.onAuthV4Maintenance(resultApi, arrayListOf(maintenanceInfo))
    }
}
