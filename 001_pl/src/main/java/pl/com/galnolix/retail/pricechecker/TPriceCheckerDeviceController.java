/*
 * Device controller for price checkers. It creates devices by class name through
 * TPriceCheckerFactory and caps how many instances each kind may have. It also gives each device
 * the shared data source plus the config section, working directory and journal held by the base
 * controller.
 */
package pl.com.galnolix.retail.pricechecker;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.AbstractDeviceController;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.configurable.IDeviceConfigProvider;
import pl.com.galnolix.eventlog.IEventJournal;

class TPriceCheckerDeviceController extends AbstractDeviceController<IPriceChecker>{

	private IPriceCheckerDataSource dataSource=null; 

	public TPriceCheckerDeviceController(IPriceCheckerDataSource dataSource, IDeviceConfigProvider.DeviceType deviceBlockType, ISIngleSectionConfigParams singleSection, IDeviceConfigProvider deviceConfigProvider, String workdir, IEventJournal eventJournal) {
		super(deviceBlockType, singleSection, deviceConfigProvider, workdir, eventJournal);
		this.dataSource=dataSource;
	}

	/**
	 * Wraps the factory's reflection failures in EDeviceBase; ClassNotFoundException passes
	 * straight to the caller.
	 */
	@Override
	public IPriceChecker createDevice(String className) throws IConfigurableDeviceBase.EDeviceBase, ClassNotFoundException {
		try {
			return TPriceCheckerFactory.createDevice(className);
		} catch (InstantiationException e) {
			throw new IConfigurableDeviceBase.EDeviceBase("Błąd typu JVM:",e);
		} catch (IllegalAccessException e) {
			throw new IConfigurableDeviceBase.EDeviceBase("Błąd typu JVM:",e);
		}
	}

	/**
	 * The ELZAB LAN device is limited to one instance, matching the single fixed UDP port 1001 its
	 * server binds; the spoof device and any unknown name are unlimited.
	 */
	@Override
	public int getInstanceMaxCount(String className) {
		if (className.compareTo(AbstractPriceChecker.PriceCheckerDevice.SPOOF.getDeviceClassName())==0){
			return Integer.MAX_VALUE;
		} 
		else if (className.compareTo(AbstractPriceChecker.PriceCheckerDevice.ELZAB_LAN.getDeviceClassName())==0){
			return 1;
		}
		else {
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public void setDeviceTools(IPriceChecker device) throws IConfigurableDeviceBase.EDeviceBase {
		device.setTools(singleSection, dataSource, workdir, eventJournal);		
	}

	@Override
	public String[] getAvailableDevices() {
		return TPriceCheckerFactory.getAvailableDevices();
	}
	
}
