package com.belmevik.android.thelovelife;

/** Generated from the build property build.type (debug unless -Dbuild.type=release). */
public final class BuildConfig {
  public static final String BUILD_TYPE = "${build.type}";
  public static final boolean DEBUG = BUILD_TYPE.equals("debug");
}
