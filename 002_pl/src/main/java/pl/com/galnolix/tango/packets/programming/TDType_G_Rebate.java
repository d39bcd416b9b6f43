/*
 * Holds one rebate or markup definition, task type G subtype #00, and converts it between two wire
 * forms: a fixed-width serial string and a semicolon-separated record for the FTP manager. The
 * value constructor builds a serial packet straight away to check its length, while the packet
 * constructor decodes by the packet's medium type. getPacket writes both forms from the same final
 * fields, and every instance reports itself as the last packet.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_G_Rebate implements ITangoResult{

    /**
     * Leading marker used only in the serial form; the FTP record starts directly with the task
     * type.
     */
    private final String D = "D";
    private final String Typ_zadania = "G";          //String(1)
    private final String Podtyp_zadania = "#00";       //String(3)

    public final int Nr_rabatu_narzutu;        //Numeric(2,0)
    public final int Typ_rabatu;               //Numeric(2,0)
    public final double Wartosc_rabatu;        //Numeric(10,0)
    public final String Nazwa_rabatu;          //String(40)

    private final boolean isLastPacket = true;
    /**
     * Required length of the whole serial packet. The body formatted in getPacket is
     * 1+1+3+2+2+10+40 = 59 characters when every value fits its width.
     */
    private final int packetLenght = 65;

    public TDType_G_Rebate(int nrRabatuNarzutu, int typRabatu, double wartoscRabatu, String nazwaRabatu) throws ETangoDataProcessException {

        this.Nr_rabatu_narzutu = nrRabatuNarzutu;
        this.Typ_rabatu = typRabatu;
        this.Wartosc_rabatu = wartoscRabatu;
        this.Nazwa_rabatu = nazwaRabatu;

        // Encoding here rejects values that overflow their slots. For example, rebate number 100
        // prints three digits under %02d, and %-40s pads but never truncates a longer name, so the
        // body grows past 59.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);

    }

    public TDType_G_Rebate(TTangoPacket packet) throws ETangoDataProcessException {
        
        String packetAsString = packet.getPacketAsString();

        try{
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                // Each slot is trimmed because the writer pads numbers with leading spaces and the
                // name with trailing ones. Integer.parseInt would reject those spaces.
                this.Nr_rabatu_narzutu = Integer.parseInt(packetAsString.substring(6, 8).trim());   //Numeric(2,0)
                this.Typ_rabatu = Integer.parseInt(packetAsString.substring(8, 10).trim());         //Numeric(2,0)
                this.Wartosc_rabatu = TTangoTools.parseDouble(packetAsString.substring(10, 20).trim(), 0.0); //Double(10,0)
                this.Nazwa_rabatu = packetAsString.substring(20, 60).trim();                        //String(40)

                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                // Field 0 is the G#00 tag and is not read. For example, "G#00;3;1;150;Promo;"
                // gives number 3, type 1, value 150 and name Promo.
                String[] fields = packetAsString.split(";");
                this.Nr_rabatu_narzutu = Integer.parseInt(fields[1].trim());   //Numeric(2,0)
                this.Typ_rabatu = Integer.parseInt(fields[2].trim());         //Numeric(2,0)
                this.Wartosc_rabatu = TTangoTools.parseDouble(fields[3].trim(), 0.0); //Double(10,0)
                this.Nazwa_rabatu = fields[4].trim();                        //String(40)
            } else {
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }

        }catch (Exception ex){
            // Bad numbers, short strings and missing fields all surface as EXCEPTION_0E.
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="ITangoResult: getPacket">
    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE mediumType) {

        if (mediumType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {

            String packetString = String.format("%s%s%s%02d%02d%10.0f%-40s", D, Typ_zadania, Podtyp_zadania,
                    Nr_rabatu_narzutu, Typ_rabatu, Wartosc_rabatu, Nazwa_rabatu);

            return new TTangoPacket(TTangoTools.createPacket(packetString, true));

        } else if (mediumType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {

            String packetString = String.format("%s%s;%d;%d;%.0f;%s;",
                    Typ_zadania, Podtyp_zadania, Nr_rabatu_narzutu, Typ_rabatu, Wartosc_rabatu, Nazwa_rabatu);

            return new TTangoPacket(packetString, true);

        }

        return new TTangoPacket();
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="ITangoResult: isLastPacket">
    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }

    //</editor-fold>
}
