package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/** the Facebook provider module named by HiveModuleName; its area declares what it offers */
interface ProviderFacebook : HiveModule
