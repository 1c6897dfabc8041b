package com.fendenia.zgzm.mi;

public final class BuildConfig {
  // Field from default config.
  public static final boolean DEBUG = true;
}
