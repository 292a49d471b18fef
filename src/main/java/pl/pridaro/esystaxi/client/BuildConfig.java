package pl.pridaro.esystaxi.client;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "example.client.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "htp";
  public static final int VERSION_CODE = 8120;
  public static final String VERSION_NAME = "19.30.00";
  public static final String URL = "https://zamow.maker-portal.example/htp/";
}
