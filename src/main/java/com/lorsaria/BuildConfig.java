package com.lorsaria;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
