package com.galvivo.module.interfaces.promotion

import com.galvivo.module.HiveModule

/** stands in for issue 6's GoogleInAppReview module (see pending/README.md) */
interface GoogleInAppReview : HiveModule
