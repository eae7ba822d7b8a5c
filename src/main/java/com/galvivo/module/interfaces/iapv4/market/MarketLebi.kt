package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/** the Lebi market module named by HiveModuleName; its area declares what it offers */
interface MarketLebi : HiveModule
