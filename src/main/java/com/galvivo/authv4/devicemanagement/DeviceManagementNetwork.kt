/*
 * Builds and sends device-management and SMS-verification requests for an account, one method per
 * request type. Each method creates a new Protocol, copies the account's session credentials into
 * headers and params, and adds the app id and its own request fields. It then sends the request.
 * Most methods pass the response to a listener inside request's callback, while deviceGet and
 * deviceGetSeq call request() with no callback and return its response directly. The only outside
 * state read is Configuration.appId, Platform.platform and Android.deviceModel, and none of it is
 * written.
 */
package com.galvivo.authv4.devicemanagement

import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.DeviceAdd
import com.galvivo.protocol.authv4.DeviceDelete
import com.galvivo.protocol.authv4.DeviceDeleteUser
import com.galvivo.protocol.authv4.DeviceGet
import com.galvivo.protocol.authv4.DeviceGetSeq
import com.galvivo.protocol.authv4.DeviceModify
import com.galvivo.protocol.authv4.DeviceModifyUser
import com.galvivo.protocol.authv4.DeviceSetUser
import com.galvivo.protocol.authv4.SmsSend
import com.galvivo.protocol.authv4.SmsVerify
import com.galvivo.standalone.HiveLifecycle

/**
 * The object holds no fields. Each call builds its own Protocol instance, so nothing set up for
 * one request is carried into the next.
 */
internal object DeviceManagementNetwork {

    fun deviceAdd(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        deviceKey: String,
        deviceName: String,
        listener: (response: DeviceAdd.DeviceAddResponse) -> Unit
    ) {
        Protocol<DeviceAdd>().apply {
            // The Authorization header, player_id and vid_type are sent together, and only when
            // vidSession is non-null. An account with a null vidSession still sends appid and the
            // request fields, but carries none of these three.
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            // The OAuth token is attached independently of vidSession, so a request may carry
            // either credential, both, or neither.
            account.oauthToken?.let { setOauthToken(it) }
            // did is added only when the account has one. Otherwise the parameter is left out
            // rather than sent empty.
            account.did?.let { setParam(HiveKeys.KEY_did, it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_device_key, deviceKey)
            // os and device_model come from the running platform, not from the caller. Only the
            // device key and name describe what the caller chose.
            setParam(HiveKeys.KEY_os, Platform.platform)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_device_name, deviceName)


            // The result reaches the caller only through the listener, because deviceAdd itself
            // returns Unit.
            request {
                listener(it.response)
            }
        }
    }

    fun deviceDelete(
        account: HiveLifecycle.HiveAccount,
        seq: String,
        listener: (response: DeviceDelete.DeviceDeleteResponse) -> Unit
    ) {
        Protocol<DeviceDelete>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            account.oauthToken?.let { setOauthToken(it) }
            account.did?.let { setParam(HiveKeys.KEY_did, it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            // Deletion is keyed by seq alone. Unlike deviceAdd, it sends no signature, device key
            // or device fields.
            setParam(HiveKeys.KEY_seq, seq)

            request {
                listener(it.response)
            }
        }
    }

    fun deviceDeleteUser(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        listener: (response: DeviceDeleteUser.DeviceDeleteUserResponse) -> Unit
    ) {
        Protocol<DeviceDeleteUser>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            account.oauthToken?.let { setOauthToken(it) }
            account.did?.let { setParam(HiveKeys.KEY_did, it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            // Only appid and signature follow the credentials. No seq or device key is sent, so
            // this request names no single device.
            setParam(HiveKeys.KEY_signature, signature)

            request {
                listener(it.response)
            }
        }
    }

    /**
     * Calls request() with no callback and reads response from the value it returns. The caller
     * therefore gets the result as a return value instead of through a listener.
     */
    fun deviceGet(account: HiveLifecycle.HiveAccount): DeviceGet.DeviceGetResponse {
        val deviceGetProtocol = Protocol<DeviceGet>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            account.oauthToken?.let { setOauthToken(it) }
            account.did?.let { setParam(HiveKeys.KEY_did, it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
        }
        return deviceGetProtocol.request().response
    }

    /**
     * Works the same way as deviceGet, and adds only device_key to the parameters.
     */
    fun deviceGetSeq(account: HiveLifecycle.HiveAccount, deviceKey: String): DeviceGetSeq.DeviceGetSeqResponse {
        val deviceGetSeqProtocol = Protocol<DeviceGetSeq>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            account.oauthToken?.let { setOauthToken(it) }
            account.did?.let { setParam(HiveKeys.KEY_did, it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_device_key, deviceKey)
        }
        return deviceGetSeqProtocol.request().response
    }

    fun deviceModify(
        account: HiveLifecycle.HiveAccount,
        seq: String,
        deviceName: String,
        listener: (response: DeviceModify.DeviceModifyResponse) -> Unit
    ) {
        Protocol<DeviceModify>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            account.oauthToken?.let { setOauthToken(it) }
            account.did?.let { setParam(HiveKeys.KEY_did, it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            // The device is chosen by seq, and only its name is sent for change. os and
            // device_model are not included, unlike deviceAdd.
            setParam(HiveKeys.KEY_seq, seq)
            setParam(HiveKeys.KEY_device_name, deviceName)

            request {
                listener(it.response)
            }
        }
    }

    fun deviceModifyUser(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        signature: String,
        deviceKey: String?,
        deviceName: String?,
        listener: (response: DeviceModifyUser.DeviceModifyUserResponse) -> Unit
    ) {
        Protocol<DeviceModifyUser>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            account.oauthToken?.let { setOauthToken(it) }
            account.did?.let { setParam(HiveKeys.KEY_did, it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            // A phone code or number that is null or blank is left out entirely. For example,
            // phoneCode "  " sends no phone_code parameter at all, while " 82" is sent unchanged
            // because it is not blank.
            phoneCode?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_code, it) }
            phoneNumber?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_number, it) }
            setParam(HiveKeys.KEY_signature, signature)
            // deviceKey and deviceName go to setParam as given, even when null. The phone fields,
            // by contrast, are dropped when null or blank.
            setParam(HiveKeys.KEY_device_key, deviceKey)
            setParam(HiveKeys.KEY_os, Platform.platform)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_device_name, deviceName)

            request {
                listener(it.response)
            }
        }
    }

    fun deviceSetUser(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        signature: String,
        deviceKey: String?,
        deviceName: String?,
        listener: (response: DeviceSetUser.DeviceSetUserResponse) -> Unit
    ) {
        // Builds exactly the same parameter set as deviceModifyUser, including the same
        // blank-phone filtering. Only the protocol type and its response type differ.
        Protocol<DeviceSetUser>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            account.oauthToken?.let { setOauthToken(it) }
            account.did?.let { setParam(HiveKeys.KEY_did, it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            phoneCode?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_code, it) }
            phoneNumber?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_number, it) }
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_device_key, deviceKey)
            setParam(HiveKeys.KEY_os, Platform.platform)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_device_name, deviceName)

            request {
                listener(it.response)
            }
        }
    }


    fun smsSend(
        account: HiveLifecycle.HiveAccount,
        phoneCode: String?,
        phoneNumber: String?,
        useApi: String,
        listener: (response: SmsSend.SmsSendResponse) -> Unit
    ) {
        Protocol<SmsSend>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            // Unlike the device calls, the SMS requests never send did. Only the session, OAuth
            // token and appid come from the account and configuration here.
            account.oauthToken?.let { setOauthToken(it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            phoneCode?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_code, it) }
            phoneNumber?.takeIf { it.isNotBlank() }?.let { setParam(HiveKeys.KEY_phone_number, it) }
            // type is always the literal "DEVICE" in this method, while use_api is passed through
            // from the caller unchanged.
            setParam(HiveKeys.KEY_type, "DEVICE")
            setParam(HiveKeys.KEY_use_api, useApi)

            request {
                listener(it.response)
            }
        }
    }

    fun smsVerify(
        account: HiveLifecycle.HiveAccount,
        signature: String,
        code: String,
        listener: (response: SmsVerify.SmsVerifyResponse) -> Unit
    ) {
        // Sends the signature together with the code entered by the user. Phone numbers are not
        // resent, so whatever links this check to the earlier smsSend must travel in signature or
        // the session.
        Protocol<SmsVerify>().apply {
            account.vidSession?.let { vidSession ->
                setHeader(HiveKeys.KEY_Authorization, vidSession)
                setParam(HiveKeys.KEY_player_id, account.vid)
                setParam(HiveKeys.KEY_vid_type, account.vidType)
            }
            account.oauthToken?.let { setOauthToken(it) }

            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_signature, signature)
            setParam(HiveKeys.KEY_code, code)

            request {
                listener(it.response)
            }
        }
    }
}
