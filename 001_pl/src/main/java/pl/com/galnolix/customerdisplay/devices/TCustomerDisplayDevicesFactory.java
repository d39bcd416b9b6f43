/*
 * Maps a configured display type name to a concrete ICustomerDisplay. The serial-based types all
 * receive the same section config and serial port. "JavaPOS" is built through TUnifiedPosFactory
 * from its own config and the event journal, and "Spoof" needs only config. An unknown name raises
 * ECustomerDisplayException with the type in the message.
 */
package pl.com.galnolix.customerdisplay.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.unifiedpos.EUnifiedPosException;
import pl.com.galnolix.unifiedpos.TUnifiedPosFactory;

/**
 * Fabryka wyświetlaczy klienta<br>
 * <br>
 *
 */
public class TCustomerDisplayDevicesFactory {

	public static ICustomerDisplay createCustomerDisplay(final String configType,
			final ISIngleSectionConfigParams locCfgParams, final ISIngleSectionConfigParams locCfgJavaPOSParams,
			final IEventJournal locEventJournal, final ISerialPort locSerialPort) throws ECustomerDisplayException {

		try {
			// Only this first name is matched ignoring case, so "ibmsurepos500" works; every other
			// name must match exactly. A null configType throws NullPointerException here.
			if (configType.compareToIgnoreCase("IBMSurePOS500") == 0)
				return new TCustomerDisplayIBMSurePOS500(locCfgParams, locSerialPort);
			else if (configType.equals("IBMSurePOSAPA"))
				return new TCustomerDisplayIBMSurePOSAPA(locCfgParams, locSerialPort);
			else if (configType.equals("ED2500"))
				return new TCustomerDisplayED2500(locCfgParams, locSerialPort);
			else if (configType.equals("ELO"))
				return new TCustomerDisplayPosnetELO(locCfgParams, locSerialPort);
			else if (configType.equals("TECLiust51"))
				return new TCustomerDisplayTECLiust51(locCfgParams, locSerialPort);
			else if (configType.equals("JavaPOS"))
				return TUnifiedPosFactory.createJavaPOS(locCfgJavaPOSParams, locEventJournal).getLineDisplay();
			else if (configType.equals("E2002VPD"))
				return new TCustomerDisplayE2002VPD(locCfgParams, locSerialPort);
			else if (configType.equals("Beetle4x20"))
				return new TCustomerDisplayBeetle4x20(locCfgParams, locSerialPort);
			else if (configType.equals("Xelis7303"))
				return new TCustomerDisplayXelisP07303(locCfgParams, locSerialPort);
			else if (configType.equals("Spoof"))
				return new TCustomerDisplaySpoof(locCfgParams);
			else
				throw new ECustomerDisplayException("Nie ma wyświetlacza klienta typu: " + configType);
		} catch (EUnifiedPosException e) {
			// Failures from the JavaPOS path are rewrapped so callers only handle
			// ECustomerDisplayException, and the original message and cause are kept.
			throw new ECustomerDisplayException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the spoof display directly, with no type name and no serial port.
	 */
	public static ICustomerDisplay createSpoof(final ISIngleSectionConfigParams locCfgParams) {
		return new TCustomerDisplaySpoof(locCfgParams);
	}
}
