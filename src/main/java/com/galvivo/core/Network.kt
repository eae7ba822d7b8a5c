/*
 * Runs one blocking HTTP or HTTPS exchange for a Request and returns a Response. The Response
 * starts as Failed and is filled in step by step: session numbering, status, headers, body bytes,
 * timings and network type. Exceptions and throwables raised during the exchange become result
 * codes and messages instead of being rethrown. Timings are set in the finally block, so they are
 * present on both success and failure paths. The optional observer is handed the finished response
 * just before it is returned.
 */
package com.galvivo.core

import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.HostnameVerifier
import kotlin.math.abs

object Network {
  /**
   * Called on the calling thread with each response at the end of sync, after all fields and
   * timings are set.
   */
  internal var observer: ((Response) -> Unit)? = null

  /**
   * Writes only when the request's printNetworkLog flag is on; error paths pass LogType.Error.
   */
  private fun Request.syncLog(
    message: String,
    type: Logger.LogType = Logger.LogType.Debug
  ) {
    if (printNetworkLog) {
      Logger.coreLog(message, type)
    }
  }

  fun sync(request: Request): Response {
    // The Failed default means any status other than 200 keeps a non-success code. The session
    // index is taken before connecting, so failed calls also consume one.
    return Response(request = request, result = Result(Result.Code.Failed)).apply {
      sessionGuid =
        NetworkSessionDelimiter.currentSessionGuid()
      sessionIndex =
        NetworkSessionDelimiter.incrementAndGetSessionIndex()
    }.also { response ->
      val requestHash = request.hashCode()
      val startTime = System.nanoTime()
      // The value -1 marks that the status line was never read; the finally block checks it to
      // tell a failed request from a completed one.
      var finishRequestTime = -1L
      request.syncLog("Network [$requestHash] Start network sync. $request")
      var urlConnection: HttpURLConnection? = null

      try {
        (URL(request.url).openConnection() as HttpURLConnection).apply {
          urlConnection = this
          if (this is HttpsURLConnection) {
            // Both checks must pass: the SSL session must still be valid, and the platform default
            // verifier must accept the host name.
            hostnameVerifier = HostnameVerifier { hostName, session ->
              request.syncLog("Network [$requestHash] ($hostName) host verifier: ${session.isValid}")
              session.isValid &&
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session)
            }
          }

          requestMethod = request.method.value
          useCaches = false
          instanceFollowRedirects = true
          // Seconds become milliseconds with Int arithmetic, e.g. 30 becomes 30000.
          readTimeout = request.readTimeoutSeconds * 1000
          connectTimeout = request.connectTimeoutSeconds * 1000

          // setRequestProperty replaces any earlier value for a key. The add calls below append
          // instead, so a caller-supplied Content-Type is sent together with the contentType
          // value.
          request.header.forEach {
            setRequestProperty(it.key, it.value)
          }
          addRequestProperty("Content-Type", request.contentType.value)
          addRequestProperty("Connection", "close")
          addRequestProperty("HiveCore-Agent", "Hive_Core_v25.1.3")


          when (request.method) {
            Request.MethodType.GET -> {
              doOutput = false
            }
            else -> {
              // The body size becomes a fixed Content-Length, so the whole body has to be written
              // before the response is read.
              setFixedLengthStreamingMode(request.body.size)
              doOutput = true
              outputStream.use { os ->
                os.write(request.body)
                os.flush()
              }
            }
          }

          connect()
          response.httpStatusCode = responseCode
          response.result.message = responseMessage
          // Marks the end of the connect phase; the header and body reading that follows counts
          // toward transportLatency.
          finishRequestTime = System.nanoTime()

          request.syncLog("Network [$requestHash] response [HttpStatusCode] : ${response.httpStatusCode} [Message] : ${response.result.message}")
          // Only exactly 200 counts as Success. A 201 or 204 stays Failed even though its content
          // is still stored.
          if (response.httpStatusCode == 200) {
            response.result.code = Result.Code.Success
          }

          // Only the first value of each header is kept, and the entry with a null key is skipped.
          headerFields.forEach { header ->
            response.header[header.key ?: return@forEach] =
              header.value[0]
          }
          request.syncLog("Network [$requestHash] response [Header Fields] : $headerFields")
          request.syncLog("Network [$requestHash] response [Content Encoding Type] : $contentEncoding")

          // When the status is an error, reading inputStream throws, and the fallback reads
          // errorStream instead. Error bodies therefore still reach content, but they are not
          // decompressed.
          val bodyStream = kotlin.runCatching {
            when {
              contentEncoding.equals("gzip", ignoreCase = true) -> GZIPInputStream(inputStream)
              contentEncoding.equals("deflate", ignoreCase = true) -> InflaterInputStream(
                inputStream,
                Inflater(false)
              )
              else -> inputStream
            }
          }.getOrElse {
            request.syncLog("Network [$requestHash] response [ErrorStream] : $it")
            errorStream
          }

          val bodyRawContent = bodyStream.buffered().use {
            it.readBytes()
          }

          // The decoded text is only used for logging, while content keeps the raw bytes.
          // String(bytes) decodes with the platform default charset.
          val bodyString = when {
            contentType == null -> "No Content Type"
            contentType.contains("text/plain", ignoreCase = true) -> String(bodyRawContent)
            contentType.contains("text/html", ignoreCase = true) -> String(bodyRawContent)
            contentType.contains("json", ignoreCase = true) -> String(bodyRawContent)
            else -> "Can't human-readable content type: $contentType"
          }

          request.syncLog("Network [$requestHash] response [Content] : \n$bodyString")

          response.content = bodyRawContent
        }

      } catch (illegal: IllegalArgumentException) {
        val errorMessage = "Network [$requestHash] IllegalArgumentException(${request.url}) : $illegal"
        response.apply {
          result.code = Result.Code.InvalidParameters
          result.message = errorMessage
        }
        request.syncLog(errorMessage, Logger.LogType.Error)
      } catch (malformed: MalformedURLException) {
        val errorMessage = "Network [$requestHash] Invalid Url(${request.url}) : $malformed"
        response.apply {
          result.code = Result.Code.InvalidParameters
          result.message = errorMessage
        }
        request.syncLog(errorMessage, Logger.LogType.Error)
      } catch (socket: SocketTimeoutException) {
        val errorMessage = "Network [$requestHash] SocketTimeoutException(${request.url}) : $socket"
        response.apply {
          result.code = Result.Code.Timeout
          result.message = errorMessage
        }
        request.syncLog(errorMessage, Logger.LogType.Error)
      } catch (exception: Exception) {
        // The message is appended rather than replaced, which keeps any responseMessage that was
        // set before the failure.
        val errorMessage = "Network [$requestHash] Exception(${request.url}) : $exception"
        response.apply {
          result.code = Result.Code.Unknown
          result.message += "\n $errorMessage"
        }
        request.syncLog(errorMessage, Logger.LogType.Error)
      } catch (throwable: Throwable) {
        val errorMessage = "Network [$requestHash] Throwable(${request.url}) : $throwable"
        response.apply {
          result.code = Result.Code.Unknown
          result.message += "\n $errorMessage"
        }
        request.syncLog(errorMessage, Logger.LogType.Error)
      } finally {
        // If the failure happened before the status was read, the request end equals finishTime.
        // connectLatency then covers the whole call and transportLatency is 0.
        val finishTime = System.nanoTime().also {
          if (finishRequestTime == -1L) {  // request 과정에서 에러 발생, stream 과정이 스킵됨
            finishRequestTime = it
          }
        }

        response.apply {
          // Example: status read at 120 ms and finished at 150 ms gives connect 120, transport 30
          // and response 150.
          connectLatency = elapsedMilliTime(
            startTime,
            finishRequestTime
          )
          transportLatency = elapsedMilliTime(
            finishRequestTime,
            finishTime
          )
          responseLatency = elapsedMilliTime(
            startTime,
            finishTime
          )
        }
        response.networkType = Platform.readNetworkType()
        // Errors from disconnect are swallowed so they cannot replace the result already recorded.
        try {
          urlConnection?.disconnect()
        } catch (_: Exception) {

        }
      }

      request.syncLog("Network [$requestHash] network connectLatency: ${response.connectLatency} ms.")
      request.syncLog("Network [$requestHash] network transportLatency: ${response.transportLatency} ms.")
      request.syncLog("Network [$requestHash] network sync ended. It took ${response.responseLatency} ms.")

      observer?.invoke(response)

    }
  }

  private fun elapsedMilliTime(
    t0: Long,
    t1: Long = System.nanoTime()
  ): Long {
    val oneMillion = 1000000L
    // abs makes the argument order irrelevant. Integer division truncates, e.g. 1999999 ns becomes
    // 1 ms.
    return abs(t1 - t0) / oneMillion
  }
}
