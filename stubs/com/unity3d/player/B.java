// Stand-in for Unity's B (unity-classes.jar): the back-press callback holding its action.
package com.unity3d.player;

final class B {
	final Runnable a;

	B(Runnable action) {
		a = action;
	}
}
