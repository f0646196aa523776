package com.pelronor.app.gx.ggsi;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
