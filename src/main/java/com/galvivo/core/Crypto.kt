/*
 * Groups AES and RSA encryption, message hashing, gzip compression and the generation of a code
 * verifier and its challenge in one singleton object. Both encrypt and decrypt go through crypt,
 * which checks its inputs, builds a transformation name from the three enums, sets up the key and
 * parameters and runs a single doFinal. All hash helpers go through the String overload of
 * createHash, and generateCodeChallenge reaches it through sha256. Most failures are logged
 * through Logger and become a null or default result instead of an exception, but gzip, ungzip and
 * toRsaPublicKey throw to their direct callers.
 */
package com.galvivo.core

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.InvalidKeySpecException
import java.security.spec.KeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.xor

object Crypto {

    /**
     * The value is the cipher algorithm name; AES128 and AES256 share "AES" and differ only in the
     * key length crypt demands for each.
     */
    enum class CryptoType(val value: String) {
        AES128("AES"),
        AES256("AES"),
        RSA("RSA")
    }

    enum class PaddingType(val value: String) {
        PKCS7Padding("PKCS7Padding"),
        PKCS5Padding("PKCS5Padding"),
        PKCS1Padding("PKCS1Padding"),
        NoPadding("NoPadding")
    }

    enum class BlockType(val value: String) {
        CBC("CBC"),
        ECB("ECB"),
        GCM("GCM"),
        None("None")
    }

    /**
     * With the defaults, an AES128 call runs AES/CBC/PKCS7Padding and returns null instead of
     * throwing on any failure.
     */
    fun encrypt(
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? {
        return crypt(Cipher.ENCRYPT_MODE, type, keyData, data, blockType, paddingType)
    }

    /**
     * To reverse an encrypt call, pass the same type, key, block type and padding type.
     */
    fun decrypt(
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? {
        return crypt(Cipher.DECRYPT_MODE, type, keyData, data, blockType, paddingType)
    }

    private fun crypt(
        cryptMode: Int,
        type: CryptoType?,
        keyData: ByteArray?,
        data: ByteArray?,
        blockType: BlockType = BlockType.CBC,
        paddingType: PaddingType = PaddingType.PKCS7Padding
    ): ByteArray? {
        var result: ByteArray? = null

        // Any null argument ends here with a null result, before any cipher lookup.
        if (type == null || keyData == null || data == null) {
            Logger.coreLog("Crypt failed. keyData=$keyData, data=$data, $type/$blockType/$paddingType", Logger.LogType.Error)
            return result
        }

        // AES128 needs exactly 16 key bytes and AES256 exactly 32, so a 24-byte key fails both;
        // RSA only needs non-empty key data, whose format toRsaPublicKey checks later.
        if (keyData.isEmpty() ||
            (type == CryptoType.AES128 && keyData.size != 16) ||
            (type == CryptoType.AES256 && keyData.size != 32)) {
            Logger.coreLog("Crypt $type failed. key data is invalid", Logger.LogType.Error)
            return result
        }

        // For example AES256 with CBC and PKCS5Padding gives "AES/CBC/PKCS5Padding"; for RSA the
        // caller's block and padding types are also part of the name, so ECB with PKCS1Padding
        // gives "RSA/ECB/PKCS1Padding".
        val algorithm = "${type.value}/${blockType.value}/${paddingType.value}"
        try {
            // getInstance, init and doFinal throw on an unknown name, a bad key or bad input, and
            // the catch below turns each case into a logged null.
            val cipher = Cipher.getInstance(algorithm)
            when(type) {
                CryptoType.AES128,
                CryptoType.AES256 -> {
                    val secretKey = SecretKeySpec(keyData, "AES")
                    val param = createAlgorithmParameter(blockType)
                    // ECB takes no IV, so only the key is passed to init and the parameter built
                    // above is not used.
                    if (blockType == BlockType.ECB) cipher.init(cryptMode, secretKey)
                    else cipher.init(cryptMode, secretKey, param)
                    result = cipher.doFinal(data)
                }
                CryptoType.RSA -> {
                    // keyData is read as PEM or bare Base64 text, not as raw key bytes.
                    val publicKey = keyData.toRsaPublicKey()
                    cipher.init(cryptMode, publicKey)
                    result = cipher.doFinal(data)
                }
            }
        } catch (e: Exception) {
            Logger.coreLog("[Crypto] crypt e: ${e.message}", Logger.LogType.Error)
        }

        return result
    }

    private fun createAlgorithmParameter(
        blockType: BlockType = BlockType.CBC
    ): AlgorithmParameterSpec {
        val bytes = ByteArray(16) //128bit
        val random = SecureRandom()
        random.nextBytes(bytes)

        // clears every byte, leaving an all-zero IV
        for (i in bytes.indices) bytes[i] = (bytes[i] xor bytes[i])

        return when (blockType) {
            // GCM asks for a 128-bit authentication tag over the 16 bytes; every other block type
            // gets the same bytes as a plain IV.
            BlockType.GCM -> GCMParameterSpec(128, bytes)
            else -> IvParameterSpec(bytes)
        }
    }

    enum class HashType(val value: String) {
        MD5("MD5"),
        SHA1("SHA-1"),
        SHA256("SHA-256"),
        SHA384("SHA-384"),
        SHA512("SHA-512"),
    }

    fun md5(data: ByteArray?): ByteArray? {
        return createHash(HashType.MD5, data)
    }

    fun sha1(data: ByteArray?): ByteArray? {
        return createHash(HashType.SHA1, data)
    }

    fun sha256(data: ByteArray?): ByteArray? {
        return createHash(HashType.SHA256, data)
    }

    fun sha384(data: ByteArray?): ByteArray? {
        return createHash(HashType.SHA384, data)
    }

    fun sha512(data: ByteArray?): ByteArray? {
        return createHash(HashType.SHA512, data)
    }

    /**
     * Passes on the enum's algorithm name, so SHA256 becomes "SHA-256".
     */
    fun createHash(hashType: HashType, data: ByteArray?): ByteArray? {
        return createHash(hashType.value, data)
    }

    /**
     * Takes any name MessageDigest accepts; null data returns null without a lookup, and an
     * unknown name is logged and also gives null.
     */
    fun createHash(hashType: String, data: ByteArray?): ByteArray? {
        var hash: ByteArray? = null

        if (data == null) return hash

        try {
            val messageDigest = MessageDigest.getInstance(hashType)
            messageDigest.update(data)
            hash = messageDigest.digest()
        } catch (e: NoSuchAlgorithmException) {
            Logger.coreLog("[Crypto] createHash() e: ${e.message}", Logger.LogType.Error)
        } catch (e: Exception) {
            Logger.coreLog("[Crypto] createHash() e: ${e.message}", Logger.LogType.Error)
        }

        return hash
    }

    /**
     * use closes the writer inside apply, which writes the gzip trailer before toByteArray reads
     * the buffer; the text is written as UTF-8.
     */
    @Throws(IOException::class)
    fun gzip(content: String) = ByteArrayOutputStream()
        .apply { GZIPOutputStream(this).bufferedWriter().use { it.write(content) } }
        .toByteArray()

    /**
     * Decodes the unpacked bytes as UTF-8, so output from gzip comes back as the same string;
     * input that is not gzip throws.
     */
    @Throws(ZipException::class, IOException::class)
    fun ungzip(content: ByteArray) = GZIPInputStream(ByteArrayInputStream(content))
        .bufferedReader()
        .use { it.readText() }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun ByteArray.toRsaPublicKey(): PublicKey {
        // The bytes are read as text so the PEM header and footer can be removed; what is left
        // must be Base64 of an X.509 public key structure.
        val keyStr = getOnlyKey(this.decodeToString())
        val publicKeyBytes = Base64.decode(keyStr, Base64.DEFAULT)
        val keySpec: KeySpec = X509EncodedKeySpec(publicKeyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")

        return keyFactory.generatePublic(keySpec)
    }

    /**
     * Removes only the public key header and footer lines plus CR and LF, then trims the ends.
     */
    fun getOnlyKey(key: String): String = key
        .replace("-----BEGIN PUBLIC KEY-----".toRegex(), "")
        .replace("-----END PUBLIC KEY-----".toRegex(), "")
        .replace("\r", "")
        .replace("\n", "")
        .trim()

    /**
     * 32 random bytes encode to 43 URL-safe characters with no padding or line breaks; if
     * generation throws, defaultCode is returned instead.
     */
    fun generateCodeVerifier(): String {
        val defaultCode = "dHA-DQrkedUfoHLX0LuLbKLbHUXA77qIGSdzPsAoVTA"
        val runCatching = runCatching {
            val random = SecureRandom()
            val buffer = ByteArray(32)
            random.nextBytes(buffer)
            return@runCatching Base64.encodeToString(buffer, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }.onFailure {
            Logger.coreLog("[Crypto] Generate code_verifier failed. now use default code. : $it", Logger.LogType.Warning)
        }.getOrNull() ?: defaultCode

        Logger.coreLog("[Crypto] Generate code_verifier", Logger.LogType.Warning)
        return runCatching
    }

    /**
     * Hashes the verifier's UTF-8 bytes with SHA-256 and encodes the 32-byte digest the same way,
     * also 43 characters; any exception, or a null result, gives defaultCode.
     */
    fun generateCodeChallenge(codeVerifier: String): String {
        val defaultCode = "_uu6STPxJtrh3FL5foj3g5DK3hXeW2cjLCJ7dE-3bFE"
        val runCatching = runCatching {
            val sha256 = sha256(codeVerifier.encodeToByteArray())
            return@runCatching Base64.encodeToString(sha256, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }.onFailure {
            Logger.coreLog("[Crypto] Generate code_challenge failed. now use default code. : $it", Logger.LogType.Warning)
        }.getOrNull() ?: defaultCode

        Logger.coreLog("[Crypto] Generate code_challenge: $runCatching", Logger.LogType.Warning)
        return runCatching
    }
}
