package com.dorlaria.learnoldnorsefree;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorlaria.learnoldnorsefree";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 72;
    public static final String VERSION_NAME = "1.0.72";
}
