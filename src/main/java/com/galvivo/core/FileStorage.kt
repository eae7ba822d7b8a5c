package com.galvivo.core

import java.io.File

/**
 * Whole-file reads and writes of the SDK's own files.
 */
object FileStorage {
    fun isExistFile(file: File): Boolean = file.exists() && file.length() > 0

    fun read(file: File): ByteArray? = runCatching { file.readBytes() }
        .onFailure { Logger.coreLog("[FileStorage] read(${file.name}) failed: $it", Logger.LogType.Warning) }
        .getOrNull()

    fun write(file: File, data: ByteArray): Boolean = runCatching {
        file.parentFile?.mkdirs()
        file.writeBytes(data)
    }.onFailure { Logger.coreLog("[FileStorage] write(${file.name}) failed: $it", Logger.LogType.Warning) }.isSuccess

    fun delete(file: File): Boolean = !file.exists() || file.delete()
}
