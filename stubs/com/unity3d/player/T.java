// Stand-in for Unity's T (unity-classes.jar): back pressed on the soft-input dialog hands the text back as canceled.
package com.unity3d.player;

final class T implements Runnable {
	private final U u;

	T(U u) {
		this.u = u;
	}

	public void run() {
		u.d.a(u.d.b(), true);
	}
}
