package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Combo Online variant: the invoice header goes out as separate packets, and extra lines are sent
 * one by one as free-data lines.
 */
class TFiscalPrinterComboOnline extends TFiscalPrinterComboHD {
	// maksymalna dlugosc linii na fakturze
	private static final int MAX_LINE_LEN = 40;

	TFiscalPrinterComboOnline( ISIngleSectionConfigParams config, ISIngleSectionConfigParams altConfig, 
			IEventJournal eventJournal, ISerialPort serialPort ) {
		super( config, altConfig, eventJournal, serialPort );
	}
	
	/**
	 * Rozpoczyna drukowanie faktury VAT.
	 * Drukuje naglowek faktury: numer, dane nabywcy, date i forme platnosci oraz komentarz.
	 *  
	 * @param operator operator
	 * @param invoiceNo numer faktury
	 * @param docNo numer dokumentu
	 * @param seller info o sprzedawcy
	 * @param region nazwa/numer faktury drukowany w naglowku
	 * @param payForm forma platnosci
	 * @param buyDays data platnosci
	 * @param buyer nabywca
	 * @param buyerAddr11 adres nabywcy, pierwsza linia
	 * @param buyerAddr12 adres nabywcy, druga linia
	 * @param payerTin NIP nabywcy
	 * @param payerId identyfikator platnika
	 * @param info komentarz
	 * @return identyfikator transakcji
	 */
	@Override
	public IFPTransactionId vatInvoiceBegin( IFPOperator operator, String invoiceNo, String docNo, IShopInfo seller, String region,
			String payForm, IDateTime buyDays, String buyer, String buyerAddr11, String buyerAddr12, String payerTin,
			String payerId, String info ) throws EFiscalPrinterException {
		
		// The same region text is cut to 23 characters for the invoice name here and to
		// MAX_LINE_LEN for the number line further down.
		TParamOut nmParam = new TParamOut("nm", convertPl(TTools.strMax(region, 23)));
		TParamOut ccParam = new TParamOut("cc", 1);
		TParamOut coParam = new TParamOut("co", true);

		sendAndReceive(new TPacketOut("trfvinit", nmParam, ccParam, coParam));

		// Buyer limits: name 256 characters, tax id 20; the address lines are joined with a
		// newline and word-wrapped at 40.
		TParamOut neParam = new TParamOut("na", convertPl(TTools.strMax(buyer, 256)));
		TParamOut nbParam = new TParamOut("ni", convertPl(TTools.strMax(payerTin, 20)));
		TParamOut adParam = new TParamOut("ad", convertPl(TTools.wrapWordsToString(buyerAddr11 + "\n" + buyerAddr12, MAX_LINE_LEN)));
		TParamOut scParam = new TParamOut("sc", 0);

		sendAndReceive(new TPacketOut("trfvbuyer", neParam, nbParam, adParam, scParam));

		TParamOut n1Param = new TParamOut("nb", convertPl(TTools.strMax(region, MAX_LINE_LEN)));
		TParamOut n2Param = new TParamOut("sc", 0);

		sendAndReceive(new TPacketOut("trfvnumber", n1Param, n2Param));

		// Throws NullPointerException when buyDays is null, before any of the later header lines
		// are sent.
		TParamOut dDataParam = new TParamOut("tx", convertPl(Messages.getInstance().getString("TFiscalPrinterComboOnline.Data_platnosci")
				+ buyDays.toStringFormatted( "yyyy-MM-dd" )));
		sendAndReceive(new TPacketOut("trfvfreedata", dDataParam));

		TParamOut formPayDataParam = new TParamOut("tx", convertPl(Messages.getInstance().getString("TFiscalPrinterComboOnline.Forma_platnosci")
				+ payForm));
		sendAndReceive(new TPacketOut("trfvfreedata", formPayDataParam));

		// dodaj komentarz, jesli jest
		String[] strs = TTools.split(info, MAX_LINE_LEN);
		// The "comment" heading is printed only when the split gives at least one line, followed
		// by each chunk of at most 40 characters.
		if (strs.length > 0) {
			TParamOut iPar = new TParamOut("tx", convertPl(Messages.getInstance().getString("TFiscalPrinterComboOnline.Komentarz")));
			sendAndReceive(new TPacketOut("trfvfreedata", iPar));

			for (String str : strs) {
				iPar = new TParamOut("tx", convertPl(str));

				sendAndReceive(new TPacketOut("trfvfreedata", iPar));
			}
		}

		// The id starts empty with zero; vatInvoiceEnd reads its totalFV field, so this is the
		// object that must come back there.
		openedReceiptId = new TCombo101TransactionId( "", 0 );
		return openedReceiptId;
	}
	
	
	/**
	 * Zakańcza drukowanie faktury
	 * Rabat i płatności nie są wykorzystywane
	 *  
	 * @param id identyfikator odebrany przy drukowaniu nagłówka
	 * @param amount całkowita kwota do zapłaty
	 * @throws EFiscalPrinterException
	 */
	@Override
	public void vatInvoiceEnd( IFPTransactionId id, INumber amount, IFPDiscount vatBound,
			IFPPayment[] payments, IFPTransactionExtInfo[] extInfo ) throws EFiscalPrinterException {
		// kontroluj czy podano rozpoczecie faktury
		throwBadReceiptId( id );

		// Unlike Combo 102, the extra-info lines are sent inside the invoice before trend, and no
		// e-invoice flag is sent.
		try {
			// dodaj linie informacji kierowcy
			printTransInfo( extInfo, amount );
			
			TParamOut tp = new TParamOut( "to", TTools.num2Int( ((TCombo101TransactionId)id).totalFV, 2 ));

			// zakoncz fakture podajac kwote calkowita, limit czasu 20 s
			sendAndReceive( new TPacketOut( "trend", tp), 20000 );
			
		} catch( EFiscalPrinterException e ) {
			sendAndReceive( new TPacketOut( "prncancel" )); // anuluj wydruk po bledzie
			throw e;
		}
		
		debugIt( "", Messages.getInstance().getString( "TFiscalPrinterCombo102.###_Zakonczono_poprawnie" ), 0 );
		
		openedReceiptId = null;
	}
	
	
	/**
	 * Dodaje linie informacji kierowcy do faktury	
	 * @param infoArr dodatkowe dane transakcji
	 * @param amount kwota sprzedazy
	 */
	@Override
	public void printTransInfo( IFPTransactionExtInfo[] infoArr, INumber amount ) {
		try {
			String str = convertPl( Messages.getInstance().getString( "TFiscalPrinterCombo102.Zaplacono_" )) + 
						 amount.toStringFormatted( "0.00" );
			
			// convertPl is applied a second time to text that has already been converted.
			TParamOut tx = new TParamOut("tx", convertPl(str));
			sendAndReceive( new TPacketOut( "trfvfreedata", tx ));
			
			// Each known info type becomes its own free-data line of at most 40 characters; one
			// failed send aborts the rest, but the error is only logged.
			for( IFPTransactionExtInfo ti : infoArr ) {
				switch( ti.getType() ) {
					case CAR_LICENSE_PLATE:
						str = TTools.strMax( convertPl( Messages.getInstance().getString( "TFiscalPrinterCombo102.Nr_rejestracyjny_pojazdu_" ) + 
						ti.getInfo() + "\n"), 40 );
						
						tx = new TParamOut( "tx", convertPl( str ));
						
						sendAndReceive( new TPacketOut( "trfvfreedata", tx ));
						break;
						
					case CAR_MILEAGE:
						str = TTools.strMax( convertPl( Messages.getInstance().getString( "TFiscalPrinterCombo102.Stan_licznika_pojazdu_" ) + 
						ti.getInfo() + "\n"), 40 );
						
						tx = new TParamOut( "tx", convertPl( str ));
						
						sendAndReceive( new TPacketOut( "trfvfreedata", tx ));
						break;
					default:
						break;
				}
			}
			
		} catch( EFiscalPrinterException ex ) {
			// zaloguj tylko niepowodzenie, bez przerywania faktury
			locEventJournal.logEvent( Level.SEVERE, 
					Messages.getInstance().getString( "TFiscalPrinterCombo102.Blad_podczas_drukowania_linii_dodatkowych_faktury" ), ex );
		}
	}
	
}
