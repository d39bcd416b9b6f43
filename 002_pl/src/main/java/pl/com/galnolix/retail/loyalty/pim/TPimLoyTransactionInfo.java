/*
 * Holds the data of one loyalty transaction and converts it to the "transactionInfo" XML element
 * that TPimLoyDbXml stores and reads back. Every field except the error is fixed at construction.
 * The CRC-16 checksum is rebuilt from the fields on each call, so a reloaded record can be checked
 * against the stored value. equals compares the receipt, card, amounts and offline flag.
 */
package pl.com.galnolix.retail.loyalty.pim;

import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * TPimLoyTransactionsInfo przechowuje informację o transakcji.
 *
 */
class TPimLoyTransactionInfo {

    private final String cardCode;
    private final String receiptSystemNumber;
    private final String receiptDate;
    private final int posNumber;
    private final int receiptBruttoValue;
    private final int awardedPoints;
    private final long firstSendMs;
    private final boolean isCardOffline;
    /**
     * The only mutable field; setting it changes the checksum through the error flag and changes
     * the "error" element written by toXml.
     */
    private IPimLoyDb.PimDbError error = null;
    /**
     * Zero-padded to 14 characters by prepareCode; it is not written to XML.
     */
    private final String awardCode;

    TPimLoyTransactionInfo(String cardCode, String receiptSystemNumber, String receiptDate,
            int posNumber, int receiptBruttoValue, int awardedPoints,
            long firstSendMs, boolean isCardOffline, String awardCode) {
        this.cardCode = cardCode;
        this.receiptSystemNumber = receiptSystemNumber;
        this.receiptDate = receiptDate;
        this.posNumber = posNumber;
        this.receiptBruttoValue = receiptBruttoValue;
        this.awardedPoints = awardedPoints;
        this.firstSendMs = firstSendMs;
        this.isCardOffline = isCardOffline;
        this.awardCode = this.prepareCode(awardCode);
    }

    /**
     * Left-pads with zeros up to 14 characters, e.g. "12345" becomes "00000000012345". Longer
     * codes are kept as they are, and null stays null.
     */
    private String prepareCode(String code) {
        String retAwardCode = null;
        if (code != null) {

            if (code.length() < 14) {
                int lenDiff = 14 - code.length();
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i < lenDiff; i++) {
                    sb.append("0");
                }
                sb.append(code);
                retAwardCode = sb.toString();
            } else {
                retAwardCode = code;
            }

        }
        return retAwardCode;
    }

    public String getAwardCode() {
        return this.awardCode;
    }

    public String getCardCode() {
        return this.cardCode;
    }

    public String getReceiptSystemNumber() {
        return this.receiptSystemNumber;
    }

    public String getReceiptDate() {
        return this.receiptDate;
    }

    public int getPosNumber() {
        return this.posNumber;
    }

    public int getReceiptBruttoValue() {
        return this.receiptBruttoValue;
    }

    public int getAwardedPoints() {
        return this.awardedPoints;
    }

    public boolean isCardOffline() {
        return this.isCardOffline;
    }

    public long getFirstTimeSendMs() {
        return this.firstSendMs;
    }

    public void setError(IPimLoyDb.PimDbError error) {
        this.error = error;
    }

    public IPimLoyDb.PimDbError getError() {
        return this.error;
    }

    /**
     * The element names must match the ones TPimLoyDbXml.readUnsentTransactions looks up. The
     * award code and the error object itself are not written; only the error message is.
     */
    public TXMLElement toXml() {
        TXMLElement xmlDocument = new TXMLElement("transactionInfo", "");

        xmlDocument.addSubElement("receiptSysNum", this.receiptSystemNumber);
        xmlDocument.addSubElement("receiptBruttoValue", String.valueOf(this.receiptBruttoValue));
        xmlDocument.addSubElement("receiptDate", this.receiptDate);
        xmlDocument.addSubElement("posNumber", String.valueOf(this.posNumber));
        xmlDocument.addSubElement("cardCode", this.cardCode);
        xmlDocument.addSubElement("points", String.valueOf(this.awardedPoints));
        xmlDocument.addSubElement("firstSendTime", TDateTimeFactory.createDateTime(this.firstSendMs).toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
        // Computed at write time, so it reflects whether an error was set before saving.
        xmlDocument.addSubElement("checksum", this.calculateCheckSum());
        // An error message takes priority over the offline marker; with neither, an empty value is
        // written.
        if (this.error != null) {
            xmlDocument.addSubElement("error", this.error.getMessage());
        } else {
            xmlDocument.addSubElement("error", this.isCardOffline ? "fullOffline" : "");
        }

        return xmlDocument;
    }

    public String getCheckSum() {
        return this.calculateCheckSum();
    }

    /**
     * Joins the text fields with firstSendMs, then appends the sum of the numeric fields and flags
     * before taking the CRC-16. E.g. posNumber 3, brutto 1250, 12 points, offline and no error
     * give 1266. A null text field joins as "null".
     */
    private String calculateCheckSum() {
        String strToSum = this.cardCode
                + this.receiptSystemNumber
                + this.receiptDate
                + String.valueOf(this.firstSendMs);

        int intToSum = this.posNumber
                + this.receiptBruttoValue
                + this.awardedPoints
                + (this.isCardOffline ? 1 : 0)
                + (this.error != null ? 1 : 0);

        strToSum += String.valueOf(intToSum);
        return String.valueOf(TCrc16.calculate(strToSum));
    }

    /**
     * Ignores firstSendMs, awardCode and error, so two records of the same receipt sent at
     * different times compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TPimLoyTransactionInfo) {
            TPimLoyTransactionInfo tr = (TPimLoyTransactionInfo) o;

            if (tr.awardedPoints != this.awardedPoints) {
                return false;
            }
            if (!tr.cardCode.equals(this.cardCode)) {
                return false;
            }
            if (tr.posNumber != this.posNumber) {
                return false;
            }
            if (tr.receiptBruttoValue != this.receiptBruttoValue) {
                return false;
            }
            if (!tr.receiptDate.equals(this.receiptDate)) {
                return false;
            }
            if (!tr.receiptSystemNumber.equals(this.receiptSystemNumber)) {
                return false;
            }
            if (tr.isCardOffline != this.isCardOffline) {
                return false;
            }
            return true;
        }
        return false;
    }
}
