package pl.com.galnolix.retail.virtualinventory;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Kolejka kodów paskowych oczekujących na przetworzenie.
 */
class TBarcodeQueue {

    /**
     * Lock-free queue because collectProduct runs on the caller's thread while the worker thread
     * polls concurrently.
     */
    private ConcurrentLinkedQueue<TBarcodeQueueRec> locQueue = new ConcurrentLinkedQueue<TBarcodeQueueRec>();

	/**
	 * Adds the.
	 * @param barcode the barcode
	 * @param prod the prod
	 * @param quantProvider the quant provider
	 */
	void add(String barcode, IInventoryDataSource.IInventoryProduct prod, IVirtualDataCollector.IQuantityProvider quantProvider) {
        // Only the product and the quantity delegate are stored; the quantity itself is asked for
        // later, when the worker thread takes this record.
        locQueue.add(new TBarcodeQueueRec(barcode, prod, quantProvider));
    }

    /**
     * Poll.
     * @return the t barcode queue rec
     */
    TBarcodeQueueRec poll() {
        // Returns null when the queue is empty; the worker thread treats that as nothing to do and
        // sleeps.
        return locQueue.poll();
    }

    /**
     * Is empty.
     * @return true, if successful
     */
    boolean isEmpty() {
        return locQueue.isEmpty();
    }

	/**
	 * Rekord kolejki = kod + przywolany przez kod produkt + delegat do pytania o ilosc
	 */
	class TBarcodeQueueRec {
        /**
         * Key used both for the running total and for the barcode index map in the buffer.
         */
        String locBarcode = ""; //kod w surowej formie (Barcode)
        IInventoryDataSource.IInventoryProduct locProd = null; //produkt przywolany przez kod
        IVirtualDataCollector.IQuantityProvider locQuantProv = null; //dostawca ilosci dla produktu
        //konstruktor
        /**
         * Instantiates a new t barcode queue rec.
         * @param barcode the barcode
         * @param prod the prod
         * @param quantProv the quant prov
         */
        public TBarcodeQueueRec(String barcode, IInventoryDataSource.IInventoryProduct prod, IVirtualDataCollector.IQuantityProvider quantProv) {
            locBarcode = barcode;
            locProd = prod;
            locQuantProv = quantProv;
        }
    }
}
