package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the DataStore module named by HiveModuleName; its area declares what it offers */
interface HiveDataStore : HiveModule
