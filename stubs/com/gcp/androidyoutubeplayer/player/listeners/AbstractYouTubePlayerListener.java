/*
 * Stand-in for the YouTube web player library com.gcp.androidyoutubeplayer (a fork of
 * android-youtube-player whose API matches no served release): the members promotion's video
 * activity calls. The player view plays the video in a web view through YouTube's embed page.
 */
package com.gcp.androidyoutubeplayer.player.listeners;

import com.gcp.androidyoutubeplayer.player.PlayerConstants;
import com.gcp.androidyoutubeplayer.player.YouTubePlayer;

public abstract class AbstractYouTubePlayerListener implements YouTubePlayerListener {
    @Override public void onReady(YouTubePlayer youTubePlayer) {}
    @Override public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {}
    @Override public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {}
    @Override public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {}
    @Override public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {}
    @Override public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {}
}
