/*
 * Reads and writes application settings through an injected config controller, grouping keys under
 * four section names. Most reads pass a default, either a literal or the value from a matching
 * *Default method, so a missing key yields that default. Log file name reads instead catch the
 * read failure, build a default from readWorkingDir and write it back, so later reads find the
 * stored value. Database reads go through a single-section view with no default, so their errors
 * reach the caller. Writers use the same section and key strings as their readers.
 */
package pl.com.galnolix.mplatform;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;

public class TMPlatformParamController {

  /** Nazwa sekcji parametrów dla parametrów aplikacji */
  private final String sectionNameApplication = "Application";

  /** Nazwa sekcji parametrów dla parametrów bazy danych */
  private final String sectionNameDatabase = "Database";

  /** Nazwa sekcji parametrów dla parametrów usługi MPlatformService */
  private final String sectionNameMPlatformService = "MPLatformService";

  /** Nazwa sekcji parametrów dla zasobów lokalnych */
  private final String sectionLocalResources = "LocalResources";

  /**
   * Not null-checked; every method calls through it, so a null controller makes each call throw
   * NullPointerException.
   */
  private IConfigParamController locCfgParamCtrl = null;

  public TMPlatformParamController(IConfigParamController locCfgParamCtrl) {
    this.locCfgParamCtrl = locCfgParamCtrl;
  }

  public IConfigParamController getCfgParamCtrl() {
    return this.locCfgParamCtrl;
  }
////////////////////////////////////////////////////////////////////////////////
// Parametry lokalne

  public Level readParamLogLevel() {
    String section = sectionLocalResources;
    String key = "EventLoggingLevel";
    String defVal = "FINER";

    // Domyślnie ustawiamy poziom na FINE
    Level res = Level.FINE;

    // A missing key yields "FINER", the default passed here, not FINE. FINE is returned only when
    // the stored text is something Level.parse rejects, e.g. "verbose".
    String sval = locCfgParamCtrl.readParamAsStringWithDefault(section, key, defVal);
    try {
      res = Level.parse(sval);
    } catch (IllegalArgumentException e) {
    }

    return res;
  }

  public void writeParamLogLevel(String value) throws EAppConfigException {
    locCfgParamCtrl.writeParamAsString(sectionLocalResources, "EventLoggingLevel", value);
  }

  /**
   * Any EAppConfigException from the read, not only a missing key, triggers the fallback. The
   * default is then saved, so a write failure propagates even though a usable name was computed.
   */
  public String readParamLogFileName() throws Exception {
    String res = null;

    // Proba odczytania parametru
    try {
      res = locCfgParamCtrl.readParamAsString(sectionLocalResources, "EventLogFile");
    } catch (EAppConfigException e1) {
      // Jezeli parametr nie istnieje, to zapisz go
      res = readParamLogFileNameDefault();
      writeParamLogFileName(res);
    }

    return res;
  }

  public String readParamLogFileNameDefault() throws EAppConfigException {
    String workingDir = readWorkingDir();
    // Example: WorkingDir "C:\app" gives "C:\app\log\MPlatform_Log_". The "log\" part is a literal
    // backslash whatever file.separator is.
    String res = workingDir + "log\\MPlatform_Log_";
    return res;
  }

  public void writeParamLogFileName(String value) throws EAppConfigException {
    locCfgParamCtrl.writeParamAsString(sectionLocalResources, "EventLogFile", value);
  }

  ////////////////////////////////////////////////////////////////////////////////
// Parametry uslugi

  public Level readParamMPlatformServiceLogLevel() {
    String section = sectionNameMPlatformService;
    String key = "EventLoggingLevel";
    String defVal = "FINEST";

    // Domyślnie ustawiamy poziom na FINEST
    Level res = Level.FINEST;

    // Here the passed default and the parse fallback are both FINEST, so a missing key and an
    // unparsable value give the same level.
    String sval = locCfgParamCtrl.readParamAsStringWithDefault(section, key, defVal);
    try {
      res = Level.parse(sval);
    } catch (IllegalArgumentException e) {
    }

    return res;
  }

  public void writeParamMPlatformServiceLogLevel(String value) throws EAppConfigException {
    locCfgParamCtrl.writeParamAsString(sectionNameMPlatformService, "EventLoggingLevel", value);
  }

  public String readParamMPlatformServiceLogFileName() throws EAppConfigException {
    String res = null;

    // Proba odczytania parametru
    try {
      // Same read-or-create pattern as readParamLogFileName: on failure the default is computed
      // and stored before being returned.
      res = locCfgParamCtrl.readParamAsString(sectionNameMPlatformService, "EventLogFile");
    } catch (EAppConfigException e1) {
      // Jezeli parametr nie istnieje, to zapisz go
      res = readParamMPlatformServiceLogFileNameDefault();
      writeParamMPlatformServiceLogFileName(res);
    }

    return res;
  }

  public String readParamMPlatformServiceLogFileNameDefault() throws EAppConfigException {
    String workingDir = readWorkingDir();
    String res = workingDir + "log\\Service_Log_";
    return res;
  }

  public void writeParamMPlatformServiceLogFileName(String value) throws EAppConfigException {
    locCfgParamCtrl.writeParamAsString(sectionNameMPlatformService, "EventLogFile", value);
  }

  public void writeParamMPlatformChangePriceType(boolean value) throws EAppConfigException {
    locCfgParamCtrl.writeParamAsBoolean(sectionNameApplication, "ChangePriceType", value);
  }

  public boolean readParamMPlatformChangePriceType() {
    // A missing key gives readParamMPlatformChangePriceTypeDefault(), i.e. true;
    // ShowCentralWarehouse below defaults to false.
    return locCfgParamCtrl.readParamAsBooleanWithDefault(sectionNameApplication, "ChangePriceType",
        readParamMPlatformChangePriceTypeDefault());
  }

  public void writeParamShowCentralWarehouse(boolean value) throws EAppConfigException {
    locCfgParamCtrl.writeParamAsBoolean(sectionNameApplication, "ShowCentralWarehouse", value);
  }

  public boolean readParamShowCentralWarehouse() {
    return locCfgParamCtrl.readParamAsBooleanWithDefault(sectionNameApplication, "ShowCentralWarehouse",
        readParamShowCentralWarehouseDefault());
  }

  public boolean readParamMPlatformChangePriceTypeDefault() {
    return true;
  }

  public boolean readParamShowCentralWarehouseDefault() {
    return false;
  }

////////////////////////////////////////////////////////////////////////////////

  public String readParamDatabaseDrivers() throws EAppConfigException {
    String front_section = sectionNameDatabase;
    // A fresh single-section view of "Database" is built on each call. readParamAsString takes no
    // default, so any EAppConfigException from the read reaches the caller.
    return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, front_section).readParamAsString("Drivers");
  }

  public String readParamDatabaseUserName() throws EAppConfigException {
    String front_section = sectionNameDatabase;
    return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, front_section).readParamAsString("UserName");
  }

  public String readParamDatabaseConnectString() throws EAppConfigException {
    String front_section = sectionNameDatabase;
    return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, front_section).readParamAsString("ConnectString");
  }

  public String readParamDatabaseSerialNo() throws EAppConfigException {
    String front_section = sectionNameDatabase;
    return AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, front_section).readParamAsString("SerialNo");
  }

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
// readParamServerLocalPort

  public int readParamServerLocalPort() {

    String section = sectionLocalResources;
    String key = "LocalPortNumber";
    // Returned as read; no port range is checked here.
    int defVal = 59998;

    return locCfgParamCtrl.readParamAsIntWithDefault(section, key, defVal);
  }

////////////////////////////////////////////////////////////////////////////////
// readParamMPlatformServiceHost

  public String readParamMPlatformServiceHost() {

    String section = sectionNameMPlatformService;
    String key = "COM_Host";
    // The default comes from the *Default method so callers can show or restore the same value
    // that a missing key produces.
    String defVal = readParamMPlatformServiceHostDefault();

    return locCfgParamCtrl.readParamAsStringWithDefault(section, key, defVal);
  }

  public String readParamMPlatformServiceHostDefault() {

    return "https://edge-api.mparagon.pl/";
  }

  public void writeParamMPlatformServiceHost(String value) throws EAppConfigException {

    String section = sectionNameMPlatformService;
    String key = "COM_Host";

    locCfgParamCtrl.writeParamAsString(section, key, value);
  }

///////////////////////////////////////////////////////////////////////////////
// readParamMPlatformServiceConnectTimeout

  public int readParamConnectTimeoutSec() {
    int res;
    String section = sectionNameMPlatformService;
    String key = "COM_ConnectTimeoutSec";
    // Reader and writer repeat the section and key strings; changing one without the other makes
    // writes land where reads never look.
    int defVal = readParamConnectTimeoutSecDefault();
    res = locCfgParamCtrl.readParamAsIntWithDefault(section, key, defVal);

    return res;

  }

  public int readParamConnectTimeoutSecDefault() {

    return 30;
  }

  public void writeParamConnectTimeoutSec(int value) throws EAppConfigException {

    String section = sectionNameMPlatformService;
    String key = "COM_ConnectTimeoutSec";

    locCfgParamCtrl.writeParamAsInt(section, key, value);
  }

///////////////////////////////////////////////////////////////////////////////
// readParamMPlatformServiceReadTimeout

  public int readParamReadTimeoutSec() {
    int res;
    String section = sectionNameMPlatformService;
    String key = "COM_ReadTimeoutSec";
    int defVal = readParamReadTimeoutSecDefault();
    res = locCfgParamCtrl.readParamAsIntWithDefault(section, key, defVal);

    return res;
  }

  public int readParamReadTimeoutSecDefault() {

    return 30;
  }

  public void writeParamReadTimeoutSec(int value) throws EAppConfigException {

    String section = sectionNameMPlatformService;
    String key = "COM_ReadTimeoutSec";

    locCfgParamCtrl.writeParamAsInt(section, key, value);
  }

///////////////////////////////////////////////////////////////////////////////
// readParamMPlatformServiceTransmissionDelay

  public int readParamTransmissionDelaySec() {
    int res;
    String section = sectionNameMPlatformService;
    String key = "TransmissionDelaySec";
    int defVal = readParamTransmissionDelaySecDefault();
    // Defaults to 300 seconds when the key is absent; no lower or upper bound is applied.
    res = locCfgParamCtrl.readParamAsIntWithDefault(section, key, defVal);

    return res;

  }

  public int readParamTransmissionDelaySecDefault() {

    return 300;
  }

  public void writeParamTransmissionDelaySec(int value) throws EAppConfigException {

    String section = sectionNameMPlatformService;
    String key = "TransmissionDelaySec";

    locCfgParamCtrl.writeParamAsInt(section, key, value);
  }

  public int readParamDiagnosticInterval() {
    int res;
    String section = sectionNameMPlatformService;
    String key = "DiagnosticInterval";
    // Falls back to 10 when absent; no bound is applied to the stored value.
    int defVal = readParamDiagnosticIntervalDefault();
    res = locCfgParamCtrl.readParamAsIntWithDefault(section, key, defVal);

    return res;

  }

  public int readParamDiagnosticIntervalDefault() {
    return 10;
  }

  public void writeParamDiagnosticInterval(int value) throws EAppConfigException {
    String section = sectionNameMPlatformService;
    String key = "DiagnosticInterval";

    locCfgParamCtrl.writeParamAsInt(section, key, value);
  }

//////////////////////////////////////////////////////////////////////////////////
  public int[] getLogSize(String section, String key) {
    // These defaults are also what the method returns when the stored value cannot be used.
    int count = 2;
    int size = 64;

    // Stored order is size then count; the default array mirrors that order as "64", "2".
    String[] str = locCfgParamCtrl.readParamAsStringsWithDefault(section, key, new String[] { String.valueOf(size), String.valueOf(count) });

    // Only a value with exactly two entries is parsed; any other length skips parsing and range
    // checks and returns {2, 64}.
    if (str.length == 2) {
      try {
        // If only the second entry fails to parse, size keeps its parsed value and count stays 2.
        size = Integer.parseInt(str[0]);
        count = Integer.parseInt(str[1]);
      } catch (NumberFormatException e) {
      }

      // wartość size nie większa niż 512 i ne mniejsza niż 32
      if (size < 32)
        size = 64;
      // Out-of-range values are reset to the default, not moved to the nearest limit: size 1024
      // becomes 64, not 512.
      if (size > 512)
        size = 64;

      // wartość count nie większa niż 64 i ne mniejsza niż 1
      if (count < 1)
        count = 2;
      if (count > 64)
        count = 2;
    }

    // Returned as {count, size}, the reverse of the stored order. Example: stored "128","5" gives
    // {5, 128}.
    return new int[] { count, size };
  }

  public String readWorkingDir() {
    String section = sectionLocalResources;
    String key = "WorkingDir";
    // Used when the WorkingDir key is absent, giving the JVM's current directory.
    String defVal = System.getProperty("user.dir");

    String res = locCfgParamCtrl.readParamAsStringWithDefault(section, key, defVal);

    String fs = System.getProperty("file.separator");

    // Ensures a trailing separator so callers can append names directly. For example, "C:\app"
    // becomes "C:\app\", and an already terminated path is left unchanged.
    if (!res.endsWith(fs))
      res = res + fs;

    return res;
  }

}
