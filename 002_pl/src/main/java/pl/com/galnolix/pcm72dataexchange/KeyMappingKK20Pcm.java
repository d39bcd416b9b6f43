package pl.com.galnolix.pcm72dataexchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.DataExchangeConfigOperation;
import pl.com.galnolix.pcm72db.TPcmKontrahent;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.swing.dbconf.JdbcFacet;

/**
 * Two-way key cache between KK20 external codes and PCM internal ids, one instance per process
 * behind a synchronized factory. Lookups that miss fall back to the database or reload the map,
 * then throw ESqlDbException.
 */
public class KeyMappingKK20Pcm implements KeyMapping {

	private static KeyMappingKK20Pcm map = null;
	private static final String WYMIANA_DANYCH_FP = "WymianaDanychFormaPlat";
	private static final String WYMIANA_DANYCH_UZYTKOWNIK = "WymianaDanychOperator";
	private TPcm72Db db = null;
	private Map<String, Integer> currencyKKToPcm;
	private Map<Integer, String> currencyPcmToKK;
	private Map<String, Integer> customerKKToPcm;
	private Map<Integer, String> customerPcmToKK;
	private IEventJournal logger;
	private Map<String, Integer> operatorKKToPcm;
	private Map<Integer, String> operatorPcmToKK;
	private Map<String, Integer> paymentKKToPcm;
	private Map<Integer, String> paymentPcmToKK;	
	private Map<String, Integer> productKKToPcm;
	private Map<Integer, String> productPcmToKK;

	/**
	 * Bezpieczne zwolnienie wszystkich zasobów wykorzystywanych przez mapę kluczy
	 */
	public static synchronized void destroy() {

		// Closing the connection and clearing map lets the next getMap build a fresh instance;
		// calling destroy twice does nothing.
		if (map != null) {
			map.db.closeConnection(false);
			map.logger.logEvent(Level.FINE, "Koniec pracy konwertera kluczy kk20 <=> pcm.");
			map = null;
		}
	}

	/**
	 * Zwraca mapę kluczy kk20 <=> pcm inicjalizując ją w razie potrzeby.
	 *
	 * @param jdbcFacet parametry połączenia
	 * @param logger drenaż komunikatów
	 * @return mapa kluczy
	 * @throws ESqlDbException
	 */
	public static synchronized KeyMappingKK20Pcm getMap(JdbcFacet jdbcFacet, IEventJournal logger) throws ESqlDbException {
		// Later calls return the existing instance and ignore their jdbcFacet and logger
		// arguments.
		if (map != null) {
			return map;
		}
		map = new KeyMappingKK20Pcm(jdbcFacet, logger);
		return map;
	}

	private KeyMappingKK20Pcm(JdbcFacet jdbcFacet, IEventJournal logger) throws ESqlDbException {
		this.logger = logger;
		TPcm72Db pcm72Db = new TPcm72Db(jdbcFacet.getDrivers(), jdbcFacet.getUserName(), jdbcFacet.getConnectString(), jdbcFacet.getSerialNo(), logger, "KK20 synchronizacja");
		pcm72Db.connect();
		this.db = pcm72Db;
		logger.logEvent(Level.FINE, "Początek pracy konwertera kluczy kk20 <=> pcm.");
		
		// Passing true releases the constructor's resource after loading, so the connection stays
		// open but no resource is held.
		firstread(pcm72Db.getResource(), true);
	}

	/**
	 * Zwraca zewnętrzny identyfikator waluty o identyfikatorze
	 * wewnętrznym <code>pcmWalId</code>
	 *
	 * @param pcmWalId identyfikator wewnętrzny waluty
	 * @return zawnętrzny identyfikator waluty
	 * @throws ESqlDbException
	 */
	@Override
	public String getCurrencyExternalId(int pcmWalId) throws ESqlDbException {

		String walId = currencyPcmToKK.get(pcmWalId);
		if (walId == null) {
			throw error(pcmWalId, "waluty");
		}
		return walId;
	}

	/**
	 * Zwraca zewnętrzny identyfikator kontrahenta o identyfikatorze
	 * wewnętrznym <code>pcmKontrId</code>
	 *
	 * @param pcmKontrId identyfikator wewnętrzny kontrahenta
	 * @return zawnętrzny identyfikator kontrahenta
	 * @throws ESqlDbException
	 */
	@Override
	public String getCustomerExternalId(int pcmKontrId) throws ESqlDbException {

		String kontrId = customerPcmToKK.get(pcmKontrId);

		// On a cache miss the customer row is read by id; an empty IndeksCentr counts as not found
		// and falls through to the error.
		if (kontrId == null) {
			String kodKontr = readCustomer(pcmKontrId);
			if (kodKontr.length() > 0) {
				updateCustomer(kodKontr, pcmKontrId);
				return kodKontr;
			}
		}

		if (kontrId == null) {
			throw error(pcmKontrId, "kontrahenta");
		}
		return kontrId;
	}

	/**
	 * Zwraca zewnętrzny identyfikator użytkownika o identyfikatorze
	 * wewnętrznym <code>pcmUzId</code>
	 *
	 * @param pcmUzId identyfikator wewnętrzny użytkonika
	 * @return zawnętrzny identyfikator użytkownika
	 * @throws ESqlDbException
	 */
	@Override
	public String getOperatorExternalId(int pcmUzId) throws ESqlDbException {

		String uzId = operatorPcmToKK.get(pcmUzId);

		// Operator misses rebuild the whole operator map from config instead of reading a single
		// row.
		if (uzId == null) {

			reloadOperator();
			uzId = operatorPcmToKK.get(pcmUzId);
		}

		if (uzId == null) {
			throw error(pcmUzId, "użytkownika");
		}
		return uzId;
	}

	/**
	 * Zwraca zewnętrzny identyfikator formy płatności o identyfikatorze
	 * wewnętrznym <code>pcmPlatId</code>
	 *
	 * @param pcmPlatId identyfikator wewnętrzny formy płatności
	 * @return zawnętrzny identyfikator formy płatności
	 * @throws ESqlDbException
	 */
	@Override
	public String getPaymentFormExternalId(int pcmPlatId) throws ESqlDbException {

		String platId = paymentPcmToKK.get(pcmPlatId);

		if (platId == null) {
			reloadPayment();
			platId = paymentPcmToKK.get(pcmPlatId);
		}

		if (platId == null) {
			throw error(pcmPlatId, "formy płatności");
		}
		return platId;
	}

	/**
	 * Zwraca identyfikator kontrahenta PCM na podstawie jego zawnętrznego identyfikatora.
	 * Zgłaszany wyjątek, gdy identyfikator zawnętrzny nie może być zmapowany na identyfikator
	 * wewnętrzyn.
	 *
	 * @param kodKontr zewnętrzny identyfikator kontrahenta
	 * @return wewnętrzny identyfikator kontrahenta
	 * @throws ESqlDbException
	 */
	@Override
	public int getPcmKontrId(String kodKontr) throws ESqlDbException {

		Integer pcmKontrId = customerKKToPcm.get(kodKontr);
		if (pcmKontrId == null) {
			int kontrId = readCustomer(kodKontr);
			// readCustomer returns -1 when no row matches, so only positive ids are cached.
			if (kontrId > 0) {
				updateCustomer(kodKontr, kontrId);
				return kontrId;
			}
		}
		if (pcmKontrId == null) {
			throw error(kodKontr, "kontrahenta");
		}
		return pcmKontrId.intValue();
	}

	/**
	 * Zwraca identyfikator formy płatności PCM na podstawie jej zawnętrznego identyfikatora.
	 * Zgłaszany wyjątek, gdy identyfikator zawnętrzny nie może być zmapowany na identyfikator
	 * wewnętrzyn.
	 *
	 * @param fpKod zewnętrzny identyfikator formy płatności
	 * @return wewnętrzny identyfikator formy płatności
	 * @throws ESqlDbException
	 */
	@Override
	public int getPcmPlatId(String fpKod) throws ESqlDbException {

		Integer pcmPlatId = paymentKKToPcm.get(fpKod);

		if (pcmPlatId == null) {
			reloadPayment();
			pcmPlatId = paymentKKToPcm.get(fpKod);
		}

		if (pcmPlatId == null) {
			throw error(fpKod, "formy płatności");
		}
		return pcmPlatId.intValue();
	}

	/**
	 * Zwraca identyfikator stawki Vat PCM na podstawie jego zawnętrznego identyfikatora.
	 * Zgłaszany wyjątek, gdy identyfikator zawnętrzny nie może być zmapowany na identyfikator
	 * wewnętrzyn.
	 *
	 * @param vatStawka zewnętrzny identyfikator stawki Vat
	 * @return wewnętrzny identyfikator stawki Vat
	 * @throws ESqlDbException
	 */
	@Override
	public int getPcmStawka(String vatStawka) throws ESqlDbException {

		// VAT rates are not mapped: the external code must itself be the numeric PCM id, e.g. "23"
		// gives 23.
		try {
			return Integer.parseInt(vatStawka);
		} catch (NumberFormatException nfe) {
			throw error(vatStawka, "stawki vat");
		}
	}

	/**
	 * Zwraca identyfikator produktu PCM na podstawie jego zawnętrznego identyfikatora.
	 * Zgłaszany wyjątek, gdy identyfikator zawnętrzny nie może być zmapowany na identyfikator
	 * wewnętrzyn.
	 *
	 * @param cku zewnętrzny identyfikator produktu
	 * @return wewnętrzny identyfikator produktu
	 * @throws ESqlDbException
	 */
	@Override
	public int getPcmTowId(String cku) throws ESqlDbException {

		Integer pcmTowId = productKKToPcm.get(cku);

		if (pcmTowId == null) {
			int towId = readProduct(cku);
			// readProduct returns -1 when no product has this CKU; zero or negative ids are never
			// cached.
			if (towId > 0) {
				updateProduct(cku, towId);
				return towId;
			}
		}

		if (pcmTowId == null) {
			throw error(cku, "produktu");
		}
		return pcmTowId.intValue();
	}

	/**
	 * Zwraca identyfikator użytkownika PCM na podstawie jego zawnętrznego identyfikatora.
	 * Zgłaszany wyjątek, gdy identyfikator zawnętrzny nie może być zmapowany na identyfikator
	 * wewnętrzyn.
	 *
	 * @param uzKod zewnętrzny identyfikator użytkownika
	 * @return wewnętrzny identyfikator użytkownika
	 * @throws ESqlDbException
	 */
	@Override
	public int getPcmUzId(String uzKod) throws ESqlDbException {

		Integer pcmUzId = operatorKKToPcm.get(uzKod);

		if (pcmUzId == null) {
			reloadOperator();
			pcmUzId = operatorKKToPcm.get(uzKod);
		}

		if (pcmUzId == null) {
			throw error(uzKod, "użytkownika");
		}
		return pcmUzId.intValue();
	}

	/**
	 * Zwraca identyfikator waluty PCM na podstawie jej zawnętrznego identyfikatora.
	 * Zgłaszany wyjątek, gdy identyfikator zawnętrzny nie może być zmapowany na identyfikator
	 * wewnętrzyn.
	 *
	 * @param walId zewnętrzny identyfikator waluty
	 * @return wewnętrzny identyfikator waluty
	 * @throws ESqlDbException
	 */
	@Override
	public int getPcmWalId(String walId) throws ESqlDbException {

		// Currency maps start empty and are filled only through updateCurrency; there is no
		// database fallback.
		Integer pcmWalId = currencyKKToPcm.get(walId);

		if (pcmWalId == null) {
			throw error(walId, "waluty");
		}
		return pcmWalId.intValue();
	}

	/**
	 * Zwraca zewnętrzny identyfikator produktu o identyfikatorze wewnętrznym <code>pcmTowId</code>
	 *
	 * @param pcmTowId identyfikator wewnętrzny produktu
	 * @return zawnętrzny identyfikator produktu
	 * @throws ESqlDbException
	 */
	@Override
	public String getProductExternalId(int pcmTowId) throws ESqlDbException {

		String cku = productPcmToKK.get(pcmTowId);

		if (cku == null) {

			String kodKasa = readProduct(pcmTowId);
			if (kodKasa.length() > 0) {
				updateProduct(kodKasa, pcmTowId);
				return kodKasa;
			}
		}

		if (cku == null) {
			throw error(pcmTowId, "produktu");
		}
		return cku;
	}

	/**
	 * Uaktualnia mapę kluczy dla waluty.
	 *
	 * @param walId ID zewnętrzny waluty
	 * @param pcmWalId ID wewnętrzne waluty
	 */
	public void updateCurrency(String walId, int pcmWalId) {

		// Both directions are written, so a second code for the same id leaves the old code in the
		// external-to-internal map.
		currencyKKToPcm.put(walId, pcmWalId);
		currencyPcmToKK.put(pcmWalId, walId);
	}

	/**
	 * Uaktualnia mapę kluczy dla kontrahentów.
	 *
	 * @param kodKontr ID zewnętrzne kontrahenta
	 * @param kontrId ID wewnętrzne kontrahenta
	 */
	public void updateCustomer(String kodKontr, int kontrId) {

		customerKKToPcm.put(kodKontr, kontrId);
		customerPcmToKK.put(kontrId, kodKontr);
	}

	/**
	 * Uaktualnia mapę kluczy dla produktów.
	 *
	 * @param kodKasa ID zewnętrzne produktu
	 * @param towId ID wewnętrzne produktu
	 */
	public void updateProduct(String kodKasa, int towId) {

		productKKToPcm.put(kodKasa, towId);
		productPcmToKK.put(towId, kodKasa);
	}

	/**
	 * Used when an internal id has no external code.
	 */
	private ESqlDbException error(int id, String opis) {
		return new ESqlDbException(
				String.format("Nie istnieje zewnętrzny identyfikator dla %s o ID wewnętrznym = %d.", opis, id));
	}

	/**
	 * Used when an external code has no internal id.
	 */
	private ESqlDbException error(String id, String opis) {
		return new ESqlDbException(
				String.format("Nie istnieje wewnętrzny identyfikator dla %s o ID zewnętrznym = %s.", opis, id));
	}
	
	/**
	 * Maps are copied into ConcurrentHashMap so lazy updates from lookups can run alongside other
	 * readers.
	 */
	private void firstread(ISqlDbResource res, boolean releaseRes) throws ESqlDbException {
		try {
			
			productPcmToKK = DataExchangeConfigOperation.readProductsInternalIdToExternalIdMapping(res, false);
			productPcmToKK = new ConcurrentHashMap<Integer, String>(productPcmToKK);
			productKKToPcm = DataExchangeConfigOperation.readProductsExternalIdToInternalIdMapping(res, false);
			productKKToPcm = new ConcurrentHashMap<String, Integer>(productKKToPcm);

			customerPcmToKK = DataExchangeConfigOperation.readCustomersInternalIdToExternalIdMapping(res, false);
			customerPcmToKK = new ConcurrentHashMap<Integer, String>(customerPcmToKK);
			customerKKToPcm = DataExchangeConfigOperation.readCustomersExternalIdToInternalIdMapping(res, false);
			customerKKToPcm = new ConcurrentHashMap<String, Integer>(customerKKToPcm);

			operatorKKToPcm = new ConcurrentHashMap<String, Integer>();
			operatorPcmToKK = new ConcurrentHashMap<Integer, String>();
			// Operator keys are read as numeric and payment keys are not; both maps go through the
			// same conversion in readmap.
			readmap(WYMIANA_DANYCH_UZYTKOWNIK, operatorKKToPcm, operatorPcmToKK, res, true);

			paymentKKToPcm = new ConcurrentHashMap<String, Integer>();
			paymentPcmToKK = new ConcurrentHashMap<Integer, String>();
			readmap(WYMIANA_DANYCH_FP, paymentKKToPcm, paymentPcmToKK, res, false);			
			
			currencyKKToPcm = new ConcurrentHashMap<String, Integer>();
			currencyPcmToKK = new ConcurrentHashMap<Integer, String>();
			
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			// The resource is released even when loading fails, but only if the caller handed over
			// ownership through releaseRes.
			if (res != null && releaseRes) {
				res.release();
			}
		}
	}

	
	private void print(String info, Map<?,?> map) {
		System.out.println("***** START " + info + " *************************************************************************");
		for (Object key : map.keySet()) {
			System.out.println(key + " : " + map.get(key));
		}
		System.out.println("***** STOP  " + info + " *************************************************************************\n");
	}

	private void printx() {
		print("operatorKKToPcm",operatorKKToPcm);
		print("operatorPcmToKK",operatorPcmToKK);
		print("paymentKKToPcm",paymentKKToPcm);
		print("paymentPcmToKK",paymentPcmToKK);
		print("productKKToPcm",productKKToPcm);
		print("productPcmToKK",productPcmToKK);
		print("customerPcmToKK",customerPcmToKK);
		print("customerKKToPcm",customerKKToPcm);
		print("currencyKKToPcm",currencyKKToPcm);
		print("currencyPcmToKK",currencyPcmToKK);
	}
	
	private String readCustomer(int pcmKontrId) throws ESqlDbException {

		try {
			UdrStruct kontr = TPcmKontrahent.kontrahentRead(pcmKontrId, db.getResource(), true);
			Object indecesCentr = kontr.getFieldObjectValue("IndeksCentr");
			return indecesCentr == null ? "" : indecesCentr.toString().trim();
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	private int readCustomer(String kodKontr) throws ESqlDbException {

		ISqlDbResource res = null;
		try {
			res = db.getResource();
			UdrClosableIterator rs = TSqlDbNamedFactory.readIteratorWithRowConv(res,
					"SELECT KontrId from Kontrahent WHERE IndeksCentr = :centr ORDER BY KontrId ",
					TSqlDbNamedFactory.createOneStringParamList("centr", kodKontr), null, false);

			Integer id = null;
			// The query orders by KontrId, so with duplicate IndeksCentr values the lowest id
			// wins.
			while (rs.next() && id == null) {
				id = UdrFactory.getKeyIdAsInt(rs.getCurrentValue().getFieldObjectValue("KontrId"));
			}
			// The iterator is not closed if next or the conversion throws.
			rs.close();
			return id != null ? id.intValue() : -1;

		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (res != null) {
				res.release();
			}
		}
	}

	private void readmap(String configMapName,
			Map<String, Integer> m1,
			Map<Integer, String> m2,
			ISqlDbResource res, boolean keysAsNumeric) throws ESqlDbException, UdrException {
		
		Map<Integer, Integer> map = DataExchangeConfigOperation.readIntegerMappingFromGroupedConfig(configMapName, res, false, keysAsNumeric);
		
		for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
			
			// In the config map the key is the PCM id and the value the KK20 code. For example,
			// entry 5 -> 12 stores "12" -> 5 and 5 -> "12".
			int kkKey = entry.getValue().intValue();
			int pcmKey = entry.getKey().intValue();

			m1.put(String.valueOf(kkKey), Integer.valueOf(pcmKey));
			m2.put(Integer.valueOf(pcmKey), String.valueOf(kkKey));
		}	
	}
	
	private String readProduct(int pcmTowId) throws ESqlDbException {

		try {
			UdrStruct towar = TPcmTowar.readTowarRecordByTowid(pcmTowId, db.getResource(), true);
			Object cku = towar.getFieldObjectValue("CKU");
			return cku == null ? "" : cku.toString().trim();
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	private int readProduct(String cku) throws ESqlDbException {

		try {
			UdrStruct towar = TPcmTowar.readTowarRecordByCKU(cku, db.getResource(), true);
			return towar != null ? towar.getFieldIntegerValue("Towid").intValue() : -1;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * The fields get new maps before filling, so a concurrent reader may briefly see an empty or
	 * partial map.
	 */
	private void reloadOperator() throws ESqlDbException {
		ISqlDbResource res = null;
		try {
			res = db.getResource();
			
			final Map<String, Integer> kkToPcm = new ConcurrentHashMap<String, Integer>();
			final Map<Integer, String> pcmToKK = new ConcurrentHashMap<Integer, String>();
			readmap(WYMIANA_DANYCH_UZYTKOWNIK, kkToPcm, pcmToKK, res, true);
			operatorKKToPcm = kkToPcm;
			operatorPcmToKK = pcmToKK;
			
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (res != null) {
				res.release();
			}
		}
	}

	private void reloadPayment() throws ESqlDbException {
		ISqlDbResource res = null;
		try {
			res = db.getResource();

			final Map<String, Integer> kkToPcm = new ConcurrentHashMap<String, Integer>();
			final Map<Integer, String> pcmToKK = new ConcurrentHashMap<Integer, String>();
			readmap(WYMIANA_DANYCH_FP, kkToPcm, pcmToKK, res, false);
			paymentKKToPcm = kkToPcm;
			paymentPcmToKK = pcmToKK;
						
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (res != null) {
				res.release();
			}
		}
	}
}
