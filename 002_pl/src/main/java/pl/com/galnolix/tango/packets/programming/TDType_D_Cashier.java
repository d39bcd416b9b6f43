package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Definicja kasjera (format typu D).
 */
public class TDType_D_Cashier implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "D";
    /** 3-4. 2 znaki dziesiętne: numer kasjera */
    public final int Numer_kasjera;
    /** 5-24. 20 znaków ASCII: nazwa kasjera */
    public final String Nazwa_kasjera;
    /** 25-32. 8 znaków ASCII: hasło kasjera */
    public final String Haslo;

    private final boolean isLastPacket;
    /** Serial length: 6 characters added by createPacket plus the formatted characters. */
    private final int packetLenght = 38;

    public TDType_D_Cashier(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();
        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                Numer_kasjera = Integer.parseInt(data.substring(3, 5).trim());
                Nazwa_kasjera = data.substring(5, 25).trim();
                Haslo = data.substring(25, 33).trim();
                this.isLastPacket = packet.isLastPacket();

                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                String[] fields = data.split(";");
                Numer_kasjera = Integer.parseInt(fields[1].trim());
                Nazwa_kasjera = fields[2].trim();
                Haslo = fields[3].trim();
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
            String s = String.format("%s%s%02d%-20s%-8s",
                    D, Typ_zadania, Numer_kasjera, Nazwa_kasjera, Haslo);
            return new TTangoPacket(TTangoTools.createPacket(s, this.isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            String s = String.format("%s;%d;%s;%s;",
                    Typ_zadania, Numer_kasjera, Nazwa_kasjera, Haslo);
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
