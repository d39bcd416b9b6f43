/*
 * Reads and writes receipts and related POS documents (pay-ins and pay-outs, payments,
 * descriptions, shifts, safe balance, sales aggregates) through static methods. Each method builds
 * SQL text, binds positional or named parameters with TSqlDbFactory or TSqlDbNamedFactory, and
 * passes the result set to one of the row or vertical converters nested below. Document keys
 * travel as UdrIdentifier values that the shared static id factory splits into pos and receipt
 * numbers, so setIdFactory must run before anything that builds or decodes them. Public methods
 * take an ISqlDbResource and a flag for releasing it; reads nested inside the larger methods pass
 * false, so one resource serves the whole call chain.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import java.util.HashMap;
import java.util.HashSet;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Set;
import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.udr.TMultisetRowConverter;
import java.math.BigDecimal;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import static pl.com.galnolix.sqldb.TSqlDbFactory.createColumnMapItem;

/**
 * Holds only static members. Every method works on the ISqlDbResource it is given, and the only
 * state shared between calls is the id factory field below. Results therefore depend on which
 * factory was installed last.
 */
public class TDbLibReceipt {
  /**
   * Shared factory that turns (PosId, ReceiptId) pairs and single integers into UdrIdentifier
   * values and back. It starts as null, and many query builders and converters dereference it. A
   * call made before setIdFactory therefore fails with a NullPointerException at its first
   * identifier conversion.
   */
  private static IUdrIdFactory locIdFactory=null;
  /**
   * Installs the factory for every later call in the process, because the field is static.
   * Replacing it between building an identifier and decoding it would decode with a different
   * factory than the one that built it.
   */
  public static void setIdFactory(IUdrIdFactory aIdFactory){locIdFactory = aIdFactory;}
  /**
   * Used by most of the class. ReceiptPaymentConverter, DocumentListConverter and
   * readReceiptPaymentById read the same field directly. Several methods and converters call
   * TUdrIdFactory.createIdFactory() instead, so those conversions do not depend on the installed
   * factory.
   */
  private static IUdrIdFactory getIdFactory(){return locIdFactory;}
  /**
   * Zwraca listę płatności paragonu
   */
  static public UdrTable readReceiptPayment(UdrIdentifier aReceiptId,ISqlDbResource aSqlRes, IUdrIdFactory aIdFactory, boolean aApplyVoided) throws ESqlDbException {
    // Declared outside the try so the finally block can close it on every exit, including the
    // early return taken when a row fails to convert.
    UdrClosableIterator result = null;
    TBaseUdrTable retList=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    try {
      List params=new ArrayList<>();
      // Element 0 of the split identifier is the pos number and element 1 the receipt number.
      // Every composite-id read in this class assumes this order.
      int [] vTab = aIdFactory.getIntTabFromId(aReceiptId);
      params.add(TSqlDbNamedFactory.createParam("PosId",vTab[0]));
      params.add(TSqlDbNamedFactory.createParam("ReceiptId",vTab[1]));
      // TReceiptPaymentConverter renames the query's Name, Value, CurrencyName and Type columns to
      // PaymentFormName, Value, CurrencyName and PaymentFormType. aApplyVoided is forwarded
      // unchanged as the last flag of the read call.
      result=TSqlDbNamedFactory.readIteratorWithRowConv(aSqlRes,selectReceiptPayments,params,new TReceiptPaymentConverter(),aApplyVoided);
      // Copies each converted payment into the in-memory table, so the caller gets a detached
      // result that stays usable after the cursor is closed. An ESqlDbException is not caught here
      // and reaches the caller. A UdrException ends the loop, and the rows gathered so far are
      // returned.
      while (result.next()) {
        retList.addElement(result.getCurrentValue());
      }
    } catch (UdrException e) {
      // zwracamy dotychczas odczytane pozycje
      return retList;
    } finally {
      if(result!=null) result.close();
    }
    // Normal path: every payment row of the receipt has been copied, and the cursor has already
    // been closed by the finally block.
    return retList;
  }

  /**
   * Payment lines of one receipt, bound by :ReceiptId and :PosId. Both joins are left joins, so a
   * payment whose form or currency row is missing still yields a row, with null Type, Name or
   * CurrencyName. The returned Value is ValueInCurrency, the amount in the payment currency, not
   * ReceiptPayment.Value.
   */
  static private final String selectReceiptPayments=new StringBuilder()
          .append("select PaymentForm.Type, PaymentForm.Name, Currency.Name as CurrencyName,  ReceiptPayment.ValueInCurrency as Value ")
          .append("from ReceiptPayment ")
          .append("left join PaymentForm on (ReceiptPayment.PaymentFormId = PaymentForm.PaymentFormId) ")
          .append("left join Currency on (ReceiptPayment.CurrencyId = Currency.CurrencyId) ")
          .append("where ReceiptId=:ReceiptId and posId=:PosId")
          .toString();


  

  /**
   * Returns one row for each combination of receipt currency and payment in that currency, with
   * every column aliased to the names TPayInOutVerticalConverter looks up. The two positional
   * parameters are the pos number first and the receipt number second. Because all joins are left
   * joins, a receipt without currency or payment rows still produces one row whose currency and
   * payment columns are null.
   */
  static private String SelectPayINOUT() {
    return
                    " select receipt.receiptId, " +
                    "receipt.posId, receipt.Creation, DocNr, OperatorId, docCounter " +
                    ",receipt.isActive as ReceiptIsActive, " +
                    " Currency.CurrencyId, " +
                    "Currency.IsActive as CurrencyIsActive, " +
                    "Currency.Name as CurrencyName," +
                    "Currency.Rate as CurrencyRate, " +
                    " Currency.Code as CurrencyCode, " +
                    "Currency.isDefault as CurrencyIsDefault, " +
                    "Currency.IsPayoutAllowed as CurrencyIsPayoutAllowed, " +

                    "  ReceiptCurrency.Total as ReceiptCurrencyTotal, " +
                    "ReceiptCurrency.TotalInCurrency as ReceiptCurrencyTotalInCurrency, " +

                    "  ReceiptPayment.Value as ReceiptPaymentValue," +
                    "ReceiptPayment.Description as ReceiptPaymentDescription, " +
                    "ReceiptPayment.ValueInCurrency as ReceiptPaymentValueInCurrency, " +

                    "  ReceiptPayment.Change as ReceiptPaymentChange, " +
                    "ReceiptPayment.ChangeInCurrency as ReceiptPaymentChangeInCurrency, " +

                    "  PaymentForm.PaymentFormId, " +
                    "PaymentForm.Name as PaymentFormName, " +
                    "PaymentForm.isActive as PaymentFormIsActive, " +

                    " PaymentForm.Type as PaymentFormType, " +
                    "PaymentForm.IsChangeAllowed as PaymentFormIsChangeAllowed, " +

                    "              receiptdescription.description as  description " +

                    " from receipt" +
                    " left join CustomerCard on  receipt.Customerid = customercard.customerid " +

                    " " +
                    "  left join ReceiptCurrency on (Receipt.ReceiptId=ReceiptCurrency.ReceiptId and receipt.posid = ReceiptCurrency.PosId )" +
                    "   left join Currency on ReceiptCurrency.CurrencyId = Currency.CurrencyId " +
                    "  " +
                    "left join ReceiptPayment on (receipt.PosId = ReceiptPayment.PosId and receipt.ReceiptId = ReceiptPayment.ReceiptId and" +
                    "   ReceiptCurrency.CurrencyId = ReceiptPayment.CurrencyId)" +
                    "   left join PaymentForm on ReceiptPayment.PaymentFormId = PaymentForm.PaymentFormId " +
                    " left join receiptdescription on (receipt.PosId = receiptdescription.PosId and receipt.ReceiptId = receiptdescription.ReceiptId)" +

                    " WHERE receipt.posId = ? AND receipt.receiptId = ? ";
  }

  /**
   * Column list only. Callers append any optional columns, then selectListQueryFrom, then the
   * filter text, in that order.
   */
  static private String selectListQuery() {
    return "Select receiptId, receipt.posId , receipt.creation,receipt.docNr, Receipt.LastUpdate, " +
            "totalToPay, Receipt.TotalNetto, Pos.number, Operator.FamilyName  ";
  }
  /**
   * Ends with a bare where, so the caller must append a condition directly after it or the
   * statement is invalid. readDocumentList always appends a Receipt.Type condition first.
   */
  static private String selectListQueryFrom() {
    return
            "  from Receipt " +
                    "left join pos on receipt.posid = pos.posid " +
                    "left join Operator on (Receipt.OperatorId = Operator.OperatorId) " +
            "where ";
  }
  /**
   * Uses the named parameters :totalToPay and :Description, and only Type 1 receipts qualify. The
   * payment table is joined rather than tested with EXISTS, so a receipt with two matching payment
   * lines appears twice in the result.
   */
  static private String selectListQueryWithReceiptPaymentDescriptionAndTotalToPay() {
    return "Select receipt.* " +
            "from Receipt " +
            "  left join pos on receipt.posid = pos.posid " +
            "left join  ReceiptPayment on (Receipt.ReceiptId=ReceiptPayment.ReceiptId  AND Receipt.posId= ReceiptPayment.PosId) " +
            "where Receipt.TotalToPay = :totalToPay " +
            "AND ReceiptPayment.Description = :Description AND Receipt.Type = 1 ";
  }



  /**
   * Takes four positional parameters: pos id and start time for the inner receipt list, then the
   * same pair for the outer aggregate; getPosInfoIncremental binds identical values to both pairs.
   * Only non-storno items of Type 1 receipts created strictly after the start are counted.
   * receiptsTotal is null when no receipt matches, and TReceiptListPosRowConverter turns that into
   * zero.
   */
  static private String posStateReceipt() {
    return "SELECT SUM(receipt.totalbrutto) AS receiptsTotal , " +
            "COUNT(receipt.receiptid) AS receiptCount ,  MAX(Receipt.Creation) AS maxDocTime, " +
            " (SELECT COUNT(receiptItem.receiptItemid) " +
            "FROM ReceiptItem " +
            "WHERE  ReceiptItem.isstorno = 0 AND receiptid IN " +
            " (SELECT receiptid FROM receipt Where Receipt.type = 1 and receipt.posid = ? and receipt.Creation > ?)" +
            ") AS receiptItemCount FROM receipt WHERE Receipt.type = 1 AND receipt.posid = ? AND receipt.Creation > ? ";
  }

  /**
   * Can return one row per payment form of type 1 or 2. cardTransferWrite reads it as a single
   * struct and uses its PaymentFormId column.
   */
  static private String selectPaymentFormIdQuery() {
    return "Select paymentFormId from paymentform where type = 1 or type = 2";
  }


  /**
   * Seven positional parameters, in column order PosId, OperatorId, DocCounter, Creation, DocNr,
   * Type, ShiftId. LastUpdate and OperationDate take the database server time from getdate().
   * PrinterStatus and IsActive are fixed at 1 and 0.
   */
  static private String insertIntoReceiptCardTransferQuery() {
    return "INSERT INTO Receipt " +
            "(PosId,OperatorId,DocCounter,Creation,DocNr,LastUpdate,Type,PrinterStatus,IsActive,ShiftId,OperationDate)" +
            " VALUES (?,?,?,?,?,getdate(),?,1,0,?,getdate())";
  }

  /**
   * Six positional parameters, in column order CurrencyId, PosId, ReceiptId, CurrencyRate, Total,
   * TotalInCurrency.
   */
  static private String insertIntoReceiptCurrencyCardTransferQuery() {
    return "INSERT INTO ReceiptCurrency (CurrencyId,PosId,ReceiptId,CurrencyRate," +
            "Total,TotalInCurrency)VALUES (?,?,?,?,?,?) ";
  }

  /**
   * Seven positional parameters, in column order PaymentFormId, CurrencyId, PosId, ReceiptId,
   * Value, ValueInCurrency, description.
   */
  static private String insertIntoReceiptPaymentCardTransferQuery() {
    return "INSERT INTO ReceiptPayment (PaymentFormId,CurrencyId,PosId,ReceiptId,Value," +
            "ValueInCurrency,description) VALUES (?,?,?,?, ?,?,?) ";
  }
  /**
   * Both variants select the row with the highest ReceiptId of one pos. The pos id is bound twice,
   * once inside the max subquery and once in the outer condition, so the outer lookup stays on the
   * same pos as the maximum.
   */
  static private String getLastIdForPos(boolean aWithDates) {
    // The dated variant takes six positional values: pos id, Type, ExtType, exclusive lower and
    // upper Creation bounds, and the pos id again. getMaxReceiptCounter binds them in exactly that
    // order.
    if(aWithDates){
      return "Select posid,receiptId,operatorid,DocCounter, ShiftId " +
              "FROM receipt " +
              "WHERE receipt.receiptId = (select max(receiptId) from receipt where posId = ?  AND Type = ? and ExtType = ? AND Creation > ? AND Creation < ?) " +
              "and receipt.posid = ? ";
    }
    else{
      return "Select posid,receiptId,operatorid,DocCounter, ShiftId " +
              "FROM receipt " +
              "WHERE receipt.receiptId = (select max(receiptId) from receipt where posId = ? ) " +
              "and receipt.posid = ? ";
    }
  }
  /**
   * Table and column names are spliced into the text rather than bound, so they must be plain
   * identifiers. For example ('Receipt','ReceiptId') gives: Select posid, ReceiptId FROM Receipt
   * WHERE Receipt.ReceiptId = (select max(ReceiptId) from Receipt where posId = ?) and
   * Receipt.posid = ?. The pos id is bound to both placeholders.
   */
  static private String getLastIdForPos(String aTableName,String aFieldName) {
    return "Select posid, "+aFieldName+" " +
            "FROM "+aTableName+" " +
            "WHERE "+aTableName+"."+aFieldName+" = (select max("+aFieldName+") from "+aTableName+" where posId = ? ) " +
            "and "+aTableName+".posid = ? ";
  }

  /**
   * Finds documents linked to a receipt that stands on the second side of ReceiptToReceipt
   * (PosId2, ReceiptId2). It returns the first side's key, number, creation time and link type.
   * The left join, combined with Receipt.isActive=1 in the WHERE, keeps only links whose
   * first-side receipt exists and is active.
   */
  static private String selectAdditionalDocQuery() {
    return "Select ReceiptToReceipt.ReceiptId,ReceiptToReceipt.PosId, Receipt.DocNr ,Receipt.Creation, ReceiptToReceipt.Type " +
            "FROM ReceiptToReceipt " +
            " LEFT JOIN Receipt ON ReceiptToReceipt.ReceiptId=Receipt.ReceiptId AND REceiptToReceipt.PosId=Receipt.posId " +
            "WHERE  ReceiptToReceipt.PosId2= ? AND ReceiptToReceipt.ReceiptId2 = ?   AND Receipt.isActive=1";
  }

  /**
   * The positional parameters are pos id, then receipt id. TAdditionalReceiptOperatorConverter
   * keeps only the OperatorId column of the result.
   */
  static private String selectAddReceiptOperatorQuery() {
    return "SELECT * FROM AddReceiptOperator WHERE PosId= ? AND ReceiptId= ? ";
  }

  /**
   * Builds the document list for a pos within an exclusive time window, limited to active receipts
   * of types 1, 2, 3, 4, 8 and 9. With the pos condition present the placeholders are pos id,
   * start and end; once that condition is removed only start and end remain.
   */
  static private String selectReceiptDoc(final String aSortColumn,final boolean aSortDesc, boolean aWithoutPosId) {
    String retString =
            "select receipt.receiptid as sysNumber, receipt.posid as posid ,receipt.docnr as DocNumber, receipt.type as Type, "+
            " receipt.totalBrutto as TotalValue ,"+
            " receipt.creation as DocTime ," +
            " operator.familyName, operator.firstname "+
            " from receipt" +
            " join operator on (operator.operatorid = receipt.operatorid) "+
            " where receipt.posid = ? and receipt.isActive=1"+
            " and receipt.creation > ? "+
            " and receipt.creation < ? "+
            " and (receipt.type =1 OR receipt.type =2 OR receipt.type =3 OR receipt.type =4 OR receipt.type =8 OR receipt.type =9) "+
            " order by "+aSortColumn;

    // aSortColumn is spliced into the ORDER BY as text, so it must name a selectable column or
    // alias such as sysNumber or DocTime.
    if(aSortDesc) retString+=" desc";
    // Adds a tie-break on the receipt number, newest first, whenever the primary sort is by
    // another column; sorting by sysNumber needs none. Example: aSortColumn DocTime with aSortDesc
    // true ends in "order by DocTime desc , sysNumber desc".
    if(!aSortColumn.equals("sysNumber")) retString+=" , sysNumber desc";

    // Cuts the literal fragment "receipt.posid = ? and " out of the built text. That fragment must
    // appear spelled exactly as in the template; if indexOf returned -1, the substring calls would
    // throw StringIndexOutOfBoundsException.
    if(aWithoutPosId) { //Usuwamy PosId z warunku where
      retString = (retString.substring(0,retString.indexOf("receipt.posid = ? and ")) +
              retString.substring(retString.indexOf("receipt.posid = ? and ")+"receipt.posid = ? and ".length()));
    }

    return retString;
  }



  /**
   * Built the same way as selectReceiptDoc but keyed on the operator, with inclusive bounds (>=
   * and <=) on creation time instead of exclusive ones. The placeholders are operator id, start
   * and end, or only start and end after the operator condition is removed.
   */
  static private String selectReceiptDocByOperator(final String aSortColumn,final boolean aSortDesc, boolean aWithoutOperatorId) {
    String retString =
            "select receipt.receiptid as sysNumber, receipt.posid as posid ,receipt.docnr as DocNumber, receipt.type as Type, "+
            " receipt.totalBrutto as TotalValue ,"+
            " receipt.creation as DocTime ," +
            " operator.familyName, operator.firstname "+
            " from receipt" +
            " join operator on (operator.operatorid = receipt.operatorid) "+
            " where receipt.operatorid = ? and receipt.isActive=1"+
            " and receipt.creation >= ? "+
            " and receipt.creation <= ? "+
            " and (receipt.type =1 OR receipt.type =2 OR receipt.type =3 OR receipt.type =4 OR receipt.type =8 OR receipt.type =9) "+
            " order by "+aSortColumn;

    if(aSortDesc) retString+=" desc";
    if(!aSortColumn.equals("sysNumber")) retString+=" , sysNumber desc";

    // Removes the literal fragment "receipt.operatorid = ? and ". As above, the text must match
    // the template exactly or the substring calls fail.
    if(aWithoutOperatorId) { //Usuwamy OperatorId z warunku where
      retString = (retString.substring(0,retString.indexOf("receipt.operatorid = ? and ")) +
              retString.substring(retString.indexOf("receipt.operatorid = ? and ")+"receipt.operatorid = ? and ".length()));
    }

    return retString;
  }

  /**
   * Zwraca podsumowanie podatku VAT od sprzedaży zgrupowane stawkmi VAT.
   * Anulowane dokumenty sa wyłączone
   *
   * @param aIsExcludePending Czy pominąć paragony w buforze
   * @param aPosIds            Identyfikatory kas do zgrupowania vat. Niepodanie (null) spowoduje zgrupowanie dla wszystkich kas
   */
  static private String selectGroupedReceiptVat(boolean aIsExcludePending, List<Integer> aPosIds) {
    // Pending receipts are excluded only when requested. The other filters always apply: Type 1,
    // active, PrinterStatus 1, and OperationDate between the inclusive :dataOd and :dataDo.
    String pendingFilter = (aIsExcludePending)?" AND r.IsPending = 0 ":"";
    String returnString =
            "SELECT " +
            "rv.VatRate AS VatRate, " +
            "SUM(rv.Netto) AS Netto, " +
            " SUM(rv.Vat) AS Vat, " +
            "SUM(rv.Brutto) AS Brutto " +
            " FROM Receipt r " +
            "JOIN ReceiptVat rv " +
            " ON r.ReceiptId = rv.ReceiptId " +
            "AND r.PosId = rv.PosId " +
            "WHERE r.Type = 1 " +
            pendingFilter +
            " AND r.IsActive = 1 AND r.PrinterStatus = 1" +
            "  AND r.OperationDate >= :dataOd AND r.OperationDate <= :dataDo ";

    // A null list adds no pos filter. A non-null list is inlined as integers after the sentinel
    // -1, so an empty list yields IN (-1), which matches only a pos whose id is -1. Example: [3,
    // 5] appends "AND rv.PosId IN (-1, 3, 5)".
    if (aPosIds!=null){
      returnString+=" AND rv.PosId IN (-1";
      for (Integer posId:aPosIds){
        returnString+=", "+posId;
      }
      returnString+=")";
    }

    // Grouping comes last because the optional IN clause must come before it. The result has one
    // row per VAT rate with summed net, VAT and gross values.
    returnString+=" GROUP BY rv.VatRate";

    return returnString;
  }

  /**
   * Works like selectGroupedReceiptVat but filters by pos group through a join with Pos. A null
   * group list drops the filter. Otherwise the installed id factory renders the identifiers as a
   * comma-separated list inside IN, so the factory must be set before this builder runs.
   */
  static private String selectReceiptValuesByVatRateForPosGroup(final boolean aIsExcludePending, List<UdrIdentifier> aPosGroups) {
    String pendingFilter = (aIsExcludePending)?" AND r.IsPending = 0 ":""; //Pominięcie paragonow w buforze

    return
            "SELECT " +
                    "rv.VatRate AS VatRate, " +
                    "SUM(rv.Netto) AS Netto, " +
                    "SUM(rv.Vat) AS Vat, " +
                    "SUM(rv.Brutto) AS Brutto " +
                    "FROM Receipt r " +
                    "JOIN ReceiptVat rv " +
                    "ON r.ReceiptId = rv.ReceiptId " +
                    "AND r.PosId = rv.PosId " +
                    "JOIN Pos p " +
                    "ON r.PosId = p.PosId " +

                    "WHERE r.Type = 1 "+
                    pendingFilter+
                    "AND r.IsActive = 1 AND r.PrinterStatus = 1 " + //wyłączenie anulowanych
                    "AND r.OperationDate >= :dataOd AND r.OperationDate <= :dataDo "+

                    ((aPosGroups == null)?"":
                            ("AND p.PosGroupId in ("+getIdFactory().convertToComaSeparatedList(aPosGroups)+") ")) +

                    "GROUP BY rv.VatRate";
  }

  static private String selectReceiptItemsValuesByVatRateForPosGroup(final boolean aIsExcludePending, List<UdrIdentifier> aPosGroups) {
    // Returns one row per VAT rate, product type and return flag, summed over non-storno items of
    // active, printed Type 1 receipts in the inclusive date range. Quantity is aliased Ilosc, the
    // name TReceiptItemsGroupedByVatRateUdrRowConverter reads. ORDER BY fixes the row sequence:
    // rate, then type, then return flag.
    String pendingFilter=(aIsExcludePending)?" AND r.IsPending = 0 ":""; //Pominięcie paragonów w buforze
    return
            "SELECT" +
                    " ri.VatRate AS VatRate," +
                    " ri.ProductType AS ProductType," +
                    " ri.IsReturn AS IsReturn," +
                    " SUM(ri.Quantity) AS Ilosc," +
                    " SUM(ri.TotalBrutto) AS TotalBrutto," +
                    " SUM(ri.TotalNetto) AS TotalNetto " +

                    "FROM ReceiptItem ri, Receipt r, Pos P " +
                    "WHERE ri.ReceiptId = r.ReceiptId " +
                    "AND ri.PosId = r.PosId "+
                    "AND r.Type = 1 " +
                    pendingFilter+
                    "AND r.IsActive = 1 " +
                    "AND r.PrinterStatus = 1 " + //wyłączenie anulowanych

                    "AND r.OperationDate >= :dataOd " +
                    "AND r.OperationDate <= :dataDo " +
                    "AND ri.IsStorno = 0 "+ //wyłączenie pozycji stornowannych
                    "AND r.PosId = p.PosId "+
                    ((aPosGroups == null)?"":
                            ("AND p.PosGroupId in ("+getIdFactory().convertToComaSeparatedList(aPosGroups)+")")) +
                    "GROUP BY ri.VatRate, ri.ProductType, ri.IsReturn "+
                    "ORDER BY VatRate, ProductType, IsReturn";
  }
  /**
   * Zwraca podsumowanie dla zakresu dat
   * @param aPosGroups grupy kas; null oznacza wszystkie kasy
   */

  static private String selectSellingSummary(List<UdrIdentifier> aPosGroups) {
    // Summarises active, non-pending Type 1 receipts in the inclusive date range, one row per
    // PrinterStatus. Gross includes deposits: a receipt with TotalBrutto 100, DepositSold 2 and
    // DepositReturned 1 contributes 101. The derived table gives item count and quantity per
    // receipt and is joined on ReceiptId, so a receipt with no items has no derived row and drops
    // out. The gross-bill sum is aliased TottalBill, the spelling callers must use.
    return "SELECT Receipt.PrinterStatus as PrinterStatus, "+
            "   SUM(Receipt.TotalBrutto + Receipt.DepositSold - Receipt.DepositReturned) as TotalBrutto, "+
            "   SUM(Receipt.TotalBill) as TottalBill, sum(Receipt.TotalPrePaid) as TotalPrePaid, "+
            "  SUM(Receipt.TotalDiscount) as TotalDiscount, sum(Receipt.DepositSold) as DepositSold, "+
            "   SUM(Receipt.DepositReturned) as DepositReturned, count(*) as ReceiptCount, "+
            "   SUM(Receipt.ValueDiscount) as ValueDiscount, "+
            "  SUM(GroupedReceiptItems.ReceiptItemCount) as ReceiptItemsCount, "+
            "   SUM(GroupedReceiptItems.ReceiptItemQuantity) as ReceiptItemsQuantity, "+
            "   SUM(Receipt.TotalPrePaid) as TotalPrePaid, "+
            "   COUNT(nullif(Receipt.TotalPrePaid,0)) as PrePaidCount"+
            " FROM Receipt "+
            " JOIN Pos ON Receipt.PosId = Pos.PosId "+

            ", "+

            "   (select Receipt.ReceiptId as ReceiptId, sum(ReceiptItem.Quantity) as ReceiptItemQuantity, "+
            "   count(*) as ReceiptItemCount "+
            "   FROM Receipt "+
            " JOIN ReceiptItem ON (Receipt.ReceiptId = ReceiptItem.ReceiptId) "+
            "   WHERE Receipt.Type = 1 group by Receipt.ReceiptId)"+
            " AS GroupedReceiptItems "+

            " WHERE Receipt.IsActive = 1 "+
            " AND Receipt.IsPending = 0 "+
            " AND Receipt.Type = 1"+
            " and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo "+
            " AND Receipt.ReceiptId = GroupedReceiptItems.ReceiptId "+
            ((aPosGroups == null)?"":
                    (" and Pos.posGroupId in ("+getIdFactory().convertToComaSeparatedList(aPosGroups)+")")) +
            " GROUP by Receipt.PrinterStatus "+
            " ORDER by Receipt.PrinterStatus ";
  }
  /**
   * Counts and sums bill rows of active, non-pending receipts of types 1 and 7 in the inclusive
   * date range. The operator condition is inlined as an integer taken from the installed factory,
   * and it is left out entirely when aOperatorNumber is null.
   */
  static private String selectSellingSummaryMojeRachunki(UdrIdentifier aOperatorNumber) throws UdrException {
    return " select " +
            " count(*) as BillsQuantity, sum(ReceiptBill.Value) as TotalBillValue " +
            "  from ReceiptBill join receipt on (ReceiptBill.ReceiptId=Receipt.ReceiptId AND  " +
            "ReceiptBill.PosId=Receipt.PosId) " +
            " WHERE (Receipt.Type = 1 or Receipt.Type=7) AND receipt.IsActive=1  " +
            " AND Receipt.IsPending = 0 " +
            " AND Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo "+
            (aOperatorNumber==null?"":" AND Receipt.OperatorId=" + getIdFactory().getIntFromId(aOperatorNumber));
  }
  /**
   * Restricts to one operator, whose id is inlined twice, and to items with ProductType 3 that are
   * not storno. PrePaidCount sums those per-receipt item quantities; nullif turns zero quantities
   * into null, which SUM ignores.
   */
  static private String selectSellingSummaryPrepaid( UdrIdentifier aOperatorNumber) throws UdrException {
    return "  select " +
            "  sum(Receipt.TotalPrePaid) as TotalPrePaid, " +
            "    sum(nullif(GroupedReceiptItems.ReceiptItemQuantity,0)) as PrePaidCount " +
            "  from Receipt " +
            " join Pos on Receipt.PosId = Pos.PosId " +
            "," +
            "   (select" +
            "   Receipt.ReceiptId as ReceiptId," +
            "   Receipt.PosId as PosId," +
            "   sum(ReceiptItem.Quantity) as ReceiptItemQuantity," +
            "      count(*) as ReceiptItemCount" +
            "   from Receipt " +
            " join ReceiptItem on (Receipt.ReceiptId = ReceiptItem.ReceiptId AND Receipt.PosId=ReceiptItem.PosId) " +
            "    where Receipt.Type = 1 AND  Receipt.IsActive = 1 AND Receipt.OperatorId="+getIdFactory().getIntFromId(aOperatorNumber)+" AND ReceiptItem.ProductType=3 AND ReceiptItem.IsStorno=0" +
            "     group by Receipt.ReceiptId,Receipt.PosId)" +
            "    as GroupedReceiptItems " +
            "    WHERE" +
            "    Receipt.PrinterStatus=1 AND" +
            "   Receipt.ReceiptId = GroupedReceiptItems.ReceiptId AND" +
            "   Receipt.PosId=GroupedReceiptItems.PosId AND" +
            "   Receipt.IsPending = 0 AND " +
            " Receipt.Type = 1 " +
            " AND  Receipt.IsActive = 1 " +
            " AND " +
            "   Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo AND Receipt.OperatorId=" + getIdFactory().getIntFromId(aOperatorNumber);
  }

  /**
   * Lists every operator, active or not, with its profile type, sorted by family name.
   * TAllOperatorsRowConverter builds a display name from the name columns.
   */
  static private String selectAllOperators() {
    return "select Operator.OperatorId as OperatorId, Operator.LoginName as Name, " +
            " Operator.FamilyName, Operator.FirstName, " +
            "   Operator.IsActive as IsActive, OperatorProfile.Type as Type " +
            " from Operator join OperatorProfile " +
            " on (Operator.ProfileId = OperatorProfile.ProfileId) " +
            " order by FamilyName ";
  }



  /**
   * Returns one row per session inside each shift of one operator (:operatorId) whose shift
   * started within the inclusive range; only shift types 0 and 2 qualify. Ordering by operator,
   * shift start and logon lets a consumer walk the shifts and their sessions in time order.
   */
  static private String selectCashierShiftsWithSessions() {
    return "SELECT " +
            " OperatorShift.OperatorId AS OperatorId, OperatorShift.ShiftStart AS ShiftStart, OperatorShift.ShiftStop AS ShiftStop, " +
            "OperatorShift.ShiftStatus AS ShiftStatus, " +
            " OperatorSession.Logon AS Logon, OperatorSession.Logoff AS Logoff, " +
            " Operator.FamilyName, Operator.FirstName, Pos.PosGroupId as PosGroupId" +
            " FROM OperatorShift " +
            " JOIN OperatorSession ON " +
            "     OperatorShift.OperatorId = OperatorSession.OperatorId " +
            "     AND OperatorShift.ShiftId = OperatorSession.ShiftId " +
            " JOIN Pos ON OperatorSession.PosId = Pos.PosId" +
            " JOIN Operator ON OperatorShift.OperatorId = Operator.OperatorId" +
            "     WHERE (OperatorShift.Type = 0 OR OperatorShift.Type = 2)" +
            "          AND OperatorShift.OperatorId = :operatorId" +
            "          AND OperatorShift.ShiftStart >= :dataOd" +
            "          AND OperatorShift.ShiftStart <= :dataDo" +
            "  ORDER BY OperatorId, ShiftStart, Logon";
  }

  /**
   * Same shift and session listing for several operators. Their ids are inlined through the
   * installed factory instead of being bound, so :dataOd and :dataDo are the only named
   * parameters.
   */
  static private String selectCashierShiftsWithSessionsForCashierList(List<UdrIdentifier> aOperators) {
    return "SELECT " +
            " OperatorShift.OperatorId AS OperatorId, OperatorShift.ShiftStart AS ShiftStart, OperatorShift.ShiftStop AS ShiftStop, " +
            "OperatorShift.ShiftStatus AS ShiftStatus, " +
            " OperatorSession.Logon AS Logon, OperatorSession.Logoff AS Logoff, " +
            " Operator.FamilyName, Operator.FirstName, Pos.PosGroupId as PosGroupId" +
            " FROM OperatorShift " +
            " JOIN OperatorSession ON " +
            "     OperatorShift.OperatorId = OperatorSession.OperatorId " +
            "     AND OperatorShift.ShiftId = OperatorSession.ShiftId " +
            " JOIN Pos ON OperatorSession.PosId = Pos.PosId" +
            " JOIN Operator ON OperatorShift.OperatorId = Operator.OperatorId" +
            "     WHERE (OperatorShift.Type = 0 OR OperatorShift.Type = 2)" +
            "  AND OperatorShift.OperatorId in (" + getIdFactory().convertToComaSeparatedList(aOperators) + ")" +
            "          AND OperatorShift.ShiftStart >= :dataOd" +
            "          AND OperatorShift.ShiftStart <= :dataDo" +
            "  ORDER BY OperatorId, ShiftStart, Logon";
  }

  /**
   * Same listing, filtered by the pos group of the pos each session ran on. One operator shift can
   * therefore appear with sessions from different groups, and sessions on poses outside the groups
   * are left out.
   */
  static private String selectCashierShiftsWithSessionsForPosGroupList(List<UdrIdentifier> aPosGroups) {
    return "SELECT " +
            " OperatorShift.OperatorId AS OperatorId, OperatorShift.ShiftStart AS ShiftStart, OperatorShift.ShiftStop AS ShiftStop, " +
            "OperatorShift.ShiftStatus AS ShiftStatus, " +
            " OperatorSession.Logon AS Logon, OperatorSession.Logoff AS Logoff, " +
            " Operator.FamilyName, Operator.FirstName, Pos.PosGroupId as PosGroupId" +
            " FROM OperatorShift " +
            " JOIN OperatorSession ON " +
            "     OperatorShift.OperatorId = OperatorSession.OperatorId " +
            "     AND OperatorShift.ShiftId = OperatorSession.ShiftId " +
            " JOIN Pos ON OperatorSession.PosId = Pos.PosId" +
            " JOIN Operator ON OperatorShift.OperatorId = Operator.OperatorId" +
            "     WHERE (OperatorShift.Type = 0 OR OperatorShift.Type = 2)" +
            "  AND Pos.PosGroupId in (" + getIdFactory().convertToComaSeparatedList(aPosGroups) + ")" +
            "          AND OperatorShift.ShiftStart >= :dataOd" +
            "          AND OperatorShift.ShiftStart <= :dataDo" +
            "  ORDER BY OperatorId, ShiftStart, Logon";
  }

    /**
     * Private overload that only builds SQL; the public getDiscountInfoFromReceipt with the same
     * name has different parameters and runs the query. When the flag is true, pending receipts
     * are left out.
     */
    private static String getDiscountInfoFromReceipt(boolean noPendingReceipt) {
        String dodatkowywarunek = "";
        if (noPendingReceipt) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // Selects types 1, 2 and 7 of one operator in the inclusive operation-date range. The
        // joined operator names let the converter build CashierName.
        return "SELECT "
                + "Receipt.Type AS Type, "
                + "Receipt.TotalBill AS TotalBill, "
                + "Receipt.TotalBrutto AS TotalBrutto, "
                + "Receipt.ValueDiscount AS ValueDiscount, "
                + "Receipt.TotalDiscount AS TotalDiscount, "
                + " Receipt.OperationDate AS Date, "
                + "Receipt.CustomerCard AS Card, "
                + "Receipt.PrinterStatus AS PrinterStatus, "
                + " Operator.FamilyName, Operator.FirstName "
                + " FROM Receipt JOIN Operator ON (Receipt.OperatorId = Operator.OperatorId) "
                + " WHERE Receipt.OperatorId = :operatorId "
                + dodatkowywarunek
                + " AND Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo "
                + "     AND (Receipt.Type = 1 OR Receipt.Type = 2 OR Receipt.Type = 7) ";
    }

    /**
     * Cashier-list variant. Operator ids are inlined with the installed factory, the pending
     * filter is optional, and the remaining conditions match the single-operator query.
     */
    private static String selectDiscountInfoFromReceiptForCashierList(List<UdrIdentifier> cashiersId, boolean noPendingReceipts) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        return "SELECT "
                + "Receipt.Type AS Type, "
                + "Receipt.TotalBill AS TotalBill, "
                + "Receipt.TotalBrutto AS TotalBrutto, "
                + "Receipt.ValueDiscount AS ValueDiscount, "
                + "Receipt.TotalDiscount AS TotalDiscount, "
                + " Receipt.OperationDate AS Date, "
                + "Receipt.CustomerCard AS Card, "
                + "Receipt.PrinterStatus AS PrinterStatus, "
                + " Operator.FamilyName, Operator.FirstName "
                + "FROM Receipt JOIN Operator ON (Receipt.OperatorId = Operator.OperatorId) "
                + " WHERE Receipt.OperatorId in ("
                + getIdFactory().convertToComaSeparatedList(cashiersId)
                + ") " + dodatkowywarunek
                + " AND Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo "
                + "     AND (Receipt.Type = 1 OR Receipt.Type = 2 OR Receipt.Type = 7) ";
    }

    /**
     * Pos-group variant. The extra join with Pos filters by group, so the result covers every
     * operator who issued receipts on those poses.
     */
    private static String selectDiscountInfoFromReceiptForPosGroupList(List<UdrIdentifier> posGroupIds, boolean noPendingReceipts) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        return "SELECT "
                + "Receipt.Type AS Type, "
                + "Receipt.TotalBill as TotalBill, "
                + "Receipt.TotalBrutto AS TotalBrutto, "
                + "Receipt.ValueDiscount AS ValueDiscount, "
                + "Receipt.TotalDiscount AS TotalDiscount, "
                + " Receipt.OperationDate AS Date, "
                + "Receipt.CustomerCard AS Card, "
                + "Receipt.PrinterStatus AS PrinterStatus, "
                + " Operator.FamilyName, Operator.FirstName "
                + "FROM Receipt JOIN Operator ON (Receipt.OperatorId = Operator.OperatorId) "
                + " JOIN Pos ON (Receipt.PosId = Pos.PosId) "
                + " WHERE Pos.PosGroupId in ("
                + getIdFactory().convertToComaSeparatedList(posGroupIds)
                + ") " + dodatkowywarunek
                + " AND Receipt.OperationDate >= :dataOd AND Receipt.OperationDate <= :dataDo "
                + "     AND (Receipt.Type = 1 OR Receipt.Type = 2 OR Receipt.Type = 7) ";
    }

    /**
     * When uwzglednijWydrukowane is true, pending receipts are excluded. Rows come from the
     * AddReceiptOperator link, so only Type 1 receipts that list :operatorId as an additional
     * operator are returned, together with that operator's names.
     */
    private static String selectAddReceiptInfo(boolean uwzglednijWydrukowane) {
        String dodatkowywarunek = "";
        if (uwzglednijWydrukowane) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, "
                + " Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName "
                + "     from Receipt "
                + " join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                + " join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                + " where Receipt.type = 1 " + dodatkowywarunek
                + " and AddReceiptOperator.OperatorId = :operatorId "
                + " and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo ";
    }

    private static String selectAddReceiptInfoForPosGroupList(boolean noPendingReceipts, List<UdrIdentifier> posGroupIds) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // A null or empty group list selects receipts from every pos; otherwise the Pos join and
        // the inlined group list restrict them. Both branches sort by operator, so the rows of one
        // additional operator are adjacent.
        if ((posGroupIds != null) && (posGroupIds.size() != 0)) {
            return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName "
                    + "from Receipt "
                    + "join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                    + "join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                    + " join Pos on Receipt.PosId = Pos.PosId  where Receipt.type = 1 "
                    + dodatkowywarunek
                    + "and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo "
                    + "and Pos.posGroupId in (" + getIdFactory().convertToComaSeparatedList(posGroupIds) + ") "
                    + "order by Operator.OperatorId";
        } else {
            return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName "
                    + "from Receipt "
                    + "join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                    + "join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                    + "where Receipt.type = 1 "
                    + dodatkowywarunek
                    + "and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo "
                    + "order by Operator.OperatorId";
        }
    }

    //OperatorMain - Operator, którego wybraliśmy na liście. Jest to operator odpowiedzialny za paragon.
    private static String selectAddReceiptInfoForCashierList(boolean noPendingReceipts, List<UdrIdentifier> cashiersId) {
        // Lists Type 1 receipts whose own operator (aliased operatorMain) is in the list, together
        // with any additional operator. The left joins keep receipts that have no
        // AddReceiptOperator row; their Operator columns are then null, and
        // TAddReceiptInfoUdrRowConverterToReaportSaleForMoreCashier falls back to the main
        // operator for them.
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // A null or empty list removes the operator filter, so every Type 1 receipt in the date
        // range is returned, with or without additional operators.
        if ((cashiersId != null) && (cashiersId.size() != 0)) {
            return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName, Receipt.OperatorId as ReceiptOperatorId, operatorMain.FamilyName as OperatorMainFamilyName, operatorMain.FirstName as OperatorMainFirstName "
                    + "from Receipt "
                    + " join Operator operatorMain on (Receipt.OperatorId = operatorMain.OperatorId) "
                    + " left join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                    + " left join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                    + "where Receipt.type = 1 "
                    + dodatkowywarunek
                    + "and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo "
                    + "and operatorMain.OperatorId in (" + getIdFactory().convertToComaSeparatedList(cashiersId) + ") "
                    + " ";
        } else {
            return "select Receipt.OperationDate as OperationDate, Receipt.TotalBrutto as TotalBrutto, Operator.OperatorId as OperatorId, Operator.FamilyName, Operator.FirstName, Receipt.OperatorId as ReceiptOperatorId, operatorMain.FamilyName as OperatorMainFamilyName, operatorMain.FirstName as OperatorMainFirstName "
                    + "from Receipt "
                    + " join Operator operatorMain on (Receipt.OperatorId = operatorMain.OperatorId) "
                    + " left join AddReceiptOperator on (Receipt.ReceiptId = AddReceiptOperator.ReceiptId) "
                    + " left join Operator on (AddReceiptOperator.OperatorId = Operator.OperatorId) "
                    + "where Receipt.type = 1 "
                    + dodatkowywarunek
                    + "and Receipt.OperationDate >= :dataOd and Receipt.OperationDate <= :dataDo ";
        }
    }

    //zbiera wszystkie dane o paragonach, ich numerach, marketingowej karcie klienta, wielkości rabatu, sposobie zrealizowania paragonu
    private static String selectGroupedReceiptWithDiscountAndReturnData(boolean noPendingReceipts) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // Produces one row per receipt, product type and return flag among the non-storno items of
        // Type 1 receipts in shift :shiftId. A receipt with both sales and returns therefore
        // yields several rows sharing ReceiptId, and ORDER BY keeps them adjacent.
        return " SELECT "
                + "Receipt.ReceiptId AS ReceiptId, "
                + "        Receipt.CustomerCard AS CustomerCard, "
                + "        Receipt.TotalDiscount AS TotalDiscount, "
                + "        COUNT(*) AS ReceiptItemsCount, "
                + "        ReceiptItem.ProductType AS ProductType, "
                + "        ReceiptItem.IsReturn AS IsReturn "
                + " FROM Receipt JOIN ReceiptItem ON (Receipt.ReceiptId = ReceiptItem.ReceiptId) "
                + " WHERE Receipt.Type = 1 "
                + dodatkowywarunek
                + "   AND ReceiptItem.IsStorno = 0 "
                + "   AND Receipt.ShiftId = :shiftId "
                + " GROUP BY Receipt.ReceiptId, Receipt.CustomerCard, Receipt.TotalDiscount, ReceiptItem.ProductType, ReceiptItem.IsReturn "
                + " ORDER BY ReceiptId";
    }

    //zbiera formy płatności z paragonów dla poszczególnych sesji.
    private static String selectGroupedCurrencyPaymentFormInfoForShift(boolean noPendingReceipts) {
        String dodatkowywarunek = "";
        if (noPendingReceipts) {
            dodatkowywarunek = " AND Receipt.IsPending = 0 ";
        }
        // Counts payment lines per currency and payment form for Type 1 receipts of one shift. The
        // inner joins drop payment lines whose currency or payment form row does not exist.
        return " SELECT ReceiptPayment.CurrencyId AS CurrencyId, "
                + " Currency.Code AS CurrencyCode, "
                + " Currency.IsDefault AS CurrencyDefault, "
                + " ReceiptPayment.PaymentFormId AS PaymentFormId, "
                + " PaymentForm.Name AS PaymentFormName, "
                + " COUNT(*) AS Counter "
                + " FROM Receipt JOIN ReceiptPayment ON (Receipt.ReceiptId = ReceiptPayment.ReceiptId) "
                + " JOIN PaymentForm on (PaymentForm.PaymentFormId = ReceiptPayment.PaymentFormId) "
                + " JOIN Currency on (Currency.CurrencyId = ReceiptPayment.CurrencyId) "
                + " WHERE Receipt.ShiftId = :shiftId "
                + "     AND Receipt.Type = 1 "
                + dodatkowywarunek
                + " GROUP BY ReceiptPayment.CurrencyId, Currency.Code, Currency.IsDefault, ReceiptPayment.PaymentFormId, PaymentForm.Name ";
    }

    /**
     * Reads one receipt by its composite id with TReceiptConverterNew, adds the type-0 description
     * as MMFormulaComment, and attaches two connected-document tables. Every nested read passes
     * false for releasing, so the resource stays open until the finally block, which releases it
     * only when autoRelease is true.
     */
    public static UdrStruct readFormulaById(UdrIdentifier formulaId, ISqlDbResource sql, boolean autoRelease) throws Exception {
        try {
            int[] tab = getIdFactory().getIntTabFromId(formulaId);

            ArrayList parList = new ArrayList<>();
            parList.add(TSqlDbNamedFactory.createParam("dPosId", tab[0]));
            parList.add(TSqlDbNamedFactory.createParam("dReceiptId", tab[1]));

            String sqltxt = "select * from Receipt where PosId=:dPosId and ReceiptId=:dReceiptId";

            // The converter loads payment forms, VAT rates and currencies and then all items,
            // payments and coupons of the receipt, so this one call runs several queries on the
            // same resource.
            TBasicUdrStruct udrStruct = UdrFactory.asBasicUdrStruct(TSqlDbNamedFactory.readStructWithRowConv(sql, sqltxt,
                    parList, new TReceiptConverterNew(sql), "Błąd w funkcji TDbLibReceipt.readFormulaById", false));


            // description of type 0 holds the formula comment
            UdrTable descrTable = TDbLibDocument.receiptDescriptionRead(sql, formulaId, getIdFactory(), false);
            // Only description type 0 is used here; other types are ignored. If several type-0
            // rows exist, each one writes MMFormulaComment in turn.
            for (int x = 0; x < descrTable.getCount(); x++) {
                UdrStruct descrStruct = (UdrStruct) descrTable.getValue(x);

                int type = descrStruct.getFieldIntegerValue("Type");
                switch (type) {
                    case 0:
                        udrStruct.addStringValue("MMFormulaComment", descrStruct.getFieldStringValue("Description"));
                        break;
                }
            }

            // The two reads differ only in the fifth argument. The result read with false becomes
            // ConnectedDocumentTable, and the one read with true becomes DocumentTable.
            UdrTable connTable = TDbLibDocument.readConnectedDocument(formulaId, sql, getIdFactory(), -1, false, false);

            UdrTable connAddLib = TDbLibDocument.readConnectedDocument(formulaId, sql, getIdFactory(), -1, true, false);

            udrStruct.addTableValue("ConnectedDocumentTable", connTable);
            udrStruct.addTableValue("DocumentTable", connAddLib);

            return udrStruct;
        } catch (UdrException ex) {
            // Both handlers print the trace and rewrap the error into a new ESqlDbException that
            // carries the original as its cause. Any other exception leaves the method unwrapped,
            // after the finally block has run.
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // Runs on success and on failure alike, so a caller that passes true must not use the
            // resource afterwards.
            if (autoRelease) {
                sql.release();
            }
        }
    }

    /**
     * Wczytuje strukturę obiektu Receipt ze wskazanym id z bazy. Zasób jest
     * zwalniany, gdy zamknijResource jest ustawione.
     */
    public static UdrStruct receiptReadById(UdrIdentifier unionId, boolean odczytajKontaKlientow, ISqlDbResource resource, boolean zamknijResource) throws Exception {
        // Builds the full receipt view in stages: base row through TReceiptConverterNew, pos
        // number, linked documents and refunded quantities, additional operator, kitchen order
        // number, descriptions, print data, GTU groups, loyalty points, and optionally customer
        // discount accounts. Each stage merges into listaReceiptStruct or into receiptInfoStruct,
        // and the two are combined at the end.
        try {
            int[] tabId = getIdFactory().getIntTabFromId(unionId);
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("dPosId", tabId[0]));
            params.add(TSqlDbNamedFactory.createParam("dReceiptId", tabId[1]));
            // Reads every column of the single receipt row. The converter turns it into a struct
            // with DocItems, CurrencyInfo, VAT tables and totals, running its own item, payment
            // and coupon queries on the same resource.
            UdrStruct listaReceiptStruct = TSqlDbNamedFactory.readStructWithRowConv(resource, "select * from Receipt where PosId=:dPosId and ReceiptId=:dReceiptId", params, new TReceiptConverterNew(resource), "Błąd w funkcji TDbLibReceipt.receiptReadById", false);
            TBasicUdrStruct receiptInfoStruct = new TBasicUdrStruct();

            // pole PosNumber
            receiptInfoStruct.addIntegerValue("PosNumber", Pos72Pos.wczytajWgId(resource, tabId[0], false).getNumber());

            // pobieram informacje o powiązanych dokumentach
            TBaseUdrTable relatedDocTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Accumulates, per product id, the quantity already returned on linked active
            // documents of type 8. The map is later consumed line by line against this receipt's
            // items.
            HashMap<Integer, INumber> mapReceiptItemToQuantity = new HashMap<Integer, INumber>();
            // Lists documents linked to this receipt through ReceiptToReceipt, with their link
            // type. Types 1 and 6 are stored as single structs, and type 2 links are gathered into
            // the RefundInfo table.
            UdrClosableIterator additionalDocumentInfoIterator = getAdditionalDocumentInfoTable(unionId, resource, false);
            while (additionalDocumentInfoIterator.next()) {
                UdrStruct recordStruct = additionalDocumentInfoIterator.getCurrentValue();
                int type = recordStruct.getFieldIntegerValue("Type");
                if (type == 1) {
                    receiptInfoStruct.addStructValue("InvoiceInfo", recordStruct);
                }
                if (type == 6) {
                    receiptInfoStruct.addStructValue("ReclamationInfo", recordStruct);
                }
                // For a type 2 link, the linked receipt is loaded. Only an active one of type 8
                // adds to the refund map; other linked receipts appear in RefundInfo but do not
                // change quantities.
                if (type == 2) {
                    relatedDocTable.addElement(recordStruct);
                    UdrIdentifier idDoc = recordStruct.getFieldIdentifierValue("DocId");
                    int[] tabIdDoc = getIdFactory().getIntTabFromId(idDoc);
                    Pos72Receipt receipt = Pos72Receipt.wczytaj(resource, tabIdDoc[0], tabIdDoc[1], false);
                    if (receipt.getType() == 8 && receipt.getIsActive() == 1) {
                        List<Pos72ReceiptItem> listReceiptItem = Pos72ReceiptItem.wczytajListeReceiptItem(resource, tabIdDoc[0], tabIdDoc[1], true, false);
                        for (int i = 0; i < listReceiptItem.size(); i++) {
                            // Storno lines are skipped, and other lines add their quantity to the
                            // running total for their product. Example: two linked refunds of
                            // product 7 with quantities 2 and 3 leave 5 in the map.
                            if (listReceiptItem.get(i).getIsStorno() == 0) {
                                INumber lastVal = mapReceiptItemToQuantity.get(listReceiptItem.get(i).getProductId());
                                INumber value = null;
                                if (lastVal == null) {
                                    value = listReceiptItem.get(i).getQuantity();
                                } else {
                                    value = lastVal.add(listReceiptItem.get(i).getQuantity());
                                }
                                mapReceiptItemToQuantity.put(listReceiptItem.get(i).getProductId(), value);
                            }
                        }
                    }
                }
            }
            // Frees the linked-document cursor before the following queries run on the same
            // resource.
            additionalDocumentInfoIterator.close();
            if (relatedDocTable != null && relatedDocTable.getCount() > 0) {
                receiptInfoStruct.addTableValue("RefundInfo", relatedDocTable);
            }

            // uzupełniam pozycje o ilość już zwróconą
            TBasicUdrStruct bStruct = UdrFactory.asBasicUdrStruct(listaReceiptStruct);
            // Each receipt line gets AlreadyRefundedQuantity from the refund map. The map is
            // consumed as the loop goes, so several lines of one product share the returned amount
            // instead of each claiming all of it.
            TBaseUdrTable _docItems = (TBaseUdrTable) bStruct.getFieldTableValue("DocItems");
            for (int i = 0; i < _docItems.getCount(); i++) {
                TBasicUdrStruct _docItem = UdrFactory.asBasicUdrStruct((UdrStruct) _docItems.getValue(i));
                Integer productIdRecepitItem = getIdFactory().getIntFromId(_docItem.getFieldIdentifierValue("ProductId"));
                INumber quntity = TNumbersFactory.createNumber(_docItem.getFieldBigDecimalValue("Quantity"));
                INumber getQuantity = mapReceiptItemToQuantity.get(productIdRecepitItem);
                if (getQuantity != null) {
                    INumber newQuantity = null;
                    // When more has been returned than this line holds, the line is marked fully
                    // refunded and the excess is kept for the next line of the same product.
                    // Example, 5 returned and two lines of 3: the first line gets 3 and leaves 2;
                    // the second gets 2, and the product entry is then set to null. Any further
                    // line of that product gets no AlreadyRefundedQuantity.
                    if (getQuantity.compareTo(quntity) > 0) {
                        // zabezpieczenie dla produktow storno
                        _docItem.addBigDecimalValue("AlreadyRefundedQuantity", quntity.asBigDecimal());
                        newQuantity = getQuantity.subtract(quntity);
                    } else {
                        _docItem.addBigDecimalValue("AlreadyRefundedQuantity", getQuantity.asBigDecimal());
                    }
                    mapReceiptItemToQuantity.put(productIdRecepitItem, newQuantity);
                }
                // Writes the modified line back at the same index, so the table order matches the
                // original items.
                _docItems.setElement(i, _docItem);
            }
            bStruct.addTableValue("DocItems", _docItems);

            listaReceiptStruct = bStruct;

            // informacje o operatorze
            UdrStruct rowStruct = getAddReceiptOperator(unionId, resource, false);
            // The additional-operator struct is merged only when it carries ExtOperatorId.
            // getAddReceiptOperator returns null when the receipt has no AddReceiptOperator row.
            if (rowStruct != null && rowStruct.hasField("ExtOperatorId")) {
                listaReceiptStruct = UdrFactory.combineUdrStruct(bStruct, rowStruct);
            }

            // A kitchen order number is added when description 11 supplies one, or when
            // descriptions 39, 40 and 41 together do.
            UdrStruct kitchenOrderNumberStruct = getKitchenOrderNumber(unionId, resource, false);
            if (kitchenOrderNumberStruct != null) {
                listaReceiptStruct = UdrFactory.combineUdrStruct(listaReceiptStruct, kitchenOrderNumberStruct);
            }

            // pola z Description dodajemy do structa receiptInfoStruct
            UdrTable descTable = TDbLibDocument.receiptDescriptionRead(resource, unionId, getIdFactory(), false);

            // pozostałe opisy trafiają do danych do wydruku
            HashMap<Integer, String> mapDesc = new HashMap<>();

            for (int i1 = 0; i1 < descTable.getCount(); i1++) {
                UdrStruct rowStruct1 = (UdrStruct) descTable.getValue(i1);
                // Known description types become named fields on receiptInfoStruct. Every other
                // type is kept in mapDesc, keyed by type, for the customer and tax-payer print
                // data built after the loop. A later row with the same unknown type replaces the
                // earlier one in the map.
                switch (rowStruct1.getFieldIntegerValue("Type")) {
                    case 3:
                        receiptInfoStruct.addStringValue("CarLicensePlate", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 4:
                        receiptInfoStruct.addStringValue("CarDriverName", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 5:
                        receiptInfoStruct.addStringValue("Mileage", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 6:
                        receiptInfoStruct.addStringValue("PetrolComment", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 7:
                        receiptInfoStruct.addStringValue("CarType", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 10:
                        receiptInfoStruct.addStringValue("Description", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 34:
                        receiptInfoStruct.addStringValue("CustomerNip", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 111:
                        // The flag is true only when the description text is exactly 1.
                        receiptInfoStruct.addBooleanValue("CustomerCannotBeChanged", rowStruct1.getFieldStringValue("Description").equals("1"));
                        break;
                    case 112:
                        receiptInfoStruct.addStringValue("LoyaltyTransactionId", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 115:
                        // Writes PosNumber again, after the value taken from the pos record. The
                        // text must parse as an integer; otherwise Integer.parseInt throws
                        // NumberFormatException, which passes through the catch blocks unchanged.
                        receiptInfoStruct.addIntegerValue("PosNumber", Integer.parseInt(rowStruct1.getFieldStringValue("Description")));
                        break;
                    case 116:
                        receiptInfoStruct.addStringValue("SystemNumber", rowStruct1.getFieldStringValue("Description"));
                        break;
                    case 117:
                        receiptInfoStruct.addStringValue("ExternalInvoiceInfo", rowStruct1.getFieldStringValue("Description"));
                        break;
                    default:
                        mapDesc.put(rowStruct1.getFieldIntegerValue("Type"), rowStruct1.getFieldStringValue("Description"));
                        break;
                }
            }
            
            // Both print structs are derived from the same leftover descriptions, with false
            // passed to each TCustomersFactory conversion.
            receiptInfoStruct.addStructValue("CustomerPrintData", TCustomersFactory.desc2DaneKlientaPos(mapDesc, false));
            receiptInfoStruct.addStructValue("TaxPayerPrintData", TCustomersFactory.desc2DanePlatnikaPos(mapDesc, false));

            // grupy GTU
            if (listaReceiptStruct.hasNotNullField("GroupsGTU")) {
                receiptInfoStruct.addStringValue("GroupsGTU", listaReceiptStruct.getFieldStringValue("GroupsGTU"));
            }

            // Loyalty rule rows recorded for this receipt. The same table is used below for the
            // discount accounts.
            UdrStruct dataExchangeStruct = TDbLibPointsRule.dataExchangeReadPoints(tabId[0], tabId[1], resource, false);
            // wyciągam z dataExchangeStruct tabelę i sprawdzam, czy nie występują tam punkty, które zostały
            // wykorzystane przy wydaniu paragonu/faktury
            UdrTable rwTable = dataExchangeStruct.getFieldTableValue("LoyaltyPointsTable");
            INumber loyaltyPoints = TNumbersFactory.ZERO;
            boolean wasLoyaltyPoints = false;

            // Finds the first gift-issue rule row with a negative Discount and stops there, so
            // loyaltyPoints ends as that single row's negative discount rather than a sum. When no
            // row matches, no loyalty struct is added.
            for (int i = 0; i < rwTable.getCount(); i++) {
                UdrStruct tableRow = (UdrStruct) rwTable.getValue(i);
                if (tableRow.hasField("RuleType")
                        && AWebLoyaltyDiscountRule.convertToType(tableRow.getFieldIntegerValue("RuleType")) == IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu
                        && tableRow.hasField("Discount") && tableRow.getFieldBigDecimalValue("Discount").signum() < 0) {
                    wasLoyaltyPoints = true;
                    loyaltyPoints = loyaltyPoints.add(TNumbersFactory.createNumber(tableRow.getFieldBigDecimalValue("DISCOUNT")));
                    break;
                }
            }

            if (wasLoyaltyPoints) {
                TBasicUdrStruct loyaltyPointStruct = new TBasicUdrStruct();
                loyaltyPointStruct.addBooleanValue("IsfiscalPresent", true);
                loyaltyPointStruct.addBigDecimalValue("TotalLoyaltyPoints", loyaltyPoints.asBigDecimal());
                UdrStruct webLoyaltyUdrStruct = loyaltyPointStruct;
                // The full rule table is attached next to the flag and total, so callers see every
                // rule row, not just the matched one.
                loyaltyPointStruct.addTableValue("LoyaltyWebRules", rwTable);

                listaReceiptStruct = UdrFactory.combineUdrStruct(listaReceiptStruct, webLoyaltyUdrStruct);
            }

            // Runs only on request and only for receipts with a customer identifier. It classifies
            // the discount accounts named by the loyalty rules.
            if (odczytajKontaKlientow) {
                UdrIdentifier idKlientaAdHoc = listaReceiptStruct.getFieldIdentifierValue("customerId");
                if (idKlientaAdHoc != null) {
                    // zbieram konta rabatów z reguł lojalnościowych
                    HashSet<Integer> set = new HashSet<>();
                    for (int i = 0; i < rwTable.getCount(); i++) {
                        UdrStruct tableRow = (UdrStruct) rwTable.getValue(i);
                        Integer ruleType = -1;
                        if (tableRow.hasField("RuleType") && tableRow.getFieldIntegerValue("RuleType") != null) {
                            ruleType = tableRow.getFieldIntegerValue("RuleType");
                        }
                        // Rule types 1, 2, 3 and 15 carry an account number in Str1. The set
                        // removes duplicates, and a non-numeric Str1 makes new Integer throw
                        // NumberFormatException.
                        switch (ruleType) {
                            case 1:
                            case 2:
                            case 3:
                            case 15:
                                if (tableRow.getFieldStringValue("Str1") != null) {
                                    set.add(new Integer(tableRow.getFieldStringValue("Str1")));
                                }
                                break;
                        }
                    }
                    // mam w secie, ktore konta rabatow byly aktywne podczas sprzedazy
                    if (set.size() > 0) {
                        TBasicUdrStruct rwEnhanceStruct = new TBasicUdrStruct();
                        // An account owned by the receipt's customer is written as
                        // OrgCustomerAccountId, any other account as OrgCustomerAccountMotherId.
                        // With several accounts, each one writes its field in turn.
                        for (Integer customerAccountId : set) {
                            if (Pos72CustomerAccount.checkAccountInCustomer(resource, customerAccountId, getIdFactory().getIntFromId(idKlientaAdHoc), false)) {
                                rwEnhanceStruct.addIdentifierValue("OrgCustomerAccountId", getIdFactory().createFromInt(customerAccountId));
                            } else {
                                rwEnhanceStruct.addIdentifierValue("OrgCustomerAccountMotherId", getIdFactory().createFromInt(customerAccountId));
                            }
                        }
                        listaReceiptStruct = UdrFactory.combineUdrStruct(listaReceiptStruct, rwEnhanceStruct);
                    }
                }
            }

            // receiptInfoStruct is combined last, so its fields join the base receipt, operator,
            // kitchen and loyalty data in one struct.
            return UdrFactory.combineUdrStruct(listaReceiptStruct, receiptInfoStruct);
        } catch (UdrException ex) {
            // Only UdrException and ESqlDbException are rewrapped. The finally block releases the
            // resource on every path when zamknijResource is true.
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (zamknijResource) {
                resource.release();
            }
        }
    }

    /**
     * Wczytuje wpłatę/wypłatę o wskazanym id.
     */
    public static UdrStruct payInOutReadById(UdrIdentifier idPayIn, ISqlDbResource resource, boolean zamknijResource) throws ESqlDbException {
        try {
            // The pos number goes to placeholder 1 and the receipt number to placeholder 2,
            // matching the WHERE clause of SelectPayINOUT.
            int[] tabId = getIdFactory().getIntTabFromId(idPayIn);
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, tabId[0]));
            params.add(TSqlDbFactory.createParam(2, tabId[1]));
            // The vertical converter groups all joined rows of the receipt into one struct,
            // holding a CurrencyInfo table with nested payment forms.
            return TSqlDbFactory.readStructWithVertConv(resource, SelectPayINOUT(), params, new TPayInOutVerticalConverter(), "Błąd w funkcji TDbLibReceipt.payInOutReadById", false);
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (zamknijResource) {
                resource.release();
            }
        }
    }

    /**
     * Reads only the base receipt row with TReceiptConverterNew, without the extra data
     * receiptReadById adds. The query has no IsActive condition, so an inactive receipt is read as
     * well.
     */
    public static UdrStruct readDeletedReceipt(UdrIdentifier idWantedReceipt, ISqlDbResource res, boolean release) throws ESqlDbException {
        try {
            int[] tabId = getIdFactory().getIntTabFromId(idWantedReceipt);
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("dPosId", tabId[0]));
            params.add(TSqlDbNamedFactory.createParam("dReceiptId", tabId[1]));
            UdrStruct listaReceiptStruct = TSqlDbNamedFactory.readStructWithRowConv(res, "select * from Receipt where PosId=:dPosId and ReceiptId=:dReceiptId", params, new TReceiptConverterNew(res), "Błąd w funkcji TDbLibReceipt.receiptReadById", false);
            return listaReceiptStruct;
        } catch (UdrException ex) {
            // Exceptions are rewrapped without being printed. The resource is released in finally
            // when release is true.
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (release) {
                res.release();
            }
        }
    }

    /**
     * Wczytuje strukture listy rachunków
     */
    public static UdrClosableIterator readDocumentList(ISqlDbResource resource, TDbLibDocument.DocType docType, IDateTime dateTimeFrom, IDateTime dateTimeTo, String receiptId, String customerCard, UdrIdentifier posId, UdrIdentifier customerId) throws ESqlDbException {
        // Builds the list query piece by piece. Each optional filter appends its condition and
        // binds its value at the next position, so the order of the if-blocks fixes the
        // placeholder numbering. Example: with only dateTimeFrom and posId given, they are bound
        // as 1 and 2 while the text gains Creation > ? and then posId = ?.
        int receiptType = TDbLibDocument.documentTypeToInt(docType);
        String sql;
        int idx = 1;
        sql = selectListQuery();

        // Pay-in lists cover two receipt types, so the type column is selected to let the
        // converter report which one each row is.
        if (docType == TDbLibDocument.DocType.PAY_IN) {
            sql += ",Receipt.Type ";
        }

        // dla typu 9 dołączam ReceiptIdConnected
        if (receiptType == 9) {
            // składnia LIMIT dla MySQL i PostgreSQL, TOP dla pozostałych
            if (resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                // PostgreSQL and MySQL take LIMIT 1 at the end of the subquery; other engines take
                // TOP 1 after select. Either way, the lowest linked ReceiptId2 is returned as
                // ReceiptIdConnected.
                sql += ",(select receiptid2 from ReceiptToReceipt"
                        + " where receiptid=Receipt.ReceiptId and PosId=Receipt.PosId order by ReceiptId2 asc LIMIT 1 ) as ReceiptIdConnected ";
            } else {
                sql += ",(select TOP 1 receiptid2 from ReceiptToReceipt"
                        + " where receiptid=Receipt.ReceiptId and PosId=Receipt.PosId order by ReceiptId2 asc) as ReceiptIdConnected ";
            }
        }

        sql += selectListQueryFrom();
        if (docType == TDbLibDocument.DocType.PAY_IN) {
            // Pay-in maps to types 3 and 4. Every other document type uses the single value from
            // documentTypeToInt, inlined as an integer.
            sql += " receipt.Type IN (3,4) AND receipt.isActive = 1 ";
        } else {
            sql += " receipt.Type = " + receiptType + " AND receipt.isActive = 1 ";
        }
        // Receipts whose IsPending is null count as not pending.
        sql += " AND ( IsPending =0 OR IsPending IS null) ";
        ArrayList params = new ArrayList<>();

        if (dateTimeFrom != null) {
            params.add(TSqlDbFactory.createParam(idx, dateTimeFrom));
            sql += " AND ";
            sql += " receipt.Creation > ? ";
            idx++;
        }
        if (dateTimeTo != null) {
            params.add(TSqlDbFactory.createParam(idx, dateTimeTo));
            sql += " AND ";
            sql += " receipt.Creation < ? ";
            idx++;
        }
        if (customerCard != null) {
            params.add(TSqlDbFactory.createParam(idx, customerCard));
            sql += " AND ";
            sql += " customerCard= ? ";
            idx++;
        }
        // A null identifier, or one whose isNull reports true, adds no customer filter.
        if (customerId != null && !customerId.isNull()) {
            try {
                Integer id = getIdFactory().getIntFromId(customerId);
                params.add(TSqlDbFactory.createParam(idx, id));
                sql += " AND ";
                sql += " customerId = ?";
                idx++;
            } catch (UdrException ex) {
                throw new ESqlDbException("Bledny odczyt customerId w readReceiptList", ex);
            }
        }
        if (posId != null) {
            try {
                Integer id = getIdFactory().getIntFromId(posId);
                params.add(TSqlDbFactory.createParam(idx, id));
                sql += " AND ";
                sql += " receipt.posId = ? ";
                idx++;
            } catch (UdrException ex) {
                throw new ESqlDbException("Bledny odczyt posId w readReceiptList", ex);
            }
        }
        if (receiptId != null) {
            // The receipt id arrives as text and is parsed by TNumbersFactory before binding.
            params.add(TSqlDbFactory.createParam(idx, TNumbersFactory.createNumber(receiptId)));
            sql += " AND ";
            sql += " receipt.receiptId = ? ";
            idx++;
        }

        // Newest receipts first.
        sql += " ORDER BY receipt.Creation  DESC";

        try {
            // TReceiptListVerticalConverter receives the resource and the type because it runs
            // extra queries per row (comment, payments, tax number). The final true takes the
            // place that other calls fill with their release flag.
            return TSqlDbFactory.readIteratorWithRowConv(resource, sql, params, new TReceiptListVerticalConverter(resource, receiptType), true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    // Pobiera strukturę listy pragonów po karcie i sumie
    public static UdrClosableIterator receiptListReadByCreditCardAndSum(ISqlDbResource resource, String description, INumber totalToPay, IUdrIdFactory udrIdFactory) throws ESqlDbException {
        // Finds Type 1 receipts by exact total to pay and payment description, newest first. DocId
        // identifiers are built by the factory passed in rather than the installed one.
        String sql = selectListQueryWithReceiptPaymentDescriptionAndTotalToPay();
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("Description", description));
        params.add(TSqlDbNamedFactory.createParam("totalToPay", totalToPay));
        sql += " ORDER BY receipt.Creation  DESC";
        try {
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TReceiptListWithCard(udrIdFactory), true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Running totals for one currency in safeStatusRead: value, value in currency and a display
     * name. The field named rate holds the name and is read and written through getName and
     * setName.
     */
    private static class CurrencyInfo {

        // Wartość całkowita
        private INumber value = TNumbersFactory.ZERO;
        // Wartość w walucie
        private INumber valueInCurrency = TNumbersFactory.ZERO;
        // Nazwa waluty
        private String rate = "";

        /**
         * Stores the given INumber references. safeStatusRead later swaps them through the setters
         * rather than changing the numbers themselves.
         */
        public CurrencyInfo(INumber value, INumber valueInCurrency, String rate) {
            this.value = value;
            this.valueInCurrency = valueInCurrency;
            this.rate = rate;
        }

        public CurrencyInfo() {
        }

        public INumber getValue() {
            return value;
        }

        public void setValue(INumber value) {
            this.value = value;
        }

        public INumber getValueInCurrency() {
            return valueInCurrency;
        }

        public void setValueInCurrency(INumber valueInCurrency) {
            this.valueInCurrency = valueInCurrency;
        }

        public String getName() {
            return rate;
        }

        public void setName(String rate) {
            this.rate = rate;
        }
    }

    /**
     * Computes the current safe balance from documents dated since the last safe opening. For each
     * document it sums payment values per currency, then adds them (types 21, 23, 25), subtracts
     * them (22, 24, 26) or replaces the whole state (27). With inTransaction the reads run in a
     * transaction that is committed on success and rolled back on any Throwable.
     */
    public static UdrStruct safeStatusRead(ISqlDbResource resource,
            boolean inTransaction, boolean closeResource) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        UdrClosableIterator documentsIterator = null;
        try {
            if (inTransaction) {
                locStartTransaction(resource);
            }
            //odczytujemy datę ostatniego otwarcia sejfu
            UdrStruct openDocument = TDbLibDocument.lastSafePaymentDocumentRead(resource, 21, false);
            //odczytujemy datę ostatniego zamknięcia sejfu
            UdrStruct closeDocument = TDbLibDocument.lastSafePaymentDocumentRead(resource, 22, false);

            // Running overall balance. Increasing and decreasing documents move it, and a type 27
            // document resets it to its own TotalToPay.
            INumber totalValue = TNumbersFactory.ZERO;
            // paymentValuesMap holds the running per-currency totals across documents.
            // documentPaymentValuesMap holds only the current document's per-currency sums and is
            // cleared after each document.
            HashMap<String, CurrencyInfo> paymentValuesMap = new HashMap<String, CurrencyInfo>();
            HashMap<String, CurrencyInfo> documentPaymentValuesMap = new HashMap<String, CurrencyInfo>();
            TBaseUdrTable paymentValues = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            // Both closed-safe conditions raise an ESqlDbException inside the try. The catch below
            // then rolls back and rewraps it with the same message.
            if (!openDocument.hasField("Creation")) {
                //Nie ma otwarcia sejfu
                throw new ESqlDbException("Sejf jest zamknięty");
            } else if (closeDocument.hasField("Creation") && closeDocument.getFieldDateValue("Creation").compareTo(openDocument.getFieldDateValue("Creation")) != -1) {
                //Sejf zamknięty
                throw new ESqlDbException("Sejf jest zamknięty");
            }
            //pobieramy dokumenty od daty ostatniego otwarcia sejfu
            int[] types = {25, 22, 21, 27, 23, 24, 26};
            // Documents created exactly at the opening time are included, because the filter is
            // Creation >= :time. Each listed id is then read in full with receiptReadById on the
            // same resource.
            documentsIterator = TDbLibReceipt.readDcumentListByTypesAndTime(resource, TDateTimeFactory.createDateTime(openDocument.getFieldDateValue("Creation")), types, false);
            while (documentsIterator.next()) {
                // Reads the whole receipt, including items and loyalty data, to reach its DocType,
                // TotalToPay and currencyinfo table.
                UdrStruct document = TDbLibReceipt.receiptReadById(documentsIterator.getCurrentValue().getFieldIdentifierValue("ReceiptId"), false, resource, false);

                UdrTable paymentFormTab = document.getFieldTableValue("currencyinfo");
                // Sums the payment form values of each currency on this document and stores them
                // under the currency identifier's hash-code string. Two documents in the same
                // currency therefore meet under one key.
                for (int i = 0; i < paymentFormTab.getCount(); i++) {
                    UdrStruct currencyInfoStruct = (UdrStruct) paymentFormTab.getValue(i);
                    UdrTable paymentForms = currencyInfoStruct.getFieldTableValue("PaymentForms");
                    INumber value = TNumbersFactory.ZERO;
                    INumber valueInCurrency = TNumbersFactory.ZERO;
                    for (int n = 0; n < paymentForms.getCount(); n++) {
                        value = value.add(TNumbersFactory.createNumber(((UdrStruct) paymentForms.getValue(n)).getFieldBigDecimalValue("Value")));
                        valueInCurrency = valueInCurrency.add(TNumbersFactory.createNumber(((UdrStruct) paymentForms.getValue(n)).getFieldBigDecimalValue("ValueInCurrency")));
                    }
                    documentPaymentValuesMap.put(currencyInfoStruct.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId").getHashCode(),
                            new CurrencyInfo(value, valueInCurrency, currencyInfoStruct.getFieldStructValue("Currency").getFieldStringValue("Name")));
                }
                //mogą być 7 typów:
                switch (document.getFieldIntegerValue("DocType")) {
                    // Increasing documents: TotalToPay is added to the overall balance, and each
                    // currency total is added to the running per-currency totals. A currency seen
                    // for the first time is stored as it is.
                    case 21:
                    case 23:
                    case 25:
                        //dokumenty zwiekszające kwote w sejfie
                        totalValue = totalValue.add(TNumbersFactory.createNumber(document.getFieldBigDecimalValue("TotalToPay")));
                        for (String elementKey : documentPaymentValuesMap.keySet()) {
                            if (paymentValuesMap.containsKey(elementKey)) {
                                CurrencyInfo oldValue = paymentValuesMap.get(elementKey);
                                CurrencyInfo actualValue = documentPaymentValuesMap.get(elementKey);
                                oldValue.setValue(oldValue.getValue().add(actualValue.getValue()));
                                oldValue.setValueInCurrency(oldValue.getValueInCurrency().add(actualValue.getValueInCurrency()));
                                paymentValuesMap.put(elementKey, oldValue);
                            } else {
                                CurrencyInfo actualValue = documentPaymentValuesMap.get(elementKey);
                                actualValue.setValue(actualValue.getValue());
                                actualValue.setValueInCurrency(actualValue.getValueInCurrency());
                                paymentValuesMap.put(elementKey, actualValue);
                            }
                        }
                        break;
                    // Decreasing documents: a currency not yet in the running map enters negated.
                    // Example: running A 500 and a document paying A 120 leave A 380, while a
                    // first document paying B 50 leaves B -50.
                    case 22:
                    case 24:
                    case 26:
                        //dokumenty zmniejszające kwote w sejfie
                        totalValue = totalValue.subtract(TNumbersFactory.createNumber(document.getFieldBigDecimalValue("TotalToPay")));
                        for (String elementKey : documentPaymentValuesMap.keySet()) {
                            if (paymentValuesMap.containsKey(elementKey)) {
                                CurrencyInfo oldValue = paymentValuesMap.get(elementKey);
                                CurrencyInfo actualValue = documentPaymentValuesMap.get(elementKey);
                                oldValue.setValue(oldValue.getValue().subtract(actualValue.getValue()));
                                oldValue.setValueInCurrency(oldValue.getValueInCurrency().subtract(actualValue.getValueInCurrency()));
                                paymentValuesMap.put(elementKey, oldValue);
                            } else {
                                CurrencyInfo actualValue = documentPaymentValuesMap.get(elementKey);
                                actualValue.setValue(actualValue.getValue().negate());
                                actualValue.setValueInCurrency(actualValue.getValueInCurrency().negate());
                                paymentValuesMap.put(elementKey, actualValue);
                            }
                        }

                        break;
                    // A balance document replaces everything: the overall total becomes its
                    // TotalToPay, and the per-currency map becomes exactly its currencies,
                    // dropping any others.
                    case 27:
                        //stan sejfu ustawiany od nowa
                        totalValue = TNumbersFactory.createNumber(document.getFieldBigDecimalValue("TotalToPay"));
                        paymentValuesMap.clear();
                        paymentValuesMap.putAll(documentPaymentValuesMap);
                        break;
                    default:
                        break;
                }
                // The per-document map is emptied for the next document. CurrencyInfo objects
                // already moved into paymentValuesMap stay there, because each document creates
                // new ones.
                documentPaymentValuesMap.clear();
            }
            documentsIterator.close();
            // Emits one struct per currency key, with CurrencyId holding the hash-code string used
            // as the key. The table follows HashMap iteration order, which is unspecified.
            for (String currencyId : paymentValuesMap.keySet()) {
                TBasicUdrStruct currencyStruct = new TBasicUdrStruct();
                CurrencyInfo paymentInfo = paymentValuesMap.get(currencyId);
                currencyStruct.addStringValue("CurrencyId", currencyId);
                currencyStruct.addBigDecimalValue("Value", paymentInfo.getValue().asBigDecimal());
                currencyStruct.addBigDecimalValue("ValueInCurrency", paymentInfo.getValueInCurrency().asBigDecimal());
                currencyStruct.addStringValue("Name", paymentInfo.getName());
                paymentValues.addElement(currencyStruct);
            }
            // The result carries the overall balance, the opening time and the per-currency table.
            result.addBigDecimalValue("TotalValue", totalValue.asBigDecimal());
            result.addDateValue("OpenDate", openDocument.getFieldDateValue("Creation"));
            result.addTableValue("PaymentValues", paymentValues);
            if (inTransaction) {
                locCommitTransaction(resource);
            }
        } catch (Throwable ex) {
            if (inTransaction) {
                locRollbackTransaction(resource);
            }
            // Any failure, including the closed-safe checks, surfaces as ESqlDbException. The
            // cursor and, when requested, the resource are released in finally.
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (documentsIterator != null) {
                documentsIterator.close();
            }
            if (closeResource) {
                if (resource != null) {
                    resource.release();
                }
            }
        }
        return result;
    }

    /**
     * Lists documents created at or after time. Types are inlined as integers, and an empty array
     * adds no type filter. Example: {25, 22} appends "and Type in (25, 22)". DocumentListConverter
     * returns ReceiptId as a composite identifier together with Creation.
     */
    public static UdrClosableIterator readDcumentListByTypesAndTime(ISqlDbResource resource,
            IDateTime time, int[] types, boolean releaseResource) throws ESqlDbException {
        String queryStr = "Select PosId, ReceiptId, Creation from Receipt where Creation >= :time";
        if (types.length > 0) {
            queryStr += " and Type in (";
            for (int i = 0; i < types.length; i++) {
                queryStr += types[i] + "";
                if (i != types.length - 1) {
                    queryStr += ", ";
                }
            }
            queryStr += ")";
        }
        ArrayList param = new ArrayList<>();
        param.add(TSqlDbNamedFactory.createParam("time", time));
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, queryStr, param, new DocumentListConverter(), false);
    }

    /**
     * Writes a card transfer as three inserts on one resource, in the order Receipt,
     * ReceiptCurrency, ReceiptPayment. The integer returned by the first write is bound as
     * ReceiptId in the two following inserts, which ties the child rows to that value. With
     * inTransaction the inserts commit together, and a UdrException or ESqlDbException rolls them
     * back.
     */
    public static UdrStruct cardTransferWrite(ISqlDbResource resource,
            UdrIdentifier receiptId, UdrIdentifier currencyId, UdrStruct receiptData, String user, boolean closeResource, boolean inTransaction)
            throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            if (inTransaction) {
                locStartTransaction(resource);
            }
            //zapisz paragon
            ArrayList receiptIn = new ArrayList<>();
            receiptIn.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(receiptId)));
            receiptIn.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptData.getFieldIdentifierValue("OperatorId"))));
            receiptIn.add(TSqlDbFactory.createParam(3, receiptData.getFieldIntegerValue("DocCounter")));
            receiptIn.add(TSqlDbFactory.createParam(4, receiptData.getFieldDateValue("Date")));
            receiptIn.add(TSqlDbFactory.createParam(5, receiptData.getFieldStringValue("DocFormattedNumber")));
            // TransferDirection "in" gives a pay-in, and any other value a pay-out. The field must
            // be present, because equals is called on it.
            if (receiptData.getFieldStringValue("TransferDirection").equals("in")) {
                receiptIn.add(TSqlDbFactory.createParam(6, TDbLibDocument.documentTypeToInt(TDbLibDocument.DocType.PAY_IN)));
            } else {
                receiptIn.add(TSqlDbFactory.createParam(6, TDbLibDocument.documentTypeToInt(TDbLibDocument.DocType.PAY_OUT)));
            }
            receiptIn.add(TSqlDbFactory.createParam(7, getIdFactory().getIntTabFromId(currencyId)[0]));
            // The write's return value is kept as documentCounter and reused below. user is passed
            // only to this first write; the other two pass an empty string.
            int documentCounter = TSqlDbFactory.write(resource, insertIntoReceiptCardTransferQuery(), receiptIn, user, false);
            //zapisz ReceiptCurrencyInfo
            ArrayList receiptCardTransfer = new ArrayList<>();
            receiptCardTransfer.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(receiptData.getFieldIdentifierValue("CurrencyId"))));
            receiptCardTransfer.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptId)));
            receiptCardTransfer.add(TSqlDbFactory.createParam(3, documentCounter));
            receiptCardTransfer.add(TSqlDbFactory.createParam(4, receiptData.getFieldBigDecimalValue("CurrencyRate")));
            receiptCardTransfer.add(TSqlDbFactory.createParam(5, receiptData.getFieldBigDecimalValue("TransferValue")));
            receiptCardTransfer.add(TSqlDbFactory.createParam(6, receiptData.getFieldBigDecimalValue("CurrencyValue")));
            TSqlDbFactory.write(resource, insertIntoReceiptCurrencyCardTransferQuery(), receiptCardTransfer, "", false);
            //pobierz PaymentFormId
            UdrStruct paynentForm = TSqlDbFactory.readStructWithRowConv(resource,
                    selectPaymentFormIdQuery(), new ArrayList<>(), null, "Błąd w funkcji TDbLibReceipt.cardTransferWrite", false);
            //wpisz ReceiptPayment
            ArrayList receiptCardPayment = new ArrayList<>();
            // The payment form comes from the query for forms of type 1 or 2, read without a
            // converter, so PaymentFormId is taken as a raw integer column.
            receiptCardPayment.add(TSqlDbFactory.createParam(1, paynentForm.getFieldIntegerValue("PaymentFormId")));
            receiptCardPayment.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(receiptData.getFieldIdentifierValue("CurrencyId"))));
            receiptCardPayment.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(receiptId)));
            receiptCardPayment.add(TSqlDbFactory.createParam(4, documentCounter));
            receiptCardPayment.add(TSqlDbFactory.createParam(5, receiptData.getFieldBigDecimalValue("TransferValue")));
            receiptCardPayment.add(TSqlDbFactory.createParam(6, receiptData.getFieldBigDecimalValue("CurrencyValue")));
            receiptCardPayment.add(TSqlDbFactory.createParam(7, receiptData.getFieldStringValue("DocFormattedNumber")));
            TSqlDbFactory.write(resource, insertIntoReceiptPaymentCardTransferQuery(), receiptCardPayment, "", false);
            if (inTransaction) {
                locCommitTransaction(resource);
            }

        } catch (UdrException ex) {
            if (inTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            if (inTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (closeResource) {
                resource.release();
            }
        }
        // Returns the input struct unchanged; nothing generated by the inserts is added to it.
        return receiptData;
    }

    /**
     * Metoda pobierająca ostatni numer paragonu lub faktury dla danej kasy.
     *
     * @param resource źródło bazy danych
     * @param posId numer kasy
     * @param closeResource czy zwolnić zasób
     * @return numer ostatniego dokumentu dla danej kasy
     * @throws ESqlDbException
     */
    public static UdrClosableIterator getLastReceiptIdForPos(
            ISqlDbResource resource,
            UdrIdentifier posId,
            boolean closeResource) throws ESqlDbException {
        // Binds the pos id twice, for the subquery and the outer filter of the undated
        // getLastIdForPos text. The cursor yields DocId, OperatorId and ShiftId for the newest
        // receipt of that pos, and closeResource is forwarded to the read.
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));
            return TSqlDbFactory.readIteratorWithRowConv(
                    resource, getLastIdForPos(false), params, new TReceiptIdRowConverter(false), closeResource);

        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Metoda pobierająca numer identyfikatora ostatniego dokumentu dla danej kasy przy pomocy filtra type
     *
     * @param resource źródło bazy danych
     * @param posId numer kasy
     * @param type filtr typu dokumentu
     * @param docIdColumn kolumna z identyfikatorem dokumentu
     * @param closeResource czy zwolnić zasób
     * @return numer ostatniego dokumentu
     * @throws ESqlDbException
     */
    public static UdrIdentifier getLastIdForPos(
            ISqlDbResource resource,
            UdrIdentifier posId,
            String type,
            String docIdColumn,
            boolean closeResource) throws ESqlDbException {
        // Returns the composite identifier of the row with the highest docIdColumn for the pos, or
        // null when there is none. The type argument is spliced in as the table name, not used as
        // a filter.
        UdrStruct id;
        try {
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(posId)));
            id = TSqlDbFactory.readStructOrNullWithRowConv(
                    resource, getLastIdForPos(type, docIdColumn), params, new TDocIdRowConverter(docIdColumn), closeResource);
            // readStructOrNullWithRowConv gives null for an empty result, and this method passes
            // that null on to the caller.
            if (id == null) {
                return null;
            }

            return id.getFieldIdentifierValue("DocId");
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Metoda pobierająca ostatnią wartość ReceiptCounter dla danego paragonu lub faktury dla danej kasy
     *
     * @param resource źródło bazy danych
     * @param posId numer kasy
     * @param type typ dokumentu
     * @param init_time początek zakresu czasu
     * @param end_time koniec zakresu czasu
     * @param closeResource czy zwolnić zasób
     * @return numer ostatniego dokumentu dla danej kasy
     * @throws ESqlDbException
     */
    public static int getMaxReceiptCounter(
            ISqlDbResource resource,
            UdrIdentifier posId,
            int type,
            int address,
            IDateTime init_time,
            IDateTime end_time,
            boolean closeResource) throws ESqlDbException {
        // Returns DocCounter of the newest receipt of the pos with the given Type and ExtType,
        // created strictly between the two times, or 0 when none exists. address is bound as the
        // ExtType value.
        try {
            UdrStruct receipt;

            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(posId)));
            params.add(TSqlDbFactory.createParam(2, type));
            params.add(TSqlDbFactory.createParam(3, address));
            params.add(TSqlDbFactory.createParam(4, init_time.getTime()));
            params.add(TSqlDbFactory.createParam(5, end_time.getTime()));
            params.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(posId)));

            receipt = TSqlDbFactory.readStructOrNullWithRowConv(
                    resource, getLastIdForPos(true), params, new TReceiptIdRowConverter(true), closeResource);
            if (receipt == null) {
                return 0;
            }

            return receipt.getFieldIntegerValue("DocCounter");
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Metoda zliczająca zamrożone paragony (liczba i suma brutto), opcjonalnie dla danego operatora i kasy
     *
     * @param resource źródło bazy danych
     * @param operatorId identyfikator operatora lub null
     * @param posId numer kasy lub null
     * @return struktura z liczbą i sumą brutto zamrożonych paragonów
     * @throws Exception
     */
    public static UdrStruct readFrozenReceiptsInfo(
            ISqlDbResource resource,
            Integer operatorId,
            Integer posId
    ) throws Exception {
        // Counts frozen receipts: active receipts of type 20 that have a description of type 19. A
        // receipt is counted, and its TotalBrutto added, only when that description parses to a
        // positive number and the receipt has at least one item row. The optional operator and pos
        // filters narrow the set.
        TBasicUdrStruct rc = new TBasicUdrStruct();
        try {
            int totalFrozenReceiptCount;
            INumber totalFrozenReceiptBrutto;

            totalFrozenReceiptBrutto = TNumbersFactory.ZERO;
            totalFrozenReceiptCount = 0;

            String whereClause = "";

            // The WHERE prefix is built from the optional filters and ends with " and " whenever a
            // filter is present. Example: operatorId 4 and posId null give
            // "r.OperatorId=:dOperatorId and ", followed by the fixed r.IsActive condition.
            if (operatorId != null) {
                whereClause += "r.OperatorId=:dOperatorId";
            }
            if (posId != null) {
                if (whereClause.length() > 0) {
                    whereClause += " and ";
                }
                whereClause += "r.PosId = :dPosId ";
            }
            if (whereClause.length() > 0) {
                whereClause += " and ";
            }

            // Takes one type-19 description per receipt. TOP 1 is the syntax for engines other
            // than PostgreSQL and MySQL, which get LIMIT 1 below.
            String tblno = "(select top 1 Description from ReceiptDescription rd where rd.PosId=r.PosId and rd.ReceiptId=r.ReceiptId and rd.DescType=:dDescType1) as tblno";
            if (resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL
                    || resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                tblno = "(select Description from ReceiptDescription rd where rd.PosId=r.PosId and rd.ReceiptId=r.ReceiptId and rd.DescType=:dDescType1 limit 1) as tblno";
            }

            StringBuffer sql = new StringBuffer();
            sql.append("select r.posid, r.receiptid, r.TotalBrutto, ");
            sql.append(tblno);
            sql.append(", (select count(*) from receiptitem ri where ri.posid=r.posid and ri.receiptid=r.receiptid) as ilpoz ");
            sql.append("from Receipt r ");
            sql.append("where ");
            sql.append(whereClause);
            // The fixed filters follow the optional prefix. :dType and both description-type
            // parameters are always bound.
            sql.append(" r.IsActive=1 and r.Type=:dType and exists (select * from ReceiptDescription rd where rd.PosId=r.PosId and rd.ReceiptId=r.ReceiptId and rd.DescType=:dDescType2)");

            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            // Parameters are added only for filters that appear in the text, so names and
            // placeholders stay in step.
            if (operatorId != null) {
                paramList.add(TSqlDbNamedFactory.createParam("dOperatorId", operatorId));
            }

            if (posId != null) {
                paramList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            }

            paramList.add(TSqlDbNamedFactory.createParam("dType", 20));
            paramList.add(TSqlDbNamedFactory.createParam("dDescType1", 19));
            paramList.add(TSqlDbNamedFactory.createParam("dDescType2", 19));

            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource, sql.toString(),
                    paramList, null, false);

            while (iterator.next()) {
                UdrStruct record = iterator.getCurrentValue();
                int tblnoValue = 0;

                String tblnoAsString = record.getFieldStringValue("tblno");
                // An empty description leaves tblnoValue at 0, which excludes the receipt.
                // Non-numeric text makes Integer.parseInt throw, and the catch rewraps that as a
                // plain Exception.
                if (tblnoAsString.length() > 0) {
                    tblnoValue = Integer.parseInt(tblnoAsString);
                }

                int countValue = record.getFieldIntegerValue("ilpoz");

                INumber bruttoValue = TNumbersFactory.createNumber(record.getFieldBigDecimalValue("TotalBrutto"));

                // Example: receipts with (tblno 3, 2 items, 40.00) and (tblno 0, 5 items, 10.00)
                // give count 1 and brutto 40.00.
                if ((tblnoValue > 0) && (countValue > 0)) {
                    totalFrozenReceiptBrutto = totalFrozenReceiptBrutto.add(bruttoValue);
                    totalFrozenReceiptCount++;
                }

            }
            iterator.close();

            rc.addIntegerValue("TotalFrozenReceiptCount", totalFrozenReceiptCount);
            rc.addBigDecimalValue("TotalFrozenReceiptBrutto", totalFrozenReceiptBrutto.asBigDecimal());
        } catch (Throwable e) {
            // Every failure, including SQL errors, is rewrapped as java.lang.Exception with the
            // original as cause. This method does not release the resource itself.
            throw new Exception(e.getMessage(), e);
        }
        return rc;
    }

    /**
     * Reports, for one pos and one day (today or the given day), the receipt count, gross total,
     * item count and latest time, plus the number and gross of frozen receipts on that pos.
     */
    public static UdrStruct getPosInfoIncremental(
            UdrIdentifier posId,
            IDateTime dayDate,
            ISqlDbResource resource,
            boolean releaseResource) throws ESqlDbException {

        UdrStruct posInfo = null;
        try {
            // A null day means the current day. Subtracting hours*60+minutes minutes moves the
            // clock back to midnight while keeping the seconds. Example: 14:37:25 minus 877
            // minutes is 00:00:25.
            if (dayDate == null) {
                // odczytujemy wg daty dzisiejszej
                IDateTime currentTime = TDateTimeFactory.createDateTime();
                currentTime.subtractMinutes((currentTime.getHour() * 60) + currentTime.getMinute());
                dayDate = currentTime;
            }

            int id = getIdFactory().getIntFromId(posId);

            ArrayList parameters = new ArrayList<>();
            parameters.add(TSqlDbFactory.createParam(1, id));
            parameters.add(TSqlDbFactory.createParam(2, dayDate.getTime()));
            parameters.add(TSqlDbFactory.createParam(3, id));
            parameters.add(TSqlDbFactory.createParam(4, dayDate.getTime()));

            // Binds pos id and start time twice, once for the item-count subquery and once for the
            // outer aggregate of posStateReceipt.
            posInfo = TSqlDbFactory.readStructWithRowConv(resource, posStateReceipt(), parameters, new TReceiptListPosRowConverter(), "", false);

            TBasicUdrStruct posInfoBasic = UdrFactory.asBasicUdrStruct(posInfo);

            INumber frozenReceiptsTotalBrutto = TNumbersFactory.ZERO;
            int frozenReceiptsTotalCount = 0;

            // Frozen receipts are counted for this pos with no operator filter. The fields are
            // copied only when present; otherwise zeros are reported.
            UdrStruct frozenReceiptsStruct = readFrozenReceiptsInfo(resource, null, id);

            if (frozenReceiptsStruct.hasField("TotalFrozenReceiptBrutto")) {
                frozenReceiptsTotalBrutto = TNumbersFactory.createNumber(frozenReceiptsStruct.getFieldBigDecimalValue("TotalFrozenReceiptBrutto"));
            }

            if (frozenReceiptsStruct.hasField("TotalFrozenReceiptCount")) {
                frozenReceiptsTotalCount = frozenReceiptsStruct.getFieldIntegerValue("TotalFrozenReceiptCount");
            }

            posInfoBasic.addIntegerValue("TotalFrozenReceiptCount", frozenReceiptsTotalCount);
            posInfoBasic.addBigDecimalValue("TotalFrozenReceiptBrutto", frozenReceiptsTotalBrutto.asBigDecimal());
            return posInfoBasic;

        } catch (Exception ex) {
            // Any exception, including the plain Exception from readFrozenReceiptsInfo, becomes
            // ESqlDbException. The resource is released in finally when requested.
            throw new ESqlDbException(ex.getMessage(), ex);

        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Returns an open cursor over documents linked to this receipt. With closeResource false the
     * caller closes it, as receiptReadById does after its loop.
     */
    public static UdrClosableIterator getAdditionalDocumentInfoTable(UdrIdentifier receiptId, ISqlDbResource resource, boolean closeResource)
            throws UdrException, ESqlDbException {
        int[] receiptIdFields = getIdFactory().getIntTabFromId(receiptId);

        ArrayList parameters = new ArrayList<>();
        parameters.add(TSqlDbFactory.createParam(1, receiptIdFields[0]));
        parameters.add(TSqlDbFactory.createParam(2, receiptIdFields[1]));
        return TSqlDbFactory.readIteratorWithRowConv(resource,
                selectAdditionalDocQuery(), parameters, new TAdditionalDocumentInfoConverter(), closeResource);
    }

//zamienia kolumnę OperatorId na identyfikator ExtOperatorId
private static class TAdditionalReceiptOperatorConverter implements UdrRowConverter {

	/**
	 * Discards every column except OperatorId, which becomes the identifier field ExtOperatorId.
	 * The input column map is used only to locate OperatorId in the row.
	 */
	@Override
	public UdrColumnMap convertColumnMap(UdrColumnMap inColMap) {
		UdrColumnMap colMap = UdrFactory.createColumnMap();
		colMap.put("ExtOperatorId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
		return colMap;
	}

	@Override
	public Object[] convertRow(UdrColumnMap inColMap, Object[] row) throws UdrException {
		Object[] outRow = new Object[1];
		// The raw value is turned into text and parsed, so integer, long or decimal column types
		// all yield the same int.
		outRow[0] = getIdFactory().createFromInt(TNumbersFactory.createNumber(row[inColMap.get("OperatorId").getColumnNumber()].toString()).asInt());
		return outRow;
	}
	
}

/**
 * The identifier passed as shift is split into pos and receipt numbers for the AddReceiptOperator
 * lookup. Null is returned when no row exists.
 */
private static UdrStruct getAddReceiptOperator(UdrIdentifier shift, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	final int id[] = getIdFactory().getIntTabFromId(shift);
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbFactory.createParam(1, id[0]));
	paramList.add(TSqlDbFactory.createParam(2, id[1]));
	return TSqlDbFactory.readStructOrNullWithRowConv(resource, selectAddReceiptOperatorQuery(), paramList, new TAdditionalReceiptOperatorConverter(), closeResourceOnEnd);
}

//KitchenOrderNumber - informacja o numerze zamówienia zapisanym w opisie paragonu
private static UdrStruct getKitchenOrderNumber(UdrIdentifier receipt, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	// Description 11 holds the number directly. When it is null or empty, descriptions 39, 40 and
	// 41 are joined with semicolons, but only if all three are non-empty; values 12, 3 and 7 give
	// 12;3;7. The method returns null when neither source yields text.
	String kitchenOrderNumber = TDbLibDocument.receiptDescriptionRead(resource, receipt, 11, getIdFactory(), closeResourceOnEnd);
	if (kitchenOrderNumber == null || kitchenOrderNumber.isEmpty()) {
		//brak numeru - składany z trzech innych opisów paragonu
		final String billIdTxt = TDbLibDocument.receiptDescriptionRead(resource, receipt, 39, getIdFactory(), closeResourceOnEnd);
		final String serverTxt = TDbLibDocument.receiptDescriptionRead(resource, receipt, 40, getIdFactory(), closeResourceOnEnd);
		final String tableNbrTxt = TDbLibDocument.receiptDescriptionRead(resource, receipt, 41, getIdFactory(), closeResourceOnEnd);
		if (billIdTxt != null && serverTxt != null && tableNbrTxt != null && !billIdTxt.isEmpty() && !serverTxt.isEmpty() && !tableNbrTxt.isEmpty()) {
			kitchenOrderNumber = String.format("%s;%s;%s", billIdTxt, serverTxt, tableNbrTxt);
		}
	}
	
	TBasicUdrStruct kitchenOrderNumberStruct = null;
	if (kitchenOrderNumber != null && kitchenOrderNumber.length() > 0) {
		kitchenOrderNumberStruct = new TBasicUdrStruct();
		kitchenOrderNumberStruct.addStringValue("KitchenOrderNumber", kitchenOrderNumber);
	}
	return kitchenOrderNumberStruct;
}

/**
 * Fetches the document list of one pos, or of all poses when shiftId is null, into a detached
 * table. The identifier passed as shiftId fills the first placeholder, which the query compares
 * with receipt.posid. infoDataFilter is the sort column, and withPayFormActive is forwarded as the
 * descending-sort flag.
 */
public static UdrTable getReceiptDoc(UdrIdentifier shiftId, IDateTime startDate, IDateTime endTime, String infoDataFilter, boolean withPayFormActive, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List params = new ArrayList<>();
	boolean withoutShift = true;
	// Placeholder numbering depends on whether the pos condition stays in the text: three values
	// with it, two without.
	if(shiftId != null){
		withoutShift = false;
		params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(shiftId)));
		params.add(TSqlDbFactory.createParam(2, startDate.getTime()));
		params.add(TSqlDbFactory.createParam(3, endTime.getTime()));
	}
	else{
		params.add(TSqlDbFactory.createParam(1, startDate.getTime()));
		params.add(TSqlDbFactory.createParam(2, endTime.getTime()));
	}
	
	UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(resource, selectReceiptDoc(infoDataFilter, withPayFormActive, withoutShift), params, new TReceiptDocUdrRowConverter(), closeResourceOnEnd);
	TBaseUdrTable retTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	while(it.next()){
		retTable.addElement(it.getCurrentValue());
	}
	// Closed only after every row is copied, so the returned table stays valid without the cursor.
	it.close();
	
	return retTable;
}

/**
 * Operator variant of getReceiptDoc. The integer from shiftId fills the receipt.operatorid
 * placeholder, and the bounds are inclusive. A null shiftId removes the operator condition, so
 * documents of all operators are listed.
 */
public static UdrTable getReceiptDocByOperator(UdrIdentifier shiftId, IDateTime startDate, IDateTime endTime, String infoDataFilter, boolean withPayFormActive, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List params = new ArrayList<>();
	boolean withoutShift = true;
	if(shiftId != null){
		withoutShift = false;
		params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(shiftId)));
		params.add(TSqlDbFactory.createParam(2, startDate.getTime()));
		params.add(TSqlDbFactory.createParam(3, endTime.getTime()));
	}
	else{
		params.add(TSqlDbFactory.createParam(1, startDate.getTime()));
		params.add(TSqlDbFactory.createParam(2, endTime.getTime()));
	}
	UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(resource, selectReceiptDocByOperator(infoDataFilter, withPayFormActive, withoutShift), params, new TReceiptDocByOperatorUdrRowConverter(), closeResourceOnEnd);
	
	TBaseUdrTable retTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	while(it.next()){
		retTable.addElement(it.getCurrentValue());
	}
	it.close();
	
	return retTable;
}
/**
 * metoda zwraca VAT pogrupowany dla podanych zmian w zakresie dat
 */
public static UdrClosableIterator getGroupedReceiptVat(IDateTime startDate, IDateTime endTime, List<Integer> shiftIdTab, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	// Always excludes pending receipts. shiftIdTab is inlined as the rv.PosId IN list of
	// selectGroupedReceiptVat, with null meaning every pos. The cursor is returned open.
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectGroupedReceiptVat(true,shiftIdTab), paramList, new TGroupedReceiptVatUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Excludes pending receipts and, unless posGroupDocumentIds is null, keeps only poses in those
 * groups. Each row holds a VAT rate with its net, VAT and gross sums.
 */
public static UdrClosableIterator getReceiptValuesByVatRateForPosGroup(IDateTime startDate, IDateTime endDate, List<UdrIdentifier> posGroupDocumentIds,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectReceiptValuesByVatRateForPosGroup(true,posGroupDocumentIds), paramList, new TGroupedReceiptVatUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Returns item-level sums per VAT rate, product type and return flag for the pos groups, excluding
 * pending receipts and storno lines.
 */
public static UdrClosableIterator getReceiptItemsValuesByVatRateForPosGroup(IDateTime startDate, IDateTime endDate, List<UdrIdentifier> posGroupDocumentIds,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectReceiptItemsValuesByVatRateForPosGroup(true,posGroupDocumentIds), paramList, new TReceiptItemsGroupedByVatRateUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * No converter is given, so rows carry the raw SQL aliases, such as TottalBill and
 * ReceiptItemsCount.
 */
public static UdrClosableIterator getSellingSummary(IDateTime startDate, IDateTime endDate, List<UdrIdentifier> posGroupDocumentIds,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectSellingSummary(posGroupDocumentIds), paramList, null, closeResourceOnEnd);
	return ret;
}

/**
 * The identifier parameter is the operator filter of selectSellingSummaryPrepaid, inlined into the
 * SQL. Rows come back with raw column names.
 */
public static UdrClosableIterator getSellingSummaryPrepaid(IDateTime startDate, IDateTime endDate, UdrIdentifier posDocumentId,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectSellingSummaryPrepaid(posDocumentId), paramList, null, closeResourceOnEnd);
	return ret;

}

/**
 * A null identifier removes the operator condition; otherwise it is inlined as an integer. Rows
 * hold BillsQuantity and TotalBillValue.
 */
public static UdrClosableIterator getSellingSummaryMojeRachunki(IDateTime startDate, IDateTime endDate, UdrIdentifier posDocumentId,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectSellingSummaryMojeRachunki(posDocumentId), paramList, null, closeResourceOnEnd);
	return ret;
	
}

/**
 * An empty parameter list is passed because the operator query has no placeholders.
 */
public static UdrClosableIterator getAllOperators(ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAllOperators(), paramList, new TAllOperatorsRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Converts the cashier identifier with a freshly created factory rather than the installed one.
 * The result has one row per session.
 */
public static UdrClosableIterator getCashierShiftsWithSessions(UdrIdentifier idCashier, IDateTime startTime, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("operatorId", TUdrIdFactory.createIdFactory().getIntFromId(idCashier)));
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startTime.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierShiftsWithSessions(), paramList, new TCashierShiftsWithSessionsUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Cashier ids are inlined by the installed factory inside the query builder, so only the two dates
 * are bound here.
 */
public static UdrClosableIterator getCashierShiftsWithSessionsForCashierList(List<UdrIdentifier> cashierIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierShiftsWithSessionsForCashierList(cashierIdList), paramList, new TCashierShiftsWithSessionsUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Pos group ids are inlined by the installed factory, and the dates are bound by name.
 */
public static UdrClosableIterator getCashierShiftsWithSessionsForPosGroupList(List<UdrIdentifier> posGroupIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierShiftsWithSessionsForPosGroupList(posGroupIdList), paramList, new TCashierShiftsWithSessionsUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Pending receipts are always excluded. TDiscountInfoFromReceiptUdrRowConverter turns each receipt
 * into type, totals, discount, card, printer status and cashier name.
 */
public static UdrClosableIterator getDiscountInfoFromReceipt(UdrIdentifier idCashier, IDateTime startTime, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("operatorId", TUdrIdFactory.createIdFactory().getIntFromId(idCashier)));
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startTime.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getDiscountInfoFromReceipt(true), paramList, new TDiscountInfoFromReceiptUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * List variant: ids are inlined, pending receipts are excluded, and the same converter is used.
 */
public static UdrClosableIterator getDiscountInfoFromReceiptForCashierList(List<UdrIdentifier> cashierIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectDiscountInfoFromReceiptForCashierList(cashierIdList, true), paramList, new TDiscountInfoFromReceiptUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Pos group variant, with the same converter and pending exclusion.
 */
public static UdrClosableIterator getDiscountInfoFromReceiptForPosGroupList(List<UdrIdentifier> posGroupIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectDiscountInfoFromReceiptForPosGroupList(posGroupIdList, true), paramList, new TDiscountInfoFromReceiptUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Returns receipts on which the cashier was an additional operator, excluding pending ones.
 */
public static UdrClosableIterator getAddReceiptInfo(UdrIdentifier idCashier, IDateTime startTime, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("operatorId", TUdrIdFactory.createIdFactory().getIntFromId(idCashier)));
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startTime.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAddReceiptInfo(true), paramList, new TAddReceiptInfoUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * A null or empty group list yields all additional-operator receipts in the range.
 */
public static UdrClosableIterator getAddReceiptInfoForPosGroupList(List<UdrIdentifier> posGroupIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAddReceiptInfoForPosGroupList(true, posGroupIdList), paramList, new TAddReceiptInfoUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Uses the converter that falls back to the receipt's own operator when no additional operator
 * exists and marks such rows with IsAdditionalOperator false.
 */
public static UdrClosableIterator getAddReceiptInfoForCashierList(List<UdrIdentifier> cashierIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAddReceiptInfoForCashierList(true, cashierIdList), paramList, new TAddReceiptInfoUdrRowConverterToReaportSaleForMoreCashier(), closeResourceOnEnd);
	return ret;
}

/**
 * Binds the first integer of the shift identifier as :shiftId.
 * getGroupedCurrencyPaymentFormInfoForShift instead binds getIntFromId of its identifier.
 */
public static UdrClosableIterator getGroupedReceiptWithDiscountAndReturnData(UdrIdentifier idShift, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("shiftId", getIdFactory().getIntTabFromId(idShift)[0]));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectGroupedReceiptWithDiscountAndReturnData(true), paramList, new TGroupedReceiptWithDiscountAndReturnDataUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Pending receipts are excluded. Each row is one currency and payment form with its line count.
 */
public static UdrClosableIterator getGroupedCurrencyPaymentFormInfoForShift(UdrIdentifier openShift, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("shiftId", TUdrIdFactory.createIdFactory().getIntFromId(openShift)));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectGroupedCurrencyPaymentFormInfoForShift(true), paramList, new TGroupedCurrencyPaymentFormInfoForShiftUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

/**
 * Per-product sales of one pos group over a half-open date range: types 1, 8 and 15, active
 * receipts, non-storno lines. Rows are grouped by return flag, product, base price and VAT rate
 * and ordered by product, which the vertical converter relies on to collect all rows of a product
 * together.
 */
private static String readSellDataForPosGroup(){
	StringBuilder sQuery = new StringBuilder();
	sQuery.append("SELECT " +
			"RI.ProductId," +
			"SUM(RI.Quantity) AS Quantity," +
			"SUM(RI.TotalNetto) AS TotalNetto," +
			"SUM(RI.totalBrutto) AS TotalBrutto," +
			"RI.IsReturn," +
			"RI.BasePrice," + 
			"RI.VatRate " +
		"FROM " +
			"Receipt R, " +
			"ReceiptItem RI, Pos P " +
		"WHERE " +
			"P.PosGroupId=:PosGroupId AND " +
			"P.PosId=R.PosId and " +
			"R.PosId=RI.PosId AND " +
			"R.Type In(1,8,15) AND " +
			"R.ReceiptId=RI.ReceiptId AND " +
			"R.IsActive=1 AND " +
			"RI.IsStorno=0 AND " +
			"R.OperationDate>=:StartDate AND " +
			"R.OperationDate<:EndDate ");
	sQuery.append("GROUP BY RI.IsReturn,RI.ProductId,RI.BasePrice,RI.VatRate ");
	sQuery.append("Order By RI.ProductId,RI.IsReturn");
    return sQuery.toString();
}
	

/**
 * Sums item values and the DocItemExt original and corrected values per return flag, product, base
 * price and VAT rate. The group filter is always included.
 */
private static String readProductToProductMoveDataForPosGroup(){
	StringBuilder sQuery = new StringBuilder();
	sQuery.append("SELECT " +
			"RI.ProductId," +
			"SUM(RI.Quantity) AS Quantity," +
			
			"SUM(DIE.OriginalQuantity)As OriginalQuantity," +
			
			"SUM(DIE.CorrectedTotalRetailBrutto) AS CorrectedTotalRetailBrutto," +
			"SUM(DIE.CorrectedTotalRetailNetto) AS CorrectedTotalRetailNetto," +
			"SUM(DIE.CorrectedTotalPurchaseBrutto) AS CorrectedTotalPurchaseBrutto," +
			"SUM(DIE.CorrectedTotalPurchaseNetto) AS CorrectedTotalPurchaseNetto," +
			
			"SUM(DIE.OriginalTotalRetailBrutto) AS OriginalTotalRetailBrutto," +
			"SUM(DIE.OriginalTotalRetailNetto) AS OriginalTotalRetailNetto," +
			"SUM(DIE.OriginalTotalPurchaseBrutto) AS OriginalTotalPurchaseBrutto," +
			"SUM(DIE.OriginalTotalPurchaseNetto) AS OriginalTotalPurchaseNetto," +
			
			"SUM(RI.TotalNetto) AS TotalNetto," +
			"SUM(RI.totalBrutto) AS TotalBrutto," +
			"RI.IsReturn," +
			"RI.BasePrice," + 
			"RI.VatRate  ");
	
	sQuery.append(getFromForProductToProductMove(true));
			
	sQuery.append(" GROUP BY RI.IsReturn,RI.ProductId,RI.BasePrice,RI.VatRate ");
	sQuery.append("Order By RI.ProductId,RI.IsReturn");
	
    return sQuery.toString();
}
	

/**
 * Shared FROM and WHERE for product-to-product moves: only active receipts of type 1013 in the
 * half-open range. The WHERE equalities on DocItemExt columns keep only items that have an
 * extension row, despite the left join. The pos group condition is optional, for the cross-group
 * query.
 */
private static String getFromForProductToProductMove(boolean addPosGroupPresenceCondition){
	StringBuilder sQuery = new StringBuilder();
	sQuery.append("FROM Receipt R,  Pos P," +
				"ReceiptItem RI LEFT OUTER JOIN DocItemExt DIE ON(RI.PosId=DIE.PosId AND RI.ReceiptId=DIE.ReceiptId AND RI.ReceiptItemId=DIE.ReceiptItemId) "  +
				"WHERE " +
						"P.PosId=R.PosId and R.PosId=RI.PosId AND R.PosId=DIE.PosId AND R.ReceiptId=DIE.ReceiptId AND RI.ReceiptItemId=DIE.ReceiptItemId AND "	+
							"R.Type In(1013) AND "	+
							"R.ReceiptId=RI.ReceiptId AND " +
							"R.IsActive=1 AND " +
							"R.OperationDate>=:StartDate AND " +
							"R.OperationDate<:EndDate ");
	sQuery.append(addPosGroupPresenceCondition ? " AND P.PosGroupId=:PosGroupId ": "");
	
	return sQuery.toString();
}

/**
 * Unaggregated variant: one row per non-storno line with its operation date and DocCounter,
 * ordered by document counter, then product, then return flag.
 */
private static String readOrderedSellDataForPosGroup(){
	StringBuilder sQuery = new StringBuilder();
	sQuery.append("SELECT " +
			"R.OperationDate as OperationDate," +
			"R.DocCounter," +
			"RI.ProductId," +
			"(RI.Quantity) AS Quantity," +
			"(RI.TotalNetto) AS TotalNetto," +
			"(RI.totalBrutto) AS TotalBrutto," +
			"RI.IsReturn," +
			"RI.BasePrice," + 
			"RI.VatRate " +
		"FROM " +
			"Receipt R, " +
			"ReceiptItem RI, Pos P " +
		"WHERE " +
			"P.PosGroupId=:PosGroupId AND " +
			"P.PosId=R.PosId and " +
			"R.PosId=RI.PosId AND " +
			"R.Type In(1,8,15) AND " +
			"R.ReceiptId=RI.ReceiptId AND " +
			"R.IsActive=1 AND " +
			"RI.IsStorno=0 AND " +
			"R.OperationDate>=:StartDate AND " +
			"R.OperationDate<:EndDate ");
	sQuery.append("Order By R.DocCounter,RI.ProductId,RI.IsReturn");
	
    return sQuery.toString();
}

  /**
   * Per-line move data for one pos group, ordered by document counter. The FROM fragment ends with
   * the group condition, so the ORDER BY follows it directly.
   */
  private static String readOrderedProductToProductMoveDataForPosGroup()
  {
    return "SELECT R.OperationDate as OperationDate,R.DocCounter," + 
            "(DIE.OriginalQuantity)As OriginalQuantity," + 
            "(DIE.CorrectedTotalRetailBrutto) AS CorrectedTotalRetailBrutto," + 
            "(DIE.CorrectedTotalRetailNetto) AS CorrectedTotalRetailNetto," + 
            "(DIE.CorrectedTotalPurchaseBrutto) AS CorrectedTotalPurchaseBrutto," + 
            "(DIE.CorrectedTotalPurchaseNetto) AS CorrectedTotalPurchaseNetto," +
            "(DIE.OriginalTotalRetailBrutto) AS OriginalTotalRetailBrutto," + 
            "(DIE.OriginalTotalRetailNetto) AS OriginalTotalRetailNetto," + 
            "(DIE.OriginalTotalPurchaseBrutto) AS OriginalTotalPurchaseBrutto," + 
            "(DIE.OriginalTotalPurchaseNetto) AS OriginalTotalPurchaseNetto," + 
            "RI.ProductId,(RI.Quantity) AS Quantity,(RI.TotalNetto) AS TotalNetto,(RI.totalBrutto) AS TotalBrutto,"+
            "RI.IsReturn,RI.BasePrice,RI.VatRate  "+
             getFromForProductToProductMove(true) + " " + getOrderByForProductMove();
  }

  private static String getOrderByForProductMove()
  {
    return "Order By R.DocCounter,RI.ProductId,RI.IsReturn";
  }

  /**
   * Cross-group variant that also selects PosId, ReceiptId and PosGroupId, which
   * ProductToProductMoveForReceiptItemRowConverter turns into identifiers. No ORDER BY is added
   * here, because callers append further conditions first.
   */
  private static String readOrderedProductToProductMoveData()
  {
    return "SELECT P.PosId,R.ReceiptId,P.PosGroupId,R.OperationDate as OperationDate,R.DocCounter," + 
            "(DIE.OriginalQuantity)As OriginalQuantity," + 
            "(DIE.CorrectedTotalRetailBrutto) AS CorrectedTotalRetailBrutto," + 
            "(DIE.CorrectedTotalRetailNetto) AS CorrectedTotalRetailNetto," + 
            "(DIE.CorrectedTotalPurchaseBrutto) AS CorrectedTotalPurchaseBrutto," + 
            "(DIE.CorrectedTotalPurchaseNetto) AS CorrectedTotalPurchaseNetto," +
            "(DIE.OriginalTotalRetailBrutto) AS OriginalTotalRetailBrutto," + 
            "(DIE.OriginalTotalRetailNetto) AS OriginalTotalRetailNetto," + 
            "(DIE.OriginalTotalPurchaseBrutto) AS OriginalTotalPurchaseBrutto," + 
            "(DIE.OriginalTotalPurchaseNetto) AS OriginalTotalPurchaseNetto," + 
            "RI.ProductId,(RI.Quantity) AS Quantity,(RI.TotalNetto) AS TotalNetto,(RI.totalBrutto) AS TotalBrutto,"+
            "RI.IsReturn,RI.BasePrice,RI.VatRate "+
             getFromForProductToProductMove(false);
  }
  
  
  /**
   * Appends a named product condition. This works because the base text ends in a WHERE condition,
   * so AND continues it.
   */
  private static String readOrderedProductToProductMoveDataForProduct()
  {
    return readOrderedProductToProductMoveData() + " AND RI.ProductId=:ProductId ";
  }
  
  /**
   * Earliest operation date among receipts of a pos group updated after :StartDate. MIN yields
   * null when none changed.
   */
  private static String readChangedReceiptDay()
  {
      return "SELECT MIN(OperationDate) AS FirstOperationDate FROM Receipt R,Pos P "
                + "WHERE P.PosId=R.PosId AND P.PosGroupId=:PosGroupId AND R.LastUpdate>:StartDate";
  }
    
  /**
   * Earliest operation date of any receipt in the pos group, with no date filter.
   */
  private static String readFirstData()
  {
      return "SELECT MIN(OperationDate) AS FirstOperationDate FROM Receipt R,Pos P "
                + "WHERE P.PosId=R.PosId AND P.PosGroupId=:PosGroupId";
  }

  /**
   * Reads one day of grouped sales for a pos group. StartDate is the day at midnight and EndDate
   * the next midnight, so with the < comparison every operation on that day counts exactly once.
   */
  public static UdrClosableIterator readSellDataForDayAndPosGroup(
          IDateTime OperationDateTime,
          Integer posGroupId, 
          ISqlDbResource sqlDb,
          boolean autoClose) throws EInvalidDateTimeException, ESqlDbException
  {
    List<ISqlDbStatementBaseParam> params = new ArrayList<>();
    params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
    params.add(TSqlDbNamedFactory.createParam("StartDate", OperationDateTime.asDateOnly()));
    // A second asDateOnly call provides the end value, and addDays moves it forward by one day.
    IDateTime endOperationDateTime = OperationDateTime.asDateOnly();
    endOperationDateTime.addDays(1);
    params.add(TSqlDbNamedFactory.createParam("EndDate", endOperationDateTime));

    String sql = readSellDataForPosGroup();

    // SellForReceiptItemVerticalConverter merges consecutive rows of one product into one, netting
    // returns against sales.
    return TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, sql, params, new SellForReceiptItemVerticalConverter(), autoClose);
  }

  /**
   * Same day window, but one row per line in document order, converted row by row with return
   * lines negated.
   */
  public static UdrClosableIterator readOrderedSellDataForDayAndPosGroup(
        IDateTime OperationDateTime, 
        Integer posGroupId, 
        ISqlDbResource sqlDb,
        boolean autoClose) throws EInvalidDateTimeException, ESqlDbException
  {
    List<ISqlDbStatementBaseParam> params = new ArrayList<>();
    params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
    params.add(TSqlDbNamedFactory.createParam("StartDate", OperationDateTime.asDateOnly()));
    IDateTime endOperationDateTime = OperationDateTime.asDateOnly();
    endOperationDateTime.addDays(1);
    params.add(TSqlDbNamedFactory.createParam("EndDate", endOperationDateTime));

    String sql = readOrderedSellDataForPosGroup();

    return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, new SellForReceiptItemRowConverter(), autoClose);
  }

  /**
   * Same day window over type 1013 moves, aggregated per product by the vertical converter.
   */
  public static UdrClosableIterator readProductToProductMoveDataForDayAndPosGroup(IDateTime OperationDateTime,
                                                                                        Integer posGroupId,
                                                                                        ISqlDbResource sqlDb,
                                                                                        boolean autoClose)
                                                                                        throws EInvalidDateTimeException, ESqlDbException
  {
    List<ISqlDbStatementBaseParam> params = new ArrayList<>();
    params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
    params.add(TSqlDbNamedFactory.createParam("StartDate", OperationDateTime.asDateOnly()));
    IDateTime endOperationDateTime = OperationDateTime.asDateOnly();
    endOperationDateTime.addDays(1);
    params.add(TSqlDbNamedFactory.createParam("EndDate", endOperationDateTime));

    String sql = readProductToProductMoveDataForPosGroup();

    return TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, sql, params, new ProductToProductMoveForReceiptItemVerticalConverter(), autoClose);
  }
  
  /**
   * Same day window over type 1013 moves, one row per line in document order.
   */
  public static UdrClosableIterator readOrderedProductToProductMoveDataForDayAndPosGroup(IDateTime OperationDateTime,
                                                                                               Integer posGroupId,
                                                                                               ISqlDbResource sqlDb,
                                                                                               boolean autoClose)
                                                                                               throws EInvalidDateTimeException, ESqlDbException
  {
   List<ISqlDbStatementBaseParam> params = new ArrayList<>();
   params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
   params.add(TSqlDbNamedFactory.createParam("StartDate", OperationDateTime.asDateOnly()));
   IDateTime endOperationDateTime = OperationDateTime.asDateOnly();
   endOperationDateTime.addDays(1);
   params.add(TSqlDbNamedFactory.createParam("EndDate", endOperationDateTime));

   String sql = readOrderedProductToProductMoveDataForPosGroup();

   return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, new ProductToProductMoveForReceiptItemRowConverter(), autoClose);
 }

  /**
   * Reads move lines for one product across several pos groups between two given times. The times
   * are bound as given, without truncation to days.
   */
  public static UdrClosableIterator readOrderedProductToProductMoveDataPosGroupsAndProduct(IDateTime startTime,
															IDateTime endTime,
															List<UdrIdentifier> posGroups,
															UdrIdentifier productId,
															ISqlDbResource sqlDb,
															boolean autoClose,
															IUdrIdFactory idFactory)
															throws EInvalidDateTimeException, ESqlDbException, UdrException
	  {
		String sql = readOrderedProductToProductMoveDataForProduct();
		sql += " AND P.PosGroupId In(";

		// Group ids are inlined with a trailing comma, which the substring below removes. Example:
		// groups 2 and 5 give In(2,5). The list needs at least one element, because the character
		// removed is assumed to be that comma.
		for (int v=0; v < posGroups.size(); v++)
		{
			sql += idFactory.getIntFromId(posGroups.get(v)) + ",";
		}

		sql = sql.substring(0, sql.length()-1);
		sql += ") ";
		sql += getOrderByForProductMove();

		List<ISqlDbStatementBaseParam> params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
		params.add(TSqlDbNamedFactory.createParam("StartDate", startTime));
		params.add(TSqlDbNamedFactory.createParam("EndDate", endTime));

		 return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, new ProductToProductMoveForReceiptItemRowConverter(), autoClose);
	  }
  
  /**
   * Finds the first receipt of type 5 on or after the start of the given day for the pos, whose
   * shift is of type 0, 1 or 2. It returns that receipt's payment lines as a detached table, or an
   * empty table when there is no such receipt.
   */
  public static UdrTable readFirstOpenPaymentOnDay(IDateTime date,int posId,ISqlDbResource sqlDb,boolean autoClose) throws ESqlDbException, EInvalidDateTimeException, UdrException
  {
    UdrStruct struct = null;

    TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    String sql ="Select ReceiptId, PosId from Receipt "+
                "left join OperatorShift on (Receipt.ShiftId = OperatorShift.ShiftId) "+
                "where Receipt.type=:type " +
                " and OperationDate>=:date AND Receipt.Posid=:posId AND isActive=1 " +
                "and OperatorShift.Type in ( 0,1,2) "+
                "order by OperationDate";
    
    List<ISqlDbStatementBaseParam> params = new ArrayList<>();
  
    params.add(TSqlDbNamedFactory.createParam("Type", 5));
    params.add(TSqlDbNamedFactory.createParam("date", date.asDateOnly()));
    params.add(TSqlDbNamedFactory.createParam("posId", posId));
    
    // A factory-made converter combines the receipt and pos columns into a ReceiptId identifier
    // using the installed factory. Only the first row in operation-date order is used.
    struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, TSqlDbNamedFactory.createUdrIdentifierFromTwoIntRowConverter("receiptId","PosId","ReceiptId",locIdFactory), false);
    if(struct!=null && struct.hasField("ReceiptId"))
    {
      UdrClosableIterator i = readReceiptPaymentById(struct.getFieldIdentifierValue("ReceiptId"),sqlDb,false);
      while(i.next())
      {
        table.addElement(i.getCurrentValue());
      }
    }
    return table;
  }
  
  /**
   * Returns an open cursor over the receipt's payment lines. ReceiptPaymentConverter turns the
   * payment form, the currency and the composite receipt key into identifiers, and keeps the
   * amounts and description.
   */
  public static UdrClosableIterator readReceiptPaymentById(UdrIdentifier receiptId,ISqlDbResource sqlDb,boolean autoClose) throws ESqlDbException
  {
    try
    {
        String sql = "Select PaymentFormId, CurrencyId, PosId, ReceiptId, Value, ValueInCurrency, Change, ChangeInCurrency, Description from ReceiptPayment where PosId = :PosId and ReceiptId = :ReceiptId";
        List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        int[] ids = locIdFactory.getIntTabFromId(receiptId);
        params.add(TSqlDbNamedFactory.createParam("PosId", ids[0]));
        params.add(TSqlDbNamedFactory.createParam("ReceiptId", ids[1]));
        return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, new ReceiptPaymentConverter(), false);
    }
    catch(UdrException e)
    {
        throw new ESqlDbException(e.getMessage(),e);
    }
    finally
    {
        if(autoClose && sqlDb!=null)
        {
            sqlDb.release();
        }
    }
  	
  }
  
  /**
   * Returns the earliest operation date among receipts of the pos group changed after startDate.
   * It returns null when there is none or when the query fails; query errors are printed, not
   * thrown.
   */
  public static IDateTime getFirstDayWithChangedTime(IDateTime startDate, Integer posGroupId,
          ISqlDbResource sqlDb, boolean autoClose) throws UdrException
  {
      UdrStruct struct = null;
      
      List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
        params.add(TSqlDbNamedFactory.createParam("StartDate", startDate));
        try
      {
    	struct = TSqlDbNamedFactory.readStructWithRowConv(sqlDb, readChangedReceiptDay(), params, null,"", autoClose);
        // A row whose FirstOperationDate is null, as MIN returns when nothing matches, gives null.
        if (struct != null && struct.hasField("FirstOperationDate")&&struct.getFieldDateValue("FirstOperationDate")!=null){
        	return TDateTimeFactory.createDateTime(struct.getFieldDateValue("FirstOperationDate"));
        } else{
        	return null;
        }
      }catch(ESqlDbException e){
    	  e.printStackTrace();
    	  return null;
      }
   }
    
    /**
     * Returns true when the earliest-date query runs without an ESqlDbException, and false when it
     * fails. The value read is not inspected.
     */
    public static boolean isThereAreData(Integer posGroupId,
            ISqlDbResource sqlDb, boolean autoClose) throws UdrException
    {
          List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
          params.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
          try
        {
      	TSqlDbNamedFactory.readStructWithRowConv(sqlDb, readFirstData(), params, null,"", autoClose);
      	return true;
        } catch(ESqlDbException e)
        {
      	  e.printStackTrace();
      	  return false;
        }
    }

    /**
     * Reads receipts of the given types, one output row per receipt with a products table and,
     * optionally, a payment forms table. Types and pos ids are inlined after the sentinel -1, so
     * an empty types list matches only type -1. Rows are ordered by PosId and ReceiptId, which the
     * vertical converter uses to group the joined item rows of each receipt.
     */
    public static UdrClosableIterator getReceiptByDateAndType(IDateTime beginDateTime, IDateTime endDateTime, 
            List<Integer> types, boolean excludeStorno, boolean addReceiptItems, List<Integer> fileters, 
            boolean exportAction, IUdrIdFactory idFactory,
                ISqlDbResource sqlDb,
                boolean autoClose) throws UdrException, ESqlDbException
    {  
        String sql =    "SELECT r.PosId AS PosId, " +
                        "       r.ReceiptId AS ReceiptId, " +
                        "       r.OperatorId AS OperatorId, " +
                        "       r.DocNr AS DocNr, " +
                        "       r.Type AS ReceiptType, " +
                        "       r.OperationDate AS OperationDate, " +
                        "       r.ExternalId AS ExternalId, " +
                        "       i.ProductId AS ProductId, " +
                        "       i.TotalBrutto AS TotalBrutto, " +
                        "       i.Quantity AS Quantity, " +
                        "       i.VatRate AS VatRate " +
                        "FROM Receipt r " +
                        "LEFT JOIN ReceiptItem i ON r.PosId = i.PosId AND r.ReceiptId = i.ReceiptId " +
                        "WHERE r.IsActive = 1 AND r.Type IN (-1";
        for (Integer type : types) {
            sql += ", ";
            sql += type.intValue();
        }
        sql += ") ";
        
        // A null filter list selects all poses; a non-null one is inlined the same way as the
        // types.
        if (fileters != null) {
            sql += " AND r.PosId IN (-1";
            for (Integer posId : fileters) {
                sql += ", ";
                sql += posId.intValue();
            }
            sql += ") ";
        }
        
        // This condition is on the left-joined item table. Receipts without items have a null
        // IsStorno, fail the comparison, and are left out whenever storno lines are excluded.
        if (excludeStorno) {
            sql = sql + " AND i.IsStorno = 0 ";
        }
        
        List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        // The half-open window (begin, end] is applied only when both ends are given.
        if (beginDateTime != null && endDateTime != null) {
            sql = sql + " AND r.OperationDate > :begin AND r.OperationDate <= :end ";
            params.add(TSqlDbNamedFactory.createParam("begin", beginDateTime));
            params.add(TSqlDbNamedFactory.createParam("end", endDateTime));
        }
        
        // Export mode skips receipts that already have a description of type 12 and adds a fixed
        // earliest operation date built in code, bound as :bDate.
        if (exportAction) {
            sql = sql + " AND r.ReceiptId NOT IN (SELECT ReceiptId FROM ReceiptDescription WHERE DescType = 12) AND r.OperationDate > :bDate ";
            try {
                params.add(TSqlDbNamedFactory.createParam("bDate", TDateTimeFactory.createDateTime(2010, 7, 1, 0, 0, 0)));
            } catch (EInvalidDateTimeException ex) {
            	ex.printStackTrace();
            }
        }
        
        // No space precedes ORDER BY, so every fragment appended above must end in a space, as all
        // of them do.
        sql += "ORDER BY PosId, ReceiptId";
        
        return TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, sql, params, new ReceiptByDateAndTypeVerticalConverter(sqlDb, addReceiptItems), autoClose);
    }
    
    /**
     * Lists links whose first-side ReceiptId is the given number, with the link type and the
     * second document's number and external id. The left join keeps links whose second receipt is
     * missing. Rows come back with raw column names.
     */
    public static UdrClosableIterator getRelatedDocInfo(Integer docNr, IUdrIdFactory idFactory, ISqlDbResource sqlDb, boolean autoClose) throws UdrException, ESqlDbException {
        
        String sql = "SELECT rtr.Type AS RTRType, r.DocNr AS DocNr, r.ExternalId AS ExternalId " + 
                     "FROM ReceiptToReceipt rtr " + 
                     "LEFT JOIN Receipt r ON rtr.ReceiptId2 = r.ReceiptId " +
                     "WHERE rtr.ReceiptId = :receiptId";
        
        List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
        params.add(TSqlDbNamedFactory.createParam("receiptId", docNr));
        
        return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, null, autoClose);
    }
    
    /**
     * Inserts or updates one description row, identified by receipt, pos, type and ordinal. A
     * count query decides which statement runs, and then the description and the key are bound by
     * name. A null description is written as a typed SQL null.
     */
    public static void receiptDescriptionWrite(int receiptId, int posId, int descriptionType, int ordinal, String description,
        ISqlDbResource sqlDb, boolean autoClose) throws UdrException, ESqlDbException {
        
        try {
        
            UdrStruct struct = null;
            String sql = "SELECT COUNT(*) AS DescriptionCount FROM ReceiptDescription rd WHERE rd.ReceiptId = :receiptId AND rd.PosId = :posId AND rd.DescType = :descType AND rd.Ordinal = :ordinal";
            List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
            params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("posId", posId));
            params.add(TSqlDbNamedFactory.createParam("descType", descriptionType));
            params.add(TSqlDbNamedFactory.createParam("ordinal", ordinal));

            struct = TSqlDbNamedFactory.readStructWithRowConv(sqlDb, sql, params, null, "", false);

            // Zero existing rows selects INSERT. Any other count selects UPDATE, which rewrites
            // every matching row.
            if (struct.getFieldIntegerValue("DescriptionCount") == 0) {
                sql = "INSERT INTO ReceiptDescription(ReceiptId, PosId, DescType, Ordinal, Description) VALUES(:receiptId, :posId, :descType, :ordinal, :description)";
            } else {
                sql = "UPDATE ReceiptDescription SET Description = :description WHERE ReceiptId = :receiptId AND PosId = :posId AND DescType = :descType AND Ordinal = :ordinal";
            }

            // The write uses a fresh parameter list, and every name bound here appears in both the
            // INSERT and the UPDATE text.
            params = new ArrayList<ISqlDbStatementBaseParam>();
            if (description == null) {
                params.add(TSqlDbNamedFactory.createNullParam("description", ISqlDbStatementBaseParam.ParamType.STRING));
            } else {
                params.add(TSqlDbNamedFactory.createParam("description", description));
            }
            params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("posId", posId));
            params.add(TSqlDbNamedFactory.createParam("descType", descriptionType));
            params.add(TSqlDbNamedFactory.createParam("ordinal", ordinal));

            TSqlDbNamedFactory.write(sqlDb, sql, params, "", false);
        } finally {
            if (autoClose) {
                sqlDb.release();
            }            
        }
        
    }

    /**
     * Returns the matching description row as a struct with field Description, or null when no row
     * exists. The resource is released in finally when autoClose is true.
     */
    public static UdrStruct receiptDescriptionRead(int receiptId, int posId, int descriptionType, int ordinal,
            ISqlDbResource sqlDb, boolean autoClose) throws UdrException, ESqlDbException {

        try {
            String sql = "SELECT rd.Description AS Description FROM ReceiptDescription rd WHERE rd.ReceiptId = :receiptId AND rd.PosId = :posId AND rd.DescType = :descType AND rd.Ordinal = :ordinal";
            List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
            params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("posId", posId));
            params.add(TSqlDbNamedFactory.createParam("descType", descriptionType));
            params.add(TSqlDbNamedFactory.createParam("ordinal", ordinal));

            return TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);
        } finally {
            if (autoClose) {
                sqlDb.release();
            }
        }

    }

    /**
     * Counts distinct products on non-storno lines of active, printed Type 1 receipts in (begin,
     * end], restricted to the listed poses. The pos list is required and inlined after -1, so an
     * empty list counts only lines of pos -1.
     */
    public static int getSellDataByProductsCount(ISqlDbResource sqlDb, boolean autoClose, IDateTime beginDateTime, IDateTime endDateTime,
            List<Integer> fileters) throws ESqlDbException, UdrException {

        try {

            String sql = "SELECT COUNT(DISTINCT ProductId) AS ReceiptItemCount FROM ReceiptItem ri "
                    + "WHERE ri.ReceiptId IN ( "
                    + "SELECT r.ReceiptId FROM Receipt r WHERE (r.Type = 1) AND r.IsActive = 1 AND r.PrinterStatus = 1 AND r.OperationDate > :begin AND r.OperationDate <= :end"
                    + ") AND ri.IsStorno = 0 AND ri.PosId IN (-1";

            for (Integer posId : fileters) {
                sql += ", " + posId;
            }
            sql += ")";

            List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
            params.add(TSqlDbNamedFactory.createParam("begin", beginDateTime));
            params.add(TSqlDbNamedFactory.createParam("end", endDateTime));

            UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, sql, params, null, false);

            // A missing row is reported as zero.
            if (res != null) {
                return res.getFieldIntegerValue("ReceiptItemCount");
            } else {
                return 0;
            }

        } finally {
            
            if (autoClose && sqlDb != null) {
                sqlDb.release();
            }
            
        }

    }

    /**
     * Returns per-line sales for the same selection, with SellPrice computed as gross divided by
     * quantity. Rows are ordered by product, price and return flag so the vertical converter can
     * merge the lines of one product and price.
     */
    public static UdrClosableIterator getSellDataByProducts(ISqlDbResource sqlDb, boolean autoClose, IDateTime beginDateTime, 
            IDateTime endDateTime, List<Integer> fileters) throws ESqlDbException, UdrException {

        try {

            String sql = "SELECT ri.ProductId AS ProductId, ri.isReturn AS IsReturn, ri.Quantity AS Quantity, ri.TotalBrutto AS TotalBrutto, ri.TotalNetto AS TotalNetto, ri.VatRate AS VatRate, (ri.TotalBrutto / ri.Quantity) AS SellPrice FROM ReceiptItem ri "
                    + "WHERE ri.ReceiptId IN( "
                    + "SELECT r.ReceiptId FROM Receipt r WHERE (r.Type = 1) AND r.IsActive = 1 AND r.PrinterStatus = 1 AND r.OperationDate > :begin AND r.OperationDate <= :end"
                    + ") AND ri.IsStorno = 0 AND ri.PosId IN (-1";

            for (Integer posId : fileters) {
                sql += ", " + posId;
            }
            sql += ")";
            // SellPrice here is the computed alias, so lines of one product with equal price
            // arrive together for the converter.
            sql += " ORDER BY ProductId, SellPrice, IsReturn";

            List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
            params.add(TSqlDbNamedFactory.createParam("begin", beginDateTime));
            params.add(TSqlDbNamedFactory.createParam("end", endDateTime));

            return TSqlDbNamedFactory.readIteratorWithVertConv(sqlDb, sql, params, new SellDataByProductsVerticalConverter(), autoClose);

        } catch (ESqlDbException ex) {
            
            // The resource is released here only when the read itself fails. On success, autoClose
            // is passed on to the read call.
            if (autoClose && sqlDb != null) {
                sqlDb.release();
            }
            throw ex;
            
        }

    }

	/**
	 * Counts payment lines of active, printed receipts of one type in (begin, end] on the listed
	 * poses. The resource is released in finally whenever it is not null, regardless of any flag.
	 */
	public static int getReceiptPaymentItemsCount(ISqlDbResource resource, boolean isExtIdResource, IDateTime startDate, IDateTime endDate, List<Integer> posIds, int receiptType) throws ESqlDbException, UdrException {
		try {
			// Example: posIds [1, 2] close the text with "AND r.PosId IN (-1, 1, 2))", where the
			// second parenthesis ends the subquery.
			String sql = "SELECT COUNT(*) AS ReceiptPaymentItemsCount FROM ReceiptPayment rp WHERE rp.ReceiptId IN ( SELECT r.ReceiptId FROM Receipt r WHERE r.Type = :rType" + " AND r.IsActive = 1 AND r.PrinterStatus = 1 AND r.OperationDate > :begin AND r.OperationDate <= :end" + " AND r.PosId IN (-1";
			
			for (Integer posId : posIds) {
				sql += ", " + posId;
			}
			sql += "))";
			
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("begin", startDate));
			params.add(TSqlDbNamedFactory.createParam("end", endDate));
			params.add(TSqlDbNamedFactory.createParam("rType", receiptType));
			
			UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			
			if (rec != null) {
				return rec.getFieldIntegerValue("ReceiptPaymentItemsCount");
			}
			else {
				return 0;
			}
			
		} finally {
			if (resource != null) {
				resource.release();
			}
		}
	}
	
	/**
	 * Returns payment lines with change already deducted: Value is Value minus Change, and
	 * ValueInCurrency is computed the same way. Example: 100 paid with 20 change gives 80. True is
	 * passed as the read's release flag, and the resource is released here only on failure.
	 */
	public static UdrClosableIterator getReceiptPaymentItems(ISqlDbResource resource, boolean isExtIdResource, IDateTime startDate, IDateTime endDate, List<Integer> posIds, int receiptType) throws ESqlDbException, UdrException {

		try {
			String sql = "SELECT rp.PaymentFormId AS PaymentFormId, rp.CurrencyId AS CurrencyId, (rp.Value - rp.Change) AS Value, (rp.ValueInCurrency - rp.ChangeInCurrency) AS ValueInCurrency FROM ReceiptPayment rp WHERE rp.ReceiptId IN ( SELECT r.ReceiptId FROM Receipt r WHERE r.Type = :rType" + " AND r.IsActive = 1 AND r.PrinterStatus = 1 AND r.OperationDate > :begin AND r.OperationDate <= :end" + " AND r.PosId IN (-1";
			
			for (Integer posId : posIds) {
				sql += ", " + posId;
			}
			sql += "))";
			
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("begin", startDate));
			params.add(TSqlDbNamedFactory.createParam("end", endDate));
			params.add(TSqlDbNamedFactory.createParam("rType", receiptType));
			
			return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new ReceiptPaymentItemsRowConverter(), true);
			
		} catch (ESqlDbException ex) {
			if (resource != null) {
				resource.release();
			}
			throw ex;
		}
	}

	/**
	 * Builds sales totals for receipts of the given customers on poses in the given groups, over
	 * [:StartDate, :EndDate), excluding storno and return lines. dbms is placed verbatim before
	 * the first column, so it must carry the SELECT keyword and any engine-specific prefix.
	 */
	protected static String getSelectSellByPosGroupIdsAndCustomerIds(List<UdrIdentifier> customerIds, List<UdrIdentifier> posGroupIds, IUdrIdFactory idFactory, String dbms) {
		String sql = dbms + " SUM(Quantity) AS SumQuantity," + "SUM(RI.TotalNetto) AS SumTotalNetto," + "SUM(RI.TotalBrutto) AS SumTotalBrutto," + " SUM(RI.TotalBrutto-RI.TotalNetto) AS SumTotalVat";
		sql += " ,SUM(RI.TotalDiscount) as SumTotalDiscount, SUM(RI.TotalDiscount + RI.TotalBrutto) AS SumBruttoBeforeDiscount";
		
		// Gross before discount is TotalDiscount plus TotalBrutto per line; for example, a 5.00
		// discount and 45.00 gross give 50.00. The IN lists come from DbFactory.getInSqlString.
		sql	+= " FROM" + " Receipt R," + " ReceiptItem RI," + "Pos P" + " WHERE R.PosId=P.PosId" + " AND" + " R.PosId=RI.PosId" + " AND" + " R.ReceiptId=RI.ReceiptId" + " AND" + " P.PosGroupId" + " " + DbFactory.getInSqlString(idFactory, posGroupIds)	+ " AND" + " R.CustomerId" + " " + DbFactory.getInSqlString(idFactory, customerIds)	+ " AND" + " R.OperationDate>=:StartDate AND R.OperationDate<:EndDate AND R.IsActive=1 AND RI.IsStorno<>1 AND RI.IsReturn<>1";
		sql += " AND R.Type=1";
		
		return sql;
	}

	/**
	 * Turns an out-of-resources failure into SqlDbNoneTransactionException, so callers see a
	 * transaction-level error type.
	 */
	private static void locStartTransaction(ISqlDbResource conn) throws SqlDbNoneTransactionException {
		

		try {
			conn.startTransaction();
		} catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Failures are rethrown as ESqlDbException, so the caller rolls back and learns that the
	 * commit did not happen.
	 */
	private static void locCommitTransaction(ISqlDbResource conn) throws ESqlDbException {
		

		try {
			// Commits the transaction that locStartTransaction opened on the same resource.
			conn.commitTransaction();
		} catch (SQLException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Rollback failures are printed and swallowed.
	 */
	private static void locRollbackTransaction(ISqlDbResource conn) {
		

		try {
			// Called from catch blocks, so it must not throw. A failed rollback leaves only a
			// printed trace, and the caller still rethrows its original error.
			conn.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads receipts that have a description of type 49 but none of type 50, and adds their
	 * non-storno items through a multiset converter. The items query covers items of all receipts.
	 * Both queries are ordered by ReceiptId, then PosId, so the key fields line up between the two
	 * cursors.
	 */
	public static UdrClosableIterator readOfflineTransactionOld(ISqlDbResource resource) throws ESqlDbException {

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

		StringBuilder recSql = new StringBuilder("SELECT Receipt.ReceiptId, Receipt.PosId, Receipt.Creation, Receipt.DocNr, Receipt.CustomerCard,Receipt.TotalBrutto,  ");
		recSql.append(" ReceiptDescription.Description as ReceiptServiceRequestId, ");
		recSql.append("(Select  Description From ReceiptDescription WHERE ReceiptDescription.DescType=46 AND ReceiptDescription.ReceiptId=Receipt.ReceiptId AND ReceiptDescription.PosId=Receipt.PosId )as ReceipttransactionUUID ");
		recSql.append("FROM ReceiptDescription JOIN receipt ON  ");
		recSql.append("(Receipt.ReceiptId=ReceiptDescription.ReceiptId AND Receipt.PosId=ReceiptDescription.PosId) ");
		recSql.append("WHERE (ReceiptDescription.DescType=49 ");
		recSql.append("AND NOT EXISTS(Select  * From ReceiptDescription  WHERE ReceiptDescription.DescType = 50 AND (ReceiptDescription.ReceiptId = Receipt.ReceiptId AND ReceiptDescription.PosId = Receipt.PosId) )) ");
		recSql.append("ORDER BY  Receipt.ReceiptId, Receipt.PosId ");

		String sql = recSql.toString();
		TMultisetRowConverter multisetRowConverter = new TMultisetRowConverter();

		//Read receipt items
		StringBuilder recitmsql = new StringBuilder();
		recitmsql.append("SELECT ReceiptItem.ReceiptId,ReceiptItem.PosId,ReceiptItem.Quantity,ReceiptItem.totalbrutto,ReceiptItem.VatRate,ReceiptItem.Barcode,Product.Name,ProductGroup.Name as productGroupName  ");
		recitmsql.append("FROM ReceiptItem ");
		recitmsql.append("JOIN Product ON (Product.ProductId=ReceiptItem.ProductId) ");
		recitmsql.append("JOIN ProductGroup ON (Product.GroupId=ProductGroup.GroupId) ");
		recitmsql.append("WHERE ReceiptItem.IsStorno=0 ");
		recitmsql.append("ORDER BY ReceiptItem.ReceiptId, ReceiptItem.PosId ");
		String reciptItemsSql = recitmsql.toString();

		multisetRowConverter.setKeyFields(new String[] { "ReceiptId", "PosId" });
		// The same empty parameter list serves both queries, since neither has placeholders.
		multisetRowConverter.addExtIterator("ReceiptItem", TSqlDbNamedFactory.readIteratorWithRowConv(resource, reciptItemsSql, params, null, false));

		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, multisetRowConverter, false);
	}


	/**
	 * Same selection as readOfflineTransactionOld, but TReadOfflineTransactionUdrRowConverter
	 * loads the items per receipt with a keyed query. True is passed as the read's release flag.
	 */
	public static UdrClosableIterator readOfflineTransaction(ISqlDbResource resource) throws ESqlDbException {

		StringBuilder recSql = new StringBuilder("SELECT Receipt.ReceiptId, Receipt.PosId, Receipt.Creation, Receipt.DocNr, Receipt.CustomerCard,Receipt.TotalBrutto,  ");
		recSql.append(" ReceiptDescription.Description as ReceiptServiceRequestId, ");
		recSql.append("(Select  Description From ReceiptDescription WHERE ReceiptDescription.DescType=46 AND ReceiptDescription.ReceiptId=Receipt.ReceiptId AND ReceiptDescription.PosId=Receipt.PosId )as ReceipttransactionUUID ");
		recSql.append("FROM ReceiptDescription JOIN receipt ON  ");
		recSql.append("(Receipt.ReceiptId = ReceiptDescription.ReceiptId AND Receipt.PosId = ReceiptDescription.PosId) ");
		recSql.append("WHERE (ReceiptDescription.DescType=49 ");
		recSql.append("AND NOT EXISTS(Select  * From ReceiptDescription  WHERE ReceiptDescription.DescType = 50 AND (ReceiptDescription.ReceiptId = Receipt.ReceiptId AND ReceiptDescription.PosId = Receipt.PosId) )) ");
		recSql.append("ORDER BY  Receipt.ReceiptId, Receipt.PosId ");

		String sql = recSql.toString();

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

		UdrRowConverter packageHeadersRC = new TReadOfflineTransactionUdrRowConverter(resource);
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, packageHeadersRC, true);
	}
	
	
	/**
	 * Converts one Receipt row into a payment-focused struct: document key, date, counter, number,
	 * operator, total, descriptions, ext type, tax payer, and a CurrencyInfo table with nested
	 * payment forms. The payment form and currency dictionaries are loaded once per converter
	 * instance and reused for every row.
	 */
	private static class TPosDocPaymentById implements UdrRowConverter {

		private ISqlDbResource locDbRes;
		private HashMap<String, UdrStruct> pfMap = null;
		private HashMap<String, UdrStruct> currMap = null;

		/**
		 * Loads all payment forms into pfMap, keyed by the decimal text of their id. The null
		 * check makes the load run only once per converter.
		 */
		private void wczytajFormyPlatnosci() throws UdrException {

			if (pfMap != null) {
				return;
			}

			pfMap = new HashMap<String, UdrStruct>();
			UdrClosableIterator rpfIt;
			try {
				rpfIt = TDbLibPaymentForm.paymentFormReadListForBuffer(getIdFactory(), locDbRes, false);
			} catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);
			}
			while (rpfIt.next()) {
				UdrStruct pfRec = rpfIt.getCurrentValue();
				String pfId = Integer.toString(getIdFactory().getIntFromId(pfRec.getFieldIdentifierValue("PaymentFormId")));
				pfMap.put(pfId, pfRec);
			}
			rpfIt.close();
		}

		/**
		 * Loads currencies into currMap the same way, keyed by the text of their id.
		 */
		private void wczytajWaluty() throws UdrException {

			if (currMap != null) {
				return;
			}

			currMap = new HashMap<String, UdrStruct>();
			UdrClosableIterator rcurrIt;
			try {
				rcurrIt = TDbLibCurrency.currencyReadListForBuffer(getIdFactory(), locDbRes, false, false);
			} catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);
			}

			while (rcurrIt.next()) {
				UdrStruct currRec = rcurrIt.getCurrentValue();
				String cId = Integer.toString(getIdFactory().getIntFromId(currRec.getFieldIdentifierValue("CurrencyId")));
				currMap.put(cId, currRec);
			}
			rcurrIt.close();
		}

		TPosDocPaymentById(ISqlDbResource dbRes) {
			locDbRes = dbRes;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {

			//Create map
			UdrColumnMap rsColumnMap = UdrFactory.createColumnMap();

			rsColumnMap.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			rsColumnMap.put("DateTime", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
			rsColumnMap.put("DocCounter", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			rsColumnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
			rsColumnMap.put("OperatorId", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.IDENTIFIER));
			rsColumnMap.put("TotalToPay", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
			rsColumnMap.put("Description", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.TABLE));
			rsColumnMap.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.TABLE));

			rsColumnMap.put("ExtType", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.INTEGER));
			rsColumnMap.put("TaxPayerId", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.IDENTIFIER));
			rsColumnMap.put("Description", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.TABLE));

			return rsColumnMap;
		}

		/**
		 * The dictionary loads run first, so the lookups below always find a map. Any Throwable
		 * becomes UdrException.
		 */
		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] rs) throws UdrException {

			try {
				wczytajFormyPlatnosci();
				wczytajWaluty();

				//Convert data
				Object resultRow[] = new Object[11];
				
				// The pos and receipt numbers form the document identifier and provide the
				// parameters for the description and payment reads.
				int posId = UdrFactory.getKeyIdAsInt(rs[columnMap.get("PosId").getColumnNumber()]);
				int receiptId = UdrFactory.getKeyIdAsInt(rs[columnMap.get("ReceiptId").getColumnNumber()]);

				UdrIdentifier docId = TDbLibReceipt.getIdFactory().createFromTwoInt(posId, receiptId);
				resultRow[0] = docId;
				resultRow[1] = (Date) rs[columnMap.get("OperationDate").getColumnNumber()];
				// A null docCounter becomes 0, and a null DocNr becomes an empty string.
				resultRow[2] = rs[columnMap.get("docCounter").getColumnNumber()] != null ? TNumbersFactory.createNumber(rs[columnMap.get("docCounter").getColumnNumber()].toString()).asInteger() : new Integer(0);

				resultRow[3] = rs[columnMap.get("DocNr").getColumnNumber()] != null ? rs[columnMap.get("DocNr").getColumnNumber()].toString() : "";
				resultRow[4] = TDbLibReceipt.getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(rs[columnMap.get("OperatorId").getColumnNumber()]));
				resultRow[5] = TNumbersFactory.createNumber(rs[columnMap.get("TotalToPay").getColumnNumber()].toString()).asBigDecimal();

				resultRow[6] = TDbLibDocument.receiptDescriptionRead(locDbRes, docId, getIdFactory(), false);

				// ExtType defaults to 0, and TaxPayerId to null, when their columns are null.
				int extType = 0;
				if (rs[columnMap.get("ExtType").getColumnNumber()] != null) {
					extType = TNumbersFactory.createNumber(rs[columnMap.get("ExtType").getColumnNumber()].toString()).asInt();
				}
				resultRow[8] = (Integer) extType;
				
				UdrIdentifier taxPayerId = null;
				if (rs[columnMap.get("TaxPayerId").getColumnNumber()] != null) {
					int tpId = TNumbersFactory.createNumber(rs[columnMap.get("TaxPayerId").getColumnNumber()].toString()).asInt();
					taxPayerId = getIdFactory().createFromInt(tpId);
				}
				resultRow[9] = taxPayerId;

				resultRow[10] = TDbLibDocument.receiptDescriptionRead(locDbRes, docId, getIdFactory(), false);

				ArrayList docKeyParamList = TSqlDbNamedFactory.createEmptyParamList();

				docKeyParamList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
				docKeyParamList.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
				
				//ReceiptCurrency and ReceiptPayment
				String dbSql = "select rc.CurrencyRate, rc.Total, rc.TotalInCurrency, rp.*" + " from ReceiptCurrency rc join ReceiptPayment rp on (rc.PosId=rp.PosId and rc.ReceiptId=rp.ReceiptId and rc.CurrencyId=rp.CurrencyId)" + " where rp.PosId=:dPosId and rp.ReceiptId=:dReceiptId" + " order by rp.CurrencyId, rp.PaymentFormId";

				// Groups payment lines by currency id. The first row of a currency supplies its
				// rate and totals; later rows only add payment lines.
				HashMap<String, CpInfo> cpMap = new HashMap<String, CpInfo>();

				//Read spreaded data
				UdrClosableIterator rcpIt;
				try {
					rcpIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, dbSql, docKeyParamList, null, false);
				} catch (ESqlDbException e) {
					throw new UdrException(e.getMessage(), e);
				} 
				while (rcpIt.next()) {
					UdrStruct cpRec = rcpIt.getCurrentValue();

					int cId = UdrFactory.getKeyIdAsInt(cpRec.getFieldObjectValue("CurrencyId"));
					int pfId = UdrFactory.getKeyIdAsInt(cpRec.getFieldObjectValue("PaymentFormId"));

					CpInfo cpRow = cpMap.get(Integer.toString(cId));
					if (cpRow == null) {
						cpRow = new CpInfo();
						cpRow.pfTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
						cpRow.CurrencyRate = TNumbersFactory.createNumber(cpRec.getFieldBigDecimalValue("CurrencyRate"));
						cpRow.Total = TNumbersFactory.createNumber(cpRec.getFieldBigDecimalValue("Total"));
						cpRow.TotalInCurrency = TNumbersFactory.createNumber(cpRec.getFieldBigDecimalValue("TotalInCurrency"));
						cpMap.put(Integer.toString(cId), cpRow);
					}

					TBasicUdrStruct rType = new TBasicUdrStruct();
					rType.addBigDecimalValue("Value", cpRec.getFieldBigDecimalValue("Value"));
					rType.addBigDecimalValue("ValueInCurrency", cpRec.getFieldBigDecimalValue("ValueInCurrency"));
					rType.addBigDecimalValue("Change", cpRec.getFieldBigDecimalValue("Change"));
					rType.addBigDecimalValue("ChangeInCurrency", cpRec.getFieldBigDecimalValue("ChangeInCurrency"));
					rType.addStringValue("Description", cpRec.getFieldStringValue("Description"));

					UdrStruct pfEl = pfMap.get(Integer.toString(pfId));
					// Lines whose payment form is missing from pfMap are dropped.
					if (pfEl != null) {
						rType.addStructValue("PaymentForm", pfEl);
						cpRow.pfTab.addElement(rType);
					}
				}
				rcpIt.close();

				TBaseUdrTable currTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				Set<String> cpKeys = cpMap.keySet();
				for (String ckey : cpKeys) {
					TBasicUdrStruct ciRec = new TBasicUdrStruct();

					UdrStruct cEl = currMap.get(ckey);

					// Currencies missing from currMap are dropped together with all their lines.
					// The table follows HashMap iteration order.
					if (cEl != null) {
						CpInfo cpRow = cpMap.get(ckey);

						ciRec.addStructValue("Currency", cEl);
						ciRec.addBigDecimalValue("CurrencyRate", cpRow.CurrencyRate.asBigDecimal());
						ciRec.addBigDecimalValue("Total", cpRow.Total.asBigDecimal());
						ciRec.addBigDecimalValue("TotalInCurrency", cpRow.TotalInCurrency.asBigDecimal());

						ciRec.addTableValue("PaymentForms", cpRow.pfTab);

						currTab.addElement(ciRec);
					}
				}

				resultRow[7] = currTab;

				return resultRow;

			} catch (Throwable e) {
				throw new UdrException(e.getMessage(), e);
			}
		}

		/**
		 * Per-currency accumulator: the rate and totals from ReceiptCurrency plus the list of
		 * payment lines.
		 */
		private class CpInfo {
			INumber Total, TotalInCurrency, CurrencyRate;
			TBaseUdrTable pfTab;
		}
	}

	
	/**
	 * Reads one receipt row by composite id and converts it with TPosDocPaymentById. The resource
	 * is released in finally when whenOwnedDbRes is true.
	 */
	public static UdrStruct receiptReadPosDocPaymentById(UdrIdentifier docId, ISqlDbResource dbRes, boolean whenOwnedDbRes) throws Exception {

		try {
			int[] keyIds = getIdFactory().getIntTabFromId(docId);

			//Read data from DB
			ArrayList dbParams = new ArrayList<>();
			dbParams.add(TSqlDbNamedFactory.createParam("dPosId", keyIds[0]));
			dbParams.add(TSqlDbNamedFactory.createParam("dReceiptId", keyIds[1]));

			return TSqlDbNamedFactory.readStructWithRowConv(dbRes, "SELECT * FROM Receipt WHERE PosId=:dPosId AND ReceiptId=:dReceiptId", dbParams, new TPosDocPaymentById(dbRes), "Błąd w funkcji TDbLibReceipt.receiptReadById", false);

		} finally {
			if (whenOwnedDbRes) {
				dbRes.release();
			}
		}
	}
	
	
	/**
	 * Returns the identifier of the active receipt with the highest ReceiptId for the pos and
	 * type, or a null identifier when none exists. The identifiers come from a freshly created
	 * factory.
	 */
	public static UdrIdentifier readLastReceiptId(int posId, int docType, ISqlDbResource dbRes, boolean whenOwnedDbRes) throws Exception {
		try {
			
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dDocType", docType));
			UdrClosableIterator udrIt =	TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, "SELECT ReceiptId FROM Receipt WHERE PosId = :dPosId AND Type = :dDocType AND IsActive = 1 ORDER BY Receipt.ReceiptId DESC", params, null, false);
			UdrIdentifier id = TUdrIdFactory.createIdFactory().createNullIdentifier(); 
			// Only the first row of the descending order is needed.
			if (udrIt.next()) {
				UdrStruct udrStruct = udrIt.getCurrentValue();
				id = TUdrIdFactory.createIdFactory().createFromTwoInt(posId, TNumbersFactory.createNumber(udrStruct.getFieldObjectValue("ReceiptId").toString()).asInt());
			}  
			udrIt.close();
			return id;
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (whenOwnedDbRes) {
				dbRes.release();
			}
		}
	}

		/**
		 * Turns one offline-transaction header into a flat row. For each row it runs a keyed query
		 * for the receipt's non-storno items, ordered by item id, and attaches them as the
		 * ReceiptItem table. Those item queries use the resource given at construction.
		 */
		static class TReadOfflineTransactionUdrRowConverter  implements UdrRowConverter {
			private ISqlDbResource dbRes=null;

			public TReadOfflineTransactionUdrRowConverter(ISqlDbResource dbRes) {
				this.dbRes = dbRes;
			}

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("ReceiptId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				map.put("PosId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
				map.put("Creation", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.DATE));
				map.put("Docnr", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
				map.put("TotalBrutto", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CustomerCard", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
				map.put("receipttransactionuuid", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.STRING));
				map.put("Receiptservicerequestid", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));
				map.put("ReceiptItem", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.TABLE));
				return map;
			}

			@Override
			public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
				
				Object[] rowValue = new Object[9];
				int receiptId = UdrFactory.getKeyIdAsInt(row[map.get("ReceiptId").getColumnNumber()]);
				int posId = UdrFactory.getKeyIdAsInt(row[map.get("PosId").getColumnNumber()]);
				rowValue[0] = receiptId;
				rowValue[1] = posId;
				rowValue[2] = (java.sql.Date) row[map.get("Creation").getColumnNumber()];
				rowValue[3] = row[map.get("DocNr").getColumnNumber()].toString();
				rowValue[4] = TNumbersFactory.createNumber(row[map.get("TotalBrutto").getColumnNumber()].toString()).asBigDecimal();
				// Missing card, transaction UUID or service request values become empty strings.
				rowValue[5] =  row[map.get("CustomerCard").getColumnNumber()] != null ? row[map.get("CustomerCard").getColumnNumber()].toString() : "";
				rowValue[6] =  row[map.get("Receipttransactionuuid").getColumnNumber()] != null ? row[map.get("Receipttransactionuuid").getColumnNumber()].toString() : "";
				rowValue[7] =  row[map.get("Receiptservicerequestid").getColumnNumber()] != null ? row[map.get("Receiptservicerequestid").getColumnNumber()].toString() : "";
				// non-storno items of the receipt, read as a nested table
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT ReceiptItem.ReceiptId,ReceiptItem.PosId,ReceiptItem.Quantity,ReceiptItem.totalbrutto,ReceiptItem.VatRate,ReceiptItem.Barcode,Product.Name,ProductGroup.Name as productGroupName  ");
				sb.append("FROM ReceiptItem "); 
				sb.append("JOIN Product ON (Product.ProductId=ReceiptItem.ProductId) ");
				sb.append("JOIN ProductGroup ON (Product.GroupId=ProductGroup.GroupId) ");
				sb.append("WHERE ReceiptItem.ReceiptId =:dReceiptId AND ReceiptItem.PosId=:dPosId AND ReceiptItem.IsStorno = 0 ");
				sb.append("ORDER BY ReceiptItem.ReceiptItemId ");
				
				String sqlStmt = sb.toString();
				ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
				sqlParams.add(TSqlDbNamedFactory.createParam("dPosId", posId));
				sqlParams.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));

				
				TBaseUdrTable itemsTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				UdrClosableIterator iter = null;
				// The item cursor is closed in finally even when reading fails, and the SQL
				// failure becomes a UdrException.
				try {
					iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sqlStmt, sqlParams, null, false);
					while(iter.next()){
						itemsTable.addElement(iter.getCurrentValue());
					}
				} catch (ESqlDbException e) {
					throw new UdrException(e.getMessage());
				}
				finally{
					if(iter!=null)
						iter.close();
				}
				rowValue[8] = itemsTable;
				return rowValue;
			}
		}
		
		/**
		 * Copies the payment form and currency ids as integers and the two net amounts as
		 * BigDecimal.
		 */
		private static class ReceiptPaymentItemsRowConverter implements UdrRowConverter {

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("PaymentFormId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				map.put("CurrencyId", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
				map.put("Value", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
				map.put("ValueInCurrency", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
				return map;
			}

			@Override
			public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
				Object[] rowValue = new Object[4];
				rowValue[0] = UdrFactory.getKeyIdAsInt(row[map.get("PaymentFormId").getColumnNumber()]);
				rowValue[1] = UdrFactory.getKeyIdAsInt(row[map.get("CurrencyId").getColumnNumber()]);
				rowValue[2] = TNumbersFactory.createNumber((BigDecimal) row[map.get("Value").getColumnNumber()]).asBigDecimal();
				rowValue[3] = TNumbersFactory.createNumber((BigDecimal) row[map.get("ValueInCurrency").getColumnNumber()]).asBigDecimal();

				return rowValue;
			}
		}
		
		/**
		 * Merges consecutive lines of one product and price into one row, with sale and return
		 * totals kept apart.
		 */
		private static class SellDataByProductsVerticalConverter implements UdrVerticalConverter {

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				
				map.put("QuantityPlus", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
				map.put("QuantityMinus", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalBruttoPlus", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalBruttoMinus", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalNettoPlus", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalNettoMinus", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
				map.put("VatRate", TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
				return map;
			}

			/**
			 * Sums sales and returns separately over the group: lines with IsReturn 1 go to the
			 * Minus totals, all others to the Plus totals. Example: a sale of 3 at 30 and a return
			 * of 1 at 10 give QuantityPlus 3, QuantityMinus 1, TotalBruttoPlus 30 and
			 * TotalBruttoMinus 10.
			 */
			@Override
			public Object[] convertRowList(UdrRowConverter.UdrColumnMap map,
					ArrayList<Object[]> rowList) throws UdrException {
				Object[] rowValue = new Object[8];
				rowValue[0] = UdrFactory.getKeyIdAsInt(rowList.get(0)[map.get("ProductId").getColumnNumber()]);
				INumber quantityPlusSumer = TNumbersFactory.createNumber(0.0);
				INumber quantityMinusSumer = TNumbersFactory.createNumber(0.0);
				INumber totalBruttoPlusSumer = TNumbersFactory.createNumber(0.0);
				INumber totalBruttoMinusSumer = TNumbersFactory.createNumber(0.0);
				INumber totalNettoPlusSumer = TNumbersFactory.createNumber(0.0);
				INumber totalNettoMinusSumer = TNumbersFactory.createNumber(0.0);
				INumber quantity = null;
				INumber totalBrutto = null;
				INumber totalNetto= null;
				for (int i = 0; i < rowList.size(); i++) {
					quantity = TNumbersFactory.createNumber((BigDecimal) rowList.get(i)[map.get("Quantity").getColumnNumber()]);
					totalBrutto = TNumbersFactory.createNumber((BigDecimal) rowList.get(i)[map.get("TotalBrutto").getColumnNumber()]);
					totalNetto = TNumbersFactory.createNumber((BigDecimal) rowList.get(i)[map.get("TotalNetto").getColumnNumber()]);
					if(((Integer)rowList.get(i)[map.get("IsReturn").getColumnNumber()]).intValue()==1){
						quantityMinusSumer = quantityMinusSumer.add(quantity);
						totalBruttoMinusSumer = totalBruttoMinusSumer.add(totalBrutto);
						totalNettoMinusSumer  = totalNettoMinusSumer.add(totalNetto);
					}
					else{
						quantityPlusSumer = quantityPlusSumer.add(quantity);
						totalBruttoPlusSumer = totalBruttoPlusSumer.add(totalBrutto);
						totalNettoPlusSumer  = totalNettoPlusSumer.add(totalNetto);
					}
				}
				// VatRate is taken from the first line only. Lines of one product at a different
				// rate but the same price stay merged.
				INumber vatRate = TNumbersFactory.createNumber((BigDecimal) rowList.get(0)[map.get("VatRate").getColumnNumber()]);
				rowValue[1] = quantityPlusSumer.asBigDecimal();
				rowValue[2] = quantityMinusSumer.asBigDecimal();
				rowValue[3] = totalBruttoPlusSumer.asBigDecimal();
				rowValue[4] = totalBruttoMinusSumer.asBigDecimal();
				rowValue[5] = totalNettoPlusSumer.asBigDecimal();
				rowValue[6] = totalNettoMinusSumer.asBigDecimal();
				rowValue[7] = vatRate.asBigDecimal();
				return rowValue;
			}

			/**
			 * A new output row starts when the product changes or when the sell price differs
			 * after rounding to two decimals. Prices 3.331 and 3.334 both round to 3.33 and stay
			 * in one row.
			 */
			@Override
			public boolean isNewRow( UdrRowConverter.UdrColumnMap map, Object[] prevRow, Object[] currentRow) {
				if(UdrFactory.getKeyIdAsInt(prevRow[map.get("ProductId").getColumnNumber()]) != UdrFactory.getKeyIdAsInt(currentRow[map.get("ProductId").getColumnNumber()]))
					return true;
				INumber prevPrice = TNumbersFactory.createNumber((BigDecimal) prevRow[map.get("SellPrice").getColumnNumber()]);
				INumber currentPrice = TNumbersFactory.createNumber((BigDecimal) currentRow[map.get("SellPrice").getColumnNumber()]);
				if(prevPrice.round(2).compareTo(currentPrice.round(2))!=0)
					return true;
				return false;
			}
		}
		
		/**
		 * Produces one output row per line. Quantity and totals become negative for return lines,
		 * and the net base price is derived from the gross base price and the VAT rate.
		 */
		private static class SellForReceiptItemRowConverter implements UdrRowConverter {

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				
				map.put("Quantity", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalNetto", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalBrutto", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
				map.put("BasePriceBrutto", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
				map.put("BasePriceNetto", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OperationDate", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
				map.put("DocCounter", TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));
				return map;
			}

			@Override
			public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row)throws UdrException {
				Object[] rowValue = new Object[8];
				rowValue[0] = UdrFactory.getKeyIdAsInt(row[map.get("ProductId").getColumnNumber()]);
				// new BigDecimal(0.0) is zero, so each sumer ends up holding the signed value of
				// this single line.
				BigDecimal quantitySumer = new BigDecimal(0.0);
				BigDecimal totalNettoSumer = new BigDecimal(0.0);
				BigDecimal totalBruttoSumer = new BigDecimal(0.0);
				if(((Integer)row[map.get("IsReturn").getColumnNumber()]).intValue()==1){
					quantitySumer = quantitySumer.subtract((BigDecimal) row[map.get("Quantity").getColumnNumber()]);
					totalBruttoSumer = totalBruttoSumer.subtract((BigDecimal) row[map.get("TotalBrutto").getColumnNumber()]);
					totalNettoSumer  = totalNettoSumer.subtract((BigDecimal) row[map.get("TotalNetto").getColumnNumber()]);
				}
				else{
					quantitySumer = quantitySumer.add((BigDecimal) row[map.get("Quantity").getColumnNumber()]);
					totalBruttoSumer = totalBruttoSumer.add((BigDecimal) row[map.get("TotalBrutto").getColumnNumber()]);
					totalNettoSumer  = totalNettoSumer.add((BigDecimal) row[map.get("TotalNetto").getColumnNumber()]);
				}
				rowValue[1] = quantitySumer;
				rowValue[2] = totalNettoSumer;
				rowValue[3] = totalBruttoSumer;
				rowValue[4] = (BigDecimal) row[map.get("BasePrice").getColumnNumber()];
				
				//obliczanie ceny netto
				IVatRate vatRate = TRetailVatRateFactory.createVatRate();
				try {
					BigDecimal vatRateValue = (BigDecimal) row[map.get("VatRate").getColumnNumber()];
					// A negative stored VAT rate marks a tax-free line; otherwise the rate value
					// is set numerically. If the rate object rejects the value, the trace is
					// printed and BasePriceNetto stays null.
					if(vatRateValue.compareTo(BigDecimal.ZERO)<0)
						vatRate.setTaxFree(true);
					else vatRate.setNumericValue(TNumbersFactory.createNumber(vatRateValue));
					rowValue[5] = vatRate.computeNettoFrom(TNumbersFactory.createNumber((BigDecimal) rowValue[4])).asBigDecimal();
				} catch (VatRateInvalidParameterException e) {
					e.printStackTrace();
				}
				rowValue[6] = (java.sql.Date) row[map.get("OperationDate").getColumnNumber()];
				rowValue[7] = (Integer)row[map.get("DocCounter").getColumnNumber()];
				return rowValue;
			}
		}
		/**
		 * Copies quantity, dates and the DocItemExt values of one move line. The net and gross
		 * totals are output as zero, and the base price slots stay null.
		 */
		private static class ProductToProductMoveForReceiptItemRowConverter implements UdrRowConverter {

			@Override
			public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
				UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();
				map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
				map.put("Quantity", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalNetto", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
				map.put("TotalBrutto", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
				map.put("BasePriceBrutto", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
				map.put("BasePriceNetto", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OperationDate", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
				map.put("DocCounter", TSqlDbNamedFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));
				map.put("OriginalQuantity", TSqlDbNamedFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CorrectedTotalRetailBrutto", TSqlDbNamedFactory.createColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CorrectedTotalRetailNetto", TSqlDbNamedFactory.createColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CorrectedTotalPurchaseBrutto", TSqlDbNamedFactory.createColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
				map.put("CorrectedTotalPurchaseNetto", TSqlDbNamedFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OriginalTotalRetailBrutto", TSqlDbNamedFactory.createColumnMapItem(13, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OriginalTotalRetailNetto", TSqlDbNamedFactory.createColumnMapItem(14, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OriginalTotalPurchaseBrutto", TSqlDbNamedFactory.createColumnMapItem(15, UdrStruct.FieldType.BIGDECIMAL));
				map.put("OriginalTotalPurchaseNetto", TSqlDbNamedFactory.createColumnMapItem(16, UdrStruct.FieldType.BIGDECIMAL));
				map.put("ReceiptId", TSqlDbFactory.createColumnMapItem(17, UdrStruct.FieldType.IDENTIFIER));
				map.put("PosGroupId", TSqlDbFactory.createColumnMapItem(18, UdrStruct.FieldType.IDENTIFIER));
				map.put("Id", TSqlDbFactory.createColumnMapItem(19, UdrStruct.FieldType.IDENTIFIER));
				return map;
			}

			@Override
			public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row)throws UdrException {
				Object[] rowValue = new Object[20];
				rowValue[0] = UdrFactory.getKeyIdAsInt(row[map.get("ProductId").getColumnNumber()]);
				BigDecimal quantitySumer = new BigDecimal(0.0);
				BigDecimal totalNettoSumer = new BigDecimal(0.0);
				BigDecimal totalBruttoSumer = new BigDecimal(0.0);

				quantitySumer = quantitySumer.add((BigDecimal) row[map.get("Quantity").getColumnNumber()]);

 				rowValue[1] = quantitySumer;
				rowValue[2] = totalNettoSumer;
				rowValue[3] = totalBruttoSumer;
				rowValue[6] = (java.sql.Date) row[map.get("OperationDate").getColumnNumber()];
				rowValue[7] = (Integer)row[map.get("DocCounter").getColumnNumber()];
				rowValue[8] = (BigDecimal) row[map.get("OriginalQuantity").getColumnNumber()];
				rowValue[9] = (BigDecimal) row[map.get("CorrectedTotalRetailBrutto").getColumnNumber()];
				rowValue[10] = (BigDecimal) row[map.get("CorrectedTotalRetailNetto").getColumnNumber()];
				rowValue[11] = (BigDecimal) row[map.get("CorrectedTotalPurchaseBrutto").getColumnNumber()];
				rowValue[12] = (BigDecimal) row[map.get("CorrectedTotalPurchaseNetto").getColumnNumber()];
				rowValue[13] = (BigDecimal) row[map.get("OriginalTotalRetailBrutto").getColumnNumber()];
				rowValue[14] = (BigDecimal) row[map.get("OriginalTotalRetailNetto").getColumnNumber()];
				rowValue[15] = (BigDecimal) row[map.get("OriginalTotalPurchaseBrutto").getColumnNumber()];
				rowValue[16] = (BigDecimal) row[map.get("OriginalTotalPurchaseNetto").getColumnNumber()];
				
				// Identifiers are built only when the query supplied ReceiptId, PosGroupId and
				// PosId, as readOrderedProductToProductMoveData does. Id combines the receipt, pos
				// and pos group numbers in that order.
				if(map.containsKey("ReceiptId") && map.containsKey("PosGroupId") && map.containsKey("PosId")){
					rowValue[17] = getIdFactory().createFromInt(TNumbersFactory.createNumber(row[map.get("ReceiptId").getColumnNumber()].toString()).asInteger());
					rowValue[18] = getIdFactory().createFromInt(TNumbersFactory.createNumber(row[map.get("PosGroupId").getColumnNumber()].toString()).asInteger());
					Integer receiptId = TNumbersFactory.createNumber(row[map.get("ReceiptId").getColumnNumber()].toString()).asInteger();
					Integer PosId = TNumbersFactory.createNumber(row[map.get("PosId").getColumnNumber()].toString()).asInteger();
					Integer posGroupId = TNumbersFactory.createNumber(row[map.get("PosGroupId").getColumnNumber()].toString()).asInteger();
					rowValue[19] = getIdFactory().createFromIntTab(new int[]{receiptId,PosId,posGroupId});
				}
				return rowValue;
			}
		}

	/**
	 * Sums all consecutive move lines of one product, including the DocItemExt original and
	 * corrected values. The net and gross totals are emitted as zero.
	 */
	private static class ProductToProductMoveForReceiptItemVerticalConverter implements
			UdrVerticalConverter {

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(
				UdrRowConverter.UdrColumnMap inputMap) {
			UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();

			map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.INTEGER));
			map.put("Quantity", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.BIGDECIMAL));
			map.put("TotalNetto", TSqlDbNamedFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
			map.put("TotalBrutto", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.BIGDECIMAL));
			map.put("BasePriceBrutto",
					TSqlDbNamedFactory.createColumnMapItem(4, FieldType.BIGDECIMAL));
			map.put("BasePriceNetto",
					TSqlDbNamedFactory.createColumnMapItem(5, FieldType.BIGDECIMAL));

			map.put("OriginalQuantity",
					TSqlDbNamedFactory.createColumnMapItem(6, FieldType.BIGDECIMAL));
			map.put("CorrectedTotalRetailBrutto",
					TSqlDbNamedFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
			map.put("CorrectedTotalRetailNetto",
					TSqlDbNamedFactory.createColumnMapItem(8, FieldType.BIGDECIMAL));
			map.put("CorrectedTotalPurchaseBrutto",
					TSqlDbNamedFactory.createColumnMapItem(9, FieldType.BIGDECIMAL));
			map.put("CorrectedTotalPurchaseNetto",
					TSqlDbNamedFactory.createColumnMapItem(10, FieldType.BIGDECIMAL));

			map.put("OriginalTotalRetailBrutto",
					TSqlDbNamedFactory.createColumnMapItem(11, FieldType.BIGDECIMAL));
			map.put("OriginalTotalRetailNetto",
					TSqlDbNamedFactory.createColumnMapItem(12, FieldType.BIGDECIMAL));
			map.put("OriginalTotalPurchaseBrutto",
					TSqlDbNamedFactory.createColumnMapItem(13, FieldType.BIGDECIMAL));
			map.put("OriginalTotalPurchaseNetto",
					TSqlDbNamedFactory.createColumnMapItem(14, FieldType.BIGDECIMAL));

			return map;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap inputMap,
				ArrayList<Object[]> inputRowList) throws UdrException {
			Object[] ret = new Object[15];

			ret[0] = UdrFactory
					.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("ProductId").getColumnNumber()]);

			BigDecimal quantity = new BigDecimal(0);
			BigDecimal totalNetto = new BigDecimal(0);
			BigDecimal totalBrutto = new BigDecimal(0);

			BigDecimal originalQuantity = new BigDecimal(0);
			BigDecimal correctedRetailBrutto = new BigDecimal(0);
			BigDecimal correctedRetailNetto = new BigDecimal(0);
			BigDecimal correctedPurchaseBrutto = new BigDecimal(0);
			BigDecimal correctedPurchaseNetto = new BigDecimal(0);

			BigDecimal originalRetailBrutto = new BigDecimal(0);
			BigDecimal originalRetailNetto = new BigDecimal(0);
			BigDecimal originalPurchaseBrutto = new BigDecimal(0);
			BigDecimal originalPurchaseNetto = new BigDecimal(0);

			for (int i = 0; i < inputRowList.size(); i++) {
				quantity = quantity.add((BigDecimal) inputRowList.get(i)[inputMap.get("Quantity")
						.getColumnNumber()]);

				originalQuantity = originalQuantity
						.add((BigDecimal) inputRowList.get(i)[inputMap.get("OriginalQuantity")
								.getColumnNumber()]);
				correctedRetailBrutto = correctedRetailBrutto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"CorrectedTotalRetailBrutto").getColumnNumber()]);
				correctedRetailNetto = correctedRetailNetto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"CorrectedTotalRetailNetto").getColumnNumber()]);
				correctedPurchaseBrutto = correctedPurchaseBrutto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"CorrectedTotalPurchaseBrutto").getColumnNumber()]);
				correctedPurchaseNetto = correctedPurchaseNetto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"CorrectedTotalPurchaseNetto").getColumnNumber()]);

				originalRetailBrutto = originalRetailBrutto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get("OriginalTotalRetailBrutto")
								.getColumnNumber()]);
				originalRetailNetto = originalRetailNetto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get("OriginalTotalRetailNetto")
								.getColumnNumber()]);
				originalPurchaseBrutto = originalPurchaseBrutto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"OriginalTotalPurchaseBrutto").getColumnNumber()]);
				originalPurchaseNetto = originalPurchaseNetto
						.add((BigDecimal) inputRowList.get(i)[inputMap.get(
								"OriginalTotalPurchaseNetto").getColumnNumber()]);
			}

			ret[1] = quantity;
			ret[2] = totalNetto;
			ret[3] = totalBrutto;

			ret[6] = originalQuantity;
			ret[7] = correctedRetailBrutto;
			ret[8] = correctedRetailNetto;
			ret[9] = correctedPurchaseBrutto;
			ret[10] = correctedPurchaseNetto;

			ret[11] = originalRetailBrutto;
			ret[12] = originalRetailNetto;
			ret[13] = originalPurchaseBrutto;
			ret[14] = originalPurchaseNetto;

			return ret;
		}

		/**
		 * Only a change of product starts a new group, so rows that differ in return flag, base
		 * price or VAT rate are merged.
		 */
		public boolean isNewRow(UdrColumnMap map, Object[] row, Object[] iterableRowBuf) {
			// ProductId
			UdrColumnMapItem i = map.get("ProductId");

			if (UdrFactory.getKeyIdAsInt(row[i.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(iterableRowBuf[i.getColumnNumber()])) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Merges consecutive grouped sales rows of one product and subtracts return rows. Example: a
	 * sale of 5 at 50.00 and a return of 1 at 10.00 give quantity 4 and gross 40.00. The base
	 * price and VAT rate come from the first row, and BasePriceNetto stays null if the rate object
	 * rejects the value.
	 */
	private static class SellForReceiptItemVerticalConverter implements
			UdrVerticalConverter {

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(
				UdrRowConverter.UdrColumnMap inputMap) {
			UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();

			map.put("ProductId", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.INTEGER));
			map.put("Quantity", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.BIGDECIMAL));
			map.put("TotalNetto", TSqlDbNamedFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
			map.put("TotalBrutto", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.BIGDECIMAL));
			map.put("BasePriceBrutto",
					TSqlDbNamedFactory.createColumnMapItem(4, FieldType.BIGDECIMAL));
			map.put("BasePriceNetto",
					TSqlDbNamedFactory.createColumnMapItem(5, FieldType.BIGDECIMAL));

			return map;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap inputMap,
				ArrayList<Object[]> inputRowList) throws UdrException {
			Object[] ret = new Object[6];

			ret[0] = UdrFactory
					.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("ProductId").getColumnNumber()]);

			BigDecimal quantity = new BigDecimal(0);
			BigDecimal totalNetto = new BigDecimal(0);
			BigDecimal totalBrutto = new BigDecimal(0);

			for (int i = 0; i < inputRowList.size(); i++) {
				if ((Integer) inputRowList.get(i)[inputMap.get("IsReturn").getColumnNumber()] == 1) {
					quantity = quantity.subtract((BigDecimal) inputRowList.get(i)[inputMap.get("Quantity")
							.getColumnNumber()]);
					totalNetto = totalNetto.subtract((BigDecimal) inputRowList.get(i)[inputMap.get(
							"TotalNetto").getColumnNumber()]);
					totalBrutto = totalBrutto.subtract((BigDecimal) inputRowList.get(i)[inputMap.get(
							"TotalBrutto").getColumnNumber()]);
				} else {
					quantity = quantity.add((BigDecimal) inputRowList.get(i)[inputMap.get("Quantity")
							.getColumnNumber()]);
					totalNetto = totalNetto.add((BigDecimal) inputRowList.get(i)[inputMap.get(
							"TotalNetto").getColumnNumber()]);
					totalBrutto = totalBrutto.add((BigDecimal) inputRowList.get(i)[inputMap.get(
							"TotalBrutto").getColumnNumber()]);
				}
			}

			ret[1] = quantity;
			ret[2] = totalNetto;
			ret[3] = totalBrutto;

			ret[4] = (BigDecimal) inputRowList.get(0)[inputMap.get("BasePrice").getColumnNumber()];

			IVatRate vr = TRetailVatRateFactory.createVatRate();
			try {
				BigDecimal vatRateValue = (BigDecimal) inputRowList.get(0)[inputMap
						.get("VatRate").getColumnNumber()];
				if (vatRateValue.compareTo(BigDecimal.ZERO) < 0)
					vr.setTaxFree(true);
				else
					vr.setNumericValue(TNumbersFactory.createNumber(vatRateValue));

				ret[5] = (vr.computeNettoFrom(TNumbersFactory.createNumber((BigDecimal) ret[4])))
						.asBigDecimal();
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}

			return ret;
		}

		public boolean isNewRow(UdrColumnMap map, Object[] row, Object[] iterableRowBuf) {
			// ProductId
			UdrColumnMapItem i = map.get("ProductId");

			if (UdrFactory.getKeyIdAsInt(row[i.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(iterableRowBuf[i.getColumnNumber()])) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Groups the joined item rows by PosId and ReceiptId into one receipt row with a
	 * ProductsTable. When requested, it also builds a PaymentFormsTable with a separate query on
	 * the stored resource.
	 */
	private static class ReceiptByDateAndTypeVerticalConverter implements
			UdrVerticalConverter {
		private ISqlDbResource dbRes = null;
		private boolean readReceiptPayment = false;

		public ReceiptByDateAndTypeVerticalConverter(ISqlDbResource _dbRes,
				boolean _readReceiptPayment) {
			dbRes = _dbRes;
			readReceiptPayment = _readReceiptPayment;
		}

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(
				UdrRowConverter.UdrColumnMap inputMap) {
			UdrRowConverter.UdrColumnMap map = UdrFactory.createColumnMap();

			map.put("PosId", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.INTEGER));
			map.put("ReceiptId", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.INTEGER));
			map.put("OperatorId", TSqlDbNamedFactory.createColumnMapItem(2, FieldType.INTEGER));
			map.put("DocNr", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.STRING));
			map.put("Type", TSqlDbNamedFactory.createColumnMapItem(4, FieldType.INTEGER));
			map.put("OperationDate", TSqlDbNamedFactory.createColumnMapItem(5, FieldType.DATE));

			map.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(6, FieldType.STRING));

			map.put("ProductsTable", TSqlDbNamedFactory.createColumnMapItem(7, FieldType.TABLE));

			map.put("PaymentFormsTable",
					TSqlDbNamedFactory.createColumnMapItem(8, FieldType.TABLE));

			return map;
		}

		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap inputMap,
				ArrayList<Object[]> inputRowList) throws UdrException {
			Object[] ret = new Object[9];

			Integer posId = UdrFactory
					.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("PosId").getColumnNumber()]);
			Integer receiptId = UdrFactory
					.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("ReceiptId").getColumnNumber()]);

			ret[0] = posId;
			ret[1] = receiptId;
			// A null OperatorId stays null. DocNr must be present, because toString is called on
			// it.
			if (inputRowList.get(0)[inputMap.get("OperatorId").getColumnNumber()] != null)
				ret[2] = UdrFactory.getKeyIdAsInt(inputRowList.get(0)[inputMap.get("OperatorId")
						.getColumnNumber()]);
			else
				ret[2] = null;
			ret[3] = inputRowList.get(0)[inputMap.get("DocNr").getColumnNumber()].toString();
			ret[4] = (Integer) inputRowList.get(0)[inputMap.get("ReceiptType").getColumnNumber()];
			ret[5] = (Date) inputRowList.get(0)[inputMap.get("OperationDate").getColumnNumber()];

			if (inputRowList.get(0)[inputMap.get("ExternalId").getColumnNumber()] != null)
				ret[6] = (String) inputRowList.get(0)[inputMap.get("ExternalId").getColumnNumber()];
			else
				ret[6] = null;

			// tabela produktów
			TBaseUdrTable products = new TBaseUdrTable(FieldType.STRUCT);

			// Rows with a null ProductId, which the left join produces for receipts without items,
			// add no product entry.
			for (int i = 0; i < inputRowList.size(); i++) {

				TBasicUdrStruct struct = new TBasicUdrStruct();
				if (inputRowList.get(i)[inputMap.get("ProductId").getColumnNumber()] != null) {

					struct.addIntegerValue("ProductId", UdrFactory.getKeyIdAsInt(inputRowList.get(i)[inputMap
							.get("ProductId").getColumnNumber()]));
					struct.addBigDecimalValue("TotalBrutto",
							(BigDecimal) inputRowList.get(i)[inputMap.get("TotalBrutto")
									.getColumnNumber()]);
					struct.addBigDecimalValue("Quantity",
							(BigDecimal) inputRowList.get(i)[inputMap.get("Quantity")
									.getColumnNumber()]);
					struct.addBigDecimalValue("VatRate",
							(BigDecimal) inputRowList.get(i)[inputMap.get("VatRate").getColumnNumber()]);

					products.addElement(struct);
				}
			}
			ret[7] = products;

			// tabela form platnosci
			TBaseUdrTable payments = new TBaseUdrTable(FieldType.STRUCT);

			// Payments are read per receipt only when the flag was set; otherwise an empty table
			// is returned. The payment cursor is closed in finally.
			if (readReceiptPayment == true) {
				String sqlStr = "SELECT PaymentFormId, Value FROM ReceiptPayment "
						+ "WHERE PosId = :posId AND ReceiptId = :receiptId";

				ArrayList params = new ArrayList();
				params.add(TSqlDbNamedFactory.createParam("posId", posId));
				params.add(TSqlDbNamedFactory.createParam("receiptId", receiptId));

				UdrClosableIterator iterator = null;
				try {
					iterator = TSqlDbNamedFactory.readIteratorWithVertConv(dbRes, sqlStr, params,
							null, false);
				} catch (ESqlDbException e) {
					throw new UdrException("Błąd podczas odczytu form płatności dokumentu: "
							+ e.getMessage(), e);
				}
				if (iterator != null) {
					try {
						while (iterator.next()) {
							UdrStruct outputRow = iterator.getCurrentValue();

							TBasicUdrStruct struct = new TBasicUdrStruct();

							struct.addIntegerValue("PaymentFormId",
									outputRow.getFieldIntegerValue("PaymentFormId"));
							struct.addBigDecimalValue("PaymentFormValue",
									outputRow.getFieldBigDecimalValue("Value"));
							payments.addElement(struct);
						}
					} finally {
						iterator.close();
					}
				}
			}
			ret[8] = payments;

			return ret;
		}

		/**
		 * A new receipt starts when either PosId or ReceiptId changes, which is why the query
		 * orders by both.
		 */
		public boolean isNewRow(UdrColumnMap map, Object[] row, Object[] iterableRowBuf) {
			// PosId
			UdrColumnMapItem i = map.get("PosId");
			if (UdrFactory.getKeyIdAsInt(row[i.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(iterableRowBuf[i.getColumnNumber()])) {
				return true;
			}

			// ReceiptId
			i = map.get("ReceiptId");
			if (UdrFactory.getKeyIdAsInt(row[i.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(iterableRowBuf[i.getColumnNumber()])) {
				return true;
			}

			return false;
		}

	}

	// *******************************************************************
	// ***** Konwertery ***************************************
	// *******************************************************************

	private static class ReceiptPaymentConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
			UdrColumnMap outputMap = UdrFactory.createColumnMap();

			// ustawia odpowiednie pozycje nowych kolumn
			outputMap.put("PaymentFormId",
					TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			outputMap.put("CurrencyId",
					TSqlDbNamedFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
			outputMap.put("ReceiptId",
					TSqlDbNamedFactory.createColumnMapItem(2, FieldType.IDENTIFIER));
			outputMap.put("Value", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.BIGDECIMAL));
			outputMap.put("ValueInCurrency",
					TSqlDbNamedFactory.createColumnMapItem(4, FieldType.BIGDECIMAL));
			outputMap.put("Change", TSqlDbNamedFactory.createColumnMapItem(5, FieldType.BIGDECIMAL));
			outputMap.put("ChangeInCurrency",
					TSqlDbNamedFactory.createColumnMapItem(6, FieldType.BIGDECIMAL));
			outputMap.put("Description",
					TSqlDbNamedFactory.createColumnMapItem(7, FieldType.STRING));

			return outputMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap inputMap, Object[] inputRow) throws UdrException {
			Object[] outputRow = new Object[8];

			// Builds three identifiers from the row with the installed factory field: payment
			// form, currency, and the composite (pos, receipt) key stored as ReceiptId. The
			// amounts and the description are copied as they are.
			outputRow[0] = locIdFactory.createFromInt(UdrFactory
					.getKeyIdAsInt(inputRow[inputMap.get("PaymentFormId").getColumnNumber()]));
			outputRow[1] = locIdFactory.createFromInt(UdrFactory
					.getKeyIdAsInt(inputRow[inputMap.get("CurrencyId").getColumnNumber()]));
			int[] ids = new int[] {
					UdrFactory.getKeyIdAsInt(inputRow[inputMap.get("PosId").getColumnNumber()]),
					UdrFactory.getKeyIdAsInt(inputRow[inputMap.get("ReceiptId").getColumnNumber()]) };
			outputRow[2] = locIdFactory.createFromIntTab(ids);

			outputRow[3] = (BigDecimal) inputRow[inputMap.get("Value").getColumnNumber()];
			outputRow[4] = (BigDecimal) inputRow[inputMap.get("ValueInCurrency").getColumnNumber()];
			outputRow[5] = (BigDecimal) inputRow[inputMap.get("Change").getColumnNumber()];
			outputRow[6] = (BigDecimal) inputRow[inputMap.get("ChangeInCurrency").getColumnNumber()];
			outputRow[7] = (String) inputRow[inputMap.get("Description").getColumnNumber()];

			return outputRow;
		}
	}

	/**
	 * Combines PosId and ReceiptId into one identifier and keeps Creation unchanged.
	 */
	private static class DocumentListConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap inputMap) {
			UdrColumnMap outputMap = UdrFactory.createColumnMap();
			// ustawia odpowiednie pozycje nowych kolumn
			outputMap.put("ReceiptId",
					TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			outputMap.put("Creation", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.DATE));

			return outputMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap inputMap, Object[] inputRow) throws UdrException {
			Object[] outputRow = new Object[2];

			outputRow[0] = locIdFactory.createFromIntTab(new int[] {
					UdrFactory.getKeyIdAsInt(inputRow[inputMap.get("PosId").getColumnNumber()]),
					UdrFactory.getKeyIdAsInt(inputRow[inputMap.get("ReceiptId").getColumnNumber()]) });
			outputRow[1] = inputRow[inputMap.get("Creation").getColumnNumber()];

			return outputRow;
		}
	}

  private static class TReceiptListPosRowConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("receiptsTotal", createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("receiptCount", createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
      ret.put("receiptItemCount", createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      ret.put("maxDocTime", createColumnMapItem(3, UdrStruct.FieldType.DATE));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[4];

      Object val = row[cm.get("receiptsTotal").getColumnNumber()];
      // A null gross sum, which occurs when no receipt matched, becomes 0. The two counts are
      // parsed from text into int.
      ret[0] = val == null ? new BigDecimal(0) : val;
      ret[1] = TNumbersFactory.createNumber(row[cm.get("ReceiptCount").getColumnNumber()].toString()).asInt();
      ret[2] = TNumbersFactory.createNumber(row[cm.get("ReceiptItemCount").getColumnNumber()].toString()).asInt();
      ret[3] = row[cm.get("maxDocTime").getColumnNumber()];
      return ret;

    }
  }
  // Tabela pomocnicza: Wydane płatnosci bezgotówkowe na zmianie
  
  private static class TGroupedCurrencyPaymentFormInfoForShiftUdrRowConverter implements UdrRowConverter {
    /**
     * Uses its own freshly created factory for the currency and payment form identifiers.
     */
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TGroupedCurrencyPaymentFormInfoForShiftUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();

      ret.put("CurrencyId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      ret.put("CurrencyCode", createColumnMapItem(1, UdrStruct.FieldType.STRING));
      ret.put("CurrencyDefault", createColumnMapItem(2, UdrStruct.FieldType.INTEGER));

      ret.put("PaymentFormId", createColumnMapItem(3, UdrStruct.FieldType.IDENTIFIER));
      ret.put("PaymentFormName", createColumnMapItem(4, UdrStruct.FieldType.STRING));

      ret.put("Counter", createColumnMapItem(5, UdrStruct.FieldType.INTEGER));

      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[6];
      ret[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("CurrencyId").getColumnNumber()]));
      ret[1] = row[cm.get("CurrencyCode").getColumnNumber()];
      ret[2] = row[cm.get("CurrencyDefault").getColumnNumber()];
      ret[3] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("PaymentFormId").getColumnNumber()]));
      ret[4] = row[cm.get("PaymentFormName").getColumnNumber()];
      ret[5] = row[cm.get("Counter").getColumnNumber()];
      return ret;
    }
  }

  // Tabela pomocnicza: wiersze paragonów z grupowaniem na rabat i zwroty
  private static class TGroupedReceiptWithDiscountAndReturnDataUdrRowConverter implements UdrRowConverter {
    /**
     * Its own factory turns ReceiptId alone into an identifier, and a null customer card becomes
     * an empty string.
     */
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TGroupedReceiptWithDiscountAndReturnDataUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();

      ret.put("ReceiptId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      ret.put("CustomerCard", createColumnMapItem(1, UdrStruct.FieldType.STRING));
      ret.put("TotalDiscount", createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("ReceiptItemsCount", createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
      ret.put("ProductType", createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
      ret.put("IsReturn", createColumnMapItem(5, UdrStruct.FieldType.INTEGER));

      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[6];
      ret[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("ReceiptId").getColumnNumber()]));
      ret[1] = row[cm.get("CustomerCard").getColumnNumber()];
      if (ret[1]==null) 
        ret[1]="";
      ret[2] = row[cm.get("TotalDiscount").getColumnNumber()];
      ret[3] = row[cm.get("ReceiptItemsCount").getColumnNumber()];
      ret[4] = row[cm.get("ProductType").getColumnNumber()];
      ret[5] = row[cm.get("IsReturn").getColumnNumber()];
      return ret;
    }
  }

  /**
   * Combines PosId with the column named at construction into DocId. The column name passed here
   * must be the same one the query selects.
   */
  private static class TDocIdRowConverter implements UdrRowConverter {

    private String fieldName;

    TDocIdRowConverter(String fieldName) {
      this.fieldName = fieldName;
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("DocId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[1];
      ret[0]
          = getIdFactory().createFromTwoInt(
              TNumbersFactory.createNumber(row[cm.get("PosId").getColumnNumber()].toString()).asInt(),
              TNumbersFactory.createNumber(row[cm.get(fieldName).getColumnNumber()].toString()).asInt());
      return ret;
    }
  }

  /**
   * Produces one row per receipt and additional operator for the multi-cashier report. Rows
   * without an additional operator fall back to the receipt's own operator.
   */
  private static class TAddReceiptInfoUdrRowConverterToReaportSaleForMoreCashier implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TAddReceiptInfoUdrRowConverterToReaportSaleForMoreCashier() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("OperationDate", createColumnMapItem(0, UdrStruct.FieldType.DATE));
      ret.put("TotalBrutto", createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("OperatorId", createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      ret.put("OperatorName", createColumnMapItem(3, UdrStruct.FieldType.STRING));

      ret.put("ReceiptOperatorId", createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
      ret.put("OperatorMainFamilyName", createColumnMapItem(5, UdrStruct.FieldType.STRING));
      ret.put("OperatorMainFirstName", createColumnMapItem(6, UdrStruct.FieldType.STRING));
      ret.put("IsAdditionalOperator", createColumnMapItem(7, UdrStruct.FieldType.BOOLEAN));

      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[8];
      ret[0] = row[cm.get("OperationDate").getColumnNumber()];
      ret[1] = row[cm.get("TotalBrutto").getColumnNumber()];

      
      // Any exception while converting OperatorId switches the row to ReceiptOperatorId and sets
      // IsAdditionalOperator to false.
      try {
        ret[2] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("OperatorId").getColumnNumber()]));
        ret[7]=true;
      }
      catch (Exception e) {
        ret[2] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("ReceiptOperatorId").getColumnNumber()]));
        ret[7]=false;
      }

      // If either name is missing, the trim fails and OperatorName becomes null instead of
      // stopping the row.
      try {
        ret[3] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim() + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      }
      catch (Exception e) {
        ret[3]= null;
      }
      
      ret[4] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("ReceiptOperatorId").getColumnNumber()]));
      ret[5] = ((String) row[cm.get("OperatorMainFamilyName").getColumnNumber()]).trim();
      ret[6] = ((String) row[cm.get("OperatorMainFirstName").getColumnNumber()]).trim();
      return ret;
    }
  }

  /**
   * Copies date and gross, turns OperatorId into an identifier, and joins the trimmed family and
   * first names with one space.
   */
  private static class TAddReceiptInfoUdrRowConverter implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TAddReceiptInfoUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("OperationDate", createColumnMapItem(0, UdrStruct.FieldType.DATE));
      ret.put("TotalBrutto", createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("OperatorId", createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
      ret.put("OperatorName", createColumnMapItem(3, UdrStruct.FieldType.STRING));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[4];
      ret[0] = row[cm.get("OperationDate").getColumnNumber()];
      ret[1] = row[cm.get("TotalBrutto").getColumnNumber()];
      ret[2] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("OperatorId").getColumnNumber()]));
      ret[3] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim() + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      return ret;
    }
  }

  /**
   * CashierName is the trimmed family name, a space, then the trimmed first name. All other
   * columns are copied unchanged.
   */
  private static class TDiscountInfoFromReceiptUdrRowConverter implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TDiscountInfoFromReceiptUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("Type", createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      ret.put("TotalBrutto", createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("TotalDiscount", createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("Date", createColumnMapItem(3, UdrStruct.FieldType.DATE));
      ret.put("Card", createColumnMapItem(4, UdrStruct.FieldType.STRING));
      ret.put("PrinterStatus", createColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      ret.put("CashierName", createColumnMapItem(6, UdrStruct.FieldType.STRING));
      ret.put("ValueDiscount", createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("TotalBill", createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[9];
      ret[0] = row[cm.get("Type").getColumnNumber()];
      ret[1] = row[cm.get("TotalBrutto").getColumnNumber()];
      ret[2] = row[cm.get("TotalDiscount").getColumnNumber()];
      ret[3] = row[cm.get("Date").getColumnNumber()];
      ret[4] = row[cm.get("Card").getColumnNumber()];
      ret[5] = row[cm.get("PrinterStatus").getColumnNumber()];
      ret[6] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim() + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      ret[7] = row[cm.get("ValueDiscount").getColumnNumber()];
      ret[8] = row[cm.get("TotalBill").getColumnNumber()];
      return ret;
    }
  }
  // Tabela pomocnicza: Zmiany kasjera i sesje
  private static class TCashierShiftsWithSessionsUdrRowConverter implements UdrRowConverter {

    /**
     * One row per session. The operator and pos group ids become identifiers from this converter's
     * own factory.
     */
    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TCashierShiftsWithSessionsUdrRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("OperatorId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      ret.put("ShiftStart", createColumnMapItem(1, UdrStruct.FieldType.DATE));
      ret.put("ShiftStop", createColumnMapItem(2, UdrStruct.FieldType.DATE));
      ret.put("ShiftStatus", createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
      ret.put("Logon", createColumnMapItem(4, UdrStruct.FieldType.DATE));
      ret.put("Logoff", createColumnMapItem(5, UdrStruct.FieldType.DATE));
      ret.put("OperatorName", createColumnMapItem(6, UdrStruct.FieldType.STRING));
      ret.put("PosGroupId", createColumnMapItem(7, UdrStruct.FieldType.IDENTIFIER));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[8];
      ret[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("OperatorId").getColumnNumber()]));
      ret[1] = row[cm.get("ShiftStart").getColumnNumber()];
      ret[2] = row[cm.get("ShiftStop").getColumnNumber()];
      ret[3] = row[cm.get("ShiftStatus").getColumnNumber()];
      ret[4] = row[cm.get("Logon").getColumnNumber()];
      ret[5] = row[cm.get("Logoff").getColumnNumber()];
      ret[6] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim() + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      ret[7] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("PosGroupId").getColumnNumber()]));
      return ret;
    }
  }

  /**
   * Name falls back to an empty string. FamilyName is built from the trimmed family name, a space
   * and the trimmed first name, each part added only when present.
   */
  private static class TAllOperatorsRowConverter implements UdrRowConverter {

    IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    TAllOperatorsRowConverter() {
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("OperatorId", createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      ret.put("Name", createColumnMapItem(1, UdrStruct.FieldType.STRING));
      ret.put("IsActive", createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      ret.put("Type", createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
      ret.put("FamilyName", createColumnMapItem(4, UdrStruct.FieldType.STRING));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[5];

      ret[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[cm.get("OperatorId").getColumnNumber()]));
      ret[1] = row[cm.get("Name").getColumnNumber()] != null ? row[cm.get("Name").getColumnNumber()] : "";
      ret[2] = row[cm.get("IsActive").getColumnNumber()];
      ret[3] = row[cm.get("Type").getColumnNumber()];
      ret[4] = "";

      if (cm.containsKey("FamilyName") && row[cm.get("FamilyName").getColumnNumber()] != null) {
        ret[4] = ((String) row[cm.get("FamilyName").getColumnNumber()]).trim();
      }

      if (cm.containsKey("FirstName") && row[cm.get("FirstName").getColumnNumber()] != null) {
        ret[4] = (String) ret[4] + " " + ((String) row[cm.get("FirstName").getColumnNumber()]).trim();
      }

      return ret;
    }

  }

  /**
   * IsPackage is true only for ProductType 1, and IsReturn only for value 1. The other columns are
   * copied.
   */
  private static class TReceiptItemsGroupedByVatRateUdrRowConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("VatRate", createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("IsPackage", createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
      ret.put("IsReturn", createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
      ret.put("Ilosc", createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("TotalBrutto", createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("TotalNetto", createColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[6];
      ret[0] = row[cm.get("VatRate").getColumnNumber()];
      ret[1] = (((Integer) row[cm.get("ProductType").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false));
      ret[2] = (((Integer) row[cm.get("IsReturn").getColumnNumber()]).intValue() == 1 ? new Boolean(true) : new Boolean(false));
      ret[3] = row[cm.get("Ilosc").getColumnNumber()];
      ret[4] = row[cm.get("TotalBrutto").getColumnNumber()];
      ret[5] = row[cm.get("TotalNetto").getColumnNumber()];
      return ret;
    }
  }

  /**
   * Copies rate, net, VAT and gross in the order of the column map.
   */
  private static class TGroupedReceiptVatUdrRowConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrRowConverter.UdrColumnMap ret = UdrFactory.createColumnMap();
      ret.put("VatRate", createColumnMapItem(0, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("Netto", createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("Vat", createColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      ret.put("Brutto", createColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
      return ret;
    }

    @Override
    public Object[] convertRow(UdrColumnMap cm, Object[] row) throws UdrException {
      Object[] ret = new Object[5];
      ret[0] = row[cm.get("VatRate").getColumnNumber()];
      ret[1] = row[cm.get("Netto").getColumnNumber()];
      ret[2] = row[cm.get("Vat").getColumnNumber()];
      ret[3] = row[cm.get("Brutto").getColumnNumber()];
      return ret;
    }
  }


    /* STRUKTURY DANYCH UWZGLĘDNIANE W MODULE */
    
    /** 
     * Implementuje UdrRowConverter - konwersja rekordów paragonów
     * na wyjściowy rekord UDR
     * 
     *
     */
    static private class TReceiptDocUdrRowConverter implements UdrRowConverter{

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();          // resultColumnMap- to co bedzie na wyjsciu
            resultColumnMap.put("DocTime", TSqlDbFactory.createColumnMapItem(0, FieldType.DATE));
            resultColumnMap.put("SysNumber", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            resultColumnMap.put("TotalValue", TSqlDbFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
            resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));
            resultColumnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            resultColumnMap.put("OperatorName", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            resultColumnMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(6, FieldType.IDENTIFIER));
            return resultColumnMap;
        }
 

        /**
         * SysNumber is the receipt number alone, while ReceiptId combines Posid and SysNumber.
         * OperatorName joins the trimmed names with a space.
         */
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)  
                throws UdrException {
            
     // Pobranie informacji o polach z pojedynczego obiektu z listy pobranych rekordów.

            Object[] handledRow=new Object[7];
            handledRow[0]=row[columnMap.get("Doctime").getColumnNumber()];
            handledRow[1]=getIdFactory().createFromInt(
                        TNumbersFactory.createNumber(
                                     row[columnMap.get("SysNumber").getColumnNumber()].toString()
                                     ).asInteger());
            handledRow[2]=row[columnMap.get("TotalValue").getColumnNumber()];
            handledRow[3]=row[columnMap.get("Type").getColumnNumber()];
            handledRow[4]=row[columnMap.get("DocNumber").getColumnNumber()];
            handledRow[5]=((String)row[columnMap.get("FamilyName").getColumnNumber()]).trim() + " " +
                          ((String)row[columnMap.get("FirstName").getColumnNumber()]).trim();
            handledRow[6]=getIdFactory().createFromTwoInt
                        ( TNumbersFactory.createNumber(
                                    row[columnMap.get("Posid").getColumnNumber()].toString()
                                    ).asInteger(),
                          TNumbersFactory.createNumber(
                                    row[columnMap.get("SysNumber").getColumnNumber()].toString()
                                    ).asInteger()
                        );
            return handledRow; 
        }
    }


    /** 
     * Implementuje UdrRowConverter - konwersja rekordów paragonów
     * na wyjściowy rekord UDR (z nazwą operatora)
     * 
     *
     */
    static private class TReceiptDocByOperatorUdrRowConverter implements UdrRowConverter{

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();          // resultColumnMap- to co bedzie na wyjsciu
            resultColumnMap.put("DocTime", TSqlDbFactory.createColumnMapItem(0, FieldType.DATE));
            resultColumnMap.put("SysNumber", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            resultColumnMap.put("TotalValue", TSqlDbFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
            resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));
            resultColumnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            resultColumnMap.put("OperatorName", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            resultColumnMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(6, FieldType.IDENTIFIER));
            return resultColumnMap;
        }
 

        /**
         * Same conversion as TReceiptDocUdrRowConverter, applied to the rows of the operator-keyed
         * query.
         */
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)  
                throws UdrException {
            
     // Pobranie informacji o polach z pojedynczego obiektu z listy pobranych rekordów.

            Object[] handledRow=new Object[7];
            handledRow[0]=row[columnMap.get("Doctime").getColumnNumber()];
            handledRow[1]=getIdFactory().createFromInt(
                        TNumbersFactory.createNumber(
                                     row[columnMap.get("SysNumber").getColumnNumber()].toString()
                                     ).asInteger());
            handledRow[2]=row[columnMap.get("TotalValue").getColumnNumber()];
            handledRow[3]=row[columnMap.get("Type").getColumnNumber()];
            handledRow[4]=row[columnMap.get("DocNumber").getColumnNumber()];
            handledRow[5]=((String)row[columnMap.get("FamilyName").getColumnNumber()]).trim() + " " +
                          ((String)row[columnMap.get("FirstName").getColumnNumber()]).trim();
            handledRow[6]=getIdFactory().createFromTwoInt
                        ( TNumbersFactory.createNumber(
                                    row[columnMap.get("Posid").getColumnNumber()].toString()
                                    ).asInteger(),
                          TNumbersFactory.createNumber(
                                    row[columnMap.get("SysNumber").getColumnNumber()].toString()
                                    ).asInteger()
                        );
            return handledRow; 
        }
    }


    /** Implementuje UdrRowConverter - konwersja pozycji płatności.
     * 
     *
     */
    static private class TReceiptPaymentConverter implements UdrRowConverter {

        /**
         * Zmapowanie kolumn z tabeli.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
            resultColumnMap.put("PaymentFormName", TSqlDbFactory.createColumnMapItem(0, FieldType.STRING));
            resultColumnMap.put("Value", TSqlDbFactory.createColumnMapItem(1, FieldType.BIGDECIMAL));
            resultColumnMap.put("CurrencyName", TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
            resultColumnMap.put("PaymentFormType", TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));
            return resultColumnMap;
        }
      

        /**
         * Wypełnienie rekordu konkretnymi informacjami o płatnościach.
         */
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) 
                    throws UdrException {

            // Maps the query's Name and Type columns to PaymentFormName and PaymentFormType. Value
            // is parsed through its text form, and Type is converted to int.
            Object[] handledRow=new Object[4];
            handledRow[0]=row[columnMap.get("Name").getColumnNumber()];
            handledRow[1]=TNumbersFactory.createNumber(
                    row[columnMap.get("Value").getColumnNumber()].toString()
                    ).asBigDecimal();
            handledRow[2]=row[columnMap.get("CurrencyName").getColumnNumber()];
            handledRow[3]=TNumbersFactory.createNumber(row[columnMap.get("Type").getColumnNumber()].toString()).asInt();
            return handledRow;
        }
    }
   


    
    /** Implementuje UdrRowConverter - konwersja rekordów paragonów na listę dokumentów
     * 
     *
     */
    static private class TReceiptListVerticalConverter implements UdrRowConverter{

    	/**
    	 * Resource for the per-row description and payment reads, and the document type that
    	 * decides which extra data each row receives.
    	 */
    	ISqlDbResource dbRes = null;
    	int documentType = -1;

    	TReceiptListVerticalConverter(ISqlDbResource dbRes, int documentType){
    		this.dbRes = dbRes;
    		this.documentType = documentType;
    	}


		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
			resultColumnMap.put("ReceiptId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			resultColumnMap.put("ReceiptDate", TSqlDbFactory.createColumnMapItem(1, FieldType.DATE));
			resultColumnMap.put("SystemNumber", TSqlDbFactory.createColumnMapItem(2, FieldType.INTEGER));
			resultColumnMap.put("ReceiptTotal", TSqlDbFactory.createColumnMapItem(3, FieldType.BIGDECIMAL));
			resultColumnMap.put("PosNumber", TSqlDbFactory.createColumnMapItem(4, FieldType.INTEGER));
			resultColumnMap.put("DocNumber", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
			resultColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, FieldType.DATE));
			resultColumnMap.put("OperatorName", TSqlDbFactory.createColumnMapItem(7, FieldType.STRING));
			resultColumnMap.put("Comment", TSqlDbFactory.createColumnMapItem(8, FieldType.STRING));
			resultColumnMap.put("ReceiptNetto", TSqlDbFactory.createColumnMapItem(9, FieldType.BIGDECIMAL));
			resultColumnMap.put("SystemNumberConnected", TSqlDbFactory.createColumnMapItem(10, FieldType.INTEGER));
			resultColumnMap.put("PaymentForm", TSqlDbFactory.createColumnMapItem(11, FieldType.TABLE));
			resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(12, FieldType.INTEGER));
			resultColumnMap.put("CustomerNip", TSqlDbFactory.createColumnMapItem(13, FieldType.STRING));
			return resultColumnMap;
		}


		/**
		 * Each row may trigger up to three extra reads on the stored resource: the type-0
		 * description as Comment, the payment table for types 1, 13, 14 and 8, and description 34
		 * as CustomerNip for the same types. A failed description read yields an empty string, and
		 * a failed payment read an empty table.
		 */
		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] row)  
				throws UdrException {

			Object[] handledRow = new Object[14];
			// ReceiptId and PosId are parsed through their text form, so any numeric column type
			// works.
			Integer receiptId = TNumbersFactory.createNumber(
					row[columnMap.get("ReceiptId").getColumnNumber()].toString()
					).asInteger();
			Integer posId = TNumbersFactory.createNumber(
					row[columnMap.get("PosId").getColumnNumber()].toString()
					).asInteger();
			
			handledRow[0]= getIdFactory().createFromTwoInt(posId, receiptId);
			handledRow[1]=row[columnMap.get("Creation").getColumnNumber()];
			handledRow[2] = row[columnMap.get("ReceiptId").getColumnNumber()] != null ?
					TNumbersFactory.createNumber(
							row[columnMap.get("ReceiptId").getColumnNumber()].toString()
							).asInteger() : new Integer(0);
			handledRow[3]=row[columnMap.get("TotalToPay").getColumnNumber()];
			handledRow[4]=row[columnMap.get("Number").getColumnNumber()];

			handledRow[5]="";
			if(row[columnMap.get("DocNr").getColumnNumber()] != null){
				handledRow[5]=row[columnMap.get("DocNr").getColumnNumber()];
			}

			handledRow[6]=row[columnMap.get("LastUpdate").getColumnNumber()];

			handledRow[7]="";
			if(row[columnMap.get("FamilyName").getColumnNumber()] != null){
				handledRow[7]=
						row[columnMap.get("FamilyName").getColumnNumber()];
			}
			
			/** OBTAIN THE COMMENT */
			String comment = "";
			try {
				comment = TDbLibDocument.receiptDescriptionRead(dbRes, getIdFactory().createFromTwoInt(posId.intValue(), receiptId.intValue()), 0, getIdFactory(), false);
			} catch (ESqlDbException e) {
				comment = "";
			}
			
			handledRow[8]=comment;
			handledRow[9]=row[columnMap.get("TotalNetto").getColumnNumber()];
			
			// ReceiptIdConnected exists only in type 9 lists; otherwise 0 is reported.
			Integer receiptIdConnected = 0;
			if(columnMap.containsKey("ReceiptIdConnected")){
				if(row[columnMap.get("ReceiptIdConnected").getColumnNumber()] != null){
					receiptIdConnected = TNumbersFactory.createNumber(
										row[columnMap.get("ReceiptIdConnected").getColumnNumber()].toString()
										).asInteger();
				}		
			}
			
			handledRow[10]= receiptIdConnected;
			
			if(documentType == 1 || 
					documentType == 13 || 
					documentType == 14 ||
					documentType == 8){
				/** UZUPELNIENIE TABELI PLATNOSCI */
				try {
					handledRow[11] = readReceiptPayment(getIdFactory().createFromTwoInt(posId, receiptId), dbRes, getIdFactory(), false);
				} catch (ESqlDbException e) {
					e.printStackTrace();
					handledRow[11] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
			}
			else{
				handledRow[11] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			
			// Pay-in lists (types 3 and 4) report the actual receipt type; all other lists report
			// 0.
			handledRow[12]=0;
			/** UZUPELNIENIE TYPEM ZAMOWIENIA */
			if((documentType == 3) || (documentType == 4)){
				if(columnMap.containsKey("Type")){
					if(row[columnMap.get("Type").getColumnNumber()] != null){
						handledRow[12] = TNumbersFactory.createNumber(
								row[columnMap.get("Type").getColumnNumber()].toString()
								).asInteger();
					}		
				}
			}
			
			/** UZUPELNIENIE POLA CustomerNip */
			String comment2 = "";
			if(documentType == 1 || 
					documentType == 13 || 
					documentType == 14 ||
					documentType == 8){
				try {
					comment2 = TDbLibDocument.receiptDescriptionRead(dbRes, getIdFactory().createFromTwoInt(posId.intValue(), receiptId.intValue()), 34, getIdFactory(), false);
				} catch (ESqlDbException e) {
					comment2 = "";
				}
			}
			
			handledRow[13]=comment2;
			
			return handledRow; 
			
		}
	}
    
    
    /** Implementuje UdrRowConverter - konwersja rekordów paragonów na listę dokumentów
     * z identyfikatorem utworzonym przez podaną fabrykę
     * 
     *
     */
    static private class TReceiptListWithCard implements UdrRowConverter{

        /**
         * Factory supplied by the caller and used for DocId instead of the installed one.
         */
        private IUdrIdFactory udrIdFactory;
        
        TReceiptListWithCard(IUdrIdFactory udrIdFactory){
            this.udrIdFactory = udrIdFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();          // resultColumnMap- to co bedzie na wyjsciu
            resultColumnMap.put("DocId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            resultColumnMap.put("Date", TSqlDbFactory.createColumnMapItem(1, FieldType.DATE));
            resultColumnMap.put("Description", TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
            resultColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
            resultColumnMap.put("SenderName", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            resultColumnMap.put("Number", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            return resultColumnMap;
        }


        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row)  
                throws UdrException {
            
            Object[] handledRow=new Object[6];
            Integer receiptId = TNumbersFactory.createNumber(
                    row[columnMap.get("ReceiptId").getColumnNumber()].toString()
                    ).asInteger();
            Integer posId = TNumbersFactory.createNumber(
                    row[columnMap.get("PosId").getColumnNumber()].toString()
                    ).asInteger();
            
            handledRow[0]=udrIdFactory.createFromTwoInt(posId, receiptId);
            handledRow[1]=row[columnMap.get("Creation").getColumnNumber()];  
            
            handledRow[2]="";
            if(row[columnMap.get("DocNr").getColumnNumber()] != null){ 
                handledRow[2]=row[columnMap.get("DocNr").getColumnNumber()];    
            }
            handledRow[3]="";
            if(row[columnMap.get("DocNr").getColumnNumber()] != null){ 
                handledRow[3]=row[columnMap.get("DocNr").getColumnNumber()];    
            }
            handledRow[4]="";
            if(row[columnMap.get("DocNr").getColumnNumber()] != null){ 
                handledRow[4]=row[columnMap.get("DocNr").getColumnNumber()];    
            }

            handledRow[5]="";
            if(row[columnMap.get("DocNr").getColumnNumber()] != null){ 
                handledRow[5]=row[columnMap.get("DocNr").getColumnNumber()];    
            }
           
            return handledRow;
        }
    }

  /**
   * Collapses all joined rows of one receipt into one struct: key, date, counter, number,
   * operator, active flag, description and a CurrencyInfo table.
   */
  private static class TPayInOutVerticalConverter implements UdrVerticalConverter {
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aSqlCm) {
      UdrRowConverter.UdrColumnMap bCmap = UdrFactory.createColumnMap();

      bCmap.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("DateTime", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
      bCmap.put("DocCounter", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      bCmap.put("DocNumber", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
      bCmap.put("OperatorId", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("SystemNumber", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      bCmap.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.TABLE));
      bCmap.put("Description", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));
      bCmap.put("IsActive", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.INTEGER));

      //zwracamy przygotowany ColumnMap
      return bCmap;
    }

    /**
     * For each distinct currency it builds the currency struct, then scans all rows again to
     * collect that currency's distinct payment forms. A currency repeated across rows is built
     * only once. Both tables follow HashMap iteration order.
     */
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap aSqlCm, ArrayList<Object[]> aRows) throws UdrException {
      Object[] rwArray = new Object[9];

      // The key fields come from the first row, since all rows of the group belong to the same
      // receipt.
      rwArray[0] = getIdFactory().createFromTwoInt(
          TNumbersFactory.createNumber( aRows.get(0)[aSqlCm.get("PosId").getColumnNumber()].toString()).asInt(),
          TNumbersFactory.createNumber( aRows.get(0)[aSqlCm.get("ReceiptId").getColumnNumber()].toString()).asInt());
      rwArray[1] = (Date) aRows.get(0)[aSqlCm.get("Creation").getColumnNumber()];
      rwArray[2] = aRows.get(0)[aSqlCm.get("docCounter").getColumnNumber()] != null ? TNumbersFactory.createNumber(aRows.get(0)[aSqlCm.get("docCounter").getColumnNumber()].toString()).asInteger() : new Integer(0);
      rwArray[3] = (aRows.get(0)[aSqlCm.get("DocNr").getColumnNumber()] != null ? aRows.get(0)[aSqlCm.get("DocNr").getColumnNumber()].toString() : "");

// operator --> UdrIdentifier
      rwArray[4] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aRows.get(0)[aSqlCm.get("OperatorId").getColumnNumber()]));
      rwArray[5] = aRows.get(0)[aSqlCm.get("ReceiptId").getColumnNumber()] != null ? TNumbersFactory.createNumber(aRows.get(0)[aSqlCm.get("ReceiptId").getColumnNumber()].toString()).asInteger() : new Integer(0);
      rwArray[8] = aRows.get(0)[aSqlCm.get("ReceiptIsActive").getColumnNumber()] != null ? TNumbersFactory.createNumber(aRows.get(0)[aSqlCm.get("ReceiptIsActive").getColumnNumber()].toString()).asInteger() : new Integer(0);

      HashMap<String, TBasicUdrStruct> currencyMap = new HashMap<String, TBasicUdrStruct>();
      TBaseUdrTable currencyTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for ( int i = 0 ; i < aRows.size()  ; i++ ) {
        TBasicUdrStruct crrStrct;

        UdrIdentifier currencyid = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt( aRows.get(i)[ aSqlCm.get("CurrencyId").getColumnNumber()] ));
        if ( !currencyMap.containsKey( currencyid.toString() )) {
          //dodajemy strukturę
          crrStrct = new TBasicUdrStruct();

          crrStrct.addBigDecimalValue("CurrencyRate", TNumbersFactory.createNumber(aRows.get(i)[aSqlCm.get("CurrencyRate").getColumnNumber()].toString()).asBigDecimal());
          crrStrct.addStringValue("CurrencyCode", ( aRows.get(i)[ aSqlCm.get("CurrencyCode").getColumnNumber()] != null ? aRows.get(i)[aSqlCm.get("CurrencyCode").getColumnNumber()].toString() : "") );
          crrStrct.addBigDecimalValue("Total", TNumbersFactory.createNumber(aRows.get(i)[aSqlCm.get("ReceiptCurrencyTotal").getColumnNumber()].toString()).asBigDecimal());
          crrStrct.addBigDecimalValue("TotalInCurrency", TNumbersFactory.createNumber(aRows.get(i)[aSqlCm.get("ReceiptCurrencyTotalInCurrency").getColumnNumber()].toString()).asBigDecimal());

          TBasicUdrStruct curStrct = new TBasicUdrStruct();

          curStrct.addIdentifierValue("CurrencyId", currencyid );

          // IsDeleted is the inverse of the currency's IsActive. IsReadOnly is always false, and
          // Abbreviation repeats Name.
          if ( TNumbersFactory.createNumber(aRows.get(i)[ aSqlCm.get("CurrencyIsActive").getColumnNumber()].toString()).asInt() == 0 ) {
            curStrct.addBooleanValue("IsDeleted", new Boolean(true));
          } else {
            curStrct.addBooleanValue("IsDeleted", new Boolean(false));
          }

          curStrct.addBooleanValue("IsReadOnly", new Boolean(false));
          curStrct.addStringValue("Name", ( aRows.get(i)[ aSqlCm.get("CurrencyName").getColumnNumber()]  != null ? aRows.get(i)[aSqlCm.get("CurrencyName").getColumnNumber()].toString() : "" ));
          curStrct.addStringValue("Abbreviation", curStrct.getFieldStringValue("Name"));
          curStrct.addBigDecimalValue("Rate", TNumbersFactory.createNumber(aRows.get(i)[ aSqlCm.get("CurrencyRate").getColumnNumber()].toString()).asBigDecimal());
          curStrct.addStringValue("Code", (aRows.get(i)[ aSqlCm.get("CurrencyCode").getColumnNumber()] != null ? aRows.get(i)[aSqlCm.get("CurrencyCode").getColumnNumber()].toString() : "" ));
          if ( TNumbersFactory.createNumber(aRows.get(i)[ aSqlCm.get("CurrencyIsDefault").getColumnNumber()].toString()).asInt() == 0) {
            curStrct.addBooleanValue("IsDefaultCurrency", new Boolean(false));
          } else {
            curStrct.addBooleanValue("IsDefaultCurrency", new Boolean(true));
          }
          if ( TNumbersFactory.createNumber(aRows.get(i)[ aSqlCm.get("CurrencyIsPayoutAllowed").getColumnNumber()].toString()).asInt() == 0) {
            curStrct.addBooleanValue("IsPayoutAllowed", new Boolean(false));
          } else {
            curStrct.addBooleanValue("IsPayoutAllowed", new Boolean(true));
          }

          crrStrct.addStructValue("Currency",curStrct);

          HashMap<String, TBasicUdrStruct> payFormMap = new HashMap<String, TBasicUdrStruct>();
          TBaseUdrTable payFormTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
          for( int j = 0 ; j < aRows.size() ; j++ ) {
            TBasicUdrStruct plfStrct;
            UdrIdentifier paymentformid = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt( aRows.get(j)[ aSqlCm.get("PaymentFormId").getColumnNumber()] ));
            UdrIdentifier tmpcurrencyid = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt( aRows.get(j)[ aSqlCm.get("CurrencyId").getColumnNumber()] ));

            // A payment form is taken only once per currency and only from rows of that currency,
            // so a form used in two currencies appears under each of them.
            if ( ( !payFormMap.containsKey( paymentformid.toString() )) && ( currencyid.compareUdr(tmpcurrencyid) == 0 ) ) {
              plfStrct = new TBasicUdrStruct();
              plfStrct.addBigDecimalValue("Value", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("ReceiptPaymentValue").getColumnNumber()].toString()).asBigDecimal());
              plfStrct.addBigDecimalValue("ValueInCurrency", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("ReceiptPaymentValueInCurrency").getColumnNumber()].toString()).asBigDecimal());
              plfStrct.addBigDecimalValue("Change", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("ReceiptPaymentChange").getColumnNumber()].toString()).asBigDecimal());
              plfStrct.addBigDecimalValue("ChangeInCurrency", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("ReceiptPaymentChangeInCurrency").getColumnNumber()].toString()).asBigDecimal());
              plfStrct.addStringValue("Description", (aRows.get(j)[ aSqlCm.get("ReceiptPaymentDescription").getColumnNumber()]  != null ? aRows.get(j)[aSqlCm.get("ReceiptPaymentDescription").getColumnNumber()].toString() : ""));

              TBasicUdrStruct plfrm = new TBasicUdrStruct();

              plfrm.addIdentifierValue("PaymentFormId", paymentformid );
              plfrm.addStringValue("Name", ( aRows.get(j)[ aSqlCm.get("PaymentFormName").getColumnNumber()]  != null ? aRows.get(j)[aSqlCm.get("PaymentFormName").getColumnNumber()].toString() : "" ));
              if (   TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("PaymentFormIsChangeAllowed").getColumnNumber()].toString()).asInt() == 0) {
                plfrm.addBooleanValue("IsChangeAllowed", new Boolean(false));
              } else {
                plfrm.addBooleanValue("IsChangeAllowed", new Boolean(true));
              }
              plfrm.addIntegerValue("Type", TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("PaymentFormType").getColumnNumber()].toString()).asInt());
              if (  TNumbersFactory.createNumber(aRows.get(j)[ aSqlCm.get("PaymentFormIsActive").getColumnNumber()].toString()).asInt() == 0) {
                plfrm.addBooleanValue("IsDeleted", new Boolean(true));
              } else {
                plfrm.addBooleanValue("IsDeleted", new Boolean(false));
              }
              plfrm.addBooleanValue("IsReadOnly", new Boolean(false));

              plfStrct.addStructValue("PaymentForm", plfrm);
              payFormMap.put(paymentformid.toString(), plfStrct);
            }
          }
          // Payment forms are added in HashMap iteration order, not in row order.
          for (Object value : payFormMap.values()) {
            payFormTable.addElement(value);
          }
          crrStrct.addTableValue("PaymentForms", payFormTable);
          currencyMap.put(currencyid.toString(), crrStrct);
        }
      }
      for (Object value : currencyMap.values()) {
        currencyTable.addElement(value);
      }
      rwArray[6] = currencyTable;

      // The description comes from the first row. Because receiptdescription is joined on pos and
      // receipt only, several description rows multiply the joined rows; payment forms are still
      // de-duplicated by id.
      rwArray[7] = (aRows.get(0)[aSqlCm.get("description").getColumnNumber()] != null ? aRows.get(0)[aSqlCm.get("description").getColumnNumber()].toString() : "");
      return rwArray;
    }

    /**
     * A new receipt begins when ReceiptId changes. SelectPayINOUT filters on a single receipt, so
     * one group is expected.
     */
    public boolean isNewRow(UdrRowConverter.UdrColumnMap aSqlCm, Object[] aRow, Object[] aPreviosRow) {
      //sprawdzamy czy nastąpiła zmiana w wartosci pola
      UdrRowConverter.UdrColumnMapItem colMapItem = aSqlCm.get("ReceiptId");
      if ( UdrFactory.getKeyIdAsInt(aRow[colMapItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(aPreviosRow[colMapItem.getColumnNumber()])) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Converts one Receipt row into the full receipt struct of 33 fields, running item, index, lot,
   * payment and coupon queries for each row. Payment forms, VAT rates and currencies are loaded
   * once per converter instance into maps used for lookups.
   */
  private static class TReceiptConverterNew implements UdrRowConverter {
    private ISqlDbResource locDbRes;

    private HashMap<String, UdrStruct> pfMap = null;
    private HashMap<String, UdrStruct> vrMap = null;
    private HashMap<String, UdrStruct> currMap = null;

    TReceiptConverterNew(ISqlDbResource aDbRes) {
      locDbRes = aDbRes;
    }

    /**
     * Loads payment forms keyed by the text of their id, and returns at once after the first load.
     */
    private void wczytajFormyPlatnosci() throws UdrException {
      if (pfMap != null) {
        return;
      }
      pfMap = new HashMap<String, UdrStruct>();
      UdrClosableIterator iter;
      try {
        iter = TDbLibPaymentForm.paymentFormReadListForBuffer(getIdFactory(), locDbRes, false);
      } catch (ESqlDbException esde1) {
        throw new UdrException( esde1.getMessage(), esde1 );
      }
      while (iter.next()) {
        UdrStruct ps = iter.getCurrentValue();
        String key = Integer.toString(getIdFactory().getIntFromId(ps.getFieldIdentifierValue("PaymentFormId")));
        pfMap.put(key, ps);
      }
      iter.close();
    }

    /**
     * Loads VAT rates keyed by the rate rounded to two decimals and formatted as 0.00, so 23
     * becomes 23.00. Item VAT rates are formatted the same way for lookup.
     */
    private void wczytajStawkiVat() throws UdrException {
      if (vrMap != null) {
        return;
      }
      vrMap = new HashMap<String, UdrStruct>();
      UdrClosableIterator iter;
      try {
        iter = TDbLibVatRate.vatRateReadListForBuffer(locDbRes, getIdFactory(), false,false);
      } catch (ESqlDbException esde1) {
        throw new UdrException( esde1.getMessage(), esde1 );
      }
      while (iter.next()) {
        UdrStruct ps = iter.getCurrentValue();
        String key = TNumbersFactory.createNumber(ps.getFieldBigDecimalValue("Value")).round(2).toStringFormatted("0.00");
        vrMap.put(key, ps);
      }
      iter.close();
    }

    /**
     * Loads currencies keyed by the text of their id, and returns at once after the first load.
     */
    private void wczytajWaluty() throws UdrException {
      if (currMap != null) {
        return;
      }
      currMap = new HashMap<String, UdrStruct>();
      UdrClosableIterator iter;
      try {
        iter = TDbLibCurrency.currencyReadListForBuffer(getIdFactory(), locDbRes, false,false);
      } catch (ESqlDbException esde1) {
        throw new UdrException( esde1.getMessage(), esde1 );
      }
      while (iter.next()) {
        UdrStruct ps = iter.getCurrentValue();
        String key = Integer.toString(getIdFactory().getIntFromId(ps.getFieldIdentifierValue("CurrencyId")));
        currMap.put(key, ps);
      }
      iter.close();
    }

    /**
     * The output positions here must match the indexes that convertRow fills.
     */
    public UdrColumnMap convertColumnMap(UdrColumnMap aSqlCm) {
      UdrColumnMap bCmap = UdrFactory.createColumnMap();
      // przekonwertowana kolur --> struktura UDR

      bCmap.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("DateTime", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
      bCmap.put("DocCounter", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      bCmap.put("DocNumber", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
      bCmap.put("OperatorId", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("CustomerCardCode", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
      bCmap.put("PostalCode", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.STRING));
      bCmap.put("TotalDiscount", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("TotalBrutto", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("TotalNetto", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("DepositSold", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("DepositReturned", TSqlDbFactory.createColumnMapItem(11, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("TotalToPay", TSqlDbFactory.createColumnMapItem(12, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("VatRateInfo", TSqlDbFactory.createColumnMapItem(13, UdrStruct.FieldType.TABLE));
      bCmap.put("TotalVat", TSqlDbFactory.createColumnMapItem(14, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("SystemNumber", TSqlDbFactory.createColumnMapItem(15, UdrStruct.FieldType.INTEGER));
      bCmap.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(16, UdrStruct.FieldType.TABLE));
      bCmap.put("DocItems", TSqlDbFactory.createColumnMapItem(17, UdrStruct.FieldType.TABLE));
      bCmap.put("DeletedDocItems", TSqlDbFactory.createColumnMapItem(18, UdrStruct.FieldType.TABLE));
      bCmap.put("DeletedVatRateInfo", TSqlDbFactory.createColumnMapItem(19, UdrStruct.FieldType.TABLE));
      bCmap.put("AdditionalLoyaltyCoupon", TSqlDbFactory.createColumnMapItem(20, UdrStruct.FieldType.TABLE));
      bCmap.put("TotalPrePaid", TSqlDbFactory.createColumnMapItem(21, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("TotalBill", TSqlDbFactory.createColumnMapItem(22, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("ValueDiscount", TSqlDbFactory.createColumnMapItem(23, UdrStruct.FieldType.BIGDECIMAL));
      bCmap.put("DiscountRoundupMethod", TSqlDbFactory.createColumnMapItem(24, UdrStruct.FieldType.INTEGER));
      bCmap.put("CustomerId", TSqlDbFactory.createColumnMapItem(25, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("IsActive", TSqlDbFactory.createColumnMapItem(26, UdrStruct.FieldType.INTEGER));
//    Pola uzupełniające brakujące pola do pełnego UDR`a paragonowego
      bCmap.put("DocType", TSqlDbFactory.createColumnMapItem(27, UdrStruct.FieldType.INTEGER));
      bCmap.put("PrinterNumber", TSqlDbFactory.createColumnMapItem(28, UdrStruct.FieldType.INTEGER));
      bCmap.put("TaxPayerId", TSqlDbFactory.createColumnMapItem(29, UdrStruct.FieldType.IDENTIFIER));
      bCmap.put("IsExternal", TSqlDbFactory.createColumnMapItem(30, UdrStruct.FieldType.BOOLEAN));
      bCmap.put("ExternalId", TSqlDbFactory.createColumnMapItem(31, UdrStruct.FieldType.STRING));
      bCmap.put("GroupsGTU", TSqlDbFactory.createColumnMapItem(32, UdrStruct.FieldType.STRING));

      return bCmap;
    }
        
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            try {
                // Wczytaj słowniki
                //
                wczytajFormyPlatnosci();
                wczytajStawkiVat();
                wczytajWaluty();
                //
                // Przygotuj identyfikatory, zapamiętaj ich lokalną postać
                //
                Object[] result = new Object[33];

                // The pos and receipt numbers form DocId and bind every sub-query of this row.
                int dPosId = UdrFactory.getKeyIdAsInt(row[columnMap.get("PosId").getColumnNumber()]);
                int dReceiptId = UdrFactory.getKeyIdAsInt(row[columnMap.get("ReceiptId").getColumnNumber()]);
                result[0] = getIdFactory().createFromTwoInt(dPosId, dReceiptId);
                // OperationDate, not Creation, becomes DateTime.
                result[1] = (java.sql.Date)row[columnMap.get("OperationDate").getColumnNumber()];
                result[2] = row[columnMap.get("docCounter").getColumnNumber()] != null ?
                        TNumbersFactory.createNumber(row[columnMap.get("docCounter").getColumnNumber()].toString()).asInteger() : new Integer(0);
                result[3] = row[columnMap.get("DocNr").getColumnNumber()] != null ?
                        row[columnMap.get("DocNr").getColumnNumber()].toString() : "";
                result[4] = getIdFactory().createFromInt(
                        UdrFactory.getKeyIdAsInt(row[columnMap.get("OperatorId").getColumnNumber()]));
                result[5] = row[columnMap.get("CustomerCard").getColumnNumber()] != null ?
                        row[columnMap.get("CustomerCard").getColumnNumber()].toString() : "";
                result[6] = row[columnMap.get("PostalCode").getColumnNumber()] != null ?
                        row[columnMap.get("PostalCode").getColumnNumber()].toString() : "";
                result[7] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalDiscount").getColumnNumber()].toString()).asBigDecimal();
                result[8] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalBrutto").getColumnNumber()].toString()).asBigDecimal();
                result[9] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalNetto").getColumnNumber()].toString()).asBigDecimal();
                result[10] = TNumbersFactory.createNumber(
                        row[columnMap.get("DepositSold").getColumnNumber()].toString()).asBigDecimal();
                result[11] = TNumbersFactory.createNumber(
                        row[columnMap.get("DepositReturned").getColumnNumber()].toString()).asBigDecimal();
                result[12] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalToPay").getColumnNumber()].toString()).asBigDecimal();
                // TotalVat is derived as gross minus net; for example, 123.00 and 100.00 give
                // 23.00.
                result[14] = TNumbersFactory.createNumber(
                        ((BigDecimal)result[8]).subtract((BigDecimal)result[9])).asBigDecimal();
                // SystemNumber starts as the receipt number; type 0x22 documents may replace it
                // below.
                result[15] = row[columnMap.get("ReceiptId").getColumnNumber()] != null ?
                        TNumbersFactory.createNumber(row[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInteger() : new Integer(0);
                result[21] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalPrepaid").getColumnNumber()].toString()).asBigDecimal();
                result[22] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalBill").getColumnNumber()].toString()).asBigDecimal();
                // ValueDiscount, DiscountRoundupMethod and CustomerId default to zero, zero and a
                // null identifier when absent or null.
                if (columnMap.get("ValueDiscount") != null
                    && row[columnMap.get("ValueDiscount").getColumnNumber()] != null) {
                    result[23] = TNumbersFactory.createNumber(
                            row[columnMap.get("ValueDiscount").getColumnNumber()].toString()).asBigDecimal();
                }
                else {
                    result[23] = TNumbersFactory.ZERO.asBigDecimal();
                }
                if (columnMap.containsKey("DiscountRoundupMethod")
                    && row[columnMap.get("DiscountRoundupMethod").getColumnNumber()] != null) {
                    result[24] = TNumbersFactory.createNumber(
                            row[columnMap.get("DiscountRoundupMethod").getColumnNumber()].toString()).asInteger();
                }
                else {
                    result[24] = new Integer(0);
                }
                if (columnMap.containsKey("CustomerId")
                        && row[columnMap.get("CustomerId").getColumnNumber()] != null) {
                    result[25] = getIdFactory()
                            .createFromInt(UdrFactory.getKeyIdAsInt(
                                    row[columnMap.get("CustomerId").getColumnNumber()]));
                }
                else {
                    result[25] = UdrFactory.createNullIdentifier();
                }
                //
                // Domyślnie paragon jest aktywny
                //
                result[26] = new Integer(1);
                //
                // Jeżeli pole IsActive istnieje w definicji struktur, to wylicz flagę aktywności
                //
                if (columnMap.containsKey("IsActive")) {
                    // IsActive defaults to 1 both when the column is missing and when it is null.
                    result[26] = row[columnMap.get("IsActive").getColumnNumber()] != null ?
                            (Integer)row[columnMap.get("IsActive").getColumnNumber()] : new Integer(1);
                }
                // DocType is the raw Type column as an int.
                result[27] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Type").getColumnNumber()]);
                //
                // Map z wartościami sprzedaży pogrupowanymi
                // wg. VatRate.
                //
                HashMap<String, VatRateInfo> tmpSalesVat = new HashMap<String, VatRateInfo>();
                //
                // Map z wartościami storna pogrupowanymi
                // wg. VatRate.
                //
                HashMap<String, VatRateInfo> tmpStornoVat = new HashMap<String, VatRateInfo>();
                //
                // Inicjalizuj zmienne potrzebne do wczytania pozycji paragonu
                //
                String s = "select * from ReceiptItem "
                        + "where PosId = :dPosId and ReceiptId = :dReceiptId "
                        + "order by ReceiptItemId";
                String sIdx = "select * from ReceiptItemIndex "
                        + "where PosId = :dPosId and ReceiptId = :dReceiptId "
                        + "order by ReceiptItemId, Type, Ordinal";
                // The multiset converter attaches index rows to each item as ItemIndex. Both
                // queries share the parameters and are ordered by ReceiptItemId.
                TMultisetRowConverter mrc = new TMultisetRowConverter();
                ArrayList lp = TSqlDbNamedFactory.createEmptyParamList();
                lp.add(TSqlDbNamedFactory.createParam("dPosId", dPosId));
                lp.add(TSqlDbNamedFactory.createParam("dReceiptId", dReceiptId));
                UdrClosableIterator ri;
                try {
                    mrc.addExtIterator("ItemIndex",
                            TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, sIdx, lp, null, false));
                    ri = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, s, lp, mrc, false);
                } catch (ESqlDbException ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
                //
                // Przygotuj tabele na pozycje sprzedaży i storna.
                //
                TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                TBaseUdrTable stornoItems = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                //
                // Wczytaj kolejne pozycji paragonu
                //
                while (ri.next()) {
                    UdrStruct us = ri.getCurrentValue();
                    //
                    // Flaga storno
                    //
                    int storno = us.getFieldIntegerValue("IsStorno");
                    //
                    // Stawka VAT jako tekst (klucz map)
                    //
                    String vatRate = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("VatRate"))
                            .round(2).toStringFormatted("0.00");
                    // The item struct is copied into a modifiable basic struct before fields are
                    // renamed.
                    TBasicUdrStruct bus = UdrFactory.asBasicUdrStruct(us);
                    //
                    // Dane o wykorzystanych lotach
                    //
                    int dReceiptItemId = UdrFactory.getKeyIdAsInt(us.getFieldObjectValue("ReceiptItemId"));
                    // Lot usage is read per item. Each lot gets an identifier and an absolute
                    // quantity, so negative stored quantities are reported as positive.
                    ArrayList<UdrStruct> lotyList = Pos72LotClear.wczytajLotIdWgReceiptItemId(
                            locDbRes, dPosId, dReceiptId, dReceiptItemId, false);
                    //
                    // Jeżeli są dane o wykorzystanych lotach, to przetwórz je i dołącz do struktury ..
                    //
                    if (lotyList != null && lotyList.size() > 0) {
                        TBaseUdrTable lotyTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        for (int r=0; r<lotyList.size(); r++) {
                            TBasicUdrStruct lotStruct = UdrFactory.asBasicUdrStruct(lotyList.get(r));
                            //
                            // Ilość przekazywana jako wartość bezwzględna
                            //
                            lotStruct.addIdentifierValue("LotId",
                                    getIdFactory().createFromInt(lotStruct.getFieldIntegerValue("LotId")));
                            lotStruct.addBigDecimalValue("Quantity",
                                    lotStruct.getFieldBigDecimalValue("Quantity").abs());
                            lotyTab.addElement(lotStruct);
                        }
                        bus.addTableValue("LotTab", lotyTab);
                    }
                    //
                    // Usuń zbędne kolumny i wstaw obecną wartość VatRate
                    //
                    bus.addIntegerValue("Storno", us.getFieldIntegerValue("IsStorno"));
                    // IsStorno is renamed Storno, VatRate becomes VatRateValue, and ProductId
                    // becomes an identifier. ItemIndex is dropped; its text is read later from the
                    // original struct.
                    bus.removeField("IsStorno");
                    bus.removeField("ItemIndex");
                    // Wartość VatRate
                    bus.addBigDecimalValue("VatRateValue", us.getFieldBigDecimalValue("VatRate"));
                    bus.removeField("VatRate");
                    bus.removeField("ProductId");
                    bus.addIdentifierValue("ProductId",
                        getIdFactory().createFromInt(us.getFieldIntegerValue("ProductId")));
                    // VatRateId is looked up by the formatted rate, and rates missing from the
                    // dictionary get a null identifier.
                    UdrStruct vr = vrMap.get(vatRate);
                    if (vr != null) {
                        bus.addIdentifierValue("VatRateId", vr.getFieldIdentifierValue("VatRateId"));
                    }
                    else {
                        bus.addIdentifierValue("VatRateId", UdrFactory.createNullIdentifier());
                    }
                    // A negative stored rate sets VatRateTaxFree to 1.
                    if (bus.getFieldBigDecimalValue("VatRateValue").compareTo(BigDecimal.ZERO) < 0) {
                        bus.addIntegerValue("VatRateTaxFree", new Integer(1));
                    }
                    else {
                        bus.addIntegerValue("VatRateTaxFree", new Integer(0));
                    }
                    //
                    // Sprawdź czy to pozycja paliwowa
                    //
                    boolean isFuel = false;
                    // Concatenates only index rows of type 0. Non-empty text marks the line as
                    // fuel and is parsed as semicolon-separated, letter-prefixed fields. Example:
                    // D3;Z1;W2;M0;A1 gives NrDystrybutora 3, KodZbiornika 1, KodWeza 2,
                    // SprzedazPozaDystrybutorem false and AutoryzacjaDystrybutora true.
                    UdrTable ut = us.getFieldTableValue("ItemIndex");
                    String itemIndex = "";
                    for (int j=0; j<ut.getCount(); j++) {
                        UdrStruct us1 = (UdrStruct)ut.getValue(j);
                        if (us1.getFieldIntegerValue("Type").intValue() == 0) {
                            itemIndex += us1.getFieldStringValue("ItemIndex");
                        }
                    }
                    //
                    // Przeparsuj pozycję indeksu paliw aby wyluskać
                    // dane na temat paliw.
                    //
                    if (itemIndex.length() > 0) {
                        isFuel = true;
                        String[] sa = itemIndex.split("[;]");
                        for (int j=0; j<sa.length; j++) {
                            if (sa[j].toUpperCase().startsWith("D")) {
                                bus.addStringValue("NrDystrybutora", sa[j].substring(1));
                            }
                            if (sa[j].toUpperCase().startsWith("Z")) {
                                bus.addStringValue("KodZbiornika", sa[j].substring(1));
                            }
                            if (sa[j].toUpperCase().startsWith("W")) {
                                bus.addStringValue("KodWeza", sa[j].substring(1));
                            }
                            if (sa[j].toUpperCase().startsWith("M")) {
                                bus.addBooleanValue("SprzedazPozaDystrybutorem",
                                        sa[j].substring(1).compareTo("1") == 0 ? new Boolean(true) : new Boolean(false));
                            }
                            if (sa[j].toUpperCase().startsWith("A")) {
                                bus.addBooleanValue("AutoryzacjaDystrybutora",
                                        sa[j].substring(1).compareTo("1") == 0 ? new Boolean(true) : new Boolean(false));
                            }
                        }
                    }
                    bus.addBooleanValue("IsFuel", new Boolean(isFuel));
                    // Sale lines go to DocItems and to the per-rate sale totals. Storno lines go
                    // to DeletedDocItems and the storno totals, but only when both of their totals
                    // are present.
                    if (storno == 0) {
                        items.addElement(bus);
                        //
                        // Wylicz wartości VATow wg ich stawki
                        //
                        VatRateInfo vri = tmpSalesVat.get(vatRate);
                        if (vri == null) {
                            vri = new VatRateInfo();
                            vri.brutto = TNumbersFactory.ZERO;
                            vri.netto = TNumbersFactory.ZERO;
                            vri.vat = TNumbersFactory.ZERO;
                        }
                        vri.brutto = vri.brutto.add(TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalBrutto")));
                        vri.netto = vri.netto.add(TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalNetto")));
                        vri.vat = vri.brutto.subtract(vri.netto);
                        tmpSalesVat.put(vatRate, vri);
                    }
                    else {
                        //
                        // Wylicz wartości VATow wg ich stawki
                        //
                        VatRateInfo vri = tmpStornoVat.get(vatRate);
                        if (vri == null) {
                            vri = new VatRateInfo();
                            vri.brutto = TNumbersFactory.ZERO;
                            vri.netto = TNumbersFactory.ZERO;
                            vri.vat = TNumbersFactory.ZERO;
                        }
                        if (us.getFieldObjectValue("TotalBrutto") != null
                            && us.getFieldObjectValue("TotalNetto") != null) {
                            vri.brutto = vri.brutto.add(TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalBrutto")));
                            vri.netto = vri.netto.add(TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalNetto")));
                            vri.vat = vri.brutto.subtract(vri.netto);
                            tmpStornoVat.put(vatRate, vri);
                            stornoItems.addElement(bus);
                        }
                    }
                }
                ri.close();
                //
                // Zapisz informacje o pozycjach na paragonie
                // oraz o podsumowaniu
                //
                result[17] = items;
                result[18] = stornoItems;
                //
                // Podsumowanie VAT osobno dla sprzedaży i storna
                //
                TBaseUdrTable wk = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                // Rates not found in the dictionary are left out of VatRateInfo, though their
                // lines remain in DocItems.
                for (String s0 : tmpSalesVat.keySet()) {
                    TBasicUdrStruct bus = new TBasicUdrStruct();
                    UdrStruct vr = vrMap.get(s0);
                    if (vr != null) {
                        VatRateInfo vri = tmpSalesVat.get(s0);
                        bus.addStructValue("VatRate", vr);
                        bus.addBigDecimalValue("Vat", vri.vat.asBigDecimal());
                        bus.addBigDecimalValue("Brutto", vri.brutto.asBigDecimal());
                        bus.addBigDecimalValue("Netto", vri.netto.asBigDecimal());
                        wk.addElement(bus);
                    }
                }
                result[13] = wk;
                wk = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                for (String s0 : tmpStornoVat.keySet()) {
                    TBasicUdrStruct bus = new TBasicUdrStruct();
                    UdrStruct vr = vrMap.get(s0);
                    if (vr != null) {
                        VatRateInfo vri = tmpStornoVat.get(s0);
                        bus.addStructValue("VatRate", vr);
                        bus.addBigDecimalValue("Vat", vri.vat.asBigDecimal());
                        bus.addBigDecimalValue("Brutto", vri.brutto.asBigDecimal());
                        bus.addBigDecimalValue("Netto", vri.netto.asBigDecimal());
                        wk.addElement(bus);
                    }
                }
                // Storno sums per rate become DeletedVatRateInfo, built the same way as the sales
                // summary.
                result[19] = wk;
                //
                // Przygotuj table zawierający par. WALUTY NA PARAGONIE
                // i wczytaj jej wartości.
                //
                HashMap<String, CpInfo> tmpCp = new HashMap<String, CpInfo>();
                // Payment lines joined with their currency header, ordered by currency, then
                // payment form. The first line of a currency supplies its rate and totals.
                s = "select rc.CurrencyRate, rc.Total, rc.TotalInCurrency, rp.* "
                        + " from ReceiptCurrency rc join ReceiptPayment rp on "
                        + "(rc.PosId=rp.PosId and rc.ReceiptId=rp.ReceiptId and rc.CurrencyId=rp.CurrencyId) "
                        + "where rp.PosId=:dPosId and rp.ReceiptId=:dReceiptId "
                        + "order by rp.CurrencyId, rp.PaymentFormId";
                try {
                    ri = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, s, lp, null, false);
                } catch (ESqlDbException ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
                //
                // Wczytaj kolejne pozycji waluty paragonu
                //
                while (ri.next()) {
                    //
                    // Numer waluty i formy platnosci
                    //
                    UdrStruct us = ri.getCurrentValue();
                    int cur = UdrFactory.getKeyIdAsInt(us.getFieldObjectValue("CurrencyId"));
                    int pay = UdrFactory.getKeyIdAsInt(us.getFieldObjectValue("PaymentFormId"));
                    CpInfo cpi = tmpCp.get(Integer.toString(cur));
                    if (cpi == null) {
                        cpi = new CpInfo();
                        cpi.pfTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        cpi.CurrencyRate = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("CurrencyRate"));
                        cpi.Total = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("Total"));
                        cpi.TotalInCurrency = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalInCurrency"));
                        tmpCp.put(Integer.toString(cur), cpi);
                    }
                    TBasicUdrStruct bus = new TBasicUdrStruct();
                    bus.addBigDecimalValue("Value", us.getFieldBigDecimalValue("Value"));
                    bus.addBigDecimalValue("ValueInCurrency", us.getFieldBigDecimalValue("ValueInCurrency"));
                    bus.addBigDecimalValue("Change", us.getFieldBigDecimalValue("Change"));
                    bus.addBigDecimalValue("ChangeInCurrency", us.getFieldBigDecimalValue("ChangeInCurrency"));
                    bus.addStringValue("Description", us.getFieldStringValue("Description"));

                    // Lines with unknown payment forms are dropped, and currencies unknown to
                    // currMap are dropped below together with all their lines.
                    UdrStruct pf = pfMap.get(Integer.toString(pay));
                    if (pf != null) {
                        bus.addStructValue("PaymentForm", pf);
                        cpi.pfTab.addElement(bus);
                    }
                }
                ri.close();
                wk = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                for (String s0 : tmpCp.keySet()) {
                    TBasicUdrStruct bus = new TBasicUdrStruct();
                    UdrStruct cu = currMap.get(s0);
                    if (cu != null) {
                        CpInfo cpi = tmpCp.get(s0);
                        bus.addStructValue("Currency", cu);
                        bus.addBigDecimalValue("CurrencyRate", cpi.CurrencyRate.asBigDecimal());
                        bus.addBigDecimalValue("Total", cpi.Total.asBigDecimal());
                        bus.addBigDecimalValue("TotalInCurrency", cpi.TotalInCurrency.asBigDecimal());
                        bus.addTableValue("PaymentForms", cpi.pfTab);
                        wk.addElement(bus);
                    }
                }
                result[16] = wk;
                // 
                // Wczytaj dodatkowe dane na temat kuponów
                //
                wk = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                s = "select * from ReceiptCoupon "
                        + "where PosId=:dPosId and ReceiptId=:dReceiptId "
                        + "order by CouponId, CouponType";
                try {
                    ri = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, s, lp, null, false);
                } catch (ESqlDbException ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
                while (ri.next()) {
                    wk.addElement(ri.getCurrentValue().getFieldStringValue("CouponNumber"));
                }
                ri.close();
                result[20] = wk;
                // 
                // Numer drukarki
                //
                if (row[columnMap.get("PrinterNumber").getColumnNumber()] != null) {
                    result[28] = TNumbersFactory.createNumber(
                            row[columnMap.get("PrinterNumber").getColumnNumber()].toString()).asInteger();
                }
                //
                // Zapisz ID płatnika
                // 
                if (columnMap.containsKey("TaxPayerId")) {
                    if (row[columnMap.get("TaxPayerId").getColumnNumber()] != null) {
                        result[29] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(
                                row[columnMap.get("TaxPayerId").getColumnNumber()]));
                    }
                    else {
                        result[29] = UdrFactory.createNullIdentifier();
                    }
                }
                else {
                    result[29] = UdrFactory.createNullIdentifier();
                }
                //
                // Dokument typu 0x22 (34): oznacz flagą i wczytaj dodatkowe opisy
                //
                result[30] = Boolean.FALSE;
                if (row[columnMap.get("Type").getColumnNumber()] != null) {
                    int typDokumentu = UdrFactory.getValueAsInteger(
                        row[columnMap.get("Type").getColumnNumber()]).intValue();
                    // For this type, descriptions 0x73 and 0x74, when present, replace
                    // PrinterNumber and SystemNumber with their integer values.
                    if (typDokumentu == 0x22) {
                        result[30] = Boolean.TRUE;
                        Pos72ReceiptDescription rd = Pos72ReceiptDescription.wczytaj(locDbRes, dPosId, dReceiptId, 0x73, false);
                        if (rd != null) {
                            result[28] = new Integer(rd.getDescription());
                        }
                        rd = Pos72ReceiptDescription.wczytaj(locDbRes, dPosId, dReceiptId, 0x74, false);
                        if (rd != null) {
                            result[15] = new Integer(rd.getDescription());
                        }
                    }
                }
                // 
                // ID zewnętrzne
                //
                result[31] = null;
                if (row[columnMap.get("ExternalId").getColumnNumber()] != null) {
                    result[31] = row[columnMap.get("ExternalId").getColumnNumber()].toString();
                }
                // 
                // Opis o kodzie 0x7D; przy braku opisu pusty tekst
                //
                result[32] = "";
                // Any failure, including a missing description, leaves an empty string.
                try {
                	result[32] = Pos72ReceiptDescription.wczytaj(locDbRes, dPosId, dReceiptId, 0x7D, false).getDescription();
                }
                catch (Exception _ex) {
                	result[32] = "";
                }
                return result;
            } catch (Throwable ex) {
                // Every failure of the row conversion becomes a UdrException that keeps the cause.
                throw new UdrException(ex.getMessage(), ex);
            }
        }
        
        /**
         * Informacje o płatności w walucie (CurrencyRate, Total, TotalInCurrency, formy płatności)
         */
        private class CpInfo {
            //
            // Total
            //
            INumber Total;
            //
            // Total In Currency
            //
            INumber TotalInCurrency;
            //
            // Kurs waluty
            //
            INumber CurrencyRate;
            //
            // Tabela form płatności dla zadanej waluty
            //
            TBaseUdrTable pfTab;
        }
        
        /**
         * Wartości VAT (Netto, Brutto, Vat)
         */
        private class VatRateInfo {
            //
            // Brutto
            //
            INumber brutto;
            //
            // Netto
            //
            INumber netto;
            //
            // VAT
            //
            INumber vat;
        }

  }

    /**
     * Yields DocId from PosId and ReceiptId, OperatorId as an identifier, and ShiftId as an int or
     * null. With withDocCounter a fourth DocCounter field is added, matching the dated query.
     */
    private static class TReceiptIdRowConverter implements UdrRowConverter {
                private boolean withDocCounter;
        TReceiptIdRowConverter(boolean withDocCounter) {
            this.withDocCounter = withDocCounter;
        }


        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap c = UdrFactory.createColumnMap();
            c.put("DocId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            c.put("OperatorId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
            c.put("ShiftId", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            if (withDocCounter) {
                        c.put("DocCounter", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            }
            return c;
        }

        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] r = (withDocCounter ? new Object[4] : new Object[3]);
            r[0] = getIdFactory().createFromTwoInt(
                    TNumbersFactory.createNumber(row[columnMap.get("PosId").getColumnNumber()].toString()).asInt(),
                    TNumbersFactory.createNumber(row[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInt());
            r[1] = getIdFactory().createFromInt(
                    TNumbersFactory.createNumber(row[columnMap.get("OperatorId").getColumnNumber()].toString()).asInt());
            r[2] = null;
            // ShiftId stays null when the column is null.
            if (row[columnMap.get("ShiftId").getColumnNumber()] != null) {
                r[2] = UdrFactory.getKeyIdAsInt(row[columnMap.get("ShiftId").getColumnNumber()]);
            }
            if (withDocCounter) {
                        r[3] = TNumbersFactory.createNumber(row[columnMap.get("DocCounter").getColumnNumber()].toString()).asInt();
            }
            return r;
        }
    }

    /**
     * Converts a linked-document row into number, creation date, composite DocId and link type.
     * DocNr must not be null, because toString is called on it.
     */
    private static class TAdditionalDocumentInfoConverter implements UdrRowConverter {


        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap c = UdrFactory.createColumnMap();
            c.put("DocNumber", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
            c.put("DateTime", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.DATE));
            c.put("DocId", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
            c.put("Type", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            return c;
        }

        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] r = new Object[4];
            r[0] = row[columnMap.get("DocNr").getColumnNumber()].toString();
            r[1] = (Date) row[columnMap.get("Creation").getColumnNumber()];
            r[2] = getIdFactory().createFromTwoInt(
                    TNumbersFactory.createNumber(row[columnMap.get("PosId").getColumnNumber()].toString()).asInt(),
                    TNumbersFactory.createNumber(row[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInt());
            r[3] = row[columnMap.get("Type").getColumnNumber()];
            return r;
        }
    }


}
