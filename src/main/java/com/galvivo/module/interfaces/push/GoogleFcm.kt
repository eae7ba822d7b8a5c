package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule

/** Firebase Cloud Messaging module named by HiveModuleName; its area declares what it offers */
interface GoogleFcm : HiveModule
