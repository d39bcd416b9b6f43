/*
 * Static data-access helpers for the Paragon table and its child tables PozPar, PozParSzczeg,
 * ParWaluta, ParBon and ParPunkty, all run as named-parameter SQL through TSqlDbNamedFactory. The
 * insert methods check a UdrStruct for required fields, give absent optional fields defaults and
 * write one row. The read methods pair a SQL string with a list of field definitions, which a row
 * converter uses to turn result rows into UdrStruct records, and return either one struct or a
 * closable iterator. The releaseRes flag either drives a release in a finally block or is passed
 * on to TSqlDbNamedFactory, so a caller reusing one resource across several calls passes false
 * until the last. readParByCard instead folds joined receipt and item rows into nested records
 * through TParagonVertConv.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.kk20db.DbFactory.IFieldDefinition;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Has no instance state: every member is static, and the two nested classes are a converter for
 * readParByCard and a holder of shared ParWaluta field definitions.
 */
public class TPcmParagon {
  
  /**
   * Zapis nowego paragonu na bazie
   */
  
  public static int insertParagon(UdrStruct struct, ISqlDbResource res, String logSt, boolean releaseRes) throws ESqlDbException {
    // Stays 0 only until the write succeeds; any failure leaves by an exception, so 0 is never
    // returned for a failed insert.
    int result = 0;
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

    try {
      // kasaid, dataczas and typpar are required, and each missing one throws ESqlDbException
      // before any SQL is built or run. Every other field is optional and gets a default.
      String fieldId = "kasaid";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak identyfikatora kasy");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
      
      fieldId = "dataczas";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak daty wystawienia dokumentu");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldDateValue(fieldId)));
      
      fieldId = "typpar";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak typu dokumentu");
      }
      else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
      }
      
      // The INSERT lists every placeholder, so an absent optional field still needs a parameter;
      // strings default to the empty string.
      fieldId = "kasjer";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldStringValue(fieldId)));
      }
      else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, ""));
      }
      
      fieldId = "cechypar";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldStringValue(fieldId)));
      }
      else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, ""));
      }
      
      fieldId = "kodkarty";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldStringValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, ""));
      }
      
      // aktywny is the one optional field that defaults to 1 rather than zero or empty.
      fieldId = "aktywny";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, 1));
      }
     
      fieldId = "iloscpoz";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, 0));
      }
      
      // Each amount from here to dodfplat defaults to BigDecimal zero when absent, so a struct
      // with only the three required fields still writes a full row.
      fieldId = "brutto";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "opakzwr";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "opakwyd";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "rabat";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "gotowka";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "bony";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "czek";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "karta";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "innefplat";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "waluty";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "przelew";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "dodfplat";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }                 
      
      // zmiana gets no parameter because the SQL fills it with the database's getdate(). The value
      // returned by write is passed back unchanged.
      result = TSqlDbNamedFactory.write(res, insertParagon(), params, logSt, false);
 
    } catch (UdrException e) {
      // UdrException comes from the typed getters, for example when a field exists but cannot be
      // read as the requested type; it is rewrapped with its message and cause.
      throw new ESqlDbException(e.getMessage(), e);
    } finally {
      // Runs on success and on every exception, including the missing-field checks above, so a
      // true flag always gives the resource back.
      if (releaseRes) {
        res.release();
      }
    }   
    return result;
  }
   
  public static void insertPozPar(UdrStruct struct, ISqlDbResource res, boolean releaseRes) throws ESqlDbException{
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    
    try {      
      // parid, kolejnosc, towid, typpozpar, stawka, Ilosc and wartoscBrutto are required;
      // rabatkwot is the only optional field and defaults to zero.
      String fieldId = "parid";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak identyfikatora paragonu");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
      
      fieldId = "kolejnosc";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak identyfikatora pozycji paragonu");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
      
      fieldId = "towid";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak identyfikatora towaru");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
      
      fieldId = "typpozpar";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak identyfikatora typu pozycji paragonu");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
            
      fieldId = "stawka";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak stawki vat");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldIntegerValue(fieldId)));
            
      fieldId = "Ilosc";
      if (!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak Ilości towaru na pozycji paragonu");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      
      fieldId = "rabatkwot";
      if (struct.hasField(fieldId)) {
        params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      }else {
        params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
      }
      
      fieldId = "wartoscBrutto";
      if(!struct.hasField(fieldId)) {
        throw new ESqlDbException("Brak wartości brutto pozycji paragonu");
      }
      params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
      
      // The write result is discarded and an empty log string is passed, unlike insertParagon,
      // which takes the log text from its caller.
      TSqlDbNamedFactory.write(res, insertPozPar(), params, "", false);      
    } catch (UdrException e) {
      throw new ESqlDbException(e.getMessage(), e);
    } finally {
      if (releaseRes) {
        res.release();
      }
    } 
  }
  
  public static int insertParWaluta(UdrStruct struct, ISqlDbResource res, boolean releaseRes) throws ESqlDbException  {
    int result = 0;
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    
     try{
       // Both keys are checked together, so a missing one gives the same message whichever is
       // absent.
       if(!struct.hasField("ParId") || !struct.hasField("WalId") ){
         throw new ESqlDbException("Brak identyfikatora paragonu lub waluty");
       }
       params.add(TSqlDbNamedFactory.createParam("parid", struct.getFieldIntegerValue("ParId")));
       params.add(TSqlDbNamedFactory.createParam("walid", struct.getFieldIntegerValue("walid")));
       
       // walkwota, kurs and parkwota each default to zero when absent.
       String fieldId = "walkwota";
       if(struct.hasField(fieldId)) {
         params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
       }else {
         params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
       }
        
       fieldId = "kurs";
       if(struct.hasField(fieldId)) {
         params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
       }else {
         params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
       }
       
       fieldId = "parkwota";
       if(struct.hasField(fieldId)) {
         params.add(TSqlDbNamedFactory.createParam(fieldId, struct.getFieldBigDecimalValue(fieldId)));
       }else {
         params.add(TSqlDbNamedFactory.createParam(fieldId, new BigDecimal(0)));
       } 
       
       // Uses insertParKwota, which writes to ParWaluta, and returns the write result.
       result = TSqlDbNamedFactory.write(res, insertParKwota(), params, "", false);
       
     }catch (UdrException ex) {
       throw new ESqlDbException(ex.getMessage(), ex);
     }finally {
       if (releaseRes) {
         res.release();
       }
     }
    return result;
  }
  
  /**
   * Same name as the public insertParagon but takes no arguments; it only builds the SQL text. The
   * column list and the VALUES list must keep the same order, so adding a column means editing
   * both and adding its parameter in the public method.
   */
  private static String insertParagon() {
    
    StringBuilder sb = new StringBuilder();    
    sb.append("INSERT INTO Paragon");
    
    sb.append("(kasaid,dataczas,typpar,zmiana,kasjer, ");
    sb.append("cechypar,kodkarty,aktywny,iloscpoz,brutto, ");
    sb.append("opakzwr,opakwyd,rabat,gotowka,bony,czek,");
    sb.append("karta,innefplat,waluty,przelew,dodfplat)");
    
    sb.append(" VALUES");
    sb.append("(:kasaid,:dataczas,:typpar,getdate(),:kasjer,");
    sb.append(":cechypar,:kodkarty,:aktywny,:iloscpoz,:brutto, ");
    sb.append(":opakzwr,:opakwyd,:rabat,:gotowka,:bony,:czek,");
    sb.append(":karta,:innefplat,:waluty,:przelew,:dodfplat)");
 
    return sb.toString();
  }
  
  /**
   * Eight columns matching the eight parameters insertPozPar builds.
   */
  private static String insertPozPar(){
    
    StringBuilder sb = new StringBuilder();  
    sb.append("INSERT INTO PozPar");
    sb.append("(parid,kolejnosc,towid,typpozpar,stawka, ");
    sb.append("ilosc,rabatkwot,wartoscBrutto)");
    sb.append(" VALUES");
    sb.append("(:parid,:kolejnosc,:towid,:typpozpar,:stawka, ");
    sb.append(":ilosc,:rabatkwot,:wartoscBrutto)");

    return sb.toString();
  }
  
  /**
   * Five columns matching the five parameters built by insertParWaluta.
   */
  private static String insertParKwota() {
    
    StringBuilder sb = new StringBuilder();
    sb.append("Insert Into ParWaluta");
    sb.append("(parid,walid,walkwota,kurs,parkwota) ");
    sb.append(" Values");
    sb.append("(:parid,:walid,:walkwota,:kurs,:parkwota)");
    return sb.toString();
  }
  
  /**
   * Always passes true as the release flag, so the caller has no choice about it, unlike the other
   * readers here.
   */
  public static UdrClosableIterator readParByCard(ISqlDbResource res, String kodKarty, IUdrIdFactory idFactory) throws ESqlDbException {
    String sql = readParagonSql();
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dKodKarty", kodKarty));
    return TSqlDbNamedFactory.readIteratorWithVertConv(res, sql, params, new TParagonVertConv(idFactory), true);
  }  

  /**
   * The aliases PParId, PDataCzas, PTypPar, PPNazwaTow and PPIlosc are the keys TParagonVertConv
   * looks up; renaming one here breaks the conversion. Sorting by P.ParId first keeps all item
   * rows of a receipt adjacent, which the converter's grouping relies on.
   */
  private static String readParagonSql(){
 
    StringBuilder sb = new StringBuilder(); //budowa selecta sql
    sb.append("select ");
    sb.append("P.ParId as PParId, P.DataCzas as PDataCzas, P.TypPar as PTypPar, ");
    // A scalar subquery for the product name; if no Towar row matches, the column is NULL for that
    // item.
    sb.append("(select Nazwa from Towar T where T.TowId = PP.TowId) ");
    sb.append("as PPNazwaTow, PP.Ilosc as PPIlosc ");
    
    sb.append(" from Paragon P");
    sb.append(" join PozPar PP on (P.ParId = PP.ParId) ");
    
    sb.append(" where");
    sb.append(" P.KodKarty = :dKodKarty ");
    // Only types 10 and 11 are read, which is why the converter handles just these two values.
    sb.append(" and P.TypPar in (");
    sb.append(Integer.toString(10));
    sb.append(", ");
    sb.append(Integer.toString(11));
    sb.append(") ");
    
    sb.append(" order by P.ParId, P.DataCzas desc ");

    return sb.toString();
  }
  
  /**
   * Selects receipts with DataStart <= DataCzas < DataEnd, where DataEnd is dataCzas plus one day.
   * For example, a start at midnight covers that whole day and excludes the next midnight; a start
   * with a time of day covers the 24 hours from that moment.
   */
  public static UdrClosableIterator readParIdByDay(ISqlDbResource res, IDateTime dataCzas, boolean releaseRes) throws ESqlDbException {
    String sql = readAllParagonSqlForDay();
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    
    // addDays is applied to the result of duplicate(), not to dataCzas, so the start bound keeps
    // its value.
    IDateTime dateTimeEnd=dataCzas.duplicate();
    dateTimeEnd.addDays(1);

    params.add(TSqlDbNamedFactory.createParam("DataStart", dataCzas));
    params.add(TSqlDbNamedFactory.createParam("DataEnd", dateTimeEnd));
    
    List<IFieldDefinition> fdl = new ArrayList<>();
    // A single ParId field, so each record in the iterator carries only the identifier.
    fdl.add(DbFactory.getFieldDefinition("ParId", ParamType.INTEGER, FieldType.INTEGER));
    
    return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fdl, null), releaseRes);    
  }
  
  /**
   * Same day window as readParIdByDay, but limited to types 4 and 5 by the SQL it uses.
   */
  public static UdrClosableIterator readParOpenCloseShiftIdByDay(ISqlDbResource res, IDateTime dataCzas, boolean releaseRes) throws ESqlDbException {
    String sql = readParagonOpenCloseShiftSqlForDay();
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    
    IDateTime dateTimeEnd=dataCzas.duplicate();
    dateTimeEnd.addDays(1);

    params.add(TSqlDbNamedFactory.createParam("DataStart", dataCzas));
    params.add(TSqlDbNamedFactory.createParam("DataEnd", dateTimeEnd));
    
    List<IFieldDefinition> fdl = new ArrayList<>();
    fdl.add(DbFactory.getFieldDefinition("ParId", ParamType.INTEGER, FieldType.INTEGER));
    
    return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fdl, null), releaseRes);    
  }
  
  public static Pcm72ParagonRead getCloseOfOpenDocument(Pcm72ParagonRead parOtw, ISqlDbResource res,boolean releaseRes) throws ESqlDbException, UdrException {
    try{
      // Finds the first type 5 document written strictly after the given document's time, taking
      // the earliest one because the query sorts ascending. Only documents from the same till
      // (:KasaId) are considered.
      UdrClosableIterator udrCIter=TSqlDbNamedFactory.readIteratorWithRowConv(res, "SELECT P.ParId From Paragon P WHERE TypPar=5 AND P.KasaId=:KasaId AND P.DataCzas>:Data ORDER BY P.DataCzas", getParams(parOtw.getParagon().getKasaId(), parOtw.getParagon().getDataCzas()), DbFactory.createUdrRowConverterWithSingleIdField("ParId"), false);  
      // Collects every matching ParId from the iterator in query order, so the earliest later
      // document is at index 0.
      List<?> parList=DbFactory.getIdListByName(udrCIter, "ParId");
      if(parList.size()>0){
        // The document is loaded with res inside the try, before the finally block may release it;
        // the query above passes false as its flag so the resource stays usable here.
        return new Pcm72ParagonRead((Integer)parList.get(0),res);
      }
    }finally{
      if(releaseRes==true)
        res.release();
    }
    // Reached when no later type 5 document exists for that till, and also after the resource has
    // been released if requested.
    return null;
  }
  
  public static Pcm72ParagonRead getOpenOfCloseDocument(Pcm72ParagonRead parZam, ISqlDbResource res,boolean releaseRes) throws ESqlDbException, UdrException {
    try{
      // Finds type 4 documents written strictly before the given document's time. The query sorts
      // ascending, so the nearest earlier one is the last row. As with the forward search, only
      // documents from the same till (:KasaId) are considered.
      UdrClosableIterator udrCIter=TSqlDbNamedFactory.readIteratorWithRowConv(res, "SELECT P.ParId From Paragon P WHERE TypPar=4 AND P.KasaId=:KasaId AND P.DataCzas<:Data ORDER BY P.DataCzas", getParams(parZam.getParagon().getKasaId(), parZam.getParagon().getDataCzas()), DbFactory.createUdrRowConverterWithSingleIdField("ParId"), false);
      List<?> parList=DbFactory.getIdListByName(udrCIter, "ParId");
      if(parList.size()>0){
        // With ascending order, the last element is the latest type 4 document before the given
        // time. For example, with earlier documents at 08:00 and 12:00 and a given time of 18:00,
        // the 12:00 one is returned.
        return new Pcm72ParagonRead((Integer)parList.get(parList.size()-1),res);
      }
    }finally{
      if(releaseRes==true)
        res.release();
    }
    // Null when the till has no earlier type 4 document.
    return null;
  }
  
  /**
   * Both searches above use these two named parameters, the given document's till and timestamp.
   */
  private static ArrayList<ISqlDbStatementNamedParam> getParams(Integer kasaId,IDateTime data){
    ArrayList<ISqlDbStatementNamedParam> params=TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("Data", data));
    params.add(TSqlDbNamedFactory.createParam("KasaId", kasaId));
    return params;
  }
  
  /**
   * Sorting by ParId first means DataCzas desc only orders rows with equal ParId.
   */
  private static String readAllParagonSqlForDay(){
 
    StringBuilder sb = new StringBuilder(); //budowa selecta sql
    sb.append("SELECT P.ParId");

    sb.append(" FROM Paragon P");
    sb.append(" WHERE P.DataCzas>=:DataStart AND P.DataCzas<:DataEnd");
    sb.append(" ORDER BY P.ParId, P.DataCzas desc ");

    return sb.toString();
  }

  /**
   * Same day window as readAllParagonSqlForDay with an added filter on types 4 and 5.
   */
  private static String readParagonOpenCloseShiftSqlForDay(){
 
    StringBuilder sb = new StringBuilder(); //budowa selecta sql
    sb.append("SELECT P.ParId");

    sb.append(" FROM Paragon P");
    sb.append(" WHERE P.DataCzas>=:DataStart AND P.DataCzas<:DataEnd");
    sb.append(" AND P.TypPar IN (4,5)");
    sb.append(" ORDER BY P.ParId, P.DataCzas desc ");

    return sb.toString();
  }

  /********************************************************************************************
   *                                  INFORMACJE O STRUKTURZE                                 *
   ********************************************************************************************/
  
  public static List<IFieldDefinition> getParagonFields() {
    // Used as the converter definition in readParagonByParId, whose SELECT P.* returns these
    // columns by name. A new list is built on every call, so a caller may add to it without
    // affecting later calls.
    List<IFieldDefinition> list = new ArrayList<IFieldDefinition>();
    list.add(DbFactory.getFieldDefinition("ParId", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("KasaId", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("DataCzas", ParamType.TIMESTAMP));
    list.add(DbFactory.getFieldDefinition("TypPar", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Kasjer", ParamType.STRING));
    list.add(DbFactory.getFieldDefinition("CechyPar", ParamType.STRING));
    list.add(DbFactory.getFieldDefinition("KodKarty", ParamType.STRING));
    list.add(DbFactory.getFieldDefinition("Aktywny", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("IloscPoz", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Brutto", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("OpakZwr", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("OpakWyd", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("Rabat", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("Gotowka", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("Bony", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("Czek", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("Karta", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("InneFPlat", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("Waluty", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("Przelew", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("DodFPlat", ParamType.NUMBER));
    return list;
  }
  
  public static UdrStruct readParagonByParId(ISqlDbResource res, int ParId, boolean releaseRes) throws ESqlDbException {
    // Stays null if the read throws; otherwise it holds whatever the factory read returns.
    UdrStruct struct=null;
    
    try {
    String sql = readParagon();
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("ParId", ParId));    
    struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(getParagonFields(),null),releaseRes);
    } finally {
      if (releaseRes) {
        res.release();
      }
    }
    return struct;    
  }

  /**
   * Selects a single receipt by ParId.
   */
  private static String readParagon(){
 
    StringBuilder sb = new StringBuilder(); //budowa selecta sql
    sb.append("SELECT P.*");
    sb.append(" FROM Paragon P");

    sb.append(" WHERE P.ParId=:ParId");

    sb.append(" ORDER BY P.ParId, P.DataCzas desc ");

    return sb.toString();
  }
  
  public static List<IFieldDefinition> getPozParFields() {
    // Used by getPozParFieldsWithSzczeg, which adds to the fresh list returned here.
    List<IFieldDefinition> list = new ArrayList<IFieldDefinition>();
    list.add(DbFactory.getFieldDefinition("ParId", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Kolejnosc", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("TowId", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("TypPozPar", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Stawka", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Ilosc", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("RabatKwot", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("WartoscBrutto", ParamType.NUMBER));
    return list;
  }
  public static List<IFieldDefinition> getPozParFieldsWithSzczeg() {
    // Adds DodInfo to match the PPS.DodInfo column that readAllPozPar joins in from PozParSzczeg.
    List<IFieldDefinition> list = getPozParFields();
    list.add(DbFactory.getFieldDefinition("DodInfo", ParamType.STRING));
    return list;
  }
  /**
   * Reuses the shared definitions in TPcmParWaluta for every column except ParId, so readParWaluta
   * and any other user of those constants see the same field objects.
   */
  public static List<IFieldDefinition> getParWalutaFields() {
    List<IFieldDefinition> list = new ArrayList<IFieldDefinition>();
    list.add(DbFactory.getFieldDefinition("ParId", ParamType.INTEGER));
    list.add(TPcmParWaluta.WAL_ID_FD);
    list.add(TPcmParWaluta.WAL_KWOTA_FD);
    list.add(TPcmParWaluta.KURS_FD);
    list.add(TPcmParWaluta.PAR_KWOTA_FD);
    return list;
  }
  public static UdrClosableIterator readParWaluta(ISqlDbResource resource, int parId, boolean releaseRes) throws ESqlDbException {
    List<IFieldDefinition> tableFields = getParWalutaFields();
    // DbFactory builds an array of SQL strings from the field list and table name. Index 5 is
    // taken as the base query and a ParId filter is appended to it; readParBon and readParPunkty
    // rely on the same index.
    String[] sqlTab = DbFactory.getUpdateAndInsertString(tableFields, "ParWaluta");
    String sql = sqlTab[5];
    sql += " WHERE ParId=:ParId";
    
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("ParId", parId));    
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(tableFields,null),releaseRes);    
  }

  /**
   * Field definitions for ParBon; the order and names here drive both the generated SQL and the
   * row converter in readParBon.
   */
  public static List<IFieldDefinition> getParBonFields() {
    List<IFieldDefinition> list = new ArrayList<IFieldDefinition>();
    list.add(DbFactory.getFieldDefinition("ParId", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Kolejnosc", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Kwota", ParamType.NUMBER));
    list.add(DbFactory.getFieldDefinition("Typ", ParamType.STRING));
    list.add(DbFactory.getFieldDefinition("Numer", ParamType.STRING));
    return list;
  }
  public static UdrClosableIterator readParBon(ISqlDbResource resource, int parId, boolean releaseRes) throws ESqlDbException {
    List<IFieldDefinition> tableFields = getParBonFields();
    String[] sqlTab = DbFactory.getUpdateAndInsertString(tableFields, "ParBon");
    String sql = sqlTab[5];
    sql += " WHERE ParId=:ParId";
    
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("ParId", parId));    
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(tableFields,null),releaseRes);    
  }

  /**
   * Field definitions for ParPunkty, used the same way by readParPunkty.
   */
  public static List<IFieldDefinition> getParPunktyFields() {
    List<IFieldDefinition> list = new ArrayList<IFieldDefinition>();
    list.add(DbFactory.getFieldDefinition("ParId", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Typ", ParamType.INTEGER));
    list.add(DbFactory.getFieldDefinition("Kiedy", ParamType.TIMESTAMP));
    list.add(DbFactory.getFieldDefinition("Kwota", ParamType.NUMBER));
    return list;
  }
  public static UdrClosableIterator readParPunkty(ISqlDbResource resource, int parId, boolean releaseRes) throws ESqlDbException {
    List<IFieldDefinition> tableFields = getParPunktyFields();
    String[] sqlTab = DbFactory.getUpdateAndInsertString(tableFields, "ParPunkty");
    String sql = sqlTab[5];
    sql += " WHERE ParId=:ParId";
    
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("ParId", parId));    
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(tableFields,null),releaseRes);    
  }

  /**
   * Item rows come with the optional DodInfo from PozParSzczeg, so the converter uses the extended
   * field list.
   */
  public static UdrClosableIterator readPozPar(ISqlDbResource res, int ParId, boolean releaseRes) throws ESqlDbException {
  
    String sql = readAllPozPar();
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("ParId", ParId));    
    return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(getPozParFieldsWithSzczeg(),null),releaseRes);
  }
  
  private static String readAllPozPar(){
 
    StringBuilder sb = new StringBuilder(); //budowa selecta sql
    sb.append("SELECT PP.*,PPS.DodInfo");

    // The LEFT OUTER JOIN keeps items that have no PozParSzczeg row, and their DodInfo is NULL.
    // The join matches on both ParId and Kolejnosc because a receipt's items are told apart by
    // Kolejnosc.
    sb.append(" FROM PozPar PP LEFT OUTER JOIN PozParSzczeg PPS ON (PP.ParId=PPS.ParId AND PP.Kolejnosc=PPS.Kolejnosc)");
    sb.append(" WHERE PP.ParId=:ParId");

    return sb.toString();
  }

  /**
   * Folds consecutive rows with the same PParId into one output row of four values: identifier,
   * date, type and a table of items.
   */
  private static class TParagonVertConv implements UdrVerticalConverter {

    /**
     * Turns the integer ParId of each group into the identifier placed at position 0.
     */
    private IUdrIdFactory idFactory = null;
    
    public TParagonVertConv(IUdrIdFactory idFactory){
      this.idFactory = idFactory;
    }
    
    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      // Ignores the incoming map and describes the output layout. The column numbers 0 to 3 here
      // must match the indices convertRowList writes into objOut.
      UdrColumnMap col = UdrFactory.createColumnMap();
      col.put("Id",   new TUdrColumnMapItem(0,FieldType.IDENTIFIER));
      col.put("Date", new TUdrColumnMapItem(1,FieldType.DATE));
      col.put("Type",    new TUdrColumnMapItem(2,FieldType.INTEGER));
      col.put("Items",new TUdrColumnMapItem(3,FieldType.TABLE));

      return col;
    }

    @Override
    public boolean isNewRow(UdrColumnMap columnMap, Object[] row, Object[] newRow) {
      // Looks up the column by its SQL alias from readParagonSql.
      UdrColumnMapItem col = columnMap.get("PParId");

      // Compares the keys as ints, so a change of ParId between two adjacent rows starts a new
      // group. This only groups correctly because the query orders by ParId.
      if(UdrFactory.getKeyIdAsInt(row[col.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(newRow[col.getColumnNumber()]) )  {
        return true;
      }
      return false;  
    }

    @Override
    public Object[] convertRowList(UdrColumnMap columnMap, ArrayList<Object[]> rowList) throws UdrException {
      // The header values come from the first row of the group, since every row in a group repeats
      // the same receipt columns.
      Object[] objOut = new Object[4];
      objOut[0] = this.idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(0)[columnMap.get("PParId").getColumnNumber()]));
      // The cast requires the driver to return this column as java.sql.Date or a subclass; any
      // other type throws ClassCastException.
      objOut[1] = (Date)rowList.get(0)[columnMap.get("PDataCzas").getColumnNumber()];
     
      // typy dokumentow 10 i 11 mapowane na 0 i 1
      Integer type = (Integer)rowList.get(0)[columnMap.get("PTypPar").getColumnNumber()];
      // Any value other than 10 or 11 passes through unchanged, though the query only selects
      // those two.
      if (type.intValue() == 10) {
        type = 0;
      } else if (type.intValue() == 11) {
        type = 1;
      }
      objOut[2] = new Integer(type.intValue());
      
      TBaseUdrTable items = new TBaseUdrTable(FieldType.STRUCT);
      
      // One item per joined row. For example, rows with ParId 7, 7, 9 become two records: one for
      // 7 with two items and one for 9 with a single item.
      for(int i=0;i<rowList.size();i++){
        TBasicUdrStruct item = new TBasicUdrStruct();
        item.addStringValue("ProductName", (String) rowList.get(i)[columnMap.get("PPNazwaTow").getColumnNumber()]);
        item.addBigDecimalValue("ProductQuantity", (BigDecimal) rowList.get(i)[columnMap.get("PPIlosc").getColumnNumber()]);
        items.addElement(item);
      }
      objOut[3] = items; 
      return objOut;
    }

  }

  /**
   * Holds ParWaluta field definitions as static fields, created once when the class is loaded and
   * shared by every caller.
   */
  public static class TPcmParWaluta {

    /**
     * The definition name ParKwota is also the column name used in the generated SQL and the field
     * key in converted records.
     */
    public static IFieldDefinition PAR_KWOTA_FD = DbFactory.getFieldDefinition("ParKwota", ParamType.NUMBER);
    public static IFieldDefinition KURS_FD = DbFactory.getFieldDefinition("Kurs", ParamType.NUMBER);
    public static IFieldDefinition WAL_KWOTA_FD = DbFactory.getFieldDefinition("WalKwota", ParamType.NUMBER);
    public static IFieldDefinition WAL_ID_FD = DbFactory.getFieldDefinition("WalId", ParamType.INTEGER);
  }
  
  
}
