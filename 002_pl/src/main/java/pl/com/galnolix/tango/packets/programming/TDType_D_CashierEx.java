package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Definicja kasjera z rolą i prawami dostępu (format typu D, podtyp #00).
 */
public class TDType_D_CashierEx implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "D";
    private final String Podtyp_zadania = "#00";
    /** 6-6. 1 znak: 0 - brak akcji, 1 - dodanie / modyfikacja kasjera, 2 - usunięcie kasjera */
    public final int Akcja;
    /** 7-8. 2 znaki dziesiętne: numer kasjera */
    public final int Numer_kasjera;
    /** 9-28. 20 znaków ASCII: nazwa kasjera */
    public final String Nazwa_kasjera;
    /** 29-36. 8 znaków ASCII: hasło kasjera */
    public final String Haslo;
    /** 37-38. 2 znaki dziesiętne: numer roli kasjera (TDType_D_Role) */
    public final int Rola_kasjera;
    /** 39-46. 8 znaków szesnastkowych (HEX8): funkcje 1..32 przyznane ponad rolę */
    public final BitSet Prawa_dostepu_przyznane;
    /** 47-54. 8 znaków szesnastkowych (HEX8): funkcje 1..32 odebrane z roli */
    public final BitSet Prawa_dostepu_zabrane;

    private final boolean isLastPacket;
    /** Serial length: 6 characters added by createPacket plus the formatted characters. */
    private final int packetLenght = 60;

    public TDType_D_CashierEx(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();
        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                Akcja = Integer.parseInt(data.substring(6, 7).trim());
                Numer_kasjera = Integer.parseInt(data.substring(7, 9).trim());
                Nazwa_kasjera = data.substring(9, 29).trim();
                Haslo = data.substring(29, 37).trim();
                Rola_kasjera = Integer.parseInt(data.substring(37, 39).trim());
                Prawa_dostepu_przyznane = TTangoTools.hexToBitSet(data.substring(39, 47).trim());
                Prawa_dostepu_zabrane = TTangoTools.hexToBitSet(data.substring(47, 55).trim());
                this.isLastPacket = packet.isLastPacket();

                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                String[] fields = data.split(";");
                Akcja = Integer.parseInt(fields[1].trim());
                Numer_kasjera = Integer.parseInt(fields[2].trim());
                Nazwa_kasjera = fields[3].trim();
                Haslo = fields[4].trim();
                Rola_kasjera = Integer.parseInt(fields[5].trim());
                Prawa_dostepu_przyznane = TTangoTools.hexToBitSet(fields[6].trim());
                Prawa_dostepu_zabrane = TTangoTools.hexToBitSet(fields[7].trim());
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
            String s = String.format("%s%s%s%1d%02d%-20s%-8s%02d%8s%8s",
                    D, Typ_zadania, Podtyp_zadania, Akcja, Numer_kasjera, Nazwa_kasjera, Haslo, Rola_kasjera, TTangoTools.bitSetToHex(Prawa_dostepu_przyznane), TTangoTools.bitSetToHex(Prawa_dostepu_zabrane));
            return new TTangoPacket(TTangoTools.createPacket(s, this.isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            String s = String.format("%s%s;%d;%d;%s;%s;%d;%s;%s;",
                    D, Podtyp_zadania, Akcja, Numer_kasjera, Nazwa_kasjera, Haslo, Rola_kasjera, TTangoTools.bitSetToHex(Prawa_dostepu_przyznane), TTangoTools.bitSetToHex(Prawa_dostepu_zabrane));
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
