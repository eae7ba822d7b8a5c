package com.galvivo.matchmaking

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager

/** start-up initializer: registers the MatchMaking module */
class MatchMakingInitializer : Initializer<MatchMakingInitializer> {
    override fun create(context: Context): MatchMakingInitializer {
        HiveModuleManager.discover(MatchMakingImpl)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveInitializer::class.java)
}
