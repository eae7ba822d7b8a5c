/*
 * Stand-in for the YouTube web player library com.gcp.androidyoutubeplayer (a fork of
 * android-youtube-player whose API matches no served release): the members promotion's video
 * activity calls. The player view plays the video in a web view through YouTube's embed page.
 */
package com.gcp.androidyoutubeplayer.player.listeners;

import com.gcp.androidyoutubeplayer.player.PlayerConstants;
import com.gcp.androidyoutubeplayer.player.YouTubePlayer;

public interface YouTubePlayerListener {
    void onReady(YouTubePlayer youTubePlayer);
    void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state);
    void onCurrentSecond(YouTubePlayer youTubePlayer, float second);
    void onVideoId(YouTubePlayer youTubePlayer, String videoId);
    void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction);
    void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error);
}
