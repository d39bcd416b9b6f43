/*
 * Represents one record of the last-receipt report (type "k") by wrapping one of four record
 * classes, picked by which constructor is called: an item line, an item line with a short code,
 * the receipt footer, or a discount. getPacket delegates to the wrapped record, while isLastPacket
 * is answered from this wrapper's own flag. Any ETangoDataProcessException thrown while building
 * the wrapped record propagates from the constructor.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_End;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_Position;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_PositionWithShortCode;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_k_Receipt_Rabate;

/**
 *
 * @Description
 *          Raport ostatniego paragonu
 */

public class TDType_k_ReceiptReport  implements ITangoResult {
    /**
     * The wrapped record is assigned once in whichever constructor runs, and getPacket relies on
     * it never being null afterwards.
     */
    private ITangoResult result;
    private final boolean isLastPacket;

    //Pozycja_na_paragonie
    public TDType_k_ReceiptReport(
        int numer,
        String kod,
        String nazwa,
        int liczba,
        double cena,
        double ilosc,
        double rabat) throws ETangoDataProcessException{

        // Item lines are never the last packet; only a footer can end the receipt.
        this.isLastPacket = false;
        result = new TDType_k_Receipt_Position(numer, kod, nazwa, liczba, cena, ilosc, rabat);
    }

    //Pozycja na paragonie z kodem krótkim
    public TDType_k_ReceiptReport(
        int numer,
        String kod,
        String nazwa,
        int liczba,
        double cena,
        double ilosc,
        double rabat,
        int kodKrotki) throws ETangoDataProcessException{

        this.isLastPacket = false;
        result = new TDType_k_Receipt_PositionWithShortCode(numer, kod, nazwa, liczba,
                cena, ilosc, rabat, kodKrotki);
    }

    //Stopka paragonu
    public TDType_k_ReceiptReport(
        int liczbaPozycji,
        double suma,
        double wplata,
        String linia1,
        String linia2,
        String linia3,
        String linia4,
        String linia5,
        double kwota1,
        double kwota2,
        double kwota3,
        double kwota4,
        double kwota5,
        double kwota6,
        double kwota7,
        boolean isLastPacket) throws ETangoDataProcessException{

        // The same flag is given both to this wrapper and to TDType_k_Receipt_End. The wrapper's
        // copy is what isLastPacket reports, while the inner record gets its own copy to use when
        // it renders its packet.
        this.isLastPacket = isLastPacket;
        result = new TDType_k_Receipt_End(liczbaPozycji, suma, wplata, linia1, linia2, linia3,
                    linia4, linia5, kwota1, kwota2, kwota3, kwota4,
                    kwota5, kwota6, kwota7, isLastPacket);
    }

    //Rabat
    public TDType_k_ReceiptReport(String nazwa, int numer) throws ETangoDataProcessException {
        this.isLastPacket = false;
        result = new TDType_k_Receipt_Rabate(nazwa, numer);
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tt) {
        // Packet rendering, including any length checks, is entirely the wrapped record's; this
        // wrapper adds nothing to the output.
        return result.getPacket(tt);
    }
    
    @Override
    public boolean isLastPacket() {
        return this.isLastPacket;
    }
}
