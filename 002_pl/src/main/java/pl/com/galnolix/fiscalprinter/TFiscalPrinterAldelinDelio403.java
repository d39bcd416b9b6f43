/*
 * Builds text commands for a serial fiscal printer, adds a checksum to each with
 * calculateChecksum, and sends them with sendOnly or a send-and-check routine. Sales lines arrive
 * through printRecItem and localPrintRecItem, which add to the shared total, totalDiscount and
 * lineNo fields. endFiscalReceipt reads those fields and the package lists to build the closing
 * command. It then sends payments, customer ID, the end command, packages and footer lines in that
 * order and resets the receipt. Every non-fiscal printout follows one pattern: printExStart, then
 * printExLine calls laid out mostly in 40 columns, then printExStop. Each wraps printer errors in
 * its own exception type.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomReport;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Adds no fields of its own. It works on the receipt state and configuration flags inherited from
 * the superclass (total, totalDiscount, lineNo, packagesSold, packagesReturned, the cfg* settings)
 * and overrides the item, closing, footer and non-fiscal printing paths.
 */
class TFiscalPrinterAldelinDelio403 extends TFiscalPrinterAldelinDelio300SP01 implements IFiscalPrinter {

	/**
	 * Possible values of cfgAdditionalLine after upper-casing. DESC1 to DESC5 take description[0]
	 * to description[4] as an extra printed line. TEXT and CODE put textTobepPinted into a
	 * separate field: TEXT with a trailing space, CODE with a "#" prefix. NONE adds nothing.
	 */
	public enum ADD_LINE {NONE, DESC1, DESC2, DESC3, DESC4, DESC5, TEXT, CODE}
	
	/**
	 * Passes every argument to the superclass unchanged; nothing else is set up here.
	 */
	TFiscalPrinterAldelinDelio403(ISIngleSectionConfigParams config, ISIngleSectionConfigParams driverConfig, IEventJournal eventJournal, ISerialPort serialPort) throws EFiscalPrinterException {
		super(config, driverConfig, eventJournal, serialPort);
	}

	/**
	 * When the transaction is in simulate mode nothing is sent and no totals change. Otherwise the
	 * raw values are logged, quantity is rounded to three decimals and unit price to two, and the
	 * work goes to localPrintRecItem, so the figures the printer receives and those the driver
	 * totals use are the same rounded ones.
	 */
	@Override
	public void printRecItem(IFPTransactionId transactionId, String description, String itemCode, IFPVatRate vatRate, INumber quantity, INumber unitPrice,
			IFPDiscount discount, String[] description2, String textTobepPinted, boolean isVoid) throws EFiscalPrinterException {
		
		// A null transaction id skips the simulate check entirely and reaches throwBadReceiptId
		// inside localPrintRecItem.
		if (transactionId != null) {
			TTransactionId localTransactionId = (TTransactionId) transactionId;
			if (localTransactionId.simulateMode) return;
		};
				
		// The log uses the values before rounding, so the product shown here can differ slightly
		// from the item value sent to the printer.
		TFiscalPrinterAldelinDelio403.this.debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_Wartosci_przeslane_przez_paragon_") + quantity
				+ Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.szt._x_")
				+ unitPrice + "zl. = " + quantity.multiply(unitPrice), 1);
		
		quantity = quantity.round(3);
		unitPrice = unitPrice.round(2);
		localPrintRecItem(transactionId, description, itemCode, vatRate, quantity, unitPrice, discount, isVoid, description2, textTobepPinted);
	}
	
	/**
	 * Builds and sends one item line, then updates total and totalDiscount. Void items are sent
	 * with line number 0 and subtract from the totals instead of adding. discount must not be
	 * null: its type is read on every path.
	 */
	protected void localPrintRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber unitPrice, IFPDiscount discount, boolean isVoid,
			String[] description, String textTobepPinted) throws EFiscalPrinterException {

		String productLongName2 = "";
		String additionalLine = "";
		String pos9 = "";
		String pos10 = "";
		
		INumber itemValue = TNumbersFactory.ZERO;
		INumber itemDiscount = TNumbersFactory.ZERO;
		
		try {
			// Any failure while choosing the extra line sends control to the catch and the item is
			// printed with no extra line. This covers an unknown or null cfgAdditionalLine, a null
			// description array, or one with fewer entries than the chosen DESCn.
			switch (ADD_LINE.valueOf(cfgAdditionalLine.toUpperCase())) {
				case DESC1: {additionalLine = description[0]+"\r"; break;}
				case DESC2: {additionalLine = description[1]+"\r"; break;}
				case DESC3: {additionalLine = description[2]+"\r"; break;}
				case DESC4: {additionalLine = description[3]+"\r"; break;}
				case DESC5: {additionalLine = description[4]+"\r"; break;}
				case TEXT: {pos9 = textTobepPinted+" "; break;}
				case CODE: {pos9 = "#"+textTobepPinted; break;}
			}
		} catch (Throwable t) {
			// nie ma zadnej flagi - nie dawajmy dodatkowej linii !
		}
		
		// Checked before any text is built, so a rejected receipt id sends nothing and leaves the
		// totals untouched.
		throwBadReceiptId(transactionId);
		// The item name is formatted to at most 40 characters, together with the VAT rate, by the
		// inherited formatItemName.
		String productLongName = formatItemName(name, vatRate, 1, 40, ' ');
        INumber normalPrice;
		// With line discounts on, the printer gets the undiscounted price and value, and the
		// discount separately. For example, quantity 2 at 10.00 where calculateItemValue returns
		// 18.00 gives itemValue 20.00 and itemDiscount 2.00.
		if (cfgPrintLineDiscount) {
			normalPrice = unitPrice;
			itemValue = quantity.multiply(unitPrice).round(2);
			itemDiscount = quantity.multiply(unitPrice).round(2).subtract(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));
		} else {
			// With line discounts off, the discounted value is printed and the unit price is
			// derived back from it. For example, quantity 3 at 10.00 with a discounted value of
			// 25.00 gives normalPrice 8.33 and itemDiscount 30.00 − 24.99 = 5.01.
			itemValue = calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod());
			normalPrice = (discount.getType() != FPDiscountType.NONE) && (!discount.getValue().isZero())
						? itemValue.divideStd(quantity, 2)
						: unitPrice;
			itemDiscount = quantity.multiply(unitPrice).round(2).subtract(quantity.multiply(normalPrice).round(2));
		}

		String text;
		// The discount layout is used only when all four conditions hold. A discount that rounds
		// to a zero difference is printed as a plain line.
		if (cfgPrintLineDiscount && discount.getType() != FPDiscountType.NONE && !discount.getValue().isZero() && !itemDiscount.isZero()) {
			int fpv=0;

			// Discount code for the item command: value discount 1 when positive and 3 otherwise;
			// rate discount 2 when positive and 4 otherwise. The guard above keeps zero values out
			// of this switch.
			switch (discount.getType()) {
				default:
				case NONE: {fpv = 0; break;}
				case VALUE: {if (discount.getValue().signum() > 0) fpv = 1; else fpv = 3; break;}
				case RATE: {if (discount.getValue().signum() > 0) fpv = 2; else fpv = 4; break;}
			}
			
			// The discount name is cut to 40 characters. The third numeric field is 16 when a name
			// is present and 0 when it is empty.
			String discountName = TTools.strMax(discount.getName(), 40);
            // When pos9 was set by TEXT or CODE, the "^l" form is used: pos9 is a line of its own
            // and no description line is sent. Otherwise the "$l" form carries a 1/0 flag for a
            // non-empty additionalLine and appends that line at the end. The discount amount is
            // always sent as an absolute value.
            if (pos9.length() != 0)
                text = String.format("\u001BP%d;%d;%d^l%s\r%s\r%s\r%c/%s/%s/%s/%s\r", isVoid ? 0 : lineNo, fpv, discountName.isEmpty() ? 0 : 16, productLongName, pos9, quantity.toStringFormattedNoTrailingZeros(3),
                        vatLetter(vatRate), normalPrice.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"), ((discount.getValue().signum() < 0) ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00")),
                        convertPl(discountName));
            else
                text = String.format("\u001BP%d;%d;%d;%d$l%s\r%s\r%c/%s/%s/%s/%s\r%s", isVoid ? 0 : lineNo, fpv, discountName.isEmpty() ? 0 : 16, additionalLine.length()>0 ? 1 : 0, productLongName, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate), 
                        normalPrice.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"), ((discount.getValue().signum() < 0) ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00")),
                        convertPl(discountName), convertPl(additionalLine));
		} else { 
			// Without a discount, both discount fields are 0 and the same choice between the "^l"
			// form (with pos9) and the "$l" form (with an optional extra line) applies.
			if (pos9.length() != 0) 
				text = String.format("\u001BP%d;%d;%d^l%s\r%s\r%s\r%c/%s/%s/%s\r", isVoid ? 0 : lineNo, 0, 0, productLongName, pos9, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate), 
						normalPrice.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"), discount.getValue().toStringFormatted("0.00"), "");
			else 	
				text = String.format("\u001BP%d;%d;%d;%d$l%s\r%s\r%c/%s/%s/%s", isVoid ? 0 : lineNo, 0, 0, additionalLine.length()>0 ? 1 : 0, productLongName, quantity.toStringFormattedNoTrailingZeros(3), vatLetter(vatRate), 
						normalPrice.toStringFormatted("0.00"), itemValue.toStringFormatted("0.00"), convertPl(additionalLine));
		};
		// lineNo advances on every item call, including void items, even though a void line sends
		// 0 in its place.
		lineNo++;

		// Sent through the two-argument sendAndCheck. If it throws, the totals below are not
		// updated, so total and totalDiscount only count lines that got past this call.
		sendAndCheck(calculateChecksum(text), 4000);

		// total always adds or subtracts the discounted value from calculateItemValue, whichever
		// display mode was used. totalDiscount takes the itemDiscount worked out above for that
		// mode.
		if (isVoid) {
			total = total.subtract(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.subtract(itemDiscount);
		} else {
			total = total.add(calculateItemValue(quantity, unitPrice, discount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.add(itemDiscount);
		};
		
	}

	/**
	 * Closes the receipt. It logs totals, picks the discount code, and turns the first
	 * default-currency payment and every non-zero foreign-currency payment into three parallel
	 * strings of types, names and values. It then builds the end command from the driver's own
	 * accumulated total plus packages and sends the follow-up commands. Simulate mode returns
	 * before anything is sent.
	 */
	@Override
	public void endFiscalReceipt(IFPTransactionId transactionId, INumber total, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] info)
			throws EFiscalPrinterException {

		String paymentTypes = "";
		String paymentNames = "";
		String paymentValues = "";
		
		// Cash is kept as a separate amount rather than added to the payment strings; it goes to
		// sendPayments and into the closing command.
		INumber PL_cash = TNumbersFactory.createNumber(0);
		INumber PL_residual = TNumbersFactory.createNumber(0);
		INumber PL_creditCard = TNumbersFactory.createNumber(0);
		
		// w trybie symulacyjnym nic nie drukujemy
		if (transactionId != null) {
			TTransactionId localTransactionId = (TTransactionId) transactionId;
			if (localTransactionId.simulateMode) return;	
		};
						
		// Validates the receipt id before any payment data is gathered or sent.
		throwBadReceiptId(transactionId);

		// -------------------------------------------------------------------------------
		// -- informacje debugujace
		// -------------------------------------------------------------------------------
		
		TFiscalPrinterAldelinDelio403.this.debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_TOTAL_przyslany_z_paragonu_")
				+total, 0);
		
		// Only logs the caller's total next to this.total; a mismatch is not checked or rejected
		// here.
		TFiscalPrinterAldelinDelio403.this.debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_TOTAL_obliczony_przez_sterownik_")
				+this.total, 0);

		if (!packagesReturned.isEmpty())
			TFiscalPrinterAldelinDelio403.this.debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_")
					+packagesReturned.sum(), 0);
		
		if (!packagesSold.isEmpty())
			TFiscalPrinterAldelinDelio403.this.debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_")
					+packagesSold.sum(), 0);

		// -------------------------------------------------------------------------------
		// -- zbuduj string z parametrami paragonu
		// -------------------------------------------------------------------------------
		int FPV_discType = 0; 
		// A NONE discount with a non-zero value throws before anything is sent. Value discounts
		// map to 3 when positive and 4 otherwise, rate discounts to 1 when positive and 2
		// otherwise, so a zero value or rate discount gets 4 or 2. These codes are ordered
		// differently from the item-level codes.
		switch (discount.getType()) {
			case NONE : 
			{
				if (!discount.getValue().isZero()) {
					throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
				};
				FPV_discType = 0;
				break;
			}
			case VALUE: { FPV_discType = (discount.getValue().signum() > 0) ? 3 : 4; break; }
			case RATE: { FPV_discType = (discount.getValue().signum() > 0) ? 1 : 2; break; }
		};

		// uwzgledniamy tylko pierwsza platnosc w walucie domyslnej
		for ( IFPPayment payment : payments) {
			
            // Foreign-currency entries are skipped here; the break at the end of the loop body
            // means only the first default-currency payment is read.
            if (!payment.isDefaultCurrency())
                continue;
			
			// A zero cash amount leaves PL_cash at 0, so a later non-zero entry could not replace
			// it anyway, since only one payment is read.
			if (!payment.getCash().isZero()) {
				PL_cash = payment.getCash();
			};
			
			// Each card description adds one entry to all three strings, which must stay aligned.
			// The name is lower-cased, a leading "karta " is removed, and the result is cut to 16
			// characters. For example, "Karta Debit" worth 50.00 adds "1;", "debit\r" and
			// "50.00/".
			if (!payment.getCard().isZero()) {
				for (IFPExtPaymentDescription particularCard: payment.getCardDescription()) {
					paymentTypes = paymentTypes + "1;";
					String cardText = particularCard.getName().toLowerCase();
					if (cardText.startsWith("karta ")) cardText = cardText.replaceFirst("karta ", "");
					paymentNames = paymentNames + String.format("%s\r", TTools.strMax(convertPl(cardText), 16));
					paymentValues = paymentValues + particularCard.getValue().toStringFormatted("0.00")+"/";
				}
			};
			
			// A cheque adds a single entry named by the cheque number, cut to 16 characters.
			if (!payment.getCheck().isZero()) {					
				paymentTypes = paymentTypes + "2;";
				paymentNames = paymentNames+TTools.strMax(convertPl(payment.getCheckNumber()), 16)+"\r";
				paymentValues = paymentValues + payment.getCheck().toStringFormatted("0.00")+"/";
			};

			// Coupons follow the card pattern, one entry per description, with a leading "bon "
			// removed instead of "karta ".
			if (!payment.getCoupon().isZero()) {
				for (IFPExtPaymentDescription particularCoupon: payment.getCouponDescription()) {
					paymentTypes = paymentTypes + "3;";
					String couponText = particularCoupon.getName().toLowerCase();
					if (couponText.startsWith("bon ")) couponText = couponText.replaceFirst("bon ", "");
					paymentNames = paymentNames + String.format("%s\r", TTools.strMax(convertPl(couponText), 16));
					paymentValues = paymentValues + particularCoupon.getValue().toStringFormatted("0.00")+"/";
				}
			};
			
			// A money transfer is one entry whose name comes from the message resources.
			if (!payment.getMoneyTransfer().isZero()) {
				paymentTypes = paymentTypes + "4;";
				paymentNames = paymentNames + Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.przelew");
				paymentValues = paymentValues + payment.getMoneyTransfer().toStringFormatted("0.00")+"/";
			};
			
			// Residual payments use the same type code as money transfer but with an empty name.
			if (!payment.getResidual().isZero()) {
				paymentTypes = paymentTypes + "4;";
				paymentNames = paymentNames + "\r";
				paymentValues = paymentValues + payment.getResidual().toStringFormatted("0.00")+"/";
			};

			// Credit adds one entry named by the credit card code, cut to 16 characters.
			if (!payment.getCredit().isZero()) {
				paymentTypes = paymentTypes + "5;";
				paymentNames = paymentNames+TTools.strMax(convertPl(payment.getCreditCardCode()), 16)+"\r";
				paymentValues = paymentValues + payment.getCredit().toStringFormatted("0.00")+"/";
			};
			break;
		}

		// Every foreign-currency payment with a non-zero total becomes one more entry. The name
		// holds the amount in that currency, the currency code and the rate. Because the formats
		// are "#.##" and "#.####", 20.00 at 4.3000 prints as "20" and "4.3". The value is getTotal
		// in the default currency.
		for ( IFPPayment payment : payments) {
            if (payment.isDefaultCurrency())
                continue;
			INumber sum = payment.getTotalInCurrency();
			if (sum.isZero()) continue;
			paymentTypes = paymentTypes + "4;";
			
			paymentNames = paymentNames
			+ TTools.strMax(
				String.format("%s%sx%s", 
						payment.getTotalInCurrency().toStringFormatted("#.##"), 
						payment.getCurrencyCode(),
						payment.getCurrencyRate().toStringFormatted("#.####")
				)
			, 16) + "\r";			
			paymentValues = paymentValues + payment.getTotal().toStringFormatted("0.00")+"/";
		}
		// ---------------------------------------------------------------
		INumber total_polecenia = null;
	    
        // total_polecenia is always null here, so mfTotal is a copy of this.total, the driver's
        // sum of item values. The total parameter is only logged.
        INumber mfTotal;
		if ((total_polecenia != null) && (!total_polecenia.isZero())) {
			mfTotal = TNumbersFactory.createNumber(total_polecenia);
		} else {
			mfTotal = TNumbersFactory.createNumber(this.total);
		}; 
		
		// suma z opakowaniami: plus sprzedane, minus zwrocone
		INumber mfTotalWithPackages = mfTotal.add(packagesSold.sum()).subtract(packagesReturned.sum());
		// The customer tax id field of the end command is always left empty; sendCustomerID sends
		// that data as a separate command.
		String mfCustomerNip = "";
		
		String receiptSystemNo = "";
		// When enabled, the system number is sent as "#" plus a barcode built from it and the ECR
		// number; otherwise the plain system number is sent.
		if (cfgPrintBarcodeSystemNo) {
			
			receiptSystemNo = "#"+ createBarCode(((TTransactionId)transactionId).systemNo, this.ecrNumber, null, null);
		} else {
			
			receiptSystemNo = ((TTransactionId)transactionId).systemNo;
		};
		// End command. Its flags are: 1 when the total with packages is negative, the discount
		// code, and a 1/0 for each of packages sold and returned. Then come the ECR number cut to
		// 8, the cashier cut to 17, the system number, and a pair of "\r" per package kind
		// present. The amounts are sent unsigned. For example, total 0.50 with 1.00 returned gives
		// −0.50, so the flag is 1 and 0.50 is sent.
		String text = String.format("\u001BP%d;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y%s\r%s\r%s\r%s%s%s%s%s/%s/%s/%s/%s/%s%s",
					0, 
					mfTotalWithPackages.signum() == -1 ? 1 : 0,
					FPV_discType,
					packagesSold.count() > 0 ? 1 : 0,
					packagesReturned.count() > 0 ? 1 : 0,
					1,
					0,
					TTools.strMax(ecrNumber,8),
					TTools.strMax(convertPl(formatCashierName(operator)), 17),
					receiptSystemNo,
					mfCustomerNip,
					packagesSold.count() > 0 ? "\r\r" : "" ,
					packagesReturned.count() > 0 ? "\r\r" : "" ,
					"",
					// total bez opakowan:
					mfTotal.toStringFormatted("0.00"), 
					// total z opakowaniami:
					mfTotalWithPackages.abs().toStringFormatted("0.00"), 
					// ew. rabat
					discount.getValue().abs().toStringFormatted("0.00") ,
						
					PL_cash.toStringFormatted("0.00"), 
					PL_residual.toStringFormatted("0.00"), 
					packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00")+"/" : "" ,
					packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00")+"/" : ""						
				);

		// -------------------------------------------------------------------------------
		
		sendPayments(paymentTypes, paymentNames, paymentValues, PL_cash);
		// sendCustomerID can throw and stop the receipt before the end command. sendPackages and
		// sendAdditionalLines only log their failures, so once the end command succeeds the
		// receipt still completes.
		sendCustomerID(info);
		sendEndTransaction(text);
		sendPackages();
		sendAdditionalLines(info);
				
		// Air ticket data, if it was set earlier on this instance, is printed after the footer
		// lines.
		if (this.airTicketInfo != null) this.sendAirTicketInfo(this.airTicketInfo);

		// Receipt state is reset only on this success path. Any exception above leaves
		// openedReceiptId and the accumulators as they were.
		resetReceipt();
		TFiscalPrinterAldelinDelio403.this.debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_Zakonczono_poprawnie"), 0);
		openedReceiptId = null;
	}
	
	/**
	 * Sends one line per sold package, then one per returned package. Each carries the amount with
	 * two decimals and price × amount rounded to two places; for example, price 0.50 with amount 3
	 * sends "3.00" and "1.50". A failed line is logged as a warning and the loop goes on to the
	 * next package.
	 */
	protected void sendPackages(){
		String text = "";
		for (int i = 0; i < packagesSold.count(); i++){
			String mfPackagePriceSum = packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2).toStringFormatted("0.00");
			String mfPackageAmount = packagesSold.get(i).getAmount().toStringFormatted("0.00");
			text = String.format("\u001BP4$z\r%s\r%s/", mfPackageAmount, mfPackagePriceSum);	
			try{
				sendOnly(calculateChecksum(text));
			}catch (EFiscalPrinterException e){
				locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_drukowania_lini_kaucji_pobranych_pod_paragonem"), e);
			} 
		}

		for (int i = 0; i < packagesReturned.count(); i++){
			String mfPackagePriceSum = packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2).toStringFormatted("0.00");
			String mfPackageAmount = packagesReturned.get(i).getAmount().toStringFormatted("0.00");
			text = String.format("\u001BP8$z\r%s\r%s/", mfPackageAmount, mfPackagePriceSum);	
			try{
				sendOnly(calculateChecksum(text));
			}catch (EFiscalPrinterException e){
				locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_drukowania_lini_kaucji_zwroconych_pod_paragonem"), e);
			} 
		}
		
	}	
	
	/**
	 * Sends the footer in a fixed order: an opening command, customer and loyalty info lines, the
	 * receipt discount, up to three configured lines, marketing text, and a closing command. Every
	 * printer error is caught and logged, so this method never stops endFiscalReceipt. info must
	 * not be null, because it is iterated directly.
	 */
	@Override
	protected void sendAdditionalLines(IFPTransactionExtInfo[] info) {
		String lineText = "";
		int lineType = -1;
		
		try {
			lineText = String.format("\u001BP12$z");
			sendOnly(calculateChecksum(lineText));
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_drukowania_linii_platnosci"), e);
		}

		// Only the four listed info types are printed, each under command 20 with its own sub-code
		// and the text cut to 25 characters. Every other type is skipped by the continue in the
		// default branch.
		for (IFPTransactionExtInfo p: info) {
			lineText = p.getInfo();
			lineType = 255;
			
			switch (p.getType()) {
				case LS_POINTS_TOTAL: {lineType = 2; break;}
				case LS_POINTS: {lineType = 1; break;}
				case CUSTOMER_CARD: {lineType = 6; break;}
				case CUSTOMER_OTHERID: {lineType = 35; break;}
				default: {continue;}
			}

			try {
				if (lineType >= 0) {
					lineText = String.format("\u001BP%d;%d$z%s\r", 20, lineType, TTools.strMax(lineText, 25));
					sendOnly(calculateChecksum(lineText));
				};
			} catch (EFiscalPrinterException e) {
				locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
			}
			
		};

		// Uses the totalDiscount accumulated by localPrintRecItem, sent with its sign as is, under
		// sub-code 29. A zero total sends nothing.
		if (!totalDiscount.isZero()) {
			try {
				lineText = String.format("\u001BP%d;%d$z%s\r", 20, 29, totalDiscount.toStringFormatted("0.00"));
				sendOnly(calculateChecksum(lineText));
			} catch (EFiscalPrinterException e) {
					locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
			}
		};
		
		// cfgDodLinia must hold at least three non-null strings. Only EFiscalPrinterException is
		// caught here, so other exceptions reach the caller. Each non-empty entry is centred in 42
		// columns and counted; for example, entries 0 and 2 set give one command with count 2.
		lineType = -1;
		try {
			lineText = "";
			int lineCount = 0;
			if (cfgDodLinia[0].length() != 0){
				lineText = lineText + String.format("%s\r", TTools.strCenter(cfgDodLinia[0], 42, ' '));
				lineCount++;
			};
			if (cfgDodLinia[1].length() != 0){
				lineText = lineText + String.format("%s\r", TTools.strCenter(cfgDodLinia[1], 42, ' '));
				lineCount++;
			};
			if (cfgDodLinia[2].length() != 0){
				lineText = lineText + String.format("%s\r", TTools.strCenter(cfgDodLinia[2], 42, ' '));
				lineCount++;
			};
			
			if (lineCount > 0) {
				lineText = String.format("\u001BP%d;%d$z%s", 24, lineCount, convertPl(lineText));
				sendOnly(calculateChecksum(lineText));
			}
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}
		
		lineType = -1;
		// Marketing text is printed line by line through printExLine. Its bold flag is passed as
		// the double-width argument, which is why bold text is wrapped at 19 columns and plain
		// text at 38. A failed line is logged and the rest continue.
		for (IFPTransactionExtInfo p: info) {
			if (p.getType() == IFPTransactionExtInfo.FPTransactionExtInfoType.MARKETING_TEXT) {
				lineType = 9;
				lineText = null;
				String[] wrappedLines;
				if (p.isInfoBold()) {
					wrappedLines = TTools.wrapWordsToStrings(p.getInfo(), 19);
				} else {
					wrappedLines = TTools.wrapWordsToStrings(p.getInfo(), 38);
				}
				for (String text: wrappedLines) {
					try {
						printExLine(200, 0, convertPl(text), p.isInfoBold(), p.isInfoInwers(), 0, p.isInfoCenter(), 0);
					} catch (EFiscalPrinterException e) {
							locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
					}					
				}
			}
		}

		
		// .................................................
	    lineText = String.format("\u001BP%d;%d$z", 28, 0);
		// The closing footer command goes through sendAndCheckOnlyOnce rather than sendOnly, and
		// its failure is logged like the others.
		try {
			sendAndCheckOnlyOnce(calculateChecksum(lineText));
		} catch (EFiscalPrinterException e) {
			locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
		}
		
	};
	
	/**
	 * Takes only the first NIP, REGON or PESEL entry in info; other types are passed over by the
	 * continue in the default branch. Its sub-code is 1, 2 or 3 and the id is cut to 13
	 * characters. Without such an entry nothing is sent. Unlike the footer helpers, a send failure
	 * propagates.
	 */
	protected void sendCustomerID(IFPTransactionExtInfo[] info) throws EFiscalPrinterException {
		String mfCustomerID = null;
		int lineType = -1; 
		int subLineType = -1;

		for (IFPTransactionExtInfo p: info) {
			switch (p.getType()) {
				default: { continue; }
				case NIP_NUMBER: {mfCustomerID = p.getInfo(); lineType=100; subLineType=1; break;} 
				case CUSTOMER_REGON: {mfCustomerID = p.getInfo(); lineType=100; subLineType=2; break;}
				case CUSTOMER_PESEL: {mfCustomerID = p.getInfo(); lineType=100; subLineType=3; break;}
			}
			break; // bierzemy pierwszy
		}
		
		if (subLineType != -1) { // NIP (REGON, PESEL)
			
			if (lineType == 100) mfCustomerID = TTools.strMax(mfCustomerID, 13); // string na NIP 
			else mfCustomerID = TTools.strMax(mfCustomerID, 25);
			
		    String lineTEXT = String.format("\u001BP%d;%d$z%s\r", lineType, subLineType, mfCustomerID);
		    sendOnly(calculateChecksum(lineTEXT));
			
		};
		
	};
	
	/**
	 * Prints a non-fiscal coupon: the header, the amount, the POS number, the validity dates, the
	 * description and the barcode. Any printer error becomes an ECouponsException with its flag
	 * set to false.
	 */
	@Override
	public void printCoupon(ICouponsPmtCoupon ci, String posNumber) throws ECouponsException {
		
		int doc_width = 200;
        try {
        	printExStart(doc_width, 1);
            if (ci.getCouponType().equals(ICouponsPmtCoupon.CouponType.bon)){
            	printExLine(doc_width, 0, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.BON"), true, false, 0, true, 0);
            } else {
                printExLine(doc_width, 0, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.KUPON"), true, false, 0, true, 0);
            }

            printExEmptyLine(doc_width);

            int amountSize = 3;

            // Percentage coupons print the amount with " %". Other coupons add their currency
            // code, or " PLN" when the code is null or empty. The value 3 goes in the
            // double-height argument for this line.
            if (ci.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent){
                printExLine(doc_width, 0, ci.getAmount().toStringFormatted("0.00") + " %", true, false, 0, true, amountSize);
            } else {
                printExLine(doc_width, 0, ci.getAmount().toStringFormatted("0.00") + (ci.getCurrencyCode() != null && ci.getCurrencyCode().length() > 0 ? " " + ci.getCurrencyCode() : " PLN"), true, false, 0, true, amountSize);
            }

            printExEmptyLine(doc_width);

            printExLine(doc_width, 0, Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.KASA_") + posNumber);

            // Each validity date is appended only when present, so the line can read with a start
            // date only, an end date only, or neither.
            String validInfo = convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.WAZNY_"));
            if (ci.getValidFrom() != null){
                validInfo += Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.od_") + ci.getValidFrom().toStringFormatted("dd-MM-yyyy") + " ";
            }
            if (ci.getValidTo() != null){
                validInfo += Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.do_") +  ci.getValidTo().toStringFormatted("dd-MM-yyyy");
            }

            printExLine(doc_width, 0, validInfo);

            printExEmptyLine(doc_width);

            // The description is converted and wrapped at 40 columns, one printExLine per wrapped
            // line.
            if (ci.getDescription() != null && ci.getDescription().length() > 0){
            	String[] lines = TTools.wrapWordsToStrings(convertPl(ci.getDescription()), 40);
                for (String line : lines){
                    printExLine(doc_width, 0, line);
                }

            }

		    // The barcode is sent with 254 as the width argument instead of doc_width;
		    // printDocument uses the same value for its head line.
		    printExLine(254, 0, ci.getBarcode());

		    printExStop(doc_width);  	
        } catch (EFiscalPrinterException e) {
            throw new ECouponsException(Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Blad_podczas_wydruku_bonu"), e, false);
        }
        
	}

	/**
	 * Always reports a coupon printer as available, because coupons are printed on this same
	 * device.
	 */
	@Override
	public boolean isCouponPrinterAvailable() {
		return(true);
	}
	
	
	/**
	 * This three-argument overload builds the non-fiscal start command from width, line type and
	 * option bits. The documents in this class call the two-argument form with width 200 and type
	 * 1.
	 */
	protected void printExStart(int widthDevice, int lineType, int bitOptions) throws EFiscalPrinterException {
		String lineText = String.format("\u001BP%d;%d;%d;%d$w", 0, widthDevice, lineType, bitOptions);
		sendOnly(calculateChecksum(lineText));		
	};

	/**
	 * Null or empty text is sent as an empty line instead. Booleans become 1/0 fields, and text
	 * goes through convertPl before sending. The parameter named unused is still sent as the fifth
	 * field: the kitchen document passes 1 for its emphasised lines.
	 */
	protected void printExLine(int widthDevice, int lineType, String lineText, boolean doubleWidth, boolean revPrint, int unused, boolean centerText, int doubleHeight) throws EFiscalPrinterException {
		if ((lineText == null) || (lineText.length() == 0)) {
			printExEmptyLine(widthDevice);
			return;
		}
		lineText = String.format("\u001BP%d;%d;%d;%d;%d;%d;%d$w%s\r", widthDevice, lineType, doubleWidth ? 1:0, revPrint ? 1:0, unused, centerText ? 1:0, doubleHeight, convertPl(lineText));
		sendOnly(calculateChecksum(lineText));		
	};
	
	/**
	 * Tries the command up to twice. Each try sends it, calls checkDLE, then sends ENQ and reads a
	 * status byte, skipping 0x11 bytes, polling up to twice. Status bit 0x04 set means success.
	 * Errors 0, 2 and 4 cause a resend. Any other error sends P0$e, ignoring its failure, and
	 * throws at once with that error number. After both tries it throws with the last error
	 * number, or as an I/O error if that is 0.
	 */
	@Override
    protected void sendAndCheck(String cmd) throws EFiscalPrinterException {
    	
        byte status = 0;
        int errNo = 0;

        for (int i=0; i<2; i++) {
        	sendOnly(cmd);
        	checkDLE();
        	
            for (int j = 0; j < 2; j++) {
                try {
                    debugIt("PC:", "<ENQ>",0);
                    port.put((byte)0x05, true);
                    do {
                        status = port.get();
                    } while (status == 0x11);
                    // No reply bytes: if checkDLE reports true the ENQ poll is repeated, otherwise
                    // the inner loop ends and the outer loop resends the command.
                    if (port.bytesReceived() == 0) {
                        debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"),0);
                        if (checkDLE()) {
                            continue;
                        }
                        break;
                    }
                } catch (ESerialPortException e) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0)); //IO error
                }

                // For example, status 0b00000100 returns at once, while 0b00000000 with error
                // number 2 resends; after two such tries the final throw carries error 2.
                boolean cmd_bit = ((status & 4) != 0);

                debugIt("DF:", String.format("%s (CMD=%b)", Integer.toString(status,2), cmd_bit),0);
                if (cmd_bit) return;
                
                errNo = readErrorNo();
                if ((errNo == 2) || (errNo == 4) || (errNo == 0)) { 
                	break; 
                };
                try {
                	sendOnly(calculateChecksum("\u001BP0$e"));
                } catch (EFiscalPrinterException e) {
                };
                
            	throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errNo));
            }

        }
        
        if (errNo != 0) {
        	throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errNo));
        } else {
        	throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0)); //IO error
        }
        
    }

	/**
	 * Prints a kitchen order: a header block, status lines, then an item table 40 columns wide
	 * with the quantity column on the right, followed by per-item comments and the kitchen
	 * comment. Any printer error is wrapped in EKitchenDocException.
	 */
	@Override
	public void printKitchenDoc(IDocDisplay doc) throws EKitchenDocException {
		
		int doc_width = 200;
		String txt; 
	    
	    try {


	    	printExStart(doc_width, 1);
	        
	    	// Naglowek
	        printExLine(doc_width, 0, "ZAMÓWIENIE KUCHENNE", true, false, 0, true, 0);
	        
	        printExEmptyLine(doc_width);
	    	// A POS printer id of −1 means the document covers everything. Both the "Kasa" line
	    	// and the order line then show a fixed word instead of a number.
	    	boolean all = doc.getPosPrinterId() == -1;
	        printExLine(doc_width, 0, "Kasa: " + TTools.strPadRight(!all ? "" + doc.getPosPrinterId() : "Kuchnia", 34, ' '), false, false, 0, false, 0);
	        printExLine(doc_width, 0, "Dokument: " + TTools.strPadRight(doc.getDocName(), 30, ' '), false, false, 0, false, 0);
	        printExLine(doc_width, 0, "Czas: " + TTools.strPadRight(doc.getTime().toStringFormatted("HH:mm:ss"), 34, ' '), false, false, 0, false, 0);
	        
	        // A driver name equal to "customerpickup", in any letter case, prints the own-pickup
	        // text; any other non-empty name is printed after "Kierowca: ".
	        if ((doc.getDeliveryDriverName() != null) && (doc.getDeliveryDriverName().length() > 0)){
	            if (doc.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
	                printExLine(doc_width, 0, TTools.strPadRight(convertPl("Odbiór własny"), 40, ' '), false, false, 0, false, 0);
	            } else {
	                printExLine(doc_width, 0, convertPl("Kierowca: " + TTools.strPadRight(doc.getDeliveryDriverName(), 30, ' ')), false, false, 0, false, 0);
	            }
	        }
	        
	        printExEmptyLine(doc_width);

	        boolean screenOrderCanceled = false;
	        
	        printExLine(doc_width, 0, convertPl(all ? "Wszystkie zamówienia" : "Zlecenie nr " + doc.getOrderNo()), false, false, 1, true, 0);
	        
	        // The table line is skipped when the table number is null, empty or "-1".
	        if ((doc.getGastroTableNo() != null) && (doc.getGastroTableNo().length() > 0) && (!doc.getGastroTableNo().equals("-1"))) {
	            printExLine(doc_width, 0, "Stolik nr " + doc.getGastroTableNo(), true, false, 1, true, 0);
	        }	
	        
	        printExLine(doc_width, 0, (doc.getUserName() != null) && (doc.getUserName().length() > 0) ? doc.getUserName() : "", false, false, 0, true, 0);

	        // A deleted document prints the cancelled line and sets screenOrderCanceled, which
	        // later marks every item's quantity as cancelled. The table-change and changed lines
	        // are printed only for documents that are not deleted.
	        if (doc.isDeleted()) {
	            printExLine(doc_width, 0, "Anulowano", false, false, 1, true, 0);
	            screenOrderCanceled = true;
	        } 

	        if (doc.isGastroTableChange() && !doc.isDeleted()) {
	            printExLine(doc_width, 0, "Zaktualizowano nr stolika", false, false, 1, true, 0);
	        } 

	        if (doc.isChanged() && !doc.isDeleted()) {
	        	printExLine(doc_width, 0, convertPl("Nastąpiły zmiany"), false, false, 1, true, 0);	        	
	        } 

			if (doc.isError()){
	        	printExLine(doc_width, 0, convertPl("Przerwa w łączności"), false, false, 1, true, 0);
			}
	        
	        printExEmptyLine(doc_width);
	        printExLine(doc_width, 0, TTools.strMinMax("", 40, 40, '-'));
	        
	        
	        printExLine(doc_width, 0, "LP | PRODUKT                  | " + convertPl("ILOŚĆ") + "  ");
	        
	        printExLine(doc_width, 0, TTools.strMinMax("", 40, 40, '-'));
	        // Items are sorted on the document before printing, so the order printed is whatever
	        // sortItems leaves.
	        doc.sortItems();
	        for (int i=0;i < doc.getItemCount(); i++){
				// An item counts as done when its UUID equals the UUID of any entry in
				// getItemsDone; an item with a null UUID is never done.
				boolean isDone = false;
			    for (int j = 0; j < doc.getItemsDone().length; j++) {
			        if (doc.getItem(i).getUUID() != null) {
			            if (doc.getItem(i).getUUID().equals(doc.getItemsDone()[j].getUUID()))
			                isDone = true;
			        }
			    }
	        	
	        	String[] pGastroComments = doc.getItem(i).getSelectedGastroComments(); 
	        	// Item order 999 prints an empty position number.
	        	String LP = (doc.getItem(i).getItemOrder() == 999 ? "" : "" + doc.getItem(i).getItemOrder());
	        	String name = convertPl(doc.getItem(i).getName());
	        	
	        	// Changed items that are not done get a "## " prefix. Set items and formula items
	        	// then also get "-", giving for example "-## name".
	        	if (doc.getItem(i).isChanged() && !isDone) {
	    			name = "## " + name;
		        }
	    		if (doc.getItem(i).isGastroSetItem()) {
					name = "-" + name;
	    		} else 
	    			if (doc.getItem(i).isFormulaItem()) {
	    				name = "-" + name;
	    		};

				String qty = "";
				String zmiana = "";
	    		if (doc.getItem(i).getQuantity() != null) {
    				// The quantity text is chosen in this order: "anul." for a Normal storno or a
    				// cancelled document, "wyk." for done items, blank for item id −6, and
    				// otherwise the quantity with three decimals. On a changed document a sign is
    				// shown and the number is made absolute; a zero quantity gets "-" because it
    				// is not positive. A null quantity leaves the column blank.
    				if ((doc.getItem(i).isItemStorno() && ("Normal".equals(doc.getItem(i).getStornoType()))) || (screenOrderCanceled)) {
    					qty = "anul.";
    				} else if (isDone) {
    					qty = "wyk.";
    				} else if (doc.getItem(i).getItemId() == -6) { 
    					qty = "";
    					zmiana = "";
    				} else {
    					INumber iqty = doc.getItem(i).getQuantity();
    							
    					if (doc.isChanged()) {
    						zmiana = iqty.isPositive() ? "+" : "-";
    						if (iqty.isNegative()) iqty = iqty.negate();
    					}
    					qty = iqty.toStringFormatted("0.000");
    				};
	    		}
				name = name.trim();
	    		// Names over 30 characters keep their first 27 and gain "...", so a 35-character
	    		// name becomes exactly 30. Shorter names are padded to 30.
	    		if (name.length()>30) name=name.substring(0, 27).concat("...");
	    		else name = TTools.strMinMax(name, 30, 30, ' ');
	    		LP = "" + TTools.strMinMax(LP, 3, 3, ' ');
	    		txt = LP;
				txt=txt+"|";
				txt=txt+name;
				txt=txt+"|";
				txt=txt+zmiana;
				// The position number (3) plus two bars plus the name (30) take 35 columns, so the
				// quantity is padded to 5 columns, or 4 when a sign is present, to make a
				// 40-column row.
				qty=TTools.strPadRight(qty, 40-txt.length(), ' ');
				txt=txt+qty;
				printExLine(doc_width, 0, txt);
	        	
	        	String coment = doc.getItem(i).getCommentsToItem();
	        	if ((coment != null) && (coment.length() > 0)) {
	        		// Comments are wrapped at 22 characters with CR/LF removed. The first line
	        		// starts with "   |  * " and the rest with "   |    ", and each is fixed at 30
	        		// columns before the closing bar.
	        		String[] com = TTools.wrapWordsToStrings(coment, 22);
	        		String ss = "   |  * "; 
	        		for (int j=0; j < com.length; j++){
	        			printExLine(doc_width, 0, TTools.strMinMax(ss+convertPl(com[j].replaceAll("(\\r|\\n)","")), 30, 30, ' ')+"|"+TTools.strMinMax("", 8, 8, ' '));
	        			ss = "   |    ";
	        		}
	        	};
        	
				// Selected gastro comments are printed only for items that are not formula items,
				// in the same 30-column form as item comments.
				if (!doc.getItem(i).isFormulaItem()) {
					if (pGastroComments != null) {
						for (int j=0; j<pGastroComments.length; j++){
							printExLine(doc_width, 0, TTools.strMinMax("   |  * "+convertPl(pGastroComments[j].replaceAll("(\\r|\\n)","")), 30, 30, ' ')+"|"+TTools.strMinMax("", 8, 8, ' '));
						}
					}	        	
				}
	        }
	        
	        printExLine(doc_width, 0, TTools.strMinMax("", 40, 40, '-'));
			
			// A changed kitchen comment gets a "## " header, matching the marker used for changed
			// items.
			if ((doc.getKitchenComment() != null) && (doc.getKitchenComment().length() > 0)){
				if (doc.isKitchenCommentChanged()) {
		            printExLine(doc_width, 0, "## Komentarz", false, false, 0, true, 0);
				} else{
		            printExLine(doc_width, 0, "Komentarz", false, false, 0, true, 0);
				}
	            String[] comments = TTools.wrapWordsToStrings(convertPl(doc.getKitchenComment()), 40);	            
	            for (String comment : comments){
	                printExLine(doc_width, 0, comment);
	            }
			}
	    	printExEmptyLine(doc_width);
	    	
	    	printExStop(doc_width);  	
	    	
	    } catch (EFiscalPrinterException e) {
	    	throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", e);
	    }		
		
	}
	
	/**
	 * Prints a VAT invoice as a non-fiscal document. It shows the seller, optional payer and buyer
	 * blocks, item lines with optional discount lines, a VAT summary, totals, optional packages,
	 * the amount due in words, payment details and an optional signature block. Any printer error
	 * is wrapped in a new EFiscalPrinterException.
	 */
	@Override
	public void vatInvoice(IInvoiceData data, IFPPayment[] payments, boolean bCopy) throws EFiscalPrinterException {

		int doc_width = 200;
	    
	    try {
	    	printExStart(doc_width, 1);
	        
	    	// Naglowek
	        printExLine(doc_width, 0, convertPl("FAKTURA VAT"), true, false, 0, true, 0);

	        if (data.isDuplicate()){
	            // A duplicate is marked with the current date, not the document's own date.
	            printExLine(doc_width, 0, convertPl("DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")), true, false, 0, true, 0);
	        }
	        
	        printExEmptyLine(doc_width);
	        
	        printExLine(doc_width, 0, convertPl("Numer dokumentu: ") + data.getDocumentNumber(), false, false, 0, false, 0);
	        if (data.getDocumentDate() != null){
	            printExLine(doc_width, 0, convertPl("Data wystawienia: ") + data.getDocumentDate().toStringFormatted("dd-MM-yyyy"), false, false, 0, false, 0);
	        }
	        if (data.getDocumentDateOfSale() != null){
	            printExLine(doc_width, 0, convertPl("Data dokonania dostawy"), false, false, 0, false, 0);
	            printExLine(doc_width, 0, convertPl("lub wykonania usługi: ") + data.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"), false, false, 0, false, 0);
	        }
	        printExLine(doc_width, 0, convertPl("Numer kasy: ") + data.getPosName(), false, false, 0, false, 0);

			// Commas in the base receipt numbers get a following space so the wrap at 23 can break
			// between numbers. Continuation lines are indented by 17 spaces, the length of the
			// "Numer systemowy: " label, so they line up under the first number.
			if (data.getBaseReceiptDocumentNumber()!=null && !data.getBaseReceiptDocumentNumber().isEmpty()) {
				String nss=data.getBaseReceiptDocumentNumber().replace(",", ", ");
				String[] lines=TTools.wrapWordsToStrings(nss, 23);
				for (int i=0; i<lines.length; i++){
					if (i==0){
						printExLine(doc_width, 0, convertPl("Numer systemowy: ")+lines[i], false, false, 0, false, 0);					
					}else{
						printExLine(doc_width, 0, convertPl("                 ")+lines[i], false, false, 0, false, 0);											
					}
				}
			}
	        
	        if (bCopy){
	        	printExLine(doc_width, 0, convertPl("KOPIA"), true,false,0, true, 0);
	        } else {
	        	printExLine(doc_width, 0, convertPl("ORYGINAŁ"), true,false,0 ,true, 0);
	        }
	        
	        printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);
	        printExLine(doc_width, 0, convertPl("Sprzedawca:"), false, false, 0, false, 0);

	        String[] lines = TTools.wrapWordsToStrings(data.getShopInfo().getName(), 40);
	        for (int i=0; i<lines.length; i++){
		        printExLine(doc_width, 0,  convertPl(lines[i]), false, false, 0, true, 0);
	        }
	        printExLine(doc_width, 0, convertPl(data.getShopInfo().getStreet()), false, false, 0, true, 0);
	        printExLine(doc_width, 0, convertPl(data.getShopInfo().getMiastoPoczta()), false, false, 0, true, 0);
	        printExLine(doc_width, 0, convertPl("NIP: " + data.getShopInfo().getNip()), false, false, 0, true, 0);
	            
	        if (data.getShopInfo().getBankAccount() != null && data.getShopInfo().getBankAccount().length() > 0){
	            printExLine(doc_width, 0, convertPl("Numer konta bankowego:"), false, false, 0, true, 0);
	            printExLine(doc_width, 0, convertPl(data.getShopInfo().getBankAccount()), false, false, 0, true, 0);
	        }

	        // With a tax payer present, the payer block is printed and the customer block below is
	        // labelled "Odbiorca"; without one, the customer block takes the "Nabywca / Płatnik"
	        // label.
	        if (data.getTaxPayerInfo() != null){
	            printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);
	            printExLine(doc_width, 0, convertPl("Nabywca / Płatnik:"), false, false, 0, false, 0);
	            lines = TTools.wrapWordsToStrings(data.getTaxPayerInfo().getName(), 40);
	            for (int i=0; i<lines.length; i++){
	                printExLine(doc_width, 0, convertPl(lines[i]), false, false, 0, true, 0);
	            }
	            printExLine(doc_width, 0, convertPl(TTools.strMax(data.getTaxPayerInfo().getStreet(), 40)), false, false, 0, true, 0);
	            printExLine(doc_width, 0, convertPl(TTools.strMax(data.getTaxPayerInfo().getMiastoPoczta(), 40)), false, false, 0, true, 0);
	            printExLine(doc_width, 0, convertPl("NIP: " + data.getTaxPayerInfo().getNip()), false, false, 0, true, 0);
	        }

	        printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);
	        if (data.getTaxPayerInfo() == null){
	            printExLine(doc_width, 0, convertPl("Nabywca / Płatnik:"), false, false, 0, false, 0);
	        } else {
	            printExLine(doc_width, 0, convertPl("Odbiorca:"), false, false, 0, false, 0);
	        }
	        
	        lines = TTools.wrapWordsToStrings(data.getCustomerInfo().getName(), 40);
	        for (int i=0; i<lines.length; i++){
	        	printExLine(doc_width, 0, convertPl(lines[i]), false, false, 0, true, 0);
	        }
	        printExLine(doc_width, 0, convertPl(data.getCustomerInfo().getStreet()), false, false, 0, true, 0);
	        printExLine(doc_width, 0, convertPl(data.getCustomerInfo().getMiastoPoczta()), false, false, 0, true, 0);
	        if (data.getCustomerInfo().getDriveName() != null && !data.getCustomerInfo().getDriveName().isEmpty()) {
	        	printExLine(doc_width, 0, convertPl("Kierowca: "+data.getCustomerInfo().getDriveName()), false, false, 0, true, 0);
	        }
	        if (data.getCustomerInfo().getRegistrationNumber() != null && !data.getCustomerInfo().getRegistrationNumber().isEmpty()) {
	        	printExLine(doc_width, 0, convertPl("Numer rejestracyjny: "+data.getCustomerInfo().getRegistrationNumber()), false, false, 0, true, 0);
	        }
	        if (data.getCustomerInfo().getMeterInfo() != null && !data.getCustomerInfo().getMeterInfo().isEmpty()) {
	        	printExLine(doc_width, 0, convertPl("Stan licznika: "+data.getCustomerInfo().getMeterInfo()), false, false, 0, true, 0);
	        }
	        if (data.getCustomerInfo().getCarType() != null && !data.getCustomerInfo().getCarType().isEmpty()) {
	        	printExLine(doc_width, 0, convertPl("Typ samochodu: "+data.getCustomerInfo().getCarType()), false, false, 0, true, 0);
	        }
	        if (data.getCustomerInfo().getComment() != null && !data.getCustomerInfo().getComment().isEmpty()) {
	        	printExLine(doc_width, 0, convertPl("Uwagi: "+data.getCustomerInfo().getComment()), false, false, 0, true, 0);
	        }
	        printExLine(doc_width, 0, convertPl("NIP: " + data.getCustomerInfo().getNip()), false, false, 0, true, 0);

	        
	        printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);
	        if (data.isSourceRetailValueBrutto()) {
		        printExLine(doc_width, 0, convertPl("Nazwa     Ilość JM * Cena Jedn. Brutto  "), false, false, 0, false, 0);
	        } else {
		        printExLine(doc_width, 0, convertPl("Nazwa      Ilość JM * Cena Jedn. Netto  "), false, false, 0, false, 0);
	        }
	        printExLine(doc_width, 0, convertPl("  Wart.Netto Stawka Podatek  Wart.Brutto"), false, false, 0, false, 0);
	        printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);

			for (IInvoiceData.IInvoiceVATItem item : data.getItems()) {
				// With line discounts on and a non-zero item discount, the pre-discount base price
				// is shown. A positive discount adds a "Rabat:" line with the amount negated, for
				// example 2.00 shown as −2.00. A negative one adds a "Narzut:" line, made
				// positive, only when cfgPrintNarzut is set.
				if (!item.getDiscountValue().isZero() && cfgPrintLineDiscount) {
		        	// Item row widths: name 19 + quantity 6 + unit 4 + " * " 3 + price 8 = 40
		        	// columns.
		        	String itemName = TTools.strMinMax(item.getProductName(), 19, 19, ' ');
		        	
					itemName += TTools.strPadRight(
						item.getQuantity().toStringFormattedNoTrailingZeros(3)
					, 6, ' ');

					itemName += TTools.strPadRight(
						item.getUnitName(), 
					4, ' ');
					
					itemName += " * ";
					
					if (data.isSourceRetailValueBrutto()) {
				        itemName += TTools.strMinMax(item.getPriceBaseBrutto().toStringFormatted("0.00"), 8, 8, ' ');
					} else {
				        itemName += TTools.strMinMax(item.getPriceBaseNetto().toStringFormatted("0.00"), 8, 8, ' ');
					}

					printExLine(doc_width, 0, convertPl(itemName), false, false, 0, false, 0);
			        itemName = "";

			        if (item.getDiscountValue().isPositive()) {
						itemName = TTools.strMinMax("Rabat:", 24, 24, ' ');
						itemName += TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"), 16, 16, ' ');
						printExLine(doc_width, 0, convertPl(itemName), false, false, 0, false, 0);
			        } else if (cfgPrintNarzut) {
						itemName = TTools.strMinMax("Narzut:", 24, 24, ' ');
						itemName += TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"), 16, 16, ' ');
						printExLine(doc_width, 0, convertPl(itemName), false, false, 0, false, 0);
			        };
					 
				} else {
		        	// Without line discounts, or when the discount is zero, the final brutto or
		        	// netto price is shown and no discount line follows.
		        	String itemName = TTools.strMinMax(item.getProductName(), 19, 19, ' ');
		        	
					itemName += TTools.strPadRight(
						item.getQuantity().toStringFormattedNoTrailingZeros(3)
					, 6, ' ');

					itemName += TTools.strPadRight(
						item.getUnitName(), 
					4, ' ');
					
					itemName += " * ";
					
					if (data.isSourceRetailValueBrutto()) {
				        itemName += TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"), 8, 8, ' ');
					} else {
				        itemName += TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"), 8, 8, ' ');
					}
					
					printExLine(doc_width, 0, convertPl(itemName), false, false, 0, false, 0);
				}
		        // Value row widths: 2 spaces + netto 10 + rate 4 + "%" + VAT 8 + brutto 15 = 40
		        // columns.
		        String q1 = "  " + TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), 10, 10, ' ');
		        q1 += TTools.strPadRight(item.getVatRate(), 4, ' ')+"%";
		        q1 += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), 8, ' ');
		        q1 += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), 15, ' ');
		        printExLine(doc_width, 0, convertPl(q1), false, false, 0, false, 0);
			}

	        printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);
	        printExLine(doc_width, 0, convertPl("St.VAT  Wart.Netto Wart.VAT  Wart.Brutto"), false, false, 0, false, 0);
	        printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);

	        for (int i=0; i<data.getVatInfo().length; i++){
	            ISingleVatRateInfo vri = data.getVatInfo()[i];
	        	
		        // VAT summary rows: rate 4 + netto 12 + VAT 12 + brutto 12 = 40 columns; the
		        // totals row below starts with 4 spaces for the same alignment.
		        String q1 = TTools.strMinMax(vri.getVatRate().getName()+"%", 4, 4, ' ');
		        q1 += TTools.strPadRight(vri.getNetto().toStringFormatted("0.00"), 12, ' ');
		        q1 += TTools.strPadRight(vri.getVat().toStringFormatted("0.00"), 12, ' ');
	            q1 += TTools.strPadRight(vri.getBrutto().toStringFormatted("0.00"), 12, ' ');
		        printExLine(doc_width, 0, convertPl(q1), false, false, 0, false, 0);
	        }
	        	
            String summary = "    "+TTools.strPadRight(data.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
            summary = summary+TTools.strPadRight(data.getVatTotalVat().toStringFormatted("0.00"), 12, ' ');
            summary = summary+TTools.strPadRight(data.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ');
	        printExLine(doc_width, 0, convertPl(summary), false, false, 0, false, 0);
	        printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);
	
	        String amountSummary = data.getTotal().toStringFormatted("0.00");
	        // This line is sent double width, so it is laid out in 20 columns. For example,
	        // "123.45" (6 characters) gets a 14-column label.
	        printExLine(doc_width, 0, TTools.strMinMax("Razem: ", 20-amountSummary.length(), 20-amountSummary.length(), ' ')+amountSummary, true, false, 0, false, 0);

	        // The packages section is printed when either the returned or the sold amount is
	        // non-zero. Returned quantities and amounts are negated before printing.
	        if (!data.getPackagesReturnedAmount().isZero() || !data.getPackagesSoldAmount().isZero()){
	        	printExEmptyLine(doc_width);
	        	printExLine(doc_width, 0, convertPl("         Opakowania zwrotne             "), false, false, 0, false, 0);
	            printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);
                if (!data.getPackagesReturnedAmount().isZero()){
                    for (IInvoiceData.IVatInvoicePackageItem item : data.getPackagesReturned()) {
                        String itemName = "Zwrot " + TTools.strMinMax(item.getProductName(), 14, 14, ' ');
                        
                        itemName += TTools.strPadRight(item
                        		.getQuantity()
                        		.negate()
                        		.toStringFormatted("0"), 
                        4, ' ');
                        itemName += "*";
                        
                        itemName += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                        itemName += TTools.strPadRight(item.
                        		getAmount().
                        		negate().
                        		toStringFormatted("0.00"), 
                        8, ' ');
                        printExLine(doc_width, 0, convertPl(itemName), false, false, 0, false, 0);
                    }
                };
                if (!data.getPackagesSoldAmount().isZero()){
	                for (IInvoiceData.IVatInvoicePackageItem item : data.getPackagesSold()) {
	                    String itemName = "Sprz. " + TTools.strMinMax(item.getProductName(), 14, 14, ' ');

	                    itemName +=TTools.strPadRight(
	                    	item.getQuantity().toStringFormatted("0"), 
	                    4, ' ');
	                    itemName += "*";
	                    
	                    itemName += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
	                    itemName +=TTools.strPadRight(
	                    	item.getAmount().toStringFormatted("0.00"), 
	                    8, ' ');
	                    printExLine(doc_width, 0, convertPl(itemName), false, false, 0, false, 0);
	                }
                };
            	String paRazem = data.getTotalPackages().toStringFormatted("0.00");
                // The packages total is right-aligned to 40 columns by padding the label to 40
                // minus the amount's length.
                printExLine(doc_width, 0, convertPl(TTools.strMinMax("Razem: ", 40-paRazem.length(), 40-paRazem.length(), ' ')+paRazem), false, false, 0, false, 0);
                printExLine(doc_width, 0, convertPl("----------------------------------------"), false, false, 0, false, 0);
	        }
			printExEmptyLine(doc_width);
	        
	        String toPay = data.getValueToPay().toStringFormatted("0.00");
	        printExLine(doc_width, 0, convertPl(TTools.strMinMax("Do zapłaty: ", 20-toPay.length(), 20-toPay.length(), ' ')+toPay), true, false, 0, false, 0);
	        printExLine(doc_width, 0, convertPl("Słownie:"), false, false, 0, false, 0);
		    // The amount due in words comes from TNumbersFactory.numberToText and is cut to 40
		    // characters.
		    printExLine(doc_width, 0, convertPl(TTools.strMax(TNumbersFactory.numberToText(data.getValueToPay()),40)), false, false, 0, false, 0);
	        printExEmptyLine(doc_width);
	        
	        if (!data.getTotalDiscount().isZero()){
	            String discountTotalValue = data.getTotalDiscount().toStringFormatted("0.00");
	            String a;
	            // A positive total discount is labelled "Rabat" and anything else "Narzut", with
	            // the value printed as is.
	            if (data.getTotalDiscount().isPositive()) {
	                a = TTools.strMinMax("Rabat: ", 40-discountTotalValue.length(), 40-discountTotalValue.length(), ' ')+discountTotalValue;
	            } else {
	                a = TTools.strMinMax("Narzut: ", 40-discountTotalValue.length(), 40-discountTotalValue.length(), ' ')+discountTotalValue;
	            }
	            printExLine(doc_width, 0, a, false, false, 0, false, 0);
	        }
	        
	        if (data.getPaymentDate() != null){
	            // When a payment date is set, the payment type must not be null, since equals is
	            // called on it. Both labels print the same date.
	            if (data.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)){
	                String paymentDay = data.getPaymentDate().toStringFormatted("dd.MM.yyyy");
	                printExLine(doc_width, 0, convertPl(TTools.strMinMax("Płatne w dniu: ", 40-paymentDay.length(), 40-paymentDay.length(), ' ') + paymentDay), false, false, 0, false, 0);
	            } else {
	                String paymentTerm = data.getPaymentDate().toStringFormatted("dd.MM.yyyy");
	                printExLine(doc_width, 0, convertPl(TTools.strMinMax("Płatne w terminie: ", 40-paymentTerm.length(), 40-paymentTerm.length(), ' ')+paymentTerm), false, false, 0, false, 0);
	            }
	        }
	        
	        String nn = data.getValuePaid().toStringFormatted("0.00");
	        printExLine(doc_width, 0, convertPl(TTools.strMinMax("Zapłacono: ", 40-nn.length(), 40-nn.length(), ' ')+nn), false, false, 0, false, 0);
	        printExLine(doc_width, 0, convertPl("Forma płatności:"), false, false, 0, false, 0);
	        
	        lines = TTools.wrapWordsToStrings(data.getPaymentMethod(), 40);
	        for (String line : lines){
	            printExLine(doc_width, 0,convertPl(line), false, false, 0, false, 0);
	        }
			printExEmptyLine(doc_width);
		        
	        // The signature block prints the cashier name, then two dotted lines, one for the
	        // person issuing the invoice and one for the person receiving it.
	        if (cfgIsVatInvoiceSignature){
	            printExLine(doc_width, 0, convertPl(data.getCashierName()), false, false, 0, true, 0);
	            printExEmptyLine(doc_width);
	            printExEmptyLine(doc_width);

	            printExLine(doc_width, 0, convertPl("  ....................................  "), false, false, 0, false, 0);
	            printExLine(doc_width, 0, convertPl("      imię, nazwisko, podpis osoby      "), false, false, 0, false, 0);
	            printExLine(doc_width, 0, convertPl(" upoważnionej do wystawienia faktury VAT"), false, false, 0, false, 0);

	            printExEmptyLine(doc_width);
	            printExEmptyLine(doc_width);

	            printExLine(doc_width, 0, convertPl("  ....................................  "), false, false, 0, false, 0);
	            printExLine(doc_width, 0, convertPl("      imię, nazwisko, podpis osoby      "), false, false, 0, false, 0);
	            printExLine(doc_width, 0, convertPl(" upoważnionej do odbioru faktury VAT    "), false, false, 0, false, 0);

	        }

	        printExStop(doc_width);  
	    	
	    } catch (EFiscalPrinterException e) {
	        throw new EFiscalPrinterException("Błąd podczas wydruku faktury", e);
	    }
	    
	}

	/**
	 * Prints a transport or pickup slip: the header, an optional change marker, the current time,
	 * the customer and driver names, contact and address details when a customer object exists,
	 * and the kitchen order number. Printer errors become ETransportOrderException.
	 */
	@Override
	public void printTransportOrder(IPropertyCustomerDef propertyCustomer, String orderKitchen, String sDriver, boolean isOnLocalPickup, boolean isChanged) throws ETransportOrderException {
		
		int doc_width = 200;
	    
	    try {
	    	printExStart(doc_width, 1);
	        
	    	// Naglowek
			if (isOnLocalPickup){
	    	    printExLine(doc_width, 0, convertPl("ODBIÓR WŁASNY"), true, false, 0, true, 0);
			} else {
		        printExLine(doc_width, 0, convertPl("ZLECENIE TRANSPORTU"), true, false, 0, true, 0);
			};
	        
	        if (isChanged){
	        	printExLine(doc_width, 0, convertPl("NASTĄPIŁY ZMIANY"), true,false,0, true, 0);
	        }
			printExLine(doc_width, 0, TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, true, 0);

	        printExEmptyLine(doc_width);
	        
	        if (propertyCustomer.getCustomerName() != null){
	        	// Customer and driver names are cut to 26 characters and right-aligned to 40 after
	        	// their labels.
	        	String value1 = TTools.strMax(convertPl(propertyCustomer.getCustomerName()), 26);
	        	printExLine(doc_width, 0, convertPl(TTools.strMinMax("Nazwa klienta:", 40-value1.length(), 40-value1.length(), ' ')+value1), false, false, 0, false, 0);
	        }
	        
	        if (sDriver != null && sDriver.length() > 0){
	            String driverName = TTools.strMax(convertPl(sDriver), 26);
	            printExLine(doc_width, 0, convertPl(TTools.strMinMax("Nazwa kierowcy:", 40-driverName.length(), 40-driverName.length(), ' ')+driverName), false, false, 0, false, 0);
	        }
	        
	        ICustomer customer = propertyCustomer.getCustomer();	        
	        if (customer != null){
		        if (customer.getPhoneNumber() != null){
	                String phone = customer.getPhoneNumber();
	                printExLine(doc_width, 0, convertPl(TTools.strMinMax("Numer telefonu:", 40-phone.length(), 40-phone.length(), ' ')+phone), false, false, 0, false, 0);
		        }

		        // City and ZIP are joined with a newline. Over 40 characters they are printed as
		        // two separate lines; otherwise as one line; nothing is printed when both are
		        // null.
		        String address = "";
		        if (customer.getCity() != null){
		            address += customer.getCity()+"\n";
		        }
		        if (customer.getZIPCode() != null){
		            address += customer.getZIPCode();
		        }
	            printExLine(doc_width, 0, convertPl("Adres:"), false, false, 0, false, 0);

		        // Place
		        if (address.length() > 40) {
		            printExLine(doc_width, 0, convertPl(customer.getCity()), false, false, 0, false, 0);
		            printExLine(doc_width, 0, customer.getZIPCode(), false, false, 0, false, 0);
		        } else {
		            if (address.length() > 0) {
		                printExLine(doc_width, 0, convertPl(address), false, false, 0, false, 0);
		            }
		        }

		        // Street
		        if (customer.getUlicaDomLokal() != null){
		        	// Street, house and flat are wrapped at 40 columns, one printExLine per
		        	// wrapped line.
		        	String[] lines = TTools.wrapWordsToStrings(customer.getUlicaDomLokal(), 40);
		        	for (String anali : lines) {
		                printExLine(doc_width, 0, convertPl(anali), false, false, 0, false, 0);
		        	}
		        }
	        }
	        
	        if (orderKitchen != null && orderKitchen.length() > 0){
	            printExEmptyLine(doc_width);
	            
	            String val = orderKitchen;
	            printExLine(doc_width, 0, convertPl(TTools.strMinMax("Zamówienie kuchenne:", 40-val.length(), 40-val.length(), ' ') + val), false, false, 0, false, 0);
	        }

	        printExStop(doc_width);
	        
	    } catch (EFiscalPrinterException e) {
	    	throw new ETransportOrderException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
	    }		
	    
	}	

	/**
	 * Prints an informational bill with each item, its discount handling, the VAT table and the
	 * sums. The local total and totalDiscount hide the receipt fields of the same name, so this
	 * printout leaves the open receipt's totals untouched. Printer errors propagate unwrapped.
	 */
	@Override
	public void printPreliminaryBill(IFPPreliminaryBill bill) throws EFiscalPrinterException {
		
		INumber total = TNumbersFactory.ZERO;
		INumber totalDiscount = TNumbersFactory.ZERO;
		
		int doc_width = 200;
		
		printExStart(doc_width, 1);
		printExLine(doc_width, 0, convertPl("PARAGON"), true, false, 0, true, 0);
        printExEmptyLine(doc_width);
	    
	    INumber itemTotal = TNumbersFactory.ZERO; 
	    for (IFPReceiptItem item : bill.getRecItems()){
	    	printExLine(doc_width, 0, TTools.strMinMax(convertPl(item.getName()), 40, 40, ' '), false, false, 0, false, 0);
	    	
	    	INumber price = item.getPrice();
	        INumber quantity = item.getAmount();
	        IFPDiscount discount = item.getDiscount();

	        // For example, quantity 2 at 5.00 gives 10.00 before the discount. If
	        // calculateItemValue returns 9.00, the discount is 1.00 and the RABAT line shows
	        // −1.00.
	        INumber itemTotal_beforeDiscount = price.multiply(quantity).round(2);
	        INumber itemTotal_afterDiscount = calculateItemValue(quantity, price, discount, getRecItemRoundupMethod());
	        INumber itemDiscountValue = itemTotal_beforeDiscount.subtract(itemTotal_afterDiscount);

	    	totalDiscount = totalDiscount.add(itemDiscountValue);
	    	
            // The branch depends on the item's stated discount value, not on the computed
            // difference.
            if (!item.getDiscount().getValue().isZero()) {
    	        if (cfgPrintLineDiscount) {
        	        String t = String.format("        %9s x %9s  %9s", quantity.toStringFormatted("0.00"), price.toStringFormatted("0.00"), itemTotal_beforeDiscount.toStringFormatted("0.00"));
    	        	printExLine(doc_width, 0, convertPl(t), false, false, 0, false, 0);
    	        	if (item.getDiscount().getValue().isPositive()){
            	        t = String.format("RABAT%35s", itemDiscountValue.negate().toStringFormatted("0.00"));
            	        printExLine(doc_width, 0, convertPl(t), false, false, 0, false, 0);		    	
    	        	} else {
            	        t = String.format("NARZUT%34s", itemDiscountValue.toStringFormatted("0.00"));
            	        printExLine(doc_width, 0, convertPl(t), false, false, 0, false, 0);
    	        	}
    	        } else {   
    	            // w wariancie bez rabatonego drukowania
    	        	// trzeba ja wydrukowac ze zredukowana cena...
    	            INumber itemPrice =  itemTotal_afterDiscount.divideStd(quantity, 2);

        	        String t = String.format("        %9s x %9s  %9s", quantity.toStringFormatted("0.00"), itemPrice.toStringFormatted("0.00"), itemTotal_afterDiscount.toStringFormatted("0.00"));
    	        	printExLine(doc_width, 0, convertPl(t), false, false, 0, false, 0);
    	        }
		    } else {
    	        String t = String.format("        %9s x %9s  %9s", quantity.toStringFormatted("0.00"), price.toStringFormatted("0.00"), itemTotal_beforeDiscount.toStringFormatted("0.00"));
        		printExLine(doc_width, 0, convertPl(t), false, false, 0, false, 0);
    		}
		    
		    total = total.add(itemTotal_afterDiscount);
	    }
	    
	    INumber vatTotal = TNumbersFactory.ZERO;
		printExLine(doc_width, 0, "________________________________________", false, false, 0, false, 0);
	    // Each VAT row shows the rate with no decimals, the gross amount and the tax. The tax
	    // values are summed for the "Suma PTU" line.
	    for (IFPVatRecord vr : bill.getRecVatTable()) {
	        String vrTxt = String.format("SP. OP.        %4s%% %10s %8s", vr.getRate().getValue().toStringFormatted("0"), vr.getBrutto().toStringFormatted("0.00"), vr.getValue().toStringFormatted("0.00"));
			printExLine(doc_width, 0, convertPl(vrTxt), false, false, 0, false, 0);
	        vatTotal = vatTotal.add(vr.getValue());
	    }
	    
	    String txt =String.format("                  Suma PTU: %12s", vatTotal.toStringFormatted("0.00"));
		printExLine(doc_width, 0, convertPl(txt), false, false, 0, false, 0);
	    printExLine(doc_width, 0, "________________________________________", false, false, 0, false, 0);	    
        txt =String.format("                  Suma PLN: %12s", total.toStringFormatted("0.00"));
		printExLine(doc_width, 0, convertPl(txt), false, false, 0, false, 0);
		
		// The overall discount line appears only when line discounts are off, since otherwise
		// every item line already showed its own discount.
		if (!totalDiscount.isZero() && !cfgPrintLineDiscount) {
			printExEmptyLine(doc_width);
			txt =String.format("Udzielono rabatów łącznie%15s",totalDiscount.toStringFormatted("0.00"));
			printExLine(doc_width, 0, convertPl(txt), false, false, 0, false, 0);			
		}
		
		printExStop(doc_width);
		
	}

	/**
	 * Prints an order-number slip with the date, cashier, optional table, the number drawn in
	 * large characters, and a plain "Numer" line. Errors become EOrderNumberException.
	 */
	@Override
	public void printOrderNumber(int orderNumber, String cashierName, String tableNumber) throws EOrderNumberException {
		
		int doc_width = 200;
	    
	    try {
	    	printExStart(doc_width, 1);
	        
	    	// Naglowek
	    	printExLine(doc_width, 0, convertPl("NUMER ZLECENIA"), true, false, 0, true, 0);
	        printExEmptyLine(doc_width);
	        
	        printExLine(doc_width, 0, "Data:                   "+TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, false, 0);
	        printExLine(doc_width, 0, "Kasjer: "+TTools.strPadRight(cashierName, 32, ' '), false, false, 0, false, 0);
	        if (tableNumber != null && tableNumber.length() > 0)
	        	printExLine(doc_width, 0, "Numer stolika:"+TTools.strPadRight(tableNumber, 26, ' '));

	        printExEmptyLine(doc_width);

			// When cfgOrderNumberLimit is on, the large-character rendering gets 2 as its limit
			// and the plain line keeps the last two digits: 1234 prints "34", while 7 stays "7".
			// Otherwise −1 is passed.
			String[] vals = TTools.parseNumberToASCII(orderNumber, ((cfgOrderNumberLimit) ? (2) : (-1)));         	
	        for (int i = 0; i < vals.length; i++) {
	        	printExLine(doc_width, 0, vals[i], true, false, 0, true, 0);		
	        }
	        
	        printExEmptyLine(doc_width);
	        
	        String txt = Integer.toString(orderNumber);
	        if (cfgOrderNumberLimit) {
	        	txt = txt.substring(txt.length() > 2 ? txt.length()-2 : 0);
	        };
	        printExLine(doc_width, 0, "Numer: "+TTools.strPadRight(txt, 33, ' '), false, false, 0, false, 0);
	    
	        printExStop(doc_width);
	        
	    } catch (EFiscalPrinterException e) {
	    	throw new EOrderNumberException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
	    }
	}

	/**
	 * Only the "EXTENDED" report type uses this layout; any other value goes to the superclass.
	 * cfgCashierShiftReportType must not be null. Each amount or count line is printed when it is
	 * non-zero or when the report asks for zero items.
	 */
	@Override
	public void printCustomReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
		if (!cfgCashierShiftReportType.equals("EXTENDED")) {
			super.printCustomReport(reportDef);
			return;
		};
		
		boolean zeros = reportDef.isPrintZeroItems();
		int docWidth = 200;
		printExStart(docWidth, 1);    
		
		// The default locale's language picks English names for cash-in and cash-out types when it
		// is "en", and Polish names otherwise.
		String langCode = Locale.getDefault().getLanguage();
		
        printExLine(docWidth, 0, convertPl("RAPORT KASJERA"), true, false, 0, true, 0);
        printExEmptyLine(docWidth);
	    
        printExLine(docWidth, 0, prepareLine("Kasjer:", formatCashierName(reportDef.getOperator()), 40));
        printExLine(docWidth, 0, prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 40));
        printExLine(docWidth, 0, prepareLine("Numer kasy:", reportDef.getECRNumber(), 40));
        printExLine(docWidth, 0, prepareLine("Zmianę otwarto:", reportDef.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 40));
        printExLine(docWidth, 0, prepareLine("Zmianę zamknięto:", reportDef.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 40));
	    printExEmptyLine(docWidth);
	    	    
        printExLine(docWidth, 0, "----------------------------------------");
	    printExLine(docWidth, 0, prepareLine("Czas trwania zmiany:", TAdapterFiscalCustomReport.calculateShiftLengthTime(reportDef.getShiftBeginTime(), reportDef.getShiftEndTime()), 40));
        printExLine(docWidth, 0, prepareLine("Paragonów/godz.:", TAdapterFiscalCustomReport.calculateReceiptPerHour(reportDef.getTotalReceiptCount(), reportDef.getShiftBeginTime(), reportDef.getShiftEndTime()), 40));
        printExLine(docWidth, 0, prepareLine("Ilość parg. wystawionych:", String.valueOf(reportDef.getTotalReceiptCount()), 40));
        printExLine(docWidth, 0, prepareLine("Ilość parg. anulowanych:", String.valueOf(reportDef.getTotalCanceledReceiptCount()), 40));
        printExLine(docWidth, 0, prepareLine("Ilość pozycji wystornowanych:", String.valueOf(reportDef.getTotalStornoCount()), 40));
        printExLine(docWidth, 0, prepareLine("Ilość sprz. sztuk na parg.:", reportDef.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4), 40));
        printExLine(docWidth, 0, prepareLine("Ilość faktur VAT wyst.:", String.valueOf(reportDef.getTotalInvoiceVATCount()), 40));
        printExLine(docWidth, 0, "----------------------------------------");
	    
        // The cash-in block also appears when the total is zero but typed entries exist; each
        // entry prints its count and value.
        if (zeros || !reportDef.getTotalCashIn().isZero() || reportDef.getCashInByExtType().length > 0 ) {
            printExLine(docWidth, 0, prepareLine("Wpłaty (ilość/wartość):", reportDef.getTotalCashIn().toStringFormatted("0.00"), 40));
            for (IFPCashInOutByExtType item : reportDef.getCashInByExtType()) {
            	String typeName = "";
            	if (langCode.equalsIgnoreCase("en")){
            		typeName = " - "+TPcmTypWplatWyplat.getNameEN(item.getExtType());
            	} else {
            		typeName = " - "+TPcmTypWplatWyplat.getNamePL(item.getExtType());
            	}
            	printExLine(docWidth, 0, prepareLine(typeName, Integer.toString(item.getCount()) + " / " + item.getValue().toStringFormatted("0.00"), 40));				
			}
        }
	    
        if (zeros || !reportDef.getTotalCashOut().isZero() || reportDef.getCashOutByExtType().length > 0) {
            printExLine(docWidth, 0, prepareLine("Wypłaty (ilość/wartość):", reportDef.getTotalCashOut().toStringFormatted("0.00"), 40));
            for (IFPCashInOutByExtType item : reportDef.getCashOutByExtType()) {
            	String typeName = "";
            	if (langCode.equalsIgnoreCase("en")){
            		typeName = " - "+TPcmTypWplatWyplat.getNameEN(item.getExtType());
            	} else {
            		typeName = " - "+TPcmTypWplatWyplat.getNamePL(item.getExtType());
            	}
            	printExLine(docWidth, 0, prepareLine(typeName, Integer.toString(item.getCount()) + " / " + item.getValue().toStringFormatted("0.00"), 40));				
			}
        }

        if (zeros || !reportDef.getTotalCashSale().isZero()){
                printExLine(docWidth, 0, prepareLine("Gotówka ze sprzedaży det.:", reportDef.getTotalCashSale().toStringFormatted("0.00"), 40));
        }

        if (zeros || !reportDef.getTotalChange().isZero()) {
                printExLine(docWidth, 0, prepareLine("Wydane reszty: (sprzed. det.)", reportDef.getTotalChange().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || reportDef.getTotalPrepaidCount() > 0) {
                printExLine(docWidth, 0, prepareLine("Ilość sprz. doładowań:", String.valueOf(reportDef.getTotalPrepaidCount()), 40));
        }

        if (zeros || !reportDef.getTotalPrepaid().isZero()){
                printExLine(docWidth, 0, prepareLine("Wartość doładowań:", reportDef.getTotalPrepaid().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || reportDef.getTotalBillCount() > 0) {
                printExLine(docWidth, 0, prepareLine("Ilość sprz. rachunków:", String.valueOf(reportDef.getTotalBillCount()), 40));
        }
        
        if (zeros || !reportDef.getTotalBill().isZero()) {
                printExLine(docWidth, 0, prepareLine("Wartość rachunków:", reportDef.getTotalBill().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalCashInForBill().isZero()){
                printExLine(docWidth, 0, prepareLine("Gotówka z rachunków:", reportDef.getTotalCashInForBill().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalDeposit().isZero()){
                printExLine(docWidth, 0, prepareLine("Opakowania sprzedane:", reportDef.getTotalDeposit().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalDepositReturned().isZero()){
                printExLine(docWidth, 0, prepareLine("Opakowania zwrócone:", reportDef.getTotalDepositReturned().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalSale().isZero()){
                printExLine(docWidth, 0, prepareLine("Sprzedaż cał. det.:", reportDef.getTotalSale().toStringFormatted("0.00"), 40));
        }
        
        // Sales without packages = total sales − packages sold + packages returned; for example,
        // 100.00 − 5.00 + 2.00 = 97.00.
        if (zeros || !reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned()).isZero()){
                printExLine(docWidth, 0, prepareLine("Sprzedaż cał.(bez opk) det.:", reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned()).toStringFormatted("0.00"), 40));
        }
        
        // Takings without returns subtract only the cash paid out for returns from total sales.
        if (zeros || !reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).isZero()){
                printExLine(docWidth, 0, prepareLine("Utarg bez zwrotów:", reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00"), 40));
        }
        
        printExEmptyLine(docWidth);
	        
        if (zeros || !reportDef.getTotalDiscount().isZero()){
			printExLine(docWidth, 0, prepareLine("Rabaty łącznie (sprz. det.):", reportDef.getTotalDiscount().toStringFormatted("0.00"), 40));
    	}       
        
        if (zeros || !reportDef.getTotalValueDiscount().isZero()){
                printExLine(docWidth, 0, prepareLine("Rabaty kwotowe (sprz. det.):", reportDef.getTotalValueDiscount().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalPercentDiscount().isZero()){
                printExLine(docWidth, 0, prepareLine("Rabaty procentowe (sprz. det.):", reportDef.getTotalPercentDiscount().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || reportDef.getReceiptWithDiscountCount().intValue() > 0){
                printExLine(docWidth, 0, prepareLine("Ilość paragonów z rabatami:", reportDef.getReceiptWithDiscountCount().toString(), 40));
        }
        
        if (zeros || !reportDef.getTotalInvoiceVat().isZero()){
                printExLine(docWidth, 0, prepareLine("Wartość faktur VAT:", reportDef.getTotalInvoiceVat().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalInvoiceVatCash().isZero()){
        		printExLine(docWidth, 0, prepareLine(" - zapłacone gotówką", reportDef.getTotalInvoiceVatCash().toStringFormatted("0.00"),40));
		}	
        
        if (zeros || !reportDef.getTotalInvoiceVatPaymentCard().isZero()){
                printExLine(docWidth, 0, prepareLine(" - zapłacone kartą", reportDef.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalInvoiceVatPaymentCardDebit().isZero()){
                printExLine(docWidth, 0, prepareLine("    - Karta płat.", reportDef.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalInvoiceVatPaymentCardCredit().isZero()){
                printExLine(docWidth, 0, prepareLine("    - Karta kred.", reportDef.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || !reportDef.getTotalInvoiceVatMoneyTransfer().isZero()){
                printExLine(docWidth, 0, prepareLine(" - zapłacone przelewem", reportDef.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00"), 40));
        }
        
        if (zeros || reportDef.getWZCount().intValue() > 0){
                printExLine(docWidth, 0, prepareLine("WZ (ilość / wartość:)", reportDef.getWZCount().toString()+" / "+reportDef.getWZTotal().toStringFormatted("0.00"), 40));
                for (IFPWZByPaymentType item : reportDef.getWZByPaymentType()) {
                	printExLine(docWidth, 0, prepareLine(" "+item.getName(),item.getCountValue(), 40));
				}
        }
        
        if (zeros || reportDef.getWZParCount().intValue() > 0){
                printExLine(docWidth, 0, prepareLine("Ilość WZ parag.", reportDef.getWZParCount().toString(), 40));
        }
        
        if (zeros || !reportDef.getWZParTotal().isZero()){
                printExLine(docWidth, 0, prepareLine("Wartość WZ parg.", reportDef.getWZParTotal().toStringFormatted("0.00"), 40));
        }                     
        if (zeros || reportDef.getRWCount().intValue() > 0){
                printExLine(docWidth, 0, prepareLine("Ilość RW", reportDef.getRWCount().toString(), 40));
        }
        
        if (zeros || !reportDef.getRWTotal().isZero()){
                printExLine(docWidth, 0, prepareLine("Wartość RW", reportDef.getRWTotal().toStringFormatted("0.00"), 40));
        }

        printExLine(docWidth, 0, "--------------------------------------");
            
        
        // Only default-currency entries are read here. Their block, under a centred heading, is
        // printed only when zeros are requested or any of the eight amounts is non-zero, and each
        // line is filtered again.
        for (IFPPayment item : reportDef.getPaymentInfo()) {
        	if (!item.isDefaultCurrency()) {
        		continue;
        	}
        	INumber card = item.getCardInCurrency();
            INumber credit = item.getCreditInCurrency();
            INumber check = item.getCheckInCurrency();
            INumber coupon = item.getCouponInCurrency();
            INumber moneyTransfer = item.getMoneyTransferInCurrency();
            INumber residual = item.getResidualInCurrency();
            INumber changeInCurrency = item.getChangeInCurrency();
            INumber cashInCurrency = item.getCashInCurrency();
            
            if (zeros || !card.isZero() || !credit.isZero() || !check.isZero() || !coupon.isZero() || !moneyTransfer.isZero() ||
    			       !residual.isZero() || !changeInCurrency.isZero() || !cashInCurrency.isZero()) {
                printExLine(docWidth, 0, TTools.strCenter(convertPl("Waluta domyślna"), 40, ' '));
                
                if (zeros || !card.isZero()){
    				printExLine(docWidth, 0, prepareLine("Karty płatnicze:", card.toStringFormatted("0.00"), 40));
    			}
                if (zeros || !credit.isZero()){
    				printExLine(docWidth, 0, prepareLine("Karty kredytowe:", credit.toStringFormatted("0.00"), 40));
    			}
                if (zeros || !check.isZero()){
    				printExLine(docWidth, 0, prepareLine("Czeki:", check.toStringFormatted("0.00"), 40));
    			}
                if (zeros || !coupon.isZero()){
    				printExLine(docWidth, 0, prepareLine("Bony:", coupon.toStringFormatted("0.00"), 40));
    			}
                if (zeros || !moneyTransfer.isZero()){
    				printExLine(docWidth, 0, prepareLine("Przelewy (paragony):", item.getMoneyTransferInCurrency().toStringFormatted("0.00"), 40));
    			}
                if (zeros || !residual.isZero()){
    				printExLine(docWidth, 0, prepareLine("Inne f. płat.:", residual.toStringFormatted("0.00"), 40));
    			}
                if (zeros || !changeInCurrency.isZero()){
    				printExLine(docWidth, 0, prepareLine("Wydane reszty gotówką:", changeInCurrency.toStringFormatted("0.00"), 40));
    			}
                if (zeros || !cashInCurrency.isZero()){
    				printExLine(docWidth, 0, prepareLine("STAN KASY:", cashInCurrency.toStringFormatted("0.00"), 40));
    			}
            }
		}
        
        // Each foreign currency with non-zero change or cash, or every one when zeros are
        // requested, gets its code, rate with four decimals, change given and cash state.
        for (IFPPayment item : reportDef.getPaymentInfo()) {
        	if (item.isDefaultCurrency()) {
        		continue;
        	}
        	INumber changeInCurrency = item.getChangeInCurrency();
            INumber cashInCurrency = item.getCashInCurrency();
            
            if (zeros || !changeInCurrency.isZero() || !cashInCurrency.isZero()) {
                printExLine(docWidth, 0, TTools.strCenter(convertPl(item.getCurrencyCode()), 40, ' '));
				printExLine(docWidth, 0, prepareLine("Aktualny kurs:", item.getCurrencyRate().toStringFormatted("0.0000"), 40));
				printExLine(docWidth, 0, prepareLine("Wydane reszty tą walutą:", changeInCurrency.toStringFormatted("0.00"), 40));
				printExLine(docWidth, 0, prepareLine("STAN KASY:", cashInCurrency.toStringFormatted("0.00"), 40));
            }
		}

        printExStop(docWidth);
		
	}

	/**
	 * Prints a card-issue confirmation. The header, content and footer are each wrapped at 40
	 * columns and followed by a blank line only when wrapping produced at least one line. Errors
	 * become EConfirmationException.
	 */
	@Override
	public void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException {
		
		int doc_width = 200;
		
	    try {
	    	printExStart(doc_width, 1);
	    	
	    	printExEmptyLine(doc_width);
	    	printExLine(doc_width, 0, convertPl("POTWIERDZENIE WYDANIA KARTY"), true, false, 0, true, 0);
	    	printExLine(doc_width, 0, convertPl("NR: ") + data.getCardNumber(), true, false, 0, true, 0);
	    	printExLine(doc_width, 0, TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, true, 0);
	    	printExEmptyLine(doc_width);
	    	
	    	String[] lines = TTools.wrapWordsToStrings(data.getHeader(), 40);
			if (lines.length > 0) {
		        for (String line : lines){
		        	printExLine(doc_width, 0, convertPl(line), false, false, 0, false, 0);
		        }
		        printExEmptyLine(doc_width);
		    }
		    
			lines = TTools.wrapWordsToStrings(data.getContent(), 40);
		    if (lines.length > 0) {
		        for (String line : lines){
		        	printExLine(doc_width, 0, convertPl(line), false, false, 0, false, 0);
		        }
		        printExEmptyLine(doc_width);
		    }
		    
		    lines = TTools.wrapWordsToStrings(data.getFooter(), 40);
		    if (lines.length > 0) {
		        for (String line : lines){
		        	printExLine(doc_width, 0, convertPl(line), false, false, 0, false, 0);		        	
		        }
		        printExEmptyLine(doc_width);
		    }
		    
		    printExStop(doc_width);

	    } catch (EFiscalPrinterException e) {
	    	throw new EConfirmationException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
	    }
	    
	}

	/**
	 * Matches the 40-column width that the non-fiscal layouts in this class are built around.
	 */
	@Override
	public int getDocumentWidth() {
		return 40;
	}
	
	/**
	 * Splits each input line into chunks of getPrintDocumentLineSize() characters, then pads or
	 * cuts each converted chunk to that width. The optional head is printed last, with 254 as the
	 * width argument, like the coupon barcode.
	 */
	@Override
	public void printDocument(String[] lines, String head) throws EFiscalPrinterException {
		
		int doc_width = 200;
		
		printExStart(doc_width, 1);
		
		List<String> linesTmp = new ArrayList<String>(); 
		
	    int lineLen = getPrintDocumentLineSize();
	    for (String l : lines) {
	    	linesTmp.addAll(Arrays.asList(TTools.split(l, lineLen)));
	    }
		
		for (String l : linesTmp) {
			printExLine(doc_width, 0, TTools.strMinMax(convertPl(l), lineLen, lineLen, ' '), false, false, 0, false, 0);
		}
				  
		if (head != null && head.length() > 0){
			printExLine(254, 0, head);		    
		}
		
		printExStop(doc_width);
	}	
	
	@Override
	public int getPrintDocumentLineSize() {
		return 40;
	}

	/**
	 * Delegates to printDocument and re-throws any printer error as EPrepaidPrinterException with
	 * the same message.
	 */
	@Override
	public void printEVoucher(String[] data, String head) throws EPrepaidPrinterException {
		try {
			this.printDocument(data, head);
		} catch (EFiscalPrinterException e) {
			throw new EPrepaidPrinterException(e.getMessage(), e);
		}
	}
			
	
	/**
	 * Prints a cash-in or cash-out slip with the title, cashier, POS, optional customer and one
	 * line per currency amount, laid out at 38 columns. A comment of up to 25 characters goes on
	 * its label line; a longer one is printed under the label, wrapped at 38.
	 */
	@Override
	protected void cashInOut(boolean typeCashIn, IFPOperator operator, String posNo, String customerName, String payComment, IFPCurrencyPayment[] payments)
		throws EFiscalPrinterException {
    	        
		int doc_width = 200;
		    
		try {					
			printExStart(doc_width, 1);

			if (typeCashIn) {
				printExLine(doc_width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.WPLATA")), true, false, 0, true, 0);	
			} else {
				printExLine(doc_width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.WYPLATA")), true, false, 0, true, 0);
			}            
			printExLine(doc_width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Kasjer"), operator.getName(), 38), false, false, 0, false, 0);
			printExLine(doc_width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Kasa"), posNo, 38), false, false, 0 , false, 0);
			if (customerName != null && customerName.length() > 0) {
				printExLine(doc_width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Klient"), customerName, 38), false, false, 0, false, 0);
			}                
			for (IFPCurrencyPayment payment: payments) {
				printExLine(doc_width, 0,
					prepareLine(
						convertPl(
							(typeCashIn) ? 
									(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Wplata_srodkow")) 
									: (Messages.getInstance().getString("TFiscalPrinterAldelinK17.Wyplata_srodkow"))
						),
						payment.getValue().toStringFormatted("0.00")+" "+payment.getCode(), 
						38
					), false, false, 0, false, 0
				);
			}
			if (payComment != null && payComment.length() > 0) {
				if (payComment.length() <= 25) {
					printExLine(doc_width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Komentarz"), payComment, 38), false, false, 0, false, 0);
				} else {
					printExLine(doc_width, 0, Messages.getInstance().getString("TFiscalPrinterAldelinK17.Komentarz"), false, false, 0, false, 0);
					String wrappedLines[] = TTools.wrapWordsToStrings(payComment, 38);
					for (String line: wrappedLines) {
						printExLine(doc_width, 0, convertPl(line), false, false, 0, false, 0);
					}
				}
			}							
			printExStop(doc_width);		    
		} catch (EFiscalPrinterException e) {
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Blad_podczas_wydruku_raportu"), e);
		}		
	}	
	
	/**
	 * Fixed limit of 255 lines reported to callers.
	 */
	@Override
	public int getMaxLinesCount() {
		return 255;
	}

}
