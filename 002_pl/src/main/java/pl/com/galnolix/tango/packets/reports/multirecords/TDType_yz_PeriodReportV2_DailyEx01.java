package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/** 
 * Pakiet Dobowy raport okresowy z sumami PTU
 * 
 * Zawiera sumy z poszczególnych PTU, liczniki i skrót z danych z kopii elektronicznej.
 */
public class TDType_yz_PeriodReportV2_DailyEx01 implements ITangoResult {
	private final String D = "D";                 	  //Pakiet danych
	private final String Typ_zadania;                 //Typ zadania
	/**
	 * Unlike DailyEx00, this subtype carries the extra 40-character field, so the two classes are
	 * not interchangeable even though their other fields match.
	 */
	private final String Podtyp_zadania = "#01";      // zawsze "#01"
	public final int Typ_pakietu = 1;               //1
	public final String Data_zapisu;   //Data wykonania raportu (YYMMDD)
	public final String Atrybut;               	    //Atrybut
	public final double Numer_raportu;           //Numer kolejny raportu
	public final double Suma_sprzedazy;         //Suma sprzedaży
	/**
	 * Written with %70s, so it is right-aligned and space-padded to 70 characters. A longer value
	 * widens the packet and the constructor throws.
	 */
	public final String Sumy_sprzedazy_w_stawkach; //SUMY_A_G
	public final double Suma_podatku;            //podatek
	public final int Liczba_paragonow;           //liczba paragonów
	public final int Liczba_wydrukow;            //liczba wydruków
	/**
	 * Written with %1d, so only 0 to 9 keeps the packet at its fixed length.
	 */
	public final int Zerowanie_RAM;              //liczba zerowań RAM
	public final double Numer_paragonu;          //Numer paragonu
	public final double Numer_wydruku;           //Numer wydruku
	public final double Ilosc_paragonow_anulowanych;    //Ilość paragonów anulowanych
	public final double Wartosc_paragonow_anulowanych;  //Suma paragonów anulowanych
	public final double Calkowita_suma_PTU_A;   //Całkowita suma PTU A
	public final double Calkowita_suma_PTU_B;   //Całkowita suma PTU B
	public final double Calkowita_suma_PTU_C;   //Całkowita suma PTU C
	public final double Calkowita_suma_PTU_D;   //Całkowita suma PTU D
	public final double Calkowita_suma_PTU_E;   //Całkowita suma PTU E
	public final double Calkowita_suma_PTU_F;   //Całkowita suma PTU F
	public final double Calkowita_suma_PTU_G;   //Całkowita suma PTU G
	public final double Calkowita_suma_PTU;     //Całkowita suma PTU
	public final double Calkowita_suma_sprzedazy_BRUTTO; //Całkowita suma sprzedaży brutto
	/**
	 * Written with %3s. A shorter name is left-padded with spaces and a longer one breaks the
	 * length check.
	 */
	public final String Nazwa_waluty;               	 //Nazwa waluty (3 znaki)
    /**
     * Written with %40s and appended last. It accounts for the 40 characters by which packetLenght
     * exceeds DailyEx00 (393 vs 353).
     */
    public final String Skrót_z_danych_z_kopii_elektronicznej; //Skrót z danych z kopii elektronicznej (40 znaków)
	
	private final boolean isLastPacket = false;       //Czy pakiet jest ostatni
	/**
	 * The formatted body without Typ_zadania is 386 characters: the 346 of DailyEx00 plus 40. The
	 * remaining 7 come from Typ_zadania and from what createPacket adds, as in the other packet
	 * classes.
	 */
	private final int packetLenght = 393;             //Długość pakietu na drukarkę
	

	/**
	 * Utworzenie obiektu wynikowego dla przekazanego pakietu
	 * @param typZadania
	 * @param dataZapisu
	 * @param atrybut
	 * @param numeraRaportu
	 * @param sumaSprzedazy
	 * @param sumySprzedazyWStawkach
	 * @param sumaPodatku
	 * @param liczbaParagonow
	 * @param liczbaWydrukow	
	 * @param zerowanieRam
	 * @param numerParagonu
	 * @param numerWydruku
	 * @param iloscParagonowAnulowanych
	 * @param wartoscParagonowAnulowanych
	 * @param calkowitaSumaPtuA
	 * @param calkowitaSumaPtuB
	 * @param calkowitaSumaPtuC
	 * @param calkowitaSumaPtuD
	 * @param calkowitaSumaPtuE
	 * @param calkowitaSumaPtuF
	 * @param calkowitaSumaPtuG
	 * @param calkowitaSumaPtu
	 * @param calkowitaSumaSprzedazyBrutto
	 * @param nazwaWaluty
	 * @param skrótZDanychZKopiiElektronicznej
	 * 
	 * @throws ETangoDataProcessException - gdy długość pakietu jest niepoprawna (EXCEPTION_TYPE.EXCEPTION_0E)
	 */
	public TDType_yz_PeriodReportV2_DailyEx01(final String typZadania, final String dataZapisu, final String atrybut, final double numeraRaportu,
            final double sumaSprzedazy, final String sumySprzedazyWStawkach, final double sumaPodatku, final int liczbaParagonow,
            final int liczbaWydrukow, final int zerowanieRam, final double numerParagonu, final double numerWydruku, final double iloscParagonowAnulowanych,
            final double wartoscParagonowAnulowanych, final double calkowitaSumaPtuA, final double calkowitaSumaPtuB, final double calkowitaSumaPtuC,
            final double calkowitaSumaPtuD, final double calkowitaSumaPtuE, final double calkowitaSumaPtuF, final double calkowitaSumaPtuG,
            final double calkowitaSumaPtu, final double calkowitaSumaSprzedazyBrutto, final String nazwaWaluty, final String skrótZDanychZKopiiElektronicznej) throws ETangoDataProcessException {
        super();
        Typ_zadania = typZadania;
        Data_zapisu = dataZapisu;
        Atrybut = atrybut;
        Numer_raportu = numeraRaportu;
        Suma_sprzedazy = sumaSprzedazy;
        Sumy_sprzedazy_w_stawkach = sumySprzedazyWStawkach;
        Suma_podatku = sumaPodatku;
        Liczba_paragonow = liczbaParagonow;
        Liczba_wydrukow = liczbaWydrukow;
        Zerowanie_RAM = zerowanieRam;
        Numer_paragonu = numerParagonu;
        Numer_wydruku = numerWydruku;
        Ilosc_paragonow_anulowanych = iloscParagonowAnulowanych;
        Wartosc_paragonow_anulowanych = wartoscParagonowAnulowanych;
        Calkowita_suma_PTU_A = calkowitaSumaPtuA;
        Calkowita_suma_PTU_B = calkowitaSumaPtuB;
        Calkowita_suma_PTU_C = calkowitaSumaPtuC;
        Calkowita_suma_PTU_D = calkowitaSumaPtuD;
        Calkowita_suma_PTU_E = calkowitaSumaPtuE;
        Calkowita_suma_PTU_F = calkowitaSumaPtuF;
        Calkowita_suma_PTU_G = calkowitaSumaPtuG;
        Calkowita_suma_PTU = calkowitaSumaPtu;
        Calkowita_suma_sprzedazy_BRUTTO = calkowitaSumaSprzedazyBrutto;
        Nazwa_waluty = nazwaWaluty;
        Skrót_z_danych_z_kopii_elektronicznej = skrótZDanychZKopiiElektronicznej;
		
        // The serial packet is built once here only to check its length, so an oversized field
        // fails at construction. The FTP form is never checked.
        if(getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    	}
	}

	@Override
	public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE tangoType) {
		TTangoPacket packet = null;
		
		  if(tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				// Widths are minimums. A number needing more than its width after rounding, or a
				// string longer than its width, widens the packet and fails the length check.
				String localPacket = String.format(
				"%s%s%s%1d%6s%1s%10.0f%10.0f%70s%10.0f%5d%5d%1d%10.0f%10.0f%10.0f%10.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%3s%40s",
					D, Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Atrybut, Numer_raportu, Suma_sprzedazy, Sumy_sprzedazy_w_stawkach,
					Suma_podatku, Liczba_paragonow, Liczba_wydrukow, Zerowanie_RAM, Numer_paragonu, Numer_wydruku, Ilosc_paragonow_anulowanych,
					Wartosc_paragonow_anulowanych, Calkowita_suma_PTU_A, Calkowita_suma_PTU_B, Calkowita_suma_PTU_C, Calkowita_suma_PTU_D,
					Calkowita_suma_PTU_E, Calkowita_suma_PTU_F, Calkowita_suma_PTU_G, Calkowita_suma_PTU, Calkowita_suma_sprzedazy_BRUTTO, 
					Nazwa_waluty, Skrót_z_danych_z_kopii_elektronicznej);

	    		// The length checked in the constructor is taken after createPacket, so any
	    		// framing it adds is part of the 393.
	    		packet = new TTangoPacket(TTangoTools.createPacket(localPacket, false));
		  }
		  else if(tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			  // The FTP form has no leading "D" and no fixed widths. Typ_zadania and
			  // Podtyp_zadania are joined without a separator, and the hash is the last
			  // ";"-terminated field.
			  String localPacket = String.format(
			  "%s%s;%d;%s;%s;%.0f;%.0f;%s;%.0f;%d;%d;%d;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%s;%s;",
				  Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Atrybut, Numer_raportu, Suma_sprzedazy, Sumy_sprzedazy_w_stawkach, 
				  Suma_podatku, Liczba_paragonow, Liczba_wydrukow, Zerowanie_RAM, Numer_paragonu, Numer_wydruku, Ilosc_paragonow_anulowanych,
				  Wartosc_paragonow_anulowanych, Calkowita_suma_PTU_A, Calkowita_suma_PTU_B, Calkowita_suma_PTU_C, Calkowita_suma_PTU_D, 
				  Calkowita_suma_PTU_E, Calkowita_suma_PTU_F, Calkowita_suma_PTU_G, Calkowita_suma_PTU, Calkowita_suma_sprzedazy_BRUTTO,
				  Nazwa_waluty, Skrót_z_danych_z_kopii_elektronicznej);
			    		    		         
			  packet = new TTangoPacket(localPacket, false);

		  }
		  else {
			  // Any other transport gets an empty packet instead of null.
			  packet = new TTangoPacket();
		  }

  	  	  return packet;
	}

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}

}
