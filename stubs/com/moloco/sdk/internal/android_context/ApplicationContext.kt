// Stand-in for the Moloco SDK's application-context holder (not served): the running application.
package com.moloco.sdk.internal.android_context

import android.content.Context

fun applicationContext(): Context =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
