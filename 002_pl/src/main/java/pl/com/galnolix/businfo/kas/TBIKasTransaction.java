/*
 * Exposes the KAS client through the transaction contract. The nip and the bank account are
 * filtered by TTools.DIGITS, the client is called, and the record is logged at FINEST. Any
 * exception, including an error reply from the VAT-payer search, surfaces as EBIException.
 */
package pl.com.galnolix.businfo.kas;

import java.util.logging.Level;

import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.IBIIsActiveTaxPayerVATRecord;
import pl.com.galnolix.businfo.IBIService;
import pl.com.galnolix.businfo.IBITransaction;
import pl.com.galnolix.stela.tools.TTools;

class TBIKasTransaction implements IBITransaction {

    private final TBIKasService service;

    TBIKasTransaction(TBIKasService service) {
        this.service = service;
    }

    @Override
    public IBIService getService() {
        return service;
    }

    @Override
    public IBIDataRecord readData(String nip) throws EBIException {
        // isActiveVatPayer returns a TBIKasIsActiveTaxPayerVATRecord, which implements
        // IBIDataRecord, so the cast holds.
        return (IBIDataRecord)isActiveVatPayer(nip);
    }

    @Override
    public IBIIsActiveTaxPayerVATRecord isActiveVatPayer(String nip) throws EBIException {
        try {
            nip= TTools.strDelAnyOtherChar(nip, TTools.DIGITS);
            TBIKasIsActiveTaxPayerVATRecord result= service.commClient.funSearch(nip);
            if( result != null )
                service.log.logEvent(Level.FINEST, result.toString());
            // A reply with a code field becomes an EBIException that carries the code and the
            // message.
            if( result.isError() )
               throw new EBIException(result.getErrorMessage());
            return result;
        } catch (EBIException e) {
            throw e;
        } catch (Exception e) {
            throw new EBIException(e.getMessage(), e);
        }
    }

    @Override
    public IBIIsActiveTaxPayerVATRecord isBankSubaccount(String nip, String bankAccount) throws EBIException {
        try {
            nip= TTools.strDelAnyOtherChar(nip, TTools.DIGITS);
            bankAccount= TTools.strDelAnyOtherChar(bankAccount, TTools.DIGITS);
            TBIKasIsActiveTaxPayerVATRecord result= service.commClient.funCheckBankAccountSub(nip, bankAccount);
            if( result != null )
                service.log.logEvent(Level.FINEST, result.toString());
            // Error replies are returned here, not thrown, and callers see them through isError on
            // the record.
            return result;
        } catch (Exception e) {
            throw new EBIException(e.getMessage(), e);
        }
    }

}
