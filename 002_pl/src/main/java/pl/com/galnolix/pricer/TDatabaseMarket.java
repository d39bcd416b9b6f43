/*
 * Implements IDatabase over a JDBC connection built from the Database section of the
 * configuration, and keeps per-product lists of linked label codes in a column of the Towar table.
 * The column is chosen at runtime: getPricerLinkDescription reads a numeric setting,
 * TDatabasePricerData maps it to a column name, and the SQL builders at the bottom splice that
 * name into their statements. connect must succeed before any query, since every query takes a
 * resource from the db field it sets. updateListOfESL is the main entry point; it loads the column
 * name when needed, then reads, edits and writes comma-separated lists through the private
 * helpers.
 */
package pl.com.galnolix.pricer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;

public class TDatabaseMarket implements IDatabase {
    /**
     * Null until connect succeeds and again after dispose; every query method dereferences it.
     */
    private ISqlDatabase db = null;
    /**
     * These are static, so constructing another instance replaces the journal and configuration
     * used by all instances.
     */
    private static IEventJournal journal;
    private static IConfigParamController config;
    /**
     * Set by connect once the database object exists; dispose does not reset it.
     */
    private boolean isConnectionEstablished = false;
    /**
     * Holds the label column name loaded by getPricerLinkDescription, which the SQL builders and
     * list readers depend on.
     */
    private TDatabasePricerData pricerData;


    public TDatabaseMarket( IConfigParamController config_, IEventJournal journal_ ){
        config = config_;
        journal = journal_;
        pricerData = new TDatabasePricerData();
    }

    @Override
    public void connect() throws Exception {
        // Stwórz połączenie i nawiąż połączenie z bazą
        db = TSqlDbFactory.createDb( createConn( config ), 10, "", 0, journal );
        // The flag is set before the directory probe below, so if the probe throws, connect fails
        // with the flag already true.
        isConnectionEstablished = true;
        // Reads the M1 directory as a check that the settings table can be queried; the returned
        // value is discarded.
        getPricerDirectory( PFIFiles.PFIDir.M1 );
    }

    @Override
    public void dispose() {
        // The null check makes a second dispose, or one before connect, do nothing.
        if ( db != null ) {
            db.close();
            db = null;
        }
    }

    @Override
    public boolean isConnectionEstablished(){
        return isConnectionEstablished;
    }

    @Override
    public String getPricerDirectory( PFIFiles.PFIDir pfiDir ) throws EDatabaseException {
        UdrClosableIterator iter = null;
        String parNazwa = null;
        String value;

        // Maps the enum to the parameter name stored in the settings table; a null pfiDir makes
        // the switch throw NullPointerException before the try block.
        switch (pfiDir){
            case I1:
                parNazwa = "Pricer_i1_dir";
                break;
            case M1:
                parNazwa = "Pricer_m1_dir";
                break;
            case R7:
                parNazwa = "Pricer_r7_dir";
                break;
        }

        try {
            // Stwórz zasób obsługujący operacje na bazie danych
            ISqlDbResource res = db.getSingleResource();
            // Czytaj
            ArrayList keyFieldsDesc = new ArrayList<>();

            // The parameter name is written into the SQL text, so the empty list supplies no bound
            // parameters.
            iter = TSqlDbFactory.readIteratorWithRowConv( res,
                    "SELECT ParWartosc FROM KasPar WHERE ParNazwa = '"+ parNazwa + "'",
                    keyFieldsDesc, null, true );

            // Takes ParWartosc from the first row; any exception while reading is wrapped in
            // EDatabaseException below, and the iterator is closed in finally either way.
            value = pricerData.getPricerDirectory(iter);

        } catch (Exception ex) {
            throw new EDatabaseException( "Błąd podczas odczytu ustawien " +
                    "Pricer'a.", ex );
        } finally {
            if ( iter != null ) iter.close();
        }

        return value;
    }

    @Override
    public void getPricerLinkDescription() throws EDatabaseException {
        UdrClosableIterator iter = null;

        try {
            // Stwórz zasób obsługujący operacje na bazie danych
            ISqlDbResource res = db.getSingleResource();
            // Czytaj
            iter = TSqlDbFactory.readIteratorWithRowConv( res,
                    "SELECT ParWartosc FROM KasPar " +
                    "WHERE ParNazwa = 'Procer_link_value'",
                    new ArrayList<>(), null, true );
            // Stores the column name in pricerData instead of returning it; updateListOfESL calls
            // this only while that name is still null.
            pricerData.getPricerDescriptionValue(iter);

        } catch (Exception ex) {
            throw new EDatabaseException( "Błąd podczas odczytu ustawień " +
                    "Pricer'a.", ex );
        } finally {
            if ( iter != null ) iter.close();
        }
    }

    @Override
    public boolean isProductExist(String productCode) throws EDatabaseException {
        UdrClosableIterator iter = null;

        try {
            // Stwórz zasób obsługujący operacje na bazie danych
            ISqlDbResource res = db.getSingleResource();
            // Czytaj
            ArrayList keyFieldsDesc = new ArrayList<>();
            // Binds productCode to the single ? placeholder in the query returned by the
            // no-argument isProductExist overload.
            Object desc = TSqlDbFactory.createParam(1, productCode);
            keyFieldsDesc.add( desc );
            iter = TSqlDbFactory.readIteratorWithRowConv( res,
                    isProductExist(),
                    keyFieldsDesc, null, true );

            // True when the query yields at least one row; only the presence of a row matters.
            if (iter.next()) return true;
            else return false;

        } catch (Exception ex) {
            throw new EDatabaseException( "Błąd podczas odczytu towaru " +
                    "z bazy.", ex );
        } finally {
            if ( iter != null ) iter.close();
        }
    }

    @Override
    public void updateListOfESL(String productCode, String ELSCode) throws EDatabaseException {
        //1. Pobranie opisu Pricer
        if (pricerData.getPricerDescriptionValue() == null){
            getPricerLinkDescription();
        }

        // Three cases follow. With both arguments set, the label is added to the product's list. A
        // null label clears the product's list. A null product removes the label from every
        // product that lists it. With both null nothing happens.
        if (productCode != null && ELSCode != null){
            //2. Pobierz listę powiązany etykiet
            String listELS = getListOfESL(productCode);
            String[] elsListArr = TTools.strSplit(listELS, ",");
            boolean isExistInList = false;

            // The comparison ignores case, so linking e12 to a product that already lists E12
            // writes nothing.
            for (int i = 0; i < elsListArr.length; i++){
                if (elsListArr[i].equalsIgnoreCase(ELSCode)){
                    isExistInList = true;
                }
            }

            //1. Jeżeli takiego wpisu nie ma to wpisz go do listy
            if (!isExistInList){
                // A comma is added only between entries: "A1,B2" plus C3 gives "A1,B2,C3", "A1,"
                // gives "A1,C3", and an empty list gives just "C3".
                if (!listELS.endsWith(",") && listELS.length() != 0){
                    listELS += ",";
                }
                listELS += ELSCode;
                //2. Aktualizuj listę etykiet
                sendListOfESL(productCode, listELS);
            }

        } else if (productCode != null && ELSCode == null){
            // Wyczyść listę powiązanych etykiet towaru
            sendListOfESL(productCode, "");
        } else if (productCode == null && ELSCode != null){
            // Wyszukaj towary które mają powiązaną daną etykietę
            ArrayList<String> productCodeArr = findESL(ELSCode);

            // findESL matches by substring, so a search for E12 also returns products that list
            // only E123; the exact check below leaves those lists unchanged.
            for (String prouctCodeIt : productCodeArr){
                //1. Pobierz listę powiązanych etykiet
                String listELSProduct = getListOfESL(prouctCodeIt);

                // Removes doubled commas and a leading comma before splitting; replace makes one
                // pass, so ",,," becomes ",," and the rebuild below skips any empty entries left.
                listELSProduct = listELSProduct.replace(",,", ",");
                if (listELSProduct.startsWith(",")){
                    listELSProduct = listELSProduct.substring(1);
                }
                String[] elsListArr = TTools.strSplit(listELSProduct, ",");

                boolean isExistInList = false;

                //2. Sprawdź, czy etykieta jest na liście
                for (int i = 0; i < elsListArr.length; i++){
                    if (elsListArr[i].equalsIgnoreCase(ELSCode)){
                        isExistInList = true;
                    }
                }

                //3. Aktualizuj listę etykiet bez usuwanej etykiety
                if (isExistInList) {
                    // Rebuilds the list without the removed label or empty entries, joined by
                    // single commas: "A1,,B2,C3" minus b2 becomes "A1,B2,C3" after the cleanup and
                    // then "A1,C3".
                    StringBuilder newList = new StringBuilder();
                    for (int i = 0; i < elsListArr.length; i++){
                        if (elsListArr[i].length() != 0 && !elsListArr[i].equalsIgnoreCase(ELSCode)){
                            if (newList.length() != 0) newList.append(",");
                            newList.append(elsListArr[i]);
                        }
                    }
                    sendListOfESL(prouctCodeIt, newList.toString());
                }
            }

        }

    }

    /**
     * Returns the current list for one product from the label column; the column name must already
     * be loaded, which updateListOfESL ensures before calling this.
     */
    private String getListOfESL(String productCode) throws EDatabaseException {
        UdrClosableIterator iter = null;
        try {
            // Stwórz zasób obsługujący operacje na bazie danych
            ISqlDbResource res = db.getSingleResource();
            // Czytaj
            ArrayList keyFieldsDesc = new ArrayList<>();
            Object desc = TSqlDbFactory.createParam(1, productCode);
            keyFieldsDesc.add( desc );
            iter = TSqlDbFactory.readIteratorWithRowConv( res,
                    getListOfELS(), keyFieldsDesc,
                    null, true );

           return pricerData.getPricerELSList(iter);

        } catch (Exception ex) {
            throw new EDatabaseException( "Błąd podczas odczytu listy "+
                    "powiązanych etykiet z bazy.", ex );
        } finally {
            if ( iter != null ) iter.close();
        }
    }

    /**
     * Overwrites the whole list for one product; parameter 1 is the list and 2 the product code,
     * matching the order of the two placeholders in the UPDATE from updateListOfELS.
     */
    private void sendListOfESL(String productCode, String ELSlist) throws EDatabaseException {
        UdrClosableIterator iter = null;
        try {
            // Stwórz zasób obsługujący operacje na bazie danych
            ISqlDbResource res = db.getSingleResource();
            // Zapisz
            ArrayList keyFieldsDesc = new ArrayList<>();
            Object desc = TSqlDbFactory.createParam(1, ELSlist);
            keyFieldsDesc.add( desc );
            desc = TSqlDbFactory.createParam(2, productCode);
            keyFieldsDesc.add( desc );
            TSqlDbFactory.write( res, updateListOfELS(), keyFieldsDesc,
                    "", true );

        } catch (Exception ex) {
            throw new EDatabaseException( "Błąd zapisu do bazy.", ex );
        } finally {
            if ( iter != null ) iter.close();
        }
    }

    private ArrayList<String> findESL(String ELSCode) throws EDatabaseException {

        UdrClosableIterator iter = null;
        try {
            // Stwórz zasób obsługujący operacje na bazie danych
            ISqlDbResource res = db.getSingleResource();
            // Czytaj
            ArrayList keyFieldsDesc = new ArrayList<>();
            // Wraps the code in % wildcards so LIKE finds it anywhere in the column, e.g. E12
            // matches "A1,E12" and also "E123".
            Object desc = TSqlDbFactory.createParam(1, "%"+ELSCode+"%");
            keyFieldsDesc.add( desc );
            iter = TSqlDbFactory.readIteratorWithRowConv( res,
                    findESL(), keyFieldsDesc,
                    null, true );

            ArrayList<String> productCodeArrTmp = new ArrayList<String>();
            // Collects the Kod of every matching row; an empty result means no product's column
            // contains the code.
            while (iter.next()){
                productCodeArrTmp.add(iter.getCurrentValue().getFieldStringValue( "Kod" ) );
            }
            return productCodeArrTmp;
        } catch (Exception ex) {
            throw new EDatabaseException( "Błąd odczytu z bazy.", ex );
        } finally {
            if ( iter != null ) iter.close();
        }
    }

    /* *****************SQL********************* */
    private String findESL(){
        // The SQL builders splice the column name loaded by getPricerLinkDescription into the
        // statement text, while product codes and list values go through ? placeholders. findESL
        // and isProductExist share their names with the public or private methods that use them as
        // query text.
        return "SELECT Kod FROM Towar WHERE " +
                pricerData.getPricerDescriptionValue() + " LIKE ?";
    }
    private String isProductExist(){
        return "SELECT 1 FROM Towar WHERE Kod = ?";
    }
    private String getListOfELS(){
        return "SELECT "+pricerData.getPricerDescriptionValue()+" " +
                "FROM Towar WHERE Kod = ?";
    }
    private String updateListOfELS(){
        return "UPDATE Towar SET "+pricerData.getPricerDescriptionValue()+" = ? " +
                "WHERE Kod = ?";
    }

    /**
     * Sprawdza, czy z podanymi parametrami można nawiązać połączenie z bazą.
     */
    @Override
    public boolean testConnection(String driver, String connect,
                                  String username, String serialNo){
        // Stwórz połączenie i nawiąż połączenie z bazą
        Connection connection;
        // A failure to load the driver or open the connection yields false, as does an
        // SQLException while building the database object.
        try {
            connection = createConn( driver, connect, username, serialNo );
        } catch (Exception ex) {
            return false;
        }
        // This local db shadows the field, so a test never replaces or closes the instance's own
        // connection.
        ISqlDatabase db;
        try {
            db = TSqlDbFactory.createDb( connection, 10, "", 0, journal );
        } catch (SQLException ex) {
            return false;
        }
        // The test database is closed at once; only whether it could be created is reported.
        db.close();
        return true;
    }

    private Connection createConn( IConfigParamController config
            ) throws Exception {

        // Reads the same four keys and defaults that TAppPricer.initializeDBConfig reads at
        // startup.
        String driver = config.readParamAsStringWithDefault( "Database",
                "Drivers", "net.sourceforge.jtds.jdbc.Driver" );
        String connect = config.readParamAsStringWithDefault( "Database",
                "ConnectString", "jdbc:jtds:sqlserver://127.0.0.1:52005/pcmarket" );
        String username = config.readParamAsStringWithDefault( "Database",
                "UserName", "pcmarket" );
        String serialNo = config.readParamAsStringWithDefault( "Database",
                "SerialNo", "" );

        // A non-empty serial number is turned into the password by createDbPass; an empty one
        // is passed to the driver as is.
        if ( serialNo.length() != 0 ) {
            serialNo =
                TPcm72Connection.createDbPass( serialNo );
        }

        java.sql.Connection result    = null;
        java.sql.Driver     driverObj = null;

        // Loading and instantiating the driver class lets it register with DriverManager, which
        // then selects the driver that accepts the connect string.
        Class.forName( driver ).newInstance();
        // The value derived from the serial number is passed as the password.
        result = DriverManager.getConnection( connect,username,serialNo );

        return result;
    }


    /**
     * Same steps as the configuration-based overload but with caller-supplied values, so
     * testConnection can try settings that are not in the configuration.
     */
    private Connection createConn( String driver, String connect,
                                   String username, String serialNo) throws Exception {
        // As in the other overload, only a non-empty serial number is converted.
        if ( serialNo.length() != 0 ) {
            serialNo = TPcm72Connection.createDbPass( serialNo );
        }

        java.sql.Connection result    = null;
        java.sql.Driver     driverObj = null;

        Class.forName( driver ).newInstance();
        result = DriverManager.getConnection( connect,username,serialNo );

        return result;
    }

}
