/*
 * Stand-in for the YouTube web player library com.gcp.androidyoutubeplayer (a fork of
 * android-youtube-player whose API matches no served release): the members promotion's video
 * activity calls. The player view plays the video in a web view through YouTube's embed page.
 */
package com.gcp.androidyoutubeplayer.player.options;

import android.net.Uri;

/** the embed player's parameters (autoplay, loop, controls ...) */
public final class IFramePlayerOptions {
    private final Uri.Builder query;

    private IFramePlayerOptions(Uri.Builder query) {
        this.query = query;
    }

    /** the parameters as an embed URL's query */
    public String toQuery() {
        String query = this.query.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    public static final class Builder {
        private final Uri.Builder query = new Uri.Builder();

        public Builder addString(String key, String value) {
            if (value != null) query.appendQueryParameter(key, value);
            return this;
        }

        public IFramePlayerOptions build() {
            return new IFramePlayerOptions(query);
        }
    }
}
