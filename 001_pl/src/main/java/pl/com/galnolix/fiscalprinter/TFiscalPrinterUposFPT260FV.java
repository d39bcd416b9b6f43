package pl.com.galnolix.fiscalprinter;

import java.util.GregorianCalendar;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.CommunicationConstants;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TBitSet;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Uwaga: Wszystkie polaczenia z drukarka powinny byc poprzedzone wywolaniem initialize(),
//        jednakze na jedno wywolanie initialize() moze przypadac kilka polaczen szeregowych.
public class TFiscalPrinterUposFPT260FV extends AFiscalPrinter implements IFiscalPrinter {

	//===== PARAMETERS =====

	protected boolean cfgShowPackagesOnDisplay = true;
	protected boolean cfgPrintLineDiscount = true;

	//===== PRIVATE =====

	private static final int CNT_VAT_RATES = 7;
	private static final int VAT_UNDEFINED = -2;
	private static final int VAT_ZW = -1;

	protected static final byte MFB = (byte)0x80; // start
	protected final TBytes tMFB = new TBytes( MFB );
	protected static final byte MFE = (byte)0x83; // stop
	protected final TBytes tMFE = new TBytes( MFE );
	protected static final byte MFB1 = (byte)0x81; // pierwsze pole
	protected final TBytes tMFB1 = new TBytes( MFB1 );
	protected static final byte MFB2 = (byte)0x82; // drugie i kolejne pola
	protected final TBytes tMFB2 = new TBytes( MFB2 );

	protected static final byte SEP = (byte)0; // znak oddzielajacy wiele rekordow
	protected final TBytes tSEP = new TBytes( SEP );
	protected final TBytes tESC = new TBytes( (byte)0x1B ); // znak escape

	protected String cfgPortName = "COM1";
	protected String[] cfgDodLinia = new String[] { "", "", "" };
	
	protected ISerialPort port = null;
	protected boolean initialized = false;
	protected IFPOperator operator;
	protected String ecrNumber;
	protected INumber total = TNumbersFactory.ZERO;
	protected INumber totalDiscount = TNumbersFactory.ZERO;
	
	protected int vatRates[] = new int[ CNT_VAT_RATES ];


	//===== CONSTRUCTORS =====

	TFiscalPrinterUposFPT260FV( IEventJournal journal, IFiscalPrintersConfig printerConfig ) {
		super( journal, printerConfig );
		for( int i = 0 ; i < vatRates.length ; i++ )
			vatRates[ i ] = VAT_UNDEFINED;
	}


	//===== IFiscalPrinter =====

	@Override
	public boolean isCashCalculated() {
		return false;
	}
	
	@Override
	public boolean isDepositAsOnlyItemAllowed() {
		return false;
	}
	
	@Override
	public boolean isDepositInFirstLineAllowed() {
		return false;
	}

	@Override
	public boolean isDepositReturnedInFirstLineAllowed() {
		return false;
	}
	
	@Override
	public boolean isInTransaction() throws EFiscalPrinterException {
		// odczyt stanu transakcji; niezerowa odpowiedz oznacza otwarty paragon
		// lub trwajacy wydruk predefiniowanego raportu
		byte[] answerBytes = sendAndReceive( new TPacket( tESC.asTab(), new TBytes("+").asTab(), new TBytes( (byte)0x01 ).asTab() ) );
		try {
			// jesli da sie anulowac predef to anuluj
			if( answerBytes[1] == 0x08 ) {
				debugIt( "PC:", "<anulowanie wydruku predefiniowanego raportu>", 0 );
				sendStandardPacket( "N" );
			}
		}
		catch( EFiscalPrinterException e ) {
		}

		return (answerBytes[0] != 0 || answerBytes[1] != 0);
	}

	@Override
	public boolean isPackageFractionalQuantityAllowed() {
		return true;
	}

	@Override
	public boolean isAdditionalDiscountAllowed() {
		return false;
	}
	
	@Override
	public boolean isDiscountLinesCountLimited() {
		return true;
	}

	@Override
	public int getMaxLinesCount() {
		return 300;
	}
	
	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		if( this.cfgPrintLineDiscount )
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
		else
			return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	}

	@Override
	public void initialize() throws EFiscalPrinterException {
		if( initialized )
			return;
		initialized = true;			
		try {
			openConnection();
			readVatRates();
		}
		catch( EFiscalPrinterException e ) {
			initialized = false;
			throw e;
		}
	}

	@Override
	public void closeConnection() {
		if( this.port != null )
			this.port.close();
		this.initialized = false;
	}

	@Override
	public IFPStatus getPrinterStatus( int model ) throws EFiscalPrinterException {
		int vatCount = 0;
		
		initialize();

		for( int vatRate : this.vatRates ) {
			if( vatRate != VAT_UNDEFINED )
				vatCount++;
		}
		TFPStatus fPStatus = new TFPStatus( vatCount, "UPOS FP-T260FV" );
		
		// stan licznikow
		if( (model & 1) > 0 ) {
			try {
				fPStatus.receiptCount = readSingleCounter( "day_n.rcpt_clos" );
				fPStatus.isReceiptCount = true;
			}
			catch( EFiscalPrinterException e ) {
				debugIt( "DF:", "Błąd odczytu licznika: day_n.rcpt_clos", 0 );
			}
			try {
				fPStatus.reportCount = readSingleCounter( "grn_n.day_clos" );
				fPStatus.isReportCount = true;
			}
			catch( EFiscalPrinterException e ) {
				debugIt( "DF:", "Błąd odczytu licznika: grn_n.day_clos", 0 );
			}
		}

		// stan kasy
		if( (model & 2) > 0 )
			fPStatus.isCash = false;

		// totalizery
		if( (model & 4) > 0 ) {
			INumber totals[] = readCounters( "day.tot.v" );
			INumber taxes[] = readCounters( "day.vat.v" );
			
			for( int i = 0, j = 0 ; i < this.vatRates.length ; i++ ) {
				if( this.vatRates[ i ] != VAT_UNDEFINED ) {
					INumber vatValue;
					if( this.vatRates[ i ] == VAT_ZW )
						vatValue = TNumbersFactory.ZERO;
					else
						vatValue = TNumbersFactory.createNumber( this.vatRates[ i ] ).divideStd( TNumbersFactory.HUNDRED, 2 );
					INumber salesTotal = totals[ i ];
					INumber taxTotal = salesTotal.subtract( taxes[ i ] );
					fPStatus.setTotalizer( j++, vatValue, this.vatRates[ i ] == VAT_ZW, taxTotal, salesTotal );
				}
			}
			fPStatus.isTotalizers = true;
		}
		
		// informacje dotyczace zestawu
		if( (model & 8) > 0 ) {
			String package_name = "?";
			try {
				package_name = "grn_n.fm_serv";
				fPStatus.ramClearCount = readSingleCounter( package_name );
				package_name = "uniueNumber";
				String answer = new String( sendAndReceive( "LP" ) );
				fPStatus.uniqueNumber = answer.substring( 0, answer.indexOf( 0x0A ) );
				package_name = "firmwareVersion";
				fPStatus.firmwareVersion = TTools.selectWord( new String( sendAndReceive( "Lcsoftware.version" ) ), 1, "\n" );
				package_name = "fiscalMode";
				fPStatus.workMode =				// bajt 3 statusu dlugiego, bit 0
						readLongStatusBit( 3, 0 ) ?
							FPWorkMode.FISCAL : FPWorkMode.TRAINING;
				fPStatus.isRAMClearCount = true;
				fPStatus.isUniqueNumber = true;
				fPStatus.isVersionInfo = true;
				fPStatus.isWorkMode = true;
			}
			catch( EFiscalPrinterException e ) {
				debugIt( "DF:", "Błąd odczytu tiotalizera/licznika: " + package_name, 0 );
			}
		}	
		
		return fPStatus;
	}

	@Override
	public IFPTransactionId beginFiscalReceipt( IFPOperator operator, String ecrNumber, String systemNo, 
			boolean slipReceiptValidate, IFPAirlineTicketInfo airlineTicketInfo ) throws EFiscalPrinterException 
	{		
		debugIt( "", "############# Rozpoczecie transakcji nr sys. " + systemNo + " #################", 1 );
		
		cancelReceiptLow();
		
		this.operator = operator;
		this.ecrNumber = ecrNumber;

		int curDrukNumber = this.readSingleCounter( "day_n.rcpt_clos" );
		debugIt( "", "### Licznik zakonczonych paragonów na drukarce: " + curDrukNumber, 1 );
		
		if( this.openedReceiptId != null ) {
			// czy jest dalej niezniszczony etap pierwszy?
			debugIt( "", "   ### Istnieje niezniszczony obiekt IFPTransactionId poprzedniego paragonu!!!", 0 );
			if( systemNo.compareTo( ((TTransactionId)this.openedReceiptId).systemNo ) == 0 ) {
				debugIt( "", "   # - numer systemowy zgadza sie z biezacym", 0 );
				
				// czy jest dalej ten sam paragon (czy byl wydrukowany i nie anulowany)?
				if( curDrukNumber == ((TTransactionId)this.openedReceiptId).dfParNum ) {
					// jesli nie ma zmiany to znaczy ze paragon nie zostal wydrukowany
					// tzn. cancelReceiptLow() anulowalo go
					debugIt( "", "   # - brak zmiany numeru paragonu na drukarce. Czyli poprzednim razem paragon sie nie wydrukowal", 0 );
					// dzialamy zatem tak jakby nie bylo poprzedniego wydruku
					this.openedReceiptId = null;
				}
				else {
					// drukarka wydrukowala paragon nie reagujac na cancelReceipt
					// zostal wiec wydrukowany, nalezy go warunkowo nie drukowac (patrz printxxx)
					debugIt( "", "   # - zmiana numeru paragonu na drukarce: " + ((TTransactionId)this.openedReceiptId).dfParNum + " na " + curDrukNumber, 0 );
					debugIt( "", "   # - praca w trybie symulacji drukowania. Tego paragonu nie nalezy drukowac", 0 );
					((TTransactionId)this.openedReceiptId).simulateMode = true;
				}
			}
			else {
				debugIt( "", "   # - numer systemowy sie nie zgadza", 0 );
				this.openedReceiptId = null;
			}
		}
		
		if( this.openedReceiptId == null ) { // otwieramy nowy paragon
			sendStandardPacket( "C" );
			this.openedReceiptId = new TTransactionId( systemNo, curDrukNumber );
		}

		resetReceipt();
		
		return this.openedReceiptId;
	}

	@Override
	public void printRecItem( IFPTransactionId recTransactionId, String description, String quantityUnit, IFPVatRate vatRate, 
			INumber quantity, INumber unitPrice, IFPDiscount lineDiscount )
		throws EFiscalPrinterException
	{
		printRecItem( recTransactionId, description, quantityUnit, vatRate, quantity, unitPrice, lineDiscount, false );	
	}

	@Override
	public void stornoRecItem(IFPTransactionId recTransactionId, String description, String quantityUnit, IFPVatRate vatRate, 
			INumber quantity, INumber unitPrice, IFPDiscount discount ) 
		throws EFiscalPrinterException
	{
		printRecItem( recTransactionId, description, quantityUnit, vatRate, quantity, unitPrice, discount, true );	
	}

	protected void printRecItem( IFPTransactionId recTransactionId, String description, String quantityUnit, IFPVatRate vatRate,
			INumber quantity, INumber unitPrice, IFPDiscount lineDiscount, boolean isStorno ) throws EFiscalPrinterException
	{
		INumber itemValue = TNumbersFactory.ZERO;
		
		throwBadReceiptId( recTransactionId );
		
		// nie drukuj na drukarce j. wysle blednego nik. systemowego ani blednego licznika paragonow
		if( recTransactionId != null && ((TTransactionId)recTransactionId).simulateMode )
			return;

		INumber itemPrice;
		IFPDiscount discount;
		if( this.cfgPrintLineDiscount ) {
			if( lineDiscount.getType() == FPDiscountType.RATE ) {
				// upust procentowy przeliczany na kwotowy
				itemPrice = unitPrice;
				discount = new TDiscount( unitPrice, quantity, lineDiscount );
			}
			else {
				itemPrice = unitPrice;
				discount = lineDiscount;
			}
			itemValue = discount.getValue();
		}
		else {
			// upust wliczony w cene jednostkowa
			itemPrice = this.calculateItemValue( TNumbersFactory.ONE, unitPrice, lineDiscount, IFiscalPrinter.FPRecItemRoundupMethod.DISCOUNT_IN_PRICE );
			discount = new TDiscount();
			itemValue = quantity.multiply( unitPrice ).round( 2 ).subtract( quantity.multiply( itemPrice ).round( 2 ) );
		}

		String itemName	= String.format( "%s\0", formatItemName( convertPl( description ), vatRate, 1, 40, ' ' ) );
		String itemQua = String.format( "%s%s * %s",
				quantity.toStringFormattedNoTrailingZeros( 3 ),
				quantityUnit,
				itemPrice.toStringFormatted( "0.00" )
			);

		INumber itemSum = quantity.multiply( itemPrice ).round( 2 );
		if( isStorno ) {
			itemSum = itemSum.negate();
			itemValue = itemValue.negate();
		}
		String itemSumStr = itemSum.toStringFormatted( "0.00" );
		String itemVat = String.valueOf( this.getVatDigit( vatRate ) ).toUpperCase();

		String plusMinus = isStorno ? "c" : "a";
		
		sendStandardPacket( "D" + itemName + itemQua, plusMinus + itemSumStr, itemVat );
		if( this.cfgPrintLineDiscount ) {
			if( discount.getType() == IFiscalPrinter.FPDiscountType.VALUE ) {
				String plusMinusDiscont = isStorno ? "c" : "a"; 
				String itemDiscount = discount.getValue().toStringFormatted( "0.00" );
				sendStandardPacket( "d" + itemName + plusMinusDiscont, "A" + itemDiscount, itemVat );
			}
			itemSum = calculateItemValue( quantity, itemPrice, discount, this.getRecItemRoundupMethod() );
			if( isStorno )
				itemSum = itemSum.negate();
		}
		
		total = total.add( itemSum );
		totalDiscount = totalDiscount.add( itemValue );
	}	
	
	@Override
	public void printRecPackage( IFPTransactionId recTransactionId, String description, INumber quantity, INumber price, IFPDiscount lineDiscount )
		throws EFiscalPrinterException
	{
		throwBadReceiptId( recTransactionId );
		
		// nie drukuj na drukarce j. wysle blednego nik. systemowego ani blednego licznika paragonow
		if( recTransactionId != null && ((TTransactionId)recTransactionId).simulateMode )
			return;

		boolean isSales = quantity.signum() >= 0;
		
		if( isSales )
			packagesSold.add( description, quantity, price );
		else
			packagesReturned.add( description, quantity.abs(), price );

		if( cfgShowPackagesOnDisplay ) {
			INumber pkgVal = quantity.abs().multiply( price ).round( 2 );
			
			try {
				sendStandardPacket( "O", isSales ? "a" : "c", pkgVal.toStringFormatted( "0.00" ) );
			}
			catch( EFiscalPrinterException e ) {
				debugIt( "DF:", "Blad podczas \"drukowania\" linii opakowania", 0 );
			}
		}
	}

	@Override
	public void stornoRecPackage( IFPTransactionId recTransactionId, String description, INumber quantity, INumber price )
		throws EFiscalPrinterException
	{
		throwBadReceiptId( recTransactionId );
		
		// nie drukuj na drukarce j. wysle blednego nik. systemowego ani blednego licznika paragonow
		if( recTransactionId != null && ((TTransactionId)recTransactionId).simulateMode )
			return;

		boolean isSales = quantity.signum() >= 0;
		
		if( isSales )
			packagesSold.sub( description, quantity, price );
		else
			packagesReturned.sub( description, quantity.abs(), price );

		if( cfgShowPackagesOnDisplay ) {
			INumber pkgVal = quantity.abs().multiply( price ).round( 2 );
			
			try {
				sendStandardPacket( "O", isSales ? "c" : "a", pkgVal.toStringFormatted( "0.00" ) );
			}
			catch( EFiscalPrinterException e ) {
				debugIt( "DF:", "Blad podczas \"drukowania\" linii opakowania", 0 );
			}
		}
	}

	@Override
	public void endFiscalReceipt( IFPTransactionId recTransactionId, INumber totalAmount, IFPDiscount receiptDiscount,
			IFPPayment[] payments, IFPTransactionExtInfo[] polygonInfo )
		throws EFiscalPrinterException
	{
		throwBadReceiptId( recTransactionId );
		
		// nie drukuj na drukarce j. wysle blednego nik. systemowego ani blednego licznika paragonow
		if( recTransactionId != null && ((TTransactionId)recTransactionId).simulateMode ) {
			this.openedReceiptId = null;
			return;
		}

		// drukowanie upustu globalnego
		if( receiptDiscount.getType() == IFiscalPrinter.FPDiscountType.VALUE )
			sendStandardPacket( "fa", "a" + receiptDiscount.getValue() );

		// odczyt wartosci licznika zakonczonych paragonów fiskalnych
		int parCounterNumberBeforeEnd = this.readSingleCounter( "day_n.rcpt_clos" );
		// czy sa opakowania do wstawienia
		boolean messageCntPackages = !cfgShowPackagesOnDisplay && (packagesSold.count() + packagesReturned.count()) != 0;

		// podsumowanie paragonu
		{
			String finalTotal = totalAmount != null ? totalAmount.toStringFormatted( "0.00" ) : total.toStringFormatted( "0.00" );
			sendStandardPacket( "T", "a" + finalTotal );
			printReceiptAddLine( 'f', "" );
	
			if( totalDiscount.isZero()==false )
				printReceiptAddLine( 'k', totalDiscount );

			if( receiptDiscount.getValue().isZero()==false )
				printReceiptAddLine( 'k', receiptDiscount.getValue() );
	
			// dokonczenie naglowka stopki - informacje dodatkowe
			for( IFPTransactionExtInfo transactionExtInfo : polygonInfo ) {
				switch( transactionExtInfo.getType() ) {
					case TRANSACTION_NUMBER:
						printReceiptAddLine( 'R', transactionExtInfo.getInfo() );
						break;
					case CUSTOMER_CARD:
						printReceiptAddLine( 'o', transactionExtInfo.getInfo() );
						break;
					case LS_POINTS:
						printReceiptAddLine( 'q', transactionExtInfo.getInfo() );
						break;
					case LS_POINTS_TOTAL:
						printReceiptAddLine( 'n', transactionExtInfo.getInfo() );
						break;
					default:
						break;
				}
			}
			
			printReceiptAddLine( 'f', "" );
		}
		
		// platnosci w walucie podstawowej
		String mainCurrencyCode = "PLN";
		for( IFPPayment payment : payments ) {
			if( payment.isDefaultCurrency() ) {
				mainCurrencyCode = payment.getCurrencyCode();
				printReceiptAddLine( 'E', payment.getCash() );
				if( payment.getCard().isZero()==false )
					printReceiptAddLine( 't', payment.getCard() );
				if( payment.getCheck().isZero()==false )
					printReceiptAddLine( 'F', payment.getCheck() );
				if( payment.getCoupon().isZero()==false )
					printReceiptAddLine( 'a', payment.getCoupon() );
				if( payment.getCredit().isZero()==false )
					printReceiptAddLine( 'G', payment.getCredit() );
				if( payment.getMoneyTransfer().isZero()==false )
					printReceiptAddLine( 'a', payment.getMoneyTransfer() );
				if( payment.getResidual().isZero()==false )
					printReceiptAddLine( 'a', payment.getResidual() );
				if( payment.getChange().isZero()==false )
					printReceiptAddLine( 'B', payment.getChange() );
			}
		}

		// płatnosci inne niz podstawowa
		for( IFPPayment payment : payments ) {
			if( payment.isDefaultCurrency() == false ) {
				if( payment.getTotalInCurrency().isZero()==false) {
					String rate = payment.getCurrencyRate().toStringFormatted( "0.0000" );
					String rateCurrency = mainCurrencyCode + "-" + payment.getCurrencyCode();
					sendStandardPacket( "c" + rate + "\n" + rateCurrency );
				}
			}
		}
		
		// drukuj linie opakowan
		if( messageCntPackages ) {
			// w tym miejscu jesli sa jakies inne linie, oddziela je linia z myslnikami
			if( packagesSold.count() + packagesReturned.count() != 0 )
				printReceiptAddLine( 'f', "" );
			for( int i = 0 ; i < packagesSold.count() ; i++ ) {
				TPackagesList.TPackage pkg = packagesSold.get( i );
				sendStandardPacket( "ra", pkg.getAmount().toStringFormatted( "0.00" ) + " x " + pkg.getPrice().toStringFormatted( "0.00" ), pkg.getValue().toStringFormatted( "0.00" ) );
			}
			for( int i = 0 ; i < packagesReturned.count() ; i++ ) {
				TPackagesList.TPackage pkg = packagesReturned.get( i );
				sendStandardPacket( "rc", pkg.getAmount().toStringFormatted( "0.00" ) + " x " + pkg.getPrice().toStringFormatted( "0.00" ), pkg.getValue().toStringFormatted( "0.00" ) );
			}
		}
		
		if( cfgDodLinia[ 0 ].isEmpty() == false )
			printReceiptAddLine( 'h', cfgDodLinia[ 0 ] );
		if( cfgDodLinia[ 1 ].isEmpty() == false )
			printReceiptAddLine( 'h', cfgDodLinia[ 1 ] );
		if( cfgDodLinia[ 2 ].isEmpty() == false )
			printReceiptAddLine( 'h', cfgDodLinia[ 2 ] );
		
		// zakoncz paragon
		sendStandardPacket( "E" );
		
		// sprawdzenie licznika paragonów by potwierdzić czy OK
		int parCounterNumberAfterEnd = this.readSingleCounter( "day_n.rcpt_clos" );
		if( parCounterNumberAfterEnd != parCounterNumberBeforeEnd + 1 )
			throw new EFiscalPrinterException( "Błąd podczas drukowania zakończenia transakcji" );
		debugIt( "", "### Zakonczono poprawnie", 0 );
		
		this.openedReceiptId = null;
	}

	@Override
	public void cancelReceipt() throws EFiscalPrinterException {
		if( this.openedReceiptId != null ) {

			// czy nie probuje anulowac wydruku wczesniejszego paragonu?
			// sprawdz, czy poprzednio otwarty paragon zostal juz drukowany
			int parCounterNumberNow = this.readSingleCounter( "day_n.rcpt_clos" );
			if( ((TTransactionId)this.openedReceiptId).dfParNum == parCounterNumberNow - 1 ) {
				debugIt( "", "### próba anulacji na drukarce paragonu wczesniej wydrukowanego", 0 );
				throw new EFiscalPrinterException(
						"Tego paragonu nie można już anulować. Został już poprawnie wydrukowany na drukarce. " +
						"Ten paragon należy ZAPISAĆ.", 
						this.getErrorDescription( EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0 ) );
			}
		}
		cancelReceiptLow();
		resetReceipt();
	}

	protected void cancelReceiptLow() throws EFiscalPrinterException {
		if( this.isInTransaction() )
			sendStandardPacket( "T", "c" );
	}

	@Override
	public void cashIn( IFPOperator operator, String shiftNumber, INumber amountIn, String amountInAdditionalInfo,
			String cashierInfo )
		throws EFiscalPrinterException
	{
		cashInOut( operator, amountIn, cashierInfo, true, "" );
	}

	@Override
	public void cashOut( IFPOperator operator, String shiftNumber, INumber amountOut, String amountOutAdditionalInfo,
			String cashierInfo )
		throws EFiscalPrinterException
	{
		cashInOut( operator, amountOut, cashierInfo, false, "" );
	}

	@Override
	public void cashIn( IFPOperator operator, String shiftNumber, String amountInAdditionalInfo, String cashierInfo, IFPCurrencyPayment[] amountsIn ) 
			throws EFiscalPrinterException 
	{
		for( IFPCurrencyPayment payment : amountsIn ) {
			cashInOut( operator, payment.getValue(), cashierInfo, true, payment.getCode() );
		}
	}

	@Override
	public void cashOut( IFPOperator operator, String shiftNumber, String amountOutAdditionalInfo, String cashierInfo,
			IFPCurrencyPayment[] amountsOut )
		throws EFiscalPrinterException 
	{
		for( IFPCurrencyPayment payment : amountsOut ) {
			cashInOut( operator, payment.getValue(), cashierInfo, false, payment.getCode() );
		}
	}
	
	protected void cashInOut( IFPOperator operator, INumber amount, String cashierInfo, boolean cashIn, String currencyCode ) 
			throws EFiscalPrinterException 
	{
		sendPredefinedPrint( 8, 1, "" );
		sendPredefinedPrint( 8, cashIn ? 2 : 3, "" );
		sendPredefinedPrint( 8, 4, String.format( "%1$tF %1$tR", new GregorianCalendar() ) );
		sendPredefinedPrint( 8, 4, "" );

		String operatorStr;
		if( cashierInfo.length() != 0 )
			operatorStr = String.format( "%s (%s)", TTools.strMax( formatCashierName( operator ), 3 ), TTools.strMax( cashierInfo, 19 ) );
		else
			operatorStr = String.format( "%25s", TTools.strMax( formatCashierName( operator ), 25 ) );
		sendPredefinedPrint( 8, 6, convertPl( operatorStr ) );
		
		if( currencyCode.length()==0 ) {
			String amountStr = String.format( "%25s", amount.toStringFormatted( "0.00" ) );
			sendPredefinedPrint( 8, 7, amountStr );
		}
		else {
			String amountStr = String.format( "%22s%3s", amount.toStringFormatted( "0.00" ), convertPl( TTools.strMax( currencyCode, 3 ) ) );
			sendPredefinedPrint( 8, 7, amountStr );
		}
		
		sendPredefinedPrint( 8, 8, "" );
		sendStandardPacket( "N" );
	}

	@Override
	public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
		// odpowiedz: godzina, minuta, dzien, miesiac, rok (2 cyfry), sekunda
		String answer = new String( sendAndReceive( "LG" ) );
		int th = Integer.valueOf( answer.substring( 0, 2 ) );
		int tm = Integer.valueOf( answer.substring( 2, 4 ) );
		int td = Integer.valueOf( answer.substring( 4, 6 ) );
		int ty = Integer.valueOf( answer.substring( 6, 8 ) );
		int tr = Integer.valueOf( answer.substring( 8, 10 ) )+2000;
		int ts = Integer.valueOf( answer.substring( 10, 12 ) );
		try {
			return TDateTimeFactory.createDateTime( tr, ty, td, th, tm, ts );
		} catch( EInvalidDateTimeException e ) {
    		throw new EFiscalPrinterException( "Błąd podczas odczytu czasu z drukarki", e );
		}
	}

	@Override
	public void operatorLogOn( IFPOperator operator, String messageOrigin ) throws EFiscalPrinterException {
		int messageOriginInt = 0;
		try {
			messageOriginInt = Integer.valueOf( messageOrigin );
		} catch( NumberFormatException e ) {
			// zdaza sie
		}
		
		String operatorName = TTools.strMax( convertPl( formatCashierName( operator ) ), 21 );
		String orderStr = String.format( "J%03d%s", messageOriginInt, operatorName );
		sendStandardPacket( orderStr );

		operatorLogOnOff( operator, messageOrigin, true );
	}

	@Override
	public void operatorLogOff( IFPOperator operator, String messageOrigin ) throws EFiscalPrinterException {
		operatorLogOnOff( operator, messageOrigin, false );
	}

	protected void operatorLogOnOff( IFPOperator operator, String messageOrigin, boolean logOn ) throws EFiscalPrinterException {
		sendPredefinedPrint( 6, 1, "" );
		sendPredefinedPrint( 6, logOn ? 2 : 3, "" );
		sendPredefinedPrint( 6, 4, "" );
		sendPredefinedPrint( 6, 7, String.format( "%15s", messageOrigin ) );
		sendPredefinedPrint( 6, 10, String.format( "%15s", TTools.strMax( convertPl( formatCashierName( operator ) ), 15 ) ) );
		sendStandardPacket( "N" );
	}

	@Override
	public void openDrawer() {
		try {
			sendStandardPacket( "X00" );
		} catch( EFiscalPrinterException e ) {
			debugIt( "DF:", "Błąd podczas otwierania szuflady", 0 );
		}
	}

	@Override
	public void paperFeed( int length ) throws EFiscalPrinterException {
		// parametr length nie jest uwzgledniany
		sendStandardPacket( "sFR1" );
	}

	@Override
	public void printCustomReport( IFPCustomShiftReportDef reportDef )
		throws EFiscalPrinterException
	{
		String operatorName = TTools.strMax( convertPl( formatCashierName( reportDef.getOperator() ) ), 20 );

		try {
			sendPredefinedPrint( 11, 1, "" );
			sendPredefinedPrint( 11, 3, "" );
			sendPredefinedPrint( 11, 4, String.format( "%1$tF %1$tR", new GregorianCalendar() ) );
			sendPredefinedPrint( 11, 5, "" );
			sendPredefinedPrint( 11, 7, operatorName );
			sendPredefinedPrint( 11, 8, String.format( "%1$tF %1$tR", reportDef.getShiftBeginTime().getCalendar() ) );
			sendPredefinedPrint( 11, 9, String.format( "%1$tF %1$tR", reportDef.getShiftEndTime().getCalendar() ) );
			sendPredefinedPrint( 11, 16, "" );
	
			sendPredefinedPrint( 11, 23, "-----------------------" );
			sendPredefinedPrint( 11, 23, "|      OPERACJE       |" );
			sendPredefinedPrint( 11, 23, "-----------------------" );
			sendPredefinedPrint( 11, 23, convertPl( "ILOŚĆ PARAGONÓW" ) );
			sendPredefinedPrint( 11, 25, String.valueOf( reportDef.getTotalReceiptCount() ) );
			sendPredefinedPrint( 11, 23, convertPl( "ILOŚĆ PAR. ANULOWANYCH" ) );
			sendPredefinedPrint( 11, 25, String.valueOf( reportDef.getTotalCanceledReceiptCount() ) );
			sendPredefinedPrint( 11, 23, convertPl( "ILOŚĆ STORNO" ) );
			sendPredefinedPrint( 11, 25, String.valueOf( reportDef.getTotalStornoCount() ) );
			sendPredefinedPrint( 11, 23, "-----------------------" );
			sendPredefinedPrint( 11, 23, "|       OBROTY        |" );
			sendPredefinedPrint( 11, 23, "-----------------------" );
			sendPredefinedPrint( 11, 23, convertPl( "SPRZEDAŻ CAŁKOWITA" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalSale() ) );
			sendPredefinedPrint( 11, 23, convertPl( "SPRZEDAŻ GOTÓWKOWA" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalCashSale() ) );
			sendPredefinedPrint( 11, 23, convertPl( "ZAPŁATY ZA RACHUNKI" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalBill() ) );
			sendPredefinedPrint( 11, 23, convertPl( "GOTÓWKA ZA RACHUNKI" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalCashInForBill() ) );
			sendPredefinedPrint( 11, 23, convertPl( "ZAKUP DOŁADOWAŃ" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalPrepaid() ) );
			sendPredefinedPrint( 11, 23, convertPl( "OPAKOWANIA SPRZEDANE" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalDeposit() ) );
			sendPredefinedPrint( 11, 23, convertPl( "OPAKOWANIA ZWRÓCONE" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalDepositReturned() ) );
			sendPredefinedPrint( 11, 23, convertPl( "WPŁATY" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalCashIn() ) );
			sendPredefinedPrint( 11, 23, convertPl( "WYPŁATY" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( reportDef.getTotalCashOut() ) );
	
			sendPredefinedPrint( 11, 23, "-----------------------" );
			sendPredefinedPrint( 11, 23, "|      STAN KASY      |" );
			sendPredefinedPrint( 11, 23, "-----------------------" );
	
			for( IFPPayment payment : reportDef.getPaymentInfo() )
				if( payment.isDefaultCurrency() )
					printPaymentSection( payment );
				
			for( IFPPayment payment : reportDef.getPaymentInfo() )
				if( payment.isDefaultCurrency() == false )
					printPaymentSection( payment );
			
			sendPredefinedPrint( 11, 18, "" );
		}
		finally {
			sendStandardPacket( "N" );
		}
	}

	private void printPaymentSection( IFPPayment payment ) throws EFiscalPrinterException {
		sendPredefinedPrint( 11, 23, String.format( "--------- %s ---------",
								TTools.strMinMax( convertPl( payment.getCurrencyCode() ), 3, 3, ' ' ) ) );
		sendPredefinedPrint( 11, 23, convertPl( "STAN KASY GOTÓWKA" ) );
		sendPredefinedPrint( 11, 25, formatRepVal2( payment.getCash() ) );
		if( !payment.isDefaultCurrency() ) {
			sendPredefinedPrint( 11, 23, convertPl( "AKTUALNY KURS" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( payment.getCurrencyRate() ) );
		}
		if( payment.isDefaultCurrency() ) {
			sendPredefinedPrint( 11, 23, convertPl( "KARTY PŁATNICZE" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( payment.getCard() ) );
			sendPredefinedPrint( 11, 23, convertPl( "KARTY KREDYTOWE" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( payment.getCredit() ) );
			sendPredefinedPrint( 11, 23, convertPl( "CZEKI" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( payment.getCheck() ) );
			sendPredefinedPrint( 11, 23, convertPl( "BONY" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( payment.getCoupon() ) );
			sendPredefinedPrint( 11, 23, convertPl( "PRZELEWY" ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( payment.getMoneyTransfer() ) );
			sendPredefinedPrint( 11, 23, convertPl( "INNE FORMY PŁATN." ) );
			sendPredefinedPrint( 11, 25, formatRepVal2( payment.getResidual() ) );
		}
		sendPredefinedPrint( 11, 23, convertPl( "WYDANA RESZTA GOT." ) );
		sendPredefinedPrint( 11, 25, formatRepVal2( payment.getChange() ) );
	}

	@Override
	public void printDailyReport() throws EFiscalPrinterException {
		sendStandardPacket( "B" );
	}	
	
	@Override
	public void printPeriodicReport( IDateTime dateBegin, IDateTime dateEnd, FPPeriodicReportType option ) throws EFiscalPrinterException {
		String db = "Hi";
		db += dateBegin.toStringFormatted( "dd-MM-yy" );
		String de = dateEnd.toStringFormatted( "dd-MM-yy" );
		sendStandardPacket( db, de );
	}

	@Override
	public void displayMessage( String message, boolean endOfTransaction ) throws EFiscalPrinterException {
		// nieobslugiwane
	}

	@Override
	public void printSubTotal() {
		try {
			if( this.isInTransaction() )
				sendStandardPacket( "Q", total.toStringFormatted( "0.00" ) );
		}
		catch( EFiscalPrinterException e ) {
		}
	}

	@Override
	public void printTotalCash() throws EFiscalPrinterException {
		// to jest nieistotne: nic nie drukuj
	}
	
	@Override
	public void setParams( IFPParams params ) throws EFiscalPrinterConfigException {
		cfgPortName = params.getParam( "Port" );
		try {
			this.port = TFiscalPrinterFactory.createSerialPort( params.getSerialPortLibPath() );
		} catch( ESerialPortException e ) {
			throw new EFiscalPrinterConfigException( "Błąd utworzenia obiektu obsługi portu szeregowego", e );
		}

		try { cfgDodLinia[ 0 ] = params.getParam( "AddLine1" ); } catch( EFiscalPrinterConfigException e ) { }
		try { cfgDodLinia[ 1 ] = params.getParam( "AddLine2" ); } catch( EFiscalPrinterConfigException e ) { }
		try { cfgDodLinia[ 2 ] = params.getParam( "AddLine3" ); } catch( EFiscalPrinterConfigException e ) { }

		try {
			String s = params.getParam( "PrintLineDiscount" );
			cfgPrintLineDiscount = s.equalsIgnoreCase( "Y" ) || s.equalsIgnoreCase( "T" );
		}
		catch( EFiscalPrinterConfigException e ) {
		}

		try {
			String s = params.getParam( "ShowPackagesOnDisplay" );
			cfgShowPackagesOnDisplay = s.equalsIgnoreCase( "Y" ) || s.equalsIgnoreCase( "T" );
		}
		catch( EFiscalPrinterConfigException e ) {
		}
	}

	@Override
	public void printRTAP( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint( 7, 1, "" );
				printRTHeader( data );
	
				sendPredefinedPrint( 7, 23, TNumbersFactory.createNumber( data.getAmountTransaction() ).divideStd( TNumbersFactory.HUNDRED, 2 ).toStringFormatted( "0.00" ) );
				sendPredefinedPrint( 7, 40, "" );
				sendPredefinedPrint( 7, 52, "" );
				sendPredefinedPrint( 7, 56, "" );
				sendPredefinedPrint( 7, 71, "" );
				sendPredefinedPrint( 7, 80, "" );
				String authorization = formatRepField( data.getApprovalCode(), 13 );
				String stan = formatRepField( String.valueOf( data.getSTAN() ), 6 );
				sendPredefinedPrint( 7, 82, authorization + stan );
				sendPredefinedPrint( 7, 88, "" );
				sendPredefinedPrint( 7, 89, "" );
				sendPredefinedPrint( 7, 96, "" );
				sendPredefinedPrint( 7, 97, "" );
			}
			finally {
				sendStandardPacket( "N" );
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException( e.getMessage(), e );
		}
	}

	@Override
	public void printRTAS( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint( 7, 1, "" );
				printRTHeader( data );
	
				sendPredefinedPrint( 7, 23, TNumbersFactory.createNumber( data.getAmountTransaction() ).divideStd( TNumbersFactory.HUNDRED, 2 ).toStringFormatted( "0.00" ) );
				sendPredefinedPrint( 7, 40, "" );
				sendPredefinedPrint( 7, 52, "" );
				sendPredefinedPrint( 7, 56, "" );
				sendPredefinedPrint( 7, 56, "" );
				sendPredefinedPrint( 7, 68, "" );
				sendPredefinedPrint( 7, 69, "" );
				sendPredefinedPrint( 7, 80, "" );
				String authorization = formatRepField( data.getApprovalCode(), 13 );
				String stan = formatRepField( String.valueOf( data.getSTAN() ), 6 );
				sendPredefinedPrint( 7, 82, authorization + stan );
				sendPredefinedPrint( 7, 88, "" );
				sendPredefinedPrint( 7, 89, "" );
				sendPredefinedPrint( 7, 96, "" );
				sendPredefinedPrint( 7, 97, "" );
			}
			finally {
				sendStandardPacket( "N" );
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException( e.getMessage(), e );
		}
	}
	
	@Override
	public void printRTC( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException {
		printRTCD( data, true );
	}

	@Override
	public void printRTD( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException {
		printRTCD( data, false );
	}

	protected void printRTCD( ICardPaymentPrinter.IEFTPrintableData data, boolean credit ) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint( 7, 1, "" );
				printRTHeader( data );
		
				sendPredefinedPrint( 7, 23, TNumbersFactory.createNumber( data.getAmountTransaction() ).divideStd( TNumbersFactory.HUNDRED, 2 ).toStringFormatted( "0.00" ) );
				sendPredefinedPrint( 7, 40, "" );
		
				if( credit ) {
					sendPredefinedPrint( 7, 67, "" );
				}
				else {
					sendPredefinedPrint( 7, 65, "" );
					sendPredefinedPrint( 7, 72, "" );
					sendPredefinedPrint( 7, 73, TTools.strMax( convertPl( data.getMessageReceipt() ), 33 ) );
		
					sendPredefinedPrint( 7, 80, "" );
					String responseCode = formatRepField( data.getResponseCode(), 9 );
					String stan = formatRepField( String.valueOf( data.getSTAN() ), 6 );
					sendPredefinedPrint( 7, 87, responseCode + stan );
				}
		
				sendPredefinedPrint( 7, 88, "" );
				sendPredefinedPrint( 7, 89, "" );
				sendPredefinedPrint( 7, 96, "" );
				sendPredefinedPrint( 7, 97, "" );
			}
			finally {
				sendStandardPacket( "N" );
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException( e.getMessage(), e );
		}
	}

	@Override
	public void printRTE( ICardPaymentPrinter.IEFTPrintableData data ) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint( 7, 1, "" );
		
				sendPredefinedPrint( 7, 2, String.format( "%1$ty-%1$tm-%1$td %1$tR", new GregorianCalendar() ) );
		
				sendPredefinedPrint( 7, 3, "" );
		
				String txnumber = formatRepField( String.valueOf( data.getPOSTransactionNumber() ), 12 );
				String posnumber = formatRepField( String.valueOf( data.getPOSNumber() ), 4 );
				sendPredefinedPrint( 7, 9, txnumber + posnumber );
		
				sendPredefinedPrint( 7, 17, TTools.strMax( convertPl( data.getPOSCashierName() ), 32 ) );
		
				sendPredefinedPrint( 7, 18, "" );
				sendPredefinedPrint( 7, 23, TNumbersFactory.createNumber( data.getAmountTransaction() ).divideStd( TNumbersFactory.HUNDRED, 2 ).toStringFormatted( "0.00" ) );
				sendPredefinedPrint( 7, 40, "" );
		
				sendPredefinedPrint( 7, 66, "" );
				sendPredefinedPrint( 7, 72, "" );
				sendPredefinedPrint( 7, 73, TTools.strMax( convertPl( data.getMessageReceipt() ), 33 ) );
		
				sendPredefinedPrint( 7, 88, "" );
				sendPredefinedPrint( 7, 89, "" );
				sendPredefinedPrint( 7, 96, "" );
				sendPredefinedPrint( 7, 97, "" );
			}
			finally {
				sendStandardPacket( "N" );
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException( e.getMessage(), e );
		}
	}

	protected void printRTHeader( ICardPaymentPrinter.IEFTPrintableData data ) throws EFiscalPrinterException {
		sendPredefinedPrint( 7, 2, String.format( "%1$ty-%1$tm-%1$td %1$tR", data.getDateTimeTransaction() ) );
				
		sendPredefinedPrint( 7, 3, "" );
		
		String ctid = formatRepField( data.getCardAcceptorTerminalIdentification(), 8 );
		String caiemid = formatRepField( data.getCardAcceptorIdentificationCodeMID(), 15 );
		sendPredefinedPrint( 7, 6, ctid + caiemid );
		
		String tnum = formatRepField( String.valueOf( data.getTransactionNumber() ), 12 );
		String bnum = formatRepField( String.valueOf( data.getBatchNumber() ), 6 );
		sendPredefinedPrint( 7, 7, tnum + bnum );

		String txnumber = formatRepField( String.valueOf( data.getPOSTransactionNumber() ), 12 );
		String posnumber = formatRepField( String.valueOf( data.getPOSNumber() ), 4 );
		sendPredefinedPrint( 7, 9, txnumber + posnumber );

		sendPredefinedPrint( 7, 17, TTools.strMax( convertPl( data.getPOSCashierName() ), 32 ) );

		// zawsze pusty
		sendPredefinedPrint( 7, 18, "" );

		sendPredefinedPrint( 7, 19, TTools.strMax( convertPl( String.format( "%s (%s)", data.getCardName(), data.getCardDataInputModeIndicator() ) ), 32 ) );
		
		String pan = formatRepField( data.getPrimaryAccountNumber_Receipt(), 25 ); 
		String year = String.format( "%1$ty%1$tm", data.getDateExpiration() );
		sendPredefinedPrint( 7, 20, pan + year );
		
		// zawsze pusty
		sendPredefinedPrint( 7, 22, "" );
	}

	@Override
	public void printBill( IBillPrintableData data, boolean duplicate ) throws EPrepaidPrinterException {
		try {
			try {
				sendPredefinedPrint( 12, 1, "" );
				
				// naglowek
				if( data.getHeaderType() == IBillPrintableData.HeaderTypes.ACCEPT_BILL )
					sendPredefinedPrint( 12, 4, "" );
				else
					sendPredefinedPrint( 12, 7, "" );
	
				sendPredefinedPrint( 12, 16, String.format( "%1$ty-%1$tm-%1$td %1$tR", data.getDateTimeCurrent() ) );
	
				// uid
				String uid = formatRepField( data.getUID(), 15 );
				String tid = formatRepField( data.getTID(), 8 );
				sendPredefinedPrint( 12, 17, uid + tid );
	
				sendPredefinedPrint( 12, 20, String.valueOf( data.getTransactionSetNo() ) );
				sendPredefinedPrint( 12, 21, String.valueOf( data.getTransactionNo() ) );
	
				// rodzaj transakcji
				sendPredefinedPrint( 12, 23, TTools.strMax( convertPl( data.getBillerName() ), 22 ) );
	
				// rodzaj rachunku
				sendPredefinedPrint( 12, 32, TTools.strMax( convertPl( data.getProductName() ), 28 ) );
	
				// dane o rachunku
				if( data.getDateInvoicePayment() != null )
					sendPredefinedPrint( 12, 34, String.format( "%1$tF", data.getDateInvoicePayment() ) );
				sendPredefinedPrint( 12, 35, data.getValOriginalAmount().toStringFormatted( "0.00" ) );
				if( !data.getValInterest().isZero() )
					sendPredefinedPrint( 12, 36, data.getValInterest().toStringFormatted( "0.00" ) );
				if( !data.getValCommission().isZero() )
					sendPredefinedPrint( 12, 38, data.getValCommission().toStringFormatted( "0.00" ) );
				sendPredefinedPrint( 12, 39, data.getValTotal().toStringFormatted( "0.00" ) );
	
				sendPredefinedPrint( 12, 80, "" );
				sendPredefinedPrint( 12, 81, "" );
				sendPredefinedPrint( 12, 84, "" );
				sendPredefinedPrint( 12, 85, "" );
			}
			finally {
				sendStandardPacket( "N" );
			}
			
			// jesli jest cos do drukowania
			if( data.getMarketingNotices().length() > 0 )
				printInstructions( data.getMarketingNotices() );
		}
		catch( EFiscalPrinterException e ) {
			throw new EPrepaidPrinterException( e.getMessage(), e );
		}
	}

	@Override
	public void printPrepaid( IPrepaidPrintableData data, boolean duplicate ) throws EPrepaidPrinterException {
		try {
			try {
				sendPredefinedPrint( 13, 1, "" );
				sendPredefinedPrint( 13, 2, "" );
				sendPredefinedPrint( 13, 81, "" );
				sendPredefinedPrint( 13, 86, "" );
			}
			finally {
				sendStandardPacket( "N" );
			}
			
			// jesli jest cos do drukowania
			if( data.getInstructions().length() > 0 )
				printInstructions( data.getInstructions() );
		}
		catch( EFiscalPrinterException e ) {
			throw new EPrepaidPrinterException( e.getMessage(), e );
		}
	}
	
	protected void printInstructions(String text) throws EFiscalPrinterException {
		int lineMax = 23;
		// znacznik $l wydzielany do osobnej linii
		String result = convertPl( text ).replace( "$l", "\n$l\n" );
		String[] data = TTools.wrapWordsToStrings( result, lineMax );

		try {
			sendPredefinedPrint( 11, 1, "" );
			for( String s : data )
				sendPredefinedPrint( 11, 23, TTools.strMax( convertPrepaidInstrLine( s, lineMax ), 23 ) );
		}
		finally {
			sendStandardPacket( "N" );
		}
	}	

	@Override
	public void freePrinter( boolean force, boolean expectEje, String pluginPath ) {
	}

	@Override
	public void printCashStatusReport( IFPCustomShiftReportDef reportDef ) throws EFiscalPrinterException {
		IFPPayment payments[] = reportDef.getPaymentInfo();
		INumber plnCash = null, eurCash = null, usdCash = null, gbpCash = null;

		for( IFPPayment payment : payments ) {
			if( payment.isDefaultCurrency() || payment.getCurrencyCode().equals( "PLN" ) )
				plnCash = payment.getCashInCurrency();
			else if( payment.getCurrencyCode().equals( "EUR" ) )
				eurCash = payment.getCashInCurrency();
			else if( payment.getCurrencyCode().equals( "USD" ) )
				usdCash = payment.getCashInCurrency();
			else if( payment.getCurrencyCode().equals( "GBP" ) )
				gbpCash = payment.getCashInCurrency();
		}
		
		try {
			try {
				sendPredefinedPrint( 0, 1, "" );
				if( plnCash!=null ) sendPredefinedPrint( 0, 34, formatRepVal( plnCash ) );
				if( eurCash!=null ) sendPredefinedPrint( 0, 38, formatRepVal( eurCash ) );
				if( usdCash!=null ) sendPredefinedPrint( 0, 42, formatRepVal( usdCash ) );
				if( gbpCash!=null ) sendPredefinedPrint( 0, 45, formatRepVal( gbpCash ) );
				sendPredefinedPrint( 0, 58, "" );
			}
			finally {
				sendStandardPacket( "N" );
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new EFiscalPrinterException( e.getMessage(), e );
		}
	}

	//===== PROTECTED =====
	
	protected void resetReceipt() {
		total = TNumbersFactory.ZERO;
		totalDiscount = TNumbersFactory.ZERO;
		packagesSold.clear();
		packagesReturned.clear();
	}
	
	protected void openConnection() throws EFiscalPrinterException {
		if( this.port.isActive() )
			return;
		try {
			this.port.open( cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8,
					ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE );
			this.port.setTimeout( 5000 );
		} catch( ESerialPortException e ) {
			throw new EFiscalPrinterException( "Błąd otwarcia portu komunikacyjnego", 
					this.getErrorDescription( EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0 ) );
		}
		
		if( this.openedReceiptId == null )
			cancelReceiptLow();
		initialize(); 
	}

	protected boolean getACK() throws EFiscalPrinterException, ESerialPortException {
		byte b = -1;
		b = port.get();
		throwIfNoResponse();
		
		debugIt( "DF:", new TBytes( b ).asTab(), 0 );

		// 0x06 - ACK
		if( b != 0x06 )
			checkStatus();
		return b == 0x06;
	}
	
	protected void checkStatus() throws EFiscalPrinterException {
		int retCode = 0;
		
		// <ESC>+e - UPOS-FP-T260FV Error Code
		// <ESC>+o - UPOS-FP-T260FV Describing Error Code Text
		byte[] ans1 = sendAndReceive( new TPacket( tESC.asTab(), (new TBytes( "+e" )).asTab() ) );
		retCode = ans1[ 0 ]*256 + ans1[ 1 ];
		
		byte[] ans2 = sendAndReceive( new TPacket( tESC.asTab(), (new TBytes( "+o" )).asTab() ) );
		String errMsg = TTools.convertPl( new String( ans2, 0 ), TTools.PlCharSet.LATINII, TTools.PlCharSet.UTF8 );	

		throw new EFiscalPrinterException(
					"Drukarka zwróciła błąd",
					new TFPErrorDescription(
						EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR,
						retCode,
						errMsg
					)
				);
	}
	
	protected void throwIfNoResponse() throws EFiscalPrinterException, ESerialPortException {
		if( port.bytesReceived() == 0 ) {
			debugIt( "DF:", "<drukarka nie odpowiada>", 0 );
			throw new EFiscalPrinterException( "Drukarka nie odpowiada" );
		}
	}
	
	protected void waitForCTS(ISerialPort port, int maxmsec) throws ESerialPortException {
		long checkTimeTo = System.currentTimeMillis() + maxmsec;
		
		while( !this.port.isCTSHigh() ) {
			if( System.currentTimeMillis() > checkTimeTo )
				throw new ESerialPortException( "Upłynął czas oczekiwania na zwolnienie drukarki (CTS)" );
			try {
				Thread.sleep( 20 );
			} catch( InterruptedException e ) {
			}
		}
	}	
	
	@Override
	protected String convertPl( String input ) {
		return TTools.convertPl( input, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII );
	}

	@Override
	protected void setPrinterRTC( GregorianCalendar calendar ) throws EFiscalPrinterException {
		String time = String.format( "I%1$tS,%1$tM,%1$tH;%1$te,%1$tm,%1$ty", calendar );
		sendAndCheck( new TPacket( tESC.asTab(), tMFB.asTab(), new TBytes( time ).asTab(), tESC.asTab(), tMFE.asTab() ), true );
	}
	
	@Override
	protected char vatLetter( IFPVatRate vatRate ) throws EFiscalPrinterException {
		int vatRateInt;
		if( vatRate.isTaxFree() )
			vatRateInt = VAT_ZW;
		else
			vatRateInt = vatRate.getValue().multiply( TNumbersFactory.HUNDRED ).asInt();
		for( int i = 0 ; i < this.vatRates.length ; i++ ) {
			if( this.vatRates[ i ] == vatRateInt )
				return (char)('A' + i);
		}
		String vatRateStr;
		if( vatRate.isTaxFree() )
			vatRateStr = "zw";
		else
			vatRateStr = vatRate.getValue().toStringFormatted( "0.00" ) + "%";
		throw new EFiscalPrinterException( "Brak zdefiniowanej stawki VAT na drukarce: " + vatRateStr );
	}
	
	protected void debugIt( String prefix, byte[] data, int dataOrigNo ) {
		super.debugIt( prefix, bytes2String( data ), dataOrigNo );
	}

	protected String bytes2String( byte[] input ) {
		return new String( input, 0 )
				.replaceAll( "\u001b", "<ESC>" )
				.replaceAll( "\r", "<CR>" )
				.replaceAll( "\n", "<LF>" )
				.replaceAll( "\u0080", "<MFB>" )
				.replaceAll( "\u0083", "<MFE>" )
				.replaceAll( "\u0081", "<MFB1>" )
				.replaceAll( "\u0082", "<MFB2>" )
				.replaceAll( "\u0082", "<MFB2>" )
				.replaceAll( "\u0006", "<ACK>" )
				.replaceAll( "\u0015", "<NAK>" );
	}
	
	protected void readVatRates() throws EFiscalPrinterException {
		for( int i = 0 ; i < 2 ; i++ ) {
			for( int k = 0 ; k < vatRates.length ; k++ )
				vatRates[ k ] = VAT_UNDEFINED;

			String answer = new String( sendAndReceive( "LN" ) );
			answer = answer.substring( 1 );
			if( answer.length() == 28 ) {
				for( int k = 0 ; k < CNT_VAT_RATES ; k++ ) {
					String stawka = answer.substring( k*4, k*4+4 );
					if( stawka.equals( "????" ) )
						vatRates[ k ] = VAT_UNDEFINED;
					else if( stawka.equals( "====" ) )
						vatRates[ k ] = VAT_ZW;
					else {
						try {
							vatRates[ k ] = Integer.valueOf( stawka );
						}
						catch( NumberFormatException e ) {
							// skad by sie akurat mogl wziac niepoprawny String?
						}
					}
				}
				return;
			}
		}
		throw new EFiscalPrinterException( "Odczytano z drukarki nieprawidłowy rekord z definicją stawek VAT" );
	}

	protected void sendPredefinedPrint( int group, int item, String value ) throws EFiscalPrinterException {
		TBytes tZxx = new TBytes( String.format( "Z%02X%02X", group, item ) );
		sendStandardPacket( tZxx + value );
	}
	
	protected void sendAndCheck( TPacket packet, boolean throwException ) throws EFiscalPrinterException {
		openConnection();
		
		try {
			byte[] packetTab = packet.asTab();
			debugIt( "PC:", packetTab, 1 );
			for( int k = 0 ; k < packetTab.length ; k++ )
				port.put( packetTab[ k ], true );
			 
			if( throwException )
				getACK();
		} catch( ESerialPortException e ) {
			throw new EFiscalPrinterException( "Błąd komunikacji z drukarką: " + e.getMessage() );
		}
	}
	
	protected byte[] sendAndReceive( String order_wo_esc ) throws EFiscalPrinterException {
		return sendAndReceive( new TPacket( tESC.asTab(), tMFB.asTab(), (new TBytes( order_wo_esc )).asTab(), tESC.asTab(), tMFE.asTab() ) );
	}

	protected byte[] sendAndReceive( TPacket packet ) throws EFiscalPrinterException {
		for( int i = 0 ; i < 2 ; i++ ) {
			sendAndCheck( packet, false );
			
			try {
				int ans = port.get();
				debugIt( "DF:", CommunicationConstants.toString( (byte)ans ), 0 );
				if( port.bytesReceived() == 0 ) {
					debugIt( "DF:", "<drukarka nie odpowiada>", 0 );
					continue;
				}
				// NAK - ponow wyslanie
				if( ans == 0x15 )
					continue;
				if( ans != 0x1B ) {
					debugIt( "DF:", "(drukarka powinna przesłać <ESC>)", 0 );
					continue;
				}
				
				byte[] answerStart = port.readBytes( 3 );
				debugIt( "DF:", answerStart, 0 );
				if( port.bytesReceived() != 3 ) {
					debugIt( "DF:", "(drukarka przesłała za mało znaków)", 0 );
					continue;
				}
				int expectedLen = (answerStart[ 1 ]&0xFF)*256+(answerStart[ 2 ]&0xFF);
				
				byte[] answer = port.readBytes( expectedLen );
				debugIt( "DF:", answer, 0 );			
				if( port.bytesReceived() != expectedLen ) {
					debugIt( "DF:", "(drukarka przesłała za mało znaków)", 0 );
					continue;
				}
				
				return answer;
			} catch( ESerialPortException e ) {
				throw new EFiscalPrinterException( "Błąd komunikacji z drukarką: " + e.getMessage() );
			}
		}
		throw new EFiscalPrinterException( "Błąd podczas komunikacji z drukarką" );
	}

	protected void sendStandardPacket( String... order ) throws EFiscalPrinterException {
		TPacket packet;
		if( order.length == 1 ) {
			packet = new TPacket( tESC.asTab(), tMFB.asTab(), (new TBytes( order[ 0 ] )).asTab(), tESC.asTab(), tMFE.asTab() );
		}
		else if( order.length == 2 ) {
			packet = new TPacket( tESC.asTab(), tMFB.asTab(), (new TBytes( order[ 0 ] )).asTab(), tESC.asTab(), tMFB1.asTab(), (new TBytes( order[ 1 ] )).asTab(), tESC.asTab(), tMFE.asTab() );
		}
		else if( order.length == 3 ){
			packet = new TPacket( tESC.asTab(), tMFB.asTab(), (new TBytes( order[ 0 ] )).asTab(), tESC.asTab(), tMFB1.asTab(), (new TBytes( order[ 1 ] )).asTab(), tESC.asTab(),
					tMFB2.asTab(), (new TBytes( order[ 2 ] )).asTab(), tESC.asTab(), tMFE.asTab() );
		}
		else {
			throw new EFiscalPrinterException( "Nieprawidłowa ilość rekordów _order w funkcji sendStandardPacket()" );
		}
		sendAndCheck( packet, true );
	}
	
	protected void printReceiptAddLine( char type, INumber... parameter ) {
		String prefix = String.format( "R%c", type );
		String postifx;
		
		if( parameter.length == 0 )
			postifx = "";
		else if( parameter.length == 1 )
			postifx = parameter[ 0 ].toStringFormatted( "0.00" );
		else
			postifx = String.format( "%s\n%s",
					parameter[ 0 ].toStringFormatted( "0.00" ),
					parameter[ 1 ].toStringFormatted( "0.00" ) );		
		try {
			sendStandardPacket( prefix + postifx );
		} catch( EFiscalPrinterException e ) {
			debugIt( "DF:", "Blad podczas drukowania linii stopki", 0 );
		}
	}

	protected void printReceiptAddLine( char type, String... parameter ) {
		String prefix = String.format( "R%c", type );
		String postifx;
		
		if( parameter.length == 0 )
			postifx = "";
		else if( parameter.length == 1 )
			postifx = parameter[ 0 ];
		else
			postifx = String.format( "%s\n%s",
					parameter[ 0 ],
					parameter[ 1 ] );		
		try {
			sendStandardPacket( prefix + postifx );
		} catch( EFiscalPrinterException e ) {
			debugIt( "DF:", "Blad podczas drukowania linii stopki", 0 );
		}
	}
	
	protected boolean readLongStatusBit( int byteNum, int bitNum ) throws EFiscalPrinterException {
		// <ESC>+<0x0C> - odczyt dlugiego statusu; byteNum liczony od 1
		byte[] answer = sendAndReceive( new TPacket( tESC.asTab(), (new TBytes( "+\f" )).asTab() ) );		
		return new TBitSet( answer[ byteNum-1 ] ).get( bitNum );
	}

	protected INumber readSingleTotalizer( String totalizerName ) throws EFiscalPrinterException {
		INumber[] totalizers = readCounters( totalizerName );
		if( totalizers.length != 0 )
			return totalizers[ 0 ]; 
		throw new EFiscalPrinterException( "Drukarka nie przesłała zero totalizerów o nazwie " + totalizerName );	
	}

	protected int readSingleCounter( String totalizerName ) throws EFiscalPrinterException {
		INumber[] totalizers = readCounters( totalizerName );
		if( totalizers.length != 0 )
			return totalizers[ 0 ].asInt(); 
		throw new EFiscalPrinterException( "Drukarka nie przesłała zero liczników o nazwie " + totalizerName );	
	}
	
	protected INumber[] readCounters( String totalizerName ) throws EFiscalPrinterException {
		// LT: odczyt licznikow; pola maja 19 znakow gdy zawieraja przecinek, w przeciwnym razie 11
		String answerStr = "";
		EFiscalPrinterException lastException = null;
		
		for( int i = 0 ; i < 2 ; i++ ) {
			answerStr = new String( sendAndReceive( "LT" + totalizerName ) );
			answerStr = answerStr.substring( 1 );
			try {
				if( answerStr.contains( "," ) )
					return parseCounters( answerStr, 19 );				
				else
					return parseCounters( answerStr, 11 );
			}
			catch( EFiscalPrinterException e ) {
				lastException = e;
			}

		}
		if( lastException != null )
			throw lastException;
		throw new EFiscalPrinterException( "Błąd podczas komunikacji z drukarką" );
	}
	
	protected INumber[] parseCounters( String data, int fieldSize ) throws EFiscalPrinterException {
		if( data.length() % fieldSize != 0 ) {
			debugIt( "DF:", "(rozmiar totalizerów niepodzielny przez " + fieldSize + ")", 0 ); 
			throw new EFiscalPrinterException( "" );
		}
		
		INumber[] counters = new INumber[ data.length() / fieldSize ];
		for( int i = 0 ; i < counters.length ; i++ ) {
			String counterStr = data.substring( i*fieldSize, i*fieldSize+fieldSize );
			try {
				counters[ i ] = TNumbersFactory.createNumber( counterStr );
			}
			catch( NumberFormatException e ) {
				debugIt( "DF:", String.format( "nieprawidłowy format totalizera nr %d: %s)", i+1, counterStr ), 0 ); 
				throw new EFiscalPrinterException( "" );
			}
		}
		
		return counters;
	}
	
	protected char getVatDigit( IFPVatRate vatRate ) throws EFiscalPrinterException {
		byte i;
		if( vatRate.isTaxFree() ) {
			for( i = 0 ; i < this.vatRates.length ; i++ ) {
				if( this.vatRates[ i ] == VAT_ZW )
					return Character.forDigit( i+10, 20 );
			}
			throw new EFiscalPrinterException( "Na drukarce nie ma zdefiniowanej stawki zwolnionej dla tego towaru" );
		}
		
		for( i = 0 ; i < this.vatRates.length ; i++ ) {
			if( this.vatRates[ i ] == vatRate.getValue().multiply( TNumbersFactory.HUNDRED ).asInt() )
				return Character.forDigit( i+10, 20 );
		}
		throw new EFiscalPrinterException( "Na drukarce nie ma zdefiniowanej stawki dla tego towaru" );
	}
	
	protected String formatRepField( String value, int len ) {
		value = TTools.strMax( value, len );
		while( value.length() < len )
			value = " " + value;
		return value;
	}
	
	protected String formatRepVal( INumber val ) {
		return val.multiply( TNumbersFactory.HUNDRED ).toStringFormatted( "000" );
	}

	protected String formatRepVal2( INumber val ) {
		return val.toStringFormatted( "0.00" );
	}

	private class TBytes {
		
		private final byte[] bytes;

		TBytes( String string ) {
			bytes = TTools.strLSBBytes( string );
		}
		
		TBytes( byte b ) {
			bytes = new byte[] { b };
		}

		byte[] asTab() {
			return bytes;
		}
		
		@Override
		public String toString() {
			return bytes2String( bytes );
		}
	}

	private class TPacket {
		
		private final byte[] packet;

		TPacket( byte[]... arrays ) {
			packet = TTools.splitTables( arrays );
		}
		
		@Override
		public String toString() {
			return bytes2String( packet );
		}

		public byte[] asTab() {
			return  packet;
		}
	}
	
	protected class TTransactionId implements IFPTransactionId {
		final String systemNo;
		final int dfParNum;
		boolean simulateMode = false;
		
		TTransactionId( String systemNo, int dfParNum ) {
			this.systemNo = new String( systemNo );
			this.dfParNum = dfParNum;
		}
	}
	
	private class TDiscount implements IFiscalPrinter.IFPDiscount {

		private final IFiscalPrinter.FPDiscountType type;
		private final INumber discountValue;
		private INumber valueBefore;
		private INumber valueAfter;
		
		TDiscount() {
			this.type = FPDiscountType.NONE;
			this.discountValue = TNumbersFactory.ZERO;
		}
		
		TDiscount( INumber unitPrice, INumber quantity, IFPDiscount lineDiscount ) {
			type = IFiscalPrinter.FPDiscountType.VALUE;
			this.valueAfter = calculateItemValue( quantity, unitPrice, lineDiscount, getRecItemRoundupMethod() );
			this.valueBefore = unitPrice.multiply( quantity ).round( 2 );
			discountValue = this.valueBefore.subtract( this.valueAfter );
		}
		
		@Override
		public FPDiscountType getType() {
			return type;
		}

		@Override
		public INumber getValue() {
			return discountValue;
		}
	}

	@Override
	public void printAddItemDiscount(IFPTransactionId recTransactionId, IFPItemDiscount[] discounts, boolean necessary, boolean raw )
			throws EFiscalPrinterException {
		throw new EFiscalPrinterException( "Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach" );
	}

	@Override
	public IFPTransactionId vatInvoiceBegin( IFPOperator operatorId, String ecrNumber, String systemReceiptNumber, 
		IShopInfo seller, String invoiceNumber, String invoiceType, IDateTime date, 
		String buyerName1, String buyerName2, String buyerAddrCity, String buyerAddrStreet,
		String buyerNIP, String buyerNIPCountryCode ) throws EFiscalPrinterException 
	{
		cancelReceiptLow();
		
		if( this.openedReceiptId == null ) {
			sendStandardPacket( "C" + invoiceNumber );			
			this.openedReceiptId = new TTransactionId( systemReceiptNumber, 0 );
		}
		
		// dane nabywcy
		String addrBuyer = String.format( "%s\n%s\n%s",
				convertPl( TTools.strMax( buyerName1, 40 ) ),
				convertPl( TTools.strMax( buyerName2, 40 ) ),
				convertPl( TTools.strMax( buyerAddrStreet + " " + buyerAddrCity, 40 ) )
				);
		sendStandardPacket( "i" + addrBuyer );
		sendStandardPacket( "j" + buyerNIP );
		sendStandardPacket( "Ra" + invoiceType );
		sendStandardPacket( "RITP: " + date.toStringFormatted( "dd-MM-yyyy" ) );
		
		resetReceipt();
		return openedReceiptId;
	}

	@Override
	public void vatInvoicePrintItem( IFPTransactionId recTransactionId, String itemName, String quantityUnit, IFPVatRate vatRate,
			INumber quantity, INumber unitPrice, IFPDiscount lineDiscount ) throws EFiscalPrinterException 
	{
		printRecItem( recTransactionId, itemName, quantityUnit, vatRate, quantity, unitPrice, lineDiscount, false );
	}

	@Override
	public void vatInvoiceEnd( IFPTransactionId recTransactionId, INumber valueIncludingTax, 
			IFPDiscount additionalDiscount, IFPPayment[] payments, IFPTransactionExtInfo[] ext )
		throws EFiscalPrinterException
	{
		INumber valueToRegister = valueIncludingTax == null ? total : valueIncludingTax;
		if( additionalDiscount.getType() == FPDiscountType.VALUE )
			valueToRegister = valueToRegister.add( additionalDiscount.getValue() );
		
		String payment = valueToRegister.toStringFormatted( "0.00" );
		sendStandardPacket( "T", "a" + payment );
		sendStandardPacket( "E" );
	
		openedReceiptId = null;
	}

}
