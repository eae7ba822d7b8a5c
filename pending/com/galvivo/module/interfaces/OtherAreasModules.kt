package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/* stand in for the module interfaces of other areas that HiveModuleName names (see pending/README.md) */
interface HiveAnalytics : HiveModule
interface HiveChat : HiveModule
interface HiveDataStore : HiveModule
interface HiveHercules : HiveModule
interface HiveIapV4 : HiveModule
interface HiveMatchMaking : HiveModule
interface HivePromotion : HiveModule
interface HiveSocialV4 : HiveModule
interface HiveUserEngagement : HiveModule
