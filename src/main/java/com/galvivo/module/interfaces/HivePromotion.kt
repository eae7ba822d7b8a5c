package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the Promotion module named by HiveModuleName; its area declares what it offers */
interface HivePromotion : HiveModule
