// Stand-in for Moloco's ButtonInfo (xenoss core, not served): where an ad's button was rendered.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services.tracking.button

import android.graphics.Rect

class ButtonInfo(val rect: Rect)
