/*
 * Stores device entries and their parameters as keys in one configuration section. The Devices key
 * holds strings of the form className:id:id, the Counter key holds the last id handed out, and
 * each parameter sits under id_deviceName_shortName. getDevices parses the Devices strings and
 * rebuilds an in-memory class-to-ids map. insertParams and deleteParams change that map and then
 * rewrite the Devices key from it in full, so entries that getDevices has not loaded into the map
 * are not part of what is written.
 */
package pl.com.galnolix.configurable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;

public class TFileDeviceConfigProvider implements IDeviceConfigProvider
{

    /**
     * Section key listing devices, one string per class with its ids after colons.
     */
    private static String DEVICES = "Devices";
    /**
     * Section key holding the last id given out by getNextValue.
     */
    private static String COUNTER = "Counter";
	
	/**
	 * Maps each class name to the ids currently stored for it. Every call to getDevices rebuilds
	 * this map from the stored list.
	 */
	private HashMap<String, ArrayList<Integer>> buffer = new HashMap<>();
    private ISIngleSectionConfigParams fileConfig = null;
    private IEventJournal logger = null;
    /**
     * Last id assigned. It is read from Counter at construction and defaults to 0, so the first
     * insert yields 1.
     */
    private int counter = 0;
    
	public TFileDeviceConfigProvider(ISIngleSectionConfigParams fileConfig, IEventJournal logger)
	{
		this.fileConfig = fileConfig;
		this.logger = logger;
        
        // pobranie informacji o bieżącym id, korzystamy z 1 bo wartość <= 0 zarezerwowana
        counter = this.fileConfig.readParamAsIntWithDefault( COUNTER, counter );
	}

	@Override
	public IDeviceDescription[] getDevices(DeviceType type)
	{
		// A missing key gives an empty array, so no devices are returned.
		String[] devicessArr = fileConfig.readParamAsStringsWithDefault( DEVICES, new String[]{} );

		buffer.clear();

        ArrayList<IDeviceDescription> retVal = new ArrayList<IDeviceDescription>();

		for( String line: devicessArr)
		{
			// For example, "ScaleA:3:7" splits into [ScaleA, 3, 7] and yields ids 3 and 7 for
			// class ScaleA. split drops trailing empty strings, so "ScaleA:" or a string without a
			// colon has length 1 and is logged as undecodable.
			String[] lineDetailedParam = line.split("[:]");

			if( lineDetailedParam.length > 1 )
			{
				for( int i = 1; i < lineDetailedParam.length; i++)
				{
					try
					{
						DeviceDescription newitem = new DeviceDescription();
						newitem.className = lineDetailedParam[0];
						// A non-numeric id throws NumberFormatException, which is caught per id,
						// so only that id is skipped. For example, "A:3:x:5" still gives ids 3 and
						// 5.
						newitem.id = Integer.parseInt( lineDetailedParam[i] );
						
						ArrayList<Integer> items = buffer.get( lineDetailedParam[0]);
                        items = items != null ? items : new ArrayList<>();

						items.add(newitem.id);
						
						buffer.put( lineDetailedParam[0], items);
						
						retVal.add( newitem );
					}
					catch( RuntimeException e )
					{
						logger.logEvent(Level.SEVERE, "Nie można poprawnie zdekodować szczegółowej konfiguracji urządzenia o indeksie ["+i+"]: "+line);
					}
				}
			}
			else
			{
				logger.logEvent(Level.SEVERE, "Nie można poprawnie zdekodować konfiguracji urządzenia: "+line);
			}
		}

        return retVal.toArray( new IDeviceDescription[retVal.size()]);
	}

	@Override
    public void readParams(int iId, String szDeviceName, ISingleParamDef[] params)
    {
        // Key layout shared with updateParams, insertParams and deleteParams: id 4, name "dev" and
        // short name "port" give the key 4_dev_port.
        String prefix = String.valueOf( iId) + "_" + szDeviceName + "_";

        for( ISingleParamDef param : params)
        {
            String szParameterName = prefix + param.getShortName();
            String szDefaultValue = param.getDefaultValue();

            // Indexed lists are stored as an index. The default index is the position of the
            // default text in the list, matched ignoring case, or 0 when nothing matches. For
            // example, list [Nie, Tak] with default "tak" gives 1.
            if( param.getType() == ISingleParamDef.ParamValueType.vt_IndexedList )
            {
                int intDefaultItemIndex = 0;
                String[] valuesList = param.getValuesList();

                for( int i = 0; i < valuesList.length; i++)
                {
                    if( valuesList[i].compareToIgnoreCase( szDefaultValue) == 0 )
                    {
                        intDefaultItemIndex = i;
                        break;
                    }
                }

                // A stored index outside the list reaches setValueIndex, which declares
                // IndexOutOfBoundsException; that exception is not caught here.
                int intValueIndex = this.fileConfig.readParamAsIntWithDefault( szParameterName, intDefaultItemIndex );

                param.setValueIndex(intValueIndex);
            }
            else
            {
                // Other types are read as text and fall back to the definition's default.
                String szParameterValue = this.fileConfig.readParamAsStringWithDefault( szParameterName, szDefaultValue );

                param.setValue(szParameterValue);
            }
        }
    }

    /**
     * Writes each value under the keys readParams uses, as text or as an index depending on type.
     * An EAppConfigException is logged and rethrown as EDeviceBase, and values written before the
     * failure stay written.
     */
    @Override
    public void updateParams(int iId, String szDeviceName, ISingleParamDef[] params) throws IConfigurableDeviceBase.EDeviceBase
    {
        String prefix = String.valueOf( iId) + "_" + szDeviceName + "_";

        try
        {
            for( ISingleParamDef param: params)
            {
                String szParameterName = prefix + param.getShortName( );

                if( param.getType() != ISingleParamDef.ParamValueType.vt_IndexedList)
                {
                    this.fileConfig.writeParamAsString( szParameterName, param.getValue() );
                }
                else
                {
                    this.fileConfig.writeParamAsInt( szParameterName, param.getValueIndex() );
                }
            }

        }
        catch( EAppConfigException e )
        {
            logger.logEvent( Level.SEVERE, "Błąd podczas updatu: " + prefix, e );

            throw new IConfigurableDeviceBase.EDeviceBase( "Błąd updatu parametrów", e );
        }
    }

    /**
     * Takes a fresh id first, writes the parameters under it, adds the id to the class's list in
     * the map and rewrites the Devices key. The counter is saved before the parameters, so a later
     * failure still leaves that id used, and it is not handed out again.
     */
    @Override
    public int insertParams(String szClassName, String szDeviceName, ISingleParamDef[] params) throws IConfigurableDeviceBase.EDeviceBase
    {
        try
        {
            int intId =  getNextValue();

            String prefix = String.valueOf( intId) + "_" + szDeviceName + "_";

            for( ISingleParamDef param: params)
            {
                String szParameterName = prefix + param.getShortName( );

                if( param.getType() != ISingleParamDef.ParamValueType.vt_IndexedList)
                {
                    this.fileConfig.writeParamAsString( szParameterName, param.getValue() );
                }
                else
                {
                    this.fileConfig.writeParamAsInt( szParameterName, param.getValueIndex() );
                }
            }

            ArrayList<Integer> items = buffer.get( szClassName);
            items = items != null ? items : new ArrayList<>();

            items.add(intId);

            buffer.put( szClassName, items);

            // zapisanie do pliku
            writeDevicesMap();

            return intId;
        }
        catch( EAppConfigException e )
        {
            logger.logEvent( Level.SEVERE, "Błąd dodania parametrów: " + szClassName, e );

            throw new IConfigurableDeviceBase.EDeviceBase( "Błąd dodania parametrów", e );
        }
    }

    /**
     * Removes each parameter key, then drops the id from whichever class list holds it and
     * rewrites the Devices key after each removal. A class whose list becomes empty stays in the
     * map, but writeDevicesMap leaves it out of the written key.
     */
    @Override
    public void deleteParams(int iId, String szDeviceName, ISingleParamDef[] params) throws IConfigurableDeviceBase.EDeviceBase
    {
        String prefix = String.valueOf( iId) + "_" + szDeviceName + "_";

        try
        {
            // usuwanie parametrów urządzenia
            for( ISingleParamDef param: params)
            {
                String szParameterName = prefix + param.getShortName( );

                this.fileConfig.removeParam( szParameterName );
            }

            // przegląd mapy referencjami usunięcie id
            for( ArrayList<Integer> items : buffer.values() )
            {
                for( int i = 0; i < items.size(); i++)
                {
                    // The Integer element is unboxed and compared with the int id numerically.
                    if( items.get(i) == iId )
                    {
                        items.remove(i);

                        // uaktualnienie pliku konfiguracyjnego
                        writeDevicesMap();
                    }
                }
            }
        }
        catch( EAppConfigException e )
        {
            logger.logEvent( Level.SEVERE, "Błąd podczas kasowania: " + prefix, e);

            throw new IConfigurableDeviceBase.EDeviceBase( "Błąd kasowania parametrów", e );
        }
    }
		
    /**
     * Synchronized on this provider. It increments and stores Counter before returning, so ids
     * keep rising across restarts as long as the write succeeds. For example, a Counter of 6
     * yields 7 and stores 7.
     */
    private synchronized int getNextValue() throws EAppConfigException
    {
        counter++;

        // zapisanie do pliku
        this.fileConfig.writeParamAsInt( COUNTER, counter);

        return counter;
    }
    
    /**
     * Builds one string per class from its name followed by :id for each id, skips classes with no
     * ids, and writes them all as the Devices key. For example, A mapped to [3, 7] becomes
     * "A:3:7". HashMap iteration means the order of the strings is not fixed.
     */
    private void writeDevicesMap() throws EAppConfigException
    {
        ArrayList<String> items = new ArrayList<String>();

        for( Map.Entry<String, ArrayList<Integer>> item: buffer.entrySet())
        {
            String line = item.getKey();

            for( Integer devId : item.getValue() )
            {
                line += ":" + String.valueOf( devId);
            }

            if( item.getValue().size() > 0 )
            {
                items.add(line);
            }
        }

        fileConfig.writeParamAsStrings( DEVICES, items.toArray( new String[items.size()]) );
    }

    /**
     * Plain holder filled by getDevices, which sets both the class name and the id before adding
     * the item to the result.
     */
    private class DeviceDescription implements IDeviceDescription
	{
		String className = "";
		int id = 0;
		
		@Override
		public String getClassName()
		{
			return className;
		}

		@Override
		public int getId()
		{
			return id;
		}
	}
}
