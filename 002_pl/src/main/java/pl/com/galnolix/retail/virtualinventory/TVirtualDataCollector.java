/*
 * Collects scanned products into an inventory buffer and exposes the result as indexed records.
 * collectProduct looks the barcode up in the data source and puts it, with its quantity provider,
 * into a barcode queue. The constructor starts a daemon thread that runs a queue runner built over
 * that queue and the buffer. The buffer reports changes to the listener group, which forwards them
 * to every registered listener. Records are read, edited and deleted by index in the buffer, and
 * exported in buffer order.
 */
package pl.com.galnolix.retail.virtualinventory;

import java.util.ArrayList;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TVirtualDataCollector implements IVirtualDataCollector {

   private TInventoryDataBuffer locDataBuf = null;

   /**
    * Passed to the buffer as its notification target, so the buffer needs only one listener
    * however many clients register.
    */
   private TLocGroupListener locListenerTab = new TLocGroupListener();
   
   private IInventoryDataSource locDs = null;
   
   private TBarcodeQueue locBarcodeQueue = null;
   private TRunBarcodeQueue locRunBarcodeQueue = null;
   
   // ================= implementacja interfejsu IVirtualDataCollector =======================
   
   @Override
   public void collectProduct(String barcode, IQuantityProvider quantityProvider) throws VirtualInventoryException {
      try {
         IInventoryDataSource.IInventoryProduct[] prod = locDs.getProduct(barcode);
         // Only the first product returned for the barcode is queued; a null or empty array throws
         // a RuntimeException, which the catch below wraps.
         locBarcodeQueue.add(barcode, prod[0], quantityProvider);
      } catch (RuntimeException e) {
         // Any RuntimeException from the lookup or the queue reaches the caller as a
         // VirtualInventoryException with a localized message.
         throw new VirtualInventoryException(
               Messages.getInstance().getString("TVirtualDataCollector.Blad_podczas_dodawania_produktu_do_kolejki"), e);
      }
   }

   @Override
   public void exportData(IInventoryDataExporter exporter, IInventoryProgressListener progressListener)
         throws VirtualInventoryException {
      if (exporter == null) {
         throw new VirtualInventoryException(Messages.getInstance().getString("TVirtualDataCollector.Obiekt_eksportera_nie_moze_byc_null"));
      }     
      // The count is read once, and progress uses positions among all records, including inactive
      // ones. With 3 records where the second is inactive, the listener sees 1 of 3 and then 3 of
      // 3.
      int count = locDataBuf.getBufCount();
      for (int i = 0; i < count; i++) {
         TInventoryDataBuffer.TBufRec rec = locDataBuf.getBufRec(i);
         if (rec.getIsActive()) {
            if (progressListener != null) {
               progressListener.updateProgress(i+1, count);
            }
            exporter.exportProduct(rec.getBarcode(), rec.getProduct().getName(), TNumbersFactory.createNumber(rec.getQuantity()));
         }
      }
      // finish is called once after the loop, even when no record was active and nothing was
      // exported.
      exporter.finish();
   }

   @Override
   public void close() {
      // close only calls requireFinish on the runner; the daemon thread is not joined here.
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
   public void removeListener(ICollectedDataChange listener) {
      locListenerTab.removeListener(listener);
   }

   @Override
   public ICollectedRecord getRecord(int index) throws VirtualInventoryException {
      // Valid indexes are 0 to count-1; with 5 records, index 5 fails and the message ends with
      // "5".
      if (index < 0 || index >= locDataBuf.getBufCount())
         throw new VirtualInventoryException(Messages.getInstance().getString("TVirtualDataCollector.Index_spoza_Zakresu")
                                             + index);
      // The record object fetches its buffer entry once, in its constructor, and later reads go to
      // that entry.
      return new TCollectedRecord(index);
   }

   @Override
   public int getRecordCount() {
      return locDataBuf.getBufCount();
   }

   @Override
   public int[] readByBarcode(String barcode) {
      return locDataBuf.getIndexForBarcode(barcode);
   }

   @Override
   public void deleteRecord(int index) throws VirtualInventoryException {
      locDataBuf.delete(index);
   }

   @Override
   public boolean isRunning() {
      // Reports true while the runner's queue still holds items.
      return !locRunBarcodeQueue.isEmpty();
   }
   
   // ==== konstruktor niedostepny dla innych pakietow niz pl.com.galnolix.retail.virtualinventory
   TVirtualDataCollector(IInventoryDataSource ds, boolean sumByBarcode) {
      locDs = ds;
      locBarcodeQueue = new TBarcodeQueue();
      
      // sumByBarcode is handed to the buffer, which decides from it how repeated barcodes are
      // stored.
      locDataBuf = new TInventoryDataBuffer(sumByBarcode, locListenerTab);
      locRunBarcodeQueue = new TRunBarcodeQueue(locBarcodeQueue, locDataBuf);
      // The thread is marked daemon so it does not keep the JVM alive. It starts last, after the
      // queue and buffer exist.
      Thread t = new Thread(locRunBarcodeQueue);
      t.setName("TVirtualDataCollector.TRunBarcodeQueue");
      t.setDaemon(true);
      t.start();
   }


   /**
    * Holds the registered listeners and forwards each notification to them in registration order.
    * Every method locks this object, so notifications are delivered on the calling thread while
    * the lock is held.
    */
   private class TLocGroupListener implements ICollectedDataChange {

      private ArrayList<ICollectedDataChange> listenerTab = new ArrayList<ICollectedDataChange>(); 
      
      /**
       * Listeners are compared by reference, and adding the same object twice keeps one entry.
       */
      synchronized void addListener(ICollectedDataChange listener) {
         for (int i = 0; i < listenerTab.size(); i++) {
            if (listenerTab.get(i) == listener)
               return;
         }
         listenerTab.add(listener);
      }
      
      synchronized void removeAllListeners() {
         listenerTab.clear();
      }
      
      synchronized void removeListener(ICollectedDataChange listener) {
         // Removes the first entry identical to the argument; an unknown listener is ignored.
         for (int i = 0; i < listenerTab.size(); i++) {
            if (listenerTab.get(i) == listener) {
               listenerTab.remove(i);
               return;
            }
         }
      }
      
      @Override
      public synchronized void notifyCollectedProduct(String barcode, IInventoryDataSource.IInventoryProduct prod, INumber quantity) {
         // A listener that adds or removes listeners from another thread during this loop waits
         // until the loop ends.
         for (int i = 0; i < listenerTab.size(); i++) {
            listenerTab.get(i).notifyCollectedProduct(barcode, prod, quantity);
         }
      }

      @Override
      public synchronized void notifyCountChange(int newCount) {
         for (int i = 0; i < listenerTab.size(); i++) {
            listenerTab.get(i).notifyCountChange(newCount);
         }
      }
   }
   
   /**
    * A view of one buffer record, fixed to the index it was created with.
    */
   private class TCollectedRecord implements ICollectedRecord {
      private int locIndex = -1;
      TInventoryDataBuffer.TBufRec locRec = null;
      
      public TCollectedRecord(int index) throws VirtualInventoryException {
         locIndex = index;
         locRec = locDataBuf.getBufRec(locIndex);
      }
      
      @Override
      public String getBarcode() {
         return locRec.getBarcode();
      }

      @Override
      public String getName() {
         return locRec.getProduct().getName();
      }

      @Override
      public INumber getQuantity() {
         // Each call builds a new INumber from the buffer's stored quantity.
         return TNumbersFactory.createNumber(locRec.getQuantity());
      }

      @Override
      public void setQuantity(INumber quantity) {
         try {
            // Writes go through the buffer by index rather than through the cached entry. A
            // VirtualInventoryException is printed and not passed to the caller, and a null
            // quantity throws a NullPointerException here.
            locDataBuf.setQuantity(locIndex, quantity.asBigDecimal());
         } catch (VirtualInventoryException e) {
            e.printStackTrace();
         }
      }

      @Override
      public INumber getPrice() {
         return locRec.getProduct().getPrice();
      }

      @Override
      public IVatRate getVatRate() {
         return locRec.getProduct().getVatRate();
      }

      @Override
      public IUnitName getUnitName() {
         return locRec.getProduct().getUnitName();
      }
      
   }
}
