/*
 * Reads a weight from a serial scale by sending a single request byte and expecting a 6-byte
 * reply. The reply holds five weight characters followed by the byte 0x1E. The value is parsed as
 * a number and divided by TNumbersFactory.THOUSAND to three decimal places. The port opens on
 * demand with the connect string read at construction, and up to six attempts are made with a 500
 * ms timeout each. Listeners are not supported.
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

class TPosScaleBizerbaCS implements IPosScale {
	
	private ISerialPort locPort = null;

	private static String CONNECTSTRING_NAME = "BizerbaCS_ConnectString";
	private String connectStringValue = "";
	private static String CONNECTSTRING_DEFAULT = "Port:COM1|Speed:BR__4800|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	private ISIngleSectionConfigParams locParams = null;

	TPosScaleBizerbaCS(ISIngleSectionConfigParams params, ISerialPort port) {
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
			locPort.setTimeout(500);
			// Six attempts at 500 ms each bound the wait for a silent scale to about three
			// seconds, plus the time to write the requests.
			for(int counter=0; counter<6; counter++) {
				locPort.put((byte) 0x05, true);
				byte[] data = locPort.readBytes(6);
								
				// A reply counts only when exactly six bytes arrive and the last one is 0x1E; a
				// short or mis-terminated reply is retried.
				if(data.length != 6 || data[5] != 0x1E)
					continue;
				
				// The first five bytes are taken as the weight text and trimmed of padding before
				// parsing.
				String weight = TTools.bytes2String(TTools.subTable(data, 0, 5)).trim();
				
				try {
					// The scale sends an integer, so the value is divided by THOUSAND to three
					// decimal places; parse failures leave result null and move to the next
					// attempt.
					result = TNumbersFactory.createNumber(weight).divideStd(TNumbersFactory.THOUSAND, 3);
				}
				catch(NumberFormatException e) {
					continue;
				}
				
				// The zero check runs on the scaled value, and an empty scale throws
				// SCALE_IS_EMPTY without retrying.
				if(result.isZero())
					throw new EPosScaleException("Zerowa masa", PosScaleExceptionType.SCALE_IS_EMPTY);
				
				break;
			}
			
			// Null after the loop means all six attempts were discarded.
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
