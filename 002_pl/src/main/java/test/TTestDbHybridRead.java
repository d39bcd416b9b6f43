/*
 * Times two ways of reading point-of-sale receipts for one posid and one operation-date window.
 * The first way runs flat queries and only counts their rows. The second, the "hybrid" read,
 * fetches each child table with its own sorted query and has key-based row converters attach those
 * rows to their parent, so that each receipt arrives as one nested UdrStruct. main then wraps each
 * receipt of Type 1 in TReceiptInfo and sums item quantity, gross, net and VAT, plus a total per
 * payment form. TReceiptInfo and TReceiptItemInfo read fields from the nested structure on first
 * use and cache them, while TReceiptBillInfo and TReceiptPaymentInfo are filled once at
 * construction.
 */
package test;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.TSingleVatRateInfo;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds the benchmark entry point and the receipt view types it uses; every nested type is static,
 * so none of them keeps a reference to an outer instance.
 */
public class TTestDbHybridRead {


    /**
     * Steps run in this order: load the driver, open one connection, take pooled resources, time
     * each flat query, then build the converter tree and time the nested read. Each stage prints
     * its own elapsed time and row count to standard output.
     */
    public static void main(String[] args) {
        
        // Only the finally block reads this variable.
        UdrClosableIterator iter = null;
        
        try {
            // The JDBC driver class must be loaded before the connection is opened; if it cannot
            // be found, main prints the trace and returns before touching the database.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            return;
        }
        // Failures outside the inner try (SQL errors, running out of pooled resources, anything
        // else) print a trace and end main.
        try {

            Connection polConn = TPcm72Connection.getConnection("jdbc:jtds:sqlserver://192.168.164.132:1433/pcpos7", "pcpos7", "");
            
            // Wraps the raw JDBC connection in the library's database object, which hands out the
            // statement resources used below.
            ISqlDatabase polDb = TSqlDbFactory.createDb(polConn, 20, "[TestUdrConverter]", 2, null);
            
            // Each flat timing run gets its own resource, so no run reuses a resource that an
            // earlier query has left open.
            ISqlDbResource polResourceJoinedRead           = polDb.getSingleResource();
            ISqlDbResource polResourceJoinedRead_receipt   = polDb.getSingleResource();
            ISqlDbResource polResourceJoinedRead_item      = polDb.getSingleResource();
            ISqlDbResource polResourceJoinedRead_vat       = polDb.getSingleResource();
            ISqlDbResource polResourceJoinedRead_payment   = polDb.getSingleResource();

            
            // Baseline query that joins every child table onto the receipt. Each receipt row
            // repeats once per combination of child rows, so a receipt with 3 items, 2 VAT rows
            // and 2 payments in one currency yields 3 × 2 × 2 = 12 rows, and any description or
            // bill rows multiply that further.
            String selectJoined = ""
                    + "select * "
                    + "from receipt r join receiptitem ri on (r.receiptid=ri.receiptid and r.posid=ri.posid) "
                    + "join receiptvat rv on (r.posid=rv.posid and r.receiptid=rv.receiptid) "
                    + "join receiptcurrency rc on (r.posid=rc.posid and r.receiptid=rc.receiptid) "
                    + "join receiptpayment rp on (r.posid=rp.posid and r.receiptid=rp.receiptid and rc.currencyid=rp.currencyid) "
                    + "left outer  join receiptdescription rd on (r.posid=rd.posid and r.receiptid=rd.receiptid) "
                    + "left outer  join receiptbill rb on (r.posid=rb.posid and r.receiptid=rb.receiptid) "
                    + " where r.operationdate>:datapocz and r.operationdate<:datakon and r.posid=2 "
                    + "order by r.posid, r.receiptid";
            
            // Parent query of the hybrid read; it sorts by posid, receiptid, the same order as the
            // header converter's key fields.
            String selectReceipt = ""
                    + "select * "
                    + "from receipt "
                    + "where operationdate>:datapocz and operationdate<:datakon "
                    + "and posid=2 "
                    + "order by posid, receiptid";
            
            // Item rows are selected through a join to receipt so that the same posid and date
            // filter applies to them; sorting by posid, receiptid, receiptitemid keeps the rows in
            // the order of the item-level key.
            String selectItem = ""
                    + "select ri.* "
                    + "from receiptitem ri join receipt r on (ri.posid=r.posid and ri.receiptid=r.receiptid) "
                    + "where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by ri.posid, ri.receiptid, ri.receiptitemid";
            
            // Index rows per item, sorted by item key and then by type and ordinal, so the strings
            // joined later in readItemIndex come out in ordinal order within each type.
            String selectItemIndex = ""
                    + "select rii.* "
                    + "from receiptitemindex rii  join receipt r on (rii.posid=r.posid and rii.receiptid=r.receiptid) "
                    + "where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by rii.posid, rii.receiptid, rii.receiptitemid, rii.type, rii.ordinal";
            
            // Lot rows are linked to the receipt through their main* columns, and those columns
            // also set the sort order.
            String selectLot = ""
                    + "select l.* "
                    + "from lot l join receipt r on (l.mainposid=r.posid and l.mainreceiptid=r.receiptid) "
                    + "where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by mainposid, mainreceiptid, mainreceiptitemid";
            
            // VAT rows per receipt, filtered through the receipt join and kept in header key
            // order.
            String selectVat = ""
                    + "select rv.* "
                    + "from receiptvat rv join receipt r on (rv.posid=r.posid and rv.receiptid=r.receiptid) "
                    + "where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by rv.posid, rv.receiptid";
            
            // Joins each currency row to its payment rows; the aliases expose key columns named
            // posid and receiptid next to the rp.* columns.
            String selectPayment = ""
                    + "select rc.posid as posid, rc.receiptid as receiptid, rc.currencyid,rc.currencyrate,rc.total,rc.totalincurrency, rp.* "
                    + "from receiptcurrency rc join receiptpayment rp on (rc.posid=rp.posid and rc.receiptid=rp.receiptid and rc.currencyid=rp.currencyid) "
                    + "join receipt r on (rc.posid=r.posid and rc.receiptid=r.receiptid) "
                    + "where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by rc.posid, rc.receiptid";
                    
            // Only the key columns and couponnumber are selected; getAdditionalLoyaltyCodes reads
            // that column as "CouponNumber".
            String selectCoupon = ""
                    + "select rc.posid as posid, rc.receiptid as receiptid, couponnumber "
                    + "from receiptcoupon rc  join receipt r on (rc.posid=r.posid and rc.receiptid=r.receiptid) "
                    + " where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by rc.posid, rc.receiptid";
            
            // Sorting by desctype and ordinal inside each receipt sets the order in which
            // readDescription joins description pieces of one type.
            String selectDescription = ""
                    + "select rd.* "
                    + "from receiptdescription rd  join receipt r on (rd.posid=r.posid and rd.receiptid=r.receiptid) "
                    + "where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by rd.posid, rd.receiptid, rd.desctype, rd.ordinal";
            
            // Extra operator rows per receipt; getExtOperator uses only the first row.
            String selectOperator = ""
                    + "select ro.* "
                    + "from addreceiptoperator ro  join receipt r on (ro.posid=r.posid and ro.receiptid=r.receiptid) "
                    + "where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by ro.posid, ro.receiptid";
            
            // Bill rows sorted by billid within each receipt; loadBills keeps them in that order.
            String selectBill = ""
                    + "select rb.* "
                    + "from receiptbill rb join receipt r on (rb.posid=r.posid and rb.receiptid=r.receiptid) "
                    + "where r.posid=2 and r.operationdate>:datapocz and r.operationdate<:datakon "
                    + "order by rb.posid, rb.receiptid, rb.billid";
            
            // Here the posid and date filter is applied through a receiptid subquery rather than
            // through a join.
            String selectReceiptToReceipt = ""
                    + "select * "
                    + "from receiptToReceipt "
                    + " where posid=2 and receiptid in (select receiptid from receipt r where operationdate>:datapocz and operationdate<:datakon) "
                    + "order by posid, receiptid, type";
            // The same named parameter list serves every query, so each SQL string must use
            // exactly the names datapocz and datakon. Both comparisons are strict, so rows dated
            // exactly on either bound are left out.
            ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("datapocz", TDateTimeFactory.createDateTime( 2010, 1, 1)));
            params.add(TSqlDbNamedFactory.createParam("datakon",  TDateTimeFactory.createDateTime( 2010, 6, 1)));
            
            // The flat runs come first; each one opens, drains and closes its own iterator before
            // the next starts.
            readIterator("joined read", polResourceJoinedRead, selectJoined, params);
            
            readIterator("receipt",polResourceJoinedRead_receipt, selectReceipt, params);
            readIterator("receiptitem",polResourceJoinedRead_item, selectItem, params);
            readIterator("receiptvat",polResourceJoinedRead_vat, selectVat, params);
            readIterator("receiptpayment",polResourceJoinedRead_payment, selectPayment, params);
            
            // Errors raised while building or walking the nested read are caught here and printed,
            // so main still reaches its finally block normally.
            try {
                
                // The timer covers converter setup, every child query and the whole walk over the
                // receipts.
                ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();
                
                // Rows of the header-level child streams are grouped under a receipt when these
                // two fields match.
                String headerKey[] = {"PosId","ReceiptId"};
                TMultisetRowConverter headerConverter = new TMultisetRowConverter();
                headerConverter.setKeyFields(headerKey);
                // Item-level key: rows of the index and lot streams attach to the item whose three
                // key values match.
                String key[] = {"PosId","ReceiptId","ReceiptItemId"};
                TMultisetRowConverter multisetConverter = new TMultisetRowConverter();
                multisetConverter.setKeyFields(key);
                
                // Timing starts before any child iterator is opened, so query start-up time is
                // included in the printed figure.
                tm.start();

                //przygotowanie converterów

                //itemIndex i lot
                ISqlDbResource polResourceItemIndex = polDb.getSingleResource();
                // Null converter: index rows come through unchanged and are only grouped by
                // multisetConverter under the field name "Indexes".
                UdrClosableIterator itemIndexExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceItemIndex, selectItemIndex, params, null, true);
                // readItemIndex looks for the field name given here.
                multisetConverter.addExtIterator("Indexes", itemIndexExtIter);

                ISqlDbResource polResourceLot = polDb.getSingleResource();
                // Attached as "Lot"; getLot reads the first row of that table.
                UdrClosableIterator lotExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceLot, selectLot, params, null, true);
                multisetConverter.addExtIterator("Lot", lotExtIter);
                
                
                //item
                ISqlDbResource polResourceItem = polDb.getSingleResource();
                // The item stream gets multisetConverter, so each item row already carries its
                // Indexes and Lot tables by the time the header converter groups items into
                // receipts.
                UdrClosableIterator itemExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceItem, selectItem, params, multisetConverter, true);
                
                //receiptPayment
                ISqlDbResource polResourcePayment = polDb.getSingleResource();
                // Payment rows are attached to receipts as the "Payment" table that getPayments
                // reads.
                UdrClosableIterator receiptPaymentExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourcePayment, selectPayment, params, null, true);
                
                //receiptVat
                ISqlDbResource polResourceVat= polDb.getSingleResource();
                UdrClosableIterator receiptVatExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceVat, selectVat, params, null, true);
                
                //receiptCoupon
                ISqlDbResource polResourceCoupon = polDb.getSingleResource();
                UdrClosableIterator receiptCouponExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceCoupon, selectCoupon, params, null, true);
                
                //receiptDescription
                ISqlDbResource polResourceDescription = polDb.getSingleResource();
                UdrClosableIterator receiptDescriptionExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceDescription, selectDescription, params, null, true);

                //receiptOperator
                ISqlDbResource polResourceOperator = polDb.getSingleResource();
                UdrClosableIterator receiptOperatorExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceOperator, selectOperator, params, null, true);

                //receiptBill
                ISqlDbResource polResourceBill = polDb.getSingleResource();
                UdrClosableIterator receiptBillExtIter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceBill, selectBill, params, null, true);
                //dodanie iteratorów
                headerConverter.addExtIterator("Payment",receiptPaymentExtIter);
                // The names used when registering must match the field names that TReceiptInfo
                // reads back, for example "Items" in initItems and "Bills" in loadBills.
                headerConverter.addExtIterator("Vat",receiptVatExtIter);
                headerConverter.addExtIterator("Items",itemExtIter);
                headerConverter.addExtIterator("Coupons",receiptCouponExtIter);
                headerConverter.addExtIterator("Descriptions",receiptDescriptionExtIter);
                headerConverter.addExtIterator("AddOperator", receiptOperatorExtIter);
                headerConverter.addExtIterator("Bills",receiptBillExtIter);

                
                // Driving stream: its rows pass through headerConverter, so each value returned by
                // the iterator is a receipt UdrStruct with all registered child tables attached.
                UdrClosableIterator iterReceipt   = TSqlDbNamedFactory.readIteratorWithRowConv(polDb.getSingleResource(), selectReceipt, params, headerConverter, true);
                // Running totals across every receipt of Type 1; each starts at zero and is
                // replaced by the result of add on each step.
                int counter = 0;
                INumber brutto = TNumbersFactory.ZERO;
                INumber netto = TNumbersFactory.ZERO;
                INumber vat = TNumbersFactory.ZERO;
                INumber quantity = TNumbersFactory.ZERO;
                // Payment totals keyed by the string form of the payment-form identifier; two
                // identifiers with the same toString share one entry.
                HashMap<String,INumber> paymentForms = new HashMap<String, INumber>();
                
                // Each call to next advances the receipt stream and, through the converters, the
                // child streams behind it.
                while (iterReceipt.next()) {
                    UdrStruct receipt = iterReceipt.getCurrentValue();
                    // Receipts whose Type is not 1 are skipped entirely; they count toward
                    // nothing.
                    if (receipt.getFieldIntegerValue("Type") == 1) {

                        // A fresh id factory is created for each receipt; TReceiptInfo passes it
                        // on to its items for product, lot and operator identifiers.
                        TReceiptInfo receiptInfo = new TReceiptInfo(receipt, TUdrIdFactory.createIdFactory());

                        // Payments are read from the receipt's "Payment" child table, once per
                        // receipt.
                        IReceiptInfo.IReceiptPaymentInfo[] aPayment = receiptInfo.getPayments();
                        for(int i = 0; i<aPayment.length;i++) {
                            // Accumulates per payment form: payments of 10.00 and 5.50 under form
                            // "1" leave the entry for "1" at 15.50.
                            INumber den = paymentForms.get(aPayment[i].getPaymentFormId().toString());
                            // The first payment seen for a form has no map entry yet, so the sum
                            // starts at zero.
                            if (den == null) den = TNumbersFactory.ZERO;
                            den = den.add(aPayment[i].getValue());
                            paymentForms.put(aPayment[i].getPaymentFormId().toString(), den);
                        }
                        
                        
                        // getReceiptItemsCount builds the item list on its first call;
                        // getReceiptItem then indexes into that same list.
                        for(int j = 0; j<receiptInfo.getReceiptItemsCount(); j++) {
                            IReceiptInfo.IReceiptItemInfo item = receiptInfo.getReceiptItem(j);
                            // Line VAT comes from getVat as item gross minus item net, so vat ends
                            // equal to brutto minus netto summed over the lines.
                            quantity = quantity.add(item.getQuantity());
                            brutto = brutto.add(item.getBrutto());
                            netto = netto.add(item.getNetto());
                            vat = vat.add(item.getVat());
                        }
                        
                        // Only receipts that pass the Type check are counted.
                        counter++;
                    }
                }            
                 
                // Only the receipt iterator is closed here explicitly.
                iterReceipt.close();
                
                // The timer stops after the iterator is closed and before printing, so the output
                // time is left out of the measurement.
                tm.stop();
                // Gross is printed with two decimals, while net and VAT use the three-decimal
                // pattern "0.000".
                System.out.println("Hybrid read");
                System.out.println("Czas:"+tm.getElapsedMilisec() + " ms");
                System.out.println("count = " + counter);
                System.out.println("suma = "+ brutto.toStringFormatted("0.00"));
                System.out.println("suma1 = "+ netto.toStringFormatted("0.000"));
                System.out.println("suma2 = "+ vat.toStringFormatted("0.000"));
         
                // HashMap iteration order is unspecified, so the payment-form lines can appear in
                // any order.
                Set<String> keyIterator = paymentForms.keySet();
                for(String key2iter:keyIterator){
                    System.out.println("Id: "+key2iter + ", wartość: "+paymentForms.get(key2iter).toStringFormatted("0.00"));
                }
                
            } catch (ESqlDbException ex) {
                ex.printStackTrace();
                
            } catch (UdrException ex) {
                ex.printStackTrace();
                
            }
                
            
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
                        
        } catch (SqlDbOutOfResourcesException ex) {
            
            ex.printStackTrace();
            return;
            
        }  catch (Exception ex) {
            
            ex.printStackTrace();
            return;
            
        }   finally {           
            // Runs whether main returns normally or through one of the catch blocks above.
            if (iter != null) iter.close();  
        }
        
    }
    
    /**
     * Times one flat query: it opens a plain iterator with no converter, reads every row, counts
     * them and prints the elapsed time and count under iterMarker. Query or row errors are printed
     * and swallowed, so main goes on to the next run.
     */
    private static void readIterator(String iterMarker, ISqlDbResource polResourceJoinedRead, String selectJoined, ArrayList<ISqlDbStatementNamedParam> params) {
        try {
            ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();
            tm.start();
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(polResourceJoinedRead, selectJoined, params, null, true);
            int counter=0;
            while (iter.next()) {
                // The value is fetched and then discarded; fetching each row is part of what the
                // timing measures.
                iter.getCurrentValue();
                counter++;
            }
            // Closing here means the iterator is not closed if next or getCurrentValue throws.
            iter.close();
            tm.stop();
            System.out.println(iterMarker + " Czas:"+tm.getElapsedMilisec() + " ms");
            System.out.println(iterMarker + " count = " + counter);
        } catch (ESqlDbException ex) {
                ex.printStackTrace();
                
        } catch (UdrException ex) {
                ex.printStackTrace();
                
       }
    }
    


    // drops rows whose "Nazwa" column starts with "O"
    private static class TLocRowConverter implements UdrRowConverter {
        
        /**
         * Set by convertColumnMap and read by convertRow, so convertColumnMap has to run first, or
         * the lookup in convertRow fails on a null map.
         */
        private UdrColumnMap locMap = null;

        /**
         * Leaves the column layout unchanged and only keeps the map, so that convertRow can find
         * the column by name.
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap oldMap) {
            locMap = oldMap;
            return oldMap;
        }

        /**
         * Finds the column through the stored map rather than the map argument, and casts its
         * value to String.
         */
        public Object[] convertRow(UdrColumnMap map, Object[] values) throws UdrException {
            if (((String)values[locMap.get("Nazwa").getColumnNumber()]).startsWith("O")) {
                return null;
            }
            return values;
        }
    }
    
    /**
     * Read-only view of one receipt and its items, bills and payments as used by the benchmark
     * loop. Getters that read a receipt field declare Exception, and TReceiptInfo lets those
     * failures propagate to the caller.
     */
    public interface IReceiptInfo {
    
    String getCarDriverName();
	
    String getCarLicensePlate();

    String getCarType();

    IReceiptItemInfo getReceiptItem(int nr) throws Exception;

    int getReceiptItemsCount();

    String[] getAdditionalLoyaltyCodes();

    IReceiptBill getReceiptBill(int nr) throws Exception;

    int getReceiptBillsCount();

    int getDocumentType() throws Exception;

    String getPostalCode() throws Exception;

    IDateTime getOperationDate() throws Exception;

    String getStringCustomerCardCode() throws Exception;

    UdrIdentifier getCustomerId() throws Exception;

    String getDescription();

    INumber getDepositReturned() throws Exception;

    INumber getDeposit() throws Exception;

    int getSystemNumber() throws Exception;

    TDiscountRoundup.DiscountRoundupMethod getRoundupMethod() throws Exception;

    INumber getValueDiscount() throws Exception;

    INumber getTotalDiscount() throws Exception;

    INumber getTotalBrutto() throws Exception;

    INumber getTotalLoyaltyPoints();

    INumber getTotalVat() throws Exception;

    INumber getTotalNetto() throws Exception;

    ISingleVatRateInfo[] getVatRateTotal() throws Exception;

    IReceiptPaymentInfo[] getPayments() throws Exception;

    UdrIdentifier getExtOperator() throws Exception;

    INumber getTotalPrepaidValue() throws Exception;

    INumber getTotalBillValue() throws Exception;

    Boolean isItems();

    String getMileage();

    String getPetrolComment();

    int getGastroNrStolika() throws Exception;

    String getKitchenOrderNumber() throws Exception;

    /**
     * Read-only view of one receipt line; TReceiptItemInfo implements it and returns defaults in
     * place of throwing for most numeric fields.
     */
    public interface IReceiptItemInfo {

        UdrIdentifier getProduct() throws Exception;

        String getBarcode() throws Exception;

        INumber getQuantity();

        INumber getBasePrice();

        INumber getPrice();

        INumber getPriceMin();

        IDiscount getDiscount();

        INumber getDiscountedValue();

        INumber getBrutto();

        INumber getBruttoMin();

        INumber getNetto();

        INumber getVat();

        UdrIdentifier getLot();

        String getNrDystrybutora();

        String getKodWeza();

        String getKodZbiornika();

        boolean isSprzedazPozaDystrybutorem();

        boolean isAutoryzacjaDystrybutora();

        boolean isStorno();

        boolean isReturn();

        INumber getLoyaltyPointsPrice();

        INumber getLoyaltyPointsValue();
    }

    /**
     * One payment row; value and change appear both in the base amount and in the payment's
     * currency.
     */
    public interface IReceiptPaymentInfo {

        UdrIdentifier getCurrencyId();

        UdrIdentifier getPaymentFormId();

        INumber getValue();

        INumber getValueInCurency();

        INumber getChange();

        INumber getChangeInCurrency();
    }

    /**
     * Fiscal printer details for a receipt; no class here implements this interface.
     */
    public interface IFiscalPrinterInfo {
        
        int getReceiptNumber();
        
        int getPrinterReportNumber();
        
        boolean isPrintedSuccesfully();
        
        boolean isApplicable();
        
        IDateTime getReceiptFiscalTime();
       
    }
    
    /**
     * One bill attached to a receipt, read from the "Bills" child table.
     */
    public interface IReceiptBill {

        INumber getValue();

        INumber getInterest();

        INumber getFee();

        String getReason();

        String getIssuer();
        
        String getBarcode();
    }
    
    }


    /**
     * Copies all six bill fields when it is built and then only returns them, so it keeps no link
     * to the UdrStruct it came from.
     */
    private static class TReceiptBillInfo implements IReceiptInfo.IReceiptBill 
    {
        private String locBarcode = "";
        private INumber locFee = null;
        private INumber locInterest = null;
        private String locIssuer = "";
        private String locReason = "";
        private INumber locValue = null;
        
        /**
         * Any field read failure propagates as UdrException; loadBills catches it and keeps the
         * bills built before the failure.
         */
        TReceiptBillInfo(UdrStruct udr) throws UdrException {
            locBarcode = udr.getFieldStringValue("Barcode");
            locFee = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Fee"));
            locInterest = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Interest"));
            locIssuer = udr.getFieldStringValue("Issuer");
            locReason = udr.getFieldStringValue("Reason");
            locValue = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Value"));
        }
        
        public String getBarcode() {
            return locBarcode;
        }

        public INumber getFee() {
            return locFee;
        }

        public INumber getInterest() {
            return locInterest;
        }

        public String getIssuer() {
            return locIssuer;
        }

        public String getReason() {
            return locReason;
        }

        public INumber getValue() {
            return locValue;
        }
    }
    
    /**
     * Lazy view over one item row and its attached "Indexes" and "Lot" tables. Each cached field
     * starts as null, and a null cache means the value has not been read yet. Numeric getters fall
     * back to zero when a read fails, so callers such as the summing loop in main get a number in
     * place of an exception.
     */
    private static class TReceiptItemInfo implements IReceiptInfo.IReceiptItemInfo {

        /**
         * The item row is kept for the whole life of the object, since fields are read from it on
         * demand.
         */
        private UdrStruct locUdrItem = null;
        private IUdrIdFactory locIdFactory = null;
        private String locBarcode = null;
        private INumber locBasePrice = null;
        private INumber locBrutto = null;
        private INumber locBruttoMin = null;
        private INumber locDiscountValue = null;
        private IDiscount.DiscountType locDiscountType = null;
        private INumber locTotalDiscountedValue = null;
        private String locKodWeza = null;
        private String locKodZbiornika = null;
        private UdrIdentifier locLotId = null;
        private INumber locNetto = null;
        private String locNrDystrybutora = null;
        private INumber locPrice = null;
        private INumber locPriceMin = null;
        private UdrIdentifier locProductId = null;
        private INumber locQuantity = null;
        private Boolean locAutoryzacjaDystrybutora = null;
        private Boolean locIsReturn = null;
        private Boolean locSprzedazPozaDystrybutorem = null;
        private Boolean locIsStorno = null;
    /**
     * No fields are read here; each getter reads its own value on first use.
     */
    TReceiptItemInfo(UdrStruct item, IUdrIdFactory idFactory) {
        locUdrItem = item;
        locIdFactory = idFactory;
    }

    /**
     * A null cache means not yet read, so an item whose Barcode field is null is read again on
     * every call; read failures propagate.
     */
    public String getBarcode() throws Exception {
        if (locBarcode == null) locBarcode = locUdrItem.getFieldStringValue("Barcode");
        return locBarcode;
    }
    
    
    
    /**
     * Reads BasePrice once; if the read fails, zero is cached and returned from then on.
     */
    public INumber getBasePrice() {
        if (locBasePrice == null) {
            try {
                locBasePrice = TNumbersFactory.createNumber(locUdrItem.getFieldBigDecimalValue("BasePrice"));
            } catch (UdrException ex) {
                locBasePrice = TNumbersFactory.ZERO;
            }
        }
        return locBasePrice;
    }

    /**
     * The line gross comes from the TotalBrutto column rather than from price times quantity.
     */
    public INumber getBrutto() {
        if (locBrutto == null) {
            try {
                locBrutto = TNumbersFactory.createNumber(locUdrItem.getFieldBigDecimalValue("TotalBrutto"));
            } catch (UdrException ex) {
                locBrutto = TNumbersFactory.ZERO;
            }
        }
        return locBrutto;
    }

    /**
     * Computed from getQuantity and getPriceMin, which both default to zero, so the result is
     * never null. round(2) is applied to the minimum price before the multiply and again to the
     * product, so the price rounding feeds into the product.
     */
    public INumber getBruttoMin() {
        if (locBruttoMin == null) {
            locBruttoMin = getQuantity().multiply(getPriceMin().round(2)).round(2);
        }
        return locBruttoMin;
    }

    /**
     * Returns a new IDiscount on each call, but both values come from the cached fields, so
     * repeated calls report the same discount.
     */
    public IDiscount getDiscount() {
        if (locDiscountValue == null)
        {
            try {
                locDiscountValue = TNumbersFactory.createNumber(locUdrItem.getFieldBigDecimalValue("DiscountValue"));
            } catch (UdrException ex) {
                locDiscountValue = TNumbersFactory.ZERO;
                ex.printStackTrace();
            }
        }

        // If the DiscountType read fails, dx stays 0 and the type becomes NONE.
        if (locDiscountType == null)
        {
            int dx = 0;
            try {
                dx = locUdrItem.getFieldIntegerValue("DiscountType");
            } catch (UdrException ex) {
                ex.printStackTrace();
            }

            // 0 maps to NONE, 1 to RATE and 2 to VALUE; any other stored code, such as 5, also
            // maps to NONE.
            switch (dx) {
                case 0 : locDiscountType = IDiscount.DiscountType.NONE; break;
                case 1 : locDiscountType = IDiscount.DiscountType.RATE; break;
                case 2 : locDiscountType = IDiscount.DiscountType.VALUE; break;
                default : locDiscountType = IDiscount.DiscountType.NONE;
            }
        }
            // The anonymous class reads the enclosing item's fields on each call, so it always
            // sees the values cached above.
            return new IDiscount() {

            public INumber getValue() {
                return locDiscountValue;
            }

            public IDiscount.DiscountType getType() {
                return locDiscountType;
            }
        };

    }

    /**
     * Reads the TotalDiscount column, the line's total discount; a failed read caches zero and
     * prints the trace.
     */
    public INumber getDiscountedValue() {
        if (locTotalDiscountedValue == null)
        {
            try {
                locTotalDiscountedValue = TNumbersFactory.createNumber(locUdrItem.getFieldBigDecimalValue("TotalDiscount"));
            } catch (UdrException ex) {
                locTotalDiscountedValue = TNumbersFactory.ZERO;
                ex.printStackTrace();
            }
        }        
        return locTotalDiscountedValue;

    }

   // concatenates the "ItemIndex" values of the given index type
   private String readItemIndex(int type)
    {
        // With no "Indexes" table, or no rows of the requested type, the result is the empty
        // string.
        String result="";
        
        // The "Indexes" field is only present when the converter attached index rows to this item.
        if (locUdrItem.hasField("Indexes")) {
            try {
                
				UdrTable itemIndexTab = locUdrItem.getFieldTableValue("Indexes");
                for (int i = 0; i < itemIndexTab.getCount(); i++) {
                    // Rows of the requested type are joined in table order with no separator: with
                    // type 0 rows "A" and "C" and a type 1 row "B", readItemIndex(0) returns "AC".
                    UdrStruct itemIndex = (UdrStruct) itemIndexTab.getValue(i);
                    if (itemIndex.getFieldIntegerValue("Type") == type)
                            result = result+itemIndex.getFieldStringValue("ItemIndex");
                }
            } catch (UdrException ex) {
                ex.printStackTrace();
            }
        }
        
        return result;
    }
    
   /**
    * Decodes the concatenated index string of type 0 through TPcmDok.odkodujPartiePaliwa and fills
    * five cached fields from one decode, so the first call to any of the five matching getters
    * fills all of them.
    */
   private void odczytajPartiePaliwa() {
        //odkoduj partie paliwa
        
        Object[] partiePaliwa = TPcmDok.odkodujPartiePaliwa(readItemIndex(0));

        // The code expects the decoded array to hold Strings at positions 0 to 2 and Booleans at
        // positions 3 and 4; the casts throw ClassCastException for any other type.
        locNrDystrybutora = (String) partiePaliwa[0];
        locKodZbiornika = (String) partiePaliwa[1];
        locKodWeza = (String) partiePaliwa[2];

        // Returned through boolean getters, which unbox these values.
        locSprzedazPozaDystrybutorem = (Boolean) partiePaliwa[3];
        locAutoryzacjaDystrybutora = (Boolean) partiePaliwa[4];

    }

    /**
     * If the decoded value is null, the next call decodes the index string again.
     */
    public String getKodWeza()
    {
        if (locKodWeza == null) {
            odczytajPartiePaliwa();
        }
        return locKodWeza;
    }

    public String getKodZbiornika()
    {
        if (locKodZbiornika == null) {
            odczytajPartiePaliwa();
        }
        return locKodZbiornika;
    }

    /**
     * Gives the identifier of the first attached lot row, or a null identifier when the item has
     * no "Lot" table, an empty one, or the read fails.
     */
    public UdrIdentifier getLot() {
        if (locLotId == null) {
            // The null identifier is stored before any lookup, so after one call the cache is
            // never null and a failed lookup is not retried.
            locLotId = UdrFactory.createNullIdentifier();
            if (locUdrItem.hasField("Lot")) {
                UdrTable lotTab;
                try {
                    lotTab = locUdrItem.getFieldTableValue("Lot");
                    // Only the first lot row is used, even if the lot table holds more.
                    if (lotTab.getCount() > 0) {
                        UdrStruct lot = (UdrStruct) lotTab.getValue(0);
                        
                        // The three-part key is built from the lot's ExtPosId, ExtReceiptId and
                        // ExtReceiptItem columns in that order and handed to the id factory.
                        int key[] = new int[3];
                        key[0] = UdrFactory.getKeyIdAsInt(lot.getFieldObjectValue("ExtPosId"));
                        key[1] = UdrFactory.getKeyIdAsInt(lot.getFieldObjectValue("ExtReceiptId"));
                        key[2] = UdrFactory.getKeyIdAsInt(lot.getFieldObjectValue("ExtReceiptItem"));
                        
                        locLotId = locIdFactory.createFromIntTab(key);
                    }
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (UdrException ex) {
                    ex.printStackTrace();
                }

            }
        }
        return locLotId;
        }

    /**
     * Both loyalty point getters return null, so callers must check for null before using the
     * result.
     */
    public INumber getLoyaltyPointsPrice() {
        return null;
    }

    public INumber getLoyaltyPointsValue(){
        return null;
    }
    /**
     * Reads the TotalNetto column once; a failed read caches zero, which getVat then uses.
     */
    public INumber getNetto() {
        if (locNetto == null) {
            try {
                locNetto = TNumbersFactory.createNumber(locUdrItem.getFieldBigDecimalValue("TotalNetto"));
            } catch (UdrException ex) {
                locNetto = TNumbersFactory.ZERO;
            }
        }
        return locNetto;
    }

    public String getNrDystrybutora() {
        if (locNrDystrybutora == null) {
            odczytajPartiePaliwa();
        }
        return locNrDystrybutora;
    }

    public INumber getPrice() {
        if (locPrice == null) {
            try {
                locPrice = TNumbersFactory.createNumber(locUdrItem.getFieldBigDecimalValue("Price"));
            } catch (UdrException ex) {
                locPrice = TNumbersFactory.ZERO;
            }
        }
        return locPrice;

    }

    /**
     * A null PriceMin and a failed read both give zero, so getBruttoMin always has a price to
     * multiply.
     */
    public INumber getPriceMin() {
        if (locPriceMin == null) {
            try {
                BigDecimal bd = locUdrItem.getFieldBigDecimalValue("PriceMin");
                // Checks for null before createNumber, unlike getBasePrice or getPrice.
                if (bd != null) {
                    locPriceMin = TNumbersFactory.createNumber(bd);
                } else {
                    locPriceMin = TNumbersFactory.ZERO;
                }
            } catch (UdrException ex) {
                locPriceMin = TNumbersFactory.ZERO;
            }
        }
        return locPriceMin;
    }

    /**
     * A null ProductId gives a null identifier; otherwise the key value is turned into an int and
     * wrapped by the item's id factory. Read failures propagate.
     */
    public UdrIdentifier getProduct() throws Exception {
        if (locProductId == null) {
            Object itemObj = locUdrItem.getFieldObjectValue("ProductId");
            if (itemObj != null) {
                locProductId = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(itemObj));
            } else {
                locProductId = UdrFactory.createNullIdentifier();
            }
        }
        return locProductId;
    }

    /**
     * A null quantity and a failed read both become zero, so the totals in main still add up.
     */
    public INumber getQuantity() {
        if (locQuantity == null) {
             try {
                BigDecimal bd = locUdrItem.getFieldBigDecimalValue("Quantity");
                if (bd != null) {
                    locQuantity = TNumbersFactory.createNumber(bd);
                } else {
                    locQuantity = TNumbersFactory.ZERO;
                }
             } catch (UdrException ex) {
                 locQuantity = TNumbersFactory.ZERO;
            }
        }
        return locQuantity;
    }

    /**
     * Recomputed on every call from the cached gross and net: gross 12.30 and net 10.00 give VAT
     * 2.30. If one of the two reads failed, its zero makes the difference equal to the other value
     * or its negation.
     */
    public INumber getVat() {
        return getBrutto().subtract(getNetto());
    }

    /**
     * Filled together with the other decoded values by odczytajPartiePaliwa.
     */
    public boolean isAutoryzacjaDystrybutora() {
       if (locAutoryzacjaDystrybutora == null) {
            odczytajPartiePaliwa();
        }
        return locAutoryzacjaDystrybutora;
    }

    /**
     * A failed IsReturn read caches false and prints the trace.
     */
    public boolean isReturn() {
        if (locIsReturn == null) {
            try {
                locIsReturn = locUdrItem.getFieldBooleanValue("IsReturn");
            } catch (UdrException ex) {
                locIsReturn = false;
                ex.printStackTrace();
            }
        }
        return locIsReturn;
    }

    public boolean isSprzedazPozaDystrybutorem() {
        if (locSprzedazPozaDystrybutorem == null) {
            odczytajPartiePaliwa();
        }
        return locSprzedazPozaDystrybutorem;

    }

    /**
     * As with isReturn, a failed IsStorno read caches false.
     */
    public boolean isStorno() {
        if (locIsStorno == null) {
            try {
                locIsStorno = locUdrItem.getFieldBooleanValue("IsStorno");
            } catch (UdrException ex) {
                locIsStorno = false;
                ex.printStackTrace();
            }
        }
        return locIsStorno;
    }
    }
    
    /**
     * Plain holder for one payment row; getPayments builds it and nothing changes it afterwards.
     */
    private static class TReceiptPaymentInfo implements IReceiptInfo.IReceiptPaymentInfo {
        private INumber locChange;
        private INumber locChangeInCurrency;
        private INumber locValue;
        private INumber locValueInCurrency;
        private UdrIdentifier locCurrencyId;
        private UdrIdentifier locPaymentFormId;
       
        /**
         * The currency identifier comes first and the payment-form identifier second; getPayments
         * passes cid and then pid to match.
         */
        TReceiptPaymentInfo(UdrIdentifier currId, UdrIdentifier paymentFormId, INumber val, INumber valInCurrency,INumber change,INumber changeInCurrency) {
            locChange = change;
            locChangeInCurrency = changeInCurrency;
            locValue = val;
            locValueInCurrency = valInCurrency;
            locCurrencyId = currId;
            locPaymentFormId = paymentFormId;
            
        }
        
        public INumber getChange() {
            return locChange;
        }

        public INumber getChangeInCurrency() {
            return locChangeInCurrency;
        }

        public UdrIdentifier getCurrencyId() {
            return locCurrencyId;
        }

        public UdrIdentifier getPaymentFormId() {
            return locPaymentFormId;
        }

        public INumber getValue() {
            return locValue;
        }

        public INumber getValueInCurency() {
            return locValueInCurrency;
        }
    }
    
    /**
     * Lazy view over one receipt UdrStruct and the child tables the header converter attached to
     * it. Most getters read a field on first call and cache it, using null as not loaded; items
     * and bills are wrapped in their own view objects the first time they are asked for. The main
     * loop builds a new instance for every receipt of Type 1.
     */
    public static class TReceiptInfo implements IReceiptInfo {
        
        /**
         * The source structure is kept, since every getter reads from it on demand.
         */
        private UdrStruct locUdr = null;
        private IUdrIdFactory locIdFactory = null;
        /**
         * An Integer rather than an int, so that null can mark the type as not yet read.
         */
        private Integer locType = null;
        private IDateTime locOperationDate = null;
        private String locCarDriverName = null;
        private String locCarLicensePlate = null;
        private String locCarType = null;
        private String locCustomerCardCode = null;
        private UdrIdentifier locCustomerId = null;
        private INumber locDepositSold = null;
        private INumber locDepositReturned = null;
        private String locDescription = null;
                
        private UdrIdentifier locExtOperatorId = null;
        private String locMileage = null;
        private String locPetrolComment = null;
        private String locPostalCode = null;
        private INumber locTotalPrepaidValue = null;
        private INumber locTotalBillValue = null;
        private ArrayList<TReceiptBillInfo> locBills = null;
        private ArrayList<TReceiptItemInfo> locReceiptItems = null;
        private TDiscountRoundup.DiscountRoundupMethod locValueDiscountRoundupMethod = null;
        /**
         * -1 marks not yet loaded; if the ReceiptId key itself turns into -1, the field is read
         * again on each call.
         */
        private int locSystemNumber = -1;
        private INumber locTotalBrutto = null;
        private INumber locTotalDiscount = null;
        private INumber locTotalNetto = null;
        private INumber locValueDiscount = null;
        /**
         * Filled on the first call to getVatRateTotal and returned as the same array from then on.
         */
        private ISingleVatRateInfo locVatTab[] = null;
        /**
         * Built once by getPayments; the main loop reads it right after construction.
         */
        private IReceiptInfo.IReceiptPaymentInfo locPaymentInfo[] = null;
        

        /**
         * The id factory is shared with every item view this receipt creates.
         */
        TReceiptInfo(UdrStruct info, IUdrIdFactory idFactory) {
            locUdr = info;
            locIdFactory = idFactory;
        }
        /**
         * Reads the same "Type" field that main compares with 1.
         */
        public int getDocumentType() throws Exception {
            if (locType == null) {
                locType = locUdr.getFieldIntegerValue("Type");
            }
            return locType.intValue();
        }
        
        /**
         * The raw date value is wrapped through TDateTimeFactory once and cached.
         */
        public IDateTime getOperationDate() throws Exception {
           if (locOperationDate == null) {
               locOperationDate = TDateTimeFactory.createDateTime(locUdr.getFieldDateValue("OperationDate"));
           }
           return locOperationDate;
        }

        /**
         * Not cached: each call rebuilds the array from the "Coupons" table.
         */
        public String[] getAdditionalLoyaltyCodes() {
            // An empty array is the result when the receipt has no "Coupons" field.
            String[] tmp = {};
            if (locUdr.hasField("Coupons")) {
                try {
                    UdrTable tmpTab = locUdr.getFieldTableValue("Coupons");
                    // The array is sized before the loop; if a read fails partway, the later slots
                    // stay null and the partly filled array is returned.
                    tmp = new String[tmpTab.getCount()];
                    for (int i = 0; i < tmpTab.getCount(); i++) {
                        UdrStruct val = (UdrStruct) tmpTab.getValue(i);
                        tmp[i] = val.getFieldStringValue("CouponNumber");

                    }
                } catch (UdrException ex) {
                    ex.printStackTrace();
                }
            }
            return tmp;
            
        }
        
    // concatenates the descriptions of the given description type
    private String readDescription(int type) {
        // With no "Descriptions" field or no rows of the requested type, the result is the empty
        // string, which is then cached by the calling getter.
        String result="";

        // Pieces of one type are joined in the order the description query sorted them, by
        // ordinal, with no separator.
        if (locUdr.hasField("Descriptions")) {
            try {
				UdrTable desTab = locUdr.getFieldTableValue("Descriptions");
                for (int i = 0; i < desTab.getCount(); i++) {
                    UdrStruct item = (UdrStruct) desTab.getValue(i);
                    int t = item.getFieldIntegerValue("DescType");
                    if (t == type) {
                        result = result + item.getFieldStringValue("Description");
                    }
                }
            } catch (UdrException ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Description type 4 holds the driver name; the license plate uses 3, car type 7, mileage 5,
     * petrol comment 6 and the free description 10.
     */
    public String getCarDriverName() {
        if (locCarDriverName == null)
            locCarDriverName = readDescription(4);
        return locCarDriverName;
    }

    /**
     * Uses description type 3; an empty result is cached, so the table is scanned once.
     */
    public String getCarLicensePlate() {
        if (locCarLicensePlate == null)
            locCarLicensePlate = readDescription(3);
        return locCarLicensePlate;
    }

    /**
     * Uses description type 7, joined from every matching row.
     */
    public String getCarType() {
        if (locCarType == null)
            locCarType = readDescription(7);
        return locCarType;
    }

    /**
     * A null CustomerCard value leaves the cache null, so the field is read again on the next
     * call.
     */
    public String getStringCustomerCardCode() throws Exception {
        if (locCustomerCardCode == null)
           locCustomerCardCode = locUdr.getFieldStringValue("CustomerCard");
        return locCustomerCardCode;
    }
        
    /**
     * A null CustomerId gives a null identifier; otherwise the key becomes an int and the shared
     * id factory wraps it.
     */
    public UdrIdentifier getCustomerId() throws Exception {
        if (locCustomerId == null) {
            Object itemObj = locUdr.getFieldObjectValue("CustomerId");
            if (itemObj != null) {
                locCustomerId = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(itemObj));
            } else {
                locCustomerId = UdrFactory.createNullIdentifier();
            }
                        
        }
        return locCustomerId;
    }
    
    /**
     * Reads the DepositSold column; unlike the item getters, a read failure propagates to the
     * caller.
     */
    public INumber getDeposit() throws Exception {
        if (locDepositSold == null)
            locDepositSold = TNumbersFactory.createNumber(locUdr.getFieldBigDecimalValue("DepositSold"));
            
        return locDepositSold;
    }
    
    /**
     * Reads DepositReturned; failures propagate.
     */
    public INumber getDepositReturned() throws Exception {
        if (locDepositReturned == null) 
            locDepositReturned = TNumbersFactory.createNumber(locUdr.getFieldBigDecimalValue("DepositReturned"));
        return locDepositReturned;
    }
    
    /**
     * Uses description type 10.
     */
    public String getDescription() {
        if (locDescription == null)            
            locDescription = readDescription(10);
        return locDescription;
    }
    
    /**
     * Takes OperatorId from the first "AddOperator" row, or a null identifier when there is none.
     */
    public UdrIdentifier getExtOperator() throws Exception {
        if (locExtOperatorId == null) {
            // Set before the table is read, so if reading the table throws, later calls return the
            // null identifier without trying again.
            locExtOperatorId = UdrFactory.createNullIdentifier();
            if(locUdr.hasField("AddOperator")) {
                UdrTable operTab = locUdr.getFieldTableValue("AddOperator");
                if (operTab.getCount() > 0) {
                    UdrStruct oper = (UdrStruct)operTab.getValue(0);
                    locExtOperatorId = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(oper.getFieldObjectValue("OperatorId")));
                }
                
            }
        }
        return locExtOperatorId;
    }

    /**
     * Always 0, whatever the receipt data.
     */
    public int getGastroNrStolika() throws Exception {
        return 0;
    }

    /**
     * Always null, whatever the receipt data.
     */
    public String getKitchenOrderNumber() throws Exception {
        return null;
    }
    
    /**
     * Uses description type 5.
     */
    public String getMileage(){
        if (locMileage == null)
            locMileage = readDescription(5);
        return locMileage;
    }
    
    /**
     * Uses description type 6.
     */
    public String getPetrolComment(){
        if (locPetrolComment == null)
            locPetrolComment = readDescription(6);
        return locPetrolComment;
    }
    
    /**
     * A null PostalCode value is read again on each call, as the null cache is never filled.
     */
    public String getPostalCode() throws Exception {
      if (locPostalCode == null) {
            locPostalCode = locUdr.getFieldStringValue("PostalCode");
        }
        return locPostalCode;
    }
    
    /**
     * Reads the TotalPrepaid column; failures propagate.
     */
    public INumber getTotalPrepaidValue() throws Exception {
        if (locTotalPrepaidValue == null) {
           locTotalPrepaidValue = TNumbersFactory.createNumber(locUdr.getFieldBigDecimalValue("TotalPrepaid")); 
        }
        return locTotalPrepaidValue;
    }
    
    /**
     * Reads the TotalBill column, which is separate from the sum of the child bill rows.
     */
    public INumber getTotalBillValue() throws Exception {
        if (locTotalBillValue == null) {
           locTotalBillValue = TNumbersFactory.createNumber(locUdr.getFieldBigDecimalValue("TotalBill")); 
        }
        return locTotalBillValue;
    }
        
    /**
     * Wraps each row of the "Bills" table in a TReceiptBillInfo, keeping table order.
     */
    private void loadBills()
    {
        // The list is created before reading, so after a failed read the bill getters see only the
        // bills built so far and do not reload.
        locBills = new ArrayList<TReceiptBillInfo>();
        try {
                UdrTable posItemsITab = locUdr.getFieldTableValue("Bills");
                for (int i = 0; i < posItemsITab.getCount(); i++) {
                UdrStruct item = (UdrStruct) posItemsITab.getValue(i);
                TReceiptBillInfo pozycja = new TReceiptBillInfo(item);
                locBills.add(pozycja);    
            }
            } catch (IndexOutOfBoundsException ex2) {
                ex2.printStackTrace();
            } catch (UdrException ex2) {
                ex2.printStackTrace();
            }
    }

/**
 * No range check here, so an index outside the list throws IndexOutOfBoundsException from
 * ArrayList.get.
 */
public IReceiptBill getReceiptBill(int nr) throws Exception {
        if (locBills == null) {
            loadBills();
        }
        return locBills.get(nr);
}

/**
 * Loads the bills on first use, like getReceiptBill, so either call can come first.
 */
public int getReceiptBillsCount() {
    if (locBills == null) {
            loadBills();
        }
        return locBills.size();
}

/**
 * Shares the item list with getReceiptItem; whichever runs first builds it.
 */
public int getReceiptItemsCount() {
    if (locReceiptItems == null) {
            initItems();
        }
        return locReceiptItems.size();
}

/**
 * Item views are only created here and read no fields themselves; each reads its own fields on
 * demand.
 */
private void initItems() {
        locReceiptItems = new ArrayList<TReceiptItemInfo>();
        try {
            UdrTable posItemsITab = locUdr.getFieldTableValue("Items");
            for (int i = 0; i < posItemsITab.getCount(); i++) {
                UdrStruct item = (UdrStruct) posItemsITab.getValue(i);
                TReceiptItemInfo pozycja = new TReceiptItemInfo(item, locIdFactory);
                locReceiptItems.add(pozycja);
            }
        } catch (IndexOutOfBoundsException ex2) {
            ex2.printStackTrace();
        } catch (UdrException ex2) {
            ex2.printStackTrace();
        }
}
    
    /**
     * Builds the items on first use and rejects any index outside 0 to count minus 1 with a plain
     * Exception that carries the index.
     */
    public IReceiptItemInfo getReceiptItem(int nr) throws Exception {
            if (locReceiptItems == null) {
                initItems();
            }
            if ((nr < 0) || (nr >= locReceiptItems.size())) {
                throw new Exception("Indeks poza zakresem: " + nr);
            }
            return locReceiptItems.get(nr);
        }
    
    /**
     * Maps the stored DiscountRoundupMethod code to the enum: 1 to DISCOUNT_IN_PRICE, 2 to
     * DISCOUNT_IN_VALUE_1, 3 to DISCOUNT_IN_VALUE_2.
     */
    public TDiscountRoundup.DiscountRoundupMethod getRoundupMethod() throws Exception {
        if (locValueDiscountRoundupMethod == null) {

                // The result is assigned to an Integer so that a missing value can be told apart
                // from a code.
                Integer roundMethod = locUdr.getFieldIntegerValue("DiscountRoundupMethod");
                if (roundMethod != null) {
                    // A code outside 1 to 3 leaves the cache null, so such a receipt returns null
                    // and the lookup runs again on the next call.
                    switch (roundMethod) {
                        case 1:
                            locValueDiscountRoundupMethod = TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_PRICE;
                            break;
                        case 2:
                            locValueDiscountRoundupMethod = TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_VALUE_1;
                            break;
                        case 3:
                            locValueDiscountRoundupMethod = TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_VALUE_2;
                            break;
                    }
                } else {
                    // no stored method: default to DISCOUNT_IN_VALUE_1
                    locValueDiscountRoundupMethod = TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_VALUE_1;
                }
            }
            return locValueDiscountRoundupMethod;
        }
 
    /**
     * The receipt's system number is its ReceiptId key as an int, or 0 when the key is null.
     */
    public int getSystemNumber() throws Exception {
            if (locSystemNumber == -1){
                Object keyObj = locUdr.getFieldObjectValue("ReceiptId");
                if (keyObj != null) {
                locSystemNumber = UdrFactory.getKeyIdAsInt(keyObj);
                }
                else {
                    locSystemNumber = 0;
                    }
            }
            return locSystemNumber;
    }

    /**
     * Reads the raw object and casts it to BigDecimal; a null value gives zero and any
     * non-BigDecimal value throws ClassCastException.
     */
    public INumber getTotalBrutto() throws Exception {
            if (locTotalBrutto == null) {
                Object totalObj = locUdr.getFieldObjectValue("TotalBrutto");
                if (totalObj != null) {
                    locTotalBrutto = TNumbersFactory.createNumber((BigDecimal) totalObj);
                } else {
                    locTotalBrutto = TNumbersFactory.ZERO;
                }
            }
            return locTotalBrutto;
    }
    /**
     * Same null-to-zero handling as getTotalBrutto, applied to the TotalDiscount column.
     */
    public INumber getTotalDiscount() throws Exception {
            if (locTotalDiscount == null) {
                Object totalObj = locUdr.getFieldObjectValue("TotalDiscount");
                if (totalObj != null) {
                    locTotalDiscount = TNumbersFactory.createNumber((BigDecimal) totalObj);
                } else {
                    locTotalDiscount = TNumbersFactory.ZERO;
                }
            }
            return locTotalDiscount;
    }

    /**
     * Always null.
     */
    public INumber getTotalLoyaltyPoints() {
        // TODO : dodaj pobieranie łącznej wartości punktów dla tranzakcji
        return null;
    }

    /**
     * Reads TotalNetto with the same null-to-zero and BigDecimal cast rules as the other totals.
     */
    public INumber getTotalNetto() throws Exception {
            if (locTotalNetto == null) {
                Object totalObj = locUdr.getFieldObjectValue("TotalNetto");
                if (totalObj != null) {
                    locTotalNetto = TNumbersFactory.createNumber((BigDecimal) totalObj);
                } else {
                    locTotalNetto = TNumbersFactory.ZERO;
                }
            }
            return locTotalNetto;
    }

    /**
     * Not cached: recomputed from the two cached totals, so gross 123.00 and net 100.00 give
     * 23.00.
     */
    public INumber getTotalVat() throws Exception {
            return getTotalBrutto().subtract(getTotalNetto());
    }

    /**
     * Reads the receipt-level ValueDiscount column; null becomes zero.
     */
    public INumber getValueDiscount() throws Exception {
            if (locValueDiscount == null) {
                Object totalObj = locUdr.getFieldObjectValue("ValueDiscount");
                if (totalObj != null) {
                    locValueDiscount = TNumbersFactory.createNumber((BigDecimal) totalObj);
                } else {
                    locValueDiscount = TNumbersFactory.ZERO;
                }
            }
            return locValueDiscount;
    }

    /**
     * Turns each row of the "vat" table into a TSingleVatRateInfo holding a rate object and the
     * row's gross, net and VAT amounts.
     */
    public ISingleVatRateInfo[] getVatRateTotal() throws Exception {
         if (locVatTab == null) {
                UdrTable tVat = locUdr.getFieldTableValue("vat");
                ISingleVatRateInfo result[] = new ISingleVatRateInfo[tVat.getCount()];
                for (int i = 0; i < tVat.getCount(); i++) {
                    UdrStruct vat = (UdrStruct) tVat.getValue(i);
                    INumber br = TNumbersFactory.createNumber(vat.getFieldBigDecimalValue("Brutto"));
                    INumber ne = TNumbersFactory.createNumber(vat.getFieldBigDecimalValue("Netto"));
                    INumber vatValue = TNumbersFactory.createNumber(vat.getFieldBigDecimalValue("Vat"));
                    INumber vatR = TNumbersFactory.createNumber(vat.getFieldBigDecimalValue("VatRate"));
                    // The sign of the stored rate sets the flag passed to createVatRate: a rate of
                    // -1 gives true and a rate of 23 gives false.
                    boolean podestaw = vatR.isNegative();
                    IVatRate vrate = TRetailVatRateFactory.createVatRate(UdrFactory.createNullIdentifier(), vatR, podestaw);

                    result[i] = new TSingleVatRateInfo(vrate, br, ne, vatValue);
                }
                // Cached only after every row converts, so a failure partway leaves nothing cached
                // and the next call starts over.
                locVatTab = result;
            }
            return locVatTab;
    }

    /**
     * Always true, whatever the receipt holds.
     */
    public Boolean isItems() {
        return true;
    }

    /**
     * Builds one TReceiptPaymentInfo per "Payment" row, in stream order; a failure on any row
     * propagates and nothing is cached.
     */
    public IReceiptPaymentInfo[] getPayments() throws Exception {
        if (locPaymentInfo == null) {
            UdrTable tPayment = locUdr.getFieldTableValue("Payment");
            IReceiptInfo.IReceiptPaymentInfo result[] = new IReceiptInfo.IReceiptPaymentInfo[tPayment.getCount()];
            for(int i = 0; i < tPayment.getCount(); i++) {
                UdrStruct rp = (UdrStruct) tPayment.getValue(i);
                INumber v = TNumbersFactory.createNumber(rp.getFieldBigDecimalValue("Value"));
                 INumber vic = TNumbersFactory.createNumber(rp.getFieldBigDecimalValue("ValueInCurrency"));
                INumber c = TNumbersFactory.createNumber(rp.getFieldBigDecimalValue("Change"));
                INumber ic = TNumbersFactory.createNumber(rp.getFieldBigDecimalValue("ChangeInCurrency"));
                 // The payment-form and currency keys both become ints and are wrapped by the
                 // receipt's shared id factory; main groups its totals by the payment-form
                 // identifier.
                 UdrIdentifier pid = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rp.getFieldObjectValue("PaymentFormId")));
                UdrIdentifier cid = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rp.getFieldObjectValue("CurrencyId")));
                result[i] = new TReceiptPaymentInfo(cid, pid, v,vic,c,ic);
            }
            locPaymentInfo = result;
        }
        return locPaymentInfo;
    }

    }
    
}
