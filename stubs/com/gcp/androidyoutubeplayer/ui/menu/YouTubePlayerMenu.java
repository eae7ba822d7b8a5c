/*
 * Stand-in for the YouTube web player library com.gcp.androidyoutubeplayer (a fork of
 * android-youtube-player whose API matches no served release): the members promotion's video
 * activity calls. The player view plays the video in a web view through YouTube's embed page.
 */
package com.gcp.androidyoutubeplayer.ui.menu;

import android.view.MenuItem;
import android.view.View;

public interface YouTubePlayerMenu {
    YouTubePlayerMenu addItem(MenuItem menuItem);
    YouTubePlayerMenu removeItem(MenuItem menuItem);
    YouTubePlayerMenu removeItem(int itemIndex);
    void dismiss();
    void show(View anchorView);
}
