/*
 * Loads, starts and tracks the devices of one DeviceType, and leaves storage of their parameters
 * to an IDeviceConfigProvider. initialize reads the saved entries and creates each device through
 * the subclass's createDevice, capped per class by getInstanceMaxCount. It then loads parameters,
 * attaches tools and starts every created device. The id-keyed map of running devices is shared by
 * insert, remove and update, which also write through the provider, and dispose releases every
 * device in the map.
 */
package pl.com.galnolix.configurable;

import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public abstract class AbstractDeviceController<D extends IConfigurableDeviceBase>
{
    protected IEventJournal eventJournal = null;
    /**
     * Filled during initialize and by insert; putting a device under an id already present
     * replaces the earlier device.
     */
    protected HashMap<Integer, D> hDevices = new HashMap<>();       // uruchomione urządzenia wg id
    /**
     * Count of devices created per class while the saved entries are loaded; a missing entry is
     * treated as zero.
     */
    private HashMap<String, Integer> workDeviceCount = new HashMap<>();

    protected ISIngleSectionConfigParams singleSection = null;
    protected IDeviceConfigProvider provider = null;
	protected IDeviceConfigProvider.DeviceType type = null;
	protected String workdir = null;
	protected boolean serialization = false;

	public AbstractDeviceController(IDeviceConfigProvider.DeviceType type, ISIngleSectionConfigParams singleSection, IDeviceConfigProvider provider, String workdir, IEventJournal eventJournal )
    {
		this.type = type;
        this.singleSection = singleSection;
        this.provider = provider;
        this.workdir = workdir;
        this.eventJournal  = eventJournal;

		// A type with a non-empty symbol gets its own journal, built by the factory around the
		// journal passed in; an empty symbol keeps the given journal.
		String typeDependentEventJournalSymbol = type.getTypeDependentEventJournalSymbol();
		if( typeDependentEventJournalSymbol.length() > 0 )
		{
			this.eventJournal = EventJournalFactory.createTypeDependentEventJournal( typeDependentEventJournalSymbol, eventJournal);
		}
    }

    /**
     * The constructor creates no devices, so nothing runs until this is called.
     */
    public void initialize()
    {
        // tworzenie i uruchomienie sterowników urządzeń
        createAndStartDevice();
    }

	public boolean isSerialization()
	{
		return serialization;
	}

	public void setSerializationOk()
	{
		this.serialization = true;
	}

    /**
     * Disposes each device but leaves it in the map, so getWorkingDevice still returns the
     * disposed devices afterwards.
     */
    public void dispose()
    {
        for( D device : hDevices.values())
        {
            device.dispose();
        }
    }

    public abstract int getInstanceMaxCount(String className);
    public abstract D createDevice(String className) throws IConfigurableDeviceBase.EDeviceBase, ClassNotFoundException, InstantiationException, IllegalAccessException;
	public abstract String[] getAvailableDevices();
	
    public IEventJournal getLog()
    {
        return this.eventJournal;
    }

    public abstract void setDeviceTools(D device) throws IConfigurableDeviceBase.EDeviceBase;

    /**
     * Returns the live values view of the map, not a copy, so later insert or remove calls change
     * what a caller holds.
     */
    public Collection<D> getWorkingDevice()
    {
        return hDevices.values();
    }

    /**
     * Works in two passes. The first creates every device so that per-class limits apply before
     * anything starts. The second reads parameters and starts each device. A failure for one entry
     * or device is logged and the loop moves on to the rest.
     */
    private void createAndStartDevice()
    {
        IDeviceConfigProvider.IDeviceDescription[] saveDevices = provider.getDevices( type);


        for( IDeviceConfigProvider.IDeviceDescription savedDeviceDecription : saveDevices)
        {
			String className = savedDeviceDecription.getClassName();
			
            // pobranie ilości możliwych do uruchomienia instancji urządzenia
            int itMax = getInstanceMaxCount(className);

            // pobranie ilosci już uruchomionych urządzeń tego rodzaju
            Integer aic = workDeviceCount.get(className);

            int aicInt = 0;
            if( aic != null )
            {
                aicInt = aic.intValue();
            }

            // Rejects the entry once the class has reached its maximum number of instances.
            if( aicInt < itMax)
            {
                try
                {
                    D device = createDevice( className);
                    // Takes its id from the saved entry, so readParams, update and remove later
                    // address the same stored keys.
                    device.setId( savedDeviceDecription.getId());

                    hDevices.put( device.getId(), device);
                    // The count rises only after createDevice succeeds, so a failed creation uses
                    // no slot. For example, with a maximum of 2 and saved entries A, A, A, the
                    // counts go 0, 1, 2 and the third A is refused with a warning.
                    workDeviceCount.put( className, aicInt + 1);
                }
				catch( ClassNotFoundException cnfe)
				{
					eventJournal.logEvent(Level.SEVERE, "Nie znaleziono klasy sterownika o nazwie: " + className, cnfe);
				}
                catch( IConfigurableDeviceBase.EDeviceBase ce )
                {
                    eventJournal.logEvent( Level.SEVERE, "Błąd podczas tworzenia sterownika o nazwie: " + className, ce );
                }
                catch( Throwable ce )
                {
                    eventJournal.logEvent( Level.SEVERE, "Nieznany błąd podczas tworzenia sterownika o nazwie: " + className, ce );
                }
            }
            else
            {
                eventJournal.logEvent( Level.WARNING, "Nie można wystartować urządzenia ["+ className +"] przekroczono dozwoloną liczbę instancji -> ["+itMax+"]");
            }

        }

        // start urządzeń
        for( D device: hDevices.values() )
        {
            // readParams sets values on the definition objects in this array, so they hold stored
            // values before tools are set and the device starts.
            ISingleParamDef[] defs = device.getConfigurable().getCfgParams();

            provider.readParams( device.getId(), device.getConfigurable().getCfgDeviceUniqueName(), defs );

            try
            {
                // Tools are set before start. If either fails, the error is logged and the device
                // stays in the map even though it did not start.
                setDeviceTools(device);
                device.start();
            }
            catch( IConfigurableDeviceBase.EDeviceBase ce )
            {
                eventJournal.logEvent( Level.SEVERE, "Błąd podczas startu urządzenia", ce );
            }
            catch( Throwable ce )
            {
                eventJournal.logEvent( Level.SEVERE, "Nieznany błąd podczas startu urządzenia", ce);
            }
        }
    }

    /**
     * The device leaves the map before its stored parameters are deleted. If deleteParams throws,
     * the device is already out of the map but has not been disposed.
     */
    public synchronized void remove( D device) throws IConfigurableDeviceBase.EDeviceBase
    {
        // usunięcie urządzenia z listy
        hDevices.remove( device.getId() );
        // usunięcie parametrów
        provider.deleteParams(device.getId(), device.getConfigurable().getCfgDeviceUniqueName(), device.getConfigurable().getCfgParams() );

        device.dispose();
    }

    /**
     * Acts only on a device whose id is 0. The provider stores its parameters and assigns a new
     * id, then tools are set and the device is started. The device joins the map only if start
     * succeeds, and a device with a non-zero id is ignored. EDeviceBase is logged and rethrown;
     * any other Throwable is only logged.
     */
    public synchronized void insert( String className, D device) throws IConfigurableDeviceBase.EDeviceBase
    {
        // jeśli id jest ustawione to urządzenie już jest zapisane w bazie
        //TODO: na początku sprawdzenie czy na liście jest takie skojarzenie
        if( device.getId() == 0 )
        {
            // zapisanie parametrów i nadanie id urządzeniu
            device.setId( provider.insertParams(className, device.getConfigurable().getCfgDeviceUniqueName(), device.getConfigurable().getCfgParams() ));
            try
            {
                setDeviceTools(device);
                device.start();

                hDevices.put( device.getId(), device );
            }
            catch( IConfigurableDeviceBase.EDeviceBase ce )
            {
                eventJournal.logEvent( Level.SEVERE, "Błąd podczas startu urządzenia", ce);

                // The rethrow comes after insertParams, so the stored parameters and the assigned
                // id remain when start fails.
                throw ce;
            }
            catch( Throwable ce )
            {
                eventJournal.logEvent( Level.SEVERE, "Nieznany błąd podczas startu urządzenia", ce);
            }
        }
    }

    /**
     * Writes the current parameter values under the device's existing id; the map and the running
     * device are left as they are.
     */
    public synchronized void update( D device) throws IConfigurableDeviceBase.EDeviceBase
    {
        provider.updateParams( device.getId(), device.getConfigurable().getCfgDeviceUniqueName(), device.getConfigurable().getCfgParams() );
    }
}
