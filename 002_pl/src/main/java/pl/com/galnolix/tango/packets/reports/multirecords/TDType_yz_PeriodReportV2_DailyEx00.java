package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/** 
 * Pakiet Dobowy raport okresowy z sumami PTU
 * 
 * Zawiera sumy z poszczególnych PTU i liczniki.
 */
public class TDType_yz_PeriodReportV2_DailyEx00 implements ITangoResult {
	/**
	 * Every serial field is fixed-width, so the order and widths of these fields must match the
	 * format string in getPacket exactly.
	 */
	private final String D = "D";                 	  //Pakiet danych
	private final String Typ_zadania;                 //Typ zadania
	private final String Podtyp_zadania = "#00";      // zawsze "#00"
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
	 * Written with %1d, so only 0 to 9 keeps the packet at its fixed length. A value of 10 or more
	 * adds a character and the constructor throws.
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
	
	private final boolean isLastPacket = false;       //Czy pakiet jest ostatni
	/**
	 * The formatted body without Typ_zadania is 346 characters: 12 header, 20 for two sums, 70 for
	 * the rate sums, 10+5+5+1 counters, 4x10 numbers and 9x20 totals, 3 currency. The remaining 7
	 * of 353 come from Typ_zadania and from what createPacket adds.
	 */
	private final int packetLenght = 353;             //Długość pakietu na drukarkę
	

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
	 * 
	 * @throws ETangoDataProcessException - gdy długość pakietu jest niepoprawna (EXCEPTION_TYPE.EXCEPTION_0E)
	 */
	public TDType_yz_PeriodReportV2_DailyEx00(final String typZadania, final String dataZapisu, final String atrybut, final double numeraRaportu,
            final double sumaSprzedazy, final String sumySprzedazyWStawkach, final double sumaPodatku, final int liczbaParagonow,
            final int liczbaWydrukow, final int zerowanieRam, final double numerParagonu, final double numerWydruku, final double iloscParagonowAnulowanych,
            final double wartoscParagonowAnulowanych, final double calkowitaSumaPtuA, final double calkowitaSumaPtuB, final double calkowitaSumaPtuC,
            final double calkowitaSumaPtuD, final double calkowitaSumaPtuE, final double calkowitaSumaPtuF, final double calkowitaSumaPtuG,
            final double calkowitaSumaPtu, final double calkowitaSumaSprzedazyBrutto, final String nazwaWaluty) throws ETangoDataProcessException {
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
		
        // The serial packet is built once here only to check its length, so a field that overflows
        // its width fails at construction rather than at send time. The FTP form is never checked.
        if(getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    	}
	}

	@Override
	public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE tangoType) {
		TTangoPacket packet = null;
		
		  if(tangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
				// Widths are minimums, not limits. %10.0f rounds to whole units and counts a minus
				// sign, so a value needing more than 10 characters, e.g. 12345678901, widens the
				// packet instead of being cut.
				String localPacket = String.format(
				"%s%s%s%1d%6s%1s%10.0f%10.0f%70s%10.0f%5d%5d%1d%10.0f%10.0f%10.0f%10.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%3s",
					D, Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Atrybut, Numer_raportu, Suma_sprzedazy, Sumy_sprzedazy_w_stawkach,
					Suma_podatku, Liczba_paragonow, Liczba_wydrukow, Zerowanie_RAM, Numer_paragonu, Numer_wydruku, Ilosc_paragonow_anulowanych,
					Wartosc_paragonow_anulowanych, Calkowita_suma_PTU_A, Calkowita_suma_PTU_B, Calkowita_suma_PTU_C, Calkowita_suma_PTU_D,
					Calkowita_suma_PTU_E, Calkowita_suma_PTU_F, Calkowita_suma_PTU_G, Calkowita_suma_PTU, Calkowita_suma_sprzedazy_BRUTTO, Nazwa_waluty);

	    		// The length checked in the constructor is taken after createPacket, so any
	    		// framing it adds is part of the 353.
	    		packet = new TTangoPacket(TTangoTools.createPacket(localPacket, false));
		  }
		  else if(tangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			  // The FTP form has no leading "D" and no fixed widths. Typ_zadania and
			  // Podtyp_zadania are joined without a separator, and every field, including the
			  // last, ends with ";".
			  String localPacket = String.format(
			  "%s%s;%d;%s;%s;%.0f;%.0f;%s;%.0f;%d;%d;%d;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%s;",
				  Typ_zadania, Podtyp_zadania, Typ_pakietu, Data_zapisu, Atrybut, Numer_raportu, Suma_sprzedazy, Sumy_sprzedazy_w_stawkach, 
				  Suma_podatku, Liczba_paragonow, Liczba_wydrukow, Zerowanie_RAM, Numer_paragonu, Numer_wydruku, Ilosc_paragonow_anulowanych,
				  Wartosc_paragonow_anulowanych, Calkowita_suma_PTU_A, Calkowita_suma_PTU_B, Calkowita_suma_PTU_C, Calkowita_suma_PTU_D, 
				  Calkowita_suma_PTU_E, Calkowita_suma_PTU_F, Calkowita_suma_PTU_G, Calkowita_suma_PTU, Calkowita_suma_sprzedazy_BRUTTO,
				  Nazwa_waluty);
			    		    		         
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
