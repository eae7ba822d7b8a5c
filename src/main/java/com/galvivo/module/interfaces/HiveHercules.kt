package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

/** the Hercules anti-cheat module (hercules.HerculesInitializer) */
interface HiveHercules : HiveModule
