package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the Chat module named by HiveModuleName; its area declares what it offers */
interface HiveChat : HiveModule
