// Stand-in for the TNK Pub SDK's AdContainer (not served): an ad's rendered template, its views by id, the views a
// skip countdown covers (the close buttons), the animations to start, and the actions its views send to the ad view.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.tnkfactory.ad.pub.internal.DelayedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdContainer extends FrameLayout {
    private static final Map<String, Integer> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("close", 0);
        ACTIONS.put("click", 1);
        ACTIONS.put("exit", 2);
        ACTIONS.put("logo", 8);
    }

    private final Map<String, View> views = new HashMap<>();
    private Handler eventHandler;
    Handler countdownHandler;
    public ArrayList<String> primaryTargets;
    public ArrayList<String> secondaryTargets;
    public ArrayList<String> accentTargets;
    public ArrayList<String> highlightTargets;
    public final ArrayList<View> countdownViews = new ArrayList<>();
    public final ArrayList<View> extraCountdownViews = new ArrayList<>();
    public final ArrayList<DelayedItem> delayedItems = new ArrayList<>();
    public final Map<String, String> animationTypes = new HashMap<>();

    public AdContainer(Context context) {
        super(context);
    }

    public void putView(String id, View view, String action) {
        views.put(id, view);
        Integer what = ACTIONS.get(action);
        if (what != null) {
            view.setOnClickListener(v -> {
                if (eventHandler != null) eventHandler.sendEmptyMessage(what);
            });
        }
        if ("close".equals(action)) countdownViews.add(view);
    }

    public View findView(String id) {
        return views.get(id);
    }

    public void setEventHandler(Handler handler) {
        eventHandler = handler;
        for (Object webView : ViewUtils.findViewsByClass(this, AdWebView.class)) {
            ((AdWebView) webView).setHandler(handler);
        }
    }

    public void startCountdown(long seconds) {
        if (countdownHandler != null && seconds > 0) countdownHandler.sendEmptyMessage((int) seconds);
    }
}
