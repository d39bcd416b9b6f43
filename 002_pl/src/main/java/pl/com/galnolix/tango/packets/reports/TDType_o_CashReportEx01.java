/*
 * Holds one extended cash report as read-only public fields and turns it into a text packet for
 * either a serial link or an FTP-manager file. The constructor copies every argument into its
 * field. It then builds the serial form at once and throws ETangoDataProcessException when that
 * form's length is not the expected 745, so a constructed instance has passed that check at
 * construction time. getPacket picks the layout by TANGO_TYPE: fixed-width columns for
 * SERIAL_PORT, semicolon-separated values for FTP_MANAGER, and an empty packet otherwise.
 * isLastPacket reports that the whole report fits in this single packet.
 */
package pl.com.galnolix.tango.packets.reports;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
  *
  * @see ITangoResult
  *
  * @description Klasa reprezentująca pakiet danych dla klasy żądającej!<br>
  *              Zwracany raport kasowy w wersji rozszerzonej.<br>
  *              Zakres pakietu D;o;#01;
  *
  */
public class TDType_o_CashReportEx01 implements ITangoResult {

   //Domyślne wartości pakietów
   private final String D=new String("D");
   /**
    * In the serial form these two follow D as unpadded text: D, o and #01, five characters in all.
    * The FTP form drops D and writes only these two joined, followed by a semicolon, giving
    * "o#01;".
    */
   private final String Typ_zadania=new String("o");
   private final String Podtyp_zadania=new String("#01");

   //Wartości
   public final int GOTOWKA_Typ_platnosci;
   /**
    * Each payment group is one int type code and four doubles. In the serial form the code takes a
    * %2d slot and each double a %10.0f slot, so one group is 2 + 4 × 10 = 42 characters when every
    * value fits. The same layout repeats for all twelve groups below, in this declaration order,
    * which is also the argument order of both format calls.
    */
   public final double GOTOWKA_Wartosc_poczatkowa;
   public final double GOTOWKA_Wartosc_platnosci;
   public final double GOTOWKA_Wpłaty;
   public final double GOTOWKA_Wypłaty;

   public final int EURO_Typ_platnosci;
   public final double EURO_Wartosc_poczatkowa;
   public final double EURO_Wartosc_platnosci;
   public final double EURO_Wpłaty;
   public final double EURO_Wypłaty;

   public final int KARTA_Typ_platnosci;
   public final double KARTA_Wartosc_poczatkowa;
   public final double KARTA_Wartosc_platnosci;
   public final double KARTA_Wpłaty;
   public final double KARTA_Wypłaty;

   public final int CZEK_Typ_platnosci;
   public final double CZEK_Wartosc_poczatkowa;
   public final double CZEK_Wartosc_platnosci;
   public final double CZEK_Wpłaty;
   public final double CZEK_Wypłaty;

   public final int BON_Typ_platnosci;
   public final double BON_Wartosc_poczatkowa;
   public final double BON_Wartosc_platnosci;
   public final double BON_Wpłaty;
   public final double BON_Wypłaty;

   public final int KREDYT_Typ_platnosci;
   public final double KREDYT_Wartosc_poczatkowa;
   public final double KREDYT_Wartosc_platnosci;
   public final double KREDYT_Wpłaty;
   public final double KREDYT_Wypłaty;

   public final int PRZELEW_Typ_platnosci;
   public final double PRZELEW_Wartosc_poczatkowa;
   public final double PRZELEW_Wartosc_platnosci;
   public final double PRZELEW_Wpłaty;
   public final double PRZELEW_Wypłaty;

   public final int KONTO_KLIENTA_Typ_platnosci;
   public final double KONTO_KLIENTA_Wartosc_poczatkowa;
   public final double KONTO_KLIENTA_Wartosc_platnosci;
   public final double KONTO_KLIENTA_Wpłaty;
   public final double KONTO_KLIENTA_Wypłaty;

   public final int DEFINIOWANY_1_Typ_platnosci;
   public final double DEFINIOWANY_1_Wartosc_poczatkowa;
   public final double DEFINIOWANY_1_Wartosc_platnosci;
   public final double DEFINIOWANY_1_Wpłaty;
   public final double DEFINIOWANY_1_Wypłaty;

   public final int DEFINIOWANY_2_Typ_platnosci;
   public final double DEFINIOWANY_2_Wartosc_poczatkowa;
   public final double DEFINIOWANY_2_Wartosc_platnosci;
   public final double DEFINIOWANY_2_Wpłaty;
   public final double DEFINIOWANY_2_Wypłaty;

   public final int DEFINIOWANY_3_Typ_platnosci;
   public final double DEFINIOWANY_3_Wartosc_poczatkowa;
   public final double DEFINIOWANY_3_Wartosc_platnosci;
   public final double DEFINIOWANY_3_Wpłaty;
   public final double DEFINIOWANY_3_Wypłaty;

   public final int DEFINIOWANY_4_Typ_platnosci;
   public final double DEFINIOWANY_4_Wartosc_poczatkowa;
   public final double DEFINIOWANY_4_Wartosc_platnosci;
   public final double DEFINIOWANY_4_Wpłaty;
   public final double DEFINIOWANY_4_Wypłaty;

   /**
    * These nineteen totals are doubles even where the name reads as a count. Both layouts print
    * them with no decimals, so 3.0 appears as 3 and 2.5 also as 3, because Java's %f rounds half
    * up.
    */
   public final double Stan_kasy;
   public final double Stan_kasy_w_EURO;
   public final double Stan_EURO_w_zlotych;
   public final double Zwroty_opakowan;
   public final double Sprzedaz_opakowan;
   public final double Ilosc_paragonow;
   public final double Ilosc_paragonow_anulowanych;
   public final double Wartosc_par_anulowanych;
   public final double Ilosc_pozycji_STORNO;
   public final double Wartosc_pozycji_STORNO;
   public final double Ilosc_rabatow_na_pozycje;
   public final double Ilosc_narzutow_na_pozycje;
   public final double Ilosc_rabatow_na_paragon;
   public final double Ilosc_narzutow_na_paragon;
   public final double Wartosc_rabatow_na_poz;
   public final double Wartosc_narzutów_na_poz;
   public final double Wartosc_rabatow_na_par;
   public final double Wart_narzutow_na_paragon;
   public final double Ilosc_otworzen_szuflady;
   /**
    * Poczatek and Koniec are written unchanged through %12s in the serial form, which pads on the
    * left to 12 characters. A longer string is not cut, and a null prints as the word null, padded
    * the same way.
    */
   public final String Poczatek;
   public final String Koniec;
   /**
    * Both cashier BitSets are kept by reference, so a caller that later changes the same BitSet
    * also changes what getPacket emits. Each is turned into text by TTangoTools.bitSetToHex and
    * put in an %8s slot, with the 32–63 set written before the 0–31 set in both layouts.
    */
   public final BitSet Indeksy_kasjerow_32_63;
   public final BitSet Indeksy_kasjerow_0_31;

   /**
    * Fixed at true: the report travels in one packet, so this result is always the last one for
    * the requesting class.
    */
   private final boolean isLastPacket=true;
   /**
    * Serial length the constructor demands from getPacketAsString(). The column widths in
    * getPacket add up to 739 characters of formatted body, and this figure has to stay in step
    * with them, since construction throws whenever the measured length differs.
    */
   private final int packetLenght=745;

   /**
    * Konstruktor
    *
    * @throws ETangoDataProcessException
    */
   public TDType_o_CashReportEx01(    final int pGOTOWKA_Typ_platnosci,
                             final double pGOTOWKA_Wartosc_poczatkowa,
                             final double pGOTOWKA_Wartosc_platnosci,
                             final double pGOTOWKA_Wpłaty,
                             final double pGOTOWKA_Wypłaty,
                             final int pEURO_Typ_platnosci,
                             final double pEURO_Wartosc_poczatkowa,
                             final double pEURO_Wartosc_platnosci,
                             final double pEURO_Wpłaty,
                             final double pEURO_Wypłaty,
                             final int pKARTA_Typ_platnosci,
                             final double pKARTA_Wartosc_poczatkowa,
                             final double pKARTA_Wartosc_platnosci,
                             final double pKARTA_Wpłaty,
                             final double pKARTA_Wypłaty,
                             final int pCZEK_Typ_platnosci,
                             final double pCZEK_Wartosc_poczatkowa,
                             final double pCZEK_Wartosc_platnosci,
                             final double pCZEK_Wpłaty,
                             final double pCZEK_Wypłaty,
                             final int pBON_Typ_platnosci,
                             final double pBON_Wartosc_poczatkowa,
                             final double pBON_Wartosc_platnosci,
                             final double pBON_Wpłaty,
                             final double pBON_Wypłaty,
                             final int pKREDYT_Typ_platnosci,
                             final double pKREDYT_Wartosc_poczatkowa,
                             final double pKREDYT_Wartosc_platnosci,
                             final double pKREDYT_Wpłaty,
                             final double pKREDYT_Wypłaty,
                             final int pPRZELEW_Typ_platnosci,
                             final double pPRZELEW_Wartosc_poczatkowa,
                             final double pPRZELEW_Wartosc_platnosci,
                             final double pPRZELEW_Wpłaty,
                             final double pPRZELEW_Wypłaty,
                             final int pKONTO_KLIENTA_Typ_platnosci,
                             final double pKONTO_KLIENTA_Wartosc_poczatkowa,
                             final double pKONTO_KLIENTA_Wartosc_platnosci,
                             final double pKONTO_KLIENTA_Wpłaty,
                             final double pKONTO_KLIENTA_Wypłaty,
                             final int pDEFINIOWANY_1_Typ_platnosci,
                             final double pDEFINIOWANY_1_Wartosc_poczatkowa,
                             final double pDEFINIOWANY_1_Wartosc_platnosci,
                             final double pDEFINIOWANY_1_Wpłaty,
                             final double pDEFINIOWANY_1_Wypłaty,
                             final int pDEFINIOWANY_2_Typ_platnosci,
                             final double pDEFINIOWANY_2_Wartosc_poczatkowa,
                             final double pDEFINIOWANY_2_Wartosc_platnosci,
                             final double pDEFINIOWANY_2_Wpłaty,
                             final double pDEFINIOWANY_2_Wypłaty,
                             final int pDEFINIOWANY_3_Typ_platnosci,
                             final double pDEFINIOWANY_3_Wartosc_poczatkowa,
                             final double pDEFINIOWANY_3_Wartosc_platnosci,
                             final double pDEFINIOWANY_3_Wpłaty,
                             final double pDEFINIOWANY_3_Wypłaty,
                             final int pDEFINIOWANY_4_Typ_platnosci,
                             final double pDEFINIOWANY_4_Wartosc_poczatkowa,
                             final double pDEFINIOWANY_4_Wartosc_platnosci,
                             final double pDEFINIOWANY_4_Wpłaty,
                             final double pDEFINIOWANY_4_Wypłaty,
                             final double pStan_kasy,
                             final double pStan_kasy_w_EURO,
                             final double pStan_EURO_w_zlotych,
                             final double pZwroty_opakowan,
                             final double pSprzedaz_opakowan,
                             final double pIlosc_paragonow,
                             final double pIlosc_paragonow_anulowanych,
                             final double pWartosc_par_anulowanych,
                             final double pIlosc_pozycji_STORNO,
                             final double pWartosc_pozycji_STORNO,
                             final double pIlosc_rabatow_na_pozycje,
                             final double pIlosc_narzutow_na_pozycje,
                             final double pIlosc_rabatow_na_paragon,
                             final double pIlosc_narzutow_na_paragon,
                             final double pWartosc_rabatow_na_poz,
                             final double pWartosc_narzutów_na_poz,
                             final double pWartosc_rabatow_na_par,
                             final double pWart_narzutow_na_paragon,
                             final double pIlosc_otworzen_szuflady,
						     final String pPoczatek,
							 final String pKoniec,
                             final BitSet pOperatorzy_32_63,
                             final BitSet pOperatorzy_0_31
                             ) throws ETangoDataProcessException {

        // Assignments follow the parameter list exactly. With 83 positional parameters, mostly
        // doubles, swapping two arguments at a call site compiles without error and only shows up
        // as values in the wrong columns.
        GOTOWKA_Typ_platnosci=pGOTOWKA_Typ_platnosci;
        GOTOWKA_Wartosc_poczatkowa=pGOTOWKA_Wartosc_poczatkowa;
        GOTOWKA_Wartosc_platnosci=pGOTOWKA_Wartosc_platnosci;
        GOTOWKA_Wpłaty=pGOTOWKA_Wpłaty;
        GOTOWKA_Wypłaty=pGOTOWKA_Wypłaty;

        EURO_Typ_platnosci=pEURO_Typ_platnosci;
        EURO_Wartosc_poczatkowa=pEURO_Wartosc_poczatkowa;
        EURO_Wartosc_platnosci=pEURO_Wartosc_platnosci;
        EURO_Wpłaty=pEURO_Wpłaty;
        EURO_Wypłaty=pEURO_Wypłaty;

        KARTA_Typ_platnosci=pKARTA_Typ_platnosci;
        KARTA_Wartosc_poczatkowa=pKARTA_Wartosc_poczatkowa;
        KARTA_Wartosc_platnosci=pKARTA_Wartosc_platnosci;
        KARTA_Wpłaty=pKARTA_Wpłaty;
        KARTA_Wypłaty=pKARTA_Wypłaty;

        CZEK_Typ_platnosci=pCZEK_Typ_platnosci;
        CZEK_Wartosc_poczatkowa=pCZEK_Wartosc_poczatkowa;
        CZEK_Wartosc_platnosci=pCZEK_Wartosc_platnosci;
        CZEK_Wpłaty=pCZEK_Wpłaty;
        CZEK_Wypłaty=pCZEK_Wypłaty;

        BON_Typ_platnosci=pBON_Typ_platnosci;
        BON_Wartosc_poczatkowa=pBON_Wartosc_poczatkowa;
        BON_Wartosc_platnosci=pBON_Wartosc_platnosci;
        BON_Wpłaty=pBON_Wpłaty;
        BON_Wypłaty=pBON_Wypłaty;

        KREDYT_Typ_platnosci=pKREDYT_Typ_platnosci;
        KREDYT_Wartosc_poczatkowa=pKREDYT_Wartosc_poczatkowa;
        KREDYT_Wartosc_platnosci=pKREDYT_Wartosc_platnosci;
        KREDYT_Wpłaty=pKREDYT_Wpłaty;
        KREDYT_Wypłaty=pKREDYT_Wypłaty;

        PRZELEW_Typ_platnosci=pPRZELEW_Typ_platnosci;
        PRZELEW_Wartosc_poczatkowa=pPRZELEW_Wartosc_poczatkowa;
        PRZELEW_Wartosc_platnosci=pPRZELEW_Wartosc_platnosci;
        PRZELEW_Wpłaty=pPRZELEW_Wpłaty;
        PRZELEW_Wypłaty=pPRZELEW_Wypłaty;

        KONTO_KLIENTA_Typ_platnosci=pKONTO_KLIENTA_Typ_platnosci;
        KONTO_KLIENTA_Wartosc_poczatkowa=pKONTO_KLIENTA_Wartosc_poczatkowa;
        KONTO_KLIENTA_Wartosc_platnosci=pKONTO_KLIENTA_Wartosc_platnosci;
        KONTO_KLIENTA_Wpłaty=pKONTO_KLIENTA_Wpłaty;
        KONTO_KLIENTA_Wypłaty=pKONTO_KLIENTA_Wypłaty;

        DEFINIOWANY_1_Typ_platnosci=pDEFINIOWANY_1_Typ_platnosci;
        DEFINIOWANY_1_Wartosc_poczatkowa=pDEFINIOWANY_1_Wartosc_poczatkowa;
        DEFINIOWANY_1_Wartosc_platnosci=pDEFINIOWANY_1_Wartosc_platnosci;
        DEFINIOWANY_1_Wpłaty=pDEFINIOWANY_1_Wpłaty;
        DEFINIOWANY_1_Wypłaty=pDEFINIOWANY_1_Wypłaty;

        DEFINIOWANY_2_Typ_platnosci=pDEFINIOWANY_2_Typ_platnosci;
        DEFINIOWANY_2_Wartosc_poczatkowa=pDEFINIOWANY_2_Wartosc_poczatkowa;
        DEFINIOWANY_2_Wartosc_platnosci=pDEFINIOWANY_2_Wartosc_platnosci;
        DEFINIOWANY_2_Wpłaty=pDEFINIOWANY_2_Wpłaty;
        DEFINIOWANY_2_Wypłaty=pDEFINIOWANY_2_Wypłaty;

        DEFINIOWANY_3_Typ_platnosci=pDEFINIOWANY_3_Typ_platnosci;
        DEFINIOWANY_3_Wartosc_poczatkowa=pDEFINIOWANY_3_Wartosc_poczatkowa;
        DEFINIOWANY_3_Wartosc_platnosci=pDEFINIOWANY_3_Wartosc_platnosci;
        DEFINIOWANY_3_Wpłaty=pDEFINIOWANY_3_Wpłaty;
        DEFINIOWANY_3_Wypłaty=pDEFINIOWANY_3_Wypłaty;

        DEFINIOWANY_4_Typ_platnosci=pDEFINIOWANY_4_Typ_platnosci;
        DEFINIOWANY_4_Wartosc_poczatkowa=pDEFINIOWANY_4_Wartosc_poczatkowa;
        DEFINIOWANY_4_Wartosc_platnosci=pDEFINIOWANY_4_Wartosc_platnosci;
        DEFINIOWANY_4_Wpłaty=pDEFINIOWANY_4_Wpłaty;
        DEFINIOWANY_4_Wypłaty=pDEFINIOWANY_4_Wypłaty;

        // Totals are copied in the same order in which both format calls print them; the output
        // depends on that order, not on the names.
        Stan_kasy=pStan_kasy;
        Stan_kasy_w_EURO=pStan_kasy_w_EURO;
        Stan_EURO_w_zlotych=pStan_EURO_w_zlotych;
        Zwroty_opakowan=pZwroty_opakowan;
        Sprzedaz_opakowan=pSprzedaz_opakowan;
        Ilosc_paragonow=pIlosc_paragonow;
        Ilosc_paragonow_anulowanych=pIlosc_paragonow_anulowanych;
        Wartosc_par_anulowanych=pWartosc_par_anulowanych;
        Ilosc_pozycji_STORNO=pIlosc_pozycji_STORNO;
        Wartosc_pozycji_STORNO=pWartosc_pozycji_STORNO;
        Ilosc_rabatow_na_pozycje=pIlosc_rabatow_na_pozycje;
        Ilosc_narzutow_na_pozycje=pIlosc_narzutow_na_pozycje;
        Ilosc_rabatow_na_paragon=pIlosc_rabatow_na_paragon;
        Ilosc_narzutow_na_paragon=pIlosc_narzutow_na_paragon;
        Wartosc_rabatow_na_poz=pWartosc_rabatow_na_poz;
        Wartosc_narzutów_na_poz=pWartosc_narzutów_na_poz;
        Wartosc_rabatow_na_par=pWartosc_rabatow_na_par;
        Wart_narzutow_na_paragon=pWart_narzutow_na_paragon;
        Ilosc_otworzen_szuflady=pIlosc_otworzen_szuflady;
        
        // These strings are not checked here; their length only matters through the serial length
        // check below.
        Poczatek = pPoczatek;
        Koniec = pKoniec;
        
        // The pOperatorzy arguments are stored in the Indeksy_kasjerow fields, 32–63 first,
        // matching the parameter list and both format calls.
        Indeksy_kasjerow_32_63 = pOperatorzy_32_63;
        // This is the last field set. The length check that follows builds the serial packet from
        // every field, so it must stay after all assignments; moved earlier, getPacket would read
        // still-unset fields as 0 or null.
        Indeksy_kasjerow_0_31 = pOperatorzy_0_31;

        //weryfikowanie wygenerowanego pakietu
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
            throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);

    }

    /**
     * Metoda sprawdza czy to ostatni pakiet danych dla żądającej klasy
     * @see pl.com.galnolix.tango.packets.ITangoResult#isLastPacket()
     */
    public boolean isLastPacket(){
        // Returns the constant field, which is true for every instance.
        return isLastPacket;
    }

    /**
     * @see pl.com.galnolix.tango.packets.ITangoResult#getPacket(ITangoEngine.TANGO_TYPE)
     *
     * Tworzony pakiet danych dla portu szeregowego lub menedżera FTP<br>
     */
	public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE pTangoType) {
		// Exactly one branch below assigns tangoPacket, so it always holds a value at the return.
		TTangoPacket tangoPacket;
		String packet;
		
		
		// Serial branch: every numeric value gets a fixed minimum width, so each column starts at
		// a fixed offset as long as no value overflows.
		if (pTangoType == ITangoEngine.TANGO_TYPE.SERIAL_PORT)
		{
			// Widths add up to 5 for the header, 12 × 42 for the payment groups, 19 × 10 for the
			// totals and 12 + 12 + 8 + 8 for the dates and cashier sets, 739 in all. Widths are
			// minimums, not limits: 12345678901 needs 11 characters in a %10.0f slot and a type
			// code of 100 needs 3 in %2d. The text then grows and every later column shifts right,
			// which the constructor's length check catches. Example: 150.0 prints as seven spaces
			// then 150, and -4.0 as eight spaces then -4.
			packet = String.format(
				"%s%s%s%2d%10.0f%10.0f%10.0f%10.0f"+ // Gotowka
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//EURO
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//KARTA
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//CZEK
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//BON
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//KREDYT
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//PRZELEW
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//KONTO_KLIENTA
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//DEFINIOWANY_1
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//DEFINIOWANY_2
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//DEFINIOWANY_3
			    "%2d%10.0f%10.0f%10.0f%10.0f" +//DEFINIOWANY_4
			    "%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f" +//Stan_kasy ... Wartosc_par_anulowanych
				"%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f" +//Ilosc_pozycji_STORNO ... Ilosc_otworzen_szuflady
				"%12s%12s%8s%8s",
				D, Typ_zadania, Podtyp_zadania,
				GOTOWKA_Typ_platnosci, GOTOWKA_Wartosc_poczatkowa, GOTOWKA_Wartosc_platnosci, GOTOWKA_Wpłaty, GOTOWKA_Wypłaty,
				EURO_Typ_platnosci, EURO_Wartosc_poczatkowa, EURO_Wartosc_platnosci, EURO_Wpłaty, EURO_Wypłaty,
				KARTA_Typ_platnosci, KARTA_Wartosc_poczatkowa, KARTA_Wartosc_platnosci, KARTA_Wpłaty, KARTA_Wypłaty,
				CZEK_Typ_platnosci, CZEK_Wartosc_poczatkowa, CZEK_Wartosc_platnosci, CZEK_Wpłaty, CZEK_Wypłaty,
				BON_Typ_platnosci, BON_Wartosc_poczatkowa, BON_Wartosc_platnosci, BON_Wpłaty, BON_Wypłaty,
				KREDYT_Typ_platnosci, KREDYT_Wartosc_poczatkowa, KREDYT_Wartosc_platnosci, KREDYT_Wpłaty, KREDYT_Wypłaty,
				PRZELEW_Typ_platnosci, PRZELEW_Wartosc_poczatkowa, PRZELEW_Wartosc_platnosci, PRZELEW_Wpłaty, PRZELEW_Wypłaty,
				KONTO_KLIENTA_Typ_platnosci, KONTO_KLIENTA_Wartosc_poczatkowa, KONTO_KLIENTA_Wartosc_platnosci, KONTO_KLIENTA_Wpłaty, KONTO_KLIENTA_Wypłaty,
				DEFINIOWANY_1_Typ_platnosci, DEFINIOWANY_1_Wartosc_poczatkowa, DEFINIOWANY_1_Wartosc_platnosci, DEFINIOWANY_1_Wpłaty, DEFINIOWANY_1_Wypłaty,
				DEFINIOWANY_2_Typ_platnosci, DEFINIOWANY_2_Wartosc_poczatkowa, DEFINIOWANY_2_Wartosc_platnosci, DEFINIOWANY_2_Wpłaty, DEFINIOWANY_2_Wypłaty,
				DEFINIOWANY_3_Typ_platnosci, DEFINIOWANY_3_Wartosc_poczatkowa, DEFINIOWANY_3_Wartosc_platnosci, DEFINIOWANY_3_Wpłaty, DEFINIOWANY_3_Wypłaty,
				DEFINIOWANY_4_Typ_platnosci, DEFINIOWANY_4_Wartosc_poczatkowa, DEFINIOWANY_4_Wartosc_platnosci, DEFINIOWANY_4_Wpłaty, DEFINIOWANY_4_Wypłaty,
				Stan_kasy, Stan_kasy_w_EURO, Stan_EURO_w_zlotych, Zwroty_opakowan, Sprzedaz_opakowan, Ilosc_paragonow, Ilosc_paragonow_anulowanych,
				Wartosc_par_anulowanych, Ilosc_pozycji_STORNO, Wartosc_pozycji_STORNO, Ilosc_rabatow_na_pozycje, Ilosc_narzutow_na_pozycje,
				Ilosc_rabatow_na_paragon, Ilosc_narzutow_na_paragon, Wartosc_rabatow_na_poz, Wartosc_narzutów_na_poz, Wartosc_rabatow_na_par,
				Wart_narzutow_na_paragon, Ilosc_otworzen_szuflady, Poczatek, Koniec, TTangoTools.bitSetToHex(Indeksy_kasjerow_32_63), TTangoTools.bitSetToHex(Indeksy_kasjerow_0_31));

			// The formatted body goes through TTangoTools.createPacket with true before it is
			// wrapped. The constructor measures the result of this path, not the bare body.
			tangoPacket = new TTangoPacket(TTangoTools.createPacket(packet, true));
		}//end if
		else if (pTangoType == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
		{
			// FTP branch: there are no widths, so each value takes as many characters as it needs
			// and fields are told apart only by semicolons, with one after every field including
			// the last. With a GOTOWKA type of 1 and amounts 0, 150, 20 and 0, that group reads
			// 1;0;150;20;0;. The field order and count match the serial branch: 60 group values,
			// 19 totals and 4 strings.
			packet = String.format(
					"%s%s;" +
					"%d;%.0f;%.0f;%.0f;%.0f;" + // Gotowka
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //EURO
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //KARTA
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //CZEK
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //BON
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //KREDYT
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //PRZELEW
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //KLIENT
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //DEFINIOWANY
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //DEFINIOWANY
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //DEFINIOWANY
				    "%d;%.0f;%.0f;%.0f;%.0f;" + //DEFINIOWANY
				    "%.0f;%.0f;%.0f;%.0f;%.0f;" + //0,00-9 999 999 999,00
				    "%.0f;%.0f;%.0f;%.0f;%.0f;" +
				    "%.0f;%.0f;%.0f;%.0f;%.0f;" +
				    "%.0f;%.0f;%.0f;%.0f;" +
				    "%s;%s;%s;%s;",
				    Typ_zadania, Podtyp_zadania,
					GOTOWKA_Typ_platnosci, GOTOWKA_Wartosc_poczatkowa, GOTOWKA_Wartosc_platnosci, GOTOWKA_Wpłaty, GOTOWKA_Wypłaty,
					EURO_Typ_platnosci, EURO_Wartosc_poczatkowa, EURO_Wartosc_platnosci, EURO_Wpłaty, EURO_Wypłaty,
					KARTA_Typ_platnosci, KARTA_Wartosc_poczatkowa, KARTA_Wartosc_platnosci, KARTA_Wpłaty, KARTA_Wypłaty,
					CZEK_Typ_platnosci, CZEK_Wartosc_poczatkowa, CZEK_Wartosc_platnosci, CZEK_Wpłaty, CZEK_Wypłaty,
					BON_Typ_platnosci, BON_Wartosc_poczatkowa, BON_Wartosc_platnosci, BON_Wpłaty, BON_Wypłaty,
					KREDYT_Typ_platnosci, KREDYT_Wartosc_poczatkowa, KREDYT_Wartosc_platnosci, KREDYT_Wpłaty, KREDYT_Wypłaty,
					PRZELEW_Typ_platnosci, PRZELEW_Wartosc_poczatkowa, PRZELEW_Wartosc_platnosci, PRZELEW_Wpłaty, PRZELEW_Wypłaty,
					KONTO_KLIENTA_Typ_platnosci, KONTO_KLIENTA_Wartosc_poczatkowa, KONTO_KLIENTA_Wartosc_platnosci, KONTO_KLIENTA_Wpłaty, KONTO_KLIENTA_Wypłaty,
					DEFINIOWANY_1_Typ_platnosci, DEFINIOWANY_1_Wartosc_poczatkowa, DEFINIOWANY_1_Wartosc_platnosci, DEFINIOWANY_1_Wpłaty, DEFINIOWANY_1_Wypłaty,
					DEFINIOWANY_2_Typ_platnosci, DEFINIOWANY_2_Wartosc_poczatkowa, DEFINIOWANY_2_Wartosc_platnosci, DEFINIOWANY_2_Wpłaty, DEFINIOWANY_2_Wypłaty,
					DEFINIOWANY_3_Typ_platnosci, DEFINIOWANY_3_Wartosc_poczatkowa, DEFINIOWANY_3_Wartosc_platnosci, DEFINIOWANY_3_Wpłaty, DEFINIOWANY_3_Wypłaty,
					DEFINIOWANY_4_Typ_platnosci, DEFINIOWANY_4_Wartosc_poczatkowa, DEFINIOWANY_4_Wartosc_platnosci, DEFINIOWANY_4_Wpłaty, DEFINIOWANY_4_Wypłaty,
					Stan_kasy, Stan_kasy_w_EURO, Stan_EURO_w_zlotych, Zwroty_opakowan, Sprzedaz_opakowan, Ilosc_paragonow, Ilosc_paragonow_anulowanych,
					Wartosc_par_anulowanych, Ilosc_pozycji_STORNO, Wartosc_pozycji_STORNO, Ilosc_rabatow_na_pozycje, Ilosc_narzutow_na_pozycje,
					Ilosc_rabatow_na_paragon, Ilosc_narzutow_na_paragon, Wartosc_rabatow_na_poz, Wartosc_narzutów_na_poz, Wartosc_rabatow_na_par,
					Wart_narzutow_na_paragon, Ilosc_otworzen_szuflady, Poczatek, Koniec, TTangoTools.bitSetToHex(Indeksy_kasjerow_32_63), TTangoTools.bitSetToHex(Indeksy_kasjerow_0_31));

			// Unlike the serial branch, this text is not run through TTangoTools.createPacket; it
			// goes straight to the two-argument TTangoPacket constructor. The constructor's length
			// check never looks at this form.
			tangoPacket = new TTangoPacket(packet, true);
		}//end else if
		else
			tangoPacket = new TTangoPacket();
		
		// Any TANGO_TYPE other than the two handled yields the empty packet from the no-argument
		// constructor. A null pTangoType takes that path too, because == against an enum constant
		// is simply false for null.
		return tangoPacket;
	}//end getPacket

}
