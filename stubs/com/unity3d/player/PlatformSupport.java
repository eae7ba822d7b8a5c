// Stand-in for Unity's PlatformSupport (unity-classes.jar): which platform features the device has.
package com.unity3d.player;

import android.os.Build;

final class PlatformSupport {
	static final boolean VANILLA_ICE_CREAM_SUPPORT = Build.VERSION.SDK_INT >= 35;
}
