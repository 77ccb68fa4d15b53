package dhq.filemanagerforandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "DHQ.FileManagerForAndroid";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1549;
  public static final String VERSION_NAME = "5.0";
}
