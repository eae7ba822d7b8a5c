// Stand-in for Unity's D (unity-classes.jar): registers a dialog's back-press action.
package com.unity3d.player;

import android.app.Dialog;

final class D {
	static C a(Dialog dialog, int priority, Runnable action) {
		return new C(new B(action));
	}
}
