/*
 * A dialog, anchored to the bottom of the screen, that hosts a text-input view above the soft
 * keyboard for a UnityPlayer. The three-argument a stores the input info in d, removes the title,
 * pins the window to the bottom and sets its background with b(). It then builds the content view
 * into c with createSoftInputView, collapses or expands it with a(boolean), and keeps a back-press
 * callback in e until onStop clears it. a() later measures where the input view sits within the
 * player and reports whether the keyboard is showing. Outside touches, clicks on the input view
 * and back presses are passed on to d or e.
 */
package com.unity3d.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

final class U extends Dialog implements View.OnClickListener
{
	protected P c = null;
	protected S d = null;
	private C e = null;
	protected Context a;
	protected UnityPlayer b;

	public U(Context paramContext, UnityPlayer paramUnityPlayer)
	{
		super(paramContext);
		a = paramContext;
		b = paramUnityPlayer;
	}
	
	public final Rect a()
	{
		Rect localRect1 = new Rect();
		b.getWindowVisibleDisplayFrame(localRect1);
		int[] rLoc = new int[2];
		b.getLocationOnScreen(rLoc);
		// x is the visible frame's left edge relative to the player's screen x; y is where the
		// input view's top would sit if it rested on the bottom of the visible frame.
		Point localPoint1 = new Point(localRect1.left - rLoc[0], localRect1.height() - c.getHeight());

		Point localPoint2 = new Point();
		getWindow().getWindowManager().getDefaultDisplay().getSize(localPoint2);
		
		int i = b.getHeight();
		// Example: player height 2000 and display height 1900 give j = 100; visible height 1200
		// and input height 150 give y = 1050, k = 950 and m = 250, so the keyboard is reported
		// visible. With no keyboard the visible height is 1900, so k = 250 = m and it is reported
		// hidden.
		int j = i - localPoint2.y;
		int k = i - localPoint1.y;
		int m = c.getHeight() + j;
		
		b.reportSoftInputIsVisible(k != m);

		return new Rect(localPoint1.x, localPoint1.y, c.getWidth(), k);
	}

	public final void a(S info, boolean hideInput, boolean modal)
	{
		d = info;
	    
		final Window window = getWindow();
		// requestFeature has to run before setContentView, which createSoftInputView calls;
		// Android throws if content is already set.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.BOTTOM;
		layoutParams.x = 0;
		layoutParams.y = 0;
		window.setAttributes(layoutParams);
		b();

		c = createSoftInputView(d.c);

		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// When not modal, touches outside go on to the windows behind, and this dialog gets
		// ACTION_OUTSIDE events that dispatchTouchEvent handles.
		if (!modal) {
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}
		
		a(hideInput);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The value returned is kept in e; onBackPressed reads it, and onStop unregisters and
		// clears it.
		e = D.a(this, 1000000, new T(this));
	}
	
	public final void a(boolean shouldHideInputView)
	{
		P inputView = this.c;
		// Hiding keeps both views attached but shrinks them to 1 px, applies the padding from e
		// and makes the backgrounds transparent; visibility stays as it was.
		if (shouldHideInputView)
		{
			RelativeLayout.LayoutParams inputWrapperParams = (RelativeLayout.LayoutParams)inputView.b.getLayoutParams();
			inputWrapperParams.height = 1;
			inputView.b.setLayoutParams(inputWrapperParams);
			
			RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams)inputView.a.getLayoutParams();
			scrollViewParams.height = 1;
			inputView.a.setLayoutParams(scrollViewParams);
			
			Rect padding = inputView.e;
			inputView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

			inputView.b.setBackgroundColor(Color.TRANSPARENT);
			inputView.setBackgroundColor(Color.TRANSPARENT);
		} 
		else
		{
			inputView.setVisibility(View.VISIBLE);

			Rect padding = inputView.d;
			inputView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

			RelativeLayout.LayoutParams inputWrapperParams = (RelativeLayout.LayoutParams)inputView.b.getLayoutParams();
			inputWrapperParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			inputView.b.setLayoutParams(inputWrapperParams);
			
			RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams)inputView.a.getLayoutParams();
			scrollViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			inputView.a.setLayoutParams(scrollViewParams);
		}

		// The new sizes and padding take effect only after a fresh layout pass.
		inputView.invalidate();
		inputView.requestLayout();
	}

	public final void b()
	{
		ColorDrawable windowBackground = new ColorDrawable(Color.TRANSPARENT);

		if (!PlatformSupport.VANILLA_ICE_CREAM_SUPPORT) {
			getWindow().setBackgroundDrawable(windowBackground);
			return;
		}
		
		// keep the background clear of the display cutout on newer platforms
		Insets cutoutInsets = b
			.getActivity()
			.getWindow()
			.getDecorView()
			.getRootWindowInsets()
			.getInsets(WindowInsets.Type.displayCutout());
		
		// The bottom inset is 0, so the background still reaches the bottom edge where the dialog
		// is anchored.
		InsetDrawable insetDrawable = new InsetDrawable(
			windowBackground,
			cutoutInsets.left,
			cutoutInsets.top,
			cutoutInsets.right,
			0
		);
		
		getWindow().setBackgroundDrawable(insetDrawable);
	}

	protected P createSoftInputView(EditText paramEditText)
	{
		P localFrameLayout = new P(a, paramEditText);
		// Clicks on this child go to onClick.
		localFrameLayout.a.setOnClickListener(this);
		setContentView(localFrameLayout);
		
		return localFrameLayout;
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent motionEvent)
	{
		// While d.d() is false, ACTION_OUTSIDE events are consumed, and every event is consumed
		// when the field d.d is true.
		if (!d.d()) {
			if ((motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) || (d.d)) return true;
		}
		return super.dispatchTouchEvent(motionEvent);
	}

	@Override
	public final void onBackPressed()
	{
		C callback = e;
		// super is never called, so back does not dismiss the dialog; only the stored action, if
		// there is one, runs.
		if ((callback != null) && (callback.a != null)) {
			Runnable action = ((B)callback.a).a;
			if (action != null) {
				action.run();
			}
		}
	}

	@Override
	public final void onClick(View paramView)
	{
		S info = d;
		info.a(info.b(), false);
	}

	@Override
	public final void onStop()
	{
		C callback = e;
		if (callback != null) {
			// The callback is unregistered before e is cleared, so a stopped dialog leaves nothing
			// registered.
			callback.unregisterOnBackPressedCallback();
			e = null;
		}
		super.onStop();
	}
}
