package com.daldavel.lostcenturia.android.google.global.normal;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.daldavel.lostcenturia.android.google.global.normal";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.9.10";
    public static final int VERSION_CODE = 100696;
}
