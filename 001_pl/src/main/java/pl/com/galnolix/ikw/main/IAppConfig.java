package pl.com.galnolix.ikw.main;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.utilities.swing.configurable.ConfigurablePanel;

/**
 * Konfiguracja aplikacji przechowywana w pamięci i zapisywana do pliku
 * konfiguracyjnego.
 *
 */
public interface IAppConfig extends IConfigParamController, ConfigurablePanel.ConfigurableObject {

    /**
     * This file is created in the working directory if it does not exist.
     */
    public static final String CFG_FILENAME = "ImportKursowWalut.conf";

    public static final String SECTION_DATABASE = "Database";
    /**
     * The params defined in AppConfigImpl are stored under this section.
     */
    public static final String SECTION_APPLICATION = "Application";

    /**
     * Pobierz connect string
     *
     * @return string
     */
    public String getJdbcConnectString();

    /**
     * Pobierz sterowniki
     *
     * @return string
     */
    public String getJdbcDrivers();

    /**
     * Pobierz nr seryjny
     *
     * @return nr seryjny
     */
    public String getJdbcSerialNo();

    /**
     * Pobierz usera
     *
     * @return user
     */
    public String getJdbcUserName();

    /**
     * Pobierz poziom logowania
     *
     * @return poziom logowania
     */
    public Level getLoggerLevel();

    /**
     * Pobierz port mutexa
     *
     * @return port
     */
    public int getMutexPort();

    /**
     * Zwróć ścieżkę pracy
     */
    public String getWorkingDir();

    /**
     * Milliseconds after midnight at which the import runs.
     */
    public  long getImportTime();

    /**
     * Upper limit on open JDBC cursors, passed to the database factory.
     */
    public  int getJdbcMaxCursors();
}
