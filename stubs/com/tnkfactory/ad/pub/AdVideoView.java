// Stand-in for the TNK Pub SDK's AdVideoView (not served): plays an ad's video (muted and started as the ad says).
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.widget.VideoView;

public class AdVideoView extends VideoView {
    public boolean wifiOnly;
    private AdResponse adData;
    private boolean autoStart;
    private boolean muteOnStart;

    public AdVideoView(Context context) {
        super(context);
    }

    public void setAdData(AdResponse adData) {
        this.adData = adData;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setMuteOnStart(boolean mute) {
        muteOnStart = mute;
    }

    public void setMediaPath(String path) {
        setOnPreparedListener(player -> {
            if (muteOnStart) player.setVolume(0f, 0f);
            if (autoStart) start();
        });
        setVideoPath(path);
    }
}
