// Stand-in for the TNK Pub SDK's RatingView (not served): an app rating in stars.
package com.tnkfactory.ad.pub.internal;

import android.content.Context;
import android.widget.RatingBar;

public class RatingView extends RatingBar {
    public RatingView(Context context) {
        super(context);
    }
}
