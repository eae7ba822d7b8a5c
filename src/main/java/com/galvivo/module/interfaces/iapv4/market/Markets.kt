package com.galvivo.module.interfaces.iapv4.market

import com.galvivo.module.HiveModule

/*
 * Modules of libraries that are not part of this game (other providers, markets and platforms):
 * HiveModuleName names them; nothing here implements or calls them.
 */
interface MarketAmazon : HiveModule
interface MarketFacebookCloudGame : HiveModule
interface MarketGoogle : HiveModule
interface MarketHiveStore : HiveModule
interface MarketHuawei : HiveModule
interface MarketOneStore : HiveModule
interface MarketOneStoreV4 : HiveModule
interface MarketOppo : HiveModule
interface MarketSamsung : HiveModule
interface MarketVivo : HiveModule
interface MarketXiaomi : HiveModule
