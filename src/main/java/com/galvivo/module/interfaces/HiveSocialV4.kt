package com.galvivo.module.interfaces

import com.galvivo.SocialV4
import com.galvivo.module.HiveModule

/** the SocialV4 module (a provider's community and photo sharing); no implementation of it is part of this game */
interface HiveSocialV4 : HiveModule {
    fun showCommunity(providerType: SocialV4.ProviderType, viewType: SocialV4.ViewType, listener: SocialV4.SocialV4ResultListener)
    fun sharePhoto(providerType: SocialV4.ProviderType, listener: SocialV4.SocialV4ResultListener)
}
