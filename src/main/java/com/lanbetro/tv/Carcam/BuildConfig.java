package com.lanbetro.tv.Carcam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanbetro.tv.Carcam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Mehome";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.9.07101809";
}
