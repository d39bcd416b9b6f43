/*
 * Maps one row of the ReceiptPayment table onto the name-keyed field map inherited from
 * SqlDbTable, with typed accessors over four integer key columns, four decimal amounts and a
 * description. store either inserts directly or, when create is set, first looks the row up by its
 * four key columns and then updates or inserts. After a successful write it clears the change
 * flag, and it can release the resource. The nested history item is a free-standing holder that
 * round-trips through an eleven-field semicolon line, and getLatestItem decodes only the last '@'
 * section of a history string, whose items are separated by '|'.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72ReceiptPayment extends SqlDbTable implements Cloneable {

    private String tableName = "ReceiptPayment";
    /**
     * Key columns passed to prepareUpdateSql, so an update targets the same four columns the
     * lookup in store matches on.
     */
    private String[] idFlds = new String[]{"PaymentFormId", "CurrencyId", "PosId", "ReceiptId"};

    public Pos72ReceiptPayment() {
        // Without a source row, the field map is filled from a new TBasicUdrStruct.
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72ReceiptPayment(UdrStruct struct) {
        // Takes each column's value from the given struct, such as a row produced by a
        // row-converting read.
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

    public void setValue(INumber value) {
        setDecimal("Value", value);
    }

    public INumber getValue() {
        return getDecimal("Value");
    }

    public void setValueInCurrency(INumber value) {
        setDecimal("ValueInCurrency", value);
    }

    public INumber getValueInCurrency() {
        return getDecimal("ValueInCurrency");
    }

    public void setChange(INumber value) {
        setDecimal("Change", value);
    }

    public INumber getChange() {
        return getDecimal("Change");
    }

    public void setChangeInCurrency(INumber value) {
        setDecimal("ChangeInCurrency", value);
    }

    public INumber getChangeInCurrency() {
        return getDecimal("ChangeInCurrency");
    }

    public void setDescription(String value) {
        setString("Description", value);
    }

    public String getDescription() {
        return getString("Description");
    }

    /**
     * Rebuilds the field map from struct, registering each column by name with its type; the
     * trailing numbers record registration order.
     */
    private void updateStructure(UdrStruct struct) {
        // Replacing the map discards any fields held before, so a record never keeps stale
        // columns.
        elements = new HashMap<>();
        this.putInteger("PaymentFormId", struct); // 0
        this.putInteger("CurrencyId", struct); // 1
        this.putInteger("PosId", struct); // 2
        this.putInteger("ReceiptId", struct); // 3

        this.putDecimal("Value", struct); // 4
        this.putDecimal("ValueInCurrency", struct); // 5
        this.putDecimal("Change", struct); // 6
        this.putDecimal("ChangeInCurrency", struct); // 7

        this.putString("Description", struct); // 8

        // A freshly built record counts as changed until store completes a write and clears the
        // flag.
        super.setChangeFlag();
    }

    public void store(boolean create, ISqlDbResource resource, boolean release) throws ESqlDbException {
        try {
            if (create) {
                // The list built with true serves both the key lookup and the update, while the
                // insert branches build their own list with false.
                ArrayList params = prepareParams(true);
                String readSql = "select PaymentFormId from " + tableName + " where PaymentFormId = :dPaymentFormId and CurrencyId = :dCurrencyId and PosId = :dPosId and ReceiptId = :dReceiptId";
                // A non-null struct means a row with these four key values already exists.
                boolean isPresent = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, readSql, params, null, false) != null;
                if (isPresent) {
                    String updSql = prepareUpdateSql(true, tableName, idFlds, new String[]{});
                    TSqlDbNamedFactory.write(resource, updSql, params, "", false);
                } else {
                    String insSql = prepareInsertSql(tableName, new String[]{});
                    TSqlDbNamedFactory.write(resource, insSql, prepareParams(false), "", false);
                }
            } else {
                // With create false no lookup is made, so the insert runs even when the key
                // already exists.
                String insSql = prepareInsertSql(tableName, new String[]{});
                TSqlDbNamedFactory.write(resource, insSql, prepareParams(false), "", false);
            }
            // Reached only when the write did not throw, so a failed write leaves the record
            // marked as changed.
            this.clearChangeFlag();
        } finally {
            // Release is in finally, so the resource is released on failure too when release is
            // true.
            if (release) {
                resource.release();
            }
        }
    }

    /**
     * Runs the same insert as store, but leaves the change flag and the resource as they are.
     */
    public void insert(ISqlDbResource resource) throws ESqlDbException {
        String insSql = prepareInsertSql(tableName, new String[]{});
        TSqlDbNamedFactory.write(resource, insSql, prepareParams(false), "", false);
    }

    /**
     * A plain holder that is not bound to the table; numbers default to zero, the description to
     * empty and the date to createDateTime().
     */
    public static class PosReceiptPaymentHistoryItem {

        private int locPaymentFormId = 0;
        private int locCurrencyId = 0;
        private INumber locValue = TNumbersFactory.ZERO;
        private INumber locValueInCurrency = TNumbersFactory.ZERO;
        private INumber locChange = TNumbersFactory.ZERO;
        private INumber locChangeInCurrency = TNumbersFactory.ZERO;
        private INumber locTotal = TNumbersFactory.ZERO;
        private INumber locTotalInCurrency = TNumbersFactory.ZERO;
        private INumber locCurrencyRate = TNumbersFactory.ZERO;
        private String locDescription = "";
        private IDateTime locData = TDateTimeFactory.createDateTime();

        public PosReceiptPaymentHistoryItem() {
        }

        public void setPaymentFormId(int locPaymentFormId) {
            this.locPaymentFormId = locPaymentFormId;
        }

        public int getPaymentFormId() {
            return locPaymentFormId;
        }

        public void setCurrencyId(int locCurrencyId) {
            this.locCurrencyId = locCurrencyId;
        }

        public int getCurrencyId() {
            return locCurrencyId;
        }

        public void setValue(INumber locValue) {
            this.locValue = locValue;
        }

        public INumber getValue() {
            return locValue;
        }

        public void setValueInCurrency(INumber locValueInCurrency) {
            this.locValueInCurrency = locValueInCurrency;
        }

        public INumber getValueInCurrency() {
            return locValueInCurrency;
        }

        public void setChange(INumber locChange) {
            this.locChange = locChange;
        }

        public INumber getChange() {
            return locChange;
        }

        public void setChangeInCurrency(INumber locChangeInCurrency) {
            this.locChangeInCurrency = locChangeInCurrency;
        }

        public INumber getChangeInCurrency() {
            return locChangeInCurrency;
        }

        public void setTotal(INumber locTotal) {
            this.locTotal = locTotal;
        }

        public INumber getTotal() {
            return locTotal;
        }

        public void setTotalInCurrency(INumber locTotalInCurrency) {
            this.locTotalInCurrency = locTotalInCurrency;
        }

        public INumber getTotalInCurrency() {
            return locTotalInCurrency;
        }

        public void setCurrencyRate(INumber locCurrencyRate) {
            this.locCurrencyRate = locCurrencyRate;
        }

        public INumber getCurrencyRate() {
            return locCurrencyRate;
        }

        public void setDescription(String locDescription) {
            this.locDescription = locDescription;
        }

        public String getDescription() {
            return locDescription;
        }

        public void setData(IDateTime locData) {
            this.locData = locData;
        }

        public IDateTime getData() {
            return locData;
        }

        /**
         * Writes eleven fields joined by ten semicolons in a fixed order: form id, currency id,
         * value, value in currency, change, change in currency, description, rate, total, total in
         * currency, date. decode reads them back by these positions.
         */
        public static String encode(PosReceiptPaymentHistoryItem item) {
            StringBuilder sb = new StringBuilder("");
            sb.append(item.locPaymentFormId + ";");
            sb.append(item.locCurrencyId + ";");
            // A null amount is written as the text "null"; otherwise the amount is written with at
            // most four decimals and trailing zeros dropped.
            sb.append((item.locValue != null ? item.locValue.toStringFormattedNoTrailingZeros(4) : "null") + ";");
            sb.append((item.locValueInCurrency != null ? item.locValueInCurrency.toStringFormattedNoTrailingZeros(4) : "null") + ";");
            sb.append((item.locChange != null ? item.locChange.toStringFormattedNoTrailingZeros(4) : "null") + ";");
            sb.append((item.locChangeInCurrency != null ? item.locChangeInCurrency.toStringFormattedNoTrailingZeros(4) : "null") + ";");
            // A description that itself contains ';' adds fields, so decode then rejects the line
            // on its count check.
            sb.append((item.locDescription != null ? item.locDescription : "null") + ";");
            sb.append((item.locCurrencyRate != null ? item.locCurrencyRate.toStringFormattedNoTrailingZeros(4) : "null") + ";");
            sb.append((item.locTotal != null ? item.locTotal.toStringFormattedNoTrailingZeros(4) : "null") + ";");
            sb.append((item.locTotalInCurrency != null ? item.locTotalInCurrency.toStringFormattedNoTrailingZeros(4) : "null") + ";");
            // The date has no null check, so locData must be set; no separator follows it.
            sb.append(item.locData.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
            return sb.toString();
        }

        public static PosReceiptPaymentHistoryItem decode(String data) throws Exception {
            try {
                PosReceiptPaymentHistoryItem result = new PosReceiptPaymentHistoryItem();
                // String.split drops trailing empty strings, so an empty final field lowers the
                // count and fails the check below.
                String[] elements = data.split("[;]");

                // Exactly eleven fields are required, matching what encode writes.
                if (elements.length != 11) {
                    throw new Exception("Nieprawidlowa ilosc elementow: " + elements.length);
                }
                result.setPaymentFormId(Integer.parseInt(elements[0]));
                result.setCurrencyId(Integer.parseInt(elements[1]));
                result.setValue(TNumbersFactory.createNumber(elements[2]));
                result.setValueInCurrency(TNumbersFactory.createNumber(elements[3]));
                result.setChange(TNumbersFactory.createNumber(elements[4]));
                result.setChangeInCurrency(TNumbersFactory.createNumber(elements[5]));
                // Taken verbatim, so a description encoded from null comes back as the text
                // "null", not as null.
                result.setDescription(elements[6]);
                result.setCurrencyRate(TNumbersFactory.createNumber(elements[7]));
                result.setTotal(TNumbersFactory.createNumber(elements[8]));
                result.setTotalInCurrency(TNumbersFactory.createNumber(elements[9]));
                result.setData(TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", elements[10]));

                return result;
            } catch (Throwable e) {
                throw new Exception("[PosReceiptPaymentHistory.decode] " + e.getMessage(), e);
            }
        }

        /**
         * For example, "a|b@c|d" splits into sections "a|b" and "c|d"; only "c|d" is decoded,
         * giving two items from "c" and "d". Earlier sections are ignored.
         */
        public static PosReceiptPaymentHistoryItem[] getLatestItem(String data) {
            try {
                String[] sections = data.split("[@]");

                // Happens when data holds only '@' characters, because split drops every trailing
                // empty section.
                if (sections.length == 0) {
                    return null;
                }

                final String lastRecord = sections[sections.length - 1];

                // An empty string splits into one empty section, so empty input returns null here.
                if (lastRecord.length() == 0) {
                    return null;
                }

                String[] lastRecordElements = lastRecord.split("[|]");

                PosReceiptPaymentHistoryItem[] result = new PosReceiptPaymentHistoryItem[lastRecordElements.length];

                for (int i = 0; i < lastRecordElements.length; i++) {
                    result[i] = PosReceiptPaymentHistoryItem.decode(lastRecordElements[i]);
                }
                return result;
            } catch (Throwable e) {
                return null;
            }
        }
    }

    @Override
    public Object clone() {
        // The new record is built with the default constructor, then copyTo fills its field map
        // from this one; the copy starts marked as changed.
        Pos72ReceiptPayment record = new Pos72ReceiptPayment();
        this.copyTo(record.elements);
        return record;
    }
}
