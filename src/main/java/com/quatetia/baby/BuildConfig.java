package com.quatetia.baby;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
