package com.alnedor.wordapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.wordapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1900103;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from build type: release
  public static final String DefaultURL = "http://webbook.example/Wordlist/App/";
  public static final int TIME_OUT = 15000;
}
