package com.selvarix.wordcraft;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
