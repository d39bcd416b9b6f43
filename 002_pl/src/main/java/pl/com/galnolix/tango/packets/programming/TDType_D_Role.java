package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Informacje o roli POS (format typu D, podtyp #01): jak TDType_D_RoleEx, z jedną
 * tablicą praw dostępu (funkcje 1..32).
 */
public class TDType_D_Role implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "D";
    private final String Podtyp_zadania = "#01";
    /** 6-6. 1 znak: 0 - brak akcji, 1 - dodanie / modyfikacja roli, 2 - usunięcie roli */
    public final int Akcja;
    /** 7-8. 2 znaki dziesiętne: numer roli */
    public final int Numer_roli;
    /** 9-28. 20 znaków ASCII: nazwa roli */
    public final String Nazwa_roli;
    /** 29-36. 8 znaków szesnastkowych (HEX8): funkcje przypisane do roli 1..32 */
    public final BitSet Prawa_dostepu_przyznane_roli;

    private final boolean isLastPacket;
    /** Serial length: 6 characters added by createPacket plus the formatted characters. */
    private final int packetLenght = 42;

    public TDType_D_Role(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();
        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                Akcja = Integer.parseInt(data.substring(6, 7).trim());
                Numer_roli = Integer.parseInt(data.substring(7, 9).trim());
                Nazwa_roli = data.substring(9, 29).trim();
                Prawa_dostepu_przyznane_roli = TTangoTools.hexToBitSet(data.substring(29, 37).trim());
                this.isLastPacket = packet.isLastPacket();

                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                String[] fields = data.split(";");
                Akcja = Integer.parseInt(fields[1].trim());
                Numer_roli = Integer.parseInt(fields[2].trim());
                Nazwa_roli = fields[3].trim();
                Prawa_dostepu_przyznane_roli = TTangoTools.hexToBitSet(fields[4].trim());
                this.isLastPacket = packet.isLastPacket();
            } else {
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception e) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tangoType) {
        if (tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            String s = String.format("%s%s%s%1d%02d%-20s%8s",
                    D, Typ_zadania, Podtyp_zadania, Akcja, Numer_roli, Nazwa_roli, TTangoTools.bitSetToHex(Prawa_dostepu_przyznane_roli));
            return new TTangoPacket(TTangoTools.createPacket(s, this.isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            String s = String.format("%s%s;%d;%d;%s;%s;",
                    D, Podtyp_zadania, Akcja, Numer_roli, Nazwa_roli, TTangoTools.bitSetToHex(Prawa_dostepu_przyznane_roli));
            return new TTangoPacket(s, isLastPacket);
        } else {
            return new TTangoPacket();
        }
    }

    @Override
    public boolean isLastPacket() {
        return this.isLastPacket;
    }
}
