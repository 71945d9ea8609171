package com.selvatro.locationshow;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
