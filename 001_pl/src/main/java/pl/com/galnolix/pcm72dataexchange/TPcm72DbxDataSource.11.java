package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.DataExchangeConfigOperation;
import pl.com.galnolix.pcm72db.EHeadquartersModems;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmPozDok;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.dbconf.JdbcFacet;

public class TPcm72DbxDataSource {
  
  // obiekt bazy PCM
  private TPcm72Db locDb = null;
  
  //peryferia - drukarki fiskalne
  private HashMap<Integer, UdrStruct> locListaKas;
  
  // id magazynu PcMarket
  private int locMagId = -1;

  // id kasy
  private int locKasaId = -1;
  
  //id sklepu PCMarketu
  private int locSklepId = -1;
  
  // obiekt log
  private IEventJournal locLog = null;
  
  // stan kasy
  private TPosPremiumPcm72ShiftState locStanKasy = null;
  
  // właczanie wsparcia dla stanu kasy 
  private boolean supportShiftState = true;
  
  // numer drukarki z ktorej beda pobierane dokumenty z pcmarketu
  private int locPrinterNumber = -1;
  
  //typ konwersji kodów
  private KeyMapping keym = new KeyMappingDirect();
  
  public enum LinkTypeDbToDb{
	  Receipt, //dokument paragon na bazie pcmarket  
	  CashierClearing, //rozliczenia końcowe kasjera
	  CashierClearingUser, 
	  CashierClearingSystem,
	  FiscalReport, //raport dobowy na bazie pcmarket
	  ReceiptBill, //dokument rachunek na bazie pcmarket
	  Formula,
	  MiniMarketDoc,
	  StanStacji, 
	  CashierClearingOdbiory,
	  CashierClearingWplaty,
	  CashierClearingWyplaty,
	  CashierClearingZwroty,
	  CashierClearingBank,
  }
    
  /**
   * Collects the ids of related receipts; if the field is missing the list is empty, and ids of 0
   * or less are left out.
   */
  private static List<Integer> getRelatedReceipts(UdrStruct data, ISqlDbResource resource) throws UdrException, ESqlDbException {
	  ArrayList<Integer> ret=new ArrayList<>();
	  if (data.hasField("RelatedReceipts")){
		 UdrTable t=data.getFieldTableValue("RelatedReceipts");
		 for (int i=0;i<t.getCount();i++){
			UdrStruct r=(UdrStruct) t.getValue(i);
			IDateTime tim=TDateTimeFactory.createDateTime(r.getFieldDateValue("RelatedDateTime"));
			int id=TPcmTekstDok.getDokidFromParam("RT", r.getFieldIntegerValue("RelatedPosNumber"),tim, r.getFieldIntegerValue("RelatedSystemNumber"), resource,false); 
			if(id > 0) ret.add(id);
		 }
	  }
	return ret;  
  }

  /**
   * weakTime selects the looser time match. An UdrException is rethrown as ESqlDbException, and
   * ids of 0 or less are left out of the list.
   */
  private static List<Integer> getRelatedDocs(UdrTable t,boolean weakTime, ISqlDbResource resource) throws ESqlDbException {
	try{
	 ArrayList<Integer> ret=new ArrayList<>();
	 for (int i=0; i<t.getCount(); i++) {
		 UdrStruct r=(UdrStruct) t.getValue(i);
		 IDateTime time=TDateTimeFactory.createDateTime(r.getFieldDateValue("RelatedDateTime"));
		 int posId = r.getFieldIntegerValue("RelatedPosNumber");
		 int systemNumber =r.getFieldIntegerValue("RelatedSystemNumber"); 
		 int id = 0;
		 if(weakTime) 
		 id=TPcmTekstDok.getDokidFromParamWeakTime("RT", posId, time, systemNumber, resource,false);
		 else 
		 id=TPcmTekstDok.getDokidFromParam("RT", posId, time, systemNumber, resource,false);	
		 if(id > 0) ret.add(id);
	 }
	 return ret;
	}catch (ESqlDbException e) {	
		throw e;
	} catch (UdrException e) {
		throw new ESqlDbException("TPcm72DbxDataSource.getRelatedDocs()", e);
	}
  }
  
  
/**
 * Reverses the stock effect of a document found through the link fields of the given data. Only an
 * active document is processed, and Remove is true only after a successful commit.
 */
public TBasicUdrStruct rollbackDocument(TDePosPcm72Object data) {
	boolean found=false;
	boolean roolback=false;
	int dokid=0;
	try{ 	
		LinkTypeDbToDb ltype = LinkTypeDbToDb.valueOf(data.getPcm72Data().getFieldStringValue("LinkType"));
		int externalId= Integer.parseInt(data.getPcm72Data().getFieldStringValue("PosNumber"));
		int systemNumber= Integer.parseInt(data.getPcm72Data().getFieldStringValue("SystemNumber"));
		IDateTime ti= TDateTimeFactory.createDateTime(Long.parseLong(data.getPcm72Data().getFieldStringValue("TimeUtc")));
		int id = TPcmTekstDok.getDokidFromParam(toMarker(ltype), externalId, ti, systemNumber, locDb.getResource(), true);
		if(id > 0) {
			found=true;
			dokid =id;
			Pcm72Dok dok =new Pcm72Dok();
			dok.fill(id, locDb.getResource(), true);
			//jezeli dokument jest oznaczony aktywny to pomniejsz ilość
			if(dok.getAktywny() == 1) {
				// ilość i cena magazynowa towaru
				class Para {
					INumber quantity;
					INumber priceMag;

					public Para(INumber quantity, INumber priceMag) {
						super();
						this.quantity = quantity;
						this.priceMag = priceMag;
					}
					public INumber getQuantity() {
						return quantity;
					}
					public void setQuantity(INumber quantity) {
						this.quantity = quantity;
					}
					public INumber getPriceMag() {
						return priceMag;
					}
					public void setPriceMag(INumber priceMag) {
						this.priceMag = priceMag;
					}
				}
				ISqlDbResource res=locDb.getResource();
				HashMap<Integer, Para> map = new HashMap<>();
			    UdrClosableIterator iter = TPcmPozDok.readPozDok(dokid, res, false);
			    UdrStruct r;
				BigDecimal mnoznik;
			    while(iter.next()){
					r=iter.getCurrentValue();
					mnoznik= null;
					// Line type 1 is reversed by minus-minus-plus and line type 4 by
					// plus-minus-minus; any other type gives zero and is skipped.
					if(r.getFieldIntegerValue("TypPoz") == 1){
						mnoznik = r.getFieldBigDecimalValue("IloscMinus").subtract(r.getFieldBigDecimalValue("IloscPlus"));
					}else if(r.getFieldIntegerValue("TypPoz") == 4) {
						mnoznik = r.getFieldBigDecimalValue("IloscPlus").subtract(r.getFieldBigDecimalValue("IloscMinus"));
					}else mnoznik = BigDecimal.ZERO;
					BigDecimal cena=r.getFieldBigDecimalValue("CenaMag");
					// Only the integer part of the multiplier is tested, so a line whose net
					// quantity is a fraction between -1 and 1 does not change the stock.
					if(mnoznik.intValue() != 0){
						int towid= r.getFieldIntegerValue("TowId");
						Para p = map.get(towid);
						INumber q = (p != null) ? p.getQuantity() : null;
						q = (q != null) ? q : TNumbersFactory.createNumber(0);
						// Quantities for the same item are summed across lines, but the stock
						// price kept is the one from the last line read for that item.
						map.put(towid, new Para(q.add(TNumbersFactory.createNumber(mnoznik)), TNumbersFactory.createNumber(cena)));
					}
			    }
			    // The document is marked inactive before the transaction, and it is written inside
			    // the same transaction as the stock changes, so a second rollback finds it
			    // inactive and does not reduce the stock again.
			    dok.setAktywny(0);
			    locDb.startTransaction(res);
			    for(Map.Entry<Integer, Para> entry : map.entrySet()) { 
					TPcmTowar.zmienStanMagazynowy(entry.getKey(), dok.getMagid(), entry.getValue().getQuantity(), entry.getValue().getPriceMag(), 1, res);
			    }
				// The till state is updated only for document types 21 and 75, and only when
				// till-state support is on and a till state is set.
				if(supportShiftState && locStanKasy != null && (dok.getTypDok() == 21 || dok.getTypDok() == 75)) { 
					locStanKasy.aktualizacjaKasy(8, dok.getUzid(), locKasaId, dok.toUdr(true), null, res, locLog);
				}
				dok.write(false, res, false, locLog);
			    locDb.commitTransaction(res);
				roolback=true;	
			}
		}
	}catch (Throwable t) {	
		t.printStackTrace();
	}
	TBasicUdrStruct data2=new TBasicUdrStruct();
	data2.addBooleanValue("Found", found);
	data2.addBooleanValue("Remove", roolback);	
	data2.addStringValue("Documentid", String.valueOf(dokid));
	return data2;
}


 private static ESqlDbException getKasaSqlDbException() {
	return new ESqlDbException("Nie można zapisać dokumentu do bazy Pc Market ponieważ to stanowisko nie jest zdefiniowane.");
 }
  
 /**
  * Builds the link key as marker;dokId;externalId;epoch milliseconds, with ;systemNumber appended
  * only when the system number is not negative.
  */
 public static String generateRemoteKeyInfo(LinkTypeDbToDb linkType, int dokId, int externalId, int systemNumber, IDateTime dateTime) {
		String ret=toMarker(linkType);
		if(systemNumber >= 0){
		 ret =ret+";"+dokId+";"+externalId+";"+dateTime.getTime().getTime()+";"+systemNumber;
		}else{
		 ret =ret+";"+dokId+";"+externalId+";"+dateTime.getTime().getTime();	
		}
		return ret;
  }
  
 /**
  * Link types without a case here (StanStacji) map to "Empty".
  */
 public static String toMarker(LinkTypeDbToDb linkType){
	String ret="Empty";
	switch(linkType){
		case Receipt:   ret="RT";
						break;
		case CashierClearing:   ret="CC";
								break;
		case CashierClearingUser:   ret="CCU";
								break;
		case CashierClearingSystem:   ret="CCS";
								break;
		case CashierClearingBank:   ret="CCB";
								break;
		case CashierClearingOdbiory: ret="CCO";
		                        break;
		case CashierClearingWplaty: ret="CCWP";
		                        break;
		case CashierClearingWyplaty: ret="CCWY";
		                        break;
		case CashierClearingZwroty: ret="CCZ";
		                        break;
		case FiscalReport:   ret="FR";
							 break;
		case ReceiptBill:   ret="RB";
						 	break;
		case Formula:   ret="FM";
		 					break;
		case MiniMarketDoc:   ret="MM";
		  					break;
		default: break;
	}
	return ret;
}

 public int getSklepId() {
	 // When the shop id is not set, it is looked up from the store on every call and is not
	 // cached; -1 is returned on any lookup error.
	 if(locSklepId == -1) {
			ISqlDbResource res=null;
			try{
				res = locDb.getResource();
				return TPcmTowar.findShopForStore(locMagId, res, locLog, false);
			} catch (EHeadquartersModems e) {
				locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu "+e.getMessage());
				return -1;
			} catch (ESqlDbException e) {
				locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu "+e.getMessage());
				return -1;
			} catch (UdrException e) {
				locLog.logEvent(Level.SEVERE, "TDataExchangeFormatPcm72 : bład odczytu sklepu "+e.getMessage());
				return -1;
			}finally{
				if(res != null)
					res.release();
			}
	}
    return locSklepId;
 }
 
 /**
	@return the locPrinterNumber
  */
 public int getPrinterNumber() {
 	return locPrinterNumber;
 }
 
 /**
	@return the locMagId
  */
 public int getMagId() {
  return locMagId;
 }
 
 
 public Map<Integer, Integer> getShopMapForKK() throws ESqlDbException, UdrException{
	 return DataExchangeConfigOperation.readIntegerMappingFromGroupedConfig("WymianaDanychSklep", locDb.getResource(), false, true);
 }
 
 /**
	@param keym the keym to set
  */
 public void setKeyMapping(KeyMapping keym) {
  this.keym = keym;
 }
 
 public TPcm72Db getDb(){
		return locDb;
 }

 public JdbcFacet getFacet() {
	return locDb.getFacet();
 }
 
 private boolean isPayoutForRefund(UdrStruct data) throws ESqlDbException{
	 int type=UdrGetter.getFieldAsInt(data, "Type");
	 int linkType=UdrGetter.getFieldAsInt(data, "LinkType");
	 // A payout that belongs to a refund has Type 4 and LinkType 3.
	 return (type == 4) && (linkType == 3); 
 }

 /**
  * Writes the payout that goes with a refund, plus the document texts and the receipt link, in a
  * single transaction; on any failure the transaction is rolled back and the error is rethrown as
  * ESqlDbException.
  */
 private void premiumWritePayoutForRefund(UdrStruct data, UdrStruct kasa) throws ESqlDbException {
	ISqlDbResource resource=locDb.getResource();
	UdrStruct foundDoc=searchForDoc(data, resource);
	try {
		IDateTime time=UdrGetter.getFieldAsDateTime(foundDoc, "DateTime");
		int external_id=foundDoc.getFieldIntegerValue("PosId");
		int linkDocument=foundDoc.getFieldIntegerValue("linkToAnotherDoc");
		int sysId=foundDoc.getFieldIntegerValue("SystemNumber");
		int dokid=UdrGetter.getFieldAsInt(foundDoc, "DokId", -1);
		
		TBasicUdrStruct paymentdata=new TBasicUdrStruct();   
		if(dokid > 0){
			paymentdata.addIntegerValue("DokId", dokid);
		}
		paymentdata.addDateValue("DateTime", time.getTime());
		paymentdata.addStringValue("OperatorExtId", foundDoc.getFieldStringValue("OperatorExtId"));
		paymentdata.addStringValue("OperatorName", stringOrNull(foundDoc.getFieldStringValue("operatorname")));
		paymentdata.addStringValue("Description", "");
		paymentdata.addStringValue("ReasonDescription", "");
		paymentdata.addTableValue("PaymentInfo", foundDoc.getFieldTableValue("CurrencyInfo"));
		paymentdata.addStringValue("DocNumber", foundDoc.getFieldStringValue("DocNumber"));
	
		UdrStruct currentKasa = null;
		if(kasa != null){
			currentKasa = kasa;
		}else { 
			// With no till passed in, the till is chosen by the printer number taken from the
			// found document.
			currentKasa = locListaKas.get(external_id);
		}
		if (currentKasa == null) {	
			// The resource is also released in finally, so this path releases it twice.
			resource.release();
			throw getKasaSqlDbException();
		}	
		locDb.startTransaction(resource);
		UdrStruct doc=TPcmDbParagon.zapiszPlatnosc(resource, paymentdata, getAspects(UdrGetter.getFieldAsInt(currentKasa, "kasaid"), currentKasa), false);
		int newDocid=doc.getFieldIntegerValue("Dokid");
		// The referenced receipt is matched by printer number and the linked document number
		// alone, without its time.
		int referencedDocid=TPcmTekstDok.getDokidFromParamWithoutTime("RT", external_id, linkDocument, resource, false); 	
		if(referencedDocid > 0){
			UdrStruct referencedDoc=TPcmDok.readDokRecordByDokId(referencedDocid, resource, false);
			// The referenced document number is copied into texts 17 and 18 only when the
			// referenced document has type 8.
			if(referencedDoc != null && referencedDoc.getFieldIntegerValue("TypDok").intValue() == 8){
				String docNumber=referencedDoc.getFieldStringValue("NrDok");
				writeTekstDok(resource, newDocid, 17, docNumber);
				writeTekstDok(resource, newDocid, 18, docNumber);
			}
		}
		//zapis powiązania dokumentu wypłaty z paragonem z kasy
		writeIdLink(LinkTypeDbToDb.Receipt, newDocid, external_id, sysId, time, resource);
		locDb.commitTransaction(resource); 
	} catch (Throwable e) {
		locDb.rollbackTransaction(resource);
		locLog.logEvent(Level.SEVERE, "Nie można zapisać wypłaty powiązanej z zwrotem na wersji premium");
		if(e instanceof ESqlDbException)
		 throw (ESqlDbException) e;
		else    
		 throw new ESqlDbException(e.getMessage(), e);
	} finally{
		resource.release();
	}
}
 
 private UdrStruct searchForDoc(UdrStruct data, ISqlDbResource resource) throws ESqlDbException  {
	 return searchForDoc(data, LinkTypeDbToDb.Receipt, resource);
 }
 
 /**
  * Returns a copy of the data; when a document with the same marker, printer, time and system
  * number exists, its id is added as DokId and IsDokUpdate is set to true.
  */
 private UdrStruct searchForDoc(UdrStruct data,  LinkTypeDbToDb type, ISqlDbResource resource) throws ESqlDbException  {
	 try{
		int systemNumber=data.getFieldIntegerValue("SystemNumber");
		int external_id=data.getFieldIntegerValue("Posid");
		IDateTime time=UdrGetter.getFieldAsDateTime(data, "DateTime");
		int id=TPcmTekstDok.getDokidFromParam(toMarker(type), external_id, time, systemNumber, resource, false);
		TBasicUdrStruct d=UdrFactory.asBasicUdrStruct(data);
		if(id > 0){
			d.addIntegerValue("DokId", id);  
			d.addBooleanValue("IsDokUpdate", true);
			locLog.logEvent(Level.INFO, String.format("W bazie pcm jest dokument z drukarki nr %s o numerze systemowym %s oraz dacie %s - > %s. "
		 			+ "Przygotowanie do wykonania updatu dokumentu..", String.valueOf(external_id), String.valueOf(systemNumber), time.toStringFormatted("yy.MM.dd HH:mm:ss.SSS"), String.valueOf(id)));
		}else{
			d.addBooleanValue("IsDokUpdate", false);
		}  
		return d;
	 } catch (UdrException e) {
		 throw new ESqlDbException(e.getMessage(), e);
	 } catch (ESqlDbException e) {
		 throw e;
	 } 
 }
 
 /**
  * Gives an update writer when the fiscal report is already linked in the database, and an insert
  * writer otherwise.
  */
 IFiscalReportWriter searchForFR(UdrStruct data) throws ESqlDbException {
	 ISqlDbResource resource=null;
	 try{
		resource=locDb.getResource();
		int id2=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.FiscalReport), data.getFieldIntegerValue("PosId"), UdrGetter.getFieldAsDateTime(data, "reportTime"), data.getFieldIntegerValue("FRSystemNumber"), resource, true); 
	    if(id2 > 0){
	    	TBasicUdrStruct u=new TBasicUdrStruct();
			u.addBooleanValue("TransferAsOtherPaymentForm", UdrGetter.getFieldAsBoolean(data, "TransferAsOtherPaymentForm"));
	    	u.addStructValue("report", data);
	    	u.addIntegerValue("pcmarketUpdateDokid", id2);
	   		return new TFiscalReportUpdate(u);
	    }else{
			return new TFiscalReportInsert(data);
	    }
	 }catch (Throwable t) {	
	   throw new ESqlDbException(t.getMessage(), t);	
	 } finally{
		 if(resource != null)
			resource.release(); 
	 }
 }
 
 /** 
  * Tworzy liste zawierającą id dokumentów rozliczenia kasjera na podstawie danych rozliczenia   
  * @param data dane rozliczenia kasjera
  * @param resource
  * @return lista id dokumentów 
  */
 List<Integer> searchForShiftClearing(UdrStruct data, ISqlDbResource resource) throws ESqlDbException {
   	 ArrayList<Integer> records=new ArrayList<>();
   	 String extId=UdrGetter.getFieldAsString(data, "ExternalId").trim();
   	 if(extId.length() > 0){
   		 try {
			String [] temp=extId.split(";");
			for(String s: temp) {
				records.add(Integer.parseInt(s));
			}
			// Fewer than three numbers cannot hold the base id and both offsets, so the format is
			// rejected before the offsets are applied.
			if(records.size() < 3) {
				throw new ESqlDbException("Nierozpoznany format externalid [" + extId + "]");
			}
			// The second and third ids are stored as offsets from the first and become absolute
			// here, e.g. "100;1;2" gives [100, 101, 102]; any values after the third are kept
			// unchanged.
			records.set(1, records.get(0) + records.get(1));
			records.set(2, records.get(0) + records.get(2));
			return records;
		 } catch (NumberFormatException e) {
			throw new ESqlDbException("Błąd przy dekodowaniu externalid [" + extId + "]",e);
		 }
   	 }else{
   		try{
   	   		int docid=0;
   	   		int forUserDokid=0;
   	   		int forSystemDokid=0;
   	   		int forOdbioryDokid=0;
   	   		int forWplatyDokid=0;
   	   		int forWyplatyDokid=0;
   	   		int forZwrotyDokid=0;
   	   		int forBankDokid=0;
   	   		// Without an external id, documents are looked up under the printer number set for
   	   		// this data source rather than a number taken from the clearing data.
   	   		int externalId=locPrinterNumber;
   	   		int systemNumber=data.getFieldIntegerValue("CCSysId");
   	   		IDateTime ti= TDateTimeFactory.createDateTime(data.getFieldDateValue("Creation"));
   	   		docid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearing), externalId, ti, systemNumber, resource, false);
   	   		if(docid > 0){
   	   			forUserDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingUser), externalId, ti, systemNumber, resource, false);
   	   		}
   	   		if(forUserDokid > 0){
	   	   		forSystemDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingSystem), externalId, ti, systemNumber, resource, false);
	   	   	}
   	   		// The three main clearing ids are added only together, and only when the whole chain
   	   		// (clearing, then user, then system) was found; if any is missing, none of the three
   	   		// is added.
   	   		if(forSystemDokid > 0){
   	   			records.add(docid);
   	   			records.add(forUserDokid);
   	   			records.add(forSystemDokid);
   	   		}
   	   		if(docid > 0){
   	   			forOdbioryDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingOdbiory), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		if(docid > 0){
   	   			forWplatyDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWplaty), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		if(docid > 0){
   	   			forWyplatyDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingWyplaty), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		if(docid > 0){
   	   			forZwrotyDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingZwroty), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		if(docid > 0){
   	   			forBankDokid=TPcmTekstDok.getDokidFromParam(toMarker(LinkTypeDbToDb.CashierClearingBank), externalId, ti, systemNumber, resource, false); 
   	   		}
   	   		// These five ids are always appended, as 0 when not found or when the main clearing
   	   		// was not found, so their positions in the list stay fixed after the optional first
   	   		// three.
   	   		records.add(forOdbioryDokid);
   	   		records.add(forWplatyDokid);
   	   		records.add(forWyplatyDokid);
   	   		records.add(forZwrotyDokid);
   	   		records.add(forBankDokid);
   		}catch (Throwable t) {	
		 	 throw new ESqlDbException(t.getMessage(), t);
	    }
	 }   
   	 return records;
 }
 
}
