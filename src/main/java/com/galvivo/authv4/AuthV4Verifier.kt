package com.galvivo.authv4

import com.galvivo.base.Android
import com.galvivo.base.Property

/** what provision reports about the install: the first run's download, rooting, emulator */
internal object AuthV4Verifier {
    private const val KEY_DOWNLOAD_SENT = "authv4.download_sent"

    val isRooting: Boolean
        get() = Android.isRooting()

    val emulator: String
        get() = Android.isEmulator()

    /** true on the install's first check (or when [force]): the download is reported once */
    fun checkDownload(force: Boolean): Boolean {
        val first = Property.INSTANCE.getValue(KEY_DOWNLOAD_SENT) == null
        if (first) {
            Property.INSTANCE.setValue(KEY_DOWNLOAD_SENT, "true")
            Property.INSTANCE.writeProperties()
        }
        return force || first
    }
}
