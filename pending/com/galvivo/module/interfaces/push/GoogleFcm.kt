package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule

/** stands in for issue 7's GoogleFcm module (see pending/README.md) */
interface GoogleFcm : HiveModule
