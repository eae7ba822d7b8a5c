package com.galvivo.base

import com.galvivo.core.Crypto.CryptoType
import com.galvivo.core.Crypto.HashType
import com.galvivo.core.StringUtil
import com.galvivo.core.Crypto as CoreCrypto

/**
 * String in, string out AES over core.Crypto, keyed by a hash: MD5 keys give AES-128, longer ones AES-256.
 */
object Crypto {
    /** hex string of the [hashType] hash of [data] */
    fun createHash(hashType: HashType, data: ByteArray): String =
        StringUtil.toHexString(CoreCrypto.createHash(hashType, data)) ?: ""

    /** Base64 of [data] encrypted with [key] (a hex hash from [createHash]) */
    fun encryptAES(hashType: HashType, key: String, data: String): String {
        val encrypted = CoreCrypto.encrypt(cryptoType(hashType), keyBytes(hashType, key), data.toByteArray())
        return StringUtil.toBase64Encode(encrypted)?.let { String(it) } ?: ""
    }

    /** [data] from [encryptAES], decrypted; empty when it cannot be */
    fun decryptAES(hashType: HashType, key: String, data: String): String {
        val decrypted = CoreCrypto.decrypt(cryptoType(hashType), keyBytes(hashType, key), StringUtil.toBase64Decode(data.toByteArray()))
        return decrypted?.let { String(it) } ?: ""
    }

    private fun cryptoType(hashType: HashType) = if (hashType == HashType.MD5) CryptoType.AES128 else CryptoType.AES256

    private fun keyBytes(hashType: HashType, key: String) =
        key.take(if (hashType == HashType.MD5) 16 else 32).toByteArray()
}
