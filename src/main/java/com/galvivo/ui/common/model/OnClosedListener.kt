package com.galvivo.ui.common.model

/** told when a view of the SDK is closed */
fun interface OnClosedListener {
    fun onClosed()
}
