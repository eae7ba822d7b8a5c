package com.galvivo.datastore

import android.content.Context
import androidx.startup.Initializer
import com.galvivo.base.HiveInitializer
import com.galvivo.module.HiveModuleManager

/** start-up initializer: registers the DataStore module */
class DataStoreInitializer : Initializer<DataStoreInitializer> {
    override fun create(context: Context): DataStoreInitializer {
        HiveModuleManager.discover(DataStoreImpl)
        return this
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(HiveInitializer::class.java)
}
