// Stand-in for the Moloco SDK's error-response reporter (not served).
package com.moloco.sdk.internal.error.api

import com.moloco.sdk.internal.services.AppSettings
import io.ktor.client.HttpClient

class ErrorResponseReporter(val appSettings: AppSettings, val httpClient: HttpClient)
