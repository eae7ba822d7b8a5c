package com.galvivo.module.interfaces.authv4

import com.galvivo.module.HiveModule

/** the device-management module named by HiveModuleName; its area declares what it offers */
interface DeviceManagement : HiveModule
