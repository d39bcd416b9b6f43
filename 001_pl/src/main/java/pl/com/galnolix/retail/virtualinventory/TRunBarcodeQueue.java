package pl.com.galnolix.retail.virtualinventory;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The Class TRunBarcodeQueue.
 */
class TRunBarcodeQueue implements Runnable {

    private boolean finishedRequired = false;
    /**
     * Sleep in milliseconds between polls while codes are arriving.
     */
    private long shortTimeSleep = 1;
    /**
     * Sleep used once the queue has been idle for more than 15 seconds, to keep the CPU load down.
     */
    private long longTimeSleep = 500;
    /**
     * Starts at zero, so the thread switches to the long sleep the first time it finds the queue
     * empty.
     */
    private long lastRetrievedBarcode = 0;

    private TBarcodeQueue locBarcodeQueue = null;
    private TInventoryDataBuffer locDataBuf = null;

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        long curSleep = shortTimeSleep;
        // The flag is read under the lock so that a finish request made from another thread
        // becomes visible here.
        while (!isFinishRequired()) {
            //pobierz i przetworz jeden towar
            TBarcodeQueue.TBarcodeQueueRec rec = locBarcodeQueue.poll();
            if (rec != null) {
                // Total is read before asking for the quantity, so the provider sees what was
                // collected before this scan.
                INumber tot = locDataBuf.getTotalQuantityForBarcode(rec.locBarcode);
                try {
                    INumber quant = rec.locQuantProv.getQuantityForProduct(rec.locBarcode,
                            rec.locProd,
                            tot
                    );
                    if (quant == null)
                    	rec.locQuantProv.notifyError("Zwracana ilość nie może być null");
                    else
                        locDataBuf.addItem(
                            rec.locBarcode,
                            rec.locProd,
                            quant
                       );
                } catch (VirtualInventoryException viex) {
                	// Any failure is reported to this record's provider and processing continues;
                	// the record is dropped, not retried.
                	rec.locQuantProv.notifyError(viex.getMessage());
                }
                // Any processed record, even a failed one, resets the idle timer and brings back
                // the short sleep.
                lastRetrievedBarcode = System.currentTimeMillis();
                curSleep = shortTimeSleep; //od razu znów zasnij na krótko
            } else {
                //sprawdz, czy w ciągu ostatnich 15 sekund dostarczono jakiś towar
                if ( (System.currentTimeMillis() - lastRetrievedBarcode > 15000) )
                    curSleep = longTimeSleep;
                //jesli nie, to usypiaj na dłużej, by nie obciążać procesora
            }
            //uśpij wątek przed kolejnym sprawdzeniem kolejki
            try { Thread.sleep(curSleep); } catch (InterruptedException iex) { requireFinish(); }
        }
    }

    /**
     * Instantiates a new t run barcode queue.
     * @param barcodeQueue kolejka kodów do przetworzenia
     * @param dataBuf - bufor zebranych danych
     */
    TRunBarcodeQueue(TBarcodeQueue barcodeQueue, TInventoryDataBuffer dataBuf) {
        locBarcodeQueue = barcodeQueue;
        locDataBuf = dataBuf;
    }

    /**
     * Require finish.
     */
    synchronized void requireFinish() { finishedRequired = true; }

    /**
     * Is empty.
     * @return true, if successful
     */
    synchronized boolean isEmpty() { return locBarcodeQueue.isEmpty(); }

    /**
     * Is finish required.
     * @return true, if successful
     */
    private synchronized boolean isFinishRequired() { return finishedRequired; }
}
