package com.calnelor.fmyoudian;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
