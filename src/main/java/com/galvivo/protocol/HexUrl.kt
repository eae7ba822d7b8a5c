package com.galvivo.protocol

/*
 * Server addresses of each UrlManager.Server group, hex-encoded, per zone (core.configuration.HiveZoneType);
 * UrlManager.Server.getServer() reads them by reflection. The production, sandbox and test addresses are
 * not known here and stay empty; the dev zone is this machine (no mirror), where the stand-in game-services server
 * (stubs/com/galvivo/standin/StandInServer.kt) listens, each group under its own path.
 */

object MirrorDomainHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = ""
}

object ProvisionHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f70726f766973696f6e"
}

object DataStoreHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6461746173746f7265"
}

object MembershipHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6d656d62657273686970"
}

object LoginCenterHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6c6f67696e63656e746572"
}

object AuthV4HexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f617574687634"
}

object IapV4HexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6961707634"
}

object IapV4VerifyHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6961707634766572696679"
}

object IapV2HexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6961707632"
}

object IapV1HexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6961707631"
}

object LebiApiV2HexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6c6562696170697632"
}

object LebiApiV1HexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6c6562696170697631"
}

object LebiWebHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6c656269776562"
}

object ProfileApiHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f70726f66696c65617069"
}

object ProfileWebHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f70726f66696c65776562"
}

object CustomerCenterHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f637573746f6d657263656e746572"
}

object WithHiveHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f7769746868697665"
}

object AuthCPHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f617574686370"
}

object ActiveUserHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f61637469766575736572"
}

object ActiveCcuHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f616374697665636375"
}

object StandByCcuHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f7374616e646279636375"
}

object AnalyticsHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f616e616c7974696373"
}

object FcmHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f66636d"
}

object UserEngagementHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f75736572656e676167656d656e74"
}

object MercuryHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6d657263757279"
}

object PromotionV2HexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f70726f6d6f74696f6e7632"
}

object OfferwallHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6f6666657277616c6c"
}

object MatchMakingHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6d617463686d616b696e67"
}

object PushV4HexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f707573687634"
}

object PushHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f70757368"
}

object ChinaApiHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6368696e61617069"
}

object ChinaMarketCallbackUrlHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6368696e616d61726b657463616c6c6261636b75726c"
}

object AdultConfirmHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6164756c74636f6e6669726d"
}

object ChatbotHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f63686174626f74"
}

object TimeZoneHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f74696d657a6f6e65"
}

object TermsHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f7465726d73"
}

object HiveChatHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6869766563686174"
}

object CommunityWebHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f636f6d6d756e697479776562"
}

object HiveStoreHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f6869766573746f7265"
}

object SocialFriendApiHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f736f6369616c667269656e64617069"
}

object SocialFriendWebHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f736f6369616c667269656e64776562"
}

object SocialApiHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f736f6369616c617069"
}

object SocialWebHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f736f6369616c776562"
}

object SocialOtherApiHexUrl {
    val real: String? = ""
    val sandbox: String? = ""
    val test: String? = ""
    val dev: String? = "687474703a2f2f6c6f63616c686f73743a31383538362f736f6369616c6f74686572617069"
}
