// Stand-in for the TNK Pub SDK's ClickHandler (not served): a tap is an ad click at its position.
package com.tnkfactory.ad.pub.internal;

import android.view.View;

import com.tnkfactory.ad.pub.AdBaseView;

public final class ClickHandler implements View.OnClickListener {
    private final AdBaseView view;
    private final int position;

    public ClickHandler(AdBaseView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        view.handler.sendMessage(view.handler.obtainMessage(1, position, 0));
    }
}
