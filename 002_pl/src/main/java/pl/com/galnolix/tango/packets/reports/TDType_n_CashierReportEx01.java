package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Report packet for the "n" request with subtype "#01". It holds one cashier number, thirteen
 * five-field payment blocks, the till and summary totals, and two text fields for start and end.
 * The serial form is fixed-width, while the FTP form is separated by semicolons.
 */
public class TDType_n_CashierReportEx01 implements ITangoResult{
	private final String D= "D";
	private final String Typ_zadania= "n";
	private final String Podtyp_zadania= "#01";
	

		
	/**
	 * In the serial packet this is printed with "%2d". Values of 100 or more, or below -9, take
	 * more than two characters and shift every later field.
	 */
	public final int Numer_kasjera;		//3 KS0, Numer_kasjera	J5	2	NUMER [0-99]

	/**
	 * Each payment block keeps the same order in both output formats. The type is printed as an
	 * int, followed by four amounts: initial value, payment value, deposits and withdrawals.
	 */
	public final int GOTOWKA_Typ_platnosci;		//4 KS1, Typ_płatności	J5	1	D
	public final double GOTOWKA_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double GOTOWKA_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double GOTOWKA_Wpłaty;		//5 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double GOTOWKA_Wypłaty;		//6 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int EURO_Typ_platnosci;		//7 KS1, Typ_płatności	J5	1	D
	public final double EURO_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double EURO_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double EURO_Wpłaty;		//8 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double EURO_Wypłaty;		//9 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int KARTA_Typ_platnosci;		//10 KS1, Typ_płatności	J5	1	D
	public final double KARTA_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double KARTA_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double KARTA_Wpłaty;		//11 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double KARTA_Wypłaty;		//12 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int CZEK_Typ_platnosci;		//13 KS1, Typ_płatności	J5	1	D
	public final double CZEK_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double CZEK_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double CZEK_Wpłaty;		//14 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double CZEK_Wypłaty;		//15 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int BON_Typ_platnosci;		//16 KS1, Typ_płatności	J5	1	D
	public final double BON_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double BON_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double BON_Wpłaty;		//17 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double BON_Wypłaty;		//18 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int KREDYT_Typ_platnosci;		//19 KS1, Typ_płatności	J5	1	D
	public final double KREDYT_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double KREDYT_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double KREDYT_Wpłaty;		//20 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double KREDYT_Wypłaty;		//21 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int PRZELEW_Typ_platnosci;		//22 KS1, Typ_płatności	J5	1	D
	public final double PRZELEW_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double PRZELEW_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double PRZELEW_Wpłaty;		//23 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double PRZELEW_Wypłaty;		//24 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int KONTO_KLIENTA_Typ_platnosci;		//25 KS1, Typ_płatności	J5	1	D
	public final double KONTO_KLIENTA_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double KONTO_KLIENTA_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double KONTO_KLIENTA_Wpłaty;		//26 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double KONTO_KLIENTA_Wypłaty;		//27 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int DEFINIOWANY_1_Typ_platnosci;		//28 KS1, Typ_płatności	J5	1	D
	public final double DEFINIOWANY_1_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_1_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_1_Wpłaty;		//29 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_1_Wypłaty;		//30 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int DEFINIOWANY_2_Typ_platnosci;		//31 KS1, Typ_płatności	J5	1	D
	public final double DEFINIOWANY_2_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_2_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_2_Wpłaty;		//32 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_2_Wypłaty;		//33 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int DEFINIOWANY_3_Typ_platnosci;		//34 KS1, Typ_płatności	J5	1	D
	public final double DEFINIOWANY_3_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_3_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_3_Wpłaty;		//35 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_3_Wypłaty;		//36 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	public final int DEFINIOWANY_4_Typ_platnosci;		//37 KS1, Typ_płatności	J5	1	D
	public final double DEFINIOWANY_4_Wartosc_poczatkowa;//	Wartość_początkowa	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_4_Wartosc_platnosci;//	Wartość_płatności	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_4_Wpłaty;		//38 KS1, Wpłaty	J5	10	KWOTA [+/- #0.00]
	public final double DEFINIOWANY_4_Wypłaty;		//39 KS1, Wypłaty	J5	10	KWOTA [+/- #0.00]

	// 40 KS2, Stan_kasy	J2	10	KWOTA [+/- #0.00]
	// 41 KS2, Stan_kasy w EURO	J2	10	KWOTA [+/- #0.00]
	// 42 KS2, Stan EURO w zł	J2	10	KWOTA [+/- #0.00]
	public final double Stan_kasy;
	public final double Stan_kasy_w_EURO;
	public final double Stan_EURO_w_zlotych;

	public final double Zwroty_opakowan;	//43	KS3, Zwroty_opakowań	J.20	J2	10	KWOTA [+/- #0.00]
	public final double Sprzedaz_opakowan;	//44	KS3, Sprzedaż_opakowań	J.20	J2	10	KWOTA [+/- #0.00]
	public final double Ilosc_paragonow;	//45	KS4, Ilość_paragonów	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Ilosc_paragonow_anulowanych;	//46	KS4, Ilość_paragonów_anulowanych	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Wartosc_par_anulowanych;	//47	KS4, Wartość_par_anulowanych	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Ilosc_pozycji_STORNO;	//48	KS4, Ilość_pozycji_STORNO	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Wartosc_pozycji_STORNO;	//49	KS4, Wartość_pozycji_STORNO	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Ilosc_rabatow_na_pozycje;	//50	KS4, Ilość_rabatów_na_pozycje	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Ilosc_narzutow_na_pozycje;	//51	KS4, Ilość_narzutów_na_pozycje	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Ilosc_rabatow_na_paragon;	//52	KS4, Ilość_rabatów_na_paragon	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Ilosc_narzutow_na_paragon;	//53	KS4, Ilość_narzutów_na_paragon	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Wartosc_rabatow_na_poz;	//54	KS4, Wartość_rabatów_na_poz	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Wartosc_narzutów_na_poz;	//55	KS4, Wartość_narzutów_na_poz	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Wartosc_rabatow_na_par;	//56	KS4, Wartość_rabatów_na_par	J.21	J2	10	KWOTA [+/- #0.00]
	public final double Wart_narzutow_na_paragon;	//Wart_narzutów_na_paragon	J5	J2	10	KWOTA [+/- #0.00]
	public final double Ilosc_otworzen_szuflady;	//57	KS5, Ilość_otwórzeń_szuflady	J.22	J2	10	KWOTA [+/- #0.00]
	public final String Poczatek;	//Początek	J.2	J2	12	DATA
	public final String Koniec;	//Koniec	J.2	J2	12	DATA

	/**
	 * This is passed to the packet in both output formats and returned by isLastPacket().
	 */
	private final boolean isLastPacket;
	/**
	 * The constructor compares the serial packet string against this length. Any field that
	 * outgrows its width therefore makes construction fail.
	 */
	private final int packetLenght= 731;


	/**
	 * Every argument is stored before the length check runs, because the check builds the full
	 * serial packet from the fields. The argument order must match the field order used by both
	 * format strings.
	 */
	public TDType_n_CashierReportEx01(int Numer_kasjera,					//2 KS0, Numer_kasjera	J5	2
			
						int GOTOWKA_Typ_platnosci,				//3 KS1, Typ_płatności	J5	1
						double GOTOWKA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double GOTOWKA_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double GOTOWKA_Wplaty,					//4 KS1, Wpłaty	J5	10
						double GOTOWKA_Wyplaty,					//5 KS1, Wypłaty	J5	10

						int EURO_Typ_platnosci,				//6 KS1, Typ_płatności	J5	1
						double EURO_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double EURO_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double EURO_Wplaty,					//7 KS1, Wpłaty	J5	10
						double EURO_Wyplaty,					//8 KS1, Wypłaty	J5	10

						int KARTA_Typ_platnosci,				//9 KS1, Typ_płatności	J5	1
						double KARTA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10			
						double KARTA_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double KARTA_Wplaty,					//10 KS1, Wpłaty	J5	10
						double KARTA_Wyplaty,					//11 KS1, Wypłaty	J5	10

						int CZEK_Typ_platnosci,				//12 KS1, Typ_płatności	J5	1
						double CZEK_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double CZEK_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double CZEK_Wplaty,					//13 KS1, Wpłaty	J5	10
						double CZEK_Wyplaty,					//14 KS1, Wypłaty	J5	10

						int BON_Typ_platnosci,				//15 KS1, Typ_płatności	J5	1
						double BON_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double BON_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double BON_Wplaty,					//16 KS1, Wpłaty	J5	10
						double BON_Wyplaty,					//17 KS1, Wypłaty	J5	10

						int KREDYT_Typ_platnosci,				//18 KS1, Typ_płatności	J5	1
						double KREDYT_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double KREDYT_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double KREDYT_Wplaty,					//19 KS1, Wpłaty	J5	10
						double KREDYT_Wyplaty,					//20 KS1, Wypłaty	J5	10

						int PRZELEW_Typ_platnosci,				//21 KS1, Typ_płatności	J5	1
						double PRZELEW_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double PRZELEW_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double PRZELEW_Wplaty,					//22 KS1, Wpłaty	J5	10
						double PRZELEW_Wyplaty,					//23 KS1, Wypłaty	J5	10

						int KONTO_KLIENTA_Typ_platnosci,				//24 KS1, Typ_płatności	J5	1
						double KONTO_KLIENTA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double KONTO_KLIENTA_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double KONTO_KLIENTA_Wplaty,					//25 KS1, Wpłaty	J5	10
						double KONTO_KLIENTA_Wyplaty,					//26 KS1, Wypłaty	J5	10

						int DEFINIOWANY_1_Typ_platnosci,				//27 KS1, Typ_płatności	J5	1
						double DEFINIOWANY_1_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double DEFINIOWANY_1_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double DEFINIOWANY_1_Wplaty,					//28 KS1, Wpłaty	J5	10
						double DEFINIOWANY_1_Wyplaty,					//29 KS1, Wypłaty	J5	10

						int DEFINIOWANY_2_Typ_platnosci,				//30 KS1, Typ_płatności	J5	1
						double DEFINIOWANY_2_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double DEFINIOWANY_2_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double DEFINIOWANY_2_Wplaty,					//31 KS1, Wpłaty	J5	10
						double DEFINIOWANY_2_Wyplaty,					//32 KS1, Wypłaty	J5	10

						int DEFINIOWANY_3_Typ_platnosci,				//33 KS1, Typ_płatności	J5	1
						double DEFINIOWANY_3_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double DEFINIOWANY_3_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double DEFINIOWANY_3_Wplaty,					//34 KS1, Wpłaty	J5	10
						double DEFINIOWANY_3_Wyplaty,					//35 KS1, Wypłaty	J5	10

						int DEFINIOWANY_4_Typ_platnosci,				//36 KS1, Typ_płatności	J5	1
						double DEFINIOWANY_4_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
						double DEFINIOWANY_4_Wartosc_platnosci,//	Wartość_płatności	J5	10
						double DEFINIOWANY_4_Wplaty,					//37 KS1, Wpłaty	J5	10
						double DEFINIOWANY_4_Wyplaty,					//38 KS1, Wypłaty	J5	10
						
						double Stan_kasy,
						double Stan_kasy_w_EURO,
						double Stan_EURO_w_zlotych,
						
						double Zwroty_opakowan,	//KS3, Zwroty_opakowań	J2	10
						double Sprzedaz_opakowan,	//KS3, Sprzedaż_opakowań	J2	10
						double Ilosc_paragonow,	//KS4, Ilość_paragonów	J2	10
						double Ilosc_paragonow_anulowanych,	//KS4, Ilość_paragonów_anulowanych	J2	10
						double Wartosc_par_anulowanych,	//KS4, Wartość_par_anulowanych	J2	10
						double Ilosc_pozycji_STORNO,	//KS4, Ilość_pozycji_STORNO	J2	10
						double Wartosc_pozycji_STORNO,	//KS4, Wartość_pozycji_STORNO	J2	10
						double Ilosc_rabatow_na_pozycje,	//KS4, Ilość_rabatów_na_pozycje	J2	10
						double Ilosc_narzutow_na_pozycje,	//KS4, Ilość_narzutów_na_pozycje	J2	10
						double Ilosc_rabatow_na_paragon,	//KS4, Ilość_rabatów_na_paragon	J2	10
						double Ilosc_narzutow_na_paragon,	//KS4, Ilość_narzutów_na_paragon	J2	10
						double Wartosc_rabatow_na_poz,	//KS4, Wartość_rabatów_na_poz	J2	10
						double Wartosc_narzutów_na_poz,	//KS4, Wartość_narzutów_na_poz	J2	10
						double Wartosc_rabatow_na_par,	//KS4, Wartość_rabatów_na_par	J5	10
						double Wart_narzutow_na_paragon,	//KS4, Wart_narzutów_na_paragon	J5	10
						double Ilosc_otworzen_szuflady,	//KS5, Ilość_otwórzeń_szuflady	J5	10
						String Poczatek,	//J2	12
						String Koniec,	//J2	12

						boolean isLastPacket
						) throws ETangoDataProcessException{
		
		this.Numer_kasjera= 						Numer_kasjera;
		
		this.GOTOWKA_Typ_platnosci= 				GOTOWKA_Typ_platnosci;
		this.GOTOWKA_Wartosc_poczatkowa= 			GOTOWKA_Wartosc_poczatkowa;
		this.GOTOWKA_Wartosc_platnosci= 			GOTOWKA_Wartosc_platnosci;
		this.GOTOWKA_Wpłaty= 			GOTOWKA_Wplaty;
		this.GOTOWKA_Wypłaty= 			GOTOWKA_Wyplaty;

		this.EURO_Typ_platnosci= 					EURO_Typ_platnosci;
		this.EURO_Wartosc_poczatkowa= 				EURO_Wartosc_poczatkowa;
		this.EURO_Wartosc_platnosci= 				EURO_Wartosc_platnosci;
		this.EURO_Wpłaty= 				EURO_Wplaty;
		this.EURO_Wypłaty= 				EURO_Wyplaty;

		this.KARTA_Typ_platnosci= 					KARTA_Typ_platnosci;
		this.KARTA_Wartosc_poczatkowa= 				KARTA_Wartosc_poczatkowa;
		this.KARTA_Wartosc_platnosci= 				KARTA_Wartosc_platnosci;
		this.KARTA_Wpłaty= 				KARTA_Wplaty;
		this.KARTA_Wypłaty= 				KARTA_Wyplaty;

		this.CZEK_Typ_platnosci= 					CZEK_Typ_platnosci;
		this.CZEK_Wartosc_poczatkowa= 				CZEK_Wartosc_poczatkowa;
		this.CZEK_Wartosc_platnosci= 				CZEK_Wartosc_platnosci;
		this.CZEK_Wpłaty= 				CZEK_Wplaty;
		this.CZEK_Wypłaty= 				CZEK_Wyplaty;

		this.BON_Typ_platnosci= 					BON_Typ_platnosci;
		this.BON_Wartosc_poczatkowa= 				BON_Wartosc_poczatkowa;
		this.BON_Wartosc_platnosci= 				BON_Wartosc_platnosci;
		this.BON_Wpłaty= 				BON_Wplaty;
		this.BON_Wypłaty= 				BON_Wyplaty;

		this.KREDYT_Typ_platnosci= 					KREDYT_Typ_platnosci;
		this.KREDYT_Wartosc_poczatkowa= 			KREDYT_Wartosc_poczatkowa;
		this.KREDYT_Wartosc_platnosci= 				KREDYT_Wartosc_platnosci;
		this.KREDYT_Wpłaty= 				KREDYT_Wplaty;
		this.KREDYT_Wypłaty= 				KREDYT_Wyplaty;

		this.PRZELEW_Typ_platnosci= 				PRZELEW_Typ_platnosci;
		this.PRZELEW_Wartosc_poczatkowa= 			PRZELEW_Wartosc_poczatkowa;
		this.PRZELEW_Wartosc_platnosci= 			PRZELEW_Wartosc_platnosci;
		this.PRZELEW_Wpłaty= 			PRZELEW_Wplaty;
		this.PRZELEW_Wypłaty= 			PRZELEW_Wyplaty;

		this.KONTO_KLIENTA_Typ_platnosci= 			KONTO_KLIENTA_Typ_platnosci;
		this.KONTO_KLIENTA_Wartosc_poczatkowa= 		KONTO_KLIENTA_Wartosc_poczatkowa;
		this.KONTO_KLIENTA_Wartosc_platnosci= 		KONTO_KLIENTA_Wartosc_platnosci;
		this.KONTO_KLIENTA_Wpłaty= 		KONTO_KLIENTA_Wplaty;
		this.KONTO_KLIENTA_Wypłaty= 		KONTO_KLIENTA_Wyplaty;

		this.DEFINIOWANY_1_Typ_platnosci= 		DEFINIOWANY_1_Typ_platnosci;
		this.DEFINIOWANY_1_Wartosc_poczatkowa= 		DEFINIOWANY_1_Wartosc_poczatkowa;
		this.DEFINIOWANY_1_Wartosc_platnosci= 		DEFINIOWANY_1_Wartosc_platnosci;
		this.DEFINIOWANY_1_Wpłaty= 		DEFINIOWANY_1_Wplaty;
		this.DEFINIOWANY_1_Wypłaty= 		DEFINIOWANY_1_Wyplaty;

		this.DEFINIOWANY_2_Typ_platnosci= 		DEFINIOWANY_2_Typ_platnosci;
		this.DEFINIOWANY_2_Wartosc_poczatkowa= 		DEFINIOWANY_2_Wartosc_poczatkowa;
		this.DEFINIOWANY_2_Wartosc_platnosci= 		DEFINIOWANY_2_Wartosc_platnosci;
		this.DEFINIOWANY_2_Wpłaty= 		DEFINIOWANY_2_Wplaty;
		this.DEFINIOWANY_2_Wypłaty= 		DEFINIOWANY_2_Wyplaty;

		this.DEFINIOWANY_3_Typ_platnosci= 		DEFINIOWANY_3_Typ_platnosci;
		this.DEFINIOWANY_3_Wartosc_poczatkowa= 		DEFINIOWANY_3_Wartosc_poczatkowa;
		this.DEFINIOWANY_3_Wartosc_platnosci= 		DEFINIOWANY_3_Wartosc_platnosci;
		this.DEFINIOWANY_3_Wpłaty= 		DEFINIOWANY_3_Wplaty;
		this.DEFINIOWANY_3_Wypłaty= 		DEFINIOWANY_3_Wyplaty;

		this.DEFINIOWANY_4_Typ_platnosci= 		DEFINIOWANY_4_Typ_platnosci;
		this.DEFINIOWANY_4_Wartosc_poczatkowa= 		DEFINIOWANY_4_Wartosc_poczatkowa;
		this.DEFINIOWANY_4_Wartosc_platnosci= 		DEFINIOWANY_4_Wartosc_platnosci;
		this.DEFINIOWANY_4_Wpłaty= 		DEFINIOWANY_4_Wplaty;
		this.DEFINIOWANY_4_Wypłaty= 		DEFINIOWANY_4_Wyplaty;

		this.Stan_kasy= 		Stan_kasy;
		this.Stan_kasy_w_EURO= 		Stan_kasy_w_EURO;
		this.Stan_EURO_w_zlotych= 		Stan_EURO_w_zlotych;

		this.Zwroty_opakowan= 		Zwroty_opakowan;
		this.Sprzedaz_opakowan= 		Sprzedaz_opakowan;
		this.Ilosc_paragonow= 		Ilosc_paragonow;
		this.Ilosc_paragonow_anulowanych= 		Ilosc_paragonow_anulowanych;
		this.Wartosc_par_anulowanych= 		Wartosc_par_anulowanych;
		this.Ilosc_pozycji_STORNO= 		Ilosc_pozycji_STORNO;
		this.Wartosc_pozycji_STORNO= 		Wartosc_pozycji_STORNO;
		this.Ilosc_rabatow_na_pozycje= 		Ilosc_rabatow_na_pozycje;
		this.Ilosc_narzutow_na_pozycje= 		Ilosc_narzutow_na_pozycje;
		this.Ilosc_rabatow_na_paragon= 		Ilosc_rabatow_na_paragon;
		this.Ilosc_narzutow_na_paragon= 		Ilosc_narzutow_na_paragon;
		this.Wartosc_rabatow_na_poz= 		Wartosc_rabatow_na_poz;
		this.Wartosc_narzutów_na_poz= 		Wartosc_narzutów_na_poz;
		this.Wartosc_rabatow_na_par= 		Wartosc_rabatow_na_par;
		this.Wart_narzutow_na_paragon= 		Wart_narzutow_na_paragon;
		this.Ilosc_otworzen_szuflady= 		Ilosc_otworzen_szuflady;
		this.Poczatek= 		Poczatek;
		this.Koniec= 		Koniec;

		
		// This must be assigned before the check below, because getPacket passes isLastPacket to
		// TTangoTools.createPacket.
		this.isLastPacket= isLastPacket;
				
		// The check runs on the serial form only, so an object that passes it may still give an
		// FTP string of any length. A failed check throws ETangoDataProcessException with
		// EXCEPTION_0E, and no instance is created.
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght) throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	}

	
		
	
	//**************************************************************************	
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE tango_type){
		// This stays empty only on the fallback path, where neither known transport type matched.
		String packetAsString= "";

		// In the serial form, "%2d" and "%10.0f" set minimum widths, not maximum ones. Longer
		// values are printed in full and lengthen the packet. Numbers are right-aligned and padded
		// with spaces, and a minus sign counts toward the width.
		if (tango_type==ITangoEngine.TANGO_TYPE.SERIAL_PORT){
			// "%10.0f" drops the fraction with half-up rounding. For example, 12.5 becomes "
			// 13" and -0.4 becomes "        -0". The amounts are therefore sent as whole numbers.
			packetAsString= String.format(

					"%s%s%s"
							+ "%2d" 			// 2 KS0, Numer_kasjera	J5	2
							+ "%2d"				//3 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 4 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 5 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 6 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 7 KS1, Wypłaty	J5	10

							+ "%2d" 			// 8 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 9 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 10 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 11 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 12 KS1, Wypłaty	J5	10

							+ "%2d" 			// 13 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 14 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 15 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 16 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 17 KS1, Wypłaty	J5	10

							+ "%2d" 			// 18 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 19 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 20 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 21 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 22 KS1, Wypłaty	J5	10

							+ "%2d" 			// 23 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 24 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 25 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 26 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 27 KS1, Wypłaty	J5	10

							+ "%2d" 			// 28 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 29 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 30 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 31 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 32 KS1, Wypłaty	J5	10

							+ "%2d" 			// 33 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 34 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 35 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 36 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 37 KS1, Wypłaty	J5	10

							+ "%2d" 			// 38 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 39 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 40 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 41 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 42 KS1, Wypłaty	J5	10

							+ "%2d" 			// 43 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 44 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 45 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 46 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 47 KS1, Wypłaty	J5	10

							+ "%2d" 			// 48 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 49 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 50 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 51 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 52 KS1, Wypłaty	J5	10

							+ "%2d" 			// 53 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 54 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 55 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 56 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 57 KS1, Wypłaty	J5	10

							+ "%2d" 			// 58 KS1, Typ_płatności	J5	1
							+ "%10.0f" 			// 59 KS1, Wartość_początkowa	J5	10
							+ "%10.0f" 			// 60 KS1, Wartość_płatności	J5	10
							+ "%10.0f" 			// 61 KS1, Wpłaty	J5	10
							+ "%10.0f" 			// 62 KS1, Wypłaty	J5	10

							+ "%10.0f" 			// 63 KS2, Stan_kasy	J5	10
							+ "%10.0f" 			// 64 KS2, Stan kasy w EURO	J5	10
							+ "%10.0f" 			// 65 KS2, Stan EURO w zł	J5	10

							+ "%10.0f" 			// 66	KS3, Zwroty_opakowań	J.20	J2	10
							+ "%10.0f" 			// 67	KS3, Sprzedaż_opakowań	J.20	J2	10
							+ "%10.0f" 			// 68	KS4, Ilość_paragonów	J.21	J2	10
							+ "%10.0f" 			// 69	KS4, Ilość_paragonów_anulowanych	J.21	J2	10
							+ "%10.0f" 			// 70	KS4, Wartość_par_anulowanych	J.21	J2	10
						+ "%10.0f" 			// 71	KS4, Ilość_pozycji_STORNO	J.21	J2	10
						+ "%10.0f" 			// 72	KS4, Wartość_pozycji_STORNO	J.21	J2	10
						+ "%10.0f" 			// 73	KS4, Ilość_rabatów_na_pozycje	J.21	J2	10
						+ "%10.0f" 			// 74	KS4, Ilość_narzutów_na_pozycje	J.21	J2	10
						+ "%10.0f" 			// 75	KS4, Ilość_rabatów_na_paragon	J.21	J2	10
						+ "%10.0f" 			// 76	KS4, Ilość_narzutów_na_paragon	J.21	J2	10
						+ "%10.0f" 			// 77	KS4, Wartość_rabatów_na_poz	J.21	J2	10
						+ "%10.0f" 			// 78	KS4, Wartość_narzutów_na_poz	J.21	J2	10
						+ "%10.0f" 			// 79	KS4, Wartość_rabatów_na_par	J.21	J2	10
						+ "%10.0f" 			// 80	KS4, Wart_narzutów_na_paragon	J.21	J2	10
						+ "%10.0f" 			// 81	KS5, Ilość_otwórzeń_szuflady	J.22	J2	10
							+ "%12s" 			//82	J2	12
							+ "%12s" 				// 83	J2	12

							+ "",
							
							D,				//1	DCH, Podtyp_transakcji	J2	1	D
					    	Typ_zadania, 	//0	S, Typ_transakcji	J.2	1	n=raport kasjerów ze zgłaszaniem
							Podtyp_zadania,
							
							this.Numer_kasjera,						//2 KS0, Numer_kasjera	J5	2
						
							this.GOTOWKA_Typ_platnosci,				//3 KS1, Typ_płatności	J5	1
							this.GOTOWKA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.GOTOWKA_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.GOTOWKA_Wpłaty,					//4 KS1, Wpłaty	J5	10
							this.GOTOWKA_Wypłaty,					//5 KS1, Wypłaty	J5	10

							this.EURO_Typ_platnosci,				//6 KS1, Typ_płatności	J5	1
							this.EURO_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.EURO_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.EURO_Wpłaty,					//7 KS1, Wpłaty	J5	10
							this.EURO_Wypłaty,					//8 KS1, Wypłaty	J5	10

							this.KARTA_Typ_platnosci,				//9 KS1, Typ_płatności	J5	1
							this.KARTA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10			
							this.KARTA_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.KARTA_Wpłaty,					//10 KS1, Wpłaty	J5	10
							this.KARTA_Wypłaty,					//11 KS1, Wypłaty	J5	10

							this.CZEK_Typ_platnosci,				//12 KS1, Typ_płatności	J5	1
							this.CZEK_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.CZEK_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.CZEK_Wpłaty,					//13 KS1, Wpłaty	J5	10
							this.CZEK_Wypłaty,					//14 KS1, Wypłaty	J5	10

							this.BON_Typ_platnosci,				//15 KS1, Typ_płatności	J5	1
							this.BON_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.BON_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.BON_Wpłaty,					//16 KS1, Wpłaty	J5	10
							this.BON_Wypłaty,					//17 KS1, Wypłaty	J5	10

							this.KREDYT_Typ_platnosci,				//18 KS1, Typ_płatności	J5	1
							this.KREDYT_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.KREDYT_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.KREDYT_Wpłaty,					//19 KS1, Wpłaty	J5	10
							this.KREDYT_Wypłaty,					//20 KS1, Wypłaty	J5	10

							this.PRZELEW_Typ_platnosci,				//21 KS1, Typ_płatności	J5	1
							this.PRZELEW_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.PRZELEW_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.PRZELEW_Wpłaty,					//22 KS1, Wpłaty	J5	10
							this.PRZELEW_Wypłaty,					//23 KS1, Wypłaty	J5	10

							this.KONTO_KLIENTA_Typ_platnosci,				//24 KS1, Typ_płatności	J5	1
							this.KONTO_KLIENTA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.KONTO_KLIENTA_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.KONTO_KLIENTA_Wpłaty,					//25 KS1, Wpłaty	J5	10
							this.KONTO_KLIENTA_Wypłaty,					//26 KS1, Wypłaty	J5	10

							this.DEFINIOWANY_1_Typ_platnosci,				//27 KS1, Typ_płatności	J5	1
							this.DEFINIOWANY_1_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.DEFINIOWANY_1_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.DEFINIOWANY_1_Wpłaty,					//28 KS1, Wpłaty	J5	10
							this.DEFINIOWANY_1_Wypłaty,					//29 KS1, Wypłaty	J5	10

							this.DEFINIOWANY_2_Typ_platnosci,				//30 KS1, Typ_płatności	J5	1
							this.DEFINIOWANY_2_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.DEFINIOWANY_2_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.DEFINIOWANY_2_Wpłaty,					//31 KS1, Wpłaty	J5	10
							this.DEFINIOWANY_2_Wypłaty,					//32 KS1, Wypłaty	J5	10

							this.DEFINIOWANY_3_Typ_platnosci,				//33 KS1, Typ_płatności	J5	1
							this.DEFINIOWANY_3_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.DEFINIOWANY_3_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.DEFINIOWANY_3_Wpłaty,					//34 KS1, Wpłaty	J5	10
							this.DEFINIOWANY_3_Wypłaty,					//35 KS1, Wypłaty	J5	10

							this.DEFINIOWANY_4_Typ_platnosci,				//36 KS1, Typ_płatności	J5	1
							this.DEFINIOWANY_4_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.DEFINIOWANY_4_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.DEFINIOWANY_4_Wpłaty,					//37 KS1, Wpłaty	J5	10
							this.DEFINIOWANY_4_Wypłaty,					//38 KS1, Wypłaty	J5	10

							this.Stan_kasy,
							this.Stan_kasy_w_EURO,
							this.Stan_EURO_w_zlotych,
							
							this.Zwroty_opakowan,	//KS3, Zwroty_opakowań	J2	10
							this.Sprzedaz_opakowan,	//KS3, Sprzedaż_opakowań	J2	10
							this.Ilosc_paragonow,	//KS4, Ilość_paragonów	J2	10
							this.Ilosc_paragonow_anulowanych,	//KS4, Ilość_paragonów_anulowanych	J2	10
							this.Wartosc_par_anulowanych,	//KS4, Wartość_par_anulowanych	J2	10
							this.Ilosc_pozycji_STORNO,	//KS4, Ilość_pozycji_STORNO	J2	10
							this.Wartosc_pozycji_STORNO,	//KS4, Wartość_pozycji_STORNO	J2	10
							this.Ilosc_rabatow_na_pozycje,	//KS4, Ilość_rabatów_na_pozycje	J2	10
							this.Ilosc_narzutow_na_pozycje,	//KS4, Ilość_narzutów_na_pozycje	J2	10
							this.Ilosc_rabatow_na_paragon,	//KS4, Ilość_rabatów_na_paragon	J2	10
							this.Ilosc_narzutow_na_paragon,	//KS4, Ilość_narzutów_na_paragon	J2	10
							this.Wartosc_rabatow_na_poz,	//KS4, Wartość_rabatów_na_poz	J2	10
							this.Wartosc_narzutów_na_poz,	//KS4, Wartość_narzutów_na_poz	J2	10
							this.Wartosc_rabatow_na_par,	//KS4, Wartość_rabatów_na_par	J5	10
							this.Wart_narzutow_na_paragon,	//KS4, Wart_narzutów_na_paragon	J5	10
							this.Ilosc_otworzen_szuflady,	//KS5, Ilość_otwórzeń_szuflady	J5	10
							this.Poczatek,	//J2	12
							this.Koniec	//J2	12

							);

			// The serial body is wrapped by TTangoTools.createPacket. The constructor's length
			// check measures the string of this wrapped packet, not the raw body.
			return new TTangoPacket(TTangoTools.createPacket(packetAsString, isLastPacket));
			
			
		} else if (tango_type==ITangoEngine.TANGO_TYPE.FTP_MANAGER){
			
			
			// The FTP form has no padding and no "D" prefix. It starts with "n#01" followed by ";"
			// and ends every field, including the last one, with ";". Each payment block is
			// "%d;%.0f;%.0f;%.0f;%.0f;", repeated once for each of the thirteen blocks.
			packetAsString= String.format(

					"%s%s"													
							+ ";%d;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;%d;%.0f;%.0f;%.0f;%.0f;"
							+ "%.0f;"				// 63 KS2, Stan_kasy	J5	10
							+ "%.0f;"				// 64 KS2, Stan kasy w EURO	J5	10
							+ "%.0f;"				// 65 KS2, Stan EURO w zł	J5	10
							+ "%.0f;"				// 66	KS3, Zwroty_opakowań	J.20	J2	10
							+ "%.0f;"				// 67	KS3, Sprzedaż_opakowań	J.20	J2	10
							+ "%.0f;"				// 68	KS4, Ilość_paragonów	J.21	J2	10
							+ "%.0f;"				// 69	KS4, Ilość_paragonów_anulowanych	J.21	J2	10
							+ "%.0f;"				// 70	KS4, Wartość_par_anulowanych	J.21	J2	10
							+ "%.0f;"				// 71	KS4, Ilość_pozycji_STORNO	J.21	J2	10
							+ "%.0f;"				// 72	KS4, Wartość_pozycji_STORNO	J.21	J2	10
							+ "%.0f;"				// 73	KS4, Ilość_rabatów_na_pozycje	J.21	J2	10
							+ "%.0f;"				// 74	KS4, Ilość_narzutów_na_pozycje	J.21	J2	10
							+ "%.0f;"				// 75	KS4, Ilość_rabatów_na_paragon	J.21	J2	10
							+ "%.0f;"				// 76	KS4, Ilość_narzutów_na_paragon	J.21	J2	10
							+ "%.0f;"				// 77	KS4, Wartość_rabatów_na_poz	J.21	J2	10
							+ "%.0f;"				// 78	KS4, Wartość_narzutów_na_poz	J.21	J2	10
							+ "%.0f;"				// 79	KS4, Wartość_rabatów_na_par	J.21	J2	10
							+ "%.0f;"				// 80	KS4, Wart_narzutów_na_paragon	J.21	J2	10
							+ "%.0f;"				// 81	KS5, Ilość_otwórzeń_szuflady	J.22	J2	10
							+ "%s;"					// 82	Początek	J.2	J2	12	DATA
							+ "%s;",					// 83	Koniec	J.2	J2	12	DATA
							
					
					    	Typ_zadania, 	//0	S, Typ_transakcji	J.2	1	n=raport kasjerów ze zgłaszaniem
							Podtyp_zadania,
							
							this.Numer_kasjera,						//2 KS0, Numer_kasjera	J5	2
						
							this.GOTOWKA_Typ_platnosci,				//3 KS1, Typ_płatności	J5	1
							this.GOTOWKA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.GOTOWKA_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.GOTOWKA_Wpłaty,					//4 KS1, Wpłaty	J5	10
							this.GOTOWKA_Wypłaty,					//5 KS1, Wypłaty	J5	10

							this.EURO_Typ_platnosci,				//6 KS1, Typ_płatności	J5	1
							this.EURO_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.EURO_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.EURO_Wpłaty,					//7 KS1, Wpłaty	J5	10
							this.EURO_Wypłaty,					//8 KS1, Wypłaty	J5	10

							this.KARTA_Typ_platnosci,				//9 KS1, Typ_płatności	J5	1
							this.KARTA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10			
							this.KARTA_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.KARTA_Wpłaty,					//10 KS1, Wpłaty	J5	10
							this.KARTA_Wypłaty,					//11 KS1, Wypłaty	J5	10

							this.CZEK_Typ_platnosci,				//12 KS1, Typ_płatności	J5	1
							this.CZEK_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.CZEK_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.CZEK_Wpłaty,					//13 KS1, Wpłaty	J5	10
							this.CZEK_Wypłaty,					//14 KS1, Wypłaty	J5	10

							this.BON_Typ_platnosci,				//15 KS1, Typ_płatności	J5	1
							this.BON_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.BON_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.BON_Wpłaty,					//16 KS1, Wpłaty	J5	10
							this.BON_Wypłaty,					//17 KS1, Wypłaty	J5	10

							this.KREDYT_Typ_platnosci,				//18 KS1, Typ_płatności	J5	1
							this.KREDYT_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.KREDYT_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.KREDYT_Wpłaty,					//19 KS1, Wpłaty	J5	10
							this.KREDYT_Wypłaty,					//20 KS1, Wypłaty	J5	10

							this.PRZELEW_Typ_platnosci,				//21 KS1, Typ_płatności	J5	1
							this.PRZELEW_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.PRZELEW_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.PRZELEW_Wpłaty,					//22 KS1, Wpłaty	J5	10
							this.PRZELEW_Wypłaty,					//23 KS1, Wypłaty	J5	10

							this.KONTO_KLIENTA_Typ_platnosci,				//24 KS1, Typ_płatności	J5	1
							this.KONTO_KLIENTA_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.KONTO_KLIENTA_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.KONTO_KLIENTA_Wpłaty,					//25 KS1, Wpłaty	J5	10
							this.KONTO_KLIENTA_Wypłaty,					//26 KS1, Wypłaty	J5	10

							this.DEFINIOWANY_1_Typ_platnosci,				//27 KS1, Typ_płatności	J5	1
							this.DEFINIOWANY_1_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.DEFINIOWANY_1_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.DEFINIOWANY_1_Wpłaty,					//28 KS1, Wpłaty	J5	10
							this.DEFINIOWANY_1_Wypłaty,					//29 KS1, Wypłaty	J5	10

							this.DEFINIOWANY_2_Typ_platnosci,				//30 KS1, Typ_płatności	J5	1
							this.DEFINIOWANY_2_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.DEFINIOWANY_2_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.DEFINIOWANY_2_Wpłaty,					//31 KS1, Wpłaty	J5	10
							this.DEFINIOWANY_2_Wypłaty,					//32 KS1, Wypłaty	J5	10

							this.DEFINIOWANY_3_Typ_platnosci,				//33 KS1, Typ_płatności	J5	1
							this.DEFINIOWANY_3_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.DEFINIOWANY_3_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.DEFINIOWANY_3_Wpłaty,					//34 KS1, Wpłaty	J5	10
							this.DEFINIOWANY_3_Wypłaty,					//35 KS1, Wypłaty	J5	10

							this.DEFINIOWANY_4_Typ_platnosci,				//36 KS1, Typ_płatności	J5	1
							this.DEFINIOWANY_4_Wartosc_poczatkowa,//	Wartość_początkowa	J5	10
							this.DEFINIOWANY_4_Wartosc_platnosci,//	Wartość_płatności	J5	10
							this.DEFINIOWANY_4_Wpłaty,					//37 KS1, Wpłaty	J5	10
							this.DEFINIOWANY_4_Wypłaty,					//38 KS1, Wypłaty	J5	10

							this.Stan_kasy,
							this.Stan_kasy_w_EURO,
							this.Stan_EURO_w_zlotych,
							
							this.Zwroty_opakowan,	//KS3, Zwroty_opakowań	J2	10
							this.Sprzedaz_opakowan,	//KS3, Sprzedaż_opakowań	J2	10
							this.Ilosc_paragonow,	//KS4, Ilość_paragonów	J2	10
							this.Ilosc_paragonow_anulowanych,	//KS4, Ilość_paragonów_anulowanych	J2	10
							this.Wartosc_par_anulowanych,	//KS4, Wartość_par_anulowanych	J2	10
							this.Ilosc_pozycji_STORNO,	//KS4, Ilość_pozycji_STORNO	J2	10
							this.Wartosc_pozycji_STORNO,	//KS4, Wartość_pozycji_STORNO	J2	10
							this.Ilosc_rabatow_na_pozycje,	//KS4, Ilość_rabatów_na_pozycje	J2	10
							this.Ilosc_narzutow_na_pozycje,	//KS4, Ilość_narzutów_na_pozycje	J2	10
							this.Ilosc_rabatow_na_paragon,	//KS4, Ilość_rabatów_na_paragon	J2	10
							this.Ilosc_narzutow_na_paragon,	//KS4, Ilość_narzutów_na_paragon	J2	10
							this.Wartosc_rabatow_na_poz,	//KS4, Wartość_rabatów_na_poz	J2	10
							this.Wartosc_narzutów_na_poz,	//KS4, Wartość_narzutów_na_poz	J2	10
							this.Wartosc_rabatow_na_par,	//KS4, Wartość_rabatów_na_par	J5	10
							this.Wart_narzutow_na_paragon,	//KS4, Wart_narzutów_na_paragon	J5	10
							this.Ilosc_otworzen_szuflady,	//KS5, Ilość_otwórzeń_szuflady	J5	10
							this.Poczatek,	//J2	12
							this.Koniec	//J2	12

							);

			// Unlike the serial path, this string is used as-is, with no TTangoTools.createPacket
			// step.
			return new TTangoPacket(packetAsString, this.isLastPacket);
			
		}
		
		// Any other transport type gets a TTangoPacket built with the no-argument constructor, and
		// no fields are formatted.
		return new TTangoPacket();		
		
	}

	/**
	 * The flag is fixed at construction and is the same one passed to the packet in both output
	 * formats.
	 */
	@Override
	public boolean isLastPacket() {
		return this.isLastPacket;
	}
	//**************************************************************************
	
}
