/*
 * Identity key mapping with no state and no lookup. Each external id is the decimal string of the
 * internal id, and internal ids are parsed back from such strings, so 42 becomes "42" and "42"
 * becomes 42.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.sqldb.ESqlDbException;

public class KeyMappingDirect implements KeyMapping {

    @Override
    public String getCurrencyExternalId(int pcmWalId) throws ESqlDbException {
	return String.valueOf(pcmWalId);
    }

    @Override
    public String getCustomerExternalId(int pcmKontrId) throws ESqlDbException {
	return String.valueOf(pcmKontrId);
    }

    @Override
    public String getOperatorExternalId(int pcmUzId) throws ESqlDbException {
	return String.valueOf(pcmUzId);
    }

    @Override
    public String getPaymentFormExternalId(int pcmPlatId) throws ESqlDbException {
	return String.valueOf(pcmPlatId);
    }

    @Override
    public int getPcmKontrId(String kontrId) throws ESqlDbException {
	return stringToInt(kontrId);
    }

    @Override
    public int getPcmPlatId(String platId) throws ESqlDbException {
	return stringToInt(platId);
    }

    @Override
    public int getPcmStawka(String stawkaId) throws ESqlDbException {
	return stringToInt(stawkaId);
    }

    @Override
    public int getPcmTowId(String towId) throws ESqlDbException {
	return stringToInt(towId);
    }

    @Override
    public int getPcmUzId(String uzId) throws ESqlDbException {
	return stringToInt(uzId);
    }

    @Override
    public int getPcmWalId(String walId) throws ESqlDbException {
	return stringToInt(walId);
    }

    @Override
    public String getProductExternalId(int id) throws ESqlDbException {
	return String.valueOf(id);
    }

    /**
     * Any parse failure becomes ESqlDbException with the key in the message. This covers null,
     * non-numeric text such as "12a", surrounding spaces and values outside the int range.
     */
    private static int stringToInt(String integer) throws ESqlDbException {
	try {
	    return Integer.valueOf(integer).intValue();
	} catch (Throwable t) {
	    throw new ESqlDbException("Błąd konwersji klucza : " + String.valueOf(integer), t);
	}
    }

}
