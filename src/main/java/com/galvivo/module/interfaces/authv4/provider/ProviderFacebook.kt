package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.net.Uri
import com.galvivo.module.HiveModule

/** the Facebook provider module, as promotion's UA share uses it */
interface ProviderFacebook : HiveModule {
    /** shares [link] with [message] through Facebook's share dialog */
    fun shareDialog(activity: Activity, link: Uri, message: String)
}
