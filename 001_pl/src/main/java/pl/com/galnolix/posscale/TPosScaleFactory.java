/*
 * Static factory that picks a concrete IPosScale. Each method builds exactly one scale class: the
 * one in TSpoofScale needs no port, while the others are given the port's configuration section
 * and a serial port. The CAT17 and DS860 scales also receive an event journal. Callers keep only
 * the IPosScale interface, so the concrete classes stay package-private.
 */
package pl.com.galnolix.posscale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TPosScaleFactory {


	public static IPosScale createSpoofScale() {
		return new TSpoofScale();
	}

	
	public static IPosScale createAngelPosScale(ISIngleSectionConfigParams pPortConfig, ISerialPort pSerialPort) {
		return new TPosScaleAngel(pPortConfig, pSerialPort);
	}

	
	public static IPosScale createBasicRK10PosScale(ISIngleSectionConfigParams pPortConfig, ISerialPort pSerialPort) {
		return new TPosScaleBasicRK10(pPortConfig, pSerialPort);
	}

	
	/**
	 * Any EPosScaleException from the CAT17 constructor passes straight to the caller, which is
	 * the only factory method here that declares one.
	 */
	public static IPosScale createCAT17PosScale(ISIngleSectionConfigParams pPortConfig,
			ISerialPort pSerialPort, IEventJournal pEventJournal) throws EPosScaleException {
		return new TPosScaleCAT17(pPortConfig, pSerialPort, pEventJournal);
	}

	
	public static IPosScale createDS860PosScale(ISIngleSectionConfigParams pPortConfig,
			ISerialPort pSerialPort, IEventJournal pEventJournal) {
		return new TPosScaleDS860(pPortConfig, pSerialPort, pEventJournal);
	}

	
	public static IPosScale createBizerbaCSPosScale(ISIngleSectionConfigParams pPortConfig,
			ISerialPort pSerialPort, IEventJournal pEventJournal) {
		return new TPosScaleBizerbaCS(pPortConfig, pSerialPort);
	}


}
