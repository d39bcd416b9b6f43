/*
 * Keeps one dispenser's sales together with its latest status snapshot, and converts them to and
 * from a UDR struct in which the latest entry and temporary sales can be left out. Sales are
 * looked up, locked, reserved, removed or made permanent by id, each lookup acting on the first
 * match in list order. progress advances the timers of every sale, and compareTo orders queues so
 * that a changed dispenser state or sale list shows as a difference.
 */
package pl.com.galnolix.petrol.common;

import java.util.ArrayList;
import java.util.Collections;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TDispenserSalesQueue implements IDispenserSalesQueue, Comparable<IDispenserSalesQueue> {

    private int dn;
    private TDispenserStatusAdapter latest = null;
    private ArrayList<TDispenserSale> sales = new ArrayList<>();

    public TDispenserSalesQueue(int dispenserNumber, TDispenserStatusAdapter latest, ArrayList<TDispenserSale> sales) {

        dn = dispenserNumber;
        // Keeps its own duplicate of the status and of every sale, so later changes to the
        // caller's objects do not reach this queue. setLatest, by contrast, stores the adapter it
        // is given.
        this.latest = latest.duplicate();

        for (TDispenserSale sale : sales) {

            this.sales.add(sale.duplicate());
        }

    }

    public TDispenserSalesQueue(UdrStruct bos) throws UdrException {
        dn = bos.getFieldIntegerValue("dn");

        // A struct written without the latest entry, as asUdr does when withLastStatus is false,
        // gets an error status for this dispenser instead.
        latest = bos.hasField("latest") ? TDispenserStatusAdapter.createFromUdr(bos.getFieldStructValue("latest"))
                : TDispenserStatusAdapter.createErrorDispenserStatus(dn);

        UdrTable bot = bos.getFieldTableValue("sales");
        for (int i = 0; i < bot.getCount(); i++) {
            sales.add(new TDispenserSale((UdrStruct) bot.getValue(i)));
        }

        // Sorts with TDispenserSale.compareTo, which puts sales with different ids in descending
        // order of fuel start seconds.
        Collections.sort(sales);
    }

    public UdrStruct asUdr(boolean withLastStatus, boolean withTemporarySales) {

        TBaseUdrTable author = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        TBasicUdrStruct bos = new TBasicUdrStruct();

        // zbior
        for (TDispenserSale sale : sales) {

            // When withTemporarySales is false, temporary sales are left out of the table while
            // the rest keep list order.
            if (!withTemporarySales && sale.isTemporary()) {
                continue;
            }
            UdrStruct t1;
            try {
                t1 = sale.asUdr();
                author.addElement(t1);
            } catch (UdrException ex) {
            }

        }

        bos.addIntegerValue("dn", dn);
        if (withLastStatus) {
            bos.addStructValue("latest", latest.asUdr());
        }
        bos.addTableValue("sales", author);

        return bos;
    }

    @Override
    public int compareTo(IDispenserSalesQueue other) {

        if (this.dn == other.getDispenserNumber()) {
            if (this.sales.size() == other.getSale().length) {

                // Queues compare by dispenser number, then sale count, then latest state, then
                // sales pairwise in list order, and a differing state returns -1.
                // other.getLatest() must be a TDispenserStatusAdapter, or the cast throws.
                if (!((TDispenserStatusAdapter) other.getLatest()).isStateEqual(this.latest)) {
                    return -1;
                }

                for (int i = 0; i < this.sales.size(); i++) {
                    int cmp = this.sales.get(i).compareTo(other.getSale()[i]);
                    if (cmp != 0) {
                        return cmp;
                    }
                }

                return 0;
            }

            return (this.sales.size() > other.getSale().length) ? 1 : -1;
        }

        return (this.dn > other.getDispenserNumber()) ? 1 : -1;
    }

    public TDispenserSalesQueue duplicate() {
        // Goes through the main constructor, so the status and every sale are duplicated.
        return new TDispenserSalesQueue(this.dn, this.latest, this.sales);
    }

    public IDispenserSale getTempTransaction() {

        for (TDispenserSale sale : sales) {

            if (sale.isTemporary()) {
                // Returns the first temporary sale in list order, and null means no sale is
                // temporary.
                return sale;
            }
        }

        return null;
    }

    public void unTempTransaction(String saleId) {

        for (TDispenserSale sale : sales) {

            if (sale.getSaleId().equals(saleId)) {
                sale.unTemp();
                break;
            }
        }
    }

    @Override
    public int getDispenserNumber() {
        return dn;
    }

    @Override
    public TDispenserStatusAdapter getLatest() {
        return latest;
    }

    @Override
    public IDispenserSale[] getSale() {
        // The array is new on each call but holds the same sale objects as the list.
        return sales.toArray(new TDispenserSale[sales.size()]);
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this queue.
     */
    public ArrayList<TDispenserSale> getSales() {
        return sales;
    }

    @Override
    public boolean isError() {
        return latest.getStatus() == IDispenserStatus.DispenserStatus.ERROR
                || latest.getStatus() == IDispenserStatus.DispenserStatus.ERROR_CONNECT;

    }

    @Override
    public boolean isForceLock() {
        return latest.getStatus() == IDispenserStatus.DispenserStatus.FORCE_LOCK;
    }

    public void setLatest(TDispenserStatusAdapter latest) {
        this.latest = latest;
    }

    public boolean contains(String saleId) {

        for (TDispenserSale sale : sales) {

            if (sale.getSaleId().compareTo(saleId) == 0) {
                return true;
            }
        }

        return false;
    }

    public IDispenserSale getSale(String saleId) {

        for (TDispenserSale sale : sales) {

            if (sale.getSaleId().compareTo(saleId) == 0) {
                return sale;
            }
        }
        return null;
    }

    public boolean removeSale(String saleId) {

        for (TDispenserSale sale : sales) {

            if (sale.getSaleId().compareTo(saleId) == 0) {
                // Returning straight after remove ends the loop, so the changed list is not
                // iterated further, which would throw ConcurrentModificationException.
                return sales.remove(sale);
            }
        }
        return false;
    }

    public void setSaleLock(String saleId) {

        for (TDispenserSale sale : sales) {

            if (sale.getSaleId().compareTo(saleId) == 0) {
                sale.setStatus(IDispenserStatus.DispenserStatus.LOCK);
                break;
            }
        }

    }

    public void setSaleReserved(String saleId) {

        for (TDispenserSale sale : sales) {

            if (sale.getSaleId().compareTo(saleId) == 0) {
                sale.setStatus(IDispenserStatus.DispenserStatus.RESERVED);
                break;
            }
        }

    }

    public void progress() {

        for (TDispenserSale sale : sales) {

            // Each sale adds the time elapsed since its own last update, so repeated calls keep
            // every start time current.
            sale.addProgressTime();
        }
    }

    @Override
    public String toString() {
        
        String ret = "\n";
        ret += "\ndystrybutor = "+this.getDispenserNumber();
        ret += "\nbie\u017cacy stan = "+this.getLatest().getStatus();
        // This posid comes from the latest status, while each sale line shows its own booking
        // posid and its times in seconds.
        ret += "\nposid = "+ this.getLatest().getBookingPosid();
        for (TDispenserSale sale : this.getSales()) {

            ret += "\nid:"+sale.getSaleId()+"|s:" +sale.getStatus()+"|posid:"+sale.bookingPosid() + "|t1:" + sale.getFuelStartInSec() + "|t2:"+ sale.getSaleStartInSec() + "|pl:" + sale.getPayment().toStringFormatted("0.00");            
        }
        
        return ret+"\n";
    }

    public void setDispenserNumber(int dn) {
        this.dn = dn;
    }
}
