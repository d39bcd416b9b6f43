/*
 * Implements the transaction contract for the CEIDG service. readData filters the nip by
 * TTools.DIGITS and asks the service's comm client for a record. A non-null result is logged at
 * FINEST before it is returned, and a null result is returned as is. The VAT-payer and
 * bank-subaccount queries return null here.
 */
package pl.com.galnolix.businfo.ceidg;

import java.util.logging.Level;

import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.IBIIsActiveTaxPayerVATRecord;
import pl.com.galnolix.businfo.IBIService;
import pl.com.galnolix.businfo.IBITransaction;
import pl.com.galnolix.stela.tools.TTools;

class TBICeidgTransaction implements IBITransaction {

    private final TBICeidgService ceigService;

    TBICeidgTransaction(TBICeidgService ceigService) {
        this.ceigService = ceigService;
    }

    @Override
    public IBIService getService() {
        return ceigService;
    }

    @Override
    public IBIDataRecord readData(String nip) throws EBIException {
        // The nip is filtered by TTools.DIGITS before the lookup, as every transaction in these
        // services does.
        nip= TTools.strDelAnyOtherChar(nip, TTools.DIGITS);
        TBICeidgDataRecord dr= ceigService.commClient.funGetMigrationDataExtendedAddressInfo(nip);
        if( dr != null )
            ceigService.log.logEvent(Level.FINEST, dr.toString());
        return dr;
    }

    @Override
    public IBIIsActiveTaxPayerVATRecord isActiveVatPayer(String nip) {
        return null;
    }

    @Override
    public IBIIsActiveTaxPayerVATRecord isBankSubaccount(String nip, String bankAccount) throws EBIException {
        return null;
    }

}
