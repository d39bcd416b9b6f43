/*
 * Drives a serial-port scale in two modes that share one port. The constructor reads the connect
 * string, opens the port and starts a polling thread, which reads frames without sending a request
 * and passes each non-zero weight to every registered listener. getWeight pauses that thread,
 * actively requests a reading with a handshake and retries for up to five seconds, then resumes
 * it. Both paths go through the synchronized readWeight, so port exchanges never interleave. close
 * stops the thread and closes the port.
 */
package pl.com.galnolix.posscale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

class TPosScaleCAT27 implements IPosScale {

	/**
	 * Total time in ms that getWeight keeps retrying.
	 */
	final private static int TIMEOUT_READ_WEIGHT = 5000;
	/**
	 * Pause in ms between retries and between polling reads.
	 */
	final private static int TIMEOUT_READ_SLEEP = 100;
	/**
	 * Port timeout in ms set right after opening; it bounds each blocking read.
	 */
	final private static int TIMEOUT_OPEN_PORT = 200;
	
	/**
	 * Configuration key for the connect string; the default below is used when it is absent.
	 */
	private static String CONNECTSTRING_NAME="CAT27_ConnectString";
	private static String CONNECTSTRING_DEFAULT="Port:COM1|Speed:BR__9600|Parity:PARITY_EVEN|StopBits:STOPBITS_1|DataBits:DATABITS_8";
	private String connectStringValue="";
	
	private ISerialPort locPort = null;
	private ISIngleSectionConfigParams locParams = null;
	/**
	 * Synchronized list, but iteration still needs an explicit lock on it, as run does.
	 */
	List<IPosScaleMeasurementListener> listeners = Collections.synchronizedList(new ArrayList<IPosScaleMeasurementListener>());
	private TScaleThread scaleThread = null;
	private IEventJournal locEventJournal = null;
	
	/**
	 * The port is opened before the thread starts so the first poll has an open port; an opening
	 * failure throws before any thread exists.
	 */
	TPosScaleCAT27(ISIngleSectionConfigParams aLocParams, ISerialPort aLocPort, IEventJournal aLocEventJournal) throws EPosScaleException{
		
		locParams = aLocParams;
		locPort = aLocPort;
		locEventJournal = aLocEventJournal;			

		connectStringValue = locParams.readParamAsStringWithDefault( CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT );
		
		openPort();
		scaleThread = new TScaleThread();
		scaleThread.setName( "TPosScaleCAT27.TScaleThread" );
		scaleThread.start();
		
	}

	public INumber getWeight() throws EPosScaleException {
		INumber result = null;
		try{
			// Stops the loop from starting new reads that could consume the reply to this request.
			scaleThread.pauseThread();

			long start = System.currentTimeMillis();
			long end = System.currentTimeMillis();

			// Tries at least once, then every 100 ms until 5000 ms have passed; exceptions from
			// readWeight (zero or invalid weight) end the loop at once and skip the retries.
			do {
				result = readWeight( true );
				if( result != null ) break;
				TTools.sleep( TIMEOUT_READ_SLEEP );
				end = System.currentTimeMillis();
			} while( end - start < TIMEOUT_READ_WEIGHT );


			scaleThread.resumeThread();

			if (result == null) {
				throw new EPosScaleException("Waga nie odpowiada lub odpowiada nieprawidłowo", EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
			} else {
				return result;
			}
		}
		finally{
			// Also resumes when readWeight throws; calling resume a second time just clears the
			// flag again.
			scaleThread.resumeThread();
		}
		
	}

	/**
	 * With expectConfirmation a request byte is sent, a specific reply byte is awaited and a
	 * follow-up byte sent before the frame is read. The 15-byte frame must begin with 0x01, end
	 * with 0x04, and carry in byte 12 the XOR of bytes 2..11; bytes 4..9 hold the weight as six
	 * characters. Recoverable faults return null so callers retry; bad status and zero weight
	 * throw.
	 */
	synchronized private INumber readWeight( boolean expectConfirmation ) throws EPosScaleException {
		INumber result = null;
		try {
			//Wysłanie żądania odczytu
			if( expectConfirmation ) {
				locPort.put( (byte)(0x05), true );
				byte answer = locPort.get();
				// No byte received means the read timed out, so this try gives null.
				if( locPort.bytesReceived() == 0 ) return null;
				if( answer != (byte)(0x06) ) return null;
				locPort.put( (byte)(0x11), true );
			}
			byte[] msg = locPort.readBytes( 15 );
			// sprawdzenie poprawności pakietu odpowiedzi
			if( msg.length != 15 ) {
				return null;
			}
			if( msg[0] != (byte)(0x01) ) {
				return null;
			}
			if( msg[14] != (byte)(0x04) ) {
				return null;
			}
			byte chkSum = 0;
			// Example: any single flipped bit in bytes 2..11 changes the XOR and rejects the
			// frame.
			for( int i=2; i<=11; i++ ) {
				chkSum ^= msg[i];
			}
			if( chkSum != msg[12] ) {
				return null;
			}
			// Byte 3 is checked first, so an abnormal status throws even when byte 2 would have
			// rejected the frame quietly.
			if( msg[3] != (byte)(0x20) ) {
				throw new EPosScaleException( "Nieprawidłowy odczyt wagi (ujemna masa lub przepełnienie)", EPosScaleException.PosScaleExceptionType.OTHER );
			}
			if( msg[2] != (byte)(0x53) ) {
				return null;
			}
			byte[] s = new byte[6];
			for( int i=4; i<=9; i++ ) {
				s[i-4] = msg[i];
			}
			// E.g. the six characters " 1.250" trim to "1.250" before conversion.
			String str = TTools.bytes2String( s ).trim();
			try {
				result = TNumbersFactory.createNumber( str );
			}
			catch( NumberFormatException e ) {
				return null;
			}
			// Zero throws rather than returning, so getWeight reports an empty scale while the
			// polling loop simply ignores it.
			if( result.isZero() ) {
				throw new EPosScaleException( "Zerowa masa", EPosScaleException.PosScaleExceptionType.SCALE_IS_EMPTY );
			}
			else {
				return result;
			}
		} catch (ESerialPortException e) {
			locEventJournal.logEvent(Level.WARNING, "Błąd odczytu wagi: " + e.toString());
			throw new EPosScaleException("Błąd odczytu wagi", e, EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
		}
	}
	
	/**
	 * Adding the first listener wakes the loop; adding the same listener again has no effect.
	 */
	public void addMeasurementListener(IPosScaleMeasurementListener measurementListener) {
		if( listeners.size() == 0 ) {
			scaleThread.resumeThread();
		}
		if (!listeners.contains(measurementListener)){
			listeners.add(measurementListener);
		}
	}

	/**
	 * Removing the last listener pauses polling; the null check covers calls made after close.
	 */
	public void removeMeasurementListener(	IPosScaleMeasurementListener measurementListener) {
        listeners.remove( measurementListener );
		if( listeners.size() == 0 ) {  
			if( scaleThread != null ) scaleThread.pauseThread();
		}
	}

	/**
	 * An already active port is left with its current settings and timeout.
	 */
	private void openPort() throws EPosScaleException {
		try {

			if( locPort.isActive() ) {
				// nie robimy nic - port jest już aktywny
			}
			else {
				locPort.open(connectStringValue);
				locPort.setTimeout( TIMEOUT_OPEN_PORT );
			}

		} catch (ESerialPortException e) {
			locEventJournal.logEvent(Level.WARNING, "Błąd otwarcia portu szeregowego: " + e.toString());
			throw new EPosScaleException("Błąd otwarcia portu szeregowego", e, EPosScaleException.PosScaleExceptionType.COMMUNICATION_ERROR);
		}
	}

	/**
	 * terminate only sets a flag; the thread leaves its loop after its current sleep or read.
	 */
	public void close() {
		if( scaleThread != null ) {
			scaleThread.terminate();
			scaleThread = null;
		}
		if (locPort != null){
			if (locPort.isActive()){
				locPort.close();
			}
		}
	}

	static ISingleParamDef[] createParams(){

		ISingleParamDef[] result = new ISingleParamDef[1];
		result[0] = SingleParamDefFactory.createSingleParamDef( CONNECTSTRING_NAME, ISingleParamDef.ParamValueType.vt_String, "Port komunikacyjny", CONNECTSTRING_DEFAULT, 0, 0);
		return result;

	}

	/**
	 * Background poller; the pause flag makes it idle in 100 ms steps instead of ending.
	 */
	private class TScaleThread extends Thread {

		private volatile boolean execute = true;
		private boolean pause = false;
		
		TScaleThread() {
			super();
		}
		
		public synchronized void terminate() {
			execute = false;
		}
		
		public synchronized void pauseThread() {
			pause = true;
		}
		
		public synchronized void resumeThread() {
			try {
				// Exceptions from this write are ignored, so resuming cannot fail.
				locPort.write( new byte[] { }, true );
			} catch (ESerialPortException e) {
			}
			pause = false;
		}
		
		@Override
		public void run() {

			while( execute ) {

				
				// Checks execute too, so terminate also ends a paused thread.
				while( pause && execute ) {
					TTools.sleep( TIMEOUT_READ_SLEEP );
				}
				TTools.sleep( TIMEOUT_READ_SLEEP );
				
				INumber result = null;
				try {
					// Reads a frame without sending a request; every exception, including zero
					// weight, is dropped here.
					result = readWeight( false );
				}
				catch( EPosScaleException e ) {
					// if noone want's to know about this, also keep quiet
				}
				
				if( result != null ) {
					List<IPosScaleMeasurementListener> snapshot;
					// Copying under the list's lock lets listeners be added or removed during
					// notification without breaking the iteration.
					synchronized (listeners) {
						snapshot = new ArrayList<IPosScaleMeasurementListener>(listeners);
					}
					for (IPosScaleMeasurementListener listener : snapshot) {
						listener.notifyMeasurement(result);
					}
				}
					
			}
				
		}

	}

}
