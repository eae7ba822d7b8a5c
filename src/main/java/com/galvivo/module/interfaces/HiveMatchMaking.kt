package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the MatchMaking module named by HiveModuleName; its area declares what it offers */
interface HiveMatchMaking : HiveModule
