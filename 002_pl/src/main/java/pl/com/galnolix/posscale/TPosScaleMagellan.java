/*
 * Reads a weight from a serial-port scale by polling. getWeight opens the port on first use, using
 * the connect string read from the config section. It then sends a 'W' byte and expects an 8-byte
 * frame that starts with 0x02 and ends with 0x0D, trying up to five times. The port stays open
 * between calls and is released only by close(). Listener registration is accepted but ignored, so
 * weights come only from polling getWeight.
 */
package pl.com.galnolix.posscale;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPosScaleMagellan implements IPosScale {

	private ISerialPort locPort = null;
	private IEventJournal  locEventJournal = null;
		
	private static String CONNECTSTRING_NAME     = "Magellan_ConnectString";
	/**
	 * Read once in the constructor, so a later config change does not affect this instance.
	 */
	private String        connectStringValue     = "";
	/**
	 * Used when the config section has no value: COM1, 9600 baud, even parity, one stop bit, seven
	 * data bits.
	 */
	private static String CONNECTSTRING_DEFAULT  = "Port:COM1|"+
	                                               "Speed:BR__9600|"+
	                                               "Parity:PARITY_EVEN|"+
	                                               "StopBits:STOPBITS_1|"+
	                                               "DataBits:DATABITS_7";
	
	
	private ISIngleSectionConfigParams locParams = null; 
	
	TPosScaleMagellan(ISIngleSectionConfigParams paParams, ISerialPort paPort, IEventJournal locEventJournal) {
		this.locParams = paParams;
		this.locPort = paPort;
		this.locEventJournal = locEventJournal;
		
		connectStringValue = locParams.readParamAsStringWithDefault(CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);	
	}
	
	@Override
	public INumber getWeight() throws EPosScaleException {
		String txt;
		byte[] ar = null;
		INumber locw = null;
		try {
			openPort();
			locPort.setTimeout(500);
			// Up to five request/read rounds. A short read, a wrong frame or an unparsable number
			// moves on to the next round, and a parsed value ends the loop.
			for( int i=0; i<5; i++ ) {
				// Ackniknij waga
				locPort.put((byte)'W', true);
				// czytaj co moga dac
				ar = locPort.readBytes(8);
				// sprawdź, czy odpowiedź wygląda jak ramka wagi
				if( ar.length==8 ) {	
					if((ar[0]==(byte)(0x02))&&(ar[7]==(byte)0x0D)) {
						// Mamy to co trzeba
						//  STX xxxx 0x0D
						txt = TTools.bytes2String(TTools.subTable(ar, 1, 6)).trim();
						try {
							locw = TNumbersFactory.createNumber(txt);
						} catch( NumberFormatException b ) {
							continue;
						}
						// A zero reading is reported as an empty scale instead of being retried.
						// This exception is not an ESerialPortException, so it passes by the catch
						// below.
						if( locw.isZero() ) {
							throw new EPosScaleException("Zerowa masa", EPosScaleException.PosScaleExceptionType.SCALE_IS_EMPTY);
						}
						
						break;
					}
				}
			}
		} catch (ESerialPortException e) {
			throw new EPosScaleException("Błąd odczytu wagi", e, EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
		}
		// Reached after five failed rounds: the last raw frame, if there was one, is logged as
		// "[...]" before a communication error is thrown.
		if(locw == null) {
			txt = "[";
			if(ar!=null) {
				if(ar.length>0)
					txt += TTools.bytes2LogString(ar);
			}
			txt += "]";
			locEventJournal.logEvent(Level.WARNING, "Waga nieprawidłowa "+txt);
			throw new EPosScaleException("Waga nie odpowiada lub odpowiada nieprawidłowo", EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
		}
		return locw; 
	}

	@Override
	public void addMeasurementListener(IPosScaleMeasurementListener paListener) {
	}

	@Override
	public void removeMeasurementListener(IPosScaleMeasurementListener paListener) {
	}

	
	private void openPort() throws EPosScaleException {
		try {
			if (!locPort.isActive()) {
				locPort.open(connectStringValue);
			}
		} catch (ESerialPortException e) {
			throw new EPosScaleException("Błąd otwarcia portu szeregowego", e, EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
		}
	}


	@Override
	public void close() {
		if (locPort!=null) {
			if (locPort.isActive()) {
				locPort.close();
			}
		}
	}

	/**
	 * Declares the one configurable parameter, with the same name and default that the constructor
	 * reads.
	 */
	static ISingleParamDef[] createParams() {
		ISingleParamDef[] ar = new ISingleParamDef[1];
			ar[0] = SingleParamDefFactory.createSingleParamDef(CONNECTSTRING_NAME, ISingleParamDef.ParamValueType.vt_String,
					"Port komunikacyjny", CONNECTSTRING_DEFAULT, 0, 0);
		return ar;
	}

}
