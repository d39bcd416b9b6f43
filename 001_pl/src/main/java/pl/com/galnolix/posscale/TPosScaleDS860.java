/*
 * Reads a weight from a serial scale by writing a two-byte command and expecting a 16-byte frame
 * that starts with 10 and ends with 3. The weight text is taken from the bytes after the first.
 * Text with no decimal separator is divided by TNumbersFactory.THOUSAND to three places, and text
 * with a separator is kept as parsed. The port opens on demand with the connect string read at
 * construction. Up to ten attempts are made, each with a 500 ms timeout. Listeners are not
 * supported.
 */
package pl.com.galnolix.posscale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.posscale.EPosScaleException.PosScaleExceptionType;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPosScaleDS860 implements IPosScale {
	
	private ISerialPort locPort = null;

	private static String CONNECTSTRING_NAME = "DS860_ConnectString";
	private String connectStringValue = "";
	private static String CONNECTSTRING_DEFAULT = "Port:COM1|Speed:BR__9600|Parity:PARITY_EVEN|StopBits:STOPBITS_1|DataBits:DATABITS_7";

	private ISIngleSectionConfigParams locParams = null;

	TPosScaleDS860(ISIngleSectionConfigParams params, ISerialPort port, IEventJournal eventJournal) {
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
			// Ten attempts at 500 ms each bound the wait for a silent scale to about five seconds.
			for(int counter=0; counter<10; counter++) {
				locPort.write(new byte[]{87, 13}, true);		//	"W CR"
				byte[] data = locPort.readBytes(16);
				
				if(data.length != 16)
					continue;
				
				// A frame is accepted only when it starts with byte 10 and ends with byte 3; any
				// other frame is retried.
				if(data[0] != 10 || data[15] != 3)
					continue;
				
				// The text comes from subTable(data, 1, 6) and, unlike the other scales, is parsed
				// without trimming.
				String weightStr = TTools.bytes2String(TTools.subTable(data, 1, 6));
				
				try {
					result = TNumbersFactory.createNumber(weightStr);
				}
				catch(NumberFormatException e) {
					continue;
				}
				
				// The zero check runs before any scaling, and a zero reading throws SCALE_IS_EMPTY
				// without retrying.
				if(result.isZero())
					throw new EPosScaleException("Zerowa masa", PosScaleExceptionType.SCALE_IS_EMPTY);
				
				// Text such as "001250" has no '.' or ',' and is divided by THOUSAND to three
				// places, while "1.250" is returned exactly as parsed.
				if(!weightStr.contains(".") && !weightStr.contains(","))
					result = result.divideStd(TNumbersFactory.THOUSAND, 3);
				
				break;
			}
			
			// Null after the loop means all ten attempts were discarded, either for bad framing or
			// for text that would not parse.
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
