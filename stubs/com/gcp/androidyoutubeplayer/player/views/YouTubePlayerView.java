/*
 * Stand-in for the YouTube web player library com.gcp.androidyoutubeplayer (a fork of
 * android-youtube-player whose API matches no served release): the members promotion's video
 * activity calls. The player view plays the video in a web view through YouTube's embed page.
 */
package com.gcp.androidyoutubeplayer.player.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.gcp.androidyoutubeplayer.player.YouTubePlayer;
import com.gcp.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.gcp.androidyoutubeplayer.player.options.IFramePlayerOptions;
import com.gcp.androidyoutubeplayer.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

/** the player: YouTube's embed page in a web view, with a custom UI laid over it */
public class YouTubePlayerView extends FrameLayout implements DefaultLifecycleObserver {
    private final WebView webView;
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private IFramePlayerOptions options;
    private YouTubePlayer player;
    private View customUi;
    private boolean showUi = true;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** makes the player; [listener] hears it is ready once the view is laid out */
    public void initializePlayer(YouTubePlayerListener listener, boolean handleNetworkEvents, IFramePlayerOptions playerOptions) {
        // handleNetworkEvents is ignored here, unlike android-youtube-player, which with it set
        // resumes playback once the network comes back.
        options = playerOptions;
        player = new YouTubePlayer() {
            @Override public void loadVideo(String videoId, float startSeconds) { play(videoId, startSeconds, true); }
            @Override public void cueVideo(String videoId, float startSeconds) { play(videoId, startSeconds, false); }
        };
        addYouTubePlayerListener(listener);
        post(() -> {
            for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onReady(player);
        });
    }

    private void play(String videoId, float startSeconds, boolean autoplay) {
        String query = options == null ? "" : options.toQuery();
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?start=" + (int) startSeconds
                + "&autoplay=" + (autoplay ? 1 : 0) + "&controls=" + (showUi ? 1 : 0) + (query.isEmpty() ? "" : "&" + query));
        // Listeners only ever hear onReady and onVideoId here; unlike android-youtube-player, the
        // embed page's state, progress and errors never reach them.
        for (YouTubePlayerListener l : new ArrayList<>(listeners)) l.onVideoId(player, videoId);
    }

    /** the embed page's own controls, shown or hidden in the videos played next */
    public PlayerUiController getPlayerUiController() {
        return new PlayerUiController() {
            @Override
            public PlayerUiController showUi(boolean show) {
                showUi = show;
                return this;
            }
        };
    }

    /** lays the layout [layoutId] over the player and returns it */
    public View inflateCustomPlayerUi(int layoutId) {
        if (customUi != null) removeView(customUi);
        customUi = inflate(getContext(), layoutId, null);
        addView(customUi, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return customUi;
    }

    public YouTubePlayer getYouTubePlayer() {
        return player;
    }

    public void addYouTubePlayerListener(YouTubePlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void enterFullScreen() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        webView.destroy();
    }
}
