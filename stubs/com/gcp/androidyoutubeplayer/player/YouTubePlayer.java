/*
 * Stand-in for the YouTube web player library com.gcp.androidyoutubeplayer (a fork of
 * android-youtube-player whose API matches no served release): the members promotion's video
 * activity calls. The player view plays the video in a web view through YouTube's embed page.
 */
package com.gcp.androidyoutubeplayer.player;

public interface YouTubePlayer {
    /** plays the video from [startSeconds] */
    void loadVideo(String videoId, float startSeconds);

    /** shows the video, ready to play from [startSeconds] */
    void cueVideo(String videoId, float startSeconds);
}
