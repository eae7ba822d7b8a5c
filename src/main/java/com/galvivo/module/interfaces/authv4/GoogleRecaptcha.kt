package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule

/** reCAPTCHA module named by HiveModuleName; its area declares what it offers */
interface GoogleRecaptcha : HiveModule
