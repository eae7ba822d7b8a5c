package com.galvivo.module.interfaces.iapv4

import com.galvivo.module.HiveModule

/** stands in for issue 5's Repayment module (see pending/README.md) */
interface Repayment : HiveModule
