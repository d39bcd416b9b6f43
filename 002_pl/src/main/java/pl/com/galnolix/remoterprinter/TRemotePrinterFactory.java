/*
 * Gathers the constructors for both ends of remote fiscal printing. These are the server-side
 * resource that wraps a real printer, a printer built over a serial port and a remote connection,
 * and the client-side connection over a remote resource. The concrete classes are package-private,
 * so callers outside the package get them only through these static methods.
 */
package pl.com.galnolix.remoterprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterConfigException;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.fiscalprinter.IFPRemoteConnection;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.fiscalprinter.TFiscalPrinterFactory;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.server.IResourceServerSide;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Fabryka różnego rodzaju drukarek fiskalnych wchodzących w skład systemu zdalnego
 * dostępu do drukarek
 * 
 */
public class TRemotePrinterFactory {

	/**
	 * This is the resource type tag given to every server-side printer resource created here.
	 */
	public static final String FP_RESOURCE_TYPE = "FiscalPrinter" ;
	
	/**
	 * Tworzy serwerową zdalną drukarkę fiskalną o podanej nazwie
	 */
	public static IResourceServerSide createFiscalPrinterResourceServerSide(String resourceName, IFiscalPrinter remFp) {
		return new TFiscalPrinterResourceServerSide(resourceName, FP_RESOURCE_TYPE, remFp);

	}
	
	/**
	 *Tworzy drukarkę fiskalną, która ma służyć jako serwerowa dla drukarki zdalnej
	 * 
	 * @param remotePrinterName nazwa drukarki zdalnej, zgodnie z tym jak ją ustawiono w kasoterminalu
	 */
	public static IFiscalPrinter createServerPrinter(String remotePrinterName, ISIngleSectionConfigParams configParams, ISerialPort srvPort, 
			IFPRemoteConnection remoteConn) throws EFiscalPrinterConfigException {
		try {
			// The same configParams object is passed for two parameters. Any
			// EFiscalPrinterException thrown during construction is rewrapped below, so callers
			// only have to handle the configuration exception.
			return TFiscalPrinterFactory.createPrinter(remotePrinterName, configParams, configParams, null, srvPort, false, remoteConn, false, null);
		} catch (EFiscalPrinterException e) {
			throw new EFiscalPrinterConfigException(e.getMessage(), e);
		}
	}


	/**
	 * Tworzy połączenie zdalne drukarki od strony klienta
	 * 
	 * @param locRes zasób z serwera
	 */
	public static IFPRemoteConnection createFPRemoteConnection(final IRemoteResource locRes) {
		// Returns a new wrapper on every call, so the resource is neither cached nor shared here.
		return new TFPRemoteConnection(locRes);
	}

}
