package com.galvivo.authv4.helper

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.AuthV4.Helper.AuthV4HelperListener
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.helper.AuthV4HelperLegacy.AuthV4HelperResolveMode
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.ui.OnActivityLifecycle

/*
 * The listeners AuthV4HelperLegacy hands the AuthV4 calls: each takes the call's answer to the
 * helper's next step or to the game's AuthV4HelperListener.
 */

/** the answer of the helper's sign-in (auto sign-in of the stored player) */
internal class SignInAuthListener : AuthV4.AuthV4SignInListener {
    override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        if (result.isSuccess || result.code == ResultAPI.Code.AuthV4UserInBlacklist) {
            AuthV4HelperLegacy.signInResult(result, playerInfo)
        } else {
            AuthV4HelperLegacy.checkBlackListResult(result, true)
        }
    }
}

/** the answer of the implicit sign-in with the device's Google account */
internal class InternalImplicitLoginListener : AuthV4.AuthV4SignInListener {
    override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        if (result.isSuccess || result.code == ResultAPI.Code.AuthV4UserInBlacklist) {
            AuthV4HelperLegacy.signInResult(result, playerInfo)
        } else {
            AuthV4HelperLegacy.checkBlackListResult(result, false)
        }
    }
}

internal class SignOutAuthListener(private val listener: AuthV4HelperListener) : AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        if (result.isSuccess) AuthV4HelperLegacy.cleanUpConflictInfo()
        listener.onAuthV4Helper(result, playerInfo)
    }
}

internal class InternalSignOutListener(private val listener: AuthV4HelperListener) : AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        listener.onAuthV4Helper(result, null)
    }
}

internal class PlayerDeleteAuthListener(private val listener: AuthV4HelperListener) : AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        if (result.isSuccess) AuthV4HelperLegacy.cleanUpConflictInfo()
        listener.onAuthV4Helper(result, if (result.isSuccess) null else AuthV4HelperLegacy.currentPlayer())
    }
}

/** the answer of the helper's connect, handed to the game's connect listener */
internal class ConnectAuthListener : AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        AuthV4HelperLegacy.connectResult(result, playerInfo)
    }
}

/** a connect: a conflict is kept for showConflict / switchAccount / resolveConflict */
internal class InternalConnectListener(
    private val listener: AuthV4HelperListener,
    private val playerInfo: AuthV4.PlayerInfo?,
    private val providerType: AuthV4.ProviderType,
) : AuthV4.AuthV4ConnectListener {
    override fun onAuthV4Connect(result: ResultAPI, conflictPlayer: AuthV4.PlayerInfo?) {
        when {
            result.isSuccess -> listener.onAuthV4Helper(result, AuthV4HelperLegacy.currentPlayer())
            result.code == ResultAPI.Code.AuthV4ConflictPlayer && conflictPlayer != null -> {
                AuthV4HelperLegacy.conflictPlayerInfo = conflictPlayer
                AuthV4HelperLegacy.conflictProviderType = providerType
                listener.onAuthV4Helper(result, conflictPlayer)
            }
            else -> listener.onAuthV4Helper(result, playerInfo)
        }
    }
}

internal class DisconnectAuthListener(private val listener: AuthV4HelperListener) : AuthV4.AuthV4DisconnectListener {
    override fun onAuthV4Disconnect(result: ResultAPI) {
        listener.onAuthV4Helper(result, AuthV4HelperLegacy.currentPlayer())
    }
}

/** the conflict screen over the game: the server's conflict page for the kept conflict */
internal class ShowConflictActivityListener(
    private val providerType: AuthV4.ProviderType,
    private val listener: AuthV4HelperListener,
) : OnActivityLifecycle() {
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        activity.finish()
        val conflict = AuthV4HelperLegacy.conflictPlayerInfo
        val playerData = mutableMapOf<String, Any?>("player_id" to conflict?.playerId, "idp_id" to providerType.value)
        AuthV4Impl.showConflictSelection(null, playerData, ShowConflictSelectionListener(listener))
    }
}

internal class ShowConflictSelectionListener(private val listener: AuthV4HelperListener) : AuthV4.AuthV4SignInListener {
    override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        AuthV4HelperLegacy.isInProgressConflict = false
        if (result.isSuccess) AuthV4HelperLegacy.cleanUpConflictInfo()
        listener.onAuthV4Helper(result, playerInfo ?: AuthV4HelperLegacy.currentPlayer())
    }
}

/** the answer of the conflict screen a sync opened */
internal class SelectConflictListener(private val listener: AuthV4HelperListener) : AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        listener.onAuthV4Helper(result, playerInfo)
    }
}

/** the answer of the switch to the conflicting player a sync made */
internal class SwitchConflictListener(private val listener: AuthV4HelperListener) : AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        listener.onAuthV4Helper(result, playerInfo)
    }
}

internal class SyncAccountListener(private val listener: AuthV4HelperListener) : AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        AuthV4HelperLegacy.handleHiveConflict(playerInfo, AuthV4HelperResolveMode.NONE, result, listener)
    }
}

/**
 * The IdP account signed in on the device against the one connected to the player: the same one is in
 * sync; another one is connected to the player, which finds the player holding it (a conflict).
 */
internal class CheckProviderListener(
    private val currentProviderInfo: AuthV4.ProviderInfo,
    private val playerInfo: AuthV4.PlayerInfo,
    private val providerType: AuthV4.ProviderType,
    private val listener: AuthV4HelperListener,
) : AuthV4.AuthV4CheckProviderListener {
    override fun onDeviceProviderInfo(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?) {
        when {
            result.isFailure || providerInfo == null -> listener.onAuthV4Helper(result, playerInfo)
            providerInfo.providerUserId == currentProviderInfo.providerUserId -> listener.onAuthV4Helper(ResultAPI(), playerInfo)
            else -> AuthV4HelperLegacy.internalConnect(providerType, listener)
        }
    }
}

/** the Google account checked before the Play Games screens: a conflict opens the conflict screen */
internal class GoogleAccountHelperListener(private val listener: AuthV4HelperListener) : AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        if (result.code != ResultAPI.Code.AuthV4ConflictPlayer) return listener.onAuthV4Helper(result, playerInfo)
        AuthV4HelperLegacy.handleHiveConflict(playerInfo, AuthV4HelperResolveMode.SELECT, result, listener)
    }
}

internal class GoogleLoginListener(
    private val googleAccountHelper: AuthV4HelperListener,
    private val listener: AuthV4HelperListener,
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        if (result.isSuccess) {
            AuthV4HelperLegacy.syncAccount(AuthV4.ProviderType.GOOGLE, AuthV4HelperResolveMode.SELECT, googleAccountHelper)
        } else {
            listener.onAuthV4Helper(result, AuthV4HelperLegacy.currentPlayer())
        }
    }
}

internal class GoogleConnectLoginListener(
    private val googleAccountHelper: AuthV4HelperListener,
    private val listener: AuthV4HelperListener,
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(result: ResultAPI) {
        if (result.isSuccess) {
            AuthV4HelperLegacy.internalConnect(AuthV4.ProviderType.GOOGLE, googleAccountHelper)
        } else {
            listener.onAuthV4Helper(result, AuthV4HelperLegacy.currentPlayer())
        }
    }
}

/** once the Google account is in order, the achievements screen */
internal class ShowAchievementsAuthListener(private val listener: AuthV4HelperListener?) : AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        if (result.isFailure) return listener?.onAuthV4Helper(result, playerInfo) ?: Unit
        ProviderGoogle.showAchievements(object : ProviderGoogle.GoogleAchievementsListener {
            override fun onAchievementsResult(resultAPI: ResultAPI) {
                listener?.onAuthV4Helper(resultAPI, AuthV4HelperLegacy.currentPlayer())
            }
        })
    }
}

/** once the Google account is in order, the leaderboards screen */
internal class ShowLeaderboardAuthListener(private val listener: AuthV4HelperListener?) : AuthV4HelperListener {
    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        if (result.isFailure) return listener?.onAuthV4Helper(result, playerInfo) ?: Unit
        ProviderGoogle.showLeaderboards(object : ProviderGoogle.GoogleLeaderboardsListener {
            override fun onLeaderboardsResult(resultAPI: ResultAPI) {
                listener?.onAuthV4Helper(resultAPI, AuthV4HelperLegacy.currentPlayer())
            }
        })
    }
}

internal class LeaderboardsSubmitScoreListener(private val listener: AuthV4HelperListener) : ProviderGoogle.GoogleLeaderboardsListener {
    override fun onLeaderboardsResult(resultAPI: ResultAPI) {
        listener.onAuthV4Helper(resultAPI, AuthV4HelperLegacy.currentPlayer())
    }
}

internal open class AchievementsRevealListener(private val listener: AuthV4HelperListener) : ProviderGoogle.GoogleAchievementsListener {
    override fun onAchievementsResult(resultAPI: ResultAPI) {
        listener.onAuthV4Helper(resultAPI, AuthV4HelperLegacy.currentPlayer())
    }
}

internal class AchievementsUnlockListener(listener: AuthV4HelperListener) : AchievementsRevealListener(listener)

internal class AchievementsIncrementListener(listener: AuthV4HelperListener) : AchievementsRevealListener(listener)

internal class InternalResolveConflictListener(private val listener: AuthV4HelperListener) : AuthV4.AuthV4ResolveConflictListener {
    override fun onAuthV4ResolveConflict(result: ResultAPI) {
        AuthV4HelperLegacy.cleanUpConflictInfo()
        listener.onAuthV4Helper(result, AuthV4HelperLegacy.currentPlayer())
    }
}

internal class InternalSwitchAccountListener(private val listener: AuthV4HelperListener) : AuthV4.AuthV4SignInListener {
    override fun onAuthV4SignIn(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        if (result.isSuccess) AuthV4HelperLegacy.cleanUpConflictInfo()
        listener.onAuthV4Helper(result, playerInfo ?: AuthV4HelperLegacy.currentPlayer())
    }
}

/** while a player is signed in, the game activity's start reaches the IdP providers */
internal class ActivityStartListener : OnActivityLifecycle() {
    override fun onStart(activity: Activity) {
        AuthV4ProviderAdapter.onActivityStarted()
    }
}
