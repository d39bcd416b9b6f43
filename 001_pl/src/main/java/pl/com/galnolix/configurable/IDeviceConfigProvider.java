/*
 * Storage contract for device entries and their parameters. getDevices lists saved id/class pairs.
 * readParams, updateParams, insertParams and deleteParams move parameter values by device id and
 * name, and insertParams returns the new id. Each DeviceType carries a symbol that the controller
 * uses to choose a per-type event journal.
 */
package pl.com.galnolix.configurable;

public interface IDeviceConfigProvider
{
	public enum DeviceType
	{
		LabelScale( "SCL" ),
		PriceChecker( "PCR" );
		
		private String dependentSymbol = null;
		
		DeviceType( String dependentSymbol)
		{
			this.dependentSymbol = dependentSymbol;
		}
		
		public String getTypeDependentEventJournalSymbol()
		{
			return dependentSymbol;
		}
	}
	
	public interface IDeviceDescription
	{
		public int getId();
		public String getClassName();
	}

    IDeviceDescription[] getDevices(DeviceType type);
    void readParams( int iId, String szDeviceName, ISingleParamDef[] params);
    void updateParams( int iId, String szDeviceName, ISingleParamDef[] params) throws IConfigurableDeviceBase.EDeviceBase;
    int insertParams( String szClassName, String szDeviceName, ISingleParamDef[] params) throws IConfigurableDeviceBase.EDeviceBase;
    void deleteParams( int iId, String szDeviceName, ISingleParamDef[] params) throws IConfigurableDeviceBase.EDeviceBase;
}
