/*
 * Takes an incoming customer structure, checks its ExternalId and type flags, and saves it as a
 * Pcm72Kontrahent inside one database transaction. write() drives the flow: prepareKontrahent maps
 * the structure's fields onto a new record, and addPetrolRelated then adds license plates and
 * driver names through the same transaction resource, so a rollback undoes all of it. The returned
 * structure always carries CustomerExtId, which is left empty whenever the save is skipped.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.TPcmKontrOpis;
import pl.com.galnolix.pcm72db.TPcmKontrahent;
import pl.com.galnolix.pcm72db.TPcmOsoba;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

class PosCustomerWriter {

	private TPcm72Db db;
	private IEventJournal logger;
	private UdrStruct udr;

	PosCustomerWriter(UdrStruct udr, TPcm72Db db, IEventJournal logger) {
		this.udr = udr;
		this.db = db;
		this.logger = logger;
	}

	/**
	 * Returns CustomerExtId as "" for every skipped case, and as the id returned by
	 * kontrahent.write only after the commit succeeds; database failures reach the caller as
	 * ESqlDbException.
	 */
	TBasicUdrStruct write() throws ESqlDbException {
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addStringValue("CustomerExtId", "");

		String sKontrId = UdrGetter
				.getFieldAsString(udr, "ExternalId").trim();
		// An empty ExternalId means a new customer: KontrId stays 0, which prepareKontrahent takes
		// as the signal to fill the fields that are set only on creation.
		boolean jestId = sKontrId.length() > 0;
		
		int KontrId = 0;
		
		if (jestId) {
			// A non-numeric value falls back to 0 and is skipped, for example "12a" gives 0; the
			// input "0" is also skipped by the same check.
			KontrId = TTools.parseInt(sKontrId, 0);
			if (KontrId == 0) {
				logger.logEvent(Level.WARNING,
						"Zapis kontrahenta o KontrId = " + sKontrId
								+ " nie będzie wykonany ponieważ nie udało się zmienić String na Integer");
				return result;
			}
			// Sprawdź czy jest takie ID klienta w bazie docelowej
			TBasicUdrStruct rekord = TSqlDbNamedFactory
					.readStructOrNullWithRowConv(
							db.getResource(),
							String.format(
									"SELECT * FROM Kontrahent WHERE KontrId = %d",
									KontrId),
							TSqlDbNamedFactory.createEmptyParamList(), null,
							true);
			
			if (rekord == null) {
				logger.logEvent(Level.WARNING,
						"Zapis kontrahenta o KontrId = " + sKontrId
						+ " nie będzie wykonany ponieważ w bazie docelowej nie ma klienta z takim identyfikatorem");
				return result;
			}
			
		}
		
		// The shop and central-store checks run even without an id, so the log message may then
		// show an empty KontrId.
		if (UdrGetter.getFieldAsBoolean(udr, "IsShop")) {
			logger.logEvent(Level.WARNING,
					"Zapis kontrahenta o KontrId = " + sKontrId
							+ " nie będzie wykonany ponieważ jego typ to SKLEP");
			return result;
		}

		
		if (UdrGetter.getFieldAsBoolean(udr, "IsCentralStore")) {
			logger.logEvent(Level.WARNING,
					"Zapis kontrahenta o KontrId = " + sKontrId
							+ " nie będzie wykonany ponieważ jego typ to CENTRALA");
			return result;
		}

		// The record is built before a resource is taken, so an exception thrown while mapping
		// leaves nothing to release.
		Pcm72Kontrahent kontrahent = prepareKontrahent(KontrId);
		ISqlDbResource res = db.getResource();
		try {
			db.startTransaction(res);
		} catch (ESqlDbException e1) {
			// The finally block below only covers the second try, so a failed transaction start
			// has to release the resource here.
			res.release();
			throw e1;
		}
		try 
		{
			int id = kontrahent.write(db.getLastAddedIdSql(), res, false);

			// Child rows are keyed by the id read from the record after write, not by the local
			// KontrId, which is 0 for a new customer.
			addPetrolRelated(kontrahent.getKontrId(), res);
			
			db.commitTransaction(res);
			
			result.addStringValue("CustomerExtId", String.valueOf(id));
			return result; 
		}
		catch (ESqlDbException e) {
			db.rollbackTransaction(res);
			throw e;
		} catch (Throwable e) {
			db.rollbackTransaction(res);
			throw new ESqlDbException(
					"Zapis karty klienta przez moduł wymiany", e); 
		} finally {
			res.release();
		}
	}

	/**
	 * Runs on the caller's transaction resource and never commits, so its writes stand or fall
	 * with the customer record.
	 */
	private void addPetrolRelated(int KontrId, ISqlDbResource res)
			throws ESqlDbException {
		final int maxOpisLen = 255;

		UdrTable car = UdrGetter.getFieldAsTab(udr, "LicensePlates",
				new TBaseUdrTable(UdrStruct.FieldType.STRING));
		List<String> regNo = new ArrayList<String>();
		if (car.getCount() > 0) {
			// Reads the stored texts fetched with arguments 31 and 60 and splits each one on ';',
			// so plates already in the database come first in regNoList and are kept.
			List<TPcmKontrOpis.KontrOpis> currRegNo = TPcmKontrOpis.getTekst(KontrId,
					31, 60, false,
					res, false);
			List<String> regNoList = new ArrayList<String>();
			for (TPcmKontrOpis.KontrOpis r : currRegNo) {
				String tekstTab[] = TTools.strSplit(r.getTekst(), "[;]");
				for (String t : tekstTab)
					regNoList.add(t);
			}
			for (int i = 0; i < car.getCount(); i++) {
				Object rejestracja = car.getValue(i);
				if (rejestracja != null && rejestracja instanceof String) {
					String r = rejestracja.toString();
					// Null and non-String entries are ignored, and a plate already present in any
					// letter case is not added again.
					if (!DeTools.isStringInListIgnoreCase(regNoList, r)) {
						regNoList.add(r);
					}
				}
			}

			String regNoStr = "";
			int nrZnaczenia = 31;

			for (int i = 0; i < regNoList.size(); i++) {
				String regNoElem = regNoList.get(i);
				// Packs plates into texts of at most 255 characters, and the +1 allows for the ';'
				// separator. For example, with 250 characters built up and a 7-character plate,
				// 250+7+1=258>255, so the 250 characters are written under meaning 31 and the
				// plate starts a new text under 32.
				if (regNoStr.length() + regNoElem.length() + 1 > maxOpisLen) {
					// zapis dotychczasowego stringa do bazy
					TPcmKontrOpis.KontrOpis kopis = new TPcmKontrOpis.KontrOpis(KontrId);
					kopis.setTekst(regNoStr);
					kopis.setZnaczenie(nrZnaczenia);
					kopis.write(res, false);
					regNoStr = "";
					nrZnaczenia++;
				}
				if (regNoStr.length() > 0)
					regNoStr += ";";
				regNoStr += regNoElem;
			}
			// Writes the last partly filled text, which the loop never flushes itself.
			if (regNoStr.length() > 0) {
				// zapis dotychczasowego stringa do bazy
				TPcmKontrOpis.KontrOpis kopis = new TPcmKontrOpis.KontrOpis(KontrId);
				kopis.setTekst(regNoStr);
				kopis.setZnaczenie(nrZnaczenia);
				kopis.write(res, false);
			}
		}
		UdrTable drivers = UdrGetter.getFieldAsTab(udr, "CarDriverNames",
				new TBaseUdrTable(UdrStruct.FieldType.STRING));
		List<String> driversList = new ArrayList<String>();
		for (int i = 0; i < drivers.getCount(); i++) {
			Object kierowca = drivers.getValue(i);
			if (kierowca != null && kierowca instanceof String) {
				String k = kierowca.toString();
				driversList.add(k);
			}
		}
		// The database is only read when at least one driver name came in; names are compared with
		// stored drivers ignoring case.
		if (driversList.size() > 0) {
			List<String> dbDrivers = TPcmOsoba.read(KontrId, res, false);
			for (String dr : driversList) {
				if (!DeTools.isStringInListIgnoreCase(dbDrivers, dr))
					TPcmOsoba.write(KontrId, dr, res, false);
			}
		}
	}

	/**
	 * Copies the fields with TTools.strMax and the limits given here (120, 40, 60 and others). The
	 * Odbiorca, Producent and Dostawca flags are only ever set to 1 and are never cleared.
	 */
	private Pcm72Kontrahent prepareKontrahent(int KontrId) {
		Pcm72Kontrahent kontrahent = new Pcm72Kontrahent();
		kontrahent.setKontrId(KontrId);
		kontrahent.setNazwa(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "name"), 120));
		kontrahent.setSkrot(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "abbrevname"), 40));
		kontrahent.setMiasto(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "city"), 40));
		kontrahent.setKod(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "zipcode"), 10));
		kontrahent.setUlica(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "street"), 60));
		kontrahent.setBank(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "bankname"), 60));
		kontrahent.setKonto(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "bankaccount"), 60));
		kontrahent.setNip(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "nip"), 40));
		kontrahent.setTelefon(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "phonenumber"), 60));
		kontrahent.setEMail(TTools.strMax(
				UdrGetter.getFieldAsString(udr, "email"), 60));
		kontrahent
				.setPoziomRabatu(UdrGetter.getFieldAsInt(udr, "DiscountLevel"));
		// Shifts the rate two decimal places, so an incoming 15 becomes 0.15.
		kontrahent.setRabatOdb(UdrGetter.getFieldAsNumber(udr, "DiscountRate")
				.moveDecimalPoint(-2));
		if (UdrGetter.getFieldAsBoolean(udr, "IsRetailCustomer")
				|| UdrGetter.getFieldAsBoolean(udr, "IsCustomer"))
			kontrahent.setOdbiorca((short) 1);
		if (UdrGetter.getFieldAsBoolean(udr, "IsManufacturer"))
			kontrahent.setProducent((short) 1);
		if (UdrGetter.getFieldAsBoolean(udr, "IsSupplier"))
			kontrahent.setDostawca((short) 1);

		if (KontrId == 0) {
			// pola, które nie są modyfikowalne są modyfikowane wyłącznie dla
			// nowych kontrahentów

			String sIndeksCentr = UdrGetter.getFieldAsString(udr,
					"SyncKK20ToPcm", "");
			if (sIndeksCentr.length() > 0)
				kontrahent.setIndeksCentr(sIndeksCentr);
			// poziom cen domyślny i licznik punktów lojalnościowych
			try {
				TBasicUdrStruct struct = new TBasicUdrStruct();
				// Levels 1 to 4 map to ReceiverDefaultTradeLevel 0 to 3, for example 3 gives 2. A
				// missing or null field gives 0, and any other value adds no entry.
				if(udr.hasField("DefaultPriceLevel") && udr.getFieldObjectValue("DefaultPriceLevel") != null) {
					switch (UdrGetter.getFieldAsInt(udr, "DefaultPriceLevel")) {
						case 1:
							struct.addIntegerValue("ReceiverDefaultTradeLevel", 0);
							break;
						case 2:
							struct.addIntegerValue("ReceiverDefaultTradeLevel", 1);
							break;
						case 3:
							struct.addIntegerValue("ReceiverDefaultTradeLevel", 2);
							break;
						case 4:
							struct.addIntegerValue("ReceiverDefaultTradeLevel", 3);
							break;
						default:
							// DoNothing
					}
				} else {
					struct.addIntegerValue("ReceiverDefaultTradeLevel", 0);
				}
				struct.addIntegerValue("LoyaltyPoints", UdrGetter.getFieldAsInt(udr, "LoyaltyPoints"));
				kontrahent.setRezerwa1(TPcmKontrahent.codeRezerwa1(struct));
			} catch (UdrException e) {
				e.printStackTrace();
			}
			
			// karta
			UdrStruct karta = null;
			UdrTable kontrCards = UdrGetter.getFieldAsTab(udr, "Cards");
			// Chooses the unlocked card with the latest Date, and on a tie the earlier card in the
			// list stays.
			for(int i=0;i<kontrCards.getCount();i++) {
				UdrStruct currKarta = (UdrStruct)kontrCards.getValue(i);
				if (UdrGetter.getFieldAsBoolean(currKarta, "Lock"))
					continue;
				if (karta == null)
					karta = currKarta;
				else {
					if (UdrGetter.getFieldAsDateTime(currKarta, "Date")
							.compareTo(UdrGetter.getFieldAsDateTime(karta,"Date")) > 0) {
						// karta z późniejszą datą
						karta = currKarta;
					}
				}
			}
			// If every card is locked, the first card is used anyway, and the check below then
			// marks it inactive.
			if (karta == null && kontrCards.getCount() > 0)
				karta = (UdrStruct)kontrCards.getValue(0);
			if (karta != null) {
				kontrahent.setTermWaznKarty(UdrGetter.getFieldAsDateTime(karta,
						"Date"));
				kontrahent.setKartaAktywna(UdrGetter.getFieldAsBoolean(karta,
						"Lock") ? (short) 0 : (short) 1);
				kontrahent.setKodKarty(UdrGetter.getFieldAsString(karta,
						"CardCode"));
			}
		}
		return kontrahent;
	}

}
