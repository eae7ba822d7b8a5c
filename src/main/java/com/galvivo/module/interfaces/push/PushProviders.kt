package com.galvivo.module.interfaces.push

import com.galvivo.module.HiveModule

/*
 * Modules of libraries that are not part of this game (other providers, markets and platforms):
 * HiveModuleName names them; nothing here implements or calls them.
 */
interface AmazonAdm : HiveModule
interface FacebookCloudGameA2u : HiveModule
