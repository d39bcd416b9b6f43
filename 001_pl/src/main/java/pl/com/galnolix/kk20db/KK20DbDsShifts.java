/*
 * Keeps cashier shift records in the OperatorShift and OperatorSession tables and writes the cash
 * documents for opening and closing a shift and for paying money into or out of the till. The
 * handlers openShift, closeShift, payIn and payOut read fields from the incoming UdrStruct and
 * take a transactional resource from ISqlKKDb. Each then resolves the internal shift from the
 * operator plus the external shift number, writes a document through TDbLibDocument, updates its
 * receipt fields, and commits or rolls back before releasing the resource. The public helpers run
 * single queries on a resource the caller supplies and release it only when CloseResource is true.
 * createNewShift and getShiftIdByExternalData return two-part [ShiftId, OperatorId] identifiers,
 * while the pattern and date lookups return ShiftId alone.
 */
package pl.com.galnolix.kk20db;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class KK20DbDsShifts {

  /** fabryka identyfikatorów */
  private static IUdrIdFactory IDF = TUdrIdFactory.createIdFactory();
  
  /** 
   * wyszukanie wewnetrznego ID zmiany (ShiftId) na podstawie zewnetrznego ID zmiany (shiftid) i identyfikatora operatora
   * 
   * @param OperatorId - identyfkator operatora
   * @param ExternalShiftId - integer ze zmienna shiftid
   * @param resource - do bazy danych
   * @param LastAddedIdSql
   * @param journal 
   * @return ShiftId - wewnetrzny identyfikator zmiany
   * @throws ESqlDbException 
   */
  static UdrIdentifier getShiftByExtId(int OperatorId, int ExternalShiftId, ISqlDbResource resource, String LastAddedIdSql, IEventJournal journal) throws ESqlDbException {
    // Passes createWhenDoesnotExists as true, so a missing shift is inserted as an emergency shift
    // instead of raising an error. closeShift, payIn and payOut all resolve their shift through
    // this overload.
    return getShiftByExtId(OperatorId, ExternalShiftId, true, resource, LastAddedIdSql, journal);
  }

  /** 
   * wyszukanie wewnetrznego ID zmiany (ShiftId) na podstawie zewnetrznego ID zmiany (shiftid) i identyfikatora operatora
   * 
   * @param OperatorId - identyfkator operatora
   * @param ExternalShiftId - integer ze zmienna shiftid
   * @param createWhenDoesnotExists - jesli nie moze znalesc zmiany to wpisuje nową w bazie danych ze statusem 4
   * @param resource - do bazy danych
   * @param LastAddedIdSql jesli tworzy nowa zmiane
   * @param journal 
   * @return ShiftId - wewnetrzny identyfikator zmiany
   * @throws ESqlDbException - nie ma takiej zmiany w bazie i nie wolno jej wpisac
   */
  static UdrIdentifier getShiftByExtId(int OperatorId, int ExternalShiftId, boolean createWhenDoesnotExists, ISqlDbResource resource, String LastAddedIdSql, IEventJournal journal) throws ESqlDbException{
    IDateTime start, koniec;
    int status, type;
    String msg;
  
    // Looks the shift up with CloseResource false, so the caller's transactional resource stays
    // open for the possible insert and for the caller's later steps.
    UdrIdentifier uid = getShiftIdByExternalData(resource, OperatorId, ExternalShiftId,false);
    if (uid != null) {
      return uid;
    }
    if (createWhenDoesnotExists){
      //awaryjne wpisanie zmiany
      start = TDateTimeFactory.createDateTime();
      // The emergency shift gets freshly created date-time values for both start and stop, unlike
      // openShift, which stores the message time and a null stop.
      koniec = TDateTimeFactory.createDateTime();
      // Status 4 is also the value setCloseOperatorShift writes when CloseShift is true.
      status = 4;
      type = 0;
      // The insert runs on the caller's resource, so it belongs to the caller's transaction and is
      // undone if that transaction rolls back.
      uid = createNewShift(OperatorId, ExternalShiftId, start, koniec, status, type, resource, LastAddedIdSql);
      msg = String.format("Awaryjne otwarcie zmiany kasjera ShiftId=%s - OperatorId=%d, int ShiftExtId=%d", uid.toString(), OperatorId, ExternalShiftId);
      // The journal is optional. When it is null, the warning goes to standard error so the
      // emergency creation is still visible.
      if(journal!=null){
        journal.logEvent(Level.WARNING, msg);
      }else{
        System.err.println(msg);
      }
    }    
    //uid==null gdy zmiany nie ma w bazie i nie wolno jej utworzyc
    if (uid != null) {
      return uid;
    } else {
      // The message carries both the operator id and the external shift number so the failing
      // lookup can be traced.
      throw new ESqlDbException("B\u0142\u0105d podczas zapisu dokumentu do bazy paragon\u00f3w - nie mog\u0119 znale\u017a\u0107 wewn\u0119trznego identyfikatora zmiany dla operatora o " + "ID = " + OperatorId + " i zewn\u0119trznego identyfikatora zmiany = " + ExternalShiftId);
    }

  }

  /**
   * Zamknij zmiane
   * 1.Update ShiftStop i ShiftStatus = 1 (zamknieta)
   * 2.Getshift
   * 3.Update Logoff sesji operatora
   * 4.Dokument kasowy przy zamknieciu zmiany
   * 
   * @param pbean
   * @param uid
   * @param db
   * @throws ESqlDbException 
   */
  @SuppressWarnings({"fallthrough", "null"})
  static void closeShift(UdrStruct pbean, UdrIdentifier uid, ISqlKKDb db, IEventJournal journal) throws ESqlDbException {
    int ExternalShiftId = 0, OperatorId = 0;
    KK20DocUpdateBean bean = null;

    // A missing shiftid becomes -1 and an unparseable operatorextid becomes -1. These values then
    // go into the queries unchanged; for example, an emergency shift would be stored with external
    // id "-1".
    ExternalShiftId = UdrGetter.getFieldAsInt(pbean, "shiftid", -1);
    OperatorId = TTools.parseInt(UdrGetter.getFieldAsString(pbean, "operatorextid"), -1);
    bean = new KK20DocUpdateBean(pbean, uid, journal);
    // The local system number is looked up on db.getResource(), a separate resource from the
    // transactional one taken below, so this read is not part of the transaction.
    bean.searchLocalSystemNumber(db.getResource(), true);
    TBasicUdrStruct doc;
    UdrIdentifier ShiftId, DocId;
    UdrStruct currInfoStr, paymentStruct;
    Integer PaymentFormExtId, CurrExtId;
    // Every step up to the commit shares this resource. The outer finally releases it after a
    // commit, a rollback or a swallowed exception alike.
    ISqlDbResource resource = db.getResourceInTransaction();
    try {
      String sql1, sql2;
      try {
        //1. Update ShiftStop and Status
        sql1 = "UPDATE OperatorShift SET ShiftStop = :shiftStop, ShiftStatus = :shiftStatus"
        + " WHERE OperatorId = :operatorId AND ExternalId = :externalId";
        List<ISqlDbStatementBaseParam> paramList = new ArrayList<ISqlDbStatementBaseParam>();
        paramList.add(TSqlDbNamedFactory.createParam("shiftStop", pbean.getFieldDateValue("datetime")));
        paramList.add(TSqlDbNamedFactory.createParam("shiftStatus", 1));
        paramList.add(TSqlDbNamedFactory.createParam("operatorId", OperatorId));
        paramList.add(TSqlDbNamedFactory.createParam("externalId", String.valueOf(ExternalShiftId)));
        // Step 1 matches by operator and the external id as text, not by ShiftId, and the number
        // of rows changed is not checked. Because this update runs before the lookup, a shift the
        // lookup has to create as an emergency keeps status 4 and its own stop time rather than
        // status 1 and the message time.
        TSqlDbNamedFactory.write(resource, sql1, paramList, "", false);

        //2. Get identifier by ExternalId
        ShiftId = getShiftByExtId(OperatorId, ExternalShiftId, resource, db.getLastAddedIdSql(), journal);

        //3. Aktualizacja daty zakonczenia sesji
        sql2 = "UPDATE OperatorSession SET Logoff = :logoff " +
                " WHERE OperatorId = :operatorId AND ShiftId = :shiftId AND PosId = :posId";
        paramList = new ArrayList<ISqlDbStatementBaseParam>();
        paramList.add(TSqlDbNamedFactory.createParam("logoff", pbean.getFieldDateValue("datetime")));
        paramList.add(TSqlDbNamedFactory.createParam("operatorId", OperatorId));
        // Element [0] of the two-part shift identifier is ShiftId. The POS id comes from uid as a
        // single int.
        paramList.add(TSqlDbNamedFactory.createParam("shiftId", IDF.getIntTabFromId(ShiftId)[0]));
        paramList.add(TSqlDbNamedFactory.createParam("posId", IDF.getIntFromId(uid)));
        // Every session row of this operator, shift and POS gets the same Logoff time, so several
        // matching sessions are all closed together.
        TSqlDbNamedFactory.write(resource, sql2, paramList, "", false);
        
        //4. Open cash document OnClose
        currInfoStr = (UdrStruct) pbean.getFieldTableValue("currencyInfo").getValue(0);
        CurrExtId = Integer.parseInt(currInfoStr.getFieldStringValue("CurrencyExtId"));
        paymentStruct = (UdrStruct) currInfoStr.getFieldTableValue("PaymentForms").getValue(0);
        PaymentFormExtId = Integer.parseInt(paymentStruct.getFieldStringValue("paymentformextid"));
        // doc carries the currency and its total in that currency. currInfo carries the rate and
        // code, and PaymentForm carries the type and description. External currency and
        // payment-form numbers are turned straight into identifiers.
        doc = new TBasicUdrStruct();
        doc.addIdentifierValue("CurrencyId", IDF.createFromInt(CurrExtId));
        doc.addBigDecimalValue("CurrencyValue", currInfoStr.getFieldBigDecimalValue("TotalInCurrency"));
        TBasicUdrStruct currInfo = new TBasicUdrStruct();
        currInfo.addIdentifierValue("CurrencyId", IDF.createFromInt(CurrExtId));
        currInfo.addBigDecimalValue("Rate", currInfoStr.getFieldBigDecimalValue("CurrencyRate"));
        currInfo.addStringValue("Code", currInfoStr.getFieldStringValue("CurrencyCode"));
        TBasicUdrStruct PaymentForm = new TBasicUdrStruct();
        PaymentForm.addIdentifierValue("PaymentFormId", IDF.createFromInt(PaymentFormExtId));
        PaymentForm.addIntegerValue("Type", paymentStruct.getFieldIntegerValue("paymentformtype"));
        PaymentForm.addStringValue("Description", paymentStruct.getFieldStringValue("Description"));
        doc.addStringValue("DocNr", pbean.getFieldStringValue("docnumber"));
        // addSysNo attaches the local system number found before the transaction began. Its
        // returned struct replaces doc.
        doc = bean.addSysNo(doc);
        // Only the DocId field of the struct returned by the write is kept. It is needed for the
        // activation and receipt-field steps that follow.
        DocId = TDbLibDocument.cashTransferOnOpenOrCloseWrite(doc, TDbLibDocument.DocType.DOCUMENT_ON_CLOSE,
          currInfo, IDF.createFromInt(OperatorId), PaymentForm, db.getLastAddedIdSql(), uid, ShiftId, resource, false, false, db.getDbVersion()).getFieldIdentifierValue("DocId");
        //5. aktywacja dokumentu
        TDbLibDocument.documentActive(DocId, "", resource, false, false);
        // DocId is two-part and both elements are passed, together with the POS system number and
        // POS date-time held by the bean.
        KK20DbDsUtils.updateReceiptFields(IDF.getIntTabFromId(DocId)[0], IDF.getIntTabFromId(DocId)[1], bean.getPosSystemNumber().toString(), bean.getPosDateTime(), resource);
        // The commit comes last, so a failure at any earlier step reaches a catch clause that
        // rolls back every write made in this transaction.
        db.commitTransaction(resource);

      } catch (UdrException ex) {
        db.rollbackTransaction(resource);
        throw new ESqlDbException("B\u0142\u0105d przy zamykaniu zmiany kasjera", ex);
      } catch (ESqlDbException ex) {
        // An ESqlDbException, including the one getShiftByExtId raises, is rethrown unchanged
        // after rollback.
        db.rollbackTransaction(resource);
        throw ex;
      } catch (SqlDbNoneTransactionException ex) {
        /*ignoruje*/
      } catch (Throwable ex) {
        // Any other Throwable, such as a NumberFormatException or NullPointerException from the
        // document fields, is rolled back and wrapped.
        db.rollbackTransaction(resource);
        throw new ESqlDbException("B\u0142\u0105d przy zamykaniu zmiany kasjera", ex);
      }
    } finally {
      resource.release();
    }

  }

  /**
   * Zapisuje nową zmianę do tabeli OperatorShift
   *  
   * @param OperatorId    - integer OperatorId
   * @param ExternalId    - wartosc z pola shiftid
   * @param ShiftStart    - IDateTime
   * @param ShiftStop     - IDateTime
   * @param Status        - int - status zmiany
   * @param Type          - integer - typ
   * @param resource      - resource do wpisu
   * @param LastAddedIdSql - LastAddedIdSql
   * @return identifier: [ShiftId, OperatorId]
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public static UdrIdentifier createNewShift(int OperatorId, int ExternalId, IDateTime ShiftStart, IDateTime ShiftStop,
          int Status, int Type, ISqlDbResource resource, String LastAddedIdSql) throws ESqlDbException{
    // Converts the number with String.valueOf, for example 17 to "17". This is the same text form
    // that getShiftIdByExternalData compares against.
    return createNewShift(OperatorId,String.valueOf(ExternalId),ShiftStart,ShiftStop,Status,Type,resource,LastAddedIdSql);
  }

  /**
   * Zapisuje nową zmianę do tabeli OperatorShift
   *  
   * @param OperatorId    - integer OperatorId
   * @param ExternalId    - wartosc z pola shiftid
   * @param ShiftStart    - IDateTime
   * @param ShiftStop     - IDateTime, null gdy zmiana otwarta
   * @param Status        - int - status zmiany
   * @param Type          - integer - typ
   * @param resource      - resource do wpisu
   * @param LastAddedIdSql - LastAddedIdSql
   * @return identifier: [ShiftId, OperatorId]
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public static UdrIdentifier createNewShift(int OperatorId, String ExternalId, IDateTime ShiftStart, IDateTime ShiftStop,
          int Status, int Type, ISqlDbResource resource, String LastAddedIdSql) throws ESqlDbException {
    UdrIdentifier id;
    String sql;
    List<ISqlDbStatementBaseParam> paramList;
    sql = "INSERT INTO OperatorShift("
    + "OperatorId, ShiftStart, ShiftStop, ShiftStatus, Type, ExternalId"
    + ") VALUES("
    + ":operatorId, :shiftStart, :shiftStop, :shiftStatus, :type, :externalId"
    + ")";
    paramList = new ArrayList<ISqlDbStatementBaseParam>();
    paramList.add(TSqlDbNamedFactory.createParam("operatorId", OperatorId));
    // ShiftStart must not be null because getTime is called on it. Other methods in this class
    // pass IDateTime values straight to createParam instead.
    paramList.add(TSqlDbNamedFactory.createParam("shiftStart", ShiftStart.getTime()));
    paramList.add(TSqlDbNamedFactory.createParam("shiftStatus", Status));
    paramList.add(TSqlDbNamedFactory.createParam("type", Type));
    paramList.add(TSqlDbNamedFactory.createParam("externalId", ExternalId));
    // A null stop is bound as a typed TIMESTAMP null, which marks the shift as open. The date
    // lookups below treat a NULL ShiftStop as still running.
    if (ShiftStop == null) {
      paramList.add(TSqlDbNamedFactory.createNullParam("shiftStop", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
    } else {
      paramList.add(TSqlDbNamedFactory.createParam("shiftStop", ShiftStop.getTime()));
    }
    // With LastAddedIdSql, write returns the generated key, which becomes ShiftId paired with
    // OperatorId. For example, key 812 for operator 5 gives [812, 5].
    id = IDF.createFromIntTab(new int[]{TSqlDbNamedFactory.write(resource, sql, paramList, LastAddedIdSql, false), OperatorId});
    return id;
  }

  /**
   * Funkcja czyta ExternalId zmiany albo null gdy nie ma go w bd
   * @param ShiftId - 
   * @param OperatorId - 
   * @param resource - 
   * @param CloseResource - 
   * @param IDF - 
   * @return EXTERNAL ID
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static String readShiftExternalId(UdrIdentifier ShiftId, UdrIdentifier OperatorId, ISqlDbResource resource, boolean CloseResource, IUdrIdFactory IDF) throws UdrException, ESqlDbException {
    try{
      String sql = "SELECT ExternalId FROM OperatorShift WHERE OperatorId=:OperatorId AND ShiftId=:ShiftId";
      List<ISqlDbStatementBaseParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
      // Both identifiers are reduced to one int by getIntFromId before binding.
      paramList.add(TSqlDbNamedFactory.createParam("OperatorId",IDF.getIntFromId(OperatorId)));
      paramList.add(TSqlDbNamedFactory.createParam("ShiftId",IDF.getIntFromId(ShiftId)));
      // CloseResource is passed to the reader as well as being checked in the finally block below.
      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramList, null, CloseResource);
      // Returns null when no row has this operator and shift pair.
      if(struct==null){
        return null;
      }else{
        return struct.getFieldStringValue("ExternalId");
      }
    }finally{
      // Release depends only on the flag. Unlike the lookups below, there is no null check on
      // resource.
      if(CloseResource){
        resource.release();
      }
    }
  }

  /**
   * Funkcja wyszukuje identyfikator po parametrach
   * 
   * @param resource
   * @param OperatorId
   * @param ExternalId
   * @param CloseResource - czy zamknąć
   * @return UdrIdentifier lub null
   * @throws ESqlDbException 
   */
  public static UdrIdentifier getShiftIdByExternalData(ISqlDbResource resource, Integer OperatorId, Integer ExternalId, boolean CloseResource) throws ESqlDbException {
    try {
      String sql = "SELECT OperatorId AS OperatorId, ShiftId AS ShiftId FROM OperatorShift " + 
      "WHERE OperatorId = :operatorId AND ExternalId = :externalId";
      List<ISqlDbStatementBaseParam> paramStr = new ArrayList<ISqlDbStatementBaseParam>();
      paramStr.add(TSqlDbNamedFactory.createParam("operatorId", OperatorId));
      // ExternalId is compared as text, so it must not be null; toString would throw before the
      // query runs.
      paramStr.add(TSqlDbNamedFactory.createParam("externalId", ExternalId.toString()));
      // The reader never closes the resource here; closing is left to the finally block so it also
      // happens on failure.
      UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramStr, null, false);
      if (s == null) {
        return null;
      } else {
        // Builds [ShiftId, OperatorId] from the row, the same shape createNewShift returns.
        // Callers can therefore take element [0] as ShiftId.
        return IDF.createFromIntTab(new int[]{s.getFieldIntegerValue("ShiftId"), s.getFieldIntegerValue("OperatorId")});
      }      
    } catch (UdrException ex) {
      // Field-read failures are wrapped, so callers only handle ESqlDbException.
      throw new ESqlDbException("B\u0142\u0105d podczas pobierania identyfikatora zmiany", ex);
    } finally {
      // A null resource is tolerated when closing.
      if( CloseResource && resource != null ) {
        resource.release();
      }
    }
  }

  /**
   * Funkcja wyszukuje identyfikator po parametrach
   * 
   * @param resource
   * @param OperatorId
   * @param ExternalId
   * @param CloseResource - czy zamknąć
   * @param StartsWith - true porownuje po poczatku ExternalId, false po koncu
   * @return UdrIdentifier lub null
   * @throws ESqlDbException 
   */
  public static UdrIdentifier getShiftIdByExternalIdStartOrEnd(ISqlDbResource resource, Integer OperatorId, String ExternalId, boolean CloseResource, boolean StartsWith) throws ESqlDbException {
    try {
      String sql = "SELECT OperatorId AS OperatorId, ShiftId AS ShiftId FROM OperatorShift " + 
      "WHERE OperatorId = :operatorId AND ExternalId like( :externalId)";
      List<ISqlDbStatementBaseParam> paramStr = new ArrayList<ISqlDbStatementBaseParam>();
      paramStr.add(TSqlDbNamedFactory.createParam("operatorId", OperatorId));
      // Builds a LIKE pattern. With StartsWith true, "12" becomes "12%", matching "12" and "123".
      // With false it becomes "%12", matching "512". Any % or _ characters inside ExternalId also
      // act as wildcards.
      if(StartsWith){
        paramStr.add(TSqlDbNamedFactory.createParam("externalId", ExternalId.toString()+"%"));
      }else{
        paramStr.add(TSqlDbNamedFactory.createParam("externalId", "%"+ExternalId.toString()));
      }
      UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramStr, null, false);
      if (s == null) {
        return null;
      } else {
        // Returns an identifier holding ShiftId alone, not the two-part form of
        // getShiftIdByExternalData. It is therefore unsuitable where element [1] is read as
        // OperatorId.
        return IDF.createFromInt(s.getFieldIntegerValue("ShiftId"));
      }      
    } catch (UdrException ex) {
      throw new ESqlDbException("B\u0142\u0105d podczas pobierania identyfikatora zmiany", ex);
    } finally {
      if( CloseResource && resource != null ) {
        resource.release();
      }
    }
  }

  /**
   * Tworzy zmianę operatora na cały podany dzień (od 00:00 do 23:59)
   *
   * @param OperatorId
   * @param ShopId - nieuzywany
   * @param Date
   * @param resource
   * @param CloseResource - nieuzywany
   * @param LastAddedIdSql
   * @return identifier: [ShiftId, OperatorId]
   * @throws ESqlDbException
   * @throws EInvalidDateTimeException
   * @throws UdrException
   */
  public static UdrIdentifier createShiftForOperatorIdDateShopId(UdrIdentifier OperatorId, int ShopId, IDateTime Date,
          ISqlDbResource resource, boolean CloseResource, String LastAddedIdSql) throws ESqlDbException, EInvalidDateTimeException,
          UdrException {
    // asDateOnly drops the time of day. start and stop are separate duplicates, so setting the
    // stop time does not change start.
    IDateTime day = Date.asDateOnly();
    IDateTime start = day.duplicate();
    IDateTime stop = day.duplicate();
    // The shift therefore ends at 23:59:00 of the given day. A moment after that, such as
    // 23:59:30, lies outside it.
    stop.setTime(23, 59, 0);
    // The shift is stored with status 1, the same status closeShift writes, and with a fixed stop
    // time.
    return createNewShift(IDF.getIntFromId(OperatorId), "", start, stop, 1, 0, resource, LastAddedIdSql);
  }

  /**
   * Wyszukuje zmianę operatora trwającą w podanym czasie, której ExternalId zawiera "S:" + ShopId
   *
   * @param OperatorId
   * @param ShopId
   * @param Date
   * @param resource
   * @param CloseResource - czy zamknąć
   * @return UdrIdentifier lub null
   * @throws ESqlDbException
   */
  public static UdrIdentifier getShiftIdByByOperatorIdDateShopId(UdrIdentifier OperatorId, int ShopId, IDateTime Date,
          ISqlDbResource resource, boolean CloseResource) throws ESqlDbException {
    try {
      // Both comparisons are strict. A shift matches only if it started before Date and either
      // stops after Date or has no stop. A shift starting exactly at Date is not found.
      String sql = "SELECT ShiftId AS ShiftId FROM OperatorShift WHERE OperatorId = :operatorId AND ExternalId like( :externalId) AND ShiftStart<:ShiftStart AND (ShiftStop>:ShiftEnd OR ShiftStop is NULL)";
      List<ISqlDbStatementBaseParam> paramStr = new ArrayList<ISqlDbStatementBaseParam>();
      paramStr.add(TSqlDbNamedFactory.createParam("operatorId", IDF.getIntFromId(OperatorId)));
      // For ShopId 5 the pattern is "%S:5%", which matches "S:5" anywhere in ExternalId but also
      // matches "S:50".
      paramStr.add(TSqlDbNamedFactory.createParam("externalId", "%S:" + ShopId + "%"));
      // The same Date is bound under two names, one for each side of the time window.
      paramStr.add(TSqlDbNamedFactory.createParam("ShiftStart", Date));
      paramStr.add(TSqlDbNamedFactory.createParam("ShiftEnd", Date));
      UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramStr, null, false);
      if (s == null) {
        return null;
      } else {
        // Returns ShiftId alone, like the other pattern lookups.
        return IDF.createFromInt(s.getFieldIntegerValue("ShiftId"));
      }
    } catch (UdrException ex) {
      throw new ESqlDbException("B\u0142\u0105d podczas pobierania identyfikatora zmiany", ex);
    } finally {
      if( CloseResource && resource != null ) {
        resource.release();
      }
    }
  }

  /**
   * Wyszukuje zmianę operatora trwającą w podanym czasie
   *
   * @param OperatorId
   * @param Date
   * @param resource
   * @param CloseResource - czy zamknąć
   * @return UdrIdentifier lub null
   * @throws ESqlDbException
   */
  public static UdrIdentifier getShiftIdByByOperatorIdDate(UdrIdentifier OperatorId, IDateTime Date,
          ISqlDbResource resource, boolean CloseResource) throws ESqlDbException {
    try {
      // Uses the same strict time window as the shop lookup but without the ExternalId filter.
      String sql = "SELECT ShiftId AS ShiftId FROM OperatorShift WHERE OperatorId = :operatorId  AND ShiftStart<:ShiftStart AND (ShiftStop>:ShiftEnd OR ShiftStop is NULL)";
      List<ISqlDbStatementBaseParam> paramStr = new ArrayList<ISqlDbStatementBaseParam>();
      paramStr.add(TSqlDbNamedFactory.createParam("operatorId", IDF.getIntFromId(OperatorId)));
      paramStr.add(TSqlDbNamedFactory.createParam("ShiftStart", Date));
      paramStr.add(TSqlDbNamedFactory.createParam("ShiftEnd", Date));
      UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramStr, null, false);
      if (s == null) {
        return null;
      } else {
        // Returns ShiftId alone as a single-part identifier.
        return IDF.createFromInt(s.getFieldIntegerValue("ShiftId"));
      }
    } catch (UdrException ex) {
      throw new ESqlDbException("B\u0142\u0105d podczas pobierania identyfikatora zmiany", ex);
    } finally {
      if( CloseResource && resource != null ) {
        resource.release();
      }
    }
  }

  /**
   * Aktualizuje datę otwarcia zmiany
   *
   * @param OperatorId
   * @param ShiftId
   * @param ShiftStart
   * @param IDF
   * @param resource
   * @param CloseResource
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static void updateOperatorShiftStart(UdrIdentifier OperatorId, UdrIdentifier ShiftId, IDateTime ShiftStart, IUdrIdFactory IDF, ISqlDbResource resource, boolean CloseResource) throws UdrException, ESqlDbException {
    String sql;
    List<ISqlDbStatementBaseParam> paramList;

    // Matches on operator and ShiftId only, so exactly that shift's start is changed.
    sql = "UPDATE OperatorShift SET ShiftStart = :ShiftStart WHERE OperatorId = :operatorId AND ShiftId = :ShiftId";
    paramList = new ArrayList<ISqlDbStatementBaseParam>();
    paramList.add(TSqlDbNamedFactory.createParam("ShiftStart", ShiftStart));
    paramList.add(TSqlDbNamedFactory.createParam("operatorId", IDF.getIntFromId(OperatorId)));
    paramList.add(TSqlDbNamedFactory.createParam("ShiftId", IDF.getIntFromId(ShiftId)));
    // CloseResource goes straight to write, which decides whether the resource is released. There
    // is no finally block here.
    TSqlDbNamedFactory.write(resource, sql, paramList, "", CloseResource);
  }

  /**
   * Funkcja zamyka zmiane o podanym ExternalId (ShiftStop i ShiftStatus = 1)
   * 
   * @param OperatorId
   * @param ShiftId
   * @param ShiftStop
   * @param ExternalId
   * @param IDF
   * @param resource
   * @param CloseResource
   * @throws UdrException
   * @throws ESqlDbException 
   */
  public static void updateOperatorShiftStopAndStatusCloseAndExternalId(UdrIdentifier OperatorId, UdrIdentifier ShiftId, IDateTime ShiftStop, String ExternalId, IUdrIdFactory IDF, ISqlDbResource resource, boolean CloseResource) throws UdrException, ESqlDbException {
    String sql;
    List<ISqlDbStatementBaseParam> paramList;

    //1. Update ShiftStop and Status
    sql = "UPDATE OperatorShift SET ShiftStop = :shiftStop, ShiftStatus = :shiftStatus WHERE OperatorId = :operatorId AND ShiftId = :ShiftId AND ExternalId=:ExternalId";
    paramList = new ArrayList<ISqlDbStatementBaseParam>();
    paramList.add(TSqlDbNamedFactory.createParam("shiftStop", ShiftStop));
    paramList.add(TSqlDbNamedFactory.createParam("shiftStatus", 1));
    paramList.add(TSqlDbNamedFactory.createParam("operatorId", IDF.getIntFromId(OperatorId)));
    paramList.add(TSqlDbNamedFactory.createParam("ShiftId", IDF.getIntFromId(ShiftId)));
    paramList.add(TSqlDbNamedFactory.createParam("ExternalId",ExternalId));
    TSqlDbNamedFactory.write(resource, sql, paramList, "", CloseResource);
  }

  /**
   * Funkcja wystawia dokument OpeningOfAShift
   * 
   * @param pbean
   * @param uid
   * @param db
   * @throws ESqlDbException 
   */
  @SuppressWarnings({"fallthrough", "null"})
  static void openShift(UdrStruct pbean, UdrIdentifier uid, ISqlKKDb db) throws ESqlDbException {
    int ExternalShiftId = 0, OperatorId = 0;

    // Uses the same -1 defaults for a missing shiftid or unparseable operatorextid as the other
    // handlers.
    ExternalShiftId = UdrGetter.getFieldAsInt(pbean, "shiftid", -1);
    OperatorId = TTools.parseInt(UdrGetter.getFieldAsString(pbean, "operatorextid"), -1);
    TBasicUdrStruct doc;
    UdrIdentifier ShiftId, DocId;
    UdrStruct currInfoStr, paymentStruct;
    Integer PaymentFormExtId, CurrExtId;
    ISqlDbResource resource = db.getResourceInTransaction();

    try {
      String sql2;
      try {
        //sprawdzenie czy zmiana istnieje w bazie danych
        ShiftId = getShiftIdByExternalData(resource, OperatorId, ExternalShiftId, false);
        if (ShiftId == null) { 
          //1. Write new record to dataBase OperatorShift
          ShiftId = createNewShift(OperatorId, ExternalShiftId, UdrGetter.getFieldAsDateTime(pbean, "datetime"), null, 0, 0, resource, db.getLastAddedIdSql());

          //2. INSERT OperatorSession
          sql2 = "INSERT INTO OperatorSession("
         + "OperatorId, ShiftId, PosId, Logon, Logoff"
         + ") VALUES("
         + ":operatorId, :shiftId, :posId, :logon, :logoff"
         + ")";
          List<ISqlDbStatementBaseParam> paramList = new ArrayList<ISqlDbStatementBaseParam>();
          paramList.add(TSqlDbNamedFactory.createParam("operatorId", OperatorId));
          // Takes element [0], the ShiftId, of the two-part identifier createNewShift returns.
          paramList.add(TSqlDbNamedFactory.createParam("shiftId",IDF.getIntTabFromId(ShiftId)[0]));
          paramList.add(TSqlDbNamedFactory.createParam("posId", IDF.getIntFromId(uid)));
          paramList.add(TSqlDbNamedFactory.createParam("logon", pbean.getFieldDateValue("datetime")));
          // Logoff stays null until closeShift sets it for this operator, shift and POS.
          paramList.add(TSqlDbNamedFactory.createNullParam("logoff", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
          TSqlDbNamedFactory.write(resource, sql2, paramList, "", false);
        }

        //3. Open cash document OnOpen
        currInfoStr = (UdrStruct) pbean.getFieldTableValue("currencyInfo").getValue(0);
        CurrExtId = Integer.parseInt(currInfoStr.getFieldStringValue("CurrencyExtId"));
        paymentStruct = (UdrStruct) currInfoStr.getFieldTableValue("PaymentForms").getValue(0);
        PaymentFormExtId = Integer.parseInt(paymentStruct.getFieldStringValue("paymentformextid"));
        doc = new TBasicUdrStruct();
        doc.addIdentifierValue("CurrencyId", IDF.createFromInt(CurrExtId));
        doc.addBigDecimalValue("CurrencyValue", currInfoStr.getFieldBigDecimalValue("TotalInCurrency"));
        TBasicUdrStruct currInfo = new TBasicUdrStruct();
        currInfo.addIdentifierValue("CurrencyId", IDF.createFromInt(CurrExtId));
        currInfo.addBigDecimalValue("Rate", currInfoStr.getFieldBigDecimalValue("CurrencyRate"));
        currInfo.addStringValue("Code", currInfoStr.getFieldStringValue("CurrencyCode"));
        TBasicUdrStruct PaymentForm = new TBasicUdrStruct();
        PaymentForm.addIdentifierValue("PaymentFormId", IDF.createFromInt(PaymentFormExtId));
        PaymentForm.addIntegerValue("Type", paymentStruct.getFieldIntegerValue("paymentformtype"));
        PaymentForm.addStringValue("Description", paymentStruct.getFieldStringValue("Description"));
        // The document gets no local system number here, unlike closeShift, payIn and payOut.
        doc.addStringValue("DocNr", pbean.getFieldStringValue("docnumber"));
        DocId = TDbLibDocument.cashTransferOnOpenOrCloseWrite(doc, TDbLibDocument.DocType.DOCUMENT_ON_OPEN,
                currInfo, IDF.createFromInt(OperatorId), PaymentForm, db.getLastAddedIdSql(), uid, ShiftId, resource, false, false, db.getDbVersion()).getFieldIdentifierValue("DocId");
        //4. aktywacja dokumentu
        TDbLibDocument.documentActive(DocId, "", resource, false, false);
        // Receipt fields come straight from the message's systemnumber and datetime. A missing
        // systemnumber throws on toString, which the Throwable clause rolls back and wraps.
        KK20DbDsUtils.updateReceiptFields(IDF.getIntTabFromId(DocId)[0], IDF.getIntTabFromId(DocId)[1], pbean.getFieldIntegerValue("systemnumber").toString(), TDateTimeFactory.createDateTime(pbean.getFieldDateValue("datetime")), resource);
        db.commitTransaction(resource);
      } catch (UdrException ex) {
        db.rollbackTransaction(resource);
        throw new ESqlDbException("B\u0142\u0105d przy otwieraniu zmiany kasjera", ex);
      } catch (ESqlDbException ex) {
        db.rollbackTransaction(resource);
        throw ex;
      } catch (SqlDbNoneTransactionException ex) {
        /*ignoruje*/
      } catch (Throwable ex) {
        db.rollbackTransaction(resource);
        throw new ESqlDbException("B\u0142\u0105d przy otwieraniu zmiany kasjera", ex);
      }
    } finally {
      resource.release();
    }
  }

  /**
   * Wpłata do kasy
   * 
   * 
   * @param pbean
   * @param uid
   * @param db
   * @throws ESqlDbException 
   */
  @SuppressWarnings({"fallthrough", "null"})
  static void payIn(UdrStruct pbean, UdrIdentifier uid, ISqlKKDb db, IEventJournal journal) throws ESqlDbException {
    int ExternalShiftId = 0, OperatorId = 0;
    KK20DocUpdateBean bean = null;

    ExternalShiftId = UdrGetter.getFieldAsInt(pbean, "shiftid", -1);
    OperatorId = TTools.parseInt(UdrGetter.getFieldAsString(pbean, "operatorextid"), -1);
    //Numer lokalny dokumentu
    bean = new KK20DocUpdateBean(pbean, uid, journal);
    // The local system number is read outside the transaction, on db.getResource().
    bean.searchLocalSystemNumber(db.getResource(), true);

    TBasicUdrStruct doc;
    UdrIdentifier ShiftId, DocId;
    ISqlDbResource resource = db.getResourceInTransaction();
    try {
      try {
        //1. Get shiftId
        ShiftId = getShiftByExtId(OperatorId, ExternalShiftId, resource, db.getLastAddedIdSql(), journal);
        doc = new TBasicUdrStruct();
        doc.addStringValue("TransferDirection", "in");
        doc.addIdentifierValue("OperatorId", IDF.createFromInt(OperatorId));
        // A pay-in never stores a reason description.
        doc.addStringValue("ReasonDescription", null);
        doc.addStringValue("Description", pbean.getFieldStringValue("description"));
        UdrStruct currInfoStr = (UdrStruct) pbean.getFieldTableValue("currencyInfo").getValue(0);
        Integer CurrExtId = Integer.parseInt(currInfoStr.getFieldStringValue("CurrencyExtId"));
        doc.addIdentifierValue("CurrencyId", IDF.createFromInt(CurrExtId));
        // CurrencyValue takes Total and TransferValue takes TotalInCurrency. The open and close
        // documents instead put TotalInCurrency into CurrencyValue.
        doc.addBigDecimalValue("CurrencyValue", currInfoStr.getFieldBigDecimalValue("Total"));
        doc.addBigDecimalValue("CurrencyRate", currInfoStr.getFieldBigDecimalValue("CurrencyRate"));
        doc.addBigDecimalValue("TransferValue", currInfoStr.getFieldBigDecimalValue("TotalInCurrency"));
        doc.addStringValue("DocNr", pbean.getFieldStringValue("docnumber"));
        doc = bean.addSysNo(doc);
        // db.getLastAddedIdSql() is passed in two parameter positions of cashTransferWrite.
        DocId = TDbLibDocument.cashTransferWrite(doc, db.getLastAddedIdSql(), uid, ShiftId, db.getLastAddedIdSql(), resource, db.getDbVersion(), false, false).getFieldIdentifierValue("DocId");
        // Receipt fields use the POS system number and POS date-time held by the bean, as in
        // closeShift.
        KK20DbDsUtils.updateReceiptFields(IDF.getIntTabFromId(DocId)[0], IDF.getIntTabFromId(DocId)[1], bean.getPosSystemNumber().toString(), bean.getPosDateTime(), resource);
        db.commitTransaction(resource);
      } catch (UdrException ex) {
        db.rollbackTransaction(resource);
        throw new ESqlDbException("B\u0142\u0105d przy zapisie wp\u0142aty", ex);
      } catch (ESqlDbException ex) {
        db.rollbackTransaction(resource);
        throw ex;
      } catch (SqlDbNoneTransactionException ex) {
        /*ignoruje*/
      } catch (Throwable ex) {
        db.rollbackTransaction(resource);
        throw new ESqlDbException("B\u0142\u0105d przy zapisie wp\u0142aty", ex);
      }
    } finally {
      resource.release();
    }
  }

  /**
   * Wyplata z kasy albo zwrot powiazany z paragonem (id z dokumentu)
   * 
   * @param pbean
   * @param uid
   * @param db
   * @throws ESqlDbException 
   */
  @SuppressWarnings({"fallthrough", "null"})
  static void payOut(UdrStruct pbean, UdrIdentifier uid, ISqlKKDb db, IEventJournal journal) throws ESqlDbException {
    int ExternalShiftId = 0, OperatorId = 0;
    KK20DocUpdateBean bean = null;

    ExternalShiftId = UdrGetter.getFieldAsInt(pbean, "shiftid", -1);
    OperatorId = TTools.parseInt(UdrGetter.getFieldAsString(pbean, "operatorextid"), -1);
    bean = new KK20DocUpdateBean(pbean, uid, journal);
    bean.searchLocalSystemNumber(db.getResource(), true);

    TBasicUdrStruct doc;
    UdrIdentifier ShiftId, DocId;
    ISqlDbResource resource = db.getResourceInTransaction();
    try {
      try {
        //1. Get shiftId
        ShiftId = getShiftByExtId(OperatorId, ExternalShiftId, resource, db.getLastAddedIdSql(), journal);
        doc = new TBasicUdrStruct();
        doc.addStringValue("TransferDirection", "out");
        doc.addIdentifierValue("OperatorId", IDF.createFromInt(OperatorId));
        //przy linktype = 3 zapisywany jest takze opis powodu
        if (pbean.hasField("linktype") && pbean.getFieldIntegerValue("linktype") != null && pbean.getFieldIntegerValue("linktype") == 3) {
          doc.addStringValue("Description", pbean.getFieldStringValue("description"));
          doc.addStringValue("ReasonDescription", pbean.getFieldStringValue("reasondescription"));
        } else {
          doc.addStringValue("Description", pbean.getFieldStringValue("description"));
          doc.addStringValue("ReasonDescription", null);
        }
        // Only a positive link number ties the pay-out to a receipt. Zero, a negative number or an
        // absent field writes no ReasonDocId.
        if (pbean.hasField("linktoanotherdoc") && pbean.getFieldIntegerValue("linktoanotherdoc") != null && pbean.getFieldIntegerValue("linktoanotherdoc") > 0) {
          // Looks the receipt up by operator and external receipt number on the transactional
          // resource, without closing it.
          UdrIdentifier ReceiptId = KK20DbDsUtils.getReceiptIdByExternalReceiptId(resource, OperatorId, pbean.getFieldIntegerValue("linktoanotherdoc") /*ExternalReceiptId*/, false);
          if (ReceiptId == null) {
            // This exception is caught by the ESqlDbException clause below, which rolls back and
            // rethrows it.
            throw new ESqlDbException("B\u0142\u0105d podczas zapisu wyp\u0142aty z kasy zwi\u0105zanej ze zwrotem do paragonu - nie mog\u0119 znale\u017a\u0107 wewn\u0119trznego "
                    + "identyfikatora dokumentu dla operatora o ID = " + OperatorId + " i zewn\u0119trznego identyfikatora dokumentu = "
                    + pbean.getFieldIntegerValue("linktoanotherdoc"));
          }
          doc.addIdentifierValue("ReasonDocId", ReceiptId);
        }
        UdrStruct currInfoStr = (UdrStruct) pbean.getFieldTableValue("currencyInfo").getValue(0);
        Integer CurrExtId = Integer.parseInt(currInfoStr.getFieldStringValue("CurrencyExtId"));
        doc.addIdentifierValue("CurrencyId", IDF.createFromInt(CurrExtId));
        doc.addBigDecimalValue("CurrencyValue", currInfoStr.getFieldBigDecimalValue("Total"));
        doc.addBigDecimalValue("CurrencyRate", currInfoStr.getFieldBigDecimalValue("CurrencyRate"));
        doc.addBigDecimalValue("TransferValue", currInfoStr.getFieldBigDecimalValue("TotalInCurrency"));
        doc.addStringValue("DocNr", pbean.getFieldStringValue("docnumber"));
        doc = bean.addSysNo(doc);
        // Writes the pay-out document in the same transaction as the shift lookup and any
        // emergency shift insert.
        DocId = TDbLibDocument.cashTransferWrite(doc, db.getLastAddedIdSql(), uid, ShiftId, db.getLastAddedIdSql(), resource, db.getDbVersion(), false, false).getFieldIdentifierValue("DocId");
        KK20DbDsUtils.updateReceiptFields(IDF.getIntTabFromId(DocId)[0], IDF.getIntTabFromId(DocId)[1], bean.getPosSystemNumber().toString(), bean.getPosDateTime(), resource);
        db.commitTransaction(resource);
      } catch (UdrException ex) {
        db.rollbackTransaction(resource);
        throw new ESqlDbException("B\u0142\u0105d przy zapisie wyp\u0142aty", ex);
      } catch (ESqlDbException ex) {
        db.rollbackTransaction(resource);
        throw ex;
      } catch (SqlDbNoneTransactionException ex) {
        /*ignoruje*/
      } catch (Throwable ex) {
        db.rollbackTransaction(resource);
        throw new ESqlDbException("B\u0142\u0105d przy zapisie wyp\u0142aty", ex);
      }
    } finally {
      resource.release();
    }
  }

  /**
   * Ustawia status zmiany: 4 gdy CloseShift, w przeciwnym razie 3
   * @param ShiftId Identifier [ShiftId, OperatorId]
   * @param CloseShift boolean
   * @param resource
   * @param CloseResource
   * @throws ESqlDbException
   */
  static void setCloseOperatorShift(UdrIdentifier ShiftId, boolean CloseShift, ISqlDbResource resource, boolean CloseResource) throws ESqlDbException {
    try {
      try {
        String sql = "UPDATE OperatorShift SET ShiftStatus = :shiftStatus WHERE ShiftId = :shiftId AND OperatorId = :operatorId";
        int status;
        // Status 4 when closing, otherwise 3.
        if (CloseShift) {
          status = 4;
        } else {
          status = 3;
        }
        List<ISqlDbStatementBaseParam> paramStr = new ArrayList<ISqlDbStatementBaseParam>();
        paramStr.add(TSqlDbNamedFactory.createParam("shiftStatus", status));
        // Needs a two-part [ShiftId, OperatorId] identifier such as createNewShift or
        // getShiftIdByExternalData returns. Element [0] is bound as the shift and [1] as the
        // operator.
        paramStr.add(TSqlDbNamedFactory.createParam("shiftId", IDF.getIntTabFromId(ShiftId)[0]));
        paramStr.add(TSqlDbNamedFactory.createParam("operatorId", IDF.getIntTabFromId(ShiftId)[1]));
        // The write never closes the resource itself; release is left to the finally block and the
        // CloseResource flag.
        TSqlDbNamedFactory.write(resource, sql, paramStr, "", false);
      }  catch (UdrException ex) {
        // A failure converting the identifier is reported as an ESqlDbException.
        throw new ESqlDbException("B\u0142\u0105d przy zmianie statusu zmiany kasjera", ex);
      }
    } finally {
      if(CloseResource){
        // Release happens even when the update fails, but only if CloseResource is true.
        resource.release();
      }
    }
  }

}
