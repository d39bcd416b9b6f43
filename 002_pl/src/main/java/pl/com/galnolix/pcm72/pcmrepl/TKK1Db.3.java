package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokDodKth;
import pl.com.galnolix.pcm72db.Pcm72DokKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72Rozlicza;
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
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Stores a document sent from a shop into the shop-side tables in one transaction and, when the
 * shop document is already tied to a central document, refreshes that central document's dates,
 * number and payments.
 */
public class TKK1Db {

	private HashMap<Integer, String> locPozDokMap = null;
	private HashMap<Integer, String> locPartiaMap = new HashMap<>();
	private HashMap<Integer, String> locRozlPartiaMap = new HashMap<>();
	private int locMapDokId = -1;
	private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
	private boolean locIsObslugaKontLoj = false;
	private boolean locCzyFK = false;
	private IEventJournal locLog = null;
	private ISqlDatabase locDb = null;

	public UdrStruct zapiszDokZeSklepu(int sklepId, UdrStruct dokStruct) throws Exception {
		boolean bladRozlicza = false;
		boolean bladZaleznosc = false;

		Integer rozliczanyDokId = null;
		Integer poprzedniDokId = null;

		boolean isSklepIdMapped = false;

		TBasicUdrStruct ew = new TBasicUdrStruct();

		Pcm72SklepDok sklepDok = new Pcm72SklepDok(dokStruct);

		Integer tmpZnSklepId = getIntFieldSafe(dokStruct, "SklepId");
		// A shop id inside the document wins over the parameter, but only when a shop map is
		// loaded. This also marks the id as mapped, which changes how settlement and dependency
		// errors are handled further down.
		if (tmpZnSklepId != null && locMapaSklepow != null) {
			sklepId = getSklepWgSklepu(tmpZnSklepId).getSklepId();
			isSklepIdMapped = true;
		}

		sklepDok.setSklepId(sklepId);
		sklepDok.setCentrEksportFK(0);
		sklepDok.setAktywny(0);

		Integer sklepDokId = UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("DokId"));
		sklepDok.setSklepDokId(sklepDokId);
		sklepDok.setSklepMagId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("MagId")));
		sklepDok.setSklepUzId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("UzId")));
		sklepDok.setDokId(null);
		sklepDok.clearDokIdChangeFlag();

		if (dokStruct.hasField("KontrId") && dokStruct.getFieldObjectValue("KontrId") != null) {
			sklepDok.setSklepKontrId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("KontrId")));
			sklepDok.setSklepPlatnikId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("KontrId")));
		} else {
			sklepDok.setSklepKontrId(null);
			sklepDok.setSklepPlatnikId(null);
		}

		if (dokStruct.hasField("DokDodKth")) {
			UdrTable udrTab = dokStruct.getFieldTableValue("DokDodKth");
			for (int i = 0; i < udrTab.getCount(); ++i) {
				UdrStruct rec = (UdrStruct) udrTab.getValue(i);
				Pcm72DokDodKth dokDodKth = new Pcm72DokDodKth(rec);
				// znaczenie 1 - platnik
				if (dokDodKth.getZnaczenie() == 1) {
					sklepDok.setSklepPlatnikId(dokDodKth.getKontrId());
					break;
				}
			}
		}

		if (dokStruct.hasField("DokKontoBankowe")) {
			UdrTable udrTab = dokStruct.getFieldTableValue("DokKontoBankowe");
			if (udrTab.getCount() > 0) {
				UdrStruct rec = (UdrStruct) udrTab.getValue(0);
				sklepDok.setSklepKBId(new Pcm72DokKontoBankowe(rec).getKBId());
			}
		}

		if (dokStruct.hasField("WalId") && dokStruct.getFieldObjectValue("WalId") != null) {
			sklepDok.setSklepWalId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("WalId")));
		} else {
			sklepDok.setSklepWalId(null);
		}

		if (dokStruct.hasField("KasaId") && dokStruct.getFieldObjectValue("KasaId") != null) {
			sklepDok.setSklepKasaId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("KasaId")));
		} else {
			sklepDok.setSklepKasaId(null);
		}

		// These maps are rebuilt for every document so that keys from the previous call cannot
		// leak into this one.
		locPozDokMap = new HashMap<>();
		locPartiaMap = new HashMap<>();
		locRozlPartiaMap = new HashMap<>();
		locMapDokId = sklepDokId;

		ISqlDbResource tran = locDb.getSingleResource();
		try {
			// The existing row is read before the transaction starts so that its central export
			// flag, and its own export flag when FK handling is on, carry over into the new copy
			// instead of being reset to 0.
			Pcm72SklepDok istniej = Pcm72SklepDok.wczytaj(tran, sklepId, sklepDokId, false);
			if (istniej != null) {
				sklepDok.setCentrEksportFK(istniej.getCentrEksportFk());
				if (locCzyFK) {
					sklepDok.setEksportFk(istniej.getEksportFk());
				}
			}

			tran.startTransaction();

			// The return value says whether an existing row was updated. Every child table below
			// is read or cleared only in that case, because a new document has nothing to
			// reconcile.
			boolean czyAktualizacja = sklepDok.store(true, tran, false);
			if (czyAktualizacja) {
				UdrClosableIterator pozIter = Pcm72SklepPozDok.wczytajKolejnosci(tran, sklepId, sklepDokId, false);
				while (pozIter.next()) {
					UdrStruct rec = pozIter.getCurrentValue();
					locPozDokMap.put(rec.getFieldIntegerValue("Kolejnosc"), "1");
				}
				pozIter.close();
			}
			if (czyAktualizacja) {
				if (Pcm72SklepTekstPoz.isExistsTable()) {
					Pcm72SklepTekstPoz.usunWszystkie(tran, sklepId, sklepDokId, false);
				}
				if (Pcm72SklepRegulaPozDok.isExistsTable()) {
					Pcm72SklepRegulaPozDok.usunWszystkie(tran, sklepId, sklepDokId, false);
				}
				if (Pcm72SklepRegulaPozDokSzczeg.isExistsTable()) {
					Pcm72SklepRegulaPozDokSzczeg.usunWszystkie(tran, sklepId, sklepDokId, false);
				}
				if (Pcm72SklepPozAkcyza.isExistsTable()) {
					Pcm72SklepPozAkcyza.usunWszystkie(tran, sklepId, sklepDokId, false);
				}
			}

			if (czyAktualizacja) {
				UdrClosableIterator partieIter = Pcm72SklepPartia.wczytajDlaDok(tran, sklepId, sklepDokId, false);
				while (partieIter.next()) {
					UdrStruct rec = partieIter.getCurrentValue();
					locPartiaMap.put(rec.getFieldIntegerValue("Kolejnosc"), "1");
				}
				partieIter.close();
				UdrClosableIterator rozPartieIter = Pcm72SklepRozliczeniePartii.wczytajDlaDok(tran, sklepId, sklepDokId, false);
				while (rozPartieIter.next()) {
					UdrStruct rec = rozPartieIter.getCurrentValue();
					locRozlPartiaMap.put(rec.getFieldIntegerValue("RozKolejnosc"), "1");
				}
				rozPartieIter.close();
			}

			HashMap<Integer, String> stawki = null;
			Pcm72SklepRozbicieDok sklepRozbice = null;
			UdrTable tmpTab = null;
			UdrStruct tmpRec = null;

			// Reconciling by key: rates already stored are collected, rates present in the
			// incoming table are removed from the map, and whatever is left is deleted. For
			// example, stored rates {1,2,3} with incoming {1,3} delete rate 2. Child sets handled
			// this way are dropped only when their table is absent from the document, apart from
			// texts, which are always reconciled.
			stawki = new HashMap<>();
			if (dokStruct.hasField("RozbicieDok")) {
				if (czyAktualizacja) {
					UdrClosableIterator itRd = Pcm72SklepRozbicieDok.wczytajPozycje(tran, sklepId, sklepDokId, false);
					while (itRd.next()) {
						stawki.put(itRd.getCurrentValue().getFieldIntegerValue("Stawka"), "1");
					}
					itRd.close();
				}

				tmpTab = dokStruct.getFieldTableValue("RozbicieDok");
				for (int j = 0; j < tmpTab.getCount(); ++j) {
					tmpRec = (UdrStruct) tmpTab.getValue(j);
					sklepRozbice = new Pcm72SklepRozbicieDok(tmpRec);
					sklepRozbice.setSklepId(sklepId);
					sklepRozbice.setSklepDokId(sklepDokId);
					sklepRozbice.store(czyAktualizacja, tran, false);
					stawki.remove(sklepRozbice.getStawka());
				}
				for (Integer key : stawki.keySet()) {
					Pcm72SklepRozbicieDok.usunPozycje(tran, sklepId, sklepDok.getSklepDokId(), key, false);
				}
			}

			if (locIsObslugaKontLoj) {
				zapiszDokPunktyLojZeSklepuKontaLoj(tran, istniej, sklepDok, dokStruct);
			} else {
				zapiszDokPunktyLojZeSklepu(tran, istniej, sklepDok, dokStruct);
			}

			HashMap<Integer, String> slTekstDok = new HashMap<>();
			if (czyAktualizacja) {
				UdrClosableIterator itTn = Pcm72SklepTekstDok.wczytajTeksty(tran, sklepId, sklepDokId, false);
				while (itTn.next()) {
					slTekstDok.put(itTn.getCurrentValue().getFieldIntegerValue("Znaczenie"), "1");
				}
				itTn.close();
			}

			String refdok = "";
			if (dokStruct.hasField("TekstDok")) {
				tmpTab = dokStruct.getFieldTableValue("TekstDok");
				for (int i = 0; i < tmpTab.getCount(); ++i) {
					tmpRec = (UdrStruct) tmpTab.getValue(i);
					Pcm72SklepTekstDok sklepTxt = new Pcm72SklepTekstDok(tmpRec);
					sklepTxt.setSklepId(sklepId);
					sklepTxt.setSklepDokId(sklepDokId);
					// znaczenie 132 - odwolanie do dokumentu w postaci "sklepId:dokId"
					if (sklepTxt.getZnaczenie() == 132) {
						refdok = sklepTxt.getTekst();
					} else {
						sklepTxt.store(czyAktualizacja, tran, false);
					}
					slTekstDok.remove(sklepTxt.getZnaczenie());
				}
			}

			for (Integer key : slTekstDok.keySet()) {
				Pcm72SklepTekstDok.usunTekst(tran, sklepId, sklepDokId, key, false);
			}

			// Currencies, rates and extra contractors are replaced as a whole: they are deleted
			// and then inserted fresh, which is why store is called with false.
			if (dokStruct.hasField("DokWaluta")) {
				if (czyAktualizacja) {
					Pcm72SklepDokWaluta.usunWszystkieDlaDok(tran, sklepId, sklepDokId, false);
				}
				tmpTab = dokStruct.getFieldTableValue("DokWaluta");
				for (int j = 0; j < tmpTab.getCount(); ++j) {
					tmpRec = (UdrStruct) tmpTab.getValue(j);
					Pcm72SklepDokWaluta sklepDokWal = new Pcm72SklepDokWaluta(tmpRec);
					sklepDokWal.setSklepId(sklepId);
					sklepDokWal.setSklepDokId(sklepDokId);
					sklepDokWal.setSklepWalId(UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("WalId")));
					sklepDokWal.store(false, tran, false);
				}
			}

			if (dokStruct.hasField("DokKurs") && Pcm72SklepDokKurs.isTableExists()) {
				if (czyAktualizacja) {
					Pcm72SklepDokKurs.usunWszystkieDlaDok(tran, sklepId, sklepDokId, false);
				}
				tmpTab = dokStruct.getFieldTableValue("DokKurs");
				for (int j = 0; j < tmpTab.getCount(); ++j) {
					tmpRec = (UdrStruct) tmpTab.getValue(j);
					Pcm72SklepDokKurs sklepDokKurs = new Pcm72SklepDokKurs(tmpRec);
					sklepDokKurs.setSklepId(sklepId);
					sklepDokKurs.setSklepDokId(sklepDokId);
					sklepDokKurs.setSklepWalId(UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("WalId")));
					sklepDokKurs.store(false, tran, false);
				}
			}

			// Extra contractors are cleared on every update, even when the table is absent, so a
			// document that no longer has them ends up with none.
			if (czyAktualizacja) {
				Pcm72SklepDokDodKth.usunWszystkieDlaDok(tran, sklepId, sklepDokId, false);
			}
			if (dokStruct.hasField("DokDodKth")) {
				tmpTab = dokStruct.getFieldTableValue("DokDodKth");
				for (int j = 0; j < tmpTab.getCount(); ++j) {
					tmpRec = (UdrStruct) tmpTab.getValue(j);
					Pcm72SklepDokDodKth sklepDokDodaKth = new Pcm72SklepDokDodKth(tmpRec);
					sklepDokDodaKth.setSklepId(sklepId);
					sklepDokDodaKth.setSklepDokId(sklepDokId);
					sklepDokDodaKth.setSklepKontrId(UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("KontrId")));
					sklepDokDodaKth.store(false, tran, false);
				}
			}

			Pcm72SklepRozlicza sklepRozlicza = null;
			HashMap<Integer, String> slRozlicza = new HashMap<>();
			if (czyAktualizacja) {
				UdrClosableIterator itRoz = Pcm72SklepRozlicza.wczytaj(tran, sklepId, sklepDokId, false);
				while (itRoz.next()) {
					UdrStruct rekRoz = itRoz.getCurrentValue();
					slRozlicza.put(rekRoz.getFieldIntegerValue("Kolejnosc"), "1");
				}
				itRoz.close();
			}

			// When the shop id came from the shop map, failures in settlements, dependencies and
			// the cross-shop reference are swallowed here and the document is still committed.
			// Without a mapped shop id the failure is rethrown with its error flag set.
			try {
				if (dokStruct.hasField("Rozlicza")) {
					tmpTab = dokStruct.getFieldTableValue("Rozlicza");
					for (int j = 0; j < tmpTab.getCount(); ++j) {
						tmpRec = (UdrStruct) tmpTab.getValue(j);

						sklepRozlicza = new Pcm72SklepRozlicza(tmpRec);
						sklepRozlicza.setSklepId(sklepId);
						sklepRozlicza.setSklepDokId(sklepDokId);
						sklepRozlicza.setRozliczanySklepId(sklepId);
						rozliczanyDokId = UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("RozliczanyDokId"));
						sklepRozlicza.setRozliczanySklepDokId(UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("RozliczanyDokId")));
						try {
							sklepRozlicza.store(czyAktualizacja, tran, false);
						} catch (Throwable e) {
							// Only an unmapped shop id sets the flag and propagates. With a mapped
							// id the failed row is skipped and the loop goes on to the next
							// settlement.
							if (!isSklepIdMapped) {
								bladRozlicza = true;
								throw e;
							}
						}
						slRozlicza.remove(sklepRozlicza.getKolejnosc());
					}
				}
				for (Integer key : slRozlicza.keySet()) {
					Pcm72SklepRozlicza.usun(tran, sklepId, sklepDokId, key, false);
				}

				Integer KId = null;
				if (dokStruct.hasField("PoprzedniDokId") && dokStruct.getFieldObjectValue("PoprzedniDokId") != null) {
					KId = UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("PoprzedniDokId"));
				}
				// A missing previous-document id deletes any existing dependency. The previous
				// document is always taken to be in the same shop.
				if (KId != null) {
					try {
						Pcm72SklepZaleznosc sklepZaleznosc = new Pcm72SklepZaleznosc();
						sklepZaleznosc.setSklepId(sklepId);
						sklepZaleznosc.setSklepDokId(sklepDokId);
						sklepZaleznosc.setPoprzedniSklepId(sklepId);
						poprzedniDokId = KId;
						sklepZaleznosc.setPoprzedniSklepDokId(KId);
						sklepZaleznosc.store(true, tran, false);
					} catch (Throwable e) {
						if (!isSklepIdMapped) {
							bladZaleznosc = true;
							throw e;
						}
					}
				} else {
					Pcm72SklepZaleznosc.usun(tran, sklepId, sklepDokId, false);
				}

				// The reference is expected as "shopId:dokId". For example, "3:1042" loads
				// document 1042 of shop 3. Any failure in this block, including a non-numeric part
				// or a missing target, is only logged, and saving the current document goes on.
				if (refdok.length() > 0 && refdok.contains(":")) {
					Pcm72SklepDok zpoDok = null;
					try {
						zpoDok = Pcm72SklepDok.wczytaj(tran, Integer.parseInt(refdok.split("[:]")[0]), Integer.parseInt(refdok.split("[:]")[1]), false);

						if (sklepDok.getTypDok() == 8) {
							Pcm72SklepTekstDok sklepTxt = new Pcm72SklepTekstDok();

							sklepTxt.setSklepId(zpoDok.getSklepId());
							sklepTxt.setSklepDokId(zpoDok.getSklepDokId());
							sklepTxt.setZnaczenie(23);
							// The back-reference text is "dokId;yyyyMMdd;number". For example,
							// document 57 dated 2024-03-05 with number "PA/12" gives
							// "57;20240305;PA/12".
							sklepTxt.setTekst(Integer.toString(sklepDok.getSklepDokId()) + ";"
									+ sklepDok.getData().getYear() + TNumbersFactory.createNumber(sklepDok.getData().getMonth()).toStringFormatted("00")
									+ TNumbersFactory.createNumber(sklepDok.getData().getDay()).toStringFormatted("00") + ";" + sklepDok.getNrDok());
							sklepTxt.store(true, tran, false);

							Pcm72SklepTekstDok sklepTxtC = new Pcm72SklepTekstDok();
							sklepTxtC.setSklepId(sklepDok.getSklepId());
							sklepTxtC.setSklepDokId(sklepDok.getSklepDokId());
							sklepTxtC.setZnaczenie(28);
							sklepTxtC.setTekst(zpoDok.getNrDok());
							sklepTxtC.store(true, tran, false);

							sklepTxtC = new Pcm72SklepTekstDok();
							sklepTxtC.setSklepId(sklepDok.getSklepId());
							sklepTxtC.setSklepDokId(sklepDok.getSklepDokId());
							sklepTxtC.setZnaczenie(29);
							sklepTxtC.setTekst(zpoDok.getNrDok());
							sklepTxtC.store(true, tran, false);

							Pcm72SklepZaleznosc sklepZaleznosc = new Pcm72SklepZaleznosc();
							sklepZaleznosc.setSklepId(sklepDok.getSklepId());
							sklepZaleznosc.setSklepDokId(sklepDok.getSklepDokId());
							sklepZaleznosc.setPoprzedniSklepId(zpoDok.getSklepId());
							sklepZaleznosc.setPoprzedniSklepDokId(zpoDok.getSklepDokId());
							sklepZaleznosc.store(true, tran, false);
						} else if (sklepDok.getTypDok() == 36) {
							Pcm72SklepTekstDok sklTxt = new Pcm72SklepTekstDok();

							sklTxt.setSklepId(zpoDok.getSklepId());
							sklTxt.setSklepDokId(zpoDok.getSklepDokId());
							sklTxt.setZnaczenie(22);
							sklTxt.setTekst(Integer.toString(sklepDok.getSklepDokId()) + ";"
									+ sklepDok.getData().getYear() + TNumbersFactory.createNumber(sklepDok.getData().getMonth()).toStringFormatted("00")
									+ TNumbersFactory.createNumber(sklepDok.getData().getDay()).toStringFormatted("00") + ";" + sklepDok.getNrDok());
							sklTxt.store(true, tran, false);
						}
					} catch (Throwable e) {
						locLog.logEvent(Level.SEVERE, "Blad podczas zapisu powiazania InnySklepZaleznosc,"
								+ " nie przerywam zapisu dokumentu " + e.getMessage(), e);
					}
				}
			} catch (Throwable e) {
				if (!isSklepIdMapped) {
					throw e;
				}
			}

			// This runs before the commit on its own separate database resource, so it does not
			// see the uncommitted changes and is not rolled back with them.
			if (istniej != null) {
				if (istniej.getDokId() != null) {
					aktualizujDokWskaznikowy(sklepDok.getSklepId(), sklepDok.getSklepDokId(), istniej.getDokId());
				}
			}

			tran.commitTransaction();

			// This is reached only after a successful commit, so the last-stored id is never
			// advanced for a document that was rolled back.
			zapiszLastSklepDokId(sklepDok.getSklepId(), sklepDok.getSklepDokId());
		} catch (Throwable e) {
			// If the failure was marked as a settlement or dependency error, the work done so far
			// is committed rather than rolled back and the flags are reported to the caller
			// instead of an exception. Any other failure rolls back and is rethrown wrapped.
			if (bladRozlicza || bladZaleznosc) {
				tran.commitTransaction();
			} else {
				tran.rollbackTransaction();
				throw new Exception(e.getMessage(), e);
			}
		} finally {
			tran.release();
		}

		// The returned struct stays empty unless a settlement or dependency error was tolerated.
		// The id in it is the last one attempted, which is the one that failed.
		if (bladRozlicza) {
			ew.addBooleanValue("BladRozlicza", bladRozlicza);
			ew.addIntegerValue("RozliczaRozliczanyDokId", rozliczanyDokId);
		}
		if (bladZaleznosc) {
			ew.addBooleanValue("BladZaleznosc", bladZaleznosc);
			ew.addIntegerValue("ZaleznoscPoprzedniDokId", poprzedniDokId);
		}

		return ew;
	}

	/**
	 * Copies the header fields of the shop document onto the central document and recalculates the
	 * amount paid. Only central type 65 is touched, and it returns true only then.
	 */
	private boolean aktualizujDokWskaznikowy(int sklepId, int sklepDokId, int dokId) throws Exception {
		boolean wynik = false;
		Pcm72Dok centrDok = null;
		ISqlDbResource res = null;

		try {
			res = locDb.getSingleResource();
			centrDok = Pcm72Dok.selectDok(dokId, res, false);

			var pcm72SklepDok = Pcm72SklepDok.wczytaj(res, sklepId, sklepDokId, false);

			// If the shop document now points to a different central document, nothing is changed.
			if (!pcm72SklepDok.getDokId().equals(centrDok.getDokid())) {
				return false;
			}

			if (centrDok.getTypDok() == 65) {

				centrDok.setData(pcm72SklepDok.getData());

				// For shop type 121 the additional date of the central document is left as it is.
				if (pcm72SklepDok.getTypDok() != 121) {
					centrDok.setDataDod(pcm72SklepDok.getDataDod());
				}
				centrDok.setDataPom(pcm72SklepDok.getDataPom());
				centrDok.setNrDok(pcm72SklepDok.getNrDok());
				centrDok.setDoZaplaty(pcm72SklepDok.getDoZaplaty());

				INumber nowaSumaZaplat = TNumbersFactory.ZERO;
				int aktywnyWpis = -1;

				// Paid = sum of the settlements from central documents that are active (1) + the
				// amount paid in the shop document. For example, active settlements of 30 and 20
				// plus 10 paid in the shop gives 60. Settlements from inactive documents are left
				// out.
				ArrayList<Pcm72Rozlicza> aRozl = Pcm72Rozlicza.wczytajDlaRozliczanyDok(dokId, res, false);
				for (int i = 0; i < aRozl.size(); ++i) {
					Pcm72Rozlicza pcm72Rozlicza = aRozl.get(i);

					Pcm72Dok rozliczJuzW728 = Pcm72Dok.selectDok(pcm72Rozlicza.getDokId().intValue(), res, false);
					aktywnyWpis = rozliczJuzW728.getAktywny();

					if (aktywnyWpis == 1) {
						nowaSumaZaplat = nowaSumaZaplat.add(pcm72Rozlicza.getRozliczenie());
					}
				}
				centrDok.setZaplacono(nowaSumaZaplat.add((pcm72SklepDok.getZaplacono())));
				centrDok.store(true, res, false);

				wynik = true;
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (res != null) {
				res.release();
			}
		}
		return wynik;
	}

}
