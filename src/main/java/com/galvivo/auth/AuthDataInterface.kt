/*
 * Groups the auth module's data holders, enums and callback interfaces under one object, together
 * with two logged read-only accessors. The loginType and account getters read the current values
 * from AuthImpl and log both the call and the returned value through LoggerImpl. Account carries
 * identifiers and session tokens as a HiveLifecycle.HiveAccount. The maintenance and init-result
 * classes are DataModel holders filled by internal constructors. The enums convert between wire
 * values and constants, and each listener receives a ResultAPI together with the matching data
 * object.
 */
package com.galvivo.auth

import com.galvivo.ResultAPI
import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

object AuthDataInterface {
    @JvmStatic val TAG = "AuthDataInterface"
    /**
     * The getter runs on every read and caches nothing, so each access reads AuthImpl again and
     * writes one call log and one return log.
     */
    @JvmStatic val loginType: LoginType?
        get() = run {
            LoggerImpl.apiCalledLog(TAG, "")
            val loginType = AuthImpl.loginType
            LoggerImpl.apiReturnLog(TAG, "LoginType : $loginType")
            return@run loginType
        }


    /**
     * Uses the same pattern as loginType but is visible only inside the module, because Account
     * itself is internal.
     */
    @JvmStatic internal val account: Account?
        get() = run {
            LoggerImpl.apiCalledLog(TAG, "")
            val account = AuthImpl.account
            LoggerImpl.apiReturnLog(TAG, "Account : $account")
            return@run account
        }
    /**
     * Every constructor assigns the inherited oauthToken to AuthAccount, so any Account built here
     * carries that token holder.
     */
    internal open class Account : HiveLifecycle.HiveAccount
    {
        override var vid: String? = null
        override var uid: String? = null
        override var did: String? = null
        override var vidSession: String? = null
        override var uidSession: String? = null
        constructor() {
            oauthToken = AuthAccount
        }
        // The accessToken argument is stored as vidSession, and uidSession stays null.
        internal constructor(vid : String?, uid : String?, did : String?, accessToken : String?) {
            oauthToken = AuthAccount
            this.vid = vid
            this.uid = uid
            this.did = did
            this.vidSession = accessToken
        }
        // This is the only constructor that fills uidSession. The accessToken argument still goes
        // to vidSession.
        internal constructor(vid : String?, uid : String?, did : String?, accessToken : String?, uidSession : String?) {
            oauthToken = AuthAccount
            this.vid = vid
            this.uid = uid
            this.did = did
            this.vidSession = accessToken
            this.uidSession = uidSession
        }
    }

    /**
     * String fields default to empty rather than null, so fields a constructor skips read as empty
     * strings. Only originResponse, action and exButtons are nullable.
     */
    open class AuthMaintenanceInfo : DataModel {
        var title = ""
        var message = ""
        var button = ""
        var url = ""
        var customerButton = ""
        var customerLink = ""
        var originResponse: String? = ""
        /**
         * Stays 0 unless the nine-argument constructor sets it.
         */
        var type = 0
        var action: AuthMaintenanceActionType? = null
        var remainingTime = 0
        var exButtons: List<AuthMaintenanceExtraButton>? = null
        internal constructor() : super()
        /**
         * The constructors differ only in which optional group they fill. This one sets neither
         * exButtons nor the customer fields, so they keep their defaults.
         */
        internal constructor(title: String, message: String, button: String, action: AuthMaintenanceActionType, url: String, remainingTime: Int) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
        }

        internal constructor(title: String, message: String, button: String, action: AuthMaintenanceActionType, url: String, remainingTime: Int, exButtons: List<AuthMaintenanceExtraButton>) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.exButtons = exButtons
        }

        internal constructor(title: String, message: String, button: String, action: AuthMaintenanceActionType, url: String, remainingTime: Int, customerButton: String, customerLink: String) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.customerButton = customerButton
            this.customerLink = customerLink
        }
        /**
         * Only this constructor sets type and originResponse. It also writes the customer fields
         * back to their empty defaults.
         */
        internal constructor(type: Int, title: String, message: String, button: String, action: AuthMaintenanceActionType, url: String, remainingTime: Int, exButtons: List<AuthMaintenanceExtraButton>, originResponse: String) {
            customerButton = ""
            customerLink = ""
            this.type = type
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.exButtons = exButtons
            this.originResponse = originResponse
        }
    }

    /**
     * A no-argument instance reports not authorized, not a PGS login, GUEST login type and null
     * player and device fields.
     */
    class AuthInitResult : DataModel {
        var isAuthorized = false
        var isPGSLogin = false
        var loginType = LoginType.GUEST
        var playerName: String? = null
        var playerId: String? = null
        var did: String? = null

        internal constructor() : super()
        /**
         * Only did is set here, so the result keeps isAuthorized false and loginType GUEST.
         */
        internal constructor(did: String?) {
            this.did = did
        }

        internal constructor(isAuthorized: Boolean, loginType: LoginType, did: String?, isPGSLogin: Boolean, playerName: String?, playerId: String?) {
            this.isAuthorized = isAuthorized
            this.loginType = loginType
            this.did = did
            this.isPGSLogin = isPGSLogin
            this.playerName = playerName
            this.playerId = playerId
        }
    }

    class AuthMaintenanceExtraButton {
        var action: AuthMaintenanceActionType? = null
        var url = ""
        var button = ""
        internal constructor()
        internal constructor(action: AuthMaintenanceActionType, url: String, button: String) {
            this.action = action
            this.url = url
            this.button = button
        }

    }

    enum class AuthMaintenanceActionType(val value: Int) {
        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        /**
         * Returns the numeric value as text, for example OPEN_URL gives "1" and UNDEFINED gives
         * "-1".
         */
        val stringValue: String
            get() = value.toString()

        companion object {
            @JvmStatic
            fun findValue(id: Int): AuthMaintenanceActionType? {
                when (id) {
                    0 -> return TIMEOVER
                    1 -> return OPEN_URL
                    2 -> return EXIT
                    3 -> return DONE
                }
                return null
            }
        }

    }

    /**
     * Both the result and the init data are nullable, so implementations must handle a missing
     * authInitResult.
     */
    internal interface AuthInitializeListener {
        fun onAuthInitialize(result: ResultAPI?, authInitResult: AuthInitResult?)
    }

    internal interface AuthMaintenanceListener {
        fun onAuthMaintenance(result: ResultAPI?, authMaintenanceInfo: AuthMaintenanceInfo?)
    }

    internal interface AuthLoginListener {
        /**
         * Delivers the account now in use and, separately, a usedAccount. Either one may be null.
         */
        fun onAuthLogin(result: ResultAPI?, loginType: LoginType?, currentAccount: Account?, usedAccount: Account?)
    }

    internal interface AuthLogoutListener {
        fun onAuthLogout(result: ResultAPI?)
    }

    internal interface AuthShowTermsListener {
        fun onAuthShowTerms(result: ResultAPI?)
    }

    internal interface AuthAdultConfirmListener {
        fun onAuthAdultConfirm(result: ResultAPI?)
    }

    enum class LoginType(val value: String) {
        GUEST("guest"),
        ACCOUNT("account"),
        SELECT("select"),
        AUTO("auto");

        companion object {
            /**
             * Filled once in the companion init block from values(), keyed by each constant's
             * lowercase string.
             */
            private val map = HashMap<String, LoginType>()

            init {
                for (type in values()) {
                    map[type.value] = type
                }
            }
            @JvmStatic
            fun getLoginType(key : String) : LoginType? {
                return map[key]
            }

        }
    }

}
