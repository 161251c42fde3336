package ru.torreza.blackgroup.greeenway;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "ru.torreza.blackgroup.greeenway";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "prod";

  public static final int VERSION_CODE = 132;

  public static final String VERSION_NAME = "1.4.0";

  public static final String BUILD_NUMBER = "261001";

  public static final int APP_VERSION_CODE = VERSION_CODE;

  // The JVM system property greenway.baseUrl points the app at another server (a run or a test
  // on this machine); without it the company's server stays the default.
  public static final String BASE_URL = System.getProperty("greenway.baseUrl", "https://backend.example/api");

  public static final boolean IS_DEV = false;
}
