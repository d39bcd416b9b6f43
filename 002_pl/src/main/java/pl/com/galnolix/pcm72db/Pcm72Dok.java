/*
 * Maps one row of the Dok table onto an in-memory record held in the inherited elements map of
 * named TableElement values. The class also offers static helpers that read, list, copy and delete
 * such rows through an ISqlDbResource. An instance is filled from a UdrStruct by updateStructure
 * and changed through typed accessors. It is written back either by insert, update and write,
 * which pass a UdrStruct built by toUdr to TPcmDok, or by store, which uses SQL built in the base
 * class. Three static flags, set by checkOptionalFields, record whether optional columns exist;
 * updateStructure, several accessors and copyFromSklepDok consult them, so that check has to run
 * before records are built. Most methods take a close flag and release the resource in a finally
 * block when it is true.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.sqldb.TSqlDbTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.tools.TTolsCollection;

/**
 * Cloneable backs clone() below, which rebuilds the element map from duplicate() copies of each
 * element.
 */
public class Pcm72Dok extends SqlDbTable implements Cloneable{

    /**
     * Empty by default, so checkLastAddedSqlId reports false until a non-empty text is set through
     * the String constructor or setLastAddedSqlId.
     */
    private String lastAddedIdSql = "";
    /**
     * The three static flags are shared by every instance and are only ever set to true by
     * checkOptionalFields; nothing in this class clears them again.
     */
    private static boolean locIsFieldCentrDokId = false;
    private static boolean locIsFieldZmianaPkt = false;
    private static boolean locIsFieldOpcja5678 = false;
    
    public final static int scpOpcja1WPrzygotowaniu = 0;       // 0 - W przygotowaniu
    public final static int scpOpcja1Gotowy = 1;               // 1 - Gotowy
    public final static int scpOpcja1Zamkniety = 2;              // 2 - Zamkniety

    public final static int fplatnGotowka = 0;                 // Płatność Gotówką
    public final static int fplatnPrzelew = 1;                 // Płatność Przelewem
    public final static int fplatnCzek = 2;                    // Płatność Czekiem
    public final static int fplatnKartaPlatnicza = 3;          // Płatność Kartą płatniczą 
    public final static int fplatnInna = 4;                    // Płatność Inną 
        
    /**
     * Handed, together with tblName and idFlds, to the base-class SQL builders in store; it names
     * only the Zmiana column.
     */
    String[] getdatetab = {"Zmiana"};	
    
    /**
     * Key column list used by store for the parameter list, the identity-insert prefix and the
     * update and insert SQL.
     */
    private String[] idFlds = {"DokId"};
    private String tblName = "Dok";
    
    /**
     * Reads the column names of Dok once and raises the matching optional-column flags. A read
     * failure is printed and swallowed, so the flags keep whatever values they had. The contains
     * checks use lowercase names, so a flag is raised only when the helper returns the name in
     * exactly that case.
     */
    public static void checkOptionalFields(ISqlDbResource sqlResource, boolean closeResource) {
        try {            
            // false keeps the helper from releasing the resource; release is left to the finally
            // block below.
            HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(sqlResource,
                "Dok",false);
            
            if(columns.contains("centrdokid")) {
                locIsFieldCentrDokId = true;
            }
            if(columns.contains("zmianapkt")) {
                locIsFieldZmianaPkt = true;                
            }
            // The single opcja5 column stands for all four of Opcja5 to Opcja8 throughout this
            // class.
            if(columns.contains("opcja5")) {
                locIsFieldOpcja5678 = true;  
            }

        } catch (ESqlDbException ex) {
            ex.printStackTrace();
        } finally {
            // Runs after both success and a caught failure, so a caller passing true never has to
            // release the resource itself.
            if(closeResource) {
                sqlResource.release();
            }
        }            
    }

    public static boolean isFieldZmianaPkt() {
        return locIsFieldZmianaPkt;
    }
    
    /**
     * All constructors end in updateStructure, which replaces the element map and registers every
     * column from the given structure.
     */
    public Pcm72Dok(UdrStruct structure) {
        updateStructure(structure);
    }

    /**
     * Starts from getStandartValue, so a new record begins with Aktywny, CenySpBrutto and
     * PoziomCen at 1 and takes every other field from how the put helpers treat keys missing from
     * that structure.
     */
    public Pcm72Dok() {
        this(getStandartValue());            
    }
    
    /**
     * The text is stored only after the delegated constructor has finished building the elements.
     */
    public Pcm72Dok(String sqlLastAddId) {
        this(getStandartValue());     
        this.lastAddedIdSql = sqlLastAddId;
    }
    
    /**
     * Throws when no row exists instead of returning null. A non-positive id fails before any
     * read, so the resource is not released on that path even when closeResouce is true.
     */
    public static Pcm72Dok selectDok(int id, ISqlDbResource sqlResource, boolean closeResouce) throws ESqlDbException {
    
        if(id <= 0) throw new ESqlDbException("Brak identyfikatora dokumentu");
        
        // Releasing the resource is left to TPcmDok, which receives closeResouce.
        UdrStruct structure = TPcmDok.readDokRecordByDokId(id, sqlResource, closeResouce);        
        if(structure==null) throw new ESqlDbException("Brak dokumentu o dokid = " + id);
        
        return new Pcm72Dok(structure);                
    }

    /**
     * Differs from selectDok in two ways: it does not check the id, and it returns null when the
     * row is missing.
     */
    public static Pcm72Dok selectDokNull(int id, ISqlDbResource sqlResource, boolean closeResouce) throws ESqlDbException {
    
        Pcm72Dok dok = null;
        
        UdrStruct structure = TPcmDok.readDokRecordByDokId(id, sqlResource, closeResouce);        
        if(structure!=null)
            dok = new Pcm72Dok(structure);                
        
        return dok;                
    }
    
    /**
     * Does the same job as selectDok, but queries Dok directly with select * and a named parameter
     * instead of going through TPcmDok.
     */
    public static Pcm72Dok read(int id, ISqlDbResource sqlResource, boolean closeResouce) throws ESqlDbException {
    
        if(id <= 0) throw new ESqlDbException("Brak identyfikatora dokumentu");
        
        ArrayList nParams = TSqlDbNamedFactory.createEmptyParamList();
        nParams.add(TSqlDbNamedFactory.createParam("dDokId", id));

        
        // closeResouce goes to the reader, so the resource is released there, before the null
        // check below can throw.
        UdrStruct structure = TSqlDbNamedFactory.readStructOrNullWithRowConv(
            sqlResource,
            "select * from Dok where DokId=:dDokId",
            nParams,
            null,
            closeResouce);
        
        if(structure==null) throw new ESqlDbException("Brak dokumentu o dokid = " + id);
        
        return new Pcm72Dok(structure);                
    }

    /**
     * Returns up to 500 ids of active documents above dokid, in ascending order, that pass the
     * filters below. Because of the greater-than test and the ordering, a caller can page through
     * the results. For example, a call with 0 that returns ids 3 to 1200 can be followed by a call
     * with 1200 to fetch the next batch.
     */
    public static List<Integer> readDokIdDlaMPlatform(int dokid, List<String> idMag,
        ISqlDbResource sqlResource, boolean closeResource)
        throws ESqlDbException, UdrException
    {
        ArrayList nParams = TSqlDbNamedFactory.createEmptyParamList();
        nParams.add(TSqlDbNamedFactory.createParam("dDokId", dokid)); 
      
        StringBuilder sqlBuilder = new StringBuilder();
        // The body deliberately omits the leading SELECT. It is prepended at the read below,
        // outside the addLimit call, which receives the body and the engine type.
        sqlBuilder.append(
            "Dok.DokId ");
        sqlBuilder.append(" FROM Dok ");
        // The strict greater-than excludes dokid itself, so passing the last id returned never
        // repeats it.
        sqlBuilder.append(" WHERE Dok.DokId > :dDokId ");
        // tylko aktywne
        sqlBuilder.append(" AND Dok.Aktywny = 1 ");
        // tylko dokumenty zawierające towar (pozycja <> usługa)
        sqlBuilder.append(" AND (SELECT COUNT(*) FROM PozDok WHERE PozDok.DokId = Dok.DokId AND Pozdok.TypTowaru <> 1) > 0 ");
        
        // tylko dokumenty z wybranych typów kas
        sqlBuilder.append(" AND (Select Typ from Kasa where KasaId in(SELECT kasaid from DokKasa where DokKasa.DokId = Dok.DokId)) IN ('DF_PC_POS_7' , 'DF_PCPP' , 'DF_PCPN','DF_PCPM' ,'DF_PCPG') ");
        // tylko dokumenty typu 21 i 33 spełniające warunki z TekstDok
            sqlBuilder.append(" AND (");
            // Type 21 needs a TekstDok text of meaning 138 other than '0'. When that row is
            // missing the subquery yields NULL, the comparison is not true and the document is
            // left out.
            sqlBuilder.append(" (Dok.TypDok = 21 AND  (select Tekst from TekstDok where TekstDok.Znaczenie = 138 AND TekstDok.DokId=Dok.DokId ) <> '0' ) ");
            // Type 33 needs the meaning 175 text to equal exactly '1'; a missing row excludes the
            // document in the same way.
            sqlBuilder.append(" OR (Dok.TypDok =33 AND  (select Tekst from TekstDok where TekstDok.Znaczenie = 175 AND TekstDok.DokId=Dok.DokId )= '1' ) ");
            
            // Closes the OR group so it binds as one AND term. The next condition admits a
            // document that has no meaning 185 row, or whose 185 text does not start with '0'.
            sqlBuilder.append(" )");
        // nie pobierać wysłanych
            sqlBuilder.append(" AND (NOT EXISTS(SELECT 1 from TekstDok where TekstDok.DokId = dok.DokId AND TekstDok.Znaczenie = 185)   OR SUBSTRING((select Tekst from TekstDok where TekstDok.Znaczenie = 185 AND TekstDok.DokId=Dok.DokId ), 1, 1) <> '0' ) ");
        
        // An empty idMag list adds no warehouse filter at all; a null list raises
        // NullPointerException on size().
        if(idMag.size()>0) {
            
            sqlBuilder.append(" AND Dok.MagId IN " + TTolsCollection.getSqlInFromList(idMag,false));
        }
        
        // The ascending order is what makes the 500-row limit yield the lowest matching ids first,
        // which the paging described above relies on.
        sqlBuilder.append(" ORDER BY Dok.DokId ");
        
        // closeResource goes to the iterator reader, so any release happens there.
        UdrClosableIterator dokITR = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource,
            ("SELECT " + TSqlDbTools.addLimit(sqlBuilder.toString(), 500, sqlResource.getEngineType())),
            nParams,
            null,
            closeResource);
        
        List<Integer> idDoks = new ArrayList<>();
        // DokId arrives as a BigDecimal and is converted through its string form into an INumber
        // and then an Integer.
        while(dokITR.next())
            idDoks.add(TNumbersFactory.createNumber(dokITR.getCurrentValue().getFieldBigDecimalValue("DokId").toString()).asInteger());
        dokITR.close();
        
        return idDoks;
    }
    
    /**
     * Returns one row holding all Dok columns plus derived columns: the operator's surname, texts
     * for several TekstDok meanings, counts of currencies and of the rules listed by Pcm72Regula,
     * the register number and a linked document of type 5. Returns null when no row matches.
     */
    public static UdrStruct readDokumentDlaMPlatform(int dokid,
        ISqlDbResource sqlResource, boolean closeResource)
        throws ESqlDbException, UdrException
    {
        ArrayList nParams = TSqlDbNamedFactory.createEmptyParamList();
        nParams.add(TSqlDbNamedFactory.createParam("dDokId", dokid));               
        
        StringBuilder sqlBuilder = new StringBuilder();
        // Each scalar subquery below compares as a single value, so each meaning is expected to
        // have at most one TekstDok row per document.
        sqlBuilder.append("SELECT Dok.* ");
        
        // dane operatora
        sqlBuilder.append(" ,Uzytkownik.Nazwisko ");
        // nip klienta
        sqlBuilder.append(" ,(SELECT Tekst FROM TekstDok WHERE (TekstDok.DokId = Dok.DokId AND TekstDok.Znaczenie = 120 )) AS nipKlienta ");
        // nip istniejący na fakturze
        sqlBuilder.append(" ,(SELECT Tekst FROM TekstDok WHERE (TekstDok.DokId = Dok.DokId AND TekstDok.Znaczenie = 93 )) AS nipKlientaNaFakturze ");
        // status wysyłki
        sqlBuilder.append(" ,(SELECT Tekst FROM TekstDok WHERE (TekstDok.DokId = Dok.DokId AND TekstDok.Znaczenie = 185 )) AS mplatformStatusWysylki ");
        
        // nr raportu dobowego
        sqlBuilder.append(" ,(SELECT Tekst FROM TekstDok WHERE (TekstDok.DokId = Dok.DokId AND TekstDok.Znaczenie = 138 )) AS nrRaportuDobowego ");
        
        // data i czas transakcji
        sqlBuilder.append(" ,(SELECT Tekst FROM TekstDok WHERE (TekstDok.DokId = Dok.DokId AND TekstDok.Znaczenie = 186 )) AS dataCzasTransakcji ");
        
        // ilość walut
        sqlBuilder.append(" ,(SELECT COUNT(DokWaluta.DokId) FROM DokWaluta WHERE DokWaluta.DokId = Dok.DokId ) AS ileWalut ");
        
        // ilość regul dla mpLatform 
        sqlBuilder.append(" ,(SELECT COUNT(RegulaDok.DokId) FROM RegulaDok WHERE RegulaDok.DokId = Dok.DokId AND RegulaDok.TypReguly IN " + Pcm72Regula.getMPLatformRuleType() + ") AS ileRegul ");
        
        // numer kasy dokumentu
        sqlBuilder.append(" ,Kasa.Numer AS NumerKasy ");

        //WZ
        sqlBuilder.append(" ,(SELECT dokWz.dokid from dok dokWz where dokWz.dokid IN (select rozliczanyDokId from Rozlicza where Rozlicza.Dokid = Dok.DokId) and dokWz.TypDok = 5) AS dokIdWz ");

        
        // These are inner joins. A document without a matching Uzytkownik row, or without DokKasa
        // and Kasa rows, produces no result row, and the method then returns null.
        sqlBuilder.append(" FROM Dok ");
        sqlBuilder.append(" JOIN Uzytkownik ON (Uzytkownik.UzId = Dok.uzId) ");
        sqlBuilder.append(" JOIN DokKasa ON (Dok.dokId = DokKasa.dokId) ");
        sqlBuilder.append(" JOIN Kasa ON (Kasa.KasaId = DokKasa.KasaId) ");
        sqlBuilder.append(" WHERE Dok.DokId = :dDokId ");
                                
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(
            sqlResource,
            sqlBuilder.toString(),
            nParams,
            null,
            false);        
    }
    
    /**
     * Returns the DokId of the row carrying the given CentrDokId, or null when there is none. Any
     * Throwable, including one from the finally-free read, is rethrown as ESqlDbException with the
     * original as its cause.
     */
    public static Integer checkByCentrDokId(ISqlDbResource sqlResource, int centrDokId, boolean closeResouce) throws ESqlDbException {

        Integer locId = null;
        
        try {
            String sqlBuffer = "select DokId from Dok where CentrDokId = :dCentrDokId";

            ArrayList nParams = TSqlDbNamedFactory.createEmptyParamList();
            nParams.add(TSqlDbNamedFactory.createParam("dCentrDokId", centrDokId));

             UdrStruct structure = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    sqlResource,
                    sqlBuffer,
                    nParams,
                    null,
                    false);
            
            // getKeyIdAsInt turns the column object into an int key. The query has no ordering, so
            // if several rows share centrDokId, the one returned is whichever row the reader
            // takes.
            if (structure != null)
                  locId = UdrFactory.getKeyIdAsInt(structure.getFieldObjectValue("DokId"));
            
        } catch( Throwable ex) {        
            throw new ESqlDbException(ex.getMessage(),ex);
        } finally {
            if(closeResouce) sqlResource.release();
        }        
        return locId;
    }       

    /**
     * Works as an existence test: it returns dokIdGet itself when the row is present and null when
     * it is not.
     */
    public static Integer checkByDokId(ISqlDbResource sqlResource, int dokIdGet, boolean closeResouce) throws ESqlDbException {

        Integer locId = null;
        
        try {
            String sqlBuffer = "select DokId from Dok where DokId = :dDokId";

            ArrayList nParams = TSqlDbNamedFactory.createEmptyParamList();
            nParams.add(TSqlDbNamedFactory.createParam("dDokId", dokIdGet));

             UdrStruct structure = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    sqlResource,
                    sqlBuffer,
                    nParams,
                    null,
                    false);
            
            if (structure != null)
                  locId = UdrFactory.getKeyIdAsInt(structure.getFieldObjectValue("DokId"));
            
        } catch( Throwable ex) {        
            throw new ESqlDbException(ex.getMessage(),ex);
        } finally {
            if(closeResouce) sqlResource.release();
        }        
        return locId;
    }       
    
     /**
      * Looks a document up by its number through TPcmDok. There is no check on nrdok, and the
      * error text puts the number where the other methods put the id.
      */
     public static Pcm72Dok selectDokByNrDok(String nrdok, ISqlDbResource sqlResource, boolean closeResouce) throws ESqlDbException {
               
        UdrStruct structure = TPcmDok.readDokRecordByNrDok(nrdok, sqlResource, closeResouce);        
        if(structure==null) throw new ESqlDbException("Brak dokumentu o dokid = " + nrdok);
        
        return new Pcm72Dok(structure);                
    }    
     
    /**
     * Returns the Dok row of TypDok 89 with the greatest Data, or null. limitSql cuts the result
     * to one row, so rows that tie on Data are settled by the database's own order.
     */
    public static Pcm72Dok czytajNajnowszeBOPunktow(ISqlDbResource sqlResource, boolean closeResouce) throws Exception {
      
        Pcm72Dok locDok = null;
        
        try {            
            // The limit is applied to the SQL text before the parameter list is built, and it only
            // ever touches the query string.
            String sqlDok = TSqlDbNamedFactory.limitSql(sqlResource, 1, "select * from Dok where TypDok = :dTypDok order by Data desc");
                        
            ArrayList nParams = TSqlDbNamedFactory.createEmptyParamList();
            nParams.add(TSqlDbNamedFactory.createParam("dTypDok", 89));

            UdrStruct structure = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                sqlResource,
                sqlDok,
                nParams,
                null,
                false);      

            if(structure != null) {
                locDok = new Pcm72Dok(structure);
            }            
            
        } catch( Throwable ex) {        
            throw new Exception(ex.getMessage(),ex);
        } finally {
            if(closeResouce) sqlResource.release();
        }        
        return locDok;
    }

         /**
          * Copies one SklepDok row into a new Dok row with a single INSERT ... SELECT and returns
          * the new key. The column list comes from a fresh Pcm72Dok, and each column is read from
          * the same-named SklepDok column unless it is overridden below. MagId and UzId become the
          * given numbers, and Zmiana becomes the database's getdate(). CentrDokId, DokId and
          * ZmianaPkt are left out.
          */
         public static Integer copyFromSklepDok(ISqlDbResource sqlResource, 
                                                          int sklepId,
                                                          int sklepDokId, 
                                                          int magId, 
                                                          int uzId, 
                                                          Integer walId, 
                                                          boolean closeResource) throws Exception {
                
        Integer dokid = null;
        
        try {	    
            
            // The instance is used only for its field names. updateStructure adds CentrDokId,
            // ZmianaPkt and Opcja5 to Opcja8 only when the flags are set, so the column list
            // follows those flags.
            Pcm72Dok dokGet = new Pcm72Dok();
            
            // Iteration order follows the HashMap, so the column order is arbitrary. The target
            // and source lists are still built in the same pass and therefore line up position by
            // position.
            Iterator<TableElement> iterator = dokGet.elements.values().iterator();
            
            String fldsto = "";
            String fldsfrom = "";
            
            while(iterator.hasNext()) {
                TableElement fld = iterator.next();
                String tblflds = "";
                String dbflds = "";
                
                if(fld.getName().equalsIgnoreCase("MagId")) {
                    
                    tblflds = "MagId";
                    // The int is written into the SQL text as a literal rather than bound as a
                    // parameter.
                    dbflds = Integer.toString(magId);
                    
                } else  if(fld.getName().equalsIgnoreCase("UzId")) {
                    
                    tblflds = "UzId";
                    dbflds = Integer.toString(uzId);
                    
                } else  if(fld.getName().equalsIgnoreCase("Zmiana")) {
                                        
                    tblflds = "Zmiana";
                    // getdate() is passed as SQL text, so the database evaluates it when the row
                    // is inserted.
                    dbflds = "getdate()";
                    
                } else  if(fld.getName().equalsIgnoreCase("CentrDokId")) {
                    continue;
                        
                } else  if(fld.getName().equalsIgnoreCase("DokId")) {
                    continue;        
                } else  if(fld.getName().equalsIgnoreCase("ZmianaPkt")) {
                    continue;    
                } else  if(fld.getName().equalsIgnoreCase("WalId")) {
                    // With a null walId both strings stay empty, and the test below drops WalId
                    // from the insert.
                    if(walId != null) {
                        tblflds = "WalId";
                        dbflds = Integer.toString(walId);
                    }
                } else {
                                    
                    tblflds = fld.getName();
                    dbflds = fld.getName();
                }

                // Even a name taken from the catch-all branch is skipped here when the Opcja5678
                // flag is false.
                if(fld.getName().equalsIgnoreCase("Opcja5") || 
                    fld.getName().equalsIgnoreCase("Opcja6") || 
                    fld.getName().equalsIgnoreCase("Opcja7") || 
                    fld.getName().equalsIgnoreCase("Opcja8")) {
                    if(!Pcm72Dok.isFieldOpcja5678()) {
                        continue;
                    }
                }

                // Only the null-walId case reaches this point with empty strings.
                if(tblflds.length() > 0 &&
                   dbflds.length() > 0) {
                    
                    // A comma goes in only before the second and later entries. For example, after
                    // MagId and UzId the lists read "MagId,UzId" and "12,7" when magId is 12 and
                    // uzId is 7.
                    if(fldsto.length() > 0) {
                        fldsto = fldsto + ",";
                    }
                    if(fldsfrom.length() > 0) {
                        fldsfrom = fldsfrom+ ",";
                    }

                    fldsto = fldsto + tblflds;
                    fldsfrom = fldsfrom + dbflds;
                }
            }
            
            // Only the two WHERE values are bound parameters; everything before them is plain
            // text.
            String sqlDok = "insert into Dok (" + fldsto + ")" +  
                                " select " + fldsfrom + " from SklepDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
                        
            ArrayList nParams = TSqlDbNamedFactory.createEmptyParamList();
            nParams.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            nParams.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
            
            // The last-added-id SQL from the resource is how write obtains the key generated for
            // the new row.
            dokid = TSqlDbNamedFactory.write(sqlResource, sqlDok, nParams, sqlResource.getLastAddedIdSql(), false);            
           
        } catch( Throwable ex) {        
            // Any Throwable is wrapped in a plain Exception that keeps the message and the cause.
            throw new Exception(ex.getMessage(),ex);
        } finally {
            if(closeResource) sqlResource.release();
        }        
        return dokid;        
    }    

    /**
     * Duplicates Dok row dokId as a new, inactive Dok row and returns the new key. Unlike
     * copyFromSklepDok, the column list comes from the live table definition, not from the
     * optional-column flags.
     */
    public static Integer copyFromDok(ISqlDbResource sqlResource, 
                                                          int dokId, 
                                                          boolean closeResource) throws Exception {
                
        Integer dokid = null;
        
        try {	    
            
            HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(sqlResource,
                "Dok",false);
                        
            // Column names are compared with equalsIgnoreCase, so whatever case the helper returns
            // does not matter.
            Iterator<String> iterator = columns.iterator();
            
            String fldsto = "";
            String fldsfrom = "";
            
            while(iterator.hasNext()) {
                String fld = iterator.next();
                String tblflds = "";
                String dbflds = "";
              
                if(fld.equalsIgnoreCase("Aktywny")) {
                    tblflds = "Aktywny";
                    // The copy is always inserted with Aktywny set to 0, whatever the source row
                    // holds.
                    dbflds = "0";
                    
                } else  if(fld.equalsIgnoreCase("DokId")) {
                    // DokId is left out so that the database assigns the new key, which write then
                    // returns.
                    continue;
                        
                } else {
                                    
                    tblflds = fld;
                    dbflds = fld;
                }

                // Both parts are set in each remaining branch, so this test passes for every
                // non-empty column name.
                if(tblflds.length() > 0 &&
                   dbflds.length() > 0) {
                    
                    if(fldsto.length() > 0) {
                        fldsto = fldsto + ",";
                    }
                    if(fldsfrom.length() > 0) {
                        fldsfrom = fldsfrom+ ",";
                    }

                    fldsto = fldsto + tblflds;
                    fldsfrom = fldsfrom + dbflds;
                }
            }
            
            String sqlDok = "insert into Dok (" + fldsto + ")" +  
                                " select " + fldsfrom + " from Dok where DokId = :dDokId";
                        
            ArrayList nParams = TSqlDbNamedFactory.createEmptyParamList();
            nParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            
            dokid = TSqlDbNamedFactory.write(sqlResource, sqlDok, nParams, sqlResource.getLastAddedIdSql(), false);            
           
        } catch( Throwable ex) {        
            throw new Exception(ex.getMessage(),ex);
        } finally {
            if(closeResource) sqlResource.release();
        }        
        return dokid;        
    }    

    
    /**
     * Removes a document and its dependent rows in one transaction. It opens its own transaction
     * only when none is active, and commits or rolls back only that one. Inside a caller's
     * transaction the work stays uncommitted until the caller ends it.
     */
    public static void deleteDok(ISqlDbResource sqlResource, 
                                                int dokId,                                                 
                                                boolean closeResource) throws Exception {
                
        // Records whether this call owns the transaction; 1 means it started it.
        int myTransact = 0;
                
        try {	    
                        
            if(!sqlResource.isInTransaction()) {                                      
		sqlResource.startTransaction();
                myTransact = 1;
            }            
            
            // dokId is written into each statement through Integer.toString, so only digits and a
            // minus sign can reach the SQL.
            String sqldeltekstPozDok = "delete from TekstPoz " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldeltekstDok = "delete from TekstDok " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelregulaPozDok = "delete from RegulaPozDok " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelPozDok = "delete from PozDok " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelRozbicieDok = "delete from RozbicieDok " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelregulaDok = "delete from RegulaDok " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelDokKontr = "delete from DokKontr " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelDokWaluta = "delete from DokWaluta " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelDokKasa = "delete from DokKasa " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelDokDodKth = "delete from DokDodKth " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelDokKurs = "delete from DokKurs " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelDokPunkty = "delete from DokPunkty " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelRozlicza = "delete from Rozlicza " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelRozliczaJ = "delete from Rozlicza " + 
                "where RozliczanyDokId=" + Integer.toString(dokId);
                            
            String sqldelZaleznosc = "delete from Zaleznosc " + 
                "where DokId=" + Integer.toString(dokId);
                            
            String sqldelZaleznoscPoprzedni = "delete from Zaleznosc " + 
                "where PoprzedniDokId=" + Integer.toString(dokId);
                            
            String sqldelDok = "delete from Dok " + 
                "where DokId=" + Integer.toString(dokId);
                           
            // Position texts, position rules and positions go first, and the Dok row goes last, so
            // every row keyed on the document is removed before the document itself. The empty
            // string means no generated id is fetched, and false means no release.
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldeltekstPozDok, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldeltekstDok, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelregulaPozDok, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelPozDok, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelRozbicieDok, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelregulaDok, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelDokKontr, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelDokWaluta, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelDokKasa, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelDokDodKth, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelDokKurs, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelDokPunkty, "", false);
            // Rozlicza is cleared both where this document settles others and where it is the one
            // settled.
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelRozlicza, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelRozliczaJ, "", false);
            // Zaleznosc is likewise cleared in both directions: as the dependent document and as
            // the previous one.
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelZaleznosc, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelZaleznoscPoprzedni, "", false);
            TSqlDbNamedFactory.writeStatic(sqlResource, sqldelDok, "", false);
            
            // Commits only a transaction this call started; an outer transaction is left to its
            // owner.
            if(myTransact == 1) {                                      
		sqlResource.commitTransaction();
	    }
           
        } catch( Throwable ex) {
           // Rolls back only its own transaction, and only while it is still open. Either way the
           // exception is rethrown, so a caller holding an outer transaction can decide what to do
           // with it.
           if(myTransact == 1) {
               if(sqlResource.isInTransaction()) {
                   sqlResource.rollbackTransactionSilent();
               }                    
           }                        
           throw new Exception(ex.getMessage(),ex);
        } finally {
            // Release happens after the commit or rollback, so the resource is never released with
            // an open transaction that this method started.
            if(closeResource) sqlResource.release();
        }        
    }
        
    /**
     * Reloads this instance in place. updateStructure discards every current element, so unsaved
     * changes are lost.
     */
    public void fill(int id, ISqlDbResource sqlResource, boolean closeResouce) throws ESqlDbException {
    
        if(id <= 0) throw new ESqlDbException("Brak identyfikatora dokumentu");
        
        UdrStruct structure = TPcmDok.readDokRecordByDokId(id, sqlResource, closeResouce);        
        if(structure==null) throw new ESqlDbException("Brak dokumentu o dokid = " + id);

        updateStructure(structure);
    }
    
    /**
     * Chooses the operation by key. A positive dokid leads to update without the type check;
     * otherwise the record is inserted and receives the new key. Returns the key, which is 0 when
     * dokid is absent.
     */
    public Integer write(boolean setKolejne, ISqlDbResource sqlResource
            , boolean closeResouce, IEventJournal eventLogCap) throws ESqlDbException {
        
        if(getDokid() > 0) {
            
            update(false,sqlResource, closeResouce, eventLogCap);
            
        } else {
            
            insert(setKolejne,sqlResource,sqlResource.getLastAddedIdSql(), closeResouce, eventLogCap);
        }
        
        return getDokid();
    }

    /**
     * The short form always assigns the next daily sequence number before inserting.
     */
    public void insert(ISqlDbResource sqlResource, boolean closeResouce, IEventJournal eventLogCap) throws ESqlDbException {
        insert(true,sqlResource,sqlResource.getLastAddedIdSql(), closeResouce, eventLogCap);
    }

    public void insert(boolean setKolejne, ISqlDbResource sqlResource, boolean closeResouce, IEventJournal eventLogCap) throws ESqlDbException {
        insert(setKolejne,sqlResource,sqlResource.getLastAddedIdSql(), closeResouce, eventLogCap);
    }

    /**
     * Inserts the record through TPcmDok and stores the generated key in this instance. MagId,
     * UzId and TypDok must be positive. Their getters unbox the stored Integer, so an absent value
     * raises NullPointerException instead of the message.
     */
    public void insert(boolean setKolejne, ISqlDbResource sqlResource,
                            String lastInsertIdSql, boolean closeResouce, IEventJournal eventLogCap) throws ESqlDbException {
       
        try {                    
            // These checks sit inside the outer try, so the finally block still releases the
            // resource when they fail.
            if(getMagid() <= 0) throw new ESqlDbException("Brak identyfikatora magazynu");
            if(getUzid() <= 0) throw new ESqlDbException("Brak identyfikatora użytkownika");
            if(getTypDok() <= 0) throw new ESqlDbException("Brak typu dokumentu");

            try {                             
                Integer locDokId = null;
                                                                  
                if(setKolejne) {
                    // The sequence number is taken for the record's own Data before toUdr runs, so
                    // it is part of the inserted values.
                    setKolejnyWDniu(TPcmDok.nowyKolejnyWDniu(getData(),
                            sqlResource, false));                        
                }

                // toUdr(false, false) emits every field except dokid, leaving the key to the
                // database.
                locDokId = TPcmDok.writeDok(toUdr(false, false), getNrDok(),
                        sqlResource, lastInsertIdSql, false, eventLogCap);

                setDokid(locDokId);
                // Clearing the flags after the insert means a later update sends only the fields
                // changed since then.
                clearChangeFlag();

            } catch(UdrException ex) {
                throw new ESqlDbException(ex.getMessage(), ex);
            }

        } finally {
            if(closeResouce) sqlResource.release();
        }        
    }    

    /**
     * Returns true only when the stored Aktywny equals 1. Any failure is rethrown as
     * ESqlDbException carrying only the message, and this method never releases the resource.
     */
    public static boolean isAktywnyDok (int dokidlocal, ISqlDbResource sqlResourceStart) throws ESqlDbException {
        try {
            UdrStruct structure = null;

            String sqlBufCentrDok = "SELECT aktywny FROM Dok WHERE dokid = :ddokId";

            ArrayList nParams = new ArrayList<>();
            nParams.add(TSqlDbNamedFactory.createParam("ddokId", dokidlocal));


            structure = TSqlDbNamedFactory.readStructWithRowConv(sqlResourceStart,
                 sqlBufCentrDok, nParams, null, "",false);

            return TNumbersFactory.createNumber(
                structure.getFieldObjectValue("Aktywny").toString()).asInt() == 1;

        }  catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage());
        }
    }
    
    public void update(ISqlDbResource sqlResource, boolean closeResouce, IEventJournal eventLogCap) throws ESqlDbException {
        update(false,sqlResource, closeResouce, eventLogCap);
    }
    
    /**
     * Writes the changed fields of an existing record. It requires a positive dokid, and with
     * checkDocType it first refuses to overwrite a stored row whose TypDok differs from this
     * record's.
     */
    public void update(boolean checkDocType, ISqlDbResource sqlResource, 
                            boolean closeResouce, IEventJournal eventLogCap) throws ESqlDbException {
       
        if((getDokid() != null) && (getDokid() > 0) ) {
			
	} else {
	    throw new ESqlDbException("Brak identyfikatora dokumentu");
	}
        
        try {

            if(checkDocType) {
            
                UdrStruct read = TPcmDok.readDokRecordByDokId(getDokid(), sqlResource, false);

                if(read==null) {
                    throw new ESqlDbException("Brak dokumentu o identyfikatorze dokid = " + getDokid());
                } 

                // For example, a local TypDok of 21 against a stored 33 fails with a message
                // ending in "lokalny = 21, db = 33".
                boolean typDokOk = (read.getFieldIntegerValue("typdok") == getTypDok());

                if(!typDokOk) throw new ESqlDbException("Nie mozna nadpisać dokumentu ponieważ typy dokumentów są różne " +
                        "lokalny = " + getTypDok() + ", db = " + read.getFieldIntegerValue("typdok"));
            }
            
            // toUdr(true, true) sends dokid together with only the fields whose change flag is
            // set.
            TPcmDok.updateDok(toUdr(true, true), sqlResource, false, eventLogCap);
            clearChangeFlag();

            
        } catch(UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if(closeResouce) sqlResource.release();
        }        
    }    

    /**
     * The argument lands in the private method's second position. It therefore decides only
     * whether dokid is included, and every field is emitted regardless of change flags.
     */
    @Override
    public UdrStruct toUdr(boolean onlyChange) {
        return this.toUdr(false, onlyChange);
    }

    /**
     * Builds a UdrStruct from the elements. only1 decides whether dokid is included, and
     * onlyChange keeps only fields whose change flag is set. Values are added by their runtime
     * type, and anything else, null included, fails every instanceof test and is left out. A null
     * field therefore never reaches the database through this path.
     */
    private UdrStruct toUdr(boolean onlyChange, boolean only1) {
        
        TBasicUdrStruct locUdr = new TBasicUdrStruct();
        
        for(TableElement element : elements.values()) {                        
            
            // Without only1, dokid is dropped here before any other handling.
            if((!only1) && 
                (element.getName().compareToIgnoreCase("dokid") == 0)) continue;
            
            // dokid is always transferred when included
            if(element.getName().compareToIgnoreCase("dokid") == 0)
                locUdr.addIntegerValue(element.getName(), (Integer)element.getValue());
            
            // The dokid value added above is unaffected by this skip; other unchanged fields stop
            // here.
            if(onlyChange && !element.isChange()) continue;
            
            if(element.getValue() instanceof String) {
                locUdr.addStringValue(element.getName(), element.getValue().toString());
                
            } else if(element.getValue() instanceof IDateTime) {
                // Dates go over as the value returned by getTime, and numbers as BigDecimal.
                locUdr.addDateValue(element.getName(), ((IDateTime)element.getValue()).getTime());
                
            } else if(element.getValue() instanceof INumber) {
                locUdr.addBigDecimalValue(element.getName(), ((INumber)element.getValue()).asBigDecimal());
                
            } else if(element.getValue() instanceof Integer) {
                locUdr.addIntegerValue(element.getName(), (Integer)element.getValue());
            }
        }
        
        return locUdr;
    }
    
    /**
     * Returns a new record whose elements are duplicates of this one's, keyed by each element's
     * name. lastAddedIdSql is not copied, so the clone's is empty.
     */
    @Override
    public Object clone() {
        
        Pcm72Dok clone = new Pcm72Dok();
        // The defaults set by the no-argument constructor are cleared first, so only the copied
        // elements remain.
        clone.elements.clear();
                
        Iterator<String> iterator = elements.keySet().iterator();
        while(iterator.hasNext()) {
            
            TableElement element = elements.get(iterator.next()).duplicate();
            clone.elements.put(element.getName(), element);            
            
        }
        
        return clone;
    }
    
    /**
     * Both directions create a new String, and a null argument raises NullPointerException.
     */
    public void setLastAddedSqlId(String lsq) {
        lastAddedIdSql = new String(lsq);
    }
    
    public String getLastAddedSqlId() {
        return new String(lastAddedIdSql);
    }
    
    public boolean checkLastAddedSqlId() {
        if(lastAddedIdSql.length() > 0) return true;
        return false;
    }
    
    /**
     * All three date fields receive the same object.
     */
    public void setAllDate(IDateTime dt) {
        setData(dt);
        setDataDod(dt);
        setDataPom(dt);
    }
    
    public void setNrDok(String text) {
        setString("NrDok", text);
    }
    
    public String getNrDok() {
        return getString("NrDok");
    }   
    
    public void setDokid(Integer id) {
        setInteger("dokid", id);
    }
    
    /**
     * A missing key is reported as 0, which is why callers test for a value greater than 0 instead
     * of for null.
     */
    public Integer getDokid() {
        Integer id = getInteger("dokid");
        if(id == null) id = 0;
        return id;
    }

    public void setMagid(int id) {
        setInteger("magid", id);
    }
    
    /**
     * Unboxes the stored Integer, so a missing value raises NullPointerException; the other int
     * getters behave the same way.
     */
    public int getMagid() {
        return getInteger("magid");
    }
    
    public void setUzid(int id) {
        setInteger("uzid", id);
    }
    
    public int getUzid() {
        return getInteger("uzid");
    }

    public void setTypDok(int type) {
        setInteger("TypDok", type);
    }

    public int getTypDok() {
        return getInteger("TypDok");
    }
    
    public void setKolejnyWDniu(int val) {
        setInteger("KolejnyWDniu", val);
    }
    
    public int getKolejnyWDniu() {
        return getInteger("KolejnyWDniu");
    }

    /**
     * Clearing one field's flag keeps it out of the next update sent with onlyChange.
     */
    public void clearChangeFlagKolejnyWDniu() {
         super.clearChangeFlag("KolejnyWDniu");              
    }

    public void clearChangeFlagParam1() {
         super.clearChangeFlag("Param1");                
    }

    public void clearChangeFlagParam2() {
         super.clearChangeFlag("Param2");                
    }

    
    public void setAktywny(int val) {
        setInteger("Aktywny", val);
    }
    
    public int getAktywny() {
        return getInteger("Aktywny");
    }

    public void setOpcja1(int val) {
        setInteger("Opcja1", val);
    }
    
    public int getOpcja1() {
        return getInteger("Opcja1");
    }

    public void setOpcja2(int val) {
        setInteger("Opcja2", val);
    }
    
    public int getOpcja2() {
        return getInteger("Opcja2");
    }

    public void setOpcja3(int val) {
        setInteger("Opcja3", val);
    }
    
    public int getOpcja3() {
        return getInteger("Opcja3");
    }

    public void setOpcja4(int val) {
        setInteger("Opcja4", val);
    }
    
    public int getOpcja4() {
        return getInteger("Opcja4");
    }

    /**
     * When the Opcja5678 flag is false, the Opcja5 to Opcja8 setters do nothing and their getters
     * return 0, because those elements were never registered.
     */
    public void setOpcja5(int val) {
        if(Pcm72Dok.isFieldOpcja5678())
            setInteger("Opcja5", val);
    }
    
    public int getOpcja5() {
        if(!Pcm72Dok.isFieldOpcja5678()) return 0;
        return getInteger("Opcja5");
    }

    public void setOpcja6(int val) {
        if(Pcm72Dok.isFieldOpcja5678())
            setInteger("Opcja6", val);
    }
    
    public int getOpcja6() {
        if(!Pcm72Dok.isFieldOpcja5678()) return 0;
        return getInteger("Opcja6");
    }

    public void setOpcja7(int val) {
        if(Pcm72Dok.isFieldOpcja5678())
            setInteger("Opcja7", val);
    }
    
    public int getOpcja7() {
        if(!Pcm72Dok.isFieldOpcja5678()) return 0;
        return getInteger("Opcja7");
    }

    public void setOpcja8(int val) {
        if(Pcm72Dok.isFieldOpcja5678())
            setInteger("Opcja8", val);
    }
    
    public int getOpcja8() {
        if(!Pcm72Dok.isFieldOpcja5678()) return 0;
        return getInteger("Opcja8");
    }

    public void setCenyZakBrutto(int val) {
        setInteger("CenyZakBrutto", val);
    }
    
    public int getCenyZakBrutto() {
        return getInteger("CenyZakBrutto");
    }

    public void setCenySpBrutto(int val) {
        setInteger("CenySpBrutto", val);
    }
    
    public int getCenySpBrutto() {
        return getInteger("CenySpBrutto");
    }

    public void setFormaPlat(int val) {
        setInteger("FormaPlat", val);
    }
    
    public int getFormaPlat() {
        return getInteger("FormaPlat");
    }

    public void setTerminPlat(int val) {
        setInteger("TerminPlat", val);
    }
    
    public int getTerminPlat() {
        return getInteger("TerminPlat");
    }

    public void setPoziomCen(int val) {
        setInteger("PoziomCen", val);
    }
    
    public int getPoziomCen() {
        return getInteger("PoziomCen");
    }

    public void setEksportFK(int val) {
        setInteger("EksportFK", val);
    }
    
    public int getEksportFK() {
        return getInteger("EksportFK");
    }

    public void setParam1(int val) {
        setInteger("Param1", val);
    }
    
    public int getParam1() {
        return getInteger("Param1");
    }

    public void setParam2(int val) {
        setInteger("Param2", val);
    }
    
    public int getParam2() {
        return getInteger("Param2");
    }

    public void setParam3(int val) {
        setInteger("Param3", val);
    }
    
    public int getParam3() {
        return getInteger("Param3");
    }

    public void setParam4(int val) {
        setInteger("Param4", val);
    }
    
    public int getParam4() {
        return getInteger("Param4");
    }
    
    public void setParam5(int val) {
        setInteger("Param5", val);
    }
    
    /**
     * Param5 and Param6 return Integer, so a missing value reaches the caller as null instead of
     * being unboxed.
     */
    public Integer getParam5() {
        return getInteger("Param5");
    }
    
    public void setParam6(int val) {
        setInteger("Param6", val);
    }
    
    public Integer getParam6() {
        return getInteger("Param6");
    }

    public void setData(IDateTime time) {
        setDate("Data", time);
    }
    
    public IDateTime getData() {
        return getDate("Data");
    }

    public void setDataDod(IDateTime time) {
        setDate("DataDod", time);
    }
    
    public IDateTime getDataDod() {
        return getDate("DataDod");
    }

    public void setDataPom(IDateTime time) {
        setDate("DataPom", time);
    }
    
    public IDateTime getDataPom() {
        return getDate("DataPom");
    }

    public void setRabatProc(INumber val) {
        setDecimal("RabatProc", val);
    }
    
    public INumber getRabatProc() {
        return getDecimal("RabatProc");
    }

    /**
     * The add methods pass the value to the base class's addDecimal for the named field instead of
     * replacing it.
     */
    public void addRabatProc(INumber val) {
        addDecimal("RabatProc", val);
    }
    
    public void setNetto(INumber val) {
        setDecimal("Netto", val);
    }
    
    public INumber getNetto() {
        return getDecimal("Netto");
    }

    public void addNetto(INumber val) {
        addDecimal("Netto", val);
    }
    
    public void setPodatek(INumber val) {
        setDecimal("Podatek", val);
    }
    
    public INumber getPodatek() {
        return getDecimal("Podatek");
    }

    public void addPodatek(INumber val) {
        addDecimal("Podatek", val);
    }
    
    public void setNettoUslugi(INumber val) {
        setDecimal("NettoUslugi", val);
    }
    
    public INumber getNettoUslugi() {
        return getDecimal("NettoUslugi");
    }

    public void addNettoUslugi(INumber val) {
        addDecimal("NettoUslugi", val);
    }
    
    public void setPodatekUslugi(INumber val) {
        setDecimal("PodatekUslugi", val);
    }
    
    public INumber getPodatekUslugi() {
        return getDecimal("PodatekUslugi");
    }

    public void addPodatekUslugi(INumber val) {
        addDecimal("PodatekUslugi", val);
    }
    
    public void setNettoDet(INumber val) {
        setDecimal("NettoDet", val);
    }
    
    public INumber getNettoDet() {
        return getDecimal("NettoDet");
    }

    public void addNettoDet(INumber val) {
        addDecimal("NettoDet", val);
    }
    
    public void setPodatekDet(INumber val) {
        setDecimal("PodatekDet", val);
    }
    
    public INumber getPodatekDet() {
        return getDecimal("PodatekDet");
    }

    public void addPodatekDet(INumber val) {
        addDecimal("PodatekDet", val);
    }
    
    public void setNettoDetUslugi(INumber val) {
        setDecimal("NettoDetUslugi", val);
    }
    
    public INumber getNettoDetUslugi() {
        return getDecimal("NettoDetUslugi");
    }

    public void addNettoDetUslugi(INumber val) {
        addDecimal("NettoDetUslugi", val);
    }
    
    public void setPodatekDetUslugi(INumber val) {
        setDecimal("PodatekDetUslugi", val);
    }
    
    public INumber getPodatekDetUslugi() {
        return getDecimal("PodatekDetUslugi");
    }

    public void addPodatekDetUslugi(INumber val) {
        addDecimal("PodatekDetUslugi", val);
    }
    
    public void setNettoMag(INumber val) {
        setDecimal("NettoMag", val);
    }
    
    public INumber getNettoMag() {
        return getDecimal("NettoMag");
    }

    public void addNettoMag(INumber val) {
        addDecimal("NettoMag", val);
    }
    
    public void setPodatekMag(INumber val) {
        setDecimal("PodatekMag", val);
    }
    
    public INumber getPodatekMag() {
        return getDecimal("PodatekMag");
    }

    public void addPodatekMag(INumber val) {
        addDecimal("PodatekMag", val);
    }
    
    public void setNettoMagUslugi(INumber val) {
        setDecimal("NettoMagUslugi", val);
    }
    
    public INumber getNettoMagUslugi() {
        return getDecimal("NettoMagUslugi");
    }

    public void addNettoMagUslugi(INumber val) {
        addDecimal("NettoMagUslugi", val);
    }
    
    public void setPodatekMagUslugi(INumber val) {
        setDecimal("PodatekMagUslugi", val);
    }
    
    public INumber getPodatekMagUslugi() {
        return getDecimal("PodatekMagUslugi");
    }

    public void addPodatekMagUslugi(INumber val) {
        addDecimal("PodatekMagUslugi", val);
    }
    
    public void setRazem(INumber val) {
        setDecimal("Razem", val);
    }
    
    public INumber getRazem() {
        return getDecimal("Razem");
    }

    public void addRazem(INumber val) {
        addDecimal("Razem", val);
    }
    
    public void setDoZaplaty(INumber val) {
        setDecimal("DoZaplaty", val);
    }
    
    public INumber getDoZaplaty() {
        return getDecimal("DoZaplaty");
    }

    public void addDoZaplaty(INumber val) {
        addDecimal("DoZaplaty", val);
    }
    
    public void setZaplacono(INumber val) {
        setDecimal("Zaplacono", val);
    }
    
    public INumber getZaplacono() {
        return getDecimal("Zaplacono");
    }

    public void addZaplacono(INumber val) {
        addDecimal("Zaplacono", val);
    }
    
    public void setKwota1(INumber val) {
        setDecimal("Kwota1", val);
    }
    
    public INumber getKwota1() {
        return getDecimal("Kwota1");
    }

    public void addKwota1(INumber val) {
        addDecimal("Kwota1", val);
    }
    
    public void setKwota2(INumber val) {
        setDecimal("Kwota2", val);
    }
    
    public INumber getKwota2() {
        return getDecimal("Kwota2");
    }

    public void addKwota2(INumber val) {
        addDecimal("Kwota2", val);
    }
    
    public void setKwota3(INumber val) {
        setDecimal("Kwota3", val);
    }
    
    public INumber getKwota3() {
        return getDecimal("Kwota3");
    }

    public void addKwota3(INumber val) {
        addDecimal("Kwota3", val);
    }
    
    public void setKwota4(INumber val) {
        setDecimal("Kwota4", val);
    }
    
    public INumber getKwota4() {
        return getDecimal("Kwota4");
    }

    public void addKwota4(INumber val) {
        addDecimal("Kwota4", val);
    }
    
    public void setKwota5(INumber val) {
        setDecimal("Kwota5", val);
    }
    
    public INumber getKwota5() {
        return getDecimal("Kwota5");
    }

    public void addKwota5(INumber val) {
        addDecimal("Kwota5", val);
    }
    
    public void setKwota6(INumber val) {
        setDecimal("Kwota6", val);
    }
    
    public INumber getKwota6() {
        return getDecimal("Kwota6");
    }

    public void addKwota6(INumber val) {
        addDecimal("Kwota6", val);
    }
    
    public void setKwota7(INumber val) {
        setDecimal("Kwota7", val);
    }
    
    public INumber getKwota7() {
        return getDecimal("Kwota7");
    }

    public void addKwota7(INumber val) {
        addDecimal("Kwota7", val);
    }
    
    public void setKwota8(INumber val) {
        setDecimal("Kwota8", val);
    }
    
    public INumber getKwota8() {
        return getDecimal("Kwota8");
    }

    public void addKwota8(INumber val) {
        addDecimal("Kwota8", val);
    }
    
    public void setKwota9(INumber val) {
        setDecimal("Kwota9", val);
    }
    
    public INumber getKwota9() {
        return getDecimal("Kwota9");
    }

    public void addKwota9(INumber val) {
        addDecimal("Kwota9", val);
    }
    
    public void setKwota10(INumber val) {
        setDecimal("Kwota10", val);
    }
    
    public INumber getKwota10() {
        return getDecimal("Kwota10");
    }

    public void addKwota10(INumber val) {
        addDecimal("Kwota10", val);
    }
    
    public void setKwota11(INumber val) {
        setDecimal("Kwota11", val);
    }
    
    public INumber getKwota11() {
        return getDecimal("Kwota11");
    }

    public void addKwota11(INumber val) {
        addDecimal("Kwota11", val);
    }
    
    public void setKwota12(INumber val) {
        setDecimal("Kwota12", val);
    }
    
    public INumber getKwota12() {
        return getDecimal("Kwota12");
    }
    
    /**
     * Each BigDecimal overload wraps its value in an INumber through TNumbersFactory and then
     * follows the same path as the INumber form.
     */
    public void setRabatProc(BigDecimal val) {
        setDecimal("RabatProc", TNumbersFactory.createNumber(val));
    }
    
    
    public void addRabatProc(BigDecimal val) {
        addDecimal("RabatProc", TNumbersFactory.createNumber(val));
    }
    
    public void setNetto(BigDecimal val) {
        setDecimal("Netto", TNumbersFactory.createNumber(val));
    }
    

    public void addNetto(BigDecimal val) {
        addDecimal("Netto", TNumbersFactory.createNumber(val));
    }
    
    public void setPodatek(BigDecimal val) {
        setDecimal("Podatek", TNumbersFactory.createNumber(val));
    }
    

    public void addPodatek(BigDecimal val) {
        addDecimal("Podatek", TNumbersFactory.createNumber(val));
    }
    
    public void setNettoUslugi(BigDecimal val) {
        setDecimal("NettoUslugi", TNumbersFactory.createNumber(val));
    }
    

    public void addNettoUslugi(BigDecimal val) {
        addDecimal("NettoUslugi", TNumbersFactory.createNumber(val));
    }
    
    public void setPodatekUslugi(BigDecimal val) {
        setDecimal("PodatekUslugi", TNumbersFactory.createNumber(val));
    }
    

    public void addPodatekUslugi(BigDecimal val) {
        addDecimal("PodatekUslugi", TNumbersFactory.createNumber(val));
    }
    
    public void setNettoDet(BigDecimal val) {
        setDecimal("NettoDet", TNumbersFactory.createNumber(val));
    }
    

    public void addNettoDet(BigDecimal val) {
        addDecimal("NettoDet", TNumbersFactory.createNumber(val));
    }
    
    public void setPodatekDet(BigDecimal val) {
        setDecimal("PodatekDet", TNumbersFactory.createNumber(val));
    }
    

    public void addPodatekDet(BigDecimal val) {
        addDecimal("PodatekDet", TNumbersFactory.createNumber(val));
    }
    
    public void setNettoDetUslugi(BigDecimal val) {
        setDecimal("NettoDetUslugi", TNumbersFactory.createNumber(val));
    }
    

    public void addNettoDetUslugi(BigDecimal val) {
        addDecimal("NettoDetUslugi", TNumbersFactory.createNumber(val));
    }
    
    public void setPodatekDetUslugi(BigDecimal val) {
        setDecimal("PodatekDetUslugi", TNumbersFactory.createNumber(val));
    }
    

    public void addPodatekDetUslugi(BigDecimal val) {
        addDecimal("PodatekDetUslugi", TNumbersFactory.createNumber(val));
    }
    
    public void setNettoMag(BigDecimal val) {
        setDecimal("NettoMag", TNumbersFactory.createNumber(val));
    }
    

    public void addNettoMag(BigDecimal val) {
        addDecimal("NettoMag", TNumbersFactory.createNumber(val));
    }
    
    public void setPodatekMag(BigDecimal val) {
        setDecimal("PodatekMag", TNumbersFactory.createNumber(val));
    }
    

    public void addPodatekMag(BigDecimal val) {
        addDecimal("PodatekMag", TNumbersFactory.createNumber(val));
    }
    
    public void setNettoMagUslugi(BigDecimal val) {
        setDecimal("NettoMagUslugi", TNumbersFactory.createNumber(val));
    }
    

    public void addNettoMagUslugi(BigDecimal val) {
        addDecimal("NettoMagUslugi", TNumbersFactory.createNumber(val));
    }
    
    public void setPodatekMagUslugi(BigDecimal val) {
        setDecimal("PodatekMagUslugi", TNumbersFactory.createNumber(val));
    }
    

    public void addPodatekMagUslugi(BigDecimal val) {
        addDecimal("PodatekMagUslugi", TNumbersFactory.createNumber(val));
    }
    
    public void setRazem(BigDecimal val) {
        setDecimal("Razem", TNumbersFactory.createNumber(val));
    }
    

    public void addRazem(BigDecimal val) {
        addDecimal("Razem", TNumbersFactory.createNumber(val));
    }
    
    public void setDoZaplaty(BigDecimal val) {
        setDecimal("DoZaplaty", TNumbersFactory.createNumber(val));
    }
    

    public void addDoZaplaty(BigDecimal val) {
        addDecimal("DoZaplaty", TNumbersFactory.createNumber(val));
    }
    
    public void setZaplacono(BigDecimal val) {
        setDecimal("Zaplacono", TNumbersFactory.createNumber(val));
    }
    

    public void addZaplacono(BigDecimal val) {
        addDecimal("Zaplacono", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota1(BigDecimal val) {
        setDecimal("Kwota1", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota1(BigDecimal val) {
        addDecimal("Kwota1", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota2(BigDecimal val) {
        setDecimal("Kwota2", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota2(BigDecimal val) {
        addDecimal("Kwota2", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota3(BigDecimal val) {
        setDecimal("Kwota3", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota3(BigDecimal val) {
        addDecimal("Kwota3", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota4(BigDecimal val) {
        setDecimal("Kwota4", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota4(BigDecimal val) {
        addDecimal("Kwota4", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota5(BigDecimal val) {
        setDecimal("Kwota5", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota5(BigDecimal val) {
        addDecimal("Kwota5", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota6(BigDecimal val) {
        setDecimal("Kwota6", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota6(BigDecimal val) {
        addDecimal("Kwota6", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota7(BigDecimal val) {
        setDecimal("Kwota7", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota7(BigDecimal val) {
        addDecimal("Kwota7", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota8(BigDecimal val) {
        setDecimal("Kwota8", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota8(BigDecimal val) {
        addDecimal("Kwota8", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota9(BigDecimal val) {
        setDecimal("Kwota9", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota9(BigDecimal val) {
        addDecimal("Kwota9", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota10(BigDecimal val) {
        setDecimal("Kwota10", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota10(BigDecimal val) {
        addDecimal("Kwota10", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota11(BigDecimal val) {
        setDecimal("Kwota11", TNumbersFactory.createNumber(val));
    }
    

    public void addKwota11(BigDecimal val) {
        addDecimal("Kwota11", TNumbersFactory.createNumber(val));
    }
    
    public void setKwota12(BigDecimal val) {
        setDecimal("Kwota12", TNumbersFactory.createNumber(val));
    }
    

    public void setWalId(Integer walId) {
        setInteger("WalId", walId);
    }
    
    public Integer getWalId() {
        return getInteger("WalId");
    }
    
    public void setKurs(INumber val) {
        setDecimal("Kurs", val);
    }
    
    
    public INumber getKurs() {
        return getDecimal("Kurs");
    }

    /**
     * Ignored when the CentrDokId column flag is false; the getter then returns null.
     */
    public void setCentrDokId(Integer id) {
        if(Pcm72Dok.locIsFieldCentrDokId)
            setInteger("CentrDokId", id);
    }
    
    public Integer getCentrDokId() {
        if(!Pcm72Dok.locIsFieldCentrDokId) return null;
        return getInteger("CentrDokId");
    }

    public void setNrkolejny(Integer id) {
        setInteger("Nrkolejny", id);
    }
    
    public Integer getNrkolejny() {
        return getInteger("NrKolejny");
    }

    public void setNrkolejnyMag(Integer id) {
        setInteger("NrkolejnyMag", id);
    }
    
    public Integer getNrkolejnyMag() {
        return getInteger("NrKolejnyMag");
    }

    public void addKwota12(BigDecimal val) {
        addDecimal("Kwota12", TNumbersFactory.createNumber(val));
    }
    
    /**
     * Zmiana uses the date-time accessors, while Data, DataDod and DataPom use the date ones.
     */
    public void setZmiana(IDateTime time) {
        setDateTime("Zmiana", time);
    }
    
    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }
    
    public void setZmianaPkt(IDateTime time) {        
        if(Pcm72Dok.locIsFieldZmianaPkt)
            setDateTime("ZmianaPkt", time);
    }
    
    /**
     * When the column is absent, a new value from TDateTimeFactory.createDateTime() is returned
     * instead of null.
     */
    public IDateTime getZmianaPkt() {
        if(!Pcm72Dok.locIsFieldZmianaPkt) return TDateTimeFactory.createDateTime();
        return getDateTime("ZmianaPkt");
    }

    /**
     * These three integers are the only values a new record starts with; updateStructure takes
     * every other field from this structure.
     */
    private static UdrStruct getStandartValue() {        
        TBasicUdrStruct locUdr = new TBasicUdrStruct();        
        locUdr.addIntegerValue("Aktywny", 1);                
        locUdr.addIntegerValue("CenySpBrutto", 1);  
        locUdr.addIntegerValue("PoziomCen", 1);  
        
        return locUdr;
    }    
        
    /**
     * Resets the working fields. The three dates get createDateTime() cut to the date, and TypDok,
     * the options, the params and the amounts through Kwota10 become 0. CenySpBrutto and PoziomCen
     * become 0 rather than their constructor default of 1. Identifiers, NrDok, Aktywny, WalId,
     * Kurs, Kwota11, Kwota12 and the Zmiana stamps are left unchanged.
     */
    public void wyczysc() throws Exception {
	
        setData(TDateTimeFactory.createDateTime().asDateOnly());
        setDataDod(TDateTimeFactory.createDateTime().asDateOnly());
        setDataPom(TDateTimeFactory.createDateTime().asDateOnly());

        setTypDok(0);

        setOpcja1(0);
        setOpcja2(0);
        setOpcja3(0);
        setOpcja4(0);
        setCenyZakBrutto(0);
        setCenySpBrutto(0);
        setFormaPlat(0);
        setTerminPlat(0);
        setPoziomCen(0);
        setEksportFK(0);

        setParam1(0);
        setParam2(0);
        setParam3(0);
        setParam4(0);
        setParam5(0);
        setParam6(0);

        setRabatProc(BigDecimal.ZERO);
        setNetto(BigDecimal.ZERO);
        setPodatek(BigDecimal.ZERO);
        setNettoUslugi(BigDecimal.ZERO);
        setPodatekUslugi(BigDecimal.ZERO);
        setNettoDet(BigDecimal.ZERO);
        setPodatekDet(BigDecimal.ZERO);
        setNettoDetUslugi(BigDecimal.ZERO);
        setPodatekDetUslugi(BigDecimal.ZERO);
        setNettoMag(BigDecimal.ZERO);
        setPodatekMag(BigDecimal.ZERO);
        setNettoMagUslugi(BigDecimal.ZERO);
        setPodatekMagUslugi(BigDecimal.ZERO);
        setRazem(BigDecimal.ZERO);
        setDoZaplaty(BigDecimal.ZERO);
        setZaplacono(BigDecimal.ZERO);
        setKwota1(BigDecimal.ZERO);
        setKwota2(BigDecimal.ZERO);
        setKwota3(BigDecimal.ZERO);
        setKwota4(BigDecimal.ZERO);
        setKwota5(BigDecimal.ZERO);
        setKwota6(BigDecimal.ZERO);
        setKwota7(BigDecimal.ZERO);
        setKwota8(BigDecimal.ZERO);
        setKwota9(BigDecimal.ZERO);
        setKwota10(BigDecimal.ZERO);    
        
        // These go through the guarded setters, so they do nothing when the Opcja5 to Opcja8
        // columns are missing.
        setOpcja5(0);
        setOpcja6(0);
        setOpcja7(0);
        setOpcja8(0);
    }
    
    /**
     * Replaces the element map with a new HashMap, registers each Dok column from the structure,
     * and adds the optional columns only when their flags are set. It ends with the base class's
     * setChangeFlag, after every element is in place.
     */
    protected void updateStructure(UdrStruct structure) {

        elements = new HashMap<>();

        // NrDok is the one name uppercased explicitly here.
        putString("NrDok".toUpperCase(), structure);
        putDate("Data", structure);
        putDate("DataDod", structure);
        putDate("DataPom", structure);
        putInteger("DokId", structure);
        // The trailing false is passed for most columns but not for DokId, Param5, Param6,
        // Kwota11, Kwota12, WalId, Kurs and NrKolejny; its effect lies in the base-class put
        // helpers.
        putInteger("UzId", structure,false);
        putInteger("MagId", structure,false);
        putInteger("TypDok", structure,false);
        putInteger("KolejnyWDniu", structure,false);
        putInteger("Aktywny", structure,false);
        
        putInteger("Opcja1", structure,false);
        putInteger("Opcja2", structure,false);
        putInteger("Opcja3", structure,false);
        putInteger("Opcja4", structure,false);
        putInteger("CenyZakBrutto", structure,false);
        putInteger("CenySpBrutto", structure,false);
        putInteger("FormaPlat", structure,false);
        putInteger("TerminPlat", structure,false);
        putInteger("PoziomCen", structure,false);
        putInteger("EksportFK", structure,false);

        putInteger("Param1", structure,false);
        putInteger("Param2", structure,false);
        putInteger("Param3", structure,false);
        putInteger("Param4", structure,false);
        putInteger("Param5", structure);
        putInteger("Param6", structure);
        
        putDecimal("RabatProc", structure,false);
        putDecimal("Netto", structure,false);
        putDecimal("Podatek", structure,false);
        putDecimal("NettoUslugi", structure,false);
        putDecimal("PodatekUslugi", structure,false);
        putDecimal("NettoDet", structure,false);
        putDecimal("PodatekDet", structure,false);
        putDecimal("NettoDetUslugi", structure,false);
        putDecimal("PodatekDetUslugi", structure,false);
        putDecimal("NettoMag", structure,false);
        putDecimal("PodatekMag", structure,false);
        putDecimal("NettoMagUslugi", structure,false);
        putDecimal("PodatekMagUslugi", structure,false);
        putDecimal("Razem", structure,false);
        putDecimal("DoZaplaty", structure,false);
        putDecimal("Zaplacono", structure,false);
        putDecimal("Kwota1", structure,false);
        putDecimal("Kwota2", structure,false);
        putDecimal("Kwota3", structure,false);
        putDecimal("Kwota4", structure,false);
        putDecimal("Kwota5", structure,false);
        putDecimal("Kwota6", structure,false);
        putDecimal("Kwota7", structure,false);
        putDecimal("Kwota8", structure,false);
        putDecimal("Kwota9", structure,false);
        putDecimal("Kwota10", structure,false);
        putDecimal("Kwota11", structure);
        putDecimal("Kwota12", structure);
        
	putInteger("WalId", structure);
	putDecimal("Kurs", structure);

	putInteger("NrKolejny", structure);
	putInteger("NrKolejnyMag", structure);			        
        putDateTime("Zmiana", structure);
        
        // Optional columns are registered only when their flag is set, so toUdr and
        // copyFromSklepDok never name a column the table lacks.
        if(Pcm72Dok.locIsFieldCentrDokId)
            putInteger("CentrDokId", structure);
        
        if(Pcm72Dok.locIsFieldZmianaPkt)
            putDateTime("ZmianaPkt", structure, true);
        
        if(Pcm72Dok.locIsFieldOpcja5678) {
            putInteger("Opcja5", structure);
            putInteger("Opcja6", structure);
            putInteger("Opcja7", structure);
            putInteger("Opcja8", structure);
        }
        
        super.setChangeFlag();            
    }
    
    /**
     * Persists the record with SQL built by the base class. With check, it looks for an existing
     * row with this DokId and updates it when found or inserts otherwise; without check, it always
     * inserts. On MS SQL Server each insert is prefixed with the text from prepareIdentityInsert.
     */
    public void store(boolean check, ISqlDbResource sqlResource, boolean closeResource) throws ESqlDbException {

        try {            
            
            if(check) {
                // The same key parameters serve both the existence query and the update.
                ArrayList nParams = prepareParams(true, idFlds);

                String sqlBuffer = "select DokId from " + tblName + " where DokId = :dDokId";

                boolean isExist = false;
                if(TSqlDbNamedFactory.readStructOrNullWithRowConv(
                        sqlResource,
                        sqlBuffer,
                        nParams,
                        null,
                        false)
                        != null) isExist = true;

                if(isExist) {
                    
                    String sqlIn = prepareUpdateSql(true,tblName, idFlds, getdatetab);
                    
                    TSqlDbNamedFactory.write(sqlResource, sqlIn, nParams, "", false);
                    
                } else {
                    
                    ArrayList nParamsIN = prepareParams(false);
                                        
                    String sqlInIdentity = "";
                    if(sqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        sqlInIdentity = prepareIdentityInsert(tblName,idFlds,true);
                    }                                        
                    String sqlIn = sqlInIdentity +
                    		prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);                    

                    int kol = TSqlDbNamedFactory.write(sqlResource, sqlIn, nParamsIN, 
                    		sqlResource.getLastAddedIdSql(), false);
                    // -1 means no key came back. Otherwise the key is stored only when dokid is 0:
                    // with dokid 0 and 4711 returned it becomes 4711, while a record already
                    // holding 50 keeps 50.
                    if(kol != -1) {
                        if(getDokid() == 0) setDokid(kol);
                    }                    
                }
            
            } else {
                ArrayList nParamsIN = prepareParams(false);
                String sqlInIdentity = "";
                if(sqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                     sqlInIdentity = prepareIdentityInsert(tblName,idFlds,true);
                }                    
                
                String sqlIn = sqlInIdentity + 
                		prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                
                int kol = TSqlDbNamedFactory.write(sqlResource, sqlIn, nParamsIN, 
                		sqlResource.getLastAddedIdSql(), false);
                if(kol != -1) {
                    if(getDokid() == 0) setDokid(kol);
                }                
            }     
            // Reached only when no step threw, so flags stay set after a failure and the changes
            // can be written again.
            clearChangeFlag();
            
        } finally {
            if(closeResource) sqlResource.release();
        }        
    }

    /**
     * Looks the element up by the uppercased name; a name with no element raises
     * NullPointerException.
     */
    public Object getFieldValue(String fldName) {
        return elements.get(fldName.toUpperCase()).getValue();
    }

    /**
     * Stamps ZmianaPkt with the database's getdate() for one document. Errors are printed rather
     * than thrown, so a caller cannot tell whether the update happened.
     */
    public static void updateZmianaPkt(ISqlDbResource sqlResourceStart, int dokid, boolean closeresource) {
        
        try {
                             
            String sqlBufzm = " UPDATE Dok SET ZmianaPkt=getdate() WHERE Dokid =:dDokId ";

            ArrayList nParamsVL = TSqlDbNamedFactory.createEmptyParamList();
            nParamsVL.add(TSqlDbNamedFactory.createParam("dDokId", dokid));
            
            TSqlDbNamedFactory.write(sqlResourceStart, sqlBufzm, nParamsVL, "", false);
            
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
       
        } finally {
            if(closeresource) sqlResourceStart.release();
        }
    }

    public static boolean isFieldOpcja5678() {
        return locIsFieldOpcja5678;
    }

    /**
     * Returns the highest DokId in Dok. On an empty table MAX still yields one row, holding NULL.
     */
    public static int wczytajMaxDokid (ISqlDbResource sqlResourceStart) throws ESqlDbException, UdrException {

        UdrStruct reqRS1 = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResourceStart,
                "SELECT MAX(dokid) AS maxDokid FROM Dok ",
                TSqlDbNamedFactory.createEmptyParamList(), null, false);

        return reqRS1.getFieldIntegerValue("maxDokid");
    }
}
