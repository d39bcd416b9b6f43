/*
 * Implements IBarcodeReader without hardware: most calls do nothing, a single listener slot is
 * kept, and the constructor queues three codes "1". On each pass TRunnable hands the first queued
 * code to that listener and removes it, waiting 20 s before each of the first two passes and 30 ms
 * after that. It stops once disconnect sets isStopped.
 */
package pl.com.galnolix.barcodereader;

import java.util.ArrayList;

import pl.com.galnolix.soundsource.ISoundSource;

/**
 * Klasa symulująca czytnik kodów kreskowych. Kody kreskowe
 * będą dostarczane z częstotliwością co 30ms, 20sek.
 * 
 *
 */
class TSpoofBarcodeReader implements IBarcodeReader {
	
	private ArrayList<String> locBcds = new ArrayList<String>();
	private BarcodeListener locList = null;
	private TSpoofBarcodeReader.TRunnable locRun = null;
	
	@Override
	public void acceptRepeatedBarcodeAfter(int millis) {
	}
	
	@Override
	public void connect() throws EBarcodeReaderException {
	}

	@Override
	public void disconnect() throws EBarcodeReaderException {
		if (locRun != null) locRun.isStopped = true;
	}
	
	@Override
	public boolean isAnyBarcodeWaiting() {
		return false;
	}
	
	@Override
	public void pauseScanner(boolean pause) {
	}
	
	@Override
	public void registerBarcodeListener(BarcodeListener listener) {
		// Replaces any earlier listener; only one is held at a time.
		locList = listener;
	}

	@Override
	public void removeAllBarcodeListeners() {
		locList = null;
	}

	@Override
	public void removeBarcodeListener(BarcodeListener listener) {
		if (locList == listener) locList = null;
	}
	
	@Override
	public void playSound(ISoundSource.SoundType soundType) {
	}
	
	public TSpoofBarcodeReader() {
		locBcds.add("1");
		locBcds.add("1");
		locBcds.add("1");
	}
	
	private class TRunnable implements Runnable {

		volatile boolean isStopped = false;
		
		@Override
		public void run() {
			int x = 0;
			while (true) {
				try {
					if (x > 1) Thread.sleep(30);
					else Thread.sleep(20000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("notify barcode");
				if ((locList != null) && (locBcds.size() > 0)) {
					locList.notifyBarcode(locBcds.get(0));
					locBcds.remove(0);
				}
				// The stop flag is checked only after a delivery, so one more pass can deliver a
				// code after disconnect.
				if (isStopped) return;
				x++;
			}			
		}
	}

}
