package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.net.Uri
import com.galvivo.module.HiveModule

/** the Facebook library's module as the promotion's share dialog uses it */
interface ProviderFacebook : HiveModule {
    /** shares [uri] with [message] in Facebook's share dialog */
    fun shareDialog(activity: Activity, uri: Uri, message: String?)
}
