// Stand-in for Unity's P (unity-classes.jar): the soft-input view, the text field (b) beside an OK button (a).
package com.unity3d.player;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

final class P extends RelativeLayout {
	final View a;
	final View b;
	final Rect d = new Rect(8, 8, 8, 8);
	final Rect e = new Rect();

	P(Context context, EditText editText) {
		super(context);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setId(View.generateViewId());
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		okParams.addRule(ALIGN_PARENT_RIGHT);
		addView(ok, okParams);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(LEFT_OF, ok.getId());
		addView(editText, textParams);
		a = ok;
		b = editText;
		setPadding(d.left, d.top, d.right, d.bottom);
	}
}
