package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the AuthV4 module named by HiveModuleName; its area declares what it offers */
interface HiveAuthV4 : HiveModule
