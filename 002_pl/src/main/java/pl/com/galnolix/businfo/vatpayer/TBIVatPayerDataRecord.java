/*
 * A value object with no setters that holds the result of one status query: the mapped VatStatus,
 * the reply message and an error flag, all filled in by TBIVatPayerCommClient.createDataRecord.
 */
package pl.com.galnolix.businfo.vatpayer;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.businfo.ABIDataRecord;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.IBIIsActiveTaxPayerVATRecord;

class TBIVatPayerDataRecord extends ABIDataRecord implements IBIDataRecord, IBIIsActiveTaxPayerVATRecord {

    private String info = "";
    private TBIVatService.VatStatus vatStatus = null;
    private boolean isError = false;

    public TBIVatPayerDataRecord(TBIVatService.VatStatus vatStatus, String info, boolean isError) {
        super();
        this.vatStatus = vatStatus;
        this.info = info;
        this.isError = isError;
    }

    @Override
    public String getInfo() {
        return info;
    }

    @Override
    public boolean isError() {
        return isError;
    }

    @Override
    public TBIVatService.VatStatus getVatStatus() {
        return vatStatus;
    }

    /**
     * Usługa statusu VAT nie podaje rachunków bankowych.
     */
    @Override
    public List<String> getBankAccounts() {
        // A new empty list is returned on each call, so a caller that changes it does not affect
        // the record.
        return new ArrayList<String>();
    }

    @Override
    public String isBankSubaccount() {
        // Always null, since no subaccount data is available here.
        return null;
    }
}
