package com.galvivo.module

/**
 * Names under which the modules report their versions (HiveModule.getVersionInfo).
 */
object ModuleCheckName {
    const val Hive_Hercules = "Hive_Hercules"
    const val Hercules_Security = "Hercules_Security"
    const val hive_Iapv4 = "hive_Iapv4"
    const val hive_Iapv4_Repayment = "hive_Iapv4_Repayment"
    const val play_Services_Ads_Identifier = "play_Services_Ads_Identifier"
    const val play_Services_Analytics = "play_Services_Analytics"
    const val hive_Authv4_Google_Playgames = "hive_Authv4_Google_Playgames"
    const val play_Services_Gamesv2 = "play_Services_Gamesv2"
    const val Hive_Authv4_Google_Signin = "Hive_Authv4_Google_Signin"
    const val Play_Services_Auth = "Play_Services_Auth"
    const val Hive_Promotion = "Hive_Promotion"
    const val hive_Promotion_Google_Inappreview = "hive_Promotion_Google_Inappreview"
    const val google_Play_Review = "google_Play_Review"
    const val Hive_Push_Google_Fcm = "Hive_Push_Google_Fcm"
    const val Firebase_Messaging = "Firebase_Messaging"
    const val hive_Authv4_Google_Recaptcha = "hive_Authv4_Google_Recaptcha"
    const val play_Services_Recaptcha = "play_Services_Recaptcha"
}
