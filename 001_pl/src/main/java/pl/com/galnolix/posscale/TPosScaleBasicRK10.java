/*
 * Reads a weight from a serial scale by writing the text command "D\r\n" and parsing a
 * 10-character reply as a number. The port is opened on demand with the connect string read from
 * config at construction. Up to two attempts are made, each with a 500 ms read timeout. Listeners
 * are not supported, and close releases the port only while it is active.
 */
package pl.com.galnolix.posscale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.posscale.EPosScaleException.PosScaleExceptionType;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPosScaleBasicRK10 implements IPosScale {
	
	private ISerialPort locPort = null;

	private static String CONNECTSTRING_NAME = "BasicRK10_ConnectString";
	private String connectStringValue = "";
	private static String CONNECTSTRING_DEFAULT = "Port:COM1|Speed:BR__9600|Parity:PARITY_EVEN|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	private ISIngleSectionConfigParams locParams = null;

	TPosScaleBasicRK10(ISIngleSectionConfigParams params, ISerialPort port) {
		locParams = params;
		locPort = port;
		
		connectStringValue = locParams.readParamAsStringWithDefault(
				CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);
	}


	@Override
	public INumber getWeight() throws EPosScaleException {
		INumber result = null;
		
		try {
			openPort();
			locPort.setTimeout(500);
			// Only two attempts are made, so two short or unparsable replies in a row end in
			// COMMUNICATION_ERROR.
			for(int counter=0; counter<2; counter++) {
				locPort.write("D\r\n", true);
				String data = locPort.readString(10);
				// The length is taken from bytesReceived rather than from the returned string, and
				// any reply other than exactly 10 bytes is discarded.
				if(locPort.bytesReceived() != 10)
					continue;
				
				// A leading plus sign is turned into a space and then trimmed away with the
				// padding, so a reply like "+  1.250  " is parsed as "1.250".
				String weight = data.replace('+', ' ').trim();
				try {
					result = TNumbersFactory.createNumber(weight);
				}
				catch(NumberFormatException e) {
					continue;
				}
				
				// A zero reading throws SCALE_IS_EMPTY immediately and does not use the remaining
				// attempt.
				if(result.isZero())
					throw new EPosScaleException("Zerowa masa", PosScaleExceptionType.SCALE_IS_EMPTY);
				
				break;
			}
			
			// Null after the loop means both attempts were discarded, whether for a wrong length
			// or for text that would not parse.
			if(result == null)				
				throw new EPosScaleException("Waga nie odpowiada lub odpowiada nieprawidłowo", PosScaleExceptionType.COMMUNICATION_ERROR);
		}
		catch(ESerialPortException e) {
			throw new EPosScaleException("Błąd odczytu wagi", e, PosScaleExceptionType.COMMUNICATION_ERROR);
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
		// Closing leaves the object usable, because the next getWeight reopens the port through
		// openPort.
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
