package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Typ zadania "B", podtyp #00 - nagłówek z sześciu linii z atrybutami wydruku.
 */
public class TDType_B_HeaderEx implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "B";
    private final String Podtyp_zadania = "#00";
    /** 6-41. 36 znaków: linia 1 nagłówka */
    public final String Linia1;
    /** 42-77. 36 znaków: linia 2 nagłówka */
    public final String Linia2;
    /** 78-113. 36 znaków: linia 3 nagłówka */
    public final String Linia3;
    /** 114-149. 36 znaków: linia 4 nagłówka */
    public final String Linia4;
    /** 150-185. 36 znaków: linia 5 nagłówka */
    public final String Linia5;
    /** 186-221. 36 znaków: linia 6 nagłówka */
    public final String Linia6;
    /** 222-222. 1 znak: atrybuty wydruku linii 1 */
    public final int AtrybutyLinii1;
    /** 223-223. 1 znak: atrybuty wydruku linii 2 */
    public final int AtrybutyLinii2;
    /** 224-224. 1 znak: atrybuty wydruku linii 3 */
    public final int AtrybutyLinii3;
    /** 225-225. 1 znak: atrybuty wydruku linii 4 */
    public final int AtrybutyLinii4;
    /** 226-226. 1 znak: atrybuty wydruku linii 5 */
    public final int AtrybutyLinii5;
    /** 227-227. 1 znak: atrybuty wydruku linii 6 */
    public final int AtrybutyLinii6;

    private final boolean isLastPacket;
    /** Serial length: 6 characters added by createPacket plus the formatted characters. */
    private final int packetLenght = 233;

    public TDType_B_HeaderEx(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();
        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                Linia1 = data.substring(6, 42).trim();
                Linia2 = data.substring(42, 78).trim();
                Linia3 = data.substring(78, 114).trim();
                Linia4 = data.substring(114, 150).trim();
                Linia5 = data.substring(150, 186).trim();
                Linia6 = data.substring(186, 222).trim();
                AtrybutyLinii1 = Integer.parseInt(data.substring(222, 223).trim());
                AtrybutyLinii2 = Integer.parseInt(data.substring(223, 224).trim());
                AtrybutyLinii3 = Integer.parseInt(data.substring(224, 225).trim());
                AtrybutyLinii4 = Integer.parseInt(data.substring(225, 226).trim());
                AtrybutyLinii5 = Integer.parseInt(data.substring(226, 227).trim());
                AtrybutyLinii6 = Integer.parseInt(data.substring(227, 228).trim());
                this.isLastPacket = packet.isLastPacket();

                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                String[] fields = data.split(";");
                Linia1 = fields[1].trim();
                Linia2 = fields[2].trim();
                Linia3 = fields[3].trim();
                Linia4 = fields[4].trim();
                Linia5 = fields[5].trim();
                Linia6 = fields[6].trim();
                AtrybutyLinii1 = Integer.parseInt(fields[7].trim());
                AtrybutyLinii2 = Integer.parseInt(fields[8].trim());
                AtrybutyLinii3 = Integer.parseInt(fields[9].trim());
                AtrybutyLinii4 = Integer.parseInt(fields[10].trim());
                AtrybutyLinii5 = Integer.parseInt(fields[11].trim());
                AtrybutyLinii6 = Integer.parseInt(fields[12].trim());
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
            String s = String.format("%s%s%s%-36s%-36s%-36s%-36s%-36s%-36s%1d%1d%1d%1d%1d%1d",
                    D, Typ_zadania, Podtyp_zadania, Linia1, Linia2, Linia3, Linia4, Linia5, Linia6, AtrybutyLinii1, AtrybutyLinii2, AtrybutyLinii3, AtrybutyLinii4, AtrybutyLinii5, AtrybutyLinii6);
            return new TTangoPacket(TTangoTools.createPacket(s, this.isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            String s = String.format("%s%s;%s;%s;%s;%s;%s;%s;%d;%d;%d;%d;%d;%d;",
                    D, Podtyp_zadania, Linia1, Linia2, Linia3, Linia4, Linia5, Linia6, AtrybutyLinii1, AtrybutyLinii2, AtrybutyLinii3, AtrybutyLinii4, AtrybutyLinii5, AtrybutyLinii6);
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
