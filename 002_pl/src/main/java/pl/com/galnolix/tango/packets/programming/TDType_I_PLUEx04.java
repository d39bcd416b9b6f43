package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Towar PLU jak TDType_I_PLUEx03, z opisem towaru (format typu I, podtyp #04).
 */
public class TDType_I_PLUEx04 implements ITangoResult {

    private final String D = "D";
    private final String Typ_zadania = "I";
    private final String Podtyp_zadania = "#04";
    /** 6-6. 1 znak: akcja na towarze */
    public final int Akcja;
    /** 7-24. 18 znaków: kod towaru */
    public final String Kod_towaru;
    /** 25-42. 18 znaków: nazwa towaru */
    public final String Nazwa;
    /** 43-52. 10 cyfr: cena */
    public final double Cena;
    /** 53-53. 1 znak: stawka PTU */
    public final String Stawka_PTU;
    /** 54-54. 1 cyfra: precyzja ilości */
    public final int Precyzja;
    /** 55-59. 5 znaków: flagi towaru */
    public final String Flagi;
    /** 60-61. 2 cyfry: dział */
    public final int Dzial;
    /** 62-63. 2 cyfry: HALO */
    public final int HALO;
    /** 64-81. 18 znaków: kod towaru w tandemie */
    public final String Tandem;
    /** 82-83. 2 cyfry: indeks jednostki miary (TDType_I_QuantityUnits) */
    public final int Jednostka_miar;
    /** 84-86. 3 cyfry: kod klawisza */
    public final int Kod_klawisza;
    /** 87-90. 4 cyfry: pozycja towaru */
    public final int Pozycja_towaru;
    /** 91-100. 10 cyfr: ilość na magazynie */
    public final double Ilosc_na_magazynie;
    /** 101-103. 3 cyfry: rabat domyślny w procentach */
    public final int Rabat_domyslny;
    /** 104-143. 40 znaków: opis towaru */
    public final String Opis_towaru;

    private final boolean isLastPacket;
    /** Serial length: 6 characters added by createPacket plus the formatted characters. */
    private final int packetLenght = 149;

    public TDType_I_PLUEx04(TTangoPacket packet) throws ETangoDataProcessException {
        String data = packet.getPacketAsString();
        try {
            if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
                Akcja = Integer.parseInt(data.substring(6, 7).trim());
                Kod_towaru = data.substring(7, 25).trim();
                Nazwa = data.substring(25, 43).trim();
                Cena = TTangoTools.parseDouble(data.substring(43, 53).trim(), 0);
                Stawka_PTU = data.substring(53, 54).trim();
                Precyzja = Integer.parseInt(data.substring(54, 55).trim());
                Flagi = data.substring(55, 60).trim();
                Dzial = Integer.parseInt(data.substring(60, 62).trim());
                HALO = Integer.parseInt(data.substring(62, 64).trim());
                Tandem = data.substring(64, 82).trim();
                Jednostka_miar = Integer.parseInt(data.substring(82, 84).trim());
                Kod_klawisza = Integer.parseInt(data.substring(84, 87).trim());
                Pozycja_towaru = Integer.parseInt(data.substring(87, 91).trim());
                Ilosc_na_magazynie = TTangoTools.parseDouble(data.substring(91, 101).trim(), 0);
                Rabat_domyslny = Integer.parseInt(data.substring(101, 104).trim());
                Opis_towaru = data.substring(104, 144).trim();
                this.isLastPacket = packet.isLastPacket();

                if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
                    throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
                }
            } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
                String[] fields = data.split(";", -1);
                Akcja = Integer.parseInt(fields[1].trim());
                Kod_towaru = fields[2].trim();
                Nazwa = fields[3].trim();
                Cena = TTangoTools.parseDouble(fields[4].trim(), 0);
                Stawka_PTU = fields[5].trim();
                Precyzja = Integer.parseInt(fields[6].trim());
                Flagi = fields[7].trim();
                Dzial = Integer.parseInt(fields[8].trim());
                HALO = Integer.parseInt(fields[9].trim());
                Tandem = fields[10].trim();
                Jednostka_miar = Integer.parseInt(fields[11].trim());
                Kod_klawisza = Integer.parseInt(fields[12].trim());
                Pozycja_towaru = Integer.parseInt(fields[13].trim());
                Ilosc_na_magazynie = TTangoTools.parseDouble(fields[14].trim(), 0);
                Rabat_domyslny = Integer.parseInt(fields[15].trim());
                Opis_towaru = fields[16].trim();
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
            String s = String.format("%s%s%s%1d%18s%-18s%10.0f%-1s%1d%5s%2d%2d%18s%2d%3d%4d%10.0f%3d%-40s",
                    D, Typ_zadania, Podtyp_zadania, Akcja, Kod_towaru, Nazwa, Cena, Stawka_PTU, Precyzja, Flagi, Dzial, HALO, Tandem, Jednostka_miar, Kod_klawisza, Pozycja_towaru, Ilosc_na_magazynie, Rabat_domyslny, Opis_towaru);
            return new TTangoPacket(TTangoTools.createPacket(s, this.isLastPacket));
        } else if (tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            String s = String.format("%s%s;%d;%s;%s;%.0f;%s;%d;%s;%d;%d;%s;%d;%d;%d;%.0f;%d;%s;",
                    D, Podtyp_zadania, Akcja, Kod_towaru, Nazwa, Cena, Stawka_PTU, Precyzja, Flagi, Dzial, HALO, Tandem, Jednostka_miar, Kod_klawisza, Pozycja_towaru, Ilosc_na_magazynie, Rabat_domyslny, Opis_towaru);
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
