package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the SocialV4 module named by HiveModuleName; its area declares what it offers */
interface HiveSocialV4 : HiveModule
