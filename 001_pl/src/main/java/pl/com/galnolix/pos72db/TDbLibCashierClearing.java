/*
 * Reads and writes cashier shift clearings kept in CashierClearing, CCCurrency and CCPayment: full
 * clearings of type 0 and partial clearings of type 1. Private builders and string fields supply
 * the SQL, which varies with schema version, engine type or an inlined id list. Public methods
 * bind positional or named parameters and run the SQL through TSqlDbFactory or TSqlDbNamedFactory
 * with a nested converter, which regroups joined rows into a document holding a CurrencyInfo table
 * of PaymentForms per currency. Writes can run in a transaction on the given resource and roll
 * back on failure. Most methods use the static id factory, so setIdFactory must run first.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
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
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCashierClearing {
  /**
   * Every method that calls getIdFactory uses this, including the SQL builders that expand id
   * lists into text. It starts null and only setIdFactory assigns it, so those methods need it set
   * first. The nested converters and getCashierClearingWithPayment create their own factory
   * instead.
   */
  private static IUdrIdFactory locIdFactory = null;
  /**
   * On read, the full-clearing converter puts this marker into ExternalId when the column is
   * absent or null. On update, shiftClearingDocWrite turns the marker back into a SQL NULL
   * parameter, so a clearing that is read and written back keeps ExternalId null.
   */
  private final static String EXTIDNULL = "NULLVALUE"; // wartość symbolizująca null
  private static IUdrIdFactory getIdFactory() {
    return locIdFactory;
  }

  /**
   * The field is static and unsynchronized, so this replaces the factory for every caller in the
   * process.
   */
  public static void setIdFactory(IUdrIdFactory aIdFactory) {
    locIdFactory = aIdFactory;
  }

  /**
   * The update branch of shiftClearingDocWrite binds 1 TotalCashier, 2 Total, 3 PaymentIn and 4
   * PaymentOut, then the keys 5 PaymentFormId, 6 CurrencyId and 7 CCId. Only rows that already
   * match all three keys change.
   */
  private static String updateCashierClearingPayment
      = " UPDATE CCPayment SET  TotalCashier=?, Total=? , PaymentIn=?, PaymentOut=? WHERE PaymentFormId=?"
      + " AND CurrencyId=? AND  CCId=? ";
  /**
   * Written once per currency when shiftClearingDocWrite inserts a new clearing. The OperatorId
   * column gets the cashier id, which is the value the read joins compare with
   * CashierClearing.cashierid.
   */
  private static String insertCashierClearingCurrency
      = " INSERT INTO CCCurrency  (ccid,OperatorId,shiftid,currencyid,currencyrate)  VALUES (?,?,?,?,?)";
  /**
   * Picks the update or insert text. The flags must be the same ones used to build the parameter
   * list, because each flag adds placeholders.
   */
  private static String insertOrUpdateCashierClearing(boolean update, boolean writeBills, boolean hasAutoShiftClearingType) {
    if (update) {
      return updateCashierClearing(writeBills, hasAutoShiftClearingType);
    }
    return insertCashierClearing(writeBills, hasAutoShiftClearingType);
  }
  /**
   * Returns a fixed statement: the 7-parameter UPDATE for update, the 19-parameter INSERT
   * otherwise.
   */
  private static String insertOrUpdateCCPayment(boolean update) {
    if (update) {
      return updateCashierClearingPayment;
    }
    return insertCashierClearingPayment;

  }
  /**
   * There are 12 fixed placeholders, 7 more when writeBills is set and 1 more when
   * hasAutoShiftClearingType is set, with CCId always last. With both flags set CCId is parameter
   * 21; with neither it is 13. OperationTime and LastUpdate are set by the database through
   * getDate().
   */
  private static String updateCashierClearing(boolean writeBills, boolean hasAutoShiftClearingType) {
    return " UPDATE CashierClearing SET OperatorId=?,TotalCashIn=?,TotalCashOut=?,TotalDiscount=?,TotalReceiptCount=? "
          + ",TotalCanceledReceiptCount=?,TotalCanceledReceiptValue=?,TotalStornoCount=?"
          + ",TotalStornoValue=?,TotalDeposit=? "
          + ",TotalDepositReturned=?,TotalDrawerOpenCount=?,OperationTime=getDate(),LastUpdate=getDate() "
          + (writeBills
            ? ",TotalBillCount=?,TotalBillValue=?,TotalPrepaidCount=?,TotalPrepaidValue=?,TotalPercentDiscount=?,TotalValueDiscount=?,Externalid=?" : "")
          + (hasAutoShiftClearingType
            ? ",AutoShiftClearingType=?"
            : "")
          + " WHERE CCId=? ";
  }
  /**
   * OperationTime, Creation and LastUpdate take getDate(), which leaves 22 placeholders in the
   * base form: CashierId, ShiftId and OperatorId, then Type at 4 through IsActive at 22.
   * writeBills appends 7 placeholders (23 to 29). hasAutoShiftClearingType appends one more (30
   * with bills, 23 without). The column list and the VALUES list grow together, so they stay
   * aligned.
   */
  private static String insertCashierClearing(boolean writeBills, boolean hasAutoShiftClearingType) {
    return " INSERT INTO CashierClearing  (CashierId,ShiftId,OperatorId,OperationTime,Type,ShiftStart, "
          + " ShiftStop,TotalCashIn,TotalCashOut,TotalDiscount,TotalReceiptCount ,"
          + "TotalCanceledReceiptCount,TotalCanceledReceiptValue"
          + ",TotalStornoCount,TotalStornoValue,TotalDeposit ,"
          + "TotalDepositReturned,TotalDrawerOpenCount,Creation,LastUpdate  ,"
          + "TotalBreakInSec, TotalReceiptCashCount,TotalReceiptCardCount,TotalReceiptCouponCount,IsActive"
          + (writeBills
            ? ",TotalBillCount,TotalBillValue,TotalPrepaidCount,TotalPrepaidValue,TotalPercentDiscount,"
            + "TotalValueDiscount,Externalid"
            : "")
          + (hasAutoShiftClearingType
            ? ",AutoShiftClearingType"
            : "")
          + " ) VALUES (?,?,?,getDate(),?,?,  "
          + "?,?,?,?,?, "
          + "?,?,?,?,?, "
          + "?,?,getDate(),getDate(), "
          + "?,?,?,?,? "
          + (writeBills ? ",?,?,?,?,?,?,?" : "")
          + (hasAutoShiftClearingType ? ",?" : "")
          + ")";
  }
  /**
   * A partial clearing row with eight placeholders: 1 CashierId, 2 ShiftId, 3 OperatorId, 4 Type,
   * 5 ShiftStart, 6 TotalCashIn, 7 TotalCashOut, 8 TotalDiscount. ShiftStop is null, every count
   * and remaining total is 0, and IsActive is 1.
   */
  private static String insertCashierPartClearing
      = " INSERT INTO CashierClearing  (CashierId,ShiftId,OperatorId,OperationTime,Type,ShiftStart, "
      + " ShiftStop,TotalCashIn,TotalCashOut,TotalDiscount,TotalReceiptCount ,"
      + "TotalCanceledReceiptCount,TotalCanceledReceiptValue"
      + ",TotalStornoCount,TotalStornoValue,TotalDeposit ,"
      + "TotalDepositReturned,TotalDrawerOpenCount,Creation,LastUpdate  ,"
      + "TotalBreakInSec, TotalReceiptCashCount,TotalReceiptCardCount,TotalReceiptCouponCount,isActive ) "
      + "VALUES (?,?,?,getDate(),?,?,  null,?,"
      + "?,?,0, 0,0,0,0,0, 0,"
      + "0,getDate(),getDate(), 0,0,0,0,1)";
  /**
   * Same shape as insertCashierClearingCurrency. shiftPartClearingDocWrite binds it once per
   * currency, taking the rate from the document rather than from the currency table.
   */
  private static String insertCashierPartClearingCurrency
      = " INSERT INTO CCCurrency  (ccid,OperatorId,shiftid,currencyid,currencyRate)  VALUES (?,?,?,?,?)";
  /**
   * Seven placeholders. Total gets the document's ValueInCurrency and Withdrawal gets its value.
   * TotalCashier, PaymentIn and PaymentOut are 0 and PaymentCount is 1. mainSelectPartClearing
   * reads Total and Withdrawal back under those same two names.
   */
  private static String insertCashierPartClearingPayment
      = " INSERT INTO CCPayment  (PaymentFormId,CCId,OperatorId,ShiftId,CurrencyId,  "
      + "Total,TotalCashier,PaymentCount,  "
      + "PaymentIn,PaymentOut,Withdrawal) VALUES  (?,?,?,?,? "
      + " ,?,0,1, 0,0,?)";
  /**
   * Nineteen placeholders, bound in order by the insert branch of shiftClearingDocWrite; params1
   * indexes 1 to 19 follow the column list from left to right.
   */
  private static String insertCashierClearingPayment
      = " INSERT INTO CCPayment  (PaymentFormId,CCId,OperatorId,ShiftId,CurrencyId,  "
      + "Total,TotalCashier,PaymentCount,  "
      + "PaymentIn,PaymentOut,Withdrawal, PaymentOutToBank, PaymentOutOnRefund,  "
      + "PaymentInCount, PaymentOutCount, PaymentOutToBankCount, PaymentOutOnRefundCount, PaymentInOnOpen, PaymentOutOnClose) VALUES  "
      + "(?,?,?,?,?  ,?,?,?, ?,?,?,?,?,?,?,?,?,?,?)";
  /**
   * Flat SELECT * used by shiftPartClearingDokReadSmall, which may append an OperationTime filter
   * as parameter 3. TCashierPartClearingUdrRowConverter picks columns by name, so the order of
   * columns in the table does not matter.
   */
  private static String selectPartCashierClearing
      = " SELECT * FROM CashierClearing WHERE type = 1 AND cashierid = ? AND Shiftid = ? ";
  /**
   * Shared head for partial-clearing reads. The aliases rename totalcashin to total, totaldiscount
   * to totalothers, CCPayment.Total to ValueInCurrency and Withdrawal to value, the names
   * shiftPartClearingDocWrite writes from. Both joins are LEFT OUTER, so a clearing with no
   * currency rows still yields one row with null currency and payment columns.
   */
  private static String mainSelectPartClearing =
      "SELECT CashierClearing.ccid as docid ,"
      + "CashierClearing.cashierid as cashierid, "
      + " CashierClearing.shiftid as shiftid,"
      + "CashierClearing.operatorid as operatorid,"
      + "CashierClearing.LastUpdate as LastUpdate, "
      + " CashierClearing.OperationTime as OperationTime, "
      + "CashierClearing.type as type,"
      + "CashierClearing.ShiftStart as Shiftstart,"
      + "CashierClearing.totalcashin as total, "
      + " CashierClearing.totalcashout as totalcashout,"
      + "CashierClearing.totaldiscount as totalothers,"
      + " CCCurrency.Currencyid as currencyid ,"
      + "CCCurrency.CurrencyRate as currencyRate ,"
      + " CCPayment.PaymentFormId as PaymentFormId, "
      + "CCPayment.Total as ValueInCurrency, "
      + "CCPayment.Withdrawal as value " + "  FROM CashierClearing "
      + " LEFT OUTER JOIN CCCurrency ON "
      + "(CashierClearing.cashierid = CCCurrency.operatorid "
      + "AND CashierClearing.ccid = CCCurrency.ccid "
      + "AND CashierClearing.shiftid = CCCurrency.shiftid ) "
      + "  LEFT OUTER JOIN CCPayment ON "
      + "(CCCurrency.operatorid= CCPayment.operatorid AND "
      + " CCCurrency.ccid= CCPayment.ccid "
      + " AND  CCCurrency.shiftid = CCPayment.shiftid AND "
      + "CCCurrency.currencyid= CCPayment.currencyid) " + "";

  /**
   * Pass bills as true when the schema version is above 17; it adds seven CashierClearing columns.
   * With byDocId the query selects one clearing by ccid; otherwise it selects the type 0 row for a
   * cashier and shift, which is the kind shiftClearingDocWrite inserts. Each result row is one
   * currency and payment form pair, and the converter regroups these rows into a single document.
   */
  private static String selectClearingDoc(boolean bills, boolean byDocId) {
    String select = " SELECT CashierClearing.ccid as docid ,CashierClearing.cashierid as cashierid,CashierClearing.shiftid as shiftid, "
        + "CashierClearing.operatorid as operatorid,CashierClearing.operationtime as OperationTime, "
        + "CashierClearing.type as type,CashierClearing.ShiftStart as Shiftstart,CashierClearing.ShiftStop as ShiftStop, "
        + "CashierClearing.totalcashin as totalcashin, CashierClearing.totalcashout as totalcashout, CashierClearing.totaldiscount as totaldiscount , "
        + "CashierClearing.totalreceiptcount as totalreceiptcount , CashierClearing.TotalCanceledReceiptCount as TotalCanceledReceiptCount,"
        + "CashierClearing.TotalCanceledReceiptValue as TotalCanceledReceiptValue, CashierClearing.TotalStornoCount as TotalStornoCount, "
        + "CashierClearing.TotalStornoValue as TotalStornoValue , CashierClearing.TotalDeposit as TotalDeposit, "
        + "CashierClearing.TotalDepositReturned as TotalDepositReturned , CashierClearing.TotalDrawerOpenCount as TotalDrawerOpenCount ,"
        + "CashierClearing.TotalBreakInSec as TotalBreakInSec , CashierClearing.TotalReceiptCouponCount as TotalReceiptCouponCount ,"
        + "CashierClearing.TotalReceiptCardCount as TotalReceiptCardCount, CashierClearing.TotalReceiptCashCount as TotalReceiptCashCount ,"
        + " CashierClearing.TotalBreakinSec as breakInSec,  CashierClearing.Creation as Creation, CashierClearing.LastUpdate as LastUpdate,";
    // The trailing comma keeps the CCCurrency column list that follows well formed, whether or not
    // this block is added.
    if (bills) {
      select += " CashierClearing.TotalBillCount as TotalBillCount, CashierClearing.TotalBillValue as TotalBillValue"
          + ", CashierClearing.TotalPrepaidCount as TotalPrepaidCount, CashierClearing.TotalPrepaidValue as TotalPrepaidValue"
          + ", CashierClearing.TotalPercentDiscount as TotalPercentDiscount, CashierClearing.TotalValueDiscount as TotalValueDiscount"
          + ", CashierClearing.ExternalId as ExternalId,";
    }
    select += " CCCurrency.Currencyid as currencyid ,CCCurrency.CurrencyRate as currencyRate , "
        + "CCPayment.PaymentFormId as PaymentFormId, CCPayment.Total as Total,"
        + " CCPayment.TotalCashier as totalCashier ,CCPayment.PaymentCount as PaymentCount , "
        + " CCPayment.PaymentIn as PaymentIn , CCPayment.PaymentOut as PaymentOut , "
        + "CCPayment.Withdrawal as Withdrawal "
        + " FROM CashierClearing  LEFT outer JOIN CCCurrency ON (CashierClearing.cashierid = CCCurrency.operatorid "
        + "AND CashierClearing.ccid = CCCurrency.ccid  AND CashierClearing.shiftid = CCCurrency.shiftid ) "
        + " LEFT OUTER JOIN CCPayment ON (CCCurrency.operatorid= CCPayment.operatorid AND "
        + " CCCurrency.ccid= CCPayment.ccid  AND  CCCurrency.shiftid = CCPayment.shiftid AND "
        + "CCCurrency.currencyid= CCPayment.currencyid) ";
    // The parameter count differs: one (ccid) with byDocId, two (cashier, then shift) otherwise.
    if (byDocId) {
      select += " WHERE CashierClearing.ccid = ?";
    } else {
      select += " WHERE CashierClearing.type=0 AND CashierClearing.cashierid = ? AND CashierClearing.shiftid= ? ";
    }
    return select;
  }

  /**
   * Without a location list, this lists a cashier's partial clearings within a time range. With a
   * list, a clearing is kept only if some OperatorSession for the same operator and shift ran on a
   * Pos whose posGroupId is in the list. The cashier and the two times stay bound parameters 1 to
   * 3.
   */
  private static String selectPartCashierClearingForList(List<UdrIdentifier> locations) {
    if (locations == null || locations.size() == 0) {
      return " SELECT CashierClearing.ccid as ccid ,CashierClearing.operationTime as Date ,"
        + "  CashierClearing.totalcashin as total , Operator.FamilyName as Name FROM CashierClearing "
        + " JOIN Operator ON(CashierClearing.OperatorId=Operator.OperatorId) "
        + " WHERE CashierClearing.type =1 AND CashierClearing.cashierid = ? AND "
        + " CashierClearing.OperationTime >= ?  AND CashierClearing.OperationTime <= ? "
        + " ORDER BY CashierClearing.ccid ";
    }
    StringBuilder sb = new StringBuilder();
    sb.append(" SELECT CashierClearing.ccid as ccid ,CashierClearing.operationTime as Date ,  CashierClearing.totalcashin as total");
    sb.append(" , Operator.FamilyName as Name FROM CashierClearing  JOIN Operator ON(CashierClearing.OperatorId=Operator.OperatorId) ");
    sb.append(" WHERE CashierClearing.type =1 AND CashierClearing.cashierid = ? AND  CashierClearing.OperationTime >= ?  AND CashierClearing.OperationTime <= ? ");
    sb.append(" AND exists (select * from OperatorSession JOIN Pos on OperatorSession.PosId = Pos.PosId  WHERE CashierClearing.OperatorId = OperatorSession.OperatorId " +
        " and CashierClearing.ShiftId = OperatorSession.ShiftId AND Pos.posGroupId in (");
    // The ids are inlined rather than bound, so the statement text changes with the list, and
    // getIdFactory must already be set here.
    sb.append(getIdFactory().convertToComaSeparatedList(locations)).append(")) ");
    sb.append(" ORDER BY CashierClearing.ccid ");
    return sb.toString();
  }

  /**
   * When last is given, the caller must bind it as parameter 3, after cashier and shift. ORDER BY
   * ccid keeps the rows of one clearing next to each other, which
   * TCashierPartClearingUdrVerticalConverter.isNewRow relies on to split documents.
   */
  private static String selectPartCashierClearing(IDateTime last) {
    String where = " WHERE CashierClearing.cashierid  = ? and CashierClearing.shiftid = ? and CashierClearing.type= 1";
    String orderBy = " ORDER BY CashierClearing.ccid ";
    String option = "";
    if (last != null) {
      option = " AND CashierClearing.lastUpdate > ? ";
    }
    return mainSelectPartClearing + where + option + orderBy;
  }

  /**
   * Takes one parameter, the ccid; readPartClearingDoc uses it.
   */
  private static String selectReadDocCashierClearing() {
    return mainSelectPartClearing + " WHERE CashierClearing.ccid  = ? ";
  }
  /**
   * Uses the named parameters :cashierId, :dataOd and :dataDo. All joins are inner, so a clearing
   * with no CCPayment rows, or with a currency, payment form or operator that has no matching row,
   * is left out. Ordering by CCId, Type, CurrencyId and PaymentFormId gives a stable report order.
   */
  private static String selectCashierClearingWithPayment(ISqlDatabase.SqlEngineType typ) {
    String select = "select CashierClearing.CashierId as CashierId, ";
    // The cashier name is the trimmed family name, a space and the trimmed first name; for example
    // "A  " and "B " give "A B". This default uses +, the SQL Server concatenation operator.
    String mssql = " rtrim(ltrim(rtrim(Operator.FamilyName) + ' ' + rtrim(Operator.FirstName))) AS CashierName, ";

    String note = " CashierClearing.Type as ClearingType, "
        + " CashierClearing.ShiftStart as ShiftStart, "
        + " CCPayment.PaymentFormId as PaymentFormId, " //id formy płatności
        + " PaymentForm.Name as PaymentFormName, "
        + " CCPayment.CurrencyId as CurrencyId, " //id waluty
        + " CCPayment.Total as Total, "
        + " CCPayment.TotalCashier as TotalCashier, "
        + " CCPayment.PaymentCount as PaymentCount, "
        + " CCPayment.PaymentIn as PaymentIn, "
        + " CCPayment.PaymentOut as PaymentOut, "
        + " CCPayment.Withdrawal as Withdrawal, "
        + " Currency.Code as CurrencyCode, "
        + " Currency.IsDefault as IsDefaultCurrency, "
        + " CashierClearing.ShiftId as ShiftId " +
        " from CashierClearing " +
        " join CCPayment on (CashierClearing.CCId = CCPayment.CCId) " +
        " join Currency on (CCPayment.CurrencyId = Currency.CurrencyId) " +
        " join PaymentForm on CCPayment.PaymentFormId = PaymentForm.PaymentFormId " +
        " join Operator on CashierClearing.CashierId = Operator.OperatorId " +
        " where CashierClearing.cashierId = :cashierId " +
        " and CashierClearing.ShiftStart >= :dataOd " +
        " and CashierClearing.ShiftStart <= :dataDo " +
        " order by CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ";
    // PostgreSQL joins strings with ||, so only the name expression is swapped and the rest of the
    // statement is shared.
    if (typ == ISqlDatabase.SqlEngineType.POSTGRESQL) {//postgres
      mssql = " rtrim(ltrim(rtrim(Operator.FamilyName) || ' ' || rtrim(Operator.FirstName))) AS CashierName, ";
    }
    return select + mssql + note;
  }

  /**
   * Lists clearings for all cashiers in a ShiftStart range, with no :cashierId. Unlike
   * selectCashierClearingWithPayment, this select has no PaymentFormName column; the converter's
   * containsKey check handles that. A non-empty location list adds an EXISTS filter on
   * OperatorSession and Pos group, with the ids inlined into the text.
   */
  private static String selectCashierClearingWithPaymentForPosGroupList(List<UdrIdentifier> locations, ISqlDatabase.SqlEngineType type) {
    String select = "select CashierClearing.CashierId as CashierId, ";
    String mssql = " rtrim(ltrim(rtrim(Operator.FamilyName) + ' ' + rtrim(Operator.FirstName))) AS CashierName, ";
    if (type == ISqlDatabase.SqlEngineType.POSTGRESQL) {//postgres
      mssql = " rtrim(ltrim(rtrim(Operator.FamilyName) || ' ' || rtrim(Operator.FirstName))) AS CashierName, ";
    }
    // A null or empty list means no location filter. Ordering by CashierName first keeps each
    // cashier's rows together.
    if (locations == null || locations.size() == 0) {
      return select + mssql +
        " CashierClearing.Type as ClearingType, "
        + " CashierClearing.ShiftStart as ShiftStart, "
        + " CCPayment.PaymentFormId as PaymentFormId, "
        + " CCPayment.CurrencyId as CurrencyId, "
        + " CCPayment.Total as Total, "
        + " CCPayment.TotalCashier as TotalCashier, "
        + " CCPayment.PaymentCount as PaymentCount, "
        + " CCPayment.PaymentIn as PaymentIn, "
        + " CCPayment.PaymentOut as PaymentOut, "
        + " CCPayment.Withdrawal as Withdrawal, "
        + " Currency.Code as CurrencyCode, "
        + " Currency.IsDefault as IsDefaultCurrency, "
        + " CashierClearing.ShiftId as ShiftId "
        + " from CashierClearing "
        + " join CCPayment on (CashierClearing.CCId = CCPayment.CCId) "
        + " join Currency on (CCPayment.CurrencyId = Currency.CurrencyId) "
        + " join PaymentForm on CCPayment.PaymentFormId = PaymentForm.PaymentFormId "
        + " join Operator on CashierClearing.CashierId = Operator.OperatorId "
        + " where "
        + " CashierClearing.ShiftStart >= :dataOd "
        + " and CashierClearing.ShiftStart <= :dataDo "
        + " order by CashierName, CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ";
    }
    StringBuilder sb = new StringBuilder();
    sb.append(select);
    sb.append(mssql);
    sb.append(" CashierClearing.Type as ClearingType, ");
    sb.append(" CashierClearing.ShiftStart as ShiftStart, ");
    sb.append(" CCPayment.PaymentFormId as PaymentFormId, ");
    sb.append(" CCPayment.CurrencyId as CurrencyId, ");
    sb.append(" CCPayment.Total as Total, ");
    sb.append(" CCPayment.TotalCashier as TotalCashier, ");
    sb.append(" CCPayment.PaymentCount as PaymentCount, ");
    sb.append(" CCPayment.PaymentIn as PaymentIn, ");
    sb.append(" CCPayment.PaymentOut as PaymentOut, ");
    sb.append(" CCPayment.Withdrawal as Withdrawal, ");
    sb.append(" Currency.Code as CurrencyCode, ");
    sb.append(" Currency.IsDefault as IsDefaultCurrency, ");
    sb.append(" CashierClearing.ShiftId as ShiftId ");
    sb.append(" from CashierClearing ");
    sb.append(" join CCPayment on (CashierClearing.CCId = CCPayment.CCId) ");
    sb.append(" join Currency on (CCPayment.CurrencyId = Currency.CurrencyId) ");
    sb.append(" join PaymentForm on CCPayment.PaymentFormId = PaymentForm.PaymentFormId ");
    sb.append(" join Operator on CashierClearing.CashierId = Operator.OperatorId ");
    sb.append(" where ");
    sb.append(" CashierClearing.ShiftStart >= :dataOd ");
    sb.append(" and CashierClearing.ShiftStart <= :dataDo ");
    sb.append(" and exists ");
    sb.append("(select * ");
    sb.append("from OperatorSession ");
    sb.append("join Pos on OperatorSession.PosId = Pos.PosId ");
    sb.append("where Pos.PosGroupId in (");
    // Reads the static field directly, which is the same factory getIdFactory returns, so
    // setIdFactory must have run.
    sb.append(locIdFactory.convertToComaSeparatedList(locations)).append(") ");
    sb.append("and OperatorSession.OperatorId = CashierClearing.CashierId ");
    sb.append("and OperatorSession.ShiftId = CashierClearing.ShiftId )");
    sb.append(" order by CashierName, CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ");
    return sb.toString();
  }

  /**
   * The same report as the PosGroup variant, but the list is read as cashier ids and filtered with
   * CashierClearing.CashierId IN. A null or empty list returns every cashier in the range.
   */
  private static String selectCashierClearingWithPaymentForCashierList(List<UdrIdentifier> locations, ISqlDatabase.SqlEngineType type) {
    String select = "select CashierClearing.CashierId as CashierId, ";
    String mssql = " rtrim(ltrim(rtrim(Operator.FamilyName) + ' ' + rtrim(Operator.FirstName))) AS CashierName, ";
    if (type == ISqlDatabase.SqlEngineType.POSTGRESQL) {//postgres
      mssql = " rtrim(ltrim(rtrim(Operator.FamilyName) || ' ' || rtrim(Operator.FirstName))) AS CashierName, ";
    }
    if (locations == null || locations.size() == 0) {
      return select + mssql +
        " CashierClearing.Type as ClearingType, "
        + " CashierClearing.ShiftStart as ShiftStart, "
        + " CCPayment.PaymentFormId as PaymentFormId, "
        + " CCPayment.CurrencyId as CurrencyId, "
        + " CCPayment.Total as Total, "
        + " CCPayment.TotalCashier as TotalCashier, "
        + " CCPayment.PaymentCount as PaymentCount, "
        + " CCPayment.PaymentIn as PaymentIn, "
        + " CCPayment.PaymentOut as PaymentOut, "
        + " CCPayment.Withdrawal as Withdrawal, "
        + " Currency.Code as CurrencyCode, "
        + " Currency.IsDefault as IsDefaultCurrency, "
        + " CashierClearing.ShiftId as ShiftId "
        + " from CashierClearing "
        + " join CCPayment on (CashierClearing.CCId = CCPayment.CCId) "
        + " join Currency on (CCPayment.CurrencyId = Currency.CurrencyId) "
        + " join PaymentForm on CCPayment.PaymentFormId = PaymentForm.PaymentFormId "
        + " join Operator on CashierClearing.CashierId = Operator.OperatorId "
        + " where "
        + " CashierClearing.ShiftStart >= :dataOd "
        + " and CashierClearing.ShiftStart <= :dataDo "
        + " order by CashierName, CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ";
    }
    StringBuilder sb = new StringBuilder();
    sb.append(select);
    sb.append(mssql);
    sb.append(" CashierClearing.Type as ClearingType, ");
    sb.append(" CashierClearing.ShiftStart as ShiftStart, ");
    sb.append(" CCPayment.PaymentFormId as PaymentFormId, ");
    sb.append(" CCPayment.CurrencyId as CurrencyId, ");
    sb.append(" CCPayment.Total as Total, ");
    sb.append(" CCPayment.TotalCashier as TotalCashier, ");
    sb.append(" CCPayment.PaymentCount as PaymentCount, ");
    sb.append(" CCPayment.PaymentIn as PaymentIn, ");
    sb.append(" CCPayment.PaymentOut as PaymentOut, ");
    sb.append(" CCPayment.Withdrawal as Withdrawal, ");
    sb.append(" Currency.Code as CurrencyCode, ");
    sb.append(" Currency.IsDefault as IsDefaultCurrency, ");
    sb.append(" CashierClearing.ShiftId as ShiftId ");
    sb.append(" from CashierClearing ");
    sb.append(" join CCPayment on (CashierClearing.CCId = CCPayment.CCId) ");
    sb.append(" join Currency on (CCPayment.CurrencyId = Currency.CurrencyId) ");
    sb.append(" join PaymentForm on CCPayment.PaymentFormId = PaymentForm.PaymentFormId ");
    sb.append(" join Operator on CashierClearing.CashierId = Operator.OperatorId ");
    sb.append(" where ");
    sb.append(" CashierClearing.ShiftStart >= :dataOd ");
    sb.append(" and CashierClearing.ShiftStart <= :dataDo ");
    sb.append(" and CashierClearing.CashierId in (");
    sb.append(locIdFactory.convertToComaSeparatedList(locations)).append(")");
    sb.append(" order by CashierName, CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ");
    return sb.toString();
  }

  /**
   * Yields one row per receipt payment of the listed receipt types in the shift bound to :shiftid.
   * countPaymentFormsForShift counts these rows per payment form.
   */
  private static String selectPaymentFormCounterFromReceiptPayment() {
    return "Select RP.paymentformid  as paymentformid from receiptpayment RP join receipt R on(RP.receiptid = R.receiptid and RP.posid = R.posid) where R.shiftid = :shiftid AND (R.type = 1 OR R.type = 8 OR R.type = 7 OR R.type = 6 OR R.type = 5 OR R.type = 3 OR R.type = 4 )"; //kolektor płatności z paragonów
  }

  /**
   * Yields one row per CCPayment line of the shift's partial clearings (type 1), so each partial
   * payout adds one to its payment form's count.
   */
  private static String selectPaymentFormCounterFromCCPayment() {
    return "Select CP.paymentformid as paymentformid from ccpayment CP join cashierclearing C ON (C.ccid = CP.ccid) where CP.shiftid = :shiftid AND C.type = 1"; //buffor z wpłat i wypłat na firmę
  }

  /**
   * Reads the partial clearings of one shift as flat rows, one per CashierClearing row, with no
   * currency detail. The identifier carries two ints, shift first and cashier second, which is how
   * the converters build it with createFromTwoInt. When last is set, only rows with OperationTime
   * after it are returned.
   */
  public static UdrClosableIterator shiftPartClearingDokReadSmall(ISqlDbResource resource,
                                                                  UdrIdentifier udrIdentifier,
                                                                  IDateTime last,
                                                                  boolean releaseResource) throws ESqlDbException {
    // The filter is appended to the shared SELECT *, whose own WHERE ends with Shiftid = ?, so AND
    // extends that clause.
    String options = "";
    if (last != null) {
      options = " AND OperationTime > ?";
    }
    IUdrIdFactory factory = getIdFactory();
    try {
      // getIntTabFromId returns the packed pair: index 0 is the shift id and index 1 the cashier
      // id.
      UdrIdentifier shift = factory.createFromInt(factory.getIntTabFromId(udrIdentifier)[0]);
      UdrIdentifier cashier = factory.createFromInt(factory.getIntTabFromId(udrIdentifier)[1]);
      ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
      // The order follows the SQL, where cashierid is placeholder 1 and Shiftid is 2; this is the
      // reverse of the identifier's order.
      params.add(TSqlDbFactory.createParam(1, factory.getIntFromId(cashier)));
      params.add(TSqlDbFactory.createParam(2, factory.getIntFromId(shift)));
      if (last != null) {
        params.add(TSqlDbFactory.createParam(3, last.getTime()));
      }
      // The iterator is opened with its own release flag set to false, so releasing the resource
      // is left to this method's finally block.
      return TSqlDbFactory
          .readIteratorWithRowConv(resource, selectPartCashierClearing + options, params,
                                   new TCashierPartClearingUdrRowConverter(), false);
    } catch (UdrException ex) {
      // Both checked exceptions are rewrapped with the same message, so callers only see
      // ESqlDbException.
      throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
    } catch (ESqlDbException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Lists the partial clearings of operator op with OperationTime between begin and end inclusive,
   * optionally restricted to Pos groups. TCashierPartClearingUdrRowConverterForList turns each row
   * into ccid, date, total and operator family name. begin and end must not be null, because
   * getTime is called on them directly.
   */
  public static UdrClosableIterator getPartClearingDocs(ISqlDbResource resource,
                                                        UdrIdentifier op,
                                                        IDateTime begin,
                                                        IDateTime end,
                                                        List<UdrIdentifier> locations,
                                                        boolean releaseResource) throws ESqlDbException {
    IUdrIdFactory factory = getIdFactory();
    try {
      ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
      params.add(TSqlDbFactory.createParam(1, factory.getIntFromId(op)));
      params.add(TSqlDbFactory.createParam(2, begin.getTime()));
      params.add(TSqlDbFactory.createParam(3, end.getTime()));

      return TSqlDbFactory
          .readIteratorWithRowConv(resource, selectPartCashierClearingForList(locations), params, new TCashierPartClearingUdrRowConverterForList(), false);

    } catch (UdrException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
    } catch (ESqlDbException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }

  }
  /**
   * The full report for one cashier and ShiftStart range. releaseResource goes to the factory call
   * rather than to a finally block here, and the SQL dialect follows the resource's engine type. A
   * local id factory is created, so this method does not depend on setIdFactory.
   */
  public static UdrClosableIterator getCashierClearingWithPayment(UdrIdentifier operatorId,
                                                                  IDateTime dateFrom,
                                                                  IDateTime dateTo,
                                                                  ISqlDbResource resource,
                                                                  boolean releaseResource) throws ESqlDbException, UdrException,
                                                                                                  ESqlDbException {
    IUdrIdFactory factory = TUdrIdFactory.createIdFactory();
    ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
    params.add(TSqlDbNamedFactory.createParam("cashierId", factory.getIntFromId(operatorId)));
    params.add(TSqlDbNamedFactory.createParam("dataOd", dateFrom.getTime()));
    params.add(TSqlDbNamedFactory.createParam("dataDo", dateTo.getTime()));
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierClearingWithPayment(resource.getEngineType()), params,
        new TCashierClearingWithPaymentUdrRowConverter(), releaseResource);
  }
  /**
   * Only the two dates are bound here; the builder inlines the location ids into the SQL text.
   */
  public static UdrClosableIterator getCashierClearingWithPaymentForPosGroupList(List<UdrIdentifier> locations,
                                                                                 IDateTime dateFrom,
                                                                                 IDateTime dateTo,
                                                                                 ISqlDbResource resource,
                                                                                 boolean releaseResource) throws ESqlDbException,
                                                                                                                 UdrException, ESqlDbException {
    ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
    params.add(TSqlDbNamedFactory.createParam("dataOd", dateFrom.getTime()));
    params.add(TSqlDbNamedFactory.createParam("dataDo", dateTo.getTime()));
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierClearingWithPaymentForPosGroupList(locations, resource.getEngineType()), params,
        new TCashierClearingWithPaymentUdrRowConverter(), releaseResource);
  }

  public static UdrClosableIterator getCashierClearingWithPaymentForCashierList(List<UdrIdentifier> locations,
                                                                                IDateTime dateFrom,
                                                                                IDateTime dateTo,
                                                                                ISqlDbResource resource,
                                                                                boolean releaseResource) throws ESqlDbException,
                                                                                                                UdrException, ESqlDbException {
    ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
    params.add(TSqlDbNamedFactory.createParam("dataOd", dateFrom.getTime()));
    params.add(TSqlDbNamedFactory.createParam("dataDo", dateTo.getTime()));
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierClearingWithPaymentForCashierList(locations, resource.getEngineType()), params,
        new TCashierClearingWithPaymentUdrRowConverter(), releaseResource);
  }

  /**
   * Like shiftPartClearingDokReadSmall, but with currency and payment detail. The joined query
   * returns several rows per clearing, and TCashierPartClearingUdrVerticalConverter merges rows
   * with the same docid into one document. Parameters 1 and 2 are cashier and shift; parameter 3
   * is last's time when last is not null, matching selectPartCashierClearing(last).
   */
  public static UdrClosableIterator shiftPartClearingDokRead(ISqlDbResource resource,
                                                             UdrIdentifier udrIdentifier,
                                                             IDateTime last,
                                                             boolean releaseResource) throws ESqlDbException {
    IUdrIdFactory factory = getIdFactory();
    try {
      UdrIdentifier shift = factory.createFromInt(factory.getIntTabFromId(udrIdentifier)[0]);
      UdrIdentifier cashier = factory.createFromInt(factory.getIntTabFromId(udrIdentifier)[1]);
      ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
      params.add(TSqlDbFactory.createParam(1, factory.getIntFromId(cashier)));
      params.add(TSqlDbFactory.createParam(2, factory.getIntFromId(shift)));
      if (last != null) {
        params.add(TSqlDbFactory.createParam(3, last.getTime()));
      }
      return TSqlDbFactory
          .readIteratorWithVertConv(resource, selectPartCashierClearing(last), params, new TCashierPartClearingUdrVerticalConverter(), false);
    } catch (UdrException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
    } catch (ESqlDbException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Reads one partial clearing by ccid into a single struct, using the shared query head with a
   * ccid filter.
   */
  public static UdrStruct readPartClearingDoc(UdrIdentifier identuf,
                                              ISqlDbResource resource,
                                              boolean releaseResource) throws ESqlDbException {
    IUdrIdFactory factory = getIdFactory();
    try {
      ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
      params.add(TSqlDbFactory.createParam(1, factory.getIntFromId(identuf)));
      return TSqlDbFactory.readStructWithVertConv(resource, selectReadDocCashierClearing(), params,
                                                  new TCashierPartClearingReaderUdrVerticalConverter(), "readPartClearingDoc",
                                                  false);
    } catch (UdrException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
    } catch (ESqlDbException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Reads the full (type 0) clearing for a shift, or null when there is none, through
   * readStructOrNullWithVertConv. Versions above 17 add the bill columns. For example, version 17
   * reads without them, and the converter's getField fills those slots with zeros.
   */
  public static UdrStruct shiftClearingDokRead(ISqlDbResource resource,
                                               UdrIdentifier udrIdentifier,
                                               TDbLibVersionControlBase.VersionOfDatabase version,
                                               boolean releaseResource) throws ESqlDbException {
    IUdrIdFactory factory = getIdFactory();
    boolean bills = false;
    try {
      if (version.getNumberVersion() > 17) {
        bills = true;
      }
      UdrIdentifier shift = factory.createFromInt(factory.getIntTabFromId(udrIdentifier)[0]);
      UdrIdentifier cashier = factory.createFromInt(factory.getIntTabFromId(udrIdentifier)[1]);

      ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
      params.add(TSqlDbFactory.createParam(1, factory.getIntFromId(cashier)));
      params.add(TSqlDbFactory.createParam(2, factory.getIntFromId(shift)));
      // byDocId is false, so the statement expects cashier first, then shift.
      return TSqlDbFactory.readStructOrNullWithVertConv(resource, selectClearingDoc(bills, false), params,
                                                        new TCashierClearingUdrVerticalConverter(), false);
    } catch (UdrException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
    } catch (ESqlDbException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Reads the same document as shiftClearingDokRead, but addressed by ccid. Unlike that method, it
   * uses readStructWithVertConv rather than the OrNull form.
   */
  public static UdrStruct shiftClearingDokReadById(ISqlDbResource resource,
                                                   UdrIdentifier ccid,
                                                   TDbLibVersionControlBase.VersionOfDatabase version,
                                                   boolean releaseResource) throws ESqlDbException {
    IUdrIdFactory factory = getIdFactory();
    boolean bills = false;
    try {
      if (version.getNumberVersion() > 17) {
        bills = true;
      }
      ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
      params.add(TSqlDbFactory.createParam(1, factory.getIntFromId(ccid)));
      return TSqlDbFactory
          .readStructWithVertConv(resource, selectClearingDoc(bills, true), params, new TCashierClearingUdrVerticalConverter(),
                                  "shiftClearingDokReadById", false);
    } catch (UdrException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
    } catch (ESqlDbException ex) {
      throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Returns the named field's value, or a default by type when the field is missing or null: ""
   * for STRING, 0 for INTEGER and BigDecimal.ZERO for BIGDECIMAL. Other types yield null. For
   * example, a document with no totalBillCount field gives Integer 0.
   */
  private static Object getField(String fieldName, UdrStruct.FieldType type, UdrStruct struct) throws UdrException {
    Object out = null;
    if (struct.hasField(fieldName)) {
      out = struct.getFieldObjectValue(fieldName);
    }
    if (out == null) {
      switch (type) {
        case STRING:
          out = "";
          break;
        case INTEGER:
          out = new Integer(0);
          break;
        case BIGDECIMAL:
          out = BigDecimal.ZERO;
          break;
        default:
          break;
      }
    }
    return out;
  }

  /**
   * Writes a full clearing (type 0) for one cashier and shift. It updates the existing row if
   * testDocClearingExist finds one and inserts otherwise. In order, it reads the optional bill
   * fields, opens a transaction when asked, binds cashier, shift and operator, looks up the
   * existing ccid and loads the currency rates. It then writes CashierClearing, then per currency
   * CCCurrency and per payment form CCPayment, then the rate log, and finally commits and returns
   * the ccid.
   */
  public static UdrIdentifier shiftClearingDocWrite(ISqlDbResource resource,
                                                    UdrStruct clearing,
                                                    TDbLibVersionControlBase.VersionOfDatabase version,
                                                    boolean breakIfExists,
                                                    String user,
                                                    IUdrIdFactory idFactory,
                                                    boolean releaseResource,
                                                    boolean transaction) throws ESqlDbException {
    boolean update = false;
    boolean bills = false;
    boolean hasAutoShiftClearingType = false;
    // Version thresholds: above 17 adds the bill columns, and 23 or more adds
    // AutoShiftClearingType. For example, version 20 writes bills only and version 23 writes both.
    if (version.getNumberVersion() > 17) {
      bills = true;
    }
    if (version.getNumberVersion() >= 23) {
      hasAutoShiftClearingType = true;
    }
    ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
    try {
      // These go through getField, so absent fields become zeros or an empty string rather than
      // exceptions. They are bound only when bills is true.
      Integer totalBillCount = (Integer) getField("totalBillCount", UdrStruct.FieldType.INTEGER, clearing);
      BigDecimal totalBillValue = (BigDecimal) getField("totalBillValue", UdrStruct.FieldType.BIGDECIMAL, clearing);
      Integer totalPrepaidCount = (Integer) getField("totalPrepaidCount", UdrStruct.FieldType.INTEGER, clearing);
      BigDecimal totalPrepaidValue = (BigDecimal) getField("totalPrepaidValue", UdrStruct.FieldType.BIGDECIMAL, clearing);
      BigDecimal totalPercentDiscount = (BigDecimal) getField("totalPercentDiscount", UdrStruct.FieldType.BIGDECIMAL, clearing);
      BigDecimal totalValueDiscount = (BigDecimal) getField("totalValueDiscount", UdrStruct.FieldType.BIGDECIMAL, clearing);
      String externalId = (String) getField("externalid", UdrStruct.FieldType.STRING, clearing);

      // When transaction is false, nothing here starts, commits or rolls back a transaction.
      if (transaction) {
        locStartTransaction(resource);
      }
      // params is used only by the insert branch. Placeholders 1 to 3 are CashierId, ShiftId and
      // OperatorId, and the insert branch continues at 4.
      int id = getIdFactory().getIntFromId(clearing.getFieldIdentifierValue("CashierId"));
      params.add(TSqlDbFactory.createParam(1, id));
      // Only the first int of the shift identifier is used; the cashier comes from the separate
      // CashierId field.
      int[] tab = getIdFactory().getIntTabFromId(clearing.getFieldIdentifierValue("shiftId"));
      params.add(TSqlDbFactory.createParam(2, tab[0]));
      int operatorId;
      // Falls back to the cashier id when OperatorId is absent or null.
      if (clearing.hasField("OperatorId") && clearing.getFieldIdentifierValue("OperatorId") != null) {
        operatorId = getIdFactory().getIntFromId(clearing.getFieldIdentifierValue("OperatorId"));
      } else {
        operatorId = id;
      }
      params.add(TSqlDbFactory.createParam(3, operatorId));

      // Type 0 is passed, so only a full clearing for this cashier and shift counts as existing; a
      // partial (type 1) row does not lead to the update path. A result of -1 means none.
      int ccid = testDocClearingExist(id, tab[0], 0, resource, false);

      // Rates are keyed by the toString of the CurrencyId identifier, and every lookup below uses
      // the same key form. A currency missing from this map is treated as rate 1 in the CCCurrency
      // write and in correctPaymentIn and correctPaymentOut.
      UdrClosableIterator iterator = TDbLibCurrency.currencyReadListForBuffer(idFactory, resource, false);
      HashMap<String, BigDecimal> map = new HashMap<String, BigDecimal>();
      while (iterator.next()) {
        UdrStruct value = iterator.getCurrentValue();
        map.put(value.getFieldIdentifierValue("CurrencyId").toString(), value.getFieldBigDecimalValue("Rate"));
      }
      UdrTable table = clearing.getFieldTableValue("CurrencyInfo");
      // The update branch builds its own parameter list because the UPDATE starts with OperatorId
      // and ends with CCId, a different layout from the insert.
      if (ccid >= 0) {//update
        update = true;
        ArrayList<ISqlDbStatementBaseParam> updateParams = new ArrayList<ISqlDbStatementBaseParam>();
        int counter = 1;
        updateParams.add(TSqlDbFactory.createParam(counter++, operatorId)); //1 id operatora
        // TotalCashIn and TotalCashOut are recomputed from the rate-converted payment forms rather
        // than taken from the document's totals; see correctPaymentIn and correctPaymentOut.
        updateParams.add(TSqlDbFactory.createParam(counter++, correctPaymentIn(table, map))); //2 suma wpłat
        updateParams.add(TSqlDbFactory.createParam(counter++, correctPaymentOut(table, map))); //3 suma wypłat
        updateParams.add(TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalDiscount"))); //4 TotalDiscount
        updateParams.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("TotalReceiptCount")));
        updateParams
            .add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("TotalCanceledReceiptCount"))); //6 TotalCanceledReceiptCount
        updateParams.add(
            TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalCanceledReceiptValue"))); //7 TotalCanceledReceiptValue
        updateParams.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("TotalStornoCount"))); //8 TotalStornoCount
        updateParams.add(
            TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalStornoValue")));//9 TotalStornoValue
        updateParams.add(TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalDeposit"))); // 10 TotalDeposit
        updateParams.add(
            TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalDepositReturned"))); // 11 TotalDepositReturned
        updateParams.add(
            TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("TotalDrawerOpenCount"))); //12 TotalDrawerOpenCount

        if (bills) {
          updateParams.add(TSqlDbFactory.createParam(counter++, totalBillCount)); //1 TotalBillCount
          updateParams.add(TSqlDbFactory.createParam(counter++, totalBillValue)); //2 TotalBillValue
          updateParams.add(TSqlDbFactory.createParam(counter++, totalPrepaidCount)); //3 TotalPrepaidCount
          updateParams.add(TSqlDbFactory.createParam(counter++, totalPrepaidValue)); //4 TotalPrepaidValue
          updateParams.add(TSqlDbFactory.createParam(counter++, totalPercentDiscount)); //5 TotalPercentDiscount
          updateParams.add(TSqlDbFactory.createParam(counter++, totalValueDiscount)); //6 TotalValueDiscount
          // externalId equals the marker when it was read from a null column. In that case the
          // column is set to NULL rather than to the marker text.
          if (externalId.compareTo(EXTIDNULL) == 0) {
            updateParams
                .add(TSqlDbFactory.createNullParam(counter++, ISqlDbStatementBaseParam.ParamType.STRING)); // 7 ExternalId
          } else {
            updateParams.add(TSqlDbFactory.createParam(counter++, externalId)); //7 ExternalId
          }
        }

        // Defaults to 0 when the document has no AutoShiftClearingType field. The insert branch
        // applies the same rule, so both writes agree.
        if (hasAutoShiftClearingType) {
          int autoType = 0;
          if (clearing.hasField("AutoShiftClearingType")) {
            autoType = clearing.getFieldIntegerValue("AutoShiftClearingType");
          }
          updateParams.add(TSqlDbFactory.createParam(counter++, autoType)); // AutoShiftClearingType
        }
        // CCId must be the last parameter, after any optional columns, to match the WHERE clause.
        updateParams.add(TSqlDbFactory.createParam(counter++, ccid));

        // The update passes an empty user string, while the insert below passes user. ccid keeps
        // the value that testDocClearingExist found.
        TSqlDbFactory.write(resource, insertOrUpdateCashierClearing(update, bills, hasAutoShiftClearingType), updateParams, "", false);

      } else {// insert ccid = -1
        // Continues after CashierId, ShiftId and OperatorId, which are already in params. Type is
        // fixed at 0, which marks a full clearing and is what testDocClearingExist and
        // selectClearingDoc look for.
        int counter = 4; //startId
        params.add(TSqlDbFactory.createParam(counter++, new Integer(0))); //Operation Type =0
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldDateValue("ShiftStart")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldDateValue("ShiftStop")));
        // TotalCashIn is recomputed from the payment forms, while TotalCashOut on this path is
        // taken from the document.
        params.add(TSqlDbFactory.createParam(counter++, correctPaymentIn(table, map)));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalCashOut")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalDiscount")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("TotalReceiptCount")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("TotalCanceledReceiptCount")));
        params.add(
            TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalCanceledReceiptValue")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("TotalStornoCount")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalStornoValue")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalDeposit")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldBigDecimalValue("TotalDepositReturned")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("TotalDrawerOpenCount")));
        // The document fields BreakInSec and ReceiptWith*Count fill the TotalBreakInSec and
        // TotalReceipt*Count columns. The update statement does not set these columns.
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("BreakInSec")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("ReceiptWithCashCount")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("ReceiptWithCardCount")));
        params.add(TSqlDbFactory.createParam(counter++, clearing.getFieldIntegerValue("ReceiptWithCouponCount")));
        params.add(TSqlDbFactory.createParam(counter++, 1)); //IsActive

        if (bills) {
          params.add(TSqlDbFactory.createParam(counter++, totalBillCount)); //1 TotalBillCount
          params.add(TSqlDbFactory.createParam(counter++, totalBillValue)); //2 TotalBillValue
          params.add(TSqlDbFactory.createParam(counter++, totalPrepaidCount)); //3 TotalPrepaidCount
          params.add(TSqlDbFactory.createParam(counter++, totalPrepaidValue)); //4 TotalPrepaidValue
          params.add(TSqlDbFactory.createParam(counter++, totalPercentDiscount)); //5 TotalPercentDiscount
          params.add(TSqlDbFactory.createParam(counter++, totalValueDiscount)); //6 TotalValueDiscount
          params.add(TSqlDbFactory.createParam(counter++, externalId)); //7 ExternalId
        }

        if (hasAutoShiftClearingType) {
          int autoType = 0;
          if (clearing.hasField("AutoShiftClearingType")) {
            autoType = clearing.getFieldIntegerValue("AutoShiftClearingType");
          }
          params.add(TSqlDbFactory.createParam(counter++, autoType)); // AutoShiftClearingType
        }

        // The value returned by write becomes the ccid for every CCCurrency, CCPayment and
        // rate-log row below.
        ccid = TSqlDbFactory.write(resource, insertOrUpdateCashierClearing(update, bills, hasAutoShiftClearingType), params, user, false);

      }
      // Each CurrencyInfo row yields one CCCurrency row on insert and one CCPayment write per
      // PaymentForms entry. The rate defaults to 1 when the currency is not in the rate map.
      for (int i = 0; i < table.getCount(); i++) { // one row for each currency
        UdrStruct row = (UdrStruct) table.getValue(i);
        ArrayList<ISqlDbStatementBaseParam> insertOrMerge = new ArrayList<ISqlDbStatementBaseParam>();
        insertOrMerge.add(TSqlDbFactory.createParam(1, ccid));
        insertOrMerge.add(TSqlDbFactory.createParam(2, id));
        insertOrMerge.add(TSqlDbFactory.createParam(3, tab[0]));
        insertOrMerge
            .add(TSqlDbFactory.createParam(4, getIdFactory().getIntFromId(row.getFieldIdentifierValue("CurrencyId"))));
        BigDecimal rate = map.get(row.getFieldIdentifierValue("CurrencyId").toString());
        if (rate == null) {
          rate = new BigDecimal(1);
        }
        insertOrMerge.add(TSqlDbFactory.createParam(5, rate));
        // On update, the existing CCCurrency rows are left as they are, so no currency is added or
        // removed.
        if (update == false) {
          TSqlDbFactory.write(resource, insertCashierClearingCurrency, insertOrMerge, "", false);
        }
        UdrTable table1 = row.getFieldTableValue("PaymentForms");
        for (int a = 0; a < table1.getCount(); a++) { // one row for each payment
          UdrStruct row2 = (UdrStruct) table1.getValue(a);
          String add = "";
          String add2 = "";
          // Chooses the field name suffix. When TotalInCurrency is present, Total is read from it;
          // otherwise from Total. For example, a form with TotalInCurrency 50.00 and Total 215.00
          // writes 50.00. TotalCashier follows the same rule with TotalCashierInCurrency.
          if (row2.hasField("TotalInCurrency")) {
            add = "InCurrency";
          }
          if (row2.hasField("TotalCashierInCurrency")) {
            add2 = "InCurrency";
          }
          // Withdrawal is optional in the document and is written as zero when absent.
          BigDecimal bigDecimal = TNumbersFactory.ZERO.asBigDecimal();
          if (row2.hasField("Withdrawal")) {
            bigDecimal = row2.getFieldBigDecimalValue("Withdrawal");
          }
          //utworzenie nowego rekordu w ccpayment
          if (update == false) {
            // All 19 values are bound in the column order of insertCashierClearingPayment. Unlike
            // Withdrawal, fields such as PaymentOutToBank and PaymentInCount are read without a
            // default.
            ArrayList<ISqlDbStatementBaseParam> params1 = new ArrayList<ISqlDbStatementBaseParam>();

            params1
                .add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(row2.getFieldIdentifierValue("PaymentFormId"))));
            params1.add(TSqlDbFactory.createParam(2, ccid));
            params1.add(TSqlDbFactory.createParam(3, id));
            params1.add(TSqlDbFactory.createParam(4, tab[0]));
            params1
                .add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(row.getFieldIdentifierValue("CurrencyId"))));
            params1.add(TSqlDbFactory.createParam(6, row2.getFieldBigDecimalValue("Total" + add)));
            params1.add(TSqlDbFactory.createParam(7, row2.getFieldBigDecimalValue("TotalCashier" + add2)));
            params1.add(TSqlDbFactory.createParam(8, row2.getFieldIntegerValue("Counter")));
            params1.add(TSqlDbFactory.createParam(9, row2.getFieldBigDecimalValue("paymentin")));
            params1.add(TSqlDbFactory.createParam(10, row2.getFieldBigDecimalValue("paymentout")));
            params1.add(TSqlDbFactory.createParam(11, bigDecimal)); //Withdrawal
            params1.add(TSqlDbFactory.createParam(12, row2.getFieldBigDecimalValue("PaymentOutToBank")));
            params1.add(TSqlDbFactory.createParam(13, row2.getFieldBigDecimalValue("PaymentOutOnRefund")));
            params1.add(TSqlDbFactory.createParam(14, row2.getFieldIntegerValue("PaymentInCount")));
            params1.add(TSqlDbFactory.createParam(15, row2.getFieldIntegerValue("PaymentOutCount")));
            params1.add(TSqlDbFactory.createParam(16, row2.getFieldIntegerValue("PaymentOutToBankCount")));
            params1.add(TSqlDbFactory.createParam(17, row2.getFieldIntegerValue("PaymentOutOnRefundCount")));
            params1.add(TSqlDbFactory.createParam(18, row2.getFieldBigDecimalValue("PaymentInOnOpen")));
            params1.add(TSqlDbFactory.createParam(19, row2.getFieldBigDecimalValue("PaymentOutOnClose")));

            TSqlDbFactory.write(resource, insertOrUpdateCCPayment(update), params1, "", false);
          } else {
            // Changes only the totals and PaymentIn/PaymentOut; counts and the other payment
            // columns keep their stored values. On this path, a form or currency with no existing
            // CCPayment row gets no new row.
            ArrayList<ISqlDbStatementBaseParam> params1 = new ArrayList<ISqlDbStatementBaseParam>();
            params1.add(TSqlDbFactory.createParam(1, row2.getFieldBigDecimalValue("TotalCashier" + add2)));
            params1.add(TSqlDbFactory.createParam(2, row2.getFieldBigDecimalValue("Total" + add)));
            params1.add(TSqlDbFactory.createParam(3, row2.getFieldBigDecimalValue("paymentin"))); //PayIN
            params1.add(TSqlDbFactory.createParam(4, row2.getFieldBigDecimalValue("paymentout"))); //PayOUT
            params1.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(row2.getFieldIdentifierValue("PaymentFormId"))));
            params1.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(row.getFieldIdentifierValue("CurrencyId"))));
            params1.add(TSqlDbFactory.createParam(7, ccid));
            TSqlDbFactory.write(resource, insertOrUpdateCCPayment(update), params1, "", false);
          }
        }
      }
      // Runs after all table writes, so the rate log refers to the final ccid. The POS id comes
      // from the document's PosId field.
      writeCashierClearingToReceiptRateLog(resource,false,table,map,getIdFactory().getIntFromId(clearing.getFieldIdentifierValue("PosId")),ccid,idFactory);
      // A failed commit arrives as ESqlDbException, which the catch below handles with a rollback
      // when this method owns the transaction.
      if (transaction) {
        locCommitTransactionOrThrow(resource);
      }


      // The returned id is built with the caller's idFactory, while the document's ids were read
      // with the shared static factory.
      return idFactory.createFromInt(ccid);
    } catch (UdrException ex) {
      // Rolls back only if this call started the transaction, then rewraps the exception with its
      // message kept.
      if (transaction) {
        locRollbackTransaction(resource);
      }

      throw new ESqlDbException(ex.getMessage(), ex);
    } catch (ESqlDbException ex) {
      if (transaction) {
        locRollbackTransaction(resource);
      }

      throw new ESqlDbException(ex.getMessage(), ex);
    } catch (SqlDbNoneTransactionException ex) {
      // locStartTransaction raises this when no transaction could be opened, so there is nothing
      // to roll back.
      throw new ESqlDbException(ex.getMessage(), ex);
    } finally {
      // Release runs last, after the commit or rollback.
      if (releaseResource) {
        resource.release();
      }

    }

  }
  /**
   * Sums paymentin over every payment form of every currency. Each amount is converted by its
   * currency's rate and rounded to two decimals before it is added. For example, rate 4.30 and a
   * paymentin of 3.333 give 14.3319, which is added as 14.33. A currency missing from the map uses
   * rate 1, and an empty table gives zero.
   */
  private static BigDecimal correctPaymentIn(UdrTable table, HashMap<String, BigDecimal> map) throws UdrException {
    INumber sum = TNumbersFactory.ZERO;
    for (int i = 0; i < table.getCount(); i++) {
      UdrStruct row = (UdrStruct) table.getValue(i); //one currency
      BigDecimal currVal = map.get(row.getFieldIdentifierValue("CurrencyId").toString());
      if (currVal == null) {
        currVal = new BigDecimal(1);
      }
      INumber number = TNumbersFactory.createNumber(currVal);
      UdrTable table1 = row.getFieldTableValue("PaymentForms"); //one payment form
      for (int j = 0; j < table1.getCount(); j++) {
        sum = sum.add(TNumbersFactory.createNumber(((UdrStruct) table1.getValue(j)).getFieldBigDecimalValue("paymentin")).multiply(number).round(2));
      }
    }
    return sum.asBigDecimal();
  }
  /**
   * Walks the table the same way as correctPaymentIn but sums paymentout and adds each product
   * without rounding. With rate 4.30 and 3.333, the sum grows by 14.3319.
   */
  private static BigDecimal correctPaymentOut(UdrTable table, HashMap<String, BigDecimal> map) throws UdrException {
    INumber sum = TNumbersFactory.ZERO;
    for (int i = 0; i < table.getCount(); i++) {
      UdrStruct row = (UdrStruct) table.getValue(i); //one currency
      BigDecimal currVal = map.get(row.getFieldIdentifierValue("CurrencyId").toString());
      if (currVal == null) {
        currVal = new BigDecimal(1);
      }
      INumber number = TNumbersFactory.createNumber(currVal);

      UdrTable table1 = row.getFieldTableValue("PaymentForms"); //one payment form
      for (int j = 0; j < table1.getCount(); j++) {
        sum = sum.add(TNumbersFactory.createNumber(((UdrStruct) table1.getValue(j)).getFieldBigDecimalValue("paymentout")).multiply(number));
      }
    }
    return sum.asBigDecimal();
  }
  /**
   * Looks up the ccid of the CashierClearing row with the given cashier, shift and type, using
   * named parameters and an inline converter with one INTEGER column. Returns -1 when no row is
   * found.
   */
  private static int testDocClearingExist(int id, int shiftid, int type, ISqlDbResource resource,
                                          boolean releaseResource) throws ESqlDbException, UdrException {
    String sqlSelect =
        "Select ccid from CashierClearing where CashierId = :cashierId AND ShiftId = :shiftId  AND type = :docType ";
    ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
    params.add(TSqlDbNamedFactory.createParam("cashierid", id));
    params.add(TSqlDbNamedFactory.createParam("shiftId", shiftid));
    params.add(TSqlDbNamedFactory.createParam("docType", type));
    try {
      UdrStruct str = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlSelect, params,
                                                                     new UdrRowConverter() {
                                                                       // Maps the single selected column at position 0, the
                                                                       // only column in the select.
                                                                       public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
                                                                         UdrColumnMap map = UdrFactory.createColumnMap();
                                                                         map.put("ccid",
                                                                                 TSqlDbFactory.createColumnMapItem(0,
                                                                                                                   UdrStruct.FieldType.INTEGER));
                                                                         return map;
                                                                       }

                                                                       public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap,
                                                                                                  Object[] objects) throws UdrException {

                                                                         // Converts the driver's key value to an int, so the
                                                                         // caller gets an Integer from getFieldIntegerValue.
                                                                         return new Object[] {
                                                                           UdrFactory.getKeyIdAsInt(objects[columnMap.get("ccid").getColumnNumber()])
                                                                         };
                                                                       }
                                                                     }, false);
      if (str != null) {
        return str.getFieldIntegerValue("ccid");
      } else {
        return -1;
      }
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Writes a new partial clearing (type 1) in its own transaction and always inserts. It writes a
   * CashierClearing row, then a CCCurrency row per currency and a CCPayment row per payment form.
   * The shiftid identifier supplies both shift (index 0) and cashier (index 1); operatorid is a
   * separate field. Returns the ccid from the insert, built with the shared static factory.
   */
  public static UdrIdentifier shiftPartClearingDocWrite(UdrStruct clearing,
                                                        ISqlDbResource resource,
                                                        String user,
                                                        boolean releaseResource) throws ESqlDbException {
    ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
    try {
      // The transaction is opened unconditionally, unlike shiftClearingDocWrite, which starts one
      // only when its transaction flag is set.
      locStartTransaction(resource);
      UdrIdentifier udrIdentifier = clearing.getFieldIdentifierValue("shiftid");
      UdrIdentifier operatorId = clearing.getFieldIdentifierValue("operatorid");
      IUdrIdFactory factory = getIdFactory();
      UdrIdentifier shift = factory.createFromInt(factory.getIntTabFromId(udrIdentifier)[0]);
      UdrIdentifier cashier = factory.createFromInt(factory.getIntTabFromId(udrIdentifier)[1]);
      params.add(TSqlDbFactory.createParam(1, factory.getIntFromId(cashier))); // 1
      params.add(TSqlDbFactory.createParam(2, factory.getIntFromId(shift))); //2
      params.add(TSqlDbFactory.createParam(3, factory.getIntFromId(operatorId))); //3
      // Type 1 marks a partial clearing; the partial-clearing selects filter on this value.
      params.add(TSqlDbFactory.createParam(4, 1)); //4
      params.add(TSqlDbFactory.createParam(5, clearing.getFieldDateValue("ShiftStart")));
      // Total, TotalCashOut and TotalOtherOut go into TotalCashIn, TotalCashOut and TotalDiscount.
      // mainSelectPartClearing reads them back as total, totalcashout and totalothers.
      params.add(TSqlDbFactory.createParam(6, clearing.getFieldBigDecimalValue("Total")));
      params.add(TSqlDbFactory.createParam(7, clearing.getFieldBigDecimalValue("TotalCashOut")));
      params.add(TSqlDbFactory.createParam(8, clearing.getFieldBigDecimalValue("TotalOtherOut")));

      int ccid = TSqlDbFactory.write(resource, insertCashierPartClearing, params, user, false);

      UdrTable table = clearing.getFieldTableValue("CurrencyInfo");
      for (int i = 0; i < table.getCount(); i++) { // one row for each currency
        UdrStruct row = (UdrStruct) table.getValue(i);
        ArrayList<ISqlDbStatementBaseParam> insertOrMerge = new ArrayList<ISqlDbStatementBaseParam>();
        insertOrMerge.add(TSqlDbFactory.createParam(1, ccid));
        insertOrMerge.add(TSqlDbFactory.createParam(2, factory.getIntFromId(cashier)));
        insertOrMerge.add(TSqlDbFactory.createParam(3, factory.getIntFromId(shift)));
        insertOrMerge
            .add(TSqlDbFactory.createParam(4, factory.getIntFromId(row.getFieldIdentifierValue("CurrencyId"))));
        // The rate comes from the document's CurrencyRate, not from the currency table.
        insertOrMerge.add(TSqlDbFactory.createParam(5, row.getFieldBigDecimalValue("CurrencyRate")));
        TSqlDbFactory.write(resource, insertCashierPartClearingCurrency, insertOrMerge, "", false);
        UdrTable table1 = row.getFieldTableValue("PaymentForms");
        for (int a = 0; a < table1.getCount(); a++) { // one row for each payment
          UdrStruct row2 = (UdrStruct) table1.getValue(a);
          ArrayList<ISqlDbStatementBaseParam> params1 = new ArrayList<ISqlDbStatementBaseParam>();

          params1.add(TSqlDbFactory.createParam(1, factory.getIntFromId(row2.getFieldIdentifierValue("PaymentFormId"))));
          params1.add(TSqlDbFactory.createParam(2, ccid));
          params1.add(TSqlDbFactory.createParam(3, factory.getIntFromId(cashier)));
          params1.add(TSqlDbFactory.createParam(4, factory.getIntFromId(shift)));
          params1.add(TSqlDbFactory.createParam(5, factory.getIntFromId(row.getFieldIdentifierValue("CurrencyId"))));
          // ValueInCurrency goes to CCPayment.Total and value goes to Withdrawal, mirroring the
          // aliases in mainSelectPartClearing.
          params1.add(TSqlDbFactory.createParam(6, row2.getFieldBigDecimalValue("ValueInCurrency")));
          params1.add(TSqlDbFactory.createParam(7, row2.getFieldBigDecimalValue("value")));
          TSqlDbFactory.write(resource, insertCashierPartClearingPayment, params1, "", false);
        }
      }
      locCommitTransactionOrThrow(resource);
      return factory.createFromInt(ccid);

    } catch (UdrException ex) {
      // Rolls back before rethrowing, and also prints the stack trace.
      locRollbackTransaction(resource);
      ex.printStackTrace();
      throw new ESqlDbException(ex.getMessage(), ex);
    } catch (ESqlDbException ex) {
      locRollbackTransaction(resource);
      ex.printStackTrace();
      throw new ESqlDbException(ex.getMessage(), ex);
    } catch (SqlDbNoneTransactionException ex) {
      // The transaction never started, so there is no rollback.
      ex.printStackTrace();
      throw new ESqlDbException(ex.getMessage(), ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Counts how often each payment form appears in a shift, combining the CCPayment lines of
   * partial clearings with receipt payments of the listed receipt types. Only the first int of
   * shiftId is bound. The result is a struct with a PaymentCounterInfo table of PaymentFormId and
   * Counter entries in HashMap order, so the entry order is not fixed. With no matching rows, the
   * table is empty.
   */
  public static UdrStruct countPaymentFormsForShift(UdrIdentifier shiftId,
                                                    IUdrIdFactory idFactory,
                                                    ISqlDbResource resource,
                                                    boolean releaseResource) throws ESqlDbException {
    try {
      int[] tab = idFactory.getIntTabFromId(shiftId);
      ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
      params.add(TSqlDbNamedFactory.createParam("shiftid", tab[0]));
      HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
      // Both queries share one params list because each binds only :shiftid. A null converter is
      // passed, and countPayments reads PaymentFormId by name.
      countPayments(map, TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectPaymentFormCounterFromCCPayment(), params, null, false));
      countPayments(map,
                    TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectPaymentFormCounterFromReceiptPayment(), params, null, false));

      TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
        TBasicUdrStruct str = new TBasicUdrStruct();
        str.addIdentifierValue("PaymentFormId", idFactory.createFromInt(entry.getKey()));
        str.addIntegerValue("Counter", entry.getValue());
        udrTable.addElement(str);
      }
      TBasicUdrStruct str = new TBasicUdrStruct();
      str.addTableValue("PaymentCounterInfo", udrTable);
      return str;
    } catch (UdrException ex) {
      throw new ESqlDbException(ex.getMessage(), ex);
    } catch (ESqlDbException ex) {
      throw new ESqlDbException(ex.getMessage(), ex);
    } finally {
      if (releaseResource) {
        resource.release();
      }
    }
  }

  /**
   * Adds one to the form's count for each row and closes the iterator at the end. For example, ids
   * 3, 3 and 5 from the first query and 3 from the second leave {3: 3, 5: 1}.
   */
  private static void countPayments(HashMap<Integer, Integer> map, UdrClosableIterator iterator) throws UdrException {
    while (iterator.next()) {
      int id = UdrFactory.getKeyIdAsInt(iterator.getCurrentValue().getFieldObjectValue("PaymentFormId"));
      int counter = map.containsKey(id) ? (map.get(id) + 1) : 1;
      map.put(id, counter);
    }
    iterator.close();
  }

  /**
   * Converts an out-of-resources failure into SqlDbNoneTransactionException, so both write methods
   * handle a single type; they rethrow it without a rollback.
   */
  private static void locStartTransaction(ISqlDbResource res) throws SqlDbNoneTransactionException {
    try {
      res.startTransaction();
    } catch (SqlDbNoneTransactionException ex) {
      throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
    } catch (SqlDbOutOfResourcesException ex) {
      throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
    }
  }
  /**
   * Commits but only prints failures, so the caller does not learn of them. The write methods use
   * locCommitTransactionOrThrow instead.
   */
  private static void locCommitTransaction(ISqlDbResource res) {
    try {
      res.commitTransaction();
    } catch (SQLException ex) {
      ex.printStackTrace();
    } catch (SqlDbOutOfResourcesException ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Commits and reports a failed commit to the caller as ESqlDbException.
   */
  private static void locCommitTransactionOrThrow(ISqlDbResource res) throws ESqlDbException {
    // The write methods catch ESqlDbException with a rollback, so a commit failure raised here
    // leads into their rollback path.
    try {
      res.commitTransaction();
    } catch (SQLException ex) {
      throw new ESqlDbException(ex.getMessage(), ex);
    } catch (SqlDbOutOfResourcesException ex) {
      throw new ESqlDbException(ex.getMessage(), ex);
    }
  }
  /**
   * Failures are printed, not thrown, so the exception that propagates is the original one from
   * the caller's catch.
   */
  private static void locRollbackTransaction(ISqlDbResource res) {
    try {
      res.rollbackTransaction();
    } catch (SQLException ex) {
      ex.printStackTrace();
    } catch (SqlDbOutOfResourcesException ex) {
      ex.printStackTrace();
    }
  }
  /**
   * For each non-default currency in currencyInfo, writes a ReceiptRateLog entry for this POS and
   * clearing. The entry holds the rate from currencyData and the date and sell table of the newest
   * RateLog row on or before the previous day. Lookups use the shared static factory and the
   * identifier's toString as the map key, matching shiftClearingDocWrite.
   */
  private static void writeCashierClearingToReceiptRateLog(ISqlDbResource db,
                                                           boolean searchExtCurrencyId,
                                                           UdrTable currencyInfo,
                                                           HashMap<String, BigDecimal> currencyData,
                                                           int locPosid,
                                                           int locCCid,
                                                           IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
    try {
      for (int i = 0; i < currencyInfo.getCount(); i++) {
        UdrStruct struct = (UdrStruct) currencyInfo.getValue(i); //waluta
        UdrIdentifier currencyIdentifier = struct.getFieldIdentifierValue("CurrencyId");
        int currencyId = getIdFactory().getIntFromId(currencyIdentifier);
        BigDecimal rate = currencyData.get(currencyIdentifier.toString());

        // Yesterday at date-only precision: a run at any hour of a day uses midnight of the day
        // before as the upper bound.
        IDateTime previousDay = TTools.asDateOnly(TDateTimeFactory.createDateTime());
        previousDay.subtractDays(1);
        java.util.Date receiptDate = previousDay.getTime();
        StringBuilder sql = new StringBuilder("");
        sql.append("select Date, SellTableNumber ");
        sql.append("from RateLog ");
        sql.append("where CurrencyId = :CurrencyId and Date <= :Date ");
        sql.append("order by Date desc ");
        ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        params.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
        params.add(TSqlDbNamedFactory.createParam("Date", receiptDate));
        UdrClosableIterator iterRate = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql.toString(), params, null, false);
        java.util.Date logDate = null;
        String rateTable = null;
        // Only the first row is used; the descending order makes it the latest. With no row, both
        // values stay null and are passed on as null.
        if (iterRate != null && iterRate.next()) {
          logDate = iterRate.getCurrentValue().getFieldDateValue("Date");
          rateTable = iterRate.getCurrentValue().getFieldStringValue("SellTableNumber");
        }

        // The RateLog query also runs for the default currency, but nothing is written for it.
        if (!struct.getFieldBooleanValue("IsDefault")) {// do not save default currency
          TDbLibDocument.writeToReceiptRateLog(db, false, locPosid, locCCid, currencyId, 0, rate, logDate, rateTable);
        }
      }

    } catch (UdrException ex) {
      // Both exception types are rewrapped with a message naming the ReceiptRateLog write. They
      // keep their types, so the catches in shiftClearingDocWrite still roll back.
      throw new UdrException("Błąd podczas zapisu do tabeli ReceiptRateLog (rozliczenie zmiany kasjera)", ex);
    } catch (ESqlDbException ex) {
      throw new ESqlDbException("Błąd podczas zapisu do tabeli ReceiptRateLog (rozliczenie zmiany kasjera)", ex);
    }
  }
  /**
   * Turns the joined rows of selectClearingDoc for one clearing into a 34-slot full-clearing
   * document. Slot 26 holds a CurrencyInfo table of currencies, each with its PaymentForms. Header
   * values come from the first row, and currency and payment values come from all rows.
   */
  private static class TCashierClearingUdrVerticalConverter implements UdrVerticalConverter {
    /**
     * Each converter instance has its own factory, so it works without setIdFactory.
     */
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TCashierClearingUdrVerticalConverter() {
    }

    /**
     * Names the output fields, with indexes 0 to 33, one per slot of the 34-element array that
     * convertRowList returns. convertRowList looks up input columns by the query's aliases. The
     * bill keys 27 to 33 are always declared, and zeros or the marker fill them when the query
     * lacks those columns.
     */
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrColumnMap map = UdrFactory.createColumnMap();
      map.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      map.put("ShiftId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
      map.put("Operatorid", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      map.put("OperationTime", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.DATE));
      map.put("Type", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
      map.put("ShiftStart", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
      map.put("ShiftStop", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
      map.put("TotalCashIn", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalCashOut", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalDiscount", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalReceiptCount", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.INTEGER));
      map.put("TotalCanceledReceiptCount", TSqlDbFactory.createColumnMapItem(11, UdrStruct.FieldType.INTEGER));
      map.put("TotalCanceledReceiptValue", TSqlDbFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalStornoCount", TSqlDbFactory.createColumnMapItem(13, UdrStruct.FieldType.INTEGER));
      map.put("TotalStornoValue", TSqlDbFactory.createColumnMapItem(14, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalDeposid", TSqlDbFactory.createColumnMapItem(15, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalDeposidReturned", TSqlDbFactory.createColumnMapItem(16, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalDrawerOpenCount", TSqlDbFactory.createColumnMapItem(17, UdrStruct.FieldType.INTEGER));
      map.put("TotalbreakInSec", TSqlDbFactory.createColumnMapItem(18, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalReceiptCouponCount", TSqlDbFactory.createColumnMapItem(19, UdrStruct.FieldType.INTEGER));
      map.put("TotalReceiptCardCount", TSqlDbFactory.createColumnMapItem(20, UdrStruct.FieldType.INTEGER));
      map.put("TotalReceiptCashCount", TSqlDbFactory.createColumnMapItem(21, UdrStruct.FieldType.INTEGER));
      map.put("docNr", TSqlDbFactory.createColumnMapItem(22, UdrStruct.FieldType.INTEGER));
      map.put("breakInSec", TSqlDbFactory.createColumnMapItem(23, UdrStruct.FieldType.BIGDECIMAL));
      map.put("Creation", TSqlDbFactory.createColumnMapItem(24, UdrStruct.FieldType.DATE));
      map.put("Update", TSqlDbFactory.createColumnMapItem(25, UdrStruct.FieldType.DATE));
      map.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(26, UdrStruct.FieldType.TABLE));
      map.put("TotalBillCount", TSqlDbFactory.createColumnMapItem(27, UdrStruct.FieldType.INTEGER));
      map.put("TotalBillValue", TSqlDbFactory.createColumnMapItem(28, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalPrepaidCount", TSqlDbFactory.createColumnMapItem(29, UdrStruct.FieldType.INTEGER));
      map.put("TotalPrepaidValue", TSqlDbFactory.createColumnMapItem(30, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalPercentDiscount", TSqlDbFactory.createColumnMapItem(31, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalValueDiscount", TSqlDbFactory.createColumnMapItem(32, UdrStruct.FieldType.BIGDECIMAL));
      map.put("ExternalId", TSqlDbFactory.createColumnMapItem(33, UdrStruct.FieldType.STRING));
      return map;
    }

    /**
     * For example, two currencies with two and one payment forms give three joined rows. The
     * header comes from row 0, and CurrencyInfo gets two entries.
     */
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> objects) throws UdrException {

      Object[] objects2Return = new Object[34];

      objects2Return[0] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("docid").getColumnNumber()]));
      // The ShiftId field packs shift and cashier as two ints, the same pair the read and write
      // methods unpack with getIntTabFromId.
      objects2Return[1] = idFactory.createFromTwoInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("shiftid").getColumnNumber()]),
                                                     UdrFactory.
                                                         getKeyIdAsInt(objects.get(0)[columnMap.get("cashierid").getColumnNumber()]));
      objects2Return[2] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("Operatorid").getColumnNumber()]));
      objects2Return[3] = objects.get(0)[columnMap.get("OperationTime").getColumnNumber()];
      objects2Return[4] = objects.get(0)[columnMap.get("Type").getColumnNumber()];
      objects2Return[5] = objects.get(0)[columnMap.get("ShiftStart").getColumnNumber()];
      objects2Return[6] = objects.get(0)[columnMap.get("ShiftStop").getColumnNumber()];
      objects2Return[7] = objects.get(0)[columnMap.get("TotalCashIn").getColumnNumber()];
      objects2Return[8] = objects.get(0)[columnMap.get("TotalCashOut").getColumnNumber()];
      objects2Return[9] = objects.get(0)[columnMap.get("TotalDiscount").getColumnNumber()];
      objects2Return[10] = objects.get(0)[columnMap.get("TotalReceiptCount").getColumnNumber()];
      objects2Return[11] = objects.get(0)[columnMap.get("TotalCanceledReceiptCount").getColumnNumber()];
      objects2Return[12] = objects.get(0)[columnMap.get("TotalCanceledReceiptValue").getColumnNumber()];
      objects2Return[13] = objects.get(0)[columnMap.get("TotalStornoCount").getColumnNumber()];
      objects2Return[14] = objects.get(0)[columnMap.get("TotalStornoValue").getColumnNumber()];
      objects2Return[15] = objects.get(0)[columnMap.get("TotalDeposit").getColumnNumber()];
      objects2Return[16] = objects.get(0)[columnMap.get("TotalDepositReturned").getColumnNumber()];
      objects2Return[17] = objects.get(0)[columnMap.get("TotalDrawerOpenCount").getColumnNumber()];
      objects2Return[18] = objects.get(0)[columnMap.get("TotalbreakInSec").getColumnNumber()];
      objects2Return[19] = objects.get(0)[columnMap.get("TotalReceiptCouponCount").getColumnNumber()];
      objects2Return[20] = objects.get(0)[columnMap.get("TotalReceiptCardCount").getColumnNumber()];
      objects2Return[21] = objects.get(0)[columnMap.get("TotalReceiptCashCount").getColumnNumber()];
      // docNr is the ccid as a plain int, alongside the identifier in slot 0.
      objects2Return[22] = UdrFactory.getKeyIdAsInt(objects.get(0)[columnMap.get("docid").getColumnNumber()]);
      objects2Return[23] = objects.get(0)[columnMap.get("breakInSec").getColumnNumber()];
      objects2Return[24] = objects.get(0)[columnMap.get("LastUpdate").getColumnNumber()];
      objects2Return[25] = objects.get(0)[columnMap.get("Creation").getColumnNumber()];
      // The bill columns are in the result only when selectClearingDoc was built with bills. These
      // slots therefore go through getField, which checks the column map and defaults missing
      // values.
      objects2Return[27] = getField("TotalBillCount", UdrStruct.FieldType.INTEGER, columnMap, objects);
      objects2Return[28] = getField("TotalBillValue", UdrStruct.FieldType.BIGDECIMAL, columnMap, objects);
      objects2Return[29] = getField("TotalPrepaidCount", UdrStruct.FieldType.INTEGER, columnMap, objects);
      objects2Return[30] = getField("TotalPrepaidValue", UdrStruct.FieldType.BIGDECIMAL, columnMap, objects);
      objects2Return[31] = getField("TotalPercentDiscount", UdrStruct.FieldType.BIGDECIMAL, columnMap, objects);
      objects2Return[32] = getField("TotalValueDiscount", UdrStruct.FieldType.BIGDECIMAL, columnMap, objects);
      // Starts as the marker and is replaced only by a non-null ExternalId, so a null column reads
      // back as the marker.
      objects2Return[33] = EXTIDNULL;
      if (columnMap.containsKey("ExternalId")) {
        Object tmpObj = objects.get(0)[columnMap.get("ExternalId").getColumnNumber()];
        if (tmpObj != null) {
          objects2Return[33] = tmpObj.toString();
        }
      }
      // Collects the distinct non-null currency ids. Rows without a currency come from the LEFT
      // JOIN when a clearing has no CCCurrency rows.
      HashMap<Integer, Integer> currencyId = new HashMap<Integer, Integer>();
      for (int i = 0; i < objects.size(); i++) {
        Object obj = objects.get(i)[columnMap.get("currencyid").getColumnNumber()];
        if (obj != null) {
          int id = UdrFactory.getKeyIdAsInt(obj);
          currencyId.put(id, id);
        }
      }
      // The HashMap's key order, not the row order of the query, decides the order of the
      // CurrencyInfo entries.
      Iterator it = currencyId.keySet().iterator();
      TBaseUdrTable table1 = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // For each currency, every row is scanned again, and matching rows become payment forms.
      // CurrencyRate and Currencyid are added again on every match, with the same values.
      while (it.hasNext()) {
        int id = ((Integer) it.next()).intValue();
        TBasicUdrStruct clearStruct = new TBasicUdrStruct();
        TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < objects.size(); i++) {
          int idCurr = UdrFactory.getKeyIdAsInt(objects.get(i)[columnMap.get("currencyid").getColumnNumber()]);
          if (idCurr == id) {
            TBasicUdrStruct struct = new TBasicUdrStruct();
            struct.addIdentifierValue("PaymentFormId", idFactory.createFromInt(UdrFactory.
                getKeyIdAsInt(objects.get(i)[columnMap.get("PaymentFormId").getColumnNumber()])));
            struct.addBigDecimalValue("Total",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("Total").getColumnNumber()]);
            struct.addBigDecimalValue("TotalCashier",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("TotalCashier").getColumnNumber()]);
            struct.addIntegerValue("PaymentCount",
                                   (java.lang.Integer) objects.get(i)[columnMap.get("PaymentCount").getColumnNumber()]);
            struct.addBigDecimalValue("PaymentIn",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("PaymentIn").getColumnNumber()]);
            struct.addBigDecimalValue("PaymentOut",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("PaymentOut").getColumnNumber()]);
            struct.addBigDecimalValue("Withdrawal",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("WithDrawal").getColumnNumber()]);
            table.addElement(struct);
            clearStruct.addBigDecimalValue("CurrencyRate",
                                           (java.math.BigDecimal) objects.get(i)[columnMap.get("CurrencyRate").getColumnNumber()]);
            clearStruct.addIdentifierValue("Currencyid", idFactory.createFromInt(idCurr));
          }
        }
        clearStruct.addTableValue("PaymentForms", table);
        table1.addElement(clearStruct);
      }
      objects2Return[26] = table1;
      return objects2Return;

    }
    /**
     * Returns false for every pair of rows. This converter is used only with queries that select
     * one clearing, either by ccid or by cashier, shift and type 0.
     */
    public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] objects1, Object[] objects2) {
      return false;
    }
    /**
     * Column-map counterpart of the outer getField. Missing or null values become "", 0 or
     * BigDecimal.ZERO by type, and other types stay null. Values are read from the first row only.
     */
    private Object getField(String fieldName, UdrStruct.FieldType type, UdrRowConverter.UdrColumnMap map,
                            ArrayList<Object[]> objects) {
      Object out = null;
      if (map.containsKey(fieldName)) {
        out = objects.get(0)[map.get(fieldName).getColumnNumber()];
      }
      if (out == null) {
        switch (type) {
          case STRING:
            out = "";
            break;
          case INTEGER:
            out = new Integer(0);
            break;
          case BIGDECIMAL:
            out = BigDecimal.ZERO;
            break;
          default:
            break;
        }
      }
      return out;
    }

  }
  /**
   * Maps each row of the payment report queries to a flat 16-slot struct without grouping,
   * rebuilding identifiers with its own factory.
   */
  private static class TCashierClearingWithPaymentUdrRowConverter implements UdrRowConverter {
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TCashierClearingWithPaymentUdrRowConverter() {
    }

    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrColumnMap map = UdrFactory.createColumnMap();
      map.put("CashierId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      map.put("CashierName", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
      map.put("ClearingType", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      map.put("ShiftStart", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.DATE));
      map.put("PaymentFormId", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.IDENTIFIER));
      map.put("PaymentFormName", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
      map.put("CurrencyId", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.IDENTIFIER));
      map.put("Total", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalCashier", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      map.put("PaymentCount", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.INTEGER));
      map.put("PaymentIn", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
      map.put("PaymentOut", TSqlDbFactory.createColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
      map.put("Withdrawal", TSqlDbFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
      map.put("CurrencyCode", TSqlDbFactory.createColumnMapItem(13, UdrStruct.FieldType.STRING));
      // IsDefaultCurrency is mapped as INTEGER and passed through from the Currency.IsDefault
      // column.
      map.put("IsDefaultCurrency", TSqlDbFactory.createColumnMapItem(14, UdrStruct.FieldType.INTEGER));
      map.put("ShiftId", TSqlDbFactory.createColumnMapItem(15, UdrStruct.FieldType.IDENTIFIER));
      return map;
    }

    public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] objects) throws UdrException {
      Object[] objects2Return = new Object[16];

      objects2Return[0] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects[columnMap.get("CashierId").getColumnNumber()]));
      objects2Return[1] = objects[columnMap.get("CashierName").getColumnNumber()];
      objects2Return[2] = objects[columnMap.get("ClearingType").getColumnNumber()];
      objects2Return[3] = objects[columnMap.get("ShiftStart").getColumnNumber()];
      objects2Return[4] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(objects[columnMap.get("PaymentFormId").getColumnNumber()]));
      // selectCashierClearingWithPayment returns PaymentFormName, but the two list variants do
      // not. Without it, the raw PaymentFormId value fills the name slot.
      objects2Return[5] = columnMap.containsKey("PaymentFormName")
          ? objects[columnMap.get("PaymentFormName").getColumnNumber()]
          : objects[columnMap.get("PaymentFormId").getColumnNumber()];
      objects2Return[6] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(objects[columnMap.get("CurrencyId").getColumnNumber()]));
      objects2Return[7] = objects[columnMap.get("Total").getColumnNumber()];
      objects2Return[8] = objects[columnMap.get("TotalCashier").getColumnNumber()];
      objects2Return[9] = objects[columnMap.get("PaymentCount").getColumnNumber()];
      objects2Return[10] = objects[columnMap.get("PaymentIn").getColumnNumber()];
      objects2Return[11] = objects[columnMap.get("PaymentOut").getColumnNumber()];
      objects2Return[12] = objects[columnMap.get("Withdrawal").getColumnNumber()];
      objects2Return[13] = objects[columnMap.get("CurrencyCode").getColumnNumber()];
      objects2Return[14] = objects[columnMap.get("IsDefaultCurrency").getColumnNumber()];
      objects2Return[15] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(objects[columnMap.get("ShiftId").getColumnNumber()]));
      return objects2Return;
    }
  }

  /**
   * Builds partial-clearing documents from mainSelectPartClearing rows filtered by cashier and
   * shift, possibly several per call. Rows are split into documents when docid changes. Each
   * document is a 10-slot struct, with slot 9 holding the CurrencyInfo table.
   */
  private static class TCashierPartClearingUdrVerticalConverter implements UdrVerticalConverter {
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TCashierPartClearingUdrVerticalConverter() {
    }
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrColumnMap map = UdrFactory.createColumnMap();
      map.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      map.put("ShiftId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
      map.put("Operatorid", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      map.put("Doctime", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.DATE));
      map.put("Type", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
      map.put("ShiftStart", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
      map.put("Total", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalCashOut", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalOtherOut", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      map.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.TABLE));
      return map;
    }

    public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> objects) throws UdrException {
      Object[] objects2Return = new Object[10];

      objects2Return[0] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("docid").getColumnNumber()]));
      objects2Return[1] = idFactory.createFromTwoInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("shiftid").getColumnNumber()]),
                                                     UdrFactory.
                                                         getKeyIdAsInt(objects.get(0)[columnMap.get("cashierid").getColumnNumber()]));
      objects2Return[2] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("Operatorid").getColumnNumber()]));
      // The Doctime field takes LastUpdate from the row, not OperationTime.
      objects2Return[3] = objects.get(0)[columnMap.get("Lastupdate").getColumnNumber()];
      objects2Return[4] = objects.get(0)[columnMap.get("Type").getColumnNumber()];
      objects2Return[5] = objects.get(0)[columnMap.get("ShiftStart").getColumnNumber()];
      // total, totalcashout and totalothers are the aliases of TotalCashIn, TotalCashOut and
      // TotalDiscount. They fill Total, TotalCashOut and TotalOtherOut, the names
      // shiftPartClearingDocWrite reads.
      objects2Return[6] = objects.get(0)[columnMap.get("total").getColumnNumber()];
      objects2Return[7] = objects.get(0)[columnMap.get("totalcashout").getColumnNumber()];
      objects2Return[8] = objects.get(0)[columnMap.get("totalothers").getColumnNumber()];

      // Collects the distinct currency ids across all of this document's rows. Grouping works as
      // in the full-clearing converter, except that each payment form carries Value and
      // ValueInCurrency.
      HashMap<Integer, Integer> currencyId = new HashMap<Integer, Integer>();
      for (int i = 0; i < objects.size(); i++) {
        int id = UdrFactory.getKeyIdAsInt(objects.get(i)[columnMap.get("currencyid").getColumnNumber()]);
        currencyId.put(id, id);
      }
      Iterator it = currencyId.keySet().iterator();
      TBaseUdrTable table1 = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      while (it.hasNext()) {
        int id = ((Integer) it.next()).intValue();
        TBasicUdrStruct clearStruct = new TBasicUdrStruct();
        TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); //tabela form platności
        for (int i = 0; i < objects.size(); i++) {
          int idCurr = UdrFactory.getKeyIdAsInt(objects.get(i)[columnMap.get("currencyid").getColumnNumber()]);
          if (idCurr == id) {
            TBasicUdrStruct struct = new TBasicUdrStruct();
            struct.addIdentifierValue("PaymentFormId", idFactory.createFromInt(UdrFactory.
                getKeyIdAsInt(objects.get(i)[columnMap.get("PaymentFormId").getColumnNumber()])));
            // Through the query aliases, Value is CCPayment.Withdrawal and ValueInCurrency is
            // CCPayment.Total.
            struct.addBigDecimalValue("Value",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("Value").getColumnNumber()]);
            struct.addBigDecimalValue("ValueInCurrency",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("ValueInCurrency").getColumnNumber()]);
            table.addElement(struct);
            clearStruct.addBigDecimalValue("CurrencyRate",
                                           (java.math.BigDecimal) objects.get(i)[columnMap.get("CurrencyRate").getColumnNumber()]);
            clearStruct.addIdentifierValue("Currencyid", idFactory.createFromInt(idCurr));
          }
        }
        clearStruct.addTableValue("PaymentForms", table);
        table1.addElement(clearStruct);
      }
      objects2Return[9] = table1;
      return objects2Return;
    }
    /**
     * Starts a new document when docid differs between consecutive rows; for example, the ccid
     * sequence 10, 10, 12 gives two documents. This relies on ORDER BY ccid in
     * selectPartCashierClearing keeping each clearing's rows together.
     */
    public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] objects1, Object[] objects2) {
      boolean newRow = false;
      UdrColumnMapItem mapItem1 = columnMap.get("docid"); //0
      int id1 = UdrFactory.getKeyIdAsInt(objects1[mapItem1.getColumnNumber()]);
      int id2 = UdrFactory.getKeyIdAsInt(objects2[mapItem1.getColumnNumber()]);
      if (id1 != id2) {
        newRow = true;
      }
      return newRow;
    }

  }

  /**
   * Used by readPartClearingDoc for one ccid. Groups rows the same way as
   * TCashierPartClearingUdrVerticalConverter, but with a 9-slot layout that has Cashierid separate
   * and Doctime taken from OperationTime.
   */
  private static class TCashierPartClearingReaderUdrVerticalConverter implements UdrVerticalConverter {
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TCashierPartClearingReaderUdrVerticalConverter() {
    }

    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrColumnMap map = UdrFactory.createColumnMap();
      map.put("ccid", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      map.put("ShiftId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
      map.put("Operatorid", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      map.put("Cashierid", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.IDENTIFIER));
      map.put("Doctime", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.DATE));
      map.put("Total", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalCashOut", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalOtherOut", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      map.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.TABLE));
      return map;
    }

    public Object[] convertRowList(UdrRowConverter.UdrColumnMap columnMap, ArrayList<Object[]> objects) throws UdrException {
      Object[] objects2Return = new Object[9];

      objects2Return[0] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("docid").getColumnNumber()]));
      objects2Return[1] = idFactory.createFromTwoInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("shiftid").getColumnNumber()]),
                                                     UdrFactory.
                                                         getKeyIdAsInt(objects.get(0)[columnMap.get("cashierid").getColumnNumber()]));
      objects2Return[2] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("Operatorid").getColumnNumber()]));
      // The cashier appears twice: packed into ShiftId and alone as Cashierid.
      objects2Return[3] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects.get(0)[columnMap.get("cashierid").getColumnNumber()]));
      objects2Return[4] = objects.get(0)[columnMap.get("Operationtime").getColumnNumber()];

      objects2Return[5] = objects.get(0)[columnMap.get("total").getColumnNumber()];
      objects2Return[6] = objects.get(0)[columnMap.get("totalcashout").getColumnNumber()];
      objects2Return[7] = objects.get(0)[columnMap.get("totalothers").getColumnNumber()];

      HashMap<Integer, Integer> currencyId = new HashMap<Integer, Integer>();
      for (int i = 0; i < objects.size(); i++) {
        int id = UdrFactory.getKeyIdAsInt(objects.get(i)[columnMap.get("currencyid").getColumnNumber()]);
        currencyId.put(id, id);
      }
      Iterator it = currencyId.keySet().iterator();
      TBaseUdrTable table1 = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

      while (it.hasNext()) {
        int id = ((Integer) it.next()).intValue();
        TBasicUdrStruct clearStruct = new TBasicUdrStruct();
        TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); //tabela form platności
        for (int i = 0; i < objects.size(); i++) {
          int idCurr = UdrFactory.getKeyIdAsInt(objects.get(i)[columnMap.get("currencyid").getColumnNumber()]);
          if (idCurr == id) {
            TBasicUdrStruct struct = new TBasicUdrStruct();
            struct.addIdentifierValue("PaymentFormId", idFactory.createFromInt(UdrFactory.
                getKeyIdAsInt(objects.get(i)[columnMap.get("PaymentFormId").getColumnNumber()])));
            struct.addBigDecimalValue("Value",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("Value").getColumnNumber()]);
            struct.addBigDecimalValue("ValueInCurrency",
                                      (java.math.BigDecimal) objects.get(i)[columnMap.get("ValueInCurrency").getColumnNumber()]);
            table.addElement(struct);
            clearStruct.addBigDecimalValue("CurrencyRate",
                                           (java.math.BigDecimal) objects.get(i)[columnMap.get("CurrencyRate").getColumnNumber()]);
            clearStruct.addIdentifierValue("Currencyid", idFactory.createFromInt(idCurr));
          }
        }
        clearStruct.addTableValue("PaymentForms", table);
        table1.addElement(clearStruct);

      }
      objects2Return[8] = table1;
      return objects2Return;
    }

    /**
     * Returns false for every pair of rows, which fits a query limited to one ccid.
     */
    public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] objects, Object[] objects1) {
      return false;
    }

  }

  /**
   * Maps the list rows of selectPartCashierClearingForList to CCId, OperationDate, Total and
   * OperatorName, reading the aliases ccid, date, total and name.
   */
  private static class TCashierPartClearingUdrRowConverterForList implements UdrRowConverter {
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TCashierPartClearingUdrRowConverterForList() {
    }

    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrColumnMap map = UdrFactory.createColumnMap();
      map.put("CCId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      map.put("OperationDate", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
      map.put("Total", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      map.put("OperatorName", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
      return map;
    }

    public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] objects) throws UdrException {

      Object[] objects2Return = new Object[4];
      objects2Return[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(objects[columnMap.get("ccid").getColumnNumber()]));
      objects2Return[1] = objects[columnMap.get("date").getColumnNumber()];
      objects2Return[2] = objects[columnMap.get("total").getColumnNumber()];
      objects2Return[3] = objects[columnMap.get("name").getColumnNumber()];
      return objects2Return;
    }
  }

  /**
   * Flat row read by column names from a SELECT * over CashierClearing. The array has ten slots,
   * matching the map, and it is filled from index 0 onward.
   */
  private static class TCashierPartClearingUdrRowConverter implements UdrRowConverter {
    /**
     * Maps SELECT * columns by table column name: slot 7 (Total) comes from totalcashin and slot 9
     * (TotalOtherOut) from totaldiscount. These are the same meanings mainSelectPartClearing gives
     * to total and totalothers.
     */
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TCashierPartClearingUdrRowConverter() {
    }

    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
      UdrColumnMap map = UdrFactory.createColumnMap();
      map.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      map.put("Cashierid", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
      map.put("ShiftId", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      map.put("Operatorid", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.IDENTIFIER));
      map.put("OperationTime", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.DATE));
      map.put("Type", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      map.put("ShiftStart", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
      map.put("Total", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalCashOut", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      map.put("TotalOtherOut", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
      return map;
    }

    public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] objects) throws UdrException {

      Object[] objects2Return = new Object[10];
      // The document id comes from the ccid column. Cashier, shift and operator become separate
      // single-int identifiers, unlike the vertical converters, which pack shift and cashier
      // together.
      objects2Return[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(objects[columnMap.get("ccid").getColumnNumber()]));
      objects2Return[1] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects[columnMap.get("cashierid").getColumnNumber()]));
      objects2Return[2] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects[columnMap.get("shiftid").getColumnNumber()]));
      objects2Return[3] = idFactory.createFromInt(UdrFactory.
          getKeyIdAsInt(objects[columnMap.get("Operatorid").getColumnNumber()]));
      objects2Return[4] = objects[columnMap.get("OperationTime").getColumnNumber()];
      objects2Return[5] = objects[columnMap.get("Type").getColumnNumber()];
      objects2Return[6] = objects[columnMap.get("ShiftStart").getColumnNumber()];
      objects2Return[7] = objects[columnMap.get("totalcashin").getColumnNumber()];
      objects2Return[8] = objects[columnMap.get("totalcashout").getColumnNumber()];
      objects2Return[9] = objects[columnMap.get("totaldiscount").getColumnNumber()];
      return objects2Return;
    }
  }
}
