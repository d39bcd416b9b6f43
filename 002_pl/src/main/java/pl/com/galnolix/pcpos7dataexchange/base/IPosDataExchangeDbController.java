package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.encfile.ISerialParam;
import pl.com.galnolix.retail.storechainclient.IStoreChainLimitIdMapper;

/**
 * A single object combining the DB API, the properties and the store chain id mapper. It is what
 * IPosDataExchangeFormat.start receives.
 */
public interface IPosDataExchangeDbController extends
		IPosDataExchangeDbAPI, IPosDataExchangeProperties, IStoreChainLimitIdMapper {

	/**
	 * Metoda zamyka wszystkie połączenia z pos.
	 */
	@Override
	void close();

	/**
	 * Ustawia numery seryjny na pos.
	 * 
	 * @param key
	 * @param param
	 * @throws Exception
	 */
	void saveAppSerializationInfo(String key, ISerialParam[] param) throws Exception;
}
