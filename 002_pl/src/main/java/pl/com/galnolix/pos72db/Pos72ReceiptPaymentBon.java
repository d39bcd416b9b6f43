/*
 * Maps one row of the ReceiptPaymentBon table, keyed by payment form, currency, POS, receipt and
 * OrderNumber, with bon code, service name, transaction id, type, value and transaction time.
 * wczytaj loads every bon row of one receipt payment in OrderNumber order. store either inserts
 * directly or, when create is set, looks the row up by all five keys and then updates or inserts.
 * After a successful write it clears the change flag and optionally releases the resource.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72ReceiptPaymentBon extends SqlDbTable implements Cloneable {

    private String tableName = "ReceiptPaymentBon";
    /**
     * Five key columns; OrderNumber separates several bon rows that belong to the same receipt
     * payment.
     */
    private String[] idFlds = new String[]{"PaymentFormId", "CurrencyId", "PosId", "ReceiptId", "OrderNumber"};

    /**
     * Binds the four ids as named parameters and wraps each returned row in a record. The result
     * is in ascending OrderNumber and is empty when no row matches.
     */
    public static ArrayList<Pos72ReceiptPaymentBon> wczytaj(ISqlDbResource conn, int posId, int receiptId, int currencyId, int paymentFormId, boolean close) throws Exception {
        UdrClosableIterator iterator = null;
        try {
            String sql = "select * from ReceiptPaymentBon where PosId = :dPosId and ReceiptId = :dReceiptId and CurrencyId = :dCurrencyId and PaymentFormId = :dPaymentFormId order by OrderNumber asc";

            ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            parameters.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
            parameters.add(TSqlDbNamedFactory.createParam("dCurrencyId", currencyId));
            parameters.add(TSqlDbNamedFactory.createParam("dPaymentFormId", paymentFormId));

            // The iterator must be closed after use; the finally block does this on every path.
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql, parameters, null, false);

            ArrayList<Pos72ReceiptPaymentBon> printerArray = new ArrayList<Pos72ReceiptPaymentBon>();

            while (iterator.next()) {
                Pos72ReceiptPaymentBon bon = new Pos72ReceiptPaymentBon(iterator.getCurrentValue());
                printerArray.add(bon);
            }

            return printerArray;
        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            // The iterator stays null if the read itself threw, so it is closed only when it was
            // opened.
            if (iterator != null) {
                iterator.close();
            }
            // The connection is released even when the read fails, but only if the caller passed
            // close.
            if (close) {
                conn.release();
            }
        }
    }

    public Pos72ReceiptPaymentBon() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72ReceiptPaymentBon(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setPaymentFormId(int value) {
        setInteger("PaymentFormId", value);
    }

    public int getPaymentFormId() {
        return getInteger("PaymentFormId");
    }

    public void setCurrencyId(int value) {
        setInteger("CurrencyId", value);
    }

    public int getCurrencyId() {
        return getInteger("CurrencyId");
    }

    public void setPosId(int value) {
        setInteger("PosId", value);
    }

    public int getPosId() {
        return getInteger("PosId");
    }

    public void setReceiptId(int value) {
        setInteger("ReceiptId", value);
    }

    public int getReceiptId() {
        return getInteger("ReceiptId");
    }

    public void setOrderNumber(int value) {
        setInteger("OrderNumber", value);
    }

    public int getOrderNumber() {
        return getInteger("OrderNumber");
    }

    public void setBonCode(String value) {
        setString("BonCode", value);
    }

    public String getBonCode() {
        return getString("BonCode");
    }

    public void setServiceName(String value) {
        setString("ServiceName", value);
    }

    public String getServiceName() {
        return getString("ServiceName");
    }

    public void setTransactionId(String value) {
        setString("TransactionId", value);
    }

    public String getTransactionId() {
        return getString("TransactionId");
    }

    public void setBonType(int value) {
        setInteger("BonType", value);
    }

    public int getBonType() {
        return getInteger("BonType");
    }

    public void setBonValue(INumber value) {
        setDecimal("BonValue", value);
    }

    public INumber getBonValue() {
        return getDecimal("BonValue");
    }

    public void setTransactionTime(IDateTime value) {
        setDate("TransactionTime", value);
    }

    public IDateTime getTransactionTime() {
        return getDate("TransactionTime");
    }

    /**
     * Uzupelnianie struktury w SqlDbStruct
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        this.putInteger("PaymentFormId", struct);   // 0
        this.putInteger("CurrencyId", struct);      // 1
        this.putInteger("PosId", struct);           // 2
        this.putInteger("ReceiptId", struct);       // 3
        this.putInteger("OrderNumber", struct);     // 4

        // The non-key columns go through the overloads that take an extra true argument; the five
        // key columns do not.
        this.putString("BonCode", struct, true);          // 5
        this.putString("ServiceName", struct, true);      // 6
        this.putString("TransactionId", struct, true);    // 7
        this.putInteger("BonType", struct, true);         // 8
        this.putDecimal("BonValue", struct, true);        // 9
        this.putDate("TransactionTime", struct, true);    // 10

        // A freshly built record counts as changed until store completes a write.
        super.setChangeFlag();
    }

    public void store(boolean create, ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            if (create) {
                ArrayList params = prepareParams(true);
                // The lookup includes OrderNumber, so each bon line of a payment is checked on its
                // own.
                String readSql = "select PaymentFormId from " + tableName + " where PaymentFormId = :dPaymentFormId and CurrencyId = :dCurrencyId and PosId = :dPosId and ReceiptId = :dReceiptId and OrderNumber=:dOrderNumber";
                boolean isPresent = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, readSql, params, null, false) != null;
                if (isPresent) {
                    String updSql = prepareUpdateSql(true, tableName, idFlds, new String[]{});
                    TSqlDbNamedFactory.write(resource, updSql, params, "", false);
                } else {
                    String insSql = prepareInsertSql(tableName, new String[]{});
                    TSqlDbNamedFactory.write(resource, insSql, prepareParams(false), "", false);
                }
            } else {
                String insSql = prepareInsertSql(tableName, new String[]{});
                TSqlDbNamedFactory.write(resource, insSql, prepareParams(false), "", false);
            }
            // Not reached if a write throws, so the record stays marked as changed.
            this.clearChangeFlag();
        } finally {
            // Runs in finally, so the resource is also released on failure when release is true.
            if (release) {
                resource.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The copy is built with the default constructor and so starts marked as changed; copyTo
        // then fills its fields from this record.
        Pos72ReceiptPaymentBon record = new Pos72ReceiptPaymentBon();
        this.copyTo(record.elements);
        return record;
    }
}
