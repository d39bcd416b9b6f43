/*
 * Asks registry services in a fixed order and combines their answers. The main constructor builds
 * three services, TBICeidgService, TBIGusService and TBIVatService, that share one journal and XML
 * handler creator. The no-argument constructor builds an empty pool whose lookups all return null.
 * getBusinessInfo walks the services in order and returns the first active record, otherwise the
 * last inactive one, while the VAT methods ask only TBIVatService entries. dispose passes the call
 * on to every service.
 */
package pl.com.galnolix.businfo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.businfo.ceidg.TBICeidgService;
import pl.com.galnolix.businfo.gus.TBIGusService;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

// -----------------------------------------------------------------------------
// TBIServicePool
// -----------------------------------------------------------------------------
public class TBIServicePool {
  /**
   * Lookup order, fixed at construction; getBusinessInfo asks the services in this order.
   */
  private final List<IBIService> services;
  private final IEventJournal log;
  
  // -------------------------------------------------------------------------
  // konstruktor  
  public TBIServicePool(ISIngleSectionConfigParams paramController, IEventJournal log, IXMLHandlerCreator xmlHandlerCreator, IBIService.ETokenSet tokenSet) throws EBIException {
    this.log = log;    
    this.services = new ArrayList<IBIService>();
    
    // The first two services get the configuration and the token set; the VAT service gets only
    // the journal and the XML handler creator.
    this.services.add(new TBICeidgService(paramController, log, xmlHandlerCreator, tokenSet));
    this.services.add(new TBIGusService(paramController, log, xmlHandlerCreator, tokenSet));
    this.services.add(new TBIVatService(log, xmlHandlerCreator));
  }

  /**
   * Empty pool: every lookup returns null without contacting anything, so the null log is never
   * reached.
   */
  public TBIServicePool() {
    this.log = null;
    this.services = new ArrayList<IBIService>();
  }
  
  // -------------------------------------------------------------------------
  // pobranie danych dla podanego nip'u
  public IBIDataRecord getBusinessInfo(String nip, ProgressListener progressListener) throws EBIException {
    
    // A value that TTools.checkNip rejects returns null before any service is asked.
    if(!TTools.checkNip(nip)) return null;
        
    IBIDataRecord lastBIDataRecord = null;
    
    for(int i = 0; i < services.size(); i++) {
      IBIService service = services.get(i);
            
      if(progressListener != null)
        progressListener.setOperationStageDescription(service.getDescription() + "...");
      
      try {
        
        IBITransaction transaction = service.createTransaction();
        // A null result means this service has no record, and the next service is tried.
        IBIDataRecord biData = transaction.readData(nip);

        if(biData==null)
          continue;

        if(biData.isActive())
          return biData;
        
        // A later inactive record replaces an earlier one. Example: the first service gives an
        // inactive record, the second null and the third throws; the error is logged and the first
        // record is returned. If the first service throws and the rest return null, the result is
        // null with no exception.
        lastBIDataRecord = biData; // nieaktywny więc kontynujemy przeszukiwanie

      } catch (EBIException e) {
        // Errors from services before the last are only logged, so one failing registry does not
        // stop the search.
        log.logEvent(Level.SEVERE, "Błąd importu z serwera IBIService", e);
        
        // wyjątek z ostatniego serwisu jest wyrzucany tylko wtedy,
        // gdy nie znaleziono wcześniej nieaktywnego rekordu
        if(i == services.size() - 1 &&  lastBIDataRecord == null) throw e;
        
      }
    }
    
    return lastBIDataRecord;
  }
  
  
  // -------------------------------------------------------------------------
  // VAT informacja
  public IBIIsActiveTaxPayerVATRecord isActiveVAT(String nip, ProgressListener progressListener) throws EBIException {
    
    for(int i = 0; i < services.size(); i++) {
      IBIService service = services.get(i);
      // Only TBIVatService entries are asked; their EBIException is not caught and reaches the
      // caller, and the first non-null answer is returned.
      if(service instanceof TBIVatService) {
        IBITransaction transaction = service.createTransaction();
        IBIIsActiveTaxPayerVATRecord biData = transaction.isActiveVatPayer(nip);
        if(biData != null) return biData;
      }
    }
    
    return null;
  }

  // -------------------------------------------------------------------------
  // czy konto bankowe jest zgłoszone w wykazie podatników VAT dla podanego nip'u
  public IBIIsActiveTaxPayerVATRecord isRegisterBankAccount(String nip, String bankAccount, ProgressListener progressListener) throws EBIException {
    
    for(int i = 0; i < services.size(); i++) {
      IBIService service = services.get(i);
      // Same selection as isActiveVAT, asking whether bankAccount is registered for nip.
      if(service instanceof TBIVatService) {
        IBITransaction transaction = service.createTransaction();
        IBIIsActiveTaxPayerVATRecord biData = transaction.isBankSubaccount(nip, bankAccount);
        if(biData != null) return biData;
      }
    }
    
    return null;
  }

  // -------------------------------------------------------------------------
  // dispose
  public void dispose() {
    for (IBIService bIService : services) {
      bIService.dispose();
    }
  }
  
}
