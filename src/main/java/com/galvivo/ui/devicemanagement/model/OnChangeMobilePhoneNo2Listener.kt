package com.galvivo.ui.devicemanagement.model

import com.galvivo.authv4.devicemanagement.ui.model.OnVerifyIdentityAuthCodeListener

/** the code sent to the present phone number before it is changed (C11): the verification code screen's buttons */
interface OnChangeMobilePhoneNo2Listener : OnVerifyIdentityAuthCodeListener
