/*
 * Performs lookups for one TBIVatService, using that service's shared comm client and event
 * journal. readData passes the number through TTools.strDelAnyOtherChar before the query and logs
 * any returned record at FINEST. isActiveVatPayer sends the number as given and reports a failure
 * as null, and isBankSubaccount always returns null.
 */
package pl.com.galnolix.businfo.vatpayer;

import java.util.logging.Level;

import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.IBIIsActiveTaxPayerVATRecord;
import pl.com.galnolix.businfo.IBIService;
import pl.com.galnolix.businfo.IBITransaction;
import pl.com.galnolix.stela.tools.TTools;

class TBIVatPayerTransaction implements IBITransaction {

    private final TBIVatService service;

    TBIVatPayerTransaction(TBIVatService service) {
        this.service = service;
    }

    @Override
    public IBIService getService() {
        return service;
    }

    @Override
    public IBIDataRecord readData(String nip) throws EBIException {
        String t = TTools.strDelAnyOtherChar(nip, TTools.DIGITS);
        TBIVatPayerDataRecord result = service.commClient.sprawdzNip(t);
        // sprawdzNip returns null for a reply missing the expected elements, so only real records
        // are logged.
        if (result != null) {
            service.log.logEvent(Level.FINEST, result.toString());
        }
        return result;
    }

    @Override
    public IBIIsActiveTaxPayerVATRecord isActiveVatPayer(String nip) {
        IBIIsActiveTaxPayerVATRecord sprawdzNip = null;

        // An EBIException only has its stack trace printed, so a null result here means either a
        // failed call or an unreadable reply.
        try {
            sprawdzNip = service.commClient.sprawdzNip(nip);
        } catch (EBIException ex) {
            ex.printStackTrace();
        }

        return sprawdzNip;
    }

    /**
     * Usługa statusu VAT nie sprawdza rachunków bankowych.
     */
    @Override
    public IBIIsActiveTaxPayerVATRecord isBankSubaccount(String nip, String bankAccount) {
        return null;
    }

}
