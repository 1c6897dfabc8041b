package com.fendenia.homm.realname;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
