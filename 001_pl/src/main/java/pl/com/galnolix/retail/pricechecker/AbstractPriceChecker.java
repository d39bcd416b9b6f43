/*
 * Base for price-checker devices. It builds a configurable description whose parameter table the
 * concrete subclass fills, and it stores the device id. It also keeps the config section, data
 * source, working directory and journal that setTools hands over. The constructor creates the
 * inner configurable and at once asks it to populate its parameters, which calls back into the
 * subclass's setParams.
 */
package pl.com.galnolix.retail.pricechecker;

import java.util.HashMap;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.AbstractConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.eventlog.IEventJournal;

abstract class AbstractPriceChecker implements IPriceChecker {
	  
	protected ISIngleSectionConfigParams cfgSection=null;
	protected PriceCheckerConfigurable configurable=null;
	protected IPriceCheckerDataSource dataSource=null;
	protected int deviceId=0;  
	protected IEventJournal logger=null;
	protected String workingDir="";	


	
	/**
	 * Maps each supported device kind to the fully qualified class name that the device controller
	 * compares device names against.
	 */
	public static enum PriceCheckerDevice {
		SPOOF("pl.com.galnolix.retail.pricechecker.TSpoof")    
	   ,ELZAB_LAN("pl.com.galnolix.retail.pricechecker.TPcDevElzabL")    
	   ;
	
		private String className="";
		private PriceCheckerDevice(String className){
	    	this.className=className;
	    }
	    public String getDeviceClassName(){return className;	}	    
	}	

	/**
	 * Because setParams is abstract and called from here, the subclass implementation runs before
	 * the subclass's own field initializers and constructor body. It should therefore rely only on
	 * its argument and on static data.
	 */
	AbstractPriceChecker(String className, String description, String shortName, String longName){
		configurable=new PriceCheckerConfigurable(className, description, shortName, longName);
		configurable.setParams();
	}


	@Override
	public IConfigurableDevice getConfigurable() {
		return configurable;
	}

	@Override
	public int getId() {
		return deviceId;
	}

    abstract void setParams(HashMap<String, ISingleParamDef> destination);
	 

    @Override
    public void setTools(ISIngleSectionConfigParams cfgSection, IPriceCheckerDataSource dataSource, String workingDir, IEventJournal logger){
    	this.cfgSection=cfgSection;
    	this.dataSource=dataSource;
    	this.workingDir=workingDir;
    	this.logger=logger;
    }
    

    @Override
	public void setId(int id) {
		deviceId=id;
	}		
	

	/**
	 * Its setParams routes the base class's parameter map to the enclosing device's setParams.
	 */
	protected class PriceCheckerConfigurable extends AbstractConfigurableDevice {

		public PriceCheckerConfigurable(String className, String description, String shortName, String longName) {
			super(className, description, shortName, longName);
		}

		@Override
		public void setParams() {
			AbstractPriceChecker.this.setParams(this.params);
		}
	}	
}
