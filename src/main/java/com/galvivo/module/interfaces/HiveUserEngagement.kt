package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the UserEngagement module named by HiveModuleName; its area declares what it offers */
interface HiveUserEngagement : HiveModule
