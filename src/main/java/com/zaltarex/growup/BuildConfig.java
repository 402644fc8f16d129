package com.zaltarex.growup;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
