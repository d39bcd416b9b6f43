/*
 * Supplies prepared records for tests. A prepareData method fills listRecord with report objects
 * and sets listIterator, and getNextRecord then hands them out one at a time until it returns
 * null. setData stores the transmission type and the start and end values and resets the e-copy
 * counter. getECopyPacket returns e-copy packets in cycles of ten, with the tenth flagged true.
 */
package pl.com.galnolix.tango.test;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.TPTypeECopyPacket;
import pl.com.galnolix.tango.packets.reports.TDType_k_ReceiptReportEx00;
import pl.com.galnolix.tango.packets.reports.TDType_n_CashierReportEx00;

public class TestListenerData {

    /**
     * Counts getECopyPacket calls. setData resets it, and so does every tenth call.
     */
    int counter = 0;
    List<Object> listRecord = null;
    /**
     * Stays null until prepareDataReceiptEx00 or prepareDataCashierReportEx00 runs, so one of them
     * must be called before getNextRecord.
     */
    Iterator<Object> listIterator = null;
    TTangoPacket.TRANSMISSION_TYPE type;
    String Start;
    String End;

    //<editor-fold defaultstate="collapsed" desc="Konstruktor klasy">
    TestListenerData() {
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metody publiczne">
    public void setData(TTangoPacket.TRANSMISSION_TYPE type, String start, String end) throws ETangoDataProcessException {
        // Zeroing the counter means the next getECopyPacket starts a new cycle of ten.
        counter = 0;
        this.type = type;
        this.Start = start;
        this.End = end;
    }

    public Object getNextRecord() {
        
        // Each call moves the shared iterator forward. Calling a prepareData method again replaces
        // the list and restarts from its first record.
        if (!listIterator.hasNext() ) {
            return null;
        } else {
        
    return  listIterator.next();
    }
    }
    
    public void deleteLastRecord() {
    if (type == TTangoPacket.TRANSMISSION_TYPE.TRANSIMSION_GET_AND_RESET) {
            // TODO: Dodać kod usuwający ostatni odebrany rekord.
        }
    }

    public void prepareDataReceiptEx00() throws ETangoDataProcessException {
        listRecord = new ArrayList<>();
        // Six records are added: two built with first argument 1, a longer one with 2 ending in
        // false, two more with 1, and a longer one with 2 ending in true. In each short record the
        // last value equals the product of the two before it, for example 1.0 × 150.0 = 150.0 and
        // 2.0 × 100.0 = 200.0.
        TDType_k_ReceiptReportEx00 record = new TDType_k_ReceiptReportEx00(1, "",
                "", 1, 1.0, 150.0, 150.0);
        listRecord.add(record);
        record = new TDType_k_ReceiptReportEx00(1, "",
                "", 1, 1.0, 150.0, 150.0);
        listRecord.add(record);
        record = new TDType_k_ReceiptReportEx00(2, 1.0, 1.0,
                "", "", "", "", "", 300.0, 300.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false);
        
        listRecord.add(record);
        record = new TDType_k_ReceiptReportEx00(1, "", "", 1, 1.0, 150.0, 150.0);
        listRecord.add(record);
        
        
        record = new TDType_k_ReceiptReportEx00(1, "", "", 1, 2.0, 100.0, 200.0);
        listRecord.add(record);
        
        record = new TDType_k_ReceiptReportEx00(2, 2.0, 2.0,
                "", "", "", "", "", 450.0, 300.0, 0.0, 150.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, true);

        listRecord.add(record);

        // The iterator is taken only after all the adds. Adding to the ArrayList after taking it
        // would make next() throw ConcurrentModificationException.
        listIterator = listRecord.iterator();
    }
    
        public void prepareDataCashierReportEx00() throws ETangoDataProcessException {
        listRecord = new ArrayList<>();

        TDType_n_CashierReportEx00 record = new TDType_n_CashierReportEx00(1, "",
                300.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1000.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 2.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false);
        
    record = new TDType_n_CashierReportEx00(2, "",
                300.0, 0.0, 150.0, 0.0, 0.0, 0.0, 0.0, 500.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 2.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, true);
        
        listRecord.add(record);

        // getNextRecord yields from this list until hasNext returns false.
        listIterator = listRecord.iterator();
    
    }

    public TPTypeECopyPacket getECopyPacket() throws ETangoDataProcessException {
        counter++;
        TPTypeECopyPacket packet = null;
        // Calls 1 to 9 return a packet flagged false. Call 10 returns one flagged true and sets
        // counter back to 0, so call 11 starts a new cycle.
        if(counter < 10) {
        packet = new TPTypeECopyPacket("", false);
        } else if (counter == 10) {
            packet = new TPTypeECopyPacket("", true);
            counter = 0;
        }
        return packet;
    }
    //</editor-fold>
}
