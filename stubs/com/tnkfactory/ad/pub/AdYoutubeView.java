// Stand-in for the TNK Pub SDK's AdYoutubeView (not served): the slot of a YouTube ad; the player is not rebuilt.
package com.tnkfactory.ad.pub;

import android.content.Context;
import android.widget.FrameLayout;

public class AdYoutubeView extends FrameLayout {
    private boolean autoStart;
    private String youtubeId;

    public AdYoutubeView(Context context) {
        super(context);
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }
}
