package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterEmarPrinto57T extends TFiscalPrinterDuoPro310 implements IFiscalPrinter {

	public TFiscalPrinterEmarPrinto57T( IEventJournal eventJournal, IFiscalPrintersConfig config ) throws EFiscalPrinterException {
		super( eventJournal, config );
	}

	// rozstrzyga czy pierwsza pozycja dokumentu moze
	// nie zalicac sie na kwote wplat i wyplat
	@Override
	public boolean isDepositInFirstLineAllowed() {
		return true;
	}

	// rozstrzyga czy pierwsza pozycja dokumentu moze
	// nie zalicac sie na kwote wplat i wyplat jako zwrot wplaty
	@Override
	public boolean isDepositReturnedInFirstLineAllowed() {
		return true;
	}

	// rozstrzyga czy drukarka wylicza reszte
	// REMARK Wylicza.
	@Override
	public boolean isCashCalculated() {
		return true;
	}

	// rozstrzyga czy dokument moze zawierac
	// tylko jedna pozycje - wplata lub wyplata
	// REMARK Moze.
	@Override
	public boolean isDepositAsOnlyItemAllowed() {
		return true;
	}

	// rozstrzyga czy podczas sprzedazy towarow pakowanych
	// mozna przesylac ulamkowa wartosc ilosci.
	// UWAGA NIE!!!
	@Override
	public boolean isPackageFractionalQuantityAllowed() {
		return false;
	}

	@Override
	public void initialize() throws EFiscalPrinterException {
		super.initialize();

		// wyslij polecenie bez oczekiwania na odpowiedz
		sendOnly( calculateChecksum( "" ));
	}

	/**
	 * Wykonuje wycofanie w drukarce
	 *
	 */
	@Override
	public void cashOut(
			IFPOperator operator,
			String transactionId,
			INumber value,
			String refBillNo,
			String remarks ) throws EFiscalPrinterException {
		printExStart( 28, 1 );
		printExLine( 28, 4, convertPl( TTools.strMax(formatCashierName( operator ), 29 )));
		printExLine( 28, 6, value.toStringFormatted( "0.00" ));
		printExEmptyLine( 28 );
		printExLine( 28, 8, "" );
		printExStop(28);
	}

	@Override
	protected void localPrintRecPackageDuoPro(
			int itemNo,
			String itemId,
			INumber itemQty,
			INumber price ) throws EFiscalPrinterException {

		INumber quantity = itemQty.round( 0 );
		INumber value = itemQty.multiply( price ).round( 2 );

		// sprawdz czy numer PLU jest liczba rozna od 0 i nie wieksza niz 9999,
		// w przeciwnym przypadku drukuj bez podawania numeru
		Integer n = new Integer( 0 );
		try {
			n = new Integer( itemId );
		} catch ( NumberFormatException ignore ) { }

		String strItemId;
		if ( n != 0
				&& n <= 9999 ) {
			strItemId = n.toString();
		} else {
			strItemId = "";
		}

		sendAndCheck(
				calculateChecksum( String.format( "",
						itemNo,
						TTools.strMax( convertPl( strItemId ), 4 ),
						quantity.toStringFormatted( "0" ),
						price.toStringFormatted( "0.00" ),
						value.toStringFormatted( "0.00" ))),
				4000 );
	}

	@Override
	protected String createAdditionalLines( IFPTransactionExtInfo[] tranInfo ) {
		StringBuilder b = new StringBuilder();

		// dodaj linie opisujace zbiorczy rabat dla transakcji
		if ( !cfgPrintLineDiscount ) {
			if ( !totalDiscount.isZero() ) {
				// dodaj linie z kwota rabatu
				b.append( String.format( "",
						87,
						totalDiscount.toStringFormatted( "0.00" )));
			}
		}

		// dodaj informacje dodatkowe
		for ( IFPTransactionExtInfo i : tranInfo ) {
			int subCmd = -1;
			String msg = i.getInfo();
			switch ( i.getType() ) {
			case CUSTOMER_CARD:
				subCmd = 6;
				break;
			case LS_POINTS:
				subCmd = 41;
				break;
			case LS_POINTS_TOTAL:
				subCmd = 42;
				break;
			}

			// jesli nie udalo sie znalesc komendy i komunikatu
			// bedzie to oznaczac taka sytuacje, ze wysylany
			// obiekt nie obsluguje tego rodzaju obiektow dodatkowych,
			// po prostu ignoruj je
			if ( subCmd >= 0 ) {
				// dodaj linie z informacja o obiekcie dodatkowym,
				// o ile calosc nie przekroczy dopuszczalnej dlugosci
				String line = String.format( "",
						subCmd + 48,
						TTools.strMax( msg, 25 ));
				if ( b.length() + line.length() < 80 ) {
					b.append( line );
				}
			}
		}
		return b.toString();
	}

	/**
	 * Drukuje raport niestandardowy
	 */
	@Override
	public void printCustomReport(IFPCustomShiftReportDef customShiftReportDef)
			throws EFiscalPrinterException {

		printCustomReportM(customShiftReportDef, false);

		printSaleReport(customShiftReportDef);

		clearPrinterTotalizers();
	}

	/**
	 * Pobiera aktualny stan drukarki.
	 *
	 * @throws EFiscalPrinterException
	 */
	@Override
	protected void readStatus() throws EFiscalPrinterException {
		String answer;
		try {
			sendOnly( "" );
			answer = receivePacket();

			final char fsep = '/';
			final char wsep = ';';

			// wyzeruj dane w recordzie
			status.clear();

			// sprawdz czy wystarczajaca ilosc pol
			if ( TTools.countWords( answer, String.format( "%c%c", wsep, fsep )) != 26 ) {
				throw new EFiscalPrinterException( "Przesłana przez drukarkę linia statusu ma nieprawidłową ilość pól." );
			}

			// zczytaj pola z linii odpowiedzi
			String lastError = TTools.selectWord( answer, 0, String.format( "%c%c", wsep, fsep ));
			lastError = lastError.replace( "", "" );
			status.lastErrorNo = Integer.valueOf( lastError );
			status.fiscalMode = Integer.valueOf( TTools.selectWord( answer, 1, String.format( "%c%c", wsep, fsep )));
			status.workMode = Integer.valueOf( TTools.selectWord( answer, 2, String.format( "%c%c", wsep, fsep )));
			status.transactionFlag = Integer.valueOf( TTools.selectWord( answer, 3, String.format( "%c%c", wsep, fsep )));
			status.ramResetCounter = Integer.valueOf( TTools.selectWord( answer, 4, String.format( "%c%c", wsep, fsep )));
			status.lastRecordingPy = Integer.valueOf( TTools.selectWord( answer, 6, String.format( "%c%c", wsep, fsep )));
			status.lastRecordingPm = Integer.valueOf( TTools.selectWord( answer, 7, String.format( "%c%c", wsep, fsep )));
			status.lastRecordingPd = Integer.valueOf( TTools.selectWord( answer, 8, String.format( "%c%c", wsep, fsep )));
			for ( int i = 9; i < (9 + 7); i++ ) {
				status.ptu[i - 9] = TNumbersFactory.createNumber( TTools.selectWord( answer, i, String.format( "%c%c", wsep, fsep )));
			}
			status.parNum = Integer.valueOf( TTools.selectWord( answer, 16, String.format( "%c%c", wsep, fsep )));
			for ( int i = 17; i < (17 + 7); i++ ) {
				status.brutto[i - 17] = TNumbersFactory.createNumber( TTools.selectWord( answer, i, String.format( "%c%c", wsep, fsep )));
			}
			status.totalCash = TNumbersFactory.createNumber( TTools.selectWord( answer, 24, String.format( "%c%c", wsep, fsep )));
			status.serialNo = TTools.selectWord( answer, 25, String.format( "%c%c", wsep, fsep ));
			if ( status.serialNo.length() > (2) ) {
				status.serialNo = status.serialNo.substring( 0, status.serialNo.length() - (2) );
			}
		} catch ( NumberFormatException e ) {
			// podaj dalej delegowany wyjatek
			throw new EFiscalPrinterException( e.getMessage(), e );
		}
	}

	@Override
	protected char vatLetter( IFPVatRate vat ) {
		// jesli stawka jest zwolniona z podatku ...
		if ( vat.isTaxFree() ) {
			// ... poszukaj stawki oznaczajacej zwolnienie
			for ( byte i = 0; i < 7; ++i ) {
				if ( status.ptu[ i ].compareTo( TNumbersFactory.createNumber( "100" )) == 0 ) {
					return (char)(i + 'A');
				}
			}
		} else {
			// ... poszukaj zaprogramowanego juz wczesniej na drukarce dokladnie takiego vatu
			for ( byte i = 0; i < 7; ++i ) {
				if ( vat.getValue().compareTo( status.ptu[ i ] ) == 0 ) {
					return (char)(i + 'A');
				}
			}
		}
		// a jesli nie jest zaprogramowany, uzyj stawki podstawowej
		return 'A';
	}

	@Override
	public void printRTAS( ICardPaymentPrinter.IEFTPrintableData eftData ) throws ECardPaymentPrinterException {
		int customControlSequence = 22;
		try {
			// start drukowania wydruku niefiskalnego
			if ( eftData.getTransactionType().compareTo( "" ) == 0 ) {
				printExStart( customControlSequence, 3 );
			} else {
				printExStart( customControlSequence, 0 );
			}

			// wydrukuj naglowek potwierdzenia
			printEFTHeader( customControlSequence, eftData );

			// wydrukuj podsumowanie
			if ( eftData.getTransactionType().compareTo( "" ) == 0 ) {
				printExLine( customControlSequence, 22, new String[] {} );
			} else {
				printExLine( customControlSequence, 21, new String[] {} );
			}

			printExEmptyLine( customControlSequence );
			printExEmptyLine( customControlSequence );
			printExLine( customControlSequence, 25, new String[] {} );

			printExLine( customControlSequence, 26, new String[] {} );

			printExEmptyLine(customControlSequence);

			// stop drukowania wydruku niefiskalnego
			printExStop( customControlSequence );
		} catch ( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException( "Błąd podczas wydruku potwierdzenia", e );
		}

	}

	@Override
	public void printRTAP( ICardPaymentPrinter.IEFTPrintableData eftData ) throws ECardPaymentPrinterException {
		int customControlSequence = 22;
		try {
			// start drukowania wydruku niefiskalnego
			if ( eftData.getTransactionType().compareTo( "" ) == 0 ) {
				printExStart( customControlSequence, 3 );
			} else {
				printExStart( customControlSequence, 0 );
			}
			// wydrukuj naglowek potwierdzenia
			printEFTHeader( customControlSequence, eftData );

			// wydrukuj podsumowanie
			if ( eftData.getTransactionType().compareTo( "" ) == 0 ) {
				printExLine( customControlSequence, 22, new String[] {} );
			} else {
				printExLine( customControlSequence, 21, new String[] {} );
			}

			printExEmptyLine( customControlSequence );
			printExLine( customControlSequence, 24, new String[] {} );

			printExEmptyLine(customControlSequence);

			// stop drukowania wydruku niefiskalnego
			printExStop( customControlSequence );
		} catch ( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException( "Błąd podczas wydruku potwierdzenia", e );
		}
	}

	@Override
	public void printRTD( ICardPaymentPrinter.IEFTPrintableData eftData ) throws ECardPaymentPrinterException {
		int customControlSequence = 22;
		try {
			// start drukowania wydruku niefiskalnego
			printExStart( customControlSequence, 4 );

			// wydrukuj naglowek potwierdzenia
			printEFTHeader( customControlSequence, eftData );

			// wydrukuj podsumowanie
			printExLine( customControlSequence, 23, new String[] {} );
			printExEmptyLine( customControlSequence );

			// stop drukowania wydruku niefiskalnego
			printExStop( customControlSequence );
		} catch ( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException( "Błąd podczas wydruku potwierdzenia", e );
		}
	}

	@Override
	public void printRTE( ICardPaymentPrinter.IEFTPrintableData eftData ) throws ECardPaymentPrinterException {
		int customControlSequence = 22;
		try {
			// start drukowania wydruku niefiskalnego
			printExStart( customControlSequence, 4 );

			// wydrukuj naglowek potwierdzenia
			String posNo = new Integer( eftData.getPOSNumber() ).toString();
			String posCashier = TTools.strMax( convertPl( eftData.getPOSCashierName() ), 7 );
			printExLine( customControlSequence, 0, new String[] { posNo, posCashier } );
			printExEmptyLine( customControlSequence );

			printExLine( customControlSequence, 5, new Integer( eftData.getPOSTransactionNumber() ).toString());

			printExLine( customControlSequence, 23, new String[] {} );
			printExEmptyLine( customControlSequence );

			// stop drukowania wydruku niefiskalnego
			printExStop( customControlSequence );
		} catch ( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException( "Błąd podczas wydruku potwierdzenia", e );
		}
	}

	@Override
	public void printRTC( ICardPaymentPrinter.IEFTPrintableData eftData ) throws ECardPaymentPrinterException {
		printRTD( eftData );
	}

	@Override
	protected void printEFTHeader( int customControlSequence, ICardPaymentPrinter.IEFTPrintableData eftData ) throws EFiscalPrinterException {
		// wydrukuj naglowek potwierdzenia
		// linia: numer POS-a, kasjer
		String posNo = new Integer( eftData.getPOSNumber() ).toString();
		String posCashier = TTools.strMax( convertPl( eftData.getPOSCashierName() ), 7 );
		printExLine( customControlSequence, 0, new String[] { posNo, posCashier } );
		// linia: numer transakcji POS
		printExLine( customControlSequence, 1, new Integer( eftData.getPOSTransactionNumber() ).toString() );
		// linia: numer transakcji karty
		printExLine( customControlSequence, 2, new Integer( eftData.getTransactionNumber() ).toString() );
		// linia: Numer terminala, numer MID
		printExLine( customControlSequence, 4, new String[] { eftData.getCardAcceptorTerminalIdentification(), eftData.getCardAcceptorIdentificationCodeMID() } );
		printExEmptyLine( customControlSequence );

		// wydrukuj informacje o karcie
		// linia: nazwa karty
		printExLine( customControlSequence, 8, eftData.getCardName() );
		// linia: numer karty, data wygasniecia
		String cardExpValYear = String.format( "", (eftData.getDateExpiration().get( Calendar.YEAR ) % 100) );
		String cardExpValMonth = String.format( "", (eftData.getDateExpiration().get( Calendar.MONTH ) + 1) );
		String cardNumAndInput = eftData.getPrimaryAccountNumber_Receipt();
		cardNumAndInput += " (" + eftData.getCardDataInputModeIndicator() + ")";
		printExLine( customControlSequence, 9, new String[] {
				cardNumAndInput,
				cardExpValMonth,
				cardExpValYear } );
		printExEmptyLine( customControlSequence );

		// linia: kwota transakcji
		printExLine( customControlSequence, 10, TNumbersFactory.createNumber( eftData.getAmountTransaction() )
				.divideStd( TNumbersFactory.createNumber( 100 ), 2 ).toStringFormatted( "0.00" ) );
		if ( !eftData.getCashbackAmountAuthorized().isZero() ) {
			printExLine( customControlSequence, 11, eftData.getCashbackAmountAuthorized().toStringFormatted( "0.00" ) );
		}

		// jesli jest kod autoryzacji, wydrukuj go
		if ( eftData.getApprovalCode().length() > 0 ) {
			printExLine( customControlSequence, 17, eftData.getApprovalCode() );
		}
		printExEmptyLine( customControlSequence );
	}

	// mapa dodatkowych komunikatow dla kodow bledow drukarki
	@Override
	protected TFiscalPrinterThermal102.ISuplementaryMessage getSuplementaryMessage( int errorNo ) {
		String msg;
		boolean consumed = true;

		switch ( (int) errorNo ) {
		case 90:
			msg = "";
			break;
		case 91:
			msg = "Błąd związany z obsługą form płatności (prawdopoodbnie zbyt dużo form płatności)";
			break;
		case 92:
			msg = "Nastąpiło przepełnienie bazy towarowej";
			break;
		case 93:
			msg = "Nie można anulować danej formy płatności";
			break;
		case 127:
			msg = "";
			break;
		case 128:
			msg = "";
			break;
		case 129: // ponizej 70 min
			msg = "Korekta zegara nie więcej, niż o 70 minut";
			break;
		case 131: // Stawki tozsame z ostatnimi
			msg = "Przy programowaniu stawek, nowe stawki są identyczne z już zapisanymi w drukarce";
			break;
		case 136:
			msg = "Korekta zegara jest możliwa tylko po raporcie dobowym";
			break;
		case 140: // nie mozna...
			msg = "Operacja niedozwolona w czasie trwania transakcji.";
			break;
		case 82:
			msg = "";
			break;
		case 142: // Blokada PTU
			msg = "Zapełniony rejestr stawek PTU (zapisano 30 zmian stawek).";
			break;
		case 143:
			msg = "Błędny NIP lub numer unikatowy.";
			break;
		case 144:
			msg = "Próba zaprogramowania NIP lub numeru unikatowego w przypadku, gdy był już zaprogramowany.";
			break;
		case 145:
			msg = "Wykonanie operacji niemożliwe z powodu nie zaprogramowania numeru unikatowego.";
			break;
		case 146:
			msg = "Wykonanie operacji niemożliwe z powodu niezaprogramowania numeru NIP.";
			break;
		case 147:
			msg = "Wykonanie operacji niemożliwe z powodu niezaprogramowania nagłówka firmowego (nazwy i adresu podatnika).";
			break;
		case 148:
			msg = "Wykonanie operacji niemożliwe - drukarka jest w trybie serwisowym.";
			break;
		case 149: // PAMIEC FISKALNA TYLKO DO ODCZYTU.
			msg = "Wykonanie operacji niemożliwe - pamięć fiskalna znajduje się w stanie \"tylko do odczytu\".";
			break;
		case 150: // Blad pamieci FLASH
			msg = "Wystąpił błąd pamięci flash.";
			break;
		case 151: // Blad pamieci EEPROM
			msg = "Wystąpił błąd pamięci EEPROM";
			break;
		case 152: // Blad bazy towarowej
			msg = "Błąd bazy towarowej.";
			break;
		case 153: // Baza towarowa skasowana
			msg = "Baza towarowa została skasowana. Aby kontynuować pracę, należy wykonać raport fiskalny dobowy.";
			break;
		case 154: // Zerowanie RAMu
			msg = "Wystąpiło zerowanie pamięci RAM. Aby kontynuować pracę, należy wykonać raport fiskalny dobowy.";
			break;
		case 155: // Zmiana daty bez raportu
			msg = "Nastąpiła zmiana daty, a nie wykonano raportu fiskalnego dobowego - należy wykonać raport dobowy.";
			break;
		case 156: // Rejestr total. zapelniony
			msg = "Totalizer jest zapełniony - należy wykonać raport dobowy";
			break;
		case 157: // Bledny klucz
			msg = "Błędny klucz pamięci fiskalnej";
			break;
		case 158: // Bledny parametr -  Klucz
			msg = "Błędny parametr: klucz" ;
			break;
		case 159: // Wymagany tryb serwisowy
			msg = "Wykonanie operacji wymaga włączenia trybu serwisowego" ;
			break;
		case 160:
			msg = "" ;
			break;
		case 161:
			msg = "Aktualnie w drukarce zapisany jest poprawny klucz i nie mozna go zmienić";
			break;

		case 133:
			msg = "";
			break;
		case 255:
			msg = "";
			break;

		case 130:
			msg = "Przekroczono maksymalną ilosc zerowań pamięci RAM";
			break;
		case 83: // Brak parametru w linii $z
			msg = "Błąd parametru przysłanego w sekwencji $z";
			break;
		case 132:
			msg = "";
			break;
		case 134: //  PTU nie zaprogr.
			msg = "Niezaprogramowane stawki PTU";
			break;
		case 135: // Bledna data
			msg = "Błędny format daty (np. 30 luty)";
			break;
		case 137:
			msg = "";
			break;
		case 138:
			msg = "";
			break;
		case 139:
			msg = "";
			break;
		default:
			msg = "";
			consumed = false;
			break;
		}

		return new TSuplementaryMessage( msg, consumed );
	}

	// implementacja komunikatu
	private class TSuplementaryMessage implements TFiscalPrinterThermal102.ISuplementaryMessage {
		final String msg;
		final boolean consumed;

		TSuplementaryMessage( final String msg, final boolean consumed ) {
			super();
			this.msg = msg;
			this.consumed = consumed;
		}

		@Override
		public boolean consumed() {
			return consumed;
		}

		@Override
		public String getMessage() {
			return msg;
		}
	}
}
