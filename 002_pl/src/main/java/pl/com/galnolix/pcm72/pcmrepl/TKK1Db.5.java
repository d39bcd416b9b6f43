package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepDokDodKth;
import pl.com.galnolix.pcm72db.Pcm72SklepDokKurs;
import pl.com.galnolix.pcm72db.Pcm72SklepDokWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepPartia;
import pl.com.galnolix.pcm72db.Pcm72SklepPozAkcyza;
import pl.com.galnolix.pcm72db.Pcm72SklepPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRozlicza;
import pl.com.galnolix.pcm72db.Pcm72SklepRozliczeniePartii;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstDok;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstPoz;
import pl.com.galnolix.pcm72db.Pcm72SklepZaleznosc;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TKK1Db {
	private HashMap<Integer, String> locPozDokMap = null;
	private HashMap<Integer, String> locPartiaMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> locRozlPartiaMap = new HashMap<Integer, String>();
	private int locMapDokId = -1;
private int locMapSklepId = -1;
private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
	private ArrayList<Pcm72SklepRozliczeniePartii> locListaRozlPartii = null;
	private boolean locIsObslugaKontLoj = false;
	private IEventJournal locLog = null;
	private ISqlDatabase locDb = null;

	/**
	 * Error handling for the settlement block differs from the rest. If saving settlement rows,
	 * the removal of stale ones or the predecessor link throws, the work done so far is still
	 * committed, and only the "BladRozlicza" flag in the result reports it. Any other failure
	 * rolls the whole transaction back and is rethrown.
	 */
	public UdrStruct zapiszSklepDokZeSklepu(UdrStruct value) throws Exception {
		boolean bladRozliczania = false;
		
		TBasicUdrStruct result = new TBasicUdrStruct();
		Pcm72SklepDok sklepDok, sklepDokDb;
		sklepDok = new Pcm72SklepDok(value);
		sklepDokDb = null;
		
sklepDok.setSklepId(getSklepWgSklepu(UdrFactory.getKeyIdAsInt(value.getFieldObjectValue("SklepId"))).getSklepId());
		sklepDok.setCentrEksportFK(0);
		sklepDok.setAktywny(0);
		sklepDok.setDokId(null);
		sklepDok.clearDokIdChangeFlag();
		// These maps are recreated for every document and read later by
		// zapiszPozDokPartiaZeSklepu. That method must therefore be called after this one, for the
		// same document, with no other document in between.
		locPozDokMap = new HashMap<Integer, String>();
		locPartiaMap = new HashMap<Integer, String>();
		locRozlPartiaMap = new HashMap<Integer, String>();
		// The document and shop ids of the current mapping are kept in fields so later calls can
		// tell which document the maps belong to.
		locMapDokId = sklepDok.getSklepDokId();
locMapSklepId = sklepDok.getSklepId();
		ISqlDbResource db = locDb.getSingleResource();
		try{
			// The stored copy is read before the new one is saved, so the loyalty point step still
			// sees the old values.
			sklepDokDb = Pcm72SklepDok.wczytaj(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
			db.startTransaction();
			boolean docExisted;
	        // store returns whether the document was already in the database. That flag decides
	        // whether child rows are updated or inserted, and whether stale rows are looked up at
	        // all.
	        docExisted = sklepDok.store(true, db, false);
	        if(docExisted){
				UdrClosableIterator idxPozKol = Pcm72SklepPozDok.wczytajKolejnosci(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				while(idxPozKol.next()){
					UdrStruct pobrana = idxPozKol.getCurrentValue();
					// Only the keys matter, the value "1" is a placeholder. Each Kolejnosc already
					// in the database is recorded, and zapiszPozDokPartiaZeSklepu removes every
					// one it receives again.
					locPozDokMap.put(pobrana.getFieldIntegerValue("Kolejnosc"), "1");
				}
				idxPozKol.close();
	        }
    		if(docExisted){
    			if(Pcm72SklepTekstPoz.isExistsTable()){
    				Pcm72SklepTekstPoz.usunWszystkie(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
    			}
    			if(Pcm72SklepRegulaPozDok.isExistsTable()){
    				Pcm72SklepRegulaPozDok.usunWszystkie(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
    			}
    			if(Pcm72SklepRegulaPozDokSzczeg.isExistsTable()){
    				Pcm72SklepRegulaPozDokSzczeg.usunWszystkie(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
    			}
    		}

			Pcm72SklepRozbicieDok rozbicie = null;
			// Known rates are collected first and crossed off as incoming rows are stored.
			// Whatever is left is deleted, so the database ends up with exactly the sent set. This
			// happens only when the message carries SklepRozbicieDok, otherwise existing rows are
			// not touched.
			HashMap<Integer, String> idxStawki = new HashMap<Integer, String>();
			if(value.hasField("SklepRozbicieDok")){
				if(docExisted){
					UdrClosableIterator cursor = Pcm72SklepRozbicieDok.wczytajPozycje(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
					while( cursor.next() ){
						UdrStruct dane;
						dane = cursor.getCurrentValue();
						idxStawki.put(dane.getFieldIntegerValue("Stawka"), "1");
					}
					cursor.close();
				}
				UdrTable rozbTab = (UdrTable)value.getFieldTableValue("SklepRozbicieDok");
				for(int i = 0; i < rozbTab.getCount(); i++){
					rozbicie = new Pcm72SklepRozbicieDok((UdrStruct)rozbTab.getValue(i));
					rozbicie.setSklepId(sklepDok.getSklepId());
					rozbicie.store(docExisted, db, false);
					idxStawki.remove(rozbicie.getStawka());
				}
				Iterator<Integer> it = idxStawki.keySet().iterator();
				while(it.hasNext()){
					Pcm72SklepRozbicieDok.usunPozycje(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), it.next(), false);
				}
			}
			//przegrywanie punktow
			if(locIsObslugaKontLoj){
				zapiszSklepDokPunktyLojZeSklepuKontaLoj(db, sklepDokDb, sklepDok, value);
			} else {
				zapiszSklepDokPunktyLojZeSklepu(db, sklepDokDb, sklepDok, value);
			}
    		//usun stare pozniej z nowymi je sprawdz	
			HashMap<Integer, String> idxZnaczenie = new HashMap<Integer, String>();
			if(docExisted){
				UdrClosableIterator cursor = Pcm72SklepTekstDok.wczytajTeksty(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				while( cursor.next() ){
					UdrStruct dane;
					dane = cursor.getCurrentValue();
					idxZnaczenie.put(dane.getFieldIntegerValue("Znaczenie"), "1");
				}
				cursor.close();
			}
			if(value.hasField("SklepTekstDok")){
				UdrTable tekstTab = (UdrTable)value.getFieldTableValue("SklepTekstDok");
				for(int i = 0; i < tekstTab.getCount(); i++){
					Pcm72SklepTekstDok tekst = new Pcm72SklepTekstDok((UdrStruct)tekstTab.getValue(i));
					tekst.setSklepId(sklepDok.getSklepId());
					tekst.store(docExisted, db, false);
					idxZnaczenie.remove(tekst.getZnaczenie());
				}	
			}
			Iterator<Integer> it = idxZnaczenie.keySet().iterator();
			while(it.hasNext()){
				Pcm72SklepTekstDok.usunTekst(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), it.next(), false);
			}
    		
    		//waluta/kurs: usuwaj stare i zapisuj to co przyszlo
			if(value.hasField("SklepDokWaluta")){
				// Currency and rate rows are fully replaced rather than compared. This happens
				// only when the field is present, and new rows are always inserted with
				// store(false).
				if(docExisted){
					Pcm72SklepDokWaluta.usunWszystkieDlaDok(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				}
				UdrTable walutaTab = (UdrTable)value.getFieldTableValue("SklepDokWaluta");
				for(int i = 0; i < walutaTab.getCount(); i++){
					Pcm72SklepDokWaluta dokWal = new Pcm72SklepDokWaluta((UdrStruct)walutaTab.getValue(i));
					dokWal.setSklepId(sklepDok.getSklepId());
					dokWal.store(false, db, false);
				}
			}
			if(value.hasField("SklepDokKurs")){
				if(docExisted){
					Pcm72SklepDokKurs.usunWszystkieDlaDok(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				}
				UdrTable kursTab = (UdrTable)value.getFieldTableValue("SklepDokKurs");
				for(int i = 0; i < kursTab.getCount(); i++){
					Pcm72SklepDokKurs dokKurs = new Pcm72SklepDokKurs((UdrStruct)kursTab.getValue(i));
					dokKurs.setSklepId(sklepDok.getSklepId());
					dokKurs.store(false, db, false);
				}
			}
			
			
			// Extra contractor rows are cleared whenever the document existed, even if the message
			// has no SklepDokDodKth.
			if(docExisted){
				Pcm72SklepDokDodKth.usunWszystkieDlaDok(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
			}
			if(value.hasField("SklepDokDodKth")){
				UdrTable DokDodTab = (UdrTable)value.getFieldTableValue("SklepDokDodKth");
				for(int i = 0; i < DokDodTab.getCount(); i++){
					Pcm72SklepDokDodKth dokDodKth = new Pcm72SklepDokDodKth((UdrStruct)DokDodTab.getValue(i));
					dokDodKth.setSklepId(sklepDok.getSklepId());
					dokDodKth.store(false, db, false);
				}
			}

    		//usun stare pozniej z nowymi je sprawdz	
			HashMap<Integer, String> idxKolejnosc = new HashMap<Integer, String>();
			if(docExisted){
				UdrClosableIterator cursorRozl = Pcm72SklepRozlicza.wczytaj(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				while( cursorRozl.next() ){
					UdrStruct dane;
					dane = cursorRozl.getCurrentValue();
					idxKolejnosc.put(dane.getFieldIntegerValue("Kolejnosc"), "1");
				}
				cursorRozl.close();
			}
			try{
				if(value.hasField("SklepRozlicza")){
					UdrTable rozlTab = (UdrTable)value.getFieldTableValue("SklepRozlicza");
					for(int i = 0; i < rozlTab.getCount(); i++){
						Pcm72SklepRozlicza rozl = new Pcm72SklepRozlicza((UdrStruct)rozlTab.getValue(i));
						rozl.setSklepId(sklepDok.getSklepId());
						// The settled document is assumed to belong to the same shop as the
						// settling one.
						rozl.setRozliczanySklepId(sklepDok.getSklepId());	
						rozl.store(docExisted, db, false);
						idxKolejnosc.remove(rozl.getKolejnosc());
					}	
				}
				Iterator<Integer> itRozl = idxKolejnosc.keySet().iterator();
				while(itRozl.hasNext()){
					Pcm72SklepRozlicza.usun(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), itRozl.next(), false);
				}
				//rozliczanie dok
				Integer prevSklepDokId = null;
				if(value.hasField("PoprzedniSklepDokId") && value.getFieldObjectValue("PoprzedniSklepDokId") != null)
					prevSklepDokId = UdrFactory.getKeyIdAsInt(value.getFieldObjectValue("PoprzedniSklepDokId"));
				// With no predecessor in the message, any earlier dependency link for this
				// document is removed.
				if(prevSklepDokId != null){
					Pcm72SklepZaleznosc zal = new Pcm72SklepZaleznosc();
					zal.setSklepId(sklepDok.getSklepId());
					zal.setSklepDokId(sklepDok.getSklepDokId());
					zal.setPoprzedniSklepId(sklepDok.getSklepId());
					zal.setPoprzedniSklepDokId(prevSklepDokId);
					zal.store(true, db, false);
				} else {
					Pcm72SklepZaleznosc.usun(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				}
			} catch(Throwable ex){
				bladRozliczania = true;
				throw ex;
			}
			//zamykanie
			db.commitTransaction();
            // The last document id is recorded only after a full commit, not on the settlement
            // error path.
            zapiszLastSklepDokId(sklepDok.getSklepId(), sklepDok.getSklepDokId());
		} catch(Throwable ex){
			//blad rozliczania: zatwierdz to co zapisano, inny blad: wycofaj
			if(bladRozliczania){
				db.commitTransaction();
			} else {
				db.rollbackTransaction();
				throw new Exception(ex.getMessage(), ex);
			}
		} finally {
			db.release();
		}
		result.addBooleanValue("BladRozlicza", bladRozliczania);
		
		return result;
	}

	/**
	 * Expects zapiszSklepDokZeSklepu to have filled locPozDokMap for the same document first. A
	 * null map here throws before the transaction starts.
	 */
	public void zapiszPozDokPartiaZeSklepu(int sklepId, UdrStruct value) throws Exception {
		ISqlDbResource db = locDb.getSingleResource();
		try{
			UdrTable pozTab = (UdrTable)value.getFieldTableValue("PozDokTab");
			//mapowanie sklepu
			Integer magSklepId = getIntFieldSafe(value, "SklepId");
			// The shop id from the message is remapped only when a shop map is loaded. Otherwise
			// the caller's sklepId is used as given.
			if(magSklepId != null && locMapaSklepow != null){
				sklepId = getSklepWgSklepu(magSklepId).getSklepId();
			}
			
			// An empty map means either no positions were stored before or the document is new. In
			// both cases rows are inserted rather than updated.
			boolean docExisted = true; 
			if(locPozDokMap.isEmpty()) docExisted = false;

			db.startTransaction();

			for(int i = 0; i < pozTab.getCount(); i++){
				UdrStruct row = (UdrStruct)pozTab.getValue(i);
				Pcm72SklepPozDok poz = new Pcm72SklepPozDok(row);
				
				// Each row carries its own DokId. The key is taken per row, not from the document
				// header.
				int dokId = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("DokId"));
				poz.setSklepId(sklepId);
				poz.setSklepDokId(dokId);
				poz.setSklepTowId( UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("TowId")) );
				poz.store(docExisted, db, false);
    			if(row.hasField("Partia")){
    				UdrTable partiaTab = (UdrTable)row.getFieldTableValue("Partia");
    				for(int k = 0; k < partiaTab.getCount(); k++){
    					UdrStruct subRow = (UdrStruct)partiaTab.getValue(k);
    					Pcm72SklepPartia partia = new Pcm72SklepPartia(subRow);
    					partia.setSklepId(sklepId);
    					partia.setSklepDokId(dokId);
    					partia.setSklepTowId( UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("TowId")) );
    					partia.store(docExisted, db, false);
    					locPartiaMap.remove(partia.getKolejnosc());
    				}
    			}
    			if(row.hasField("RozliczeniePartii")){
    				UdrTable rozlPartiaTab = (UdrTable)row.getFieldTableValue("RozliczeniePartii");
    				for(int k = 0; k < rozlPartiaTab.getCount(); k++){
    					UdrStruct subRow = (UdrStruct)rozlPartiaTab.getValue(k);
    					Pcm72SklepRozliczeniePartii rozlPartia = new Pcm72SklepRozliczeniePartii(subRow);
    					rozlPartia.setSklepId(sklepId);
    					rozlPartia.setRozSklepDokId(dokId);
    					rozlPartia.setPrtSklepDokId(UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("PrtDokId")));
    					// A failing batch settlement does not abort the positions. The record is
    					// logged and queued in locListaRozlPartii for a later pass. The queue is
    					// not initialised in this class, so it must be set before this runs.
    					try{
	    					rozlPartia.store(docExisted, db, false);
	    					locRozlPartiaMap.remove(rozlPartia.getRozKolejnosc());
    					} catch(Throwable ex){
    						//jesli blad zapisu to zapisz rec do pozniejszego przerobienia
    						locLog.logEvent(Level.WARNING,  "Pominieto rozliczenie partii, zostanie zapisane pozniej");
    						locListaRozlPartii.add(rozlPartia);
    					}
    				}
    			}
    			// Texts and rules are not matched against existing rows here, because
    			// zapiszSklepDokZeSklepu already deleted all of them for an existing document.
    			if(row.hasField("TekstPoz") && Pcm72SklepTekstPoz.isExistsTable()){
    				UdrTable tekstPozTab = (UdrTable)row.getFieldTableValue("TekstPoz");
    				for(int k = 0; k < tekstPozTab.getCount(); k++){
    					UdrStruct subRow = (UdrStruct)tekstPozTab.getValue(k);
    					Pcm72SklepTekstPoz tekstPoz = new Pcm72SklepTekstPoz(subRow);
    					tekstPoz.setSklepId(sklepId);
    					tekstPoz.setSklepDokId(dokId);
    					tekstPoz.store(docExisted, db, false);
    				}
    			}
    		    //akcyza
				if(row.hasField("PozAkcyza") && Pcm72SklepPozAkcyza.isExistsTable()){
					UdrTable akcTab = (UdrTable)row.getFieldTableValue("PozAkcyza");
					for(int k = 0; k < akcTab.getCount(); k++){
						UdrStruct subRow = (UdrStruct)akcTab.getValue(k);
						Pcm72SklepPozAkcyza akc = new Pcm72SklepPozAkcyza(subRow);
						akc.setSklepId(sklepId);
						akc.setSklepDokId(dokId);
						akc.setSklepGrAkcId(UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("GrAkcId")));
						akc.store(docExisted, db, false);
					}
				}
				if(row.hasField("RegulaPozDok") && Pcm72SklepRegulaPozDok.isExistsTable()){
					UdrTable regulaPozDokTab = (UdrTable)row.getFieldTableValue("RegulaPozDok");
					for(int k = 0; k < regulaPozDokTab.getCount(); k++){
						UdrStruct subRow = (UdrStruct)regulaPozDokTab.getValue(k);
						
						Integer centrRegulaId = null;
						Integer regulaId = null;
						if(subRow.hasField("RegulaId") && subRow.getFieldObjectValue("RegulaId") != null){
							regulaId = UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("RegulaId"));
						}
						if(subRow.hasField("CentrRegulaId") && subRow.getFieldObjectValue("CentrRegulaId") != null){
							centrRegulaId = UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("CentrRegulaId"));
						}
						
						Pcm72SklepRegulaPozDok regulaPozDok = new Pcm72SklepRegulaPozDok(subRow);
						regulaPozDok.setSklepId(sklepId);
						regulaPozDok.setSklepDokId(dokId);
						regulaPozDok.setSklepRegulaId(regulaId);
						regulaPozDok.setCentrRegulaId(centrRegulaId);
						regulaPozDok.store(docExisted, db, false);
					}
				}
				if(row.hasField("RegulaPozDokSzczeg") && Pcm72SklepRegulaPozDokSzczeg.isExistsTable()){
					UdrTable regulaPozDokSzczegTab = (UdrTable)row.getFieldTableValue("RegulaPozDokSzczeg");
					for(int k = 0; k < regulaPozDokSzczegTab.getCount(); k++){
						UdrStruct subRow = (UdrStruct)regulaPozDokSzczegTab.getValue(k);
						
						Integer centrRegulaId = null;
						Integer regulaId = null;
						if(subRow.hasField("RegulaId") && subRow.getFieldObjectValue("RegulaId") != null){
							regulaId = UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("RegulaId"));
						}
						if(subRow.hasField("CentrRegulaId") && subRow.getFieldObjectValue("CentrRegulaId") != null){
							centrRegulaId = UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("CentrRegulaId"));
						}
						
						Pcm72SklepRegulaPozDokSzczeg regulaPozDokSzczeg = new Pcm72SklepRegulaPozDokSzczeg(subRow);
						regulaPozDokSzczeg.setSklepId(sklepId);
						regulaPozDokSzczeg.setSklepDokId(dokId);
						regulaPozDokSzczeg.setSklepRegulaId(regulaId);
						regulaPozDokSzczeg.setCentrRegulaId(centrRegulaId);
						regulaPozDokSzczeg.store(docExisted, db, false);
					}
				}
    		
    			//usuwamy po wstawieniu
				locPozDokMap.remove(poz.getKolejnosc());
			}
			db.commitTransaction();
		} catch(Throwable ex){
			// Any failure here rolls back every position of the call, including settlements that
			// were queued for later.
			db.rollbackTransaction();
			ex.printStackTrace();
			throw new Exception(ex.getMessage(), ex);
		} finally {
			db.release();
		}
		
	}
}
