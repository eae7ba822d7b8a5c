package com.galvivo.module.interfaces.iapv4

import com.galvivo.module.HiveModule

/** the repayment module named by HiveModuleName; its area declares what it offers */
interface Repayment : HiveModule
