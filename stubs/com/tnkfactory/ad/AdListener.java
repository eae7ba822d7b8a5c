// Stand-in for the TNK Pub SDK's AdListener (not served): how an ad was closed.
package com.tnkfactory.ad;

public abstract class AdListener {
    public static final int CLOSE_SIMPLE = 0;
    public static final int CLOSE_EXIT = 2;
}
