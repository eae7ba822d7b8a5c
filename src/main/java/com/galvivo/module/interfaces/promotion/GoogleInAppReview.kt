package com.galvivo.module.interfaces.promotion

import com.galvivo.module.HiveModule

/** Google Play's in-app review module named by HiveModuleName; its area declares what it offers */
interface GoogleInAppReview : HiveModule
