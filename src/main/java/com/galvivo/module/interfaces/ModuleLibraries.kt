package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/*
 * Modules of libraries that are not part of this game (other providers, markets and platforms):
 * HiveModuleName names them; nothing here implements or calls them.
 */
interface HiveAuth : HiveModule
interface HiveSocial : HiveModule
