package com.main.supercut;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
