package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the IAPV4 module named by HiveModuleName; its area declares what it offers */
interface HiveIapV4 : HiveModule
