/*
 * Opens JDBC connections from the settings a TDbposMainFrame supplies, and reports each failure as
 * a message string rather than an exception. connectDb loads the driver, connects and probes the
 * link with "Select 1". The public methods GetParamFromDb and ConnectToDb run connectDb on a
 * worker thread while a blocking progress dialog covers the window. GetParamFromDb reads the
 * serial number into serialNo, and Testconnect then logs in again using that value as the
 * password, so the two must run in that order. ConnectToDb fills listDb with the server's user
 * databases, and both public methods return retError, the message shared across all methods.
 */
package pl.com.galnolix.dbpos;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.galnolix.appbasegui.TBlockingProgressDialog;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;

/**
 * Klasa odpowiedzialna za polaczenie bazy danych. Komunikaty o bledach
 * sa zwracane przez metody publiczne (retError).
 * Klasa umozliwia:
 *    -nawiazanie polaczenia z baza danych
 *    -przetestowanie polaczenia 
 *    -pobranie konfiguracji z bazy 
 *    
 */
public class TDbposSQL {

    // <editor-fold defaultstate="collapsed" desc="FIELDS">
    private final EEngine engineSelected;
    private final String drivers;
    private final String connectionString;
    private final String userName;
    private final String password;
    private final String UserFromDb;
    /**
     * Null means no step has recorded an error. Nothing resets it, so a message left by an earlier
     * call on the same instance is still returned by later calls.
     */
    private String retError = null;
    private ArrayList<String> listDb = null;
    /**
     * Filled by GetParamFromDb from the konfig table and then used as the password in Testconnect.
     * It keeps its earlier value ("" at first) when no SerialNo row exists.
     */
    public String serialNo = "";
    
    // zwraca liste baz danych
    public ArrayList<String> getListDb() {
        // Returns the field itself, not a copy. It stays null until ConnectToDb has run a list
        // query.
        return listDb;
    }
    // </editor-fold >
    
    /**
     * 
     * Konstruktor tworzący parametry nawiazania polaczenia z baza danych
     *
     * @param frame
     */
    public TDbposSQL(TDbposMainFrame frame) {
        this.engineSelected = frame.getEngineSelect();
        this.drivers = frame.getDrivers();
        this.connectionString = frame.getConnectString();
        // For Sybase the login is always "dba", whatever user name the frame holds.
        this.userName = (this.engineSelected == EEngine.SYBASE) ? "dba" : frame.getUserName();
        this.password = frame.getPassword();

        // Testconnect uses this as its user name: "dba" for Sybase, otherwise the database name
        // taken from the frame.
        this.UserFromDb = (this.engineSelected == EEngine.SYBASE) ? "dba" : frame.getDbName();
    }

    /**
     * Metoda faktycznie nawiazuje polaczenie z baza danych
     *
     * @return
     * @throws java.lang.Exception
     * @throws java.sql.SQLException
     */
    private Connection connectDb() throws Exception, SQLException {

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;
        // Passed as the last argument of TPcm72Connection.getConnection. It is false only for
        // Sybase.
        boolean NSQL = true;

        if (this.engineSelected == EEngine.SYBASE) {
            NSQL = false;
        }

        try {
            // Loads the driver class by its name. On failure the method returns null, and both
            // callers treat null as "error already recorded in retError".
            Class.forName(this.drivers);
        } catch (ClassNotFoundException ex) {
            retError = Messages.getInstance().getString("TDbposSQL.Nie_udalo_sie_zaladowac_sterownika") + ex.getMessage();
            ex.printStackTrace();
            return connection;
        }

        try {
            connection = TPcm72Connection.getConnection(this.connectionString, this.userName, this.password, "", NSQL);
            statement = connection.createStatement();

            // A trivial query that proves the new connection can actually run statements. If it
            // fails, the failure is reported as a connection failure.
            String sql = "Select 1";
            resultSet = statement.executeQuery(sql);

        } catch (SQLException ex) {
            retError = Messages.getInstance().getString("TDbposSQL.Nie_udalo_sie_nawiazac_polaczenia") + ex.getMessage();
            ex.printStackTrace();
            return connection;
        } catch (Exception ex) {
            retError = Messages.getInstance().getString("TDbposSQL.Nie_udalo_sie_nawiazac_polaczenia") + ex.getMessage();
            ex.printStackTrace();
            return connection;
        } catch (Throwable ex) {
            // Throwables that are not Exceptions (for example Errors) are not turned into a
            // message. They are wrapped and rethrown to the caller.
            throw new Exception(ex.getMessage(), ex);
        } finally {
            // Passes null for the connection so that only the result set and statement are closed.
            // The caller owns the returned connection and closes it in its own finally block.
            TJdbcUtil.close(resultSet, statement, null);
        }

        return connection;

    }

    /**
     * Metoda sprawdza poprawnosc polaczenia
     *
     * @throws java.lang.Exception
     * @throws java.sql.SQLException
     */
    private void Testconnect() throws Exception, SQLException {

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        try {
            // Logs in with the database-derived user and with serialNo as the password. This only
            // makes sense after GetParamFromDb has read the serial number.
            connection = TPcm72Connection.getConnection(this.connectionString, this.UserFromDb, this.serialNo, "", false);
            statement = connection.createStatement();

            String sql = "Select 1";
            resultSet = statement.executeQuery(sql);

        } catch (SQLException ex) {
            retError = Messages.getInstance().getString("TDbposSQL.Nie_udalo_sie_wykonac_testu_polaczenia") + ex.getMessage();
            ex.printStackTrace();
            return;
        } catch (Exception ex) {
            retError = Messages.getInstance().getString("TDbposSQL.Nie_udalo_sie_wykonac_testu_polaczenia") + ex.getMessage();
            ex.printStackTrace();
            return;
        } catch (Throwable ex) {

            throw new Exception(ex.getMessage(), ex);
        } finally {
            // Unlike connectDb, this closes the connection too, because the connection is opened
            // and used only here.
            TJdbcUtil.close(resultSet, statement, connection);
        }

    }

    
    /**
     * Metoda pobiera z bazy danych numer seryjny i testuje polaczenie.
     * TBlockingProgressDialog blokuje okno widoczne na ekranie do zakonczenia procesu
     * @return 
     */
    public String GetParamFromDb() {
        //dialog blokujący okno do zakoczenia procesu
        TBlockingProgressDialog blockingProgressDialog = new TBlockingProgressDialog(null,
                Messages.getInstance().getString("TDbposSQL.Proba_nawiazania_polaczenia_z_baza"),
                "", "");
        blockingProgressDialog.setProgressMainDescription(Messages.getInstance().getString("TDbposSQL.Nawiazanie_polaczenia_z_baza"));
        //opcjonalnie:
        blockingProgressDialog.setRealAlwaysOnTop(true);

        //ewentualnie:
        blockingProgressDialog.setProgressValue(ProgressListener.ProgressValueType.PERCENT, 10);
        final TUiBlockingListener returned = new TUiBlockingListener(blockingProgressDialog, 0L, true, 0);

        // ExecutorService executor to tworzy sobie mechanizm do zarządzania pulą wątków
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The database work runs on the executor's single thread, while the calling thread drives
        // the blocking dialog through startOperation.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Connection connection = null;
                Statement statement = null;
                ResultSet resultSet = null;

                try {
                    connection = connectDb();
                    // connectDb has already set retError here. The early return still passes
                    // through finally, so the listener is released.
                    if (connection == null) {
                        return;
                    }
                    
                    returned.setOperationMainDescription(Messages.getInstance().getString("TDbposSQL.Pobieranie_informacji_o_numerze_seryjnym"));
                    returned.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
                    
                    String sql = "";
                    sql += "/* Czytam konfig */\r\n";
                    // upper() means serialNo is stored in upper case. Only the first returned row
                    // is read.
                    sql += " select upper(ParWartosc) from konfig where ParNazwa='SerialNo'";
                    statement = connection.createStatement();
                    resultSet = statement.executeQuery(sql);

                    if (resultSet.next()) {
                        serialNo = resultSet.getString(1);
                    }
                    // Runs only after serialNo was assigned above. Its own SQL and ordinary
                    // exceptions are turned into retError inside Testconnect instead of reaching
                    // this block.
                    Testconnect();
                } catch (SQLException ex) {
                    retError = Messages.getInstance().getString("TDbposSQL.Blad_pobierania_numeru_seryjnego") + ex.getMessage();
                    return;
                } catch (Exception ex) {
                    retError = Messages.getInstance().getString("TDbposSQL.Blad_pobierania_numeru_seryjnego") + ex.getMessage();
                    return;
                } finally {
                    TJdbcUtil.close(resultSet, statement, connection);
                    // Runs on every path, including the early returns, so the progress dialog is
                    // always told the operation ended.
                    returned.release(); //TUiBlockingListener - zakonczenie żądania wizualizacji postępu
                }
            }
        });

        returned.startOperation();  //zablokowanie okna i start procedury

        // executor.shutdown() -  mechanizm usuwający obiekty gdy wątek żądań zakończy działanie.
        executor.shutdown();

        // A null result means success. Any text is a message built by one of the failing steps.
        return retError;

    }

    /**
     * Metoda laczy sie z serwerem oraz pobiera liste baz danych.
     * TBlockingProgressDialog blokuje okno widoczne na ekranie do zakonczenia procesu
     * w funckji reprezentujacej wątek, następuje wywołanie metody connectDb()
     * łącząca z bazą danych
     * 
     * @return 
     */
    public String ConnectToDb() {
        
        //dialog blokujący okno do zakoczenia procesu
        TBlockingProgressDialog blockingProgressDialog = new TBlockingProgressDialog(null,
                Messages.getInstance().getString("TDbposSQL.Proba_nawiazania_polaczenia_z_baza"),
                "", "");
        blockingProgressDialog.setProgressMainDescription(Messages.getInstance().getString("TDbposSQL.Nawiazanie_polaczenia_z_baza"));
        //opcjonalnie:
        blockingProgressDialog.setRealAlwaysOnTop(true);

        //ewentualnie:
        blockingProgressDialog.setProgressValue(ProgressListener.ProgressValueType.PERCENT, 10);

        final TUiBlockingListener returned = new TUiBlockingListener(blockingProgressDialog, 0L, true, 0);

        // ExecutorService executor to tworzy sobie mechanizm do zarządzania pulą wątków
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Connection connection = null;
                Statement statement = null;
                ResultSet resultSet = null;

                try {
                    connection = connectDb();
                    if (connection == null) {
                        return;
                    }

                    returned.setOperationMainDescription(Messages.getInstance().getString("TDbposSQL.Pobieranie_listy_baz"));
                    returned.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
                    String sql = "";

                    // Each supported engine gets its own catalogue query that hides system
                    // databases. Other engines, for example Sybase, fall to the default case and
                    // get no query.
                    switch (engineSelected) {
                        case MSSQL:
                            sql = sql + "-- Wyciaganie listy baz\r\n";
                            sql = sql + "select name from master.dbo.sysdatabases\r\n";
                            sql = sql + "where name not in('master', 'model', 'msdb', 'tempdb', 'pubs') and name not like '%reportserver%'";
                            sql = sql + "order by name";
                            break;
                        case MySQL:
                            sql = "SELECT schema_name FROM information_schema.schemata where schema_name not in('information_schema', 'performance_schema', 'mysql')";
                            break;
                        case POSTGRESQL:
                            sql = "SELECT datname FROM pg_database WHERE datistemplate = false and datname <> 'postgres'";
                            break;
                        default:
                            sql = "";
                            break;
                    }

                    // An empty query means the engine has no list query. That case is still
                    // reported as success, and listDb is left untouched (null on a fresh
                    // instance).
                    if (!sql.isEmpty()) {
                        listDb = new ArrayList<>();
                        statement = connection.createStatement();
                        resultSet = statement.executeQuery(sql);

                        while (resultSet.next()) {
                            // Drops a database named "mysql" whichever engine returned it.
                            // Example: MSSQL rows "mysql" and "shop" yield a list containing only
                            // "shop".
                            if (!"mysql".equals(resultSet.getString(1))) {
                                listDb.add(resultSet.getString(1));
                            }
                        }

                        //jeżeli znaleziono przynajmniej jedna wartosc (baze danych), ustawiany jest 
                        //komunikat, ze operacja zakonczona pomyslnie
                        if ((listDb != null) && ((listDb.size() > 0))) {
                            returned.setOperationStageDescription(pl.com.galnolix.utilities.swing.dbconf.Messages.getInstance().getString("DbEngineCfgPanel.Operacja_wykonana_pomyslnie"));
                            returned.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
                            //jesli nie znaleziono ani jednej bazy, wypisac komunikat o bledzie
                        } else {
                            // The query ran but every row was excluded or none existed. This
                            // counts as an error even though the connection worked.
                            retError = Messages.getInstance().getString("TDbposSQL.Nie_znaleziono_ani_jednej_bazy");
                        }
                    } else {
                        returned.setOperationStageDescription(pl.com.galnolix.utilities.swing.dbconf.Messages.getInstance().getString("DbEngineCfgPanel.Operacja_wykonana_pomyslnie"));
                        returned.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
                    }
                } catch (SQLException ex) {

                    // Combines three fixed message parts from the dbconf bundle with the driver's
                    // own text after a line break. The Exception branch below builds the same
                    // message.
                    retError = pl.com.galnolix.utilities.swing.dbconf.Messages.getInstance().getString("DbEngineCfgPanel.Blad_podczas_laczenia_z_baza")
                            + pl.com.galnolix.utilities.swing.dbconf.Messages.getInstance().getString("DbEngineCfgPanel.do_polaczenia_z_baza_zdalna_sa_poprawne")
                            + pl.com.galnolix.utilities.swing.dbconf.Messages.getInstance().getString("DbEngineCfgPanel.Komunikat_bleduBR")
                            + "\r\n" + ex.getMessage();
                    return;
                } catch (Exception ex) {
                    retError = pl.com.galnolix.utilities.swing.dbconf.Messages.getInstance().getString("DbEngineCfgPanel.Blad_podczas_laczenia_z_baza")
                            + pl.com.galnolix.utilities.swing.dbconf.Messages.getInstance().getString("DbEngineCfgPanel.do_polaczenia_z_baza_zdalna_sa_poprawne")
                            + pl.com.galnolix.utilities.swing.dbconf.Messages.getInstance().getString("DbEngineCfgPanel.Komunikat_bleduBR")
                            + "\r\n" + ex.getMessage();
                    return;
                } finally {
                    TJdbcUtil.close(resultSet, statement, connection);
                    returned.release(); //TUiBlockingListener - zakonczenie żądania wizualizacji postępu
                }
            }
        });

        // Blocks the window and starts the procedure. retError is read right after this, so it
        // reflects the worker's result only once the worker has finished.
        returned.startOperation(); //zablokowanie okna i start procedury

        // executor.shutdown() -  mechanizm usuwający obiekty gdy wątek żądań zakończy działanie.
        executor.shutdown();

        return retError;

    }

}
