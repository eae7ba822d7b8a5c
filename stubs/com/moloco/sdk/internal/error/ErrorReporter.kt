// Stand-in for the Moloco SDK's error reporter (not served).
package com.moloco.sdk.internal.error

import com.moloco.sdk.internal.error.api.ErrorResponseReporter
import com.moloco.sdk.internal.services.config.ConfigService

interface ErrorReporter

class ErrorReporterImpl(
    val metricsConfigStore: ConfigService,
    val errorResponseReporter: ErrorResponseReporter,
) : ErrorReporter
