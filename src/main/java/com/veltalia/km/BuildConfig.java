package com.veltalia.km;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
