package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule

/** Google's in-app update module named by HiveModuleName; its area declares what it offers */
interface GoogleInAppUpdate : HiveModule
