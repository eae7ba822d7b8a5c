package com.galvivo.datastore

import com.galvivo.DataStore
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.module.interfaces.HiveDataStore
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.datastore.Get
import com.galvivo.protocol.datastore.GetDataKey
import com.galvivo.protocol.datastore.GetUserKey
import com.galvivo.protocol.datastore.Insert
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import com.galvivo.protocol.datastore.DataStore as DataStoreRequest

/** the data store over protocol/datastore, for the signed-in player */
internal object DataStoreImpl : HiveDataStore {

    private inline fun <reified T : DataStoreRequest> protocol(): Protocol<T> = Protocol<T> { T::class.java.getDeclaredConstructor().newInstance() }.apply {
        val account = HiveLifecycle.account
        setParam(HiveKeys.KEY_app_id, Configuration.appId)
        setParam(HiveKeys.KEY_player_id, account.vid)
        setParam(HiveKeys.KEY_did, account.did)
        setParam(HiveKeys.KEY_token, account.vidSession)
    }

    private fun result(response: DataStoreRequest.DataStoreResponse) =
        if (response.isSuccess) ResultAPI() else ResultAPI(-8, ResultAPI.Code.CommonUnknown, "[${response.msgCode}] ${response.msg}")

    private fun JSONObject?.toStringMap(): Map<String, String> =
        this?.keys()?.asSequence()?.associateWith { optString(it) } ?: emptyMap()

    override fun set(key: String, value: String, listener: DataStore.DataStoreSetListener) = set(mapOf(key to value), listener)

    override fun set(data: Map<String, String>, listener: DataStore.DataStoreSetListener) {
        protocol<Insert>().apply { setParam(HiveKeys.KEY_data, JSONObject(data)) }.request { listener.onDataStoreSet(result(it.response)) }
    }

    override fun get(key: String, listener: DataStore.DataStoreGetListener) {
        protocol<Get>().apply { setParam(HiveKeys.KEY_data_key, key) }.request {
            listener.onDataStoreGet(result(it.response), it.response.data?.optString(key, null))
        }
    }

    override fun getMyData(listener: DataStore.DataStoreMyDataListener) {
        protocol<GetUserKey>().request { listener.onDataStoreMyData(result(it.response), it.response.data.toStringMap()) }
    }

    override fun getUsersData(key: String, listener: DataStore.DataStoreUsersDataListener) {
        protocol<GetDataKey>().apply { setParam(HiveKeys.KEY_data_key, key) }.request {
            val users = it.response.data.toStringMap().mapNotNull { (playerId, value) -> playerId.toLongOrNull()?.let { id -> id to value } }.toMap()
            listener.onDataStoreUsersData(result(it.response), key, users)
        }
    }
}
