package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule

/** real-name verification module named by HiveModuleName; its area declares what it offers */
interface RealNameVerification : HiveModule
