package com.fendenia.daqin;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
