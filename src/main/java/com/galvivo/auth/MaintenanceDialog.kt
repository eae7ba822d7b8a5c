/*
 * Shows a maintenance notice popup from a MaintenanceModel kept in an activity-scoped ViewModel,
 * and acts on the user's choice once the popup closes. Construction gets the ViewModel and builds
 * the popup. Button, cancel and countdown handlers only record `action` and `url`. The dismiss
 * listener reads them and passes them to executeButtonAction. On a configuration change the popup
 * is dismissed without running that listener and is rebuilt from the same ViewModel. Non-DONE
 * actions either reset auth memory and notify the listener or call Android.finish(), depending on
 * ConfigurationImpl.exitEventEnabled.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.dialog.HivePopupDialog

/**
 * The listener is kept as a field so that onConfigurationChanged can rebuild the popup with the
 * same callback.
 */
class MaintenanceDialog(activity: Activity,
                        maintenanceModel: MaintenanceModel,
                        private val listener: OnDismissListener)
{
    private lateinit var maintenanceViewModel: MaintenanceViewModel
    private lateinit var maintenanceDialog: AuthMaintenancePopupDialog
    private var url: String? = null
    /**
     * Holds the pending outcome that the dismiss listener runs. Buttons, the cancel handler and
     * the countdown overwrite it. It starts as DONE and is reset to the model's action on every
     * rebuild.
     */
    private var action: MaintenanceActionType = MaintenanceActionType.DONE

    init {
        // If the activity is not a FragmentActivity the cast throws, the error is only logged, and
        // maintenanceDialog stays unset. dismiss() is the only method that checks whether it was
        // built.
        runCatching {
            val factory = MaintenanceViewModel.Factory(maintenanceModel)
            maintenanceViewModel = ViewModelProvider(activity as FragmentActivity, factory).get(MaintenanceViewModel::class.java)
            setMaintenanceDialog(activity, listener)
        }.onFailure {
            LoggerImpl.w("[MaintenanceDialog] init exception: ${it.message}")
        }
    }

    /**
     * Reads everything from the ViewModel's model, so rebuilding after rotation shows the same
     * content. Any choice recorded earlier is replaced by the model's action and url.
     */
    private fun setMaintenanceDialog(activity: Activity, listener: OnDismissListener) {
        val maintenanceModel: MaintenanceModel = maintenanceViewModel.maintenanceModel
        action = maintenanceModel.action
        url = maintenanceModel.url

        val builder = AuthMaintenancePopupDialog.Builder(activity)
        val sb: StringBuffer = StringBuffer()

        // With both dates set, the message becomes "S - E", a blank line, then the message text.
        // If either date is blank, only the message is shown.
        if(!maintenanceModel.startDate.isNullOrBlank() && !maintenanceModel.endDate.isNullOrBlank()) {
            sb.append(maintenanceModel.startDate)
                .append(" - ")
                .append(maintenanceModel.endDate)
                .append("\n\n")
                .append(maintenanceModel.message)
        } else {
            sb.append(maintenanceModel.message)
        }

        builder.setTitle(maintenanceModel.title)
        builder.setMessage(sb.toString())

        // The countdown only starts when the ViewModel already holds a positive remaining time and
        // the popup is not BLACKLIST. The observer is tied to the activity's lifecycle. A value of
        // zero is still shown; only a negative value ends the countdown.
        maintenanceViewModel.remainingTime
            .value?.let { remainingTime: Int ->
                if(remainingTime > 0 && maintenanceModel.dialogType != MaintenanceDialogType.BLACKLIST) {
                    builder.setTimer(remainingTime)
                    maintenanceViewModel.updateRemainingTime()
                    maintenanceViewModel.remainingTime.observe(activity as FragmentActivity, MaintenanceDialogSamAndroidxLifecycleObserverClosure0 { remainingTime: Any? ->
                        if((remainingTime as Int) < 0) {
                            // Dismissing here triggers the dismiss listener, which runs
                            // executeButtonAction with TIMEOVER. When exit events are off, that
                            // branch does nothing, so the app is finished here instead.
                            action = MaintenanceActionType.TIMEOVER
                            maintenanceDialog.dismiss()

                            if(!ConfigurationImpl.exitEventEnabled) {
                                Android.finish()
                            }
                        } else {
                            maintenanceDialog.setRemainingTime(remainingTime)
                        }
                    })
                }
            }

        // For BLACKLIST, a non-blank htmlMessage replaces the composed text, so the date prefix is
        // dropped.
        if(maintenanceModel.dialogType == MaintenanceDialogType.BLACKLIST) {
            builder.setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.BLACKLIST)
            maintenanceModel.htmlMessage?.let {
                if (it.isNotBlank()) {
                    builder.setMessage(it)
                }
            }
        }

        // A customer link takes precedence over exButtons. The sub button switches the outcome to
        // opening customerLink. The main button's empty handler keeps the model's own action and
        // url.
        if(!maintenanceModel.customerButton.isBlank() && !maintenanceModel.customerLink.isBlank()) {
            builder.setSubButton(maintenanceModel.customerButton) {
                action = MaintenanceActionType.OPEN_URL
                url = maintenanceModel.customerLink
            }
            builder.setMainButton(maintenanceModel.button) { }
        } else if (!maintenanceModel.exButtons.isNullOrEmpty()) {
            maintenanceModel.exButtons?.let { info ->
                if(info.isNotEmpty()) {
                    // Layout by list size. With 3 entries: close = [0], sub = [1], main = [2].
                    // With 2 entries and [0] DONE: close = [0], main = [1]; otherwise sub = [0],
                    // main = [1]. With 1 entry: close if DONE, else main. A null action on a
                    // button falls back to DONE.
                    if(info[0].action == MaintenanceActionType.DONE || info.size == 3) {
                        builder.setCloseButton(info[0].button) {
                            action = info[0].action ?: MaintenanceActionType.DONE
                            url = info[0].url
                        }
                    } else if(info.size == 2){
                        builder.setSubButton(info[0].button) {
                            action = info[0].action ?: MaintenanceActionType.DONE
                            url = info[0].url
                        }
                    } else if(info.size == 1){
                        builder.setMainButton(info[0].button) {
                            action = info[0].action ?: MaintenanceActionType.DONE
                            url = info[0].url
                        }
                    }

                }
                if(info.size >= 2) {
                    if(info.size == 3) {
                        builder.setSubButton(info[1].button) {
                            action = info[1].action ?: MaintenanceActionType.DONE
                            url = info[1].url
                        }
                    } else {
                        builder.setMainButton(info[1].button) {
                            action = info[1].action ?: MaintenanceActionType.DONE
                            url = info[1].url
                        }
                    }
                }
                if(info.size == 3) {
                    builder.setMainButton(info[2].button) {
                        action = info[2].action ?: MaintenanceActionType.DONE
                        url = info[2].url
                    }
                }
            }
        } else {
            // Without extra buttons the single button only changes its style. Its empty handler
            // leaves the model's action in place.
            if(maintenanceModel.action == MaintenanceActionType.DONE) {
                builder.setCloseButton(maintenanceModel.button) { }
            } else {
                builder.setMainButton(maintenanceModel.button) { }
            }
        }

        // On cancel the outcome is raised to the highest-valued action among the extra buttons,
        // starting from EXIT. For example, action OPEN_URL(1) with buttons [OPEN_URL, DONE]
        // becomes DONE(3). With no DONE button it becomes at least EXIT. The outcome is never
        // lowered.
        builder.setCancelListener { dialog ->
            LoggerImpl.d("maintenanceDialog","=== onCancel ===")

            var priorityAction = MaintenanceActionType.EXIT
            maintenanceModel.exButtons?.let {
                for(button in it) {
                    button.action?.let { action ->
                        if (priorityAction.value < action.value) {
                            priorityAction = action
                        }
                    }
                }
            }

            if(action.value < priorityAction.value) {
                action = priorityAction
            }
        }

        // Runs the recorded outcome with the activity and listener given when this popup was
        // built.
        builder.setDissmissListener { dialog ->
            LoggerImpl.d("maintenanceDialog","=== onDismiss ===")
            executeButtonAction(activity, action, url, listener)
        }

        maintenanceDialog = builder.create()
    }

    fun show() {
        // Posting to the main looper lets show() be called from any thread, because the popup is
        // always shown on the UI thread.
        Handler(Looper.getMainLooper()).post {
            maintenanceDialog.show()
        }
    }

    /**
     * The dismiss listener is cleared first so this internal dismiss does not run
     * executeButtonAction or notify the caller. show() then displays the rebuilt popup.
     */
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        //Dismiss Dialog
        maintenanceDialog.setOnDismissListener(null)
        maintenanceDialog.dismiss()

        //recreate builder and alertDialog
        setMaintenanceDialog(activity, listener)
        show()
    }

    fun dismiss(){
        if(::maintenanceDialog.isInitialized) {
            maintenanceDialog.dismiss()
        }
    }

    /**
     * Maps the outcome to its effect. TIMEOVER only notifies when exit events are on and a
     * listener exists. OPEN_URL opens the link and then behaves like EXIT. DONE reports a plain
     * onDismiss. Any other value, including UNDEFINED or null, is reported as EXIT.
     */
    private fun executeButtonAction(activity: Activity, actionType: MaintenanceActionType?, url: String?, listener: OnDismissListener?) {
        LoggerImpl.w("[MaintenanceDialog] executeButtonAction - actionType : " + actionType)
        when(actionType) {
            MaintenanceActionType.TIMEOVER -> {
                if (ConfigurationImpl.exitEventEnabled) {
                    if(listener != null) {
                        AuthImpl.memoryReset()
                        AuthV4Impl.memoryReset()
                        listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.TIMEOVER)
                    }
                }
            }
            MaintenanceActionType.OPEN_URL -> {
                // A null or blank url skips opening the browser, but the exit handling below still
                // runs.
                url?.run {
                    if (url.isNotBlank()) {
                        val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
                        // The new-task flag is needed because the view intent is started from
                        // outside the popup's own task flow. startActivityCatching handles a
                        // missing handler app.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivityCatching(intent, MaintenanceDialogExecuteButtonActionClosure)
                    }
                }
                if (ConfigurationImpl.exitEventEnabled) {
                    if (listener != null) {
                        AuthImpl.memoryReset()
                        AuthV4Impl.memoryReset()
                        listener.onDismissWithButtonAction(
                            maintenanceDialog,
                            MaintenanceActionType.OPEN_URL
                        )
                    }
                } else {
                    Android.finish()
                }
            }
            MaintenanceActionType.EXIT -> {
                if (ConfigurationImpl.exitEventEnabled) {
                    if(listener != null) {
                        AuthImpl.memoryReset()
                        AuthV4Impl.memoryReset()
                        listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.EXIT)
                    }
                } else {
                    Android.finish()
                }
            }
            MaintenanceActionType.DONE -> {
                // DONE is the only outcome that leaves the session intact and does not reset auth
                // memory.
                listener?.onDismiss(maintenanceDialog)
            }
            else -> {
                if (ConfigurationImpl.exitEventEnabled) {
                    if(listener != null) {
                        AuthImpl.memoryReset()
                        AuthV4Impl.memoryReset()
                        listener.onDismissWithButtonAction(maintenanceDialog, MaintenanceActionType.EXIT)
                    }
                } else {
                    Android.finish()
                }
            }
        }
    }

    /**
     * Blank startDate or endDate hides the date range. Blank customerButton or customerLink hides
     * the customer button. exButtons (null or empty) falls through to the single `button`.
     */
    class MaintenanceModel(val title: String,
                           val message: String,
                           val htmlMessage: String? = null,
                           val button: String,
                           val action: MaintenanceActionType,
                           val url: String,
                           val remainingTime: Int,
                           val customerButton: String = "",
                           val customerLink: String = "",
                           val startDate: String = "",
                           val endDate: String = "",
                           val exButtons: MutableList<MaintenanceExtraButton>? = null,
                           val dialogType: MaintenanceDialogType = MaintenanceDialogType.UNDEFINED
    )

    /**
     * One extra button: its label, the action it records (null means DONE) and the url used for
     * OPEN_URL.
     */
    class MaintenanceExtraButton(var action: MaintenanceActionType?, var url: String, var button: String)

    /**
     * DONE is reported through the inherited onDismiss. Every other outcome goes through
     * onDismissWithButtonAction.
     */
    interface OnDismissListener : DialogInterface.OnDismissListener {
        fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: MaintenanceActionType?)
    }

    /**
     * The numeric values also order priority in the cancel handler: a higher value wins.
     */
    enum class MaintenanceActionType(val value: Int) {
        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        val stringValue: String
            get() = value.toString()

        companion object {
            // Unknown numbers, including -1, map to null, so UNDEFINED is never returned here.
            fun findValue(value: Int): MaintenanceActionType? {
                return when (value) {
                    0 -> TIMEOVER
                    1 -> OPEN_URL
                    2 -> EXIT
                    3 -> DONE
                    else -> null
                }
            }
        }
    }

    enum class MaintenanceDialogType(val value: Int) {
        UNDEFINED(-1),
        DEFAULT(0),
        BLACKLIST(1);

        val stringValue: String
            get() = value.toString()

        companion object {
            // Only 0 and 1 are recognised. Other numbers, including -1, give null rather than
            // UNDEFINED.
            fun findValue(value: Int): MaintenanceDialogType? {
                return when (value) {
                    0 -> DEFAULT
                    1 -> BLACKLIST
                    else -> null
                }
            }
        }
    }

}
