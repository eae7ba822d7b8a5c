package com.galvivo.chat

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager

/** start-up initializer: registers the Chat module */
class ChatInitializer : Initializer<ChatInitializer> {
    override fun create(context: Context): ChatInitializer {
        HiveModuleManager.discover(ChatImpl)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveInitializer::class.java)
}
