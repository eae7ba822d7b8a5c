// Stand-in for the TNK Pub SDK's ResourceResolver (not served): brings an ad's video into the cache folder and
// gives its local path (null when it can't be had).
package com.tnkfactory.ad.pub.internal;

import android.content.Context;

import com.tnkfactory.ad.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class ResourceResolver {
    public static String resolve(Context context, String url) {
        File file = new File(context.getCacheDir(), "tnk_" + Integer.toHexString(url.hashCode()));
        if (file.exists()) return file.getAbsolutePath();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e("resource " + url + " : " + e);
            file.delete();
            return null;
        }
    }
}
