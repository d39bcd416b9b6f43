/*
 * Reads a serial-port scale only on demand, with no background polling, so the listener methods do
 * nothing. getWeight opens the port if needed, sends a fixed 5-byte request up to five times and
 * parses the 11-byte reply. The isStandardUI flag decides whether an unfinished reading fails at
 * once or is waited out.
 */
package pl.com.galnolix.posscale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPosScaleElzabPrima implements IPosScale {

	private ISerialPort locPort = null;
	private static String CONNECTSTRING_NAME="ElzabPrima_ConnectString";
	private String connectStringValue="";
	private static String CONNECTSTRING_DEFAULT="Port:COM1|Speed:BR__9600|Parity:PARITY_EVEN|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	private ISIngleSectionConfigParams locParams = null;
	/**
	 * When true, an unfinished reading waits 1 s and retries instead of throwing
	 * MEASUREMENT_NOT_FINISHED.
	 */
	private boolean isStandardUI;

	/**
	 * Does not open the port; opening is deferred to the first getWeight.
	 */
	TPosScaleElzabPrima(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort, boolean isStandardUI){
		
		locPort = aLocPort;
		locParams = aLocParams;
		this.isStandardUI = isStandardUI;
		
		connectStringValue = locParams.readParamAsStringWithDefault( CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT );
		
	}

	public INumber getWeight() throws EPosScaleException {
		INumber result = null;
		try {
			
			openPort();
			// Set on every call, so each read waits at most 1 s.
			locPort.setTimeout( 1000 );
			
			// Up to five attempts. A frame must be 11 bytes, start with 0x1B and end with 0x0A;
			// byte 2 flags an abnormal reading (throws), byte 1 marks an unfinished one, bytes
			// 3..8 hold the number. A malformed frame simply moves on to the next attempt.
			for( int i=0; i<5; i++ ) {
				byte[] u = { (byte)(0x1B), (byte)(0x4D), (byte)(0x03), (byte)(0x62), (byte)(0x0A) };
				locPort.write( u, true );
				byte[] msg = locPort.readBytes( 11 );
				
				if( msg.length == 11 && msg[0] == (byte)(0x1B) && msg[10] == (byte)(0x0A) ) {
					if( msg[2] != (byte)(0x20) ) {
						throw new EPosScaleException( "Nieprawidłowy odczyt wagi (ujemna masa lub przepełnienie)", EPosScaleException.PosScaleExceptionType.OTHER );
					}
					if( msg[1] != (byte)(0x53) ) {
						if(!isStandardUI)
							throw new EPosScaleException("Błąd odczytu wagi", EPosScaleException.PosScaleExceptionType.MEASUREMENT_NOT_FINISHED);
						else Thread.sleep(1000);
					}
					else {
						byte[] s = new byte[6];
						for( int j=3; j<=8; j++ ) {
							s[j-3] = msg[j];
						}
						String str = TTools.bytes2String( s ).trim();
						try {
							result = TNumbersFactory.createNumber( str );
						}
						catch( NumberFormatException e ) {
							// result is still null here, so the next attempt starts as if nothing
							// was read.
							continue;
						}
						// Zero throws at once instead of retrying.
						if( result.isZero() ) {
							throw new EPosScaleException( "Zerowa masa", EPosScaleException.PosScaleExceptionType.SCALE_IS_EMPTY );
						}
						break;
					}
				}
			}
			
			// Reached after five failed attempts, e.g. five timeouts or five unfinished readings
			// in standard-UI mode.
			if( result == null ) {
				throw new EPosScaleException("Waga nie odpowiada lub odpowiada nieprawidłowo", EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
			}
			else {
				return result;
			}
			
		} catch (ESerialPortException e) {
			throw new EPosScaleException("Błąd odczytu wagi", e, EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
		} catch (InterruptedException e) {
			// Only the 1 s wait between attempts can raise this.
			throw new EPosScaleException("Błąd odczytu wagi", e, EPosScaleException.PosScaleExceptionType.MEASUREMENT_NOT_FINISHED);
		}
	
	}
	
	/**
	 * Both listener methods are empty because this scale is only read on request.
	 */
	public void addMeasurementListener(IPosScaleMeasurementListener measurementListener) {
		
		
	}

	public void removeMeasurementListener(	IPosScaleMeasurementListener measurementListener) {
		
		
	}

	private void openPort() throws EPosScaleException{
		try {

			if( locPort.isActive() ) {
				// nie robimy nic - port jest już aktywny
			}
			else {
				locPort.open(connectStringValue);
			}
			
		} catch (ESerialPortException e) {
			throw new EPosScaleException("Błąd otwarcia portu szeregowego", e, EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
		}
			
	}
	
	
	/**
	 * A later getWeight reopens the port through openPort.
	 */
	public void close() {
		if (locPort != null){
			if (locPort.isActive()){
				locPort.close();
			}
		}
			

	}

	/**
	 * Declares the single connect-string parameter with its default and label.
	 */
	static ISingleParamDef[] createParams(){

		ISingleParamDef[] result = new ISingleParamDef[1];
		result[0] = SingleParamDefFactory.createSingleParamDef( CONNECTSTRING_NAME, ISingleParamDef.ParamValueType.vt_String, "Port komunikacyjny", CONNECTSTRING_DEFAULT, 0, 0);
		return result;

	}




}
