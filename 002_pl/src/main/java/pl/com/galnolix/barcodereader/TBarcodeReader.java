/*
 * Reads barcodes from one or more serial ports, with one reader thread per port, and passes them
 * to registered listeners on a separate dispatch thread. Each port thread builds a code until a
 * carriage return arrives and appends it to a shared queue through addBarcode, which can drop
 * quick repeats of the previous code. The dispatch thread drains that queue into the listeners. A
 * code a listener refuses is kept with that listener and offered again until it is accepted or
 * expires. connect() starts the threads and disconnect() stops and joins them.
 */
package pl.com.galnolix.barcodereader;

import java.util.ArrayList;
import java.util.LinkedList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.soundsource.ISoundSource;
import pl.com.galnolix.stela.tools.TTools;

class TBarcodeReader implements IBarcodeReader {

	private static final boolean LOG_TO_CONSOLE = false;

	private IBarcodeReaderParams[] locParamsTab = null;

	private ArrayList<BarcodeListener> locListeners = new ArrayList<BarcodeListener>();
	/**
	 * Codes waiting for delivery, in arrival order; port threads add through addBarcode and the
	 * dispatch thread removes through getBarcode.
	 */
	private LinkedList<String> locBarcodes = new LinkedList<String>();
	/**
	 * Each entry pairs a refused code with the listener that refused it, so a retry goes only to
	 * that listener.
	 */
	private ArrayList<TRejectedBarcode> rejectedBarcodes = new ArrayList<TRejectedBarcode>();
	private TComThread[] locComThreads = null;
	private TListenersThread locListenersThread = null;
	/**
	 * Minimum gap in ms before an identical consecutive code is queued again; 0 queues every
	 * repeat and a negative value drops every consecutive repeat.
	 */
	private int locMillis = 0;
	private long lastReadTime = 0;
	private String lastBarcodeReaded = "";

	/**
	 * Once a code has started, the port read timeout drops to this many ms between characters.
	 */
	private static final int TIMEOUT_BETWEEN_CHARS = 100;

	private static final int TIMEOUT_REMOVE_REJECTED_MS = 20000;

	private volatile boolean paused = false;

	TBarcodeReader(IBarcodeReaderParams[] locParamsTab, IEventJournal locEventJour) {
		super();
		this.locParamsTab = locParamsTab;
		locComThreads = new TComThread[locParamsTab.length];
	}

	/**
	 * Returns without starting any thread when the array is empty. If opening port i fails, the
	 * dispatch thread and the threads for ports 0..i-1 are already running; disconnect() stops
	 * them.
	 */
	public void connect () throws EBarcodeReaderException {

		if (locParamsTab == null)
			return;
		if (locParamsTab.length == 0)
			return;

		locListenersThread = new TListenersThread ();

		for (int i=0; i<locParamsTab.length; i++)
			try {
				locComThreads[i] = new TComThread (locParamsTab[i], "TBarcodeReader.TComThread(" + i + ")");
			} catch (ESerialPortException e) {
				throw new EBarcodeReaderException("Błąd podczas otwierania połączenia RS-232 z czytnikiem kodów kreskowych", e);
			}
	}

	/**
	 * Port threads are stopped before the dispatch thread. Each join waits until the thread's loop
	 * sees its flag, which for a port thread can take up to one read timeout. An
	 * InterruptedException leaves that slot set.
	 */
	public void disconnect () {

		for (int i=0; i<locComThreads.length; i++)
			if (locComThreads[i] != null) {
				try {
					locComThreads[i].stopTh();
					locComThreads[i].join();
					locComThreads[i] = null;
				} catch (InterruptedException e) {}
			}

		try {
			if (locListenersThread != null) {
				locListenersThread.stopTh();
				locListenersThread.join ();
				locListenersThread = null;
			}
		} catch (InterruptedException e) {}
	}

	@Override
	public void acceptRepeatedBarcodeAfter(int millis) {
		locMillis = millis;
	}

	@Override
	synchronized public void pauseScanner(boolean doPause) {
		logToConsole("#### PAUSE " + doPause);
		paused = doPause;
		// Slots stay null before connect() and after disconnect(); those are skipped.
		for (TComThread th : locComThreads) {
			if (th != null)
				th.thPaused = doPause;
		}
	}

	synchronized public void registerBarcodeListener (BarcodeListener listener) {
		logToConsole("#### REGISTER BARCODE LISTENER " + listener.getClass().getName());
		locListeners.add(listener);
	}

	synchronized public void removeBarcodeListener (BarcodeListener listener) {
		logToConsole("#### REMOVE BARCODE LISTENER " + listener.getClass().getName());
		locListeners.remove(listener);
	}
	
	synchronized public void removeAllBarcodeListeners () {
		logToConsole("#### REMOVE ALL BARCODE LISTENERS");
		locListeners.clear();
	}

	/**
	 * Port threads call this on each pass; with no listeners the scanner is put into its paused
	 * state.
	 */
	synchronized private boolean anyListeners () {
		return !locListeners.isEmpty();
	}

	/**
	 * Listeners are called on a copy, so one that registers or removes listeners during
	 * notifyBarcode does not break the loop. A code refused by two listeners is stored twice, once
	 * per listener. An exception from one listener is printed and the rest are still called. A
	 * code that arrives here while paused is discarded.
	 */
	synchronized private void callListeners (String barcode) {
		TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.BarcodeReader,
				TBarcodeReaderFactory.TMonOperationTypes.NotifyBarcode, barcode);
		if (!paused) {
			for (BarcodeListener l : new ArrayList<BarcodeListener>(locListeners)) {
				logToConsole("#### NOTIFY BARCODE: " + barcode);
				try {
					if(!l.notifyBarcode(barcode)) {
						rejectedBarcodes.add(new TRejectedBarcode(barcode, l));
						logToConsole("#### REJECTED BARCODE: " + barcode);
						if (TFactoryMonitoring.sharedMonitoring != null) {
							TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.BarcodeReader,
									TBarcodeReaderFactory.TMonOperationTypes.BarcodeRejected, barcode);
						}
					}
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
	}

	/**
	 * Accepted entries are collected first and removed after the loop, because removing inside the
	 * for-each would break it. An entry whose listener is no longer registered stays until it
	 * expires. An exception from a listener ends this pass and reaches the dispatch loop's catch.
	 */
	synchronized private void callListenersForRejectedBarcodes () {
		ArrayList<TRejectedBarcode> accepted = new ArrayList<TBarcodeReader.TRejectedBarcode>();
		if (!paused) {
			for (TRejectedBarcode reject : rejectedBarcodes) {
				TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.BarcodeReader,
						TBarcodeReaderFactory.TMonOperationTypes.NotifyRejected, reject.barcode);
				boolean isRegistered = false;
				for (BarcodeListener l : locListeners) {
					if (l == reject.listener) {
						isRegistered = true;
						logToConsole("#### NOTIFY REJECTED: " + reject.barcode);
						if(l.notifyBarcode(reject.barcode)) {
							logToConsole("#### SUCCESSFULLY NOTIFIED");
							accepted.add(reject);
						}
						break;
					}
				}
				if (!isRegistered)
					logToConsole("#### NO LISTENER REGISTERED FOR REJECTED: " + reject.barcode);
			}
		}
		for(TRejectedBarcode reject : accepted) {
			rejectedBarcodes.remove(reject);
			logToConsole("#### REMOVED: " + reject.barcode);
		}
	}

	/**
	 * Example with locMillis 500: the same code read 300 ms after the last read is dropped, while
	 * at 600 ms it is queued. A different code is always queued.
	 */
	synchronized private void addBarcode (String kod) {

		logToConsole("#### ADD BARCODE: " + kod);

		if (kod.compareTo(lastBarcodeReaded) == 0) {
			if (locMillis == 0) {
				locBarcodes.addLast(kod);
			} else if (locMillis > 0) {
				if (lastReadTime + locMillis < System.currentTimeMillis()) {
					locBarcodes.addLast(kod);
				}
			}
		} else {
			locBarcodes.addLast(kod);
		}

		// The time is updated even when a repeat is dropped. With locMillis 1000 and a code
		// scanned every 500 ms, each read restarts the gap, so no repeat is ever queued.
		lastReadTime = System.currentTimeMillis();
		lastBarcodeReaded = kod;

		logToConsole("#### BARCODES WAITING: " + locBarcodes.size());
	}

	/**
	 * Returns "" when empty; the dispatch loop checks isAnyBarcodeWaiting first, and it is the
	 * only consumer.
	 */
	synchronized private String getBarcode () {
		if (locBarcodes.size() == 0)
			return "";
		else {
			String s = locBarcodes.getFirst();
			locBarcodes.removeFirst();
			return s;
		}
	}

	synchronized public boolean isAnyBarcodeWaiting () {
		if(locBarcodes.size() == 0)
			return false;
		return true;
	}

	private class TListenersThread extends Thread {

		private boolean stopped = false;

		protected TListenersThread () {
			super();
			this.setName ("TBarcodeReader.TListenersThread");
			this.start();
		}

		protected synchronized void stopTh () {
			stopped = true;
		}

		private synchronized boolean isStopped () {
			return stopped;
		}

		@Override
		public void run () {
			long previousCallTimeMillis = System.currentTimeMillis();
			do {

				try {

					// While any refused code is pending, new codes are not delivered; they wait in
					// the queue for up to the 20 s expiry.
					if (rejectedBarcodes.size() > 0) {
						// Retries happen at most once every 200 ms, while the 50 ms loop still
						// runs expiry on every pass.
						if (System.currentTimeMillis() > previousCallTimeMillis + 200) {
							previousCallTimeMillis = System.currentTimeMillis();
							callListenersForRejectedBarcodes();
						}
						removeOldestRejected();
					} else {
						// Drains every waiting code in one pass, stopping early on stop or pause.
						// A refusal during the drain does not stop it.
						while (isAnyBarcodeWaiting() && !isStopped() && !paused)
							callListeners (getBarcode());
					}

					Thread.sleep(50);

				} catch (InterruptedException ie) {
					stopTh();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			} while (!isStopped());
		}

		/**
		 * Collects first and removes after, for the same reason as the retry loop. A code refused
		 * at time t is removed on the first pass after t+20000 ms.
		 */
		private void removeOldestRejected() {
			ArrayList<TRejectedBarcode> toRemove = new ArrayList<TRejectedBarcode>();
			long now = System.currentTimeMillis();
			for (TRejectedBarcode reject : rejectedBarcodes) {
				if(now > reject.timeStampMs + TIMEOUT_REMOVE_REJECTED_MS)
					toRemove.add(reject);
			}
			for (TRejectedBarcode reject : toRemove) {
				rejectedBarcodes.remove(reject);
				logToConsole("#### REMOVED TOO OLD: "+reject.barcode);
			}
		}
	}

	/**
	 * The constructor opens the port before starting the thread, so a failed open starts no
	 * thread.
	 */
	private class TComThread extends Thread {

		private boolean stopped = false;
		private IBarcodeReaderParams locParams;
		private String barcodeReceived = "";
		private volatile boolean thPaused = false;
		private volatile boolean thPlaySoundError = false;

		protected TComThread (IBarcodeReaderParams params, String threadName) throws ESerialPortException {
			super();
			locParams = params;
			locParams.getSerialPortObject().open(locParams.getConnectString());
			this.setName (threadName);
			this.start();
		}

		protected synchronized void stopTh () {
			stopped = true;
		}

		private synchronized boolean isStopped () {
			return stopped;
		}

		@Override
		public void run () {

			try {
				do {

					// Clears any partial code left when the inter-character timeout ended a read
					// without a carriage return, so such a code is discarded.
					if(barcodeReceived.length() != 0) {
						barcodeReceived = "";
					}

					// Sends the error beep once per request and then waits 700 ms before reading
					// again.
					if(thPlaySoundError && locParams.getBeepSequence().length != 0) {
						for (byte b : locParams.getBeepSequence()) {
							locParams.getSerialPortObject().put(b,false);
						}
						thPlaySoundError = false;
						TTools.sleep(700);
					}

					// The pause or unpause sequence and the RTS level are sent again on every
					// pass, so the device follows listener and pause changes within one read
					// timeout.
					if (anyListeners() && !thPaused) {
						if (locParams.getUnPauseSequence().length != 0) {
							for (byte b : locParams.getUnPauseSequence()) {
								locParams.getSerialPortObject().put(b,false);
							}
						}
						if (locParams.useRts()) {
							locParams.getSerialPortObject().setRTS(true);
						}
					} else {
						if(locParams.getPauseSequence().length != 0) {
							for (byte b : locParams.getPauseSequence()) {
								locParams.getSerialPortObject().put(b,false);
							}
						}
						if (locParams.useRts()) {
							locParams.getSerialPortObject().setRTS(false);
						}
					}
					
					locParams.getSerialPortObject().setTimeout(locParams.getTimeoutMs());

					byte b = locParams.getSerialPortObject().get();
					
					// bytesReceived() being non-zero is what marks that get() returned a byte;
					// zero is treated as a timeout.
					if (locParams.getSerialPortObject().bytesReceived() != 0) {
						barcodeReceived += (char) b;
						locParams.getSerialPortObject().setTimeout(TIMEOUT_BETWEEN_CHARS);
						do {
							b = locParams.getSerialPortObject().get();
							if(locParams.getSerialPortObject().bytesReceived() != 0) {
								// A carriage return ends the code and is not stored; bytes
								// '1','2','3',0x0D give "123".
								if(b == 0xD) {
									addBarcode(new String(barcodeReceived));
									break;
								} else {
									barcodeReceived += (char) b;
								}
							}
						} while(locParams.getSerialPortObject().bytesReceived() != 0);
					}
				} while (!isStopped());

				// The port is closed both on a normal stop and when a serial error ends the
				// thread.
				locParams.getSerialPortObject().close();

			} catch (ESerialPortException e) {
				locParams.getSerialPortObject().close();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prints nothing while LOG_TO_CONSOLE is false.
	 */
	private void logToConsole(String text) {
		if (LOG_TO_CONSOLE) {
			System.err.println(text);
		}
	}


	/**
	 * The timestamp is set once at refusal, so the 20 s expiry counts from the first refusal, not
	 * from the last retry.
	 */
	private class TRejectedBarcode {
		protected String barcode;
		private BarcodeListener listener;
		protected long timeStampMs;

		protected TRejectedBarcode(String barcode, BarcodeListener l) {
			super();
			this.barcode = barcode;
			listener = l;
			timeStampMs = System.currentTimeMillis();
		}
	}

	@Override
	public void playSound(ISoundSource.SoundType soundType) {
		if (soundType == ISoundSource.SoundType.st_Error) {
			for (TComThread th : locComThreads) {
				if (th != null)
					th.thPlaySoundError = true;
			}
		}
	}
}
