package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Informacje o roli POS
 *
 */
public class TDType_D_RoleEx implements ITangoResult {

    /**
     * 0. Typ pakietu
     */
    private final String D = "D";
    /**
     * 1. Typ zadania
     */
    private final String Typ_zadania = "D";
    /**
     * 2-4. Podtyp zadania
     */
    private final String Podtyp_zadania = "#02";
    // pola danych
    /**
     * 5. 1 znak(znaki dopuszczalne: 0, 1, 2)
     * <p>
     * Akcja wykonana na roli:
     * <p>
     * 0 - brak akcji<br>
     * 1 - dodanie / modyfikacja roli<br>
     * 2 - usunięcie roli
     */
    public final int Akcja;
    /**
     * 6-7. 2 znaki dziesiętne(wartość maksymalna 4 – 99)
     * <p>
     * Numer roli	
     */
    public final int Numer_roli;
    /**
     * 8-27. 20 znakow ASCI
     * <p>
     * Nazwa roli
     */
    public final String Nazwa_roli;
    /**
     * 28-35. 8 znaków szesnastkowych. Interpretacja HEX8
     * <p>
     * Tablica fukcji przypisanych do roli - pierwsze 32 wartosci ( od
     * lewej: 1..32 )
     *
     * <p>
     * 1 – Bon kredytowy<br>
     * 2 – Kasa<br>
     * 3 – Logowanie<br>
     * 4 – PLU w Kasie<br>
     * 5 – Rabat ilościowy<br>
     * 6 – Rabat kwotowy<br>
     * 7 – Rabat kwotowy wszystkich<br>
     * 8 – Rabat procentowy<br>
     * 9 – Rabat procentowy wszystkich<br>
     * 10 – Rejestr. bonu kredytowego<br>
     * 11 – Wpłata<br>
     * 12 – Wypłata<br>
     * 13 – Storno paragonu Kasa (w kasie)<br>
     * 14 – Storno paragonu Raporty<br>
     * 15 – Zakończ transakcję<br>
     * 16 – Sprzedaż<br>
     * 17 – Sprzedaż kodem<br>
     * 18 – Sprzedaż ręczna<br>
     * 19 – Raport dobowy kasjera<br>
     * 20 – Anulowanie paragonu Kasa (przy wydruku paragonu)<br>
     * 21 – Anulowanie paragonu Raporty (przy wydruku paragonu)<br>
     * 22 – Rejestr. bonu jedn.<br>
     * 23 – Storno paragonu z ręczną autoryzacją przez operatora<br>
     * 24 – Anulowanie paragonu z ręczną autoryzacją przez operatora<br>
     * 25 – Paragon Zerowy<br>
     * 26 – Anulowanie ostatniego produktu z ręczną autoryzacją przez
     * operatora<br>
     * 27 – Storno ostatniego produktu z ręczną autoryzacją przez
     * operatora<br>
     * 28 – Uwalnianie klapy<br>
     * 29 – Storno PLU<br>
     * 30 – Zablokowanie klapy<br>
     * 31 – Zerowanie suwa<br>
     * 32 – Zgoda na startowanie skryptów z POS-a
     */
    public final BitSet Prawa_dostepu_przypisane_roli;
    /**
     * 36-43. 8 znaków szesnastkowych. Interpretacja HEX8
     * <p>
     * Tablica fukcji przypisanych do roli - kolejne 32 wartosci ( od
     * lewej: 33..64 )
     *
     * <p>
     * 33 - Zerowanie kasy<br>
     * 34 - Koniec dnia do fiskalizacji<br>
     * 35 - Wykonywanie skryptów<br>
     * 36 - Edycja skryptów na stanowisku FP<br>
     * 37 - Wyświetlanie cennika na LED'dzie<br>
     * 38 - Opłata za opakowanie<br>
     * 39 - Czynność z zamówieniem<br>
     * 40 - Przegląd zamówień i faktur<br>
     * 41 - Poprzednie rejestrowanie bonu kredytowego<br>
     * 42 - Poprzednie rejestrowanie bonu jednrazowego
     */
    public final BitSet Kolejne_prawa_dostepu_przypisane_roli;
    // pola techniczne
    private final boolean isLastPacket;
    /**
     * Serial length is 50 in all: 11 characters of framing and header from createPacket plus the
     * 1+2+20+8+8 data characters, so a field that is too long or too short changes it.
     */
    private final int packetLenght = 50;   // 11 + 1 + 2 + 20 + 8 + 8

    /**
     * Builds an outgoing role record. The only check is the serial-form length, so a name longer
     * than 20 characters, a role number above 99 or an action above 9 makes it throw EXCEPTION_0E.
     */
    public TDType_D_RoleEx(int akcja, int numerRoli, String nazwaRoli, BitSet prawa_dostepu_przypisane_roli, BitSet kolejne_prawa_dostepu_przypisane_roli, boolean isLastPacket) throws ETangoDataProcessException {
        this.Akcja = akcja;
        this.Numer_roli = numerRoli;
        this.Nazwa_roli = nazwaRoli;
        this.Prawa_dostepu_przypisane_roli = prawa_dostepu_przypisane_roli;
        this.Kolejne_prawa_dostepu_przypisane_roli = kolejne_prawa_dostepu_przypisane_roli;

        this.isLastPacket = isLastPacket;

        // The length is checked by rebuilding the serial packet, not by testing each argument, so
        // any field that overflows its width shows up here.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Parses an incoming role record. Every failure, including a length mismatch, is rethrown by
     * the catch as EXCEPTION_0E.
     */
    public TDType_D_RoleEx(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();
        try {
            // Serial offsets start at 6, not 5, because the data seems to sit one character after
            // the documented positions. Action is at 6, number at 7-8, name at 9-28, and the two
            // hex words at 29-36 and 37-44.
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                Akcja = Integer.parseInt(data.substring(6, 7).trim());                                                  // 1
                Numer_roli = Integer.parseInt(data.substring(7, 9).trim());                                             // 2
                Nazwa_roli = data.substring(9, 29).trim();                                                              // 20
                Prawa_dostepu_przypisane_roli = TTangoTools.hexToBitSet(data.substring(29, 37).trim());                 // 8
                Kolejne_prawa_dostepu_przypisane_roli = TTangoTools.hexToBitSet(data.substring(37, 45).trim());         // 8

                this.isLastPacket = packet.isLastPacket();

                // This EXCEPTION_13 is thrown inside the try, so the catch below replaces it with
                // EXCEPTION_0E and the caller never sees 13.
                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                // FTP fields are split on ';' with field 0 holding the type and subtype, so data
                // starts at index 1. The name is trimmed, so a name containing ';' would shift
                // every later field.
                String[] fields = data.split(";");
                Akcja = Integer.parseInt(fields[1].trim());                                                 // 1
                Numer_roli = Integer.parseInt(fields[2].trim());                                            // 2
                Nazwa_roli = fields[3].trim();                                                              // 20
                Prawa_dostepu_przypisane_roli = TTangoTools.hexToBitSet(fields[4].trim());                  // 8
                Kolejne_prawa_dostepu_przypisane_roli = TTangoTools.hexToBitSet(fields[5].trim());          // 8

                this.isLastPacket = packet.isLastPacket();
            } else {
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception e) {
            // Catches everything, including index, number-format and the length error, and reports
            // each one as EXCEPTION_0E.
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }

    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // %02d pads the role number, so 4 becomes "04". %-20s pads the name on the right to 20
            // but never cuts it, which is why the length check exists.
            String s = String.format("%s%s%s%1d%02d%-20s%8s%8s",
                    D,
                    Typ_zadania,
                    Podtyp_zadania,
                    Akcja,
                    Numer_roli,
                    Nazwa_roli,
                    TTangoTools.bitSetToHex(Prawa_dostepu_przypisane_roli),
                    TTangoTools.bitSetToHex(Kolejne_prawa_dostepu_przypisane_roli)
            );
            return new TTangoPacket(TTangoTools.createPacket(s, this.isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // The FTP form has no Typ_zadania, so it reads "D#02;1;4;name;hex;hex;". There is no
            // padding, so widths are not enforced here.
            String s = String.format("%s%s;%d;%d;%s;%s;%s;",
                    D,
                    Podtyp_zadania,
                    Akcja,
                    Numer_roli,
                    Nazwa_roli,
                    TTangoTools.bitSetToHex(Prawa_dostepu_przypisane_roli),
                    TTangoTools.bitSetToHex(Kolejne_prawa_dostepu_przypisane_roli)
            );
            return new TTangoPacket(s, isLastPacket);
        } else {
            // An unknown medium gives an empty packet, not an exception.
            return new TTangoPacket();
        }
    }

    @Override
    public boolean isLastPacket() {
        return this.isLastPacket;
    }
}
