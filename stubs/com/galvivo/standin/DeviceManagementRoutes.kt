/*
 * The device management endpoints of the stand-in game-services server (see StandInServer), in the AuthV4
 * SHA256 envelope: SMS verification codes (the SMS service is not here: each code sent lands in [inbox], the
 * phone's messages) and each player's verified phone number with the devices registered to it, all kept in
 * memory for the players AuthRoutes signed in.
 */
package com.galvivo.standin

import com.galvivo.standin.StandInServer.Answer
import com.galvivo.standin.StandInServer.Envelope
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

internal object DeviceManagementRoutes {
    class Device(val seq: Long, val key: String, val os: String, val model: String, var name: String, val addDate: String) {
        fun toJSON(): JSONObject = JSONObject().put("seq", seq.toString()).put("os", os).put("device_model", model)
            .put("device_name", name).put("add_date", addDate)
    }

    class User(var phoneCode: String, var phoneNumber: String) {
        val devices = mutableListOf<Device>()
    }

    private class Sms(val playerId: Long, val phoneCode: String, val phoneNumber: String, val code: String, val useApi: String) {
        var verified = false
    }

    /** how many devices one phone number may register */
    const val MAX_DEVICES = 5
    /** player id -> the player's verified phone number and devices */
    val users = ConcurrentHashMap<Long, User>()
    /** "+code number" -> the last verification code sent to that phone */
    val inbox = ConcurrentHashMap<String, String>()
    private val sent = ConcurrentHashMap<String, Sms>()
    private val nextSeq = AtomicLong(100)
    private val random = SecureRandom()

    fun register() {
        route("/authv4/sms/send") { player, body -> smsSend(player, body) }
        route("/authv4/sms/verify") { player, body ->
            val sms = sent[body.optString("signature")]?.takeIf { it.playerId == player.id } ?: return@route result(3001, "invalid signature")
            if (sms.code != body.optString("code")) return@route result(3008, "wrong code")
            sms.verified = true
            result(0)
        }
        route("/authv4/device/set-user") { player, body ->
            val sms = verified(player, body, "device/set-user") ?: return@route result(3001, "not verified")
            val user = User(sms.phoneCode, sms.phoneNumber).also { users[player.id] = it }
            val device = addDevice(user, body)
            result(0).put("data", JSONObject().put("seq", device.seq.toString()).put("device_key", device.key))
        }
        route("/authv4/device/modify-user") { player, body ->
            val sms = verified(player, body, "device/modify-user") ?: return@route result(3001, "not verified")
            val user = users[player.id] ?: return@route result(3002, "not subscribed")
            if (sms.phoneNumber != user.phoneNumber || sms.phoneCode != user.phoneCode) return@route result(3001, "not the player's number")
            val code = body.optString("phone_code")
            val number = body.optString("phone_number")
            if (!valid(code, number)) return@route result(3005, "invalid phone number")
            user.phoneCode = code
            user.phoneNumber = number
            result(0).put("data", JSONObject())
        }
        route("/authv4/device/delete-user") { player, body ->
            verified(player, body, "device/delete-user") ?: return@route result(3001, "not verified")
            users.remove(player.id) ?: return@route result(3002, "not subscribed")
            result(0)
        }
        route("/authv4/device/add") { player, body ->
            verified(player, body, "device/add") ?: return@route result(3001, "not verified")
            val user = users[player.id] ?: return@route result(3002, "not subscribed")
            if (user.devices.size >= MAX_DEVICES) return@route result(3010, "too many devices")
            val device = addDevice(user, body)
            result(0).put("data", JSONObject().put("seq", device.seq.toString()).put("device_key", device.key))
        }
        route("/authv4/device/get") { player, _ ->
            val user = users[player.id]
            result(0).put("data", JSONObject().put("player_id", player.id)
                .put("phone_code", user?.phoneCode ?: "").put("phone_number", user?.phoneNumber ?: "")
                .put("device", JSONArray(user?.devices?.map { it.toJSON() } ?: emptyList<JSONObject>()))
                .put("max_device_count", MAX_DEVICES))
        }
        route("/authv4/device/get-seq") { player, body ->
            val device = users[player.id]?.devices?.firstOrNull { it.key == body.optString("device_key") }
                ?: return@route result(3004, "device not registered")
            result(0).put("data", device.toJSON())
        }
        route("/authv4/device/modify") { player, body ->
            val device = device(player, body) ?: return@route result(3004, "no such device")
            device.name = body.optString("device_name").takeIf { it.isNotBlank() } ?: return@route result(3006, "empty name")
            result(0)
        }
        route("/authv4/device/delete") { player, body ->
            val device = device(player, body) ?: return@route result(3004, "no such device")
            users[player.id]?.devices?.remove(device)
            result(0)
        }
    }

    /** a signed-in player's request: the handler answers the JSON body */
    private fun route(path: String, handler: (AuthRoutes.Player, JSONObject) -> JSONObject) =
        StandInServer.route(path, Envelope.SHA256) { call ->
            val player = AuthRoutes.authorized(call)
            Answer(if (player == null) result(7001, "invalid session") else handler(player, call.body))
        }

    private fun result(code: Int, message: String = if (code == 0) "success" else "error") =
        JSONObject().put("result_code", code).put("result_msg", message)

    /** a field of the request, "" when absent or null */
    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)

    private fun valid(code: String, number: String) = code.matches(Regex("\\d{1,4}")) && number.matches(Regex("\\d{6,15}"))

    /** a code to the number given, or to the player's own number for the changes of a subscription */
    private fun smsSend(player: AuthRoutes.Player, body: JSONObject): JSONObject {
        val useApi = body.optString("use_api")
        val user = users[player.id]
        val code = body.text("phone_code").ifBlank { user?.phoneCode ?: "" }
        val number = body.text("phone_number").ifBlank { user?.phoneNumber ?: "" }
        if (!valid(code, number)) return result(3005, "invalid phone number")
        if (useApi == "device/set-user" && users.any { (id, it) -> id != player.id && it.phoneCode == code && it.phoneNumber == number }) {
            return result(3105, "phone number of another player")
        }
        val sms = Sms(player.id, code, number, String.format("%06d", random.nextInt(1000000)), useApi)
        val signature = UUID.randomUUID().toString()
        sent[signature] = sms
        inbox["+$code $number"] = sms.code
        return result(0).put("data", JSONObject().put("signature", signature))
    }

    /** the verified code [body]'s signature names, for [useApi], used up */
    private fun verified(player: AuthRoutes.Player, body: JSONObject, useApi: String): Sms? =
        sent[body.optString("signature")]?.takeIf { it.playerId == player.id && it.verified && it.useApi == useApi }
            ?.also { sent.remove(body.optString("signature")) }

    private fun addDevice(user: User, body: JSONObject): Device {
        val key = body.optString("device_key").ifBlank { UUID.randomUUID().toString() }
        user.devices.removeAll { it.key == key }
        return Device(nextSeq.incrementAndGet(), key, body.optString("os"), body.optString("device_model"),
            body.optString("device_name"), SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())).also { user.devices += it }
    }

    private fun device(player: AuthRoutes.Player, body: JSONObject): Device? =
        users[player.id]?.devices?.firstOrNull { it.seq.toString() == body.optString("seq") }
}
