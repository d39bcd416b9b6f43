/*
 * Configuration source for a printer driver. Every accessor, including setParam, may throw
 * EFiscalPrinterConfigException, and generic name-value params sit beside two typed getters.
 */
package pl.com.galnolix.fiscalprinter;

public interface IFPParams {
	
	public IFPRemoteConnection getRemoteConnection() throws EFiscalPrinterConfigException ;
	public String getSerialPortLibPath()  throws EFiscalPrinterConfigException ;
	
	public String getParam(String paramName) throws EFiscalPrinterConfigException ;
	public void setParam(String paramName, String paramValue) throws EFiscalPrinterConfigException ;

}
