/*
 * Singleton cache that translates internal Pcm ids into KK20 external ids and back, backed by a
 * Pcm72 connection that the constructor opens. Each entity keeps one map per direction, and
 * firstread fills them at start-up, except currencies, which are filled only by reloadCurrency or
 * updateCurrency. On a miss, customer and product lookups read the single record from the database
 * and cache the pair. Operator and payment lookups instead reload their whole config group and
 * swap in both maps. A lookup that still finds nothing throws ESqlDbException. getMap creates the
 * one instance, and destroy closes its connection and clears it.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kk20db.KK20DbDataSource;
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

public class KeyMappingKK20Pcm implements KeyMapping {

    /**
     * Config group keys that readmap passes to DataExchangeConfigOperation when loading the
     * payment form and operator mappings.
     */
    private static final String WYMIANA_DANYCH_FP = "WymianaDanychFormaPlat";
    private static final String WYMIANA_DANYCH_UZYTKOWNIK = "WymianaDanychOperator";

    private IEventJournal logger;

    /**
     * Connection owned by this instance: it is opened in the constructor, used by every database
     * read below and closed by destroy.
     */
    private TPcm72Db db = null;

    /**
     * Each entity has a pair of maps, external string id to internal id and back, which update
     * methods write together. After firstread every map is a ConcurrentHashMap, so putting a null
     * key or value throws NullPointerException.
     */
    private Map<String, Integer> currencyKKToPcm;
    private Map<Integer, String> currencyPcmToKK;
    private Map<String, Integer> operatorKKToPcm;
    private Map<Integer, String> operatorPcmToKK;
    private Map<String, Integer> paymentKKToPcm;
    private Map<Integer, String> paymentPcmToKK;
    private Map<String, Integer> productKKToPcm;
    private Map<Integer, String> productPcmToKK;
    private Map<String, Integer> customerKKToPcm;
    private Map<Integer, String> customerPcmToKK;

    /**
     * Connects before reading, then loads the maps through firstread with the release flag set. If
     * connecting or reading fails, the exception propagates and getMap stores no instance.
     */
    private KeyMappingKK20Pcm(JdbcFacet pcm, IEventJournal eventJournal) throws ESqlDbException {
	this.logger = eventJournal;
	final TPcm72Db pcmDbxDataSource = new TPcm72Db(pcm.getDrivers(), pcm.getUserName(), pcm.getConnectString(),
		pcm.getSerialNo(), eventJournal, "KK20 synchronizacja");
	pcmDbxDataSource.connect();
	db = pcmDbxDataSource;
	logger.logEvent(Level.FINE, "Początek pracy konwertera kluczy kk20 <=> pcm.");
	firstread(pcmDbxDataSource.getResource(), true);
    }

    @Override
    public String getCurrencyExternalId(int pcmWalId) throws ESqlDbException {
	// There is no reload on a miss, so until reloadCurrency or updateCurrency has run, every
	// currency lookup fails here.
	final String ret = currencyPcmToKK.get(pcmWalId);
	if (ret == null) {
	    throw error(pcmWalId, "waluty");
	}
	return ret;
    }

    @Override
    public String getCustomerExternalId(int pcmKontrId) throws ESqlDbException {
	String ret = customerPcmToKK.get(pcmKontrId);
	if (ret == null) {
	    // On a miss the customer's IndeksCentr, trimmed, becomes the external id and is cached in
	    // both directions. An empty value leaves ret null, so the lookup fails.
	    final String depositary = readCustomer(pcmKontrId);
	    if (depositary.length() > 0) {
		updateCustomer(depositary, pcmKontrId);
		ret = depositary;
	    }
	}
	if (ret == null) {
	    throw error(pcmKontrId, "kontrahenta");
	}
	return ret;
    }

    @Override
    public String getOperatorExternalId(int pcmUzId) throws ESqlDbException {
	String ret = operatorPcmToKK.get(pcmUzId);
	if (ret == null) {
	    // A miss reloads the whole operator group, replacing both operator maps, and retries once.
	    // An id that is still absent fails.
	    reloadOperator();
	    ret = operatorPcmToKK.get(pcmUzId);
	}
	if (ret == null) {
	    throw error(pcmUzId, "użytkownika");
	}
	return ret;
    }

    @Override
    public String getPaymentFormExternalId(int pcmPlatId) throws ESqlDbException {
	String ret = paymentPcmToKK.get(pcmPlatId);
	if (ret == null) {
	    // Same reload and single retry as for operators, applied to the payment form group.
	    reloadPayment();
	    ret = paymentPcmToKK.get(pcmPlatId);
	}
	if (ret == null) {
	    throw error(pcmPlatId, "formy płatności");
	}
	return ret;
    }

    @Override
    public int getPcmKontrId(String externalId) throws ESqlDbException {
	Integer ret = customerKKToPcm.get(externalId);
	if (ret == null) {
	    // readCustomer returns the lowest matching KontrId, or -1 when none matches. Only a
	    // positive id is cached, so an id of 0 also counts as not found.
	    final int updated = readCustomer(externalId);
	    if (updated > 0) {
		updateCustomer(externalId, updated);
		ret = updated;
	    }
	}
	if (ret == null) {
	    throw error(externalId, "kontrahenta");
	}
	return ret;
    }

    @Override
    public int getPcmPlatId(String externalId) throws ESqlDbException {
	Integer ret = paymentKKToPcm.get(externalId);
	if (ret == null) {
	    reloadPayment();
	    ret = paymentKKToPcm.get(externalId);
	}
	if (ret == null) {
	    throw error(externalId, "formy płatności");
	}
	return ret;
    }

    @Override
    public int getPcmStawka(String externalId) throws ESqlDbException {
	// Not cached: the external id is parsed as a decimal int, so "23" gives 23, and any parse
	// failure, null included, becomes the not-found error.
	try {
	    return Integer.parseInt(externalId);
	} catch (NumberFormatException e) {
	    throw error(externalId, "stawki vat");
	}
    }

    @Override
    public int getPcmTowId(String externalId) throws ESqlDbException {
	Integer ret = productKKToPcm.get(externalId);
	if (ret == null) {
	    // readProduct looks the product up by CKU and returns -1 when there is no record. Only a
	    // positive Towid is cached.
	    final int updated = readProduct(externalId);
	    if (updated > 0) {
		updateProduct(externalId, updated);
		ret = updated;
	    }
	}
	if (ret == null) {
	    throw error(externalId, "produktu");
	}
	return ret;
    }

    @Override
    public int getPcmUzId(String externalId) throws ESqlDbException {
	Integer ret = operatorKKToPcm.get(externalId);
	if (ret == null) {
	    reloadOperator();
	    ret = operatorKKToPcm.get(externalId);
	}
	if (ret == null) {
	    throw error(externalId, "użytkownika");
	}
	return ret;
    }

    @Override
    public int getPcmWalId(String externalId) throws ESqlDbException {
	// Like getCurrencyExternalId, this has no reload; only entries already put into the currency
	// maps are found.
	final Integer ret = currencyKKToPcm.get(externalId);
	if (ret == null) {
	    throw error(externalId, "waluty");
	}
	return ret;
    }

    @Override
    public String getProductExternalId(int pcmTowId) throws ESqlDbException {
	String ret = productPcmToKK.get(pcmTowId);
	if (ret == null) {
	    // On a miss the record's CKU, trimmed, becomes the external id. An empty CKU leaves the
	    // lookup failing.
	    final String gtin = readProduct(pcmTowId);
	    if (gtin.length() > 0) {
		updateProduct(gtin, pcmTowId);
		ret = gtin;
	    }
	}
	if (ret == null) {
	    throw error(pcmTowId, "produktu");
	}
	return ret;
    }

    /**
     * Synchronized lazy singleton. The first call connects with the given facet and journal, and
     * later calls return the same instance and ignore their arguments until destroy clears it.
     */
    public static synchronized KeyMappingKK20Pcm getMap(JdbcFacet pcm, IEventJournal eventJournal)
	    throws ESqlDbException {
	if (map != null) {
	    return map;
	}
	map = new KeyMappingKK20Pcm(pcm, eventJournal);
	return map;
    }

    /**
     * Pairs currencies from both databases by their kod field and records the KK20 walid, as a
     * decimal string, against the Pcm walid. Example: kod "EUR" with walid 3 in KK20 and 5 in Pcm
     * gives "3" <-> 5. Codes found on only one side are skipped, and existing entries are
     * overwritten but never removed.
     */
    public void reloadCurrency(KK20DbDataSource kk20, TPcm72DbxDataSource pcm) throws ESqlDbException {
	UdrClosableIterator i = null;
	final Map<String, Integer> cKK = new HashMap<>();
	final Map<String, Integer> cPcm = new HashMap<>();
	try {
	    i = kk20.readCurrencies();
	    while (i.next()) {
		final UdrStruct c = i.getCurrentValue();
		cKK.put(c.getFieldStringValue("kod"), c.getFieldIntegerValue("walid"));
	    }
	    i.close();
	    i = pcm.readCurrencies();
	    while (i.next()) {
		final UdrStruct c = i.getCurrentValue();
		cPcm.put(c.getFieldStringValue("kod"), c.getFieldIntegerValue("walid"));
	    }
	    i.close();
	    for (final Entry<String, Integer> entry : cKK.entrySet()) {
		final Integer idPcm = cPcm.get(entry.getKey());
		if (idPcm != null) {
		    updateCurrency(String.valueOf(entry.getValue()), idPcm);
		}
	    }
	} catch (final ESqlDbException e) {
	    throw e;
	} catch (final UdrException e) {
	    // UDR errors are wrapped so that callers only ever see ESqlDbException.
	    throw new ESqlDbException(e.getMessage(), e);
	} finally {
	    // Closes the iterator that is still open if reading stops part way.
	    if (i != null) {
		i.close();
	    }
	}
    }

    /**
     * Writes both directions. Re-pairing an id overwrites its own entry but leaves the old
     * partner's entry in place. Example: ("3",5) then ("4",5) leaves both "3" and "4" pointing to
     * 5, while 5 points to "4".
     */
    public void updateCurrency(String externalId, int pcmWalId) {
	currencyKKToPcm.put(externalId, pcmWalId);
	currencyPcmToKK.put(pcmWalId, externalId);
    }

    public void updateCustomer(String externalId, int pcmKontrId) {
	customerKKToPcm.put(externalId, pcmKontrId);
	customerPcmToKK.put(pcmKontrId, externalId);
    }

    public void updateProduct(String gtin, int pcmTowId) {
	productKKToPcm.put(gtin, pcmTowId);
	productPcmToKK.put(pcmTowId, gtin);
    }

    /**
     * Builds the not-found exception without throwing it; callers throw the returned value.
     */
    private ESqlDbException error(int internalId, String entityName) {
	return new ESqlDbException(String.format("Nie istnieje zewnętrzny identyfikator dla %s o ID wewnętrznym = %d.",
		entityName, internalId));
    }

    private ESqlDbException error(String externalId, String entityName) {
	return new ESqlDbException(
		String.format("Nie istnieje wewnętrzny identyfikator dla %s o ID zewnętrznym = %s.", entityName,
			externalId));
    }

    /**
     * Products and customers arrive as prebuilt maps and are copied into ConcurrentHashMaps.
     * Operator and payment maps are filled from their config groups, operators with
     * valuesAreUnique true. Currency maps start empty. When the flag is set, the resource is
     * released in finally, even after a failure.
     */
    private void firstread(ISqlDbResource j, boolean releaseJacketAfterRead) throws ESqlDbException {
	try {
	    productPcmToKK = DataExchangeConfigOperation.readProductsInternalIdToExternalIdMapping(j, false);
	    productPcmToKK = new ConcurrentHashMap<Integer, String>(productPcmToKK);
	    productKKToPcm = DataExchangeConfigOperation.readProductsExternalIdToInternalIdMapping(j, false);
	    productKKToPcm = new ConcurrentHashMap<String, Integer>(productKKToPcm);
	    customerPcmToKK = DataExchangeConfigOperation.readCustomersInternalIdToExternalIdMapping(j, false);
	    customerPcmToKK = new ConcurrentHashMap<Integer, String>(customerPcmToKK);
	    customerKKToPcm = DataExchangeConfigOperation.readCustomersExternalIdToInternalIdMapping(j, false);
	    customerKKToPcm = new ConcurrentHashMap<String, Integer>(customerKKToPcm);
	    operatorKKToPcm = new ConcurrentHashMap<>();
	    operatorPcmToKK = new ConcurrentHashMap<>();
	    readmap(WYMIANA_DANYCH_UZYTKOWNIK, operatorKKToPcm, operatorPcmToKK, j, true);
	    paymentKKToPcm = new ConcurrentHashMap<>();
	    paymentPcmToKK = new ConcurrentHashMap<>();
	    readmap(WYMIANA_DANYCH_FP, paymentKKToPcm, paymentPcmToKK, j, false);
	    currencyKKToPcm = new ConcurrentHashMap<>();
	    currencyPcmToKK = new ConcurrentHashMap<>();
	} catch (final UdrException e) {
	    throw new ESqlDbException(e.getMessage(), e);
	} finally {
	    if (j != null && releaseJacketAfterRead) {
		j.release();
	    }
	}
    }

    /**
     * Writes every entry of a map to standard output between START and STOP banners; printx does
     * this for all ten maps.
     */
    private void print(String title, Map<?, ?> m) {
	System.out.println(
		"***** START " + title + " *************************************************************************");
	for (final Object key : m.keySet()) {
	    System.out.println(key + " : " + m.get(key));
	}
	System.out.println(
		"***** STOP  " + title + " *************************************************************************\n");
    }

    private void printx() {

	print("operatorKKToPcm", operatorKKToPcm);
	print("operatorPcmToKK", operatorPcmToKK);
	print("paymentKKToPcm", paymentKKToPcm);
	print("paymentPcmToKK", paymentPcmToKK);
	print("productKKToPcm", productKKToPcm);
	print("productPcmToKK", productPcmToKK);
	print("customerPcmToKK", customerPcmToKK);
	print("customerKKToPcm", customerKKToPcm);
	print("currencyKKToPcm", currencyKKToPcm);
	print("currencyPcmToKK", currencyPcmToKK);

    }

    /**
     * Returns the customer's trimmed IndeksCentr, or "" when that field is null. Any Throwable is
     * wrapped in ESqlDbException.
     */
    private String readCustomer(int internalId) throws ESqlDbException {
	try {
	    final UdrStruct customer = TPcmKontrahent.kontrahentRead(internalId, db.getResource(), true);
	    final Object centr = customer.getFieldObjectValue("IndeksCentr");
	    return centr == null ? "" : centr.toString().trim();
	} catch (Throwable t) {
	    throw new ESqlDbException(t.getMessage(), t);
	}
    }

    /**
     * The query is ordered by KontrId and the loop stops after the first row, so the lowest
     * matching id wins. For example, ids 7 and 12 sharing one IndeksCentr give 7. The resource is
     * released in finally.
     */
    private int readCustomer(String depositary) throws ESqlDbException {
	ISqlDbResource j = null;
	try {
	    j = db.getResource();
	    final UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(j,
		    "SELECT KontrId from Kontrahent WHERE IndeksCentr = :centr ORDER BY KontrId ",
		    TSqlDbNamedFactory.createOneStringParamList("centr", depositary), null, false);
	    Integer kontrId = null;
	    while (i.next() && kontrId == null) {
		final UdrStruct row = i.getCurrentValue();
		kontrId = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("KontrId"));
	    }
	    i.close();
	    return kontrId != null ? kontrId : -1;
	} catch (Throwable t) {
	    throw new ESqlDbException(t.getMessage(), t);
	} finally {
	    if (j != null) {
		j.release();
	    }
	}
    }

    /**
     * Stores the config mapping inverted: each config value, as a decimal string, is the external
     * id, and each config key is the internal id. Example: entry 4 -> 17 yields "17" -> 4 and 4 ->
     * "17". If two keys share a value, the later key wins in mapKeyToValue.
     */
    private void readmap(String saKey, Map<String, Integer> mapKeyToValue, Map<Integer, String> mapValueToKey,
	    ISqlDbResource j, boolean valuesAreUnique) throws ESqlDbException, UdrException {
	final Map<Integer, Integer> config = DataExchangeConfigOperation
		.readIntegerMappingFromGroupedConfig(saKey, j, false, valuesAreUnique);
	for (final Entry<Integer, Integer> entry : config.entrySet()) {
	    final int value = entry.getValue().intValue();
	    final int key = entry.getKey().intValue();
	    mapKeyToValue.put(String.valueOf(value), new Integer(key));
	    mapValueToKey.put(new Integer(key), String.valueOf(value));
	}
    }

    /**
     * Returns the product's trimmed CKU, or "" when that field is null. Any Throwable is wrapped.
     */
    private String readProduct(int pcmTowId) throws ESqlDbException {
	try {
	    final UdrStruct record = TPcmTowar.readTowarRecordByTowid(pcmTowId, db.getResource(), true);
	    final Object cku = record.getFieldObjectValue("CKU");
	    return cku == null ? "" : cku.toString().trim();
	} catch (Throwable t) {
	    throw new ESqlDbException(t.getMessage(), t);
	}
    }

    /**
     * Returns -1 when no product has this CKU.
     */
    private int readProduct(String cku) throws ESqlDbException {
	try {
	    final UdrStruct cpdp = TPcmTowar.readTowarRecordByCKU(cku, db.getResource(), true);
	    return cpdp == null ? -1 : cpdp.getFieldIntegerValue("Towid").intValue();
	} catch (Throwable t) {
	    throw new ESqlDbException(t.getMessage(), t);
	}
    }

    /**
     * Fills new maps and assigns them only after readmap succeeds, so a failed reload keeps the
     * previous operator maps. Errors are wrapped, and the resource is released in finally.
     */
    private void reloadOperator() throws ESqlDbException {
	ISqlDbResource j = null;
	try {
	    j = db.getResource();
	    final Map<String, Integer> kkToPcm = new ConcurrentHashMap<>();
	    final Map<Integer, String> pcmToKK = new ConcurrentHashMap<>();
	    readmap(WYMIANA_DANYCH_UZYTKOWNIK, kkToPcm, pcmToKK, j, true);
	    operatorKKToPcm = kkToPcm;
	    operatorPcmToKK = pcmToKK;
	} catch (Throwable t) {
	    throw new ESqlDbException(t.getMessage(), t);
	} finally {
	    if (j != null) {
		j.release();
	    }
	}
    }

    /**
     * Same as reloadOperator but for payment forms, with valuesAreUnique false, and it catches
     * Exception rather than Throwable.
     */
    private void reloadPayment() throws ESqlDbException {
	ISqlDbResource j = null;
	try {
	    j = db.getResource();
	    final Map<String, Integer> kkToPcm = new ConcurrentHashMap<>();
	    final Map<Integer, String> pcmToKK = new ConcurrentHashMap<>();
	    readmap(WYMIANA_DANYCH_FP, kkToPcm, pcmToKK, j, false);
	    paymentKKToPcm = kkToPcm;
	    paymentPcmToKK = pcmToKK;
	} catch (Exception e) {
	    throw new ESqlDbException(e.getMessage(), e);
	} finally {
	    if (j != null) {
		j.release();
	    }
	}
    }

    /**
     * Single instance, read and written only in the class-synchronized getMap and destroy.
     */
    private static KeyMappingKK20Pcm map = null;

    /**
     * Does nothing when no instance exists. Otherwise it closes the connection, logs the end and
     * clears the instance, so the next getMap reconnects and reloads every map.
     */
    public synchronized static void destroy() {
	if (map != null) {
	    map.db.closeConnection();
	    map.logger.logEvent(Level.FINE, "Koniec pracy konwertera kluczy kk20 <=> pcm.");
	    map = null;
	}
    }

}
