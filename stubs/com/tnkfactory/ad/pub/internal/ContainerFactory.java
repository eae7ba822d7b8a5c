// Stand-in for the TNK Pub SDK's template renderer (not served): builds an ad's view tree from its body template
// (the frame, with a "content" slot) and its config template (the content's children). Each node's "type" picks the
// view (layout, web/mraid slot, image, text, button, video, youtube), its "id" names it, its "action" (click, close,
// exit, logo) goes to the ad's event handler, its "animation" is started with the ad. Sizes and placement
// attributes are not rebuilt: every view fills its parent.
package com.tnkfactory.ad.pub.internal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tnkfactory.ad.pub.AdContainer;
import com.tnkfactory.ad.pub.AdResponse;
import com.tnkfactory.ad.pub.AdVideoView;
import com.tnkfactory.ad.pub.AdYoutubeView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ContainerFactory {
    public static AdContainer create(Context context, int templateId, int layoutType, JSONObject body, JSONObject config,
                                     JSONArray events, boolean fullScreen, AdResponse ad) {
        if (body == null || config == null) return null;
        AdContainer container = new AdContainer(context);
        container.addView(build(context, container, body, config));
        return container;
    }

    private static View build(Context context, AdContainer container, JSONObject node, JSONObject config) {
        String id = node.optString("id");
        View view;
        switch (node.optString("type")) {
            case "layout":
                FrameLayout group = new FrameLayout(context);
                JSONArray children = "content".equals(id) ? config.optJSONArray("child") : node.optJSONArray("child");
                for (int i = 0; children != null && i < children.length(); i++) {
                    group.addView(build(context, container, children.optJSONObject(i), config));
                }
                view = group;
                break;
            case "web":
            case "mraid":
                view = new FrameLayout(context);
                break;
            case "image":
                view = new ImageView(context);
                break;
            case "text":
            case "button":
                TextView text = new TextView(context);
                text.setText(node.optString("text"));
                view = text;
                break;
            case "video":
                view = new AdVideoView(context);
                break;
            case "youtube":
                view = new AdYoutubeView(context);
                break;
            default:
                view = new View(context);
        }
        container.putView(id, view, node.optString("action"));
        if (node.has("animation")) container.animationTypes.put(id, node.optString("animation"));
        return view;
    }
}
