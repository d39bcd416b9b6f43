/*
 * Stores and reads configuration parameters kept as rows of ParamGroup, ParamName, Ordinal and
 * ParamValue. A long value is split into 255-character pieces numbered by Ordinal, and
 * TGroupParamsVerticalConverter rebuilds it on read by merging consecutive rows with the same
 * group and name. Write paths delete a parameter's rows and insert the pieces again; some do this
 * inside a transaction opened by locStartTransaction and ended by locCommitTransaction or
 * locRollbackTransaction. Document description lists and document number formats are stored as
 * parameters in their own groups. Config rows can also be synchronized from one database to
 * another by last-update time, and many methods release the passed resource in finally when their
 * release flag is set.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibConfigTable {
    /**
     * Positional query for rows changed after the bound time. The SUBSTRING test drops every group
     * whose name begins with three underscores, so such groups are never picked up for copying.
     */
    private static String selectConfigsWithLastUpdate = "SELECT * FROM Config WHERE LastUpdate > ? AND SUBSTRING(ParamGroup,1,3)!='___' ";
    /**
     * Named-parameter variant over PosConfigParam for a single POS group. The rows come back
     * sorted by group and name.
     */
    private static String selectConfigsWithLastUpdateForPosGroup = "SELECT * FROM PosConfigParam pcp WHERE pcp.LastUpdate > :lastUpdate "
            + "AND pcp.PosGroupId = :posGroupId "
            + "ORDER BY pcp.ParamGroup, pcp.ParamName";
    /**
     * Has no filter and no sort, so it returns every row, including the three-underscore groups;
     * configReadAll uses it as is.
     */
    private static String selectAllConfigs = "SELECT * FROM Config ";
    
    public static final String GROUPNAME_PCM = "_pcm";
    /**
     * Group that holds the parameters named by the Param enum; readMMParams and
     * readMMDocumentsParams bind this value as the group.
     */
    public static final String GROUPNAME_MM = "_mm";
    public static final String GROUPNAME_PCLoyaltyService = "PCLoyaltyService";
    public static final String GROUPNAME_MPlatformService = "MplatformLoyaltyService";

    /**
     * Translates a parameter name from the older naming into the matching Param constant name,
     * ignoring case. For example, "zakupykwotybrutto" yields "typeOfEnteredPurchaseAmount". Any
     * name not in the chain returns the empty string, so callers must treat "" as "no mapping". A
     * null argument throws NullPointerException at the first comparison.
     */
    public static String convertPCMParamNameToMM(String paramPCMName) {
        String result = "";
        if (paramPCMName.equalsIgnoreCase("ZakupyVatDetalicznyOdWartosci")) {
            result = Param.vatInRetailPriceCalculatedType.toString();
        } else if (paramPCMName.equalsIgnoreCase("ZakupyVatDetalicznyOdBrutto")) {
            result = Param.vatInRetailPriceCalculatedFrom.toString();
        } else if (paramPCMName.equalsIgnoreCase("CenaDetNaZwIRozbZDostawy")) {
            result = Param.retailPriceInItemOnReturnAndDiscrepancy.toString();
        } else if (paramPCMName.equalsIgnoreCase("ZakupyAktualizacjaCenSprzedazy")) {
            result = Param.updateOfRetailPriceByDeliveries.toString();
        } else if (paramPCMName.equalsIgnoreCase("ZakupyAktualizacjaCenZakupu")) {
            result = Param.updateOfPurchasePriceByDeliveries.toString();
        } else if (paramPCMName.equalsIgnoreCase("ZakupyKwotyBrutto")) {
            result = Param.typeOfEnteredPurchaseAmount.toString();
        } else if (paramPCMName.equalsIgnoreCase("KorDostAnalizaJuzWpisanych")) {
            result = Param.analyzeExistsDocumentsOnDiscrepancyAndReturn.toString();
        } else if (paramPCMName.equalsIgnoreCase("SprzedazPodatekOdBrutto")) {
            result = Param.vatOnDocumentSaleCalculatedFrom.toString();
        } else if (paramPCMName.equalsIgnoreCase("SupportProductSerialNumbers")) {
            result = Param.supportProductSerialNumbers.toString();
        } else if (paramPCMName.equalsIgnoreCase("DostawyWDrodze")) {
            result = Param.deliveryInTransit.toString();
        } else if (paramPCMName.equalsIgnoreCase("WyszukiwaniePoNrPartiiDrukFisk")) {
            result = Param.findProductByLotNumberOnTheReceipt.toString();
        } else if (paramPCMName.equalsIgnoreCase("WyszukiwaniePoNrPartiiPozostDokRozch")) {
            result = Param.findProductByLotNumberOnTheOtherDocuments.toString();
        } else if (paramPCMName.equalsIgnoreCase("CentralaDlaMinimarketa")) {
            result = Param.headOfficeMiniMarket.toString();
        } else if (paramPCMName.equalsIgnoreCase("ZakupyEdycjaIloscWZgrzewceNaPozycji")) {
            result = Param.editableMultiplierOnItem.toString();
        }
        return result;
    }

    /**
     * Adds the sort by group, name and ordinal to the unfiltered query, so the pieces of each
     * parameter arrive together and in write order.
     */
    private static String getSelectAllConfigsOrderByParamGroupParamNameOrdinal() {
        return selectAllConfigs + " ORDER BY ParamGroup,ParamName,Ordinal ";
    }
    
    /**
     * The table name comes from the caller and is spliced into the SQL text. Positional parameter
     * 1 is the group and 2 is the name. Ordering by ordinal lets the pieces join back in the order
     * they were written.
     */
    private static String selectParam(String tabParams)
    {
      return "SELECT * FROM "+tabParams+" WHERE ParamGroup = ?  AND ParamName=? order by ordinal";
    }
    /**
     * Builds one named placeholder per requested group; for example, iParGroup 3 gives "in
     * (:dParGroup0,:dParGroup1,:dParGroup2)". readParams binds its values under exactly these
     * names. The sort keeps each parameter's pieces adjacent, as the vertical converter needs.
     */
    private static String selectParams(String tabParams,int iParGroup)
    {
      String query="select ParamGroup, ParamName, ParamValue, Ordinal from "+tabParams+" where ParamGroup in (";
      for ( int ixPar=0;ixPar<iParGroup; ixPar++ ) {
          if(ixPar>0) query+=",";
          query+=":dParGroup"+ixPar;
      }
      query+=") Order by ParamGroup, ParamName, Ordinal";
      return query;
    }

    /**
     * Reads every parameter of one group. The sort places each parameter's pieces next to each
     * other and in ordinal order, so they can be merged.
     */
    private static String selectParamGroupQuery(String tabParams)
    {
        return "SELECT * FROM "+tabParams+" WHERE ParamGroup= ?  ORDER BY ParamGroup,ParamName,Ordinal";
    }

    /**
     * Inserts one piece. LastUpdate is set by the database server's getDate() instead of a bound
     * value, unlike writeConfigList, which copies the time from the source row.
     */
    private static String insertNewParamQuery(String tabParams)
    {
        return "INSERT INTO "+tabParams+"(ParamGroup, ParamName, Ordinal, ParamValue, LastUpdate) VALUES(?,?,?,?,getDate())";
    }

    /**
     * Removes all pieces of one parameter, because every ordinal of that parameter shares the same
     * group and name.
     */
    private static String deleteParamQuery(String tabParams)
    {
        return "DELETE FROM "+tabParams+" WHERE ParamGroup= ? AND ParamName= ? ";
    }

    /**
     * Parameter 2 is used as a LIKE pattern; paramValueDeleteByMask appends the percent sign
     * before binding it.
     */
    private static String deleteParamByMaskQuery(String tabParams)
    {
        return "DELETE FROM "+tabParams+" WHERE ParamGroup= ? AND ParamName like ? ";
    }

    /**
     * Uses the named placeholder groupName, so the statement must be run through
     * TSqlDbNamedFactory rather than the positional factory.
     */
    private static String deleteParamsByGroup(String tabParams)
    {
        return "DELETE FROM "+tabParams+" where ParamGroup =:groupName";
    }    
    /*
      Funkcja czyta parametry konfiguracyjne  nalezce do wskazanej grupy i bazy list z nimi w postaci [ixParam].u_Value i [ixParam].u_Name
    */
    public static UdrClosableIterator readParamGroup( ISqlDbResource dbResource, String strDbSchema, String aParamGroup ) throws ESqlDbException
    {
      // Passes true as the release argument whatever the caller wants, and returns the open
      // iterator, which the caller must close. Each entry covers one parameter, with its pieces
      // joined in ordinal order.
      UdrClosableIterator  udrIter = TSqlDbFactory.readIteratorWithVertConv(
                                                                  dbResource,
                                                                  selectParamGroupQuery( strDbSchema ),
                                                                  TSqlDbFactory.createOneStringParamList(aParamGroup),
                                                                  new TGroupParamsVerticalConverter(),
                                                                  true );
      return udrIter;
    }    
    /*
      Funkcja czyta wartosc wskazanego parametru konfiguracyjnego z wskazanej grupy i zwraca jego wartosc
    */
    public static String readParam( ISqlDbResource dbResource, String strDbSchema, String aParamGroup, String aParamName, boolean aReleaseResource ) throws ESqlDbException, UdrException
    {
      // Binds group and name positionally and concatenates the merged value of every entry.
      // Normally there is one entry, so this is just the full value rebuilt from its pieces: "abc"
      // at ordinal 0 and "def" at ordinal 1 give "abcdef". With no rows the result is "", so a
      // missing parameter and an empty one look alike here.
      ArrayList queryParams=new ArrayList<>();
      queryParams.add(TSqlDbFactory.createParam(1, aParamGroup));
      queryParams.add(TSqlDbFactory.createParam(2, aParamName));
      
      UdrClosableIterator  udrIter = TSqlDbFactory.readIteratorWithVertConv(
                                                                  dbResource,
                                                                  selectParam( strDbSchema ),
                                                                  queryParams,
                                                                  new TGroupParamsVerticalConverter(),
                                                                  aReleaseResource );
      StringBuilder fullValue=new StringBuilder("");
      while ( udrIter.next() ) {
          UdrStruct currEntry=udrIter.getCurrentValue();
          fullValue.append(currEntry.getFieldStringValue("value"));
      }
      // The iterator is closed before returning, so callers receive only the finished string.
      udrIter.close();
      return fullValue.toString();
    }

    /**
     * Returns an iterator with one merged entry per parameter across all the requested groups; the
     * caller must close it. Any Throwable while building or opening the query, unchecked ones
     * included, is wrapped in a plain Exception whose message carries the controller description.
     */
    public static UdrClosableIterator readParams  ( ISqlDbResource aconn, 
                                                    String         strDbSchema, 
                                                    String[]       aparGroup, 
                                                    boolean        aIsReleaseConnection ) throws Exception{

        try {
            String selectQuery = selectParams( strDbSchema, aparGroup.length);
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
            // Each name must match a placeholder that selectParams generated, so index ixPar binds
            // dParGroup followed by ixPar.
            for (int ixPar = 0; ixPar < aparGroup.length; ixPar++) {
                parList.add(TSqlDbNamedFactory.createParam("dParGroup" + ixPar, aparGroup[ixPar]));
            }

           return  TSqlDbNamedFactory.readIteratorWithVertConv( aconn, 
                                                                selectQuery, 
                                                                parList, 
                                                                new TGroupParamsVerticalConverter(), 
                                                                aIsReleaseConnection );

        } catch ( Throwable eBleg) {
            throw new Exception("[PosPremium:TDbLibPosConfig:configValuesRead]"+aconn.getDbControllerDescription()+" Wystąpił błąd przy odczycie wartości parametrów ",eBleg);            
        }
    }

    /*
      Funkcja czyta wartosc wskazanego parametru konfiguracyjnego z wskazanej grupy i zwraca jego wartosc, oraz zwraca ze jest blad gdy dane nie istnieja
    */
    public static String  readParamWithExceptionIfNoneData( ISqlDbResource dbResource, String strDbSchema, String aParamGroup, String aParamName, boolean aReleaseResource ) throws ESqlDbException, UdrException
    {
      // Same read as readParam, but counts the merged entries. Zero entries means no row exists
      // for the group and name, and that raises ESqlDbException. A parameter that exists with an
      // empty value still returns "", so this method tells missing apart from empty.
      ArrayList queryParams=new ArrayList<>();
      queryParams.add(TSqlDbFactory.createParam(1, aParamGroup));
      queryParams.add(TSqlDbFactory.createParam(2, aParamName));

      UdrClosableIterator  udrIter = TSqlDbFactory.readIteratorWithVertConv(
                                                                  dbResource,
                                                                  selectParam( strDbSchema ),
                                                                  queryParams,
                                                                  new TGroupParamsVerticalConverter(),
                                                                  aReleaseResource );
      StringBuilder fullValue=new StringBuilder("");
      int iRows = 0;
      while ( udrIter.next() ) {
          iRows++;
          UdrStruct currEntry=udrIter.getCurrentValue();
          fullValue.append(currEntry.getFieldStringValue("value"));
      }
      udrIter.close();
      // The iterator is already closed here, so throwing does not leave it open.
      if(iRows==0) throw new ESqlDbException("Brak danych w bazie dla parametru: "+aParamName+" i sekcji: "+aParamGroup) ;
      return fullValue.toString();
    }
    
    /*
      Procedura zapisuje wartosc wskazanego parametru konfiguracyjnego w wskazanej grupie.
    */
public static void paramWrite( ISqlDbResource dbResource, String strDbSchema, String aParamGroup, String aParamName, String aParamValue ) throws ESqlDbException
{
      // Replaces a parameter: its old rows are deleted, then the value is cut into pieces of up to
      // 255 characters and inserted with ordinals 0, 1, 2 and so on. A 600-character value becomes
      // pieces of 255, 255 and 90 characters at ordinals 0, 1 and 2. An empty value leaves no
      // rows, so readParam then returns "". No transaction is started here.
      int ixVal = 0;
      // False is passed as the last argument, the slot where other methods pass their release
      // flag, so the resource stays open for the inserts that follow.
      deleteParam(dbResource, strDbSchema, aParamGroup, aParamName,false);
      String actParamValue = aParamValue;

      while ( actParamValue.length() > 0 ) {
        String cutFromParamValue="";
        // A value longer than 255 characters is cut at 255 and the rest is handled on the next
        // pass; the last piece takes whatever remains.
        if( actParamValue.length()>255 ){
           cutFromParamValue=actParamValue.substring(0,255);
           actParamValue=actParamValue.substring(255);
        } else {
           cutFromParamValue=actParamValue.substring(0);
           actParamValue="";
        }

      ArrayList queryParams=new ArrayList<>();
      queryParams.add(TSqlDbFactory.createParam(1, aParamGroup));
      queryParams.add(TSqlDbFactory.createParam(2, aParamName));
      queryParams.add(TSqlDbFactory.createParam(3, ixVal));
      queryParams.add(TSqlDbFactory.createParam(4, cutFromParamValue));
      TSqlDbFactory.write(dbResource, insertNewParamQuery(strDbSchema), queryParams,"",false);
      // The ordinal rises by one per piece, so the read queries, which sort by ordinal, rebuild
      // the pieces in order.
      ixVal++;
      }

}
/**
 * Inserts the pieces exactly as paramWrite does but removes nothing first, so the caller must
 * clear the parameter's rows beforehand. Any old rows left in place would be merged with the new
 * pieces by the read converter. docDescriptionsWrite clears them with deleteDocDescription.
 */
public static void paramWriteWithoutDeleting( ISqlDbResource dbResource, String strDbSchema, String aParamGroup, String aParamName, String aParamValue ) throws ESqlDbException
{
      int ixVal = 0;
      String actParamValue = aParamValue;

      while ( actParamValue.length() > 0 ) {
        String cutFromParamValue="";
        if( actParamValue.length()>255 ){
           cutFromParamValue=actParamValue.substring(0,255);
           actParamValue=actParamValue.substring(255);
        } else {
           cutFromParamValue=actParamValue.substring(0);
           actParamValue="";
        }

      ArrayList queryParams=new ArrayList<>();
      queryParams.add(TSqlDbFactory.createParam(1, aParamGroup));
      queryParams.add(TSqlDbFactory.createParam(2, aParamName));
      queryParams.add(TSqlDbFactory.createParam(3, ixVal));
      queryParams.add(TSqlDbFactory.createParam(4, cutFromParamValue));
      TSqlDbFactory.write(dbResource, insertNewParamQuery(strDbSchema), queryParams,"",false);
      ixVal++;
      }
}
/**
 * Maps the single column aliased Date in getDatabaseTime's query to output position 0 as a DATE
 * field, so the resulting struct can be read with getFieldDateValue("Date").
 */
private static class DateConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap acolumnMap) {
        UdrColumnMap currentColumnMap = UdrFactory.createColumnMap();
        currentColumnMap.put("Date", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
        return currentColumnMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap acolumnMap, Object[] arow) {
        Object[] currentRow = new Object[1];
        UdrColumnMapItem colitem;
        colitem = acolumnMap.get("Date");
        currentRow[0] = arow[colitem.getColumnNumber()];
        return currentRow;
    }
}
// Metoda zwraca aktualny czas serwera bazy danych
public static IDateTime getDatabaseTime(ISqlDbResource aconn, boolean aIsReleaseConnection) throws ESqlDbException, UdrException {
    // Takes the current time from the database server through getDate() rather than from the local
    // clock, and wraps it with TDateTimeFactory. The read passes false as its release argument, so
    // release is decided only in finally. Finally runs on success and on failure and skips a null
    // resource.
    try {
        return  TDateTimeFactory.createDateTime( TSqlDbNamedFactory.readStructWithRowConv(  aconn, 
                                                                "select getDate() as Date",
                                                                TSqlDbNamedFactory.createEmptyParamList(),
                                                                new DateConverter(), 
                                                                "", 
                                                                false).getFieldDateValue("Date"));
        }
        finally{
            if (aIsReleaseConnection)   
                if(aconn!=null)
                    aconn.release();
        }
}
//Zapis parametru z podzialem na mniejsze czesci w ramach jednej transakcji
public static void paramWriteSaveMethod( ISqlDbResource dbResource, String strDbSchema, String aParamGroup, String aParamName, String aParamValue, boolean aIsReleaseConnection ) throws ESqlDbException
{
       
    // Replaces a parameter inside one transaction: delete, one insert per piece, then commit; on a
    // transaction or database error it rolls back and rethrows wrapped. A value of at most 255
    // characters is written as one piece, so even an empty value leaves one row at ordinal 0
    // holding "", unlike paramWrite, which writes none. Longer values are cut by TTools.split with
    // 255 as the size.
    try{
    locStartTransaction(dbResource);
    deleteParam( dbResource, strDbSchema, aParamGroup, aParamName,false);
    String insQuery=insertNewParamQuery( strDbSchema );
    
    //Podzielenie parametru na mniejsze czesci i tworzenie ich w postaci tablicy                       
    String[] paramPartsTable=new String[1];                        
    if(aParamValue.length()>255) paramPartsTable=TTools.split(aParamValue, 255); else paramPartsTable[0]=aParamValue;                    
    // One list is reused for every piece and cleared after each write, so each insert receives
    // exactly four positional parameters.
    ArrayList queryParams = new ArrayList(4);
    for (int ixVal=0;ixVal<paramPartsTable.length;ixVal++){                                                
        queryParams.add(TSqlDbFactory.createParam(1, aParamGroup));
        queryParams.add(TSqlDbFactory.createParam(2, aParamName));
        queryParams.add(TSqlDbFactory.createParam(3, ixVal));
        queryParams.add(TSqlDbFactory.createParam(4, paramPartsTable[ixVal]));
        TSqlDbFactory.write(dbResource, insQuery, queryParams,"",false);
        queryParams.clear();                            
        }
    // The commit comes only after every piece is written, so a failing insert also rolls back the
    // delete.
    locCommitTransaction(dbResource);                    
    }
    catch(SqlDbNoneTransactionException ne){
        locRollbackTransaction(dbResource);   
        throw new ESqlDbException("Zapis parametru do tabeli konfiguracji",ne);
    }
    catch(ESqlDbException dbe){
        locRollbackTransaction(dbResource); 
        throw new ESqlDbException("Zapis parametru do tabeli konfiguracji",dbe);
    }    
    finally{
            // Runs whether or not the write failed, so with the flag set the resource is released
            // even after a rollback.
            if(aIsReleaseConnection) dbResource.release();
    }
}

    /**
     * Metoda ta sluzy do wstawiania do bazy czesci parametru przy uzyciu zapisu wsadowego
     */
    public static void paramWriteBatchMethod(   ISqlDbResource aresStela,
                                                String         atabParams,
                                                String         aParamGroup,
                                                String         aParamName,
                                                String         aParamValue,
                                                boolean        aIsReleaseConnection) throws ESqlDbException {
        // Replaces a parameter in a transaction, as paramWriteSaveMethod does, but sends all
        // inserts together through TSqlDbFactory.writeBatch, with one four-parameter list per
        // piece, instead of one write call per piece. An empty value still produces one piece and
        // therefore one row.
        try {
            locStartTransaction(aresStela);

            deleteParam(aresStela, atabParams, aParamGroup, aParamName, false);

            String insQuery = insertNewParamQuery(atabParams);

            //Podzielenie parametru na mniejsze czesci i tworzenie ich w postaci tablicy                       
            String[] paramPartsTable = new String[1];
            if (aParamValue.length() > 255) {
                paramPartsTable = TTools.split(aParamValue, 255);
            } else {
                paramPartsTable[0] = aParamValue;
            }
            // One slot per piece; indexQueryParams advances together with ixVal, so slot k holds
            // the parameters for ordinal k.
            ArrayList[] queryParams = new ArrayList[paramPartsTable.length];                      

            int indexQueryParams = 0;
            for (int ixVal = 0; ixVal < paramPartsTable.length; ixVal++,indexQueryParams++) {
                ArrayList lParams=new ArrayList(4);
                lParams.add(TSqlDbFactory.createParam(1, aParamGroup));
                lParams.add(TSqlDbFactory.createParam(2, aParamName));
                lParams.add(TSqlDbFactory.createParam(3, ixVal));
                lParams.add(TSqlDbFactory.createParam(4, paramPartsTable[ixVal]));
                queryParams[indexQueryParams]=lParams;                 
            }
            // All inserts go in one batch call; passing false leaves the resource open for the
            // commit that follows.
            TSqlDbFactory.writeBatch(aresStela, insQuery, queryParams,false);
            locCommitTransaction(aresStela);

        }
        catch (SqlDbNoneTransactionException ne) {
            locRollbackTransaction(aresStela);
            throw new ESqlDbException("Zapis parametru do tabeli konfiguracji", ne);
        } catch (ESqlDbException dbe) {
            locRollbackTransaction(aresStela);
            throw new ESqlDbException("Zapis parametru do tabeli konfiguracji", dbe);
        } finally {
            if (aIsReleaseConnection) {
                aresStela.release();
            }
        }
    }    
    
/**
 * Removes every piece of the named parameter by exact group and name. actDbResource is forwarded
 * as the last argument of TSqlDbFactory.write, where the other methods pass their release flag.
 */
public static void deleteParam(ISqlDbResource dbResource, String strDbSchema, String aParamGroup, String aParamName,boolean actDbResource) throws ESqlDbException
{
        ArrayList queryParams=new ArrayList<>();
        queryParams.add(TSqlDbFactory.createParam(1, aParamGroup));
        queryParams.add(TSqlDbFactory.createParam(2, aParamName));
        TSqlDbFactory.write(dbResource, deleteParamQuery(strDbSchema), queryParams,"",actDbResource);
}

/**
 * Removes the description header and every numbered description line of one document format,
 * because all of them are stored under names that start with the format name, for example "X" with
 * "X0" and "X1". The LIKE prefix also matches other format names that begin with the same text.
 * For INTERNAL_DELIVERY, the extra clause keeps the INTERNAL_DELIVERY_CORRECTION rows that this
 * prefix would otherwise remove.
 */
public static void deleteDocDescription(ISqlDbResource dbResource,String aParamName,boolean actDbResource) throws ESqlDbException {
    String sQuery = "delete from Config where ParamGroup = '_docDescription' and ParamName like ?";
    if(aParamName.equalsIgnoreCase("INTERNAL_DELIVERY")) {
        sQuery += " and ParamName not like 'INTERNAL_DELIVERY_CORRECTION%'";
    }
    ArrayList queryParams=new ArrayList<>();
    queryParams.add(TSqlDbFactory.createParam(1, aParamName + "%"));
    TSqlDbFactory.write(dbResource, sQuery, queryParams,"",actDbResource);
}

/**
 * Empties a whole group with one statement through the named factory; docDescriptionsClear uses it
 * to remove every stored document description at once.
 */
public static void deleteParamsByGroup(ISqlDbResource aconn, String strDbSchema, String aParamGroup,boolean actDbResource) throws ESqlDbException
{
    ArrayList queryParams=new ArrayList<>();
    queryParams.add(TSqlDbNamedFactory.createParam("groupName",aParamGroup));
    TSqlDbNamedFactory.write(aconn, deleteParamsByGroup(strDbSchema), queryParams,"",actDbResource);
}

/*
 Metoda ma za zadanie usunac z bazy wszystkie parametry z grupy, ktorych nazwa zaczyna sie tak, jak zadana maska.
 Wyjatki wychwytuje sam i pakuje jako nowy standardowy wyjatek bazodanowy
 */
    public static void paramValueDeleteByMask(ISqlDbResource aconn, String strDbSchema, String aParamGroup, String aParamNameMask) throws ESqlDbException, SqlDbNoneTransactionException {
        // The mask gets a trailing percent sign, so the mask "Print" removes "Print", "Printer"
        // and "PrintHeader" within the group. Any % or _ already in the mask keeps its LIKE
        // meaning.
        String correctParamNameMask = aParamNameMask + "%";
        ArrayList queryParams = new ArrayList<>();
        queryParams.add(TSqlDbFactory.createParam(1, aParamGroup));
        queryParams.add(TSqlDbFactory.createParam(2, correctParamNameMask));
        try {
            // Always passes true as the last write argument, the slot where other methods pass
            // their release flag, whatever the caller wants.
            TSqlDbFactory.write(aconn, deleteParamByMaskQuery(strDbSchema), queryParams, "", true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Turns an exchanged description set into the list that docDescriptionsWrite stores. The
     * struct must hold DescriptionsTab and DocumentType; CommentObligatory is optional and
     * defaults to false. A missing required field surfaces as UdrException and is rewrapped. For
     * the tagged types in PlatnDfTags each line is parsed by trytext2; every other type keeps each
     * line trimmed.
     */
    public static void docDescriptionsWriteDataExchange(ISqlDbResource aconn, String aDocumentFormatNumber, UdrStruct aParams, boolean dbResrelease) throws ESqlDbException {
        
        try {
            boolean commentObligatory = false;
   
            if (aParams.hasField("CommentObligatory")) {
                commentObligatory = aParams.getFieldBooleanValue("CommentObligatory");
            }
            UdrTable descriptionTab = aParams.getFieldTableValue("DescriptionsTab");
            int paramDocumentType = aParams.getFieldIntegerValue("DocumentType");
            
            List<String> descList = new ArrayList<String>();
            String text = null;
            // A null entry becomes empty text. It is kept as an empty line for ordinary types and
            // dropped for tagged types, because trytext2 rejects empty lines.
            for (int i=0; i< descriptionTab.getCount() ; i++) {
                text = (String)descriptionTab.getValue(i);
                if (text == null) {
                    text = "";
                }
                //parsowanie opisów dla płatności
                boolean processed = trytext2(descList, text, paramDocumentType, 1);
                // Only the call whose number equals paramDocumentType can return true, so the
                // chain in effect runs trytext2 once, with the document's own tag.
                if (!processed) processed = trytext2(descList, text, paramDocumentType, 2);
                if (!processed) processed = trytext2(descList, text, paramDocumentType, 18);
                if (!processed) processed = trytext2(descList, text, paramDocumentType, 19);                
                if (!processed) processed = trytext2(descList, text, paramDocumentType, 20);
                if (!processed) processed = trytext2(descList, text, paramDocumentType, 21);                
                if (!processed) processed = trytext2(descList, text, paramDocumentType, 22);
                if (!processed) processed = trytext2(descList, text, paramDocumentType, 23);                
                if (!processed) processed = trytext2(descList, text, paramDocumentType, 24);                

                // For a tagged type, a line that trytext2 rejected (empty, or carrying another
                // type's tag) is dropped instead of being stored as plain text. With type 1, for
                // example, the line "kw: 50" is skipped.
                if (!processed && PlatnDfTags.containsDocumentType(paramDocumentType)) continue;
                if (!processed)
                    descList.add(text.trim());

            }
            // Passes true to open a transaction, so the old descriptions are removed and the new
            // list written together.
            docDescriptionsWrite(aconn, aDocumentFormatNumber, commentObligatory, descList.toArray(new String[]{}), true, dbResrelease);
        } catch (UdrException e) {
            throw new ESqlDbException("Zapis opisu dokumentu do bazy brak wymaganego pola  ", e);
        } catch (ESqlDbException e) {
            throw new ESqlDbException("Nie mozna zapisac parametru dokumentu  ",e);
        }

    } 
    
    /**
     * Handles one description line when paramDocumentType equals the given tagged type. The tag
     * ends at the first colon or the first space, whichever comes first. For type 1, "KP: Wpłata"
     * gives tag "kp" and stores "Wpłata", while "Opis dowolny" gives tag "opis", which is not a
     * known tag, so the whole trimmed line is stored. Returns false for an empty line or for a
     * known tag of another type.
     */
    private static boolean trytext2(List<String> descList, String text, int paramDocumentType, int aPlatnDfDocumentType) {
        boolean processed = false;
        if (paramDocumentType == aPlatnDfDocumentType) {
            String txt2 = text.trim();
            if(txt2.length() >0){
                int col = txt2.indexOf(':');
                int bl = txt2.indexOf(' ');
                // A space counts only when it is the sole separator or comes before the colon. "kp
                // :x" splits at the space, giving tag "kp" and, after the colon is stripped, the
                // rest "x".
                if (col == -1 && bl > 0)
                    col = bl;
                else if (bl > 0 && bl < col)
                    col = bl;
                // With no separator at all, col becomes 0, the tag is empty and the rest is the
                // whole line, which is then stored unchanged because "" is not a known tag.
                if (col == -1)
                    col = 0;
                String tag = txt2.substring(0, col).trim().toLowerCase();
                String rest = txt2.substring(col).trim();
                if (rest.startsWith(":"))
                    rest = rest.substring(1).trim();
                // Tags are compared in lower case, so "KP" and "kp" match the same entry.
                if (tag.equals(PlatnDfTags.getTag(aPlatnDfDocumentType))) {
                    descList.add(rest);
                    processed = true;
                } else if (!PlatnDfTags.containsTag(tag)) {
                    descList.add(txt2);
                    processed = true;
                }
            }
        }
        return processed;
    }

    /**
     * Stores a description list for one document format. A header under the format name holds the
     * count and a flag: three descriptions with an obligatory comment give "3;1". Each text is
     * stored under the format name with its index appended ("X0", "X1", "X2"). With useTransaction
     * false, the caller controls the transaction and nothing is rolled back here.
     */
    public static void docDescriptionsWrite(ISqlDbResource aconn, String aDocumentFormatNumber, boolean commentObligatory, String[] adescriptions, boolean useTransaction, boolean aIsReleaseConnection) throws ESqlDbException {
        try {
            if (useTransaction) {
                locStartTransaction(aconn);
            }
            //przyrostek liczby opisow: flaga obowiazkowego komentarza dla dokumentu
            String obligatory;
            if (commentObligatory) {
                obligatory = ";1";
            } else {
                obligatory = ";0";
            }
            // The delete must come before the inserts, because paramWriteWithoutDeleting adds rows
            // without removing any.
            deleteDocDescription(aconn, aDocumentFormatNumber.toString(), false);
            paramWriteWithoutDeleting(aconn, "Config", TDbConstants.ConfigGroup.DocDescription, aDocumentFormatNumber.toString(), "" + adescriptions.length + obligatory);
            for (int i = 0; i < adescriptions.length; i++) {
                paramWriteWithoutDeleting(aconn, "Config", TDbConstants.ConfigGroup.DocDescription, aDocumentFormatNumber.toString() + i, adescriptions[i]);
            }
            if (useTransaction) {
                locCommitTransaction(aconn);
            }
        } catch (SqlDbNoneTransactionException e) {
            // This exception can only come from locStartTransaction, so no transaction is open and
            // none is rolled back.
            throw new ESqlDbException("Blad przy zapisie parametrow dokumentu", e);
        } catch (ESqlDbException e) {
            if (useTransaction) {
                locRollbackTransaction(aconn);
            }
            throw new ESqlDbException("Blad przy zapisie parametrow dokumentu", e);
        } finally {
            if (aIsReleaseConnection) {
                aconn.release();
            }
        }
    }

    /**
     * Drops the descriptions of every document format at once; release happens in finally, only
     * when the flag is set and the resource is not null.
     */
    public static void docDescriptionsClear(ISqlDbResource aconn, boolean aIsReleaseConnection) throws ESqlDbException {
        try {
            deleteParamsByGroup(aconn, "Config", TDbConstants.ConfigGroup.DocDescription, false);
        } finally {
            if (aconn != null) {
                if (aIsReleaseConnection) {
                    aconn.release();
                }
            }
        }
    }
    
    /**
     * Rebuilds the struct that docDescriptionsWrite stored: CommentObligatory from the flag after
     * the semicolon, and Texts with one string per stored line. A header "3;1" leads to reads of
     * X0, X1 and X2 and sets CommentObligatory to true; a flag other than 0 or 1 leaves it false.
     * A missing header reads as "", and Texts is then not added. Any ESqlDbException yields
     * CommentObligatory false with an empty Texts table instead of an error.
     */
    public static UdrStruct docDescriptionsRead(ISqlDbResource aconn, String aDocumentFormatNumber, boolean aIsReleaseConnection) throws ESqlDbException, UdrException {
        try {
            TBasicUdrStruct result = new TBasicUdrStruct();
            String paramValue = readParam(aconn, "config", TDbConstants.ConfigGroup.DocDescription,
                    aDocumentFormatNumber.toString(), false);
            boolean commentObligatory = false;
            //wartosc moze zawierac po sredniku flage obowiazkowego komentarza
            if (paramValue.contains(";")) {
                // prams[0] is the description count and prams[1] the obligatory-comment flag.
                String[] prams = paramValue.split("[;]");
                paramValue = prams[0];
                if (prams[1].equalsIgnoreCase("0")) {
                    commentObligatory = false;
                } else if (prams[1].equalsIgnoreCase("1")) {
                    commentObligatory = true;
                }
            }
            result.addBooleanValue("CommentObligatory", commentObligatory);
            TBaseUdrTable result3 = new TBaseUdrTable(UdrStruct.FieldType.STRING);
            if (paramValue.length() > 0) {
                // The count is parsed as a decimal integer and sets how many numbered lines are
                // read below.
                int commentsCountFromDb = new Integer(paramValue);

                for (int i = 0; i < commentsCountFromDb; i++) {
                    // Each line may itself span several 255-character pieces; readParam joins them
                    // back into one string.
                    paramValue = readParam(aconn, "config", TDbConstants.ConfigGroup.DocDescription, aDocumentFormatNumber.toString() + i, false);
                    result3.addElement(paramValue);
                }
                result.addTableValue("Texts", result3);
            }
            return result;
        } catch (ESqlDbException e) {
            TBasicUdrStruct result = new TBasicUdrStruct();
            result.addBooleanValue("CommentObligatory", false);
            TBaseUdrTable result3 = new TBaseUdrTable(UdrStruct.FieldType.STRING);
            result.addTableValue("Texts", result3);
            return result;
        } finally {
            if (aIsReleaseConnection) {
                aconn.release();
            }
        }
    }
// Metoda zwraca iterator z parametrami konfiguracyjnymi mającymi datę ostatniej zmiany większą niż podana data
    public static UdrClosableIterator configReadListSinceLastUpdate(ISqlDbResource resStela, IDateTime lastUpdate, boolean aIsReleaseResource) throws ESqlDbException {
        // When release is requested the returned iterator releases the resource.
        UdrClosableIterator udrConfigList = null;
        // Supplies copyConfigsFromRemoteDatabases with the source rows changed since the
        // destination's last sync, one flat row per piece, converted by
        // TConfigListUdrRowConverter. udrConfigList stays null only when the read throws, so
        // finally releases the resource only on that failure path.
        try {
            udrConfigList = TSqlDbFactory.readIteratorWithRowConv(resStela,
                    selectConfigsWithLastUpdate,
                    TSqlDbFactory.createOneDateTimeParamList(lastUpdate),
                    new TConfigListUdrRowConverter(), aIsReleaseResource);
            return udrConfigList;
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (aIsReleaseResource && udrConfigList == null) {
                resStela.release();
            }
        }
    }
    
    /**
     * Same pattern over PosConfigParam for one POS group; funcLink turns the identifier into its
     * integer key before binding. Database and identifier errors both come out as ESqlDbException,
     * and the resource is released here only when no iterator was produced.
     */
    public static UdrClosableIterator posConfigReadListSinceLastUpdateForPosGroup(ISqlDbResource resStela, UdrIdentifier posGroupId, IDateTime lastUpdate, IUdrIdFactory funcLink, boolean aIsReleaseResource) throws ESqlDbException {
        UdrClosableIterator udrConfigList = null;
        try {
            ArrayList queryParams = TSqlDbNamedFactory.createEmptyParamList();
            queryParams.add(TSqlDbNamedFactory.createParam("lastUpdate", lastUpdate));
            queryParams.add(TSqlDbNamedFactory.createParam("posGroupId", funcLink.getIntFromId(posGroupId)));
            udrConfigList = TSqlDbNamedFactory.readIteratorWithRowConv(resStela,
                    selectConfigsWithLastUpdateForPosGroup,
                    queryParams,
                    new TConfigListUdrRowConverter(), aIsReleaseResource);
            return udrConfigList;
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (resStela != null) {
                if (aIsReleaseResource && udrConfigList == null) {
                    resStela.release();
                }
            }
        }
    }    
    

    /**
     * Produces flat rows with fixed positions 0 to 4 for ParamGroup, ParamName, Ordinal,
     * ParamValue and LastUpdate. It does not merge pieces, so deleteConfigList and writeConfigList
     * can work on single (group, name, ordinal) rows.
     */
    private static class TConfigListUdrRowConverter implements UdrRowConverter {

        public TConfigListUdrRowConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap acolumnMap) {
            UdrColumnMap currentColumnMap = UdrFactory.createColumnMap();
            currentColumnMap.put("ParamGroup", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
            currentColumnMap.put("ParamName", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
            currentColumnMap.put("Ordinal", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            currentColumnMap.put("ParamValue", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            currentColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.DATE));
            return currentColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap acolumnMap, Object[] arow) {
            Object[] currentRow = new Object[5];
            UdrColumnMapItem colitem;
            colitem = acolumnMap.get("ParamGroup");
            currentRow[0] = arow[colitem.getColumnNumber()];
            colitem = acolumnMap.get("ParamName");
            currentRow[1]  = arow[colitem.getColumnNumber()];
            colitem = acolumnMap.get("Ordinal");
            // The ordinal is read through its text form and converted by TNumbersFactory into an
            // integer value, whatever numeric type the driver returned.
            currentRow[2] = TNumbersFactory.createNumber(arow[colitem.getColumnNumber()].toString()).asInteger();
            colitem = acolumnMap.get("ParamValue");
            currentRow[3] = arow[colitem.getColumnNumber()];
            colitem = acolumnMap.get("LastUpdate");
            // The cast requires the driver to supply LastUpdate as a java.sql.Date;
            // writeConfigList later reads it back with getFieldDateValue("LastUpdate").
            currentRow[4] = (Date) arow[colitem.getColumnNumber()];
            return currentRow;
        }
    };

    /**
     * Deletes exactly the listed rows with one statement made of OR-joined (group, name, ordinal)
     * tests. Parameters are numbered three per row, so row i=1 uses positions 4, 5 and 6. An empty
     * array sends nothing, since the bare WHERE would not form a valid statement.
     */
    public static void deleteConfigList(UdrStruct[] apartList, ISqlDbResource aresStela, boolean aisReleaseResources) throws ESqlDbException {
        try {

            String sMasterQuery = "DELETE FROM Config WHERE ";
            ArrayList queryParams = new ArrayList<>();
            for (int i = 0; i < apartList.length; i++) {
                if (i > 0) {
                    sMasterQuery += " OR ";
                }
                sMasterQuery += " (ParamGroup = ?  AND ParamName = ? AND Ordinal = ?) ";
                queryParams.add(TSqlDbFactory.createParam(i * 3 + 1, apartList[i].getFieldStringValue("ParamGroup")));
                queryParams.add(TSqlDbFactory.createParam(i * 3 + 2, apartList[i].getFieldStringValue("ParamName")));
                queryParams.add(TSqlDbFactory.createParam(i * 3 + 3, apartList[i].getFieldIntegerValue("Ordinal")));
            }
            if (apartList.length > 0) {
                TSqlDbFactory.write(aresStela, sMasterQuery, queryParams, "", false);
            }
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
        }
         finally{
            if(aisReleaseResources)
                aresStela.release();
        }
    }
    /**
     * Deletes every row outside the three-underscore groups that matches none of the listed rows.
     * Each listed row adds an AND of three inequalities, so a row survives only if it equals some
     * listed (group, name, ordinal). With an empty array no clause is added, and every row outside
     * those groups is deleted. Parameters are numbered three per row, as in deleteConfigList.
     */
    public static void deleteConfigWithAreNotInList(UdrStruct[] apartList, ISqlDbResource aresStela, boolean aisReleaseResources) throws ESqlDbException {
        try {
            String sMasterQuery = "DELETE FROM Config WHERE SUBSTRING(ParamGroup,1,3)!='___' ";
            ArrayList queryParams = new ArrayList<>();
            for (int i = 0; i < apartList.length; i++) {
                sMasterQuery += " AND ";
                sMasterQuery += " (ParamGroup != ?  OR ParamName != ? OR Ordinal != ?) ";
                queryParams.add(TSqlDbFactory.createParam(i * 3 + 1, apartList[i].getFieldStringValue("ParamGroup")));
                queryParams.add(TSqlDbFactory.createParam(i * 3 + 2, apartList[i].getFieldStringValue("ParamName")));
                queryParams.add(TSqlDbFactory.createParam(i * 3 + 3, apartList[i].getFieldIntegerValue("Ordinal")));
            }
            TSqlDbFactory.write(aresStela, sMasterQuery, queryParams, "", false);
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
        }
         finally{
        if(aisReleaseResources)
            aresStela.release();
        }
    }
// Udr dodawanie listy nowych parametrow jednym zapytaniem
public static void writeConfigList(UdrStruct[] apartList, ISqlDbResource aresStela, boolean aisReleaseResources) throws ESqlDbException {
    // Inserts all rows in a single statement of semicolon-separated INSERTs with five positional
    // parameters per row; row i=2, for example, uses positions 11 to 15. LastUpdate is copied from
    // the row instead of taken from the server time, so copied rows keep their source timestamps.
    // copyConfigsFromRemoteDatabases calls it only with a non-empty array, right after
    // deleteConfigList for the same rows.
    try {
        ArrayList queryParams = new ArrayList<>();
        String sQuery="";
        for (int i = 0; i < apartList.length; i++) {
            sQuery += "INSERT INTO Config(ParamGroup,ParamName,Ordinal,ParamValue,LastUpdate)  VALUES (?,?,?,?,?);";
            queryParams.add(TSqlDbFactory.createParam(i * 5 + 1, apartList[i].getFieldStringValue("ParamGroup")));
            queryParams.add(TSqlDbFactory.createParam(i * 5 + 2, apartList[i].getFieldStringValue("ParamName")));
            queryParams.add(TSqlDbFactory.createParam(i * 5 + 3, apartList[i].getFieldIntegerValue("Ordinal")));
            queryParams.add(TSqlDbFactory.createParam(i * 5 + 4, apartList[i].getFieldStringValue("ParamValue")));
            queryParams.add(TSqlDbFactory.createParam(i * 5 + 5, apartList[i].getFieldDateValue("LastUpdate")));
        }
         // The release flag goes straight to write, so there is no finally block here as there is
         // in the delete methods.
         TSqlDbFactory.write(aresStela, sQuery, queryParams, "", aisReleaseResources);
    } catch (UdrException ex) {
        throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
    } catch (ESqlDbException ex) {
        throw new ESqlDbException("Błąd w metodzie deleteConfigList  " + ex.getMessage(), ex);
    }
}

// Metoda zwraca listę wszystkich parametrów konfiguracyjnych
public static UdrClosableIterator configReadAll(ISqlDbResource resStela, boolean aIsReleaseResource) throws ESqlDbException {
    // Reads every Config row, one flat row per piece, with no filter on group;
    // deleteConfigsFromLocalDatabases uses the result as the set of rows to keep.
    try {
        UdrClosableIterator udrConfigList = TSqlDbFactory.readIteratorWithRowConv(resStela,
                selectAllConfigs,
                TSqlDbFactory.createEmptyParamList(),
                new TConfigListUdrRowConverter(), aIsReleaseResource);
        return udrConfigList;
    } catch (ESqlDbException ex) {
        throw new ESqlDbException(ex.getMessage(), ex);
    }
}

/**
 * Reads one Param from the _mm group as a merged struct, or null when no row exists. The group is
 * bound as a named parameter, while the name is the enum constant's name placed into the SQL text.
 */
public static UdrStruct readMMParams( ISqlDbResource resourceDb, Param paramName, boolean releaseResource )throws ESqlDbException {
    String sQuery = "SELECT * FROM config WHERE ParamGroup= :dParamGroup AND  ParamName ='"+paramName.toString()+"';";
    ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
    param.add(TSqlDbNamedFactory.createParam("dParamGroup", GROUPNAME_MM));
    try {
        return TSqlDbNamedFactory.readStructOrNullWithVertConv(resourceDb, sQuery, param, new TGroupParamsVerticalConverter(), releaseResource);
    } finally {
        if (releaseResource) {
            resourceDb.release();
        }
    }
}

// metoda odczytuje wartosc danego parametru z bazy 
public static String readDocumentsParam(ISqlDbResource conn,Param param, String DescriptionGROUPNAME_PC, boolean releaseResource) {   
    // Returns the full value of one Param in the given group, merging its pieces through
    // TGroupParamsVerticalConverter. Returns null when the parameter does not exist or when the
    // read fails; errors are only printed, so both cases give null.
    String paramValue = null;
    String sQuery = "SELECT * FROM config WHERE ParamGroup= :dParamGroup AND  ParamName= :dParamName";
    ArrayList param2 = TSqlDbNamedFactory.createEmptyParamList();
    param2.add(TSqlDbNamedFactory.createParam("dParamGroup", DescriptionGROUPNAME_PC));
    param2.add(TSqlDbNamedFactory.createParam("dParamName", param.toString()));

    try {
        UdrStruct confStruc=TSqlDbNamedFactory.readStructOrNullWithVertConv(conn, sQuery, param2, new TGroupParamsVerticalConverter(), releaseResource);
         //confStruc moze byc nullem, jesli empty data set, aka nie bylo takiego parametru
         paramValue = confStruc != null ? confStruc.getFieldStringValue("value") : paramValue;

    } catch (UdrException ex) {
        ex.printStackTrace();
    } catch (ESqlDbException ex) {
        ex.printStackTrace();
    }
     finally {
        if ( releaseResource )
            conn.release();
    }
    return paramValue;
}
/**
 * Loads thirteen Param values of the _mm group in one query into a map from parameter name to full
 * value. The names are placed into the SQL text from the enum constants, and the sort keeps each
 * parameter's pieces adjacent for merging. Parameters with no rows are absent from the map. On any
 * error the map holds what was read before it failed, which may be nothing.
 */
public static HashMap<String,String> readMMDocumentsParams( ISqlDbResource resourceDb, boolean releaseResource ){
    
    HashMap<String,String> params = new HashMap<String,String>();
    
    String sQuery= "SELECT * FROM config WHERE ParamGroup= :dParamGroup AND  ParamName In ('"+
             Param.vatInRetailPriceCalculatedType.toString()+"','"+                         //0
             Param.vatInRetailPriceCalculatedFrom.toString()+"','"+                         //1
             Param.retailPriceInItemOnReturnAndDiscrepancy.toString()+"','"+                //2
             Param.updateOfRetailPriceByDeliveries.toString()+"','"+                        //3
             Param.updateOfPurchasePriceByDeliveries.toString()+"','"+                      //4   
             Param.vatOnDocumentSaleCalculatedFrom.toString()+"','"+                        //5
             Param.analyzeExistsDocumentsOnDiscrepancyAndReturn.toString()+"','"+           //6
             Param.deliveryInTransit.toString()+"','"+                                      //7
             Param.typeOfEnteredPurchaseAmount.toString()+"','"+                            //8
             Param.findProductByLotNumberOnTheReceipt.toString()+"','"+                     //9
             Param.findProductByLotNumberOnTheOtherDocuments.toString()+"','" +             //10
             Param.editableMultiplierOnItem.toString()+"','" +                              //11
             Param.headOfficeMiniMarket.toString()+
             "') ORDER BY ParamGroup,ParamName,Ordinal";     
    
    ArrayList queryParams = TSqlDbNamedFactory.createEmptyParamList();
    queryParams.add(TSqlDbNamedFactory.createParam("dParamGroup", GROUPNAME_MM));    
    try {
        UdrClosableIterator option = TSqlDbNamedFactory.readIteratorWithVertConv( resourceDb, 
                                                                                 sQuery, 
                                                                                 queryParams, 
                                                                                 new TGroupParamsVerticalConverter(), 
                                                                                 releaseResource );
        while ( option.next() ) {
            UdrStruct configStruct = option.getCurrentValue();
            params.put(configStruct.getFieldStringValue("name"), configStruct.getFieldStringValue("value"));
        }
        option.close();
        
    } catch ( Exception e ) {
        e.printStackTrace();
    }    
    return params;
}

/**
 * Merges consecutive result rows of one parameter into a single struct, with Value, Name and
 * ParamGroup at positions 0, 1 and 2. It depends on a parameter's rows arriving next to each other
 * and in ordinal order, which the queries sorting by ParamGroup, ParamName and Ordinal provide.
 */
private static class TGroupParamsVerticalConverter implements UdrVerticalConverter{
         
    public TGroupParamsVerticalConverter() {
       
    }
    
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aoldMap) {
        UdrRowConverter.UdrColumnMap currentColumnMap = UdrFactory.createColumnMap();
        currentColumnMap.put("Value", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
        currentColumnMap.put("Name", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
        currentColumnMap.put("ParamGroup", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.STRING));
        return currentColumnMap;
    }

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap acolumnMap, ArrayList<Object[]> list) throws UdrException{
        Object[] currentRow = new Object[3];
        UdrRowConverter.UdrColumnMapItem colitem;
        StringBuilder fullParamValue = new StringBuilder("");      
        String fullParamName = "" ;
      
        // Pieces are appended in the order received, so rows sorted by ordinal rebuild the value;
        // "ab" followed by "cd" gives "abcd".
        for(int ixListRow=0;ixListRow<list.size();ixListRow++){
          Object[] currentInntRow  = list.get(ixListRow);
          colitem = acolumnMap.get("ParamValue");
          
          fullParamValue.append(currentInntRow[colitem.getColumnNumber()]);
        }
        //ParamValue (kolumnaNumber0)
        currentRow[0] = fullParamValue.toString();
        //ParamName  (kolumnaNumber1)
        colitem = acolumnMap.get("ParamName");
        // Name and group are taken from the first row of the run, so the list must hold at least
        // one row; the other rows share them, ignoring case, by isNewRow's test.
        fullParamName = (String) list.get(0)[colitem.getColumnNumber()];
        currentRow[1]=fullParamName;
        //ParamGroup (kolumnaNumber2)
        colitem = acolumnMap.get("ParamGroup");
        currentRow[2]=list.get(0)[colitem.getColumnNumber()];
        
        return currentRow;
    }

    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap acolumnMap, Object[] currentRow, Object[] nextRow) {
        String currentName,nextName,currentGroup,nextGroup;
        UdrRowConverter.UdrColumnMapItem colitem ;
        
        colitem = acolumnMap.get("ParamName");
        currentName= (String) currentRow[colitem.getColumnNumber()];
        nextName= (String) nextRow[colitem.getColumnNumber()];
        
        colitem = acolumnMap.get("ParamGroup");
        currentGroup= (String) currentRow[colitem.getColumnNumber()];
        nextGroup= (String) nextRow[colitem.getColumnNumber()];
        
        // A new parameter starts when either the name or the group differs. The comparison ignores
        // case, so rows named "Abc" and "ABC" in one group are merged into one value.
        if(currentName.equalsIgnoreCase(nextName) && currentGroup.equalsIgnoreCase(nextGroup)){
            return false;
        }else{
            return true;
        }
    }
}


/*
/   Metody przenoszenia konfiguracji między bazami
*/


public static void copyConfigsFromRemoteDatabases(ISqlDbResource aconnectionFrom, ISqlDbResource aconnectionTo, boolean releaseResourceFrom, boolean releaseResourceTo) throws ESqlDbException{ 
    // Copies the source Config rows changed since the destination's last sync: it reads the
    // destination's last-update time for "Config" and collects the newer source rows. Inside one
    // destination transaction it deletes the matching (group, name, ordinal) rows, inserts the new
    // ones and commits. It then records the time from TDateTimeFactory.createDateTime(), which is
    // written after the commit, outside that transaction. A database or Udr error rolls the
    // destination back.
    try {
        try {
            locStartTransaction(aconnectionTo);
            ArrayList configList = new ArrayList<UdrStruct>();
            IDateTime destinationLastUpdate = TDbLibLastUpdate.lastUpdateReadByName(aconnectionTo, "Config", false);
            UdrClosableIterator configListIterator=configReadListSinceLastUpdate(aconnectionFrom, destinationLastUpdate, releaseResourceFrom  );
            while (configListIterator.next()) {
                configList.add(configListIterator.getCurrentValue());
            }
            configListIterator.close();
            // The list is copied into a typed array because deleteConfigList and writeConfigList
            // take UdrStruct[].
            Object [] parts = configList.toArray();
            UdrStruct[] partStructArray = new UdrStruct[parts.length];
            for (int i = 0; i < parts.length; i++) {
                partStructArray[i] = (UdrStruct) parts[i];
            }
            // Nothing is deleted or written when no source row is newer, which keeps
            // deleteConfigList and writeConfigList away from an empty row list.
            if (partStructArray.length > 0) {
                // Deleting the same keys first means that changed source rows replace their older
                // destination copies instead of sitting beside them.
                deleteConfigList(partStructArray, aconnectionTo, false);
                writeConfigList(partStructArray, aconnectionTo, false);
            }   
            locCommitTransaction(aconnectionTo);
            TDbLibLastUpdate.lastUpdateWrite(aconnectionTo, "Config", TDateTimeFactory.createDateTime(), false, false);
        } catch (ESqlDbException ex) {
            // The rollback happens before rethrowing, so neither the delete nor the inserts stay
            // in the destination.
            locRollbackTransaction(aconnectionTo);
            throw ex;
        } catch (SqlDbNoneTransactionException ex) {
            throw new ESqlDbException("Blad przy otwieraniu transakcji copyConfigsFromRemoteDatabases", ex);
        }
    } catch (UdrException ex) {
        locRollbackTransaction(aconnectionTo);
        throw new ESqlDbException(ex.getMessage(), ex);
    } finally {
        if (releaseResourceTo) {
            aconnectionTo.release();
        }
    }
}
//Usuwa z bazy docelowej parametry, ktorych nie ma w bazie zrodlowej
public static void deleteConfigsFromLocalDatabases(ISqlDbResource aconnectionFrom, ISqlDbResource aconnectionTo, boolean releaseResourceFrom, boolean releaseResourceTo) throws ESqlDbException{ 
    // Removes from the destination every Config row, outside the three-underscore groups, that has
    // no row with the same group, name and ordinal in the source. If the source has no rows at
    // all, the destination loses all such rows. No transaction is opened here. The source is
    // released by configReadAll according to releaseResourceFrom, and the destination inside
    // deleteConfigWithAreNotInList according to releaseResourceTo.
    try {
            ArrayList configList = new ArrayList<UdrStruct>();
            
            UdrClosableIterator configListIterator=configReadAll(aconnectionFrom,releaseResourceFrom);
            while (configListIterator.next()) {
                configList.add(configListIterator.getCurrentValue());
            }
            configListIterator.close();
            Object [] parts = configList.toArray();
            UdrStruct[] partStructArray = new UdrStruct[parts.length];
            for (int i = 0; i < parts.length; i++) {
                partStructArray[i] = (UdrStruct) parts[i];
            }           
            deleteConfigWithAreNotInList(partStructArray, aconnectionTo, releaseResourceTo);
            
    } catch (UdrException ex) {
        throw new ESqlDbException(ex.getMessage(), ex);
    }
}

    /**
     * Maps the exchanged DocumentType number to the name under which its number format is stored
     * in group DocFormatNumber; type 5, for example, uses "CashierClearing". Some names come from
     * TDbLibDocument.getConfigDocumentFormatForDocType, others are literals. A type outside 0 to
     * 31 leaves the name empty, and the read and write below then use that empty name.
     */
    public static void docNumberFormatWriteDataExchange(ISqlDbResource aconn, UdrStruct aParams, boolean dbResrelease) throws ESqlDbException {
        try {
            
            int paramDocumentType = aParams.getFieldIntegerValue("DocumentType");
            String stalaDocumentNumber = "";
            switch (paramDocumentType) {
                case 0:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.PAY_IN);
                    break;
                case 1:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.PAY_OUT);
                    break;
                case 2:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.NON_CANCEL_RECEIPT);
                    break;
                case 3:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.INVOICEFORRECEIPT);
                    break;
                case 4:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.RECEIPTREFUND);
                    break;
                case 5:
                    stalaDocumentNumber = "CashierClearing";
                    break;
                case 6:
                    stalaDocumentNumber = "CashierPartClearing";
                    break;
                case 7:
                    stalaDocumentNumber = "FiscalDaily";
                    break;
                case 8:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.FORMULA);
                    break;
                case 9:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.FORMULA_CORRECTION);
                    break;
                case 10:
                    stalaDocumentNumber = "MiniMarektDoc1001";
                    break;
                case 11:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.DOMESTIC_RELEASE);
                    break;
                case 12:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.RECEIPTEXTERNALRELEASE);
                    break;
                case 13:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.EXTERNALRELEASE);
                    break;
                case 14:
                   stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.NOTAOBCIAZENIOWA);
                    break;
                case 15:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.WYDANIE_PREZENTU);
                    break;
                case 16:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.PRZYJECIE_ZUZYTYCH_OPAKOWAN);
                    break;
                case 17:
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.PRZESUNIECIE_TOWARU);
                    break;
                case 18:
                    stalaDocumentNumber = "MiniMarektDoc1002";
                    break;
                case 19:
                    stalaDocumentNumber = "MiniMarektDoc1003";
                    break;
                case 20:
                    stalaDocumentNumber = "MiniMarektDoc1004";
                    break;   
                case 21:
                    stalaDocumentNumber = "MiniMarektDoc1005";
                    break;   
                case 22:
                    stalaDocumentNumber = "MiniMarektDoc1006";
                    break;
                case 23:
                    stalaDocumentNumber = "MiniMarektDoc1007";
                    break;  
                case 24:
                    stalaDocumentNumber = "MiniMarektDoc1008";
                    break;
                case 25:
                    stalaDocumentNumber = "MiniMarektDoc1009";
                    break;
                case 26:
                    stalaDocumentNumber = "MiniMarektDoc1010";
                    break;     
                case 27:
                    stalaDocumentNumber = "MiniMarektDoc1013";
                    break;                                            
                case 28: 
                    stalaDocumentNumber = TDbLibDocument.getConfigDocumentFormatForDocType(TDbLibDocument.DocType.RECEIPTREFUNDINVOICE);
                    break;   
                case 29: 
                    stalaDocumentNumber = "Lot";
                    break;       
               case 30: 
                    stalaDocumentNumber = "VatInvoiceOwn";
                    break; 
                case 31:
                    stalaDocumentNumber =  "CashRegisterPayIn";
                    break;
            }
            // Reading first avoids rewriting an unchanged format. A missing stored parameter reads
            // as "", so any non-empty incoming format is then written, and paramWrite replaces all
            // of its pieces.
            String docNumberFormatFromDataBase = readParam(aconn, "config", "DocFormatNumber", stalaDocumentNumber, false);
            if (!aParams.getFieldStringValue("DocNumberFormat").equals(docNumberFormatFromDataBase)) {
                paramWrite(aconn, "Config", "DocFormatNumber", stalaDocumentNumber, aParams.getFieldStringValue("DocNumberFormat"));
            }

        } catch (UdrException e) {
            throw new ESqlDbException("DataExchange - dodanie/modyfikacja formatów numerowania dokumentów ", e);
        } catch (ESqlDbException e) {
            throw new ESqlDbException("DataExchange - dodanie/modyfikacja formatów numerowania dokumentów ", e);
        }
        finally{
        // Release runs in finally, after both the read and the write, which themselves pass false.
        if(dbResrelease) aconn.release();
        }
    }
    /**
     * Lookup between the tagged document types (1, 2 and 18 to 24) and the lower-case tag a
     * description line may start with. The map is filled once in the static block and only read
     * after that.
     */
    private static class PlatnDfTags {
        private static Map<Integer, String> tags = new HashMap<Integer, String>();
        static {
            tags.put(1, "kp");
            tags.put(2, "kw");
            tags.put(18, "sejf/otw");
            tags.put(19, "sejf/zam");
            tags.put(20, "sejf/wpl");   
            tags.put(21, "sejf/wyp");   
            tags.put(22, "sejf/wyd");   
            tags.put(23, "sejf/prz");   
            tags.put(24, "sejf/roz");   
        }
        /**
         * Searches the map values, that is, checks whether a text is the tag of any tagged type.
         */
        public static boolean containsTag(String tag) {
            return tags.containsValue(tag);
        }
        public static boolean containsDocumentType(int documentType) {
            return tags.containsKey(new Integer(documentType));
        }
        public static String getTag(int documentType) {
            return tags.get(new Integer(documentType));
        }
    }
  
/**
 * Turns an out-of-resources failure into SqlDbNoneTransactionException, so callers handle
 * "transaction could not start" as a single exception type.
 */
private static void locStartTransaction(ISqlDbResource resStela) throws SqlDbNoneTransactionException {
    try {
        resStela.startTransaction();
    } catch (SqlDbOutOfResourcesException e) {
        throw new SqlDbNoneTransactionException(e.getMessage(), e);
    }
}

/**
 * Commit errors are rethrown as ESqlDbException; rollback errors are only printed.
 */
private static void locCommitTransaction(ISqlDbResource resStela) throws ESqlDbException {
    try {
        resStela.commitTransaction();
    } catch (SQLException ex) {
        throw new ESqlDbException("Blad przy zatwierdzaniu transakcji", ex);
    } catch (SqlDbOutOfResourcesException ex) {
        throw new ESqlDbException("Blad przy zatwierdzaniu transakcji", ex);
    }
}

/**
 * Never throws, so it can be called from a catch block without hiding the error that is about to
 * be rethrown.
 */
private static void locRollbackTransaction(ISqlDbResource resStela) {
    try {
        resStela.rollbackTransaction();
    } catch (SQLException ex) {
        ex.printStackTrace();
    } catch (SqlDbOutOfResourcesException ex) {
        ex.printStackTrace();
    }
}

    /**
     * Constant names are stored as ParamName values in the _mm group, and readMMParams,
     * readDocumentsParam and readMMDocumentsParams look them up through the enum's default
     * toString. Renaming a constant therefore changes the key used in the database.
     */
    public enum Param { 
      vatInRetailPriceCalculatedType,
      vatInRetailPriceCalculatedFrom,
      retailPriceInItemOnReturnAndDiscrepancy,
      updateOfRetailPriceByDeliveries,
      updateOfPurchasePriceByDeliveries,
      typeOfEnteredPurchaseAmount,
      internalReturnDocumentOnPurchasePrice,
      analyzeExistsDocumentsOnDiscrepancyAndReturn,
      vatOnDocumentSaleCalculatedFrom,
      supportProductSerialNumbers,
      IsPriceFifoInThePriceStore,
      endOfCLosedPeriod,
      deliveryInTransit,
      supportCustomerAccount,
      defaultCustomerCardDateValidUntil,
      formulaAutoPurchasePrice,
      multipleCustomerAccounts,
      supportDiscountRule,
      findProductByLotNumberOnTheReceipt,
      findProductByLotNumberOnTheOtherDocuments,
      resourcesUrl,
      incompletedImportedGraphicsForRule,
      supportPCLPeriodicity,
      orderFromCustomerExecutePriceFromProduct,
      orderFromCustomerStatusLimit,
      paymentOnExternalReleaseDocument,
      findCustomerByTaxNumberOnNewDocuments,
      checkTINCustomer,
      checkUniqueTINCustomer,
      controlSaleForCustomerTaxPayerVat,
      controlSaleForCustomerTaxPayerUE,
      controlSaleForCustomerNonUE,
      controlDeliveryForCustomerTaxPayerVat,
      controlDeliveryForCustomerTaxPayerUE,
      controlDeliveryForCustomerNonUE,
      CEIDG_Token,
      GUS_UserKey,
      headOfficeMiniMarket,
      kompletyTowarow,
      editableMultiplierOnItem,
      uniquePhoneNo,
      uniqueEmail,
      mplatformLastUpdate,
      mplatformLastErrorMsg,
      PasswordCaseSensitive,
      registerNumberBDO,
      printRegisterNumberBDO,
      supportArticle; 
    }
}
