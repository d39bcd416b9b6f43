package pl.com.galnolix.pcm72dataexchange;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.premium.ICollectorPcmPremiumDataExchange;
import pl.com.galnolix.pcm72dataexchange.premium.TDbLibServicePremiumDataExchange;
import pl.com.galnolix.pcm72dataexchange.premium.TPcmSalesAndDataFiscalImportFactory;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72MinimarketDocument;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmServiceExchange;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TPcmZmiana;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcm72DbxDataSource{

  private TPcm72Db locDb=null;
  
  private boolean locAllocateProductGroupOnPos=false;

  private UdrStruct locKasa=null;  

  private int locMagId=-1;
  private IEventJournal locLog=null;          
  private Pcm72DataSourceDokWriteType dokumentWriteMode=
      Pcm72DataSourceDokWriteType.Online; //domyślnie tryb on-line
  
  
  
  private boolean supportShiftState=true;

   
  private boolean localDataRead=false;
   
  /** numer kasy */  
  private int locPrinterNumber=-1;
  
  ICollectorPcmPremiumDataExchange collector;
  
  private KeyMapping keym=new KeyMappingDirect();
  
  
  /**
   * Reads local data at most once, and only while the connection is active. If the connection is
   * down, the flag stays false and a later call retries.
   */
  public void loadLocalData() throws ESqlDbException{
    boolean active=locDb.getConnectionStatus();
    if(!localDataRead && active){
      readLocalData(locPrinterNumber);
      localDataRead=true;
    }
  }
  
  public IDateTime readServerTime() throws Exception {
    String sqlString="select getdate() as czas";
    UdrStruct data=null;
    ISqlDbResource res=null;
    try{
      res=locDb.getResource();
      data=TSqlDbNamedFactory.readStructOrNullWithRowConv(
              res,sqlString,
              TSqlDbNamedFactory.createEmptyParamList(),
              null,false);
      // The select always returns one row. The "czas" alias must match the field name read here.
      return TDateTimeFactory.createDateTime(data.getFieldDateValue("czas"));
    }finally{
      if(res!=null){
        res.release();
        res=null;
      }
    }
  }
  

  public void testAndReConnect(){
    locDb.testAndReConnect();
  }

  public void setMessageListener(IPcm72DbxStatusListener listener){
    locDb.setMessageListener(listener);
  }
  
  public void setStop(){
    locDb.setStop();
  }

  /**
   * Clearing the saving flags is best effort. Any failure is logged and the connection is closed
   * regardless.
   */
  public void closeConnection() {
    try{
      clearFlagiWZapisie();
    }catch(Throwable t){
      locLog.logEvent(Level.SEVERE,t.getMessage(),t);
    };
    locDb.closeConnection();
  }

  /**
   * The optional product fields are checked right after connecting. A failure is only logged, so
   * connect itself never throws because of it.
   */
  public void connect() {
    locDb.connect();
    try {
      Pcm72Towar.checkOptionalFields(locDb.getResource(), true);
    } catch (ESqlDbException e) {
      if(locLog!=null){
        locLog.logEvent(Level.SEVERE,e.getMessage(),e);
      }
    }
  }

  /** domyślnie true*/
  public boolean isSupportShiftState() {
    return supportShiftState;
  }

  public void setSupportShiftState(boolean supportShiftState) {
    this.supportShiftState = supportShiftState;
  }
  
  /**
   * Lazily creates the collector once and then reuses it. The write mode, printer number, database
   * and log are captured at creation, so changing them later does not affect an existing
   * collector.
   */
  private synchronized ICollectorPcmPremiumDataExchange getCollectorDocs(){
    if(collector==null){
      collector=TPcmSalesAndDataFiscalImportFactory.createCollectorPcmPremiumDataExchange(
          dokumentWriteMode,locPrinterNumber,locDb,locLog);
    };
    return collector;
  }
  public void signalPosPremiumExportCompleted(boolean vatUpdated) throws ESqlDbException{
    getCollectorDocs().exportCompleted(vatUpdated);
  }
  public boolean getInfoAllocateProductGroupOnPos(){
    return locAllocateProductGroupOnPos;
  }
  
  /**
   * Dispatches on the object type and stores any reply with setPosData. cleanPcm72Data always runs
   * before the object is returned, for every type including unsupported ones.
   */
  public IDePosPcm72Object processDataExchangeObject(
      UdrStruct struct) throws ESqlDbException {
    try {
      TDePosPcm72Object result=new TDePosPcm72Object(struct);
      
      if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.UnsupportedOperation){
        locLog.logEvent(Level.INFO,"[processDataExchangeObject] Nierozpoznany typ obiektu");
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.IncorrectPaymentOnShiftOpen){
        IDateTime timeStart=
            TDateTimeFactory.createDateTime(
                result.getPcm72Data().getFieldDateValue("TimeStart"));
        IDateTime timeStop=
            TDateTimeFactory.createDateTime(
                result.getPcm72Data().getFieldDateValue("TimeStop"));
        int kasaId=result.getPcm72Data().getFieldIntegerValue("kasaid");
        TBasicUdrStruct resultStruct=new TBasicUdrStruct();
        resultStruct.addTableValue("table", readIncorrectPaymentOnShiftOpen(timeStart,timeStop,kasaId));
        result.setPosData(resultStruct);
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.UpdateShiftOpen){
        int dokumentId=result.getPcm72Data().getFieldIntegerValue("dokid");
        int dailyNo=result.getPcm72Data().getFieldIntegerValue("uzid");
        INumber  payIn=TNumbersFactory.createNumber(result.getPcm72Data().getFieldBigDecimalValue("payin"));
        TBasicUdrStruct resultStruct=new TBasicUdrStruct();
        resultStruct.addBooleanValue("update",
            updateIncorrectPaymentOnShiftOpen(
                dokumentId,dailyNo,payIn,
                result.getPcm72Data().getFieldStringValue("link"),
                result.getPcm72Data().getFieldStringValue("operatorname")));
        result.setPosData(resultStruct);
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.DeleteDocument){
        UdrStruct data=result.getPcm72Data();
        // A single id in "Dokid" takes precedence over the "TableDokid" list. If neither field is
        // present, nothing is deleted.
        if(data.hasField("Dokid")){
          int dokid=data.getFieldIntegerValue("dokid");
          deleteDok(dokid);
        }else if(data.hasField("TableDokid")){
          UdrTable table=data.getFieldTableValue("TableDokid");
          for(int i=0;i<table.getCount();i++){
            // Each table element is parsed from its string form. A non-numeric value throws
            // NumberFormatException, and that exception is not wrapped as ESqlDbException.
            String dokid=table.getValue(i).toString();
            deleteDok(Integer.parseInt(dokid));
          }
        }
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.ReadZmiana){
        UdrStruct data=result.getPcm72Data();
        TBaseUdrTable table=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // The iterator is closed only after the loop completes normally. An exception during
        // iteration skips the close call.
        UdrClosableIterator itu=TPcmZmiana.odczytZmiana(data, locDb.getResource(), true);
        while(itu.next()){
          UdrStruct dok=itu.getCurrentValue();
          table.addElement(dok);
        }
        itu.close();
        itu=null;
        TBasicUdrStruct tmpStruct=new TBasicUdrStruct();
        tmpStruct.addTableValue("table", table);
        result.setPosData(tmpStruct);
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.UpdateFiscalReport){
        TBasicUdrStruct tmpStruct=new TBasicUdrStruct();
        TFiscalReportUpdate u=new TFiscalReportUpdate(result.getPcm72Data());
        try{
          // The success or failure of the fiscal report update is returned as "updateOk" instead
          // of being thrown, so the caller always gets a reply.
          sendDailyFiscalReportOnline(u);
          tmpStruct.addBooleanValue("updateOk", true);
        }catch(Throwable t){
          t.printStackTrace();
          tmpStruct.addBooleanValue("updateOk", false);
        }
        result.setPosData(tmpStruct);
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.RemoveErrorDocument){
        result.setPosData(rollbackDocument(result));
      }else if(result.getObjectType()==IDePosPcm72Object.TDePosPcm72ObjectType.RemoveSummaryDocs){
        deleteSummaryDocs(result);
      }
      result.cleanPcm72Data();
      return result;
      
    } catch (UdrException e) {
      throw new ESqlDbException("Błąd struktury danych", e);
    }
  }

  /**
   * Marks the document inactive by setting aktywny to 0 rather than removing the row.
   */
  private void deleteDok(int dokumentId) throws ESqlDbException{
    ISqlDbResource res=null;
    try{
      res=locDb.getResource();
      TBasicUdrStruct dokStruct=new TBasicUdrStruct();
      dokStruct.addIntegerValue("dokid", dokumentId);
      dokStruct.addIntegerValue("aktywny", 0);
      TPcmDok.updateDok(dokStruct, res, true, locLog);
    }finally{
      if(res!=null){
        res.release();
        res=null;
      };
    }        
  }
  
  private TBaseUdrTable readIncorrectPaymentOnShiftOpen(
      IDateTime timeStart,IDateTime timeStop,int kasaId
      ) throws ESqlDbException{
    ISqlDbResource res=null;
    try{
      res=locDb.getResource();
      TBaseUdrTable tmpTab=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      for(UdrStruct el:TPcmServiceExchange.serviceReadIncorrectPaymentOnShiftOpen(
              timeStart, timeStop, kasaId, res, false)){
        tmpTab.addElement(el);
      };
      return tmpTab;
    } catch (UdrException e) {
      throw new ESqlDbException("Błąd struktury danych", e);
    } finally{
      if(res!=null){
        res.release();
        res=null;
      }
    }
  }
  
  private boolean updateIncorrectPaymentOnShiftOpen(
      int dokumentId,int dailyNo,INumber  payIn,String link, String operator
      ) throws ESqlDbException {
    
    ISqlDbResource res=null;
    try {
      res=locDb.getResource();
      locDb.startTransaction(res);
      Pcm72Dok dok=Pcm72Dok.selectDok(dokumentId, res, false);
      boolean result=true;
      // The document is changed only when both the daily number and document type 54 match.
      // Otherwise the transaction still commits with no changes and the method returns false.
      if(dok.getUzid()==dailyNo && dok.getTypDok()==54){
        dok.setRazem(payIn);
        dok.update(res,false,locLog);
        TPcmTekstDok.save(dokumentId, 31 ,operator, res, false);
        TPcmTekstDok.save(dokumentId, 16 ,link, res, false);
      }else{
        result=false;
      }
      locDb.commitTransaction(res);
      return result;
    } catch (ESqlDbException e) {
      // Any database error rolls back the amount update and both text saves together, so they are
      // never left half written.
      locDb.rollbackTransaction(res);
      throw e;
    } finally{
      if(res!=null){
        res.release();
        res=null;
      }
    }
  }

  private void deleteSummaryDocs(TDePosPcm72Object result)  
      throws ESqlDbException {
    TBasicUdrStruct resultStruct=new TBasicUdrStruct();
    try{
      IDateTime start=TDateTimeFactory.createDateTime(
          result.getPcm72Data().getFieldDateValue("DateStart"));
      IDateTime stop=TDateTimeFactory.createDateTime(
          result.getPcm72Data().getFieldDateValue("DateStop"));
      int kasaId=result.getPcm72Data().getFieldIntegerValue("kasaid");
      // Summary documents are always removed. Detail receipts for the same POS and period are
      // removed only when "RemoveDetailDocs" is true. Any failure is rethrown as ESqlDbException.
      TDbLibServicePremiumDataExchange.removeSummaryDocs(kasaId, start,stop, locDb.getResource(), true, locLog);
      if(result.getPcm72Data().getFieldBooleanValue("RemoveDetailDocs")){
        TDbLibServicePremiumDataExchange.removeDetailReceipts(kasaId, start,stop, locDb.getResource(), true);
      }
      result.setPosData(resultStruct);
    }catch(ESqlDbException e){
      throw new ESqlDbException(e.getMessage(),e);
    }catch(Throwable t){
      throw new ESqlDbException(t.getMessage(),t);
    }
  }

  public UdrClosableIterator readPZFbyTime(IDateTime time, int magId, int kasaId) 
    throws ESqlDbException{
    // Reads documents of both sync types 2 and 3 in a single pass.
    int syncTypes[]=new int[]{2,
                             3};     
    return readDocByTime(syncTypes, time, magId, kasaId);
  }

  public UdrClosableIterator readObrotOpakowaniamiByTime(
      IDateTime time, int magId, int kasaId) 
      throws ESqlDbException{
    return readDocByTime(1,time,magId,kasaId);
  }

  public UdrClosableIterator readReklamacjaByTime(
      IDateTime time, int magId, int kasaId) 
      throws ESqlDbException{
    return readDocByTime(24,time,magId,kasaId);
  }

  public UdrClosableIterator readPZCorrectionFbyTime(
      IDateTime time, int magId, int kasaId) 
      throws ESqlDbException{
    return readDocByTime(26,time,magId,kasaId);
  }
  
  public UdrClosableIterator readDokumentZmianyVatbyTime(
      IDateTime time, int magId, int kasaId) 
      throws ESqlDbException{
    
    // IsNewVatRate is false only for items whose TypPoz is 4. Items without TypPoz, or with any
    // other TypPoz value, count as new VAT rate.
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), 
        100,
        time, magId, kasaId, keym,
        new Pcm72MinimarketDocument.IUdrAdditionalInfoConverter(){
          
          @Override
          public UdrStruct convert(UdrStruct info) {
             TBasicUdrStruct result=new TBasicUdrStruct();
            try {
              if(info.hasField("TypPoz")){
                if(info.getFieldIntegerValue("TypPoz").intValue()==4){
                  result.addBooleanValue("IsNewVatRate", false);
                }else{
                  result.addBooleanValue("IsNewVatRate", true);
                }
              }else{
                result.addBooleanValue("IsNewVatRate", true);
              }
            } catch (UdrException e) {
              e.printStackTrace();
            }
            return result;
          }
        }
    );
  }
  
  public UdrClosableIterator readContractbyTime(
      IDateTime time, int magId, int kasaId)
      throws ESqlDbException {
    return readDocByTime(87,time,magId,kasaId);
  }
  
  public UdrClosableIterator readPartieTowaruByTime(IDateTime time,int magId,
      int kasaId)throws Exception{
    // When batch handling is off, this returns an empty iterator instead of null, so callers can
    // iterate without a null check.
    if(locDb.isObslugaPartii()){
      return Pcm72PrtMag.wczytajListeWgCzasuDlaMag(locDb.getResource(), magId, time,true);
    }else{
      return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
    }
  }
  
  public UdrClosableIterator readDocByTime(int[] syncTypes,
          IDateTime time, int magIdOfPrinter, int csesId) 
          throws ESqlDbException{
          
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), syncTypes, time, magIdOfPrinter, csesId, 
        keym,null  
    );
  }
  
  public UdrClosableIterator readDocByTime(int syncTypes,
      IDateTime time, int magIdOfPrinter, int kasaId) 
      throws ESqlDbException{
      
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), syncTypes, time, magIdOfPrinter, kasaId, 
        keym,null  
      );
  }

  public UdrClosableIterator readInventoryByTime(
      IDateTime time, int magId, int kasaId)
      throws ESqlDbException {
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), 16, time, magId, kasaId, keym, null);
  }

  public UdrClosableIterator readWasteByTime(
      IDateTime time, int magId, int kasaId)
      throws ESqlDbException {
    return Pcm72MinimarketDocument.readDocByTimeDivideByItems(
        locDb.getResource(), 23, time, magId, kasaId, keym, null);
  }

  public UdrStruct sendInternalIssue(UdrStruct delivery) throws ESqlDbException {
    IChangeStockInfo infoOut=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 4;}
      @Override public boolean addToStock() { return false;}//ubywamy ze stanu
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 6;}
      @Override public boolean changeQuantityInStock() {return true;}

      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    IChangeStockInfo infoIn=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 1;}
      @Override public boolean addToStock() { return true;}//przybywamy na stan
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 3;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    // The outgoing document is written first, and its DocId links the incoming document to it. A
    // failure writing the incoming part is only printed, not rethrown, so the outgoing document
    // stays written and its result is still returned.
    UdrStruct result=sendDelivery(delivery,infoOut,false);
    try{
      sendMP(delivery,result.getFieldStringValue("DocId"),infoIn,false);
    }catch( ESqlDbException e){
      e.printStackTrace();
    }catch( UdrException e){
      e.printStackTrace();
    }
    return result;
  }

  public UdrStruct sendExternalIssue(UdrStruct delivery) throws ESqlDbException {
    IChangeStockInfo info=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 4;}
      @Override public boolean addToStock() { return false;}//ubywamy ze stanu
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 5;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    return sendDelivery(delivery,info,false);
  }

  public UdrStruct sendObrotOpakowaniami(UdrStruct delivery) throws ESqlDbException {
    IChangeStockInfo info=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 2;}
      @Override public boolean addToStock() { return false;}//ubywamy ze stanu
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 1;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    return sendDelivery(delivery,info,false);
  }

  public UdrStruct sendReclamation(UdrStruct delivery) throws ESqlDbException {
    IChangeStockInfo info=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 0;}
      @Override public boolean addToStock() { return false;}//ubywamy ze stanu
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 24;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    return sendDelivery(delivery,info,false);
  }
  
  /**
   * Returns null in the Premium_OneToOne modes and in Online; only the other write modes read the
   * Premium POS record. The first successful read is cached in locKasa, and later calls reuse it
   * without touching the database.
   */
  private synchronized UdrStruct getPremiumKasaInfo() throws ESqlDbException{
    boolean premiumOrOnline=dokumentWriteMode==Pcm72DataSourceDokWriteType.Premium_OneToOne_No_Write_Receipt;
    premiumOrOnline|=(dokumentWriteMode==Pcm72DataSourceDokWriteType.Premium_OneToOne_Write_Receipt);
    premiumOrOnline|=(dokumentWriteMode==Pcm72DataSourceDokWriteType.Premium_OneToOne_Write_Receipt_WithCustomer);
    premiumOrOnline|=(dokumentWriteMode==Pcm72DataSourceDokWriteType.Online);
    // w trybach Premium i Online informacja o kasie nie jest odczytywana
    if(premiumOrOnline){
      return null;
    }
    if(locKasa!=null){
      return locKasa;
    };
    ISqlDbResource res=null;
    try{
      res=locDb.getResource();
      locKasa=TPcmKasa.readPosPremiumByNumber(locPrinterNumber, res, false);
      // A missing Premium POS record is treated as a hard error, so callers never receive null
      // from this path in the non-Premium, non-Online modes.
      if(locKasa==null){
        throw new ESqlDbException(
            "Brak informacji o kasie Premium nr ["+locPrinterNumber+"]");
      }
      return locKasa;
    }catch(UdrException e){
      locLog.logEvent(Level.SEVERE, 
          "Nie można pobrać z bazy informacji o kasie Premium nr [" +
          locPrinterNumber+"]");
      throw new ESqlDbException(e.getMessage(),e);
    }finally{
      if(res!=null){
        res.release();
        res=null;
      }
    }
  }

  public UdrStruct zwrotDoDostawcySend(UdrStruct delivery) throws ESqlDbException {
    IChangeStockInfo info=new IChangeStockInfo(){
      @Override public boolean putCenaEwidencyjna() {return true;}
      @Override public int getTypPozy() {return 4;}
      @Override public boolean addToStock() { return false;}
      @Override public boolean putCenaMagFormTowar() {return true;}
      @Override public int getTypDok() { return 4;}
      @Override public boolean changeQuantityInStock() {return true;}
      @Override
      public String getFieldName() {
        return "correcteddeliveryquantity";
      }};
    return sendDelivery(delivery,info,false);
  }
  
  public UdrStruct przesuniecieTowarowPrzecenionychSend(UdrStruct delivery) 
  throws ESqlDbException {
    // The resource is obtained outside the try block, so if getResource throws, the finally block
    // never runs release on a null value.
    ISqlDbResource res=locDb.getResource();
    try{
      PcmMmDocAspectsImpl aspects=getMmAspects();
      aspects.setFromEdi(false);
      aspects.setMmRelatedMagId(locMagId);
      aspects.setOpenTransaction(false);
      // The delivery document and the saving flag are written in one transaction. If either the
      // document or its DocId parse fails, the whole transaction rolls back.
      locDb.startTransaction(res);
      UdrStruct result=Pcm72MinimarketDocument.sendDeliveryDocNew(
          aspects,res,delivery,false,locDb.isObslugaTekstPozDok());
      ustawFlageWZapisie(res, Integer.parseInt(result.getFieldStringValue("DocId")),false);
      locDb.commitTransaction(res);
      return result;
    }catch(TPcmDbParagon.EDbNoneTransactionException t){
      locDb.rollbackTransaction(res);
      throw new ESqlDbException(t.getMessage(),t);
    }catch(UdrException e){
      locDb.rollbackTransaction(res);
      throw new ESqlDbException(e.getMessage(),e);
    }finally{
      res.release();
      res=null;
    }
  }
  
}
