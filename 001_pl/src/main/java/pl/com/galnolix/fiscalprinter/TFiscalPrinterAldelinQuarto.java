/*
 * Drives a thermal fiscal printer through escape-sequence commands, each built with String.format,
 * wrapped by calculateChecksum and sent with sendOnly (reply not checked) or sendAndCheck. A
 * receipt opens in sendBeginReceipt or sendBeginReceiptTF. localPrintRecItem and the
 * deposit-package methods then add to the shared total, totalDiscount, lineNo, packageNo and the
 * inherited packagesSold/packagesReturned lists, and endFiscalReceipt turns that state plus the
 * payments into one closing command before printing trailing info lines and air-ticket data. VAT
 * invoices reuse this path: vatInvoiceBegin opens one, vatInvoicePrintItem goes through the
 * inherited printRecItem, and vatInvoiceEnd calls endFiscalReceipt. Other methods print the
 * cashier and daily reports and prepaid and bill confirmations, and map printer error numbers to
 * Polish messages.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Sterownik drukarki fiskalnej Aldelin Quarto

class TFiscalPrinterAldelinQuarto extends TFiscalPrinterThermal102 implements IFiscalPrinter {
	
	/**
	 * Wrap width passed by vatInvoiceBegin to formatVatCustomerName, so each customer name or
	 * address line on an invoice is at most 44 characters.
	 */
	final static private int MAX_LINE_LEN 	= 44;
	
	/**
	 * Set only by sendBeginReceiptTF and read by endFiscalReceipt. It is nulled by
	 * sendBeginReceipt, by the end of endFiscalReceipt and by cancelReceipt, so flight data from
	 * one receipt is not printed on the next.
	 */
	protected IFPAirlineTicketInfo airTicketInfo = null;
	
	TFiscalPrinterAldelinQuarto(IEventJournal aEventJournal, IFiscalPrintersConfig config)
			throws EFiscalPrinterException {
		// The superclass constructor runs first, so the package lists exist before they are
		// configured on the next lines.
		super(aEventJournal, config);
		// Both package lists get setSumPackagesWithIdenticalPrices(false). endFiscalReceipt later
		// walks each list by index and prints one numbered entry per element.
		packagesSold.setSumPackagesWithIdenticalPrices(false);
		packagesReturned.setSumPackagesWithIdenticalPrices(false);
	}
	
	/*****************************************************************************
		Opcje dotyczące kasy fiskalnej, zróżnicowane dla typów drukarek
	 
	 ****************************************************************************/
	@Override
	public boolean isDepositInFirstLineAllowed() {
		return true;
	}

	@Override
	public boolean isDepositReturnedInFirstLineAllowed() {
		return true;
	}
	
	@Override
	public boolean isCashCalculated() {
		return true;
	}
	
	@Override
	public boolean isDepositAsOnlyItemAllowed() {
		return true;
	}
	
	@Override
	public boolean isPackageFractionalQuantityAllowed() {
		// Because this returns true, the fractional-quantity checks in printRecPackage and
		// stornoRecPackage short-circuit and never throw for this printer.
		return true;
	}
	
	@Override
	public boolean isDiscountLinesCountLimited() {
		return true;
	}
	
	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod() {
		// With per-line discounts printed, items are valued by DISCOUNT_IN_VALUE_2; otherwise the
		// discount is folded into the unit price. localPrintRecItem uses this choice both for the
		// printed value and for the running total.
		if (cfgPrintLineDiscount)
			return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
		return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
	}
	
	/*****************************************************************************
		Inicjalizacja drukarki
	 
	 ****************************************************************************/
	@Override
	public void initialize() throws EFiscalPrinterException {
		super.initialize();
		// Sent after the inherited initialization with sendOnly, so any printer error for this
		// command is not checked here.
		sendOnly(calculateChecksum("\u001bP0$r"));
	}
	
	@Override
	protected void sendBeginReceipt( String copyLabel ) throws EFiscalPrinterException {
		// Clears flight data left from an earlier receipt; copyLabel is not used by this printer.
		airTicketInfo = null;
		// The numeric field is 0 when cfgFiscalOnLineByPrinter is set and 1 otherwise.
		sendAndCheck(calculateChecksum( String.format("\u001bP%d$h", (cfgFiscalOnLineByPrinter) ? 0 : 1 ) ));
	}
	
	@Override
	protected void sendBeginReceiptTF(IFPAirlineTicketInfo ati) throws EFiscalPrinterException {
		// sendBeginReceipt nulls airTicketInfo, so the field must be assigned after it; swapping
		// these two lines would drop the flight data.
		sendBeginReceipt( null );
		airTicketInfo = ati;
	}
	
	@Override
	protected void localPrintRecItem(IFPTransactionId id, String name, String barCode, IFPVatRate vatRate, INumber qty, INumber unitPrice, IFPDiscount discount, boolean isReturn)
	throws EFiscalPrinterException {
		// Item names are padded or cut by formatItemName to this width.
		final int MAX_NAME_LEN = 40;
		String bCodeText = "";
		String bCodePrinter = "";
		INumber discountValue
			= TNumbersFactory.ZERO;
		INumber lineDiscount
			= TNumbersFactory.ZERO;
		
		// Rejects an id that does not match the open receipt before any state (lineNo, total)
		// changes.
		throwBadReceiptId(id);
		String trimedName = formatItemName(name, vatRate, 1, MAX_NAME_LEN, ' ');
		INumber sign;
		// The sign is applied only to the printed quantity and value, never to the unit price; a
		// return of 2 × 5.00 prints as -2 and -10.00 with price 5.00.
		if ( isReturn ) {
			sign = TNumbersFactory.createNumber(-1);
		} else {
			sign = TNumbersFactory.createNumber(1);
		}
		INumber recUnitPrice, recValue;
		// With line discounts printed, the value is the plain qty × price and the discount travels
		// as its own field in the command. Otherwise the discount is folded in: for example, if
		// calculateItemValue returns 27.00 for 3 × 10.00, recUnitPrice becomes 9.00 and
		// lineDiscount 3.00.
		if (cfgPrintLineDiscount) {
			recUnitPrice = unitPrice;
			recValue = qty.multiply(unitPrice).round(2);
		} else {
			recValue = calculateItemValue(qty, unitPrice, discount, getRecItemRoundupMethod());
			if (discount.getType() != FPDiscountType.NONE && ! discount.getValue().isZero()) {
				recUnitPrice = recValue.divideStd(qty, 2);
			} else {
				recUnitPrice = unitPrice;
			}
			// lineDiscount is taken from the rounded recUnitPrice, not from recValue. For qty 3
			// and recValue 10.00, recUnitPrice is 3.33, so the discounted side counts as 9.99
			// rather than 10.00.
			lineDiscount = qty.multiply(unitPrice).round(2).subtract(qty.multiply(recUnitPrice).round(2));
		}
		String fpCmd;
		// This variant is used only when a non-zero discount of a real type exists in
		// line-discount mode. Its second field is 2 for RATE and 1 for any other non-NONE type,
		// and it appends the discount value after the line value.
		if (cfgPrintLineDiscount && (discount.getType() != FPDiscountType.NONE) && ! discount.getValue().isZero()) {
			fpCmd = String.format("\u001bP%d;%d$l%s\r%s\r%c/%s/%s/%s/", lineNo,
					(discount.getType() == FPDiscountType.RATE) ? 2 : 1,
					trimedName,
					qty.multiply(sign).toStringFormatted("#.###"),
					vatLetter(vatRate),
					recUnitPrice.toStringFormatted("0.00"),
					recValue.multiply(sign).toStringFormatted("0.00"),
					discount.getValue().toStringFormatted("0.00"));
		} else {
			fpCmd = String.format("\u001bP%d$l%s\r%s\r%c/%s/%s/", lineNo,
					trimedName,
					qty.multiply(sign).toStringFormatted("#.###"),
					vatLetter(vatRate),
					recUnitPrice.toStringFormatted("0.00"),
					recValue.multiply(sign).toStringFormatted("0.00"));
		}
		// Each item takes the current lineNo, and the next item gets the following number.
		++lineNo;
		sendAndCheck(calculateChecksum(fpCmd));
		if ( isReturn ) {
			// total is recomputed with calculateItemValue instead of using recValue. In
			// line-discount mode, total therefore includes the discount while the printed line
			// value does not.
			total = total.subtract(calculateItemValue(qty, unitPrice, discount, getRecItemRoundupMethod()));
			// totalDiscount is only used in sendAdditionalLines, and only when discounts were
			// folded into prices.
			totalDiscount = totalDiscount.subtract(lineDiscount);
		} else {
			total = total.add(calculateItemValue(qty, unitPrice, discount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.add(lineDiscount);
		}
	}
	
	@Override
	protected void sendAdditionalLines( IFPTransactionExtInfo[] infos ) {
		// Every send here is sendOnly in its own try block. A failure is logged as a warning and
		// the next lines are still sent, so trailing info never aborts the closing of a receipt.
		try {
			sendOnly(calculateChecksum("\u001bP12$z"));
		} catch(EFiscalPrinterException ex) {
			locEventJournal.logEvent(Level.WARNING,
					"Błąd podczas drukowania linii płatności",
					ex);
		}
		for( IFPTransactionExtInfo info : infos )  {
			int fpType;
			// Maps each info type to the printer's line code. Types without a mapping get -1 and
			// are skipped below.
			switch( info.getType() ) {
				case NIP_NUMBER:
					fpType = 25;
					break;
					
				case TRANSACTION_NUMBER:
					fpType = 0;
					break;
					
				case LS_POINTS:
					fpType = 1;
					break;
					
				case LS_POINTS_TOTAL:
					fpType = 2;
					break;
					
				case CUSTOMER_CARD:
					fpType = 6;
					break;

				case CAR_LICENSE_PLATE:
					fpType = 3;
					break;
			
				case CAR_DRIVER_NAME:
					fpType = 4;
					break;

				case CAR_MILEAGE:
					fpType = 12;
					break;

				default:	// -- Taki typ nie jest obsługiwany, zignoruj.
					fpType = -1;
					break;
			}
			try {
				if( fpType >= 0 ) {
					// Info text is cut to 25 characters before it is sent.
					sendOnly(calculateChecksum(String.format("\u001bP20;%d$z%s\r", fpType, TTools.strMax(info.getInfo(),25) )));
				}
			} catch(EFiscalPrinterException ex) {
				locEventJournal.logEvent(Level.WARNING,
						"Błąd podczas drukowania dodatkowej linii info pod paragonem",
						ex);
			}
		}
		// Informacja o udzielonym rabacie wraz z jego wartością
		if( ! cfgPrintLineDiscount && ! totalDiscount.isZero() ) {
			try {
				sendOnly(calculateChecksum(String.format("\u001bP20;%d$z%s\r", 24, TTools.strMax(convertPl("UDZIELONO RABATU"),40) )));
				sendOnly(calculateChecksum(String.format("\u001bP20;%d$z%s\r", 17, totalDiscount.toStringFormatted("0.00"), 25)));
			} catch(EFiscalPrinterException ex) {
				locEventJournal.logEvent(Level.WARNING,
						"Błąd podczas drukowania dodatkowej linii info pod paragonem",
						ex);
			}

		}
		
		// This command is sent last, after all info and discount lines.
		String fpCmd = String.format("\u001bP28;0$z");
		try {
			sendOnly(calculateChecksum(fpCmd));
		} catch(EFiscalPrinterException ex) {
			locEventJournal.logEvent(Level.WARNING,
					"Błąd podczas drukowania dodatkowej linii info pod paragonem",
					ex);
		}
	}
	
	/**
	 * Prints one block of type 170 between printExStart and printExStop. It covers only the first
	 * and, when present, second flight leg; any further legs are ignored.
	 */
	protected void sendAirTicketInfo(IFPAirlineTicketInfo ati) {
		final int type = 170;
		
		try {
			// An empty leg list throws here. The catch below logs it as severe, so nothing of the
			// block is printed and the caller is not interrupted.
			if(ati.getFlightLegs().length==0) {
				throw new EFiscalPrinterException("Lista elementów podróży (getFlightLegs) musi zawierać co najmniej jeden element");
			}
			printExStart(type, 1);
			// -- Kod lotniska docelowego
			printExLine(type, 3, convertPl(TTools.strMax(ati.getDestinationAirportCode(), 29)));
			// -- Uwzględnione jest tylko drukowanie informacji o jednej lub dwóch częściach podróży,
			//     dla każdej z nich trzy informacje.
			if(ati.getFlightLegs()[0].getBoardingPassNo().length()!=0)
				printExLine(type, 4, convertPl(TTools.strMax(ati.getFlightLegs()[0].getBoardingPassNo(), 20)));
			if(ati.getFlightLegs()[0].getFlightNo().length()!=0)
				printExLine(type, 5, convertPl(TTools.strMax(ati.getFlightLegs()[0].getFlightNo(), 20)));
			if(ati.getFlightLegs()[0].getTicketNo().length()!=0)
				printExLine(type, 6, convertPl(TTools.strMax(ati.getFlightLegs()[0].getTicketNo(), 20)));
			if(ati.getFlightLegs().length>1) {
				printExLine(type, 7, convertPl(TTools.strMax(ati.getFlightLegs()[1].getStartingAirportCode(), 27)));
				if(ati.getFlightLegs()[1].getBoardingPassNo().length()!=0)
					printExLine(type, 8, convertPl(TTools.strMax(ati.getFlightLegs()[1].getBoardingPassNo(), 20)));
				if(ati.getFlightLegs()[1].getFlightNo().length()!=0)
					printExLine(type, 9, convertPl(TTools.strMax(ati.getFlightLegs()[1].getFlightNo(), 20)));
				if(ati.getFlightLegs()[1].getTicketNo().length()!=0)
					printExLine(type, 10, convertPl(TTools.strMax(ati.getFlightLegs()[1].getTicketNo(), 20)));
			}
			printExStop(type);
		} catch(EFiscalPrinterException ex) {
			// Errors are logged and not rethrown, because by now the fiscal receipt has already
			// been closed.
			locEventJournal.logEvent(Level.SEVERE,
					"Błąd przy wydruku danych biletu lotniczego");
		}
	}
	
	@Override
    public void printRecPackage(IFPTransactionId id, String name,
		INumber qty, INumber price, IFPDiscount discount)
	throws EFiscalPrinterException
	{
		// In simulate mode the call returns before any validation or state change.
		if (id != null && ((TTransactionId) id).simulateMode )
			return;
		
		debugIt("","### Opakowanie: "+name,1);
		
		throwBadReceiptId(id);
		
		// Price is rounded to 2 decimals before it is stored and printed, so the list sums used in
		// endFiscalReceipt match the printed values.
		price = price.round(2);
		if (!isPackageFractionalQuantityAllowed() && qty.getPrecission()<0)
			throw new EFiscalPrinterException("Ilość opakowań nie może być liczbą ułamkową",
					getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
		
		int subCmd;
		
		// A positive quantity is a sale (subcommand 6, packagesSold). Zero or negative is a return
		// (subcommand 10, packagesReturned), stored and printed as the absolute quantity.
		if (qty.signum() > 0) {	// - sprzedaż opakowań
			subCmd = 6;
			packagesSold.add(name,packageNo,qty.abs(),price);
		} else {					// - zwrot opakowań
			subCmd = 10;
			packagesReturned.add(name,packageNo,qty.abs(),price);
		}
		// packageNo is passed and then post-incremented, so sold and returned packages share one
		// running counter.
		localPrintRecPackage( subCmd, packageNo++, qty.abs(), price );
	}
	
	@Override
    public void stornoRecPackage(IFPTransactionId id, String name,
		INumber qty, INumber price)
	throws EFiscalPrinterException
	{
		int subCmd = 0;
		int count;
		if (id != null && ((TTransactionId) id).simulateMode )
			return;
		
		throwBadReceiptId(id);
		
		price = price.round(2);
		if (!isPackageFractionalQuantityAllowed() && qty.getPrecission()<0)
			throw new EFiscalPrinterException("Ilość opakowań nie może być liczbą ułamkową",
					getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
		
		// Cancellation uses subcommands 7 and 11. The number printed is the one returned by sub on
		// the matching list, and packageNo is left unchanged.
		if (qty.signum() > 0) {	// - sprzedaż opakowań
			subCmd = 7;
			count = packagesSold.sub(name,qty.abs(),price);
		} else {					// - zwrot opakowań
			subCmd = 11;
			count = packagesReturned.sub(name,qty.abs(),price);
		}
		localPrintRecPackage(subCmd , count, qty.abs(), price);
	}
	
	protected void localPrintRecPackage(int subcommand, int packageNumber, INumber packageQty, INumber packagePrice ) throws EFiscalPrinterException {
		String fpCmd;
		// -- Wartość opakowań
		INumber netTo = packagePrice.multiply(packageQty).round(2);
		
		// Fields: subcommand, value, package number, then quantity formatted with two decimals.
		fpCmd = String.format("\u001bP%d$d%s/%d\r%s\r",
				subcommand,
				netTo.toStringFormatted("0.00"),
				packageNumber,
				packageQty.toStringFormatted("0.00"));
		
		// Uses the sendAndCheck overload with an extra argument of 4000, unlike the item and
		// receipt-begin commands.
		sendAndCheck( calculateChecksum(fpCmd),4000);
	}
	
	@Override
    public void endFiscalReceipt(IFPTransactionId id,
			INumber cash, IFPDiscount discountValue, IFPPayment[] payments, IFPTransactionExtInfo[] infos  )
			throws EFiscalPrinterException {
		String addLine          = "";
		int addLinesCount 		= 0;
		
		int paymentCount 	= 0;
		String paymentType  = "";
		String paymentAmount= "";
		String paymentNames = "";
		INumber cashAmount = TNumbersFactory.createNumber(0);
		// -- dane opakowań
		String packageSoldIds		= "";
		String packageReturnedIds	= "";
		String packageSoldAmounts	= "";
		String packageReturnedAmounts="";
		String packageSoldValues	= "";
		String packageReturnedValues="";
		INumber packageSoldTotal = TNumbersFactory.createNumber(0);
		INumber packageReturnedTotal = TNumbersFactory.createNumber(0);
		// -- czy na paragonie są opakowania
		boolean hasPackages = (packagesSold.count() != 0 || packagesReturned.count() != 0);
		
		// Simulate mode returns here, leaving total, the package lists and openedReceiptId as they
		// were.
		if (id != null && ((TTransactionId) id).simulateMode )
			return;
		
		throwBadReceiptId(id);
		
		debugIt("","### TOTAL przyslany z paragonu: "+cash,0);
		debugIt("","### TOTAL obliczony przez sterownik: "+total,0);
		if( ! packagesReturned.isEmpty() )
			debugIt("","### OPAK ZWR. obliczone przez sterownik: "+packagesReturned.sum(),0);
		if( ! packagesSold.isEmpty() )
			debugIt("","### OPAK SPRZ. obliczone przez sterownik: "+packagesSold.sum(),0);
		
		// Dodatkowe linie na paragonie
		if( cfgDodLinia1.length() != 0 ) {
			addLinesCount++;
			addLine += TTools.strMax(convertPl(cfgDodLinia1),40)+"\r";
		}
		if( cfgDodLinia2.length() != 0 ) {
			addLinesCount++;
			addLine += TTools.strMax(convertPl(cfgDodLinia2),40)+"\r";
		}
		if( cfgDodLinia3.length() != 0 ) {
			addLinesCount++;
			addLine += TTools.strMax(convertPl(cfgDodLinia3),40)+"\r";
		}
		int discountType;
		// Discount codes: NONE must carry a zero value or the call throws; VALUE gives 3 when
		// positive and 4 otherwise; RATE gives 1 when positive and 2 otherwise. A RATE of -5
		// yields 2.
		switch( discountValue.getType() ) {
			case NONE:
				if( ! discountValue.getValue().isZero() )
					throw new EFiscalPrinterException("Niezdefiniowany rodzaj rabatu",
							getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				discountType = 0;
				break;
				
			case VALUE:
				discountType = discountValue.getValue().signum()>0?3:4;
				break;

			case RATE:
				discountType = discountValue.getValue().signum()>0?1:2;
				break;

			default:
				discountType = 0;
				break;
		}
		// -- Poobliczuj sobie te dane o opakowaniach
		for( int i=0; i < packagesSold.count(); i++ ) {
			INumber price 
				= packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2);
			packageSoldIds += (i+1)+"\r";
			packageSoldAmounts += packagesSold.get(i).getAmount().toStringFormatted("0.00")+"\r";
			packageSoldValues += price.toStringFormatted("0.00")+"/";
		}
		for( int i=0; i < packagesReturned.count(); i++ ) {
			INumber price 
				= packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2);
			packageReturnedIds += (i+1)+"\r";
			packageReturnedAmounts += packagesReturned.get(i).getAmount().toStringFormatted("0.00")+"\r";
			packageReturnedValues += price.toStringFormatted("0.00")+"/";
		}
		
		// -- Płatności
		for( IFPPayment payment : payments  ) {
			
			if( ! payment.isDefaultCurrency() )		// waluty obce obsługiwane osobno
				continue;
			
			if( ! payment.getCash().isZero() ) {
				// The cash part is not a listed payment; it goes into its own field of the closing
				// command.
				cashAmount = payment.getCash();
			}
			if( ! payment.getCard().isZero() ) {
				// Each card description becomes its own type-1 entry. The name is lower-cased and
				// a leading "karta " is removed, so "Karta Visa" becomes "visa" before it is cut
				// to 16 characters.
				for( IFPExtPaymentDescription pInfo : payment.getCardDescription() ) {
					++paymentCount;
					paymentType   += "1;";
					// -- usuń zbędny prefiks
					String cn = pInfo.getName().toLowerCase();
					if(cn.startsWith("karta ")) cn = cn.replaceFirst("karta ", "");
					paymentNames  += TTools.strMax(convertPl(cn),16)+"\r";
					paymentAmount += pInfo.getValue().toStringFormatted("0.00")+"/";
					
				}
			}
			if( ! payment.getCheck().isZero() ) {
				++paymentCount;
				paymentType   += "2;";
				paymentNames  += TTools.strMax(convertPl(payment.getCheckNumber()),16)+"\r";
				paymentAmount += payment.getCheck().toStringFormatted("0.00")+"/";
				
			}
			if( ! payment.getCoupon().isZero() ) {
				for( IFPExtPaymentDescription pInfo : payment.getCouponDescription() ) {
					++paymentCount;
					paymentType   += "3;";
					// -- usuń zbędny prefiks
					String cn = pInfo.getName().toLowerCase();
					// Coupons are handled like cards, with a leading "bon " removed from each
					// lower-cased name.
					if(cn.startsWith("bon ")) cn = cn.replaceFirst("bon ", "");
					paymentNames  += TTools.strMax(convertPl(cn),16)+"\r";
					paymentAmount += pInfo.getValue().toStringFormatted("0.00")+"/";
				}
			}
			if( ! payment.getMoneyTransfer().isZero() ) {
				++paymentCount;
				paymentType   += "4;";
				paymentNames  += "przelew\r";
				paymentAmount += payment.getMoneyTransfer().toStringFormatted("0.00")+"/";
			}
			// Residual amounts use type 4, like transfers, but with an empty name line.
			if( ! payment.getResidual().isZero() ) {
				++paymentCount;
				paymentType   += "4;";
				paymentNames  += "\r";
				paymentAmount += payment.getResidual().toStringFormatted("0.00")+"/";
			}
			if( ! payment.getCredit().isZero() ) {
				++paymentCount;
				paymentType   += "5;";
				paymentNames  += TTools.strMax(convertPl(payment.getCreditCardCode()),16)+"\r";
				paymentAmount += payment.getCredit().toStringFormatted("0.00")+"/";
			}
			break;
		}

		// Every foreign-currency payment with a non-zero amount adds a type-4 entry. Its name
		// joins the currency amount, the currency code, "x" and the rate, cut to 16 characters;
		// its amount is the payment's total.
		for( IFPPayment payment :  payments  ) {
			if( payment.isDefaultCurrency() )
				continue;
			
			if( payment.getTotalInCurrency().isZero() )
				continue;
			++paymentCount;
			paymentType += "4;";
			paymentNames += TTools.strMax(
					String.format("%s%sx%s",
						payment.getTotalInCurrency().toStringFormatted("#.##"),
						payment.getCurrencyCode(),
						payment.getCurrencyRate().toStringFormatted("#.####")
					),16)+"\r";
			paymentAmount += payment.getTotal().toStringFormatted("0.00")+"/";
		}
		// -- wartość paragonu wyliczona przez sterownik
		INumber recValueFromReceipt = null;
		if( recValueFromReceipt == null || recValueFromReceipt.isZero() ) {
			// The receipt value sent to the printer is a new number created from total, the sum
			// built up by localPrintRecItem.
			recValueFromReceipt = TNumbersFactory.createNumber(total);
		} else {
			recValueFromReceipt = TNumbersFactory.createNumber(recValueFromReceipt);
		}
		
		// -- Uzgodnienie fiskalne
		INumber discDiff = recValueFromReceipt.add(packagesSold.sum())
			.subtract(packagesReturned.sum());
		
		// -- Elektroniczny numer paragonu
		String systemNo = "";
		// id is cast to TTransactionId, relying on throwBadReceiptId having accepted it above.
		systemNo = ((TTransactionId) id).systemNo;
		// With cfgPrintBarcodeSystemNo set, the system number is replaced by "#" followed by a
		// barcode built from it and the ECR number.
		if(cfgPrintBarcodeSystemNo) {
			systemNo = "#"+createBarCode(systemNo, ecrNumber, null, null);
		}
		// Header counts come first, then texts separated by \r and amounts separated by /. The
		// order of the format arguments must match these fields exactly, so adding a field means
		// changing both the pattern and the list.
		String fpCmd = String.format(
				"\u001bP%d;%d;%d;%d;%d;%d;%d;%d;"+
				"%d;%d;%d;%s0$y%s\r%s\r%s\r%s"+
				"%s%s%s%s%s%s"+
				"%s/%s/%s/%s/%s%s/%s%s",
				
				addLinesCount,
				hasPackages?0:3,
				0,
				(discDiff.signum()==-1)?1:0,
				discountType,
				packagesSold.count(),
				packagesReturned.count(),
				1,
				paymentCount,
				0,
				1,
				paymentType,
				TTools.strMax(ecrNumber,8),
				TTools.strMax(convertPl(formatCashierName(operator)),17),
				systemNo,
					// -- dodatkowe linie na paragonie
				addLine,
					// -- Nazwy płatności
				paymentNames,
					//-- Podsumy sprzedaży opakowań
				packageSoldIds,
				packageSoldAmounts,
					// -- Podsumy zwrotu opakowań
				packageReturnedIds,
				packageReturnedAmounts,
					// -- Nie uzywane
				"",
					// -- wartość paragonu
				recValueFromReceipt.toStringFormatted("0.00"), 
					// -- suma z opakowaniami
				discDiff.abs().toStringFormatted("0.00"), 
					// -- Rabat
				discountValue.getValue().abs().toStringFormatted("0.00"), 
				cashAmount.toStringFormatted("0.00"),
					// -- kwoty na poszczegolne formy platnosci
				paymentAmount,
				"0.00",
					// -- wartości podsum opakowań
				packageSoldValues,
				packageReturnedValues
					);
		
		// Without packages, payments are also sent through sendPayments before the close and info
		// lines are printed after it. With packages, both steps are skipped.
		if( ! hasPackages )
			sendPayments(paymentType,paymentNames,paymentAmount,TNumbersFactory.ZERO);
		
		// Wyślij komendę zakończenia transakcji
		sendEndTransaction(fpCmd);

		// Dodatkowe linie pod paragonem
		if( ! hasPackages )
			sendAdditionalLines(infos);
		
		// Flight data is printed after the receipt is closed and cannot fail this call, because
		// sendAirTicketInfo only logs its errors.
		if (airTicketInfo != null)
			sendAirTicketInfo(airTicketInfo);
		
		// The steps from here run only if the closing command did not throw. openedReceiptId is
		// then nulled to mark that no receipt is open, and the flight data is dropped.
		resetReceipt();
		
		debugIt("","### Zakonczono poprawnie",0);
		
		openedReceiptId = null;

		airTicketInfo = null;
	}
	
	@Override
	public void printCustomReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
		// The cashier report is printed first, then the inherited sales report.
		printCustomReportMQuarto(reportDef);
		printSaleReport(reportDef);
	}
	
	// -- Wydruk raportu kasjera
	protected void printCustomReportMQuarto( IFPCustomShiftReportDef fpRep )
			throws EFiscalPrinterException {
		// Builds payment lists like endFiscalReceipt does, but each type code is prefixed with ";"
		// instead of suffixed, and cards appear as one total named by the card code.
		String paymentNames  = "";
		String paymentAmount = "";
		String paymentType   = "";
		int paymentCount = 0;
		
		// -- jako kwota raportu podaj także wartość rachunków i prepaid
		
		String from = fpRep.getShiftBeginTime().toStringFormatted("yy-MM-dd HH:mm");
		String till = fpRep.getShiftEndTime().toStringFormatted("yy-MM-dd HH:mm");
		
		for( IFPPayment payment : fpRep.getPaymentInfo() ) {

			if( ! payment.isDefaultCurrency() )		// waluty obce obsługiwane osobno
				continue;
			
			if( ! payment.getCard().isZero() ) {
				++paymentCount;
				paymentType   += ";1";
				paymentNames  += TTools.strMax(convertPl(payment.getCardCode()),16)+"\r";
				paymentAmount += payment.getCard().toStringFormatted("0.00")+"/";
			}
			if( ! payment.getCheck().isZero() ) {
				++paymentCount;
				paymentType   += ";2";
				paymentNames  += TTools.strMax(convertPl(payment.getCheckNumber()),16)+"\r";
				paymentAmount += payment.getCheck().toStringFormatted("0.00")+"/";
			}
			if( ! payment.getCoupon().isZero() ) {
				++paymentCount;
				paymentType   += ";3";
				paymentNames  += "\r";
				paymentAmount += payment.getCoupon().toStringFormatted("0.00")+"/";
			}
			if( ! payment.getMoneyTransfer().isZero() ) {
				++paymentCount;
				paymentType   += ";4";
				paymentNames  += "przelew\r";
				paymentAmount += payment.getMoneyTransfer().toStringFormatted("0.00")+"/";
			}
			if( ! payment.getResidual().isZero() ) {
				++paymentCount;
				paymentType   += ";4";
				paymentNames  += "\r";
				paymentAmount += payment.getResidual().toStringFormatted("0.00")+"/";
			}
			if( ! payment.getCredit().isZero() ) {
				++paymentCount;
				paymentType   += ";5";
				paymentNames  += TTools.strMax(convertPl(payment.getCreditCardCode()),16)+"\r";
				paymentAmount += payment.getCredit().toStringFormatted("0.00")+"/";
			}
			// As in endFiscalReceipt, only the first default-currency payment is read.
			break;
		}
		
		// Unlike endFiscalReceipt, foreign-currency payments are listed here even when their
		// amount is zero.
		for( IFPPayment payment : fpRep.getPaymentInfo() ) {

			// -- płatności walutowe
			if( payment.isDefaultCurrency() )
				continue;

			++paymentCount;
			paymentType   += ";4";
			paymentNames  += TTools.strMax(
					String.format("%s%sx%s",
						payment.getTotalInCurrency().toStringFormatted("#.##"),
						payment.getCurrencyCode(),
						payment.getCurrencyRate().toStringFormatted("#.####")
					),16)+"\r";
			paymentAmount += payment.getTotal().toStringFormatted("0.00")+"/";
			
		}
		
		// -- dane o rachunkach
		if( ! fpRep.getTotalBill().isZero() ) {
			++paymentCount;
			paymentType   += ";4";
			paymentNames  += "(Moje Rachunki)\r";
			paymentAmount += fpRep.getTotalBill().toStringFormatted("0.00")+"/";
		}
		
		// -- uzupełnienia prepaid
		if( ! fpRep.getTotalPrepaid().isZero() ) {
			++paymentCount;
			paymentType   += ";4";
			paymentNames  += "(Moje Doładowania)\r";
			paymentAmount += fpRep.getTotalPrepaid().toStringFormatted("0.00")+"/";
		}

		
		// A non-zero deposit total sets the matching flag. This adds an empty \r line after the
		// payment names and repeats the amount in po or pr: a deposit total of 3.00 gives
		// "3.00/3.00/" in the deposit part.
		int reportFilter1 = 0;
		int reportFilter2 = 0;
		String po="",pr="";
		if( ! fpRep.getTotalDeposit().isZero() ) {
			po = fpRep.getTotalDeposit().toStringFormatted("0.00")+"/";
			reportFilter1 = 1;
		}
		if( ! fpRep.getTotalDepositReturned().isZero() ) {
			pr = fpRep.getTotalDepositReturned().toStringFormatted("0.00")+"/";
			reportFilter2 = 1;
		}
		
		// The ECR number is cut to 2 characters and the cashier name to 32; the shift start and
		// end are sent as yy-MM-dd HH:mm.
		String fpCmd = String.format("\u001bP%d;%d;%d;%d%s" +
				"#mKASJERA\r%s\r%s\r%s\r%s\r" +
				"%s%s%s" +
				"%s/%s/%s/%s/%s/%s%s%s%s%s" +
				"%s/%d\r%d\r%d\r",
				reportFilter1, reportFilter2, paymentCount, 1, paymentType,
				// -- Dane kasjera
				TTools.strMax(fpRep.getECRNumber(),2),
				TTools.strMax(convertPl(formatCashierName(fpRep.getOperator())),32),
				from,				// -- Datum od
				till,				// -- Datum do
				paymentNames, 		// -- Nazwy płatności
				(reportFilter1==0)?"":"\r",
				(reportFilter2==0)?"":"\r",
				// -- Kwoty
				fpRep.getTotalIncome().toStringFormatted("0.00"),
				fpRep.getTotalCashSale().toStringFormatted("0.00"),
				fpRep.getTotalCashIn().toStringFormatted("0.00"),
				fpRep.getTotalOutcome().toStringFormatted("0.00"),
				fpRep.getTotalCashOut().toStringFormatted("0.00"),
				// -- Płatności
				paymentAmount,
				// -- opakowania
				fpRep.getTotalDeposit().toStringFormatted("0.00")+"/",po,
				fpRep.getTotalDepositReturned().toStringFormatted("0.00")+"/",pr,
				// -- gotówka
				fpRep.getTotalCash().toStringFormatted("0.00"),
				// -- Dane ilości
				fpRep.getTotalReceiptCount(),
				fpRep.getTotalCanceledReceiptCount(),
				fpRep.getTotalStornoCount()
		);
		sendAndCheck(calculateChecksum(fpCmd));
	}
	
	@Override
    public void printDailyReport( ) throws EFiscalPrinterException {
		// The device date is read before the timeout is raised. The old timeout is restored in
		// finally, even when the report command throws.
		openConnection();
		int oldTimeout = port.getTimeout();
		IDateTime dt = getDeviceDateTime();
		try {
			// Wydłużony czas oczekiwania na wykonanie raportu dobowego
			port.setTimeout(30000);
			// The date fields are the device's year modulo 2000, its month and its day.
			sendAndCheck(calculateChecksum(String.format("\u001bP1;%d;%d;%d#r", dt.getYear()%2000, dt.getMonth(), dt.getDay())));
			// After a 5000 ms pause the status is polled once. An interruption or a status error
			// here is ignored, so the report still counts as done.
			try { 
				Thread.sleep(5000);
				getPrinterStatus(0);
			} catch(InterruptedException ex) {
			} catch(EFiscalPrinterException ex) {
			}
			try {
				// A failed clock correction is only logged as a warning and does not fail the
				// daily report.
				correctPrinterClock(true);
			} catch(EFiscalPrinterException ex) {
				locEventJournal.logEvent(Level.WARNING, "Nie powiodła się korekta czasu na drukarce. " + ex.getMessage());
			}
		} finally {
			port.setTimeout(oldTimeout);
		}
	}
	
	// -- wydruk potwierdzenia prepaid
	@Override
	public void printPrepaid( IPrepaidPrintableData data, boolean isCopy) throws EPrepaidPrinterException {
		// All lines go into one block of type 102. Unsupported header types throw
		// EPrepaidPrinterException directly, which the EFiscalPrinterException catch below does
		// not intercept.
		final int type=102;
		try {
			int fpType;
			
			switch( data.getHeaderType() ) {
				case ACCEPT_PREPAID:
					fpType = 2;
					break;
				case ACCEPT_TELEKOD:
					fpType = 0;
					break;
				case CANCEL_PREPAID:
					fpType = 3;
					break;
				case CANCEL_TELEKOD:
					fpType = 1;
					break;
				default:
					throw new EPrepaidPrinterException("Ta drukarka nie obsługuje wydruków pre-paid tego typu.");
			}
			printExStart(type, fpType);
			printExLine(type, 1, new String[] {
					new Integer(data.getPOSNumber()).toString(),
					convertPl(data.getCashierName())
					});
			{
				GregorianCalendar gd = data.getDateTimeCurrent();
				// Calendar months are zero-based, hence +1. The time below uses %2d, so hours
				// before ten are space-padded, not zero-padded.
				String date = String.format("%04d-%02d-%02d", gd.get(GregorianCalendar.YEAR), gd.get(GregorianCalendar.MONTH)+1, gd.get(GregorianCalendar.DAY_OF_MONTH));
				String time = String.format("%2d:%02d:%02d", gd.get(GregorianCalendar.HOUR_OF_DAY), gd.get(GregorianCalendar.MINUTE), gd.get(GregorianCalendar.SECOND));
				printExLine(type, 2, new String[] { date, time });
			}
			// The TID/PID line is printed when either value is non-empty; an empty one is sent as
			// an empty field.
			if( data.getTID().length()!=0 || data.getPID().length()!=0 ) {
				printExLine(type, 3, new String[] { data.getTID(), data.getPID() });
			}
			if( data.getUID().length()!=0 ) {
				printExLine(type, 4, data.getUID());
			}
			String w = isCopy?"KOPIA":"ORYGINAŁ";
			// Original or copy label plus "nr:", a line break and the hash code, cut to 76
			// characters after Polish conversion.
			printExLine(type, 6, TTools.strMax(convertPl(String.format("%s nr:\r%s", w, data.getHashCode())),76));
			printExLine(type, 7, data.getValue().toStringFormatted("0.00"));
				
			if(data.getSerialNo().length()!=0)
				printExLine(type, 14, data.getSerialNo());
			
			printExEmptyLine(type);

			if( data.getCode().length()!=0 ) {
				printExLine(type, 22, data.getCode());
				printExEmptyLine(type);
			}
			
			if(data.getDateTimeExpiration()!=null) {
				GregorianCalendar gd = data.getDateTimeExpiration();
				String date = String.format("%04d-%02d-%02d", gd.get(GregorianCalendar.YEAR), gd.get(GregorianCalendar.MONTH)+1, gd.get(GregorianCalendar.DAY_OF_MONTH));
				printExLine(type, 23, date );
			}
			if(data.getPhoneNo().length()!=0)
				printExLine(type, 29, data.getPhoneNo());
			
			// The value-less fields 31 to 33 and their spacing are printed only when a phone
			// number is present.
			if( data.getPhoneNo().length()!=0 ) {
				printExEmptyLine(type);
				printExLine(type, 31, new String[0] );
				printExEmptyLine(type);
				printExLine(type, 32, new String[0] );
				printExLine(type, 33, new String[0] );
				printExEmptyLine(type);
			}
			
			printExStop(type);
			// Instructions are printed as a separate block after this one has been stopped.
			if( data.getInstructions().length() > 0 )
				printInstructions(data.getInstructions());
			
		} catch(EFiscalPrinterException ex) {
			throw new EPrepaidPrinterException("Błąd podczas wydruku potwierdzenia", ex);
		}
	}
	
	private void printInstructions(String instr) throws EFiscalPrinterException {
		final int type=3;
		// Each "$l" marker is surrounded by newlines before the text is wrapped to 26 columns;
		// every wrapped line is sent as field 0 with an empty first value.
		String[] arr = TTools.wrapWordsToStrings(
				convertPl(instr).replace("$l", "\n$l\n"),26);
		
		printExStart(type, 5);
		for( String line : arr ) {
			printExLine(type, 0, new String[]{ "", convertPrepaidInstrLine(line,26) });
		}
		printExStop(type);
	}
	
	// -- wydruk potwierdzenia zapłaty rachunku
	@Override
	public void printBill( IBillPrintableData data, boolean isCopy) throws EPrepaidPrinterException {
		// Same layout as printPrepaid but with block type 103 and only the accept and cancel bill
		// headers.
		final int type=103;

		try {
			int fpHeader;
			
			switch( data.getHeaderType() ) {
				case ACCEPT_BILL:
					fpHeader = 0;
					break;
				case CANCEL_BILL:
					fpHeader = 1;
					break;
				default:
					throw new EPrepaidPrinterException("Ta drukarka nie obsługuje nagłówków tego typu.");
			}
			
			printExStart(type, fpHeader);
			printExLine(type, 1, new String[] {
					new Integer(data.getPOSNumber()).toString(),
					convertPl(data.getCashierName())
					});
			{
				GregorianCalendar gd = data.getDateTimeCurrent();
				String date = String.format("%04d-%02d-%02d", gd.get(GregorianCalendar.YEAR), gd.get(GregorianCalendar.MONTH)+1, gd.get(GregorianCalendar.DAY_OF_MONTH));
				String time = String.format("%2d:%02d:%02d", gd.get(GregorianCalendar.HOUR_OF_DAY), gd.get(GregorianCalendar.MINUTE), gd.get(GregorianCalendar.SECOND));
				printExLine(type, 2, new String[] { date, time });
			}
			if( data.getTID().length()!=0 || data.getPID().length()!=0 ) {
				printExLine(type, 3, new String[] { data.getTID(), data.getPID() });
			}
			if( data.getUID().length()!=0 ) {
				printExLine(type, 4, data.getUID());
			}
			printExEmptyLine(type);
			// -- nazwa produktu i wystawcy rachunku
			printExLine(type, 5, convertPl(data.getProductName())+" dla "+convertPl(data.getBillerName()));
			printExEmptyLine(type);
			String w = isCopy?"KOPIA":"ORYGINAŁ";
			printExLine(type, 6, TTools.strMax(
					convertPl(String.format("%s POTWIERDZENIA ZAPŁATY nr:\r%s", w, data.getHashCode())),76));
			printExEmptyLine(type);

			// -- ID=7 | Kwota
			if( ! data.getValOriginalAmount().isZero() )
				printExLine(type, 7, data.getValOriginalAmount().toStringFormatted("0.00"));

			if( ! data.getValCommission().isZero() )
				printExLine(type, 9, data.getValCommission().toStringFormatted("0.00"));

			if( ! data.getValInterest().isZero() )
				printExLine(type, 10, data.getValInterest().toStringFormatted("0.00"));
			
			// -- ID=13 | Do zapłaty
			printExLine(type, 13, data.getValTotal().toStringFormatted("0.00"));
			
			printExEmptyLine(type);
			
			// -- Kod kreskowy
			printExLine(type, 17, TTools.wrapWordsToString("Kod kreskowy:\r"+data.getProductBarcode(),40));
				
			printExStop(type);
			if( data.getMarketingNotices().length() > 0 )
				printInstructions(data.getMarketingNotices());
			
		} catch(EFiscalPrinterException ex) {
			throw new EPrepaidPrinterException("Błąd podczas wydruku potwierdzenia", ex);
		}
		
	}

	/*
	 * FAKTURY
	 */
	@Override
	public IFPTransactionId vatInvoiceBegin( IFPOperator operator, String ecrNumber, String systemNo, IShopInfo shopInfo, String invoiceSequenceNo, String logicalNo, IDateTime invoiceDate, String customerName, String customerStreet,
			String customerCity, String customerZIP, String customerNIP, String city) throws EFiscalPrinterException {
		
		String invoiceCommand = "";
		
		// When a transaction is already open, one command is sent first with sendOnly, before the
		// invoice header.
		if( isInTransaction() )
			sendOnly(calculateChecksum("\u001bP0$e"));
		
		// Stored for later use, so the cashier name and ECR number used by endFiscalReceipt come
		// from this invoice.
		this.operator = operator;
		this.ecrNumber = ecrNumber;

		// The customer block holds at most three lines (see formatVatCustomerName); custLines
		// tells the printer how many \r-separated parts follow.
		String fpCustomer = formatVatCustomerName(customerName, customerStreet,
				customerZIP, customerCity, MAX_LINE_LEN);
		int custLines = TTools.countWords(fpCustomer,"\r");

		
		String invoiceDateStr = invoiceDate.toStringFormatted("dd-MM-yyyy");
		int typeFPCode = 2;
		
		invoiceCommand = String.format(
				"\u001bP%d;%d;%d;%d;%d;;%d;;;"+
				"%d;$h%s\r%s\r%s\r%s\r"+
				"%s\r%s\r%s\r%s\r",
				
				0, custLines, 1, typeFPCode, 0, 0,
				(cfgIsVatInvoiceSignature)?0:1,
					// -- numer faktury
					TTools.strMax(invoiceSequenceNo, 15),
					// -- dane odbiorcy
					fpCustomer,
					TTools.strMax(customerNIP, 13), invoiceDateStr,
					logicalNo,
					// -- miejsce wystawienia
					convertPl(TTools.strMax(city, 26)),
					convertPl(TTools.strMax(formatCashierName(operator), 26)),
					""
					);
		sendAndCheck(calculateChecksum(invoiceCommand));
		
		// The returned id carries systemNo and a zero invoice total, which vatInvoicePrintItem
		// accumulates into.
		openedReceiptId = new TTransactionId(systemNo,0);
		
		return openedReceiptId;
	}

	@Override
	public void vatInvoicePrintItem(IFPTransactionId id, String name, String barCode, IFPVatRate vatRate,
			INumber qty, INumber unitPrice, IFPDiscount lineDiscount) throws EFiscalPrinterException {

		// The discount is always folded into the price here. For example, a total of 20.00 over
		// qty 4 gives a unit netto of 5.00, and the item is printed with that price and a NONE
		// discount.
		INumber totalNetto = calculateItemValue(qty, unitPrice, lineDiscount, FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);
		INumber unitNetto = totalNetto.divideStd(qty, 2);
		
		((TTransactionId) id).totalFV = ((TTransactionId) id).totalFV.add(totalNetto);
		
		printRecItem(id, name, barCode, vatRate, qty, unitNetto, 
				new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE),TNumbersFactory.ZERO.asBigDecimal()));
	}

	@Override
	public void vatInvoiceEnd(IFPTransactionId id, INumber invoiceTotal, IFPDiscount discount, IFPPayment[] payments,
			IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {
		// Closes through the normal receipt path; cash is passed as null, and endFiscalReceipt
		// uses that argument only in a debug message.
		endFiscalReceipt(id, null, discount, payments, extInfo);
	}

	@Override
	public void cancelReceipt() throws EFiscalPrinterException {
		// Cleared before the superclass call, so the flight data is dropped even if cancelling
		// fails.
		airTicketInfo = null;
		super.cancelReceipt();
	}
	
	// -- formatuj całość odbiorcy dla faktury
	
	private String formatVatCustomerName(String name, String street, String zip, String city, int maxLen) {
		
		// "!" is what remains for any part not yet assigned when the catch block below is reached.
		String customerAddress = "!";
		String customerName = "!";
		
		try {
			// The address is "street, zip city" wrapped to maxLen. At most its first two lines are
			// kept, so "Long Street 1, 00-000 City" that wraps into three lines keeps only the
			// first two.
			customerAddress = street + ", " + zip + " " + city;
			String[] v = TTools.wrapWordsToStrings(customerAddress,maxLen);
			switch( v.length ) {
				case 0:
					customerAddress = "";
					break;
				case 1:
					customerAddress = v[0];
					break;
				default:
					customerAddress = v[0]+"\r"+v[1];
					break;
			}
			customerName = name;
			String[] vName = TTools.wrapWordsToStrings(customerName,maxLen);
			// -- jeśli adres zajmuje dwie linie, nazwa odbiorcy tylko jedną
			if( v.length > 1 ) {
				customerName = vName[0];
			}
			else {
				switch( vName.length ) {
					case 0:
						customerName = "";
						break;
					case 1:
						customerName = vName[0];
						break;
					default:
						customerName = vName[0]+"\r"+vName[1];
						break;
				}
			}
		} catch( Throwable e ) {
			locEventJournal.logEvent(Level.SEVERE, 
					"Błąd podczas formatowania danych odbiorcy"+
					" \""+name+", "+street+", "+zip+", "+city+"\"",
					e);
		}
		// Polish conversion is applied once to the joined name and address.
		return convertPl(customerName+"\r"+customerAddress);
	}
	
	@Override
	protected ISuplementaryMessage getSuplementaryMessage( final int errNo ) {
		return( new ISuplementaryMessage() {
			@Override
			public boolean consumed() {
				// Numbers 52–58, 82–84 and 1000–1058 are consumed by this message table. 9999 has
				// a message but is not marked consumed, and any other number maps to an empty
				// string.
				return ( (errNo >= 52 && errNo <= 58) || (errNo >= 82 && errNo <= 84) || (errNo >= 1000 && errNo <= 1058) );
			}
			@Override
			public String getMessage() {
				switch( errNo ) {
				case 52 :
								return "Niepusta tablica wycen";
				case 53 :
								return "Wartość niezgodna z wyceną";
				case 54 :
								return "Brak wyceny leku";
				case 55 :
								return "Brak opisu leku";
				case 56 :
								return "Błąd kwoty OPŁATA";
				case 57 :
								return "Przepełnienie tablicy wycen";
				case 58 :
								return "Paragon offline pełny";
				case 82 :
								return "Niedozwolony rozkaz";
				case 84 :
								return "Przekroczona liczba wysłanych napisów";
				case 83 :
								return "Zła wartość kaucji";
				case 1000 :
								return "Błąd inicjalizacji";
				case 1001 :
								return "Uszkodzenie pamięci RAM";
				case 1002 :
								return "Paragon jest już rozpoczęty";
				case 1003 :
								return "Brak identyfikatora stawki PTU";
				case 1004 :
								return "Nieprawidłowy rabat";
				case 1005 :
								return "Nieprawidłowe dane";
				case 1006 :
								return "Drukarka nie jest w trybie fiskalnym";
				case 1007 :
								return "Nie zaprogramowane stawki PTU";
				case 1008 :
								return "Pamięć fiskalna pełna";
				case 1009 :
								return "Nieprawidłowa suma kontrolna pamięci RAM";
				case 1010 :
								return "Nieprawidłowa suma kontrolna bazy danych";
				case 1011 :
								return "Nieprawidłowa suma kontrolna nagłówka";
				case 1012 :
								return "Nieprawidłowa suma kontrolna nazwy kasjera";
				case 1013 :
								return "Nieprawidłowa suma kontrona numeru kasy";
				case 1014 :
								return "Nie powiodło się uaktualnienie danych";
				case 1015 :
								return "Nie zaprogramowany numer unikatowy";
					case 1016 :
								return "Brak pamięci fiskalnej";
					case 1017 :
								return "Brak mechanizmu drukującego";
					case 1018 :
								return "Brak wyświetlacza";
					case 1019 :
								return "Pamięć fiskalna została wymieniona";
					case 1020 :
								return "Identyczne stawki PTU są już zaprogramowane";
					case 1021 :
								return "Urządzenie jest w trybie tylko do odczytu";
					case 1022 :
								return "Nierozpoznany rozkaz";
					case 1023 :
								return "Nieprawidłowy rozkaz";
					case 1024 :
								return "Nieprawidłowy zakres raportu";
					case 1025 :
								return "Brak danych raportu w podanym zakresie";
					case 1026 :
								return "Przepełnienie bufora transmisji";
					case 1027 :
								return "Niezakończony tryb fiskalny";
					case 1028 :
								return "Uszkodzenie pamięci fiskalnej";
					case 1029 :
								return "Przekroczony limit ograniczeń pamięci fiskalnej";
					case 1030 :
								return "Uszkodzona mapa pamięci fiskalnej";
					case 1031 :
								return "Rozkaz wysłany w niewłaściwym trybie";
					case 1032 :
								return "Nieprawidłowy wskaźnik ramki";
					case 1033 :
								return "Pamięć fiskalna jest zajęta";
					case 1034 :
								return "Drukarka fiskalna jest zajęta";
					case 1035 :
								return "?";
					case 1036 :
								return "?";
					case 1037 :
								return "Brak papieru";
					case 1038 :
								return "Błąd zapisu kopii elektronicznej";
					case 1039 :
								return "Błąd instalacji karty pamięci";
					case 1040 :
								return "Karta pamięci została zamknięta";
					case 1041 :
								return "Błąd weryfikacji kopii elektronicznej";
					case 1042 :
								return "Pamięć podręczna pełna";
					case 1043 :
								return "Nie zapisano kopii elektronicznej";
					case 1044 :
								return "Błąd wydruku kopii elektronicznej";
					case 1045 :
								return "Brak karty";
					case 1046 :
								return "Brak danych";
					case 1047 :
								return "Brak gotowości karty";
					case 1048 :
								return "Błąd zamknięcia karty";
					case 1049 :
								return "Błąd otwarcia karty";
					case 1050 :
								return "Błąd pliku id.txt";
					case 1051 :
								return "Błąd pliku no.txt";
					case 1052:
						return "Błąd odtwarzania bazy plików";
					case 1053:
						return "Błąd hasła karty pamięci";
					case 1054 :
                            return "Brak dostępu";
					case 1055 :
                            return "Błąd pamięci podręcznej";
					case 1056 :
                            return "Błąd pamięci podręcznej";
					case 1057 :
								return "Błąd bazy kart kopii elektronicznej";
					case 1058 :
								return "Błąd bazy plików kopii elektronicznej";
					case 9999 :
								return "Błąd fatalny drukarki";
				default:
					return "";
				}
			}
			
		});
	}

}
