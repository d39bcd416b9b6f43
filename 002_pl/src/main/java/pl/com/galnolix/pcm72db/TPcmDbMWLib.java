/*
 * Turns incoming correction and internal-order data into stored documents, and reads outgoing
 * issue documents back as structured rows. docKorektaZWydaniaWrite and
 * docZamowienieWewnetrzneWrite each start a transaction on dbRes. Each builds position structs and
 * sums them per VAT rate and per document, writes the header, positions, breakdown and links, then
 * commits. On any exception they roll back, and in every case they release dbRes in finally.
 * mwReadIterator reads rows of type-6 documents for one store, changed since the time stored by
 * setLastUpdateTime. TMWVerticalConverter then folds the joined rows of each DokId into one
 * struct, with its positions, lots and texts. The class holds no mutable state; only the two query
 * strings are shared.
 */
package pl.com.galnolix.pcm72db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Static helpers only; every method receives the ISqlDbResource it works on, so callers control
 * which connection and transaction the work joins.
 */
public class TPcmDbMWLib {

	/**
	 * Builds an unsaved PrtMag record for a new lot and leaves storing to the caller. Its PMId is
	 * the current maximum from wczytajMaxPmId for the towid, plus one. Because nothing is reserved
	 * until store is called, building two records for the same towid before storing either yields
	 * the same id.
	 */
	private static Pcm72PrtMag przygotujNowaPartie(ISqlDbResource dbRes, Pcm72Dok newDok, int kolejnosc, 
											int dokIdContrahent, int towid, String nrPartii, INumber ilosc, int stawka, INumber cenaZak ) 
		throws Exception {
		
		Pcm72PrtMag nowaPartia;
		int nowyIdPartii;
		
		nowaPartia = new Pcm72PrtMag();
		// Example: if wczytajMaxPmId returns 41 for this towid, the new record gets PMId 42.
		nowyIdPartii = (Pcm72PrtMag.wczytajMaxPmId(dbRes, towid, false))+1;
		
		
		nowaPartia.setTowId(towid);
		nowaPartia.setDataWazn(null);
		nowaPartia.setCenaZak(cenaZak);
		nowaPartia.setData(newDok.getData());
		nowaPartia.setDostarczono(ilosc);
		// Dostarczono and Pozostalo both start at the given quantity, so a new record begins with
		// its whole quantity remaining; a negative quantity is stored as negative in both.
		nowaPartia.setPozostalo(ilosc);
		nowaPartia.setNrDostawy(newDok.getNrDok());
		nowaPartia.setNrPartii(nrPartii);
		nowaPartia.setStatus(1);
		nowaPartia.setPMId(nowyIdPartii);
		nowaPartia.setStawka(stawka);
		nowaPartia.setKolejnyWDniu(newDok.getKolejnyWDniu());
		nowaPartia.setMagId(newDok.getMagid());
		// The caller passes -1 when the source document has no DokKontr record, so only a positive
		// id sets KontrId; otherwise KontrId is left as the record's default.
		if(dokIdContrahent>0){
			nowaPartia.setKontrId(dokIdContrahent);
		}
		return nowaPartia;
	}
	
	
	/**
	 * Writes allocation rows for one position when no per-lot data is used. A negative idPartii
	 * first creates and stores a new PrtMag record and a znaczenie 1 row with null day and
	 * quantity. Every call then stores a znaczenie 0 row carrying the quantity and calls
	 * naprawPozostalo for that lot. The kolejnoscDo value becomes the row's Kolejnosc, tying the
	 * rows to the position written just before.
	 */
	private static void zapiszPartie(ISqlDbResource dbRes, Pcm72Dok newDok, int kolejnoscDo, 
										int dokIdContrahent, int towid, String nrPartii, int idPartii, INumber ilosc, int stawka, INumber cenaZak ) throws Exception
	{

		try{
			Pcm72RozPrtMag rozPrtMag;
			Pcm72PrtMag nowaPartia;
			
			// The correction writer passes -1 when the position carries no PmId, which is the case
			// for items not matched to a source position.
			if( idPartii < 0 ){
				nowaPartia = new Pcm72PrtMag();
				idPartii = (Pcm72PrtMag.wczytajMaxPmId(dbRes, towid, false))+1;
				
				nowaPartia.setTowId(towid);
				nowaPartia.setDataWazn(null);
				nowaPartia.setCenaZak(cenaZak);
				nowaPartia.setData(newDok.getData());
				nowaPartia.setDostarczono(ilosc);
				nowaPartia.setPozostalo(ilosc);
				nowaPartia.setNrDostawy(newDok.getNrDok());
				nowaPartia.setNrPartii(nrPartii);
				nowaPartia.setStatus(1);
				nowaPartia.setPMId(idPartii);
				nowaPartia.setStawka(stawka);
				nowaPartia.setKolejnyWDniu(newDok.getKolejnyWDniu());
				nowaPartia.setMagId(newDok.getMagid());
				if(dokIdContrahent>0){
					nowaPartia.setKontrId(dokIdContrahent);
				}
				
				
				// The lot must be stored before the allocation rows, because those rows take its
				// PMId and TowId from it.
				nowaPartia.store(true, dbRes, false);
				
				//rozliczenie partii do dostawy
				rozPrtMag = new Pcm72RozPrtMag();
				// The znaczenie 1 row for a new lot has no day and no quantity; the quantity goes
				// only on the znaczenie 0 row built next.
				rozPrtMag.setDokId(newDok.getDokid());
				rozPrtMag.setDzien(null);
				rozPrtMag.setIloscPrt(null);
				rozPrtMag.setKolejnosc(kolejnoscDo);
				rozPrtMag.setPMId(nowaPartia.getPMId());
				rozPrtMag.setTowId(nowaPartia.getTowId());
				rozPrtMag.setZnaczenie(1);
				rozPrtMag.store(true, dbRes, false);
				
			}
			// This quantity-bearing row is written both for a newly created lot and for an
			// existing idPartii.
			rozPrtMag = new Pcm72RozPrtMag();
			rozPrtMag.setDokId(newDok.getDokid());
			rozPrtMag.setDzien(newDok.getData());
			rozPrtMag.setIloscPrt(ilosc);
			rozPrtMag.setKolejnosc(kolejnoscDo);
			rozPrtMag.setPMId(idPartii);
			rozPrtMag.setTowId(towid);
			rozPrtMag.setZnaczenie(0);

			rozPrtMag.store(true, dbRes, false);
			// naprawPozostalo runs only after the allocation row is stored, so it is called with
			// the lot id and towid once the new row exists.
			Pcm72PrtMag.naprawPozostalo(dbRes, idPartii, towid, false);
		} catch (Throwable e){
			// Throwable, including runtime errors, is rewrapped as a checked Exception with the
			// same message and cause; the correction writer's generic catch then rolls back and
			// rethrows it as UdrException.
			throw new Exception(e.getMessage(), e);
		}
	}
	
	/**
	 * Writes a correction of an earlier document, found through ConnectedDocumentTable. Each
	 * DocItems entry gets a position whose quantity is original minus corrected delivery quantity,
	 * priced from the matching source position or from the product, and the stock is changed.
	 * Per-rate and document totals are summed, then a type-80 header is inserted, or updated when
	 * RozbId names an earlier correction. Positions, lot allocations (when isFifoEnabled), the VAT
	 * breakdown and the dependency link follow. The result carries DocNumber and DocId; an empty
	 * DocNumber alone means no related document was found.
	 */
	public static UdrStruct docKorektaZWydaniaWrite(ISqlDbResource dbRes, IUdrIdFactory idFactory, UdrStruct docStruct, boolean isFifoEnabled, String pcmGID, IEventJournal eventJournal) throws ESqlDbException, UdrException {
		Pcm72Dok MwDok = null;
		UdrStruct parsedItem =  null;
		// Starts at 0 and is replaced only by the number stored as text code 142 of the document
		// named by RozbId. A positive value makes this call update that document instead of
		// inserting a new one.
		Integer rozbId = 0;
		boolean czyPartie = isFifoEnabled;
		java.math.BigDecimal towDkCorr = null;
		int typDokKorekta = 80;
		
		TBasicUdrStruct result = null;
		
		List<Pcm72PozDok> docRozbPozycje = null;
		INumber towItemCorr = null;
		// VAT breakdown buckets keyed by the item's Stawka value; each bucket holds Stawka, Netto,
		// Podatek, Nettodet and Podatekdet, later written with the new DokId.
		HashMap<Integer, TBasicUdrStruct> vatsum = new HashMap<Integer, TBasicUdrStruct>();
		UdrStruct tmp = null;

		
		int lp = 1;
		int TowId = 1;
		int MagId = 1;

		INumber nettoDet = TNumbersFactory.ZERO;
		INumber podatekDet = TNumbersFactory.ZERO;
		INumber netto = TNumbersFactory.ZERO;
		INumber nettoMag = TNumbersFactory.ZERO;
		INumber podatek = TNumbersFactory.ZERO;
		INumber podatekMag = TNumbersFactory.ZERO;
		
		// 0/1 flags copied from the source document; they choose the price, rounding and tax
		// formulas for every item and for the per-rate recomputation.
		int filtrZakupBrutto = 0, filtrOpcja3 = 0, filtrSpBrutto = 0, filtrPoziomCen6 = 0;
		
		UdrTable DocItemsTable = null;
		Integer relatedDocId = null;
		TBasicUdrStruct[] newParsedItems = null;
		// Source positions keyed "towid:n", where n is the 1-based order in which they were read;
		// getConnectedPozDokRozb searches this map.
		HashMap<String, UdrStruct> docPozDok = new HashMap<String, UdrStruct>();
		// One source position per TowId; when a product occurs on several positions, the last one
		// read wins and serves as the fallback match.
		HashMap<Integer, UdrStruct> docPozDokWgTowId = new HashMap<Integer, UdrStruct>();
		UdrClosableIterator pozDokIterator = null;
		INumber newRetailPrice = null;
		UdrStruct item = null;
		try {
					
			
			//odczyt id dokumentu, do którego odnosi sie dokument korekty
			if (docStruct.hasField("ConnectedDocumentTable")) {
				UdrTable table1 = docStruct.getFieldTableValue("ConnectedDocumentTable");
				try {
					// Only the first ConnectedDocumentTable element is used. Any failure, such as
					// an empty table or a non-numeric DocId, is swallowed and leaves relatedDocId
					// null, which ends the call at the next check.
					relatedDocId = TPcmZaleznosc.readPoprzedniDokId(Integer.parseInt(((UdrStruct) table1.getValue(0)).getFieldStringValue("DocId")), dbRes, false);
				} catch (Throwable th) { }
			}
			
			 // This early return happens before any transaction starts; the finally block still
			 // releases dbRes, and the result carries an empty DocNumber and no DocId.
			 if( relatedDocId == null ){
				TBasicUdrStruct result1 = new TBasicUdrStruct();
				result1.addStringValue("DocNumber", "");
				return result1;
			}
			
			// Every write from here to the commit shares this transaction; any exception below
			// rolls all of them back in the catch blocks.
			locStartTransaction(dbRes);
			
			//wczytanie dokumntu powiazanego z dokuemntem korekty
			MwDok = Pcm72Dok.selectDok(relatedDocId, dbRes, false);
						
			if(docStruct.hasField("RozbId")){
				// Reads text code 142 of the RozbId document and parses it as an Integer;
				// non-numeric text throws NumberFormatException, which leads to rollback and a
				// UdrException.
				Pcm72TekstDok rozbDok = Pcm72TekstDok.wczytaj(dbRes, Integer.parseInt(docStruct.getFieldStringValue("RozbId")), 142, false);
				if (rozbDok!=null) {rozbId = Integer.valueOf(rozbDok.getTekst()); } ; 
			}

			// The positions of that earlier correction are kept only to offset this correction's
			// stock change per TowId further down.
			if (rozbId!= null && rozbId>0){
				docRozbPozycje =  Pcm72PozDok.readAllDocumentPositions(rozbId, dbRes, false);
			}
			
			MagId = MwDok.getMagid();
			filtrPoziomCen6 = (MwDok.getPoziomCen() == 6)?1:0;
			filtrZakupBrutto = (MwDok.getCenyZakBrutto()==1)?1:0;
			filtrSpBrutto = (MwDok.getCenySpBrutto() == 1)?1:0;
			filtrOpcja3 = (MwDok.getOpcja3() == 1)?1 : 0;
			
			//generowanie listy pozycji dok
			
			docPozDok = new HashMap<String, UdrStruct>();
			
			int DocTyp = MwDok.getTypDok();
			// Reads every position of the source document; each gets a merged copy carrying
			// kolejnoscNowa alongside its original fields.
			pozDokIterator = TPcmPozDok.readPozDok(MwDok.getDokid(), dbRes, false);
			Integer nrItem = 1;
			while (pozDokIterator.next()) {
				UdrStruct singleItem = pozDokIterator.getCurrentValue();

				docPozDokWgTowId.put(singleItem.getFieldIntegerValue("TowId"), singleItem);
				
				TBasicUdrStruct updatedStruct = new TBasicUdrStruct();
				// kolejnoscNowa is the 1-based read order; for example, the third position read,
				// with towid 17, is stored under key "17:3" with kolejnoscNowa 3.
				updatedStruct.addIntegerValue("kolejnoscNowa", nrItem);
				UdrStruct mergedStruct = UdrFactory.combineUdrStruct(updatedStruct, singleItem);
								
				docPozDok.put( String.valueOf(mergedStruct.getFieldIntegerValue("towid")) + ":" + String.valueOf(nrItem) , mergedStruct );
				
				nrItem++;
			}
			// The iterator is closed only on the normal path; an exception while iterating goes
			// straight to the rollback.
			pozDokIterator.close();
			//end: generowanie listy pozycji dok
						
			DocItemsTable = docStruct.getFieldTableValue("DocItems");
			// One slot per DocItems entry; the second loop indexes the same array after the header
			// Id is known, so both loops must see the same count.
			newParsedItems = new TBasicUdrStruct[DocItemsTable.getCount()]; 
		
			for (int j = 0; j < DocItemsTable.getCount(); j++) {
				item = (UdrStruct) DocItemsTable.getValue(j);				
				
				// ExternalId must hold a numeric product id; otherwise parseInt throws, and the
				// whole correction rolls back.
				TowId = Integer.parseInt(item.getFieldStringValue("ExternalId"));
			
				UdrStruct currentTowar = TPcmTowar.readTowarRecordByTowid(TowId, dbRes, false);
				
				TBasicUdrStruct newParsedItem = new TBasicUdrStruct();
				
				newParsedItem.addIntegerValue("TypPoz", 4);
				newParsedItem.addIntegerValue("Kolejnosc", lp);
				if (item.hasField("Ordinal") && item.getFieldObjectValue("Ordinal") != null)
					newParsedItem.addIntegerValue("NrPozycji", item.getFieldIntegerValue("Ordinal"));
				else
					newParsedItem.addIntegerValue("NrPozycji", lp);
				newParsedItem.addIntegerValue("TowId", TowId);

				newParsedItem.addIntegerValue("TypTowaru", currentTowar.getFieldIntegerValue("TypTowaru"));
				newParsedItem.addIntegerValue("Stawka", currentTowar.getFieldIntegerValue("Stawka"));


				// Quantity change is original minus corrected delivery quantity: original 10 and
				// corrected 7 give 3; original 10 and corrected 12 give -2.
				towDkCorr = item.getFieldBigDecimalValue("originaldeliveryquantity").add(item.getFieldBigDecimalValue("correcteddeliveryquantity").negate());

				
				towItemCorr = TNumbersFactory.createNumber(towDkCorr); 

				
				tmp = TPcmTowar.towarMag(TowId, MagId, dbRes, false);		
				INumber CenaMag;
				// Warehouse price comes from the product's record for this MagId when one exists,
				// otherwise from the product's CenaEw.
				if (tmp != null){
					CenaMag = TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("cenaMag"));
				}
				else {
					CenaMag = TNumbersFactory.createNumber(currentTowar.getFieldBigDecimalValue("CenaEw"));
				}
				newParsedItem.addBigDecimalValue("CenaMag", CenaMag.asBigDecimal());
		
				// -1 used throughout to flip signs, so a positive reduction quantity produces
				// negative values on the correction.
				INumber counterMinus1 = TNumbersFactory.ONE.negate();
				// A positive or zero change is stored as IloscMinus (3 gives IloscMinus 3); a
				// negative one is stored negated as IloscPlus (-2 gives IloscPlus 2).
				if(towItemCorr.compareTo(TNumbersFactory.ZERO)>=0){
					INumber temp = towItemCorr; 
					newParsedItem.addBigDecimalValue("IloscMinus", temp.asBigDecimal());
				}else{
					INumber temp = towItemCorr.negate();
					newParsedItem.addBigDecimalValue("IloscPlus", temp.asBigDecimal());
				}	
							
				INumber newCenaPoRab, newRabatProc, newWartosc;
				INumber cena;
				
				if(docPozDokWgTowId.containsKey(TowId)){
					// Matching order: a position found through connectedItemIndex or through the
					// item's ordinal lp, else the last source position with the same TowId.
					parsedItem = getConnectedPozDokRozb(item, docPozDok, lp, TowId);
					if (parsedItem == null) parsedItem = docPozDokWgTowId.get(TowId);

					cena = TNumbersFactory.createNumber(parsedItem.getFieldBigDecimalValue("CenaDet"));
					INumber newCenaDomyslna = TNumbersFactory.createNumber(parsedItem.getFieldBigDecimalValue("CenaDomyslna"));
					INumber newCenaPrzedRab = TNumbersFactory.createNumber(parsedItem.getFieldBigDecimalValue("CenaPrzedRab"));
					newCenaPoRab = TNumbersFactory.createNumber(parsedItem.getFieldBigDecimalValue("CenaPoRab"));
					newRabatProc = TNumbersFactory.createNumber(parsedItem.getFieldBigDecimalValue("RabatProc"));
					Integer newMetoda = parsedItem.getFieldIntegerValue("Metoda");

					// Example: CenaPoRab 5.00 and a change of 3 give 5.00 × 3 × -1 = -15.00.
					newWartosc = newCenaPoRab.multiply(towItemCorr.multiply(counterMinus1));

					INumber iloscMinus = TNumbersFactory.ZERO;
					if (newParsedItem.hasField("IloscMinus"))
						iloscMinus = TNumbersFactory.createNumber(newParsedItem.getFieldBigDecimalValue("IloscMinus"));
					// When the reduction equals the source IloscPlus, the source Wartosc is
					// negated instead: source IloscPlus 3 with Wartosc 14.99 gives -14.99 rather
					// than a recomputed product. For an increase, iloscMinus stays zero, so this
					// branch applies only if the source IloscPlus is zero.
					if(iloscMinus.compareTo(TNumbersFactory.createNumber(parsedItem.getFieldBigDecimalValue("IloscPlus")))== 0) {
						newWartosc = TNumbersFactory.createNumber(parsedItem.getFieldBigDecimalValue("Wartosc")).multiply(counterMinus1);
					} 

					newParsedItem.addBigDecimalValue("CenaDomyslna", newCenaDomyslna.asBigDecimal());
					newParsedItem.addBigDecimalValue("CenaPrzedRab", newCenaPrzedRab.asBigDecimal());
					newParsedItem.addBigDecimalValue("RabatProc", newRabatProc.asBigDecimal());
					newParsedItem.addBigDecimalValue("CenaPoRab", newCenaPoRab.asBigDecimal());
					newParsedItem.addIntegerValue("Metoda", newMetoda);
					newParsedItem.addBigDecimalValue("Wartosc", newWartosc.asBigDecimal());

					if (parsedItem.hasField("Pmid") && parsedItem.getFieldObjectValue("Pmid")!=null) 
						newParsedItem.addIntegerValue("Pmid", parsedItem.getFieldIntegerValue("Pmid"));
		
					if (parsedItem.hasField("Kod") && parsedItem.getFieldObjectValue("Kod")!= null) 
						newParsedItem.addStringValue("Kod", parsedItem.getFieldStringValue("Kod"));

					//informacje i badaniu istnienia pozycji dokumentu ze sprzedaży					
					newParsedItem.addIntegerValue("MwDokId", parsedItem.getFieldIntegerValue("dokid"));
					// MwDokId, MwPozKolejnosc and MwPozTowId mark the item as linked to a source
					// position; the presence of MwDokId later selects the per-lot handling.
					newParsedItem.addIntegerValue("MwPozKolejnosc", parsedItem.getFieldIntegerValue("kolejnosc"));
					newParsedItem.addIntegerValue("MwPozTowId", parsedItem.getFieldIntegerValue("towId"));					
				
				}
				else { 
					// No source position has this product, so prices, Metoda and Kod come from the
					// product record and the item data instead.
					cena = TNumbersFactory.createNumber(currentTowar.getFieldBigDecimalValue("CenaDet"));
					newParsedItem.addBigDecimalValue("RabatProc", TNumbersFactory.ZERO.asBigDecimal());

					//(Metoda ustal przy okazji Cena Przyjeta)
					Integer Metoda = 1;
					INumber przyjetaCena = TNumbersFactory.ZERO;
					// Metoda and price by source type. Type 5 uses the corrected purchase price,
					// then the purchase price, then the product price for the level. Type 6 below
					// level 5 uses retailpricenetto, then the product price. Price level 6 uses
					// CenaEw and keeps Metoda 1. Any other case uses CenaDet with Metoda 3.
					if (DocTyp == 5) { 
						Metoda = 3;
						if (!TNumbersFactory.createNumber(item.getFieldBigDecimalValue("correctedpurchasepricenetto")).isZero())
							przyjetaCena = TNumbersFactory.createNumber(item.getFieldBigDecimalValue("correctedpurchasepricenetto"));
						else if (!TNumbersFactory.createNumber(item.getFieldBigDecimalValue("purchasepricenetto")).isZero())
							przyjetaCena = TNumbersFactory.createNumber(item.getFieldBigDecimalValue("purchasepricenetto"));
						else 
							przyjetaCena = getPriceFromProduct(MwDok.getPoziomCen(), currentTowar);
					} else	if (DocTyp == 6 && MwDok.getPoziomCen()< 5) {
						Metoda = 3;	
						if (!TNumbersFactory.createNumber(item.getFieldBigDecimalValue("retailpricenetto")).isZero())					
							przyjetaCena = TNumbersFactory.createNumber(item.getFieldBigDecimalValue("retailpricenetto"));
						else 
							przyjetaCena = getPriceFromProduct(MwDok.getPoziomCen(), currentTowar);
					} else if (filtrPoziomCen6 != 0) {
						przyjetaCena = TNumbersFactory.createNumber(currentTowar.getFieldBigDecimalValue("CenaEw"));
					} else {
						Metoda = 3;
						przyjetaCena = TNumbersFactory.createNumber(currentTowar.getFieldBigDecimalValue("CenaDet"));
					}
					newParsedItem.addIntegerValue("Metoda", Metoda);
					newParsedItem.addBigDecimalValue("CenaDomyslna", przyjetaCena.asBigDecimal());
					newParsedItem.addBigDecimalValue("CenaPrzedRab", przyjetaCena.asBigDecimal());
					newParsedItem.addBigDecimalValue("CenaPoRab", przyjetaCena.asBigDecimal());
					// Value is price × change × -1; price 4.00 and a change of 2 give -8.00, not
					// rounded here.
					newParsedItem.addBigDecimalValue("Wartosc", przyjetaCena.asBigDecimal().multiply(towItemCorr.asBigDecimal().multiply(counterMinus1.asBigDecimal())));
					
					
					newParsedItem.addStringValue("Kod", Pcm72Towar.wczytaj(dbRes, TowId, false, false).getKod() );
										
					// PmId stays null, so the lot step later passes -1 to zapiszPartie and a new
					// lot record is created for this item.
					newParsedItem.addIntegerValue("PmId", null);
				}				
				
				newParsedItem.addBigDecimalValue("CenaDet", cena.asBigDecimal());

				newParsedItems[j] = newParsedItem;
					
				// The price level is written after the struct is already in the array; the array
				// holds the same struct, so it still receives the field.
				if (filtrPoziomCen6 != 0) 
					newParsedItem.addIntegerValue("PoziomCen", 6);
				else
					newParsedItem.addIntegerValue("PoziomCen", 1);
		
													
				//sumowanie na poziomie dokumentu
				INumber stawkaUI = TNumbersFactory.createNumber(newParsedItem.getFieldIntegerValue("Stawka").intValue());
				// Stawka holds the rate in ten-thousandths: 2300 × 0.0001 gives 0.23.
				INumber stawkaI = stawkaUI.multiply(TNumbersFactory.createNumber(0.0001));
				java.math.BigDecimal stawkaF = stawkaI.asBigDecimal();

				newRetailPrice = TNumbersFactory.createNumber(newParsedItem.getFieldBigDecimalValue("CenaPorab"));
				
				INumber podatek2;
				INumber netto2;
				// Metoda 1 negates and rounds the unit price and multiplies by the change.
				// Example: price 10.00, rate 0.23, change 3 give netto2 -30.00 and podatek2
				// round(-2.30) × 3 = -6.90. Other methods take netto2 from Wartosc and podatek2 as
				// rate × Wartosc, unrounded.
				switch (newParsedItem.getFieldIntegerValue("metoda")) {
				case 1:
					newRetailPrice = newRetailPrice.multiply(counterMinus1).round(2);
					netto2 = towItemCorr.multiply(newRetailPrice.round(2)).round(2);
					podatek2 = newRetailPrice.round(2).multiply(stawkaI).round(2).multiply(towItemCorr).round(2);
					break;
				default:
					netto2 = TNumbersFactory.createNumber(newParsedItem.getFieldBigDecimalValue("Wartosc"));
					podatek2 = TNumbersFactory.createNumber(stawkaI.multiply(netto2));
					break;
				}

				// wartosci w cenach detalicznych dla pozycji
				INumber nettoDetPoz;
				INumber podatekDetPoz;

				// Four ways to get retail values, chosen by Opcja3 and CenySpBrutto. With both
				// flags set, the gross line is round(cena × (1 + rate), 2) × -1 × change, and net
				// is split from it. Example: cena 10, rate 0.23, change 3 give -36.90 gross,
				// -30.00 net and -6.90 tax.
				if (filtrOpcja3 != 0) {
					if (filtrSpBrutto != 0) {
						INumber nett = cena.multiply(stawkaI.add(TNumbersFactory.ONE));
						INumber nettoRoundTmp = nett.round(2).multiply(counterMinus1);
						INumber podatekTmp2 = nettoRoundTmp.multiply(towItemCorr);
						INumber podatekRoundTmp2 = podatekTmp2.round(2);
			
						nett = bruttoDoNeto(stawkaI, podatekRoundTmp2);
						podatekDetPoz = podatekRoundTmp2.subtract(nett);
						
						nettoDetPoz = TNumbersFactory.createNumber(nett);
					} else {
						// Net from rounded price × change × -1; tax is left unrounded here because
						// it is recomputed per rate from summed net after the loop.
						nettoDetPoz = towItemCorr.multiply(cena.round(2)).multiply(counterMinus1).round(2);
						podatekDetPoz = TNumbersFactory.createNumber(nettoDetPoz.multiply(stawkaI));
					}
				} else {
					if (filtrSpBrutto != 0) {
						// Gross unit price rounded and negated (cena 10, rate 0.23 gives -12.30);
						// gross line -36.90; podatekZBrutto gives -2.30 per unit, so tax is -6.90
						// and net is -36.90 + 6.90 = -30.00.
						INumber round = cena.multiply(stawkaI.add(TNumbersFactory.ONE)).round(2).multiply(counterMinus1);
						INumber nettoRoundTmp = round.multiply(towItemCorr).round(2);					
						INumber podatek2r = podatekZBrutto(stawkaI, round);
						INumber podatekRoundTmp2 = podatek2r.multiply(towItemCorr).round(2);
						
						nettoDetPoz = nettoRoundTmp.subtract(podatekRoundTmp2);
						podatekDetPoz = podatekRoundTmp2;
						
					} else {
						// Plain net prices: unit tax is rounded first and then multiplied by the
						// change, so per-unit rounding is kept in the line tax.
						INumber round = cena.round(2).multiply(counterMinus1);
						nettoDetPoz = towItemCorr.multiply(round).round(2);
						podatekDetPoz = round.multiply(stawkaI).round(2).multiply(towItemCorr).round(2);
					}
						
				}
						
				
				// Warehouse values use CenaMag rounded to 2 places: CenaMag 8.00 and a change of 3
				// give -24.00 net, then -5.52 tax at 2300.
				java.math.BigDecimal nettoMagPoz = towItemCorr.multiply(CenaMag.round(2)).multiply(counterMinus1).round(2).asBigDecimal();
				java.math.BigDecimal podatekMagPoz = TNumbersFactory.createNumber(nettoMagPoz.multiply(stawkaF)).round(2).asBigDecimal();

				// Document-level accumulators; the retail and purchase tax totals may be replaced
				// after the loop by the per-rate recomputation.
				podatekDet = podatekDet.add(TNumbersFactory.createNumber(podatekDetPoz));
				nettoDet = nettoDet.add(TNumbersFactory.createNumber(nettoDetPoz));
				nettoMag = nettoMag.add(TNumbersFactory.createNumber(nettoMagPoz));
				podatekMag = podatekMag.add(TNumbersFactory.createNumber(podatekMagPoz));
				netto = netto.add(netto2.round(2));
				podatek = podatek.add(podatek2);
				
				// The first item with a given Stawka creates the bucket; later items add their
				// netto, tax, retail net and retail tax to it.
				if (vatsum.containsKey(newParsedItem.getFieldIntegerValue("Stawka"))) {
					TBasicUdrStruct parsedStruct = vatsum.get(newParsedItem.getFieldIntegerValue("Stawka"));
					
					parsedStruct.addBigDecimalValue("Netto",
							parsedStruct.getFieldBigDecimalValue("Netto").add(netto2.round(2).asBigDecimal()));
					// This summed Podatek is overwritten by the per-rate recomputation when
					// purchase prices are net.
					parsedStruct.addBigDecimalValue("Podatek", parsedStruct.getFieldBigDecimalValue("Podatek").add(podatek2.asBigDecimal()));
					parsedStruct.addBigDecimalValue("Nettodet", parsedStruct.getFieldBigDecimalValue("Nettodet").add(nettoDetPoz.asBigDecimal()));
					parsedStruct.addBigDecimalValue("Podatekdet",parsedStruct.getFieldBigDecimalValue("Podatekdet").add(podatekDetPoz.asBigDecimal()));
				} else {
					TBasicUdrStruct point = new TBasicUdrStruct();
					
					point.addIntegerValue("Stawka", newParsedItem.getFieldIntegerValue("Stawka"));
					point.addBigDecimalValue("Netto", netto2.round(2).asBigDecimal());
					point.addBigDecimalValue("Podatek", podatek2.asBigDecimal());
					point.addBigDecimalValue("Nettodet", nettoDetPoz.asBigDecimal());
					point.addBigDecimalValue("Podatekdet", podatekDetPoz.asBigDecimal());

					vatsum.put(newParsedItem.getFieldIntegerValue("Stawka"), point);
				}
				
				//koniec: sumowanie na poziomie dokumentu

				// Blok wczytywania partii 
				
				if (item.hasField("LotInfo") && item.getFieldTableValue("LotInfo")!= null)
					newParsedItem.addTableValue("LotInfo", item.getFieldTableValue("LotInfo"));
				
				
				// Starts as the correction change. Each earlier-correction position with the same
				// TowId recomputes it as change + (IloscPlus - IloscMinus), so only the last such
				// position counts. Example: change 3 and an earlier position with IloscMinus 3
				// give 0.
				INumber towItemQueue = towItemCorr; 
				if (docRozbPozycje != null) {					
					for (int iRozb = 0; iRozb < docRozbPozycje.size(); iRozb++) {
						if (docRozbPozycje.get(iRozb).getTowId() == TowId) {
							towItemQueue = towItemCorr.add(docRozbPozycje.get(iRozb).getIloscPlus().subtract(docRozbPozycje.get(iRozb).getIloscMinus()));
						}
					}	
				}
				
				// Stock is changed by the offset quantity at the item's CenaPoRab, inside the open
				// transaction.
				TPcmTowar.zmienStanMagazynowy(TowId, MagId, 
											towItemQueue, 
											TNumbersFactory.createNumber(newParsedItem.getFieldBigDecimalValue("CenaPoRab")), 
											1, 
											dbRes);

				lp++;
			}
			
			//wygeneruj numer dok
			Pcm72Dok newDok = new Pcm72Dok(pcmGID);
			// The new header copies the source's price level, option flags and gross-retail flag,
			// so its stored totals follow the same rules used above.
			newDok.setPoziomCen(MwDok.getPoziomCen());
			newDok.setOpcja1(MwDok.getOpcja1());
			newDok.setOpcja3(MwDok.getOpcja3());
			newDok.setCenySpBrutto(MwDok.getCenySpBrutto());
			newDok.setAktywny(1);
			// The user id is the one minUzid returns, not taken from the incoming data.
			newDok.setUzid(TPcmUzytkownik.minUzid(dbRes, false));
			newDok.setTypDok(typDokKorekta);
			
			// Format and both counters are read for the correction type and warehouse; the number
			// is built with the current time and position 0, while the document date comes from
			// CreationDateTime.
			UdrStruct t3 = TPcmNumDok.readFormatAndCounter(dbRes,typDokKorekta,MagId,true,true);
			String format = t3.getFieldStringValue("format"); 
			int counter = t3.getFieldIntegerValue("counter");
			int countermag = t3.getFieldIntegerValue("countermag");

			IDocumentNumberFormatData dnfd = TDocumentNumberFormatter.createDocumentFormatData();
			dnfd.setDocumentCounter(counter);
			dnfd.setDocumentCounterByMag(countermag);
			dnfd.setDocumentDate(TDateTimeFactory.createDateTime());
			dnfd.setPosNumber(0);
			
			String newNrDok = TDocumentNumberFormatter.createDocumentNumber(format,dnfd);
			
			newDok.setNrDok(newNrDok);
			
			newDok.setMagid(MagId);
			newDok.setData(TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("CreationDateTime")));

			INumber sumaPodatekDok = TNumbersFactory.ZERO;
			INumber sumaPodatekDetDok = TNumbersFactory.ZERO;

			// For each rate above zero, tax is recomputed from the bucket's summed net (Netto
			// -30.00 at 2300 gives -6.90) and replaces the summed item taxes. Rates at or below
			// zero keep their summed values and are left out of the sums, so the replaced document
			// tax covers positive rates only.
			for (Map.Entry<Integer, TBasicUdrStruct> singleEntry : vatsum.entrySet()) {
				Integer nrVAT = singleEntry.getKey();
				TBasicUdrStruct currentParseItem = singleEntry.getValue();
				
				if (nrVAT > 0) {
					INumber currentDetectedPercent = TNumbersFactory.createNumber(0.0001).multiply(TNumbersFactory.createNumber(nrVAT));
					
					if (filtrZakupBrutto == 0) {
						INumber podatekStruct = currentDetectedPercent
								.multiply(TNumbersFactory.createNumber(currentParseItem.getFieldBigDecimalValue("Netto")))
								.round(2);
						sumaPodatekDok = sumaPodatekDok.add(podatekStruct);
						currentParseItem.addBigDecimalValue("Podatek", podatekStruct.asBigDecimal());
					}
					
					// Retail tax is recomputed the same way only for Opcja3 with net retail
					// prices, the one variant whose item retail tax was left unrounded.
					if (filtrOpcja3 != 0 && filtrSpBrutto == 0) {
						INumber podatekDetStruct = currentDetectedPercent
								.multiply(TNumbersFactory
								.createNumber(currentParseItem.getFieldBigDecimalValue("NettoDet")))
								.round(2);
						sumaPodatekDetDok = sumaPodatekDetDok.add(podatekDetStruct);
						currentParseItem.addBigDecimalValue("PodatekDet", podatekDetStruct.asBigDecimal());
					}
				}
			}
						
			if (filtrZakupBrutto==0)
				podatek = TNumbersFactory.createNumber(sumaPodatekDok);
			if (filtrOpcja3!=0 && filtrSpBrutto==0) 
				podatekDet = TNumbersFactory.createNumber(sumaPodatekDetDok);
			
			newDok.setNetto(netto.round(2));			
			newDok.setPodatek(podatek.round(2));			
			// Razem is rounded net plus tax, where tax is either the summed item taxes or the
			// per-rate recomputation.
			newDok.setRazem(netto.add(podatek).round(2));			
			newDok.setNettoMag(nettoMag.round(2));			
			newDok.setPodatekMag(podatekMag.round(2));			
			newDok.setNettoDet(nettoDet.round(2));			
			newDok.setPodatekDet(podatekDet.round(2));


			// A positive rozbId reuses that document id and updates it; otherwise insert assigns
			// the id that getDokid returns next.
			if (rozbId!=null && rozbId >0){
				newDok.setDokid(rozbId);
				newDok.update(dbRes, false, eventJournal);
			} else {
				newDok.insert(dbRes, false, eventJournal);
			}
			int Id = newDok.getDokid();

			int nrContractor = -1;
			// The contractor is copied from the source document; with no DokKontr record
			// nrContractor stays -1, and new lots then get no contractor.
			UdrStruct dipos3 = TPcmDokKontr.readDokKontrRecordByDokId(MwDok.getDokid(), dbRes, false);
			if (dipos3!=null) {
				nrContractor = dipos3.getFieldIntegerValue("KontrId");					
				TPcmDokKontr.writeDokKontr(Id, nrContractor, dbRes, false);
			}

			// The description is stored only when non-empty, as text code 17 of the new document.
			if(docStruct.hasField("Description") && docStruct.getFieldStringValue("Description")!= null && docStruct.getFieldStringValue("Description").length()>0){
				TPcmTekstDok.writeTekstDok(Id,17, docStruct.getFieldStringValue("Description"), dbRes, false);
			}
			
			result = new TBasicUdrStruct();
			result.addStringValue("DocNumber", newNrDok);
			result.addStringValue("DocId", Integer.toString(Id));
			IDateTime docDate = TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("CreationDateTime"));
			
			// Runs only when no earlier correction was resolved but RozbId was given. The new
			// document gets code 28 text "NrDok z yyyy-MM-dd" built from CreationDateTime, and
			// code 142 text holding the RozbId id; the RozbId document gets code 142 text holding
			// the new id, linking the two both ways.
			if ((rozbId==null || rozbId==0) && docStruct.hasField("RozbId")){
				Pcm72Dok dokRozb = Pcm72Dok.selectDok(Integer.parseInt(docStruct.getFieldStringValue("RozbId")), dbRes, false);
				TPcmTekstDok.writeTekstDok(Id, 28, dokRozb.getNrDok() + " z " + docDate.toStringFormatted("yyyy-MM-dd"), dbRes, false);
				TPcmTekstDok.writeTekstDok(Id, 142, dokRozb.getDokid().toString() , dbRes, false);
				TPcmTekstDok.writeTekstDok(dokRozb.getDokid(), 142, String.valueOf(Id) , dbRes, false);
			}
			
			for (int j = 0; j < DocItemsTable.getCount(); j++) {
				// Positions can be written only now, because DokId is known only after the header
				// insert or update.
				newParsedItems[j].addIntegerValue("DokId", Id);
				
				TPcmPozDok.writePozDok(newParsedItems[j], dbRes, "", false, eventJournal);

				// partie
				if (czyPartie) {
					int towIdLoc;
					 
					boolean czyInfoLot = false;
					Integer mwDokIdIn = null;
					Integer mwKolejnoscindex = null;
					Integer mwTowid = null;
					UdrTable lotInfo = null;
					
					// Lot data for this position: kolejnoscLoc ties each allocation row to the
					// position just written.
					towIdLoc = newParsedItems[j].getFieldIntegerValue("TowId");
					int stawkaLoc = newParsedItems[j].getFieldIntegerValue("Stawka");
					int kolejnoscLoc = newParsedItems[j].getFieldIntegerValue("Kolejnosc");
					
					// Only linked items can take the per-lot path. A LotInfo table with two or
					// more entries selects it; an unlinked item, or one with zero or one entry,
					// uses the single-allocation path below.
					if(newParsedItems[j].hasField("MwDokId")){
						mwDokIdIn = newParsedItems[j].getFieldIntegerValue("MwDokId");
						mwKolejnoscindex = newParsedItems[j].getFieldIntegerValue("MwPozKolejnosc");
						mwTowid = newParsedItems[j].getFieldIntegerValue("towId");	
						
						//info lotowe od razu mozemy skorygowac razem z pozycja.
						if (newParsedItems[j].hasField("LotInfo") && newParsedItems[j].getFieldTableValue("LotInfo")!= null) {
							lotInfo = newParsedItems[j].getFieldTableValue("LotInfo"); 

							if (lotInfo.getCount() > 1)
								czyInfoLot = true;
						}
					}//end: info lotowe
					
						
					if(czyInfoLot){
						
						// Lot ids already allocated to the source position; the first search is
						// restricted to these.
						ArrayList docRozbPrt = Pcm72RozPrtMag.wczytajPMiDWgRozliczenia(dbRes, mwDokIdIn, mwKolejnoscindex, mwTowid, false);
					
						for (int ii = 0; ii < lotInfo.getCount(); ii++) {
							UdrStruct lotInfoStr = (UdrStruct) lotInfo.getValue(ii);
							
							INumber ilosc =  TNumbersFactory.createNumber(lotInfoStr.getFieldBigDecimalValue("quantity"));
							// Lot quantities are negated: a lot entry of 2 yields -2 on the
							// correction, and an entry of -1 yields 1.
							ilosc = ilosc.negate();
							
							
							// Zero-quantity entries write nothing.
							if(!ilosc.isZero()){							
							
								boolean nrPartiiFilter = false;
								boolean seriaFilter = false;
								boolean opis1Filter = false;							
								boolean opis2Filter = false;
								boolean opis3Filter = false;
								boolean opis4Filter = false;
								
								String nrPartii = null;
								String seria = null;
								String opis1 = null;							
								String opis2 = null;
								String opis3 = null;
								String opis4 = null;
								
								INumber cenaZakLot = TNumbersFactory.createNumber(lotInfoStr.getFieldBigDecimalValue("lotpurchaseprice"));
								Date expireDate = null;
								
								if(lotInfoStr.getFieldDateValue("expiredate")!=null)
									expireDate = lotInfoStr.getFieldDateValue("expiredate");
								
								if(lotInfoStr.getFieldStringValue("lotnr")!=null)
									nrPartii = lotInfoStr.getFieldStringValue("lotnr");
								
								if(lotInfoStr.hasField("productionnr") && lotInfoStr.getFieldStringValue("productionnr")!=null){
									seriaFilter = true;
									seria = lotInfoStr.getFieldStringValue("productionnr");
								}
								
								if(lotInfoStr.hasField("description1") && lotInfoStr.getFieldStringValue("description1")!=null){ 
									opis1Filter = true;
									opis1 = lotInfoStr.getFieldStringValue("description1");
								}
								
								if(lotInfoStr.hasField("description2") && lotInfoStr.getFieldStringValue("description2")!=null){ 
									opis2Filter = true;
									opis2 = lotInfoStr.getFieldStringValue("description2");
								}
								
								if(lotInfoStr.hasField("description3") && lotInfoStr.getFieldStringValue("description3")!=null){ 
									opis3Filter = true;
									opis3 = lotInfoStr.getFieldStringValue("description3");
								}
								
								if(lotInfoStr.hasField("description4") && lotInfoStr.getFieldStringValue("description4")!=null){ 
									opis4Filter = true;
									opis4 = lotInfoStr.getFieldStringValue("description4");
								}
								
								// Search order: similar active lots among those allocated to the
								// source position; then, for negative quantities only, all similar
								// active lots of the product; failing both, a new lot record is
								// created.
								UdrStruct findedProduct = null;
								Integer prtMagIdFloat = null;
								Integer prtMagTowId = null;
								
								// szukanie partii wsrod partii rozliczonych z pozycja wydania
								findedProduct = szukajWPodobnychPartiach(seriaFilter, opis1Filter, opis2Filter, opis3Filter, opis4Filter, seria, opis1, opis2, opis3, opis4, Pcm72PrtMag.wczytajPodobnePartieAktywne(dbRes, towIdLoc, MagId, cenaZakLot, nrPartii, expireDate, stawkaLoc, nrPartiiFilter, seriaFilter, opis1Filter, opis2Filter, opis3Filter, opis4Filter, docRozbPrt,false));
								
								if(findedProduct!= null){
									prtMagIdFloat = findedProduct.getFieldIntegerValue("pmFoundID");
									prtMagTowId =   findedProduct.getFieldIntegerValue("pmFoundTowid");													
								}								
								
								// A match gets one znaczenie 0 allocation row with the signed
								// quantity, and updatePozostalo applies that quantity to the
								// matched lot.
								if(prtMagIdFloat!= null && prtMagTowId != null){
									Pcm72RozPrtMag rozPrtMag = przygotujRozPrtMag(prtMagIdFloat, prtMagTowId, 0, newDok.getDokid(), kolejnoscLoc,
											ilosc, Id, newDok.getData());
									rozPrtMag.store(true, dbRes, false);
									Pcm72PrtMag.updatePozostalo(dbRes, ilosc, prtMagIdFloat, prtMagTowId, false);
								} else {
									boolean creteNewRec = false;
									// A positive quantity, meaning a negative lot entry, skips the
									// wider search and goes straight to creating a new lot.
									if(ilosc.isPositive()){
										creteNewRec = true;									
									} else {
										
										// szukanie wsrod wszystkich aktywnych partii towaru
										findedProduct = szukajWPodobnychPartiach(seriaFilter, opis1Filter, opis2Filter, opis3Filter, opis4Filter, seria, opis1, opis2, opis3, opis4, 
											Pcm72PrtMag.wczytajPodobnePartieAktywne(dbRes, towIdLoc, MagId, cenaZakLot, nrPartii, expireDate, stawkaLoc, nrPartiiFilter, seriaFilter, opis1Filter, opis2Filter, opis3Filter, opis4Filter, null,false) 
											);										
										
										if(findedProduct!= null){
											prtMagIdFloat = findedProduct.getFieldIntegerValue("pmFoundID");
											prtMagTowId =  findedProduct.getFieldIntegerValue("pmFoundTowid");													
										}								
								
										if(prtMagIdFloat!= null && prtMagTowId != null){
											Pcm72RozPrtMag rozPrtMag = przygotujRozPrtMag(prtMagIdFloat, prtMagTowId, 0, newDok.getDokid(), kolejnoscLoc,
													ilosc, Id, newDok.getData());
											rozPrtMag.store(true, dbRes, false);
											Pcm72PrtMag.updatePozostalo(dbRes, ilosc, prtMagIdFloat, prtMagTowId, false);
										} else {
										
											creteNewRec = true;
										}
									}
									
									//obsluga tworzenia wpisu do PrtMag
									if(creteNewRec){
										// New lot records are made only when
										// czyProfilPartiiTowaruWOkresieOtwartym is true; otherwise
										// this lot entry leaves no allocation at all.
										if(TPcmTowar.czyProfilPartiiTowaruWOkresieOtwartym(towIdLoc, dbRes, false)){									
											Pcm72PrtMag nowaPartia;
											Pcm72RozPrtMag rozPrtMag0;										
											Pcm72RozPrtMag rozPrtMag1;
											
											// Builds the lot from the entry's lot number,
											// quantity, rate and lot purchase price, plus a
											// znaczenie 0 row with the quantity and a znaczenie 1
											// row without one.
											nowaPartia = przygotujNowaPartie(dbRes, newDok, kolejnoscLoc, nrContractor, towIdLoc, nrPartii, ilosc, stawkaLoc, cenaZakLot);
											rozPrtMag0 = przygotujRozPrtMag(nowaPartia.getPMId(), nowaPartia.getTowId(), 0,  newDok.getDokid(), kolejnoscLoc, ilosc, Id, newDok.getData());
											rozPrtMag1 = przygotujRozPrtMag(nowaPartia.getPMId(), nowaPartia.getTowId(), 1, newDok.getDokid(), kolejnoscLoc,  null, Id, newDok.getData());										
										
											ArrayList<Pcm72SzczegPrtMag> szczegListe = new ArrayList<Pcm72SzczegPrtMag>(); 
											
											// One detail row per non-null value, with type 2 for
											// productionnr and 101 to 104 for description1 to
											// description4.
											if (seria != null) szczegListe.add(przygotujSzczegPrtMag(nowaPartia.getPMId(), nowaPartia.getTowId(), 2, seria));
											if (opis1 != null) szczegListe.add(przygotujSzczegPrtMag(nowaPartia.getPMId(), nowaPartia.getTowId(), 101, opis1));
											if (opis2 != null) szczegListe.add(przygotujSzczegPrtMag(nowaPartia.getPMId(), nowaPartia.getTowId(), 102, opis2));
											if (opis3 != null) szczegListe.add(przygotujSzczegPrtMag(nowaPartia.getPMId(), nowaPartia.getTowId(), 103, opis3));
											if (opis4 != null) szczegListe.add(przygotujSzczegPrtMag(nowaPartia.getPMId(), nowaPartia.getTowId(), 104, opis4));
											
											// Lot first, then its allocation rows, then the
											// details, so every row refers to a stored PMId.
											nowaPartia.store(false,dbRes,false);
											rozPrtMag0.store(false,dbRes,false);
											rozPrtMag1.store(false,dbRes,false);
											
											for (Pcm72SzczegPrtMag singleSz : szczegListe){
												singleSz.store(false,dbRes,false);
											}										
											
										}
									}	
								}
							}
						}
					} else {
						
						// Single-allocation path, gated by the same product check as new lots;
						// nothing is written when it returns false.
						if(TPcmTowar.czyProfilPartiiTowaruWOkresieOtwartym(towIdLoc, dbRes, false)){									
							String aktuKodPrt = "";
							
							// Kod becomes the lot number passed to zapiszPartie; an empty string
							// is used when Kod is null.
							if (newParsedItems[j].getFieldObjectValue("Kod") != null )
								aktuKodPrt = newParsedItems[j].getFieldStringValue("Kod");
			
							int prtId = -1;
							// Without a stored PmId, prtId stays -1 and zapiszPartie creates a new
							// lot.
							if (newParsedItems[j].hasField("PmId") && newParsedItems[j].getFieldObjectValue("PmId")!= null)
								prtId = newParsedItems[j].getFieldIntegerValue("PmId");
							
							INumber iloscPlus = TNumbersFactory.ZERO;
							if (newParsedItems[j].hasField("IloscPlus") && newParsedItems[j].getFieldObjectValue("IloscPlus")!= null) 
								iloscPlus = TNumbersFactory.createNumber(newParsedItems[j].getFieldBigDecimalValue("IloscPlus"));
							
							INumber iloscMinus= TNumbersFactory.ZERO;
							if (newParsedItems[j].hasField("IloscMinus") && newParsedItems[j].getFieldObjectValue("IloscMinus") != null)
								iloscMinus = TNumbersFactory.createNumber(newParsedItems[j].getFieldBigDecimalValue("IloscMinus"));
							
							// Quantity is -(IloscPlus - IloscMinus): IloscMinus 3 gives -3, and
							// IloscPlus 2 gives 2.
							INumber dostIlosc = iloscPlus.subtract(iloscMinus).negate();
										
							// CenaPoRab serves as the purchase price of any new lot created by
							// zapiszPartie.
							INumber Wartosc = TNumbersFactory.createNumber(newParsedItems[j].getFieldBigDecimalValue("CenaPoRab"));
											
							if(!dostIlosc.isZero()){
								zapiszPartie(dbRes, newDok, kolejnoscLoc, nrContractor, towIdLoc, aktuKodPrt, prtId, dostIlosc, stawkaLoc, Wartosc);
							}
						}
					}
				}
			}

			// Each VAT bucket gets the document id and is written through Pcm72RozbicieDok.update,
			// with the values set by the loop and the per-rate recomputation.
			for (Object keyClass : vatsum.keySet()) { 
				TBasicUdrStruct currentParsedItem = vatsum.get(keyClass);
				currentParsedItem.addIntegerValue("DokId", Id);
				new Pcm72RozbicieDok(currentParsedItem).update(true,dbRes,false,eventJournal);
			}
			 
			// rozbId starts at 0 and is only ever replaced by a parsed Integer, so this runs on
			// every path that reaches here. It removes the new document's existing dependency rows
			// before the link to the source document is written.
			if(rozbId!= null)
				TPcmZaleznosc.deleteZaleznosc(Id, dbRes, false);
			TPcmZaleznosc.writeZaleznosc(Id, MwDok.getDokid(), dbRes, false);

			locCommitTransaction(dbRes);
						
		} catch (ESqlDbException e) {
			locRollbackTransaction(dbRes);
			
			throw new ESqlDbException(e.getMessage(), e);
		} catch (Exception e) {
			locRollbackTransaction(dbRes);
			
			throw new UdrException(e.getMessage(), e);
		}
		finally
		{
			dbRes.release();
		}
		return result;
	}
	
	/**
	 * Maps price levels 1 to 4 to CenaDet, CenaHurt, CenaNoc and CenaDod; any other level returns
	 * null.
	 */
	private static INumber getPriceFromProduct(int priceLevel, UdrStruct prod) throws UdrException {
		INumber r = null;
		switch(priceLevel) {
			case 1:
				r = TNumbersFactory.createNumber(prod.getFieldBigDecimalValue("CenaDet"));
				break;
			case 2:
				r = TNumbersFactory.createNumber(prod.getFieldBigDecimalValue("CenaHurt"));
				break;
			case 3:
				r = TNumbersFactory.createNumber(prod.getFieldBigDecimalValue( "CenaNoc"));
				break;
			case 4:
				r = TNumbersFactory.createNumber(prod.getFieldBigDecimalValue("CenaDod"));
				break;		
		}
		return r;
	}

	/** Zwraca identyfikator pierwszej partii z listy zgodnej z podanymi filtrami lub null. */
	private static UdrStruct szukajWPodobnychPartiach(boolean seriaFilter, boolean opis1Filter, boolean opis2Filter, boolean opis3Filter, boolean opis4Filter, 
			String seria, String opis1, String opis2, String opis3, String opis4, ArrayList<UdrStruct> podobnePartie) throws UdrException
	{	
		// Returns the first lot whose active filters all match. Description filters compare
		// case-insensitively with describe1 to describe4, and the series filter applies only to a
		// non-empty series. The result holds pmid and towid as ints, with any fraction truncated.
		// An empty list gives null.
		for (UdrStruct singlePartia : podobnePartie) {										
					
			if(!((opis1Filter && !opis1.equalsIgnoreCase(singlePartia.getFieldStringValue("describe1"))) ||
				(opis2Filter && !opis2.equalsIgnoreCase(singlePartia.getFieldStringValue("describe2"))) || 
				(opis3Filter && !opis3.equalsIgnoreCase(singlePartia.getFieldStringValue("describe3"))) ||
				(opis4Filter && !opis4.equalsIgnoreCase(singlePartia.getFieldStringValue("describe4"))) ||
				(seriaFilter && seria.length()>0 && !seria.equalsIgnoreCase(singlePartia.getFieldStringValue("seriaprod"))))){
				
						TBasicUdrStruct k = new TBasicUdrStruct();
					
						k.addIntegerValue("pmFoundID", singlePartia.getFieldBigDecimalValue("pmid").toBigInteger().intValue());
						k.addIntegerValue("pmFoundTowid", singlePartia.getFieldBigDecimalValue("towid").toBigInteger().intValue());
					 
						
						return k;
				}
		}
		
		return null;
	}
	
	/**
	 * Builds an unsaved allocation row. DokId comes from docId, and ilosc may be null, as for the
	 * znaczenie 1 rows of new lots.
	 */
	private static Pcm72RozPrtMag przygotujRozPrtMag(int idPartii, Integer towId, int filterZnaczenie,int mwDokIdf, Integer kolejnoscLoc,
			INumber ilosc, int docId, IDateTime data) {
		Pcm72RozPrtMag nowyRozPrtMag = new Pcm72RozPrtMag();
		
		nowyRozPrtMag.setDokId(docId);
		nowyRozPrtMag.setDzien(data);
		nowyRozPrtMag.setIloscPrt(ilosc);
		nowyRozPrtMag.setKolejnosc(kolejnoscLoc);
		nowyRozPrtMag.setPMId(idPartii);
		nowyRozPrtMag.setTowId(towId);
		nowyRozPrtMag.setZnaczenie(filterZnaczenie);
		
		return nowyRozPrtMag;
	}
	
	/**
	 * Builds an unsaved detail row; typDanych is the code chosen by the caller for which text is
	 * stored.
	 */
	private static Pcm72SzczegPrtMag przygotujSzczegPrtMag(Integer pmId, 
															Integer towId, 
															Integer typDanych, 
															String tekst ) throws UdrException
	{
		Pcm72SzczegPrtMag nowySzczegPrtMag = new Pcm72SzczegPrtMag();
		nowySzczegPrtMag.setPMId(pmId);
		nowySzczegPrtMag.setTowId(towId);
		nowySzczegPrtMag.setTypDanych(typDanych);
		nowySzczegPrtMag.setTekst(tekst);
		
		return nowySzczegPrtMag;
	}

	/** Szuka pozycji dokumentu wydania powiazanej z pozycja korekty. */
	private static UdrStruct getConnectedPozDokRozb(UdrStruct poz, HashMap<String, UdrStruct> docPozDok, Integer kolejnoscSearch, Integer towIdSearch  ) throws UdrException {
		
		// Finds the source position matching a correction item. With connectedItemIndex, the index
		// is 0-based: index 2 selects the position with kolejnoscNowa 3 and the same towid, found
		// by a full scan. Otherwise the key "towid:lp" is looked up, for example "17:3".
		if (docPozDok == null){
			return null;			
		}
		
		if (poz.hasField("connectedItemIndex" ) 
				&& poz.getFieldIntegerValue("connectedItemIndex") != null) {
			
			Integer kolejnosc = poz.getFieldIntegerValue("connectedItemIndex")+1;
			for (Map.Entry<String, UdrStruct> entry :docPozDok.entrySet()){
				UdrStruct tmp = entry.getValue();
					
				if (tmp.getFieldIntegerValue("kolejnoscNowa").compareTo( kolejnosc )== 0 &&  tmp.getFieldIntegerValue("towid").compareTo(towIdSearch) == 0)
					return tmp;
			}
			// A connectedItemIndex with no matching position returns null; the caller then falls
			// back to the last position with that TowId.
			return null;
			
		} else {
			
			UdrStruct tmp = docPozDok.get(towIdSearch.toString() + ":" + kolejnoscSearch.toString());
			if (tmp != null && tmp.getFieldIntegerValue("kolejnoscNowa").compareTo( kolejnoscSearch )==0
					&&  tmp.getFieldIntegerValue("towid").compareTo(towIdSearch) == 0 )
				return tmp;
			else
				return null;
		}
	}

	/**
	 * Tax part of a gross amount, brutto × rate / (1 + rate) to 2 places: 12.30 at 0.23 gives
	 * 2.30; a zero or negative rate gives zero.
	 */
	private static INumber podatekZBrutto(INumber stawka, INumber brutto) {
		if (stawka.isPositive()) {
			return brutto.multiply(stawka).divideStd(stawka.add(TNumbersFactory.ONE), 2);
		} else {
			return TNumbersFactory.ZERO;
		}
	}

	/**
	 * Net part of a gross amount to 2 places: -36.90 at 0.23 gives -30.00; a zero or negative rate
	 * returns the gross unchanged.
	 */
	private static INumber bruttoDoNeto(INumber stawka, INumber brutto) {
		if (stawka.isPositive()) {
			return brutto.divideStd(stawka.add(TNumbersFactory.ONE), 2);
		} else {
			return brutto;
		}
	}	

	/**
	 * Converts the two checked start failures into ESqlDbException, which the writers declare.
	 */
	private static void locStartTransaction(ISqlDbResource dbRes) throws ESqlDbException {
		try {
			dbRes.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Prints the stack trace and rethrows as ESqlDbException; the callers' catch blocks then
	 * attempt a rollback.
	 */
	private static void locCommitTransaction(ISqlDbResource dbRes) throws ESqlDbException {
		try {
			dbRes.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Rollback failures are only printed, so they never replace the exception that caused the
	 * rollback.
	 */
	private static void locRollbackTransaction(ISqlDbResource dbRes) {
		try {
			dbRes.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Selects type-6 documents of one store with their positions and product codes, limited to
	 * warehouses of stores with rola 2. The optional Zmiana bound uses :Data. The ORDER BY keeps
	 * all rows of one DokId together, which the converter's isNewRow grouping needs. A document
	 * without positions still yields one row, with null position columns.
	 */
	private static String selectMWquery(boolean ograniczZmiana) {
		String wyrnk = "select Dok.*  , PozDok.Kolejnosc, PozDok.TowId, PozDok.IloscPlus, PozDok.Stawka, PozDok.PoziomCen, Towar.Kod,  PozDok.CenaDet, PozDok.CenaPoRab  from Dok ";
		wyrnk += "LEFT JOIN PozDok ON (Dok.DokId=PozDok.DokId) ";
		wyrnk += "LEFT JOIN Towar ON (PozDok.TowId=Towar.TowId) ";	
		wyrnk += "left join DokKontr on Dok.DokId=DokKontr.DokId ";
		wyrnk += "  left join  Sklep on DokKontr.KontrId= Sklep.SklepId ";
		wyrnk += "where NrSklepu=:NrSklepu AND TypDok = 6";
		
		if (ograniczZmiana)
			wyrnk += " AND Dok.Zmiana > :Data ";
		
		String wyrnk2 = " and Dok.MagId in (select magId from Sklep where rola=2) ";
			
		wyrnk += wyrnk2;	
		wyrnk += " ORDER BY Dok.Zmiana, Dok.DokId, PozDok.Kolejnosc ";
		return wyrnk;
	}

	
	
	/**
	 * Holds one lot row of a document position for the outgoing LotInfo table, with null quantity
	 * and price replaced by zero.
	 */
	static class TLocMwPrtMag {
		int Kolejnosc = -1;
		String NrPartii = null;
		IDateTime DataWazn = null;
		IDateTime DataProdukcji = null;
		String SeriaProdukcji = null;
		INumber Ilosc ;
		INumber CenaZak ;
		
		public TLocMwPrtMag(UdrStruct cs) throws Exception {
			if (cs.getFieldObjectValue("DataWazn")!= null) {
				DataWazn = TDateTimeFactory.createDateTime(cs.getFieldDateValue("DataWazn"));
			}
			if (cs.getFieldObjectValue("DataProd")!=null) {
				// DataProd is text; its first 8 characters are parsed as yyyyMMdd, so text shorter
				// than 8 characters throws and is rewrapped, while empty text leaves the date
				// null.
				String s = cs.getFieldStringValue("DataProd").trim();
				try {
					if (s.length() > 0 ) 
						DataProdukcji = TDateTimeFactory.createDateTime("yyyyMMdd",s.substring(0, 8));
				} catch(Throwable th) {
					throw new Exception(th.getMessage(), th);
				}
			}
			if (cs.getFieldObjectValue("SeriaProd")!= null) {
				SeriaProdukcji = cs.getFieldStringValue("SeriaProd").trim();
			}
			NrPartii = cs.getFieldStringValue("NrPartii");
			Kolejnosc = cs.getFieldIntegerValue("Kolejnosc");
			if (cs.getFieldBigDecimalValue("IloscPrt") == null) 
				Ilosc = TNumbersFactory.ZERO;
			else 
				Ilosc = TNumbersFactory.createNumber(cs.getFieldBigDecimalValue("IloscPrt"));
			if (cs.getFieldBigDecimalValue("CenaZak") == null)
				CenaZak = TNumbersFactory.ZERO;
			else 
				CenaZak = TNumbersFactory.createNumber(cs.getFieldBigDecimalValue("CenaZak"));
		}
	}

	/**
	 * Folds all joined rows of one DokId into a single 10-column row: header fields from the first
	 * row, one DocItems entry per row with a product, plus lot, text and store lookups.
	 */
	private static class TMWVerticalConverter implements UdrVerticalConverter {
		ISqlDbResource dbRes = null;
		IUdrIdFactory locIdFactory = null;
		boolean locCzytajPartieTowaru = false;
		
		public TMWVerticalConverter(ISqlDbResource dbRes, IUdrIdFactory idFactory, 
				boolean czytajPartieTowaru) {
			this.dbRes = dbRes;
			this.locIdFactory = idFactory;
			this.locCzytajPartieTowaru = czytajPartieTowaru;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap cmap) {
			// The output column order must match the indexes filled in convertRowList, 0 to 9.
			UdrColumnMap cm =  UdrFactory.createColumnMap();
			cm.put("DocId", 0, UdrStruct.FieldType.STRING);
			cm.put("DocNumber", 1, UdrStruct.FieldType.STRING);
			cm.put("DocItems", 2, UdrStruct.FieldType.TABLE);
			cm.put("DocDate", 3, UdrStruct.FieldType.DATE);
			cm.put("LastUpdate", 4, UdrStruct.FieldType.DATE);
			cm.put("ChangedByFifo", 5, UdrStruct.FieldType.BOOLEAN);
			cm.put("IsActive", 6, UdrStruct.FieldType.INTEGER);
			cm.put("CustomerId", 7, UdrStruct.FieldType.IDENTIFIER);
			cm.put("Description", 8, UdrStruct.FieldType.STRING);
			cm.put("PriceLevel", 9, UdrStruct.FieldType.INTEGER);
			return cm;
		}

		@Override
		public Object[] convertRowList(UdrColumnMap cmap, ArrayList<Object[]> list) throws UdrException {
			// Every row in list belongs to the same DokId, so header values are taken from the
			// first row.
			Object[] row = new Object[10];
			
			int DokId = UdrFactory.getKeyIdAsInt(list.get(0)[cmap.get("DokId").getColumnNumber()]);
			
			row[0] = Integer.toString(UdrFactory.getKeyIdAsInt(list.get(0)[cmap.get("DokId").getColumnNumber()]));
			
			String nrDok = "";
			row[1] = ((list.get(0)[ cmap.get("NrDok").getColumnNumber() ] != null)?list.get(0)[ cmap.get("NrDok").getColumnNumber() ].toString() : nrDok); 
			
			// Lots grouped by position Kolejnosc as a string key; each key's array grows by one
			// copy per lot row.
			HashMap<String, TLocMwPrtMag[]> mapMwPrt = new HashMap<String, TLocMwPrtMag[]>();
			UdrClosableIterator it = null;
			try {
				if (locCzytajPartieTowaru) {
					// odczytaj czesc Pcm72PrtMagXX, która dotyczy tego Dokumentu. 
					// XX - opcjonalny sufix. 
					it = Pcm72PrtMag.wczytajPartieDlaDok(dbRes, DokId, false );
					while (it.next()) {
						UdrStruct cs = it.getCurrentValue();
						TLocMwPrtMag mwp = new TLocMwPrtMag(cs);
						
						TLocMwPrtMag[] tmpArr = mapMwPrt.get(Integer.toString(mwp.Kolejnosc));
						TLocMwPrtMag[] nArr = null;
						if (tmpArr == null) {
							nArr = new TLocMwPrtMag[1]; 
							nArr[0] = mwp;
						} else {
							nArr = new TLocMwPrtMag[tmpArr.length+1];
							for (int i = 0; i < tmpArr.length; i++)
								nArr[i] = tmpArr[i];
							nArr[tmpArr.length] = new TLocMwPrtMag(cs);
						}
						mapMwPrt.put(Integer.toString(mwp.Kolejnosc), nArr);
					}	
				}
			
			} catch (Exception ex) {
				throw new UdrException(ex.getMessage(), ex);
			}
			finally {
				if (it != null)
					it.close();
			}
			
			TBaseUdrTable dTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (int i = 0; i < list.size(); i++)
				if (list.get(i)[cmap.get("TowId").getColumnNumber()] != null ) {
					TBasicUdrStruct pos = new TBasicUdrStruct();
					
					int kolejnosc = (Integer) list.get(i)[cmap.get("Kolejnosc").getColumnNumber()];
					
					TLocMwPrtMag[] mP = mapMwPrt.get(Integer.toString(kolejnosc));
					if (mP!= null) {
						// dodaj sekcję "LotInfo"
						TBaseUdrTable lots = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); 
						for (int i2 = 0; i2 < mP.length; i2++) {
							TBasicUdrStruct lot = new TBasicUdrStruct();
							lot.addStringValue("NrPartii",  mP[i2].NrPartii);
							lot.addStringValue("SeriaProd", mP[i2].SeriaProdukcji);
							// Quantity and purchase price are sent as absolute values, so a stored
							// -2 appears as 2.
							lot.addBigDecimalValue("Ilosc", mP[i2].Ilosc.asBigDecimal().abs());
							lot.addBigDecimalValue("CenaZak", mP[i2].CenaZak.asBigDecimal().abs());
							if (mP[i2].DataProdukcji != null)
								lot.addDateValue("DataProd", mP[i2].DataProdukcji.getTime());
							if (mP[i2].DataWazn != null)
								lot.addDateValue("DataWazn", mP[i2].DataWazn.getTime());
							lots.addElement(lot);
						}
						pos.addTableValue("LotInfo", lots);
						// KONIEC: dodaj sekcję "LotInfo"
					}
					
					INumber ilosc = TNumbersFactory.ZERO;
					if (list.get(i)[cmap.get("IloscPlus").getColumnNumber()] != null)
							ilosc = TNumbersFactory.createNumber(list.get(i)[cmap.get("IloscPlus").getColumnNumber()].toString());

					pos.addBigDecimalValue("Quantity", ilosc.asBigDecimal());
					
					String kod = "";
					kod = (list.get(i)[cmap.get("Kod").getColumnNumber()] != null)?list.get(i)[cmap.get("Kod").getColumnNumber()].toString() : kod;
					// The product code fills both TowId and BarCode; a null code gives an empty
					// string.
					pos.addStringValue("TowId", kod);
					pos.addStringValue("BarCode", kod);
					
					if (cmap.get("PoziomCen") != null && list.get(i)[cmap.get("PoziomCen").getColumnNumber()] != null)
						pos.addIntegerValue("PriceLevel", (Integer) list.get(i)[cmap.get("PoziomCen").getColumnNumber()]);
					else 
						pos.addIntegerValue("PriceLevel", null);
					
					String barcode = "";
					try {
						// A saved barcode comes from position text code 1; a read error is ignored
						// and leaves an empty string.
						Pcm72TekstPoz pozTxt = Pcm72TekstPoz.readByDokIdAndKolejnoscAndZnaczenie(DokId, kolejnosc, 1, dbRes, false);
						if (pozTxt != null )
							barcode = pozTxt.getTekst();
					} catch(ESqlDbException ex) {
					}
					pos.addStringValue("SavedBarcode",  barcode);
					
					INumber stawka = TNumbersFactory.createNumber(list.get(i)[cmap.get("stawka").getColumnNumber()].toString());
					// A rate of -1 marks the item tax-free and is sent as VatRate -1; any other
					// value is scaled by 0.01, so 2300 becomes 23.00.
					if (stawka.asInt()==-1) {
						pos.addBigDecimalValue("VatRate",  stawka.asBigDecimal());
						pos.addBooleanValue("IsTaxFree", true);
					}
					else {
						pos.addBooleanValue("IsTaxFree", false);
						pos.addBigDecimalValue("VatRate", stawka.multiply(TNumbersFactory.createNumber(0.01)).asBigDecimal());
					}
					
					// Old prices and the retail price all come from CenaDet; only
					// PurchasePriceNetto uses CenaPoRab.
					pos.addBigDecimalValue("OldRetailPriceNetto", TNumbersFactory.createNumber(list.get(i)[cmap.get("CenaDet").getColumnNumber()].toString() ).asBigDecimal());
					pos.addBigDecimalValue("OldPurchasePriceNetto", TNumbersFactory.createNumber(list.get(i)[cmap.get("CenaDet").getColumnNumber()].toString() ).asBigDecimal());
					
					pos.addBigDecimalValue("RetailPriceNetto", TNumbersFactory.createNumber(list.get(i)[cmap.get("CenaDet").getColumnNumber()].toString() ).asBigDecimal());
					pos.addBigDecimalValue("PurchasePriceNetto", TNumbersFactory.createNumber(list.get(i)[cmap.get("CenaPoRab").getColumnNumber()].toString() ).asBigDecimal());
					
					dTable.addElement(pos);
				}
			
			row[2] = dTable;
			
			IDateTime dData = TDateTimeFactory.createDateTime((java.sql.Date) list.get(0)[cmap.get("Data").getColumnNumber()]);
			IDateTime mData = TDateTimeFactory.createDateTime((java.sql.Date) list.get(0)[cmap.get("Zmiana").getColumnNumber()]);
			IDateTime tData = null;
			
			/*
			 * Data zmiany, chyba ze jest pozniejsza niz dzien dokumentu - wtedy koniec dnia dokumentu.
			 */
			if (mData.getYear()==dData.getYear() && mData.getMonth()==dData.getMonth() && mData.getDay()==dData.getDay()) { 
				// DocDate is Zmiana when it falls on the document's day or before its Data; a
				// later Zmiana is replaced by 23:59 of the document's day. If that date cannot be
				// built, the error is printed and the original Zmiana is used.
				tData = mData;
			} else if (mData.compareTo(dData)==-1) {
				tData = mData;
			} else {				
				try {
					mData = TDateTimeFactory.createDateTime(dData.getYear(), dData.getMonth(), dData.getDay(), 23, 59);
				} catch (EInvalidDateTimeException e) {
					e.printStackTrace();
				}
				tData = mData;
			}

			row[3] = tData.getTime();
			// LastUpdate keeps the raw Zmiana, unlike DocDate.
			row[4] = (java.sql.Date) list.get(0)[cmap.get("Zmiana").getColumnNumber()];
			
			//czy tekstDk = 1
		 
			String sqlQuery = "Select tekst from TekstDok where dokId = :dokId and znaczenie = 85";
			// ChangedByFifo is true when any text code 85 of the document equals "1"; a read error
			// leaves it false.
			boolean czyLinkowany = false;
		
			ArrayList params =  new ArrayList();
			params.add(TSqlDbNamedFactory.createParam("dokId", UdrFactory.getKeyIdAsInt(list.get(0)[cmap.get("DokId").getColumnNumber()])));
			UdrClosableIterator itR = null;
			try {
				itR = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sqlQuery, params, null, false);
				while (itR.next()) {
					if (itR.getCurrentValue().getFieldStringValue("tekst").equals("1")) {
						czyLinkowany = true;
					}
				}
			} catch (ESqlDbException e) {
				e.printStackTrace();
				czyLinkowany = false;
			} finally {
				if (itR != null)
					itR.close();
			}
			
			row[5] = czyLinkowany;
			row[6] = list.get(0)[cmap.get("Aktywny").getColumnNumber()];
			
			// CustomerId is the store whose warehouse is the document's MagId; a missing MagId or
			// a failed lookup gives the null identifier.
			if (cmap.get("MagId") != null  && list.get(0)[cmap.get("MagId").getColumnNumber()] != null) { 
				int MagId = Integer.parseInt(list.get(0)[cmap.get("MagId").getColumnNumber()].toString());
				try {
					int kontrIdLoc = TPcmSklep.readSklepIdByMagId(MagId, dbRes, false, locIdFactory);
					row[7] = locIdFactory.createFromInt(kontrIdLoc);
				}catch (ESqlDbException ex) {
					row[7] = locIdFactory.createNullIdentifier();
				}
			}
			else 
				row[7] = locIdFactory.createNullIdentifier();
		
			String opis = "";
			try {
				// Description comes from text code 17; a read error leaves an empty string.
				UdrStruct csDok = TPcmTekstDok.readTextDok(DokId, 17, dbRes, false);
				if (csDok!= null)
					opis = csDok.getFieldStringValue("Tekst");
			} catch (ESqlDbException ex) {
				
			}
			row[8] = opis;
			
			if (cmap.get("PoziomCen") != null  && list.get(0)[cmap.get("PoziomCen").getColumnNumber()] != null) 
				row[9] = (Integer) list.get(0)[cmap.get("PoziomCen").getColumnNumber()];
			else 
				row[9] = null;
			
			return row;
		}

		@Override
		public boolean isNewRow(UdrColumnMap cmap, Object[] prev, Object[] curr) {
			UdrColumnMapItem i = cmap.get("DokId");
			int id1 = UdrFactory.getKeyIdAsInt(prev[i.getColumnNumber()]);
			int id2 = UdrFactory.getKeyIdAsInt(curr[i.getColumnNumber()]);
			if (id1 != id2)
				return true;
			else 
				return false;
		}
	}
	
	/**
	 * With a stored "mw" last-sent time for the store, only documents with a later Zmiana are
	 * read; without one, every matching document is returned.
	 */
	public static UdrClosableIterator mwReadIterator(ISqlDbResource dbRes, IUdrIdFactory idFactory, int NrSklepu, boolean czytajPartie) throws ESqlDbException, UdrException {
		boolean czyOgraniczenieDatami = false;
		IDateTime LastSend = getLastUpdateTime(dbRes, NrSklepu, "mw");
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		if (LastSend!= null) {
			czyOgraniczenieDatami = true;
			params.add(TSqlDbNamedFactory.createParam("Data", LastSend));
		}
		params.add(TSqlDbNamedFactory.createParam("NrSklepu", NrSklepu));
		UdrClosableIterator it =  TSqlDbNamedFactory.readIteratorWithVertConv(dbRes, selectMWquery(czyOgraniczenieDatami), params, new TMWVerticalConverter(dbRes, idFactory, czytajPartie), true);
		return it;
	}
	
	public static UdrStruct mwRead(ISqlDbResource dbRes, IUdrIdFactory idFactory, int NrSklepu, boolean czytajPartie) throws ESqlDbException, UdrException	
	{
		// Returns only the first document of the iterator, or null when none matches; the iterator
		// is closed in both cases.
		UdrStruct us = null;
		UdrClosableIterator it = mwReadIterator(dbRes,idFactory, NrSklepu, czytajPartie);
		if (it.next()) {
			if (us == null) 
				us= it.getCurrentValue();
		}	
		it.close();
		return us;
	}
 	
	//--- Przyjecie towaru zamowionego
	public static UdrStruct docZamowienieWewnetrzneWrite(IDocumentEdiData.EdiDocumentType mode, ISqlDbResource dbRes, IUdrIdFactory idFactory, UdrStruct docStruct, int nrsklepu, String pcmGID, IEventJournal eventJournal) throws ESqlDbException, UdrException 
	{
		// Writes an internal order document. The header is inserted with zero totals to obtain its
		// id. Positions are then written with prices and rates taken from products found by
		// barcode. Totals are added and updated afterwards, followed by the VAT breakdown and the
		// contractor link, all in one transaction.
		Pcm72Dok newDoc = null;
		
		int typDokZam = 49;
		int TowId = 1;
		int MagId = 1;

		HashMap<Integer, TBasicUdrStruct> vatsum = new HashMap<Integer, TBasicUdrStruct>(); 
		
		INumber nettoDet = TNumbersFactory.ZERO;
		INumber podatekDet = TNumbersFactory.ZERO;
		INumber netto = TNumbersFactory.ZERO;
		INumber podatek = TNumbersFactory.ZERO;
		
		TBasicUdrStruct result = null;
		
		try {
			
			locStartTransaction(dbRes);
			
			// The store found by nrsklepu becomes the contractor linked at the end; a missing
			// store makes the read fail and rolls everything back.
			int nrContractor = readSklepId(dbRes, nrsklepu, idFactory);
			
			newDoc = new Pcm72Dok(pcmGID);
			newDoc.setAktywny(1);

			int userid = TPcmUzytkownik.minUzid(dbRes, false);
			// A non-empty OperatorExtId must be numeric and becomes the user id; otherwise
			// minUzid's value is used.
			if (docStruct.hasField("OperatorExtId") ) {
				String uid = docStruct.getFieldStringValue("OperatorExtId");
				if (uid.length()>0)
					userid = Integer.parseInt(uid);
			}
				
			newDoc.setUzid(userid);
			
			newDoc.setTypDok(typDokZam);
			newDoc.setNrDok(docStruct.getFieldStringValue("DocNumber"));
			
			// The warehouse comes from the central store named in configuration. An empty or
			// non-positive value, or a store without MagId, keeps MagId 1, and a non-numeric value
			// throws.
			String magTxt = Pcm72Konfig.getParamWartosc(dbRes, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparFirmaCentralaDlaMinimarketa);
			if (magTxt.length()>0) {
				int centrGId = Integer.parseInt(magTxt);
				if (centrGId > 0 ) {
					Pcm72Sklep pS = Pcm72Sklep.wczytajWgId(dbRes, centrGId, false);
					if (pS.getMagId()!=null)
						MagId = pS.getMagId();
				}
			}
			newDoc.setMagid(MagId);			
			newDoc.setData(TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("DocDate")));
			
			// Zero totals at insert; the sums are added onto them once all positions are known.
			newDoc.setNetto(netto.round(2));
			newDoc.setPodatek(podatek);
			newDoc.setRazem(netto.add(podatek).round(2));
			newDoc.setNettoDet(nettoDet);
			newDoc.setPodatekDet(podatekDet);
			newDoc.insert(dbRes, false, eventJournal);
			
			int Id = newDoc.getDokid();
	
			result = new TBasicUdrStruct();
			result.addStringValue("DocNumber", docStruct.getFieldStringValue("DocNumber"));
			IDateTime docDate = TDateTimeFactory.createDateTime(docStruct.getFieldDateValue("DocDate"));
			// Text code 28 holds "DocNumber z yyyy-MM-dd" built from DocDate.
			TPcmTekstDok.writeTekstDok(Id, 28, docStruct.getFieldStringValue("DocNumber") + " z " + docDate.toStringFormatted("yyyy-MM-dd"), dbRes, false);
			
			if(docStruct.hasField("Description") && docStruct.getFieldStringValue("Description")!= null && docStruct.getFieldStringValue("Description").length()>0){
				TPcmTekstDok.writeTekstDok(Id,17, docStruct.getFieldStringValue("Description"), dbRes, false);
			}
			
			UdrTable DocItemsTable = docStruct.getFieldTableValue("DocItems");
			TBasicUdrStruct newPoz; 
			
			INumber sumaPodatek = TNumbersFactory.ZERO;
			INumber sumaNetto = TNumbersFactory.ZERO;
			
			for(int j = 0; j < DocItemsTable.getCount(); j++) {
				
				UdrStruct item = (UdrStruct) DocItemsTable.getValue(j);
				
				// Each item's Barcode must resolve to a product; a lookup failure rolls back the
				// whole document.
				TowId = getProductIdByBarcode(dbRes, item.getFieldStringValue("Barcode"));
				
				UdrStruct currentTowar = TPcmTowar.readTowarRecordByTowid(TowId, dbRes, false);

				newPoz = new TBasicUdrStruct();
				newPoz.addIntegerValue("TypPoz", 0);
				newPoz.addIntegerValue("Kolejnosc", j + 1);
				newPoz.addIntegerValue("NrPozycji", j + 1);
				newPoz.addIntegerValue("Metoda", 3);
				newPoz.addIntegerValue("TowId", TowId);

				newPoz.addIntegerValue("TypTowaru", currentTowar.getFieldIntegerValue("TypTowaru"));
				newPoz.addIntegerValue("Stawka", currentTowar.getFieldIntegerValue("Stawka"));
		
				java.math.BigDecimal CenaDet = currentTowar.getFieldBigDecimalValue("CenaDet");
				
				newPoz.addBigDecimalValue("CenaDet", CenaDet);
				newPoz.addBigDecimalValue("CenaDomyslna", CenaDet);
				newPoz.addBigDecimalValue("CenaPrzedRab", CenaDet);
				newPoz.addBigDecimalValue("CenaPoRab", CenaDet);				

				INumber ilosc = TNumbersFactory.createNumber(item.getFieldBigDecimalValue( "Quantity" ));				
				newPoz.addBigDecimalValue("IloscPlus", ilosc.asBigDecimal());
				// Wartosc is CenaDet × Quantity, unrounded; CenaDet 1.999 and Quantity 3 give
				// 5.997.
				newPoz.addBigDecimalValue("Wartosc", CenaDet.multiply(ilosc.asBigDecimal()));

				newPoz.addIntegerValue("PoziomCen", 1);				
				
				newPoz.addIntegerValue("DokId", Id);

				sumaNetto = sumaNetto.add(TNumbersFactory.createNumber(newPoz.getFieldBigDecimalValue("Wartosc")));
				INumber stawkaUI = TNumbersFactory.createNumber(currentTowar.getFieldIntegerValue("Stawka").intValue());
				INumber stawkaI = stawkaUI.multiply(TNumbersFactory.createNumber(0.0001));
				// Document tax sums unrounded item taxes and is rounded once, while bucket taxes
				// are rounded per item. Example: two items of 10.01 at 2300 give 4.6046, rounded
				// to 4.60, against 2.30 + 2.30 in the bucket.
				sumaPodatek = sumaPodatek.add(TNumbersFactory.createNumber(newPoz.getFieldBigDecimalValue("Wartosc")).multiply(stawkaI));
				
				if (vatsum.containsKey(newPoz.getFieldIntegerValue("Stawka"))) {
					TBasicUdrStruct singleItem = vatsum.get(newPoz.getFieldIntegerValue("Stawka"));
					singleItem.addBigDecimalValue("Netto", singleItem.getFieldBigDecimalValue("Netto").add(
							TNumbersFactory.createNumber(newPoz.getFieldBigDecimalValue("Wartosc")).round(2).asBigDecimal()));
					singleItem.addBigDecimalValue("Podatek", singleItem.getFieldBigDecimalValue("Podatek").add(
							TNumbersFactory.createNumber(newPoz.getFieldBigDecimalValue("Wartosc")).multiply(stawkaI).round(2).asBigDecimal()));
					// Retail net and tax simply mirror the bucket's purchase Netto and Podatek.
					singleItem.addBigDecimalValue("Nettodet", singleItem.getFieldBigDecimalValue("Netto"));
					singleItem.addBigDecimalValue("Podatekdet", singleItem.getFieldBigDecimalValue("Podatek"));
				} else {
					TBasicUdrStruct rozbicie = new TBasicUdrStruct(); 
					
					rozbicie.addIntegerValue("Stawka", newPoz.getFieldIntegerValue("Stawka"));
					rozbicie.addBigDecimalValue("Netto", TNumbersFactory.createNumber(newPoz.getFieldBigDecimalValue("Wartosc")).round(2).asBigDecimal());
					rozbicie.addBigDecimalValue("Podatek", TNumbersFactory.createNumber(newPoz.getFieldBigDecimalValue("Wartosc")).multiply(stawkaI).round(2).asBigDecimal());
					rozbicie.addBigDecimalValue("Nettodet", rozbicie.getFieldBigDecimalValue("Netto"));
					rozbicie.addBigDecimalValue("Podatekdet", rozbicie.getFieldBigDecimalValue("Podatek"));
					
					vatsum.put(newPoz.getFieldIntegerValue("Stawka"), rozbicie);
				}
				
				TPcmPozDok.writePozDok(newPoz, dbRes, "", false, eventJournal);
			}

			
			for (Object singleClass: vatsum.keySet()) {
				TBasicUdrStruct singleParsedItem = vatsum.get(singleClass);
				singleParsedItem.addIntegerValue("DokId", Id);
				TPcmRozbicieDok.writeRozbicieDok(singleParsedItem, dbRes, false, eventJournal, false );
			}
			
			// The add methods build on the zero totals set at insert, and the update stores them;
			// retail totals equal the purchase totals.
			newDoc.addPodatek(sumaPodatek.round(2));
			newDoc.addNetto(sumaNetto.round(2));
			newDoc.addPodatekDet(sumaPodatek.round(2));
			newDoc.addNettoDet(sumaNetto.round(2));			
			newDoc.addRazem(sumaNetto.add(sumaPodatek).round(2));
			newDoc.update(dbRes, false, eventJournal);
			
			TPcmDokKontr.writeDokKontr(Id, nrContractor, dbRes, false);
			locCommitTransaction(dbRes);
		} catch(ESqlDbException e) {
			e.printStackTrace();
			locRollbackTransaction(dbRes);
			throw new ESqlDbException(e.getMessage(), e);
		} catch(Exception e) {
			locRollbackTransaction(dbRes);
			throw new UdrException(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
		
		return result;
	}
	
	
	/**
	 * Reads key docName + "_LastSentTime_" + NrSklepu from the "StoreChainServer_Edi" group, for
	 * example "mw_LastSentTime_5". Text that does not parse is printed and treated as no time,
	 * which removes the date filter.
	 */
	public static IDateTime getLastUpdateTime(ISqlDbResource dbRes, int NrSklepu, String docName) throws ESqlDbException, UdrException {
		String LastTime = null;
		UdrClosableIterator it = TPcmDbLibKonfig.readParams("StoreChainServer_Edi", docName+"_LastSentTime_" + NrSklepu, dbRes,false);
		if (it.next()) {
			LastTime = it.getCurrentValue().getFieldStringValue("parwartosc");
		}
		it.close();
		if (LastTime!=null) {
			try {
				return TDateTimeFactory.createDateTime("dd.MM.yyyy.HH:mm:ss.SSS", LastTime);
			} catch (EInvalidDateTimeException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
		
	/**
	 * Uses the same key and pattern as getLastUpdateTime, so a value written here reads back as
	 * the same time to the millisecond.
	 */
	public static void setLastUpdateTime(ISqlDbResource dbRes, int NrSklepu, IDateTime data, String docName, boolean czyPolaczenie) throws ESqlDbException, UdrException {
		TPcmDbLibKonfig.writeOneParam(dbRes, "StoreChainServer_Edi", docName + "_LastSentTime_" + NrSklepu, data.toStringFormatted("dd.MM.yyyy.HH:mm:ss.SSS"), czyPolaczenie);
	}
	
	
	private static String selectDokTypeQuery  = "SELECT TypDok , Zmiana FROM Dok WHERE DokId=:DokId";
	
	/**
	 * Reduces a Sklep row to its SklepId, converted through its string form to an Integer.
	 */
	private static class SklepConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap cmap) {
			UdrColumnMap cm =  UdrFactory.createColumnMap();
			cm.put("SklepId", 0, UdrStruct.FieldType.INTEGER);
			return cm;
		}
	
		@Override
		public Object[] convertRow(UdrColumnMap cmap, Object[] row) throws UdrException {
			Object[] ra = new Object[1];
			ra[0] = TNumbersFactory.createNumber(row[cmap.get("SklepId").getColumnNumber()].toString()).asInteger(); 
			return ra;
		}	
	}
	
	/**
	 * Maps a Dok row to TypDok and LastUpdate, the latter taken from Zmiana.
	 */
	private static class DocTypeConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap cmap) {
			UdrColumnMap cm =  UdrFactory.createColumnMap();
			cm.put("TypDok", 0, UdrStruct.FieldType.INTEGER);
			cm.put("LastUpdate", 1, UdrStruct.FieldType.DATE);
			return cm;
		}

		@Override
		public Object[] convertRow(UdrColumnMap cmap, Object[] row) throws UdrException {
			Object[] ra = new Object[2];
			ra[0] = TNumbersFactory.createNumber(row[cmap.get("TypDok").getColumnNumber()].toString()).asInteger(); 
			ra[1] = (java.sql.Date) (row[cmap.get("Zmiana").getColumnNumber()]);  
			return ra;
		} 		
	}

	/**
	 * DokId must be numeric text; otherwise the Integer constructor throws NumberFormatException
	 * before any query runs.
	 */
	public static UdrStruct readDocTypeAndZmianaById(ISqlDbResource dbRes, String DokId, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("DokId", new Integer(DokId)));
		return TSqlDbNamedFactory.readStructWithRowConv(dbRes, selectDokTypeQuery, params, new DocTypeConverter(), "Blad odczas odczytu typu dokumentu", false); 
	}
	

	/**
	 * Returns the SklepId of the store with the given nrsklepu, through SklepConverter.
	 */
	static int readSklepId(ISqlDbResource dbRes, int nrSklepu, IUdrIdFactory locIdFactory) throws UdrException, ESqlDbException {
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("nrsklep", nrSklepu));
		return TSqlDbNamedFactory.readStructWithRowConv(dbRes, selectSklepId, params, new SklepConverter(), "Blad odczas odczytu typu dokumentu", false).getFieldIntegerValue("SklepId"); 
	}
	
	private static String selectSklepId = "SELECT * FROM Sklep WHERE nrsklepu=:nrsklep"; 
	
	
	/**
	 * Returns the TowId of the product found for the barcode; a failed lookup propagates to the
	 * caller.
	 */
	static int getProductIdByBarcode(ISqlDbResource dbRes, String barcode) throws ESqlDbException, UdrException {
		return TPcmTowar.readTowarRecordByBarcode(barcode, dbRes, false).getFieldIntegerValue( "TowId");
	}
	
}
