/*
 * Holds one chunk of a type @ record, with a subtype string, index, end marker, file name and data
 * text, and renders it for the serial port or the FTP manager. The constructor computes the
 * expected serial length as 65 plus the data length, renders the serial form once and throws
 * ETangoDataProcessException on a mismatch. Every instance reports itself as the last packet,
 * whatever its index or end marker.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType__ECopyData implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "@";
    private final String Podtyp_zadania;
    public final int Indeks_pakietu;
    public final int Znacznik_konca;
    public final String Nazwa_pliku;
    public final int Format_odsylanych_danych = 3;
    public final int Rozmiar_danych_w_pakiecie;
    public final String Dane;
    private final boolean isLastPacket = true;
    private final int packetLenght;

    public TDType__ECopyData(String Podtyp_zadania, int Indeks_pakietu, int Znacznik_konca, String Nazwa_pliku, String Dane) throws ETangoDataProcessException {
        this.Podtyp_zadania = Podtyp_zadania;
        this.Indeks_pakietu = Indeks_pakietu;
        this.Znacznik_konca = Znacznik_konca;
        this.Nazwa_pliku = Nazwa_pliku;
        // Counted in chars before Dane is stored. A null Dane throws NullPointerException here
        // instead of the data exception.
        this.Rozmiar_danych_w_pakiecie = Dane.length();
        this.Dane = Dane;
        // Dane's length appears both in this target and in the body, so the check really tests the
        // other fields. The body is 56 characters plus the subtype and the data, when the index
        // fits six digits, the marker fits one and the file name fits 40 columns. For example, 500
        // data characters give a target of 565.
        this.packetLenght = 65 + Rozmiar_danych_w_pakiecie;
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            String packet = String.format("%s%s%s%6d%1d%40s%1d%6d%s",
                    D,
                    Typ_zadania,
                    Podtyp_zadania,
                    Indeks_pakietu,
                    Znacznik_konca,
                    Nazwa_pliku,
                    Format_odsylanych_danych,
                    Rozmiar_danych_w_pakiecie,
                    Dane);
            // Passes true directly, the same value the isLastPacket field holds.
            return new TTangoPacket(TTangoTools.createPacket(packet, true));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            String packet = String.format("%s%s;%d;%d;%s;%d;%d;%s;",
                    Typ_zadania,
                    Podtyp_zadania,
                    Indeks_pakietu,
                    Znacznik_konca,
                    Nazwa_pliku,
                    Format_odsylanych_danych,
                    Rozmiar_danych_w_pakiecie,
                    Dane);
            return new TTangoPacket(packet, true);
        }
        return new TTangoPacket();
    }

    @Override
    public boolean isLastPacket() {
        return true;
    }

}
