/*
 * Declares a section-free view of the configuration API: each method takes only the parameter name
 * (and value or default) and mirrors a same-named IConfigParamController method. Commit,
 * setAutoCommit, removeParamGroupByMask, backupToFile and readUserParamAsString have no
 * counterpart here, so an object typed by this interface can only read, write and remove single
 * parameters. Checked methods throw EAppConfigException, while the WithDefault variants declare no
 * checked exception and return the given default.
 */
package pl.com.galnolix.appconfig;

import java.awt.Color;

/**
 * 
 * Interfejs dostępu do parametrów konfiguracji dla pojedynczej sekcji.
 * 
 * We wszystkich metodach zastępuje ostatnie dwa parametry w 
 * odpowiednich metodach {@link IConfigParamController}
 * 
 *   Dokumentacja identyczna jak dla {@link IConfigParamController}
 * 
 */
public interface ISIngleSectionConfigParams {

   /**
    * String values, pass-through.
    */
   void writeParamAsString(String name, String value)
         throws EAppConfigException;

   String readParamAsString(String name) throws EAppConfigException;

   String readParamAsStringWithDefault(String name, String defaultValue);

   void writeParamAsStrings(String name, String[] strings)
         throws EAppConfigException;

   /**
    * Comma-separated list forms.
    */
   String[] readParamAsStrings(String name) throws EAppConfigException;

   String[] readParamAsStringsWithDefault(String name, String[] defaultValue);

   void writeParamAsBoolean(String name, boolean b) throws EAppConfigException;

   boolean readParamAsBoolean(String name) throws EAppConfigException;

   boolean readParamAsBooleanWithDefault(String name, boolean defaultValue);

   /**
    * Integer forms.
    */
   void writeParamAsInt(String name, int i) throws EAppConfigException;

   int readParamAsInt(String name) throws EAppConfigException;

   int readParamAsIntWithDefault(String name, int defaultValue);

   void writeParamAsByteTab(String name, byte[] par)
         throws EAppConfigException;

   /**
    * Space-separated hex byte forms.
    */
   byte[] readParamAsByteTab(String name) throws EAppConfigException;

   byte[] readParamAsByteTabWithDefault(String name, byte[] defaultValue);

   public Color readParamAsColor(String name) throws EAppConfigException;

   public Color readParamAsColorWithDefault(String name, Color defaultColor);

   public void writeParamAsColor(String name, Color color) 
         throws EAppConfigException;

   /**
    * Removes one named parameter.
    */
   public void removeParam(String name) throws EAppConfigException;
}
