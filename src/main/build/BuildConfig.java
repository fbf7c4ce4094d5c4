package com.tordanor.shop;

/** Build facts, written by the Maven build (property app.debug). */
public final class BuildConfig {
    public static final boolean DEBUG = @DEBUG@;
    public static final String APPLICATION_ID = "com.tordanor.shop";
}
