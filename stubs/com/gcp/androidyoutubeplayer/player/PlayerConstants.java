/*
 * Stand-in for the YouTube web player library com.gcp.androidyoutubeplayer (a fork of
 * android-youtube-player whose API matches no served release): the members promotion's video
 * activity calls. The player view plays the video in a web view through YouTube's embed page.
 */
package com.gcp.androidyoutubeplayer.player;

public final class PlayerConstants {
    private PlayerConstants() {}

    public enum PlayerState { UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED }

    public enum PlayerError { UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER }
}
