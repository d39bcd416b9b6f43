/*
 * Holds one row of the SklepDok table as named values in the inherited elements map and writes
 * that row to the database. A constructor fills the map from a UdrStruct through updateStructure,
 * which copies each column with a typed put call and then sets the change flag. The typed setters
 * and getters then read and change single columns by name. store either inserts the row, or first
 * selects it by the two key columns and updates it if found, and releases the resource on request.
 * clone builds an instance with the no-argument constructor and copies this object's elements into
 * it.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/*
 * Struktura tabeli SklepDok
 */
public class Pcm72SklepDok  extends SqlDbTable implements Cloneable{
    // klucze podstawowe 
    private String[] idFlds = { "SklepId", "SklepDokId" };
    // pola daty z aktualnym czasem serwera
    private String[] getdateFlds = { "Zmiana" };
    
    /**
     * Column list and values list are paired by position, so a column added or removed must change
     * both lists at the same place, and the matching put call in updateStructure. Each placeholder
     * is ":d" followed by the column name and must match a name in the parameter list passed with
     * this statement. Zmiana takes the server's getdate() instead of a bound value, so whatever
     * setZmiana stored is not written on insert.
     */
    private String sqlInsert =
            "insert into SklepDok (" +
                    "SklepId, " +
                    "SklepDokId, " +
                    "SklepUzId, " +
                    "SklepMagId, " +
                    "SklepKontrId, " +
                    "SklepKasaId, " +
                    "Data, " +   
                    "KolejnyWDniu, " +
                    "DataDod, " +
                    "DataPom, " +
                    "NrDok, " +
                    "TypDok, " +
                    "Aktywny, " +
                    "Opcja1, " +
                    "Opcja2, " +
                    "Opcja3, " +
                    "Opcja4, " +
                    "CenyZakBrutto, " +
                    "CenySpBrutto, " +
                    "FormaPlat, " +
                    "TerminPlat, " +
                    "PoziomCen, " +
                    "RabatProc, " +
                    "Netto, " +
                    "Podatek, " +
                    "NettoUslugi, " +
                    "PodatekUslugi, " +
                    "NettoDet, " +
                    "PodatekDet, " +
                    "NettoDetUslugi, " +
                    "PodatekDetUslugi, " +
                    "NettoMag, " +
                    "PodatekMag, " +
                    "NettoMagUslugi, " +
                    "PodatekMagUslugi, " +
                    "Razem, " +
                    "DoZaplaty, " +
                    "Zaplacono, " +
                    "Kwota1, " +
                    "Kwota2, " +
                    "Kwota3, " +
                    "Kwota4, " +
                    "Kwota5, " +
                    "Kwota6, " +
                    "Kwota7, " +
                    "Kwota8, " +
                    "Kwota9, " +
                    "Kwota10, " +
                    "Param1, " +
                    "Param2, " +
                    "Param3, " +
                    "Param4," +
                    "EksportFK, " +
                    "CentrEksportFK, " +
                    "Zmiana, " +
                    "NrKolejny, " +
                    "NrKolejnyMag, " +
                    "Param5, " +
                    "Param6, " +
                    "Kwota11, " +
                    "Kwota12, " +
                    "SklepWalId, " +
                    "Kurs" +
                ") values (" +
                    ":dSklepId, " +
                    ":dSklepDokId, " +
                    ":dSklepUzId, " +
                    ":dSklepMagId, " +
                    ":dSklepKontrId, " +
                    ":dSklepKasaId, " +
                    ":dData, " +
                    ":dKolejnyWDniu, " +
                    ":dDataDod, " +
                    ":dDataPom, " +
                    ":dNrDok, " +
                    ":dTypDok, " +
                    ":dAktywny, " +
                    ":dOpcja1, " +
                    ":dOpcja2, " +
                    ":dOpcja3, " +
                    ":dOpcja4, " +
                    ":dCenyZakBrutto, " +
                    ":dCenySpBrutto, " +
                    ":dFormaPlat, " +
                    ":dTerminPlat, " +
                    ":dPoziomCen, " +
                    ":dRabatProc, " +
                    ":dNetto, " +
                    ":dPodatek, " +
                    ":dNettoUslugi, " +
                    ":dPodatekUslugi, " +
                    ":dNettoDet, " +
                    ":dPodatekDet, " +
                    ":dNettoDetUslugi, " +
                    ":dPodatekDetUslugi, " +
                    ":dNettoMag, " +
                    ":dPodatekMag, " +
                    ":dNettoMagUslugi, " +
                    ":dPodatekMagUslugi, " +
                    ":dRazem, " +
                    ":dDoZaplaty, " +
                    ":dZaplacono, " +
                    ":dKwota1, " +
                    ":dKwota2, " +
                    ":dKwota3, " +
                    ":dKwota4, " +
                    ":dKwota5, " +
                    ":dKwota6, " +
                    ":dKwota7, " +
                    ":dKwota8, " +
                    ":dKwota9, " +
                    ":dKwota10, " +
                    ":dParam1, " +
                    ":dParam2, " +
                    ":dParam3, " +
                    ":dParam4," +
                    ":dEksportFK, " +
                    ":dCentrEksportFK, " +
                    "getdate(), " +
                    ":dNrKolejny, " +
                    ":dNrKolejnyMag, " +
                    ":dParam5, " +
                    ":dParam6, " +
                    ":dKwota11, " +
                    ":dKwota12, " +
                    ":dSklepWalId, " +
                    ":dKurs" +
                ")";
            
        
    
    /**
     * All state comes from values: updateStructure replaces elements with a new map, so nothing
     * set before this call survives.
     */
    public Pcm72SklepDok( UdrStruct values ){
        // Runs before any setter can be called, so every accessor works on the map built here.
        updateStructure(values);
    }
    
    /**
     * Starts from an empty TBasicUdrStruct; clone relies on this constructor and then overwrites
     * the elements it produces.
     */
    public Pcm72SklepDok(){
        // Delegates so the empty structure goes through the same updateStructure path as real
        // data, including setting the change flag.
        this( new TBasicUdrStruct());
    }
    

    /**
     * Each setter and getter pair below stores or reads one value in the inherited map, keyed by
     * the exact string given. That string must match the key used in updateStructure and the
     * column in the SQL for the value to reach the database.
     */
    public void setSklepId( int value) {
        setInteger("SklepId", value);
    }
    
    public int getSklepId() {
        return getInteger("SklepId");
    } 

    /**
     * SklepDokId and SklepId are the two key columns listed in idFlds and used in the existence
     * query in store.
     */
    public void setSklepDokId( int value) {
        setInteger("SklepDokId", value);
    }
    
    public int getSklepDokId() {
        return getInteger("SklepDokId");
    } 

    /**
     * Takes and returns Integer rather than int, so a caller can pass null here.
     */
    public void setDokId( Integer value) {
        setInteger("DokId", value);
    }
    
    public Integer getDokId() {
        return getInteger("DokId");
    } 

    public void setSklepUzId( int value) {
        setInteger("SklepUzId", value);
    }
    
    public int getSklepUzId() {
        return getInteger("SklepUzId");
    } 

    public void setSklepMagId( int value) {
        setInteger("SklepMagId", value);
    }
    
    public int getSklepMagId() {
        return getInteger("SklepMagId");
    } 

    /**
     * SklepKontrId and SklepKasaId use Integer, so unlike the int columns they can be given null.
     */
    public void setSklepKontrId( Integer value) {
        setInteger("SklepKontrId", value);
    }
    
    public Integer getSklepKontrId() {
        return getInteger("SklepKontrId");
    } 

    public void setSklepKasaId( Integer value) {
        setInteger("SklepKasaId", value);
    }
    
    public Integer getSklepKasaId() {
        return getInteger("SklepKasaId");
    } 

    /**
     * Date columns go through setDate and getDate with IDateTime values instead of the integer or
     * decimal conversions.
     */
    public void setData( IDateTime value) {
        setDate("Data", value);
    }
    
    public IDateTime getData() {
        return getDate("Data");
    } 

    public void setKolejnyWDniu( int value) {
        setInteger("KolejnyWDniu", value);
    }
    
    public int getKolejnyWDniu() {
        return getInteger("KolejnyWDniu");
    } 

    public void setDataDod( IDateTime value) {
        setDate("DataDod", value);
    }
    
    public IDateTime getDataDod() {
        return getDate("DataDod");
    } 

    public void setDataPom( IDateTime value) {
        setDate("DataPom", value);
    }
    
    public IDateTime getDataPom() {
        return getDate("DataPom");
    } 

    /**
     * NrDok is the only column held as a String.
     */
    public void setNrDok( String value) {
        setString("NrDok", value);
    }
    
    public String getNrDok() {
        return getString("NrDok");
    } 

    public void setTypDok( int value) {
        setInteger("TypDok", value);
    }
    
    public int getTypDok() {
        return getInteger("TypDok");
    } 

    public void setAktywny( int value) {
        setInteger("Aktywny", value);
    }
    
    public int getAktywny() {
        return getInteger("Aktywny");
    } 

    public void setOpcja1( int value) {
        setInteger("Opcja1", value);
    }
    
    public int getOpcja1() {
        return getInteger("Opcja1");
    } 

    public void setOpcja2( int value) {
        setInteger("Opcja2", value);
    }
    
    public int getOpcja2() {
        return getInteger("Opcja2");
    } 

    public void setOpcja3( int value) {
        setInteger("Opcja3", value);
    }
    
    public int getOpcja3() {
        return getInteger("Opcja3");
    } 

    public void setOpcja4( int value) {
        setInteger("Opcja4", value);
    }
    
    public int getOpcja4() {
        return getInteger("Opcja4");
    } 

    public void setCenyZakBrutto( int value) {
        setInteger("CenyZakBrutto", value);
    }
    
    public int getCenyZakBrutto() {
        return getInteger("CenyZakBrutto");
    } 

    public void setCenySpBrutto( int value) {
        setInteger("CenySpBrutto", value);
    }
    
    public int getCenySpBrutto() {
        return getInteger("CenySpBrutto");
    } 

    public void setFormaPlat( int value) {
        setInteger("FormaPlat", value);
    }
    
    public int getFormaPlat() {
        return getInteger("FormaPlat");
    } 

    public void setTerminPlat( int value) {
        setInteger("TerminPlat", value);
    }
    
    public int getTerminPlat() {
        return getInteger("TerminPlat");
    } 

    public void setPoziomCen( int value) {
        setInteger("PoziomCen", value);
    }
    
    public int getPoziomCen() {
        return getInteger("PoziomCen");
    } 

    /**
     * This setter and the ones after it store decimal amounts through setDecimal with INumber
     * values, matching the putDecimal calls in updateStructure.
     */
    public void setRabatProc( INumber value) {
        setDecimal("RabatProc", value);
    }
    
    public INumber getRabatProc() {
        return getDecimal("RabatProc");
    } 

    public void setNetto( INumber value) {
        setDecimal("Netto", value);
    }
    
    public INumber getNetto() {
        return getDecimal("Netto");
    } 

    public void setPodatek( INumber value) {
        setDecimal("Podatek", value);
    }
    
    public INumber getPodatek() {
        return getDecimal("Podatek");
    } 

    public void setNettoUslugi( INumber value) {
        setDecimal("NettoUslugi", value);
    }
    
    public INumber getNettoUslugi() {
        return getDecimal("NettoUslugi");
    } 

    public void setPodatekUslugi( INumber value) {
        setDecimal("PodatekUslugi", value);
    }
    
    public INumber getPodatekUslugi() {
        return getDecimal("PodatekUslugi");
    } 

    public void setNettoDet( INumber value) {
        setDecimal("NettoDet", value);
    }
    
    public INumber getNettoDet() {
        return getDecimal("NettoDet");
    } 

    public void setPodatekDet( INumber value) {
        setDecimal("PodatekDet", value);
    }
    
    public INumber getPodatekDet() {
        return getDecimal("PodatekDet");
    } 

    public void setNettoDetUslugi( INumber value) {
        setDecimal("NettoDetUslugi", value);
    }
    
    public INumber getNettoDetUslugi() {
        return getDecimal("NettoDetUslugi");
    } 

    public void setPodatekDetUslugi( INumber value) {
        setDecimal("PodatekDetUslugi", value);
    }
    
    public INumber getPodatekDetUslugi() {
        return getDecimal("PodatekDetUslugi");
    } 

    public void setNettoMag( INumber value) {
        setDecimal("NettoMag", value);
    }
    
    public INumber getNettoMag() {
        return getDecimal("NettoMag");
    } 

    public void setPodatekMag( INumber value) {
        setDecimal("PodatekMag", value);
    }
    
    public INumber getPodatekMag() {
        return getDecimal("PodatekMag");
    } 

    public void setNettoMagUslugi( INumber value) {
        setDecimal("NettoMagUslugi", value);
    }
    
    public INumber getNettoMagUslugi() {
        return getDecimal("NettoMagUslugi");
    } 

    public void setPodatekMagUslugi( INumber value) {
        setDecimal("PodatekMagUslugi", value);
    }
    
    public INumber getPodatekMagUslugi() {
        return getDecimal("PodatekMagUslugi");
    } 

    public void setRazem( INumber value) {
        setDecimal("Razem", value);
    }
    
    public INumber getRazem() {
        return getDecimal("Razem");
    } 

    public void setDoZaplaty( INumber value) {
        setDecimal("DoZaplaty", value);
    }
    
    public INumber getDoZaplaty() {
        return getDecimal("DoZaplaty");
    } 

    public void setZaplacono( INumber value) {
        setDecimal("Zaplacono", value);
    }
    
    public INumber getZaplacono() {
        return getDecimal("Zaplacono");
    } 

    /**
     * Kwota1 to Kwota12 are all decimal columns handled the same way; Kwota11 and Kwota12 appear
     * near the end of the insert lists, not after Kwota10.
     */
    public void setKwota1( INumber value) {
        setDecimal("Kwota1", value);
    }
    
    public INumber getKwota1() {
        return getDecimal("Kwota1");
    } 

    public void setKwota2( INumber value) {
        setDecimal("Kwota2", value);
    }
    
    public INumber getKwota2() {
        return getDecimal("Kwota2");
    } 

    public void setKwota3( INumber value) {
        setDecimal("Kwota3", value);
    }
    
    public INumber getKwota3() {
        return getDecimal("Kwota3");
    } 

    public void setKwota4( INumber value) {
        setDecimal("Kwota4", value);
    }
    
    public INumber getKwota4() {
        return getDecimal("Kwota4");
    } 

    public void setKwota5( INumber value) {
        setDecimal("Kwota5", value);
    }
    
    public INumber getKwota5() {
        return getDecimal("Kwota5");
    } 

    public void setKwota6( INumber value) {
        setDecimal("Kwota6", value);
    }
    
    public INumber getKwota6() {
        return getDecimal("Kwota6");
    } 

    public void setKwota7( INumber value) {
        setDecimal("Kwota7", value);
    }
    
    public INumber getKwota7() {
        return getDecimal("Kwota7");
    } 

    public void setKwota8( INumber value) {
        setDecimal("Kwota8", value);
    }
    
    public INumber getKwota8() {
        return getDecimal("Kwota8");
    } 

    public void setKwota9( INumber value) {
        setDecimal("Kwota9", value);
    }
    
    public INumber getKwota9() {
        return getDecimal("Kwota9");
    } 

    public void setKwota10( INumber value) {
        setDecimal("Kwota10", value);
    }
    
    public INumber getKwota10() {
        return getDecimal("Kwota10");
    } 

    public void setKwota11( INumber value) {
        setDecimal("Kwota11", value);
    }
    
    public INumber getKwota11() {
        return getDecimal("Kwota11");
    } 

    public void setKwota12( INumber value) {
        setDecimal("Kwota12", value);
    }
    
    public INumber getKwota12() {
        return getDecimal("Kwota12");
    } 

    /**
     * Param1 to Param6 are integer columns; Param5 and Param6 sit near the end of the insert
     * lists.
     */
    public void setParam1( int value) {
        setInteger("Param1", value);
    }
    
    public int getParam1() {
        return getInteger("Param1");
    } 

    public void setParam2( int value) {
        setInteger("Param2", value);
    }
    
    public int getParam2() {
        return getInteger("Param2");
    } 

    public void setParam3( int value) {
        setInteger("Param3", value);
    }
    
    public int getParam3() {
        return getInteger("Param3");
    } 

    public void setParam4( int value) {
        setInteger("Param4", value);
    }
    
    public int getParam4() {
        return getInteger("Param4");
    } 

    public void setParam5( int value) {
        setInteger("Param5", value);
    }
    
    public int getParam5() {
        return getInteger("Param5");
    } 

    public void setParam6( int value) {
        setInteger("Param6", value);
    }
    
    public int getParam6() {
        return getInteger("Param6");
    } 

    public void setEksportFk( int value) {
        setInteger("EksportFk", value);
    }
    
    public int getEksportFk() {
        return getInteger("EksportFk");
    } 

    /**
     * Zmiana is listed in getdateFlds, which store passes to prepareUpdateSql, and on insert the
     * SQL fills it with getdate().
     */
    public void setZmiana( IDateTime value) {
        setDate("Zmiana", value);
    }
    
    public IDateTime getZmiana() {
        return getDate("Zmiana");
    } 

    public void setNrKolejny( int value) {
        setInteger("NrKolejny", value);
    }
    
    public int getNrKolejny() {
        return getInteger("NrKolejny");
    } 

    public void setNrKolejnyMag( int value) {
        setInteger("NrKolejnyMag", value);
    }
    
    public int getNrKolejnyMag() {
        return getInteger("NrKolejnyMag");
    } 

    /**
     * SklepWalId is nullable like the other Integer-typed ids; Kurs below is the last column of
     * the insert.
     */
    public void setSklepWalId( Integer value) {
        setInteger("SklepWalId", value);
    }
    
    public Integer getSklepWalId() {
        return getInteger("SklepWalId");
    } 

    public void setKurs( INumber value) {
        setDecimal("Kurs", value);
    }
    
    public INumber getKurs() {
        return getDecimal("Kurs");
    } 

    public void setCentrEksportFK( int value) {
        setInteger("CentrEksportFK", value);
    }
    
    public int getCentrEksportFk() {
        return getInteger("CentrEksportFk");
    } 

    
    // wywoływane w konstruktorze przyjmującym strukturę danych
    protected void updateStructure( UdrStruct values ){
        // inicjuj atrybuty obiektu oraz struktury danych metodami klas dziedziczących
        elements = new HashMap<String, Object>();
        
        // synchronizuj atrybuty obiektu i struktury danych dla wszystkich pól
        // do przepisywania wykorzystywane są nazwy istniejące w metodzie
        // class UdrStruct putXxx, aby korzystać z konwersji atrybutów struktury danych

        putInteger("SklepId", values);
        // Each put call takes the named attribute from values with the conversion its name gives
        // and stores it in elements under that name. The conversion chosen here (Integer, String,
        // Date, Decimal) is the same one the typed setter for that column uses.
        putInteger("SklepDokId", values);
        putInteger("DokId", values);
        putInteger("SklepUzId", values);
        putInteger("SklepMagId", values);
        putInteger("SklepKontrId", values);
        putInteger("SklepKasaId", values);
        putInteger("SklepWalId", values);
        putInteger("CentrEksportFk", values);
        // The only String field, copied with putString.
        putString("NrDok", values);
        // Three date columns, copied with putDate to match setDate and getDate.
        putDate("Data", values);
        putDate("DataDod", values);
        putDate("DataPom", values);
        // Integer flags and option columns follow. They are held the same way whether their
        // accessors use int or Integer.
        putInteger("TypDok", values);
        putInteger("KolejnyWDniu", values);
        putInteger("Aktywny", values);
        putInteger("Opcja1", values);
        putInteger("Opcja2", values);
        putInteger("Opcja3", values);
        putInteger("Opcja4", values);
        putInteger("CenyZakBrutto", values);
        putInteger("CenySpBrutto", values);
        putInteger("FormaPlat", values);
        putInteger("TerminPlat", values);
        putInteger("PoziomCen", values);
        putInteger("EksportFK", values);
        putInteger("Param1", values);
        putInteger("Param2", values);
        putInteger("Param3", values);
        putInteger("Param4", values);
        putInteger("Param5", values);
        putInteger("Param6", values);
        // Money and percentage columns, copied with putDecimal to match the INumber accessors.
        putDecimal("RabatProc", values);
        putDecimal("Netto", values);
        putDecimal("Podatek", values);
        putDecimal("NettoUslugi", values);
        putDecimal("PodatekUslugi", values);
        putDecimal("NettoDet", values);
        putDecimal("PodatekDet", values);
        putDecimal("NettoDetUslugi", values);
        putDecimal("PodatekDetUslugi", values);
        putDecimal("NettoMag", values);
        putDecimal("PodatekMag", values);
        putDecimal("NettoMagUslugi", values);
        putDecimal("PodatekMagUslugi", values);
        putDecimal("Razem", values);
        putDecimal("DoZaplaty", values);
        putDecimal("Zaplacono", values);
        putDecimal("Kwota1", values);
        putDecimal("Kwota2", values);
        putDecimal("Kwota3", values);
        putDecimal("Kwota4", values);
        putDecimal("Kwota5", values);
        putDecimal("Kwota6", values);
        putDecimal("Kwota7", values);
        putDecimal("Kwota8", values);
        putDecimal("Kwota9", values);
        putDecimal("Kwota10", values);
        putDecimal("Kwota11", values);
        putDecimal("Kwota12", values);
        // Kurs is copied as a decimal like the amounts above.
        putDecimal("Kurs", values);
        // The two counter columns come last here but are integers like the ids at the top.
        putInteger("NrKolejny", values);
        putInteger("NrKolejnyMag", values);
        
        // ustaw flagę zmiany
        super.setChangeFlag();
        
    }
    
    /*
     * Zapisanie rekordu w tabeli. 
     * @param checkExisting : boolean - true oznacza, że zapytanie zostanie najpierw
     *                                  wykonane, a jeśli nie znaleziono rekordu, wykonane
     *                                  zostanie polecenie INSERT. Jeśli zapytanie zwróci 
     *                                  rekord UPDATE. Wartość false powoduje wykonanie zapytania
     *                                  INSERT.                                  
     * @param resource : pl.com.galnolix.sqldb.ISqlDbResource
     * @param releaseResource : Boolean zwalnianie zasobu po wyk. sql                                  
     */
    public boolean store( boolean checkExisting, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException
    {
        // Stays false on both insert paths, so the method returns true only when the select found
        // the row and the update branch ran.
        boolean exists = false;
        // The try ties every path, including a thrown ESqlDbException, to the release step in
        // finally.
        try{
            // With checkExisting false no select is made, and an insert is sent even if a row with
            // the same keys is already stored.
            if( checkExisting ){
                // Matches on both key columns, the same pair held in idFlds, so the check and the
                // later update address the same row.
                String sqlString = 
                    "select SklepDokId from SklepDok " +
                    "where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
                // czy istnieje 
                if( TSqlDbNamedFactory.readStructOrNullWithRowConv(
                        resource, sqlString, prepareParams(false), null, false) != null ){
                    // A non-null result from readStructOrNullWithRowConv means at least one row
                    // matched. The last argument false keeps the resource open for the write that
                    // follows.
                    exists = true;
                }                    
                // Picks the statement by the existence check. For example, with SklepId 1 and
                // SklepDokId 5 already stored an update is sent; otherwise the row is inserted.
                if( exists ){
                    // istnieje
                    sqlString = prepareUpdateSql(true, "SklepDok", idFlds ,getdateFlds );
                    // An empty update string sends no statement, yet exists is already true, so
                    // the caller still gets true.
                    if( sqlString.length() > 0 ) {
                        // prepareParams is called with true here and with false for the select and
                        // the insert; the flag matches the first argument given to
                        // prepareUpdateSql.
                        TSqlDbNamedFactory.write(resource, sqlString, prepareParams(true), "", false);
                    }
                
                } else {
                    // nie istnieje
                    TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
                    
                }    
            } else {
                // The same insert as the not-found branch, reached without querying. Every write
                // in this method passes false as the last argument, so the resource is released
                // only in finally.
                TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
            }
        }finally{
            // Runs after success or failure, so a caller passing true never has to release the
            // resource itself. With false the caller keeps ownership and must release it.
            if( releaseResource ) resource.release();
        }

        // Tells the caller which path ran: true for the update after a match, false for either
        // insert path.
        return exists;
    }
    
    /**
     * Does not call super.clone; the copy is built from the no-argument constructor instead.
     */
    @Override
    public Object clone() {
        // The new instance already has a fresh elements map built from an empty structure, with
        // its change flag set by updateStructure.
        Pcm72SklepDok c = new Pcm72SklepDok();
        // copyTo fills the new instance's map from this object's elements, so after this line the
        // copy holds this object's column values.
        super.copyTo( c.elements );
        // Returned as Object, as the clone signature requires, so callers must cast it to
        // Pcm72SklepDok.
        return c;
    }
}
