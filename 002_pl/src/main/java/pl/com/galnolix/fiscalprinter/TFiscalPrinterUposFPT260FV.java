package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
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

public class TFiscalPrinterUposFPT260FV extends AFiscalPrinter implements IFiscalPrinter {

	private static final int CNT_VAT_RATES = 7;
	private static final int VAT_UNDEFINED = -2;
	private static final int VAT_ZW = -1;

	protected static final byte MFB = (byte) 0x80;
	protected final TBytes tMFB = new TBytes(MFB);
	protected static final byte MFE = (byte) 0x83;
	protected final TBytes tMFE = new TBytes(MFE);
	protected static final byte MFB1 = (byte) 0x81;
	protected final TBytes tMFB1 = new TBytes(MFB1);
	protected static final byte MFB2 = (byte) 0x82;
	protected final TBytes tMFB2 = new TBytes(MFB2);
	protected static final byte SEP = (byte) 0x00;
	protected final TBytes tSEP = new TBytes(SEP);
	protected final TBytes tESC = new TBytes((byte) 0x1B);

	protected boolean initialized = false;

	protected IFPOperator operator;
	protected String ecrNumber;
	protected String shopNumber;

	protected INumber total = TNumbersFactory.ZERO;
	protected INumber totalDiscount = TNumbersFactory.ZERO;

	protected int[] vatRates = new int[CNT_VAT_RATES];

	TFiscalPrinterUposFPT260FV(ISIngleSectionConfigParams cfg, ISIngleSectionConfigParams posCfg, IEventJournal eventJournal, ISerialPort port) {
		super( cfg, posCfg, eventJournal, port );
		for( int i = 0; i < vatRates.length; i++ )
			vatRates[i] = VAT_UNDEFINED;
	}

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
		byte[] result = sendAndReceive(new TPacket(tESC.asTab(), new TBytes("+").asTab(), new TBytes((byte) 1).asTab()));
		try {
			if( result[1] == 8 ) {
				debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.anulowanie_wydruku_predefiniowanego_raportu"), 0);
				sendStandardPacket("N");
			}
		}
		catch( EFiscalPrinterException e ) {
			// Stan błędny. Taka drukarka, nic z tym nie zrobisz
		}
		return result[0] != 0 || result[1] != 0;
	}

	@Override
	public boolean isPackageFractionalQuantityAllowed() {
		return true;
	}

	@Override
	public boolean isAdditionalDiscountAllowed() {
		return true;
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
		if( cfgPrintLineDiscount ) {
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
		}
		else {
			return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
		}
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
		try {
			correctPrinterClock(false); // Korygowanie czasu jest włączone zawsze.
		}
		catch( EFiscalPrinterException e ) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_korygowania_czasu_na_drukarce"), 0);
		}
	}

	@Override
	public void closeConnection() {
		if( port != null )
			port.close();
		initialized = false;
	}

	@Override
	public IFPStatus getPrinterStatus(int flags) throws EFiscalPrinterException {
		initialize();

		int vatAllocated = 0;
		for( int vatRate:vatRates )
			if( vatRate != VAT_UNDEFINED )
				++vatAllocated;

		TFPStatus status = new TFPStatus(vatAllocated, "UPOS FP-T260FV");
		if( (flags & 1) > 0 ) { // liczniki
			try {
				status.receiptCount = readSingleCounter("day_n.rcpt_clos");
				status.isReceiptCount = true;
			}
			catch( EFiscalPrinterException e ) {
				debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_odczytu_licznika_day_n.rcpt_clos"), 0);
			}
			try {
				status.invoiceCount = readSingleCounter("day_n.inv_clos");
				status.isInvoiceCount = true;
			}
			catch( EFiscalPrinterException e ) {
				debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_odczytu_licznika_day_n.inv_clos"), 0);
			}
			try {
				status.reportCount = readSingleCounter("grn_n.day_clos");
				status.isReportCount = true;
			}
			catch( EFiscalPrinterException e ) {
				debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_odczytu_licznika_grn_n.day_clos"), 0);
			}
		}
		if( (flags & 2) > 0 ) { // szuflada
			status.isCash = false; // nieobsługiwane
		}
		if( (flags & 4) > 0 ) { // totalizery dzienne
			INumber[] sales = readCounters("day.tot.v");
			INumber[] vats = readCounters("day.vat.v");

			int ind = 0;
			int vi = 0;
			INumber vv;
			for( vi = 0; vi < vatRates.length; vi++ ) {
				if( vatRates[vi] != VAT_UNDEFINED ) {
					if( vatRates[vi] == VAT_ZW )
						vv = TNumbersFactory.ZERO;
					else
						vv = TNumbersFactory.createNumber(vatRates[vi]).divideStd(TNumbersFactory.HUNDRED, 2);
					INumber sale = sales[vi];
					INumber vat = sale.subtract(vats[vi]);
					status.setTotalizer(ind++, vv, (vatRates[vi] == VAT_ZW), (char) ('A' + vi), vat, sale);
				}
			}
			status.isTotalizers = true;
		}
		if( (flags & 0x10) > 0 ) { // totalizery faktur
			INumber[] sales = readCounters("day.inv_tot.v");
			INumber[] vats = readCounters("day.inv_vat.v");

			int ind = 0;
			int vi;
			INumber vv;
			for( vi = 0; vi < vatRates.length; vi++ ) {
				if( vatRates[vi] != VAT_UNDEFINED ) {
					if( vatRates[vi] == VAT_ZW )
						vv = TNumbersFactory.ZERO; // zwolniona z VAT
					else
						vv = TNumbersFactory.createNumber(vatRates[vi]).divideStd(TNumbersFactory.HUNDRED, 2); // Procent podatku
					INumber sale = sales[vi];
					INumber vat = sale.subtract(vats[vi]);
					status.setTotalizerFV(ind++, vv, (vatRates[vi] == VAT_ZW), (char) ('A' + vi), vat, sale);
				}
			}
			status.isTotalizersFV = true;
		}
		if( (flags & 8) > 0 ) { // dane globalne
			String nr = "?";
			try {
				nr = "grn_n.fm_serv";
				status.ramClearCount = readSingleCounter(nr);

				nr = "uniueNumber";
				String s = new String(sendAndReceive("LP"));
				status.uniqueNumber = s.substring(0, s.indexOf((byte) 0x0A));

				nr = "firmwareVersion";
				status.firmwareVersion = TTools.selectWord(new String(sendAndReceive("Lcsoftware.version")), 1, "\n");

				nr = "fiscalMode";
				status.workMode = readLongStatusBit(3, 0) ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;

				status.isRAMClearCount = true;
				status.isUniqueNumber = true;
				status.isVersionInfo = true;
				status.isWorkMode = true;
			}
			catch( EFiscalPrinterException e ) {
				debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_odczytu_tiotalizera/licznika_") + nr, 0);
			}
		}

		return status;
	}

	@Override
	public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String ecrNumber, String systemNo, boolean isVat, IFPAirlineTicketInfo airlineTicketInfo, String shopNumber) throws EFiscalPrinterException {
		debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.#############_Rozpoczecie_transakcji_nr_sys._") + systemNo + " #################", 1); //$NON-NLS-2$  //$NON-NLS-3$
		// Tak skomplikowany kod jest żeby obsłużyć ponawianie paragonów po uszkodzeniu drukarki fiskalnej.
		// Drukarka może zaciąć się na jednym numerze paragonu. Z punktu widzenia systemu paragon się nie udał,
		// ale ponowienie powoduje ponowny wydruk.
		// Rozwiązaniem jest pilnowanie licznika zakończonych paragonów. Jeśli numer systemowy będzie się zgadzał
		// ale nastąpi zmiana numeru paragonu na drukarce to pracujemy w trybie symulowanym i paragon nie jest drukowany.

		cancelReceiptLow();

		this.operator = operator;
		this.ecrNumber = ecrNumber;
		this.shopNumber = shopNumber;

		int rcpt_clos = readSingleCounter("day_n.rcpt_clos");
		debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.###_Licznik_zakonczonych_paragonow_na_drukarce_") + rcpt_clos, 1); //$NON-NLS-2$

		if( openedReceiptId != null ) {
			debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.___###_Istnieje_niezniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu"), 0);
			if( systemNo.compareTo(((TTransactionId) openedReceiptId).systemNo) == 0 ) {
				debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.___#_-_numer_systemowy_zgadza_sie_z_biezacym"), 0);
				if( rcpt_clos == ((TTransactionId) openedReceiptId).dfParNum ) {
					debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.___#_-_brak_zmiany_numeru_paragonu_na_drukarce._Czyli_poprzednim_razem_paragon_sie_nie_wydrukowal"), 0); //$NON-NLS-2$
					openedReceiptId = null;

				}
				else {
					debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.___#_-_zmiana_numeru_paragonu_na_drukarce_")
							+ ((TTransactionId) openedReceiptId).dfParNum + Messages.getInstance().getString("TFiscalPrinterUposFPT260FV._na_") + rcpt_clos, 0); //$NON-NLS-2$

					debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.___#_-_praca_w_trybie_symulacji_drukowania._Tego_paragonu_nie_nalezy_drukowac"), 0); //$NON-NLS-2$
					((TTransactionId) openedReceiptId).simulateMode = true;
				}
			}
			else {
				debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.___#_-_numer_systemowy_sie_nie_zgadza"), 0);
				openedReceiptId = null;
			}
		}

		if( openedReceiptId == null ) {
			sendStandardPacket("C");
			openedReceiptId = new TTransactionId(systemNo, rcpt_clos);
		}

		resetReceipt();
		return openedReceiptId;
	}

	@Override
	public void printRecItem(IFPTransactionId receiptId, String name, String quantityUnit, IFPVatRate vatRate, INumber quantity, INumber unitPrice, IFPDiscount discount, String[] lines, String displayItemName, boolean isStorno) throws EFiscalPrinterException {
		printRecItem(receiptId, name, quantityUnit, vatRate, quantity, unitPrice, discount, false);
	}

	@Override
	public void stornoRecItem(IFPTransactionId receiptId, String name, String quantityUnit, IFPVatRate vatRate, INumber quantity, INumber unitPrice, IFPDiscount discount) throws EFiscalPrinterException {
		printRecItem(receiptId, name, quantityUnit, vatRate, quantity, unitPrice, discount, true);
	}

	protected void printRecItem(IFPTransactionId receiptId, String name, String quantityUnit, IFPVatRate vatRate, INumber quantity, INumber unitPrice, IFPDiscount discount, boolean isStorno) throws EFiscalPrinterException {
		INumber minus1 = TNumbersFactory.ZERO;
		throwBadReceiptId(receiptId);
		if( receiptId != null && ((TTransactionId) receiptId).simulateMode == true )
			return;

		INumber calculatedUnitPrice;
		IFPDiscount calculatedDiscount;
		INumber discountValue;

		if( cfgPrintLineDiscount ) {
			if( discount.getType() == FPDiscountType.RATE ) {
				calculatedUnitPrice = unitPrice;
				calculatedDiscount = new TDiscount(unitPrice, quantity, discount); // naliczymy rabat z wyprzedzeniem
			}
			else {
				calculatedUnitPrice = unitPrice;
				calculatedDiscount = discount;
			}
			discountValue = calculatedDiscount.getValue();
		}
		else {
			calculatedUnitPrice = calculateItemValue(TNumbersFactory.ONE, unitPrice, discount, FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);
			calculatedDiscount = new TDiscount(); // aby nie przekazać Null przy wydruku
			discountValue = (quantity.multiply(unitPrice).round(2)).subtract(quantity.multiply(calculatedUnitPrice).round(2));
		}

		String nameLine = convertPl(name);
		nameLine = String.format("%s\0", formatItemName(nameLine, vatRate, 1, 40, ' ')); //$NON-NLS-0$
		String quantityLine = String.format("%s%s * %s", quantity.toStringFormattedNoTrailingZeros(3), quantityUnit, calculatedUnitPrice.toStringFormatted("0.00")); //$NON-NLS-0$
		INumber value = quantity.multiply(calculatedUnitPrice).round(2);
		if( isStorno ) {
			value = value.negate();
			discountValue = discountValue.negate();
		}
		String valueS = value.toStringFormatted("0.00"); //$NON-NLS-1$
		String taxGroup = String.valueOf(getVatDigit(vatRate)).toUpperCase();

		String sign = isStorno ? "c" : "a";

		if( cfgPrintLineDiscount && isStorno ) {
			String sign2;
			String discountValueS;
			if( calculatedDiscount.getType() == FPDiscountType.VALUE ) {
				sign2 = isStorno ? "c" : "a";
				if( discount.getValue().signum() > 0 ) {
					discountValueS = calculatedDiscount.getValue().toStringFormatted("0.00");
					sendStandardPacket("d" + nameLine + sign2, "A" + discountValueS, taxGroup);
				}
				else {
					discountValueS = calculatedDiscount.getValue().negate().toStringFormatted("0.00");
					sendStandardPacket("d" + nameLine + sign2, "U" + discountValueS, taxGroup);
				}
			}

			value = calculateItemValue(quantity, unitPrice, calculatedDiscount, getRecItemRoundupMethod()).negate();
		}
		sendStandardPacket("D" + nameLine + quantityLine, sign + valueS, taxGroup);
		if( cfgPrintLineDiscount && isStorno == false ) {
			String sign2;
			String discountValueS;
			if( calculatedDiscount.getType() == FPDiscountType.VALUE ) {
				sign2 = isStorno ? "c" : "a";
				if( discount.getValue().signum() > 0 ) {
					discountValueS = calculatedDiscount.getValue().toStringFormatted("0.00");
					sendStandardPacket("d" + nameLine + sign2, "A" + discountValueS, taxGroup);
				}
				else {
					discountValueS = calculatedDiscount.getValue().negate().toStringFormatted("0.00");
					sendStandardPacket("d" + nameLine + sign2, "U" + discountValueS, taxGroup);
				}
			}
			value = calculateItemValue(quantity, unitPrice, calculatedDiscount, getRecItemRoundupMethod());
		}

		total = total.add(value);
		totalDiscount = totalDiscount.add(discountValue);
	}

	@Override
	public void printRecPackage(IFPTransactionId receiptId, String name, INumber count, INumber unitPrice, IFPDiscount discount) throws EFiscalPrinterException {
		throwBadReceiptId(receiptId);
		if( receiptId != null && ((TTransactionId) receiptId).simulateMode == true )
			return;

		boolean isSale = count.signum() >= 0;
		if( isSale )
			packagesSold.add(name, count, unitPrice);
		else
			packagesReturned.add(name, count.abs(), unitPrice);

		if( cfgShowPackagesOnDisplay ) {
			INumber value = count.abs().multiply(unitPrice).round(2);
			try {
				sendStandardPacket("O", (isSale ? "a" : "c"), value.toStringFormatted("0.00"));
			}
			catch( EFiscalPrinterException e ) {
				debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_drukowania_linii_opakowania"), 0);
			}
		}
	}

	@Override
	public void stornoRecPackage(IFPTransactionId receiptId, String name, INumber count, INumber unitPrice) throws EFiscalPrinterException {
		throwBadReceiptId(receiptId);
		if( receiptId != null && ((TTransactionId) receiptId).simulateMode == true )
			return;

		boolean isSale = count.signum() >= 0;
		if( isSale )
			packagesSold.sub(name, count, unitPrice);
		else
			packagesReturned.sub(name, count.abs(), unitPrice);

		if( cfgShowPackagesOnDisplay ) {
			INumber value = count.abs().multiply(unitPrice).round(2);
			try {
				sendStandardPacket("O", (isSale ? "c" : "a"), value.toStringFormatted("0.00"));
			}
			catch( EFiscalPrinterException e ) {
				debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_drukowania_linii_opakowania"), 0);
			}
		}
	}

	@Override
	public void endFiscalReceipt(IFPTransactionId receiptId, INumber discountValue, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] additionalInfo) throws EFiscalPrinterException {
		String currency = "PLN";

		throwBadReceiptId(receiptId);

		if( receiptId != null && ((TTransactionId) receiptId).simulateMode == true ) {
			openedReceiptId = null;
			return;
		}

		int dfparnumstart = readSingleCounter("day_n.rcpt_clos");

		boolean printPackages = !cfgShowPackagesOnDisplay && (packagesSold.count() + packagesReturned.count() != 0);

		String totalDiscountS = (discountValue == null ? total : discountValue).toStringFormatted("0.00");
		sendStandardPacket("T", "a" + totalDiscountS);

		printReceiptAddLine('f', ""); // <- linia odgraniczająca
		if( totalDiscount.isZero() == false ) {
			printReceiptAddLine('k', totalDiscount); // k - łączna wartość udzielonych rabatów
		}
		for( IFPTransactionExtInfo info:additionalInfo ) {
			switch( info.getType() ) {
				case CUSTOMER_CARD:
					printReceiptAddLine('o', info.getInfo()); // o - Informacja o numerze karty klienta
					break;
				case LS_POINTS:
					printReceiptAddLine('q', info.getInfo()); // q - Informacja o ilości punktów lojalnościowych uzyskanych w trakcie transakcji
					break;
				case LS_POINTS_TOTAL:
					printReceiptAddLine('n', info.getInfo()); // n - Informacja o stanie konta punktów lojalnościowych klienta
					break;
				case TRANSACTION_NUMBER:
					printReceiptAddLine('R', info.getInfo()); // R - numer transakcji
					break;
				default:
			}
		}
		printReceiptAddLine('f', ""); // <- linia odgraniczająca

		for( IFPPayment p:payments ) {
			if( p.isDefaultCurrency() ) {
				currency = p.getCurrencyCode();
				printReceiptAddLine('E', p.getCash()); // E - gotówka
				if( !p.getCard().isZero() )
					printReceiptAddLine('t', p.getCard()); // t - Karty płatnicze / Płatność kartą
				if( !p.getCheck().isZero() )
					printReceiptAddLine('F', p.getCheck()); // F - Czeki
				if( !p.getCoupon().isZero() )
					printReceiptAddLine('a', p.getCoupon()); // a - Bony lub inna specjalna forma płatności przekazana do szuflady kasowej
				if( !p.getCredit().isZero() )
					printReceiptAddLine('G', p.getCredit()); // G - Karty kredytowe
				if( !p.getMoneyTransfer().isZero() )
					printReceiptAddLine('a', p.getMoneyTransfer()); // a - Bony lub inna specjalna forma płatności przekazana do szuflady kasowej
				if( !p.getResidual().isZero() )
					printReceiptAddLine('a', p.getResidual()); // a - Bony lub inna specjalna forma płatności przekazana do szuflady kasowej
				if( !p.getChange().isZero() )
					printReceiptAddLine('B', p.getChange()); // B - Reszta gotówkowa
			}
		}

		for( IFPPayment p:payments ) {
			if( p.isDefaultCurrency() || p.getTotalInCurrency().isZero() )
				continue;
			String currRate = p.getCurrencyRate().toStringFormatted("0.0000");
			String currTrans = currency + "-" + p.getCurrencyCode();
			sendStandardPacket("c" + currRate + "\n" + currTrans); // c - linia z kursem waluty i kierunkiem zamiany
		}

		if( printPackages == true ) {
			if( (packagesSold.count() + packagesReturned.count()) != 0 )
				printReceiptAddLine('f', ""); // <- linia odgraniczająca

			for( int i = 0; i < packagesSold.count(); i++ ) {
				AFiscalPrinter.TPackagesList.TPackage p = packagesSold.get(i);
				sendStandardPacket("ra", p.getAmount().toStringFormatted("0.00") + " x " + p.getPrice().toStringFormatted("0.00"), p.getValue().toStringFormatted("0.00"));
				// ra - Opis opakowania sprzedawanego: "ilość x cena" oraz wartość
			}
			for( int i = 0; i < packagesReturned.count(); i++ ) {
				AFiscalPrinter.TPackagesList.TPackage p = packagesReturned.get(i);
				sendStandardPacket("rc", p.getAmount().toStringFormatted("0.00") + " x " + p.getPrice().toStringFormatted("0.00"), p.getValue().toStringFormatted("0.00"));
				// rc - Opis opakowania zwracanego: "ilość x cena" oraz wartość
			}
		}

		if( !cfgDodLinia[0].isEmpty() )
			printReceiptAddLine('h', cfgDodLinia[0]);
		if( !cfgDodLinia[1].isEmpty() )
			printReceiptAddLine('h', cfgDodLinia[1]);
		if( !cfgDodLinia[2].isEmpty() )
			printReceiptAddLine('h', cfgDodLinia[2]);

		sendStandardPacket("E");

		if( readSingleCounter("day_n.rcpt_clos") != dfparnumstart + 1 )
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_drukowania_zakonczenia_transakcji"));

		debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.###_Zakonczono_poprawnie"), 0);
		openedReceiptId = null;

		try {
			printMarketingText(additionalInfo);
		}
		catch( Exception e ) {
		}
	}

	@Override
	public void cancelReceipt() throws EFiscalPrinterException {

		if( openedReceiptId != null ) {
			int rcpt_clos = readSingleCounter("day_n.rcpt_clos");
			if( ((TTransactionId) openedReceiptId).dfParNum == rcpt_clos - 1 ) {
				debugIt("", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.###_proba_anulacji_na_drukarce_paragonu_wczesniej_wydrukowanego"), 0);
				throw new EFiscalPrinterException(
						Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."),
						getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
			}
		}

		cancelReceiptLow();
		resetReceipt();
	}

	protected void cancelReceiptLow() throws EFiscalPrinterException {
		if( isInTransaction() )
			sendStandardPacket("T", "c");
	}

	@Override
	public void cashIn(IFPOperator operator, String messType, INumber value, String messDesc1, String messDesc2) throws EFiscalPrinterException {
		cashInOut(operator, value, messDesc2, true, "");
	}

	@Override
	public void cashOut(IFPOperator operator, String messType, INumber value, String messDesc1, String messDesc2) throws EFiscalPrinterException {
		cashInOut(operator, value, messDesc2, false, "");
	}

	@Override
	public void cashIn(IFPOperator operator, String messType, String messDesc1, String messDesc2, IFPCurrencyPayment[] payment) throws EFiscalPrinterException {
		for( IFPCurrencyPayment c:payment )
			cashInOut(operator, c.getValue(), messDesc2, true, c.getCode());
	}

	@Override
	public void cashOut(IFPOperator operator, String messType, String messDesc1, String messDesc2, IFPCurrencyPayment[] payment) throws EFiscalPrinterException {
		for( IFPCurrencyPayment c:payment )
			cashInOut(operator, c.getValue(), messDesc2, false, c.getCode());
	}

	protected void cashInOut(IFPOperator operator, INumber value, String cashierName, boolean isIN, String currency) throws EFiscalPrinterException {
		sendPredefinedPrint(8, 1, ""); // 1	 (40 spacji)
		sendPredefinedPrint(8, isIN ? 2 : 3, ""); // 2	Wpłata / 3	Wypłata (40 spacji)
		sendPredefinedPrint(8, 4, String.format("%1$tF %1$tR", new GregorianCalendar())); // 4	<data> <godzina> (40 spacji)
		sendPredefinedPrint(8, 4, ""); // Pusta linia
		String name;
		if( cashierName.length() != 0 )
			name = String.format("%s (%s)", TTools.strMax(formatCashierName(operator), 3), TTools.strMax(cashierName, 19));
		else
			name = String.format("%25s", TTools.strMax(formatCashierName(operator), 25));
		sendPredefinedPrint(8, 6, convertPl(name)); // 6	<kasjer> (<opis>)<spacje> (40 spacji)
		if( currency.length() == 0 )
			name = String.format("%25s", value.toStringFormatted("0.00"));
		else
			name = String.format("%22s%3s", value.toStringFormatted("0.00"), convertPl(TTools.strMax(currency, 3)));
		sendPredefinedPrint(8, 7, name); // 7	<wpłacana/wypłacana kwota><spacje> / <wpłacana/wypłacana kwota><spacje> <waluta> (40 spacji)
		sendPredefinedPrint(8, 8, ""); // 8	(40 spacji)
		sendStandardPacket("N"); // Drukowanie i automatyczne cięcie
	}

	@Override
	public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
		byte[] result = sendAndReceive("LG");

		String s = new String(result);
		int Hour = Integer.valueOf(s.substring(0, 2));
		int Minute = Integer.valueOf(s.substring(2, 4));
		int Day = Integer.valueOf(s.substring(4, 6));
		int Month = Integer.valueOf(s.substring(6, 8));
		int Year = Integer.valueOf(s.substring(8, 10)) + 2000;
		int Second = Integer.valueOf(s.substring(10, 12));

		try {
			return TDateTimeFactory.createDateTime(Year, Month, Day, Hour, Minute, Second);
		}
		catch( EInvalidDateTimeException e ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_odczytu_czasu_z_drukarki"), e);
		}
	}

	@Override
	public void operatorLogOn(IFPOperator operator, String operatorNo) throws EFiscalPrinterException {
		int opNo = 0;
		try {
			opNo = Integer.valueOf(operatorNo);
		}
		catch( NumberFormatException e ) {
		}

		String operatorName = TTools.strMax(convertPl(formatCashierName(operator)), 21);
		String message = String.format("J%03d%s", opNo, operatorName);
		sendStandardPacket(message);

		if( cfgPrintCashierLogins )
			operatorLogOnOff(operator, operatorNo, true);
	}

	@Override
	public void operatorLogOff(IFPOperator operator, String operatorNo) throws EFiscalPrinterException {
		if( cfgPrintCashierLogins )
			operatorLogOnOff(operator, operatorNo, false);
	}

	protected void operatorLogOnOff(IFPOperator operator, String operatorNo, boolean logon) throws EFiscalPrinterException {
		sendPredefinedPrint(6, 1, ""); // 1	(40 spacji)
		sendPredefinedPrint(6, (logon ? 2 : 3), ""); // 2	Logowanie lub 3	Wylogowanie (40 spacji)
		sendPredefinedPrint(6, 4, ""); // 4	(40 spacji)
		sendPredefinedPrint(6, 7, String.format("%15s", operatorNo)); // 7	<numer kasjera / operatora> (40 spacji)
		sendPredefinedPrint(6, 10, String.format("%15s", TTools.strMax(convertPl(formatCashierName(operator)), 15))); // 10	<nazwa kasjera> (40 spacji)
		sendStandardPacket("N");
	}

	@Override
	public void openDrawer() {
		try {
			sendStandardPacket("X00");
		}
		catch( EFiscalPrinterException e ) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_otwierania_szuflady"), 0);
		}

	}

	@Override
	public void paperFeed(int lineCount) throws EFiscalPrinterException {
		sendStandardPacket("sFR1");
	}

	@Override
	public void printCustomReport(IFPCustomShiftReportDef shiftDef) throws EFiscalPrinterException {
		String operatorName = TTools.strMax(convertPl(formatCashierName(shiftDef.getOperator())), 20);

		try {
			sendPredefinedPrint(11, 1, ""); // 1	(40 spacji)
			sendPredefinedPrint(11, 3, ""); // 3	RAPORT SPRZEDAŻY (40 spacji)
			sendPredefinedPrint(11, 4, String.format("%1$tF %1$tR", new GregorianCalendar())); // 4	<data> <godzina> (40 spacji)
			sendPredefinedPrint(11, 5, ""); // 5	(40 spacji)
			sendPredefinedPrint(11, 7, operatorName); // 7	KASJER<spacje><finalny kasjer> (40 spacji)
			sendPredefinedPrint(11, 8, String.format("%1$tF %1$tR", shiftDef.getShiftBeginTime().getCalendar())); // 8	<spacje>D:<czas rozpoczęcia> (40 spacji)
			sendPredefinedPrint(11, 9, String.format("%1$tF %1$tR", shiftDef.getShiftEndTime().getCalendar())); // 9	<spacje>K:<czas zakończenia> (40 spacji)
			sendPredefinedPrint(11, 16, ""); // 16	(40 spacji)
			sendPredefinedPrint(11, 23, "-----------------------");
			sendPredefinedPrint(11, 23, Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.|______OPERACJE_______|"));
			sendPredefinedPrint(11, 23, "-----------------------");
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.ILOSC_PARAGONOW")));
			sendPredefinedPrint(11, 25, String.valueOf(shiftDef.getTotalReceiptCount()));
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.ILOSC_PAR._ANULOWANYCH")));
			sendPredefinedPrint(11, 25, String.valueOf(shiftDef.getTotalCanceledReceiptCount()));
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.ILOSC_STORNO")));
			sendPredefinedPrint(11, 25, String.valueOf(shiftDef.getTotalStornoCount()));
			sendPredefinedPrint(11, 23, "-----------------------");
			sendPredefinedPrint(11, 23, Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.|_______OBROTY________|"));
			sendPredefinedPrint(11, 23, "-----------------------");
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.SPRZEDAZ_CALKOWITA"))); // 23	Sprzedaż całkowita (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalSale())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.SPRZEDAZ_GOTOWKOWA"))); // 23	Sprzedaż gotówkowa (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalCashSale())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.ZAPLATY_ZA_RACHUNKI"))); // 23	Zapłaty za rachunki (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalBill())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.GOTOWKA_ZA_RACHUNKI"))); // 23	Gotówka za rachunki (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalCashInForBill())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.ZAKUP_DOLADOWAN"))); // 23	Zakup doładowań (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalPrepaid())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.OPAKOWANIA_SPRZEDANE"))); // 23	Opakowania sprzedane (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalDeposit())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.OPAKOWANIA_ZWROCONE"))); // 23	Opakowania zwrócone (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalDepositReturned())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.WPLATY"))); // 23	Wpłaty (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalCashIn())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.WYPLATY"))); // 23	Wypłaty (40 spacji)
			sendPredefinedPrint(11, 25, formatRepVal2(shiftDef.getTotalCashOut())); // 25	<kwota> (40 spacji)
			sendPredefinedPrint(11, 23, "-----------------------");
			sendPredefinedPrint(11, 23, Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.|______STAN_KASY______|"));
			sendPredefinedPrint(11, 23, "-----------------------");

			for( IFPPayment p:shiftDef.getPaymentInfo() ) {
				if( !p.isDefaultCurrency() )
					continue;
				printPaymentSection(p);
			}
			for( IFPPayment p:shiftDef.getPaymentInfo() ) {
				if( p.isDefaultCurrency() )
					continue;
				printPaymentSection(p);
			}

			sendPredefinedPrint(11, 18, ""); // 18	(40 spacji)
		}
		finally {
			sendStandardPacket("N"); // Drukowanie i automatyczne cięcie
		}
	}

	private void printPaymentSection(IFPPayment p) throws EFiscalPrinterException {
		sendPredefinedPrint(11, 23, String.format("--------- %s ---------", TTools.strMinMax(convertPl(p.getCurrencyCode()), 3, 3, ' '))); // nagłówek waluty
		sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.STAN_KASY_GOTOWKA")));
		sendPredefinedPrint(11, 25, formatRepVal2(p.getCash()));

		if( p.isDefaultCurrency() == false ) {
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.AKTUALNY_KURS")));
			sendPredefinedPrint(11, 25, formatRepVal2(p.getCurrencyRate()));
		}

		if( p.isDefaultCurrency() ) {
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.KARTY_PLATNICZE")));
			sendPredefinedPrint(11, 25, formatRepVal2(p.getCard()));
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.KARTY_KREDYTOWE")));
			sendPredefinedPrint(11, 25, formatRepVal2(p.getCredit()));
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.CZEKI")));
			sendPredefinedPrint(11, 25, formatRepVal2(p.getCheck()));
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.BONY")));
			sendPredefinedPrint(11, 25, formatRepVal2(p.getCoupon()));
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.PRZELEWY")));
			sendPredefinedPrint(11, 25, formatRepVal2(p.getMoneyTransfer()));
			sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.INNE_FORMY_PLATN.")));
			sendPredefinedPrint(11, 25, formatRepVal2(p.getResidual()));
		}
		sendPredefinedPrint(11, 23, convertPl(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.WYDANA_RESZTA_GOT.")));
		sendPredefinedPrint(11, 25, formatRepVal2(p.getChange()));
	}

	@Override
	public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException {
		openConnection();

		int timeout = port.getTimeout();
		try {
			port.setTimeout(30000); // raport dobowy trwa dłużej
			sendStandardPacket("B");
			port.setTimeout(timeout);
		}
		catch( EFiscalPrinterException e ) {
			port.setTimeout(timeout);
			throw e;
		}
	}

	@Override
	public void printPeriodicReport(IDateTime dateFrom, IDateTime dateTo, FPPeriodicReportType reportType) throws EFiscalPrinterException {
		String arg1 = "Hi" + dateFrom.toStringFormatted("dd-MM-yy");
		String arg2 = dateTo.toStringFormatted("dd-MM-yy");
		sendStandardPacket(arg1, arg2);
	}

	@Override
	public void displayMessage(String text, boolean manual) throws EFiscalPrinterException {
		// nieobsługiwane
	}

	@Override
	public void printSubTotal() {
		try {
			if( isInTransaction() )
				sendStandardPacket("Q", total.toStringFormatted("0.00"));
		}
		catch( EFiscalPrinterException e ) {
			// Ignorowanie, już dalej nie ma czego próbować
		}
	}

	@Override
	public void printTotalCash() throws EFiscalPrinterException {
		// nieobsługiwane
	}

	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean isPap) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint(7, 1, ""); // 1	TRANSAKCJA: (40 spacji)
				printRTHeader(data);
				INumber transAmount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.HUNDRED, 2); // kwota jest w groszach
				sendPredefinedPrint(7, data.getTransactionType().equals("R") ? 37 : 23, transAmount.toStringFormatted("0.00")); // 23	<Kwota>Zł<spacje>
				if( data.getCashbackAmountAuthorized().isZero() == false ) { // 37	Gotówka<kwota końcowa>zł (40 spacji)
					sendPredefinedPrint(7, 37, TNumbersFactory.createNumber(data.getCashbackAmountAuthorized()).toStringFormatted("0.00")); // Drukarka dopisze zł
				}
				sendPredefinedPrint(7, 40, ""); // 40*	Kod autoryzacji:____AAAAAAAAAAAAA (40 spacji)
				sendPredefinedPrint(7, 52, ""); // 52*	Wybierz kwotę! (40 spacji)
				sendPredefinedPrint(7, 56, ""); // 56*	----DCC---- (40 spacji)
				sendPredefinedPrint(7, 71, ""); // 71*	Dziękujemy za wybór opcji procesowania transakcji w lokalnej walucie. Obciążenie karty zostanie dokonane bezpośrednio w tej walucie. (40 spacji)
				sendPredefinedPrint(7, 80, ""); // 80	(40 spacji)
				String s = formatRepField(data.getApprovalCode(), 13);
				s += formatRepField(String.valueOf(data.getSTAN()), 6);
				sendPredefinedPrint(7, 82, s); // 82	Nr autoryzacyjny<kod autoryzacji>NR POTWIERDZENIA<STAN> (40 spacji)
				sendPredefinedPrint(7, 88, ""); // 88	WYDRUK KLIENTA (40 spacji)
				sendPredefinedPrint(7, 89, ""); // 89	***dziękujemy*** (40 spacji)
				sendPredefinedPrint(7, 96, ""); // 96	POTWIERDZENIE CZYTELNOŚCI WYDRUKU (40 spacji)
				sendPredefinedPrint(7, 97, ""); // 97	(40 spacji)
			}
			finally {
				sendStandardPacket("N");// Drukowanie i automatyczne cięcie
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean isPap) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint(7, 1, ""); // 1	TRANSAKCJA: (40 spacji)
				printRTHeader(data);
				INumber transAmount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.HUNDRED, 2); // kwota jest w groszach
				sendPredefinedPrint(7, data.getTransactionType().equals("R") ? 37 : 23, transAmount.toStringFormatted("0.00")); // 23	<Kwota>Zł<spacje>
				if( data.getCashbackAmountAuthorized().isZero() == false ) { // 37	Gotówka<kwota końcowa>zł (40 spacji)
					sendPredefinedPrint(7, 37, TNumbersFactory.createNumber(data.getCashbackAmountAuthorized()).toStringFormatted("0.00")); // Drukarka dopisze zł
				}
				sendPredefinedPrint(7, 40, ""); // 40*	Kod autoryzacji:____AAAAAAAAAAAAA (40 spacji)
				sendPredefinedPrint(7, 52, ""); // 52*	Wybierz kwotę! (40 spacji)
				sendPredefinedPrint(7, 56, ""); // 56*	----DCC---- (40 spacji)
				String s = formatRepField(data.getApprovalCode(), 13);
				s += formatRepField(String.valueOf(data.getSTAN()), 6);
				sendPredefinedPrint(7, 82, s); // 82	Nr autoryzacyjny<kod autoryzacji>NR POTWIERDZENIA<STAN> (40 spacji)
				sendPredefinedPrint(7, 88, ""); // 88	WYDRUK KLIENTA (40 spacji)
				sendPredefinedPrint(7, 89, ""); // 89	***dziękujemy*** (40 spacji)
				sendPredefinedPrint(7, 96, ""); // 96	POTWIERDZENIE CZYTELNOŚCI WYDRUKU (40 spacji)
				sendPredefinedPrint(7, 97, ""); // 97	(40 spacji)
			}
			finally {
				sendStandardPacket("N");// Drukowanie i automatyczne cięcie
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean isPap) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint(7, 1, ""); // 1	TRANSAKCJA: (40 spacji)
				printRTHeader(data);
				INumber transAmount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.HUNDRED, 2); // kwota jest w groszach
				sendPredefinedPrint(7, data.getTransactionType().equals("R") ? 37 : 23, transAmount.toStringFormatted("0.00")); // 23	<Kwota>Zł<spacje>
				if( data.getCashbackAmountAuthorized().isZero() == false ) { // 37	Gotówka<kwota końcowa>zł (40 spacji)
					sendPredefinedPrint(7, 37, TNumbersFactory.createNumber(data.getCashbackAmountAuthorized()).toStringFormatted("0.00")); // Drukarka dopisze zł
				}
				sendPredefinedPrint(7, 40, ""); // 40*	Kod autoryzacji:____AAAAAAAAAAAAA (40 spacji)
				sendPredefinedPrint(7, 52, ""); // 52*	Wybierz kwotę! (40 spacji)
				sendPredefinedPrint(7, 56, ""); // 56*	----DCC---- (40 spacji)
				sendPredefinedPrint(7, 56, ""); // 56	1 PLN = 4.550000000 RUB (40 spacji)
				sendPredefinedPrint(7, 68, ""); // 68	---- (1) ... ---- (40 spacji)
				sendPredefinedPrint(7, 69, ""); // 69	NIP: <wartość> (lub opis) (40 spacji)
				sendPredefinedPrint(7, 80, ""); // 80	(40 spacji)
				String s = formatRepField(data.getApprovalCode(), 13);
				s += formatRepField(String.valueOf(data.getSTAN()), 6);
				sendPredefinedPrint(7, 82, s); // 82	Nr autoryzacyjny<kod autoryzacji>NR POTWIERDZENIA<STAN> (40 spacji)
				sendPredefinedPrint(7, 88, ""); // 88	WYDRUK KLIENTA (40 spacji)
				sendPredefinedPrint(7, 89, ""); // 89	***dziękujemy*** (40 spacji)
				sendPredefinedPrint(7, 96, ""); // 96	POTWIERDZENIE CZYTELNOŚCI WYDRUKU (40 spacji)
				sendPredefinedPrint(7, 97, ""); // 97	(40 spacji)
			}
			finally {
				sendStandardPacket("N");// Drukowanie i automatyczne cięcie
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean isPap) throws ECardPaymentPrinterException {
		printRTCD(data, true);
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean isPap) throws ECardPaymentPrinterException {
		printRTCD(data, false);
	}

	protected void printRTCD(ICardPaymentPrinter.IEFTPrintableData data, boolean traderOnly) throws ECardPaymentPrinterException { // print report trader copy/client duplicate
		try {
			try {
				sendPredefinedPrint(7, 1, ""); // 1	TRANSAKCJA: (40 spacji)
				printRTHeader(data);
				INumber transAmount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.HUNDRED, 2); // kwota jest w groszach
				sendPredefinedPrint(7, data.getTransactionType().equals("R") ? 37 : 23, transAmount.toStringFormatted("0.00")); // 23	<Kwota>Zł<spacje>
				if( data.getCashbackAmountAuthorized().isZero() == false ) { // 37	Gotówka<kwota końcowa>zł (40 spacji)
					sendPredefinedPrint(7, 37, TNumbersFactory.createNumber(data.getCashbackAmountAuthorized()).toStringFormatted("0.00"));
				}
				sendPredefinedPrint(7, 40, ""); // 40*	Kod autoryzacji:____AAAAAAAAAAAAA (40 spacji)
				if( traderOnly ) {
					sendPredefinedPrint(7, 67, "");
				}
				else {
					sendPredefinedPrint(7, 65, "");
					sendPredefinedPrint(7, 72, ""); // 72*	---- (1) ... ---- (40 spacji)
					sendPredefinedPrint(7, 73, TTools.strMax(convertPl(data.getMessageReceipt()), 33)); // Tok dialogu
					sendPredefinedPrint(7, 80, ""); // 80	(40 spacji)
					String s = formatRepField(data.getResponseCode(), 9);
					s += formatRepField(String.valueOf(data.getSTAN()), 6);
					sendPredefinedPrint(7, 87, s);// 87	<kod odpowiedzi><STAN> (40 spacji)
				}
				sendPredefinedPrint(7, 88, ""); // 88	WYDRUK SPRZEDAWCY lub WYDRUK KLIENTA (40 spacji)
				sendPredefinedPrint(7, 89, ""); // 89	***dziękujemy*** (40 spacji)
				sendPredefinedPrint(7, 96, ""); // 96	POTWIERDZENIE CZYTELNOŚCI WYDRUKU (40 spacji)
				sendPredefinedPrint(7, 97, ""); // 97	(40 spacji)
			}
			finally {
				sendStandardPacket("N");
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean isPap) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint(7, 1, ""); // 1	TRANSAKCJA: (40 spacji)
				sendPredefinedPrint(7, 2, String.format("%1$ty-%1$tm-%1$td %1$tR", new GregorianCalendar())); // 2	<data> <godzina> (40 spacji)
				sendPredefinedPrint(7, 3, ""); // 3	(40 spacji)
				String s = formatRepField(String.valueOf(data.getPOSTransactionNumber()), 12);
				s += formatRepField(String.valueOf(data.getPOSNumber()), 4);
				sendPredefinedPrint(7, 9, s); // <numer transakcji><wartość 12 spacji przed wartością><numer kasy><wartość 4 spacje przed wartością>
				sendPredefinedPrint(7, 17, TTools.strMax(convertPl(data.getPOSCashierName()), 32)); // 17	<kasjer>
				sendPredefinedPrint(7, 18, ""); // 18	(40 spacji)
				INumber transAmount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.HUNDRED, 2); // kwota jest w groszach
				sendPredefinedPrint(7, data.getTransactionType().equals("R") ? 37 : 23, transAmount.toStringFormatted("0.00")); // 23	<Kwota>Zł<spacje>
				if( data.getCashbackAmountAuthorized().isZero() == false ) { // 37	Gotówka<kwota końcowa>zł (40 spacji)
					sendPredefinedPrint(7, 37, TNumbersFactory.createNumber(data.getCashbackAmountAuthorized()).toStringFormatted("0.00"));
				}
				sendPredefinedPrint(7, 40, ""); // 40*	Kod autoryzacji:____AAAAAAAAAAAAA (40 spacji)
				sendPredefinedPrint(7, 66, ""); // 66	PROCESOWANIE TRANSAKCJI... (40 spacji)
				sendPredefinedPrint(7, 72, ""); // 72*	---- (1) ... ---- (40 spacji)
				sendPredefinedPrint(7, 73, TTools.strMax(convertPl(data.getMessageReceipt()), 33)); // Tok dialogu
				sendPredefinedPrint(7, 88, ""); // 88	WYDRUK SPRZEDAWCY (40 spacji)
				sendPredefinedPrint(7, 89, ""); // 89	***dziękujemy*** (40 spacji)
				sendPredefinedPrint(7, 96, ""); // 96	POTWIERDZENIE CZYTELNOŚCI WYDRUKU (40 spacji)
				sendPredefinedPrint(7, 97, ""); // 97	(40 spacji)
			}
			finally {
				sendStandardPacket("N");
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	protected void printRTHeader(ICardPaymentPrinter.IEFTPrintableData data) throws EFiscalPrinterException {
		sendPredefinedPrint(7, 2, String.format("%1$ty-%1$tm-%1$td %1$tR", data.getDateTimeTransaction())); // 2	<data> <godzina> (40 spacji)
		sendPredefinedPrint(7, 3, ""); // 3	(40 spacji)
		String s = formatRepField(data.getCardAcceptorTerminalIdentification(), 8);
		s += formatRepField(data.getCardAcceptorIdentificationCodeMID(), 15);
		sendPredefinedPrint(7, 6, s); // <TID><MID>
		s = formatRepField(String.valueOf(data.getTransactionNumber()), 12);
		s += formatRepField(String.valueOf(data.getBatchNumber()), 6);
		sendPredefinedPrint(7, 7, s); // 7*	<numer transakcji><wartość 12 spacji przed wartością>NR KSIĘGI<wartość 6 spacji przed wartością> (40 spacji)
		s = formatRepField(String.valueOf(data.getPOSTransactionNumber()), 12);
		s += formatRepField(String.valueOf(data.getPOSNumber()), 4);
		sendPredefinedPrint(7, 9, s); // <numer transakcji><wartość 12 spacji przed wartością><numer kasy><wartość 4 spacje przed wartością>
		sendPredefinedPrint(7, 17, TTools.strMax(convertPl(data.getPOSCashierName()), 32)); // 17	<kasjer>
		sendPredefinedPrint(7, 18, ""); // 18	(40 spacji)
		sendPredefinedPrint(7, 19, TTools.strMax(convertPl(String.format("%s (%s)", data.getCardName(), data.getCardDataInputModeIndicator())), 32)); // 19*	Karta:<spacje><typ karty> (<typ wprowadzenia danych karty>) (40 spacji)
		s = formatRepField(data.getPrimaryAccountNumber_Receipt(), 25);
		String en;
		if( String.format("%02d", data.getDateExpiration().get(Calendar.YEAR) % 100).equals("00") ) // Jeśli rok kończy się na "00"
			en = String.format("****", data.getDateExpiration()); // Czyli pusto
		else
			en = String.format("%1$ty%1$tm", data.getDateExpiration());
		s += en;
		sendPredefinedPrint(7, 20, s); // <PAN> <data ważności karty>
		sendPredefinedPrint(7, 22, ""); // 22	NR POTW.: <numer potwierdzenia> (40 spacji)
	}

	@Override
	public void printBill(IBillPrintableData data, boolean isPap) throws EPrepaidPrinterException {
		try {
			try {
				sendPredefinedPrint(12, 1, ""); // 1	TRANSAKCJA: (40 spacji)
				if( data.getHeaderType() == IBillPrintableData.HeaderTypes.ACCEPT_BILL ) {
					sendPredefinedPrint(12, 4, ""); // 4	ZATWIERDŹ ZAKUP: (40 spacji)
				}
				else {
					sendPredefinedPrint(12, 7, ""); // 7	PARAGON: (40 spacji)
				}

				sendPredefinedPrint(12, 16, String.format("%1$ty-%1$tm-%1$td %1$tR", data.getDateTimeCurrent())); // 16*	<data> <godzina> (40 spacji)

				String s = formatRepField(data.getUID(), 15);
				s += formatRepField(data.getTID(), 8);
				sendPredefinedPrint(12, 17, s); // 17	MID:<spacje><UID>___TID:<TID> (40 spacji)

				sendPredefinedPrint(12, 20, String.valueOf(data.getTransactionSetNo())); // 20	NR KSIĘGI:<spacje><numer> (40 spacji)
				sendPredefinedPrint(12, 21, String.valueOf(data.getTransactionNo())); // 21	NR TRAN:<spacje><numer> (40 spacji)

				sendPredefinedPrint(12, 23, TTools.strMax(convertPl(data.getBillerName()), 22)); // 23	<do 22 znaków tekstowych> (40 spacji)

				if( data.getDateInvoicePayment() != null )
					sendPredefinedPrint(12, 34, String.format("%1$tF", data.getDateInvoicePayment())); // 34	TERMIN ZAPŁATY: <data> (40 spacji)

				sendPredefinedPrint(12, 35, data.getValOriginalAmount().toStringFormatted("0.00")); // 35	<wartość billingowa> (40 spacji)

				if( data.getValInterest().isZero() == false )
					sendPredefinedPrint(12, 36, data.getValInterest().toStringFormatted("0.00")); // 36*	ODSETKI: <wartość> (40 spacji)

				if( data.getValCommission().isZero() == false )
					sendPredefinedPrint(12, 38, data.getValCommission().toStringFormatted("0.00")); // 38	PROWIZJA: <wartość> (40 spacji)

				sendPredefinedPrint(12, 39, data.getValTotal().toStringFormatted("0.00")); // 39*	<DO ZAPŁATY / PŁACISZ>:<wartość> (40 spacji)

				sendPredefinedPrint(12, 69, TTools.strMax(convertPl(data.getProductName()), 40)); // 69	Abonent / Produkt / Karty (40 spacji)

				sendPredefinedPrint(12, 80, ""); // 80	(40 spacji)
				sendPredefinedPrint(12, 81, ""); // 81	WYDRUK KLIENTA (40 spacji)
				sendPredefinedPrint(12, 84, ""); // 84	***dziękujemy*** (40 spacji)
				sendPredefinedPrint(12, 85, ""); // 85	POTWIERDZENIE CZYTELNOŚCI WYDRUKU (40 spacji)
			}
			finally {
				sendStandardPacket("N");
			}
			if( data.getMarketingNotices().length() > 0 ) {
				printInstructions(data.getMarketingNotices());
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new EPrepaidPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printPrepaid(IPrepaidPrintableData data, boolean isPap) throws EPrepaidPrinterException {
		try {
			try {
				sendPredefinedPrint(13, 1, ""); // 1	TRANSAKCJA: (40 spacji)
				sendPredefinedPrint(13, 2, ""); // 2	DOŁADOWANIE:
				sendPredefinedPrint(13, 81, ""); // 81	WYDRUK KLIENTA (40 spacji)
				sendPredefinedPrint(13, 86, ""); // 86	Prosimy o zachowanie wydruku do celów poświadczających ewentualne pretensje reklamacyjne. (40 spacji)
			}
			finally {
				sendStandardPacket("N");
			}
			if( data.getInstructions().length() > 0 ) {
				printInstructions(data.getInstructions());
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new EPrepaidPrinterException(e.getMessage(), e);
		}
	}

	protected void printInstructions(String instrRaw) throws EFiscalPrinterException {
		int maxRowWidth = 23;
		String[] instrNice = TTools.strSplit(convertPl(instrRaw).replace("$n", "\n").replace("$l", "\n$l\n"), "\n");

		String instrResult = ""; // tylko linie bez kodów kreskowych
		for( String line:instrNice ) {
			if( line.contains("$d") )
				continue;
			instrResult += line + "\n";
		}

		String instrLines[] = TTools.wrapWordsToStrings(instrResult, maxRowWidth);

		try {
			sendPredefinedPrint(11, 1, ""); // 1	-----------------------
			for( String line:instrLines )
				sendPredefinedPrint(11, 23, TTools.strMax(convertPrepaidInstrLine(line, maxRowWidth), 23));
		}
		finally {
			sendStandardPacket("N");// Drukowanie i automatyczne cięcie
		}
	}

	@Override
	public void freePrinter(boolean releaseFrontend, boolean releaseHardware, String operator) {
	}

	@Override
	public void printCashStatusReport(IFPCustomShiftReportDef shiftDef) throws EFiscalPrinterException {
		IFPPayment[] paymentInfo = shiftDef.getPaymentInfo();
		INumber plnCash = null;
		INumber eurCash = null;
		INumber usdCash = null;
		INumber gbpCash = null;
		for( IFPPayment payment:paymentInfo ) {
			if( ( !payment.isDefaultCurrency() ) && ( payment.getCurrencyCode().equals("PLN") == false ) ) {
				if( payment.getCurrencyCode().equals("EUR") ) {
					eurCash = payment.getCashInCurrency();
					continue;
				}
				if( payment.getCurrencyCode().equals("USD") ) {
					usdCash = payment.getCashInCurrency();
					continue;
				}
				if( payment.getCurrencyCode().equals("GBP") ) {
					gbpCash = payment.getCashInCurrency();
					continue;
				}
			}
			else {
				plnCash = payment.getCashInCurrency();
			}
		}
		try {
			try {
				sendPredefinedPrint(0, 1, ""); // 1	TRANS: (40 spacji)
				if( plnCash != null )
					sendPredefinedPrint(0, 34, formatRepVal(plnCash));
				if( eurCash != null )
					sendPredefinedPrint(0, 38, formatRepVal(eurCash));
				if( usdCash != null )
					sendPredefinedPrint(0, 42, formatRepVal(usdCash));
				if( gbpCash != null )
					sendPredefinedPrint(0, 45, formatRepVal(gbpCash));
				sendPredefinedPrint(0, 58, ""); // 58	(40 spacji)
			}
			finally {
				sendStandardPacket("N");// Drukowanie i automatyczne cięcie
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	// PROTECTED

	/**
	 * resetuje runtime'owe obiekty żeby nie było śmieci z poprzedniego paragonu
	 */
	protected void resetReceipt() {
		total = TNumbersFactory.ZERO;
		totalDiscount = TNumbersFactory.ZERO;

		packagesSold.clear();
		packagesReturned.clear();
	}

	/**
	 * otwiera połączenie (jeśli takie jeszcze nie istnieje)
	 * @throws EFiscalPrinterException
	 */
	protected void openConnection() throws EFiscalPrinterException {
		if( port.isActive() )
			return;

		try {
			if( cfgPortName.contains(":") )
				port.open(cfgPortName);
			else
				port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
			port.setTimeout(5 * 1000); // 5s
		}
		catch( ESerialPortException e ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_otwarcia_portu_komunikacyjnego"),
			        getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
		}

		if( openedReceiptId == null )
			cancelReceiptLow();

		initialize();
	}

	/**
	 * zwraca true jeśli drukarka odpowiedziała ACK
	 */
	protected boolean getACK() throws EFiscalPrinterException, ESerialPortException {

		int sign = -1;
		byte b = port.get();
		throwIfNoResponse();

		debugIt("DF:", new TBytes(b).asTab(), 0);

		if( b == 0x06 ) {
			// OK, wszystko jest dobrze
		}
		else {
			checkStatus(); // Dekodujemy jaki był błąd. Metoda zawsze wyrzuca EFiscalPrinterException
		}
		return b == 0x06;
	}

	/**
	 * komunikuje się z drukarką żeby uzyskać opis błędu
	 * @throws EFiscalPrinterException zawsze
	 */
	protected void checkStatus() throws EFiscalPrinterException {
		byte[] result = sendAndReceive(new TPacket(tESC.asTab(), new TBytes("+e").asTab())); // kod błędu
		int errorCode = result[0] * 256 + result[1];
		result = sendAndReceive(new TPacket(tESC.asTab(), new TBytes("+o").asTab())); // opis błędu
		String errorDescription = TTools.convertPl(new String(result, 0), TTools.PlCharSet.LATINII, TTools.PlCharSet.UTF8);

		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Drukarka_zwrocila_blad"),
				new TFPErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorCode, errorDescription));
	}

	/**
	 * Jeśli drukarka nie odpowiada to wyrzuca EFiscalPrinterException
	 * @throws EFiscalPrinterException
	 * @throws ESerialPortException
	 */
	protected void throwIfNoResponse() throws EFiscalPrinterException, ESerialPortException {

		if( port.bytesReceived() == 0 ) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.drukarka_nie_odpowiada"), 0);
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Drukarka_nie_odpowiada"));
		}

	}

	/**
	 * @param port
	 * @param maxwait - czas oczekiwania w [ms]
	 * @throws ESerialPortException
	 */
	protected void waitForCTS(ISerialPort port, int maxwait) throws ESerialPortException {
		long start = System.currentTimeMillis();

		while( !this.port.isCTSHigh() ) {
			if( System.currentTimeMillis() > start + maxwait )
				throw new ESerialPortException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Uplynal_czas_oczekiwania_na_zwolnienie_drukarki_(CTS)"));
			try {
				Thread.sleep(20);
			}
			catch( InterruptedException e ) {
				// przerwanie wątku - sprawdzamy CTS ponownie
			}
		}
	}

	/**
	 * konwertuje polskie znaki z UTF-8 na kodowanie drukarki (LATINII)
	 */
	@Override
	protected String convertPl(String s) {
		return TTools.convertPl(s, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII);
	}

	/**
	 * Ustawia czas w drukarce
	 * @throws EFiscalPrinterException
	 */
	@Override
	protected void setPrinterRTC(GregorianCalendar time) throws EFiscalPrinterException {
		String cmd = String.format("I%1$tS,%1$tM,%1$tH;%1$td,%1$tm,%1$ty", time);
		sendAndCheck(new TPacket(tESC.asTab(), tMFB.asTab(), new TBytes(cmd).asTab(), tESC.asTab(), tMFE.asTab()), true);
	}

	/**
	 * zwraca literkę stawki vat dla drukarki
	 * @param vatRate
	 * @throws EFiscalPrinterException - gdy nie ma podanej stawki w drukarce
	 */
	@Override
	protected char vatLetter(IFPVatRate vatRate) throws EFiscalPrinterException {
		int rate;
		if( vatRate.isTaxFree() )
			rate = VAT_ZW;
		else
			rate = vatRate.getValue().multiply(TNumbersFactory.HUNDRED).asInt();

		for( int i = 0; i < vatRates.length; i++ )
			if( vatRates[i] == rate )
				return (char) ('A' + i);

		String srate;
		if( vatRate.isTaxFree() )
			srate = "zw";
		else
			srate = vatRate.getValue().toStringFormatted("0.00") + "%";
		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Brak_zdefiniowanej_stawki_VAT_na_drukarce_") + srate);
	}

	protected void debugIt(String prefix2, byte[] bytes, int level) {
		super.debugIt(prefix2, bytes2String(bytes), level);
	}

	protected String bytes2String(byte[] bytes) {
		return new String(bytes, 0) //
		        .replaceAll("\u001b", "<ESC>") //
		        .replaceAll("\r", "<CR>") //
		        .replaceAll("\n", "<LF>") //
		        .replaceAll("\u0080", "<MFB>") //
		        .replaceAll("\u0083", "<MFE>") //
		        .replaceAll("\u0081", "<MFB1>") //
		        .replaceAll("\u0082", "<MFB2>") //
		        .replaceAll("\u0082", "<MFB2>") //
		        .replaceAll("\u0006", "<ACK>") //
		        .replaceAll("\u0015", "<NAK>");
	}

	protected void readVatRates() throws EFiscalPrinterException {
		String record = "";
		for( int i = 0; i < 2; i++ ) {
			for( int j = 0; j < vatRates.length; j++ )
				vatRates[j] = VAT_UNDEFINED;
			record = new String(sendAndReceive("LN")).substring(1); // pomijamy pierwszy znak
			if( record.length() == 7 * 4 ) // 7 stawek po 4 znaki
				break;
		}
		if( record.length() != 7 * 4 )
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Odczytano_z_drukarki_nieprawidlowy_rekord_z_definicja_stawek_VAT"));
		for( int i = 0; i < CNT_VAT_RATES; i++ ) {
			String s = record.substring(i * 4, i * 4 + 4);
			if( s.equals("????") )
				vatRates[i] = VAT_UNDEFINED;
			else if( s.equals("====") )
				vatRates[i] = VAT_ZW;
			else {
				try {
					vatRates[i] = Integer.valueOf(s);
				}
				catch( NumberFormatException e ) {
					// No cóż, są spacje i inne dziwadła
				}
			}
		}
	}

	protected void sendPredefinedPrint(int rec1, int rec2, String rec3) throws EFiscalPrinterException {
		TBytes cmd = new TBytes(String.format("Z%02X%02X", rec1, rec2)); // Z<numer wydruku><numer linii> szesnastkowo
		sendStandardPacket(cmd + rec3);
	}

	protected void sendAndCheck(TPacket packet, boolean isCheckStatus) throws EFiscalPrinterException {
		openConnection();
		try {
			byte[] cmdbuf = packet.asTab();
			debugIt("PC:", cmdbuf, 1);

			for( int i = 0; i < cmdbuf.length; i++ )
				port.put(cmdbuf[i], true);

			if( isCheckStatus )
				getACK();
		}
		catch( ESerialPortException e ) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_komunikacji_z_drukarka_") + e.getMessage());
		}
	}

	/**
	 * wysyła komendę w standardowej ramce <ESC><MFB><komenda><ESC><MFE> i zwraca odpowiedź
	 * @param rec
	 * @throws EFiscalPrinterException
	 */
	protected byte[] sendAndReceive(String rec) throws EFiscalPrinterException {
		return sendAndReceive(new TPacket(tESC.asTab(), tMFB.asTab(), new TBytes(rec).asTab(), tESC.asTab(), tMFE.asTab()));
	}

	/**
	 * wysyła spakowane wcześniej komendy i odbiera odpowiedź
	 * @param fullPacket
	 * @throws EFiscalPrinterException
	 */
	protected byte[] sendAndReceive(TPacket fullPacket) throws EFiscalPrinterException {
		final int cntMax = 2;
		for( int cnt = 0; cnt < cntMax; ++cnt ) {
			sendAndCheck(fullPacket, false);

			try {
				byte c = port.get();

				debugIt("DF:", CommunicationConstants.toString(c), 0);
				if( port.bytesReceived() == 0 ) { // drukarka nie odpowiada
					debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.drukarka_nie_odpowiada"), 0);
					continue;
				}

				if( c == 0x15 ) { // NAK - ponawiamy
					continue;
				}

				if( c != 0x1B ) { // odpowiedź powinna zaczynać się od ESC
					debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.(drukarka_powinna_przeslac_ESC)"), 0); //$NON-NLS-2$
					continue;
				}

				byte[] b = port.readBytes(3);
				debugIt("DF:", b, 0);
				if( port.bytesReceived() != 3 ) {
					debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.(drukarka_przeslala_za_malo_znakow)"), 0);
					continue;
				}

				int cntReceive = (b[1] & 0xFF) * 256 + (b[2] & 0xFF); // długość danych
				byte[] vb = port.readBytes(cntReceive); // data
				debugIt("DF:", vb, 0);
				if( port.bytesReceived() == cntReceive ) {
					return vb;
				}
				else {
					debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.(drukarka_przeslala_za_malo_znakow)"), 0); //$NON-NLS-2$
				}
			}
			catch( ESerialPortException e ) {
				throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_komunikacji_z_drukarka_") + e.getMessage());
			}
		}

		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_komunikacji_z_drukarka"));
	}

	/**
	 * zwykła komenda z 1, 2 lub 3 rekordami
	 * @param args
	 * @throws EFiscalPrinterException
	 */
	protected void sendStandardPacket(String... args) throws EFiscalPrinterException {
		TPacket pk;
		if( args.length == 1 ) // komenda jednoczłonowa
			pk = new TPacket(tESC.asTab(), tMFB.asTab(), new TBytes(args[0]).asTab(), tESC.asTab(), tMFE.asTab());
		else {
			if( args.length == 2 ) // komenda dwuczłonowa
				pk = new TPacket(tESC.asTab(), tMFB.asTab(), new TBytes(args[0]).asTab(), tESC.asTab(), tMFB1.asTab(), new TBytes(args[1]).asTab(), tESC.asTab(), tMFE.asTab());
			else {
				if( args.length == 3 ) // komenda trójczłonowa
					pk = new TPacket(tESC.asTab(), tMFB.asTab(), new TBytes(args[0]).asTab(), tESC.asTab(), tMFB1.asTab(), new TBytes(args[1]).asTab(), tESC.asTab(), tMFB2.asTab(),
					        new TBytes(args[2]).asTab(), tESC.asTab(), tMFE.asTab());
				else
					throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Nieprawidlowa_ilosc_rekordow__order_w_funkcji_sendStandardPacket()")); //$NON-NLS-2$
			}
		}
		sendAndCheck(pk, true);

	}

	/**
	@param params 0, 1 lub 2 wartości
	 */
	protected void printReceiptAddLine(char type, INumber... params) {
		String cmd;
		String args;
		cmd = String.format("R%c", type);
		if( params.length == 0 )
			args = "";
		else if( params.length == 1 )
			args = params[0].toStringFormatted("0.00");
		else
			args = String.format("%s\n%s", params[0].toStringFormatted("0.00"), params[1].toStringFormatted("0.00"));

		// błędy są tylko logowane
		try {
			sendStandardPacket(cmd + args);
		}
		catch( EFiscalPrinterException e ) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_drukowania_linii_stopki"), 0);
		}
	}

	protected void printReceiptAddLine(char type, String... params) {
		String cmd;
		String args;
		cmd = String.format("R%c", type);
		if( params.length == 0 )
			args = "";
		else if( params.length == 1 )
			args = params[0];
		else
			args = String.format("%s\n%s", params[0], params[1]);

		// błędy są tylko logowane
		try {
			sendStandardPacket(cmd + args);
		}
		catch( EFiscalPrinterException e ) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_drukowania_linii_stopki"), 0);
		}
	}

	/**
	 * Odpytuje drukarkę o status i zwraca wskazany bit
	 * @param byteNo numer bajtu, od 1
	 * @param bitNo numer bitu
	 * @throws EFiscalPrinterException
	 */
	protected boolean readLongStatusBit(int byteNo, int bitNo) throws EFiscalPrinterException {
		byte[] result = sendAndReceive(new TPacket(tESC.asTab(), new TBytes("+\f").asTab()));
		byte staByte = result[byteNo - 1];
		TBitSet b = new TBitSet(staByte);
		return b.get(bitNo);
	}

	/**
	 * Zwraca pierwszy totalizer o podanej nazwie
	 * @param command
	 * @throws EFiscalPrinterException
	 */
	protected INumber readSingleTotalizer(String command) throws EFiscalPrinterException {
		INumber[] n = readCounters(command);
		if( n.length != 0 )
			return n[0];
		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Drukarka_nie_przeslala_zero_totalizerow_o_nazwie_") + command);
	}

	protected int readSingleCounter(String command) throws EFiscalPrinterException {
		INumber[] n = readCounters(command);
		if( n.length != 0 )
			return n[0].asInt();
		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Drukarka_nie_przeslala_zero_licznikow_o_nazwie_") + command);
	}

	protected INumber[] readCounters(String command) throws EFiscalPrinterException {
		byte[] t;
		String encodedString;
		final int cntMax = 2;
		EFiscalPrinterException err = null;
		for( int i = 0; i < cntMax; i++ ) {
			t = sendAndReceive("LT" + command);
			encodedString = new String(t).substring(1); // pomijamy pierwszy znak
			try {
				if( encodedString.contains(",") ) // wartości z przecinkiem - pola po 19 znaków
					return parseCounters(encodedString, 19);
				else
					return parseCounters(encodedString, 11); // liczniki - pola po 11 znaków
			}
			catch( EFiscalPrinterException e ) {
				err = e;
			}
		}
		if( err != null )
			throw err;
		throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Blad_podczas_komunikacji_z_drukarka"));
	}

	protected INumber[] parseCounters(String encodedString, int recordWidth) throws EFiscalPrinterException {
		if( encodedString.length() % recordWidth != 0 ) {
			debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.(rozmiar_totalizerow_niepodzielny_przez_") + recordWidth + ")", 0);
			throw new EFiscalPrinterException("");
		}
		INumber[] n = new INumber[encodedString.length() / recordWidth];

		for( int i = 0; i < n.length; i++ ) {
			String s = encodedString.substring(i * recordWidth, i * recordWidth + recordWidth);

			try {
				n[i] = TNumbersFactory.createNumber(s);
			}
			catch( NumberFormatException e ) {
				debugIt("DF:", String.format(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.nieprawidlowy_format_totalizera_nr_%d_%s)"), i + 1, s), 0);
				throw new EFiscalPrinterException("");
			}
		}
		return n;
	}

	/**
	 * zwraca oznaczenie grupy podatkowej ('a' dla pierwszej stawki)
	 * @param vatRate
	 * @throws EFiscalPrinterException
	 */
	protected char getVatDigit(IFPVatRate vatRate) throws EFiscalPrinterException {
		if( vatRate.isTaxFree() ) {
			for( byte i = 0; i < vatRates.length; i++ )
				if( vatRates[i] == VAT_ZW )
					return Character.forDigit(i + 10, 20);

			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Na_drukarce_nie_ma_zdefiniowanej_stawki_zwolnionej_dla_tego_towaru"));
		}
		else {
			for( int i = 0; i < vatRates.length; i++ )
				if( vatRates[i] == vatRate.getValue().multiply(TNumbersFactory.HUNDRED).asInt() )
					return Character.forDigit(i + 10, 20);

			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterUposFPT260FV.Na_drukarce_nie_ma_zdefiniowanej_stawki_dla_tego_towaru"));
		}
	}

	protected String formatRepField(String s, int size) {
		s = TTools.strMax(s, size);
		while( s.length() < size )
			s = " " + s;
		return s;
	}

	protected String formatRepVal(INumber i) {
		return i.multiply(TNumbersFactory.HUNDRED).toStringFormatted("000");
	}

	protected String formatRepVal2(INumber i) {
		return i.toStringFormatted("0.00");
	}

	@Override
	public void printAddItemDiscount(IFPTransactionId receiptId, IFPItemDiscount[] discount, boolean negateDiscount, boolean tax) throws EFiscalPrinterException {
		HashMap<String, TFPItemDiscount> discountsByGroup = new HashMap<String, TFPItemDiscount>();

		for( IFPItemDiscount d:discount ) {
			if( d.getValue().isZero() )
				continue;
			String taxGroup = String.valueOf(getVatDigit(d.getVatRate())).toUpperCase();

			if( cfgPrintLineDiscountMode.equals("SEPARATE") ) { // rabat wydrukowany pod daną pozycją
				String nameLine = convertPl(TTools.strMax(TTools.strJoinWords(d.getDescription(), d.getName()), 20)); // 20 znaków na opis maksymalnie
				nameLine = String.format("%s\0", formatItemName(nameLine, d.getVatRate(), 1, 40, ' ')); //$NON-NLS-0$
				String sign2;
				String discountValueS;
				sign2 = "a";
				discountValueS = d.getValue().abs().toStringFormatted("0.00");
				sendStandardPacket("d" + nameLine + sign2, (d.getValue().signum() < 0 ? "U" : "A") + discountValueS, taxGroup);
			}
			else {
				TFPItemDiscount dish = discountsByGroup.get(taxGroup);
				if( dish != null ) {
					INumber value = dish.getValue().add(d.getValue());
					dish = new TFPItemDiscount("", "", value, d.getVatRate());
				}
				else {
					dish = new TFPItemDiscount("", "", d.getValue(), d.getVatRate());
				}

				discountsByGroup.put(taxGroup, dish);
			}

			totalDiscount = totalDiscount.add(d.getValue());
			total = total.subtract(d.getValue());
		}

		if( cfgPrintLineDiscountMode.equals("SEPARATE") == false ) { // rabat zsumowany w grupach podatkowych
			for( String taxGroup:discountsByGroup.keySet() ) {
				String nameLine = convertPl("towarów");
				if( discountsByGroup.size() > 1 )
					nameLine = convertPl("towarów w stawce ") + discountsByGroup.get(taxGroup).getVatRate().getValue().toStringFormatted("0") + "%";
				nameLine = String.format("%s\0", nameLine); //$NON-NLS-0$
				String sign;
				String discountValueS;
				sign = "a";
				discountValueS = discountsByGroup.get(taxGroup).getValue().abs().toStringFormatted("0.00");
				sendStandardPacket("d" + nameLine + sign, (discountsByGroup.get(taxGroup).getValue().signum() < 0 ? "U" : "A") + discountValueS, taxGroup);
			}
		}
	}

	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String ecrNumber, String systemNo, IShopInfo shopInfo, String messInvType, String messInvNo, IDateTime dateOfSale, String messBuyerName1, String messBuyerName2,
	        String messBuyerAddress1, String buyerNip, String messBankName, String messBankAccount) throws EFiscalPrinterException {
		cancelReceiptLow();

		openedReceiptId = null;
		if( openedReceiptId == null ) {
			sendStandardPacket("C" + messInvType);
			openedReceiptId = new TTransactionId(systemNo, 0);
		}

		String buyerAddress = String.format("%s\n%s\n%s", convertPl(TTools.strMax(messBuyerName1, 40)), convertPl(TTools.strMax(messBuyerName2, 40)), convertPl(TTools.strMax(messBuyerAddress1, 40))); // trzy pola, po 40 znaków
		sendStandardPacket("i" + buyerAddress);
		sendStandardPacket("j" + buyerNip);

		sendStandardPacket("Ra" + messInvNo); // numer faktury
		sendStandardPacket("RITP: " + dateOfSale.toStringFormatted("dd-MM-yyyy"));

		resetReceipt();
		return openedReceiptId;
	}

	@Override
	public void vatInvoicePrintItem(IFPTransactionId receiptId, String name, String quantityUnit, IFPVatRate vatRate, INumber quantity, INumber unitPrice, IFPDiscount discount, String[] lines, String displayItemName) throws EFiscalPrinterException {
		printRecItem(receiptId, name, quantityUnit, vatRate, quantity, unitPrice, discount, false);
	}

	@Override
	public void vatInvoiceEnd(IFPTransactionId receiptId, INumber allDiscountValue, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] additionalInfo) throws EFiscalPrinterException {
		INumber allDiscount = allDiscountValue == null ? total : allDiscountValue;
		if( discount.getType() == FPDiscountType.VALUE )
			allDiscount = allDiscount.add(discount.getValue());

		String totalDiscountS = allDiscount.toStringFormatted("0.00");
		sendStandardPacket("T", "a" + totalDiscountS);
		sendStandardPacket("E");

		openedReceiptId = null;
	}

	@Override
	public boolean isVatInvoiceSupported() {
		return true;
	}

	@Override
	public boolean checkRecItem(String name, IFPVatRate vatRate) throws EFiscalPrinterException {
		return true;
	}

	@Override
	public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data, ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {
		try {
			try {
				sendPredefinedPrint(44, 1, "");
				sendPredefinedPrint(44, 3, "");
				sendPredefinedPrint(44, 24, "                                ");
				sendPredefinedPrint(44, 24, convertPl("        ZAMKNI\u0118CIE DNIA         "));
				sendPredefinedPrint(44, 24, "       " + data.getDate().toStringFormatted("dd.MM.yyyy HH:mm") + "         ");
				sendPredefinedPrint(44, 24, "                                ");
				sendPredefinedPrint(44, 24, "od rach.: " + data.getReceiptBegin());
				sendPredefinedPrint(44, 24, "do rach.: " + data.getReceiptEnd());
				sendPredefinedPrint(44, 24, "TID: " + data.getTID());
				sendPredefinedPrint(44, 24, "MID: " + data.getMID());
				sendPredefinedPrint(44, 24, "                                ");
				sendPredefinedPrint(44, 24, convertPl("              ilo\u015b\u0107       kwota"));
				sendPredefinedPrint(44, 24, convertPl("Sprzeda\u017c       ") + TTools.strPadRight(Integer.toString(data.getSaleNumber()), 3, ' ') + "  " + TTools.strPadRight(data.getSaleAmount().toStringFormatted("0.00"), 11, ' '));
				sendPredefinedPrint(44, 24, convertPl("Sprzeda\u017c anul. ") + TTools.strPadRight(Integer.toString(data.getSaleCancelNumber()), 3, ' ') + "  " + TTools.strPadRight(data.getSaleCancelAmount().toStringFormatted("0.00"), 11, ' '));
				sendPredefinedPrint(44, 24, "Zwrot          " + TTools.strPadRight(Integer.toString(data.getRefundNumber()), 3, ' ') + "  " + TTools.strPadRight(data.getRefundAmount().toStringFormatted("0.00"), 11, ' '));
				sendPredefinedPrint(44, 24, "Zwrot anul.    " + TTools.strPadRight(Integer.toString(data.getRefundCancelNumber()), 3, ' ') + "  " + TTools.strPadRight(data.getRefundCancelAmount().toStringFormatted("0.00"), 11, ' '));
				sendPredefinedPrint(44, 24, "--------------------------------");
				sendPredefinedPrint(44, 24, "Razem          " + TTools.strPadRight(Integer.toString(data.getTotalNumber()), 3, ' ') + "  " + TTools.strPadRight(data.getTotalAmount().toStringFormatted("0.00"), 11, ' '));
				sendPredefinedPrint(44, 24, "                                ");
				sendPredefinedPrint(44, 24, convertPl("Wyp\u0142ata got\u00f3wki") + TTools.strPadRight(Integer.toString(data.getCashBackNumber()), 3, ' ') + "  " + TTools.strPadRight(data.getCashBackAmount().toStringFormatted("0.00"), 11, ' '));
				sendPredefinedPrint(44, 24, "                                ");
				if( cfgPrintTransactionsOnSPReport || mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED ) {
					sendPredefinedPrint(44, 24, "----------TRANSAKCJE------------");
					for( TCardPaymentDailyReportData.TDailyReportTransaction trans:data.getTransactions() ) {
						String transType;
						switch( trans.getType() ) {
							case SALE:
								transType = "S";
								break;
							case SALE_CANCEL:
								transType = "SC";
								break;
							case REFUND:
								transType = "R";
								break;
							case REFUND_CANCEL:
								transType = "RC";
								break;
							default:
								transType = "UN";
								break;
						}
						if( mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED || (mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && cfgPrintTransactionsOnSPReport) ) {
							// wydruk rozszerzony - kilka linii na transakcję
							sendPredefinedPrint(44, 24, TTools.strMax(String.format("%-2s %7s  %20s", transType, trans.getTransactionNumber(), trans.getDate().toStringFormatted("HH:mm dd.MM.yy")), 32));
							sendPredefinedPrint(44, 24, TTools.strMax(String.format("%-20s %11s", trans.getCardNumber(), trans.getAmount().toStringFormatted("0.00")), 32));
							sendPredefinedPrint(44, 24, TTools.strMax(String.format("%-15s  %15s", trans.getCardName(), trans.getCashback().toStringFormatted("0.00")), 32));
							if( trans.getAuthorizationCode().length() > 0 || trans.getAuthorizationMethod().length() > 0 || trans.getCardReadMethod().length() > 0 ) {
								sendPredefinedPrint(44, 24, TTools.strMax(String.format("%-18s %-6s %6s", TTools.strMax(trans.getAuthorizationCode(), 18), TTools.strMax(trans.getAuthorizationMethod(), 6), TTools.strMax(trans.getCardReadMethod(), 6)), 32));
							}
							sendPredefinedPrint(44, 24, "                                ");
						}
						else if( mode == ICardPaymentPrinter.REPORT_MODE.NORMAL ) {
							// wydruk normalny - jedna linia na transakcję
							sendPredefinedPrint(44, 24, TTools.strMax(String.format("%-2s %9s %9s %9s", transType, trans.getTransactionNumber(), trans.getCashback().toStringFormatted("0.00"), trans.getAmount().toStringFormatted("0.00")), 32));
						}
					}
					sendPredefinedPrint(44, 24, "--------------------------------");
				}
			}
			finally {
				sendStandardPacket("N");
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printTransportOrder(IPropertyCustomerDef customerDef, String kitchenOrderNo, String driverName, boolean isCustomerPickup, boolean isChanged) throws ETransportOrderException {
		try {
			try {
				sendPredefinedPrint(44, 1, "");
				sendPredefinedPrint(44, 3, "");
				sendPredefinedPrint(44, 24, "                                ");
				if( isCustomerPickup )
					sendPredefinedPrint(44, 24, convertPl("          ODBI\u00d3R W\u0141ASNY         "));
				else
					sendPredefinedPrint(44, 24, "      ZLECENIE TRANSPORTU       ");
				if( isChanged )
					sendPredefinedPrint(44, 24, convertPl("        NAST\u0104PI\u0141Y ZMIANY        "));
				sendPredefinedPrint(44, 24, "       " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm") + "         ");
				sendPredefinedPrint(44, 24, "                                ");
				if( customerDef.getCustomerName() != null ) {
					sendPredefinedPrint(44, 24, "Nazwa klienta:");
					sendPredefinedPrint(44, 24, TTools.strMax(convertPl(customerDef.getCustomerName()), 32));
				}
				if( driverName != null && driverName.length() > 0 ) {
					sendPredefinedPrint(44, 24, "Nazwa kierowcy:");
					sendPredefinedPrint(44, 24, TTools.strMax(convertPl(driverName), 32));
				}
				ICustomer customer = customerDef.getCustomer();
				if( customer != null ) {
					if( customer.getPhoneNumber() != null ) {
						sendPredefinedPrint(44, 24, "Numer telefonu:");
						sendPredefinedPrint(44, 24, customer.getPhoneNumber());
					}
					String address = "";
					if( customer.getUlicaDomLokal() != null )
						address += customer.getUlicaDomLokal() + "\n";
					if( customer.getMiastoPoczta() != null )
						address += customer.getMiastoPoczta();
					sendPredefinedPrint(44, 24, "Adres:");
					for( String line:TTools.wrapWordsToStrings(address, 32) )
						sendPredefinedPrint(44, 24, convertPl(line));
				}
				if( kitchenOrderNo != null && kitchenOrderNo.length() > 0 ) {
					sendPredefinedPrint(44, 24, "                                ");
					sendPredefinedPrint(44, 24, convertPl(String.format("Zam\u00f3wienie kuchenne:%-12s", kitchenOrderNo)));
				}
			}
			finally {
				sendStandardPacket("N");
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new ETransportOrderException(e.getMessage(), e);
		}
	}

	@Override
	public void printPreliminaryBill(IFPPreliminaryBill bill) throws EFiscalPrinterException {
		try {
			sendPredefinedPrint(44, 1, "");
			sendPredefinedPrint(44, 3, "");
			sendPredefinedPrint(44, 24, "                                ");
			sendPredefinedPrint(44, 24, "             PARAGON            ");
			sendPredefinedPrint(44, 24, "                                ");
			INumber billTotal = TNumbersFactory.ZERO;
			INumber billDiscount = TNumbersFactory.ZERO;
			for( IFPReceiptItem item:bill.getRecItems() ) {
				INumber price = item.getPrice();
				INumber amount = item.getAmount();
				IFPDiscount itemDiscount = item.getDiscount();
				INumber valueBefore = price.multiply(amount).round(2);
				INumber valueAfter = calculateItemValue(amount, price, itemDiscount, getRecItemRoundupMethod());
				INumber discountValue = valueBefore.subtract(valueAfter);
				billDiscount = billDiscount.add(discountValue);
				sendPredefinedPrint(44, 24, TTools.strMinMax(convertPl(item.getName()), 32, 32, ' '));
				if( !item.getDiscount().getValue().isZero() ) {
					if( cfgPrintLineDiscount ) {
						sendPredefinedPrint(44, 24, String.format("     %5s x %7s     %7s", amount.toStringFormatted("0.00"), price.toStringFormatted("0.00"), valueBefore.toStringFormatted("0.00")));
						if( item.getDiscount().getValue().isPositive() )
							sendPredefinedPrint(44, 24, String.format("RABAT%27s", discountValue.negate().toStringFormatted("0.00")));
						else
							sendPredefinedPrint(44, 24, String.format("NARZUT%26s", discountValue.toStringFormatted("0.00")));
					}
					else {
						INumber unitPriceAfter = valueAfter.divideStd(amount, 2);
						sendPredefinedPrint(44, 24, String.format("     %5s x %7s     %7s", amount.toStringFormatted("0.00"), unitPriceAfter.toStringFormatted("0.00"), valueAfter.toStringFormatted("0.00")));
					}
				}
				else {
					sendPredefinedPrint(44, 24, String.format("     %5s x %7s     %7s", amount.toStringFormatted("0.00"), price.toStringFormatted("0.00"), valueBefore.toStringFormatted("0.00")));
				}
				billTotal = billTotal.add(valueAfter);
			}
			INumber vatTotal = TNumbersFactory.ZERO;
			sendPredefinedPrint(44, 24, "________________________________");
			for( IFPVatRecord record:bill.getRecVatTable() ) {
				sendPredefinedPrint(44, 24, String.format("SP. OP.    %2s%% %7s    %6s", record.getRate().getValue().toStringFormatted("0"), record.getBrutto().toStringFormatted("0.00"), record.getValue().toStringFormatted("0.00")));
				vatTotal = vatTotal.add(record.getValue());
			}
			sendPredefinedPrint(44, 24, String.format("              Suma PTU: %8s", vatTotal.toStringFormatted("0.00")));
			sendPredefinedPrint(44, 24, "________________________________");
			sendPredefinedPrint(44, 24, String.format("              Suma PLN: %8s", billTotal.toStringFormatted("0.00")));
			if( !billDiscount.isZero() && !cfgPrintLineDiscount ) {
				sendPredefinedPrint(44, 24, "");
				sendPredefinedPrint(44, 24, convertPl(String.format("Udzielono rabat\u00f3w%15s", billDiscount.toStringFormatted("0.00"))));
			}
		}
		finally {
			sendStandardPacket("N");
		}
	}

	@Override
	public void printKitchenDoc(IDocDisplay doc) throws EKitchenDocException {
		try {
			sendPredefinedPrint(44, 1, "");
			sendPredefinedPrint(44, 3, "");
			sendPredefinedPrint(44, 24, "                                ");
			sendPredefinedPrint(44, 24, convertPl("       ZAM\u00d3WIENIE KUCHENNE      "));
			sendPredefinedPrint(44, 24, "                                ");
			boolean isKitchen = doc.getPosPrinterId() == -1;
			sendPredefinedPrint(44, 24, "Kasa: " + (!isKitchen ? "" + doc.getPosPrinterId() : "Kuchnia"));
			sendPredefinedPrint(44, 24, "Dok.: " + doc.getDocName());
			sendPredefinedPrint(44, 24, "Czas: " + doc.getTime().toStringFormatted("HH:mm:ss"));
			if( doc.getDeliveryDriverName() != null && doc.getDeliveryDriverName().length() > 0 ) {
				if( doc.getDeliveryDriverName().toLowerCase().equals("customerpickup") )
					sendPredefinedPrint(44, 24, convertPl("Odbi\u00f3r w\u0142asny"));
				else
					sendPredefinedPrint(44, 24, convertPl("Kierowca: " + doc.getDeliveryDriverName()));
			}
			sendPredefinedPrint(44, 24, "");
			boolean isDeleted = false;
			sendPredefinedPrint(44, 24, !isKitchen ? convertPl("Zlecenie nr ") + doc.getOrderNo() : convertPl("Wszystkie zam\u00f3wienia"));
			if( doc.getGastroTableNo() != null && doc.getGastroTableNo().length() > 0 && !doc.getGastroTableNo().equals("-1") )
				sendPredefinedPrint(44, 24, "Stolik nr " + doc.getGastroTableNo());
			sendPredefinedPrint(44, 24, doc.getUserName() != null && doc.getUserName().length() > 0 ? convertPl(doc.getUserName()) : "");
			if( doc.isDeleted() ) {
				sendPredefinedPrint(44, 24, "Anulowano");
				isDeleted = true;
			}
			if( doc.isGastroTableChange() && !doc.isDeleted() )
				sendPredefinedPrint(44, 24, convertPl("Zaktualizowano nr stolika"));
			if( doc.isChanged() && !doc.isDeleted() )
				sendPredefinedPrint(44, 24, convertPl("Nast\u0105pi\u0142y zmiany"));
			if( doc.isError() )
				sendPredefinedPrint(44, 24, convertPl("Przerwa w \u0142\u0105czno\u015bci"));
			sendPredefinedPrint(44, 24, "");
			sendPredefinedPrint(44, 24, TTools.strMinMax("", 32, 32, '-'));
			sendPredefinedPrint(44, 24, convertPl("LP | PRODUKT            | ILO\u015a\u0106 "));
			sendPredefinedPrint(44, 24, TTools.strMinMax("", 32, 32, '-'));
			doc.sortItems();
			for( int i = 0; i < doc.getItemCount(); i++ ) {
				boolean isDone = false; // pozycja już wykonana
				for( int j = 0; j < doc.getItemsDone().length; j++ ) {
					if( doc.getItem(i).getUUID() != null && doc.getItem(i).getUUID().equals(doc.getItemsDone()[j].getUUID()) )
						isDone = true;
				}
				String[] gastroComments = doc.getItem(i).getSelectedGastroComments();
				String lp = doc.getItem(i).getItemOrder() == 999 ? "" : Integer.toString(doc.getItem(i).getItemOrder());
				String itemName = convertPl(doc.getItem(i).getName());
				if( doc.getItem(i).isChanged() && !isDone )
					itemName = "# " + itemName;
				if( doc.getItem(i).isGastroSetItem() )
					itemName = "-" + itemName;
				else if( doc.getItem(i).isFormulaItem() )
					itemName = "-" + itemName;
				String quantityS = "";
				String sign = "";
				if( doc.getItem(i).getQuantity() != null ) {
					if( doc.getItem(i).isItemStorno() && "Normal".equals(doc.getItem(i).getStornoType()) || isDeleted ) {
						quantityS = "anu.";
					}
					else if( isDone ) {
						quantityS = "wyk.";
					}
					else if( doc.getItem(i).getItemId() == -6 ) {
						quantityS = "";
						sign = "";
					}
					else {
						INumber quantity = doc.getItem(i).getQuantity();
						if( doc.isChanged() ) {
							sign = quantity.isPositive() ? "+" : "-";
							if( quantity.isNegative() )
								quantity = quantity.negate();
						}
						quantityS = quantity.toStringFormatted("0.00");
					}
				}
				String nameCol = TTools.strMinMax(itemName.trim(), 20, 20, ' ');
				String line = "" + TTools.strMinMax(lp, 3, 3, ' ') + "|" + nameCol + "|" + sign;
				sendPredefinedPrint(44, 24, convertPl(line + TTools.strPadRight(quantityS, 32 - line.length(), ' ')));
				String itemComment = doc.getItem(i).getCommentsToItem();
				if( itemComment != null && itemComment.length() > 0 ) {
					String[] commentLines = TTools.wrapWordsToStrings(itemComment, 12);
					String prefix = "   |  * ";
					for( int j = 0; j < commentLines.length; j++ ) {
						String commentLine = TTools.strMinMax(prefix + convertPl(commentLines[j].replaceAll("(\\r|\\n)", "")), 24, 24, ' ');
						sendPredefinedPrint(44, 24, commentLine + "|       ");
						prefix = "   |    ";
					}
				}
				if( !doc.getItem(i).isFormulaItem() && gastroComments != null ) {
					for( int j = 0; j < gastroComments.length; j++ ) {
						String commentLine = TTools.strMinMax("   |  * " + convertPl(gastroComments[j].replaceAll("(\\r|\\n)", "")), 24, 24, ' ');
						sendPredefinedPrint(44, 24, commentLine + "|       ");
					}
				}
			}
			sendPredefinedPrint(44, 24, TTools.strMinMax("", 32, 32, '-'));
			if( doc.getKitchenComment() != null && doc.getKitchenComment().length() > 0 ) {
				if( doc.isKitchenCommentChanged() )
					sendPredefinedPrint(44, 24, "# Komentarz");
				else
					sendPredefinedPrint(44, 24, "Komentarz");
				for( String line:TTools.wrapWordsToStrings(convertPl(doc.getKitchenComment()), 32) )
					sendPredefinedPrint(44, 24, line);
			}
			sendPredefinedPrint(44, 24, "");
			sendStandardPacket("N");
		}
		catch( EFiscalPrinterException e ) {
			throw new EKitchenDocException("B\u0142\u0105d podczas wydruku zam\u00f3wienia kuchennego", e);
		}
	}

	@Override
	public void printOrderNumber(int orderNo, String cashierName, String tableNo) throws EOrderNumberException {
		try {
			try {
				sendPredefinedPrint(44, 1, "");
				sendPredefinedPrint(44, 3, "");
				sendPredefinedPrint(44, 24, "                                ");
				sendPredefinedPrint(44, 24, "         NUMER ZLECENIA         ");
				sendPredefinedPrint(44, 24, "                                ");
				sendPredefinedPrint(44, 24, "Data:           " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"));
				sendPredefinedPrint(44, 24, "Kasjer:" + TTools.strPadRight(cashierName, 25, ' '));
				if( tableNo != null && tableNo.length() > 0 )
					sendPredefinedPrint(44, 24, "Numer stolika:" + TTools.strPadRight(tableNo, 18, ' '));
				sendPredefinedPrint(44, 24, "");
				String[] bigDigits = TTools.parseNumberToASCII(orderNo, cfgOrderNumberLimit ? 2 : -1); // numer wypisany dużymi znakami
				for( int i = 0; i < bigDigits.length; i++ )
					sendPredefinedPrint(44, 24, TTools.strCenter(bigDigits[i], 32, ' '));
				sendPredefinedPrint(44, 24, "");
				String orderNoS = Integer.toString(orderNo);
				if( cfgOrderNumberLimit )
					orderNoS = orderNoS.substring(orderNoS.length() > 2 ? orderNoS.length() - 2 : 0); // tylko dwie ostatnie cyfry
				sendPredefinedPrint(44, 24, "Numer:" + TTools.strPadRight(orderNoS, 26, ' '));
			}
			finally {
				sendStandardPacket("N");
			}
		}
		catch( EFiscalPrinterException e ) {
			throw new EOrderNumberException("B\u0142\u0105d podczas wydruku numeru zlecenia", e);
		}
	}

	@Override
	public int getDocumentWidth() {
		return 32;
	}

	@Override
	public void printDocument(String[] lines, String documentName) throws EFiscalPrinterException {
		sendPredefinedPrint(44, 1, "");
		sendPredefinedPrint(44, 3, "");
		try {
			List<String> printLines = new ArrayList<String>();
			int lineSize = getPrintDocumentLineSize();
			for( String line:lines )
				printLines.addAll(Arrays.asList(TTools.split(line, lineSize)));
			for( String line:printLines )
				sendPredefinedPrint(44, 24, TTools.strMinMax(convertPl(line), lineSize, lineSize, ' '));
		}
		finally {
			sendStandardPacket("N");
		}
	}

	@Override
	public int getPrintDocumentLineSize() {
		return 32;
	}

	@Override
	public void printEVoucher(String[] lines, String documentName) throws EPrepaidPrinterException {
		try {
			printDocument(lines, documentName);
		}
		catch( EFiscalPrinterException e ) {
			throw new EPrepaidPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printCardPaymentDocument(String[] lines, String documentName) throws ECardPaymentPrinterException {
		try {
			printDocument(lines, documentName);
		}
		catch( EFiscalPrinterException e ) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	private class TDiscount implements IFPDiscount {
		private final FPDiscountType type;
		private final INumber value;
		private INumber valueBefore;
		private INumber valueAfter;

		TDiscount() {
			type = FPDiscountType.NONE;
			value = TNumbersFactory.ZERO;
		}

		TDiscount(INumber unitPrice, INumber quantity, IFPDiscount discount) {
			this.type = FPDiscountType.VALUE;
			valueAfter = calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod());
			valueBefore = unitPrice.multiply(quantity).round(2);
			value = valueBefore.subtract(valueAfter);
		}

		@Override
		public FPDiscountType getType() {
			return type;
		}

		@Override
		public INumber getValue() {
			return value;
		}

		@Override
		public String getName() {
			return "";
		}
	}

	protected class TTransactionId implements IFiscalPrinter.IFPTransactionId {
		final String systemNo;
		final int dfParNum;
		boolean simulateMode = false;

		TTransactionId(String systemNo, int dfParNum) {
			this.systemNo = new String(systemNo);
			this.dfParNum = dfParNum;
		}
	}

	private class TBytes {
		private final byte[] bytes;

		TBytes(String strval) { // komendy tekstowe
			bytes = TTools.strLSBBytes(strval);
		}

		TBytes(byte chval) { // pojedynczy bajt
			bytes = new byte[1];
			bytes[0] = chval;
		}

		byte[] asTab() {
			return bytes;
		}

		@Override
		public String toString() {
			return bytes2String(bytes);
		}
	}

	private class TPacket {
		private final byte[] packet;

		TPacket(byte[]... tabs) {
			packet = TTools.splitTables(tabs);
		}

		@Override
		public String toString() {
			return bytes2String(packet);
		}

		public byte[] asTab() {
			return packet;
		}
	}

}
