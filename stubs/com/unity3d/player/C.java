// Stand-in for Unity's C (unity-classes.jar): a registered back-press callback.
package com.unity3d.player;

final class C {
	Object a;

	C(B callback) {
		a = callback;
	}

	void unregisterOnBackPressedCallback() {
		a = null;
	}
}
