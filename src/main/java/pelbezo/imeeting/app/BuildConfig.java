package pelbezo.imeeting.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "pelbezo.imeeting";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1200180615;
  public static final String VERSION_NAME = "12.0.20180615";
}
