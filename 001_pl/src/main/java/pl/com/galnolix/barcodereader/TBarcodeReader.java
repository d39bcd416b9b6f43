/*
 * Reads barcodes from one or more serial ports and delivers them to registered listeners. connect
 * starts one TComThread per parameter set plus one TListenersThread. Each port thread assembles
 * CR-terminated codes into the shared queue through addBarcode, and the listeners thread drains
 * that queue into callListeners. A listener that returns false gets the code stored as rejected;
 * while any rejected entry exists, it is retried every 200 ms and new codes wait, until it is
 * accepted or 20 s old. The synchronized reader methods guard the listener list, queue and
 * rejected list shared by these threads.
 */
package pl.com.galnolix.barcodereader;

import java.util.ArrayList;
import java.util.LinkedList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;

class TBarcodeReader implements IBarcodeReader {
	private static final boolean LOG_TO_CONSOLE = false;
	/**
	 * Per-byte timeout in milliseconds after a code's first byte. If the gap is longer before a CR
	 * arrives, the partial code is discarded.
	 */
	private static final int TIMEOUT_BETWEEN_CHARS = 100;
	private static final int TIMEOUT_REMOVE_REJECTED_MS = 20000;

	private IBarcodeReaderParams locParamsTab[] = null;
	private ArrayList<BarcodeListener> locListeners = new ArrayList<BarcodeListener>();
	private LinkedList<String> locBarcodes = new LinkedList<String>();
	private ArrayList<TRejectedBarcode> rejectedBarcodes = new ArrayList<TRejectedBarcode>();
	private TComThread       [] locComThreads  = null;
    private TListenersThread locListenersThread = null;
    /**
     * Repeat window for an identical consecutive code: 0 accepts every repeat, a positive value
     * accepts a repeat only after that many milliseconds of silence, and a negative value never
     * accepts a repeat.
     */
    private int locMillis = 0;
    private long lastReadTime = 0;
    private String lastBarcodeReaded = "";
    /**
     * volatile because the listeners thread reads it outside synchronized code.
     */
    private volatile boolean paused = false;

	TBarcodeReader(IBarcodeReaderParams paramsTab[], IEventJournal journal) {
		locParamsTab = paramsTab;
		locComThreads = new TComThread[paramsTab.length];	
	}
	
	public void connect() throws EBarcodeReaderException {
		if(locParamsTab == null || locParamsTab.length == 0)
			return;
		
		// The listeners thread is started before any port thread; TComThread opens its port and
		// starts running in its own constructor.
		locListenersThread = new TListenersThread();
		
		for (int i = 0; i < locParamsTab.length; i++) {
			try {
				locComThreads[i] = new TComThread(locParamsTab[i], "TBarcodeReader.TComThread(" + i + ")");
			} catch (ESerialPortException e) {
				throw new EBarcodeReaderException("Błąd podczas otwierania połączenia RS-232 z czytnikiem kodów kreskowych", e);
			}
		}
	}
	
	public void disconnect() {
		// A port thread checks its stop flag only at the end of each loop pass, so join can wait
		// up to the read timeout plus the inter-byte reads. If join is interrupted, that slot
		// stays non-null.
		for (int i = 0; i < locComThreads.length; i++) {
			if(locComThreads[i] != null) {
				try {
					locComThreads[i].stopTh();
					locComThreads[i].join();
					locComThreads[i] = null;
				} catch (InterruptedException e) {
					// nie trzeba reagować
				}
			}
		}

		try {
			if(locListenersThread != null) {
				locListenersThread.stopTh();
				locListenersThread.join();
				locListenersThread = null;
			}
		} catch (InterruptedException e) {
			// nie trzeba reagować
		}
	}
	
	public void acceptRepeatedBarcodeAfter(int afterMillis) {
		locMillis = afterMillis;
	}
	
	public synchronized void pauseScanner(boolean pause) {
		logToConsole("#### PAUSE " + pause);
		paused = pause;
		// The port threads react on their next loop pass by sending the pause sequence or dropping
		// RTS.
		for (TComThread c : locComThreads)
			if (c != null)
				c.thPaused = pause;
	}

	public synchronized void registerBarcodeListener(BarcodeListener barcodeListener) {
		logToConsole("#### REGISTER BARCODE LISTENER " + barcodeListener.getClass().getName());
		locListeners.add(barcodeListener);	
	}
	
	public synchronized void removeBarcodeListener(BarcodeListener barcodeListener) {
		logToConsole("#### REMOVE BARCODE LISTENER " + barcodeListener.getClass().getName());
		locListeners.remove(barcodeListener);	
	}
	
	public synchronized void removeAllBarcodeListeners() {
		logToConsole("#### REMOVE ALL BARCODE LISTENERS");
		locListeners.clear();
	}

	private synchronized boolean anyListeners() {
		return !locListeners.isEmpty();
	}
	
	private synchronized void callListeners(String barcode) {
		
		if(paused)
			return;
		
		// Iterates over a copy, so a listener can add or remove listeners from inside
		// notifyBarcode without disturbing the loop. An exception from one listener is printed and
		// the remaining listeners are still notified.
		for (BarcodeListener barcodeListener : new ArrayList<BarcodeListener>(locListeners)) {
			logToConsole("#### NOTIFY BARCODE: " + barcode);
			try {
				if(barcodeListener.notifyBarcode(barcode) == false) {
					rejectedBarcodes.add(new TRejectedBarcode(barcode, barcodeListener));
					logToConsole("#### REJECTED BARCODE: " + barcode);
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void callListenersForRejectedBarcodes() {
		ArrayList<TRejectedBarcode> removeList = new ArrayList<TRejectedBarcode>();
		
		if(paused)
			return;
		
		// A rejected code is retried only with the exact listener instance that rejected it. If
		// that listener has since been removed, the entry stays until removeOldestRejected ages it
		// out. Exceptions here are not caught and end up in the listeners thread's handler.
		REJECTED_LOOP : for (TRejectedBarcode rejectedBarcode : rejectedBarcodes) {
			// znajdź listener, który go zgłosił
			for (BarcodeListener barcodeListener : locListeners) {
				if(barcodeListener == rejectedBarcode.listener) {
					logToConsole("#### NOTIFY REJECTED: " + rejectedBarcode.barcode);
					if(barcodeListener.notifyBarcode(rejectedBarcode.barcode) == true) {
						logToConsole("#### SUCCESSFULLY NOTIFIED");
						removeList.add(rejectedBarcode);
					}
					continue REJECTED_LOOP;
				}
			}
			logToConsole("#### NO LISTENER REGISTERED FOR REJECTED: " + rejectedBarcode.barcode);
		}
		
		// bezpiecznie wyrzuć wszystkie te, co przyjęto
		for (TRejectedBarcode rejectedBarcode : removeList) {
			rejectedBarcodes.remove(rejectedBarcode);
			logToConsole("#### REMOVED: " + rejectedBarcode.barcode);
		}
	}
	
	private synchronized void addBarcode(String barcodeParam) {
		logToConsole("#### ADD BARCODE: " + barcodeParam);
		
		// lastReadTime is updated even when a repeat is dropped, so continuous rescanning extends
		// the window. For example, with locMillis 1000 and the same code at 0, 600 and 1200 ms,
		// both repeats are dropped because 1200 is not past 600 + 1000.
		if(barcodeParam.compareTo(lastBarcodeReaded) == 0) {
			if(locMillis == 0) {
				locBarcodes.addLast(barcodeParam);
			} else if(locMillis >0) {
				if(lastReadTime + locMillis < System.currentTimeMillis()) {
					locBarcodes.addLast(barcodeParam);
				}
			}
		} else {
			locBarcodes.addLast(barcodeParam);
		}
		
		lastReadTime = System.currentTimeMillis();
		lastBarcodeReaded = barcodeParam;
		logToConsole("#### BARCODES WAITING: " + locBarcodes.size());
	}
	
	/**
	 * Returns codes in arrival order, or "" when the queue is empty.
	 */
	private synchronized String getBarcode() {
		if(locBarcodes.size() != 0) {
			String code = locBarcodes.getFirst();
			locBarcodes.removeFirst();
			return code;
		} else {
			return "";
		}
	}

	public synchronized boolean isAnyBarcodeWaiting() {
		if(locBarcodes.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	private void logToConsole(String text) {
		if(LOG_TO_CONSOLE) {
			System.out.println(text);
		}
	}

	@Override
	public void playSound(SoundType soundType) {
		// Only the error sound is supported. Each port thread sends its beep sequence on its next
		// loop pass, and other sound types are ignored.
		if(soundType == SoundType.st_Error) {
			for (TComThread comThread : locComThreads) {
				if (comThread != null)
					comThread.thPlaySoundError = true;
			}
		}
	}

	private class TComThread extends Thread {
		private IBarcodeReaderParams locParams;
		private boolean stopped = false;
		private String barcodeReceived = "";
		private volatile boolean thPaused = false;
		private volatile boolean thPlaySoundError = false;
		
		/**
		 * Construction opens the port and starts the thread, so a TComThread is running as soon as
		 * it exists.
		 */
		protected TComThread(IBarcodeReaderParams params, String threadName) throws ESerialPortException {
			locParams = params;
			locParams.getSerialPortObject().open(locParams.getConnectString());  
			setName(threadName);
			start();
		}
		
		protected synchronized void stopTh() {
			stopped = true;
		}
		
		private synchronized boolean isStopped() {
			return stopped;
		}		
		
		@Override
		public void run() {
			try {
				while(true) {
					// Clears any unfinished code from the previous pass that timed out before its
					// CR.
					if (barcodeReceived.length() != 0)
						barcodeReceived = "";
					
					// The flag is cleared only when a beep sequence exists. The 700 ms sleep
					// happens after sending the beep, before the next read.
					if(thPlaySoundError) {
						if(locParams.getBeepSequence().length != 0) {
							for (byte b : locParams.getBeepSequence()) {
								locParams.getSerialPortObject().put(b, false);
							}
							thPlaySoundError = false;
							TTools.sleep(700);
						}
					}

					// The unpause or pause sequence and RTS level are re-sent on every pass, not
					// only on change. The scanner is enabled only while at least one listener is
					// registered and the reader is not paused.
					if(anyListeners() && !thPaused ) {
						if(locParams.getUnPauseSequence().length != 0) {
							for (byte b : locParams.getUnPauseSequence()) {
								locParams.getSerialPortObject().put(b, false);
							}
						}
						if(locParams.useRts())
							locParams.getSerialPortObject().setRTS(true);
					} else {
						if(locParams.getPauseSequence().length != 0) {
							for (byte b : locParams.getPauseSequence()) {
								locParams.getSerialPortObject().put(b, false);
							}
						}
						if(locParams.useRts())
							locParams.getSerialPortObject().setRTS(false);
					}
					
		            // Waits up to the configured timeout for the first byte. bytesReceived()
		            // distinguishes a real byte from a timeout.
		            locParams.getSerialPortObject().setTimeout(locParams.getTimeoutMs()); 
		            byte tmpReceived = locParams.getSerialPortObject().get();

		            if(locParams.getSerialPortObject().bytesReceived() != 0) {
		            	barcodeReceived += (char)tmpReceived;

		            	locParams.getSerialPortObject().setTimeout(TIMEOUT_BETWEEN_CHARS);
		            	
			    		while(true) {
			    			tmpReceived = locParams.getSerialPortObject().get();
			    			if(locParams.getSerialPortObject().bytesReceived() != 0) {
			    				// CR (13) ends a code and is not included in it.
			    				if(tmpReceived == 13) {
			    					addBarcode(new String(barcodeReceived));
			    					break;
			    				} else {
			    					barcodeReceived += (char)tmpReceived;
			    				}
			    			}
			    			if(locParams.getSerialPortObject().bytesReceived() == 0) 
			    				break;
			    		}
		            }
		            
		            // The stop flag is checked once per pass, after the blocking read.
		            if(isStopped()) 
		            	break;
				}
	            // The port is closed both on normal stop and on ESerialPortException. Other
	            // exceptions are not caught here.
	            locParams.getSerialPortObject().close();
			} catch (ESerialPortException e) {
				locParams.getSerialPortObject().close();
				e.printStackTrace();
			}
		}
	}

    /**
     * Wątek przekazujący odebrane kody kreskowe do listenerów. Przy każdym
     * odrzuconym kodzie przechowywany jest listener, który GO NIE PRZYJĄŁ;
     * wątek co jakiś czas ponawia przekazanie mu tego kodu.
     * Po 20 sekundach nieprzyjęty kod zostaje usunięty bez wysłania nikomu.
     */
    private class TListenersThread extends Thread {
		private boolean stopped = false;
	
		protected TListenersThread() {
			setName("TBarcodeReader.TListenersThread");
			start();
		}
		
		protected synchronized void stopTh() {
			stopped = true;
		}
		
		private synchronized boolean isStopped() {
			return stopped;
		}
		
		@Override
		public void run() {
			long lastCall = System.currentTimeMillis();
			
			// Polls every 50 ms. An interrupt stops the thread, and any other Throwable is printed
			// before the loop continues.
			do {
				try {
					// roboczy algorytm, żeby niepotrzebnie nie powtarzać zbioru nie przyjętych nazbyt często
					if(rejectedBarcodes.size() > 0) {
						// Retries are throttled to one round per 200 ms, but old entries are
						// pruned on every pass. New queued codes are held back until the rejected
						// list is empty.
						if (System.currentTimeMillis() > lastCall + 200) {
							lastCall = System.currentTimeMillis();
							callListenersForRejectedBarcodes();
						}
						removeOldestRejected();
					} else {
						// Drains the whole queue in one pass, stopping early if the thread is
						// stopped or the reader is paused.
						while (isAnyBarcodeWaiting() && !isStopped() && !paused) {
							callListeners(getBarcode());
						} 
					}
					Thread.sleep(50);
				} catch(InterruptedException e) {
					stopTh();
				} catch(Throwable e) {
					e.printStackTrace();
				}
			} while(!isStopped());
		}

		private void removeOldestRejected() {
			ArrayList<TRejectedBarcode> removeList = new ArrayList<TRejectedBarcode>();
			long currentTimeMs = System.currentTimeMillis();
			
			// utwórz listę zleconych do usunięcia
			for (TRejectedBarcode rejectedBarcode : rejectedBarcodes) {
				// Drops entries whose timeStampMs is more than TIMEOUT_REMOVE_REJECTED_MS in the
				// past, collecting them first so the list is not changed while it is being
				// iterated.
				if(currentTimeMs > rejectedBarcode.timeStampMs + TIMEOUT_REMOVE_REJECTED_MS)
					removeList.add(rejectedBarcode);
			}
			
			// bezpiecznie wyrzuć
			for (TRejectedBarcode rejectedBarcode : removeList) {
				rejectedBarcodes.remove(rejectedBarcode);
				logToConsole("#### REMOVED TOO OLD: " + rejectedBarcode.barcode);
			}
		}
	}
}
