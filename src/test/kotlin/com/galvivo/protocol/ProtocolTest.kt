package com.galvivo.protocol

import com.galvivo.core.Configuration
import com.galvivo.core.Crypto
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.Result
import com.galvivo.core.StringUtil
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.protocol.activeuser.GetDid
import com.galvivo.protocol.authv4.SignIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    @After
    fun resetZone() {
        Configuration.zone = HiveZoneType.DEV
    }

    private fun hex(bytes: ByteArray?) = StringUtil.toHexString(bytes)!!

    @Test
    fun authV4RequestIsSignedAndEncryptedWithTheTimestampKey() {
        val signIn = SignIn()
        signIn.jsonBody.put("did", "device-1")
        val request = signIn.toCoreRequest()

        val timestamp = request.header["TIMESTAMP"]!!
        // The key is the first 16 hex characters of the SHA-256 of the TIMESTAMP header, taken as
        // bytes: 16 bytes, as AES-128 requires.
        val key = hex(Crypto.sha256(timestamp.toByteArray())).substring(0, 16).toByteArray()
        val plain = Crypto.decrypt(Crypto.CryptoType.AES128, key, StringUtil.toBase64Decode(request.body))!!
        assertEquals("device-1", JSONObject(String(plain)).getString("did"))
        // The signature is taken over the plain JSON, not over the encrypted body.
        assertEquals(hex(Crypto.sha256(plain)), request.header["SIGNATURE"])
        assertEquals("1", request.header["ISCRYPT"])
        assertEquals("http://localhost:18586/authv4/auth/signin", request.url)
    }

    private fun authV4Answer(content: String, signature: String? = null): Response {
        val timestamp = "1700000000"
        val key = hex(Crypto.sha256(timestamp.toByteArray())).substring(0, 16).toByteArray()
        val encrypted = Crypto.encrypt(Crypto.CryptoType.AES128, key, content.toByteArray())
        val header = mutableMapOf("TIMESTAMP" to timestamp, "SIGNATURE" to (signature ?: hex(Crypto.sha256(content.toByteArray()))))
        return Response(200, header, StringUtil.toBase64Encode(encrypted), Request(), Result(Result.Code.Success))
    }

    @Test
    fun authV4AnswerIsDecryptedOnlyWhenItsSignatureMatches() {
        val signIn = SignIn()
        // Besides the result, the answer's policy sets the global Configuration.ageGateU13.
        signIn.toResponse(authV4Answer("""{"result_code":0,"authorization_code":"code-1","policy":{"age_gate_u13":true}}"""))
        assertTrue(signIn.response.isSuccess)
        assertEquals("code-1", signIn.response.authorizationCode)
        assertTrue(Configuration.ageGateU13)

        val tampered = SignIn()
        // A signature of "00" matches no content, so the body is not decrypted and the answer
        // fails.
        tampered.toResponse(authV4Answer("""{"result_code":0}""", signature = "00"))
        assertEquals(Result.Code.DecryptionFailed, tampered.response.result.code)
        assertFalse(tampered.response.isSuccess)
    }

    @Test
    fun activeUserRequestUsesTheMd5Scheme() {
        val request = GetDid().toCoreRequest()
        val timestamp = request.header["REQ-TIMESTAMP"]!!
        // The activeuser scheme uses MD5 for both key and signature, under REQ- headers.
        val key = hex(Crypto.md5(timestamp.toByteArray())).substring(0, 16).toByteArray()
        val plain = Crypto.decrypt(Crypto.CryptoType.AES128, key, StringUtil.toBase64Decode(request.body))!!
        assertEquals(hex(Crypto.md5(plain)), request.header["REQ-AUTHKEY"])
    }

    @Test
    fun serverAddressFollowsTheZone() {
        Configuration.zone = HiveZoneType.DEV
        assertEquals("http://localhost:18586/provision/provision/get-info", UrlManager.Provision.getInfo)
        Configuration.zone = HiveZoneType.REAL
        // In REAL the address is only a path, with no host.
        assertEquals("/provision/get-info", UrlManager.Provision.getInfo)
    }
}
