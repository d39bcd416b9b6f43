/*
 * Reads one weight per call from a serial scale through a polled two-step exchange. getWeight
 * opens the port on demand with the connect string read at construction. It sends a request byte,
 * expects a single reply byte of 6, then asks for a 15-byte frame. It checks the frame's end
 * bytes, an XOR checksum and two status bytes before parsing bytes 4 to 9 as the weight. Up to six
 * attempts are made. Listeners are not supported.
 */
package pl.com.galnolix.posscale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.posscale.EPosScaleException.PosScaleExceptionType;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPosScaleAngel implements IPosScale {

	private ISerialPort locPort = null;

	private static String CONNECTSTRING_NAME = "Angel_ConnectString";
	/**
	 * Read once in the constructor, so a change to the config section after construction only
	 * takes effect in a new instance.
	 */
	private String connectStringValue = "";
	private static String CONNECTSTRING_DEFAULT = "Port:COM1|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	private ISIngleSectionConfigParams locParams = null;
	
	TPosScaleAngel(ISIngleSectionConfigParams params, ISerialPort port) {
		locPort = port;
		locParams = params;
		
		connectStringValue = locParams.readParamAsStringWithDefault(
				CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
	}

	@Override
	public INumber getWeight() throws EPosScaleException {
		INumber result = null;
		
		try {
			openPort();
			// Bounds each read at 500 ms; with six attempts and a possible 1 s pause per attempt,
			// one call can block for several seconds.
			locPort.setTimeout(500);
			for(int counter=0; counter<6; counter++) {
				locPort.put((byte) 0x05, true);
				byte response = locPort.get();
				// A timeout with nothing received and any reply byte other than 6 both skip to the
				// next attempt without requesting the frame.
				if(locPort.bytesReceived() == 0 || response != 6)
					continue;			
				locPort.put((byte) 0x11, true);
				byte[] data = locPort.readBytes(15);
				
				if(data.length != 15)
					continue;
				
				if(data[0] != 1 || data[14] != 4)
					continue;
				
				//--- weryfikacja LRC

				byte lrc = 0;
				// The checksum is the XOR of bytes 2 through 11 and must equal byte 12; for
				// example, if those ten bytes XOR to 0x35, byte 12 must be 0x35 or the frame is
				// retried.
				for(int count=2; count <= 11; count++)
					lrc ^= data[count];
				
				if(lrc != data[12])
					continue;
				
				// Unlike the framing and checksum checks, a non-space byte 3 ends all attempts at
				// once instead of retrying.
				if(data[3] != ' ')
					throw new EPosScaleException("Nieprawidłowy odczyt wagi (ujemna masa lub przepełnienie)", PosScaleExceptionType.OTHER);
				
				if(data[2] != 'S') {
					//--- brak znacznika 'S' - ponowienie po przerwie
					
					Thread.sleep(1000);
					// If this happens on the sixth attempt, the loop ends with no result and the
					// call reports COMMUNICATION_ERROR.
					continue;
				}
				
				//--- zostal pobrany pomiar
				
				byte[] charKg = new byte[6];
				for(int count = 4; count <= 9; count++)				
					charKg[count-4] = data[count];
							
				// The six weight bytes are trimmed before parsing, so a padded field such as "
				// 1.250" is parsed as "1.250".
				String weight = TTools.bytes2String(charKg).trim();
				
				try {
					result = TNumbersFactory.createNumber(weight);
				}
				catch(NumberFormatException e) {
					continue;
				}
				
				// A zero weight is reported as SCALE_IS_EMPTY at once, without retrying.
				if(result.isZero())
					throw new EPosScaleException("Zerowa masa", PosScaleExceptionType.SCALE_IS_EMPTY);
				
				break;
			}
			
			// Null here means every attempt was discarded, so the remaining attempts cannot have
			// produced a value.
			if(result == null)				
				throw new EPosScaleException("Waga nie odpowiada lub odpowiada nieprawidłowo", PosScaleExceptionType.COMMUNICATION_ERROR);
		}
		catch(ESerialPortException e) {
			throw new EPosScaleException("Błąd odczytu wagi", e, PosScaleExceptionType.COMMUNICATION_ERROR);
		}
		catch(InterruptedException e) {
			// Only the 1 s pause can be interrupted; that case is reported as
			// MEASUREMENT_NOT_FINISHED rather than as a communication error.
			throw new EPosScaleException("Błąd odczytu wagi", e, PosScaleExceptionType.MEASUREMENT_NOT_FINISHED);
		}		
		
		return result;
	}

	@Override
	public void addMeasurementListener(IPosScaleMeasurementListener locl) {
		//	scale not support
	}

	@Override
	public void removeMeasurementListener(IPosScaleMeasurementListener locl) {
		//	scale not support
	}

	//-------------------------------------------------------------------------
	
	private void openPort() throws EPosScaleException {
		try {
			if(!locPort.isActive())
				locPort.open(connectStringValue);
		}
		catch(ESerialPortException e) {
			throw new EPosScaleException("Błąd otwarcia portu szeregowego", e, PosScaleExceptionType.COMMUNICATION_ERROR);
		}
	}

	@Override
	public void close() {
		if(locPort != null && locPort.isActive()) {
			locPort.close();
		}
	}

	//-------------------------------------------------------------------------

	static ISingleParamDef[] createParams() {
		// Declares the one configurable value, the connect string, with the same default the
		// constructor falls back to.
		final ISingleParamDef[] defs = new ISingleParamDef[] {
				SingleParamDefFactory.createSingleParamDef(CONNECTSTRING_NAME, ISingleParamDef.ParamValueType.vt_String,
						"Port komunikacyjny", CONNECTSTRING_DEFAULT, 0, 0)
		};
		return defs;
	}
}
