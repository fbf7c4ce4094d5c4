package com.tordanor.shop;

/** Build facts, written by the Maven build (property app.buildType: debug, test or release). */
public final class BuildConfig {
    public static final String BUILD_TYPE = "@BUILD_TYPE@";
    public static final boolean DEBUG = "debug".equals(BUILD_TYPE);
    public static final String APPLICATION_ID = "com.tordanor.shop";
}
