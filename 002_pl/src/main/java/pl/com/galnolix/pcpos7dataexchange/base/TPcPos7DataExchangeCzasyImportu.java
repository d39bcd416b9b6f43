/*
 * Keeps the time of the last data import for each kind of data and document, loading the times
 * from an IPosDataExchangeProperties store and saving them back to it as text in the pattern
 * yyyy-MM-dd HH:mm:ss.SSS, under the public static keys declared at the top. wczytaj fills the
 * fields from the store, using null or the value built from 1L when a key is empty or unparseable.
 * For a minimarket, wczytaj also derives one document import time from the older per-document
 * keys. inicjujCzasyMinimarket then seeds any checked per-document time that is still null. The
 * zapisz methods write selected times back and report write failures to the listener given to the
 * most recent zapiszCzasy call. toUdr and fromUdr carry the flags and most of the times across a
 * UdrStruct under their own field names.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.pcm72dataexchange.TDePcm72Commons;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * 
 * klasa obsługuje strukture przechowującą czasy importu danych
 * 
 */
public class TPcPos7DataExchangeCzasyImportu {

	/**
	 * Store keys for per-document minimarket times. wczytajMaxStaryCzasDokMinimarketa reads every
	 * one of these except czasPartieTowString, which wczytaj reads directly.
	 * inicjujCzasyMinimarket writes every one of these except pzCorrectionString when the matching
	 * field is still null.
	 */
	public static String inventoryString = "czasMiniMarketInventory";
	public static String pzCorrectionString = "czasMiniMarketPZCorrection";
	public static String wasteString = "czasMiniMarketWaste";
	public static String contractString = "czasMiniMarketContract";
	public static String zmianaVatString = "czasMiniMarketVatChange";
	public static String czasPartieTowString = "czasMiniMarketPartieTowChange";
	public static String obrotOpakowaniamiString = "czasMiniMarketObrotOpakowaniami";
	public static String reklamacjaString = "czasMiniMarketReklamacjai";

	/**
	 * Pattern used to parse the catKey value; it equals the literal pattern the class uses for
	 * every other key it parses or writes itself, so all times it stores share one text form.
	 */
	public static String catFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Key for the category last-update time; wczytaj reads it, but nothing in this class writes
	 * it.
	 */
	public static String catKey = "CategoryLastUpdate";
	/**
	 * Keys for the PW and RW times; the helper reads both, and inicjujCzasyMinimarket writes
	 * either one when its field is null.
	 */
	public static String pwString = "CzasMiniMarketPW";
	public static String rwString = "CzasMiniMarketRW";
	/**
	 * Key for the single minimarket document import time. wczytaj seeds it from the per-document
	 * keys when it is empty, zapiszCzasyMinimarket rewrites it, and wczytaj also uses its text as
	 * the fallback for dokZamowienieOdOdbiorcyImportCzas.
	 */
	public static String mmDokImportCzas = "MiniMarketDokImportCzas";
	/**
	 * Key for the time behind zamowienieOdOdbiorcyDokImportCzas; when it is empty, wczytaj reads
	 * the mmDokImportCzas text instead.
	 */
	public static String dokZamowienieOdOdbiorcyImportCzas = "DokZamowienieOdOdbiorcyImportCzas";

	/**
	 * Key whose value is read into minimarketPZTimeImport and written from it when that field is
	 * seeded.
	 */
	public static String mmdokczasString = "czasMiniMarketMod";
	/**
	 * Keys for further per-document minimarket times; each is read by the helper and written by
	 * inicjujCzasyMinimarket when the matching field is null.
	 */
	public static final String zwString = "CzasMinimarketZamowienieWewnetrzne";
	public static final String zwrotDoDOstawyString = "CzasMinimarketZwrotDoDostawy";
	public static final String roznieznoscDostawyString = "CzasMinimarketRozbieznoscDostawy";
	public static final String mwString = "CzasMinimarketMW";
	public static final String wzString = "CzasMinimarketWZ";
	/**
	 * Read by wczytaj only for a minimarket and never written by this class.
	 */
	public static final String rozpoczecieciePierwszejWymianyDanychStr = "CzasRozpoczeciaPierwszejWymianyDanych";
	/**
	 * Interrupted-session marks for dokImportCzas and for zamowienieOdOdbiorcyDokImportCzas
	 * respectively. wczytaj treats an empty value as no mark, and an empty value is what the
	 * zapiszCzasPrzerwanejSesji methods write when clearing.
	 */
	public static final String czasPrzerwanejSesjiString = "CzasPrzerwanejSesji";
	public static final String czasPrzerwanejSesjiDokZamOdbString = "CzasPrzerwanejSesjiDokZamOdb";

	/**
	 * Set to 0 by wczytaj; in this class it is otherwise only returned by getCounter.
	 */
	private int counter = 0;
	/**
	 * Becomes true in wczytaj when czasMod is empty; nothing in this class sets it back to false.
	 */
	private boolean firstRun = false;
	/**
	 * Copied from the wczytaj arguments or from fromUdr. The airport flag decides whether the
	 * airport and airline times are loaded; the minimarket flag decides whether the document times
	 * are derived.
	 */
	private boolean locIsImportAirport = false;
	private boolean locIsMinimarket = false;
	private IDateTime catLastUpdate = null;
	/**
	 * Main import time from czasMod. It is the default for timeImportPricePlan when czasModHZC is
	 * empty, and it is reset to the 1L value when any store access in wczytaj fails.
	 */
	private IDateTime timeImport = null;
	private IDateTime configParamsTimeImport = null;
	private IDateTime timeImportWebRulesDiscountLoyaltySystem = null;
	private IDateTime timeImportConsent = null;
	private IDateTime timeImportPricePlan = null;
	private IDateTime timeImportAirport = null;
	private IDateTime timeImportAirline = null;
	/**
	 * Per-document minimarket times. Null means the key was empty, which inicjujCzasyMinimarket
	 * treats as the signal to seed. A stored but unparseable value becomes the non-null 1L value
	 * instead.
	 */
	private IDateTime minimarketPZTimeImport = null;
	private IDateTime minimarketReklamacjaImport = null;
	private IDateTime minimarketObrotOpakowaniamiImport = null;
	private IDateTime minimarketInventoryTimeImport = null;
	private IDateTime minimarketWasteTimeImport = null;
	private IDateTime minimarketContractTimeImport = null;
	private IDateTime minimarketPZCorrectionTimeImport = null;
	private IDateTime minimarketZmaianVatTimeImport = null;
	private IDateTime minimarketPartieTowTimeImport = null;
	private IDateTime minimarketPWTimeImport = null;
	private IDateTime minimarketRWTimeImport = null;
	private IDateTime minimarketZamowienieWewnetrzneTimeImport = null;
	private IDateTime minimarketZwrotDoDostawyTimeImport = null;
	private IDateTime minimarketRozbieznoscDostawy = null;
	private IDateTime minimarketMWTimeImport = null;
	private IDateTime minimarketWZTimeImport = null;
	/**
	 * Single minimarket document import time. It must be non-null before zapiszCzasyMinimarket is
	 * called, because that method formats it directly.
	 */
	private IDateTime dokImportCzas = null;
	private IDateTime zamowienieOdOdbiorcyDokImportCzas = null;
	/**
	 * Null means no interrupted-session mark. The marks are set either from the store by wczytaj
	 * or by capture in the zapiszCzasPrzerwanejSesji methods, and toUdr does not write them.
	 */
	private IDateTime czasPrzerwanejSesjiDokumenty = null;
	private IDateTime czasPrzerwanejSesjiDokumentyZamOdb = null;

	/**
	 * Stays null unless wczytaj ran for a minimarket and found a non-empty, parseable value.
	 */
	private IDateTime firstDataExchangeStartTime = null;

	/**
	 * Writes both flags unconditionally and each time only when it is non-null, so a null time
	 * shows up as an absent field. dokImportCzas, the order time, both marks,
	 * firstDataExchangeStartTime, counter and firstRun are not written.
	 */
	public UdrStruct toUdr() {
		TBasicUdrStruct rv = new TBasicUdrStruct();
		rv.addBooleanValue("ImportAirportData", locIsImportAirport);
		rv.addBooleanValue("IsMinimarket", locIsMinimarket);
		if (timeImport != null)
			rv.addDateValue("timeImport", timeImport.getTime());
		if (catLastUpdate != null)
			rv.addDateValue("catLastUpdate", catLastUpdate.getTime());
		if (configParamsTimeImport != null)
			rv.addDateValue("configParamsTimeImport",
					configParamsTimeImport.getTime());
		if (timeImportWebRulesDiscountLoyaltySystem != null)
			rv.addDateValue("timeImportWebRulesDiscountLoyaltySystem",
					timeImportWebRulesDiscountLoyaltySystem.getTime());
		if (timeImportConsent != null)
			rv.addDateValue("timeImportConsent", timeImportConsent.getTime());

		if (timeImportPricePlan != null)
			rv.addDateValue("timeImportPricePlan", timeImportPricePlan.getTime());
		if (timeImportAirport != null)
			rv.addDateValue("timeImportAirport", timeImportAirport.getTime());
		if (timeImportAirline != null)
			rv.addDateValue("timeImportAirline", timeImportAirline.getTime());
		if (minimarketPZTimeImport != null)
			rv.addDateValue("minimarketPZTimeImport",
					minimarketPZTimeImport.getTime());
		if (minimarketPWTimeImport != null)
			rv.addDateValue("minimarketPWTimeImport",
					minimarketPWTimeImport.getTime());
		if (minimarketZamowienieWewnetrzneTimeImport != null)
			rv.addDateValue("minimarketZamowienieWewnetrzneTimeImport",
					minimarketZamowienieWewnetrzneTimeImport.getTime());
		// MW goes out under minimarketMW rather than its field name, and fromUdr reads it under
		// the same name.
		if (minimarketMWTimeImport != null)
			rv.addDateValue("minimarketMW", minimarketMWTimeImport.getTime());
		if (minimarketRWTimeImport != null)
			rv.addDateValue("minimarketRWTimeImport",
					minimarketRWTimeImport.getTime());
		if (minimarketReklamacjaImport != null)
			rv.addDateValue("minimarketReklamacjaImport",
					minimarketReklamacjaImport.getTime());
		if (minimarketObrotOpakowaniamiImport != null)
			rv.addDateValue("minimarketObrotOpakowaniamiImport",
					minimarketObrotOpakowaniamiImport.getTime());
		if (minimarketInventoryTimeImport != null)
			rv.addDateValue("minimarketInventoryTimeImport",
					minimarketInventoryTimeImport.getTime());
		if (minimarketWasteTimeImport != null)
			rv.addDateValue("minimarketWasteTimeImport",
					minimarketWasteTimeImport.getTime());
		if (minimarketContractTimeImport != null)
			rv.addDateValue("minimarketContractTimeImport",
					minimarketContractTimeImport.getTime());
		if (minimarketPZCorrectionTimeImport != null)
			rv.addDateValue("minimarketPZCorrectionTimeImport",
					minimarketPZCorrectionTimeImport.getTime());
		if (minimarketZmaianVatTimeImport != null)
			rv.addDateValue("minimarketZmaianVatTimeImport",
					minimarketZmaianVatTimeImport.getTime());
		if (minimarketPartieTowTimeImport != null)
			rv.addDateValue("minimarketPartieTowTimeImport",
					minimarketPartieTowTimeImport.getTime());
		if (minimarketZwrotDoDostawyTimeImport != null)
			rv.addDateValue("minimarketZwrotDoDostawyTimeImport",
					minimarketZwrotDoDostawyTimeImport.getTime());
		if(minimarketRozbieznoscDostawy != null)
			rv.addDateValue("minimarketRozbieznoscDostawy",
					minimarketRozbieznoscDostawy.getTime());
		if (minimarketWZTimeImport != null)
			rv.addDateValue("minimarketWZTimeImport",
					minimarketWZTimeImport.getTime());
		return rv;
	}

	/**
	 * Reads both flags unconditionally and each time only when its field is present. An absent
	 * field leaves the current value in place rather than clearing it, so on an object already in
	 * use this can mix old and new times.
	 */
	public void fromUdr(UdrStruct s) throws UdrException {
		locIsImportAirport = s.getFieldBooleanValue("ImportAirportData");
		locIsMinimarket = s.getFieldBooleanValue("IsMinimarket");
		if (s.hasField("timeImport"))
			timeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("timeImport"));
		if (s.hasField("catLastUpdate"))
			catLastUpdate = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("catLastUpdate"));
		if (s.hasField("configParamsTimeImport"))
			configParamsTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("configParamsTimeImport"));

		if (s.hasField("timeImportWebRulesDiscountLoyaltySystem"))
			timeImportWebRulesDiscountLoyaltySystem = TDateTimeFactory
					.createDateTime(s.getFieldDateValue("timeImportWebRulesDiscountLoyaltySystem"));
		if (s.hasField("timeImportPricePlan"))
			timeImportPricePlan = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("timeImportPricePlan"));
		if (s.hasField("timeImportAirport"))
			timeImportAirport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("timeImportAirport"));
		if (s.hasField("timeImportAirline"))
			timeImportAirline = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("timeImportAirline"));
		if (s.hasField("minimarketPZTimeImport"))
			minimarketPZTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketPZTimeImport"));
		if (s.hasField("minimarketPWTimeImport"))
			minimarketPWTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketPWTimeImport"));
		if (s.hasField("minimarketZamowienieWewnetrzneTimeImport"))
			minimarketZamowienieWewnetrzneTimeImport = TDateTimeFactory
					.createDateTime(s
							.getFieldDateValue("minimarketZamowienieWewnetrzneTimeImport"));
		if (s.hasField("minimarketMW"))
			minimarketMWTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketMW"));
		if (s.hasField("minimarketRWTimeImport"))
			minimarketRWTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketRWTimeImport"));
		if (s.hasField("minimarketReklamacjaImport"))
			minimarketReklamacjaImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketReklamacjaImport"));
		if (s.hasField("minimarketObrotOpakowaniamiImport"))
			minimarketObrotOpakowaniamiImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketObrotOpakowaniamiImport"));
		if (s.hasField("minimarketInventoryTimeImport"))
			minimarketInventoryTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketInventoryTimeImport"));
		if (s.hasField("minimarketWasteTimeImport"))
			minimarketWasteTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketWasteTimeImport"));
		if (s.hasField("minimarketContractTimeImport"))
			minimarketContractTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketContractTimeImport"));
		if (s.hasField("minimarketPZCorrectionTimeImport"))
			minimarketPZCorrectionTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketPZCorrectionTimeImport"));
		if (s.hasField("minimarketZmaianVatTimeImport"))
			minimarketZmaianVatTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketZmaianVatTimeImport"));
		if (s.hasField("minimarketPartieTowTimeImport"))
			minimarketPartieTowTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketPartieTowTimeImport"));
		if (s.hasField("minimarketZwrotDoDostawyTimeImport"))
			minimarketZwrotDoDostawyTimeImport = TDateTimeFactory
					.createDateTime(s
							.getFieldDateValue("minimarketZwrotDoDostawyTimeImport"));
		if (s.hasField("minimarketRozbieznoscDostawy"))
			minimarketRozbieznoscDostawy = TDateTimeFactory
					.createDateTime(s
							.getFieldDateValue("minimarketRozbieznoscDostawy"));
		// Both minimarketWZ and minimarketWZTimeImport are accepted. When both are present, the
		// second read overwrites the first, and toUdr writes only the longer name.
		if (s.hasField("minimarketWZ"))
			minimarketWZTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketWZ"));
		if (s.hasField("minimarketWZTimeImport"))
			minimarketWZTimeImport = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("minimarketWZTimeImport"));
		if (s.hasField("timeImportConsent"))
			timeImportConsent = TDateTimeFactory.createDateTime(s
					.getFieldDateValue("timeImportConsent"));
	}

	public boolean isImportAirportData() {
		return locIsImportAirport;
	}

	public boolean isMinimarket() {
		return locIsMinimarket;
	}

	public int getCounter() {
		return counter;
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	/**
	 * After a first run or a failed read in wczytaj, this holds the 1L value rather than a parsed
	 * time.
	 */
	public IDateTime getTimeImport() {
		return timeImport;
	}

	public IDateTime getConfigParamsTimeImport() {
		return configParamsTimeImport;
	}

	public IDateTime getTimeImportWebRulesDiscountLoyaltySystem() {
		return timeImportWebRulesDiscountLoyaltySystem;
	}

	public IDateTime getTimeImportConsent() {
		return timeImportConsent;
	}

	public IDateTime getTimeImportPricePlan() {
		return timeImportPricePlan;
	}

	public IDateTime getTimeImportAirport() {
		return timeImportAirport;
	}

	public IDateTime getTimeImportAirline() {
		return timeImportAirline;
	}

	public IDateTime getMinimarketPzTimeImport() {
		return minimarketPZTimeImport;
	}

	public IDateTime getMinimarketPWTimeImport() {
		return minimarketPWTimeImport;
	}

	public void setMinimarketPWTimeImport(IDateTime miniMarketPWTimeImport) {
		this.minimarketPWTimeImport = miniMarketPWTimeImport;
	}

	public IDateTime getminimarketZwrotDoDostawyTimeImport() {
		return minimarketZwrotDoDostawyTimeImport;
	}

	public IDateTime getminimarketRozbieznoscDostawy() {
		return minimarketRozbieznoscDostawy;
	}
	
	
	public void setminimarketZwrotDoDostawy(
			IDateTime minimarketZwrotDoDostawyTimeImport) {
		this.minimarketZwrotDoDostawyTimeImport = minimarketZwrotDoDostawyTimeImport;
	}
	
	public void setminimarketRozbieznoscDostawy(
			IDateTime minimarketRozbieznoscDostawy) {
		this.minimarketRozbieznoscDostawy = minimarketRozbieznoscDostawy;
	}

	public IDateTime getminimarketZamowienieWewnetrzneTimeImport() {
		return minimarketZamowienieWewnetrzneTimeImport;
	}

	public IDateTime getminimarketMWTimeImport() {
		return minimarketMWTimeImport;
	}

	public void setminimarketZamowienieWewnetrzneTimeImport(
			IDateTime minimarketZamowienieWewnetrzneTimeImport) {
		this.minimarketZamowienieWewnetrzneTimeImport = minimarketZamowienieWewnetrzneTimeImport;
	}

	

	public void setminimarketWZTimeImport(IDateTime minimarketWZTimeImport) {
		this.minimarketWZTimeImport = minimarketWZTimeImport;
	}
	
	public IDateTime getminimarketWZTimeImport() {
		return minimarketWZTimeImport;
	}

	public void setminimarketMWTimeImport(IDateTime minimarketMWTimeImport) {
		this.minimarketMWTimeImport = minimarketMWTimeImport;
	}

	public IDateTime getMinimarketRWTimeImport() {
		return minimarketRWTimeImport;
	}

	public void setMinimarketRWTimeImport(IDateTime minimarketRWTimeImport) {
		this.minimarketRWTimeImport = minimarketRWTimeImport;
	}

	public void setMinimarketPzTimeImport(IDateTime minimarketPzTimeImport) {
		this.minimarketPZTimeImport = minimarketPzTimeImport;
	}

	public IDateTime getDokImportCzas() {
		return dokImportCzas;
	}

	public void setDokImportCzas(IDateTime dokImportCzas) {
		this.dokImportCzas = dokImportCzas;
	}

	public IDateTime getZamowienieOdOdbiorcyDokImportCzas() {
		return zamowienieOdOdbiorcyDokImportCzas;
	}

	public void setZamowienieOdOdbiorcyDokImportCzas(
			IDateTime zamowienieOdOdbiorcyDokImportCzas) {
		this.zamowienieOdOdbiorcyDokImportCzas = zamowienieOdOdbiorcyDokImportCzas;
	}

	public IDateTime getMinimarketReklamacjaImport() {
		return minimarketReklamacjaImport;
	}

	public void setMinimarketReklamacjaImport(
			IDateTime minimarketReklamacjaImport) {
		this.minimarketReklamacjaImport = minimarketReklamacjaImport;
	}
	
	public IDateTime getMinimarketObrotOpakowaniamiImport() {
		return minimarketObrotOpakowaniamiImport;
	}

	public void setMinimarketObrotOpakowaniamiImport(
			IDateTime minimarketObrotOpakowaniamiImport) {
		this.minimarketObrotOpakowaniamiImport = minimarketObrotOpakowaniamiImport;
	}

	public IDateTime getMinimarketInventoryTimeImport() {
		return minimarketInventoryTimeImport;
	}

	public void setMinimarketInventoryTimeImport(
			IDateTime minimarketInventoryTimeImport) {
		this.minimarketInventoryTimeImport = minimarketInventoryTimeImport;
	}
	
	public IDateTime getMinimarketWasteTimeImport() {
		return minimarketWasteTimeImport;
	}

	public void setMinimarketWasteTimeImport(
			IDateTime minimarketWasteTimeImport) {
		this.minimarketWasteTimeImport = minimarketWasteTimeImport;
	}
	
	public IDateTime getMinimarketContractTimeImport() {
		return minimarketContractTimeImport;
	}

	public void setMinimarketContractTimeImport(
			IDateTime minimarketInventoryTimeImport) {
		this.minimarketContractTimeImport = minimarketInventoryTimeImport;
	}
	
	

	public IDateTime getCatLastUpdate() {
		return catLastUpdate;
	}

	public IDateTime getMinimarketPZCorrectionTimeImport() {
		return minimarketPZCorrectionTimeImport;
	}

	public void setMinimarketPZCorrectionTimeImport(
			IDateTime minimarketPZCorrectionTimeImport) {
		this.minimarketPZCorrectionTimeImport = minimarketPZCorrectionTimeImport;
	}

	public IDateTime getMinimarketZmaianVatTimeImport() {
		return minimarketZmaianVatTimeImport;
	}

	public void setMinimarketZmaianVatTimeImport(
			IDateTime minimarketZmaianVatTimeImport) {
		this.minimarketZmaianVatTimeImport = minimarketZmaianVatTimeImport;
	}

	public IDateTime getMinimarketPartieTowTimeImport() {
		return minimarketPartieTowTimeImport;
	}

	public void setMinimarketPartieTowTimeImport(
			IDateTime minimarketPartieTowTimeImport) {
		this.minimarketPartieTowTimeImport = minimarketPartieTowTimeImport;
	}

	public IDateTime getFirstDataExchangeStartTime() {
		return firstDataExchangeStartTime;
	}

	public IDateTime getCzasPrzerwanejSesjiDokumenty() {
		return czasPrzerwanejSesjiDokumenty;
	}

	public IDateTime getCzasPrzerwanejSesjiDokumentyZamOdb() {
		return czasPrzerwanejSesjiDokumentyZamOdb;
	}

	
	// reads the stored per-document minimarket times and returns the latest of them
	private IDateTime wczytajMaxStaryCzasDokMinimarketa(IPosDataExchangeProperties prop) throws EDataExchangeException
	{
		try {
		// Starting value for the maximum. A parsed time replaces it only if it compares later, so
		// when every key is empty or unparseable the method returns this 1L value.
		IDateTime maxCzas = TDateTimeFactory.createDateTime(1L);
		
		String s = prop.readProperty(mmdokczasString);
    	// An empty value leaves the field null, so inicjujCzasyMinimarket can seed it later, and
    	// the maximum is unaffected; each block below follows the same rules.
    	if (s.equals(""))
    		minimarketPZTimeImport=null;
    	else
			try {
				// The field is assigned before the comparison, and a parse failure skips both, so
				// only a successfully parsed time can raise the maximum. Example: PZ holds T1 and
				// RW holds a later T2, with the rest empty; maxCzas moves from the 1L value to T1,
				// then to T2, and T2 is returned.
				minimarketPZTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketPZTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketPZTimeImport;
			} catch (EInvalidDateTimeException e) {
				// An unparseable value sets the field to the 1L value and leaves the maximum
				// alone. Because the field is then non-null, inicjujCzasyMinimarket will not
				// reseed it.
				minimarketPZTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
    		
    	s = prop.readProperty(reklamacjaString);
    	if (s.equals(""))
    		minimarketReklamacjaImport=null;
    	else 
			try {
				minimarketReklamacjaImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketReklamacjaImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketReklamacjaImport;
			} catch (EInvalidDateTimeException e) {
				minimarketReklamacjaImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
			
    	s = prop.readProperty(obrotOpakowaniamiString);
    	if (s.equals(""))
    		minimarketObrotOpakowaniamiImport=null;
    	else 
			try {
				minimarketObrotOpakowaniamiImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketObrotOpakowaniamiImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketObrotOpakowaniamiImport;
			} catch (EInvalidDateTimeException e) {
				minimarketObrotOpakowaniamiImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		
		s = prop.readProperty(inventoryString);
    	if (s.equals(""))
    		minimarketInventoryTimeImport=null;
    	else 
				try {
					minimarketInventoryTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
					if (minimarketInventoryTimeImport.compareTo(maxCzas) > 0)
						maxCzas = minimarketInventoryTimeImport;
				} catch (EInvalidDateTimeException e) {
					minimarketInventoryTimeImport = TDateTimeFactory.createDateTime(1L);
					e.printStackTrace();
				}
    	
    	
		s = prop.readProperty(pwString);
    	if (s.equals(""))
    		minimarketPWTimeImport=null;
    	else 
			try {
				minimarketPWTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketPWTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketPWTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketPWTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		s = prop.readProperty(zwString);
    	if (s.equals(""))
    		minimarketZamowienieWewnetrzneTimeImport=null;
    	else 
			try {
				minimarketZamowienieWewnetrzneTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketZamowienieWewnetrzneTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketZamowienieWewnetrzneTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketZamowienieWewnetrzneTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		s = prop.readProperty(mwString);
    	if (s.equals(""))
    		minimarketMWTimeImport=null;
    	else 
   			try {
				minimarketMWTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketMWTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketMWTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketMWTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		s = prop.readProperty(zwrotDoDOstawyString);
    	if (s.equals(""))
    		minimarketZwrotDoDostawyTimeImport=null;
    	else 
			try {
				minimarketZwrotDoDostawyTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketZwrotDoDostawyTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketZwrotDoDostawyTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketZwrotDoDostawyTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		s = prop.readProperty(roznieznoscDostawyString);
		if (s.equals(""))
			minimarketRozbieznoscDostawy=null;
		else 
			try {
				minimarketRozbieznoscDostawy = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketRozbieznoscDostawy.compareTo(maxCzas) > 0)
					maxCzas = minimarketRozbieznoscDostawy;
			} catch (EInvalidDateTimeException e) {
				minimarketRozbieznoscDostawy = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		s = prop.readProperty(rwString);
    	if (s.equals(""))
    		minimarketRWTimeImport=null;
    	else 
			try {
				minimarketRWTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketRWTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketRWTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketRWTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		s = prop.readProperty(wasteString);
    	if (s.equals(""))
    		minimarketWasteTimeImport=null;
    	else 
			try {
				minimarketWasteTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketWasteTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketWasteTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketWasteTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		s = prop.readProperty(contractString);
    	if (s.equals(""))
    		minimarketContractTimeImport=null;
    	else 
			try {
				minimarketContractTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketContractTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketContractTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketContractTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
			
		s = prop.readProperty(pzCorrectionString);
    	if (s.equals(""))
    		minimarketPZCorrectionTimeImport=null;
    	else 
			try {
				minimarketPZCorrectionTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketPZCorrectionTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketPZCorrectionTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketPZCorrectionTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
			
		s = prop.readProperty(zmianaVatString);
    	if (s.equals(""))
    		minimarketZmaianVatTimeImport=null;
    	else 
			try {
				minimarketZmaianVatTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketZmaianVatTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketZmaianVatTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketZmaianVatTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
		// Same constant as wzString, written here with the class name.
		s = prop.readProperty(TPcPos7DataExchangeCzasyImportu.wzString);
    	if (s.equals(""))
    		minimarketWZTimeImport = null;
    	else 
			try {
				minimarketWZTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				if (minimarketWZTimeImport.compareTo(maxCzas) > 0)
					maxCzas = minimarketWZTimeImport;
			} catch (EInvalidDateTimeException e) {
				minimarketWZTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
			
		// Besides the returned maximum, the method leaves each per-document field it read set to
		// null, a parsed time or the 1L value, and inicjujCzasyMinimarket later uses those values
		// to decide what to seed.
		return maxCzas;	
		}catch(EDataExchangeException e)
		{
			// A store read failure is rethrown unchanged, so the outer handler in wczytaj ends the
			// whole load.
			throw e;
		}
	}
	
	/**
	 * Loads the times in a fixed order, because later steps reuse earlier results. The price plan
	 * default copies timeImport, and the order time can fall back to the mmDokImportCzas text
	 * written a few steps earlier. Any EDataExchangeException from a read or write ends the method
	 * early, and the fields not yet reached keep their previous values.
	 */
	public void wczytaj(IPosDataExchangeProperties prop, boolean importAirport,
			boolean minimarket) {

		// The counter restarts at 0 on every load.
		counter = 0;

		locIsImportAirport = importAirport;
		locIsMinimarket = minimarket;

		try {
			String s = prop.readProperty("czasMod");
			// An empty main time marks a first run and gives the 1L value. An unparseable one also
			// gives the 1L value but does not set firstRun.
			if (s.equals("")) {
				firstRun = true;
				timeImport = TDateTimeFactory.createDateTime(1L);
			} else try {
				timeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
			} catch (EInvalidDateTimeException e) {
				timeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}
				
			// A mark is taken only from a non-empty, parseable value; otherwise the field keeps
			// what it held, which is null on a fresh object.
			s = prop.readProperty(czasPrzerwanejSesjiString);
			if( !s.equals(""))
			{
				try {
					czasPrzerwanejSesjiDokumenty = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				} catch (EInvalidDateTimeException e) {
					e.printStackTrace();
				}
			}
			s = prop.readProperty(czasPrzerwanejSesjiDokZamOdbString);
			if( !s.equals(""))
			{
				try {
					czasPrzerwanejSesjiDokumentyZamOdb = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
				} catch (EInvalidDateTimeException e) {
					e.printStackTrace();
				}
			}

			// The parameter, web rule and consent times take the 1L value both when empty and when
			// unparseable, so after a completed wczytaj none of them is null.
			s = prop.readProperty("czasModParams");
			if (s.equals(""))
				configParamsTimeImport = TDateTimeFactory.createDateTime(1L);
			else try {
				configParamsTimeImport = TDateTimeFactory
						.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
			} catch (EInvalidDateTimeException e) {
				configParamsTimeImport = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}

			s = prop.readProperty("czasModWebRule");
			if (s.equals(""))
				timeImportWebRulesDiscountLoyaltySystem = TDateTimeFactory.createDateTime(1L);
			else try {
				timeImportWebRulesDiscountLoyaltySystem = TDateTimeFactory
						.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
			} catch (EInvalidDateTimeException e) {
				timeImportWebRulesDiscountLoyaltySystem = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}

			s = prop.readProperty("czasModConsent");
			if (s.equals(""))
				timeImportConsent = TDateTimeFactory.createDateTime(1L);
			else try {
				timeImportConsent = TDateTimeFactory
						.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
			} catch (EInvalidDateTimeException e) {
				timeImportConsent = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}

			// When empty, the price plan time is built from the time value held by timeImport
			// rather than from 1L, so czasMod must be read before this step. An unparseable value
			// still gives the 1L value.
			s = prop.readProperty("czasModHZC");
			if (s.equals(""))
				timeImportPricePlan = TDateTimeFactory.createDateTime(
						timeImport.getTime().getTime());
			else try {
				timeImportPricePlan = TDateTimeFactory
						.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
			} catch (EInvalidDateTimeException e) {
				timeImportPricePlan = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}

			try {
				// The category key is read twice: once to test for emptiness and once to parse. An
				// empty or an unparseable value both give the 1L value.
				if (prop.readProperty(catKey).length() > 0) {
					catLastUpdate = TDateTimeFactory.createDateTime(catFormat,
							prop.readProperty(catKey));
				} else {
					catLastUpdate = TDateTimeFactory.createDateTime(1L);
				}
			} catch (EInvalidDateTimeException e) {
				catLastUpdate = TDateTimeFactory.createDateTime(1L);
				e.printStackTrace();
			}

			// The airport and airline times are loaded through TDePcm72Commons only when airport
			// import is on; otherwise they keep their earlier values.
			if (locIsImportAirport) {
				timeImportAirport = TDePcm72Commons.getTime(prop,
						"TimeImportAirport");
				timeImportAirline = TDePcm72Commons.getTime(prop,
						"TimeImportAirline");
			}
				
			// An empty value gives null. An unparseable value is only printed and leaves the field
			// as it was, which on a fresh object is also null.
			s = prop.readProperty(mmDokImportCzas);
			if (s.equals(""))
				dokImportCzas = null;
			else try {
				dokImportCzas = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
			} catch (EInvalidDateTimeException e) {
				e.printStackTrace();
			}
			
			// For a minimarket with no usable single time, the latest per-document time becomes
			// the single time and is written back, so the next wczytaj reads it directly and skips
			// this step. Example: only RW and WZ hold times and WZ is later, so dokImportCzas
			// becomes the WZ time. When dokImportCzas was already set, the per-document fields are
			// not read here and stay as they were.
			if(dokImportCzas == null && locIsMinimarket)
			{
				dokImportCzas = wczytajMaxStaryCzasDokMinimarketa(prop);
				prop.writeProperty(mmDokImportCzas, dokImportCzas.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
			}
				
			if (locIsMinimarket) {
				
				// The batch time is read only here, not by the helper. An empty value gives null,
				// so inicjujCzasyMinimarket can seed it.
				s = prop.readProperty(czasPartieTowString);
				if (s.equals(""))
					minimarketPartieTowTimeImport = null;
				else 
					try {
						minimarketPartieTowTimeImport = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
					} catch (EInvalidDateTimeException e) {
						minimarketPartieTowTimeImport = TDateTimeFactory.createDateTime(1L);
						e.printStackTrace();
					}
				
				// Set only from a non-empty, parseable value; a parse failure is printed and the
				// field stays as it was.
				s = prop.readProperty(rozpoczecieciePierwszejWymianyDanychStr);
				if (s.equals("") == false) {
					try {
						firstDataExchangeStartTime = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", s);
					}catch (EInvalidDateTimeException e) {
						e.printStackTrace();
					}
					
				}
			}
			
			
			// Because mmDokImportCzas may have been written just above, the first minimarket run
			// gives the order time the same starting text as dokImportCzas when the order key is
			// empty.
			s = prop.readProperty(dokZamowienieOdOdbiorcyImportCzas);
			if (s.equals(""))
				s = prop.readProperty(mmDokImportCzas);
			
			// An unparseable value is only printed, which leaves any earlier value and lets the
			// null check below apply.
			if (s.equals(""))
				zamowienieOdOdbiorcyDokImportCzas = null;
			else try {
				zamowienieOdOdbiorcyDokImportCzas = TDateTimeFactory.createDateTime(
						"yyyy-MM-dd HH:mm:ss.SSS", s);
			} catch (EInvalidDateTimeException e) {
				e.printStackTrace();
			}
			
			// If nothing usable was found, the factory's no-argument value is used, so after a
			// completed wczytaj this field is never null, unlike dokImportCzas.
			if(zamowienieOdOdbiorcyDokImportCzas == null)
			{
				zamowienieOdOdbiorcyDokImportCzas = TDateTimeFactory.createDateTime();
			}

		} catch (EDataExchangeException e) {
			// Any store failure above lands here: the main time is reset to the 1L value and the
			// remaining steps are skipped.
			timeImport = TDateTimeFactory.createDateTime(1L);
			e.printStackTrace();
		}
	}

	/**
	 * Seeds each per-document time it checks that is still null with czasMaxDok and writes that
	 * time under the document's key, leaving non-null times untouched. All seeded fields refer to
	 * the same czasMaxDok object. czasMaxDok must be non-null whenever any checked field is null,
	 * since it is formatted directly. A failed write stops the method there: earlier fields stay
	 * assigned and stored, and later ones stay null.
	 */
	public void inicjujCzasyMinimarket(IPosDataExchangeProperties prop, IDateTime czasMaxDok)
			throws EDataExchangeException {
		// The PZ time is written under mmdokczasString, the key the helper reads it from.
		if (minimarketPZTimeImport == null) {
			minimarketPZTimeImport = czasMaxDok;
			prop.writeProperty(mmdokczasString, minimarketPZTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}

		if (minimarketPWTimeImport == null) {
			minimarketPWTimeImport = czasMaxDok;
			prop.writeProperty(pwString, this.minimarketPWTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		if (minimarketZamowienieWewnetrzneTimeImport == null) {
			minimarketZamowienieWewnetrzneTimeImport = czasMaxDok;
			prop.writeProperty(zwString, 
					this.minimarketZamowienieWewnetrzneTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		if (minimarketMWTimeImport == null) {
			minimarketMWTimeImport = czasMaxDok;
			prop.writeProperty(mwString, 
					this.minimarketMWTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}

		if (minimarketRWTimeImport == null) {
			minimarketRWTimeImport = czasMaxDok;
			prop.writeProperty(rwString, this.minimarketRWTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		if (minimarketZwrotDoDostawyTimeImport == null) {
			minimarketZwrotDoDostawyTimeImport = czasMaxDok;
			prop.writeProperty(TPcPos7DataExchangeCzasyImportu.zwrotDoDOstawyString, 
					this.minimarketZwrotDoDostawyTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		if (minimarketRozbieznoscDostawy == null) {
			minimarketRozbieznoscDostawy = czasMaxDok;
			prop.writeProperty(TPcPos7DataExchangeCzasyImportu.roznieznoscDostawyString, 
					this.minimarketRozbieznoscDostawy.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}

		if (minimarketInventoryTimeImport == null) {
			minimarketInventoryTimeImport = czasMaxDok;
			prop.writeProperty(inventoryString, this.minimarketInventoryTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		if (minimarketWasteTimeImport == null) {
			minimarketWasteTimeImport = czasMaxDok;
			prop.writeProperty(wasteString, this.minimarketWasteTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		if (minimarketContractTimeImport == null) {
			minimarketContractTimeImport = czasMaxDok;
			prop.writeProperty(contractString, this.minimarketContractTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		if (minimarketZmaianVatTimeImport == null) {
			minimarketZmaianVatTimeImport = czasMaxDok;
			prop.writeProperty(zmianaVatString, this.minimarketZmaianVatTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		if (minimarketObrotOpakowaniamiImport == null) {
			minimarketObrotOpakowaniamiImport = czasMaxDok;
			prop.writeProperty(obrotOpakowaniamiString, this.minimarketObrotOpakowaniamiImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		if (minimarketReklamacjaImport == null) {
			minimarketReklamacjaImport = czasMaxDok;
			prop.writeProperty(reklamacjaString, this.minimarketReklamacjaImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		// The batch time is seeded here as well, although wczytaj reads it only for a minimarket.
		if (minimarketPartieTowTimeImport == null) {
			minimarketPartieTowTimeImport = czasMaxDok;
			prop.writeProperty(czasPartieTowString, this.minimarketPartieTowTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
		
		if (minimarketWZTimeImport == null) {
			minimarketWZTimeImport = czasMaxDok;
			prop.writeProperty(TPcPos7DataExchangeCzasyImportu.wzString, this.minimarketWZTimeImport.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		}
	}

	/**
	 * Set by zapiszCzasyMinimarket and zapiszCzasyZamowienieOdOdbiorcy and kept afterwards. The
	 * zapiszCzasPrzerwanejSesji methods report through whichever listener was set last, and their
	 * messages are dropped if none was set.
	 */
	private IDataExchangeFormatMessageListener loc_msgListener = null;

	/**
	 * Passes the message on only when a listener has been set; otherwise it is dropped.
	 */
	private void updateMsgListener(MessageListener.ProgressMessageLevel level, String message) {
		if (loc_msgListener != null)
			loc_msgListener.addMessage(level, message);

	}

	/**
	 * Writes dokImportCzas under mmDokImportCzas and reports a store failure at ERROR level
	 * instead of throwing. dokImportCzas must be non-null here, which a completed wczytaj ensures
	 * only for a minimarket.
	 */
	public void zapiszCzasyMinimarket(IPosDataExchangeProperties prop, IDataExchangeFormatMessageListener msgListener) {
		loc_msgListener = msgListener;
		
		try {
			prop.writeProperty(mmDokImportCzas,
					dokImportCzas.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		} catch (EDataExchangeException e) {
			updateMsgListener(MessageListener.ProgressMessageLevel.ERROR,
					"Import danych z bazy zdalnej - błąd przy zapisie czasu ostatniego odczytu z bazy PCM" + e.getMessage());
		}

    }

	/**
	 * Writes the order time under its own key and reports a store failure to the listener instead
	 * of throwing; a completed wczytaj leaves this time non-null.
	 */
	public void zapiszCzasyZamowienieOdOdbiorcy( IPosDataExchangeProperties prop, IDataExchangeFormatMessageListener msgListener) {
		loc_msgListener = msgListener;
		
		
		try {
			prop.writeProperty(dokZamowienieOdOdbiorcyImportCzas,
					zamowienieOdOdbiorcyDokImportCzas.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
		} catch (EDataExchangeException e) {
			updateMsgListener(MessageListener.ProgressMessageLevel.ERROR,
					"Import danych z bazy zdalnej - błąd przy zapisie czasu ostatniego odczytu zamówień od odbiorców" + e.getMessage());
		}

    }
	
	
	/**
	 * Records or clears the mark for dokImportCzas. Clearing writes an empty value and nulls the
	 * field, but only when a mark exists. Marking rewrites an existing mark, or captures
	 * dokImportCzas when there is none. Example: dokImportCzas is T1 and a mark call stores T1;
	 * after dokImportCzas moves to T2, another mark call still stores T1; a clear call then writes
	 * an empty value. When neither a mark nor dokImportCzas exists, nothing is written.
	 */
	public void zapiszCzasPrzerwanejSesji(boolean czysc, IPosDataExchangeProperties prop) {
		try {
			
			String czas = null;
			
			if(czysc)
			{
				if(czasPrzerwanejSesjiDokumenty != null )
				{
					czas = "";
					czasPrzerwanejSesjiDokumenty = null;
				}
			}else 
			{
				if(czasPrzerwanejSesjiDokumenty != null) {
					czas = czasPrzerwanejSesjiDokumenty.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS");
				}else if(dokImportCzas != null) {
					czas = dokImportCzas.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS");
					czasPrzerwanejSesjiDokumenty = dokImportCzas;
				}
			}
			// czas stays null when no value was chosen, so the store is touched only for a real
			// mark or a clear.
			if(czas != null)
				prop.writeProperty(czasPrzerwanejSesjiString, czas);
		    } catch (EDataExchangeException e) {
			// The error goes to the listener set by an earlier zapiszCzasy call, if there was one.
			updateMsgListener(MessageListener.ProgressMessageLevel.ERROR,
					"Import danych z bazy zdalnej - błąd przy zapisie czasu przewania sesji wymiany danych" + e.getMessage());
		}
	}
	/**
	 * Follows the same rules as zapiszCzasPrzerwanejSesji, applied to the order mark,
	 * zamowienieOdOdbiorcyDokImportCzas and czasPrzerwanejSesjiDokZamOdbString.
	 */
	public void zapiszCzasPrzerwanejSesjiDokZamOdb(boolean czysc, IPosDataExchangeProperties prop) {
		try {
			
			String czas = null;
			
			if(czysc)
			{
				if(czasPrzerwanejSesjiDokumentyZamOdb != null )
				{
					czas = "";
					czasPrzerwanejSesjiDokumentyZamOdb = null;
				}
			}else 
			{
				if(czasPrzerwanejSesjiDokumentyZamOdb != null) {
					czas = czasPrzerwanejSesjiDokumentyZamOdb.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS");
				}else if(zamowienieOdOdbiorcyDokImportCzas != null) {
					czas = zamowienieOdOdbiorcyDokImportCzas.toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS");
					// The captured mark refers to the same object that the order time held at this
					// moment.
					czasPrzerwanejSesjiDokumentyZamOdb = zamowienieOdOdbiorcyDokImportCzas;
				}
			}
			if(czas != null)
				prop.writeProperty(czasPrzerwanejSesjiDokZamOdbString, czas);
		    } catch (EDataExchangeException e) {
			updateMsgListener(MessageListener.ProgressMessageLevel.ERROR,
					"Import danych z bazy zdalnej - błąd przy zapisie czasu przewania sesji wymiany danych" + e.getMessage());
		}
	}
}
