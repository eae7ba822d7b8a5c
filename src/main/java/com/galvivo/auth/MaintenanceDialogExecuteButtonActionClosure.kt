package com.galvivo.auth

import com.galvivo.logger.LoggerImpl

/** what the popup's OPEN_URL button does when no browser takes the link */
internal object MaintenanceDialogExecuteButtonActionClosure : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        LoggerImpl.w("[MaintenanceDialog] executeButtonAction - open url failed: $e")
    }
}
