/*
 * Tracks SDK-wide state in one process-wide object: which setup or initialization phase has
 * finished, whether a default network exists, the device did, and the current account. It fans
 * each change out to registered listeners. The first access registers a default-network callback
 * and marks the object standalone. onSetupFinished and onInitializeFinished then record the phase,
 * store the config providers, resync account.did from Property and set account.vidType. onSignIn
 * and onSignOut replace or clear the account and keep the serialized recent account in Property in
 * step. Each event method updates state before notifying listeners, so listeners read the new
 * values.
 */
package com.galvivo.standalone

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import androidx.core.content.ContextCompat
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.OauthToken
import com.galvivo.core.Platform
import com.galvivo.core.asBytes
import com.galvivo.logger.LoggerImpl
import java.io.Serializable
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import org.json.JSONObject

/**
 * Hive SDK lifecycle manager.
 */
object HiveLifecycle {
    // did Property key.
    private const val hlcKey_did = "hlc.did"
    // RecentHiveAccount Property key.
    private const val hlcKey_recentHiveAccount = "hlc.recent_hive_account"

    // Hive lifecycle listeners.
    private val hiveLifecycleList = ConcurrentLinkedQueue<HiveLifecycleListener>()

    /*===========================================================================*/
    // SDK initialize state.

    /** true once initialization finished in SDK v1 mode. */
    var isInitializeSdkV1 = false
        /**
         * Set only by onInitializeFinished when called with isSdkV1 = true, and nothing here
         * clears it again.
         */
        private set
    /** true once initialization finished in SDK v4 mode. */
    var isInitializeSdkV4 = false
        private set
    /** true once setup has finished. */
    var isSetup = false
        /**
         * Set only by onSetupFinished, which also clears isStandAlone.
         */
        private set

    /** true if SDK Standalone Mode. */
    var isStandAlone = false

    /** true if the SDK has been initialized or set up. */
    fun isSdkSetup(): Boolean =
        isInitializeSdkV1 || isInitializeSdkV4 || isSetup

    /** Providers from the Hive configuration. */
    var hiveConfigProviders: JSONObject? = null

    /*===========================================================================*/
    // Network Available State.

    /** true if Network Available. */
    var networkAvailable = !(Platform.readNetworkType() == "notConnected")

    // Network callback: defaultNetwork only.
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // ConnectivityManager calls this when a default network becomes available. It runs on the
        // system's callback thread, so networkAvailable and listener calls may happen off the main
        // thread.
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            LoggerImpl.d("[HiveLifecycle] The default network is now: $network (${Platform.readNetworkType()})")
            // The field is updated before listeners are notified, so a listener that reads
            // networkAvailable sees the same value it was passed.
            networkAvailable = true
            onNetworkAvailable(networkAvailable)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            LoggerImpl.d("[HiveLifecycle] The application no longer has a default network. The last default network was $network (${Platform.readNetworkType()})")
            networkAvailable = false
            onNetworkAvailable(networkAvailable)
        }
    }

    /**
     * Runs on first access to the object, after the initializers above it (so networkCallback
     * exists) but before did and account below are initialized.
     */
    init {
        registerNetworkCallback()

        // initialize
        isStandAlone = true
    }

    /*===========================================================================*/
    /** did. */
    var did: String? = null
        get() = Property.INSTANCE.getValue(hlcKey_did)?.takeIf { it.isNotBlank() }
        set(value) {
            // Null or blank values are ignored, so this setter can never clear the stored did. The
            // getter always re-reads Property, so callers never see this backing field.
            val did = value?.takeIf { it.isNotBlank() } ?: return
            //update account.did
            Property.INSTANCE.setValue(hlcKey_did, did)
            // Persisting first keeps later reads of did, which go through Property, in agreement
            // with account.did.
            Property.INSTANCE.writeProperties()
            account.did = did
            field = did
        }

    /*===========================================================================*/
    /** true if Sign-in. */
    val isSignIn: Boolean
        get() = !isSignOut

    /** true if not Sign-in. */
    val isSignOut: Boolean
        get() = account.vid.isNullOrBlank() && account.uid.isNullOrBlank()

    /*===========================================================================*/

    /**
     * HiveAccount.
     */
    open class HiveAccount : DataModel(), Serializable {
        open var vid: String? = null
        open var uid: String? = null
        open var did: String? = null
        open var vidSession: String? = null
        open var uidSession: String? = null
        open var vidType: String? = null
        open var oauthToken: OauthToken? = null

        /**
         * accountId.
         */
        val accountId: String?
            get() = vid ?: uid

        /**
         * accountUuid: name-based UUID of [accountId] within the SDK namespace.
         */
        val accountUuid: String?
            get() = accountId?.let { UUID.nameUUIDFromBytes(namespace + it.toByteArray(Charsets.UTF_8)).toString() }

        /**
         * reset.
         */
        internal fun reset() {
            // Clears identity, sessions and token but keeps did and vidType, so the account stays
            // tied to the device and mode. isSignOut becomes true afterwards.
            vid = null
            uid = null
            vidSession = null
            uidSession = null
            oauthToken = null
        }

        /*===========================================================================*/
        companion object {
            /**
             * Fixes the serialized form's version so HiveAccount values written by onSignIn can be
             * read back by getRecentHiveAccount.
             */
            private const val serialVersionUID = 35228372852124L
            /**
             * Computed once: a fixed UUID's bytes plus UTF-8 "HiveSDK" are hashed into a
             * name-based UUID. Its bytes prefix every accountUuid input, so the same accountId
             * always maps to the same accountUuid.
             */
            private val namespace: ByteArray = UUID.nameUUIDFromBytes(
                UUID.fromString("6ba7b811-9dad-11d1-80b4-00c04fd430c8").asBytes() + "HiveSDK".toByteArray(Charsets.UTF_8)
            ).asBytes()
        }
    }

    /*===========================================================================*/
    /** current [HiveAccount]. */
    var account: HiveAccount = HiveAccount().also {
        // The initial account carries the stored did and mode "v0" until a setup or initialization
        // event changes vidType.
        it.did = did
        it.vidType = "v0"
    }
        set(value) {
            // Stores a fresh copy rather than the given instance, so later changes to the caller's
            // object do not leak in. did always comes from the lifecycle did, never from value.
            field = HiveAccount().also {
                it.vid = value.vid
                it.uid = value.uid
                it.did = did
                // A null or blank vidType keeps the current mode. For example, if the current mode
                // is "v4" and the signed-in account has vidType null, the mode stays "v4".
                it.vidType = value.vidType?.takeIf { type -> type.isNotBlank() } ?: account.vidType
                it.vidSession = value.vidSession
                it.uidSession = value.uidSession
                it.oauthToken = value.oauthToken
            }
        }

    /**
     * get Recent Sign-in [HiveAccount].
     * @return return Recent Sign-in [HiveAccount] if non-null.
     */
    fun getRecentHiveAccount(): HiveAccount? {
        // A missing value, a deserialization error or a result that is not a HiveAccount all yield
        // null instead of throwing.
        return runCatching { Property.INSTANCE.getValue(hlcKey_recentHiveAccount)?.let { Android.deserialize(it) } as? HiveAccount }.getOrNull()
    }

    /*===========================================================================*/
    /**
     * Add a Hive Lifecycle event callback.
     */
    fun registerHiveLifecycleListeners(listener: HiveLifecycleListener) {
        // Duplicates are allowed: a listener added twice is notified twice, and -= removes one
        // occurrence. The concurrent queue lets the event loops iterate while other threads
        // register or unregister.
        hiveLifecycleList += listener
    }

    /**
     * Remove an attached Hive Lifecycle event callback.
     */
    fun unregisterActivityLifecycleListeners(listener: HiveLifecycleListener) {
        hiveLifecycleList -= listener
    }

    /*===========================================================================*/
    /**
     * When Hive SDK setup is complete.
     */
    fun onSetupFinished(hiveConfigProviders: JSONObject) {
        isStandAlone = false
        isSetup = true
        this.hiveConfigProviders = hiveConfigProviders
        account.did = did
        // Setup mode always marks the account "v4", whatever it was before.
        account.vidType = "v4"

        for (callback in hiveLifecycleList) {
            callback.onSetupFinished()
        }
    }

    /**
     * When Hive SDK initialization is complete.
     */
    fun onInitializeFinished(hiveConfigProviders: JSONObject?, isSdkV1: Boolean = false) {
        if (isSdkV1) {
            isInitializeSdkV1 = true
        } else {
            isInitializeSdkV4 = true
        }
        this.hiveConfigProviders = hiveConfigProviders
        account.did = did
        // The result depends on call order. Before onSetupFinished, isStandAlone is still true and
        // vidType becomes "v0"; after it, vidType becomes "v1". hiveConfigProviders may be set to
        // null here.
        account.vidType = if (isStandAlone) "v0" else "v1"

        for (callback in hiveLifecycleList) {
            callback.onInitializeFinished()
        }
    }

    /**
     * When Hive SDK Sign in is complete.
     *
     * @param hiveAccount [HiveAccount]
     */
    fun onSignIn(hiveAccount: HiveAccount) {
        // The setter stores a copy, but listeners and the stored recent account get the caller's
        // own object, whose did and vidType may differ from account.
        account = hiveAccount
        Property.INSTANCE.setValue(hlcKey_recentHiveAccount, Android.serialize(hiveAccount))
        Property.INSTANCE.writeProperties()

        for (callback in hiveLifecycleList) {
            callback.onSignIn(hiveAccount)
        }
    }

    /**
     * When Hive SDK Sign out is complete.
     */
    fun onSignOut() {
        // Clears the same fields as HiveAccount.reset. Unlike onReset, this also drops the stored
        // recent account.
        account.vid = null
        account.uid = null
        account.vidSession = null
        account.uidSession = null
        account.oauthToken = null

        Property.INSTANCE.removeValue(hlcKey_recentHiveAccount)
        Property.INSTANCE.writeProperties()

        for (callback in hiveLifecycleList) {
            callback.onSignOut()
        }
    }

    /**
     * When a Hive SDK Deeplink occurs.
     *
     * @param uri Deeplink uri
     */
    fun onProcessUri(uri: String) {
        for (callback in hiveLifecycleList) {
            callback.onProcessUri(uri)
        }
    }

    /**
     * When the Hive SDK is reset.
     */
    fun onReset() {
        // Only the in-memory account is cleared. The recent account in Property stays, so
        // getRecentHiveAccount can still return it.
        account.reset()

        for (callback in hiveLifecycleList) {
            callback.onReset()
        }
    }

    /**
     * When a Network Available state change occurs.
     *
     * Called by the registered network callback.
     *
     * @param isAvailable true if Network Available
     */
    fun onNetworkAvailable(isAvailable: Boolean) {
        for (callback in hiveLifecycleList) {
            callback.onNetworkAvailable(isAvailable)
        }
    }

    /**
     * HiveSession Lifecycle Listener
     */
    interface HiveLifecycleListener {
        /**
         * Every method has an empty default, so a listener overrides only the events it needs.
         */
        fun onInitializeFinished() { /* default empty */ }
        fun onNetworkAvailable(isAvailable: Boolean) { /* default empty */ }
        fun onProcessUri(uri: String) { /* default empty */ }
        fun onReset() { /* default empty */ }
        fun onSetupFinished() { /* default empty */ }
        fun onSignIn(hiveAccount: HiveAccount) { /* default empty */ }
        fun onSignOut() { /* default empty */ }
    }

    /*===========================================================================*/

    /**
     * registerNetworkCallback.
     */
    private fun registerNetworkCallback(context: Context = HiveCoreInitializer.initContext, callback: ConnectivityManager.NetworkCallback = networkCallback) {
        try {
            // Permission and lookup failures are thrown only to reach the shared catch, which logs
            // a warning. networkAvailable then keeps its initial value and no network events are
            // delivered.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
                throw Exception("ACCESS_NETWORK_STATE Permission denied.")
            }
            // The catch takes any Throwable, so platform errors from
            // registerDefaultNetworkCallback are logged rather than propagated to the first caller
            // of the object.
            ContextCompat.getSystemService(context, ConnectivityManager::class.java)?.registerDefaultNetworkCallback(callback) ?: throw Exception("getSystemService(ConnectivityManager) failed.")
        }
        catch (t: Throwable) {
            LoggerImpl.w("[HiveLifecycle] registerNetworkCallback failed. $t")
        }
    }

    /**
     * unregisterNetworkCallback.
     */
    internal fun unregisterNetworkCallback(context: Context = HiveCoreInitializer.initContext, callback: ConnectivityManager.NetworkCallback = networkCallback) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
                throw Exception("ACCESS_NETWORK_STATE Permission denied.")
            }
            // Unregistering a callback that was never registered makes ConnectivityManager throw
            // IllegalArgumentException, which the catch below logs.
            ContextCompat.getSystemService(context, ConnectivityManager::class.java)?.unregisterNetworkCallback(callback) ?: throw Exception("getSystemService(ConnectivityManager) failed.")
        }
        catch (t: Throwable) {
            LoggerImpl.w("[HiveLifecycle] unregisterNetworkCallback failed. $t")
        }
    }

}
