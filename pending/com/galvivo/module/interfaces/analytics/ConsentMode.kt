package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule

/** stands in for issue 7's ConsentMode module (see pending/README.md) */
interface ConsentMode : HiveModule
