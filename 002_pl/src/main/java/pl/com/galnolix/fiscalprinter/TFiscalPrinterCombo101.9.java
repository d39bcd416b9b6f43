package pl.com.galnolix.fiscalprinter;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter{

	/**
	 * Per-transaction state held by the printer driver. It is a non-static inner class, so it can
	 * only be created through an enclosing TFiscalPrinterCombo101 instance.
	 */
	protected class TCombo101TransactionId implements IFiscalPrinter.IFPTransactionId{
		/**
		 * Fixed at construction. The constructor copies the caller's string into a new String, so
		 * this object holds its own instance.
		 */
		protected final String systemNo;
		protected final int dfParNum;
	
		/**
		 * Starts false for every new transaction. Nothing in this class ever sets it.
		 */
		protected boolean simulateMode = false;
	
		/**
		 * The running amounts all start at TNumbersFactory.ZERO, so a transaction with no items
		 * reports zero totals rather than null.
		 */
		protected INumber total = TNumbersFactory.ZERO;
		protected INumber totalDiscount = TNumbersFactory.ZERO;
		protected INumber totalFV = TNumbersFactory.ZERO;
		/**
		 * Sold and returned packages are kept in separate lists that start empty, so each
		 * transaction gets its own pair.
		 */
		protected TPackagesList packagesSold = new TPackagesList();
		protected TPackagesList packagesReturned = new TPackagesList();
	
		/**
		 * systemNumber must not be null, because new String(null) throws a NullPointerException
		 * before dfParNum is stored.
		 */
		protected TCombo101TransactionId(String systemNumber, int dfParNum){
			this.systemNo = new String(systemNumber);
			this.dfParNum = dfParNum;
		}
	}
	
	/**
	 * Wraps a numeric error code returned by the printer. The code and its localized description
	 * are both fixed when the error is built.
	 */
	protected class EHighLevelError extends Exception{
		/**
		 * Needed because Exception is Serializable.
		 */
		private static final long serialVersionUID = 1L;
		private final TFPErrorDescription errorDescription;
		private final int errorNo;
		
		/**
		 * errorText is expected to hold a decimal integer, such as "2060". Integer.valueOf throws
		 * NumberFormatException for null, an empty string, surrounding spaces, non-digits, or a
		 * value outside the int range. Every one of those cases is turned into -1.
		 */
		protected EHighLevelError(String errorText){
			super();
			int intValue;
			try{
				intValue = Integer.valueOf(errorText);
			}catch(NumberFormatException e){
				// -1 matches none of the cases in getHighErrorText, so unparsable text still
				// produces a description, using the unknown-code message with -1.
				intValue = -1;
			}
			// errorNo and the description are built from the same intValue, so getNo() and the
			// code inside the description always agree.
			errorNo = intValue; 
			// Every printer error is reported as a TRANSACTION_ERROR, whatever the code range.
			errorDescription = new TFPErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, intValue, getHighErrorText(intValue));
		}
		
		protected EFiscalPrinterException.IFPErrorDescription getDescription(){
			return errorDescription;
		}
		
		/**
		 * Returns the parsed code, or -1 when the text was not a valid int.
		 */
		protected int getNo(){
			return errorNo;
		}
		
		/**
		 * Maps a printer error code to a localized message key. Several codes deliberately share a
		 * message: 50 through 56 use one key, 1952 and 1955 use the same key, and 2505 and 2522
		 * use the same key. Any code not listed, including -1, falls through to default.
		 */
		private String getHighErrorText(int code){
			switch(code){
			case 10 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_nietypowy_-_rezygnacja,_przerwanie_funkcji_(10)"); //$NON-NLS-1$
			case 30 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_nietypowy_-_rezygnacja,_przerwanie_funkcji_(30)"); //$NON-NLS-1$
			// Codes 50 to 56 fall through to the shared message in case 56.
			case 50 : 
			case 51 : 
			case 52 : 
			case 53 : 
			case 54 : 
			case 55 : 
			case 56 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonywania_operacji_przez_kase."); //$NON-NLS-1$
			case 323 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Funkcja_zablokowana_w_konfiguracji"); //$NON-NLS-1$
			case 360 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Znaleziono_zwore_serwisowa"); //$NON-NLS-1$
			case 361 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_znaleziono_zwory"); //$NON-NLS-1$
			case 362 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_danych_klucza"); //$NON-NLS-1$
			case 363 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Uplynal_czas_na_odpowiedz_od_klucza"); //$NON-NLS-1$
			case 364 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_haslo_w_sensie_niezgodnosci_z_poprawnoscia_skladniowa"); //$NON-NLS-1$
			case 365 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_haslo_w_sensie_niezgodnosci_z_tym_z_bazy"); //$NON-NLS-1$
			case 382 : return Messages.getInstance().getString("TFiscalPrinterCombo101.proba_wykonania_raportu_zerowego"); //$NON-NLS-1$
			case 383 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_raportu_dobowego."); //$NON-NLS-1$
			case 384 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_rekordu_w_pamieci."); //$NON-NLS-1$
			case 400 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc"); //$NON-NLS-1$
			case 404 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wprowadzono_nieprawidlowy_kod_kontrolny"); //$NON-NLS-1$
			case 460 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zegara_w_trybie_fiskalnym"); //$NON-NLS-1$
			case 461 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zegara_w_trybie_niefiskalnym"); //$NON-NLS-1$
			case 480 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_juz_autoryzowana,_bezterminowo"); //$NON-NLS-1$
			case 481 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_rozpoczeto_jeszcze_autoryzacji"); //$NON-NLS-1$
			case 482 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Kod_juz_wprowadzony"); //$NON-NLS-1$
			case 483 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_wprowadzenia_blednych_wartosci"); //$NON-NLS-1$
			case 484 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Minal_czas_pracy_kasy,_sprzedaz_zablokowana"); //$NON-NLS-1$
			case 485 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_kod_autoryzacji"); //$NON-NLS-1$
			case 486 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blokada_autoryzacji._Wprowadz_kod_z_klawiatury."); //$NON-NLS-1$
			case 487 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Uzyto_juz_maksymalnej_liczby_kodow"); //$NON-NLS-1$
			case 500 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przepelnienie_statystyki_minimalnej"); //$NON-NLS-1$
			case 501 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przepelnienie_statystyki_maksymalnej"); //$NON-NLS-1$
			case 502 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przepelnienie_stanu_kasy"); //$NON-NLS-1$
			case 503 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_stanu_kasy_po_wyplacie_staje_sie_ujemna_(przyjmuje_sie_stan_zerowy_kasy)"); //$NON-NLS-1$
			case 700 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_adres_IP"); //$NON-NLS-1$
			case 701 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_numeru_tonu"); //$NON-NLS-1$
			case 702 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_dlugosci_impulsu_szuflady"); //$NON-NLS-1$
			case 703 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_stawki_VAT"); //$NON-NLS-1$
			case 704 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_czasu_wylogowania"); //$NON-NLS-1$
			case 705 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_czasu_uspienia"); //$NON-NLS-1$
			case 706 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_czasu_wylaczenia"); //$NON-NLS-1$
			case 713 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_parametry_konfiguracji"); //$NON-NLS-1$
			case 714 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_kontrastu_wyswietlacza"); //$NON-NLS-1$
			case 715 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_podswietlenia_wyswietlacza"); //$NON-NLS-1$
			case 716 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_czasu_zaniku_podswietlenia"); //$NON-NLS-1$
			case 717 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Za_dluga_linia_naglowka_albo_stopki"); //$NON-NLS-1$
			case 718 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_komunikacji"); //$NON-NLS-1$
			case 719 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_protokolu_kom."); //$NON-NLS-1$
			case 720 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_portu"); //$NON-NLS-1$
			case 721 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_numer_tekstu_reklamowego"); //$NON-NLS-1$
			case 722 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Podany_czas_wychodzi_poza_wymagany_zakres"); //$NON-NLS-1$
			case 723 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Podana_data/czas_niepoprawne"); //$NON-NLS-1$
			case 724 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Inna_godzina_w_roznicach_czasowych_023"); //$NON-NLS-1$
			case 726 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_zawartosc_tekstu_w_linii_wyswietlacza"); //$NON-NLS-1$
			case 727 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_dla_przewijania_na_wyswietlaczu"); //$NON-NLS-1$
			case 728 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_portu"); //$NON-NLS-1$
			case 729 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_monitora_transakcji"); //$NON-NLS-1$
			case 730 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_komputer"); //$NON-NLS-1$
			case 731 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_TCP/IP"); //$NON-NLS-1$
			case 732 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_monitor"); //$NON-NLS-1$
			case 733 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety"); //$NON-NLS-1$
			case 734 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_tunelowanie"); //$NON-NLS-1$
			case 735 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Port_zajety_przez_odczyt_KE"); //$NON-NLS-1$
			case 738 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowa_konfiguracja_Ethernetu"); //$NON-NLS-1$
			case 739 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowy_typ_wyswietlacza"); //$NON-NLS-1$
			case 740 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Dla_tego_typu_wyswietlacza_nie_mozna_ustawic_czasu_zaniku_podswietlenia"); //$NON-NLS-1$
			case 741 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_czasu_spoza_zakresu"); //$NON-NLS-1$
			case 745 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_numer_strony_kodowej"); //$NON-NLS-1$
			case 746 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_konfiguracja_ramki_monitora_transakcji"); //$NON-NLS-1$
			case 747 : return Messages.getInstance().getString("TFiscalPrinterCombo101.DHCP_aktywne._Funkcja_niedostepna"); //$NON-NLS-1$
			case 748 : return Messages.getInstance().getString("TFiscalPrinterCombo101.DHCP_dozwolone_tylko_przy_transmisji_ethernet"); //$NON-NLS-1$
			case 752 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Protokol_Thermal_jest_niedostepny_po_interfejsie_TCP/IP"); //$NON-NLS-1$
			case 820 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Negatywny_wynik_testu"); //$NON-NLS-1$
			case 821 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_testowanej_opcji_w_konfiguracji"); //$NON-NLS-1$
			case 857 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pamieci_na_inicjalizacje_bazy_drukarkowej"); //$NON-NLS-1$
			case 1000 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_fatalny_modulu_fiskalnego."); //$NON-NLS-1$
			case 1001 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wypieta_pamiec_fiskalna"); //$NON-NLS-1$
			case 1002 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu"); //$NON-NLS-1$
			case 1003 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_nie_ujety_w_specyfikacji_bios"); //$NON-NLS-1$
			case 1004 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_sumy_kontrolne"); //$NON-NLS-1$
			case 1005 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_w_pierwszym_bloku_kontrolnym"); //$NON-NLS-1$
			case 1006 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_w_drugim_bloku_kontrolnym"); //$NON-NLS-1$
			case 1007 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_id_rekordu"); //$NON-NLS-1$
			case 1008 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_inicjalizacji_adresu_startowego"); //$NON-NLS-1$
			case 1009 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Adres_startowy_zainicjalizowany"); //$NON-NLS-1$
			case 1010 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_unikatowy_juz_zapisany"); //$NON-NLS-1$
			case 1011 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_numeru_w_trybie_fiskalnym"); //$NON-NLS-1$
			case 1012 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_numeru_unikatowego"); //$NON-NLS-1$
			case 1013 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przepelnienie_numerow_unikatowych"); //$NON-NLS-1$
			case 1014 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_jezyk_w_numerze_unikatowym"); //$NON-NLS-1$
			case 1015 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wiecej_niz_jeden_NIP"); //$NON-NLS-1$
			case 1016 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_w_trybie_do_odczytu_bez_rekordu_fiskalizacji"); //$NON-NLS-1$
			case 1017 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczono_liczbe_zerowan_RAM"); //$NON-NLS-1$
			case 1018 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczono_liczbe_raportow_dobowych"); //$NON-NLS-1$
			case 1019 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_numeru_unikatowego"); //$NON-NLS-1$
			case 1020 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_statystyk_z_RD."); //$NON-NLS-1$
			case 1021 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_danych_z_NVR_do_weryfikacji_FM"); //$NON-NLS-1$
			case 1022 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_danych_z_NVR_do_weryfikacji_FM"); //$NON-NLS-1$
			case 1023 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Pamiec_fiskalna_jest_mala_1Mb_zamiast_2Mb"); //$NON-NLS-1$
			case 1024 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_zainicjalizowany_obszar_danych_w_pamieci_fiskalnej"); //$NON-NLS-1$
			case 1025 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_format_numeru_unikatowego"); //$NON-NLS-1$
			case 1026 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Za_duzo_blednych_blokow_w_FM"); //$NON-NLS-1$
			case 1027 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_oznaczenia_blednego_bloku"); //$NON-NLS-1$
			case 1028 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Rekord_w_pamieci_fiskalnej_nie_istnieje_-_obszar_pusty"); //$NON-NLS-1$
			case 1029 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Rekord_w_pamieci_fiskalnej_z_data_pozniejsza_od_poprzedniego"); //$NON-NLS-1$
			case 1030 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_skrotu_raportu_dobowego"); //$NON-NLS-1$
			case 1031 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_skrotu_raportu_dobowego"); //$NON-NLS-1$
			case 1032 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_informacji_o_weryfikacji_skrotu_raportu_dobowego"); //$NON-NLS-1$
			case 1033 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_informacji_o_weryfikacji_skrotu_raportu_dobowego"); //$NON-NLS-1$
			case 1034 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_etykiety_nosnika"); //$NON-NLS-1$
			case 1035 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_etykiety_nosnika"); //$NON-NLS-1$
			case 1036 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niezgodnosc_danych_kopii_elektronicznej"); //$NON-NLS-1$
			case 1037 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_dane_w_obszarze_bitow_faktur,_brak_ciaglosci,_zaplatany_gdzies_bit_lub_podobne"); //$NON-NLS-1$
			case 1038 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_w_obszarze_faktur._Obszar_nie_jest_pusty"); //$NON-NLS-1$
			case 1039 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_miejsca_na_nowe_faktury"); //$NON-NLS-1$
			case 1040 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Suma_faktur_z_raportow_dobowych_jest_wieksza_od_licznika_faktur"); //$NON-NLS-1$
			case 1041 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_w_obszarze_ID_modulu_kopii"); //$NON-NLS-1$
			case 1042 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_ID_modulu_kopii"); //$NON-NLS-1$
			case 1043 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Obszar_ID_modulu_kopii_zapelniony"); //$NON-NLS-1$
			case 1044 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieudana_fiskalizacja"); //$NON-NLS-1$
			case 1950 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_totalizerow_paragonu."); //$NON-NLS-1$
			case 1951 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wplata_forma_platnosci_przekracza_max._wplate."); //$NON-NLS-1$
			case 1952 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Suma_form_platnosci_przekracza_max._wplate."); //$NON-NLS-1$
			case 1953 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Formy_platnosci_pokrywaja_juz_do_zaplaty."); //$NON-NLS-1$
			case 1954 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wplata_reszty_przekracza_max._wplate."); //$NON-NLS-1$
			case 1955 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Suma_form_platnosci_przekracza_max._wplate."); //$NON-NLS-1$
			case 1956 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_total."); //$NON-NLS-1$
			case 1957 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_maksymalny_zakres_paragonu."); //$NON-NLS-1$
			case 1958 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_wartosci_opakowan."); //$NON-NLS-1$
			case 1959 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_wartosci_opakowan_przy_stornowaniu."); //$NON-NLS-1$
			case 1961 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wplata_reszty_zbyt_duza"); //$NON-NLS-1$
			case 1962 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wplata_forma_platnosci_wartosci_0"); //$NON-NLS-1$
			case 1980 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_kwoty_bazowej_rabatu/narzutu"); //$NON-NLS-1$
			case 1981 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_kwoty_po_rabacie_/_narzucie"); //$NON-NLS-1$
			case 1982 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_obliczania_rabatu/narzutu"); //$NON-NLS-1$
			case 1983 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_bazowa_ujemna_lub_rowna_0"); //$NON-NLS-1$
			case 1984 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_rabatu/narzutu_zerowa"); //$NON-NLS-1$
			case 1985 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_po_rabacie_ujemna_lub_rowna_0"); //$NON-NLS-1$
			case 1990 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niedozwolone_stornowanie_towaru._Bledny_stan_transakcji."); //$NON-NLS-1$
			case 1991 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niedozwolony_rabat/narzut._Bledny_stan_transakcji."); //$NON-NLS-1$
			case 2000 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_pola_VAT."); //$NON-NLS-1$
			case 2002 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_naglowka"); //$NON-NLS-1$
			case 2003 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zaprogramowany_naglowek"); //$NON-NLS-1$
			case 2004 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_aktywnych_stawek_VAT."); //$NON-NLS-1$
			case 2005 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_trybu_transakcji."); //$NON-NLS-1$
			case 2006 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_pola_cena_(_cena__0_)"); //$NON-NLS-1$
			case 2007 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_pola_ilosc_(_ilosc__0_)"); //$NON-NLS-1$
			case 2008 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_kwoty_total"); //$NON-NLS-1$
			case 2009 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_kwoty_total,_rowna_zero"); //$NON-NLS-1$
			case 2010 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_zakres_totalizerow_dobowych."); //$NON-NLS-1$
			case 2021 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_ponownego_ustawienia_zegara."); //$NON-NLS-1$
			case 2022 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zbyt_duza_roznica_dat"); //$NON-NLS-1$
			case 2023 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Roznica_wieksza_niz_godzina_w_trybie_uzytkownika_w_trybie_fiskalnym."); //$NON-NLS-1$
			case 2024 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zly_format_daty_(np._13_miesiac_)"); //$NON-NLS-1$
			case 2025 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_wczesniejsza_od_ostatniego_zapisu_do_modulu"); //$NON-NLS-1$
			case 2026 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zegara."); //$NON-NLS-1$
			case 2027 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczono_maksymalna_liczbe_zmian_stawek_VAT"); //$NON-NLS-1$
			case 2028 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_zdefiniowana_identycznych_stawek_VAT"); //$NON-NLS-1$
			case 2029 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledne_wartosci_stawek_VAT"); //$NON-NLS-1$
			case 2030 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_zdefiniowania_stawek_VAT_wszystkich_nieaktywnych"); //$NON-NLS-1$
			case 2031 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_pola_NIP."); //$NON-NLS-1$
			case 2032 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_numeru_unikatowego_pamieci_fiskalnej."); //$NON-NLS-1$
			case 2033 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_w_trybie_fiskalnym."); //$NON-NLS-1$
			case 2034 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_w_trybie_niefiskalnym."); //$NON-NLS-1$
			case 2035 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niezerowe_totalizery."); //$NON-NLS-1$
			case 2036 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_w_stanie_tylko_do_odczytu."); //$NON-NLS-1$
			case 2037 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_nie_jest_w_stanie_tylko_do_odczytu."); //$NON-NLS-1$
			case 2038 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Urzadzenie_w_trybie_transakcji."); //$NON-NLS-1$
			case 2039 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zerowe_totalizery."); //$NON-NLS-1$
			case 2040 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_obliczen_walut,_przepelnienie_przy_mnozeniu_lub_dzieleniu."); //$NON-NLS-1$
			case 2041 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_zakonczenia_pozytywnego_paragonu_z_wartoscia_0"); //$NON-NLS-1$
			case 2042 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledy_format_daty_poczatkowej"); //$NON-NLS-1$
			case 2043 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledy_format_daty_koncowej"); //$NON-NLS-1$
			case 2044 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_wykonania_raportu_miesiecznego_w_danym_miesiacu"); //$NON-NLS-1$
			case 2045 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_poczatkowa_pozniejsza_od_biezacej_daty"); //$NON-NLS-1$
			case 2046 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_koncowa_wczesniejsza_od_daty_fiskalizacji"); //$NON-NLS-1$
			case 2047 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_poczatkowy_lub_koncowy_rowny_zero"); //$NON-NLS-1$
			case 2048 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_poczatkowy_wiekszy_od_numeru_koncowego"); //$NON-NLS-1$
			case 2049 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_raportu_zbyt_duzy"); //$NON-NLS-1$
			case 2050 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_poczatkowa_pozniejsza_od_daty_koncowej"); //$NON-NLS-1$
			case 2051 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pamieci_w_buforze_tekstow."); //$NON-NLS-1$
			case 2052 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pamieci_w_buforze_transakcji"); //$NON-NLS-1$
			case 2054 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Formy_platnosci_nie_pokrywaja_kwoty_do_zaplaty_lub_reszty"); //$NON-NLS-1$
			case 2055 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_linia"); //$NON-NLS-1$
			case 2056 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Tekst_pusty"); //$NON-NLS-1$
			case 2057 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_rozmiar"); //$NON-NLS-1$
			case 2058 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_liczba_linii."); //$NON-NLS-1$
			case 2060 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_stan_transakcji"); //$NON-NLS-1$
			case 2062 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Jest_wydrukowana_czesc_jakiegos_dokumentu"); //$NON-NLS-1$
			case 2063 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_parametru"); //$NON-NLS-1$
			case 2064 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_rozpoczecia_wydruku_lub_transakcji"); //$NON-NLS-1$
			case 2067 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_ustawien_konfiguracyjnych_wydrukow_/_drukarki"); //$NON-NLS-1$
			case 2070 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Data_przegladu_wczesniejsza_od_systemowej"); //$NON-NLS-1$
			case 2080 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieparzysta_liczba_danych_w_formacie_HEX"); //$NON-NLS-1$
			case 2081 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niepoprawna_wartosc_dla_formatu_HEX"); //$NON-NLS-1$
			case 2101 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zapelnienie_bazy"); //$NON-NLS-1$
			case 2102 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Stawka_nieaktywna"); //$NON-NLS-1$
			case 2103 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowa_stawka_VAT"); //$NON-NLS-1$
			case 2104 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_nazwy"); //$NON-NLS-1$
			case 2105 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_przypisania_stawki"); //$NON-NLS-1$
			case 2106 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Towar_zablokowany_przez_drukarke_(nie_mozna_sprzedac_tego_towaru_w_takiej_stawce_VAT)"); //$NON-NLS-1$
			case 2107 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_znaleziono_w_bazie_drukarkowej"); //$NON-NLS-1$
			case 2108 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Baza_nie_jest_zapelniona"); //$NON-NLS-1$
			case 2110 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_autoryzacji"); //$NON-NLS-1$
			case 2501 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_raportu"); //$NON-NLS-1$
			case 2502 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_linii_raportu"); //$NON-NLS-1$
			case 2503 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_naglowka_raportu"); //$NON-NLS-1$
			case 2504 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zbyt_malo_parametrow_raportu"); //$NON-NLS-1$
			case 2505 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Raport_nie_rozpoczety"); //$NON-NLS-1$
			case 2506 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Raport_rozpoczety"); //$NON-NLS-1$
			case 2507 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_komendy"); //$NON-NLS-1$
			case 2508 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_wydrukowania_szerokiej_formatki_na_papierze_57mm"); //$NON-NLS-1$
			case 2521 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Raport_juz_rozpoczety"); //$NON-NLS-1$
			case 2522 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Raport_nie_rozpoczety"); //$NON-NLS-1$
			case 2523 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_stawka_VAT"); //$NON-NLS-1$
			case 2532 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_liczba_kopii_faktur"); //$NON-NLS-1$
			case 2533 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Pusty_numer_faktury"); //$NON-NLS-1$
			case 2534 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_format_wydruku"); //$NON-NLS-1$
			case 2600 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_typ_rabatu/narzutu"); //$NON-NLS-1$
			case 2601 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Wartosc_rabatu/narzutu_spoza_zakresu"); //$NON-NLS-1$
			case 2701 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_identyfikatora_stawki_podatkowej."); //$NON-NLS-1$
			case 2702 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_dodatkowej_stopki."); //$NON-NLS-1$
			case 2703 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczona_liczba_dodatkowych_stopek."); //$NON-NLS-1$
			case 2704 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Zbyt_slaby_akumulator."); //$NON-NLS-1$
			case 2705 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_identyfikator_typu_formy_platnosci."); //$NON-NLS-1$
			case 2706 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_zasilacza"); //$NON-NLS-1$
			case 2710 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Usluga_o_podanym_identyfikatorze_nie_jest_uruchomiona"); //$NON-NLS-1$
			case 2801 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_rabatu/narzutu"); //$NON-NLS-1$
			case 2802 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_linii_sprzedazy"); //$NON-NLS-1$
			case 2803 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_opakowania"); //$NON-NLS-1$
			case 2804 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_formy_platnosci"); //$NON-NLS-1$
			case 2805 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_fiskalnej"); //$NON-NLS-1$
			case 2806 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_opakowan_dodatnich"); //$NON-NLS-1$
			case 2807 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_opakowan_ujemnych"); //$NON-NLS-1$
			case 2808 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_wplaconych_form_platnosci"); //$NON-NLS-1$
			case 2809 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_weryfikacji_wartosci_reszt"); //$NON-NLS-1$
			case 2851 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_stornowania,_bledna_ilosc"); //$NON-NLS-1$
			case 2852 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_stornowania,_bledna_wartosc"); //$NON-NLS-1$
			case 2900 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Stan_kopii_elektronicznej_nie_pozwala_na_wydrukowanie_tego_dokumentu"); //$NON-NLS-1$
			case 2901 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_nosnika_lub_operacja_na_nosniku_trwa"); //$NON-NLS-1$
			case 2902 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nosnik_nie_jest_poprawnie_zweryfikowany"); //$NON-NLS-1$
			case 2903 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Pamiec_podreczna_kopii_elektronicznej_zawiera_zbyt_duza_ilosc_danych"); //$NON-NLS-1$
			case 2906 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Uszkodzony_bufor_kopii_elektronicznej._Nie_powinien_byc_tutaj_level_SDN"); //$NON-NLS-1$
			case 2907 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_nosnika"); //$NON-NLS-1$
			case 2908 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nosnik_nieprawidlowy_-_nieodpowiedni_dla_wybranej_operacji"); //$NON-NLS-1$
			case 2911 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pliku_na_nosniku"); //$NON-NLS-1$
			case 2913 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowy_wynik_testu"); //$NON-NLS-1$
			case 2915 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Pusta_pamiec_podreczna"); //$NON-NLS-1$
			case 2916 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Trwa_weryfikacja_nosnika"); //$NON-NLS-1$
			case 2917 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledny_typ_dokumentu"); //$NON-NLS-1$
			case 2918 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Dane_niedostepne_(nieaktualne)"); //$NON-NLS-1$
			case 3051 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nie_mozna_zmienic_dwa_razy_waluty_ewidencyjnej_po_raporcie_dobowym"); //$NON-NLS-1$
			case 3052 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_ustawienia_juz_ustawionej_waluty"); //$NON-NLS-1$
			case 3053 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_nazwa_waluty"); //$NON-NLS-1$
			case 3054 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Automatyczna_zmiana_waluty"); //$NON-NLS-1$
			case 3055 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Bledna_wartosc_licznika_kursu"); //$NON-NLS-1$
			case 3056 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczono_maksymalna_liczbe_zmian_walut"); //$NON-NLS-1$
			case 3080 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_zdefiniowania_stawek_VAT_ze_stara_data"); //$NON-NLS-1$
			case 3084 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Automatyczna_zmiana_stawek_VAT"); //$NON-NLS-1$
			case 3085 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_pola_daty"); //$NON-NLS-1$
			case 3090 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowy_kod_autoryzacji_formatki"); //$NON-NLS-1$
			case 3091 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Autoryzacja_formatki_zablokowana"); //$NON-NLS-1$
			case 3092 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Formatka_zablokowana"); //$NON-NLS-1$
			case 3100 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_parametru_autoryzacji_fiskalizacji"); //$NON-NLS-1$
			case 3101 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowy_kod_autoryzacji_fiskalizacji"); //$NON-NLS-1$
			case 3110 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_napiecia_szuflady"); //$NON-NLS-1$
			case 3200 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Proba_wydruku_pustego_kodu"); //$NON-NLS-1$
			case 3201 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Kod_przekracza_obszar_papieru"); //$NON-NLS-1$
			case 3202 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowa_wartosc_skali_wydruku"); //$NON-NLS-1$
			case 3203 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieprawidlowa_wartosc_parametru_Y2X_ratio"); //$NON-NLS-1$
			case 3205 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Kod_przekracza_dopuszczalny_obszar_pamieci"); //$NON-NLS-1$
			case 3206 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Strumien_wejsciowy_przekracza_dopuszczalna_dlugosc"); //$NON-NLS-1$
			case 3207 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Liczba_kolumn_poza_zakresem"); //$NON-NLS-1$
			case 3208 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Liczba_wierszy_poza_zakresem"); //$NON-NLS-1$
			case 3209 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Poziom_korekcji_bledow_poza_zakresem"); //$NON-NLS-1$
			case 3210 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Liczba_pikseli_na_modul_poza_zakresem"); //$NON-NLS-1$
			case 3220 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Nieobslugiwany_typ_kodu_kreskowego"); //$NON-NLS-1$
			case 3221 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_kodu_kreskowego"); //$NON-NLS-1$
			case 3222 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_odczytu_kodu_kreskowego"); //$NON-NLS-1$
			case 3250 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Numer_grafiki_poza_zakresem"); //$NON-NLS-1$
			case 3251 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Brak_grafiki_w_slocie"); //$NON-NLS-1$
			case 3252 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Grafika_tylko_do_odczytu"); //$NON-NLS-1$
			case 3253 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niepoprawny_rozmiar_grafiki"); //$NON-NLS-1$
			case 3254 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Przekroczony_rozmiar_pamieci_przeznaczony_na_grafike"); //$NON-NLS-1$
			case 3255 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_grafiki_na_kopie_elektroniczna"); //$NON-NLS-1$
			case 3256 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_zapisu_grafiki"); //$NON-NLS-1$
			case 3257 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Poziom_drukowalnosci_grafik_z_kopii_poza_zakresem"); //$NON-NLS-1$
			case 3258 : return Messages.getInstance().getString("TFiscalPrinterCombo101.Niepoprawny_rozmiar_danych"); //$NON-NLS-1$
			// The localized format must contain exactly one %d. For example, code 9999 is inserted
			// as "9999" into the unknown-code text.
			default : return String.format(Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_przyslala_nieznany_kod_bledu_%d"), code); //$NON-NLS-1$
			}
		}
		
	}

}
