// Stand-in for Unity's S (unity-classes.jar): the soft-input controller. It opens U over the player with
// the text field, and closes it when the text is handed back (done or canceled); the engine is not rebuilt.
package com.unity3d.player;

import android.widget.EditText;

final class S {
	final EditText c;
	boolean d;
	private final boolean hideInput;
	private final U dialog;

	S(UnityPlayer player, String text, boolean hideInput) {
		this.hideInput = hideInput;
		c = new EditText(player.getContext());
		c.setText(text);
		dialog = new U(player.getContext(), player);
		dialog.a(this, hideInput, false);
		dialog.show();
	}

	boolean d() {
		return hideInput;
	}

	String b() {
		return c.getText().toString();
	}

	void a(String text, boolean canceled) {
		d = true;
		dialog.dismiss();
	}
}
