package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule

/** reCAPTCHA as sign-in uses it */
interface GoogleRecaptcha : HiveModule {
    /** [listener] gets 0 and the token, or an error code and null */
    fun executeRecaptcha(listener: (Int, String?) -> Unit)
}
