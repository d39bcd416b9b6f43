/*
 * Declares the configuration parameters of the Loyalty Point service and keeps them in step with
 * the application configuration store. The constructor first builds the fixed list of parameter
 * definitions, then fills each one from the store's "LoyaltyPointService" section, falling back to
 * the definition's default. updateParam later writes a single edited parameter back to that
 * section, choosing string or integer storage by the parameter's type. The definition list is
 * shared state: its insertion order is the order in which getCfgParams hands the parameters out.
 */
package pl.com.galnolix.retail.loyalty.loyaltypoint.conf;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.stela.tools.TTools;

class TLPLoyaltyConfigurableDevice implements IConfigurableDevice {

	/**
	 * Filled once by createParams; the order of the add calls fixes the order of the parameters
	 * shown to callers.
	 */
	protected final ArrayList<ISingleParamDef> params = new ArrayList<ISingleParamDef>();
	private IConfigParamController config;

	/**
	 * The order is required: config must be set before readParams uses it, and createParams must
	 * run first because readParams only walks the definitions already in the list.
	 */
	TLPLoyaltyConfigurableDevice( IConfigParamController config ) {
		this.config = config;
		createParams();
		readParams();
	}

	/**
	 * Protected so a subclass can define a different set; the last two arguments of each integer
	 * definition are its allowed minimum and maximum.
	 */
	protected void createParams() {

		{ // ShopNumber=0
			// Numer sklepu
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
					"ShopNumber",
					ISingleParamDef.ParamValueType.vt_String,
					"Numer sklepu",
					"0",
					0,
					0
					);

			params.add( param );
		}


		{ // PosNumber=0
			// Numer kasy
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
					"PosNumber",
					ISingleParamDef.ParamValueType.vt_String,
					"Numer kasy",
					"0",
					0,
					0
					);

			params.add( param );
		}	


		{ // COM_Host=http://127.0.0.1:8080/pcloyalty, domyślnie
			// Adres serwera
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
					"COM_Host",
					ISingleParamDef.ParamValueType.vt_String,
					"Adres serwera",
					"http://127.0.0.1:8080/pcloyalty",
					0,
					0
					);

			params.add( param );
		}	


		{ // COM_SSLKeyStoragePassword=, domyślnie
			// Hasło do pliku pclClient z certyfikatem SSL
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
					"COM_SSLKeyStoragePassword",
					ISingleParamDef.ParamValueType.vt_StringPassword,
					"Hasło do pliku pclClient z certyfikatem SSL",
					"",
					0,
					0
					);

			params.add( param );
		}

		{ // COM_ConnectTimeoutSec=10
			// Czas oczekiwania na połączenie z serwerem (sek.)
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
					"COM_ConnectTimeoutSec",
					ISingleParamDef.ParamValueType.vt_Integer,
					"Czas oczekiwania na połączenie z serwerem (sek.)",
					"10",
					1,
					600
					);

			params.add( param );
		}	

		{ // COM_ReadTimeoutSec=30
			// Czas oczekiwania na przetworzenie transakcji przez serwer (sek.)
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
					"COM_ReadTimeoutSec",
					ISingleParamDef.ParamValueType.vt_Integer,
					"Czas oczekiwania na przetworzenie transakcji przez serwer (sek.)",
					"30",
					1,
					600
					);

			params.add( param );
		}	


		{ // OfflineTransmissionDelayMin=10
			// Offline - czas pomiędzy kolejnymi transmisjami(min.)
			// Określa czas co jaki ma uruchamiać się proces transmisji.
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
					"OfflineTransmissionDelayMin",
					ISingleParamDef.ParamValueType.vt_Integer,
					"Offline - czas pomiędzy kolejnymi transmisjami(min.)",
					"10",
					1,
					60*100*60
					);

			params.add( param );
		}

		{ // LogLevel=FINEST
			// Poziom logowania w pliku \log\pcLoyalty_0.log
			ISingleParamDef param = SingleParamDefFactory.createSingleParamDef(
					"LogLevel",
					ISingleParamDef.ParamValueType.vt_StringList,
					"Poziom logowania w pliku \\log\\pcLoyalty_0.log",
					"FINEST",
					new String[] { "SEVERE", "WARNING", "INFO", "FINE", "FINER", "FINEST" }
					);

			params.add( param );
		}	

	}

	/**
	 * Only type and default decide how a value is read; a type outside the handled cases aborts
	 * construction with a RuntimeException.
	 */
	private void readParams() {
		for( ISingleParamDef param : params ) {
			switch( param.getType() ){
			case vt_String:
			case vt_StringList:
			case vt_StringPassword:
				param.setValue( config.readParamAsStringWithDefault( sectionName(), param.getShortName(), param.getDefaultValue() ) );
				break;
			// Indexed lists are stored as the position of the chosen item, so the default is
			// turned into a position by getDefaultIndex.
			case vt_IndexedList:
				param.setValueIndex( 
						config.readParamAsIntWithDefault( sectionName(), param.getShortName(), getDefaultIndex( param ) )
						);
				break;
			case vt_Integer:
				// The default text must parse as an integer, or Integer.valueOf throws
				// NumberFormatException; here the defaults are "10", "30" and "10".
				int iDef = Integer.valueOf( param.getDefaultValue() );
				param.setValue( String.valueOf( config.readParamAsIntWithDefault( sectionName(), param.getShortName(), iDef ) ) );
				break;
			default:
				throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString() );
			}
		}
	}

	/**
	 * Finds where the default value sits in the item list, e.g. items {"A","B"} with default "B"
	 * gives 1; if the default is not among the items the first position, 0, is used.
	 */
	private int getDefaultIndex( ISingleParamDef param ) {	
		String[] items = param.getValuesList();
		for( int i = 0 ; i < items.length ; i++ ) {
			if( items[i].equals( param.getDefaultValue() ) ) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public String getCfgDeviceName() {
		return "LoyaltyPointService";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "Serwis lojalnościowy Loyalty Point";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "";
	}

	@Override
	public ISingleParamDef[] getCfgParams() {
		// Copies into a new array, so changing that array does not change the list, although the
		// definition objects themselves are shared.
		return params.<ISingleParamDef>toArray( new ISingleParamDef[ params.size() ] );
	}

	@Override
	public void updateParam( ISingleParamDef param ) {
		try {
			switch( param.getType() ){
			case vt_String:
			case vt_StringList:
			case vt_StringPassword:
				config.writeParamAsString( sectionName(), param.getShortName(), param.getValue() );
				break;
			case vt_IndexedList:
				int iDefIndex = Integer.valueOf( param.getValueIndex() );
				config.writeParamAsInt( sectionName(), param.getShortName(), iDefIndex );
				break;
			case vt_Integer:
				// The edited text goes through TTools.parseInt, with the parsed default passed as
				// its second argument.
				int iDef = TTools.parseInt( param.getValue(), Integer.valueOf( param.getDefaultValue() ) );
				config.writeParamAsInt( sectionName(), param.getShortName(), iDef );
				break;
			default:
				throw new RuntimeException("Taki typ parametru nie jest obsługiwany: " + param.getType().toString() );
			}
		}
		catch( EAppConfigException e ) {
			// The checked configuration exception is rethrown unchecked because the interface
			// method declares none.
			throw new RuntimeException( e );
		}
	}

	@Override
	public String getCfgClassName() {
		return "";
	}

	/**
	 * Both reading and writing use this section; it matches getCfgDeviceName, and a subclass can
	 * override it to store elsewhere.
	 */
	protected String sectionName() {
		return "LoyaltyPointService";
	}
}
