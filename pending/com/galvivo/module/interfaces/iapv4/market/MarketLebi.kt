package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/** stands in for issue 5's MarketLebi module (see pending/README.md) */
interface MarketLebi : HiveModule
