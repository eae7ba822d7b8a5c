// Stand-in for the TNK Pub SDK's StringResources (not served): dialog button labels.
package com.tnkfactory.ad.pub.resource;

public final class StringResources {
    private static final StringResources INSTANCE = new StringResources();
    public final String okLabel = "OK";
    public final String cancelLabel = "Cancel";

    public static StringResources getInstance() {
        return INSTANCE;
    }
}
