/*
 * Observer for the stages of accepting a sale document: database save, prepaid accept and print,
 * additional documents, fp printing, the fp info update, and loyalty results, all bracketed by
 * acceptStart and acceptFinished. Most stages report start, finish or failure, and the prepaid
 * stages fail with EPrepaidException.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ISaleDocumentAcceptanceListener extends IPrepaidVisualAcceptanceListener{

    void dbSaveStart();
    void dbSaveFinished();
    void dbSaveException(Exception e);
    
    void prepaidAcceptStart();
    void prepaidAcceptFinished();
    void prepaidAcceptException(EPrepaidException e);

    void prepaidPrintStart();
    void prepaidPrintFinished();
    void prepaidPrintException(EPrepaidException e);
    
    void additionalDocStart();
    void additionalDocFinished();
    void additionalDocException(Exception e);

    void fpPrintStart();
    void fpPrintFinished();
    void fpPrintException(Exception e);
    
    /**
     * This stage has no start callback, only a completion or failure signal.
     */
    void dbFpInfoUpdated();
    void dbFpInfoException(Exception e);
    
    /**
     * Loyalty callbacks carry results, not stage progress: two point amounts and message arrays
     * for operator and customer.
     */
    void loyaltyPoints(INumber wydaj, INumber otrzymaj);
    void loyaltyOperatorMessages(String[] changesTab);
    void loyaltyCustomerMessages(String[] changesTab);
    
    void acceptStart();
    void acceptFinished();
    
}
