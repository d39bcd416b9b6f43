/*
 * Persists a document whose receipt header row gets Type 1019, and reads it back. The tank and
 * hose totalizer tables go into two key=value description texts, and each distinct hose product
 * goes into one ReceiptItem row. saveSSDocument writes the header, then both descriptions keyed by
 * the composite PosId/ReceiptId identifier, then the items, optionally inside one transaction it
 * opens and commits itself. readSSDocumentById reverses this: it reads the header, the product
 * list and the two descriptions, then decodes them through PetrolDecoder, which looks up product
 * name, barcode and price by id. All of these paths rely on the shared static id factory, which
 * must be set before any read or save. A nested decoder class also packs tank and hose readings
 * into fixed-width text built from base-60 digits.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibSSDocument {

    /**
     * Shared by every static method here: it converts between UdrIdentifier values and the int
     * keys bound into SQL, and builds identifiers when descriptions are decoded. It starts as
     * null, so setIdFactory must run before any read or save path dereferences it.
     */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    /**
     * Replaces the factory for all callers at once, because the field is static and not tied to an
     * instance.
     */
    public static void setIdFactory(IUdrIdFactory aIdFactory) {
        locIdFactory = aIdFactory;
    }

    /**
     * Turns an out-of-resources failure into SqlDbNoneTransactionException and keeps the original
     * as its cause, so callers only see the transaction-level exception type.
     */
    private static void locStartTransaction(ISqlDbResource aResourceEntry) throws SqlDbNoneTransactionException {

        try {
            aResourceEntry.startTransaction();
        } catch (SqlDbOutOfResourcesException Ex) {
            throw new SqlDbNoneTransactionException(Ex.getMessage(), Ex);
        }
    }

    /**
     * Commit failures are printed and swallowed, so the caller never learns that the commit did
     * not happen; saveSSDocument commits directly instead, so that such a failure reaches its
     * caller.
     */
    private static void locCommitTransaction(ISqlDbResource aResourceEntry) {

        try {
            aResourceEntry.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swallows its own failures so that, inside a catch block, a failed rollback cannot replace
     * the exception the caller is about to rethrow.
     */
    private static void locRollbackTransaction(ISqlDbResource aResourceEntry) {

        try {
            aResourceEntry.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The eight placeholders are bound in saveSSDocument as PosId, OperationDate, OperatorId,
     * ShiftId, CustomerCard, Type, DocNr and DocCounter. LastUpdate and Creation take the database
     * server's getDate(), and PrinterStatus, IsActive and IsPending are fixed at 0, 1 and 0.
     */
    private static String insertSSDocumentReceiptQuerry() {
        return "INSERT INTO Receipt (PosId, OperationDate, OperatorId, ShiftId, CustomerCard, Type, DocNr, LastUpdate, Creation, PrinterStatus, IsActive, DocCounter, IsPending) "
                + "values(?,?,?,?,?,?,?, getDate(), getDate(),0,1,?,0)";
    }

    /**
     * Column aliases must match the field names readSSDocumentById copies out (DocNumber,
     * DataSource, DateTime, etc.). The left join keeps the receipt when no Operator row matches,
     * leaving OperatorExtId null; placeholders are PosId then ReceiptId.
     */
    private static String readSSDocumentReceiptById() {

        return "SELECT Receipt.DocNr as DocNumber, Receipt.CustomerCard as DataSource, Receipt.Creation as DateTime, Receipt.PosId as PosId, Receipt.ReceiptId as SystemNumber, Operator.ExternalId as OperatorExtId, Receipt.LastUpdate as LastUpdate "
                + "FROM Receipt left join Operator on (Operator.OperatorId=Receipt.OperatorId) where Receipt.PosId = ? and Receipt.ReceiptId = ?";
    }

    /**
     * Selects the products referenced by the receipt's ReceiptItem rows. The left join to Barcode
     * returns one row per barcode, so a product with two barcodes appears twice, which is why the
     * reader keeps only the first row per ProductId.
     */
    private static String readSSDocumentReceiptItemById() {
        return "Select Product.Name as ProductName, Product.ProductId, Barcode.Code as ProductBarcode, Product.PricePurchaseNetto as Price1 "
                + "from Product left join Barcode on(Product.ProductId=Barcode.ProductId) where Product.ProductId in "
                + "(select ProductId from ReceiptItem where PosId = ? and receiptId = ?)";
    }

    /**
     * BETWEEN is inclusive at both ends, so a receipt created exactly at the upper bound still
     * counts; the Type value matches the one saveSSDocument inserts.
     */
    private static String isAnySSDocumentThisDayWrittenQuery() {
        return "SELECT Creation from Receipt where Type = 1019 and Creation between ? and ?";
    }

    /**
     * Column order fixes the bind order used in receiptItemForSSDocumentWrite: PosId, ReceiptId,
     * ProductId, Barcode.
     */
    private static String receiptItemForSSDocumentWrite() {
        return "INSERT INTO ReceiptItem (PosId, ReceiptId, ProductId, Barcode) values (?,?,?,?)";
    }

    /**
     * Answers whether any Type 1019 receipt has a Creation time between today's date and the next
     * day's date. Only the first row is fetched; if one exists the result is true. The iterator is
     * always closed, and aRelease is passed on to the read so the caller decides whether the
     * connection is released.
     */
    public static boolean isAnySSDocumentThisDayWritten(ISqlDbResource aResourceEntry, boolean aRelease) throws ESqlDbException, SqlDbNoneTransactionException {

        boolean lRet = false;
        int LindParam = 0;

        ArrayList lParams = new ArrayList<>();
        UdrClosableIterator lIterator = null;

        try {
            IDateTime lDateFrom = TDateTimeFactory.createDateTime();
            IDateTime lDateTo = TDateTimeFactory.createDateTime();
            // Builds the upper bound by taking the current date's year and month and adding one to
            // the day; asDateOnly below drops the time part from both bounds.
            lDateTo.setDate(lDateFrom.getYear(), lDateFrom.getMonth(), lDateFrom.getDay() + 1);

            // The pre-increment binds the two dates to placeholders 1 and 2 in the order the query
            // expects: the lower bound first.
            lParams.add(TSqlDbFactory.createParam(++LindParam, lDateFrom.asDateOnly()));
            lParams.add(TSqlDbFactory.createParam(++LindParam, lDateTo.asDateOnly()));

            lIterator = TSqlDbFactory.readIteratorWithRowConv(aResourceEntry, isAnySSDocumentThisDayWrittenQuery(), lParams, null, aRelease);

            // One row is enough to answer the question, so the rest of the result set is never
            // read.
            if (lIterator.next()) {
                lRet = true;
            } else {
                lRet = false;
            }
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.isAnySSDocumentThisDayWritten ", ex);
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.isAnySSDocumentThisDayWritten ", ex);
        } finally {
            if (lIterator != null) {
                lIterator.close();
            }
        }

        return lRet;
    }

    /**
     * Reassembles one document from three reads on the same connection. Each sub-read gets
     * aRelease=false so the connection stays usable between them; it is released only in the
     * finally block, and only when aRelease is true. The decoded tank and hose tables are returned
     * with the header fields in a fresh struct.
     */
    public static UdrStruct readSSDocumentById(UdrIdentifier aDocNumber, ISqlDbResource aResourceEntry, boolean aRelease) throws ESqlDbException {

        UdrStruct lRet = null;
        UdrStruct lReceipt = null;
        ArrayList<ProductItem> lProducts = null;

        try {
            // aDocNumber is the composite identifier whose first int is PosId and second is
            // ReceiptId, as built in saveSSDocument with createFromTwoInt.
            lReceipt = readSSDocumentReceiptById(aDocNumber, aResourceEntry, getIdFactory(), false);
            // Product details are read before the descriptions are decoded because the decoders
            // use this list to attach name, barcode and price to each ProductId they meet.
            lProducts = readSSDocumentReceiptItemById(aDocNumber, aResourceEntry, getIdFactory(), false);
            UdrTable lTable = TDbLibDocument.receiptDescriptionRead(aResourceEntry, aDocNumber, getIdFactory(), false);
            // A saved document always has exactly one tank and one hose description. Any other
            // count raises ESqlDbException inside the try, and the catch below wraps it once more
            // before it leaves this method.
            if (lTable.getCount() == 2) {
                UdrStruct lStructHose = (UdrStruct) lTable.getValue(0);
                UdrStruct lStructTank = (UdrStruct) lTable.getValue(1);

                UdrTable lTableHose = null;
                UdrTable lTableTankExt = null;

                // saveSSDocument writes the hose description with type 0 and the tank description
                // with type 1. The row order is not fixed, so the type of the first row decides
                // which decoder gets which text.
                if (lStructHose.getFieldIntegerValue("type") == 0) {
                    lTableHose = PetrolDecoder.decodeHoseDescription(lStructHose.getFieldStringValue("description"), lProducts);
                    lTableTankExt = PetrolDecoder.decodeTankDescription(lStructTank.getFieldStringValue("description"), lProducts);
                } else {
                    // descriptions stored in reverse order: tank first, hose second
                    lTableTankExt = PetrolDecoder.decodeTankDescription(lStructHose.getFieldStringValue("description"), lProducts);
                    lTableHose = PetrolDecoder.decodeHoseDescription(lStructTank.getFieldStringValue("description"), lProducts);
                }
                for (int i = 0; i < lTableHose.getCount(); i++) {
                }

                // DataSource is read from the Receipt.CustomerCard column, the same column
                // saveSSDocument fills from the incoming DataSource field, so the value
                // round-trips.
                TBasicUdrStruct lBasicStruct = new TBasicUdrStruct();
                lBasicStruct.addStringValue("DocNumber", lReceipt.getFieldStringValue("DocNumber"));
                lBasicStruct.addStringValue("DataSource", lReceipt.getFieldStringValue("DataSource"));
                lBasicStruct.addDateValue("DateTime", lReceipt.getFieldDateValue("DateTime"));
                lBasicStruct.addIntegerValue("PosId", lReceipt.getFieldIntegerValue("PosId"));
                lBasicStruct.addStringValue("OperatorExtId", lReceipt.getFieldStringValue("OperatorExtId"));
                lBasicStruct.addIntegerValue("SystemNumber", lReceipt.getFieldIntegerValue("SystemNumber"));
                lBasicStruct.addTableValue("TankTotalizers", lTableTankExt);
                lBasicStruct.addTableValue("HoseTotalizers", lTableHose);
                lBasicStruct.addDateValue("LastUpdate", lReceipt.getFieldDateValue("LastUpdate"));

                lRet = lBasicStruct;

            } else {
                throw new ESqlDbException("Błędny odczyt dokumentu Stan Stacji z bazy Pos");
            }

        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentById ", ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentById ", ex);
        } finally {
            if (aRelease) {
                aResourceEntry.release();
            }
        }

        return lRet;
    }

    /**
     * Write order: optional transaction start, document counter increment, header insert, tank
     * description (type 1), hose description (type 0), then receipt items. Every helper gets
     * aStartTransaction=false, so when this method owns the transaction all writes commit or roll
     * back together. The returned struct carries only the new ReceiptId.
     */
    public static UdrStruct saveSSDocument(UdrStruct aReceiptStruct, UdrIdentifier aPosId, UdrIdentifier aOperatorId, UdrIdentifier aShiftId, String aCustomerCard, ISqlDbResource aResourceEntry, boolean aStartTransaction, boolean aIsActive) throws ESqlDbException, SqlDbNoneTransactionException {


        UdrStruct lRet = null;
        // The same Type value is used by isAnySSDocumentThisDayWritten's query to find these
        // documents.
        int lDocType = 1019;
        try {
            IDateTime lDateTime = TDateTimeFactory.createDateTime();

            // write to database
            if (aStartTransaction) {
                // A failed start throws SqlDbNoneTransactionException, which is not caught below,
                // so no rollback is attempted for a transaction that never began.
                locStartTransaction(aResourceEntry);
            }

            // get next doc counter number
            int lDocCounter = TDbLibDocument.documentCounterInc(TDbLibDocument.documentTypeToInt(TDbLibDocument.DocType.STAN_STACJI), lDateTime, aResourceEntry, false, false);

            ArrayList lParams = new ArrayList<>();

            // The int returned by getIntFromId for the POS identifier is reused below as the first
            // half of the description key and as the PosId of each ReceiptItem row.
            lParams.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(aPosId)));
            // OperationDate gets its own fresh timestamp rather than lDateTime, which was only
            // used for the counter increment.
            lParams.add(TSqlDbFactory.createParam(2, TDateTimeFactory.createDateTime()));
            lParams.add(TSqlDbFactory.createParam(3, getIdFactory().getIntFromId(aOperatorId)));
            // Only the first int of the shift identifier is stored; any further parts are dropped.
            lParams.add(TSqlDbFactory.createParam(4, getIdFactory().getIntTabFromId(aShiftId)[0]));
            lParams.add(TSqlDbFactory.createParam(5, aReceiptStruct.getFieldStringValue("DataSource")));
            lParams.add(TSqlDbFactory.createParam(6, lDocType)); 
            lParams.add(TSqlDbFactory.createParam(7,aReceiptStruct.getFieldStringValue("DocNumber")));
            lParams.add(TSqlDbFactory.createParam(8, lDocCounter));

            // The int returned by the insert is treated as the new ReceiptId and keys every later
            // write for this document.
            int lReceiptId = TSqlDbFactory.write(aResourceEntry, insertSSDocumentReceiptQuerry(), lParams, aCustomerCard, false);

            // The description key is rebuilt from PosId and the new ReceiptId, giving the same
            // two-int identifier shape that readSSDocumentById later splits with getIntTabFromId.
            TDbLibDocument.receiptDescriptionWrite(aResourceEntry, getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(aPosId), lReceiptId), 1, PetrolDecoder.codeTankDescription(aReceiptStruct), "", false, false);
            TDbLibDocument.receiptDescriptionWrite(aResourceEntry, getIdFactory().createFromTwoInt(getIdFactory().getIntFromId(aPosId), lReceiptId), 0, PetrolDecoder.codeHoseDescription(aReceiptStruct), "", false, false);
            // Items are written from the hose table only, so products that appear only in the tank
            // table get no ReceiptItem row and are missing from the product lookup when the
            // document is read.
            receiptItemForSSDocumentWrite(aReceiptStruct, lReceiptId, getIdFactory().getIntFromId(aPosId), aResourceEntry, false, false);

            // The commit is called directly rather than through locCommitTransaction so that a
            // failure becomes an ESqlDbException. The catch below then rolls back and rethrows it.
            if (aStartTransaction) {
                try {
                    aResourceEntry.commitTransaction();
                } catch (SQLException ex) {
                    throw new ESqlDbException("TDbLibSSDocument.saveSSDocument " + ex.getMessage());
                } catch (SqlDbOutOfResourcesException ex) {
                    throw new ESqlDbException("TDbLibSSDocument.saveSSDocument " + ex.getMessage());
                }
            }

            TBasicUdrStruct lBasicStruct = new TBasicUdrStruct();
            lBasicStruct.addIntegerValue("ReceiptId", lReceiptId);
            lRet = lBasicStruct;
        } catch (UdrException ex) {
            ex.printStackTrace();
            if (aStartTransaction) {
                locRollbackTransaction(aResourceEntry);
            }
            throw new ESqlDbException("TDbLibSSDocument.saveSSDocument ", ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            if (aStartTransaction) {
                locRollbackTransaction(aResourceEntry);
            }
            throw new ESqlDbException("TDbLibSSDocument.saveSSDocument ", ex);
        }

        return lRet;
    }

    /**
     * Method to read receipt header (document number, data source, dates, operator)
     *
     * @param aDocNumber - receipt id
     * @param aResourceEntry - connection
     * @param aRelease - release db connection of external source
     * @param aIdFactory - Id factory
     * @return Rows from database
     */
    private static UdrStruct readSSDocumentReceiptById(UdrIdentifier aDocNumber, ISqlDbResource aResourceEntry, IUdrIdFactory aIdFactory, boolean aRelease) throws UdrException, ESqlDbException {

        UdrStruct lRet = null;

        ArrayList lParamList = null;
        lParamList = new ArrayList<>();
        try {
            // assign parameters
            int[] lDocId = aIdFactory.getIntTabFromId(aDocNumber);

            // Index 0 of the composite identifier is PosId and index 1 is ReceiptId, matching the
            // placeholder order in the header query.
            lParamList.add(TSqlDbFactory.createParam(1, lDocId[0]));
            lParamList.add(TSqlDbFactory.createParam(2, lDocId[1]));

            // readStructWithRowConv is used because the composite key points at a single receipt,
            // so only one header struct is expected.
            lRet = TSqlDbFactory.readStructWithRowConv(aResourceEntry, readSSDocumentReceiptById(), lParamList, null, "", aRelease);

        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentReceiptById ", ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentReceiptById ", ex);
        }

        return lRet;
    }

    /**
     * Method to read receipt items description
     *
     * @param aDocNumber - receipt id
     * @param aResourceEntry - connection
     * @param aRelease - release db connection of external source
     * @param aIdFactory - Id factory
     * @return Rows from database
     *
     */
    private static ArrayList<ProductItem> readSSDocumentReceiptItemById(UdrIdentifier aDocNumber, ISqlDbResource aResourceEntry, IUdrIdFactory aIdFactory, boolean aRelease) throws ESqlDbException {

        // Builds the product list used by the description decoders, one ProductItem per distinct
        // ProductId. Each entry keeps the barcode of the first row seen for that product; because
        // the query has no ORDER BY, which barcode that is depends on the database's row order.
        // The iterator is closed on every path.
        ArrayList lParamList = new ArrayList<>();
        ArrayList<ProductItem> lRet = new ArrayList<>();
        UdrClosableIterator lIterator = null;

        try {
            // assign parameters
            int[] lDocId = aIdFactory.getIntTabFromId(aDocNumber);
            lParamList.add(TSqlDbFactory.createParam(1, lDocId[0]));
            lParamList.add(TSqlDbFactory.createParam(2, lDocId[1]));
            lIterator = TSqlDbFactory.readIteratorWithRowConv(aResourceEntry, readSSDocumentReceiptItemById(), lParamList, null, aRelease);
            // Linear scan over the list built so far; a product seen twice, for example once per
            // barcode, is detected here and skipped.
            while (lIterator.next()) {
                UdrStruct lStruct = lIterator.getCurrentValue();
                boolean isinList = false;
                for (int i = 0; i < lRet.size(); i++) {
                    if (lRet.get(i).getId() == lStruct.getFieldIntegerValue("ProductId")) {
                        isinList = true;
                    }
                }
                if (!isinList) {
                    // Price1 is the product's purchase net price column; it is copied into each
                    // decoded tank or hose entry for that product.
                    lRet.add(new ProductItem(lStruct.getFieldIntegerValue("ProductId"),
                            lStruct.getFieldStringValue("ProductBarcode"),
                            lStruct.getFieldStringValue("ProductName"),
                            lStruct.getFieldBigDecimalValue("Price1")));
                }
            }

        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException("TDbLibSSDocument.readSSDocumentReceiptItemById ", ex);
        } finally {
            if (lIterator != null) {
                lIterator.close();
            }
        }

        return lRet;
    }

    // Write receipt items with products ID to the ReceiptItemtable 
    private static void receiptItemForSSDocumentWrite(UdrStruct aReceiptStruct, int aReceiptId, int aPosId, ISqlDbResource aResourceEntry, boolean aStartTransaction, boolean aIsActive) throws ESqlDbException, SqlDbNoneTransactionException {

        // Derives the ReceiptItem rows from the document's HoseTotalizers table: each distinct
        // product id yields one insert, so hoses with products 7, 7 and 9 give two rows. When
        // aStartTransaction is true this method opens, commits and on error rolls back its own
        // transaction; saveSSDocument passes false so the items join its transaction.
        ArrayList<ProductItem> lNewList = new ArrayList<>();

        try {
            UdrTable lTable = aReceiptStruct.getFieldTableValue("HoseTotalizers");
            for (int i = 0; i < lTable.getCount(); i++) {
                UdrStruct lStruct = (UdrStruct) lTable.getValue(i);

                boolean isinList = false;

                // Duplicates are compared by the int form of the identifier, so two identifier
                // objects for the same product still count as one.
                for (int j = 0; j < lNewList.size(); j++) {
                    if (lNewList.get(j).getId() == getIdFactory().getIntFromId(lStruct.getFieldIdentifierValue("ProductId"))) {
                        isinList = true;
                        break;
                    }
                }
                if (!isinList) {
                    // This constructor leaves price null because ReceiptItem stores only the id
                    // and barcode.
                    lNewList.add(new ProductItem(getIdFactory().getIntFromId(lStruct.getFieldIdentifierValue("ProductId")),
                            lStruct.getFieldStringValue("ProductBarcode"),
                            lStruct.getFieldStringValue("ProductName")));
                }
            }
            int lIndParam;
            // The transaction is opened only after the hose table has been read, so a failure
            // while reading the input never leaves an open transaction behind.
            if (aStartTransaction) {
                locStartTransaction(aResourceEntry);
            }

            for (int j = 0; j < lNewList.size(); j++) {
                // A fresh parameter list per row, with the index reset to 1, keeps each insert's
                // bindings independent of the previous row.
                ArrayList lParamList = new ArrayList<>();
                lIndParam = 1;

                lParamList.add(TSqlDbFactory.createParam(lIndParam++, aPosId));
                lParamList.add(TSqlDbFactory.createParam(lIndParam++, aReceiptId));

                lParamList.add(TSqlDbFactory.createParam(lIndParam++, lNewList.get(j).getId()));
                lParamList.add(TSqlDbFactory.createParam(lIndParam++, lNewList.get(j).getBarcode()));

                TSqlDbFactory.write(aResourceEntry, receiptItemForSSDocumentWrite(), lParamList, "", aIsActive);
            }
            if (aStartTransaction) {
                // locCommitTransaction swallows commit failures, so when this method owns the
                // transaction a failed commit is not reported to the caller.
                locCommitTransaction(aResourceEntry);
            }


        } catch (UdrException ex) {
            ex.printStackTrace();
            if (aStartTransaction) {
                locRollbackTransaction(aResourceEntry);
            }
            throw new ESqlDbException("TDbLibSSDocument.receiptItemForSSDocumentWrite ", ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            if (aStartTransaction) {
                locRollbackTransaction(aResourceEntry);
            }
            throw new ESqlDbException("TDbLibSSDocument.receiptItemForSSDocumentWrite ", ex);
        }

    }

    /**
     * The decoders test only for "Y", ignoring case, so any other stored text reads back as false.
     */
    private static String getBooleanResult(boolean aBoolean) {
        String lRet;
        if (aBoolean) {
            lRet = "Y";
        } else {
            lRet = "N";
        }
        return lRet;
    }

    /**
     * Creates a decoder for the PCM station state format.
     *
     * @return new decoder instance
     */
    public TStanStacjiForPcmDecoder getSSPcmDecoder() {
        return new TStanStacjiForPcmDecoder();
    }

    /**
     * Packs tank and hose readings into fixed-width text in which every number is written in base
     * 60 using the digit characters of palStrangeDigit2Char. All members are static, so the
     * instance from getSSPcmDecoder only gives access to them.
     */
    public static class TStanStacjiForPcmDecoder {

        /**
         * The number base: every encoded digit stands for a value from 0 to 59, so n digits hold
         * values up to 60^n - 1, for example 3599 for two digits.
         */
        private static final int PCM_PAL_STRANGE_DIGITS = 60;
        /**
         * Used both as the value written first by codeIdent and as the digit count of the flag
         * mask in codeDriverPoses.
         */
        private static final int PCM_PAL_STAN_STACJI_WERSJA_KODOWANIA = 2;

        public enum DriverPoses {

            IsTemperature,
            IsFuelLevelMm,
            IsFuelQuantity,
            IsWaterLevelMm,
            IsWaterQuantity,
            IsDensity,
            IsFuelQuantity15,
        }

        /**
         * Builds a bit mask from the flags present in the struct: the switch case i sets bit i
         * (value lPow = 2^i), and a missing field counts as unset. Example: IsTemperature (bit 0)
         * and IsFuelQuantity (bit 2) set gives 1 + 4 = 5, written as two digits "05".
         */
        private static String codeDriverPoses(UdrStruct AUdrStruct) throws UdrException {

            int lSum = 0;
            int lPow = 1;

            // Each set flag contributes its own bit to the sum.
            for (int i = 0; i <= DriverPoses.values().length; i += 1) {
                switch (i) {
                    case 0:
                        if (AUdrStruct.hasField("IsTemperature") && AUdrStruct.getFieldBooleanValue("IsTemperature")) {
                            lSum += lPow;
                        }
                        break;
                    case 1:
                        if (AUdrStruct.hasField("IsFuelLevelMm") && AUdrStruct.getFieldBooleanValue("IsFuelLevelMm")) {
                            lSum += lPow;
                        }
                        break;
                    case 2:
                        if (AUdrStruct.hasField("IsFuelQuantity") && AUdrStruct.getFieldBooleanValue("IsFuelQuantity")) {
                            lSum += lPow;
                        }
                        break;
                    case 3:
                        if (AUdrStruct.hasField("IsWaterLevelMm") && AUdrStruct.getFieldBooleanValue("IsWaterLevelMm")) {
                            lSum += lPow;
                        }
                        break;
                    case 4:
                        if (AUdrStruct.hasField("IsWaterQuantity") && AUdrStruct.getFieldBooleanValue("IsWaterQuantity")) {
                            lSum += lPow;
                        }
                        break;
                    case 5:
                        if (AUdrStruct.hasField("IsFuelQuantity15") && AUdrStruct.getFieldBooleanValue("IsFuelQuantity15")) {
                            lSum += lPow;
                        }
                        break;
                    case 6:
                        if (AUdrStruct.hasField("IsQuantityTotalizer") && AUdrStruct.getFieldBooleanValue("IsQuantityTotalizer")) {
                            lSum += lPow;
                        }
                        break;
                }
                lPow *= 2;
            }
            return codeIntValue(PCM_PAL_STAN_STACJI_WERSJA_KODOWANIA, lSum);
        }

        /**
         * Output layout: one digit for the encoding value, one digit for aZbrState, four
         * characters of card text, then the two-digit flag mask. Example: state 1, card "AB" and
         * mask 5 give "2" + "1" + "AB  " + "05" = "21AB  05". A state other than 0 or 1 adds no
         * digit, which shortens the identifier by one character.
         */
        public static String codeIdent(int aZbrState, String aCustomerCard, UdrStruct AUdrStruct) throws UdrException {

            String lRet = "";
            lRet += codeIntValue(1, PCM_PAL_STAN_STACJI_WERSJA_KODOWANIA);
            switch (aZbrState) {
                case 0:
                    lRet += codeIntValue(1, 0);
                    break;
                case 1:
                    lRet += codeIntValue(1, 1);
                    break;
            }
            lRet += codeText(4, aCustomerCard);
            lRet += codeDriverPoses(AUdrStruct);
            return lRet;
        }

        /**
         * Negative-capable readings are clamped and then shifted by the clamp bound so the value
         * passed to codeIntValue is never negative; that method would otherwise turn negatives
         * into 0. Field widths are 4, 4, 3, 3, 3, 2 and 4 digits, so the output is always 23
         * characters.
         */
        public static String codeTank(int aFuelLevelMm, int aWaterLevelMm, int aTempLevel, int aWaterQuantity, int aDensity, int aFuelQuantity15, int aFuelQuantity) {

            String lRet = "";
            if (aFuelLevelMm < -1000000) {
                aFuelLevelMm = -1000000;
            } else if (aFuelLevelMm > 1000000) {
                aFuelLevelMm = 1000000;
            }
            // After the shift the range is 0 to 2,000,000, which fits in four base-60 digits (up
            // to 12,959,999). Example: -250 mm becomes 999,750.
            lRet += codeIntValue(4, aFuelLevelMm + 1000000);

            if (aWaterLevelMm < -1000000) {
                aWaterLevelMm = -1000000;
            } else if (aWaterLevelMm > 1000000) {
                aWaterLevelMm = 1000000;
            }
            lRet += codeIntValue(4, aWaterLevelMm + 1000000);

            if (aTempLevel < 0) {
                aTempLevel = 0;
            } else if (aTempLevel > 4000) {
                aTempLevel = 40000;
            }
            lRet += codeIntValue(3, aTempLevel);

            if (aWaterQuantity < 0) {
                aWaterQuantity = 0;
            } else if (aWaterQuantity > 4000) {
                aWaterQuantity = 40000;
            }
            lRet += codeIntValue(3, aWaterQuantity);

            // Density is scaled by 100 before clamping; with an int argument the added 0.1 does
            // not change the result, so 8 becomes 800.
            int lDensityInPcm = (int) (aDensity * 100.0 + 0.1);
            if (lDensityInPcm < -10000) {
                lDensityInPcm = -10000;
            } else if (lDensityInPcm > 20000) {
                lDensityInPcm = 2000;
            }
            // Shifting by 10,000 makes a clamped value of -10,000 encode as 0.
            lRet += codeIntValue(3, lDensityInPcm + 10000);

            if (aFuelQuantity15 < 0) {
                aFuelQuantity15 = 0;
            } else if (aFuelQuantity15 > PCM_PAL_STRANGE_DIGITS * PCM_PAL_STRANGE_DIGITS - 1) {
                aFuelQuantity15 = PCM_PAL_STRANGE_DIGITS * PCM_PAL_STRANGE_DIGITS - 1;
            }
            lRet += codeIntValue(2, aFuelQuantity15);

            if (aFuelQuantity < -1000000) {
                aFuelQuantity = -1000000;
            } else if (aFuelQuantity > 1000000) {
                aFuelQuantity = 1000000;
            }
            lRet += codeIntValue(4, aFuelQuantity + 1000000);
            return lRet;
        }

        /**
         * Layout: 8 characters of hose code, 16 of tank code, then two five-digit numbers, 58
         * characters in all. Each number is clamped to ±250,000,000 and shifted by 250,000,000, so
         * values from 0 to 500,000,000 fit under 60^5 = 777,600,000.
         */
        public static String codeHose(String aHoseCode, String aTankCode, int aNumberOfLogs, int aDoCorection) {
            String lRet = "";

            lRet += codeText(8, aHoseCode);
            lRet += codeText(16, aTankCode);

            if (aNumberOfLogs < -250000000) {
                aNumberOfLogs = -250000000;
            } else if (aNumberOfLogs > 250000000) {
                aNumberOfLogs = 250000000;
            }
            lRet += codeIntValue(5, aNumberOfLogs + 250000000);

            if (aDoCorection < -250000000) {
                aDoCorection = -250000000;
            } else if (aDoCorection > 250000000) {
                aDoCorection = 250000000;
            }
            lRet += codeIntValue(5, aDoCorection + 250000000);
            return lRet;
        }

        /**
         * Reads at most aLen characters (capped at 40) starting at aStartPos and stops early at a
         * zero character. The caller must keep the window inside the string, since charAt is
         * called for every position before that stop. The result is trimmed, so padding added by
         * codeText is removed.
         */
        private static String decodeText(String aStr, int aStartPos, int aLen) {

            String lRet = "";
            if (aLen > 40) {
                aLen = 40;
            }
            if (aStartPos < 0) {
                aStartPos = 0;
            }
            // A start position past the end, or a non-positive length, yields an empty string
            // instead of reading.
            if ((aStartPos <= aStr.length() - 1) && (aLen > 0)) {
                char lChar;
                for (int i = 0; i < aLen; i++) {
                    lChar = aStr.charAt(aStartPos + i);
                    if (lChar != 0) {
                        lRet = lRet + lChar;
                    } else {
                        break;
                    }
                }
            }
            return lRet.trim();
        }

        /**
         * Produces exactly aLen characters, capped at 40: the trimmed text is cut to that width or
         * padded with spaces. Example: codeText(4, " AB") gives "AB  ". A width below 1 returns
         * null.
         */
        private static String codeText(int aLen, String aStr) {
            String lRet = "";
            if (aLen < 1) {
                return null;
            }
            if (aLen > 40) {
                aLen = 40;
            }
            aStr = aStr.trim();
            int lStrLen = aStr.length();

            char lChar;
            for (int i = 0; i < aLen; i++) {
                if (i >= lStrLen) {
                    lChar = ' ';
                } else {
                    lChar = aStr.charAt(i);
                }
                lRet += lChar;
            }
            return lRet;
        }

        /**
         * Reads aLen digits (capped at 5) as a base-60 number, most significant first. Example:
         * "25" gives 2*60 + 5 = 125. A width below 1, or a string too short for the window,
         * returns 0 rather than failing.
         */
        private static int decodeIntValue(String aStr, int aStartPos, int aLen) {
            /**
             * Wyznacza wartość liczbową z ciągu "dziwnych" cyfr
             */
            if (aLen < 1) {
                return 0;
            }
            if (aLen > 5) {
                aLen = 5;
            }
            if (aStartPos < 0) {
                aStartPos = 0;
            }
            if (aStr.length() < aStartPos + aLen) {
                return 0;
            }
            int lRet = 0;
            for (int i = aStartPos; i < aLen + aStartPos; i++) {
                lRet *= PCM_PAL_STRANGE_DIGITS;
                char lChar = aStr.charAt(i);
                // Characters outside the digit alphabet map to 0, so bad input decodes to a
                // smaller number instead of raising an error.
                lRet += palChar2StrangeDigit(lChar);
            }
            return lRet;
        }

        /**
         * Negative values are first replaced by 0, and the width is capped at 5. Digits are
         * produced least significant first and then reversed. Example: codeIntValue(2, 125) gives
         * '5' then '2', reversed to "25". A value too large for the width loses its high digits:
         * codeIntValue(1, 61) gives "1".
         */
        private static String codeIntValue(int aLen, int aVal) {
            /**
             * Generuje ciąg znaków z liczby używając do reprezentacji tylko
             * "dziwnych" cyfr
             */
            String lStr = "";
            if (aVal < 0) {
                aVal = 0;
            }
            if (aLen < 1) {
                return null;
            }
            if (aLen > 5) {
                aLen = 5;
            }
            int lVal = aVal;
            // Exactly aLen digits are always emitted, so small values get leading '0' characters
            // and fields keep a fixed width.
            for (int i = aLen - 1; i >= 0; i--) {
                int lDigit = lVal % PCM_PAL_STRANGE_DIGITS;
                lVal /= PCM_PAL_STRANGE_DIGITS;
                char lChar = palStrangeDigit2Char(lDigit);
                lStr += lChar;
            }
            String lRet = "";
            for (int j = lStr.length() - 1; j >= 0; j--) {
                lRet += lStr.charAt(j);
            }
            return lRet;
        }

        /**
         * Maps 0 to 9 to '0' to '9', 10 to 35 to 'A' to 'Z', and 36 to 59 to the punctuation in
         * the switch. It is the inverse of palChar2StrangeDigit for these 60 values. A digit of 60
         * or more hits no case and yields '^'.
         */
        private static char palStrangeDigit2Char(int aDigit) {
            /**
             * Generuje "dziwną" cyfrę na podstawie danej
             */
            char lRet = '^';
            if (aDigit < 0) {
                lRet = 94;
            }
            if (aDigit < 10) {
                lRet = (char) (48 + aDigit);
            } else if (aDigit < 36) {
                lRet = (char) (65 + (aDigit - 10));
            } else {
                switch (aDigit) {
                    case 36:
                        lRet = '/';
                        break;
                    case 37:
                        lRet = '?';
                        break;
                    case 38:
                        lRet = '!';
                        break;
                    case 39:
                        lRet = '@';
                        break;
                    case 40:
                        lRet = '#';
                        break;
                    case 41:
                        lRet = '$';
                        break;
                    case 42:
                        lRet = '%';
                        break;
                    case 43:
                        lRet = '&';
                        break;
                    case 44:
                        lRet = '*';
                        break;
                    case 45:
                        lRet = '(';
                        break;
                    case 46:
                        lRet = ')';
                        break;
                    case 47:
                        lRet = '_';
                        break;
                    case 48:
                        lRet = '+';
                        break;
                    case 49:
                        lRet = '=';
                        break;
                    case 50:
                        lRet = '[';
                        break;
                    case 51:
                        lRet = ']';
                        break;
                    case 52:
                        lRet = '{';
                        break;
                    case 53:
                        lRet = '}';
                        break;
                    case 54:
                        lRet = ';';
                        break;
                    case 55:
                        lRet = ':';
                        break;
                    case 56:
                        lRet = ',';
                        break;
                    case 57:
                        lRet = '.';
                        break;
                    case 58:
                        lRet = '<';
                        break;
                    case 59:
                        lRet = '>';
                        break;
                }
            }
            return lRet;
        }

        /**
         * Inverse of palStrangeDigit2Char. Lower-case letters decode like upper-case ones, so "a"
         * and "A" both give 10, and any character outside the alphabet gives 0.
         */
        private static int palChar2StrangeDigit(char aChar) {
            /**
             * Na podstawie wartości znakowej wyznacza wartość liczbową "dziwnej"
             * cyfry (liczba od 0 do 59).
             */
            int lRet = 0;
            if ((aChar >= '0') && (aChar <= '9')) {
                lRet = aChar - '0';
            } else if ((aChar >= 'A') && (aChar <= 'Z')) {
                lRet = 10 + (aChar - 'A');
            } else if ((aChar >= 'a') && (aChar <= 'z')) {
                lRet = 10 + (aChar - 'a');
            } else {
                switch (aChar) {
                    case '/':
                        lRet = 36;
                        break;
                    case '?':
                        lRet = 37;
                        break;
                    case '!':
                        lRet = 38;
                        break;
                    case '@':
                        lRet = 39;
                        break;
                    case '#':
                        lRet = 40;
                        break;
                    case '$':
                        lRet = 41;
                        break;
                    case '%':
                        lRet = 42;
                        break;
                    case '&':
                        lRet = 43;
                        break;
                    case '*':
                        lRet = 44;
                        break;
                    case '(':
                        lRet = 45;
                        break;
                    case ')':
                        lRet = 46;
                        break;
                    case '_':
                        lRet = 47;
                        break;
                    case '+':
                        lRet = 48;
                        break;
                    case '=':
                        lRet = 49;
                        break;
                    case '[':
                        lRet = 50;
                        break;
                    case ']':
                        lRet = 51;
                        break;
                    case '{':
                        lRet = 52;
                        break;
                    case '}':
                        lRet = 53;
                        break;
                    case ';':
                        lRet = 54;
                        break;
                    case ':':
                        lRet = 55;
                        break;
                    case ',':
                        lRet = 56;
                        break;
                    case '.':
                        lRet = 57;
                        break;
                    case '<':
                        lRet = 58;
                        break;
                    case '>':
                        lRet = 59;
                        break;
                }
            }
            return lRet;
        }
    }

    /**
     * Converts the tank and hose tables to and from description text. Records are separated by
     * '|', pairs within a record by ';', and key and value by '='. Each record becomes one struct
     * in the returned table.
     */
    private static class PetrolDecoder {

        /**
         * Keys match without regard to case and unknown keys are skipped. When a ProdId matches an
         * entry in aProductList, that product's name, barcode and price are attached. An empty
         * input still yields one empty struct, because splitting "" returns one empty element.
         */
        private static UdrTable decodeHoseDescription(String aStr, ArrayList<ProductItem> aProductList) throws UdrException {

            TBaseUdrTable lRet = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            String[] lStructSep = aStr.split("[|]");
            for (int i = 0; i < lStructSep.length; i++) {
                String[] lPairsSep = lStructSep[i].split("[;]");
                TBasicUdrStruct lStruct = new TBasicUdrStruct();
                for (int j = 0; j < lPairsSep.length; j++) {
                    String[] lTokensSep = lPairsSep[j].split("[=]");
                    // A pair is used only when it splits into exactly two parts. Because
                    // String.split drops trailing empty strings, a pair such as "Licznik=" with an
                    // empty value yields one part and is ignored, as is "a=b=c".
                    if (lTokensSep.length == 2) {
                        if (lTokensSep[0].equalsIgnoreCase("KodWeza")) {
                            lStruct.addStringValue("HoseCode", lTokensSep[1]);
                        } else if (lTokensSep[0].equalsIgnoreCase("NrZbior")) {
                            lStruct.addIntegerValue("TankNumber", Integer.parseInt(lTokensSep[1]));
                        } else if (lTokensSep[0].equalsIgnoreCase("KodZbior")) {
                            lStruct.addStringValue("TankCode", lTokensSep[1]);
                        } else if (lTokensSep[0].equalsIgnoreCase("ProdId")) {
                            // The same text is parsed twice: into an identifier through the shared
                            // factory, and as an int to match ProductItem ids. A non-numeric id
                            // therefore throws NumberFormatException from Integer.parseInt.
                            lStruct.addIdentifierValue("ProductId", getIdFactory().createFromString(lTokensSep[1]));
                            for (int k = 0; k < aProductList.size(); k++) {
                                if (aProductList.get(k).getId() == Integer.parseInt(lTokensSep[1])) {
                                    lStruct.addStringValue("ProductName", aProductList.get(k).getName());
                                    lStruct.addStringValue("ProductBarcode", aProductList.get(k).getBarcode());
                                    lStruct.addBigDecimalValue("Price1", aProductList.get(k).getPrice());
                                }
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("NrDystr")) {
                            lStruct.addIntegerValue("DispenserNumber", Integer.parseInt(lTokensSep[1]));
                        } else if (lTokensSep[0].equalsIgnoreCase("CzyLicznik")) {
                            if (lTokensSep[1].equalsIgnoreCase("Y")) {
                                lStruct.addBooleanValue("IsQuantityTotalizer", true);
                            } else {
                                lStruct.addBooleanValue("IsQuantityTotalizer", false);
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("Licznik")) {
                            // Numbers pass through a double before becoming BigDecimal, so the
                            // stored decimal text goes through double rounding.
                            lStruct.addBigDecimalValue("QuantityTotalizer", BigDecimal.valueOf(Double.parseDouble(lTokensSep[1])));
                        } else if (lTokensSep[0].equalsIgnoreCase("Korekta")) {
                            lStruct.addBigDecimalValue("QuantityCorrection", BigDecimal.valueOf(Double.parseDouble(lTokensSep[1])));
                        }
                    }


                }
                // Each record is added even if none of its pairs were recognised, so the table's
                // row count always equals the number of '|'-separated parts.
                lRet.addElement(lStruct);
            }
            return lRet;
        }

        /**
         * Same record and pair format as decodeHoseDescription, but with the tank keys: each Czy*
         * key becomes a boolean flag and its companion key a BigDecimal or int reading.
         */
        private static UdrTable decodeTankDescription(String aStr, ArrayList<ProductItem> aProductList) throws UdrException {


            TBaseUdrTable lRet = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            String[] lStructSep = aStr.split("[|]");
            for (int i = 0; i < lStructSep.length; i++) {
                String[] lPairsSep = lStructSep[i].split("[;]");
                TBasicUdrStruct lStruct = new TBasicUdrStruct();

                for (int j = 0; j < lPairsSep.length; j++) {
                    String[] lTokensSep = lPairsSep[j].split("[=]");
                    if (lTokensSep.length == 2) {
                        if (lTokensSep[0].equalsIgnoreCase("NrZbior")) {
                            lStruct.addIntegerValue("TankNumber", Integer.parseInt(lTokensSep[1]));
                        } else if (lTokensSep[0].equalsIgnoreCase("KodZbior")) {
                            lStruct.addStringValue("TankCode", lTokensSep[1]);
                        } else if (lTokensSep[0].equalsIgnoreCase("ProdId")) {
                            lStruct.addIdentifierValue("ProductId", getIdFactory().createFromString(lTokensSep[1]));
                            for (int k = 0; k < aProductList.size(); k++) {
                                if (aProductList.get(k).getId() == Integer.parseInt(lTokensSep[1])) {
                                    lStruct.addStringValue("ProductName", aProductList.get(k).getName());
                                    lStruct.addStringValue("ProductBarcode", aProductList.get(k).getBarcode());
                                    lStruct.addBigDecimalValue("Price1", aProductList.get(k).getPrice());
                                }
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("CzyGest")) {
                            if (lTokensSep[1].equalsIgnoreCase("Y")) {
                                lStruct.addBooleanValue("IsDensity", true);
                            } else {
                                lStruct.addBooleanValue("IsDensity", false);
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("Gest")) {
                            lStruct.addBigDecimalValue("Density", BigDecimal.valueOf(Double.parseDouble(lTokensSep[1])));
                        } else if (lTokensSep[0].equalsIgnoreCase("CzyIlPaliwa15")) {
                            if (lTokensSep[1].equalsIgnoreCase("Y")) {
                                lStruct.addBooleanValue("IsFuelQuantity15", true);
                            } else {
                                lStruct.addBooleanValue("IsFuelQuantity15", false);
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("IlPaliwa15")) {
                            lStruct.addBigDecimalValue("FuelQuantity15", BigDecimal.valueOf(Double.parseDouble(lTokensSep[1])));
                        } else if (lTokensSep[0].equalsIgnoreCase("CzyPaliwoWmm")) {
                            if (lTokensSep[1].equalsIgnoreCase("Y")) {
                                lStruct.addBooleanValue("IsFuelLevelMm", true);
                            } else {
                                lStruct.addBooleanValue("IsFuelLevelMm", false);
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("PaliwoWmm")) {
                            lStruct.addIntegerValue("FuelLevelMm", Integer.parseInt(lTokensSep[1]));
                        } else if (lTokensSep[0].equalsIgnoreCase("CzyIlWody")) {
                            if (lTokensSep[1].equalsIgnoreCase("Y")) {
                                lStruct.addBooleanValue("IsWaterQuantity", true);
                            } else {
                                lStruct.addBooleanValue("IsWaterQuantity", false);
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("IlWody")) {
                            lStruct.addBigDecimalValue("WaterQuantity", BigDecimal.valueOf(Double.parseDouble(lTokensSep[1])));
                        } else if (lTokensSep[0].equalsIgnoreCase("CzyIlPaliwa")) {
                            if (lTokensSep[1].equalsIgnoreCase("Y")) {
                                lStruct.addBooleanValue("IsFuelQuantity", true);
                            } else {
                                lStruct.addBooleanValue("IsFuelQuantity", false);
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("IlPaliwa")) {
                            lStruct.addBigDecimalValue("FuelQuantity", BigDecimal.valueOf(Double.parseDouble(lTokensSep[1])));
                        } else if (lTokensSep[0].equalsIgnoreCase("CzyTemp")) {
                            if (lTokensSep[1].equalsIgnoreCase("Y")) {
                                lStruct.addBooleanValue("IsTemperature", true);
                            } else {
                                lStruct.addBooleanValue("IsTemperature", false);
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("Temp")) {
                            lStruct.addBigDecimalValue("Temperature", BigDecimal.valueOf(Double.parseDouble(lTokensSep[1])));
                        } else if (lTokensSep[0].equalsIgnoreCase("CzyWodaWmm")) {
                            if (lTokensSep[1].equalsIgnoreCase("Y")) {
                                lStruct.addBooleanValue("IsWaterLevelMm", true);
                            } else {
                                lStruct.addBooleanValue("IsWaterLevelMm", false);
                            }
                        } else if (lTokensSep[0].equalsIgnoreCase("WodaWmm")) {
                            lStruct.addIntegerValue("WaterLevelMm", Integer.parseInt(lTokensSep[1]));
                        }
                    }

                }

                lRet.addElement(lStruct);
            }
            return lRet;
        }

        /**
         * Writes one record per HoseTotalizers row in the key order the hose decoder reads. Each
         * record ends with ';', which the decoder's split discards, and '|' goes only between
         * records. On UdrException the stack trace is printed and whatever text was built so far
         * is returned.
         */
        private static String codeHoseDescription(UdrStruct aStruct) {
            String lRet = "";


            try {
                UdrTable lTable = aStruct.getFieldTableValue("HoseTotalizers");

                for (int i = 0; i < lTable.getCount(); i++) {
                    UdrStruct lHoseStruct = (UdrStruct) lTable.getValue(i);
                    // The identifier is written through string concatenation, so the decoder can
                    // read it back with the id factory's createFromString and Integer.parseInt
                    // only if its text form is a plain integer.
                    lRet += "KodWeza=" + lHoseStruct.getFieldStringValue("HoseCode") + ";"
                            + "NrZbior=" + lHoseStruct.getFieldIntegerValue("TankNumber") + ";"
                            + "KodZbior=" + lHoseStruct.getFieldStringValue("TankCode") + ";"
                            + "ProdId=" + lHoseStruct.getFieldIdentifierValue("ProductId") + ";"
                            + "NrDystr=" + lHoseStruct.getFieldIntegerValue("DispenserNumber") + ";"
                            + "CzyLicznik=" + getBooleanResult(lHoseStruct.getFieldBooleanValue("IsQuantityTotalizer")) + ";"
                            + "Licznik=" + lHoseStruct.getFieldBigDecimalValue("QuantityTotalizer") + ";"
                            + "Korekta=" + lHoseStruct.getFieldBigDecimalValue("QuantityCorrection") + ";";

                    if (i < lTable.getCount() - 1) {
                        lRet += "|";
                    }
                }
            } catch (UdrException ex) {
                ex.printStackTrace();
            }
            return lRet;
        }

        /**
         * Mirrors codeHoseDescription for the TankTotalizers table, writing every key that
         * decodeTankDescription recognises, with booleans as Y/N through getBooleanResult.
         */
        private static String codeTankDescription(UdrStruct aStruct) {
            String lRet = "";


            try {
                UdrTable lTable = aStruct.getFieldTableValue("TankTotalizers");

                for (int i = 0; i < lTable.getCount(); i++) {
                    lRet += "";
                    UdrStruct lTankStruct = (UdrStruct) lTable.getValue(i);
                    lRet += "NrZbior=" + lTankStruct.getFieldIntegerValue("TankNumber") + ";"
                            + "KodZbior=" + lTankStruct.getFieldStringValue("TankCode") + ";"
                            + "ProdId=" + lTankStruct.getFieldIdentifierValue("ProductId").toString() + ";"
                            + "CzyGest=" + getBooleanResult(lTankStruct.getFieldBooleanValue("IsDensity")) + ";"
                            + "Gest=" + lTankStruct.getFieldBigDecimalValue("Density") + ";"
                            + "CzyIlPaliwa15=" + getBooleanResult(lTankStruct.getFieldBooleanValue("IsFuelQuantity15")) + ";"
                            + "IlPaliwa15=" + lTankStruct.getFieldBigDecimalValue("FuelQuantity15").toString() + ";"
                            + "CzyPaliwoWmm=" + getBooleanResult(lTankStruct.getFieldBooleanValue("IsFuelLevelMm")) + ";"
                            + "PaliwoWmm=" + lTankStruct.getFieldIntegerValue("FuelLevelMm") + ";"
                            + "CzyIlWody=" + getBooleanResult(lTankStruct.getFieldBooleanValue("IsWaterQuantity")) + ";"
                            + "IlWody=" + lTankStruct.getFieldBigDecimalValue("WaterQuantity") + ";"
                            + "CzyTemp=" + getBooleanResult(lTankStruct.getFieldBooleanValue("IsTemperature")) + ";"
                            + "Temp=" + lTankStruct.getFieldBigDecimalValue("Temperature") + ";"
                            + "CzyIlPaliwa=" + getBooleanResult(lTankStruct.getFieldBooleanValue("IsFuelQuantity")) + ";"
                            + "IlPaliwa=" + lTankStruct.getFieldBigDecimalValue("FuelQuantity") + ";"
                            + "CzyWodaWmm=" + getBooleanResult(lTankStruct.getFieldBooleanValue("IsWaterLevelMm")) + ";"
                            + "WodaWmm=" + lTankStruct.getFieldIntegerValue("WaterLevelMm") + ";";

                    // Appending '|' only between records avoids an empty trailing record, which
                    // decoding would otherwise turn into an extra empty struct.
                    if (i < lTable.getCount() - 1) {
                        lRet += "|";
                    }
                }
            } catch (UdrException ex) {
                ex.printStackTrace();
            }

            return lRet;
        }
    }

    /**
     * Holds one product's int id, barcode, name and, on the read path only, price. Entries are
     * matched by comparing the int id with ==.
     */
    private static class ProductItem {

        private int id;
        private String barcode;
        private String name;
        private BigDecimal price;

        public BigDecimal getPrice() {
            return price;
        }

        public void setPrice(BigDecimal aPrice) {
            price = aPrice;
        }

        public int getId() {
            return id;
        }

        public void setId(int aId) {
            id = aId;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String aBarcode) {
            barcode = aBarcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String aName) {
            name = aName;
        }

        public ProductItem(int aId, String aBarcode, String aName, BigDecimal aPrice) {
            setId(aId);
            setBarcode(aBarcode);
            setName(aName);
            setPrice(aPrice);
        }

        /**
         * Used by the write path, where only id and barcode are stored, so price stays null.
         */
        public ProductItem(int aId, String aBarcode, String aName) {
            setId(aId);
            setBarcode(aBarcode);
            setName(aName);
        }
    }
}
