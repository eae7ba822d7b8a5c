/*
 * Buffers analytics log entries as JSON objects in an in-memory deque and moves them between
 * memory, files under the app's files directory, and send batches. saveLogFile writes the whole
 * deque as one JSON array to a newly named file, optionally encrypted with a key hashed from that
 * name, and loadLogFile reads such files back in name order and deletes each one it loads.
 * getLogTransaction pops a batch into a HiveLogTransaction that stays in transactions until commit
 * discards the entries or rollback returns them to the deque's front. Members touching the deque
 * or the map lock the persister instance.
 */
package com.galvivo.analytics

import android.text.format.Time
import android.util.Log
import com.galvivo.base.Crypto
import com.galvivo.core.Crypto.HashType
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.ui.Resource
import java.io.File
import java.util.Deque
import java.util.HashMap
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsLogPersisterV2(logPath: String) {
    /**
     * Upper bound on how many saved files one loadLogFile call reads.
     */
    private val LOG_MAX_COUNT = 1000
    /**
     * Log directory relative to the app's files directory; also prepended as a plain string to
     * each file name to form its relative path.
     */
    var logPath: String
    var logDeque: Deque<JSONObject> = LinkedList()

    val logCount: Int
        @Synchronized get() = logDeque.size

    /**
     * Keeps names generated within the same millisecond apart; runs 1 to 99, then wraps to 0.
     */
    @Volatile
    private var tickCounter = 0

    /**
     * Open transactions keyed by id; an entry stays until commit or rollback removes it.
     */
    internal var transactions: HashMap<String, Any> = HashMap()

    /**
     * Appends the counter to the current milliseconds with no padding, so at 123456 ms and counter
     * 7 the result is "1234567". The result serves both as a file name and as a transaction id, so
     * both draw on the same counter.
     */
    @Synchronized
    fun generateLogFileName(): String {
        val time = Time()
        time.setToNow()
        val t = time.toMillis(false)
        tickCounter++
        if (tickCounter > 99)
            tickCounter = 0
        return "" + t + tickCounter
    }

    init {
        this.logPath = logPath

        val context = HiveCoreInitializer.initContext
        // HiveCoreInitializer.initContext must be set before construction, or the !! throws.
        val file = File(context!!.filesDir, this.logPath)
        if (!file.exists()) {
            file.mkdirs()
        }

        tickCounter = 0
        transactions = HashMap()
    }

    /**
     * Holds a batch already popped from the persister, so until commit or rollback these entries
     * exist only here.
     */
    inner class HiveLogTransaction(private val mLogPersister: AnalyticsLogPersisterV2, internal var key: String) {
        var logs: Deque<JSONObject> = LinkedList()

        fun setLogDeque(argDeque: Deque<JSONObject>) {
            logs = argDeque
        }

        /**
         * Puts each entry back at the deque's front so it is sent before newer entries, then
         * unregisters the transaction.
         */
        fun rollback() {
            for (item in logs) {
                mLogPersister.pushFrontLogs(item)
            }
            mLogPersister.removeTransaction(key)
        }

        fun commit() {
            mLogPersister.removeTransaction(key)
        }
    }

    /**
     * Sorts names as strings and keeps the first maxCount; an absent or unlistable directory
     * yields an empty array. Not synchronized.
     */
    fun getSavedLogFileList(maxCount: Int): Array<String> {
        val context = HiveCoreInitializer.initContext
        val file = File(context!!.filesDir, logPath)
        if (!file.exists())
            return arrayOf()

        val logFileList = file.list() ?: return arrayOf()

        logFileList.sort()

        if (logFileList.size > maxCount) {
            val originList = logFileList.copyOfRange(0, maxCount)
            return originList
        }

        return logFileList
    }

    /**
     * Appends every entry of each saved file to the deque, decrypting with the file-name hash key
     * that saveLogFile used. A missing or unreadable file ends the whole call. A file that fails
     * to decrypt or parse is skipped and stays on disk, because deletion comes only after all its
     * entries are added.
     */
    @Synchronized
    fun loadLogFile(isCrypt: Boolean) {
        Log.w("ANALYTICSLOG", " loadLogFile Called ")

        val loadList = getSavedLogFileList(LOG_MAX_COUNT)

        for (loadFileName in loadList) {
            val loadFile = logPath + loadFileName

            val context = HiveCoreInitializer.initContext

            if (!Resource.isExistFile(context, loadFile)) {
                return
            }

            try {

                // AES Crypt 처리하기
                val file = File(context!!.filesDir, loadFile)
                val bytesWritten = Resource.readFile(file)
                if (bytesWritten == null) {
                    return
                }

                var fileData = String(bytesWritten)
                if (isCrypt) {
                    val secretKey = Crypto.createHash(HashType.MD5, loadFileName.toByteArray())
                    fileData = Crypto.decryptAES(HashType.MD5, secretKey, fileData)
                }

                // 읽은 최종 데이터를 처리하기
                val jsonArray = JSONArray(fileData)
                val length = jsonArray.length()
                for (i in 0 until length) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    logDeque.add(jsonObject)
                }

                // 로그 파일 읽은 후 삭제
                deleteLogFile(loadFile)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * pop throws on an empty deque; the catch turns that into a null result.
     */
    @Synchronized
    fun popLogs(): JSONObject? {
        var s: JSONObject? = null

        try {
            s = logDeque.pop()
        } catch (e: Exception) {
        }

        return s
    }

    @Synchronized
    fun pushBackLogs(jsonLogData: JSONObject): Boolean {
        logDeque.addLast(jsonLogData)
        return true
    }

    @Synchronized
    fun pushFrontLogs(jsonLogData: JSONObject): Boolean {
        logDeque.addFirst(jsonLogData)
        return true
    }

    /**
     * Clears the deque only if no step threw, so a failed write keeps the entries in memory. An
     * empty deque still writes a file holding an empty array.
     */
    @Synchronized
    fun saveLogFile(isCrypt: Boolean): Boolean {
        val fileName = generateLogFileName()
        val context = HiveCoreInitializer.initContext
        val logFile = logPath + fileName
        var result = false
        try {
            val dataArray = JSONArray(logDeque)
            val dataLength = dataArray.length()
            for (i in 0 until dataLength) {
                val item = dataArray.getJSONObject(i)
            }

            var saveString = dataArray.toString()
            if (isCrypt) {
                val secretKey = Crypto.createHash(HashType.MD5, fileName.toByteArray())
                saveString = Crypto.encryptAES(HashType.MD5, secretKey, saveString)
            }

            // 로그 파일 쓰기
            val where = File(context!!.filesDir, logFile)
            Resource.writeFile(where, saveString)
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (result) {
            logDeque.clear()
        }
        return result
    }

    /**
     * Returns false when the file is absent or File.delete fails.
     */
    @Synchronized
    fun deleteLogFile(filePath: String): Boolean {
        var result = false
        val context = HiveCoreInitializer.initContext

        if (!Resource.isExistFile(context, filePath))
            return result

        val where = File(context!!.filesDir, filePath)
        result = where.delete()

        return result
    }

    @Synchronized
    fun removeTransaction(transactionId: String) {
        transactions.remove(transactionId)
    }

    /**
     * Takes min(maxLog, logCount) entries: with maxLog 50 and 20 queued, all 20 move to the
     * transaction. popLogs re-enters the same lock.
     */
    @Synchronized
    fun getLogTransaction(maxLog: Int): HiveLogTransaction {
        val tid = generateLogFileName()
        val newTransaction = HiveLogTransaction(this, tid)
        transactions[tid] = newTransaction
        val newLogDeque = LinkedList<JSONObject>()

        var logSetSize = maxLog
        if (logSetSize >= logCount) {
            logSetSize = logCount
        }

        for (i in 0 until logSetSize) {
            val item = popLogs()
            if (item != null) {
                newLogDeque.add(item)
            }
        }
        newTransaction.setLogDeque(newLogDeque)

        return newTransaction
    }
}
