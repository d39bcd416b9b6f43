/*
 * Reads and writes cashier clearing documents. Each document is a CashierClearing header with
 * CCCurrency rows for its currencies and CCPayment rows for its payment forms, and some writes
 * also add rate-log and description rows. Static methods build the SQL text, which changes with
 * optional column groups or the database engine, and bind positional or named parameters. Nested
 * converters turn the flat joined rows into UDR structs, and the vertical ones fold a header with
 * its currency and payment-form lines into one nested struct. shiftClearingDocWrite writes type 0
 * headers, optionally in a transaction, and shiftPartClearingDocWrite writes type 1 headers in its
 * own transaction. Many methods use the shared static id factory, so setIdFactory must run first,
 * and many take a flag that releases the database resource in a finally block.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.pcm72db.ENoCashierClearingDocOnCurrentDate;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase.SqlEngineType;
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
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCashierClearing {

    /**
     * Marks an absent ExternalId. TCashierClearingUdrVerticalConverter fills ExternalId with this
     * same text when the column is absent or null. On the update path, shiftClearingDocWrite turns
     * the text back into a null ExternalId. The insert path passes externalId through unchanged.
     */
    private static final String EXTIDNULL = "NULLVALUE";
    /**
     * Shared id factory for the whole class, null until setIdFactory is called. getIdFactory
     * returns it unchecked, and the pos-group and cashier-list SQL builders call it directly to
     * inline id lists. Those calls need it set beforehand.
     */
    static private IUdrIdFactory locIdFactory = null;

    /**
     * Overwrites four amounts of one existing CCPayment row. The row is matched by payment form,
     * currency, clearing id, operator and shift. The update branch of shiftClearingDocWrite binds
     * the nine placeholders in that order, putting the cashier id in the OperatorId slot just as
     * the inserts do.
     */
    private static String updateCashierClearingPayment
            = " UPDATE CCPayment SET "
            + " TotalCashier=?, Total=? , PaymentIn=?, PaymentOut=? "
            + "WHERE PaymentFormId=? AND CurrencyId=? AND  CCId=? and OperatorId=? "
            + "and ShiftId=? ";

    /**
     * Adds one CCCurrency row per currency of a new type 0 clearing. The five placeholders take
     * the ccid, the cashier id (stored in OperatorId), the shift id, the currency id and the rate
     * from the currency buffer, which falls back to 1.
     */
    private static String insertCashierClearingCurrency
            = " INSERT INTO CCCurrency  (ccid,OperatorId,shiftid,currencyid,currencyrate) "
            + " VALUES (?,?,?,?,?)";

    /**
     * Full CCPayment insert used for new type 0 clearings. The column list and the placeholder
     * list both hold 35 entries, bound 1 to 35 from one payment-form struct. Keys and totals come
     * first, then the in/out amounts and their counts, then a count/value pair for each special
     * payment kind.
     */
    private static String insertCashierClearingPayment
            = " INSERT INTO CCPayment "
            + " (PaymentFormId,CCId,OperatorId,ShiftId,CurrencyId, "
            + " Total,TotalCashier,PaymentCount, "
            + " PaymentIn,PaymentOut,Withdrawal, PaymentOutToBank, PaymentOutOnRefund, "
            + " PaymentInCount, PaymentOutCount, PaymentOutToBankCount, PaymentOutOnRefundCount, "
            + " PaymentInOnOpen, PaymentOutOnClose, "
            + "  TotalCashBackCount, TotalCashBack, TotalBonCardCount, TotalBonCard, "
            + " TotalSysCount,TotalSys, TotalPaySafeCount, TotalPaySafe,  "
            + " TotalBillCount, TotalBill, TotalBillEnergyCount, TotalBillEnergy, "
            + " TotalGiftCardCount, TotalGiftCard,TotalInvoiceVatCount,TotalInvoiceVat) VALUES "
            + " (?,?,?,?,?  ,?,?,?, ?,?,?,?,?,?,?,?,?,?,? ,?,?,?,?,?,?,?,?,?,?,?,? ,?,? ,?,?)";

    /**
     * Header insert for a type 1 clearing, with eight placeholders: cashier, shift, operator,
     * type, shift start, then TotalCashIn, TotalCashOut and TotalDiscount. OperationTime, Creation
     * and LastUpdate come from getDate(). ShiftStop is null, every counter starts at 0 and
     * IsActive is 1.
     */
    private static String insertCashierPartClearing
            = " INSERT INTO CashierClearing "
            + " (CashierId,ShiftId,OperatorId,OperationTime,Type,ShiftStart, "
            + " ShiftStop,TotalCashIn,TotalCashOut,TotalDiscount,TotalReceiptCount "
            + " ,TotalCanceledReceiptCount,TotalCanceledReceiptValue,TotalStornoCount,TotalStornoValue,TotalDeposit "
            + " ,TotalDepositReturned,TotalDrawerOpenCount,Creation,LastUpdate "
            + " ,TotalBreakInSec, TotalReceiptCashCount,TotalReceiptCardCount,TotalReceiptCouponCount,isActive ) "
            + "VALUES (?,?,?,getDate(),?,?, "
            + " null,?,?,?,0, "
            + " 0,0,0,0,0, "
            + " 0,0,getDate(),getDate(), "
            + " 0,0,0,0,1)";

    /**
     * Same shape as insertCashierClearingCurrency, but the rate here is the caller's CurrencyRate
     * field, not the buffered rate.
     */
    private static String insertCashierPartClearingCurrency
            = " INSERT INTO CCCurrency  (ccid,OperatorId,shiftid,currencyid,currencyRate) "
            + " VALUES (?,?,?,?,?)";

    /**
     * Seven placeholders: payment form, ccid, cashier, shift, currency, Total and Withdrawal.
     * TotalCashier, PaymentIn and PaymentOut are fixed at 0 and PaymentCount at 1, and every
     * special-kind counter and value is 0. A type 1 payment row therefore records only the two
     * amounts the caller supplies.
     */
    private static String insertCashierPartClearingPayment
            = " INSERT INTO CCPayment "
            + " (PaymentFormId,CCId,OperatorId,ShiftId,CurrencyId, "
            + " Total,TotalCashier,PaymentCount, "
            + " PaymentIn,PaymentOut, Withdrawal,  "
            + "  TotalCashBackCount, TotalCashBack, TotalBonCardCount, TotalBonCard, "
            + " TotalSysCount, TotalSys, TotalPaySafeCount, TotalPaySafe, "
            + " TotalBillCount, TotalBill, TotalBillEnergyCount, TotalBillEnergy "
            + " ) "
            + " VALUES "
            + " (?,?,?,?,?  ,?,0,1, 0,0,?  ,0,0,0,0 ,0,0,0,0, 0,0,0,0)";

    /**
     * Reads raw type 1 headers for one cashier and shift, with positional parameters cashier then
     * shift. shiftPartClearingDokReadSmall appends an optional OperationTime bound and reads each
     * column by name through TCashierPartClearingUdrRowConverter. The
     * selectPartCashierClearing(IDateTime) method shares this field's name but builds a different,
     * joined query.
     */
    private static String selectPartCashierClearing
            = " SELECT * FROM CashierClearing WHERE type = 1 AND cashierid = ? AND Shiftid = ? ";

    /**
     * Base join for type 1 documents with no WHERE clause; callers append their own filter. Both
     * joins are LEFT OUTER, so a header without currency rows still yields one row with null
     * currency and payment columns. A currency with k payment forms yields k rows, each repeating
     * the header. The aliases total, totalothers, ValueInCurrency and value are the names the
     * part-clearing vertical converters look up.
     */
    private static String mainSelectPartClearing
            = "SELECT CashierClearing.ccid as docid "
            + ",CashierClearing.cashierid as cashierid, "
            + " CashierClearing.shiftid as shiftid,CashierClearing.operatorid as operatorid "
            + ",CashierClearing.LastUpdate as LastUpdate, "
            + " CashierClearing.OperationTime as OperationTime, "
            + " CashierClearing.type as type,CashierClearing.ShiftStart as Shiftstart"
            + ",CashierClearing.totalcashin as total, "
            + " CashierClearing.totalcashout as totalcashout,CashierClearing.totaldiscount as totalothers "
            + ", CCCurrency.Currencyid as currencyid ,CCCurrency.CurrencyRate as currencyRate "
            + " , CCPayment.PaymentFormId as PaymentFormId, CCPayment.Total as ValueInCurrency, CCPayment.Withdrawal as value "
            + "  FROM CashierClearing "
            + " LEFT OUTER JOIN CCCurrency ON "
            + " (CashierClearing.cashierid = CCCurrency.operatorid AND "
            + "CashierClearing.ccid = CCCurrency.ccid AND  "
            + "CashierClearing.shiftid = CCCurrency.shiftid )  "
            + " LEFT OUTER JOIN CCPayment ON "
            + "(CCCurrency.operatorid= CCPayment.operatorid AND  "
            + "CCCurrency.ccid= CCPayment.ccid  AND "
            + " CCCurrency.shiftid = CCPayment.shiftid AND"
            + " CCCurrency.currencyid= CCPayment.currencyid) ";

    /**
     * Returns the shared factory as it is, which is null if setIdFactory has not run.
     */
    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    /**
     * Replaces the factory for every caller, because the field is static.
     */
    public static void setIdFactory(IUdrIdFactory locIdFactory) {
        TDbLibCashierClearing.locIdFactory = locIdFactory;
    }

    /**
     * Chooses the UPDATE or the INSERT text for CashierClearing. The three flags pass through
     * unchanged, so both statements add the same optional column groups.
     */
    private static String insertOrUpdateCashierClearing(boolean update,
                                                        boolean withBill, boolean withAutoShift, boolean withReceiptItemsCount) {
        if (update) {
            return updateCashierClearing(withBill, withAutoShift, withReceiptItemsCount);
        } else {
            return insertCashierClearing(withBill, withAutoShift, withReceiptItemsCount);
        }
    }

    /**
     * The base SET list has 12 placeholders. withBill adds 7, withAutoShift 1 and
     * withReceiptItemsCount 2, then the fixed tail adds 5 and the WHERE clause 3 (ccid, cashier,
     * shift). With all flags false that is 20 placeholders and with all true 30. The bind
     * positions of the tail and the keys move by whatever the chosen groups add.
     */
    private static String updateCashierClearing(boolean withBill, boolean withAutoShift, boolean withReceiptItemsCount) {
        String updateCashierClearing
                = " UPDATE CashierClearing SET OperatorId=?"
                + ",TotalCashIn=?,TotalCashOut=?,TotalDiscount=?,TotalReceiptCount=? "
                + " ,TotalCanceledReceiptCount=?,TotalCanceledReceiptValue=?,TotalStornoCount=?,TotalStornoValue=?"
                + ",TotalDeposit=? "
                + " ,TotalDepositReturned=?,TotalDrawerOpenCount=?,LastUpdate=getDate() "
                + (withBill ? ",TotalBillCount=?,TotalBillValue=?,TotalPrepaidCount=?,TotalPrepaidValue=?"
                        + ",TotalPercentDiscount=?,TotalValueDiscount=?,Externalid=?"
                        : "")
                + (withAutoShift ? ",AutoShiftClearingType=?" : "")
                + (withReceiptItemsCount ? ",TotalReceiptItemsSaleCount=?, TotalDiscountedReceiptCount=? " : "")
                + ",TotalDiscountedReceiptCount = ?, TotalRefundToReceiptCount = ?, "
                + "TotalInvoiceToReceiptCount = ?, TotalInvoiceVATCount = ?, TotalInvoiceVATValue =? "
                + " WHERE CCId=? and CashierId=? and ShiftId=?";

        return updateCashierClearing;
    }

    /**
     * The 25 fixed columns take 22 placeholders, because OperationTime, Creation and LastUpdate
     * use getDate(). Each optional column group is matched by a run of placeholders of the same
     * length, and the five invoice and refund columns close both lists. With all flags false there
     * are 27 placeholders, with all true 37.
     */
    private static String insertCashierClearing(boolean withBill, boolean withAutoShift, boolean withReceiptItemsCount) {
        String insertCashierClearing = " INSERT INTO CashierClearing "
                + " (CashierId,ShiftId,OperatorId,OperationTime,Type,ShiftStart, "
                + " ShiftStop,TotalCashIn,TotalCashOut,TotalDiscount,TotalReceiptCount "
                + " ,TotalCanceledReceiptCount,TotalCanceledReceiptValue,TotalStornoCount,TotalStornoValue,TotalDeposit "
                + " ,TotalDepositReturned,TotalDrawerOpenCount,Creation,LastUpdate "
                + " ,TotalBreakInSec, TotalReceiptCashCount,TotalReceiptCardCount,TotalReceiptCouponCount,IsActive"
                + (withBill ? ",TotalBillCount,TotalBillValue,TotalPrepaidCount,TotalPrepaidValue"
                        + ",TotalPercentDiscount,TotalValueDiscount,Externalid"
                        : "")
                + (withAutoShift ? ",AutoShiftClearingType" : "")
                + (withReceiptItemsCount ? ",TotalReceiptItemsSaleCount,TotalDiscountedReceiptCount " : "")
                + ",TotalRefundToReceiptCount,TotalInvoiceToReceiptCount,TotalInvoiceToReceiptValue,TotalInvoiceVATCount,TotalInvoiceVATValue "
                + " ) VALUES (?,?,?,getDate(),?,?, "
                + " ?,?,?,?,?, "
                + " ?,?,?,?,?, "
                + " ?,?,getDate(),getDate(), "
                + " ?,?,?,?,? "
                + (withBill ? ",?,?,?,?,?,?,?" : "")
                + (withAutoShift ? ",?" : "")
                + (withReceiptItemsCount ? ",?,?" : "")
                + ",?,?,?,?,?)";

        return insertCashierClearing;
    }

    /**
     * readOneRecord = true - wczytaj pojedynczy dokument po ccid, kasjerze i zmianie,
     * readOneRecord = false - wczytaj dokument zamkniecia zmiany (type=0) dla kasjera i zmiany
     */
    private static String selectClearingDoc(boolean withBill, boolean readOneRecord, boolean withReceiptItemsCount) {
        // Joins the header with its CCCurrency and CCPayment rows, so one document spans several
        // result rows that TCashierClearingUdrVerticalConverter folds back together. Every
        // fragment ends with a comma, so the fixed currency and payment columns can follow
        // whichever optional blocks were added.
        String selectClearingDoc
                = " SELECT CashierClearing.ccid as docid "
                + ",CashierClearing.cashierid as cashierid"
                + ",CashierClearing.shiftid as shiftid, CashierClearing.operatorid as operatorid"
                + ",CashierClearing.operationtime as OperationTime, CashierClearing.type as type"
                + ",CashierClearing.ShiftStart as Shiftstart"
                + ",CashierClearing.ShiftStop as ShiftStop"
                + ", CashierClearing.totalcashin as totalcashin, CashierClearing.totalcashout as totalcashout"
                + ", CashierClearing.totaldiscount as totaldiscount "
                + ", CashierClearing.totalreceiptcount as totalreceiptcount "
                + ", CashierClearing.TotalCanceledReceiptCount as TotalCanceledReceiptCount"
                + ",CashierClearing.TotalCanceledReceiptValue as TotalCanceledReceiptValue"
                + ", CashierClearing.TotalStornoCount as TotalStornoCount"
                + ", CashierClearing.TotalStornoValue as TotalStornoValue "
                + ", CashierClearing.TotalDeposit as TotalDeposit, CashierClearing.TotalDepositReturned as TotalDepositReturned "
                + ", CashierClearing.TotalDrawerOpenCount as TotalDrawerOpenCount "
                + " ,CashierClearing.TotalBreakInSec as TotalBreakInSec "
                + " , CashierClearing.TotalReceiptCouponCount as TotalReceiptCouponCount "
                + " ,CashierClearing.TotalReceiptCardCount as TotalReceiptCardCount, CashierClearing.TotalReceiptCashCount as TotalReceiptCashCount "
                + " , CashierClearing.TotalBreakinSec as breakInSec, "
                + " CashierClearing.Creation as Creation, CashierClearing.LastUpdate as LastUpdate, ";
        // The bill columns are found by alias in the converter. When withBill is false the alias
        // is absent and the converter's getField supplies zero for those slots.
        if (withBill) {
            selectClearingDoc += " CashierClearing.TotalBillCount as TotalBillCount, CashierClearing.TotalBillValue as TotalBillValue,"
                    + " CashierClearing.TotalPrepaidCount as TotalPrepaidCount, CashierClearing.TotalPrepaidValue as TotalPrepaidValue,"
                    + " CashierClearing.TotalPercentDiscount as TotalPercentDiscount,"
                    + " CashierClearing.TotalValueDiscount as TotalValueDiscount,"
                    + " CashierClearing.ExternalId as ExternalId,";
        }
        // Works the same way as the bill block: without this flag the receipt-item slots are
        // filled with zero by the converter.
        if (withReceiptItemsCount) {
            selectClearingDoc += " "
                    + " CashierClearing.TotalReceiptItemsSaleCount  as TotalReceiptItemsSaleCount, "
                    + " CashierClearing.TotalDiscountedReceiptCount as TotalDiscountedReceiptCount,";
        }

        // CCCurrency is joined on CashierClearing.cashierid = CCCurrency.operatorid, matching the
        // writers that store the cashier id in CCCurrency.OperatorId. CCPayment is joined on all
        // four keys, including currency, so each payment row lands under its own currency.
        selectClearingDoc += " CCCurrency.Currencyid as currencyid ,CCCurrency.CurrencyRate as currencyRate"
                + " , CCPayment.PaymentFormId as PaymentFormId, CCPayment.Total as Total, CCPayment.TotalCashier as totalCashier"
                + " ,CCPayment.PaymentCount as PaymentCount "
                + " ,  CCPayment.PaymentIn as PaymentIn "
                + ", CCPayment.PaymentOut as PaymentOut "
                + ", CCPayment.Withdrawal as Withdrawal"
                + ", CCPayment.PaymentInOnOpen as PaymentInOnOpen "
                + " FROM CashierClearing "
                + " LEFT outer JOIN CCCurrency ON (CashierClearing.cashierid = CCCurrency.operatorid "
                + "AND CashierClearing.ccid = CCCurrency.ccid "
                + " AND CashierClearing.shiftid = CCCurrency.shiftid "
                + ") "
                + " LEFT OUTER JOIN CCPayment ON "
                + "(CCCurrency.operatorid= CCPayment.operatorid AND"
                + "  CCCurrency.ccid= CCPayment.ccid  AND"
                + "  CCCurrency.shiftid = CCPayment.shiftid"
                + " AND CCCurrency.currencyid= CCPayment.currencyid"
                + ") ";
        // With readOneRecord the caller binds the ccid, cashier and shift parameters, and no type
        // condition applies. Otherwise only cashier and shift are bound, and the type=0 filter
        // picks the shift-close header.
        if (readOneRecord) {
            selectClearingDoc += " WHERE CashierClearing.ccid = :dccid and CashierClearing.CashierId "
                    + "= :dCashierId and CashierClearing.ShiftId = :dShiftId";
        } else {
            selectClearingDoc += " WHERE CashierClearing.type=0 "
                    + "AND CashierClearing.cashierid = :dCashierId "
                    + "AND CashierClearing.shiftid= :dShiftId ";
        }

        return selectClearingDoc;
    }

    /**
     * Lists the type 1 documents of one cashier whose OperationTime lies in a closed range, joined
     * with Operator for the family name. The positional parameters are cashier, from and to, and
     * rows come out in ccid order. A null or empty group list drops the group filter entirely.
     */
    private static String selectPartCashierClearingForList(List<UdrIdentifier> posGroupList) {
        String sql;

        if (posGroupList == null || posGroupList.size() == 0) {
            sql = " SELECT CashierClearing.ccid as ccid ,CashierClearing.operationTime as Date ,"
                    + "  CashierClearing.totalcashin as total , Operator.FamilyName as Name FROM"
                    + " CashierClearing "
                    + " JOIN Operator ON(CashierClearing.OperatorId=Operator.OperatorId) "
                    + " WHERE CashierClearing.type =1 "
                    + " AND CashierClearing.cashierid = ? AND "
                    + " CashierClearing.OperationTime >= ? "
                    + " AND CashierClearing.OperationTime <= ? "
                    + " ORDER BY CashierClearing.ccid ";
        } else {
            // The EXISTS clause keeps a document only if some OperatorSession with the same
            // operator and shift ran on a Pos in one of the listed groups. The group ids are
            // inlined as text through the shared factory rather than bound, so that factory must
            // already be set.
            sql = " SELECT CashierClearing.ccid as ccid ,CashierClearing.operationTime as Date ,"
                    + "  CashierClearing.totalcashin as total , Operator.FamilyName as Name FROM"
                    + " CashierClearing "
                    + " JOIN Operator ON(CashierClearing.OperatorId=Operator.OperatorId) "
                    + " WHERE CashierClearing.type =1 "
                    + " AND CashierClearing.cashierid = ? AND "
                    + " CashierClearing.OperationTime >= ? "
                    + " AND CashierClearing.OperationTime <= ? "
                    + " AND exists (select * from OperatorSession JOIN Pos on OperatorSession.PosId = Pos.PosId "
                    + " WHERE CashierClearing.OperatorId = OperatorSession.OperatorId  and CashierClearing.ShiftId = OperatorSession.ShiftId "
                    + " AND Pos.posGroupId in (" + getIdFactory().convertToComaSeparatedList(posGroupList) + "))"
                    + " ORDER BY CashierClearing.ccid ";
        }

        return sql;
    }

    /**
     * Appends a filter on cashier, shift and type 1 to mainSelectPartClearing. When operationTime
     * is given it also adds a LastUpdate lower bound. The ORDER BY ccid keeps the rows of one
     * document together, which TCashierPartClearingUdrVerticalConverter.isNewRow needs to split
     * documents correctly.
     */
    private static String selectPartCashierClearing(IDateTime operationTime) {
        String selectPartCashierClearing;
        String selectPart = " WHERE CashierClearing.cashierid  = ? and CashierClearing.shiftid = ? and CashierClearing.type= 1";
        String selectPartOrder = " ORDER BY CashierClearing.ccid ";
        String selectPartTime = "";

        // Unlike shiftPartClearingDokReadSmall, which filters on OperationTime, this variant
        // compares LastUpdate. A document whose LastUpdate is later than the given time is
        // therefore returned even if it was created earlier.
        if (operationTime != null) {
            selectPartTime = " AND CashierClearing.lastUpdate > ? ";
        }

        selectPartCashierClearing = mainSelectPartClearing + selectPart
                + selectPartTime + selectPartOrder;

        return selectPartCashierClearing;
    }

    /**
     * Named-parameter query for a single type 1 document, addressed by ccid, cashier and shift.
     */
    private static String selectReadDocCashierClearing() {
        return mainSelectPartClearing + " WHERE CashierClearing.CcId = :dCcId "
                + "and CashierClearing.CashierId = :dCashierId and CashierClearing.ShiftId = :dShiftId";
    }

    /**
     * Report query that joins one cashier's clearings with a ShiftStart in the given range to
     * their payment rows, currency, payment form and operator. CCPayment is joined only on CCId.
     * Rows are ordered by clearing, type, currency and payment form.
     */
    private static String selectCashierClearingWithPayment(SqlEngineType engineType) {
        String select = "select CashierClearing.CashierId as CashierId, ";

        // The display name uses each engine's own string concatenation: || on PostgreSQL and +
        // elsewhere. For example, a family name "AB " and a first name "CD " give "AB CD" after
        // trimming.
        if (engineType == SqlEngineType.POSTGRESQL) {
            select += " rtrim(ltrim(rtrim(Operator.FamilyName) || ' ' || rtrim(Operator.FirstName))) AS CashierName, ";
        } else {
            select += " rtrim(ltrim(rtrim(Operator.FamilyName) + ' ' + rtrim(Operator.FirstName))) AS CashierName, ";
        }

        select += " CashierClearing.Type as ClearingType, "
                + " CashierClearing.ShiftStart as ShiftStart, "
                + " CCPayment.PaymentFormId as PaymentFormId, "
                + " PaymentForm.Name as PaymentFormName, "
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
                + " where CashierClearing.cashierId = :cashierId "
                + " and CashierClearing.ShiftStart >= :dataOd "
                + " and CashierClearing.ShiftStart <= :dataDo "
                + " order by CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ";

        return select;
    }

    /**
     * Same report for every cashier with a ShiftStart in the range, ordered by CashierName first
     * and optionally limited to shifts run on a Pos of the listed groups. This query selects no
     * PaymentForm.Name column, and TCashierClearingUdrRowConverter checks for PaymentFormName
     * before reading it. The group list is inlined through locIdFactory, which must already be
     * set.
     */
    private static String selectCashierClearingWithPaymentForPosGroupList(List<UdrIdentifier> posGroupList, SqlEngineType engineType) {
        String select = "select CashierClearing.CashierId as CashierId, ";

        if (engineType == SqlEngineType.POSTGRESQL) {
            select += " rtrim(ltrim(rtrim(Operator.FamilyName) || ' ' || rtrim(Operator.FirstName))) AS CashierName, ";
        } else {
            select += " rtrim(ltrim(rtrim(Operator.FamilyName) + ' ' + rtrim(Operator.FirstName))) AS CashierName, ";
        }

        // The two branches differ only in the EXISTS filter on OperatorSession and Pos.
        if (posGroupList != null && posGroupList.size() != 0) {
            select += " CashierClearing.Type as ClearingType, "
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
                    + " where  CashierClearing.ShiftStart >= :dataOd "
                    + " and CashierClearing.ShiftStart <= :dataDo "
                    + " and exists (select * from OperatorSession join Pos on OperatorSession.PosId = Pos.PosId where Pos.PosGroupId in ("
                    + locIdFactory.convertToComaSeparatedList(posGroupList) + ") and OperatorSession.OperatorId = CashierClearing.CashierId and OperatorSession.ShiftId = CashierClearing.ShiftId ) "
                    + " order by CashierName, CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ";
        } else {
            select += " CashierClearing.Type as ClearingType, "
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
                    + " where  CashierClearing.ShiftStart >= :dataOd "
                    + " and CashierClearing.ShiftStart <= :dataDo "
                    + " order by CashierName, CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ";
        }

        return select;
    }

    /**
     * Same report limited to the listed cashier ids, which are inlined as text. A null or empty
     * list returns every cashier in the date range.
     */
    private static String selectCashierClearingWithPaymentForCashierList(List<UdrIdentifier> cashierList, SqlEngineType engineType) {
        String select = "select CashierClearing.CashierId as CashierId, ";

        if (engineType == SqlEngineType.POSTGRESQL) {
            select += " rtrim(ltrim(rtrim(Operator.FamilyName) || ' ' || rtrim(Operator.FirstName))) AS CashierName, ";
        } else {
            select += " rtrim(ltrim(rtrim(Operator.FamilyName) + ' ' + rtrim(Operator.FirstName))) AS CashierName, ";
        }

        if (cashierList != null && cashierList.size() != 0) {
            select += " CashierClearing.Type as ClearingType, "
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
                    + " where  CashierClearing.ShiftStart >= :dataOd "
                    + " and CashierClearing.ShiftStart <= :dataDo "
                    + " and CashierClearing.CashierId in ("
                    + locIdFactory.convertToComaSeparatedList(cashierList) + ") "
                    + " order by CashierName, CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ";
        } else {
            select += " CashierClearing.Type as ClearingType, "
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
                    + " where  CashierClearing.ShiftStart >= :dataOd "
                    + " and CashierClearing.ShiftStart <= :dataDo "
                    + " order by CashierName, CashierClearing.CCId, CashierClearing.Type, CCPayment.CurrencyId, CCPayment.PaymentFormId ";
        }

        return select;
    }

    /**
     * Returns one payment form id per receipt payment on the shift, limited to the receipt types
     * listed. countPaymentFormsForShift adds one to a form's count for each row, so repeated ids
     * matter.
     */
    private static String selectPaymentFormCounterFromReceiptPayment() {
        String select = "Select RP.paymentformid  as paymentformid "
                + "from receiptpayment RP join receipt R on(RP.receiptid = R.receiptid and RP.posid = R.posid) "
                + "where R.shiftid = :shiftid "
                + "AND (R.type = 1 OR R.type = 8 OR R.type = 7 OR R.type = 6 OR R.type = 5 OR R.type = 3 OR R.type = 4 )";
        return select;
    }

    /**
     * Returns one payment form id per CCPayment row of a type 1 clearing on the shift, each row
     * counting once.
     */
    private static String selectPaymentFormCounterFromCCPayment() {
        String select = "Select CP.paymentformid as paymentformid from ccpayment CP join cashierclearing C ON (C.ccid = CP.ccid) "
                + "where CP.shiftid = :shiftid AND C.type = 1";
        return select;
    }

    /**
     * Returns an iterator over the type 1 headers of the cashier and shift packed in dokId,
     * optionally only those with OperationTime after operationTime.
     * TCashierPartClearingUdrRowConverter turns each row into one struct with plain, not
     * composite, ids. Both error types are rewrapped with the same message.
     */
    public static UdrClosableIterator shiftPartClearingDokReadSmall(ISqlDbResource locDbResource, UdrIdentifier dokId, IDateTime operationTime, boolean niezwalniajSymResource) throws ESqlDbException {
        String selectPartTime = "";

        if (operationTime != null) {
            selectPartTime = " AND OperationTime > ?";
        }

        UdrClosableIterator Iter;
        IUdrIdFactory idFactory = getIdFactory();
        try {
            // getIntTabFromId splits the composite id into ints: element 0 is the shift and
            // element 1 the cashier, the same order createFromTwoInt(shift, cashier) uses in the
            // converters. For example, an id packing shift 17 and cashier 4 binds 4 to the first
            // placeholder and 17 to the second.
            int[] shCashId = idFactory.getIntTabFromId(dokId);
            UdrIdentifier shiftId = idFactory.createFromInt(shCashId[0]);
            UdrIdentifier cashierId = idFactory.createFromInt(shCashId[1]);

            List pars = new ArrayList();
            pars.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(cashierId)));
            pars.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(shiftId)));

            // The third parameter is added only when selectPartTime added its placeholder, so the
            // placeholder and parameter counts stay equal.
            if (operationTime != null) {
                pars.add(TSqlDbFactory.createParam(3, operationTime.getTime()));
            }

            Iter = TSqlDbFactory.readIteratorWithRowConv(locDbResource,
                    selectPartCashierClearing + selectPartTime, pars,
                    new TCashierPartClearingUdrRowConverter(), false);
            return Iter;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
        } finally {
            // This release runs in finally whether or not the read succeeded, while the iterator
            // itself is created with a release flag of false.
            if (niezwalniajSymResource) {
                locDbResource.release();
            }
        }
    }

    /**
     * Lists one cashier's type 1 documents between czasOd and czasDo, optionally limited to Pos
     * groups. Each row becomes a small struct holding CCId, OperationDate, Total and OperatorName.
     * czasOd and czasDo are dereferenced directly, so both must be non-null, and cashierId is a
     * plain id rather than a shift/cashier pair.
     */
    public static UdrClosableIterator getPartClearingDocs(ISqlDbResource dbr, UdrIdentifier cashierId, IDateTime czasOd, IDateTime czasDo, List<UdrIdentifier> posGroupList, boolean releaseDbResource) throws ESqlDbException {
        UdrClosableIterator Iter;
        IUdrIdFactory idFactory = getIdFactory();
        try {
            List pars = new ArrayList();
            pars.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(cashierId)));
            pars.add(TSqlDbFactory.createParam(2, czasOd.getTime()));
            pars.add(TSqlDbFactory.createParam(3, czasDo.getTime()));
            Iter = TSqlDbFactory.readIteratorWithRowConv(dbr,
                    selectPartCashierClearingForList(posGroupList), pars,
                    new TCashierPartClearingUdrRowConverterForList(), false);
            return Iter;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
        } finally {
            if (releaseDbResource) {
                dbr.release();
            }
        }
    }

    /**
     * Uses named parameters and creates its own id factory, and neither the SQL builder nor the
     * converter it calls touches the shared one. The release flag goes to the library call instead
     * of a finally block.
     */
    public static UdrClosableIterator getCashierClearingWithPayment(UdrIdentifier cashierId, IDateTime czasOd, IDateTime czasDo, ISqlDbResource link, boolean release) throws ESqlDbException, UdrException, ESqlDbException {
        UdrClosableIterator Iter;
        // A fresh factory per call, used only to turn the cashier id into an int.
        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

        List pars = new ArrayList();
        pars.add(TSqlDbNamedFactory.createParam("cashierId", idFactory.getIntFromId(cashierId)));
        pars.add(TSqlDbNamedFactory.createParam("dataOd", czasOd.getTime()));
        pars.add(TSqlDbNamedFactory.createParam("dataDo", czasDo.getTime()));

        Iter = TSqlDbNamedFactory.readIteratorWithRowConv(link,
                selectCashierClearingWithPayment(link.getEngineType()), pars,
                new TCashierClearingWithPaymentUdrRowConverter(), release);
        return Iter;

    }

    /**
     * Binds only the date range. The builder inlines any group filter into the SQL text, and that
     * builder does use the shared factory.
     */
    public static UdrClosableIterator getCashierClearingWithPaymentForPosGroupList(List<UdrIdentifier> posGroupList, IDateTime czasOd, IDateTime czasDo, ISqlDbResource link, boolean release) throws ESqlDbException, UdrException, ESqlDbException {
        UdrClosableIterator Iter;

        List pars = new ArrayList();
        pars.add(TSqlDbNamedFactory.createParam("dataOd", czasOd.getTime()));
        pars.add(TSqlDbNamedFactory.createParam("dataDo", czasDo.getTime()));

        Iter = TSqlDbNamedFactory.readIteratorWithRowConv(link,
                selectCashierClearingWithPaymentForPosGroupList(posGroupList, link.getEngineType()), pars,
                new TCashierClearingWithPaymentUdrRowConverter(), release);
        return Iter;

    }

    /**
     * Same as the pos-group variant, but cashier ids are inlined instead of group ids.
     */
    public static UdrClosableIterator getCashierClearingWithPaymentForCashierList(List<UdrIdentifier> cashierList, IDateTime czasOd, IDateTime czasDo, ISqlDbResource link, boolean release) throws ESqlDbException, UdrException, ESqlDbException {
        UdrClosableIterator Iter;

        List pars = new ArrayList();
        pars.add(TSqlDbNamedFactory.createParam("dataOd", czasOd.getTime()));
        pars.add(TSqlDbNamedFactory.createParam("dataDo", czasDo.getTime()));

        Iter = TSqlDbNamedFactory.readIteratorWithRowConv(link,
                selectCashierClearingWithPaymentForCashierList(cashierList, link.getEngineType()), pars,
                new TCashierClearingWithPaymentUdrRowConverter(), release);
        return Iter;

    }

    /**
     * Vertical read of type 1 documents. The rows of mainSelectPartClearing for the cashier and
     * shift in the composite id, optionally only those with LastUpdate after operationTime, are
     * grouped by ccid into one nested struct per document. The incoming id is split as in
     * shiftPartClearingDokReadSmall (element 0 shift, element 1 cashier), and the release flag
     * goes straight to the library call.
     */
    public static UdrClosableIterator shiftPartClearingDokRead(ISqlDbResource locDbResource, UdrIdentifier cashierId, IDateTime operationTime, boolean niezwalniajSymResource) throws ESqlDbException {
        UdrClosableIterator Iter;
        IUdrIdFactory idFactory = getIdFactory();
        try {
            int[] shCashId = idFactory.getIntTabFromId(cashierId);
            UdrIdentifier shiftId = idFactory.createFromInt(shCashId[0]);
            UdrIdentifier keCashierId = idFactory.createFromInt(shCashId[1]);

            List pars = new ArrayList();
            pars.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(keCashierId)));
            pars.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(shiftId)));
            if (operationTime != null) {
                pars.add(TSqlDbFactory.createParam(3, operationTime.getTime()));
            }
            // Wraps both error types with one message. No finally block is needed, because the
            // library call receives the release flag itself.
            Iter = TSqlDbFactory.readIteratorWithVertConv(locDbResource,
                    selectPartCashierClearing(operationTime), pars,
                    new TCashierPartClearingUdrVerticalConverter(), niezwalniajSymResource);
            return Iter;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
        }
    }

    /**
     * Reads one type 1 document addressed by a three-part id and folds its joined rows into a
     * single struct through TCashierPartClearingReaderUdrVerticalConverter. The result holds the
     * header values, a separate CashierId and the payment forms grouped per currency.
     */
    public static UdrStruct readPartClearingDoc(UdrIdentifier docId, ISqlDbResource locDbResource, boolean niezwalniajSymResource) throws ESqlDbException {
        UdrStruct Data;
        IUdrIdFactory idFactory = getIdFactory();
        try {
            // The parts of this id are ordered ccid, cashier, shift. For example, parts (120, 4,
            // 17) read document 120 of cashier 4 on shift 17.
            int[] ccCashierShift = idFactory.getIntTabFromId(docId);
            int ccCashier = ccCashierShift[0];
            int cashier = ccCashierShift[1];
            int shift = ccCashierShift[2];
            List pars = new ArrayList();
            pars.add(TSqlDbNamedFactory.createParam("dCcId", ccCashier));
            pars.add(TSqlDbNamedFactory.createParam("dCashierId", cashier));
            pars.add(TSqlDbNamedFactory.createParam("dShiftId", shift));

            Data = TSqlDbNamedFactory.readStructWithVertConv(locDbResource,
                    selectReadDocCashierClearing(), pars,
                    new TCashierPartClearingReaderUdrVerticalConverter(),
                    "readPartClearingDoc", false);
            return Data;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu częściowego odbioru", ex);
        } finally {
            if (niezwalniajSymResource) {
                locDbResource.release();
            }
        }
    }

    /**
     * Reads the type 0 document for a composite shift/cashier id. With a null docId it first finds
     * the header whose ShiftStop equals the largest ShiftStop among active rows and takes its
     * shift and cashier. clearingOnCurrentDay decides whether a stop before today is accepted. A
     * null result means no type 0 header matched.
     */
    public static UdrStruct shiftClearingDokRead(ISqlDbResource resource,
                                                 UdrIdentifier docId, boolean releaseDbResource, boolean clearingOnCurrentDay) throws ESqlDbException, ENoCashierClearingDocOnCurrentDate {
        UdrStruct Data;
        IUdrIdFactory idFactory = getIdFactory();
        try {
            if (docId == null) {
                //jesli nie podano identyfikatora to oznacza ze chodzi nam o ostatnie rozliczenie -
                //wybieram ostatnie zamkniecie zmiany
                IDateTime aktualnaData = TDateTimeFactory.createDateTime();
                // The subquery takes the largest ShiftStop among IsActive = 1 rows, and the outer
                // filter keeps it only if it falls after the start of today, because now is bound
                // as the date part of the current time. For example, a latest stop at 22:00
                // yesterday gives no row, while one at 06:00 today gives a row.
                String SQL_ZaklOsatatniegoDnia = "SELECT ShiftId, CashierId FROM CashierClearing WHERE "
                        + "ShiftStop = (SELECT MAX(CashierClearing.ShiftStop) FROM CashierClearing where IsActive = 1) "
                        + "and ShiftStop > :now";
                List pars = new ArrayList();
                pars.add(TSqlDbNamedFactory.createParam("now", aktualnaData.asDateOnly()));
                Data = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                        SQL_ZaklOsatatniegoDnia, pars, new ShiftRowConverter(TUdrIdFactory.createIdFactory()), false);
                // A null result means no stop today. With clearingOnCurrentDay this throws
                // ENoCashierClearingDocOnCurrentDate; otherwise the same lookup runs again without
                // the date bound.
                if (Data == null) {
                    if (clearingOnCurrentDay) {
                        throw new ENoCashierClearingDocOnCurrentDate();
                    } else {
                        String SQL_ZaklOsatatniegoDnia2 = "SELECT ShiftId, CashierId FROM CashierClearing WHERE "
                                + "ShiftStop = (SELECT MAX(CashierClearing.ShiftStop) FROM CashierClearing where IsActive = 1)";
                        Data = TSqlDbNamedFactory.readStructWithRowConv(resource,
                                SQL_ZaklOsatatniegoDnia2, TSqlDbNamedFactory.createEmptyParamList(),
                                new ShiftRowConverter(TUdrIdFactory.createIdFactory()), "", false);
                    }
                }
                // ShiftRowConverter packs the found ShiftId and CashierId into one composite
                // identifier stored under ShiftId. The value therefore already has the
                // shift/cashier form that the next step splits.
                docId = Data.getFieldIdentifierValue("ShiftId");
            }
            // From here on, a given docId and a looked-up one are handled the same way: element 0
            // is the shift and element 1 the cashier.
            int[] shCashId = idFactory.getIntTabFromId(docId);
            UdrIdentifier shiftId = idFactory.createFromInt(shCashId[0]);
            UdrIdentifier cashierId = idFactory.createFromInt(shCashId[1]);

            List pars = new ArrayList();
            pars.add(TSqlDbNamedFactory.createParam("dCashierId", idFactory.getIntFromId(cashierId)));
            pars.add(TSqlDbNamedFactory.createParam("dShiftId", idFactory.getIntFromId(shiftId)));

            // Reads with the bill columns but not the receipt-item counts, picking the type 0
            // header by cashier and shift. The converter's getField fills the receipt-item slots
            // with zero when their aliases are absent.
            Data = TSqlDbNamedFactory.readStructOrNullWithVertConv(resource, selectClearingDoc(true, false, false), pars,
                    new TCashierClearingUdrVerticalConverter(), false);
            return Data;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
        } catch (EInvalidDateTimeException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
        } finally {
            if (releaseDbResource) {
                resource.release();
            }
        }
    }

    /**
     * Reads one clearing document by ccid, cashier and shift with both optional column groups.
     * Unlike shiftClearingDokRead, the filter has no type condition.
     */
    public static UdrStruct shiftClearingDokReadById(ISqlDbResource locDbResource, UdrIdentifier docId, boolean niezwalniajSymResource) throws ESqlDbException {
        UdrStruct Data;
        IUdrIdFactory idFactory = getIdFactory();
        try {
            List pars = new ArrayList();

            // Uses the same part order as readPartClearingDoc: ccid, cashier, shift.
            int[] identifierTab = idFactory.getIntTabFromId(docId);
            pars.add(TSqlDbNamedFactory.createParam("dccid", identifierTab[0]));
            pars.add(TSqlDbNamedFactory.createParam("dcashierid", identifierTab[1]));
            pars.add(TSqlDbNamedFactory.createParam("dshiftid", identifierTab[2]));

            // Every joined row of the document is folded into one struct, because this converter
            // never starts a new row.
            Data = TSqlDbNamedFactory.readStructWithVertConv(locDbResource,
                    selectClearingDoc(true, true, true), pars,
                    new TCashierClearingUdrVerticalConverter(), "shiftClearingDokReadById", false);
            return Data;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd - odczyt dokumentu zamknięcia zmiany", ex);
        } finally {
            if (niezwalniajSymResource) {
                locDbResource.release();
            }
        }
    }

    /**
     * Jesli struct nie ma pola o podanej nazwie lub jest ono puste, zwraca 0, '' , 0.00 w
     * zaleznosci od parametru type.
     */
    private static Object getField(String name, FieldType type, UdrStruct struct) throws UdrException {
        Object localObject = null;
        if (struct.hasField(name)) {
            localObject = struct.getFieldObjectValue(name);
        }
        if (localObject == null) {
            switch (type) {
                case BIGDECIMAL:
                    return BigDecimal.ZERO;
                case INTEGER:
                    return new Integer(0);
                case STRING:
                    return new String("");
                // A field type other than the three handled ones yields null when the value is
                // absent. Callers that cast the result to Integer or BigDecimal pass one of the
                // handled types.
                default:
                    break;
            }
        }
        return localObject;
    }

    /**
     * Writes the type 0 clearing for the cashier and shift in Data, with its currency and payment
     * rows, then the rate-log and description rows. It returns the ccid, built with the given
     * idFactory. If a type 0 header already exists for that cashier and shift, it is updated in
     * place: its CCPayment amounts are overwritten and no CCCurrency rows are added. Otherwise a
     * new header, its currency rows and full payment rows are inserted. With useTransaction, all
     * of this commits or rolls back together.
     */
    public static UdrIdentifier shiftClearingDocWrite(ISqlDbResource locDbResource,
                                                      UdrStruct Data, boolean newForce, String comment, IUdrIdFactory idFactory,
                                                      boolean niezwalniajSymResource, boolean useTransaction) throws ESqlDbException {
        int ccId = 0;
        boolean update = false;
        List pars = new ArrayList();
        locDbResource.getLastAddedIdSql();
        try {
            IDateTime time;
            // These optional fields go through getField, so an absent or null value becomes 0,
            // 0.00 or empty text. All of them are read before the transaction starts.
            Integer fieldVal = (Integer) getField("totalBillCount", FieldType.INTEGER, Data);
            BigDecimal totalBillValue = (BigDecimal) getField("totalBillValue", FieldType.BIGDECIMAL, Data);

            Integer totalPrepaidCount = (Integer) getField("totalPrepaidCount", FieldType.INTEGER, Data);
            BigDecimal totalPrepaidValue = (BigDecimal) getField("totalPrepaidValue", FieldType.BIGDECIMAL, Data);

            BigDecimal totalPercentDiscount = (BigDecimal) getField("totalPercentDiscount", FieldType.BIGDECIMAL, Data);
            BigDecimal totalValueDiscount = (BigDecimal) getField("totalValueDiscount", FieldType.BIGDECIMAL, Data);
            BigDecimal totalReceiptItems = (BigDecimal) getField("totalReceiptItemsCount", FieldType.BIGDECIMAL, Data);
            Integer totalReceiptWithDiscount = (Integer) getField("receiptWithDiscountCount", FieldType.INTEGER, Data);

            Integer totalPCLCouponUsedCount = (Integer) getField("totalPCLCouponUsed", FieldType.INTEGER, Data);
            Integer totalDefaultCouponUsedCount = (Integer) getField("totalDefaultCouponUsed", FieldType.INTEGER, Data);

            INumber totalPCLCouponUsedValue = TNumbersFactory.createNumber((BigDecimal) getField("totalPCLCouponValue", FieldType.BIGDECIMAL, Data));
            INumber totalDefaultCouponUsedValue = TNumbersFactory.createNumber((BigDecimal) getField("totalDefaultCouponValue", FieldType.BIGDECIMAL, Data));

            // Unboxed to int directly. getField returns Integer 0 for an absent field, so the
            // unboxing never sees a null from that source.
            int TotalInvoiceToReceiptCount = (Integer) getField("TotalInvoiceToReceiptCount", FieldType.INTEGER, Data);
            int TotalRefundToReceiptCount = (Integer) getField("TotalRefundToReceiptCount", FieldType.INTEGER, Data);
            BigDecimal TotalInvoiceToReceiptVal = (BigDecimal) getField("TotalInvoiceToReceipt", FieldType.BIGDECIMAL, Data);
            int TotalInvoiceVATCount = (Integer) getField("TotalInvoiceVatCount", FieldType.INTEGER, Data);
            BigDecimal TotalInvoiceVATV = (BigDecimal) getField("TotalInvoiceVat", FieldType.BIGDECIMAL, Data);

            // An absent externalid becomes empty text, not the sentinel. The sentinel appears when
            // Data was read through TCashierClearingUdrVerticalConverter.
            String externalId = (String) getField("externalid", FieldType.STRING, Data);

            if (useTransaction) {
                locStartTransaction(locDbResource);
            }
            // CashierId is a plain id, while shiftId is composite; from here on only its first
            // element, the shift, is used.
            int cashierId = getIdFactory().getIntFromId(Data.getFieldIdentifierValue("CashierId"));
            pars.add(TSqlDbFactory.createParam(1, cashierId));

            int[] shCashId = getIdFactory().getIntTabFromId(Data.getFieldIdentifierValue("shiftId"));

            pars.add(TSqlDbFactory.createParam(2, shCashId[0]));
            int operatorId;
            // OperatorId is optional; without it, the cashier is recorded as the operator.
            if (Data.hasField("OperatorId") && Data.getFieldIdentifierValue("OperatorId") != null) {
                operatorId = getIdFactory().getIntFromId(Data.getFieldIdentifierValue("OperatorId"));
            } else {
                operatorId = cashierId;
            }
            pars.add(TSqlDbFactory.createParam(3, operatorId));

            int type = 0;
            // Looks up an existing type 0 header for this cashier and shift. The result is its
            // ccid, or -1 when there is none, and decides between update and insert below.
            int count1 = testDocClearingExist(cashierId, shCashId[0], type, locDbResource, false);
            // Builds a map from currency id text to the buffered Rate. The header totals and the
            // CCCurrency rows both read rates from it, treating a currency absent from the map as
            // rate 1.
            UdrClosableIterator Iter = TDbLibCurrency.currencyReadListForBuffer(idFactory, locDbResource, false);
            HashMap localHashMap = new HashMap();
            while (Iter.next()) {
                UdrStruct Curr = Iter.getCurrentValue();
                localHashMap.put(Curr.getFieldIdentifierValue("CurrencyId").toString(), Curr.getFieldBigDecimalValue("Rate"));
            }
            UdrTable UCurrencyInfo = Data.getFieldTableValue("CurrencyInfo");
            // Update path: the stored record is loaded with Pos72CashierClearing.wczytaj and only
            // the totals and counters are overwritten. ShiftStart, ShiftStop, break time and the
            // receipt-method counts keep their stored values. TotalCashIn and TotalCashOut are
            // recomputed from the payment forms and rates, not taken from Data.
            if (count1 >= 0) {
                update = true;
                ccId = count1;
                Pos72CashierClearing cashierClearing = Pos72CashierClearing.wczytaj(locDbResource, count1, cashierId, shCashId[0], false);
                cashierClearing.setOperatorId(operatorId);
                // For example, a payment-in of 100.00 in a currency with rate 4.50 plus 20.00 in a
                // currency with rate 1 gives a TotalCashIn of 470.00.
                cashierClearing.setTotalCashIn(TNumbersFactory.createNumber(correctPaymentIn(UCurrencyInfo, localHashMap)));
                cashierClearing.setTotalCashOut(TNumbersFactory.createNumber(correctPaymentOut(UCurrencyInfo, localHashMap)));
                cashierClearing.setTotalDiscount(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalDiscount")));
                cashierClearing.setTotalReceiptCount(Data.getFieldIntegerValue("TotalReceiptCount"));
                cashierClearing.setTotalCanceledReceiptCount(Data.getFieldIntegerValue("TotalCanceledReceiptCount"));
                cashierClearing.setTotalCanceledReceiptValue(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalCanceledReceiptValue")));
                cashierClearing.setTotalStornoCount(Data.getFieldIntegerValue("TotalStornoCount"));
                cashierClearing.setTotalStornoValue(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalStornoValue")));

                cashierClearing.setTotalDeposit(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalDeposit")));
                cashierClearing.setTotalDepositReturned(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalDepositReturned")));
                cashierClearing.setTotalDrawerOpenCount(Data.getFieldIntegerValue("TotalDrawerOpenCount"));

                /*----dodatkowe przy fakturach*/
                cashierClearing.setTotalBillCount(fieldVal);
                cashierClearing.setTotalBillValue(TNumbersFactory.createNumber(totalBillValue));
                cashierClearing.setTotalPrepaidCount(totalPrepaidCount);
                cashierClearing.setTotalPrepaidValue(TNumbersFactory.createNumber(totalPrepaidValue));
                cashierClearing.setTotalPercentDiscount(TNumbersFactory.createNumber(totalPercentDiscount));
                cashierClearing.setTotalValueDiscount(TNumbersFactory.createNumber(totalValueDiscount));
                // The sentinel left by an earlier read maps back to a null ExternalId, so reading
                // a header and writing it back does not store the sentinel text.
                if (externalId.compareTo(EXTIDNULL) == 0) {
                    cashierClearing.setExternalId(null);
                } else {
                    cashierClearing.setExternalId(externalId);
                }
                // AutoShiftClearingType is optional in Data; when absent it is 0.
                int autoShiftClearingType = 0;
                if (Data.hasField("AutoShiftClearingType")) {
                    autoShiftClearingType = Data.getFieldIntegerValue("AutoShiftClearingType");
                }
                cashierClearing.setAutoShiftClearingType(autoShiftClearingType);
                cashierClearing.setTotalReceiptItemsSaleCount(TNumbersFactory.createNumber(totalReceiptItems));
                cashierClearing.setTotalDiscountedReceiptCount(totalReceiptWithDiscount);
                cashierClearing.setTotalRefundToReceiptCount(TotalRefundToReceiptCount);
                cashierClearing.setTotalInvoiceToReceiptCount(TotalInvoiceToReceiptCount);
                cashierClearing.setTotalInvoiceToReceiptValue(TNumbersFactory.createNumber(TotalInvoiceToReceiptVal));
                cashierClearing.setTotalInvoiceVATCount(TotalInvoiceVATCount);
                cashierClearing.setTotalInvoiceVATValue(TNumbersFactory.createNumber(TotalInvoiceVATV));

                cashierClearing.store(true, locDbResource, false);
            } else {
                // Insert path: a new active type 0 header takes its times, totals and counters
                // from Data. TotalCashIn is recomputed from the payment forms, while TotalCashOut
                // is taken from Data as given.
                Pos72CashierClearing cashierClearing = new Pos72CashierClearing();

                cashierClearing.setCashierId(cashierId);
                cashierClearing.setShiftId(shCashId[0]);
                cashierClearing.setOperatorId(operatorId);
                cashierClearing.setType(0);

                time = TDateTimeFactory.createDateTime(Data.getFieldDateValue("ShiftStart"));
                cashierClearing.setShiftStart(time);
                time = TDateTimeFactory.createDateTime(Data.getFieldDateValue("ShiftStop"));
                cashierClearing.setShiftStop(time);

                cashierClearing.setTotalCashIn(TNumbersFactory.createNumber(correctPaymentIn(UCurrencyInfo, localHashMap)));
                cashierClearing.setTotalCashOut(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalCashOut")));

                cashierClearing.setTotalDiscount(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalDiscount")));
                cashierClearing.setTotalReceiptCount(Data.getFieldIntegerValue("TotalReceiptCount"));
                cashierClearing.setTotalCanceledReceiptCount(Data.getFieldIntegerValue("TotalCanceledReceiptCount"));
                cashierClearing.setTotalCanceledReceiptValue(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalCanceledReceiptValue")));
                cashierClearing.setTotalStornoCount(Data.getFieldIntegerValue("TotalStornoCount"));
                cashierClearing.setTotalStornoValue(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalStornoValue")));
                cashierClearing.setTotalDeposit(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalDeposit")));
                cashierClearing.setTotalDepositReturned(TNumbersFactory.createNumber(Data.getFieldBigDecimalValue("TotalDepositReturned")));
                cashierClearing.setTotalDrawerOpenCount(Data.getFieldIntegerValue("TotalDrawerOpenCount"));

                // BreakInSec, ReceiptWithCashCount, ReceiptWithCardCount and
                // ReceiptWithCouponCount are read from Data directly, without the getField
                // defaults.
                cashierClearing.setTotalBreakInSec(TNumbersFactory.createNumber(Data.getFieldIntegerValue("BreakInSec").intValue()));
                cashierClearing.setTotalReceiptCashCount(Data.getFieldIntegerValue("ReceiptWithCashCount"));
                cashierClearing.setTotalReceiptCardCount(Data.getFieldIntegerValue("ReceiptWithCardCount"));
                cashierClearing.setTotalReceiptCouponCount(Data.getFieldIntegerValue("ReceiptWithCouponCount"));

                cashierClearing.setIsActive(1);

                cashierClearing.setTotalBillCount(fieldVal);
                cashierClearing.setTotalBillValue(TNumbersFactory.createNumber(totalBillValue));
                cashierClearing.setTotalPrepaidCount(totalPrepaidCount);
                cashierClearing.setTotalPrepaidValue(TNumbersFactory.createNumber(totalPrepaidValue));
                cashierClearing.setTotalPercentDiscount(TNumbersFactory.createNumber(totalPercentDiscount));
                cashierClearing.setTotalValueDiscount(TNumbersFactory.createNumber(totalValueDiscount));
                cashierClearing.setExternalId(externalId);
                int autoShiftClearingType = 0;
                if (Data.hasField("AutoShiftClearingType")) {
                    autoShiftClearingType = Data.getFieldIntegerValue("AutoShiftClearingType");
                }
                cashierClearing.setAutoShiftClearingType(autoShiftClearingType);
                cashierClearing.setTotalReceiptItemsSaleCount(TNumbersFactory.createNumber(totalReceiptItems));
                cashierClearing.setTotalDiscountedReceiptCount(totalReceiptWithDiscount);
                cashierClearing.setTotalRefundToReceiptCount(TotalRefundToReceiptCount);
                cashierClearing.setTotalInvoiceToReceiptCount(TotalInvoiceToReceiptCount);
                cashierClearing.setTotalInvoiceToReceiptValue(TNumbersFactory.createNumber(TotalInvoiceToReceiptVal));
                cashierClearing.setTotalInvoiceVATCount(TotalInvoiceVATCount);
                cashierClearing.setTotalInvoiceVATValue(TNumbersFactory.createNumber(TotalInvoiceVATV));

                cashierClearing.store(true, locDbResource, false);
                // After store, the generated CCId is read back; it keys every child row written
                // below and is the value returned.
                ccId = cashierClearing.getCCId();
            }

            // For each currency in CurrencyInfo, the insert path first writes a CCCurrency row.
            // Then, on either path, there is one CCPayment insert or update per payment form.
            // Every one of these rows shares the same ccid, cashier and shift.
            for (int j = 0; j < UCurrencyInfo.getCount(); ++j) {
                UdrStruct Currency = (UdrStruct) UCurrencyInfo.getValue(j);
                pars = new ArrayList();

                pars.add(TSqlDbFactory.createParam(1, ccId));
                pars.add(TSqlDbFactory.createParam(2, cashierId));
                pars.add(TSqlDbFactory.createParam(3, shCashId[0]));
                pars.add(TSqlDbFactory.createParam(4, getIdFactory().getIntFromId(Currency.getFieldIdentifierValue("CurrencyId"))));
                // The rate is looked up by the currency id's text, the same key the map was built
                // with. A missing rate falls back to 1.
                BigDecimal rate = (BigDecimal) localHashMap.get(Currency.getFieldIdentifierValue("CurrencyId").toString());
                if (rate == null) {
                    rate = new BigDecimal(1);
                }
                pars.add(TSqlDbFactory.createParam(5, rate));

                // An updated clearing keeps the CCCurrency rows it already has; only new clearings
                // get them here.
                if (update == false) {
                    TSqlDbFactory.write(locDbResource, insertCashierClearingCurrency, pars, "", false);
                }

                UdrTable UPaymentForms = Currency.getFieldTableValue("PaymentForms");
                for (int i = 0; i < UPaymentForms.getCount(); ++i) {
                    UdrStruct PaymentForm = (UdrStruct) UPaymentForms.getValue(i);
                    String derivedTotal = "";
                    String derivedTotalCashier = "";
                    // If a payment form carries TotalInCurrency or TotalCashierInCurrency, that
                    // field replaces Total or TotalCashier, because the suffix is appended to the
                    // base name. For example, "Total" + "InCurrency" reads TotalInCurrency. Each
                    // of the two fields is chosen on its own.
                    if (PaymentForm.hasField("TotalInCurrency")) {
                        derivedTotal = "InCurrency";
                    }
                    if (PaymentForm.hasField("TotalCashierInCurrency")) {
                        derivedTotalCashier = "InCurrency";
                    }
                    // Withdrawal is optional and defaults to zero; only the insert branch writes
                    // it.
                    BigDecimal f = TNumbersFactory.ZERO.asBigDecimal();
                    if (PaymentForm.hasField("Withdrawal")) {
                        f = PaymentForm.getFieldBigDecimalValue("Withdrawal");
                    }
                    // The insert binds 35 parameters in the order of
                    // insertCashierClearingPayment's columns. For the special kinds the struct
                    // names differ from the column names: Counter feeds PaymentCount,
                    // PaymentTotalBillNrb feeds TotalSys and PaymentTotalBillPaySafe feeds
                    // TotalPaySafe.
                    if (update == false) {
                        pars = new ArrayList();
                        pars.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(PaymentForm.getFieldIdentifierValue("PaymentFormId"))));
                        pars.add(TSqlDbFactory.createParam(2, ccId));
                        pars.add(TSqlDbFactory.createParam(3, cashierId));
                        pars.add(TSqlDbFactory.createParam(4, shCashId[0]));
                        pars.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(Currency.getFieldIdentifierValue("CurrencyId"))));
                        pars.add(TSqlDbFactory.createParam(6, PaymentForm.getFieldBigDecimalValue("Total" + derivedTotal)));
                        pars.add(TSqlDbFactory.createParam(7, PaymentForm.getFieldBigDecimalValue("TotalCashier" + derivedTotalCashier)));
                        pars.add(TSqlDbFactory.createParam(8, PaymentForm.getFieldIntegerValue("Counter")));
                        pars.add(TSqlDbFactory.createParam(9, PaymentForm.getFieldBigDecimalValue("paymentin")));
                        pars.add(TSqlDbFactory.createParam(10, PaymentForm.getFieldBigDecimalValue("paymentout")));
                        pars.add(TSqlDbFactory.createParam(11, f));
                        //dodatkowe pola w Ccpayment
                        pars.add(TSqlDbFactory.createParam(12, PaymentForm.getFieldBigDecimalValue("PaymentOutToBank")));
                        pars.add(TSqlDbFactory.createParam(13, PaymentForm.getFieldBigDecimalValue("PaymentOutOnRefund")));
                        pars.add(TSqlDbFactory.createParam(14, PaymentForm.getFieldIntegerValue("PaymentInCount")));
                        pars.add(TSqlDbFactory.createParam(15, PaymentForm.getFieldIntegerValue("PaymentOutCount")));
                        pars.add(TSqlDbFactory.createParam(16, PaymentForm.getFieldIntegerValue("PaymentOutToBankCount")));
                        pars.add(TSqlDbFactory.createParam(17, PaymentForm.getFieldIntegerValue("PaymentOutOnRefundCount")));
                        pars.add(TSqlDbFactory.createParam(18, PaymentForm.getFieldBigDecimalValue("PaymentInOnOpen")));
                        pars.add(TSqlDbFactory.createParam(19, PaymentForm.getFieldBigDecimalValue("PaymentOutOnClose")));

                        pars.add(TSqlDbFactory.createParam(20, PaymentForm.getFieldIntegerValue("PaymentTotalCashBackCount")));
                        pars.add(TSqlDbFactory.createParam(21, PaymentForm.getFieldBigDecimalValue("PaymentTotalCashBack")));
                        pars.add(TSqlDbFactory.createParam(22, PaymentForm.getFieldIntegerValue("PaymentTotalBonCardCount")));
                        pars.add(TSqlDbFactory.createParam(23, PaymentForm.getFieldBigDecimalValue("PaymentTotalBonCard")));
                        pars.add(TSqlDbFactory.createParam(24, PaymentForm.getFieldIntegerValue("PaymentTotalBillNrbCount")));
                        pars.add(TSqlDbFactory.createParam(25, PaymentForm.getFieldBigDecimalValue("PaymentTotalBillNrb")));
                        pars.add(TSqlDbFactory.createParam(26, PaymentForm.getFieldIntegerValue("PaymentTotalBillPaySafeCount")));
                        pars.add(TSqlDbFactory.createParam(27, PaymentForm.getFieldBigDecimalValue("PaymentTotalBillPaySafe")));
                        pars.add(TSqlDbFactory.createParam(28, PaymentForm.getFieldIntegerValue("PaymentTotalBillCount")));
                        pars.add(TSqlDbFactory.createParam(29, PaymentForm.getFieldBigDecimalValue("PaymentTotalBill")));
                        pars.add(TSqlDbFactory.createParam(30, PaymentForm.getFieldIntegerValue("PaymentTotalBillEnergyCount")));
                        pars.add(TSqlDbFactory.createParam(31, PaymentForm.getFieldBigDecimalValue("PaymentTotalBillEnergy")));
                        pars.add(TSqlDbFactory.createParam(32, PaymentForm.getFieldIntegerValue("PaymentTotalGiftCardCount")));
                        pars.add(TSqlDbFactory.createParam(33, PaymentForm.getFieldBigDecimalValue("PaymentTotalGiftCard")));
                        pars.add(TSqlDbFactory.createParam(34, PaymentForm.getFieldIntegerValue("PaymentTotalInvoiceVatCount")));
                        pars.add(TSqlDbFactory.createParam(35, PaymentForm.getFieldBigDecimalValue("PaymentTotalInvoiceVat")));

                        TSqlDbFactory.write(locDbResource, insertCashierClearingPayment, pars, "", false);
                    } else {
                        // The update sets only TotalCashier, Total, PaymentIn and PaymentOut on
                        // the row for this form and currency. This branch adds no row when none
                        // exists.
                        pars = new ArrayList();
                        pars.add(TSqlDbFactory.createParam(1, PaymentForm.getFieldBigDecimalValue("TotalCashier" + derivedTotalCashier)));
                        pars.add(TSqlDbFactory.createParam(2, PaymentForm.getFieldBigDecimalValue("Total" + derivedTotal)));
                        pars.add(TSqlDbFactory.createParam(3, PaymentForm.getFieldBigDecimalValue("paymentin")));
                        pars.add(TSqlDbFactory.createParam(4, PaymentForm.getFieldBigDecimalValue("paymentout")));
                        pars.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(PaymentForm.getFieldIdentifierValue("PaymentFormId"))));
                        pars.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(Currency.getFieldIdentifierValue("CurrencyId"))));
                        pars.add(TSqlDbFactory.createParam(7, ccId));
                        pars.add(TSqlDbFactory.createParam(8, cashierId));
                        pars.add(TSqlDbFactory.createParam(9, shCashId[0]));
                        TSqlDbFactory.write(locDbResource, updateCashierClearingPayment, pars, "", false);
                    }
                }
            }
            // Runs after every payment row, still within the same transaction, and writes rate-log
            // rows only for non-default currencies.
            writeCashierClearingToCCRateLog(locDbResource, false, UCurrencyInfo, localHashMap, ccId, cashierId, shCashId[0], idFactory);

            // Four CCDescription rows follow, each with ordinal 0. Types 1001 and 1 hold the two
            // coupon-use counts as text, and types 1002 and 2 hold the two coupon values formatted
            // with "0.00". For example, a totalPCLCouponValue of 12.5 is written as "12.50".
            writeCashierClearingDescritpion(locDbResource, ccId, cashierId, shCashId[0], 1001, String.valueOf(totalPCLCouponUsedCount), false);
            writeCashierClearingDescritpion(locDbResource, ccId, cashierId, shCashId[0], 1, String.valueOf(totalDefaultCouponUsedCount), false);
            writeCashierClearingDescritpion(locDbResource, ccId, cashierId, shCashId[0], 1002, String.valueOf(totalPCLCouponUsedValue.toStringFormatted("0.00")), false);
            writeCashierClearingDescritpion(locDbResource, ccId, cashierId, shCashId[0], 2, String.valueOf(totalDefaultCouponUsedValue.toStringFormatted("0.00")), false);

            // Without useTransaction this method neither commits nor rolls back, leaving
            // transaction handling to the caller.
            if (useTransaction) {
                locCommitTransaction(locDbResource);
            }

            return idFactory.createFromInt(ccId);
        } catch (UdrException ex) {
            // locRollbackTransaction drops its own errors, so the exception rethrown wraps the
            // original failure and keeps its message.
            if (useTransaction) {
                locRollbackTransaction(locDbResource);
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            if (useTransaction) {
                locRollbackTransaction(locDbResource);
            }
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbNoneTransactionException ex) {
            // Raised by locStartTransaction when the transaction cannot start; no rollback is
            // attempted.
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // The release runs on success and on failure, after any commit or rollback.
            if (niezwalniajSymResource) {
                locDbResource.release();
            }
        }
    }

    /**
     * Sums paymentin over every payment form of every currency. Each amount is multiplied by its
     * currency's buffered rate (1 if unknown) and rounded to two places before it is added. For
     * example, 12.50 at rate 4.2713 is 53.39125 and contributes 53.39.
     */
    private static BigDecimal correctPaymentIn(UdrTable UCurrencyInfo, HashMap<String, BigDecimal> localHashMap) throws UdrException {
        INumber out = TNumbersFactory.ZERO;
        for (int i = 0; i < UCurrencyInfo.getCount(); i++) {
            UdrStruct Currency = (UdrStruct) UCurrencyInfo.getValue(i);
            BigDecimal f = localHashMap.get(Currency.getFieldIdentifierValue("CurrencyId").toString());
            if (f == null) {
                f = new BigDecimal(1);
            }
            UdrTable UPaymentForms = Currency.getFieldTableValue("PaymentForms");
            INumber rate = TNumbersFactory.createNumber(f);
            for (int j = 0; j < UPaymentForms.getCount(); j++) {
                UdrStruct Paymentform = (UdrStruct) UPaymentForms.getValue(j);
                out = out.add(TNumbersFactory.createNumber(Paymentform.getFieldBigDecimalValue("paymentin")).multiply(rate).round(2));
            }
        }
        return out.asBigDecimal();
    }

    private static BigDecimal correctPaymentOut(UdrTable UCurrencyInfo, HashMap<String, BigDecimal> localHashMap) throws UdrException {
        INumber out = TNumbersFactory.ZERO;
        for (int i = 0; i < UCurrencyInfo.getCount(); i++) {
            UdrStruct Currency = (UdrStruct) UCurrencyInfo.getValue(i);
            BigDecimal f = localHashMap.get(Currency.getFieldIdentifierValue("CurrencyId").toString());
            if (f == null) {
                f = new BigDecimal(1);
            }
            UdrTable UPaymentForms = Currency.getFieldTableValue("PaymentForms");
            INumber rate = TNumbersFactory.createNumber(f);
            for (int j = 0; j < UPaymentForms.getCount(); j++) {
                UdrStruct Paymentform = (UdrStruct) UPaymentForms.getValue(j);
                // The same sum for paymentout, but each product is added without rounding. 12.50
                // at rate 4.2713 contributes 53.39125, so the total can carry more than two
                // decimals.
                out = out.add(TNumbersFactory.createNumber(Paymentform.getFieldBigDecimalValue("paymentout")).multiply(rate));
            }
        }
        return out.asBigDecimal();
    }

    /**
     * Returns the ccid of the clearing with the given cashier, shift and type, or -1 when there is
     * none. The inline converter turns the single ccid column into a plain Integer.
     */
    private static int testDocClearingExist(int cashier, int shift, int type, ISqlDbResource dbr, boolean niezwalniajSymResourcy) throws ESqlDbException, UdrException {
        String SQL_Doc = "Select ccid from CashierClearing where CashierId = :cashierId AND ShiftId = :shiftId "
                + " AND type = :docType ";
        List pars = new ArrayList();
        pars.add(TSqlDbNamedFactory.createParam("cashierid", cashier));
        pars.add(TSqlDbNamedFactory.createParam("shiftId", shift));
        pars.add(TSqlDbNamedFactory.createParam("docType", type));

        try {
            UdrStruct test = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbr, SQL_Doc, pars,
                    new UdrRowConverter() {
                        @Override
                        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
                            UdrColumnMap out = UdrFactory.createColumnMap();
                            out.put("ccid", TSqlDbFactory.createColumnMapItem(0, FieldType.INTEGER));
                            return out;
                        }

                        @Override
                        public Object[] convertRow(UdrColumnMap UdrColumnMap, Object[] row) throws UdrException {
                            Object[] out = new Object[1];
                            int c = UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("ccid").getColumnNumber()]);
                            out[0] = c;
                            return out;
                        }
                    }, false);
            // -1 marks absence. The caller tests for a value of at least 0, so a stored ccid of 0
            // still counts as existing.
            return (test != null) ? test.getFieldIntegerValue("ccid").intValue() : -1;
        } finally {
            if (niezwalniajSymResourcy) {
                dbr.release();
            }
        }
    }

    /**
     * Inserts a type 1 clearing with its CCCurrency rows and simplified CCPayment rows in its own
     * transaction and returns the new ccid. The shiftid in rec is composite (shift, cashier) while
     * operatorid is plain. The three amounts Total, TotalCashOut and TotalOtherOut go to
     * TotalCashIn, TotalCashOut and TotalDiscount.
     */
    public static UdrIdentifier shiftPartClearingDocWrite(UdrStruct rec, ISqlDbResource dbr,
                                                          String usr, boolean niezwalnianieSymResource) throws ESqlDbException {
        List pars = new ArrayList();
        int x;

        try {
            // The transaction starts before anything is read from rec, so every later failure is
            // handled by the rollback branches.
            locStartTransaction(dbr);

            UdrIdentifier shiftId = rec.getFieldIdentifierValue("shiftid");
            UdrIdentifier operatorid = rec.getFieldIdentifierValue("operatorid");
            IUdrIdFactory idFactory = getIdFactory();

            // Element 0 is the shift and element 1 the cashier. It is this cashier, not
            // operatorid, that goes to CashierId and keys every child row.
            int[] shCas = idFactory.getIntTabFromId(shiftId);

            UdrIdentifier shiftId1 = idFactory.createFromInt(shCas[0]);
            UdrIdentifier cashId = idFactory.createFromInt(shCas[1]);

            pars.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(cashId)));
            pars.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(shiftId1)));
            pars.add(TSqlDbFactory.createParam(3, idFactory.getIntFromId(operatorid)));
            pars.add(TSqlDbFactory.createParam(4, 1));//type
            pars.add(TSqlDbFactory.createParam(5, rec.getFieldDateValue("ShiftStart")));
            pars.add(TSqlDbFactory.createParam(6, rec.getFieldBigDecimalValue("Total")));//TotalCashIn
            pars.add(TSqlDbFactory.createParam(7, rec.getFieldBigDecimalValue("TotalCashOut")));//TotalCashOut
            pars.add(TSqlDbFactory.createParam(8, rec.getFieldBigDecimalValue("TotalOtherOut")));
            // The integer returned by the header insert is taken as the new CCId. It keys each
            // currency and payment row and becomes the returned identifier.
            x = TSqlDbFactory.write(dbr, insertCashierPartClearing, pars, usr, false);

            // Each currency adds one CCCurrency row with the caller's CurrencyRate and one
            // CCPayment row per payment form. ValueInCurrency is stored as Total and value as
            // Withdrawal, the same aliases under which mainSelectPartClearing reads them back.
            UdrTable U_Waluta = rec.getFieldTableValue("CurrencyInfo");
            for (int i = 0; i < U_Waluta.getCount(); i++) {
                UdrStruct walut = (UdrStruct) U_Waluta.getValue(i);
                pars = new ArrayList();
                pars.add(TSqlDbFactory.createParam(1, x));
                pars.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(cashId)));
                pars.add(TSqlDbFactory.createParam(3, idFactory.getIntFromId(shiftId1)));
                pars.add(TSqlDbFactory.createParam(4, idFactory.getIntFromId(walut.getFieldIdentifierValue("CurrencyId"))));
                pars.add(TSqlDbFactory.createParam(5, walut.getFieldBigDecimalValue("CurrencyRate")));
                TSqlDbFactory.write(dbr, insertCashierPartClearingCurrency, pars, "", false);
                UdrTable u_formy = walut.getFieldTableValue("PaymentForms");

                for (int j = 0; j < u_formy.getCount(); j++) {
                    UdrStruct forma = (UdrStruct) u_formy.getValue(j);

                    pars = new ArrayList();
                    pars.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(forma.getFieldIdentifierValue("PaymentFormId"))));
                    pars.add(TSqlDbFactory.createParam(2, x));
                    pars.add(TSqlDbFactory.createParam(3, idFactory.getIntFromId(cashId)));
                    pars.add(TSqlDbFactory.createParam(4, idFactory.getIntFromId(shiftId1)));
                    pars.add(TSqlDbFactory.createParam(5, idFactory.getIntFromId(walut.getFieldIdentifierValue("CurrencyId"))));
                    pars.add(TSqlDbFactory.createParam(6, forma.getFieldBigDecimalValue("ValueInCurrency")));//Total
                    pars.add(TSqlDbFactory.createParam(7, forma.getFieldBigDecimalValue("value")));//Withdrawal
                    TSqlDbFactory.write(dbr, insertCashierPartClearingPayment, pars, "", false);
                }
            }

            // Commits only after every child row is written. A UdrException or ESqlDbException
            // before this point also rolls back the header, and its stack trace is printed before
            // it is wrapped.
            locCommitTransaction(dbr);
            return idFactory.createFromInt(x);
        } catch (UdrException ex) {
            locRollbackTransaction(dbr);
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(dbr);
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbNoneTransactionException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (niezwalnianieSymResource) {
                dbr.release();
            }
        }
    }

    /**
     * Counts how often each payment form appears on a shift, adding CCPayment rows of type 1
     * clearings to receipt payments of the listed receipt types. Only the shift part of the
     * composite id is used, so rows from every cashier on that shift are counted. For example,
     * form 3 in two CCPayment rows and five receipt payments gives Counter 7. The result holds one
     * table, PaymentCounterInfo, in HashMap iteration order.
     */
    public static UdrStruct countPaymentFormsForShift(UdrIdentifier shiftId,
                                                      IUdrIdFactory idFactory,
                                                      ISqlDbResource dbr,
                                                      boolean niezwalniajDbr) throws ESqlDbException {
        HashMap<Integer, Integer> paymentFormCounter = new HashMap<Integer, Integer>();
        UdrStruct out;
        try {
            int shCas[] = idFactory.getIntTabFromId(shiftId);
            int shift = shCas[0];

            List pars = new ArrayList();
            pars.add(TSqlDbNamedFactory.createParam("shiftid", shift));

            // No converter is passed. countPayments reads the PaymentFormId field by name, reduces
            // it to an int key and closes the iterator afterwards.
            UdrClosableIterator I = TSqlDbNamedFactory.readIteratorWithRowConv(dbr, selectPaymentFormCounterFromCCPayment(), pars, null, false);
            countPayments(paymentFormCounter, I);
            // The same parameter list is reused because both queries take only the shift id.
            I = TSqlDbNamedFactory.readIteratorWithRowConv(dbr, selectPaymentFormCounterFromReceiptPayment(), pars, null, false);
            countPayments(paymentFormCounter, I);

            //sklejka w strukture
            TBaseUdrTable u_forms = new TBaseUdrTable(FieldType.STRUCT);
            // The map's keys and values are Integers; they are turned into text and parsed back
            // before being stored as identifier and counter.
            Iterator it = paymentFormCounter.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                TBasicUdrStruct forma = new TBasicUdrStruct();
                forma.addIdentifierValue("PaymentFormId", idFactory.createFromInt(Integer.parseInt(pairs.getKey().toString())));
                forma.addIntegerValue("Counter", Integer.parseInt(pairs.getValue().toString()));
                u_forms.addElement(forma);
            }

            TBasicUdrStruct strukt = new TBasicUdrStruct();
            strukt.addTableValue("PaymentCounterInfo", u_forms);
            out = strukt;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (niezwalniajDbr) {
                dbr.release();
            }
        }
        return out;
    }

    /**
     * Adds one to the counter of each row's payment form, starting at 1 for a form not yet seen.
     * The iterator is closed after it is exhausted.
     */
    private static void countPayments(HashMap<Integer, Integer> paymentFormCounter, UdrClosableIterator I) throws UdrException {
        Integer c;
        while (I.next()) {
            UdrStruct rec = I.getCurrentValue();
            int paymentFormId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("PaymentFormId"));
            c = paymentFormCounter.containsKey(paymentFormId) ? paymentFormCounter.get(paymentFormId) + 1 : 1;
            paymentFormCounter.put(paymentFormId, c);
        }
        I.close();
    }

    /**
     * Turns both start failures, including running out of resources, into
     * SqlDbNoneTransactionException. The writers catch that type without attempting a rollback.
     */
    private static void locStartTransaction(ISqlDbResource dbr) throws SqlDbNoneTransactionException {
        try {
            dbr.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Commit errors are rethrown as ESqlDbException; rollback errors are only printed and not
     * rethrown.
     */
    private static void locCommitTransaction(ISqlDbResource dbr) throws ESqlDbException {
        try {
            dbr.commitTransaction();
        } catch (SQLException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Callers use this inside catch blocks and then throw their own exception, so a failing
     * rollback does not replace the first error.
     */
    private static void locRollbackTransaction(ISqlDbResource dbr) {
        try {
            dbr.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each currency of the clearing, finds the most recent RateLog entry dated no later than
     * yesterday. Its date and sell table number go to TDbLibDocument.writeToCCRateLog together
     * with the buffered rate, and default currencies are skipped. When no RateLog row qualifies,
     * the date and table number passed on stay null.
     */
    private static void writeCashierClearingToCCRateLog(ISqlDbResource dbr, boolean raportDzienny, UdrTable uCurrencyInfo, HashMap<String, BigDecimal> localHashMap, int ccID, int cashierID, int shiftId1, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
        try {
            for (int i = 0; i < uCurrencyInfo.getCount(); i++) {
                UdrStruct udrVal = (UdrStruct) uCurrencyInfo.getValue(i);
                UdrIdentifier currencyId = udrVal.getFieldIdentifierValue("CurrencyId");
                int currencyIdentifier = getIdFactory().getIntFromId(currencyId);
                BigDecimal rate = localHashMap.get(currencyId.toString());

                // ostatni kurs z RateLog nie pozniejszy niz wczorajszy dzien
                IDateTime currnetDate = TTools.asDateOnly(TDateTimeFactory.createDateTime());
                // For example, when run at any hour on the 10th, the bound becomes midnight of the
                // 9th. An entry dated the 9th at midnight qualifies; one dated the 10th does not.
                currnetDate.subtractDays(1);
                Date dateInRateLog = currnetDate.getTime();
                StringBuilder sqlQuery = new StringBuilder("");
                // Sybase gets the Date column in square brackets, while other engines use it bare.
                // Both forms sort newest first, so the first row read is the latest qualifying
                // rate.
                if (dbr.getEngineType() == SqlEngineType.SYBASE) {//sybase
                    sqlQuery.append("select [Date], SellTableNumber ").append("from RateLog ").append("where CurrencyId = :CurrencyId and [Date] <= :Date ").append("order by [Date] desc ");
                } else {
                    sqlQuery.append("select Date, SellTableNumber ").append("from RateLog ").append("where CurrencyId = :CurrencyId and Date <= :Date ").append("order by Date desc ");
                }

                List pars = new ArrayList();
                pars.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyIdentifier));
                pars.add(TSqlDbNamedFactory.createParam("Date", dateInRateLog));

                Date useDate = null;
                String sellTableNumber = null;
                UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbr, sqlQuery.toString(), pars, null, false);
                // Only the first row is used; older entries are ignored.
                if (iter != null) {
                    if (iter.next()) {
                        UdrStruct returnedValue = iter.getCurrentValue();
                        useDate = returnedValue.getFieldDateValue("Date");
                        sellTableNumber = returnedValue.getFieldStringValue("SellTableNumber");
                    }
                }
                // IsDefault is read from each CurrencyInfo struct, so every currency in Data must
                // carry that flag.
                boolean isDefaultCurrency = udrVal.getFieldBooleanValue("IsDefault");
                if (!isDefaultCurrency) {
                    TDbLibDocument.writeToCCRateLog(dbr, false, ccID, cashierID, shiftId1, currencyIdentifier, 0, rate, useDate, sellTableNumber);
                }
            }
        } catch (UdrException ex) {
            throw new UdrException("Błąd podczas zapisu do tabeli ReceiptRateLog (rozliczenie zmiany kasjera)", ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd podczas zapisu do tabeli ReceiptRateLog (rozliczenie zmiany kasjera)", ex);
        }
    }

    /**
     * Stores one CCDescription row for the clearing with ordinal 0 through
     * Pos72CCDescription.store. It runs inside whatever transaction the resource holds.
     */
    private static void writeCashierClearingDescritpion(ISqlDbResource dbr, int ccid, int cashierId, int shift,
                                                        int desType, String desno, boolean niezwalniajSymResource) throws UdrException, ESqlDbException {
        // zapisywanie danych do CCDescription
        Pos72CCDescription pos72CCDescription = new Pos72CCDescription();
        pos72CCDescription.setCCId(ccid);
        pos72CCDescription.setCashierId(cashierId);
        pos72CCDescription.setShiftId(shift);
        pos72CCDescription.setDescType(desType);
        pos72CCDescription.setOrdinal(0);
        pos72CCDescription.setDescription(desno);
        pos72CCDescription.store(true, dbr, false);

    }

    /**
     * Groups one operator's CCPayment rows on a shift by currency. The key is the currency id as
     * decimal text, and each value is a table of structs holding PaymentFormId, CurrencyId and
     * TotalCashier. For example, two rows in currency 1 and one in currency 2 give keys "1" and
     * "2" with tables of two and one rows. The iterator is closed in finally.
     */
    public static HashMap<String, TBaseUdrTable> readCCPayments(ISqlDbResource dbr,
                                                                UdrIdentifier shiftId,
                                                                UdrIdentifier operator,
                                                                IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
        HashMap<String, TBaseUdrTable> CCPayments = new HashMap<String, TBaseUdrTable>();

        List pars = new ArrayList();
        String SQLPayments = "SELECT PaymentFormId,TotalCashier,CurrencyId FROM CCPayment "
                + "  WHERE ShiftId=:dShiftId AND OperatorId=:dOperatorId ";

        pars.add(TSqlDbNamedFactory.createParam("dOperatorId", idFactory.getIntFromId(operator)));
        pars.add(TSqlDbNamedFactory.createParam("dShiftId", idFactory.getIntFromId(shiftId)));
        UdrClosableIterator Iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbr, SQLPayments,
                pars, new CCPaymentsConverter(idFactory), false);
        try {
            while (Iter.next()) {
                UdrStruct Paymentform = Iter.getCurrentValue();
                String keyRecord = String.valueOf(idFactory.getIntFromId(Paymentform.getFieldIdentifierValue("currencyId")));
                TBaseUdrTable record = new TBaseUdrTable(FieldType.STRUCT);
                if (CCPayments.containsKey(keyRecord)) {
                    record = CCPayments.get(keyRecord);
                }
                record.addElement(Paymentform);
                CCPayments.put(keyRecord, record);
            }
        } finally {
            if (Iter != null) {
                Iter.close();
            }
        }
        return CCPayments;
    }

    /**
     * Returns the AutoShiftClearingType of the clearing for the shift and operator. It returns 0
     * when no row comes back or the column is null, and no type filter is applied.
     */
    public static int readCCAutoShiftClearingType(ISqlDbResource dbr,
                                                  UdrIdentifier shiftId,
                                                  UdrIdentifier operator,
                                                  IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
        List pars = new ArrayList();
        String sql = "SELECT AutoShiftClearingType FROM CashierClearing  "
                + " WHERE ShiftId=:dShiftId AND OperatorId=:dOperatorId ";

        pars.add(TSqlDbNamedFactory.createParam("dOperatorId", idFactory.getIntFromId(operator)));
        pars.add(TSqlDbNamedFactory.createParam("dShiftId", idFactory.getIntFromId(shiftId)));
        UdrStruct Iter = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbr, sql, pars, null, false);
        int out = 0;
        if (Iter != null) {
            if (Iter.getFieldObjectValue("AutoShiftClearingType") != null) {
                out = Iter.getFieldIntegerValue("AutoShiftClearingType");
            }
        }
        return out;
    }

    /**
     * Converts the three columns of the readCCPayments query: payment form and currency become
     * identifiers, and TotalCashier passes through unchanged.
     */
    static class CCPaymentsConverter implements UdrRowConverter {

        IUdrIdFactory idFactory = null;

        public CCPaymentsConverter(IUdrIdFactory idFactory) {
            super();
            this.idFactory = idFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap out = UdrFactory.createColumnMap();
            out.put("paymentformid", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            out.put("currencyid", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            out.put("totalcashier", TSqlDbFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
            return out;
        }

        @Override
        public Object[] convertRow(UdrColumnMap UdrColumnMap, Object[] row) throws UdrException {
            Object[] out = new Object[3];
            int intV = UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("paymentformid").getColumnNumber()]);
            out[0] = idFactory.createFromInt(intV);
            intV = UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("currencyid").getColumnNumber()]);
            out[1] = idFactory.createFromInt(intV);
            out[2] = row[UdrColumnMap.get("TotalCashier").getColumnNumber()];
            return out;
        }
    }

    /**
     * Used by shiftClearingDokRead's lookup. It combines the ShiftId and CashierId columns of a
     * row into one composite identifier, in shift-then-cashier order, and exposes it as the single
     * field ShiftId.
     */
    static class ShiftRowConverter implements UdrRowConverter {

        IUdrIdFactory idFactory = null;


        public ShiftRowConverter(IUdrIdFactory idFactory) {
            super();
            this.idFactory = idFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap out = UdrFactory.createColumnMap();
            out.put("ShiftId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            return out;
        }

        @Override
        public Object[] convertRow(UdrColumnMap UdrColumnMap, Object[] row) throws UdrException {
            Object[] out = new Object[1];
            int idShift = UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("ShiftId").getColumnNumber()]);
            int idCashier = UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("CashierId").getColumnNumber()]);
            out[0] = idFactory.createFromTwoInt(idShift, idCashier);
            return out;
        }
    }

    /**
     * Folds every joined row of one type 0 document into one struct of 36 slots whose indices
     * follow the column map. Since isNewRow returns false, all rows of the result go into this one
     * struct, and the queries used with it filter to one cashier and shift. Slot 26, CurrencyInfo,
     * holds one struct per distinct currency, each with its PaymentForms table.
     */
    private static class TCashierClearingUdrVerticalConverter implements UdrVerticalConverter {

        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

        TCashierClearingUdrVerticalConverter() {
        }

        /**
         * These slot numbers fix where convertRowList writes each value; for example,
         * TotalBillCount is slot 27 and ExternalId slot 33. A new field needs both a map entry
         * here and a matching out[] assignment.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap out = UdrFactory.createColumnMap();
            out.put("DocId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            out.put("ShiftId", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            out.put("Operatorid", TSqlDbFactory.createColumnMapItem(2, FieldType.IDENTIFIER));
            out.put("OperationTime", TSqlDbFactory.createColumnMapItem(3, FieldType.DATE));
            out.put("Type", TSqlDbFactory.createColumnMapItem(4, FieldType.INTEGER));
            out.put("ShiftStart", TSqlDbFactory.createColumnMapItem(5, FieldType.DATE));
            out.put("ShiftStop", TSqlDbFactory.createColumnMapItem(6, FieldType.DATE));
            out.put("TotalCashIn", TSqlDbFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
            out.put("TotalCashOut", TSqlDbFactory.createColumnMapItem(8, FieldType.BIGDECIMAL));
            out.put("TotalDiscount", TSqlDbFactory.createColumnMapItem(9, FieldType.BIGDECIMAL));
            out.put("TotalReceiptCount", TSqlDbFactory.createColumnMapItem(10, FieldType.INTEGER));
            out.put("TotalCanceledReceiptCount", TSqlDbFactory.createColumnMapItem(11, FieldType.INTEGER));
            out.put("TotalCanceledReceiptValue", TSqlDbFactory.createColumnMapItem(12, FieldType.BIGDECIMAL));
            out.put("TotalStornoCount", TSqlDbFactory.createColumnMapItem(13, FieldType.INTEGER));
            out.put("TotalStornoValue", TSqlDbFactory.createColumnMapItem(14, FieldType.BIGDECIMAL));

            out.put("TotalDeposid", TSqlDbFactory.createColumnMapItem(15, FieldType.BIGDECIMAL));
            out.put("TotalDeposidReturned", TSqlDbFactory.createColumnMapItem(16, FieldType.BIGDECIMAL));
            out.put("TotalDrawerOpenCount", TSqlDbFactory.createColumnMapItem(17, FieldType.INTEGER));
            out.put("TotalbreakInSec", TSqlDbFactory.createColumnMapItem(18, FieldType.BIGDECIMAL));

            out.put("TotalReceiptCouponCount", TSqlDbFactory.createColumnMapItem(19, FieldType.INTEGER));
            out.put("TotalReceiptCardCount", TSqlDbFactory.createColumnMapItem(20, FieldType.INTEGER));
            out.put("TotalReceiptCashCount", TSqlDbFactory.createColumnMapItem(21, FieldType.INTEGER));
            out.put("docNr", TSqlDbFactory.createColumnMapItem(22, FieldType.INTEGER));
            out.put("breakInSec", TSqlDbFactory.createColumnMapItem(23, FieldType.BIGDECIMAL));
            out.put("Creation", TSqlDbFactory.createColumnMapItem(24, FieldType.DATE));
            out.put("Update", TSqlDbFactory.createColumnMapItem(25, FieldType.DATE));
            out.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(26, FieldType.TABLE));
            out.put("TotalBillCount", TSqlDbFactory.createColumnMapItem(27, FieldType.INTEGER));
            out.put("TotalBillValue", TSqlDbFactory.createColumnMapItem(28, FieldType.BIGDECIMAL));
            out.put("TotalPrepaidCount", TSqlDbFactory.createColumnMapItem(29, FieldType.INTEGER));
            out.put("TotalPrepaidValue", TSqlDbFactory.createColumnMapItem(30, FieldType.BIGDECIMAL));
            out.put("TotalPercentDiscount", TSqlDbFactory.createColumnMapItem(31, FieldType.BIGDECIMAL));
            out.put("TotalValueDiscount", TSqlDbFactory.createColumnMapItem(32, FieldType.BIGDECIMAL));
            out.put("ExternalId", TSqlDbFactory.createColumnMapItem(33, FieldType.STRING));
            out.put("TotalReceiptItemsSaleCount", TSqlDbFactory.createColumnMapItem(34, FieldType.BIGDECIMAL));
            out.put("TotalDiscountedReceiptCount", TSqlDbFactory.createColumnMapItem(35, FieldType.INTEGER));
            return out;
        }

        @Override
        public Object[] convertRowList(UdrColumnMap UdrColumnMap, ArrayList<Object[]> rowsList) throws UdrException {
            Object idField = null;
            Object ShiftIdField = null;
            Object OperatorIdField = null;
            Object OperationTimeField = null;
            Object TypeField = null;
            Object ShiftStartField = null;
            Object ShiftStopField = null;
            Object TotalCashInField = null;
            Object TotalCashOutField = null;
            Object TotalDiscountField = null;
            Object TotalReceiptCountField = null;
            Object TotalCanceledReceiptCountField = null;
            Object TotalCanceledReceiptValueField = null;
            Object TotalStornoCountField = null;
            Object TotalStornoValueField = null;
            Object TotalDepositField = null;
            Object TotalDepositReturnedField = null;
            Object TotalDrawerOpenCountField = null;
            Object breakInSecField = null;
            Object TotalbreakInSecField = null;
            Object TotalReceiptCashCountField = null;
            Object TotalReceiptCardCountField = null;
            Object TotalReceiptCouponCountField = null;
            Object CreationField = null;
            Object UpdateField = null;
            Object TotalBillCountField = null;
            Object TotalBillValueField = null;
            Object TotalPrepaidCountField = null;
            Object TotalPrepaidValueField = null;
            Object TotalPercentDiscountField = null;
            Object TotalValueDiscountField = null;
            // Starts as the sentinel, so an absent or null ExternalId column reaches the struct as
            // that text rather than null. shiftClearingDocWrite turns it back into null.
            Object ExternalIdField = "NULLVALUE";
            Object TotalReceiptItemsSaleField = null;
            Object TotalDiscountedReceiptCountField = null;

            Object[] out = new Object[36];
            // Header values come from the first row only; every row of the join repeats them.
            idField = rowsList.get(0)[UdrColumnMap.get("docid").getColumnNumber()];

            // ShiftId is rebuilt as the composite (shift, cashier) identifier, which the write and
            // read paths split with getIntTabFromId.
            ShiftIdField = idFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("shiftid").getColumnNumber()]), UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("cashierid").getColumnNumber()]));
            OperatorIdField = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("Operatorid").getColumnNumber()]));
            OperationTimeField = rowsList.get(0)[UdrColumnMap.get("OperationTime").getColumnNumber()];
            TypeField = rowsList.get(0)[UdrColumnMap.get("Type").getColumnNumber()];
            ShiftStartField = rowsList.get(0)[UdrColumnMap.get("ShiftStart").getColumnNumber()];
            ShiftStopField = rowsList.get(0)[UdrColumnMap.get("ShiftStop").getColumnNumber()];
            TotalCashInField = rowsList.get(0)[UdrColumnMap.get("TotalCashIn").getColumnNumber()];
            TotalCashOutField = rowsList.get(0)[UdrColumnMap.get("TotalCashOut").getColumnNumber()];
            TotalDiscountField = rowsList.get(0)[UdrColumnMap.get("TotalDiscount").getColumnNumber()];
            TotalReceiptCountField = rowsList.get(0)[UdrColumnMap.get("TotalReceiptCount").getColumnNumber()];
            TotalCanceledReceiptCountField = rowsList.get(0)[UdrColumnMap.get("TotalCanceledReceiptCount").getColumnNumber()];
            TotalCanceledReceiptValueField = rowsList.get(0)[UdrColumnMap.get("TotalCanceledReceiptValue").getColumnNumber()];
            TotalStornoCountField = rowsList.get(0)[UdrColumnMap.get("TotalStornoCount").getColumnNumber()];
            TotalStornoValueField = rowsList.get(0)[UdrColumnMap.get("TotalStornoValue").getColumnNumber()];

            TotalDepositField = rowsList.get(0)[UdrColumnMap.get("TotalDeposit").getColumnNumber()];
            TotalDepositReturnedField = rowsList.get(0)[UdrColumnMap.get("TotalDepositReturned").getColumnNumber()];
            TotalDrawerOpenCountField = rowsList.get(0)[UdrColumnMap.get("TotalDrawerOpenCount").getColumnNumber()];
            breakInSecField = rowsList.get(0)[UdrColumnMap.get("breakInSec").getColumnNumber()];
            TotalbreakInSecField = rowsList.get(0)[UdrColumnMap.get("TotalbreakInSec").getColumnNumber()];
            TotalReceiptCashCountField = rowsList.get(0)[UdrColumnMap.get("TotalReceiptCashCount").getColumnNumber()];
            TotalReceiptCardCountField = rowsList.get(0)[UdrColumnMap.get("TotalReceiptCardCount").getColumnNumber()];
            TotalReceiptCouponCountField = rowsList.get(0)[UdrColumnMap.get("TotalReceiptCouponCount").getColumnNumber()];
            CreationField = rowsList.get(0)[UdrColumnMap.get("Creation").getColumnNumber()];
            UpdateField = rowsList.get(0)[UdrColumnMap.get("LastUpdate").getColumnNumber()];

            // Optional columns go through the nested getField, which returns zero for numbers when
            // the alias is absent. A query built without withBill or withReceiptItemsCount
            // therefore still fills these slots.
            TotalBillCountField = getField("TotalBillCount", FieldType.INTEGER, UdrColumnMap, rowsList);
            TotalBillValueField = getField("TotalBillValue", FieldType.BIGDECIMAL, UdrColumnMap, rowsList);
            TotalPrepaidCountField = getField("TotalPrepaidCount", FieldType.INTEGER, UdrColumnMap, rowsList);
            TotalPrepaidValueField = getField("TotalPrepaidValue", FieldType.BIGDECIMAL, UdrColumnMap, rowsList);
            TotalPercentDiscountField = getField("TotalPercentDiscount", FieldType.BIGDECIMAL, UdrColumnMap, rowsList);
            TotalValueDiscountField = getField("TotalValueDiscount", FieldType.BIGDECIMAL, UdrColumnMap, rowsList);
            TotalReceiptItemsSaleField = getField("TotalReceiptItemsSaleCount", FieldType.BIGDECIMAL, UdrColumnMap, rowsList);
            TotalDiscountedReceiptCountField = getField("TotalDiscountedReceiptCount", FieldType.INTEGER, UdrColumnMap, rowsList);

            if (UdrColumnMap.containsKey("ExternalId")) {
                Object tmp = rowsList.get(0)[UdrColumnMap.get("ExternalId").getColumnNumber()];
                if (tmp != null) {
                    ExternalIdField = tmp.toString();
                }
            }


            out[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(idField));
            out[1] = ShiftIdField;
            out[2] = OperatorIdField;
            out[3] = OperationTimeField;
            out[4] = TypeField;
            out[5] = ShiftStartField;
            out[6] = ShiftStopField;
            out[7] = TotalCashInField;
            out[8] = TotalCashOutField;
            out[9] = TotalDiscountField;
            out[10] = TotalReceiptCountField;
            out[11] = TotalCanceledReceiptCountField;
            out[12] = TotalCanceledReceiptValueField;
            out[13] = TotalStornoCountField;
            out[14] = TotalStornoValueField;

            out[15] = TotalDepositField;
            out[16] = TotalDepositReturnedField;
            out[17] = TotalDrawerOpenCountField;
            out[18] = TotalbreakInSecField;
            out[19] = TotalReceiptCouponCountField;
            out[20] = TotalReceiptCardCountField;
            out[21] = TotalReceiptCashCountField;
            // Slot 22, docNr, repeats the ccid as a plain int next to the identifier in slot 0.
            out[22] = UdrFactory.getKeyIdAsInt(idField);
            out[23] = breakInSecField;
            out[24] = CreationField;
            out[25] = UpdateField;
            out[27] = TotalBillCountField;
            out[28] = TotalBillValueField;

            out[29] = TotalPrepaidCountField;
            out[30] = TotalPrepaidValueField;
            out[31] = TotalPercentDiscountField;
            out[32] = TotalValueDiscountField;
            out[33] = ExternalIdField;
            out[34] = TotalReceiptItemsSaleField;
            out[35] = TotalDiscountedReceiptCountField;

            // Collects the distinct currency ids and skips null ones, which the LEFT JOIN produces
            // for a header without currency rows. Such a document gets an empty CurrencyInfo
            // table. Because a HashMap is used, the currencies do not come out in query order.
            HashMap O_mapa = new HashMap();
            for (int i = 0; i < rowsList.size(); i++) {
                Object tmp = rowsList.get(i)[UdrColumnMap.get("currencyid").getColumnNumber()];
                if (tmp != null) {
                    int currencyid = UdrFactory.getKeyIdAsInt(tmp);
                    O_mapa.put(currencyid, currencyid);
                }
            }
            Iterator O_iter = O_mapa.keySet().iterator();

            TBaseUdrTable walutaTab = new TBaseUdrTable(FieldType.STRUCT);

            // For each currency, scans every row again and adds one payment-form struct per row of
            // that currency, so the work grows with currencies times rows. CurrencyRate and
            // Currencyid are set on every matching row, and all of these rows carry the same
            // CCCurrency values.
            while (O_iter.hasNext()) {
                int ccur_currencyId = (Integer) O_iter.next();
                TBasicUdrStruct waluta = new TBasicUdrStruct();
                TBaseUdrTable format = new TBaseUdrTable(FieldType.STRUCT);
                for (int j = 0; j < rowsList.size(); j++) {
                    int currencyid = UdrFactory.getKeyIdAsInt(rowsList.get(j)[UdrColumnMap.get("currencyid").getColumnNumber()]);
                    if (currencyid == ccur_currencyId) {
                        TBasicUdrStruct forma = new TBasicUdrStruct();

                        forma.addIdentifierValue("PaymentFormId", idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(j)[UdrColumnMap.get("PaymentFormId").getColumnNumber()])));
                        forma.addBigDecimalValue("Total", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("Total").getColumnNumber()]);
                        forma.addBigDecimalValue("TotalCashier", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("TotalCashier").getColumnNumber()]);
                        forma.addIntegerValue("PaymentCount", (Integer) rowsList.get(j)[UdrColumnMap.get("PaymentCount").getColumnNumber()]);
                        forma.addBigDecimalValue("PaymentIn", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("PaymentIn").getColumnNumber()]);
                        forma.addBigDecimalValue("PaymentOut", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("PaymentOut").getColumnNumber()]);
                        forma.addBigDecimalValue("Withdrawal", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("WithDrawal").getColumnNumber()]);
                        forma.addBigDecimalValue("PaymentInOnOpen", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("PaymentInOnOpen").getColumnNumber()]);

                        format.addElement(forma);
                        waluta.addBigDecimalValue("CurrencyRate", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("CurrencyRate").getColumnNumber()]);
                        waluta.addIdentifierValue("Currencyid", idFactory.createFromInt(currencyid));

                    }
                }
                waluta.addTableValue("PaymentForms", format);
                walutaTab.addElement(waluta);
            }

            out[26] = walutaTab;
            return out;
        }

        /**
         * Never starts a new struct, so the whole result becomes one document.
         */
        @Override
        public boolean isNewRow(UdrColumnMap UdrColumnMap, Object[] prevRowData, Object[] currentRowData) {

            return false;
        }

        /**
         * Uses the same defaults as the outer getField, but keyed on the column map and the first
         * row: an absent alias or null value becomes 0, 0.00 or empty text. Other types return
         * null.
         */
        private Object getField(String name, FieldType type, UdrRowConverter.UdrColumnMap UdrColumnMap,
                                ArrayList<Object[]> rowsList) {
            Object out = null;

            if (UdrColumnMap.containsKey(name)) {
                out = rowsList.get(0)[UdrColumnMap.get(name).getColumnNumber()];
            }

            if (out == null) {
                switch (type) {
                    case BIGDECIMAL:
                        return BigDecimal.ZERO;
                    case INTEGER:
                        return new Integer(0);
                    case STRING:
                        return new String("");
                }
            }

            return out;

        }
    }

    /**
     * Used by readPartClearingDoc to fold one type 1 document into a struct of 9 slots. Header
     * values come from the first row, CashierId is kept separately, and slot 8 holds a
     * CurrencyInfo table. Its payment forms carry Value (the Withdrawal column) and
     * ValueInCurrency (the Total column).
     */
    private static class TCashierPartClearingReaderUdrVerticalConverter implements UdrVerticalConverter {

        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

        TCashierPartClearingReaderUdrVerticalConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap out = UdrFactory.createColumnMap();
            out.put("ccid", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            out.put("ShiftId", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            out.put("Operatorid", TSqlDbFactory.createColumnMapItem(2, FieldType.IDENTIFIER));
            out.put("Cashierid", TSqlDbFactory.createColumnMapItem(3, FieldType.IDENTIFIER));
            out.put("Doctime", TSqlDbFactory.createColumnMapItem(4, FieldType.DATE));
            out.put("Total", TSqlDbFactory.createColumnMapItem(5, FieldType.BIGDECIMAL));
            out.put("TotalCashOut", TSqlDbFactory.createColumnMapItem(6, FieldType.BIGDECIMAL));
            out.put("TotalOtherOut", TSqlDbFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
            out.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(8, FieldType.TABLE));
            return out;
        }

        @Override
        public Object[] convertRowList(UdrColumnMap UdrColumnMap, ArrayList<Object[]> rowsList) throws UdrException {
            Object[] out = new Object[9];
            Object idField = null;
            Object ShiftIdField = null;
            Object OperatorIdField = null;
            Object CashierIdField = null;
            Object OperationTimeField = null;
            Object TotalCashInField = null;
            Object TotalCashOutField = null;
            Object TotalDiscountField = null;

            idField = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("docid").getColumnNumber()]));
            // ShiftId is the composite (shift, cashier) identifier, while slot 3 also keeps the
            // cashier as a plain identifier.
            ShiftIdField = idFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("shiftid").getColumnNumber()]), UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("cashierid").getColumnNumber()]));
            OperatorIdField = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("Operatorid").getColumnNumber()]));
            CashierIdField = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("cashierid").getColumnNumber()]));
            OperationTimeField = rowsList.get(0)[UdrColumnMap.get("Operationtime").getColumnNumber()];
            TotalCashInField = rowsList.get(0)[UdrColumnMap.get("total").getColumnNumber()];
            TotalCashOutField = rowsList.get(0)[UdrColumnMap.get("totalcashout").getColumnNumber()];
            TotalDiscountField = rowsList.get(0)[UdrColumnMap.get("totalothers").getColumnNumber()];

            out[0] = idField;
            out[1] = ShiftIdField;
            out[2] = OperatorIdField;
            out[3] = CashierIdField;
            out[4] = OperationTimeField;
            out[5] = TotalCashInField;
            out[6] = TotalCashOutField;
            out[7] = TotalDiscountField;

            TBaseUdrTable walutaTab;
            // The distinct currency ids go into a HashMap, so currency order in the table follows
            // the map, not the query.
            HashMap O_mapa = new HashMap();
            for (int i = 0; i < rowsList.size(); i++) {
                int currencyid = UdrFactory.getKeyIdAsInt(rowsList.get(i)[UdrColumnMap.get("currencyid").getColumnNumber()]);
                O_mapa.put(currencyid, currencyid);
            }
            Iterator O_iter = O_mapa.keySet().iterator();

            walutaTab = new TBaseUdrTable(FieldType.STRUCT);

            while (O_iter.hasNext()) {
                int ccur_currencyId = (Integer) O_iter.next();
                TBasicUdrStruct waluta = new TBasicUdrStruct();
                TBaseUdrTable format = new TBaseUdrTable(FieldType.STRUCT);
                for (int j = 0; j < rowsList.size(); j++) {
                    int currencyid = UdrFactory.getKeyIdAsInt(rowsList.get(j)[UdrColumnMap.get("currencyid").getColumnNumber()]);
                    if (currencyid == ccur_currencyId) {
                        TBasicUdrStruct forma = new TBasicUdrStruct();

                        forma.addIdentifierValue("PaymentFormId", idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(j)[UdrColumnMap.get("PaymentFormId").getColumnNumber()])));
                        forma.addBigDecimalValue("Value", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("Value").getColumnNumber()]);
                        forma.addBigDecimalValue("ValueInCurrency", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("ValueInCurrency").getColumnNumber()]);

                        format.addElement(forma);
                        waluta.addBigDecimalValue("CurrencyRate", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("CurrencyRate").getColumnNumber()]);
                        waluta.addIdentifierValue("Currencyid", idFactory.createFromInt(currencyid));

                    }
                }
                waluta.addTableValue("PaymentForms", format);
                walutaTab.addElement(waluta);
            }

            out[8] = walutaTab;
            return out;
        }

        @Override
        public boolean isNewRow(UdrColumnMap UdrColumnMap, Object[] prevRowData, Object[] currentRowData) {

            return false;
        }
    }

    /**
     * Used by shiftPartClearingDokRead over several type 1 documents. isNewRow starts a new struct
     * whenever docid changes, which works because the query orders rows by ccid. Each struct has
     * ten slots, with CurrencyInfo last.
     */
    private static class TCashierPartClearingUdrVerticalConverter implements UdrVerticalConverter {

        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

        TCashierPartClearingUdrVerticalConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap out = UdrFactory.createColumnMap();
            out.put("DocId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            out.put("ShiftId", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            out.put("Operatorid", TSqlDbFactory.createColumnMapItem(2, FieldType.IDENTIFIER));
            out.put("Doctime", TSqlDbFactory.createColumnMapItem(3, FieldType.DATE));
            out.put("Type", TSqlDbFactory.createColumnMapItem(4, FieldType.INTEGER));
            out.put("ShiftStart", TSqlDbFactory.createColumnMapItem(5, FieldType.DATE));
            out.put("Total", TSqlDbFactory.createColumnMapItem(6, FieldType.BIGDECIMAL));
            out.put("TotalCashOut", TSqlDbFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
            out.put("TotalOtherOut", TSqlDbFactory.createColumnMapItem(8, FieldType.BIGDECIMAL));
            out.put("CurrencyInfo", TSqlDbFactory.createColumnMapItem(9, FieldType.TABLE));
            return out;
        }

        @Override
        public Object[] convertRowList(UdrColumnMap UdrColumnMap, ArrayList<Object[]> rowsList) throws UdrException {
            Object[] out = new Object[10];
            Object idField = null;
            Object ShiftIdField = null;
            Object OperatorIdField = null;
            Object OperationTimeField = null;
            Object TypeField = null;
            Object ShiftStartField = null;
            Object TotalCashInField = null;
            Object TotalCashOutField = null;
            Object TotalDiscountField = null;

            idField = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("docid").getColumnNumber()]));
            ShiftIdField = idFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("shiftid").getColumnNumber()]), UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("cashierid").getColumnNumber()]));
            OperatorIdField = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(0)[UdrColumnMap.get("Operatorid").getColumnNumber()]));
            // The Doctime slot is filled from LastUpdate, not OperationTime, which matches the
            // LastUpdate filter of selectPartCashierClearing(IDateTime).
            OperationTimeField = rowsList.get(0)[UdrColumnMap.get("Lastupdate").getColumnNumber()];
            TypeField = rowsList.get(0)[UdrColumnMap.get("Type").getColumnNumber()];
            ShiftStartField = rowsList.get(0)[UdrColumnMap.get("ShiftStart").getColumnNumber()];
            TotalCashInField = rowsList.get(0)[UdrColumnMap.get("total").getColumnNumber()];
            TotalCashOutField = rowsList.get(0)[UdrColumnMap.get("totalcashout").getColumnNumber()];
            TotalDiscountField = rowsList.get(0)[UdrColumnMap.get("totalothers").getColumnNumber()];

            out[0] = idField;
            out[1] = ShiftIdField;
            out[2] = OperatorIdField;
            out[3] = OperationTimeField;
            out[4] = TypeField;
            out[5] = ShiftStartField;
            out[6] = TotalCashInField;
            out[7] = TotalCashOutField;
            out[8] = TotalDiscountField;

            TBaseUdrTable walutaTab;
            HashMap O_mapa = new HashMap();
            for (int i = 0; i < rowsList.size(); i++) {
                int currencyid = UdrFactory.getKeyIdAsInt(rowsList.get(i)[UdrColumnMap.get("currencyid").getColumnNumber()]);
                O_mapa.put(currencyid, currencyid);
            }
            Iterator O_iter = O_mapa.keySet().iterator();

            walutaTab = new TBaseUdrTable(FieldType.STRUCT);

            while (O_iter.hasNext()) {
                int ccur_currencyId = (Integer) O_iter.next();
                TBasicUdrStruct waluta = new TBasicUdrStruct();
                TBaseUdrTable format = new TBaseUdrTable(FieldType.STRUCT);
                for (int j = 0; j < rowsList.size(); j++) {
                    int currencyid = UdrFactory.getKeyIdAsInt(rowsList.get(j)[UdrColumnMap.get("currencyid").getColumnNumber()]);
                    if (currencyid == ccur_currencyId) {
                        TBasicUdrStruct forma = new TBasicUdrStruct();

                        forma.addIdentifierValue("PaymentFormId", idFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowsList.get(j)[UdrColumnMap.get("PaymentFormId").getColumnNumber()])));
                        forma.addBigDecimalValue("Value", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("Value").getColumnNumber()]);
                        forma.addBigDecimalValue("ValueInCurrency", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("ValueInCurrency").getColumnNumber()]);

                        format.addElement(forma);
                        waluta.addBigDecimalValue("CurrencyRate", (BigDecimal) rowsList.get(j)[UdrColumnMap.get("CurrencyRate").getColumnNumber()]);
                        waluta.addIdentifierValue("Currencyid", idFactory.createFromInt(currencyid));

                    }
                }
                waluta.addTableValue("PaymentForms", format);
                walutaTab.addElement(waluta);
            }

            out[9] = walutaTab;
            return out;
        }

        /**
         * Compares the ccid of consecutive rows. For example, ccids 10, 10, 11 produce two
         * structs, the first built from two rows.
         */
        @Override
        public boolean isNewRow(UdrColumnMap UdrColumnMap, Object[] prevRowData, Object[] currentRowData) {

            UdrColumnMapItem item;
            item = UdrColumnMap.get("docid");
            int prevId = UdrFactory.getKeyIdAsInt(prevRowData[item.getColumnNumber()]);
            int currentId = UdrFactory.getKeyIdAsInt(currentRowData[item.getColumnNumber()]);
            if (prevId != currentId) {
                return true;
            }

            return false;
        }
    }

    /**
     * Produces one output struct per report row: ids become identifiers and the other values pass
     * through. All three getCashierClearingWithPayment methods use it.
     */
    static private class TCashierClearingWithPaymentUdrRowConverter implements UdrRowConverter {

        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

        TCashierClearingWithPaymentUdrRowConverter() {
            super();
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap out = UdrFactory.createColumnMap();
            out.put("CashierId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            out.put("CashierName", TSqlDbFactory.createColumnMapItem(1, FieldType.STRING));
            out.put("ClearingType", TSqlDbFactory.createColumnMapItem(2, FieldType.INTEGER));
            out.put("ShiftStart", TSqlDbFactory.createColumnMapItem(3, FieldType.DATE));
            out.put("PaymentFormId", TSqlDbFactory.createColumnMapItem(4, FieldType.IDENTIFIER));
            out.put("PaymentFormName", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            out.put("CurrencyId", TSqlDbFactory.createColumnMapItem(6, FieldType.IDENTIFIER));
            out.put("Total", TSqlDbFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
            out.put("TotalCashier", TSqlDbFactory.createColumnMapItem(8, FieldType.BIGDECIMAL));
            out.put("PaymentCount", TSqlDbFactory.createColumnMapItem(9, FieldType.INTEGER));
            out.put("PaymentIn", TSqlDbFactory.createColumnMapItem(10, FieldType.BIGDECIMAL));
            out.put("PaymentOut", TSqlDbFactory.createColumnMapItem(11, FieldType.BIGDECIMAL));
            out.put("Withdrawal", TSqlDbFactory.createColumnMapItem(12, FieldType.BIGDECIMAL));
            out.put("CurrencyCode", TSqlDbFactory.createColumnMapItem(13, FieldType.STRING));
            out.put("IsDefaultCurrency", TSqlDbFactory.createColumnMapItem(14, FieldType.INTEGER));
            out.put("ShiftId", TSqlDbFactory.createColumnMapItem(15, FieldType.IDENTIFIER));
            return out;
        }

        @Override
        public Object[] convertRow(UdrColumnMap UdrColumnMap, Object[] row) throws UdrException {
            Object[] out = new Object[16];
            out[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("CashierId").getColumnNumber()]));
            out[1] = row[UdrColumnMap.get("CashierName").getColumnNumber()];
            out[2] = row[UdrColumnMap.get("ClearingType").getColumnNumber()];
            out[3] = row[UdrColumnMap.get("ShiftStart").getColumnNumber()];
            out[4] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("PaymentFormId").getColumnNumber()]));
            // Only the single-cashier report selects PaymentFormName. When the column map lacks
            // it, the payment form id value is used as the name.
            out[5] = UdrColumnMap.containsKey("PaymentFormName")
                    ? row[UdrColumnMap.get("PaymentFormName").getColumnNumber()]
                    : row[UdrColumnMap.get("PaymentFormId").getColumnNumber()];
            out[6] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("CurrencyId").getColumnNumber()]));
            out[7] = row[UdrColumnMap.get("Total").getColumnNumber()];
            out[8] = row[UdrColumnMap.get("TotalCashier").getColumnNumber()];
            out[9] = row[UdrColumnMap.get("PaymentCount").getColumnNumber()];
            out[10] = row[UdrColumnMap.get("PaymentIn").getColumnNumber()];
            out[11] = row[UdrColumnMap.get("PaymentOut").getColumnNumber()];
            out[12] = row[UdrColumnMap.get("Withdrawal").getColumnNumber()];
            out[13] = row[UdrColumnMap.get("CurrencyCode").getColumnNumber()];
            out[14] = row[UdrColumnMap.get("IsDefaultCurrency").getColumnNumber()];
            out[15] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("ShiftId").getColumnNumber()]));
            return out;
        }
    }

    /**
     * Converts rows of selectPartCashierClearingForList, reading its aliases ccid, date, total and
     * name and exposing them as CCId, OperationDate, Total and OperatorName.
     */
    static private class TCashierPartClearingUdrRowConverterForList implements UdrRowConverter {

        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

        TCashierPartClearingUdrRowConverterForList() {
            super();
        }

        /**
         * Only the output names and types are set here; convertRow reads the query's own aliases.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap out = UdrFactory.createColumnMap();
            out.put("CCId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            out.put("OperationDate", TSqlDbFactory.createColumnMapItem(1, FieldType.DATE));
            out.put("Total", TSqlDbFactory.createColumnMapItem(2, FieldType.BIGDECIMAL));
            out.put("OperatorName", TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
            return out;
        }

        @Override
        public Object[] convertRow(UdrColumnMap UdrColumnMap, Object[] row) throws UdrException {
            Object[] out = new Object[4];
            out[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("ccid").getColumnNumber()]));
            out[1] = row[UdrColumnMap.get("date").getColumnNumber()];
            out[2] = row[UdrColumnMap.get("total").getColumnNumber()];
            out[3] = row[UdrColumnMap.get("name").getColumnNumber()];
            return out;
        }
    }

    /**
     * Converts rows of the SELECT * type 1 query by table column name. Unlike the vertical
     * converters, ShiftId here is the plain shift id, not the composite shift/cashier one.
     */
    static private class TCashierPartClearingUdrRowConverter implements UdrRowConverter {

        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

        TCashierPartClearingUdrRowConverter() {
            super();
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap out = UdrFactory.createColumnMap();
            out.put("DocId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            out.put("Cashierid", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            out.put("ShiftId", TSqlDbFactory.createColumnMapItem(2, FieldType.IDENTIFIER));
            out.put("Operatorid", TSqlDbFactory.createColumnMapItem(3, FieldType.IDENTIFIER));
            out.put("OperationTime", TSqlDbFactory.createColumnMapItem(4, FieldType.DATE));
            out.put("Type", TSqlDbFactory.createColumnMapItem(5, FieldType.INTEGER));
            out.put("ShiftStart", TSqlDbFactory.createColumnMapItem(6, FieldType.DATE));
            out.put("Total", TSqlDbFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
            out.put("TotalCashOut", TSqlDbFactory.createColumnMapItem(8, FieldType.BIGDECIMAL));
            out.put("TotalOtherOut", TSqlDbFactory.createColumnMapItem(9, FieldType.BIGDECIMAL));
            return out;
        }

        @Override
        public Object[] convertRow(UdrColumnMap UdrColumnMap, Object[] row) throws UdrException {
            Object[] out = new Object[10];
            out[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("ccid").getColumnNumber()]));
            out[1] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("cashierid").getColumnNumber()]));
            out[2] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("shiftid").getColumnNumber()]));
            out[3] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[UdrColumnMap.get("Operatorid").getColumnNumber()]));
            out[4] = row[UdrColumnMap.get("OperationTime").getColumnNumber()];
            out[5] = row[UdrColumnMap.get("Type").getColumnNumber()];
            out[6] = row[UdrColumnMap.get("ShiftStart").getColumnNumber()];
            // TotalCashIn, TotalCashOut and TotalDiscount are exposed as Total, TotalCashOut and
            // TotalOtherOut, the names shiftPartClearingDocWrite reads from its input.
            out[7] = row[UdrColumnMap.get("totalcashin").getColumnNumber()];
            out[8] = row[UdrColumnMap.get("totalcashout").getColumnNumber()];
            out[9] = row[UdrColumnMap.get("totaldiscount").getColumnNumber()];
            return out;
        }
    }
}
