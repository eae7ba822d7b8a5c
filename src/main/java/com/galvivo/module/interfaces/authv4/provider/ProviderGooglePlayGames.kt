package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.module.HiveModule

/** Google Play Games module named by HiveModuleName; its area declares what it offers */
interface ProviderGooglePlayGames : HiveModule
