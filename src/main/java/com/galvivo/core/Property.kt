package com.galvivo.core

import com.galvivo.core.Logger.coreLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.ObjectOutputStream

/**
 * 파일 + AES256 Property. 속성정보
 *
 * @constructor pathName : 속성정보 파일 위치. fileName : 속성 파일명. fixedKey : 고정 키 여부.
 */
open class Property(
    val fileName : String,
    pathName : String = HiveCoreInitializer.initContext.filesDir.path + "/hive",
    fixedKey : Boolean = false,
) {
    private val parentFile : File = File(pathName)
    private val file : File = File(parentFile, fileName)
    private var map : MutableMap<String, String> = mutableMapOf()
    private val sId = "FIXED_KEY_ID"

    private val id : String = if (fixedKey) sId else Platform.getAndroidId() ?: sId
    // AES256 키 : SHA-256(id) hex 문자열의 앞 32자
    private val cryptoKey : ByteArray? =
        Crypto.sha256(id.toByteArray())
            ?.let { StringUtil.toHexString(it)?.substring(0, 32)?.toByteArray()
            }

    /**
     * init {}
     *
     * hive 폴더 파일 여부 확인 및 생성
     */
    init {
        try {
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            if (!FileStorage.isExistFile(file)) {
                file.createNewFile()
                throw FileNotFoundException("[$fileName] Property File not Found.")
            }
            val data = FileStorage.read(file)

            data?.let { d ->
                val decrypted = Crypto.decrypt(Crypto.CryptoType.AES256, cryptoKey, d)
                decrypted?.toMutableMap()?.takeIf { it.isNotEmpty() }?.let { map = it }
            }
        } catch (e : Exception) {
            "[$fileName] Property init failed. $e".coreLog(Logger.LogType.Warning)
        }
    }

    /**
     * get key return value.
     *
     * @param key   key value
     *
     * @return value!=null : Success get value. value==null : Failed.
     */
    operator fun get(key: String) : String? {
        synchronized(this) {
            val value = map[key]
            "[$fileName] Property.get : $key, $value".coreLog(Logger.LogType.Debug)
            return value
        }
    }

    /**
     * get key return value. Not value then return defValue.
     *
     * @param key   key value
     * @param defValue  default value
     *
     * @return Stored value, or defValue if there is none.
     */
    @Synchronized
    operator fun get(key: String, defValue: String): String {
        val value = get(key) ?: defValue
        "[$fileName] Property.get(def) : $key, $value".coreLog(Logger.LogType.Debug)

        return value
    }

    /**
     * Get Set<String> key list.
     *
     * @return Set(key)
     */
    fun keys(): Set<String> {
        synchronized(this) {
            return map.keys
        }
    }

    /**
     * set key value.
     *
     * @param key   key value
     * @param value value
     */
    operator fun set(key: String, value: String) {
        synchronized(this) {
            map[key] = value
             "[$fileName] Property.set : $key, $value".coreLog(Logger.LogType.Debug)
        }
    }

    /**
     * remove key.
     *
     * @param key   key value
     */
    fun remove(key: String) {
        synchronized(this) {
            val value = map.remove(key)
            "[$fileName] Property.remove : $key".coreLog(Logger.LogType.Error)
        }
    }

    /**
     * write property.
     *
     * @return If true, it was written successfully. If not, a write failure occurred on the file.
     */
    @Synchronized
    fun write(): Boolean {
        var success = false
        try {
            ByteArrayOutputStream().let {
                ObjectOutputStream(it).use { out ->
                    out.writeObject(map)
                }
                val data = it.toByteArray()

                val encrypted = Crypto.encrypt(Crypto.CryptoType.AES256, cryptoKey, data)
                val result = encrypted?.let { e ->
                    val written = FileStorage.write(file, e)
                    if (written == false) {
                        "[$fileName] Property.write = $written".coreLog(Logger.LogType.Error)
                    }
                    written
                }

                if (result != null) {
                    success = result
                } else {
                    "[$fileName] Property.write failed.".coreLog(Logger.LogType.Error)
                }
            }
        }
        catch (e: Exception) {
            "[$fileName] Property.write Exception. $e".coreLog(Logger.LogType.Error)
        }
        return success
    }

    /**
     * delete property.
     *
     * @return If true, successfully deleted.
     */
    @Synchronized
    fun delete(): Boolean {
        map.clear()
        val success = FileStorage.delete(file)
        "[$fileName] Property.delete = $success".coreLog(Logger.LogType.Error)
        return success
    }
}
