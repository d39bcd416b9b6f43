/*
 * Wraps either a receipt line record or a receipt end record behind one result type, and the
 * constructor called decides which one. Building the packet is left to the wrapped record, while
 * the last-packet flag is kept in this class.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_O_ReceiptOld_End;
import pl.com.galnolix.tango.packets.reports.multirecords.TDType_O_ReceiptOld_Position;

public class TDType_O_ReceiptOld implements ITangoResult
{
    private ITangoResult result;

    private final boolean isLastPacket;

    /**
     * A line record is never the last packet. Any ETangoDataProcessException thrown by the wrapped
     * record's constructor propagates unchanged.
     */
    public TDType_O_ReceiptOld(final int Numer_pozycji,
            final String Nazwa_PLU, final String Numer_PLU, final int Czesc_ulamkowa,
            final double Ilosc_PLU, final double Cena, final double Wartosc) throws ETangoDataProcessException
    {
        isLastPacket = false;
        result = new TDType_O_ReceiptOld_Position(Numer_pozycji, Nazwa_PLU, Numer_PLU,
                Czesc_ulamkowa, Ilosc_PLU, Cena, Wartosc);
    }

    /**
     * The flag is stored here and also passed on to the end record.
     */
    public TDType_O_ReceiptOld(int Numer_pozycji, double Suma, String Pole_zapasowe,
            String Stan_paragonu_ciag_dalszy, String Pole_informacyjne_linia_1, String Pole_informacyjne_linia_2,
            String Pole_informacyjne_linia_3, String Pole_informacyjne_linia_4,
            double Suma_rabatow, double Suma_podatku_A, double Suma_podatku_B, double Suma_podatku_C,
            double Suma_podatku_D, double Suma_podatku_E, double Suma_podatku_F, boolean isLastPacket) throws ETangoDataProcessException {
        this.isLastPacket = isLastPacket;
        result = new TDType_O_ReceiptOld_End(Numer_pozycji, Suma, Pole_zapasowe,
                Stan_paragonu_ciag_dalszy, Pole_informacyjne_linia_1, Pole_informacyjne_linia_2,
                Pole_informacyjne_linia_3, Pole_informacyjne_linia_4,
                Suma_rabatow, Suma_podatku_A, Suma_podatku_B, Suma_podatku_C,
                Suma_podatku_D, Suma_podatku_E, Suma_podatku_F, isLastPacket);
    }

    
    @Override
    public TTangoPacket getPacket(TANGO_TYPE type)
    {
        // The wrapped record alone decides the output for each medium, including an unknown type.
        return result.getPacket(type);
    }

    @Override
    public boolean isLastPacket()
    {
        // The answer comes from this field, not from the wrapped record.
        return isLastPacket;
    }


}
