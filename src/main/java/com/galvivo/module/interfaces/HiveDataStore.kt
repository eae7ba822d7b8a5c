package com.galvivo.module.interfaces

import com.galvivo.DataStore
import com.galvivo.module.HiveModule

/** the DataStore module (datastore.DataStoreImpl): the signed-in player's key-value data on the server */
interface HiveDataStore : HiveModule {
    fun set(key: String, value: String, listener: DataStore.DataStoreSetListener)
    fun set(data: Map<String, String>, listener: DataStore.DataStoreSetListener)
    fun get(key: String, listener: DataStore.DataStoreGetListener)
    fun getMyData(listener: DataStore.DataStoreMyDataListener)
    fun getUsersData(key: String, listener: DataStore.DataStoreUsersDataListener)

    override fun getVersionInfo(): Map<String, String> = emptyMap()
}
