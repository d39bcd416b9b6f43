package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Extended flag settings, task type s. The four option bytes travel as hex text and the option
 * groups as BitSets. Both reserved areas are always written as zeros, whatever was received.
 */
public class TDType_s_FlagsEx implements ITangoResult
{
    /**
     * Komenda D-D-W-Y, do kasy
     */
    private final  String D="D";

    /**
     * Typ zadania s - Przeliczanie flag
     */
    private final String Typ_zadania = "s";

    /**
     * Byte_25
     * bit 0 - przy kasowaniu PLU zawsze kasuje stany magazynowe
     * bit 1 - nieaktywne
     * bit 2 - nieaktywne. Przy zerowaniu PLU pozostawiany jest jego stan magazynowy
     * bit 3 - dozwolony ujemny stan magazynowy
     * bit 4 - ustawiony: nie wydawaæ paragonu przy terminalach MADM
     * bit 5-7 - Typ logowania do terminala MADM:
     * 0: żadne
     * 1: do klasycznego
     * 2: do Easy
     * 3: do Pro
     */
    public final int Opcja_25;

    /**
     * Byte_26
     * bit 0 - Raport emerytów na momenty zmian œroków
     * bit 1 - Raport na koniec transakcji
     */
    public final int Opcja_26;

    /**
     * Byte_27
     * bit 0 - Sumuj wszystkie równoleg³e transakcje
     * bit 1 - Zeruj równoleg³e transakcje
     * bit 2 - Zerowanie PLU zobrazuje podčwietlajšc stan magazynowy
     * bit 3 - Multiplikowane PLU: wszystkie lub ostatnie CR
     * bit 4 - Drukuj ó nazwê PLU
     * bit 5-7 - Kolejnoœæ sortowania PLU:
     * 10: Przy zwyk³ym sortowaniu
     * 11: Przy sortowaniu ¿¹d¹ numeru
     * 00 00X   : Kategorie
     * 00 100   : Foldery
     * 01XXX 	 : Katalogi
     * 10 000 0 : czêsciowe
     * 10 000 1 : Pe³ne
     */
    public final int Opcja_27;

    /**
     * Byte_28
     * bit 0 - Drukuj 'Sold out' na nierealizowanych zamówieniach
     * bit 1 - Rysuj logo na raportach
     * bit 2 - Zabezpieczenie kwitów zwrotnych z terminala MADM
     * bit 3 - Rysuj obrazek na paragonie (przy terminalu Pro)
     * bit 4 - Bezpoœredni dostêp do folderów FT
     * bit 5 - Rezerwacja stanu magazynowego przy zamówieniach
     * bit 6 - m-commerce
     * bit 7 - brak
     */
    public final int Opcja_28;

    /**
     * Bajty zarezerwowane
     */
    private final String Bajty_zarezerwowane1;

    /**
     * Opcja 1:
     * bit 0 - Raport PLU sprzedazy
     * bit 1 - Raport zaniechanych
     * bit 2 - Raport PLU
     * bit 3 - Raport minimalnych stanów magazynowych
     * bit 4 - Graficzny raport EoD
     * bit 5 - Detal transakcji MADM
     * bit 6 - BLOKADA 100 zerowañ
     * bit 7 - Stan magazynowy
     */
    public final BitSet Opcja_1_8;

    /**
     * Opcja 2:
     * bit 0 - Œroek 0 - 5
     * bit 1 - Œroek 31 - 50
     * bit 2 - Œroek 2
     * bit 3 - Œroek 3
     * bit 4 - Œroek 4
     * bit 5 - Œroek 5
     * bit 6 - Œroek 6
     * bit 7 - nie u¿ywane
     */
    public final BitSet Opcja_9_16;

    /**
     * Opcja 3:
     * bit 0 - Raport œrokó kasjera
     * bit 1 - Raport kontroli kasjerów
     * bit 2 - Kasowaæ dane kasjera
     * bit 3 - Kasowaæ wszystkie zamówienia
     * bit 4 - G³ówna suma paragonu
     * nie u¿ywane
     */
    public final BitSet Opcja_17_21;

    /**
     * Opcja 4:
     * bit 0 - Obroty wed³ug dni
     * bit 1 - Raport gotówki
     * bit 2 - Dzienniki sumaryczne
     * bit 3 - Dzienniki detaliczne
     * bit 4 - Przy czêœciowym EoD zerowaæ dzienniki kasy
     * bit 5 - Przy pe³nym EoD zerowaæ PLU (tylko licznik SS)
     * bit 6 - Dewastatory
     * bit 7 - Zerowanie PLU lub dystrybutorów automatycznie
     */
    public final BitSet Opcja_29_36;

    /**
     * Opcja 5:
     * bit 0 - Zbior zerowaæ
     * bit 1 - WskaŸnik klubowy
     * bit 2 - Detal emeryta
     * nie u¿ywane
     */
    public final BitSet Opcja_37_38;

    /**
     * Bajty zarezerwowane
     */
    private final String Bajty_zarezerwowane2;

    private final boolean isLastPacket = true;

    /**
     * The BitSets are stored as passed, not copied. Changing them later alters what getPacket
     * sends, and the length check is not repeated.
     */
    public TDType_s_FlagsEx(final int Opcja_25, final int Opcja_26,
            final int Opcja_27, final int Opcja_28,
            final BitSet Opcja_1_8, final BitSet Opcja_9_16, final BitSet Opcja_17_21,
            final BitSet Opcja_29_36, final BitSet Opcja_37_38) throws ETangoDataProcessException
    {
        // Each option byte must lie in 0–255. In that range toHexString gives one or two
        // characters, which %2s pads. Larger or negative values widen the packet and fail the
        // length check.
        this.Opcja_25 = Opcja_25;
        this.Opcja_26 = Opcja_26;
        this.Opcja_27 = Opcja_27;
        this.Opcja_28 = Opcja_28;
        // The reserved areas are fixed zeros, and their widths of 12 and 10 are part of the
        // payload. With every value at full width the payload is 2 + 4×2 + 12 + 5×2 + 10 = 42
        // characters, and the wrapped packet must be 48.
        Bajty_zarezerwowane1 = "000000000000";
        this.Opcja_1_8 = Opcja_1_8;
        this.Opcja_9_16 = Opcja_9_16;
        this.Opcja_17_21 = Opcja_17_21;
        this.Opcja_29_36 = Opcja_29_36;
        this.Opcja_37_38 = Opcja_37_38;
        Bajty_zarezerwowane2 = "0000000000";

        //sprawdzenie czy dlugosc wynikowa pakietu danych jest zgodna z specyfikacja
        if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }

    /**
     * Parsuje otrzymany od kasy pakiet i tworzy obiekt raportowy. Je¿eli pakiet jest niepoprawny to wyrzuca wyj¹tek
     * @param packet
     * @throws pl.com.galnolix.tango.engine.ETangoDataProcessException
     */
    public TDType_s_FlagsEx(final TTangoPacket packet) throws ETangoDataProcessException
    {
        final String p = packet.getPacketAsString();
        try{
            if (packet.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
                // The option bytes are read at offsets 3–11, two characters each. Trim removes the
                // space padding, so " A" parses as 10. Offsets 11–23 hold the reserved area and
                // are skipped.
                Opcja_25 = Integer.parseInt(p.substring(3, 5).trim(), 16);
                Opcja_26 = Integer.parseInt(p.substring(5, 7).trim(), 16);
                Opcja_27 = Integer.parseInt(p.substring(7, 9).trim(), 16);
                Opcja_28 = Integer.parseInt(p.substring(9, 11).trim(), 16);
                Bajty_zarezerwowane1 = "000000000000";
                // The option groups follow at offsets 23–33, two hex characters per group.
                Opcja_1_8 = TTangoTools.hexToBitSet(p.substring(23, 25).trim());
                Opcja_9_16 = TTangoTools.hexToBitSet(p.substring(25,27).trim());
                Opcja_17_21 = TTangoTools.hexToBitSet(p.substring(27, 29).trim());
                Opcja_29_36 = TTangoTools.hexToBitSet(p.substring(29,31).trim());
                Opcja_37_38 = TTangoTools.hexToBitSet(p.substring(31,33).trim());
                Bajty_zarezerwowane2 = "0000000000";

                //sprawdzenie czy dlugosc wynikowa pakietu danych jest zgodna z specyfikacja
                if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
                    throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
            } else if (packet.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
                // In the FTP form s[0] is the task type, and s[5] and s[11] are the reserved
                // fields, which are ignored. The option bytes are hex here as well.
                String[] s = p.split(";");
                Opcja_25 = Integer.parseInt(s[1].trim(), 16);
                Opcja_26 = Integer.parseInt(s[2].trim(), 16);
                Opcja_27 = Integer.parseInt(s[3].trim(), 16);
                Opcja_28 = Integer.parseInt(s[4].trim(), 16);
                Bajty_zarezerwowane1 = "000000000000";
                Opcja_1_8 = TTangoTools.hexToBitSet(s[6].trim());
                Opcja_9_16 = TTangoTools.hexToBitSet(s[7].trim());
                Opcja_17_21 = TTangoTools.hexToBitSet(s[8].trim());
                Opcja_29_36 = TTangoTools.hexToBitSet(s[9].trim());
                Opcja_37_38 = TTangoTools.hexToBitSet(s[10].trim());
                Bajty_zarezerwowane2 = "0000000000";
            } else {
                // Only SERIAL_PORT and FTP_MANAGER carry this record. Any failure in this block
                // ends as EXCEPTION_0E.
                throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
            }
        }
        catch (Exception ex)
        {
            //pakiet jest niepoprawny i nie mo¿na go sparsowaæ, wiêc wyrzucam wyj¹tek
            throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(final TANGO_TYPE type)
    {
        if (type == TANGO_TYPE.SERIAL_PORT) {
            // Option bytes are written as upper-case hex: 31 becomes "1F" and 10 becomes " A".
            // Each bitSetToHex result must take at most two characters for the length check to
            // pass.
            String p = String.format("%s%s%2s%2s%2s%2s%12s%2s%2s%2s%2s%2s%10s",
                    D, Typ_zadania,
                    Integer.toHexString(Opcja_25).toUpperCase(),
                    Integer.toHexString(Opcja_26).toUpperCase(),
                    Integer.toHexString(Opcja_27).toUpperCase(),
                    Integer.toHexString(Opcja_28).toUpperCase(),
                    Bajty_zarezerwowane1,
                    TTangoTools.bitSetToHex(Opcja_1_8),
                    TTangoTools.bitSetToHex(Opcja_9_16),
                    TTangoTools.bitSetToHex(Opcja_17_21),
                    TTangoTools.bitSetToHex(Opcja_29_36),
                    TTangoTools.bitSetToHex(Opcja_37_38),
                    Bajty_zarezerwowane2);

            return new TTangoPacket(TTangoTools.createPacket(p, true));
        } else if (type == TANGO_TYPE.FTP_MANAGER) {
            // The FTP form uses the same hex text but no widths, so nothing is padded and the
            // reserved zeros are written in full.
            String p = String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;",
                    Typ_zadania,
                    Integer.toHexString(Opcja_25).toUpperCase(),
                    Integer.toHexString(Opcja_26).toUpperCase(),
                    Integer.toHexString(Opcja_27).toUpperCase(),
                    Integer.toHexString(Opcja_28).toUpperCase(),
                    Bajty_zarezerwowane1,
                    TTangoTools.bitSetToHex(Opcja_1_8),
                    TTangoTools.bitSetToHex(Opcja_9_16),
                    TTangoTools.bitSetToHex(Opcja_17_21),
                    TTangoTools.bitSetToHex(Opcja_29_36),
                    TTangoTools.bitSetToHex(Opcja_37_38),
                    Bajty_zarezerwowane2);
            return new TTangoPacket(p, true);
        } else {
            // Other media get an empty packet.
            return new TTangoPacket();
        }
    }

    @Override
    public boolean isLastPacket()
    {
        return isLastPacket;
    }

    //stala przechowujaca oczekiwana dlugosc pakietu
    private final int packetLenght = 48;
}
