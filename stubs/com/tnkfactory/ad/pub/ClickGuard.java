// Stand-in for the TNK Pub SDK's ClickGuard (not served): remembers when the user last lifted a finger off the ad.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.view.MotionEvent;

public class ClickGuard {
    public final ClickState clickState = new ClickState();

    public ClickGuard(Context context) {
    }

    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) clickState.lastTime = System.currentTimeMillis();
    }

    public static final class ClickState {
        public long lastTime;
    }

    public interface TouchCallback {
    }
}
