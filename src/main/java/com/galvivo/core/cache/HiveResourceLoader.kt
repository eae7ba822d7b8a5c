package com.galvivo.core.cache

import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import java.io.File
import java.security.MessageDigest
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * @brief 배경 리소스 로딩 메인 엔진
 */
object HiveResourceLoader {

    /**
     * @brief 태스크 종류
     */
    private enum class Offer {
        First,
        OfferWork,
        OfferOnly
    }

    private val AVAILABLE_THREAD_COUNT = Runtime.getRuntime().availableProcessors()
    private const val MEMORY_CACHE_MAX_NUMBER = 20
    private const val DISK_CACHE_MAX_SIZE : Long = 128 * 1024 * 1024 // 128 MB

    private val dispatcher: ExecutorCoroutineDispatcher = Executors.newFixedThreadPool(AVAILABLE_THREAD_COUNT).asCoroutineDispatcher()
    private val memoryCache: HiveLruCache = HiveLruCache(MEMORY_CACHE_MAX_NUMBER) // memory cache by Lru Algorithm (Hash(Url) : ByteArray)
    private val DISK_CACHE_PATH: String = (if(HiveCoreInitializer.isInitContextInitialized()) HiveCoreInitializer.initContext.cacheDir.path else "") + "/hiveresourceloader" // disk cache path
    private val diskCacheDir: File = File(DISK_CACHE_PATH)
    private val diskCacheAccessCount: ConcurrentHashMap<String, Int?> = ConcurrentHashMap() // Temporary memory db for disk cache (Hash(URL)_DiskPath : Access count)
    private var diskCacheSize: Long = 0
    private val workers: Array<HiveResourceWorker> = Array(AVAILABLE_THREAD_COUNT) {
        HiveResourceWorker(this, dispatcher)
    }

    private var delayCount: Int = 0
    private var isDelayed: Boolean = false

    private val taskQueue : Queue<HiveResourceRequestData> by lazy { ConcurrentLinkedQueue<HiveResourceRequestData>() }

    /*
    * Functions of Hive Resource Loader
    *
    * 1. Disk caching : Disk cache save for long term of storage. (access count table)
    * 2. Memory caching : Memory cache is used for immediate retrieval. (Lru Cache)
    * 3. Thread Management : Determine the maximum number of threads available based on the device's CPU capacity.
    * 4. Asynchronous loading : Handle requests from multiple threads for inquiry, consult, and recording using coroutine.
    * 5. Delay mode : Resource loading can be delayed for a given time.
    */

    /**
     * @brief whether resource loading is delayed now
     */
    internal fun isDelayed(): Boolean {
        return delayCount > 0
    }

    /**
     * @brief 리소스 로딩 즉시 load (else - 'OfferOnly')
     * @discuss 캐쉬 데이터가 없는경우 null 반환
     */
    fun loadResourceImmediately(url: String): ByteArray? {
        val diskData = readCache(url) ?: run {
            // cache data is not found.
            offerTaskQueue(offer = Offer.OfferOnly, url, null)
            null
        }
        return diskData
    }

    /**
     * @brief 리소스 로딩 우선 load
     * @discuss 캐쉬 데이터가 없는경우 데이터를 로딩중
     */
    fun loadResourceFirst(url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        offerTaskQueue(offer = Offer.First, url, listener, handler)
    }

    /**
     * @brief 리소스 로딩 (delayed queue)
     */
    fun loadResource(url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        offerTaskQueue(offer = Offer.OfferWork, url, listener, handler)
    }

    /**
     * @brief delay any resource loading.
     */
    fun delayed(delayMillis: Long = Configuration.connectTimeoutSeconds * 1000L) {
        Logger.d("[HiveResourceLoader] delayed. ($delayMillis millis) / Count: ${++delayCount}")
        CoroutineScope(dispatcher).launch {
            delay(delayMillis)
            delayCount--
            doWork()
        }
    }

    /**
     * @brief launch offer task load
     */
    private fun offerTaskQueue(offer: Offer = Offer.OfferWork, url: String, listener: HiveResourceLoadingListener?, handler: Handler = Handler(Looper.getMainLooper())) {
        CoroutineScope(dispatcher).launch {
            offerTaskQueue(HiveResourceRequestData(url, listener, handler))
            if (offer != Offer.OfferOnly && !isDelayed()) {
                doWork()
            }
        }
    }

    /**
     * @brief queue contains loading task
     */
    internal fun offerTaskQueue(requestData: HiveResourceRequestData) {
        taskQueue.offer(requestData)
    }

    /**
     * @brief queue contains loading task
     */
    internal fun peekTaskQueue(): HiveResourceRequestData? {
        return taskQueue.peek()
    }

    /**
     * @brief queue contains loading task
     */
    internal fun pollTaskQueue(): HiveResourceRequestData? {
        return taskQueue.poll()
    }

    /**
     * @brief read to cache
     */
    internal fun readCache(url: String): ByteArray? {
        if(url.isBlank()) {
            return null
        }

        val hashUrl = makeToSHA256(url)
        if (hashUrl.isNullOrBlank()) {
            Logger.w("[HiveResourceLoader] readDiskCache invalid hash string: $hashUrl")
            return null
        }

        // access count touch
        CoroutineScope(dispatcher).launch {
            diskCacheAccessCount[hashUrl] = (diskCacheAccessCount[hashUrl] ?: 0) + 1
        }

        return readMemoryCache(hashUrl) ?: readDiskCache(hashUrl, url)
    }

    /**
     * @brief Read memory cache : have thread & synchronized methods
     */
    private fun readMemoryCache(hashUrl: String) : ByteArray? {
        val data = if(null != memoryCache[hashUrl]) {
            memoryCache[hashUrl]
        } else {
            null
        }
        return data
    }

    /**
     * @brief Read to disk cache : have thread & synchronized methods
     */
    private fun readDiskCache(hashUrl: String, url: String) : ByteArray? {
        val file = File(DISK_CACHE_PATH + "/" + hashUrl)
        val fileData : ByteArray?

        if(!file.exists()) {
            // cache data is not found.
            Logger.d("[HiveResourceLoader] not found disk cache file (not exception) : $url")
            return null
        }

        try {
            fileData = file.readBytes()
            writeMemoryCache(hashUrl = hashUrl, data = fileData)
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] read file failed: $e")
            return null
        }

        return fileData
    }

    /**
     * @brief write to cache
     */
    internal fun writeCache(url: String, data: ByteArray?) {
        CoroutineScope(dispatcher).launch {
            val hashUrl = makeToSHA256(url) ?: return@launch
            if (data == null) {
                return@launch
            }
            writeMemoryCache(hashUrl, data)
            writeDiskCache(url, hashUrl, data)
        }
    }

    /**
     * @brief write to memory cache : have synchronized methods
     */
    private fun writeMemoryCache(hashUrl: String, data: ByteArray) {
        memoryCache.put(hashUrl, data)
    }

    /**
     * @brief write to disk cache
     */
    private fun writeDiskCache(url: String, hashUrl: String, data: ByteArray) {
        val file = File(DISK_CACHE_PATH + "/" + hashUrl)

        try {
            if(null != file.parentFile && !file.parentFile!!.exists()) {
                file.parentFile?.mkdirs()
            }

            if(!file.exists()) {
                file.createNewFile()
            }
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] create file failed: $e")
            return
        }

        if (diskCacheSize > DISK_CACHE_MAX_SIZE) {
            diskCacheRecycle()
        }

        // else write to disk cache
        try {
            file.writeBytes(data)
            diskCacheSize += data.size
            Logger.d("[HiveResourceLoader] write file cached: $url")
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] write file failed: $e")
            return
        }
    }

    /**
     * @brief do worker
     */
    private fun doWork() {
        workers.forEach {
            it.work()
        }
    }

    /**
     * @brief make url to sha256 hash code
     */
    private fun makeToSHA256(str: String): String? {
        val hexString: String?

        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(str.toByteArray())

            val byteData = md.digest()

            hexString = StringBuffer().apply {
                byteData.forEach { byte ->
                    append(String.format("%02x", byte))
                }
            }.toString()
        } catch (e: Exception) {
            Logger.w("[HiveResourceLoader] makeToSHA256()\ne: ${e.message}")
            return null
        }

        return hexString
    }

    /**
     * @brief calculate disk caches size
     */
    private fun diskCacheSize(fileDir: File): Long {
        var size: Long = 0
        if (fileDir.isDirectory) {
            try {
                fileDir.listFiles()?.forEach { file ->
                    size += if (file.isDirectory) {
                        diskCacheSize(file)
                    } else {
                        if (!diskCacheAccessCount.containsKey(file.name)) {
                            diskCacheAccessCount[file.name] = 0
                        }
                        file.length()
                    }
                }
            } catch (e: Exception) {
                Logger.e("[HiveResourceLoader] Disk cache size error: $e")
            }
        }

        Logger.d("[HiveResourceLoader] Disk cache size: $size (${size/(1024 * 1024)} MB)")
        return size
    }

    /**
     * @brief Disk cache recycling (Recycled to 60% of its maximum size)
     */
    private fun diskCacheRecycle() {
        Logger.d("[HiveResourceLoader] Disk cache size overflow. Now delete cache files.")
        for ((fileName, _) in diskCacheAccessCount.toList().sortedBy { it.second }.toMap()) {
            try {
                val file = File(DISK_CACHE_PATH + "/" + fileName)

                if (file.exists()) {
                    val fileSize = file.length()
                    file.delete()
                    diskCacheAccessCount[fileName] = 0
                    diskCacheSize -= fileSize
                    Logger.d("[HiveResourceLoader] Disk cache recycling. : $fileSize")
                }
            } catch (e: Exception) {
                Logger.w("[HiveResourceLoader] DiskCacheRecycle failed: $e")
                continue
            }

            // breaking up 60%
            if (diskCacheSize < DISK_CACHE_MAX_SIZE * 0.6) {
                break
            }
        }

        Logger.d("[HiveResourceLoader] Disk cache recycled. cache size: $diskCacheSize Byte")
        diskCacheSize = diskCacheSize(diskCacheDir)
    }

    /**
     * @brief lru cache for memory cache
     */
    private class HiveLruCache(maxNumber: Int) : LruCache<String, ByteArray>(maxNumber) {

    }

    init {
        Logger.d(
            """
            
            [HiveResourceLoader] Created.
            Available Thread Count: $AVAILABLE_THREAD_COUNT
            / Memory Cache Available Number: $MEMORY_CACHE_MAX_NUMBER
            
        """.trimIndent()
        )

        try {
            if (!diskCacheDir.exists()) {
                // create directory
                diskCacheDir.mkdirs()
            } else {
                // read from all disk cache data to insert into disk cache access count table
                diskCacheSize = diskCacheSize(diskCacheDir)
            }

            Logger.d("[HiveResourceLoader] Make disk cache dir success: $DISK_CACHE_PATH")
        } catch (e : Exception) {
            Logger.e("[HiveResourceLoader] Make disk cache dir failed: $e")
        }
    }
}
