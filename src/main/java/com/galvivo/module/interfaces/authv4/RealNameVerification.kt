package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule

/** real-name verification (a library this game does not use): HiveModuleName names it */
interface RealNameVerification : HiveModule
