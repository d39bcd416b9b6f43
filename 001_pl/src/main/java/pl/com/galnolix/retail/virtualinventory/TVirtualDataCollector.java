/*
 * Scanned barcodes are resolved to products right away in the caller's thread, then queued; a
 * background daemon thread asks each queued item's quantity provider for an amount and appends it
 * to a shared data buffer. The buffer reports each addition and count change to a listener group,
 * which forwards them to every registered client listener. Clients read, edit and delete collected
 * rows by buffer index. Export walks the buffer and feeds each row to an exporter.
 */
package pl.com.galnolix.retail.virtualinventory;

import java.util.ArrayList;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The Class TVirtualDataCollector.
 */
class TVirtualDataCollector implements IVirtualDataCollector {

    private TInventoryDataBuffer locDataBuf = null;
    private TLocGroupListener locListenerTab = null;
    private IInventoryDataSource locDs = null;
    private TBarcodeQueue locBarcodeQueue = null;
    private TRunBarcodeQueue locRunBarcodeQueue = null;

    @Override
    public void collectProduct(String barcode, IQuantityProvider quantityProv) throws VirtualInventoryException {
        try {
            IInventoryDataSource.IInventoryProduct prod[] = locDs.getProduct(barcode);
            //dodaj do kolejki, ilość zostanie pobrana w wątku kolejki
            locBarcodeQueue.add(barcode, prod[0], quantityProv);
        } catch (RuntimeException ex) {
        	throw new VirtualInventoryException("Błąd podczas dodawania produktu do kolejki", ex);
        }
    }

    @Override
    public void exportData(IInventoryDataExporter exporter, IInventoryProgressListener progressListener) throws VirtualInventoryException {
        if (exporter == null)
            throw new VirtualInventoryException("Obiekt eksportera nie może być null");
        //przejdź po buforze
        int cnt = locDataBuf.getBufCount();
        for (int i=0; i<cnt; i++) {
            // getBufRec returns a copy, so later changes to the buffer do not affect the row being
            // exported.
            TInventoryDataBuffer.TBufRec rec = locDataBuf.getBufRec(i);
            //pomijaj nieaktywne rekordy w buforze
            if (!rec.getIsActive()) {
                continue;
            }
            // Progress is 1-based. For example, with 3 rows it reports 1/3, 2/3 and 3/3.
            if (progressListener != null)
                progressListener.updateProgress(i+1, cnt);
            exporter.exportProduct(rec.getBarcode(),
                    rec.getProduct().getName(),
                    TNumbersFactory.createNumber(rec.getQuantity())
            );
        }
        // finish is called once after the loop, and also when the buffer is empty.
        exporter.finish();
    }

    @Override
    public void close() {
        // This only sets a flag. The worker stops after its current sleep, and barcodes still
        // queued are never processed.
        locRunBarcodeQueue.requireFinish();
    }

    @Override
    public void addListener(ICollectedDataChange listener) {
        locListenerTab.addListener(listener);
    }

    @Override
    public void removeAllListeners() {
        locListenerTab.removeAllListeners();
    }

    @Override
    public void removeListener(ICollectedDataChange locDataChange) {
        locListenerTab.removeListener(locDataChange);
    }
    /**
     * Rekord kolektora oparty na kopii rekordu bufora o zadanym indeksie
     */
    private class TCollectedRecord implements ICollectedRecord {

        private int locIndex = -1;
        public TCollectedRecord(int index) throws VirtualInventoryException {
            locIndex = index;
            locRec = locDataBuf.getBufRec(locIndex);
        }
        TInventoryDataBuffer.TBufRec locRec = null;

        @Override
        public String getBarcode() { return locRec.getBarcode(); }

        @Override
        public String getName() { return locRec.getProduct().getName(); }

        @Override
        public INumber getQuantity() { return TNumbersFactory.createNumber( locRec.getQuantity()); }

        @Override
        public void setQuantity(INumber quant) {
            try {
                locDataBuf.setQuantity(locIndex, quant.asBigDecimal());
            } catch (VirtualInventoryException viex) {
                // Errors are printed and not passed to the caller.
                viex.printStackTrace();
            }
        }

        @Override
        public INumber getPrice() { return locRec.getProduct().getPrice(); }

        @Override
        public IVatRate getVatRate() { return locRec.getProduct().getVatRate(); }

        @Override
        public IUnitName getUnitName() { return locRec.getProduct().getUnitName(); }
    }

    @Override
    public ICollectedRecord getRecord(int index) throws VirtualInventoryException {
        if (index < 0 || index >= locDataBuf.getBufCount())
            throw new  VirtualInventoryException("Indeks spoza zakresu: " + index);
        else
            return new TCollectedRecord(index);
    }

    @Override
    public int getRecordCount() { return locDataBuf.getBufCount(); }

	@Override
	public int[] readByBarcode(String barcode) {
        return locDataBuf.getIndexForBarcode(barcode);
    }

	@Override
	public void deleteRecord(int locIndex) throws VirtualInventoryException {
        locDataBuf.delete(locIndex);
    }

	/**
	 * This becomes false as soon as the last code is taken from the queue, even while that item is
	 * still being asked for its quantity or added.
	 */
	@Override
	public boolean isRunning() { return !locRunBarcodeQueue.isEmpty(); }

    /**
     * The listener group is the buffer's only change target, so client listeners registered later
     * still receive notifications. The worker thread starts here and is a daemon, so it does not
     * keep the JVM alive.
     */
    TVirtualDataCollector(IInventoryDataSource ds, boolean groupByBarcode) {
        super();

        locListenerTab = new TLocGroupListener();
        locDs = ds;
        locBarcodeQueue = new TBarcodeQueue();

        //budowa danych bazowych
        locDataBuf = new TInventoryDataBuffer(groupByBarcode, locListenerTab);

        //wątek przetwarzający kolejkę kodów
        locRunBarcodeQueue = new TRunBarcodeQueue(locBarcodeQueue, locDataBuf);

        Thread t = new Thread(locRunBarcodeQueue);
        t.setName("TVirtualDataCollector.TRunBarcodeQueue");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The Class TLocGroupListener.
     */
    private class TLocGroupListener implements ICollectedDataChange {

        private ArrayList<ICollectedDataChange> listenerTab = new ArrayList<ICollectedDataChange>();

        /**
         * Notifications run on the worker thread while both the buffer lock and this group's lock
         * are held.
         */
        @Override
        public synchronized void notifyCollectedProduct(String barcode, IInventoryDataSource.IInventoryProduct prod, INumber quantity) {
            for (int i=0; i<listenerTab.size(); i++)
            	listenerTab.get(i).notifyCollectedProduct(barcode, prod, quantity);
        }

        @Override
        public synchronized void notifyCountChange(int newCount) {
            for (int i=0; i<listenerTab.size(); i++)
            	listenerTab.get(i).notifyCountChange(newCount);
        }

        /**
         * Adds the listener.
         * @param locListener the loc listener
         */
        synchronized void addListener(ICollectedDataChange locListener) {
            // Listeners are compared by identity, so registering the same object twice has no
            // effect.
            boolean isInList = false;
            for (int i=0; i<listenerTab.size()  &&  !isInList; i++)
                if (listenerTab.get(i) == locListener)
                    isInList = true;
            if (!isInList)
                listenerTab.add(locListener);
        }

        /**
         * Remove all listeners.
         */
        synchronized void removeAllListeners() {
        	listenerTab.clear();
        }

        /**
         * Remove listener.
         * @param locListener the loc listener
         */
        synchronized void removeListener(ICollectedDataChange locListener) {
            // Only the first identical entry is removed. Because addListener rejects duplicates,
            // there is at most one.
            for (int i=0; i<listenerTab.size(); i++)
            	if (listenerTab.get(i) == locListener) {
            		listenerTab.remove(i);
            		break;
            	}
        }

    }
}
