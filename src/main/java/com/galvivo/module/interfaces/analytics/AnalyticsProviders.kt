package com.galvivo.module.interfaces.analytics

import com.galvivo.module.HiveModule

/*
 * Modules of libraries that are not part of this game (other providers, markets and platforms):
 * HiveModuleName names them; nothing here implements or calls them.
 */
interface ProviderAdjust : HiveModule
interface ProviderAirbridge : HiveModule
interface ProviderAppsFlyer : HiveModule
interface ProviderFirebase : HiveModule
interface ProviderSingular : HiveModule
