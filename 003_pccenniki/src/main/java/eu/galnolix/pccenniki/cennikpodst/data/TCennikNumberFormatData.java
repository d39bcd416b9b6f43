/*
 * Adapts a TNumDok record to IDocumentNumberFormatData so that a document number formatter can
 * read and advance its counter. Only the counter passes through to the wrapped record. The other
 * getters return fixed empty, zero or null values, and the other setters discard their arguments.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.pcmdb.model.TNumDok;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TCennikNumberFormatData implements IDocumentNumberFormatData {

    /**
     * Used by getDocumentCounter and setDocumentCounter; a null record given to the constructor
     * makes both throw NullPointerException.
     */
    protected TNumDok data = null;

    public TCennikNumberFormatData(TNumDok nd) {
        data = nd;
    }

    @Override
    public String getComment() {
        return "";
    }

    @Override
    public String getCustomerDocumentNumber() {
        return "";
    }

    @Override
    public Integer getDocumentCounter() {
        return data.getLicznik();
    }

    @Override
    public Integer getDocumentCounterByMag() {
        return null;
    }

    /**
     * A new date object is built on every call and setDocumentDate stores nothing, so the date
     * never comes from the wrapped record.
     */
    @Override
    public IDateTime getDocumentDate() {
        return TDateTimeFactory.createDateTime();
    }

    @Override
    public Integer getPosNumber() {
        return null;
    }

    @Override
    public Integer getReceiptSystemNumber() {
        return null;
    }

    @Override
    public Integer getShopNumber() {
        return null;
    }

    @Override
    public void setComment(String comment) {
    }

    @Override
    public void setCustomerDocumentNumber(String customerDocumentNumber) {
    }

    @Override
    public void setDocumentCounter(int documentCounter) {
        data.setLicznik(documentCounter);
    }

    @Override
    public void setDocumentCounterByMag(int documentCounterByMag) {
    }

    @Override
    public void setDocumentDate(IDateTime documentDate) {
    }

    @Override
    public void setReceiptSystemNumber(int receiptSystemNumber) {
    }

    @Override
    public void setShopNumber(int shopNumber) {
    }

    @Override
    public String getDefaultBarcode() {
        return "";
    }

    /**
     * Returns 0 rather than null, unlike the other counters this adapter does not support.
     */
    @Override
    public Integer getDocumentCounterMonthly() {
        return 0;
    }

    @Override
    public void setDefaultBarcode(String defaultBarcode) {
    }

    @Override
    public void setDocumentCounterMonthly(int documentCounterMonthly) {
    }

    @Override
    public void setPosNumber(Integer posNumber) {
    }
}
