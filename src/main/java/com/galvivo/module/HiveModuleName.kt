/*
 * Builds a catalog of module identifiers, where each identifier is the fully qualified JVM name of
 * one interface type from the interfaces package and its subpackages. The names are computed once,
 * when the companion object initializes, by reading each class reference's name. They are grouped
 * by area: analytics, authentication with its sign-in providers, chat, data store, matchmaking,
 * in-app purchase with its markets, promotion, push, social and a plugin. The annotation that
 * hosts them marks value parameters and type usages that are meant to carry one of these strings.
 * The annotation itself exists only in source.
 */
package com.galvivo.module

import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAnalytics
import com.galvivo.module.interfaces.HiveAuth
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.module.interfaces.HiveChat
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.module.interfaces.HiveHercules
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.HiveMatchMaking
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.module.interfaces.HiveSocialV4
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.analytics.ConsentMode
import com.galvivo.module.interfaces.analytics.ProviderAdjust
import com.galvivo.module.interfaces.analytics.ProviderAirbridge
import com.galvivo.module.interfaces.analytics.ProviderAppsFlyer
import com.galvivo.module.interfaces.analytics.ProviderFirebase
import com.galvivo.module.interfaces.analytics.ProviderSingular
import com.galvivo.module.interfaces.authv4.DeviceManagement
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.module.interfaces.authv4.GoogleRecaptcha
import com.galvivo.module.interfaces.authv4.RealNameVerification
import com.galvivo.module.interfaces.authv4.provider.ProviderAppleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebook
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebookCloudGame
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import com.galvivo.module.interfaces.authv4.provider.ProviderGoogleSignIn
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.module.interfaces.authv4.provider.ProviderHuawei
import com.galvivo.module.interfaces.authv4.provider.ProviderLine
import com.galvivo.module.interfaces.authv4.provider.ProviderOppo
import com.galvivo.module.interfaces.authv4.provider.ProviderQq
import com.galvivo.module.interfaces.authv4.provider.ProviderSteam
import com.galvivo.module.interfaces.authv4.provider.ProviderTelegram
import com.galvivo.module.interfaces.authv4.provider.ProviderVivo
import com.galvivo.module.interfaces.authv4.provider.ProviderVk
import com.galvivo.module.interfaces.authv4.provider.ProviderWeChat
import com.galvivo.module.interfaces.authv4.provider.ProviderWeverse
import com.galvivo.module.interfaces.authv4.provider.ProviderX
import com.galvivo.module.interfaces.authv4.provider.ProviderXiaomi
import com.galvivo.module.interfaces.iapv4.Repayment
import com.galvivo.module.interfaces.iapv4.market.MarketAmazon
import com.galvivo.module.interfaces.iapv4.market.MarketFacebookCloudGame
import com.galvivo.module.interfaces.iapv4.market.MarketGoogle
import com.galvivo.module.interfaces.iapv4.market.MarketHiveStore
import com.galvivo.module.interfaces.iapv4.market.MarketHuawei
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.module.interfaces.iapv4.market.MarketOneStore
import com.galvivo.module.interfaces.iapv4.market.MarketOneStoreV4
import com.galvivo.module.interfaces.iapv4.market.MarketOppo
import com.galvivo.module.interfaces.iapv4.market.MarketSamsung
import com.galvivo.module.interfaces.iapv4.market.MarketVivo
import com.galvivo.module.interfaces.iapv4.market.MarketXiaomi
import com.galvivo.module.interfaces.plugin.C2s
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.module.interfaces.push.AmazonAdm
import com.galvivo.module.interfaces.push.FacebookCloudGameA2u
import com.galvivo.module.interfaces.push.GoogleFcm

/**
 * Source retention means the compiler drops this annotation, so it never reaches bytecode and
 * reflection cannot see it at runtime. Only source-level tooling or readers benefit from it.
 * Placing it on a parameter checks nothing at runtime, and any string still compiles.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
annotation class HiveModuleName {
    /**
     * The values are plain vals, not const, because Class.getName is not a compile-time constant.
     * As a result they cannot be used as annotation arguments. Every field is set in declaration
     * order during companion initialization. If any referenced interface class cannot be loaded at
     * that point, the JVM fails the whole initialization, and none of the names become available.
     */
    companion object {
        /**
         * Each value follows the same pattern: the class reference's name is the package plus the
         * simple name. If the interface were a nested type, a '$' would separate the outer and
         * inner names. Renaming or moving an interface changes the string, so any stored or
         * compared copy of the old value will stop matching.
         */
        val Service_Google_Base: String = GoogleBase::class.java.name
        val Analytics: String = HiveAnalytics::class.java.name
        /**
         * Provider and consent entries sit in the analytics subpackage, so their strings include
         * that segment. Following the rule above, this one is
         * com.galvivo.module.interfaces.analytics.ConsentMode.
         */
        val Analytics_Consent_Mode: String = ConsentMode::class.java.name
        /**
         * Kotlin identifiers are case sensitive, and the prefixes here differ in case from
         * neighboring entries. For example, this one starts with analytics_ while the consent
         * entry above starts with Analytics_. Callers must use each name exactly as declared.
         */
        val analytics_Provider_Adjust: String = ProviderAdjust::class.java.name
        val analytics_Provider_AppsFlyer: String = ProviderAppsFlyer::class.java.name
        val analytics_Provider_Firebase: String = ProviderFirebase::class.java.name
        val analytics_Provider_Singular: String = ProviderSingular::class.java.name
        val analytics_Provider_Airbridge: String = ProviderAirbridge::class.java.name
        /**
         * Worked example of the derived value: HiveAuth is imported from
         * com.galvivo.module.interfaces, so this field holds
         * com.galvivo.module.interfaces.HiveAuth. The AuthV4 field below holds a different string,
         * because it refers to a separate interface.
         */
        val Auth: String = HiveAuth::class.java.name
        val AuthV4: String = HiveAuthV4::class.java.name
        val AuthV4_Google_InAppUpdate: String = GoogleInAppUpdate::class.java.name
        val AuthV4_Google_Recaptcha: String = GoogleRecaptcha::class.java.name
        val AuthV4_Device_Management: String = DeviceManagement::class.java.name
        val AuthV4_Real_Name_Verification: String = RealNameVerification::class.java.name
        val authV4_Provider_Apple_SignIn: String = ProviderAppleSignIn::class.java.name
        val authV4_Provider_Facebook: String = ProviderFacebook::class.java.name
        val AuthV4_Provider_FacebookCloudGame: String = ProviderFacebookCloudGame::class.java.name
        val authV4_Provider_Google_PlayGames: String = ProviderGooglePlayGames::class.java.name
        val authV4_Provider_Google_SignIn: String = ProviderGoogleSignIn::class.java.name
        val authV4_Provider_Hive_Membership: String = ProviderHiveMembership::class.java.name
        val authV4_Provider_Huawei: String = ProviderHuawei::class.java.name
        val authV4_Provider_Line: String = ProviderLine::class.java.name
        val AuthV4_Provider_Oppo: String = ProviderOppo::class.java.name
        val authV4_Provider_Qq: String = ProviderQq::class.java.name
        val authV4_Provider_Steam: String = ProviderSteam::class.java.name
        val AuthV4_Provider_Telegram: String = ProviderTelegram::class.java.name
        val AuthV4_Provider_Vivo: String = ProviderVivo::class.java.name
        val authV4_Provider_Vk: String = ProviderVk::class.java.name
        val authV4_Provider_WeChat: String = ProviderWeChat::class.java.name
        val authV4_Provider_Weverse: String = ProviderWeverse::class.java.name
        val authV4_Provider_X: String = ProviderX::class.java.name
        val AuthV4_Provider_Xiaomi: String = ProviderXiaomi::class.java.name
        val Chat: String = HiveChat::class.java.name
        val DataStore: String = HiveDataStore::class.java.name
        val MatchMaking: String = HiveMatchMaking::class.java.name
        val Hercules: String = HiveHercules::class.java.name
        /**
         * The purchase entries follow a two-level layout. The base interface is in the top
         * package, repayment is in iapv4, and each market is in iapv4.market. For example, the
         * Google market entry resolves to com.galvivo.module.interfaces.iapv4.market.MarketGoogle.
         */
        val IapV4: String = HiveIapV4::class.java.name
        val IapV4_Repayment: String = Repayment::class.java.name
        val IapV4_Market_Amazon: String = MarketAmazon::class.java.name
        val IapV4_Market_Facebook_CloudGame: String = MarketFacebookCloudGame::class.java.name
        val IapV4_Market_Google: String = MarketGoogle::class.java.name
        val IapV4_Market_HiveStore: String = MarketHiveStore::class.java.name
        val IapV4_Market_Huawei: String = MarketHuawei::class.java.name
        val IapV4_Market_Lebi: String = MarketLebi::class.java.name
        val IapV4_Market_OneStore: String = MarketOneStore::class.java.name
        /**
         * This entry and the OneStore entry above refer to two distinct interfaces,
         * MarketOneStoreV4 and MarketOneStore. Their strings are therefore different, and code
         * comparing against one will not match the other.
         */
        val iapV4_Market_OneStoreV4: String = MarketOneStoreV4::class.java.name
        val IapV4_Market_Oppo: String = MarketOppo::class.java.name
        val IapV4_Market_Samsung: String = MarketSamsung::class.java.name
        val IapV4_Market_Vivo: String = MarketVivo::class.java.name
        val IapV4_Market_Xiaomi: String = MarketXiaomi::class.java.name
        val Promotion: String = HivePromotion::class.java.name
        val Promotion_Google_InAppReview: String = GoogleInAppReview::class.java.name
        val Push_Amazon_Adm: String = AmazonAdm::class.java.name
        val Push_FacebookCloudGame_A2u: String = FacebookCloudGameA2u::class.java.name
        val Push_Google_Fcm: String = GoogleFcm::class.java.name
        val UserEngagement: String = HiveUserEngagement::class.java.name
        val Social: String = HiveSocial::class.java.name
        val SocialV4: String = HiveSocialV4::class.java.name
        /**
         * To add a module, import its interface and declare another val here in the same way. No
         * field depends on another, so the declaration order affects only initialization sequence,
         * not the values.
         */
        val Plugin_C2s: String = C2s::class.java.name
    }
}
