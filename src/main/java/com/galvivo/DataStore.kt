package com.galvivo

import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveDataStore

/**
 * Data store: key-value data of the signed-in player kept on the server, and the values other
 * players keep under a key.
 */
object DataStore {
    @JvmStatic val TAG: String = DataStore::class.java.simpleName

    private val dataStore: HiveDataStore?
        get() = HiveModuleManager.getHiveModule(HiveDataStore::class.java.name) as? HiveDataStore

    private fun libraryMissing() = ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveDataStore")

    fun interface DataStoreSetListener {
        fun onDataStoreSet(result: ResultAPI)
    }

    fun interface DataStoreGetListener {
        fun onDataStoreGet(result: ResultAPI, value: String?)
    }

    fun interface DataStoreMyDataListener {
        fun onDataStoreMyData(result: ResultAPI, myData: Map<String, String>)
    }

    fun interface DataStoreUsersDataListener {
        fun onDataStoreUsersData(result: ResultAPI, usersDataKey: String, usersData: Map<Long, String>)
    }

    @JvmStatic
    fun set(key: String, value: String, listener: DataStoreSetListener) {
        LoggerImpl.apiCalledLog(TAG, "key = $key")
        dataStore?.set(key, value, listener) ?: listener.onDataStoreSet(libraryMissing())
    }

    @JvmStatic
    fun set(data: Map<String, String>, listener: DataStoreSetListener) {
        LoggerImpl.apiCalledLog(TAG, "keys = ${data.keys}")
        dataStore?.set(data, listener) ?: listener.onDataStoreSet(libraryMissing())
    }

    @JvmStatic
    fun get(key: String, listener: DataStoreGetListener) {
        LoggerImpl.apiCalledLog(TAG, "key = $key")
        dataStore?.get(key, listener) ?: listener.onDataStoreGet(libraryMissing(), null)
    }

    @JvmStatic
    fun getMyData(listener: DataStoreMyDataListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        dataStore?.getMyData(listener) ?: listener.onDataStoreMyData(libraryMissing(), emptyMap())
    }

    @JvmStatic
    fun getUsersData(key: String, listener: DataStoreUsersDataListener) {
        LoggerImpl.apiCalledLog(TAG, "key = $key")
        dataStore?.getUsersData(key, listener) ?: listener.onDataStoreUsersData(libraryMissing(), key, emptyMap())
    }
}
