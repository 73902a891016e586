package com.britenix.android.game5173;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.britenix.android.game5173";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2025080400;
  public static final String VERSION_NAME = "2025080400";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "37363133303632";
}
