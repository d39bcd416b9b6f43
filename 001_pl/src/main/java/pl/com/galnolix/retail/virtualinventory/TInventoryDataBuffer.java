package pl.com.galnolix.retail.virtualinventory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The Class TInventoryDataBuffer.
 */
class TInventoryDataBuffer {
    /**
     * Records keep insertion order; positions in this list are the indexes handed out to callers
     * and stored in the map below.
     */
    private ArrayList<TBufRec> locBuf = new ArrayList<TInventoryDataBuffer.TBufRec>();
    /**
     * Maps a barcode to every index it occupies in the buffer; it must be rebuilt whenever a
     * removal shifts indexes.
     */
    private HashMap<String, int[]> locBarcodeMap = new HashMap<String, int[]>();
    private boolean locGroupByBarcode = false;
    private IVirtualDataCollector.ICollectedDataChange locDataChange = null;

	/**
	 * instancja bufora wirtualnego kolektora danych
	 * @param groupByBarcode Jeśli grupuj wg kodu, to jesli kod sie powtorzy dolicz ilość
	 * @param dataChange - obiekt powiadamiany o zmianach w buforze
	 */
	public TInventoryDataBuffer(boolean groupByBarcode, IVirtualDataCollector.ICollectedDataChange dataChange) {
        locGroupByBarcode = groupByBarcode;
        locDataChange = dataChange;
    }

	/**
	 * Dodaj zebrane dane do bufora (a nie do kolektora)
	 * @param barcode kod kreskowy
	 * @param prod produkt 
	 * @param quant zebrana ilość
	 */
	synchronized void addItem(String barcode, IInventoryDataSource.IInventoryProduct prod, INumber quant) {
        // Size taken before the change so a count notification goes out only when a record was
        // really added, not when a quantity was merged.
        int prvSize = getBufCount();

        if (locGroupByBarcode) {
        	int[] code_idx = locBarcodeMap.get(barcode);
        	if (code_idx == null) {
        		locBuf.add(new TBufRec(barcode, prod, quant));
        		locBarcodeMap.put(barcode, (new int[] { locBuf.size() - 1 } ));
        	} else {
        		int idx = code_idx[0];
        		// Merge case: the first record for the code absorbs the amount, e.g. 2 then 3
        		// scanned give a single record with 5 and no count change.
        		locBuf.get(idx).quantity = locBuf.get(idx).quantity.add( quant.asBigDecimal() );
        	}
        } else {
    		locBuf.add(new TBufRec(barcode, prod, quant));
    		int[] code_idx = locBarcodeMap.get(barcode);
    		if (code_idx == null) {
    			locBarcodeMap.put(barcode, (new int[] { locBuf.size() - 1 } ));
    		} else {
    			// Non-grouping case: the index array grows by one per repeat, e.g. three scans of
    			// one code map it to {0, 1, 2}.
    			int[] dst = new  int[code_idx.length+1];
    			for (int i=0; i<code_idx.length; i++)
    				dst[i] = code_idx[i];
    			dst[code_idx.length] = locBuf.size()-1;
    			locBarcodeMap.put(barcode, dst);
    		}
        }
        // Listeners are called while this buffer's lock is held, so a listener calling back into
        // the buffer from another thread would wait.
        if (locDataChange != null) {
            locDataChange.notifyCollectedProduct(barcode, prod, quant);
            int postSize = getBufCount();
            if (postSize != prvSize )
                locDataChange.notifyCountChange(postSize);
        }
    }

	/**
	 * Łączna ilość zebrana dotychczas dla danego kodu
	 */
	synchronized INumber getTotalQuantityForBarcode(String barcode) {
        int[] idx = locBarcodeMap.get(barcode);
        // An unknown barcode gives zero, so the first scan of a code sees zero collected.
        INumber ret = TNumbersFactory.ZERO;
        if (idx != null) {
            for (int i=0; i<idx.length; i++)
                ret = ret.add(TNumbersFactory.createNumber(locBuf.get(idx[i]).quantity));
        }
        return ret;
    }


	/**
	 * Indeksy rekordów bufora dla danego kodu (pusta tablica gdy brak)
	 */
	synchronized int[] getIndexForBarcode(String barcode) {
        int[] idx = locBarcodeMap.get(barcode);
        if (idx == null)
            idx = new int[0];
        return idx;
    }

	/**
	 * Liczba rekordów w buforze
	 */
	synchronized int getBufCount() {
        return locBuf.size();
    }

	/**
	 * Daj mi kopię rekordu o numerze
	 */
	synchronized TBufRec getBufRec(int locIdx) throws VirtualInventoryException {
        // Returns a copy, so callers cannot change the stored quantity by editing the record they
        // got.
        if (locIdx < 0 || locIdx >= locBuf.size())
            throw new VirtualInventoryException("Indeks spoza zakresu: " + locIdx);
        else
            return locBuf.get(locIdx).duplicate();
    }

	/**
	 * Ustaw nową ilość rekordu (edycja zebranych)
	 *
	 * @param idx indeks rekordu
	 * @param quant nowa ilość
	 * @throws VirtualInventoryException gdy indeks spoza zakresu
	 */
	synchronized void setQuantity(int idx, BigDecimal quant) throws VirtualInventoryException {
        // Replaces the quantity instead of adding to it, unlike the grouped add.
        if (idx >= 0 && idx < locBuf.size())
            locBuf.get(idx).quantity = quant;
        else
            throw new VirtualInventoryException("Indeks spoza zakresu: " + idx);
    }

	/**
	 * Usuń wpis z bufora
	 * @param locIndex the loc index
	 * @throws VirtualInventoryException the virtual inventory exception
	 */
	synchronized void delete(int locIndex) throws VirtualInventoryException {
        if (locIndex >= 0 && locIndex < locBuf.size()) {
            // Removal shifts every later record down by one, which makes stored indexes stale
            // until the map is rebuilt.
            locBuf.remove(locIndex);
            recreateBarcodeMap();
            if (locDataChange != null)
                locDataChange.notifyCountChange(getBufCount());
        } else throw new VirtualInventoryException("Indeks spoza zakresu: " + locIndex);
    }
	/**
	 * Odbuduj mapę kodów na indeksy rekordów bufora
	 */
	private void recreateBarcodeMap() {
        // Full rebuild after a delete; cost grows with buffer size, and indexes come out in
        // ascending order for each code.
        locBarcodeMap.clear();
        for (int i=0; i<locBuf.size(); i++) {
            TBufRec rec = locBuf.get(i);

            int[] idx = locBarcodeMap.get(rec.barcode);
            int[] narr = null;
            if (idx == null)
                narr = new int[]{ i };
            else {
                narr = new int[idx.length +1];
                for (int j=0; j<idx.length; j++)
                    narr[j] = idx[j];
                narr[idx.length] = i;
            }
            locBarcodeMap.put(rec.barcode, narr);
        }
    }

	/**
	 * The Class TBufRec.
	 */
	class TBufRec {
        /**
         * Always true here, so the export skip for inactive records never triggers unless this
         * flag is changed.
         */
        private boolean isActive = true;
        private String barcode = "";
        private IInventoryDataSource.IInventoryProduct locProd = null;
        private BigDecimal quantity = BigDecimal.ZERO;
        
        /**
         * Instantiates a new t buf rec.
         * @param barcode the barcode
         * @param locProd the loc prod
         * @param quantity the quantity
         */
        TBufRec(String barcode, IInventoryDataSource.IInventoryProduct locProd, INumber quantity) {
            // Copies the barcode string; a null barcode throws here.
            this.barcode = new String(barcode);
            this.locProd = locProd;
            this.quantity = quantity.asBigDecimal();
        }
        /**
         * Gets the checks if is active.
         * @return the checks if is active
         */
        boolean getIsActive() { return isActive; }
        /**
         * Duplicate.
         * @return the t buf rec
         */
        TBufRec duplicate() {
            return new TBufRec(barcode,
                    locProd,
                    TNumbersFactory.createNumber(this.quantity));
        }
		/**
		 * Gets the barcode.
		 * @return the barcode
		 */
		String getBarcode() { return barcode; }
		/**
		 * Gets the Quantity.
		 * @return the Quantity
		 */
		BigDecimal getQuantity() { return quantity; }
		/**
		 * Gets the product.
		 * @return the product
		 */
		IInventoryDataSource.IInventoryProduct getProduct() { return locProd; }
		}

}
