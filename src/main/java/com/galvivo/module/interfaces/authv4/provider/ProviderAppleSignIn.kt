package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/** Sign in with Apple module named by HiveModuleName; its area declares what it offers */
interface ProviderAppleSignIn : HiveModule
