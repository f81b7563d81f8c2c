package com.calsalix.sfa.activity.main;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
