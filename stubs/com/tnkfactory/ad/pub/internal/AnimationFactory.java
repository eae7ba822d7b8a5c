// Stand-in for the TNK Pub SDK's AnimationFactory (not served): an ad's in and out animations (none for type 0).
package com.tnkfactory.ad.pub.internal;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class AnimationFactory {
    public static Animation[] create(int type) {
        if (type == 0) return new Animation[2];
        Animation in = new AlphaAnimation(0f, 1f);
        Animation out = new AlphaAnimation(1f, 0f);
        in.setDuration(300L);
        out.setDuration(300L);
        return new Animation[]{in, out};
    }
}
