/*
 * Builds the version report (type "e") from three version texts and renders it for the serial port
 * or the FTP manager. The constructor formats the serial packet and throws
 * ETangoDataProcessException (EXCEPTION_0E) unless it is 21 characters long. The report is always
 * a single, final packet.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 *
 * @Description
 *          Raport wersji aplikacji i mechanizmu drukującego
 */
public class TDType_e_VersionReport implements ITangoResult{
    private final String D = "D";
    private final String Typ_zadania = "e";

    public final String Wersja_modulu_aplikacyjnego;
    public final String Wersja_modulu_fiskalnego;
    public final String Mechanizm_drukujacy;

    private final boolean isLastPacket = true;
    /**
     * The body "D" + "e" + 4 + 4 + 5 characters is 15, so the expected packet is six characters
     * longer.
     */
    private final int packetLenght = 21;

    public TDType_e_VersionReport(
        String wersjaModuluAplikacyjnego,
        String wersjaModuluFiskalnego,
        String mechanizmDrukujacy) throws ETangoDataProcessException {
        
        Wersja_modulu_aplikacyjnego = wersjaModuluAplikacyjnego;
        Wersja_modulu_fiskalnego = wersjaModuluFiskalnego;
        Mechanizm_drukujacy = mechanizmDrukujacy;

        // Width specifiers only pad, so each version text must be at most its width (4, 4 and 5
        // characters). A longer one, or a null, which prints as "null" and still fits a width of
        // 4, can change the result; only the total length is checked here.
        if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tt) {
        if (tt == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            String data = String.format("%s%s%4s%4s%5s",
                    D, Typ_zadania, Wersja_modulu_aplikacyjnego, Wersja_modulu_fiskalnego, Mechanizm_drukujacy);

            return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket));

        } else if (tt == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // In the FTP form the texts are written unpadded, so their lengths are free.
            String data = String.format("%s;%s;%s;%s;",
                    Typ_zadania, Wersja_modulu_aplikacyjnego, Wersja_modulu_fiskalnego, Mechanizm_drukujacy);

            return new TTangoPacket(data, isLastPacket);

        } else return new TTangoPacket();
    }
    
    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }
}
