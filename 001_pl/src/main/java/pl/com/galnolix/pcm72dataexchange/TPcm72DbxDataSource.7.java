package pl.com.galnolix.pcm72dataexchange;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.EFormula;
import pl.com.galnolix.pcm72db.EHeadquartersModems;
import pl.com.galnolix.pcm72db.TPcmDbLibKonfig;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDocFormula;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmDokKasa;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmNumDok;
import pl.com.galnolix.pcm72db.TPcmReceptury;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPcm72DbxDataSource {
  public enum LinkTypeDbToDb {
    Receipt,
    CashierClearing,
    CashierClearingUser,
    CashierClearingSystem,
    FiscalReport,
    ReceiptBill,
    Formula,
    MiniMarketDoc,
    StanStacji,
    CashierClearingOdbiory,
    CashierClearingWplaty,
    CashierClearingWyplaty,
    CashierClearingZwroty,
    CashierClearingBank
  };
  
  private String locKluczWZapisie = "";
  private String locKluczWZapisieDel = "";
  private TPcm72Db locDb = null;
  private boolean locAllocateProductGroupOnPos = false;    //czy przydzielać asortymenty do drukarek ?
  private boolean emperiaSupport = false;
  private HashMap<Integer, UdrStruct> locListaKas = null; //mapa drukarek indeksowana numerem drukarki
  private UdrStruct locKasa = null;
  private int locMagId = -1;
  private int locKasaId = -1;
  private boolean locIndependentPricesForShops = false;
  private boolean locReadOperatorsForShop = false;
  private int locSklepId = -1;
  private IEventJournal locLog = null;
  private boolean locPriceRoundingInPcm = false;
  private boolean locGetFromDbNextInDay = true;
  private boolean locZostawDokWedrujacy = true;
  private boolean writeToParagon = false;
  private boolean printStockQuantity = false;
  private IEventJournal stockQuantityLogger = null;
  private Pcm72DataSourceDokWriteType dokumentWriteMode = Pcm72DataSourceDokWriteType.Online;
  private TPosPremiumPcm72ShiftState locStanKasy = null;
  private int locPrinterNumber = -1;
  private boolean posPremiumRefundIndependent = false;
  private boolean posPremiumInvoiceIndependent = false;
  
  private String locDrivers;
  private String locUserName;
  private String locConnectString;
  private String locSerialNo;
  
  private KeyMapping keym = new KeyMappingDirect();

  //jeśli sesja została przerwana wyjątkiem, flagi WZapisie nie są czyszczone
  private boolean locIsSessionAbortedByException = false;
  
  public TPcm72DbxDataSource(Pcm72DataSourceDokWriteType dokumentWriteMode,
      String drivers, String userName, String connectString,
      String serialNo, IEventJournal log,  int printerNumber, boolean independentPricesForShops, boolean getFromDbNextInDay, 
      boolean writeToParagon, boolean printStockQuantity, boolean readOperatorsForShop, boolean zostawDokWedrujacy){
    locLog = log;
    this.dokumentWriteMode = dokumentWriteMode;
    locDrivers = drivers;
    locUserName = userName;
    locConnectString = connectString;
    locSerialNo = serialNo;
    locDb = new TPcm72Db(locDrivers, locUserName, locConnectString, locSerialNo, locLog, "PcPos7 Wymiana danych");
    locIndependentPricesForShops = independentPricesForShops;
    locReadOperatorsForShop = readOperatorsForShop;
    locGetFromDbNextInDay = getFromDbNextInDay;
    locZostawDokWedrujacy = zostawDokWedrujacy;
    locPrinterNumber = printerNumber;
    locStanKasy = new TPosPremiumPcm72ShiftState(locLog);
    this.writeToParagon = writeToParagon;
    this.printStockQuantity = printStockQuantity;
    if(this.printStockQuantity)
      stockQuantityLogger = EventJournalFactory.createTypeDependentEventJournal("PSQ", log);
  }
  
  public TPcm72DbxDataSource(Pcm72DataSourceDokWriteType dokumentWriteMode,
              String drivers, String userName, String connectString,
              String serialNo, IEventJournal log, boolean independentPricesForShops, boolean getFromDbNextInDay, 
              boolean writeToParagon, boolean printStockQuantity, boolean readOperatorsForShop, boolean zostawDokWedrujacy){
    locLog = log;
    this.dokumentWriteMode = dokumentWriteMode;
    locDrivers = drivers;
    locUserName = userName;
    locConnectString = connectString;
    locSerialNo = serialNo;
    locDb = new TPcm72Db(locDrivers, locUserName, locConnectString, locSerialNo, locLog, "PcPos7 Wymiana danych");
    locIndependentPricesForShops = independentPricesForShops;
    locReadOperatorsForShop = readOperatorsForShop;
    locGetFromDbNextInDay = getFromDbNextInDay;
    locZostawDokWedrujacy = zostawDokWedrujacy;
    locStanKasy = new TPosPremiumPcm72ShiftState(locLog);
    this.writeToParagon = writeToParagon;
    this.printStockQuantity = printStockQuantity;
    if(this.printStockQuantity)
      stockQuantityLogger = EventJournalFactory.createTypeDependentEventJournal("PSQ", log);
  }

  /**
   * The copy gets its own database object and the same shift-state and key-mapping settings, but
   * not the printer number, write mode or WZapisie keys; initPrinterNumberAndDocumentWriteMode
   * must be called on it.
   */
  public TPcm72DbxDataSource duplicate() {
    TPcm72DbxDataSource nds = new TPcm72DbxDataSource(dokumentWriteMode, locDrivers, locUserName, locConnectString, locSerialNo, locLog, locIndependentPricesForShops, locGetFromDbNextInDay, writeToParagon, printStockQuantity, locReadOperatorsForShop, locZostawDokWedrujacy);
    nds.setSupportShiftState(isSupportShiftState());
    nds.setKeyMapping(keym);
    return nds;
  }
  /**
   * Ustawia numer drukarki i tryb zapisu dokumentów oraz tworzy nowy klucz flag WZapisie.
   *
   * @param printerNumber
   *          numer drukarki
   * @param dokWriteMode
   *          tryb zapisu dokumentów
   * @param posPremiumInvoiceIndependent
   * @param posPremiumRefundIndependent
   */
  public void initPrinterNumberAndDocumentWriteMode(int printerNumber, Pcm72DataSourceDokWriteType dokWriteMode, boolean posPremiumInvoiceIndependent, boolean posPremiumRefundIndependent) {
    // Each initialisation starts a new session, so a previous abort no longer blocks clearing
    // flags.
    locIsSessionAbortedByException = false;
    locPrinterNumber = printerNumber;
    
    dokumentWriteMode = dokWriteMode;
    this.posPremiumInvoiceIndependent = posPremiumInvoiceIndependent;
    this.posPremiumRefundIndependent = posPremiumRefundIndependent;
    //flagiWZapisie - początki "trwałych flag używane podczas komunikacji PcMarket <=> PcPos7
    locKluczWZapisieDel = Integer.toString(locPrinterNumber) + ":";
    // The key is "<printer>:<millis>", so every session of one printer shares the "<printer>:"
    // prefix that clearFlagiWZapisie deletes by LIKE; a new session gets a new millis suffix while
    // old flags of the same printer stay matchable.
    locKluczWZapisie = locKluczWZapisieDel + Long.toString(System.currentTimeMillis());
  }

  void ustawFlageWZapisie(ISqlDbResource rs, int dokId, boolean addComma) {
    // With no session key (before initialisation or after clearing) no flag is written.
    if(locKluczWZapisie.length() == 0)
      return;
    try{
      // If writing the flag fails, a plain save is tried; a second failure is only logged, so a
      // missing flag never aborts the document being written.
      TPcmTekstDok.writeTekstDok(dokId, 110, locKluczWZapisie, rs,  addComma);
    }
    catch(Throwable e){
      locLog.logEvent(Level.SEVERE, "[ustawFlageWZapisie] \n" + e.getMessage(), e);
      try{
        TPcmTekstDok.save(dokId, 110, locKluczWZapisie, rs,  addComma);
      }
      catch(Throwable e2){
        locLog.logEvent(Level.SEVERE, "[ustawFlageWZapisie] \n" + e2.getMessage(), e2);
      }
    }
  }
  
  /**
   * czyści flagi informujące iż transakcja (paragony, rozliczenia poczatku i konca dnia) są zapisywane do PcMarket
   */
  public void clearFlagiWZapisie() throws ESqlDbException {
    // Flags are left in place on purpose after an aborted session, so documents written before the
    // failure stay marked as being written.
    if(locIsSessionAbortedByException){
      locLog.logEvent(Level.SEVERE, "Sesja połączenia została przerwana, flagi WZapisie nie zostaną usunięte");
      return;
    }

    // An empty prefix would turn the LIKE pattern into "%" and touch every flag of type 110 for
    // all printers, so nothing is done until a key has been set.
    if(locKluczWZapisieDel.length() == 0)
      return;

    ISqlDbResource rsData = locDb.getResource();
    try{
      locDb.startTransaction(rsData);
      // Dok.Zmiana is updated before the TekstDok rows are deleted, because the subquery finds the
      // documents through those rows; in the reverse order it would match nothing.
      String sqlStatementUpdate = "update Dok set Zmiana=getdate() where DokId in (select DokId from TekstDok where Znaczenie=:dZnaczenie and Tekst like :dTekst)";
      String sqlStatementDelete = "delete from TekstDok where Znaczenie=:dZnaczenie and Tekst like :dTekst";

      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 110));
      params.add(TSqlDbNamedFactory.createParam("dTekst", locKluczWZapisieDel + "%"));
      TSqlDbNamedFactory.write(rsData, sqlStatementUpdate, params, "", false);

      params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 110));
      params.add(TSqlDbNamedFactory.createParam("dTekst", locKluczWZapisieDel + "%"));
      TSqlDbNamedFactory.write(rsData, sqlStatementDelete, params, "", false);

      locDb.commitTransaction(rsData);

      // The keys are cleared only after a successful commit; after a rollback they stay set so a
      // later call can retry the same prefix.
      locKluczWZapisie = "";
      locKluczWZapisieDel = "";
    }
    catch(Throwable e){
      locLog.logEvent(Level.SEVERE, "[clearFlagiWZapisie] \n" + e.getMessage(), e);
      locDb.rollbackTransaction(rsData);
    }
    finally{
      rsData.release();
    }
  }

  /**
   * Czyta wartości z bieżącego POS'a
   */
  private void readLocalData(int printerNumber) throws ESqlDbException {

    locAllocateProductGroupOnPos = TPcmTowar.isDrukfiskPrzydzialAsortymentow(locDb.getResource(), true);

    locPriceRoundingInPcm = readPriceRounding();

    emperiaSupport = emperiaSupport();

    // Online mode reads PcPos7 printers and any other mode reads PcPos Premium printers; the map
    // is keyed by printer number.
    locListaKas = readPosMap(dokumentWriteMode == Pcm72DataSourceDokWriteType.Online);
    locKasa = locListaKas.get(printerNumber);
    if(locKasa == null){
      try{
        // Used only to build the error message listing the existing printer numbers, for example
        // "1, 3, 7".
        UdrClosableIterator ci = readPos();
        ArrayList<Integer> lista = new ArrayList<Integer>();

        while(ci.next()){
          UdrStruct kasa = ci.getCurrentValue();
          lista.add(kasa.getFieldIntegerValue("numer"));
        }

        ci.close();
        Collections.sort(lista, new Comparator<Integer>() {
          @Override
          public int compare(Integer o1, Integer o2) {
            if(o1 < o2){
              return -1;
            }
            if(o1 > o2)
              return 1;
            return 0; // Neither val is less than the other
          }
        });
        int iloscKas = 0;
        String numeryDrukarek = "";

        for(Integer numer : lista){
          ++iloscKas;
          if(iloscKas == 1){
            numeryDrukarek += numer + "";
          }
          else{
            numeryDrukarek += ", " + numer + "";
          }
        }
        String komunikat = "Brak w systemie Pcm drukarki o numerze: " + printerNumber;
        if(iloscKas == 0){
          komunikat += ("\n\rW systemie Pc Market brak drukarek typu PcPos7 online. Dodaj drukarkę po stronie PC Market");
        }
        else{
          komunikat += ("\n\rIlość drukarek typu PcPos7 online: " + iloscKas);
          komunikat += ("\n\rLista numerów drukarek: " + numeryDrukarek);
        }

        // A missing printer is always fatal here, even when the map read failed and came back
        // empty.
        throw new ESqlDbException(komunikat);
      }

      catch(UdrException e){
        throw new ESqlDbException(e.getMessage(), e);
      }
    }
    try{
      locKasaId = locKasa.getFieldIntegerValue("kasaid");
      locMagId = locKasa.getFieldIntegerValue("magid");
    }
    catch(UdrException e){
      throw new ESqlDbException(e.getMessage(), e);
    }

    // A failure to find the shop is only logged and locSklepId keeps its previous value, -1 at
    // first.
    if(locIndependentPricesForShops){
      ISqlDbResource rs = null;
      try{
        rs = locDb.getResource();
        locSklepId = TPcmTowar.findShopForStore(locMagId, rs, locLog, false);
      }
      catch(EHeadquartersModems e){
        locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu " + e.getMessage());
      }

      catch(ESqlDbException e){
        locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu " + e.getMessage());
      }
      catch(UdrException e){
        locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu " + e.getMessage());
      }
      finally{
        if(rs != null){
          rs.release();
        }
      }
    }
  }

  private HashMap<Integer, UdrStruct> readPosMap(boolean onLine) throws ESqlDbException {

    // Read errors are logged and a partial or empty map is returned, so a caller sees them as a
    // missing printer rather than as an exception.
    HashMap<Integer, UdrStruct> listaKas = new HashMap<Integer, UdrStruct>();;
    UdrClosableIterator ci = null;

    try{
      ci = readPos(onLine);
      while(ci.next()){
        UdrStruct kasa = ci.getCurrentValue();
        listaKas.put(kasa.getFieldIntegerValue("numer"), kasa);
      }
    }
    catch(UdrException e){
      locLog.logEvent(Level.SEVERE, e.getMessage(), e);
    }
    finally{
      if(ci != null)
        ci.close();
    }
    return listaKas;
  }

  public UdrClosableIterator readPos(boolean onLine) throws ESqlDbException {
    ISqlDbResource rs = locDb.getResource();
    UdrClosableIterator ci = null;
    try{
      if(onLine){
        ci = TPcmKasa.readPos7Printers(rs, true);
      }
      else{
       ci = TPcmKasa.readPCPosPremium(rs, true);
      }
    }
    catch(ESqlDbException ex){
      throw ex;
    }

    return ci;
  }

  /**
   * Returns true whenever the parameter exists, whatever its value; a UDR read error counts as not
   * supported.
   */
  private boolean emperiaSupport() throws ESqlDbException {
    try {
      return TPcmDbLibKonfig.readParam("KontrolaCentralna", "ZarzTowK",  locDb.getResource(), true) != null;
    }
    catch (ESqlDbException e) {
     throw e;
    }
    catch (UdrException e) {
      return false;
    }
  }

  /**
   * Rounding is on unless the parameter holds a number other than 1: a missing, unreadable or
   * non-numeric value gives true, "0" or "2" gives false.
   */
  private boolean readPriceRounding() throws ESqlDbException {
    try {
      String sParam = TPcmDbLibKonfig.readParam("Inne", "ZaokraglacCenyMagPrzySumowaniu",  locDb.getResource(), true);
      if (sParam != null) {
        sParam = sParam.trim();
        int zaokraglacCenyMagazynowe = Integer.parseInt(sParam);
        if(zaokraglacCenyMagazynowe != 1){
          return false;
        }
      }
      return true;
    }
    catch (ESqlDbException e) {
      throw e;
    }
    catch (UdrException e) {
      return true;
    }
    catch (NumberFormatException e) {
      //tu nie ma o co rzucać wyjątkiem, parametr nie musi istnieć
      return true;
    }
  }

  /**
   * When the counter is not taken from the database, every document gets day number 1.
   */
  private int getNextInDay(IDateTime date, ISqlDbResource rs, boolean getFromDbNextInDay) throws ESqlDbException, UdrException {
    if(getFromDbNextInDay){
      return TPcmDok.nowyKolejnyWDniu(date, rs, false);
    }
    else{
      return 1;
    }
  }
  
  /**
   * The number comes from the format and the counters for this document type and store, with the
   * date, POS number and receipt system number filled in.
   */
  private String getNrDokUpdateCounter(ISqlDbResource rs ,int dokType, int magId, IDateTime date, int posNr,  int recNr) throws ESqlDbException, UdrException {
    UdrStruct numDokStruct = TPcmNumDok.readFormatAndCounter(rs, dokType, magId, true, false);
    IDocumentNumberFormatData numData = TDocumentNumberFormatter.createDocumentFormatData();
    numData.setDocumentCounter(numDokStruct.getFieldIntegerValue("counter"));
    numData.setDocumentCounterByMag(numDokStruct.getFieldIntegerValue("countermag"));
    numData.setDocumentDate(date);
    numData.setPosNumber(posNr);
    numData.setReceiptSystemNumber(recNr);
    return TDocumentNumberFormatter.createDocumentNumber(numDokStruct.getFieldStringValue("format"), numData);
  }

  /**
   * The resource is released only when cleanRs is true; otherwise the caller still owns it, for
   * example inside an open transaction.
   */
  private void writeToDokKasa(int kasaId, int dokId, ISqlDbResource rs, boolean cleanRs) throws UdrException, ESqlDbException  {
    try {
      TPcmDokKasa.writeDokKasa(dokId, kasaId, rs, false);
    }
    
    finally {
      if (cleanRs) rs.release();
    }
  }

  private void writeIdLink(TPcm72DbxDataSource.LinkTypeDbToDb linkTypeDbToDb, int dokId, int posIdOrCashierId, int systemNumber, IDateTime dt, ISqlDbResource rs) throws UdrException, ESqlDbException {
    writeIdLink(linkTypeDbToDb, dokId, posIdOrCashierId, systemNumber, -1, dt, rs);
  }

  /**
   * Stores the remote key as text type 16 on the document, so the same POS document can later be
   * found through searchForDoc; subSystemNumber is -1 when there is none.
   */
  private void writeIdLink(TPcm72DbxDataSource.LinkTypeDbToDb linkTypeDbToDb, int dokId, int posIdOrCashierId, int systemNumber, int subSystemNumber, IDateTime dt, ISqlDbResource rs) throws UdrException, ESqlDbException {
    TPcmTekstDok.save(dokId, 16,
                      TPcm72DbxDataSource.generateRemoteKeyInfo(linkTypeDbToDb, posIdOrCashierId, systemNumber, subSystemNumber, dt), rs, false);
  }
  
  /**
   * The whole formula document, its link, its WZapisie flag and the commit use one resource and
   * one transaction; any failure rolls all of it back, and the resource is always released.
   */
  private UdrStruct pcmReceptura(UdrStruct dokHeaderFormula, Integer formulaOnlyForPosId) throws ESqlDbException {
    ISqlDbResource rs = locDb.getResource();
    UdrStruct udrRs = searchForDoc(dokHeaderFormula, LinkTypeDbToDb.Formula, rs);
    try {
      locDb.startTransaction(rs);
    }
    catch (ESqlDbException e) {
      rs.release();
      throw e;
    }

    try {
      TBasicUdrStruct udrRes = new TBasicUdrStruct();
      // A given formulaOnlyForPosId overrides the POS id sent with the document.
      Integer rPosId = (formulaOnlyForPosId != null) ? formulaOnlyForPosId : udrRs.getFieldIntegerValue("PosId");
      Integer operatorId = null;
      String userId = udrRs.getFieldStringValue("OperatorExtId");
      operatorId = keym.getPcmUzId(userId);
      

      Integer magId = null;
      int retDokId = -1;
      int retDokVal = -1;
      // When IsDokUpdate is set the existing document is rewritten; otherwise dPcmDokId stays null
      // and a new one is created.
      Integer dPcmDokId = udrRs.getFieldBooleanValue("IsDokUpdate") ? udrRs.getFieldIntegerValue("DokId") : null;  
    
      Integer kasaId;
      
      // The POS must be in the map read by readLocalData for the current write mode; locListaKas
      // is null before readLocalData has run.
      UdrStruct udrPos = locListaKas.get(rPosId);
      if(udrPos == null){
        throw getKasaSqlDbException();
      }
      kasaId = udrPos.getFieldIntegerValue("kasaid");
      magId = udrPos.getFieldIntegerValue("magid");
      Integer nrKasyWFormularze = udrPos.getFieldIntegerValue("numer");
      
      IDateTime dataDoc = TDateTimeFactory.createDateTime(udrRs.getFieldDateValue("datetime"));
      IDateTime dataDok = null;
      try {
        // The document date keeps only year, month and day; if that date cannot be built, the full
        // timestamp is used instead.
        dataDok = TDateTimeFactory.createDateTime(dataDoc.getYear(), dataDoc.getMonth(), dataDoc.getDay());
      }
      catch (EInvalidDateTimeException e) {
        dataDok = dataDoc;
      }
     
      TPcmDocFormula docFormular = new TPcmDocFormula(createPcmFormulaUdr(udrRs, rs, magId), true); 
      docFormular.setDokid(dPcmDokId);
      docFormular.setDate(dataDoc);
      
      docFormular.setOpcja1(1);

      Integer userDokId = getFormulaLinkDbPcm(udrRs, rs);
      Integer posRecNumber = udrRs.getFieldIntegerValue("SystemNumber");
      
      retDokId = -1;
      
      String nrDok = TPcmDbParagon.getNrDokUpdateCounter(udrRs, rs, 25, magId, dataDok, nrKasyWFormularze, dPcmDokId);
      
      int dzienNr = 0;
      // The day sequence number is taken only for new documents; for an update dzienNr stays 0.
      boolean getNextInDayFromDbPcm = (dPcmDokId == null);   //dokId aktualizowany?
      if (getNextInDayFromDbPcm) dzienNr = getNextInDay(dataDok, rs, locGetFromDbNextInDay);
      // controlFormula is false when the POS flag says stock levels must not change; such a
      // document is then logged as not changing stock.
      boolean controlFormula = !TPcmDbParagon.sprawdzFlageZmianyStanowMagazynowychZkasyPcPos(udrRs);  
      UdrTable connectedDocumentTable = null; 
      if (udrRs.hasField("connecteddocument")) {
        connectedDocumentTable = udrRs.getFieldTableValue("connecteddocument");
      }
      
      UdrStruct status = TPcmReceptury.writeDocFormula(operatorId,
              magId,
              kasaId, 
              userDokId,
              docFormular, 
              nrDok,
              dzienNr,
              locDb.getLastAddedIdSql(),
              rs,
              locLog,
              controlFormula, 
              connectedDocumentTable);        
      
      retDokId = status.getFieldIntegerValue("DokId");
      // The link is written with the full timestamp, not the date-only value used for numbering.
      writeIdLink(LinkTypeDbToDb.Formula, retDokId, rPosId, posRecNumber, dataDoc, rs);

      if (!controlFormula)
        TPcmDbParagon.printDocumentNotChangeStock(retDokId, magId, nrDok, true,  controlFormula, locLog);

      ustawFlageWZapisie(rs, retDokId, false);

      locDb.commitTransaction(rs);
      return status;
    }
    catch (ESqlDbException e) {
      locDb.rollbackTransaction(rs);
      locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu receptury");
      throw e;
    }
    catch (UdrException e) {
      locDb.rollbackTransaction(rs);
      locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu receptury");
      throw new ESqlDbException(e.getMessage(), e);
    }
    catch (EFormula e) {
      locDb.rollbackTransaction(rs);
      locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu receptury");
      throw new ESqlDbException(e.getMessage(), e);
    }
    catch (Throwable e) {
      locDb.rollbackTransaction(rs);
      locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu receptury");
      throw new ESqlDbException(e.getMessage(), e);
    }
    finally {
      rs.release();
    }
  }

}
