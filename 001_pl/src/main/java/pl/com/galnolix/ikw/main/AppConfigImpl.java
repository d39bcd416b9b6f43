/*
 * Backs the application configuration with a parameter file named CFG_FILENAME in the working
 * directory. The constructor creates the file if missing, registers three editable parameter
 * definitions (mutex port, logger level, import time) in an insertion-ordered map, and fills them
 * from the Application section. getLoggerLevel and getMutexPort read those loaded definitions,
 * while the database getters, getImportTime and getJdbcMaxCursors read the file on each call with
 * a default. updateParam replaces a definition and writes it back, and most remaining methods
 * delegate straight to the file controller.
 */
package pl.com.galnolix.ikw.main;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Implementuje interfejs IAppConfig. Metody odczytu i zapisu przekazuje do
 * kontrolera pliku konfiguracyjnego, a także udostępnia akcesory parametrów
 * niezbędnych dla działania aplikacji.
 *
 */
class AppConfigImpl implements IAppConfig {
    //kontroler
    private IConfigParamController cfgCtrl;
    //mapa z parametrami - dla latwego dostepu i ich pobrania
    private LinkedHashMap<String, ISingleParamDef> params = new LinkedHashMap<>();

    //katalog roboczy
    private String workDir = null;

    //konstruktor
    AppConfigImpl(String workDir) {
        // Stored before the file is opened, so getWorkingDir answers even when the file cannot be
        // created.
        this.workDir = workDir;
        //instancja konfiguracyjnego pliku
        try {
            // createNewFile only creates an empty file when none exists, keeping any saved
            // settings; the definitions are registered before reading so every known parameter
            // gets a value or its default.
            File file = new File(workDir + IAppConfig.CFG_FILENAME);
            //utwórz jeśli nie istnieje
            file.createNewFile();
            cfgCtrl = AppConfigFactory.createConfigParamController(file.getAbsolutePath());
            //wszystkie możliwe parametry
            setParams(params);
            //odczyt konfigu
            readParams(params.values());
        } catch (IOException e) {
            // Only reported in a dialog; the constructor still completes and App keeps the object.
            App.showMessage("B\u0142\u0105d zasobu", "Nie mo\u017cna utworzy\u0107 pliku konfiguracyjnego " + workDir + CFG_FILENAME);
        }
    }

    @Override
    public void commit() throws EAppConfigException {
        cfgCtrl.commit();
    }

    @Override
    public String getJdbcConnectString() {
        // Database settings have no in-memory definition; each call reads the file, returning an
        // empty string when the entry is absent.
        return readParamAsStringWithDefault(SECTION_DATABASE, "ConnectString", "");
    }

    @Override
    public String getJdbcDrivers() {
        return readParamAsStringWithDefault(SECTION_DATABASE, "Drivers", "");
    }

    @Override
    public String getJdbcSerialNo() {
        return readParamAsStringWithDefault(SECTION_DATABASE, "SerialNo", "");
    }

    @Override
    public String getJdbcUserName() {
        return readParamAsStringWithDefault(SECTION_DATABASE, "UserName", "");
    }

    @Override
    public Level getLoggerLevel() {
        try {
            // Level.parse accepts a level name or a number; any other text gives INFO instead of
            // an exception.
            return Level.parse(params.get(EParam.LoggerLevel.toString()).getValue());
        } catch (IllegalArgumentException e) {
            return Level.INFO;
        }
    }

    @Override
    public int getMutexPort() {
        // The map value comes from the file or from the definition's default 28654; 28367 is the
        // second argument handed to TTools.parseInt with it.
        return TTools.parseInt(params.get(EParam.MutexPort.toString()).getValue(), 28367);
    }

    @Override
    public String getWorkingDir() {
        return workDir;
    }

    @Override
    public ISingleParamDef[] getParams() {
        // Returns the definitions in registration order: mutex port, logger level, import time.
        return params.values().toArray(new ISingleParamDef[params.size()]);
    }

    @Override
    public boolean readParamAsBoolean(String section, String name) throws EAppConfigException {
        return cfgCtrl.readParamAsBoolean(section, name);
    }

    @Override
    public boolean readParamAsBooleanWithDefault(String section, String name, boolean defaultValue) {
        return cfgCtrl.readParamAsBooleanWithDefault(section, name, defaultValue);
    }

    @Override
    public byte[] readParamAsByteTab(String section, String name) throws EAppConfigException {
        return cfgCtrl.readParamAsByteTab(section, name);
    }

    @Override
    public byte[] readParamAsByteTabWithDefault(String section, String name, byte[] defaultValue) {
        return cfgCtrl.readParamAsByteTabWithDefault(section, name, defaultValue);
    }

    @Override
    public int readParamAsInt(String section, String name) throws EAppConfigException {
        return cfgCtrl.readParamAsInt(section, name);
    }

    @Override
    public int readParamAsIntWithDefault(String section, String name, int defaultValue) {
        return cfgCtrl.readParamAsIntWithDefault(section, name, defaultValue);
    }

    @Override
    public String readParamAsString(String section, String name) throws EAppConfigException {
        return cfgCtrl.readParamAsString(section, name);
    }

    @Override
    public String[] readParamAsStrings(String section, String name) throws EAppConfigException {
        return cfgCtrl.readParamAsStrings(section, name);
    }

    @Override
    public String[] readParamAsStringsWithDefault(String section, String name, String[] defaultValues) {
        return cfgCtrl.readParamAsStringsWithDefault(section, name, defaultValues);
    }

    @Override
    public String readParamAsStringWithDefault(String section, String name, String defaultValue) {
        return cfgCtrl.readParamAsStringWithDefault(section, name, defaultValue);
    }

    //odczyt parametrów z pliku
    private void readParams(Collection<ISingleParamDef> collection) {
        // Plain parameters are stored as text under their short name in the Application section,
        // with the definition default when absent.
        for (ISingleParamDef param : collection) {
            String name = param.getShortName();
            String dv = param.getDefaultValue();
            if (param.getType() != ISingleParamDef.ParamValueType.vt_IndexedList) {
                String val = cfgCtrl.readParamAsStringWithDefault(SECTION_APPLICATION, name, dv);
                param.setValue(val);
            } else {
                //index
                int defaultIndex = 0;
                //poszukaj default index
                String[] vals = param.getValuesList();
                // Indexed lists are stored as a position, so the default text is turned into one
                // by case-insensitive search; for the logger level, default INFO sits at index 3
                // of OFF, SEVERE, WARNING, INFO, so 3 is the fallback, and no match leaves 0.
                for (int i = 0; i < vals.length; i++) {
                    if (vals[i].compareToIgnoreCase(dv) == 0) {
                        defaultIndex = i;
                        break;
                    }
                }
                // The stored integer is passed to setValueIndex without a range check here.
                int index = cfgCtrl.readParamAsIntWithDefault(SECTION_APPLICATION, name, defaultIndex);
                param.setValueIndex(index);
            }
        }
    }

    @Override
    public String readUserParamAsString(String section, String name, String user) throws EAppConfigException {
        // Always throws: per-user parameters are not offered by this configuration.
        throw new EAppConfigException("Nie wykorzystywa\u0107");
    }

    @Override
    public void removeParam(String section, String name) throws EAppConfigException {
        cfgCtrl.removeParam(section, name);
    }

    @Override
    public void removeParamGroupByMask(String section, String mask) throws EAppConfigException {
        cfgCtrl.removeParamGroupByMask(section, mask);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) {
        cfgCtrl.setAutoCommit(autoCommit);
    }

    //ustaw parametry
    private void setParams(HashMap<String, ISingleParamDef> map) {
        //wypełnij mapę definicjami parametrów
        ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(EParam.MutexPort.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                "Port blokuj\u0105cy wielokrotne uruchomienie", "28654", 0, 65536);
        // Integer port with default 28654 and bounds 0 and 65536 passed to the factory; the map
        // key is the definition's short name, which readParams and updateParam also use.
        map.put(param.getShortName(), param);
        param = SingleParamDefFactory.createSingleParamDef(EParam.LoggerLevel.name(),
                ISingleParamDef.ParamValueType.vt_IndexedList,
                "Poziom logowana zdarze\u0144 (EventLog)", Level.INFO.getName(),
                new String[]{Level.OFF.getName(), //poziomy logowania
                    Level.SEVERE.getName(), Level.WARNING.getName(),
                    Level.INFO.getName(), Level.CONFIG.getName(),
                    Level.FINE.getName(), Level.FINER.getName(),
                    Level.FINEST.getName(), Level.ALL.getName()});
        // Nine java.util.logging level names from OFF to ALL in rising verbosity; readParams and
        // updateParam store the chosen position, not the name.
        map.put(param.getShortName(), param);
        // Time as hhmm in one integer, default 1300, bounds 0 and 2500; getImportTime reads the
        // file entry itself and applies its own stricter hour and minute checks.
        param = SingleParamDefFactory.createSingleParamDef(EParam.ImportTime.toString(),
                ISingleParamDef.ParamValueType.vt_Integer,
                "Godzina importu w formacie [hhmm]", "1300", 0, 2500);
        map.put(param.getShortName(), param);
    }

    @Override
    public void updateParam(ISingleParamDef param) {
        // put returns the definition previously held under the same name, which is used below to
        // detect a change.
        ISingleParamDef old = params.put(param.getShortName(), param);
        try {
            // Writes in the same form readParams expects: text for plain parameters, the list
            // position for indexed ones.
            if (param.getType() != ISingleParamDef.ParamValueType.vt_IndexedList) {
                cfgCtrl.writeParamAsString(SECTION_APPLICATION, param.getShortName(), param.getValue());
            } else {
                cfgCtrl.writeParamAsInt(SECTION_APPLICATION, param.getShortName(), param.getValueIndex());
            }
            App.getLogger().logEvent(Level.INFO, String.format("Zmiana warto\u015bci %s na %s", param.getShortName(), param.getValue()));

            //obsłuż zmiany parametrów jeśli trzeba
            updateParamsChangeListener(param, old);

        } catch (EAppConfigException e) {
            // A write failure is only logged; the map already holds the new definition, so the
            // getters see it although the file does not.
            App.getLogger().logEvent(Level.SEVERE, "B\u0142\u0105d podczas updatu: " + param.getShortName(), e);
        }
    }

    //====== OBSLUGA ZDARZEN PARAMETROW ======
    private void updateParamsChangeListener(ISingleParamDef param, ISingleParamDef old) {
        //zmiana?
        boolean isChanged = false;
        // Text values count as unchanged when equal ignoring case; indexed lists compare
        // positions.
        if (param.getType() != ISingleParamDef.ParamValueType.vt_IndexedList) {
            if (param.getValue().compareToIgnoreCase(old.getValue()) != 0) {
                isChanged = true;
            }
        } else //czy indeks jest inny
        {
            if (param.getValueIndex() != old.getValueIndex()) {
                isChanged = true;
            }
        }
        if (isChanged == false) //brak zmian
        {
            return;
        }
    }

    @Override
    public void writeParamAsBoolean(String section, String name, boolean value) throws EAppConfigException {
        cfgCtrl.writeParamAsBoolean(section, name, value);
    }

    @Override
    public void writeParamAsByteTab(String section, String name, byte[] bytes) throws EAppConfigException {
        cfgCtrl.writeParamAsByteTab(section, name, bytes);
    }

    @Override
    public void writeParamAsInt(String section, String name, int value) throws EAppConfigException {
        cfgCtrl.writeParamAsInt(section, name, value);
    }

    @Override
    public void writeParamAsString(String section, String name, String value) throws EAppConfigException {
        cfgCtrl.writeParamAsString(section, name, value);
    }

    @Override
    public void writeParamAsStrings(String section, String name, String[] values) throws EAppConfigException {
        cfgCtrl.writeParamAsStrings(section, name, values);
    }

    @Override
    public Color readParamAsColor(String section, String name) throws EAppConfigException {
        return cfgCtrl.readParamAsColor(section, name);
    }

    @Override
    public Color readParamAsColorWithDefault(String section, String name, Color defaultColor) {
        return cfgCtrl.readParamAsColorWithDefault(section, name, defaultColor);
    }

    @Override
    public void writeParamAsColor(String section, String name, Color color) throws EAppConfigException {
        cfgCtrl.writeParamAsColor(section, name, color);
    }

    @Override
    public long getImportTime() {
        //godzina importu
        long def = 46800000L; //13:00 w milisekundach
        long result;
        try {
            // Reads the file entry directly rather than the loaded definition. Example: 1345 gives
            // hours 13 and minutes 45, so 13*3600000 + 45*60000 = 49500000 ms after midnight.
            int val = Integer.parseInt(readParamAsStringWithDefault(SECTION_APPLICATION, "ImportTime", "1300"));
            int hours = val / 100; //dane sa w formacie 1200
            int minutes = val % 100;
            // Negative values, hours of 24 or more and minutes of 60 to 99 fall back to 13:00; for
            // example 1275 has minutes 75 and gives 46800000.
            if (val < 0 || hours > 23 || minutes > 59) {
                throw new NumberFormatException();
            }
            // At most 23:59, which is 86340000 ms, so the int products cannot overflow before
            // widening to long.
            result = (hours * 60 * 60 * 1000) + (minutes * 60 * 1000);
        } catch (NumberFormatException e) {
            result = def;
        }
        return result;
    }

    @Override
    public int getJdbcMaxCursors() {
        int def = 50;
        int result;
        try {
            // Non-numeric text falls back to 50; numeric values, including zero or negative ones,
            // are returned unchecked.
            result = Integer.parseInt(readParamAsStringWithDefault(SECTION_DATABASE, "MaxCursors", "50"));
        } catch (NumberFormatException e) {
            result = def;
        }
        return result;
    }

    /**
     * Backup parametrów do pliku nie jest obsługiwany.
     *
     * @param fileName
     */
    @Override
    public void backupToFile(String fileName) throws EAppConfigException {
        // Always throws, so callers cannot rely on a backup file being produced.
        throw new EAppConfigException("Backup parametr\u00f3w nie jest obs\u0142ugiwany");
    }

    /**
     * Constant names serve as parameter names through toString and name, which give the same text
     * for an enum that does not override them.
     */
    private enum EParam {
        LoggerLevel, //poziom logowania
        MutexPort,
        //katalog wymiany plikow
        DataExchangeDir,
        ImportTime
    }
}
