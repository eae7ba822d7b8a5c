// Stand-in for the TNK Pub SDK's ImageHolder (not served): an ad image, read from its URL when made.
package com.tnkfactory.ad.pub.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tnkfactory.ad.Logger;

import java.io.InputStream;
import java.net.URL;

public final class ImageHolder {
    public final Bitmap bitmap;

    public ImageHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ImageHolder(Context context, String url) {
        Bitmap loaded = null;
        try (InputStream in = new URL(url).openStream()) {
            loaded = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.e("image " + url + " : " + e);
        }
        bitmap = loaded;
    }

    public void applyTo(View view) {
        if (view != null && bitmap != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
