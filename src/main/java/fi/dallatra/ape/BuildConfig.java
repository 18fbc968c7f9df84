package fi.dallatra.ape;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fi.dallatra.ape";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.130";
  public static final int VERSION_CODE = 130;
  public static final String API_SERVER_URL = "https://taxiserver.vendor.example";
  public static final String URL_PREFIX = "https://intra.vendor.example/ajax/androidAPE/";
  public static final String URL_GET_VERSION = "https://intra.vendor.example/ajax/androidAPE/getVersion.php";
  public static final String URL_GET_EXTRAPAR = "https://public.partner.example/ajax/Kyydinvalitys/getOrderExtraPar.php";
  public static final String URL_UPDATE_EXTRAPAR = "https://public.partner.example/ajax/Kyydinvalitys/updateOrderExtraPar.php";
}
