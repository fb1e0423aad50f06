package com.app.griddy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.app.griddy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 348;
  public static final String VERSION_NAME = "4.2.0";
  public static final String baseUrl = "https://app.energyservice.example/api/v1/";
  public static final String webUrl = "https://app.energyservice.example/";
  public static final String countryCode = "+1";
  public static final String buildName = "Production";
}
