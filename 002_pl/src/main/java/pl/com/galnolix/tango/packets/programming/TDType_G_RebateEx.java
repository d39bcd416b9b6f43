/*
 * Holds an extended rebate or markup definition, task type G subtype #01, which adds validity
 * dates, day and hour bit masks, group and free quantities and eight threshold amounts with
 * matching percentages to the four values of the plain rebate. The value constructor stores all
 * thirty values and builds a serial packet straight away to check its length against packetLenght.
 * The packet constructor decodes either the fixed-width serial string by offsets or the FTP
 * manager's semicolon record by index, and it turns parse failures into EXCEPTION_0E. getPacket
 * writes both forms from the same final fields in one order, so the format strings, decode offsets
 * and field indexes must change together.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_G_RebateEx implements ITangoResult {

    /**
     * Leading marker written only into the serial form; the FTP record has no D.
     */
    private final String D = "D";
    private final String Typ_zadania = "G";          //String(1)
    /**
     * Subtype #01 separates this record from the plain #00 rebate packet. That packet uses the
     * same first four values at the same widths.
     */
    private final String Podtyp_zadania = "#01";       //String(3)

    public final int Nr_rabatu_narzutu;                    //Numeric(2,0)
    public final int Typ_rabatu;                           //Numeric(2,0)
    public final double Wartosc_rabatu;                    //Numeric(10,0)
    public final String Nazwa_rabatu;                      //String(40)

    //<editor-fold defaultstate="collapsed" desc="Zmienne: Rozszerzone parametry rabatu/narzutu na towar">
    public final BitSet Przypisanie_rabatu;                //HexString(2)
    /**
     * Dates are stored as given, without parsing or checking. An empty date is padded by %8s to
     * eight spaces on the serial line and trims back to an empty string when decoded.
     */
    public final String Data_poczatku_waznosci_rabatu;     //CCYYMMDD [String(8)]       
    public final String Data_konca_waznosci_rabatu;        //CCYYMMDD [String(8)]  
    /**
     * Days and hours are also bit masks, written into hex slots four and eight characters wide on
     * the serial line.
     */
    public final BitSet Dni_obowiazywania_rabatu;          //HexString(4)  
    public final BitSet Godziny_obowiazywania_rabatu;      //HexString(8)                   
    public final double Ilosc_Grupy;                       //Numeric(10,0)            
    public final double Ilosc_Gratis;                      //Numeric(10,0) 
    public final double Kwota_Progowa;                     //Numeric(10,0) 
    public final int Procent_Rabatu;                       //Numeric(4,0) i < 10000 
    public final int Maks_Procent_Rabatu;                  //Numeric(4,0) i < 10000

    /**
     * The eight threshold amounts pair by number with the eight percentages below. Both groups are
     * written and read in the order 1 to 8.
     */
    public final double Kwota_Progowa_1;                   //Numeric(10,0)
    public final double Kwota_Progowa_2;                   //Numeric(10,0)
    public final double Kwota_Progowa_3;                   //Numeric(10,0)
    public final double Kwota_Progowa_4;                   //Numeric(10,0)
    public final double Kwota_Progowa_5;                   //Numeric(10,0)
    public final double Kwota_Progowa_6;                   //Numeric(10,0)
    public final double Kwota_Progowa_7;                   //Numeric(10,0)
    public final double Kwota_Progowa_8;                   //Numeric(10,0)

    public final int Procent_Rabatu_do_kwoty_progowej_1;   //Numeric(4,0) i < 10000 
    public final int Procent_Rabatu_do_kwoty_progowej_2;   //Numeric(4,0) i < 10000
    public final int Procent_Rabatu_do_kwoty_progowej_3;   //Numeric(4,0) i < 10000
    public final int Procent_Rabatu_do_kwoty_progowej_4;   //Numeric(4,0) i < 10000
    public final int Procent_Rabatu_do_kwoty_progowej_5;   //Numeric(4,0) i < 10000
    public final int Procent_Rabatu_do_kwoty_progowej_6;   //Numeric(4,0) i < 10000
    public final int Procent_Rabatu_do_kwoty_progowej_7;   //Numeric(4,0) i < 10000
    public final int Procent_Rabatu_do_kwoty_progowej_8;   //Numeric(4,0) i < 10000
    //</editor-fold>

    private final boolean isLastPacket = true;
    /**
     * Required length of the whole serial packet. With every value at its width the body is
     * 5+2+2+10+40 = 59, plus 2+8+8+4+8 for 89, plus 3×10+2×4 for 127, plus 8×10+8×4 for 239
     * characters.
     */
    private final int packetLenght = 245;

    /**
     * Takes all thirty values in declaration order and assigns them, the BitSets by reference. It
     * then encodes a serial packet so that values not fitting their slots are rejected before the
     * object is used.
     */
    public TDType_G_RebateEx(int nrRabatuNarzutu, int typRabatu, double wartoscRabatu, String nazwaRabatu,
            BitSet przypisanieRabatu, String dataPoczatkuWaznosciRabatu, String dataKoncaWaznosciRabatu,
            BitSet dniObowiazywaniaRabatu, BitSet godzinyObowiazywaniaRabatu, double iloscGrupy, double iloscGratis,
            double kwotaProgowa, int procentRabatu, int maksProcentRabatu, double kwotaProgowa1, double kwotaProgowa2,
            double kwotaProgowa3, double kwotaProgowa4, double kwotaProgowa5, double kwotaProgowa6, double kwotaProgowa7,
            double kwotaProgowa8, int procentRabatuDoKwotyProgowej1, int procentRabatuDoKwotyProgowej2,
            int procentRabatuDoKwotyProgowej3, int procentRabatuDoKwotyProgowej4, int procentRabatuDoKwotyProgowej5,
            int procentRabatuDoKwotyProgowej6, int procentRabatuDoKwotyProgowej7, int procentRabatuDoKwotyProgowej8) throws ETangoDataProcessException {

        this.Nr_rabatu_narzutu = nrRabatuNarzutu;
        this.Typ_rabatu = typRabatu;
        this.Wartosc_rabatu = wartoscRabatu;
        this.Nazwa_rabatu = nazwaRabatu;
        this.Przypisanie_rabatu = przypisanieRabatu;
        this.Data_poczatku_waznosci_rabatu = dataPoczatkuWaznosciRabatu;
        this.Data_konca_waznosci_rabatu = dataKoncaWaznosciRabatu;
        this.Dni_obowiazywania_rabatu = dniObowiazywaniaRabatu;
        this.Godziny_obowiazywania_rabatu = godzinyObowiazywaniaRabatu;
        this.Ilosc_Grupy = iloscGrupy;
        this.Ilosc_Gratis = iloscGratis;
        this.Kwota_Progowa = kwotaProgowa;
        this.Procent_Rabatu = procentRabatu;
        this.Maks_Procent_Rabatu = maksProcentRabatu;
        this.Kwota_Progowa_1 = kwotaProgowa1;
        this.Kwota_Progowa_2 = kwotaProgowa2;
        this.Kwota_Progowa_3 = kwotaProgowa3;
        this.Kwota_Progowa_4 = kwotaProgowa4;
        this.Kwota_Progowa_5 = kwotaProgowa5;
        this.Kwota_Progowa_6 = kwotaProgowa6;
        this.Kwota_Progowa_7 = kwotaProgowa7;
        this.Kwota_Progowa_8 = kwotaProgowa8;
        this.Procent_Rabatu_do_kwoty_progowej_1 = procentRabatuDoKwotyProgowej1;
        this.Procent_Rabatu_do_kwoty_progowej_2 = procentRabatuDoKwotyProgowej2;
        this.Procent_Rabatu_do_kwoty_progowej_3 = procentRabatuDoKwotyProgowej3;
        this.Procent_Rabatu_do_kwoty_progowej_4 = procentRabatuDoKwotyProgowej4;
        this.Procent_Rabatu_do_kwoty_progowej_5 = procentRabatuDoKwotyProgowej5;
        this.Procent_Rabatu_do_kwoty_progowej_6 = procentRabatuDoKwotyProgowej6;
        this.Procent_Rabatu_do_kwoty_progowej_7 = procentRabatuDoKwotyProgowej7;
        this.Procent_Rabatu_do_kwoty_progowej_8 = procentRabatuDoKwotyProgowej8;

        // A slot overflow lengthens the body past 239 characters and so changes the length
        // compared with 245. Examples are a percentage of 12345 in a %4d slot, a name over 40
        // characters, or hex text wider than its slot.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Chooses a decoding by the packet's medium type. Each branch assigns every final field
     * exactly once, as Java requires before the constructor can finish normally.
     */
    public TDType_G_RebateEx(TTangoPacket packet) throws ETangoDataProcessException {
        
        String packetAsString = packet.getPacketAsString();

        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {

                // Offsets 6 to 60 are the same as in the plain rebate packet, so the first four
                // values decode the same way there.
                this.Nr_rabatu_narzutu = Integer.parseInt(packetAsString.substring(6, 8).trim());  //Numeric(2,0)
                this.Typ_rabatu = Integer.parseInt(packetAsString.substring(8, 10).trim());   //Numeric(2,0)
                this.Wartosc_rabatu = TTangoTools.parseDouble(packetAsString.substring(10, 20).trim(), 0.0); //Double(10,0)
                this.Nazwa_rabatu = packetAsString.substring(20, 60).trim();    //String(40)

                //<editor-fold defaultstate="collapsed" desc="decode: Rozszerzone parametry rabatu/narzutu na towar">
                this.Przypisanie_rabatu = TTangoTools.hexToBitSet(packetAsString.substring(60, 62).trim());               //HexString(2)
                this.Data_poczatku_waznosci_rabatu = packetAsString.substring(62, 70).trim();                             //CCYYMMDD [String(8)] 
                this.Data_konca_waznosci_rabatu = packetAsString.substring(70, 78).trim();                                //CCYYMMDD [String(8)]
                this.Dni_obowiazywania_rabatu = TTangoTools.hexToBitSet(packetAsString.substring(78, 82).trim());          //HexString(4)  
                this.Godziny_obowiazywania_rabatu = TTangoTools.hexToBitSet(packetAsString.substring(82, 90).trim());      //HexString(8)                   
                // Amounts come from right-aligned %10.0f slots, so after a round trip they are
                // whole numbers. For example, 99.5 is written as "       100" and reads back as
                // 100.
                this.Ilosc_Grupy = TTangoTools.parseDouble(packetAsString.substring(90, 100).trim(), 0.0);                 //Numeric(10,0)            
                this.Ilosc_Gratis = TTangoTools.parseDouble(packetAsString.substring(100, 110).trim(), 0.0);              //Numeric(10,0) 
                this.Kwota_Progowa = TTangoTools.parseDouble(packetAsString.substring(110, 120).trim(), 0.0);             //Numeric(10,0) 
                // Percent slots are four characters wide: 50 arrives as "  50" and trim leaves
                // "50", since Integer.parseInt would reject the spaces.
                this.Procent_Rabatu = Integer.parseInt(packetAsString.substring(120, 124).trim());                          //Numeric(4,0) i < 10000 
                this.Maks_Procent_Rabatu = Integer.parseInt(packetAsString.substring(124, 128).trim());                     //Numeric(4,0) i < 10000

                // The thresholds take ten characters each from 128 to 208, and their percentages
                // take four each from 208 to 240.
                this.Kwota_Progowa_1 = TTangoTools.parseDouble(packetAsString.substring(128, 138).trim(), 0.0);           //Numeric(10,0)
                this.Kwota_Progowa_2 = TTangoTools.parseDouble(packetAsString.substring(138, 148).trim(), 0.0);           //Numeric(10,0)
                this.Kwota_Progowa_3 = TTangoTools.parseDouble(packetAsString.substring(148, 158).trim(), 0.0);           //Numeric(10,0)
                this.Kwota_Progowa_4 = TTangoTools.parseDouble(packetAsString.substring(158, 168).trim(), 0.0);           //Numeric(10,0)
                this.Kwota_Progowa_5 = TTangoTools.parseDouble(packetAsString.substring(168, 178).trim(), 0.0);           //Numeric(10,0)
                this.Kwota_Progowa_6 = TTangoTools.parseDouble(packetAsString.substring(178, 188).trim(), 0.0);           //Numeric(10,0)
                this.Kwota_Progowa_7 = TTangoTools.parseDouble(packetAsString.substring(188, 198).trim(), 0.0);           //Numeric(10,0)
                this.Kwota_Progowa_8 = TTangoTools.parseDouble(packetAsString.substring(198, 208).trim(), 0.0);           //Numeric(10,0)
                this.Procent_Rabatu_do_kwoty_progowej_1 = Integer.parseInt(packetAsString.substring(208, 212).trim());      //Numeric(4,0) i < 10000 
                this.Procent_Rabatu_do_kwoty_progowej_2 = Integer.parseInt(packetAsString.substring(212, 216).trim());      //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_3 = Integer.parseInt(packetAsString.substring(216, 220).trim());      //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_4 = Integer.parseInt(packetAsString.substring(220, 224).trim());      //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_5 = Integer.parseInt(packetAsString.substring(224, 228).trim());      //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_6 = Integer.parseInt(packetAsString.substring(228, 232).trim());      //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_7 = Integer.parseInt(packetAsString.substring(232, 236).trim());      //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_8 = Integer.parseInt(packetAsString.substring(236, 240).trim());      //Numeric(4,0) i < 10000
                //</editor-fold>

                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {

                // split keeps the empty strings between adjacent semicolons, so an empty date
                // leaves later indexes in place. Only trailing empties are dropped, and the last
                // written field comes from %d, which never writes empty text.
                String[] fields = packetAsString.split(";");

                // Field 0 is the G#01 tag and is skipped; fields 1 to 30 follow the order of the
                // FTP format string in getPacket.
                this.Nr_rabatu_narzutu = Integer.parseInt(fields[1].trim());  //Numeric(2,0)
                this.Typ_rabatu = Integer.parseInt(fields[2].trim());   //Numeric(2,0)
                this.Wartosc_rabatu = TTangoTools.parseDouble(fields[3].trim(), 0.0); //Double(10,0)
                this.Nazwa_rabatu = fields[4].trim();    //String(40)
                // This branch has no length check, so values wider than the serial slots are
                // accepted here.
                this.Przypisanie_rabatu = TTangoTools.hexToBitSet(fields[5].trim());  //HexString(2)
                this.Data_poczatku_waznosci_rabatu = fields[6].trim();  //CCYYMMDD [String(8)] 
                this.Data_konca_waznosci_rabatu = fields[7].trim();  //CCYYMMDD [String(8)]
                this.Dni_obowiazywania_rabatu = TTangoTools.hexToBitSet(fields[8].trim()); //HexString(4)  
                this.Godziny_obowiazywania_rabatu = TTangoTools.hexToBitSet(fields[9].trim()); //HexString(8)                   
                this.Ilosc_Grupy = TTangoTools.parseDouble(fields[10].trim(), 0.0); //Numeric(10,0)            
                this.Ilosc_Gratis = TTangoTools.parseDouble(fields[11].trim(), 0.0); //Numeric(10,0) 
                this.Kwota_Progowa = TTangoTools.parseDouble(fields[12].trim(), 0.0); //Numeric(10,0) 
                this.Procent_Rabatu = Integer.parseInt(fields[13].trim());  //Numeric(4,0) i < 10000 
                this.Maks_Procent_Rabatu = Integer.parseInt(fields[14].trim());  //Numeric(4,0) i < 10000

                // Thresholds sit at indexes 15 to 22 and their percentages at 23 to 30, so
                // threshold n pairs with index n+22 and its percentage with n+8 beyond that.
                this.Kwota_Progowa_1 = TTangoTools.parseDouble(fields[15].trim(), 0.0); //Numeric(10,0)
                this.Kwota_Progowa_2 = TTangoTools.parseDouble(fields[16].trim(), 0.0); //Numeric(10,0)
                this.Kwota_Progowa_3 = TTangoTools.parseDouble(fields[17].trim(), 0.0); //Numeric(10,0)
                this.Kwota_Progowa_4 = TTangoTools.parseDouble(fields[18].trim(), 0.0); //Numeric(10,0)
                this.Kwota_Progowa_5 = TTangoTools.parseDouble(fields[19].trim(), 0.0); //Numeric(10,0)
                this.Kwota_Progowa_6 = TTangoTools.parseDouble(fields[20].trim(), 0.0); //Numeric(10,0)
                this.Kwota_Progowa_7 = TTangoTools.parseDouble(fields[21].trim(), 0.0); //Numeric(10,0)
                this.Kwota_Progowa_8 = TTangoTools.parseDouble(fields[22].trim(), 0.0); //Numeric(10,0)
                this.Procent_Rabatu_do_kwoty_progowej_1 = Integer.parseInt(fields[23].trim());  //Numeric(4,0) i < 10000 
                this.Procent_Rabatu_do_kwoty_progowej_2 = Integer.parseInt(fields[24].trim());  //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_3 = Integer.parseInt(fields[25].trim());  //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_4 = Integer.parseInt(fields[26].trim());  //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_5 = Integer.parseInt(fields[27].trim());  //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_6 = Integer.parseInt(fields[28].trim());  //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_7 = Integer.parseInt(fields[29].trim());  //Numeric(4,0) i < 10000
                this.Procent_Rabatu_do_kwoty_progowej_8 = Integer.parseInt(fields[30].trim());  //Numeric(4,0) i < 10000
            } else {
                // Only SERIAL_PORT and FTP_MANAGER packets are decoded.
                throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
            }
        } catch (Exception ex) {
            // A NumberFormatException from a bad number, or an index exception from a string or
            // record that is too short, is reported as EXCEPTION_0E.
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        }
    }

    /**
     * Builds either wire form from the current fields. The FTP form has no widths or D marker:
     * Procent_Rabatu 50 is written as "50;". The serial form is also what the constructors use to
     * check lengths.
     */
    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE mediumType) {

        // Serial slots right-align numbers, hex text and dates and left-align the name in 40
        // characters. %10.0f rounds doubles half up to whole numbers, so 2.5 gives "         3".
        if (mediumType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {

            //<editor-fold defaultstate="collapsed" desc="code">
            String packetString = String.format("%s%s%s%02d%02d%10.0f%-40s%2s%8s%8s%4s%8s%10.0f%10.0f%10.0f%4d%4d%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%4d%4d%4d%4d%4d%4d%4d%4d",
                    D, Typ_zadania, Podtyp_zadania, Nr_rabatu_narzutu, Typ_rabatu, Wartosc_rabatu, Nazwa_rabatu,
                    TTangoTools.bitSetToHex(Przypisanie_rabatu), Data_poczatku_waznosci_rabatu, Data_konca_waznosci_rabatu,
                    TTangoTools.bitSetToHex(Dni_obowiazywania_rabatu), TTangoTools.bitSetToHex(Godziny_obowiazywania_rabatu),
                    Ilosc_Grupy, Ilosc_Gratis, Kwota_Progowa, Procent_Rabatu, Maks_Procent_Rabatu,
                    Kwota_Progowa_1, Kwota_Progowa_2, Kwota_Progowa_3, Kwota_Progowa_4, Kwota_Progowa_5, Kwota_Progowa_6, Kwota_Progowa_7, Kwota_Progowa_8,
                    Procent_Rabatu_do_kwoty_progowej_1, Procent_Rabatu_do_kwoty_progowej_2, Procent_Rabatu_do_kwoty_progowej_3, Procent_Rabatu_do_kwoty_progowej_4,
                    Procent_Rabatu_do_kwoty_progowej_5, Procent_Rabatu_do_kwoty_progowej_6, Procent_Rabatu_do_kwoty_progowej_7, Procent_Rabatu_do_kwoty_progowej_8);
//</editor-fold>
            return new TTangoPacket(TTangoTools.createPacket(packetString, true));

        } else if (mediumType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {

            //<editor-fold defaultstate="collapsed" desc="code">
            String packetString = String.format("%s%s;%d;%d;%.0f;%s;%s;%s;%s;%s;%s;%.0f;%.0f;%.0f;%d;%d;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%d;%d;%d;%d;%d;%d;%d;%d;",
                    Typ_zadania, Podtyp_zadania, Nr_rabatu_narzutu, Typ_rabatu, Wartosc_rabatu, Nazwa_rabatu,
                    TTangoTools.bitSetToHex(Przypisanie_rabatu), Data_poczatku_waznosci_rabatu, Data_konca_waznosci_rabatu,
                    TTangoTools.bitSetToHex(Dni_obowiazywania_rabatu), TTangoTools.bitSetToHex(Godziny_obowiazywania_rabatu),
                    Ilosc_Grupy, Ilosc_Gratis, Kwota_Progowa, Procent_Rabatu, Maks_Procent_Rabatu,
                    Kwota_Progowa_1, Kwota_Progowa_2, Kwota_Progowa_3, Kwota_Progowa_4, Kwota_Progowa_5, Kwota_Progowa_6, Kwota_Progowa_7, Kwota_Progowa_8,
                    Procent_Rabatu_do_kwoty_progowej_1, Procent_Rabatu_do_kwoty_progowej_2, Procent_Rabatu_do_kwoty_progowej_3, Procent_Rabatu_do_kwoty_progowej_4,
                    Procent_Rabatu_do_kwoty_progowej_5, Procent_Rabatu_do_kwoty_progowej_6, Procent_Rabatu_do_kwoty_progowej_7, Procent_Rabatu_do_kwoty_progowej_8);
//</editor-fold>
            return new TTangoPacket(packetString, true);

        }

        // Any other medium gets an empty packet instead of an exception.
        return new TTangoPacket();
    }

    /**
     * Returns the constant true, so every instance answers as a single, final packet.
     */
    @Override
    public boolean isLastPacket() {
        return isLastPacket;
    }

}
