/*
 * Manual console driver for the virtual inventory collector. A collector is built over a stub
 * product source, and scans are fed to it through fixed-quantity providers. After waiting, the
 * driver reads, changes, exports and deletes records. The nested classes are the callbacks the
 * collector is given: product lookup, per-scan quantity, exporter and change listener. Sleeps, or
 * polling isRunning, separate feeding from reading, so each read happens only after a pause.
 */
package test;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.virtualinventory.IInventoryDataExporter;
import pl.com.galnolix.retail.virtualinventory.IInventoryDataSource;
import pl.com.galnolix.retail.virtualinventory.IVirtualDataCollector;
import pl.com.galnolix.retail.virtualinventory.TVirtualInventoryFactory;
import pl.com.galnolix.retail.virtualinventory.VirtualInventoryException;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestVirtualInventory {
    
    public static void main(String[] args) {
        // Only test1 runs; test2 is reached only if this call is changed.
        test1();
    }
    
    private static void test2(){
        
        IVirtualDataCollector collector = TVirtualInventoryFactory
                .createVirtualDataCollector(new TInventoryDataSource(), true);
        try {
            
            collector.addListener(new TListener(false));
            // Barcodes cycle through "0".."199", so each is scanned five times, with quantity i/2;
            // for example, i = 401 scans barcode "1" with quantity "200".
            for(int i = 0; i < 1000; i++){
                collector.collectProduct(new Integer(i % 200).toString(), 
                        new TQuantityProvider(new Integer(i/2).toString()));
            }
            while(collector.isRunning()) Thread.sleep(1000);
            // Reached only after isRunning has been polled once a second until it returned false.
            System.out.println("Count: " + collector.getRecordCount());
            
            // "123" is among the scanned barcodes (i = 123, 323, 523, 723, 923). The returned ints
            // are handles passed back to getRecord.
            int[] records = collector.readByBarcode("123");
            for (int i = 0; i < records.length; i++) {
                IVirtualDataCollector.ICollectedRecord r = collector.getRecord(records[i]);
                System.out.println("r: " + r.getName() + "; " + r.getBarcode() + "; " 
                        + r.getQuantity().toStringFormattedNoTrailingZeros(3));
            }
            
            // The timing brackets only the deleteRecord call, so the printed milliseconds exclude
            // the reads around it.
            ITimeMeasure timeMeasure = TDateTimeFactory.createTimeMeasure();
            timeMeasure.start();
            collector.deleteRecord(124);
            timeMeasure.stop();
            System.out.println("--------");
            System.out.println("Delete: " + timeMeasure.getTimeDiffMilisec() + " ms.");
            System.out.println("Count: " + collector.getRecordCount());
            System.out.println("--------");
            
            // Repeats the earlier listing so the output before and after the delete can be
            // compared.
            records = collector.readByBarcode("123");
            for (int i = 0; i < records.length; i++) {
                IVirtualDataCollector.ICollectedRecord r = collector.getRecord(records[i]);
                System.out.println("r: " + r.getName() + "; " + r.getBarcode() + "; " 
                        + r.getQuantity().toStringFormattedNoTrailingZeros(3));
            }
            
            collector.close();
        } catch (VirtualInventoryException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
    }
    
    private static void test1(){

        IVirtualDataCollector collector = TVirtualInventoryFactory
                .createVirtualDataCollector(new TInventoryDataSource(), false);
        try {
            
            // The verbose listener prints every count change and collected product, which is
            // readable for these eight scans.
            collector.addListener(new TListener(true));
            // "123" is scanned four times (4, 1, 5, 2.5), "9075" twice, and "1232" and "34534"
            // once each.
            collector.collectProduct("123", new TQuantityProvider("4"));
            collector.collectProduct("123", new TQuantityProvider("1"));
            collector.collectProduct("123", new TQuantityProvider("5"));
            collector.collectProduct("1232", new TQuantityProvider("2.39"));
            collector.collectProduct("123", new TQuantityProvider("2.5"));
            collector.collectProduct("9075", new TQuantityProvider("9.9"));
            collector.collectProduct("34534", new TQuantityProvider("11"));
            collector.collectProduct("9075", new TQuantityProvider("23"));
            
            Thread.sleep(2000);
            int records[] = collector.readByBarcode("123");
            for (int i = 0; i < records.length; i++) {
                IVirtualDataCollector.ICollectedRecord r = collector.getRecord(records[i]);
                System.out.println("r: " + r.getName() + "; " + r.getBarcode() + "; " 
                        + r.getQuantity().toStringFormattedNoTrailingZeros(3));
                // Adds one to each record found for "123" through setQuantity, so the export below
                // runs after the change.
                r.setQuantity(r.getQuantity().add(TNumbersFactory.ONE));
            }
            
            // The exports run before and after deleteRecord(2), with one-second pauses, giving two
            // console listings to compare.
            collector.exportData(new TInventoryExport(), null);
            Thread.sleep(1000);
            collector.deleteRecord(2);
            Thread.sleep(1000);
            collector.exportData(new TInventoryExport(), null);
            
            collector.close();
        } catch (VirtualInventoryException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Ignores the barcode and, on every call, returns a one-element array holding a new product.
     * That product is never unknown, has zero price and an empty name, and returns null for VAT
     * rate and unit name.
     */
    private static class TInventoryDataSource implements IInventoryDataSource {
        @Override
        public IInventoryProduct[] getProduct(String barcode)
                throws VirtualInventoryException {
            IInventoryProduct products[] = new IInventoryProduct[1];
            products[0] = new IInventoryProduct(){
                
                @Override
                public boolean isUnknown() {
                    return false;
                }
                
                @Override
                public IVatRate getVatRate() {
                    return null;
                }
                
                @Override
                public INumber getPrice() {
                    return TNumbersFactory.ZERO;
                }
                
                @Override
                public String getName() {
                    return "";
                }

                @Override
                public IUnitName getUnitName() {
                    return null;
                }
            };
            
            return products;
        }
    }
    
    /**
     * Supplies the same quantity for every product it is asked about.
     */
    private static class TQuantityProvider implements IVirtualDataCollector.IQuantityProvider{
        /**
         * Stays ZERO when the constructor string cannot be parsed.
         */
        private INumber locVal = TNumbersFactory.ZERO;
        
        public TQuantityProvider(String val){
            try {
                // If createNumber throws NumberFormatException, the exception is dropped and the
                // quantity remains zero.
                locVal =  TNumbersFactory.createNumber(val);
            } catch (NumberFormatException e) {}
        }
        
        @Override
        public INumber getQuantityForProduct(String barcode,
                IInventoryDataSource.IInventoryProduct product, INumber defaultQuantity)
                throws VirtualInventoryException {
            // The barcode, product and defaultQuantity arguments are ignored.
            return locVal;
        }

        @Override
        public void notifyError(String message){
            System.out.println("Błąd: " + message);
        }
    }
    
    /**
     * Prints one line per exported product, with its name, barcode and quantity, then a closing
     * line when finish is called.
     */
    private static class TInventoryExport implements IInventoryDataExporter{

        @Override
        public void exportProduct(String barcode, String name, INumber quantity)
                throws VirtualInventoryException {
            System.out.println("Nazwa: " + name + "; Kod: " + barcode + "; Ilość: " + quantity.toStringFormattedNoTrailingZeros(3));
        }

        @Override
        public void finish() {
            System.out.println("Koniec");
        }
        
    }
    
    private static class TListener implements IVirtualDataCollector.ICollectedDataChange{
        
        /**
         * Set once by the constructor; test1 passes true, while test2 passes false to keep 1000
         * scans quiet.
         */
        private boolean locVerbose = false;
        
        TListener(boolean verbose){
            locVerbose = verbose;
        }
        
        @Override
        public void notifyCountChange(int newCount) {
            if (locVerbose)
                System.out.println("notifyCountChange: " + newCount);
        }
        
        @Override
        public void notifyCollectedProduct(String barcode,
                IInventoryDataSource.IInventoryProduct inventoryProduct, INumber lasQuantity) {
            // The product name comes from the stub source, so it prints empty here.
            if (locVerbose)
                System.out.println("notifyCollectedProduct: " + barcode + "; " 
                        + inventoryProduct.getName() + "; " 
                        + lasQuantity.toStringFormattedNoTrailingZeros(3));
        }
    }
    
}
