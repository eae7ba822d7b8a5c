// Stand-in for the TNK Pub SDK's ClosePanel (not served): the panel an interstitial's close button sits in.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ClosePanel {
    public AdResponse adData;
    public ViewGroup rootLayout;

    public static RelativeLayout createLayout(ClosePanel panel, Context context, View closeView) {
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(closeView, params);
        return layout;
    }
}
