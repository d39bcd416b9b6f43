/*
 * Serves a scale in two ways: on request and by a background reader. The constructor opens the
 * port with a 200 ms timeout and starts a paused thread. While unpaused, that thread reads a
 * 10-byte frame every 50 ms, without sending a request, and passes each non-zero reading to every
 * listener. The first listener added resumes the thread and removing the last one pauses it.
 * getWeight pauses the thread, sends one request byte and tries up to 20 reads. Port access is
 * serialized on this object's monitor, while the pause and stop flags use the thread's monitor.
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
import pl.com.galnolix.posscale.EPosScaleException.PosScaleExceptionType;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPosScaleCAT17 implements IPosScale {

	private static final int TIMEOUT_LONG_MS = 4000;
	private static final int TIMEOUT_SHORT_MS = 200;

	private static String CONNECTSTRING_NAME = "CAT17_ConnectString";
	private String connectStringValue = "";
	private static String CONNECTSTRING_DEFAULT = "Port:COM1|Speed:BR__9600|Parity:PARITY_EVEN|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	private ISerialPort locPort = null;
	private ISIngleSectionConfigParams locParams = null;
	/**
	 * Synchronized so listener changes and the thread's iteration do not corrupt the list;
	 * the thread iterates over a copy taken under the list's lock.
	 */
	List<IPosScaleMeasurementListener> listeners = Collections.synchronizedList(new ArrayList<IPosScaleMeasurementListener>());

	private TComThread comThread = null;
	private IEventJournal locEventJournal = null;

	/**
	 * Opens the port and starts the reader thread straight away, so a failed open throws before
	 * any thread exists. A successful construction leaves a running, paused thread until close.
	 */
	TPosScaleCAT17(ISIngleSectionConfigParams params, ISerialPort port, IEventJournal eventJournal) throws EPosScaleException {
		locPort = port;
		locParams = params;
		locEventJournal = eventJournal;

		connectStringValue = locParams.readParamAsStringWithDefault(CONNECTSTRING_NAME, CONNECTSTRING_DEFAULT);

		openPort();

		comThread = new TComThread();
	}

	@Override
	public INumber getWeight() throws EPosScaleException {
		INumber result = null;

		try {
			// Pausing first and then writing under this object's lock means a read the thread
			// already started finishes before the request goes out. The thread re-checks the pause
			// flag inside that lock, so it cannot take the reply frame.
			comThread.pauseTh(true);

			putENQ();

			// Twenty reads at the 200 ms timeout set in openPort give the scale roughly four
			// seconds to answer.
			for(int ii=0; ii<20; ii++) {
				result = readMeasurment();
				if(result != null)
					break;
			}

			comThread.pauseTh(false);

			if(result == null)
				throw new EPosScaleException("Błąd odczytu wagi. Spróbuj jeszcze chociaż raz...", PosScaleExceptionType.COMMUNICATION_ERROR);
		}
		catch(ESerialPortException e) {
			// The serial-port message is passed through unchanged, with the original exception as
			// the cause.
			throw new EPosScaleException(e.getMessage(), e, PosScaleExceptionType.COMMUNICATION_ERROR);
		}
		finally {
			// Resumes the background thread whatever the outcome, including when an exception is
			// thrown.
			comThread.pauseTh(false);
		}

		return result;
	}

	private synchronized void putENQ() throws ESerialPortException {
		locPort.put((byte) 0x05, true);
	}

	/**
	 * Expects 0x02 in byte 0 and 3 in byte 9. Bytes 1 to 6 hold the weight characters in reverse
	 * order, and byte 7 is a digit giving the number of decimal places. Any mismatch, port error
	 * or parse error yields null, so callers simply try again.
	 */
	private synchronized INumber readMeasurment() {
		byte[] data = new byte[10];
		INumber result = null;

		try {
			data = locPort.readBytes(10);

			if(locPort.bytesReceived() != 10)
				return null;

			if(data[0] != 0x02 || data[9] != 3)
				return null;

			final byte[] charKg = new byte[6];
			// The loop reverses the order: data[1] goes to charKg[5] and data[6] to charKg[0], so
			// the received bytes '4','3','2','1','0','0' become the text "001234".
			for(int count = 1; count <= 6; count++)
				charKg[6-count] = data[count];

			String weight = TTools.bytes2String(charKg).trim();
			result = TNumbersFactory.createNumber(weight);

			// Byte 7 holding digit d is passed to moveDecimalPoint as -d; for example, "001234"
			// with '3' gives moveDecimalPoint(-3). A non-digit byte rejects the whole frame.
			if(Character.isDigit((char) data[7]))
				result = result.moveDecimalPoint(-1 * (data[7]-'0'));
			else
				return null;

			// A zero weight counts as no reading, so listeners are not notified and getWeight
			// keeps polling instead of reporting an empty scale.
			if(result.isZero())
				result = null;
		} catch (ESerialPortException e) {
			result =  null;
		} catch (NumberFormatException e) {
			result =  null;
		}

		return result;
	}

	@Override
	public void addMeasurementListener(IPosScaleMeasurementListener locl) {

		// The size is checked before adding, so only the transition from zero listeners to one
		// resumes the thread.
		if(listeners.size() == 0)
			comThread.pauseTh(false);

		// Adding the same listener twice has no effect, so it is notified once per reading.
		if(!listeners.contains(locl))
			listeners.add(locl);
	}

	@Override
	public void removeMeasurementListener(IPosScaleMeasurementListener locl) {

		listeners.remove(locl);

		// comThread is null after close, and the check keeps removal safe at that point.
		if(listeners.size() == 0 && comThread != null)
			comThread.pauseTh(true);
	}

	//-------------------------------------------------------------------------

	private void openPort() throws EPosScaleException {
		try {
			if(!locPort.isActive()) {
				locPort.open(connectStringValue);
				// The short timeout is set only when this method opens the port; a port that is
				// already active keeps whatever timeout it had.
				locPort.setTimeout(TIMEOUT_SHORT_MS);
			}
		}
		catch(ESerialPortException e) {
			throw new EPosScaleException("Błąd otwarcia portu szeregowego", e, PosScaleExceptionType.COMMUNICATION_ERROR);
		}
	}

	@Override
	public void close() {
		if(comThread != null) {
			// Sets the stop flag only; the thread exits at the end of its current pass, after any
			// sleep or read that is under way.
			comThread.stopTh();
			comThread = null;
		}

		if(locPort != null && locPort.isActive()) {
			locPort.close();
		}
	}

	//-------------------------------------------------------------------------

	static ISingleParamDef[] createParams() {
		final ISingleParamDef[] defs = new ISingleParamDef[] {
				SingleParamDefFactory.createSingleParamDef(CONNECTSTRING_NAME, ISingleParamDef.ParamValueType.vt_String,
						"Port komunikacyjny", CONNECTSTRING_DEFAULT, 0, 0)
		};
		return defs;
	}

	//-------------------------------------------------------------------------

	private class TComThread extends Thread {

		private boolean stopped = false;
		/**
		 * Starts paused, so the thread only idles until a listener is added or getWeight finishes.
		 */
		private boolean paused = true;

		TComThread() {
			super();
			setName("TPosScaleCAT17.TComThread");
			start();
		}

		public synchronized void stopTh() {
			stopped = true;
		}

		private synchronized boolean isStopped() {
			return stopped;
		}

		public synchronized void pauseTh(boolean pause) {
			paused = pause;

			// Resuming writes a zero-length array to the port; any error from that write is
			// ignored, so resuming never fails.
			if(!pause) {
				//	empty write to the port when resuming
				try {
					locPort.write(new byte[0], true);
				} catch (ESerialPortException e) {
					//	ignored
				}
			}
		}

		private synchronized boolean isPaused() {
			return paused;
		}

		@Override
		public void run() {
			// The stop flag is checked only at the end of each pass, so a stop takes effect after
			// the current 100 ms or 50 ms sleep and any read in progress.
			while(true) {
				if(isPaused()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupt is only logged and the loop carries on; only stopTh ends
						// the thread.
						locEventJournal.logEvent(Level.WARNING, "Przerwany wątek");
					}
				}
				else {

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						locEventJournal.logEvent(Level.WARNING, "Przerwany wątek");
					}
					INumber result = null;
					synchronized(TPosScaleCAT17.this) {
						// The pause flag is checked again under this object's lock, because
						// getWeight may have paused the thread during the 50 ms sleep.
						if(!isPaused())
							result = readMeasurment();
					}

					if(result != null) {
						List<IPosScaleMeasurementListener> snapshot;
						synchronized(listeners) {
							// The copy is taken under the list's own lock, and listeners are
							// called outside it. Each listener gets the value from its own
							// createNumber(result) call.
							snapshot = new ArrayList<IPosScaleMeasurementListener>(listeners);
						}
						for(IPosScaleMeasurementListener listener : snapshot)
							listener.notifyMeasurement(TNumbersFactory.createNumber(result));
					}
				}

				if(isStopped())
					break;
			}
		}
	}
}
