package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/*
 * Modules of libraries that are not part of this game (other providers, markets and platforms):
 * HiveModuleName names them; nothing here implements or calls them.
 */
interface ProviderFacebookCloudGame : HiveModule
interface ProviderHiveMembership : HiveModule
interface ProviderHuawei : HiveModule
interface ProviderLine : HiveModule
interface ProviderOppo : HiveModule
interface ProviderQq : HiveModule
interface ProviderSteam : HiveModule
interface ProviderTelegram : HiveModule
interface ProviderVivo : HiveModule
interface ProviderVk : HiveModule
interface ProviderWeChat : HiveModule
interface ProviderWeverse : HiveModule
interface ProviderX : HiveModule
interface ProviderXiaomi : HiveModule
