// Stand-in for the Moloco SDK's analytics service (not served).
package com.moloco.sdk.internal.services.analytics

interface AnalyticsService
