/*
 * Drives one fiscal printer model by overriding a superclass's receipt, package, discount,
 * invoice, card-slip, coupon, prepaid, cash-out, status and report methods. Each override turns
 * its data into text frames that go through calculateChecksum to sendAndCheck or sendOnly, or into
 * the printExStart, printExLine and printExStop sequence. Item, package and discount calls build
 * up shared state: total, totalDiscount, lineNo, packageNo, packagesSold and packagesReturned.
 * endFiscalReceipt or vatInvoiceEnd then reads that state, sends payment and closing frames, calls
 * resetReceipt and clears openedReceiptId. readStatus and readStatusWithoutInvoiceTotalizers parse
 * the printer's reply into the status field, which getPrinterStatus and cancelReceipt read
 * afterwards.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomReport;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every override below either builds its frames itself or reuses helpers inherited from the
 * superclass, such as calculateChecksum, sendAndCheck, sendOnly and printExLine.
 */
class TFiscalPrinterEmarTempo3
		extends TFiscalPrinterEmarPrinto57T
		implements IFiscalPrinter {

	/**
	 * Thirty seconds, used twice by sendAndCheckInvoiceEnd: as the serial timeout while checkDLE
	 * waits after an invoice closing frame, and as the minimum gap between two busy-printer
	 * messages while ENQ polling gets no answer.
	 */
	private static final long TIMEOUT_MS_WAIT_FOR_INVOICE = 30 * 1000;

	/**
	 * Passes every argument straight to the superclass constructor and adds no state of its own;
	 * any EFiscalPrinterException from that setup reaches the caller.
	 */
	public TFiscalPrinterEmarTempo3(
			ISIngleSectionConfigParams fiscalPrinterConfig,
			ISIngleSectionConfigParams configParams,
			IEventJournal locEventJournal,
			ISerialPort port)
			throws EFiscalPrinterException {
		super(fiscalPrinterConfig, configParams, locEventJournal, port);
	}

	/**
	 * Sends one sale or storno line and keeps the running total and totalDiscount in step with
	 * what was printed. The printed unit price, the value field WZS and the discount difference
	 * RAB are derived in one of two ways: with discounts shown on the line, or with discounts
	 * folded into the price.
	 */
	@Override
	protected void localPrintRecItem(
			IFPTransactionId id,
			String name,
			String code,
			IFPVatRate rate,
			INumber quantity,
			INumber price,
			IFPDiscount discount,
			boolean isStorno,
			boolean discountInPrice)
			throws EFiscalPrinterException {

		// N, Q, P and D hold the formatted name, quantity, unit price and value fields. K is the
		// VAT letter, and R is the discount-kind code, which stays 0 when no discount fields are
		// sent.
		String N = "", Q = "", P = "", D = "";
		char K;
		int R = 0;

		INumber unitPrice;
		INumber WZS = TNumbersFactory.ZERO;
		INumber RAB = TNumbersFactory.ZERO;

		// Runs before any formatting or sending, so an id rejected here leaves lineNo, total and
		// totalDiscount untouched.
		throwBadReceiptId(id);

		// The name field is built by formatItemName from the item name and VAT rate, with the
		// bounds 1 and 40 and space padding.
		N = formatItemName(name, rate, 1, 40, ' ');

		// Line-discount branch: the printed unit price stays the list price and WZS is the
		// undiscounted value, so RAB carries the whole discount. Example: quantity 2, price 10.00
		// and calculateItemValue returning 18.00 give WZS 20.00 and RAB 2.00.
		if (cfgPrintLineDiscount || discountInPrice) {
			unitPrice = price;
			WZS = quantity.multiply(price).round(2);
			RAB = quantity.multiply(price).round(2).subtract(calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()));

		} else {
			// Folded branch: WZS is already the discounted value. When a real discount exists, the
			// unit price becomes WZS divided by quantity to two decimals, so the printer sees only
			// a lower price.
			WZS = calculateItemValue(quantity, price, discount, getRecItemRoundupMethod());
			if (discount.getType() != FPDiscountType.NONE && !discount.getValue().isZero()) {
				unitPrice = WZS.divideStd(quantity, 2);
			} else {
				unitPrice = price;
			}
			// RAB here is the drop in value caused by the lower unit price, not the gap to WZS, so
			// rounding shows up. Example: quantity 3, price 10.00 and WZS 25.00 give unit price
			// 8.33 and RAB 30.00 − 24.99 = 5.01.
			RAB = quantity.multiply(price).round(2).subtract(quantity.multiply(unitPrice).round(2));
		}

		// Quantity is formatted with three decimals; unit price and value are formatted with two.
		Q = quantity.toStringFormatted("0.000");
		K = vatLetter(rate);
		P = unitPrice.toStringFormatted("0.00");
		D = WZS.toStringFormatted("0.00");

		String planeItem;
		// Discount fields are sent only when four things hold: discounts print on the line, the
		// discount has a type, its value is non-zero, and RAB is non-zero. A discount that rounds
		// away to no difference falls through to the plain form.
		if ((cfgPrintLineDiscount || discountInPrice) && discount.getType() != FPDiscountType.NONE
				&& !discount.getValue().isZero() && !RAB.isZero()) {

			// Maps the line discount to R. RATE gives 2 when positive and 4 otherwise; VALUE gives
			// 1 when positive and 3 otherwise. endFiscalReceipt numbers the receipt-level discount
			// differently, so the two tables are not interchangeable.
			switch (discount.getType()) {
				case RATE:
					if (discount.getValue().signum() > 0) {
						R = 2;
					} else {
						R = 4;
					}
					break;
				case VALUE:
					if (discount.getValue().signum() > 0) {
						R = 1;
					} else {
						R = 3;
					}
					break;
				default:
					R = 0;
					break;
			}

			// A storno line is sent with line number 0, a sale with the current lineNo.
			int line = (isStorno) ? 0 : lineNo;
			// The discount amount is passed as an absolute value, since its sign is already
			// carried by R.
			planeItem = String.format(
					"",
					line, R, N, Q, K, P, D,
					(discount.getValue().signum() < 0 ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00")));

		} else {
			int line = (isStorno) ? 0 : lineNo;
			planeItem = String.format(
					"",
					line, N, Q, K, P, D);
		}

		// lineNo is raised before sendAndCheck, so it also advances for storno lines and when the
		// send throws. total and totalDiscount change only after sendAndCheck returns, so a failed
		// send leaves them as they were.
		String cmd = calculateChecksum(planeItem);
		lineNo++;
		sendAndCheck(cmd, 4000);

		// Storno reverses a sale: the same calculateItemValue result comes off total and the same
		// RAB comes off totalDiscount. A sale followed by its storno therefore nets both to zero.
		if (isStorno) {
			total = total.subtract(calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.subtract(RAB);
		} else {
			total = total.add(calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()));
			totalDiscount = totalDiscount.add(RAB);
		}
	}

    /**
     * Sends one package frame built from the code T, the per-package value OPKW, the running
     * packageNo and the quantity OPK. packageNo is post-incremented on every call, so sales,
     * returns and their stornos all share one counter.
     */
    @Override 
    protected void localPrintRecPackage(int T, INumber OPK, INumber OPKW) 
            throws EFiscalPrinterException { 

        String P=""; 

        P = String.format(
                "",
                T,
                OPKW.toStringFormatted("0.00"),
                packageNo++, 
                OPK.toStringFormatted("0.00") );

        sendAndCheck( calculateChecksum(P), 4000 ); 
    } 

    /**
     * Records a sold or returned package on the open receipt and prints it. A simulate-mode id
     * returns at once, with no frame and no list change. Any non-null id must be a TTransactionId,
     * or the cast throws ClassCastException.
     */
    @Override 
    public void printRecPackage(IFiscalPrinter.IFPTransactionId id, String name, INumber quantity, INumber price, IFiscalPrinter.IFPDiscount discount) 
    		throws EFiscalPrinterException { 

        int T; 
        INumber OPKW;

        if ((id != null) && ((TFiscalPrinterThermal102.TTransactionId)id).simulateMode) { 
            return; 
        } 

        debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.###_Opakowanie_")+name, 1); 

        throwBadReceiptId(id); 

        // The price rounded to two decimals is used both in the package lists and in the frame, so
        // the sums at the end of the receipt match the printed lines.
        OPKW = price.round(2);   

        // A quantity whose getPrecission() is negative is rejected unless
        // isPackageFractionalQuantityAllowed() returns true. The check runs before any list is
        // changed.
        if ( !isPackageFractionalQuantityAllowed()&&(quantity.getPrecission()<0) ) { 
            throw new EFiscalPrinterException( 
                    Messages.getInstance().getString("TFiscalPrinterThermal102.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"), 
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,0) ); 
        } 

        // The sign of quantity picks the direction. Positive gives code 6 and packagesSold; zero
        // or negative gives code 10 and packagesReturned. Both the list and the frame get the
        // absolute quantity. Example: quantity −2 at 0.50 adds 2 × 0.50 to packagesReturned and
        // sends code 10.
        if (quantity.signum()>0) { 
            T = 6; 
            packagesSold.add(name,quantity.abs(),OPKW);
        } else { 
            T = 10; 
            packagesReturned.add(name,quantity.abs(),OPKW);
        } 

        localPrintRecPackage(T,quantity.abs(),OPKW);              
    } 

    /**
     * Takes back a package line added by printRecPackage, with the same rounding and
     * fractional-quantity rule. Positive quantity sends code 7 and subtracts from packagesSold;
     * zero or negative sends code 11 and subtracts from packagesReturned.
     */
    @Override 
    public void stornoRecPackage( IFiscalPrinter.IFPTransactionId id, String name, INumber quantity, INumber price) 
    		throws EFiscalPrinterException { 

        int T; 
        INumber OPKW; 

        if ((id != null) && ((TFiscalPrinterThermal102.TTransactionId)id).simulateMode) { 
            return; 
        } 

        throwBadReceiptId(id); 

        OPKW = price.round(2);   

        if ( !isPackageFractionalQuantityAllowed()&&(quantity.getPrecission()<0) ) { 
            throw new EFiscalPrinterException( 
                    Messages.getInstance().getString("TFiscalPrinterThermal102.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"), 
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,0) ); 
        } 

        if (quantity.signum()>0) { 
            T = 7; 
            packagesSold.sub(name,quantity.abs(),OPKW);
        } else { 
            T = 11; 
            packagesReturned.sub(name,quantity.abs(),OPKW);
        } 

        localPrintRecPackage(T,quantity.abs(),OPKW);              
    } 

    /**
     * Closes the open receipt in stages: it maps the receipt discount, collects the payment
     * fields, and sends payments and the closing frame. It then sends packages and extra lines,
     * and finally resets state. The number argument only chooses the zero-total path and is
     * logged; the amount sent is the driver's own total.
     */
    @Override 
    public void endFiscalReceipt(IFiscalPrinter.IFPTransactionId id, INumber number, IFiscalPrinter.IFPDiscount discount, IFiscalPrinter.IFPPayment[] payments, IFiscalPrinter.IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException { 
        // Each payment appends to three strings: F gets one type code ending in ';', P gets one
        // label, and D gets one amount ending in '/'. Entries are always appended in the same
        // order, so the three strings line up by position.
        String F = "", D = "", P = "", T, Y;
        int R;
        // gotowka holds the cash part, which is passed separately to sendPayments. sumaPlatnosci
        // adds up every payment amount collected below and goes into the closing frame.
        INumber gotowka = TNumbersFactory.createNumber(0);
        INumber sumaPlatnosci = TNumbersFactory.createNumber(0);

        if ((id != null) && ((TFiscalPrinterThermal102.TTransactionId)id).simulateMode) { 
            return; 
        } 

        throwBadReceiptId(id); 

        // Logs the caller's total next to the driver's total and the package sums, so a mismatch
        // can be traced in the debug log.
        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_TOTAL_przyslany_z_paragonu_")+number, 0);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_TOTAL_obliczony_przez_sterownik_")+total, 0);
        if (!packagesReturned.isEmpty()) 
            debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_")+packagesReturned.sum(), 0);
        if (!packagesSold.isEmpty()) 
            debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_")+packagesSold.sum(), 0);

        // A zero number takes a short path: one closing frame with the ECR number and two zero
        // amounts, and no payment, package or extra-line frames. This path clears openedReceiptId
        // but does not call resetReceipt.
        if (number.isZero()) {
            int kasa = 0;
            String cmd = "";
            try {
                // A non-numeric ecrNumber leaves kasa at 0, because the exception is swallowed.
                // Values above 99 are capped, so "105" is sent as 99.
                kasa = new Integer(ecrNumber);
                if (kasa > 99) {
                    kasa = 99;
                }
            } catch (Exception ex) {
            }

            cmd = String.format(
                    "",
                    kasa,
                    TNumbersFactory.ZERO.toStringFormatted("0.00"),
                    TNumbersFactory.ZERO.toStringFormatted("0.00"));

            cmd = calculateChecksum(cmd);
            sendAndCheck(cmd);

            debugIt("", "### Zakonczono poprawnie", 0);
            openedReceiptId = null;
            return;
        }

        // Receipt-level discount code R: RATE gives 1 when positive and 2 otherwise, and VALUE
        // gives 3 when positive and 4 otherwise. NONE is accepted only with a zero value; NONE
        // with any amount throws before anything is sent.
        switch (discount.getType()) { 
            case RATE: 
                if (discount.getValue().signum()>0) { 
                    R = 1;
                } else { 
                    R = 2;
                } 
                break; 
            case VALUE: 
                if (discount.getValue().signum()>0) { 
                    R = 3;
                } else { 
                    R = 4;
                } 
                break; 
            case NONE: 
                if (!discount.getValue().isZero()) {
                    throw new EFiscalPrinterException( 
                        Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Niezdefiniowany_rodzaj_rabatu"), 
                        getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,0)); 
                }
                R = 0;
                break; 
            default: 
                R = 0;
        }
        
        // Only the first default-currency payment is read, because the break below ends the loop
        // after it. Any further default-currency entries are ignored.
        for (IFiscalPrinter.IFPPayment  payment : payments) {

            if(payment.isDefaultCurrency()){ 

                // gotowka is replaced rather than summed; this works because only one
                // default-currency payment is read.
                if ( !payment.getCash().isZero() ) { 
                    gotowka = payment.getCash();
                    sumaPlatnosci = sumaPlatnosci.add(payment.getCash());
                } 

                // Each card description adds code 1, its name lowercased with a leading "karta "
                // removed and cut to 16 characters, and its amount. sumaPlatnosci takes the
                // description values, not getCard(). Example: "Karta Debit" becomes "debit".
                if ( !payment.getCard().isZero() ) { 
                    for (IFiscalPrinter.IFPExtPaymentDescription desc : payment.getCardDescription() ) { 
                        F = F + "1;"; 
                            P = P + String.format("", 
                                    TTools.strMax(convertPl( desc.getName().toLowerCase().startsWith("karta ")?desc.getName().toLowerCase().replaceFirst("karta ", ""):desc.getName().toLowerCase()),16));
                        D = D + desc.getValue().toStringFormatted("0.00") + "/";

                       sumaPlatnosci = sumaPlatnosci.add(desc.getValue());
                    } 
                } 

                // A check adds code 2, the check number cut to 16 characters and ended with a
                // carriage return, and the check amount.
                if ( !payment.getCheck().isZero() ) { 
                    F = F + "2;";
                    P = P + TTools.strMax(convertPl(payment.getCheckNumber()),16) + "\r"; 
                    D = D + 
                    payment.getCheck().toStringFormatted("0.00") + "/"; 
                    sumaPlatnosci = sumaPlatnosci.add(payment.getCheck());
                } 

                // Each coupon description adds code 3, its lowercased name cut to 16 characters,
                // and its amount. As with cards, the sum comes from the descriptions.
                if ( !payment.getCoupon().isZero() ) { 
                    for (IFiscalPrinter.IFPExtPaymentDescription desc : payment.getCouponDescription() ) { 
                        F = F + "3;";
                        P = P + String.format("", 
                                TTools.strMax(convertPl(desc.getName().toLowerCase().startsWith("")?desc.getName().toLowerCase().replaceFirst("", ""):desc.getName().toLowerCase()),16));
                        D = D + desc.getValue().toStringFormatted("0.00") + "/";

                        sumaPlatnosci = sumaPlatnosci.add(desc.getValue());
                    } 
                } 

                // Money transfer and residual both use code 4. The transfer gets a fixed label
                // from Messages; the residual's label is only a carriage return.
                if ( !payment.getMoneyTransfer().isZero() ) { 
                    F = F + "4;";
                    P = P + Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.przelew"); 
                    D = D + payment.getMoneyTransfer().toStringFormatted("0.00") + "/"; 
                    sumaPlatnosci = sumaPlatnosci.add(payment.getMoneyTransfer());
                } 

                if ( !payment.getResidual().isZero() ) { 
                    F = F + "4;";
                    P = P + "\r"; 
                    D = D + payment.getResidual().toStringFormatted("0.00") + "/"; 
                    sumaPlatnosci = sumaPlatnosci.add(payment.getResidual());
                } 

                // Credit adds code 5, with the credit card code cut to 16 characters as its label.
                if ( !payment.getCredit().isZero() ) { 
                    F = F + "5;";
                    P = P + TTools.strMax(convertPl(payment.getCreditCardCode()),16) + "\r"; 
                    D = D + payment.getCredit().toStringFormatted("0.00") + "/"; 
                    sumaPlatnosci = sumaPlatnosci.add(payment.getCredit());
                } 
                
                break;
            }
        }
        // Each foreign-currency payment with a non-zero amount becomes another code-4 entry. Its
        // label is formatted from the amount in currency ("#.##"), the currency code and the rate
        // ("#.####"), then cut to 16 characters. D and sumaPlatnosci take getTotal(), the value in
        // the default currency.
        for (IFiscalPrinter.IFPPayment  payment : payments) {

            if (!payment.isDefaultCurrency()) {
                if (!payment.getTotalInCurrency().isZero()) {
                    F = F + "4;";
                    String B = String.format(
                            "",
                            payment.getTotalInCurrency().toStringFormatted("#.##"),
                            payment.getCurrencyCode(),
                            payment.getCurrencyRate().toStringFormatted("#.####"));
                    P = P + TTools.strMax(B, 16) + "\r";
                    D = D + payment.getTotal().toStringFormatted("0.00") + "/";
                    sumaPlatnosci = sumaPlatnosci.add(payment.getTotal());
                }
            }
        }

        // rs is a copy of the driver's total. It is the receipt value in the closing frame, and it
        // also decides below whether package and extra lines are printed.
        INumber rs = TNumbersFactory.createNumber(total);
        boolean anulowanie = false;
        Y = "";
        String formatowaniePlatnika;
        // T is the system number, or, when cfgPrintBarcodeSystemNo is set, '#' followed by
        // createBarCode's result for it.
        if (cfgPrintBarcodeSystemNo) {
            T = "#" + createBarCode( ((TFiscalPrinterThermal102.TTransactionId)id).systemNo, ecrNumber, null, null);
        } else {
            T = ((TFiscalPrinterThermal102.TTransactionId)id).systemNo;
        }
        
        // With cfgPrintNipNumberOnCashierField set and a customer NIP returned by
        // getCustomerNIP(extInfo, 17, true), this field takes the result for 24. In every other
        // case it holds the cashier name cut to 24 characters.
        if (cfgPrintNipNumberOnCashierField){
            if ((getCustomerNIP(extInfo, 17 , true)) != null) {
                formatowaniePlatnika = getCustomerNIP(extInfo, 24 , true);
            } else {
                formatowaniePlatnika = TTools.strMax(convertPl(formatCashierName(operator) ),24);
            }
        } else {
            formatowaniePlatnika = TTools.strMax(convertPl(formatCashierName(operator)),24);
        }

            // The closing-frame arguments include:- the cancel flag (0 here) and R;- the ECR
            // number cut to 8 characters, the payer or cashier field, and T;- the total rs, the
            // absolute discount value and sumaPlatnosci;- each package sum followed by '/', or
            // "0.00/" when that list is empty.
            String cmd = String.format(
                    "",
                    (anulowanie ? 1 : 0),
                    R,
                    1,
                    0,
                    TTools.strMax(ecrNumber, 8),
                    formatowaniePlatnika,
                    T,
                    "",
                    (packagesSold.count() > 0) ? "\r\r" : "\r\r",
                    (packagesReturned.count() > 0) ? "\r\r" : "\r\r",
                    Y,
                    rs.toStringFormatted("0.00"),
                    "0.00",
                    discount.getValue().abs().toStringFormatted("0.00"),
                    sumaPlatnosci.toStringFormatted("0.00"),
                    "0.00",
                    (packagesSold.count() > 0) ? packagesSold.sum().toStringFormatted("0.00") + "/" : "0.00/",
                    (packagesReturned.count() > 0) ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "0.00/");
            
        // Order matters: payments go first, then the closing frame. Packages and extra lines
        // follow only for a non-zero total, and resetReceipt runs last. On any printer exception,
        // one fixed frame is sent with sendOnly and the exception is rethrown, leaving
        // openedReceiptId set and the receipt state not reset.
        try { 

            sendPayments(F,P,D,gotowka); 

            sendEndTransaction(cmd); 
            
            if (!rs.isZero()) { 
                sendPackages();
                sendAdditionalLines(extInfo); 
             } 
            resetReceipt(); 
        } catch (EFiscalPrinterException Ex) { 
            sendOnly( calculateChecksum("") ); 
            throw Ex; 
        } 
        // Reached only when every step above succeeded.
        debugIt("", "### Zakonczono poprawnie", 0); 
        openedReceiptId = null; 
    } 

    /**
     * Prints one line per sold package, then one per returned package, numbered from 1 within each
     * list. The amount is formatted without decimals and the price with two. Each frame has its
     * own try, so a failed line is logged as a warning and the rest still go out.
     */
    protected void sendPackages() { 
        String cmd = ""; 
        int i; 

        for (i=0;i<packagesSold.count();i++) { 
            try { 
               
                cmd = String.format(
                        "",
                        i + 1,
                        packagesSold.get(i).getAmount().toStringFormatted("0"),
                        packagesSold.get(i).getPrice().toStringFormatted("0.00"));
                sendOnly( calculateChecksum(cmd) );
            } catch (EFiscalPrinterException Ex) { 
                locEventJournal.logEvent(Level.WARNING,Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),(Throwable) Ex); 
            } 
        } 

        for (i=0;i<packagesReturned.count();i++) { 
            try { 
                
               cmd = String.format(
                       "",
                       i + 1,
                       packagesReturned.get(i).getAmount().toStringFormatted("0"),
                       packagesReturned.get(i).getPrice().toStringFormatted("0.00"));
                sendOnly( calculateChecksum(cmd) ); 
            } catch (EFiscalPrinterException Ex) { 
                locEventJournal.logEvent(Level.WARNING,Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),(Throwable) Ex); 
            } 
        } 
    } 
	
    /**
     * Sends the lines printed under a closed receipt in a fixed order: a fixed frame, the
     * supported extInfo lines, the total-discount pair, up to three configured footer lines in one
     * frame, and a final fixed frame. Each step has its own try, so a failure is logged and the
     * later steps still run.
     */
    @Override 
    protected void sendAdditionalLines(IFiscalPrinter.IFPTransactionExtInfo[] ext) { 
        int typ;
        String tekst=""; 
        String cmd; 
        int i; 
        IFiscalPrinter.IFPTransactionExtInfo set; 

        try { 
            cmd = calculateChecksum("");
            sendOnly( cmd );
        } catch (EFiscalPrinterException Ex) { 
            locEventJournal.logEvent(Level.WARNING,"Błąd podczas drukowania linii platnosci",(Throwable) Ex); 
        } 

        for (i=0;i<ext.length;i++) { 
            set = ext[i]; 

            tekst = set.getInfo(); 
            // typ stays -1 for any extInfo type outside the four mapped ones (codes 1, 2, 28 and
            // 20), and such entries are skipped.
            typ = -1; 
            switch (set.getType()) { 
                case LS_POINTS: 
                    typ = 1;
                    break;                          
                case LS_POINTS_TOTAL: 
                    typ = 2;
                    break;                          
                case NIP_NUMBER: 
                    typ = 28;
                    break;                          
                case CUSTOMER_CARD:                          
                    typ = 20;
                    break;       
            }                      

            // The info text is cut to 25 characters before formatting.
            if (typ>=0) {
                   try { 
                       cmd = String.format(
                                   "", typ,
                                   TTools.strMax(tekst, 25)); 
                       sendOnly( calculateChecksum(cmd) ); 
                   } catch (EFiscalPrinterException Ex) { 
                       locEventJournal.logEvent(Level.WARNING,"Błąd podczas drukowania dodatkowej linii info pod paragonem",(Throwable) Ex); 
                   } 
           } 
        }

        // The total-discount lines, codes 33 and 34, are printed only when discounts are not shown
        // on item lines and totalDiscount is non-zero. A discount already visible per line is
        // therefore not repeated.
        if(!cfgPrintLineDiscount && !totalDiscount.isZero()){
        try{
            cmd = String.format("", 33,
                    convertPl(""));
            sendOnly( calculateChecksum(cmd) );
              
            cmd = String.format("", 34,
                    totalDiscount.toStringFormatted("0.00") );
            sendOnly( calculateChecksum(cmd) );
        } catch (EFiscalPrinterException Ex) { 
            locEventJournal.logEvent(Level.WARNING,"Bład podczas drukowania dodatkowej linii info pod paragonem",(Throwable) Ex); 
        }
        }

        // Each of the first three cfgDodLinia entries must be non-null, and empty ones are
        // skipped. liczbaLini counts the lines actually appended, so no frame goes out when all
        // three are empty.
        try{
            tekst = "";
            int liczbaLini = 0;
            if (cfgDodLinia[0].length() != 0) {
                 tekst += parseFooterLine(cfgDodLinia[0]);
                 liczbaLini++;
            }
            if (cfgDodLinia[1].length() != 0) {
                tekst += parseFooterLine(cfgDodLinia[1]);
                liczbaLini++;
            }
             if (cfgDodLinia[2].length() != 0) {
                 tekst += parseFooterLine(cfgDodLinia[2]);
                 liczbaLini++;
             }
            if (liczbaLini > 0) {
            cmd = String.format("", liczbaLini, tekst);
            sendOnly(calculateChecksum(cmd));
            }
        } catch (EFiscalPrinterException Ex) { 
            locEventJournal.logEvent(Level.WARNING,"Błąd podczas drukowania dodatkowej linii info pod paragonem",(Throwable) Ex); 
        }

        // This fixed closing frame is sent even when earlier steps failed.
        try {
            tekst = String.format("");
            cmd = calculateChecksum(tekst);
            sendOnly( cmd );
        } catch (EFiscalPrinterException Ex) {
            locEventJournal.logEvent(Level.WARNING, "Błąd podczas drukowania dodatkowej linii info pod paragonem", (Throwable) Ex);
        }
    } 
    
    /**
     * A line containing any digit is first cut to 41 characters and padded to 41. Every result is
     * then padded to 42 with spaces and ended with a carriage return, so each footer line in the
     * joined text has the same width. Example: "Thanks" becomes "Thanks" plus 36 spaces and "\r".
     */
    private String parseFooterLine(String line) {
        String result = line;

        if (TTools.containsAnyChar(line, TTools.DIGITS)) {
           result = "" + TTools.strPadRight(TTools.strMax(result, 41), 41, ' ');
        	}
         return TTools.strPadRight(result, 42, ' ') + "\r";
    }
    /**
     * Tells callers that printAddItemDiscount may be used with this printer.
     */
    @Override
    public boolean isAdditionalDiscountAllowed() {
        return true;
    }

    /**
     * Applies per-VAT-rate discounts after the items. The printer's totalizers are read first, and
     * each non-zero discount is subtracted from its rate's totalizer in TMP. In SEPARATE mode each
     * discount is sent as it comes; otherwise discounts are merged per VAT index and sent after
     * the loop. total and totalDiscount change as each discount is read, so a throw part way
     * through leaves earlier changes in place.
     */
    @Override 
    public void printAddItemDiscount( IFPTransactionId id, IFPItemDiscount[] discounts, boolean overwrite, boolean discountInPrice ) 
    		throws EFiscalPrinterException { 

        TFiscalPrinterThermal102.TStatusThermal TMP = readStatusReceiptTotalizers(); 
        int kod;
        HashMap<Integer, TFPItemDiscount> mapa;
        mapa = new HashMap<Integer, TFPItemDiscount>();
        for (IFPItemDiscount it: discounts) {
            if (!it.getValue().isZero()) {
                // kod is the printer's index for the discount's VAT rate, taken from the status
                // just read. It serves both as the frame's rate field and as the merge key.
                kod = TMP.getVatIndex( it.getVatRate() );

                if (cfgPrintLineDiscountMode.equals("SEPARATE")) {
                    INumber V = TMP.getTotalizer( it.getVatRate() );
                    // The totalizer must stay strictly positive after the discount. Example: a
                    // totalizer of 50.00 with a discount of 20.00 leaves 30.00 and continues; a
                    // discount of 50.00 leaves 0.00 and throws.
                    if ( V.subtract(it.getValue()).isPositive() ) {
                        TMP.setTotalizer(it.getVatRate(), 
                                V.subtract(it.getValue()) );
                    } else {
                        throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
                    }
                    
                    // Type 3 is sent for a positive discount and type 4 for a negative one, with
                    // the amount always absolute.
                    int Typ = 3;
                    if (it.getValue().isNegative()) { 
                        Typ++; 
                    } 

                    // V is the totalizer value before this discount. The description is the joined
                    // description and name, cut to 20 characters.
                    String cmd = String.format(
                            "",
                            kod, 
                            Typ, 
                            V.toStringFormatted("0.00"), 
                            it.getValue().abs().toStringFormatted("0.00"),
                            convertPl(TTools.strMax(
                                TTools.strJoinWords( it.getDescription(), it.getName()), 
                           20) )
                            );
                    sendAndCheckWithoutSleep(calculateChecksum(cmd));
                } else {
                    // Discounts with the same VAT index are summed into one entry, which keeps the
                    // latest item's VAT rate. Example: 2.00 and 3.00 at one index become a single
                    // 5.00 entry.
                    TFPItemDiscount obj = mapa.get(kod);
                    if (obj != null) {
                        INumber rab = obj.getValue().add(it.getValue());
                        obj = new TFPItemDiscount( 
                                "", "", rab, it.getVatRate() );
                    } else {
                        obj = new TFPItemDiscount( "", "", it.getValue(), it.getVatRate() );
                    }
                    mapa.put(kod, obj);
                }
                total = total.subtract(it.getValue());
                totalDiscount = totalDiscount.add(it.getValue());
            }
        } 
        
        // Merged entries go out in HashMap key order, which is not tied to the order of the
        // discounts. The totalizer check and type rule are the same as in SEPARATE mode.
        if (!cfgPrintLineDiscountMode.equals("SEPARATE")) {
            for (Integer intKod : mapa.keySet()) { 
                INumber V = TMP.getTotalizer(mapa.get(intKod).getVatRate()); 
                if (V.subtract( mapa.get(intKod).getValue() ).isPositive()) {
                    TMP.setTotalizer(mapa.get(intKod).getVatRate(),
                              V.subtract( mapa.get(intKod).getValue() ) );
                } else {
                    throw new EFiscalPrinterException( Messages.getInstance().getString("TFiscalPrinterThermal102.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
                }

                int typ = 3;

                if (mapa.get(intKod).getValue().isNegative()) { 
                    typ++; 
                }

                // The rate label, such as "23%" for a rate value of 23, is sent only when more
                // than one VAT index received a discount.
                String vat = "";
                if (mapa.size()>1) { 
                    vat = vat+mapa.get(intKod).getVatRate().getValue().toStringFormatted("0")+"%"; 
                } 

                String cmd = String.format("", intKod, typ, V.toStringFormatted("0.00"), 
                           mapa.get(intKod).getValue().abs().toStringFormatted("0.00"),
                           convertPl(vat)                                     
                           );
                sendAndCheckWithoutSleep( calculateChecksum(cmd) ); 
            } 
        }
    }

    /**
     * Opens a VAT invoice on the printer. When isInTransaction() is true, a fixed frame is sent
     * first. The operator and ecrNumber are then stored for later frames. After a checked send, a
     * new TTransactionId with this system number and 0 becomes openedReceiptId and is returned.
     */
    @Override
    public IFPTransactionId vatInvoiceBegin( IFPOperator operator, String ecrNumber, 
                           String systemNo, IShopInfo shopInfo, String invoiceNumber, String invoiceCode, 
                           IDateTime dateTime, String payerName, String payerAddress, String payerCity,
                           String nip, String buyerName, String buyerNIP )  throws EFiscalPrinterException {

        String T,N;

        if ( isInTransaction() ) { 
            sendOnly( calculateChecksum("") ); 
        } 
        
        this.operator = operator; 

        this.ecrNumber = ecrNumber; 
        T="";
        // The payer block is the name, street and city, wrapped to 40 columns by
        // formatVatCustomerName.
        N=formatVatCustomerName(payerName, payerAddress, payerCity, 40);
        
        // The arguments include:- the signature flag, sent as 0 when cfgIsVatInvoiceSignature is
        // set and 1 otherwise;- the invoice number cut to 15 and the NIP cut to 20;- the date as
        // dd-MM-yyyy;- the buyer and cashier names cut to 26, and the system number cut to 30.
        T = String.format(
                "",
                1,
                0,
                0,
                0,
                0,
                0,
                0,
                (cfgIsVatInvoiceSignature ? 0 : 1),
                TTools.strMax(invoiceNumber, 15),
                N,
                TTools.strMax(nip, 20),
                dateTime.toStringFormatted("dd-MM-yyyy"),
                convertPl(invoiceCode),
                convertPl(TTools.strMax(buyerName, 26)),
                convertPl(TTools.strMax(formatCashierName(operator), 26)),
                TTools.strMax(systemNo, 30));
        
        sendAndCheck( calculateChecksum(T) );
        

        openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(systemNo, 0); 

        return openedReceiptId; 
    } 

    /**
     * Adds one invoice item. The discounted value is computed with DISCOUNT_IN_PRICE and added to
     * the id's totalFV. The item is then printed through printRecItem with a unit price of value /
     * quantity to two decimals and no discount. Example: quantity 3 with value 25.00 adds 25.00 to
     * totalFV and prints at 8.33.
     */
    @Override
    public void vatInvoicePrintItem( IFPTransactionId id, String name, String code, IFPVatRate rate, 
	    INumber quantity, INumber price, IFPDiscount discount, String[] docsNo, String carPlateNo )  
	    throws EFiscalPrinterException{

        INumber RoundedPrice; 
        INumber wartoscPozycji; 

        wartoscPozycji = calculateItemValue(quantity,price,discount,FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);  
        RoundedPrice = wartoscPozycji.divideStd(quantity,2); 


        // id must be a TTransactionId. Its totalFV sums the calculateItemValue results, not
        // printed price × quantity.
        TFiscalPrinterThermal102.TTransactionId th = (TFiscalPrinterThermal102.TTransactionId)id;
        th.totalFV = th.totalFV.add(wartoscPozycji); 

        printRecItem( id,name,code,rate,quantity,RoundedPrice,new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE),TNumbersFactory.ZERO.asBigDecimal()),null,null, false);
    } 


    /**
     * Closes the VAT invoice with one frame, waits through sendAndCheckInvoiceEnd, then resets
     * state. The total parameter is only logged; the frame carries this.total, the driver's own
     * sum.
     */
    @Override
    public void vatInvoiceEnd( IFPTransactionId id, INumber total, IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] extInfo) 
	                                            throws EFiscalPrinterException {
        String T = "";
        INumber sumaPlatnosci = TNumbersFactory.createNumber(0);

        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_TOTAL_przyslany_z_paragonu_")+total, 0); 
        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.###_TOTAL_obliczony_przez_sterownik_")+this.total, 0); 

        // Payments are summed by the same rules as in endFiscalReceipt: only the first
        // default-currency payment counts, cards and coupons go through their descriptions, and
        // foreign currency goes through getTotal().
        for (IFiscalPrinter.IFPPayment payment : payments) {
            if (payment.isDefaultCurrency()) {
                if (!payment.getCash().isZero()) {
                    sumaPlatnosci = sumaPlatnosci.add(payment.getCash());
                }
                if (!payment.getCard().isZero()) {
                    for (IFiscalPrinter.IFPExtPaymentDescription desc : payment.getCardDescription()) {
                        sumaPlatnosci = sumaPlatnosci.add(desc.getValue());
                    }
                }

                if (!payment.getCheck().isZero()) {
                    sumaPlatnosci = sumaPlatnosci.add(payment.getCheck());
                }
                if (!payment.getCoupon().isZero()) {
                    for (IFiscalPrinter.IFPExtPaymentDescription desc : payment.getCouponDescription()) {
                        sumaPlatnosci = sumaPlatnosci.add(desc.getValue());
                    }
                }

                if (!payment.getMoneyTransfer().isZero()) {
                    sumaPlatnosci = sumaPlatnosci.add(payment.getMoneyTransfer());
                }
                if (!payment.getResidual().isZero()) {
                    sumaPlatnosci = sumaPlatnosci.add(payment.getResidual());
                }
                if (!payment.getCredit().isZero()) {
                    sumaPlatnosci = sumaPlatnosci.add(payment.getCredit());
                }
                break;
            }
        }
        for (IFiscalPrinter.IFPPayment payment : payments) {
            if (!payment.isDefaultCurrency()) {
                if (!payment.getTotalInCurrency().isZero()) {
                    sumaPlatnosci = sumaPlatnosci.add(payment.getTotal());
                }
            }
        }

        // goraLini counts the non-empty footer lines among the first three cfgDodLinia entries.
        // Each one is converted, cut to 40 characters and ended with a carriage return.
        int goraLini = 0;
        T = "";
         if (cfgDodLinia[0].length() != 0) {
               goraLini++;
               T += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
         }
         if (cfgDodLinia[1].length() != 0) {
             goraLini++;
             T += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
         }
         if (cfgDodLinia[2].length() != 0) {
             goraLini++;
             T += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
         }

        // The arguments include goraLini and the footer text, then sumaPlatnosci and this.total.
        // The ECR number and the operator name pass through strMinMax, with bounds 1..1 and 2..2
        // respectively and '0' as filler.
        T = String.format("",
                1,
                0,
                goraLini,
                2,
                TTools.strMinMax(ecrNumber, 1, 1, '0'),
                TTools.strMinMax(convertPl(operator.getName()), 2, 2, '0'),
                T,
                sumaPlatnosci.toStringFormatted("0.00"),
                this.total.toStringFormatted("0.00"));

        // Uses sendAndCheckInvoiceEnd instead of sendAndCheck, for its 30-second wait and its
        // retry on errors 2 and 4.
        sendAndCheckInvoiceEnd(calculateChecksum(T));
        resetReceipt();
        openedReceiptId = null;
    } 


    @Override
    public boolean isVatInvoiceSupported()  {
        return true;
    }

    /**
     * Sends the invoice closing frame and waits for the printer's status byte, making at most two
     * attempts. Each attempt waits through checkDLE, then polls with ENQ until a byte arrives. A
     * status byte with bit 0x04 set ends in success. Otherwise the printer's error number decides:
     * 2 or 4 allow another attempt, and any other value throws.
     */
    public void sendAndCheckInvoiceEnd(String cmd) throws EFiscalPrinterException {
        // sr keeps the last non-XON byte read, lastError the last readErrorNo result, and tMsg the
        // time of the last busy message.
        int sr = 0;
        int lastError = 0;
        long tMsg = System.currentTimeMillis();

        for (int i = 0; i < 2; i++) {
            sendOnly(cmd);
            // A short pause comes between sending the frame and the long checkDLE wait.
            TTools.sleep(100);

            // checkDLE runs under the 30-second timeout; the port is then set back to 5000 ms for
            // ENQ polling.
            port.setTimeout((int) TIMEOUT_MS_WAIT_FOR_INVOICE);

            checkDLE();
            port.setTimeout(5000);
            try {
                // ENQ is repeated until the printer answers; XON bytes (0x11) are skipped
                while (true) {
                    debugIt("", "", 0);
                    port.put((byte) 0x05, true);
                    do {
                        sr = port.get();
                    } while (sr == 0x11);
                    // The polling loop has no attempt limit. It ends when bytesReceived() is
                    // non-zero, or when a serial exception is raised, which becomes an IO_ERROR.
                    if (port.bytesReceived() != 0) {
                        break;
                    }
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.(drukarka_nie_odpowiada)"), 0);
                    // The busy message appears only when checkDLE returns false and 30 seconds
                    // have passed since tMsg. tMsg is then reset, so the message repeats at most
                    // every 30 seconds.
                    if (!checkDLE() && System.currentTimeMillis() > tMsg + TIMEOUT_MS_WAIT_FOR_INVOICE) {
                        debugIt("", Messages.getInstance().getString("TFiscalPrinterEpson810.(okienko_DRUKARKA_ZAJETA)"), 0);
                        errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterEpson810.Drukarka_jest_zajeta._Poczekaj_chwile_i_nacisnij_OK"));
                        tMsg = System.currentTimeMillis();
                    }
                }

            } catch (ESerialPortException ex) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Drukarka_nie_odpowiada"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
            }
            // Bit 0x04 is the success flag. Example: sr 5 (binary 101) has it set and returns; sr
            // 1 does not, and leads on to readErrorNo.
            boolean CMD = (sr & 0x04) != 0;
            debugIt("", String.format("%s (CMD=%b)", Integer.toString(sr, 2), CMD), 0);

            if (CMD) {
                return;
            }

            lastError = readErrorNo(); 

            // errors 2 and 4 allow one more attempt
            if (lastError != 2 && lastError != 4) {
                // An error reply whose error number is 0 gets its own message. Both cases are
                // thrown as TRANSACTION_ERROR carrying that number.
                if (lastError == 0) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Drukarka_zglasza_blad,_lecz_kod_bledu_to_0"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, lastError));
                } else {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, lastError));
                }
            }
        }

        // Reached after both attempts ended with error 2 or 4; the last error number is reported.
        if (lastError != 0) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, lastError));
        } else {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
    }

    /**
     * Builds the payer block for vatInvoiceBegin. The address (street and city joined by ", ") and
     * the name are each wrapped to width, and at most three lines are kept. Two address lines
     * leave room for one name line; otherwise the name may take two. Example at width 40: a
     * 55-character address wraps to two lines, so a long name keeps only its first line. If
     * wrapping throws, the error is logged and the values assigned so far are used.
     */
    private String formatVatCustomerName( String name, String street, String city, int width) {    
        String adresOdbiorcy = "!";
        String daneOdbiorcy = "!";

        try {
            adresOdbiorcy = street + ", " + city;
            String[] wymiarAdresOdbiorcy = TTools.wrapWordsToStrings(adresOdbiorcy, width);

             switch (wymiarAdresOdbiorcy.length) {
                case 0:
                    adresOdbiorcy = "";
                    break;
                case 1:
                    adresOdbiorcy = wymiarAdresOdbiorcy[0];
                    break;
                default:
                    adresOdbiorcy = wymiarAdresOdbiorcy[0] + "\r" + wymiarAdresOdbiorcy[1];
                    break;
            }           
             
            daneOdbiorcy = name;
            String[] wymiarOdbiorcy = TTools.wrapWordsToStrings(daneOdbiorcy, width);

            if (wymiarAdresOdbiorcy.length > 1) {
                daneOdbiorcy = wymiarOdbiorcy[0];
            } else {
                switch (wymiarOdbiorcy.length) {
                    case 0:
                        daneOdbiorcy = "";
                        break;
                    case 1:
                        daneOdbiorcy = wymiarOdbiorcy[0];
                        break;
                    default:
                        daneOdbiorcy = wymiarOdbiorcy[0] + "\r" + wymiarOdbiorcy[1];
                        break;
                }
            }

        } catch (Throwable ex) {
            locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterEpson810.Blad_podczas_formatowania_danych_odbiorcy_") + name + ", " + street + ", " + city + "\"", ex);
        }

        // The name part comes first, then the address, joined by a carriage return and passed
        // through convertPl.
        adresOdbiorcy = convertPl(daneOdbiorcy + "\r" + adresOdbiorcy);

        // the printer expects at least three lines
        int n = TTools.countWords(adresOdbiorcy, "\r");
        for (int i = n; i < 3; ++i) {
            adresOdbiorcy += "\r";
        }

        return adresOdbiorcy;
    }

    /**
     * Delegates to the five-argument cashOut with the default payment's value. The
     * authorization-code argument is passed as customer, and the second password-or-empty argument
     * as invoiceNumberOrEmptyLine.
     */
    @Override
    public void cashOut(IFiscalPrinter.IFPOperator operator, String accessPasswordOrEmptyString, String accessPasswordOrAuthorizationCode, String accessPasswordOrEmptyString2, IFPCurrencyPayment[] payments)
            throws EFiscalPrinterException {        
            cashOut(operator, accessPasswordOrEmptyString, getDefaultPayment(payments).getValue(),accessPasswordOrAuthorizationCode, accessPasswordOrEmptyString2);       
    }     

	/**
	 * Sends one cash-out frame: the value with two decimals followed by '/'. An ECR and cashier
	 * segment is added only when both logon values are set and cfgPrintCashierLogins is false.
	 * That segment uses the ECR number cut to 8 characters and the cashier name cut to 17.
	 */
	@Override
	public void cashOut(
			IFPOperator operator, 
			String accessPassword,
			INumber value,
			String customer, 
			String invoiceNumberOrEmptyLine)
			throws EFiscalPrinterException {
		String cmd = "";
		String T = "";

		T += value.toStringFormatted("0.00") + "/";

		String ecr = "";
		if ((ecrNumberLogOn != null) && (operatorLogOn != null)) {
			ecr = String.format(
					"",
					TTools.strMax(ecrNumberLogOn, 8),
					TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17) );
		}

		T += (cfgPrintCashierLogins? "" : ecr);

		cmd = calculateChecksum(T);
		sendAndCheck(cmd);
	}


	/**
	 * Prints the header lines shared by the card slips, each a numbered line under posnetCMD:- 0:
	 * POS number and cashier cut to 7;- 1: POS transaction number; 2: transaction number;- 4: the
	 * two card-acceptor identifiers; 8: card name;- 9: card number with input mode and expiry;-
	 * then the amount, and optional cashback, reference and approval lines.
	 */
	@Override
	protected void printEFTHeader(
			int posnetCMD, 
			ICardPaymentPrinter.IEFTPrintableData data)
			throws EFiscalPrinterException {

		String POSNumber = Integer.valueOf(data.getPOSNumber()).toString();
		String POSCashierName = TTools.strMax(convertPl(data.getPOSCashierName()),7);
		printExLine(posnetCMD, 0, new String[]{POSNumber,POSCashierName});

		String POSTransactionNumber = Integer.valueOf(data.getPOSTransactionNumber()).toString();

		printExLine(posnetCMD, 1, POSTransactionNumber);

		String TransactionNumber = Integer.valueOf(data.getTransactionNumber()).toString();

		printExLine(posnetCMD, 2, TransactionNumber);

		printExLine(posnetCMD, 4, new String[]{data.getCardAcceptorTerminalIdentification(), data.getCardAcceptorIdentificationCodeMID()});
		printExLine(posnetCMD, 8,             data.getCardName());

		// The expiry year is reduced to two digits, and the month is shifted by one because
		// Calendar.MONTH counts from 0. When the formatted year equals "00", both parts are masked
		// as "**".
		String expirationYear = String.format("", data.getDateExpiration().get(Calendar.YEAR) % 100);
		String expirationMonth = String.format("", data.getDateExpiration().get(Calendar.MONTH) + 1);

		if(expirationYear.equals("00")) {
			expirationMonth = "**";
			expirationYear = "**";
		}


		// The input-mode indicator is appended in parentheses after the receipt form of the card
		// number.
		String PrimaryAccountNumber_Receipt = data.getPrimaryAccountNumber_Receipt() + "(" + data.getCardDataInputModeIndicator() + ")";

		printExLine(posnetCMD, 9, new String[]{PrimaryAccountNumber_Receipt ,expirationMonth , expirationYear});


		// getAmountTransaction is divided by 100 to two decimals, so 1234 prints as 12.34.
		INumber AmountTransaction = TNumbersFactory.createNumber(data.getAmountTransaction())
		.divideStd(TNumbersFactory.createNumber(100),2);

		printExLine(posnetCMD, data.getTransactionType().equals("") ? 11 : 10, AmountTransaction.toStringFormatted("0.00"));

		// The cashback, reference-code and approval-code lines are each printed only when present.
		// That means non-zero for cashback, non-null and non-empty for the reference code, and
		// non-empty for the approval code.
		if(!data.getCashbackAmountAuthorized().isZero()) {
			printExLine(posnetCMD, 12, data.getCashbackAmountAuthorized().toStringFormatted("0.00"));
		}

		if(data.getReferenceCode() != null && data.getReferenceCode().length() > 0){
			printExLine(posnetCMD, 14, "" + data.getReferenceCode());
		}

		if(data.getApprovalCode().length() > 0){
			printExLine(posnetCMD, 17, data.getApprovalCode());
		}
	}

    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean isACopy) throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && (!data.getDCC_CurrencyAmount().isZero()) && (data.getDCC_ConversionRate() != null) && (!data.getDCC_ConversionRate().isZero())) {
            printRTASDCC(data, isACopy);
            return;
        } 
        
        final int posnetCMD = 22;
       
        try { 

            if (data.getTransactionType().compareTo("")==0) {
                printExStart(posnetCMD,3);
            } else {
                printExStart(posnetCMD,0);
            }
            
            printEFTHeader(posnetCMD, data);


        if (data.getTransactionType().compareTo("")==0) {
            printExLine(posnetCMD,22,new String[0]);
            } else {
            printExLine(posnetCMD,21, new String[0]);
        }

        printExLine(posnetCMD,25,new String[0]);
        printExLine(posnetCMD,26,new String[0]);

        if(isACopy)
        printExLine(posnetCMD,30,new String[0]);                                    
        else
        printExLine(posnetCMD,29,new String[0]);    

        printExStop(posnetCMD);
        return;
    } catch (EFiscalPrinterException Ex) { 
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),(Throwable) Ex); 
    } 
}        

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean isACopy)
            throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && (!data.getDCC_CurrencyAmount().isZero()) && (data.getDCC_ConversionRate() != null) && (!data.getDCC_ConversionRate().isZero())) {
            printRTAPDCC(data, isACopy);
            return;
        } 
        
        final int posnetCMD = 22;
       
    try{
        if (data.getTransactionType().compareTo("")==0) {
            printExStart(posnetCMD,3);
        } else {
            printExStart(posnetCMD,0);
        }
        printEFTHeader(posnetCMD, data);
        
        if (data.getTransactionType().compareTo("")==0) {
            printExLine(posnetCMD,22,new String[0]);
        } else {
            printExLine(posnetCMD,21,new String[0]);
        }

        printExLine(posnetCMD,24,new String[0]);

        if(isACopy)
        printExLine(posnetCMD,30,new String[0]);                                    
        else
        printExLine(posnetCMD,29,new String[0]);    

        printExStop(posnetCMD);
        return;
    } catch (EFiscalPrinterException Ex) { 
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),(Throwable) Ex); 
        }    
    }

    /**
     * Same sequence again, except that DCC slips go to printRTANDCC and nothing is printed between
     * the type line and the copy/original line.
     */
    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean isACopy)
            throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && (!data.getDCC_CurrencyAmount().isZero()) && (data.getDCC_ConversionRate() != null) && (!data.getDCC_ConversionRate().isZero())) {
            printRTANDCC(data, isACopy);
            return;
        } 
        
    final int posnetCMD = 22;
       
    try{
        if (data.getTransactionType().compareTo("")==0) {
            printExStart(posnetCMD,3);
        } else {
            printExStart(posnetCMD,0);
        }
        printEFTHeader(posnetCMD, data);
            
            if(data.getTransactionType().compareTo("")==0){
                printExLine(posnetCMD,22,new String[0]);
            }else {
                printExLine(posnetCMD,21,new String[0]);
            }                

        if(isACopy)
        printExLine(posnetCMD,30,new String[0]);                                    
        else
        printExLine(posnetCMD,29,new String[0]);    

        printExStop(posnetCMD);
        return;
    } catch (EFiscalPrinterException Ex) { 
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),(Throwable) Ex); 
        }    
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean isACopy)
            throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && (!data.getDCC_CurrencyAmount().isZero()) && (data.getDCC_ConversionRate() != null) && (!data.getDCC_ConversionRate().isZero())) {
            printRTADDCC(data, isACopy);
            return;
        } 
        
    final int posnetCMD = 22;
       
      try{   
            printExStart(posnetCMD,4);
            printEFTHeader(posnetCMD, data);
            printExLine(posnetCMD,23,new String[0]);

            if(isACopy)
            printExLine(posnetCMD,30,new String[0]);                                    
            else
            printExLine(posnetCMD,29,new String[0]);    

            printExStop(posnetCMD);
            return;
        } catch (EFiscalPrinterException Ex) { 
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),(Throwable) Ex); 
        }
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean isACopy)
            throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && (!data.getDCC_CurrencyAmount().isZero()) && (data.getDCC_ConversionRate() != null) && (!data.getDCC_ConversionRate().isZero())) {
            printRTADDCC(data, isACopy);
            return;
        } 
        
        int posnetCMD = 22;

        try {
            printExStart(posnetCMD,4); 

        String POSNumber = Integer.valueOf(data.getPOSNumber()).toString();
        String POSCashierName = TTools.strMax(convertPl(data.getPOSCashierName()),7);
        printExLine(posnetCMD, 0, new String[]{POSNumber,POSCashierName});

        String SaleNumber = Integer.valueOf(data.getPOSTransactionNumber()).toString();
        printExLine(posnetCMD, 5, SaleNumber);

            printExLine(posnetCMD,23,new String[0]);

            if(isACopy)
            printExLine(posnetCMD,30,new String[0]);                                    
            else
            printExLine(posnetCMD,29,new String[0]);    

            printExStop(posnetCMD);
            return;
       } catch (EFiscalPrinterException Ex) { 
        throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterEmarPrinto57T.Blad_podczas_wydruku_potwierdzenia"),(Throwable) Ex); 
        }
    }

    /**
     * Prints exactly what printRTD prints.
     */
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean isACopy)
            throws ECardPaymentPrinterException {
        printRTD(data,isACopy);
    }


    /**
     * Refreshes the status field with readStatus, then copies the parts chosen by the zones bit
     * mask:- 1: receipt and invoice counts;- 2: cash;- 4: sale totalizers; 0x10: invoice
     * totalizers;- 8: RAM resets, serial number, version and work mode.Zones may be combined; for
     * example, 5 gives counts and totalizers.
     */
    @Override
    public IFPStatus getPrinterStatus(int zones) throws EFiscalPrinterException { 

        // The local status is the TFPStatus that gets returned; this.status is the parsed printer
        // state, always written with this in this method.
        AFiscalPrinter.TFPStatus status = null; 
        int ptuCount = 0; 
        int idx = 0; 
        INumber B = TNumbersFactory.createNumber(0); 
        INumber T = TNumbersFactory.createNumber(0); 
        INumber tmp; 

        readStatus(); 

        INumber[] TS = this.status.ptu;

        // Entries equal to 101 are left out of the count here and out of both totalizer loops.
        for (INumber this_ptu : TS) {
            if (this_ptu.compareTo(TNumbersFactory.createNumber(101)) != 0) {
                ptuCount++;
            }
        }

        status = new AFiscalPrinter.TFPStatus(ptuCount,"Posnet Thermal 1.02"); 

        if ((zones & 1) > 0) { 
            status.receiptCount = this.status.parNum; 
            status.isReceiptCount = true; 
            status.invoiceCount = this.status.fvNum; 
            status.isInvoiceCount = true; 
        } 

        if ((zones & 2) > 0) { 
            status.cash = TNumbersFactory.createNumber(this.status.totalCash); 
            status.isCash = true; 
        } 

        if ((zones & 4) > 0) { 
            for (int i = 0;i < this.status.ptu.length;i++) { 
                if (this.status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) != 0) {
                    boolean isT = false;
                    // A rate equal to 100 is reported as rate 0 with isT set.
                    if (this.status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        tmp = TNumbersFactory.createNumber(0);
                        isT = true;
                    } else {
                        tmp = TNumbersFactory.createNumber(this.status.ptu[i]);
                    }
                    // The net value is gross / (1 + rate/100), to two decimals. Example: rate 23
                    // and gross 123.00 give divisor 1.23 and net 100.00.
                    B = tmp.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                    T = this.status.brutto[i].divideStd(B,2);
                    // The letter comes from the slot index i, while idx counts only the slots
                    // kept. So if slot 2 holds 101, the letters A, B and D sit at idx 0, 1 and 2.
                    status.setTotalizer(idx++, tmp,isT, (char)('A'+i), T, this.status.brutto[i]); 
                }
            } 
            status.isTotalizers = true; 

        } 

        // Invoice totalizers use the same rule with bruttoFV. idx restarts at 0 because zone 4 may
        // already have advanced it.
        if ((zones & 0x10) > 0) { 
            idx = 0; 
            for (int i = 0;i<this.status.ptu.length;i++) { 
                if (this.status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) != 0) {
                    boolean isT = false;
                    if (this.status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        tmp = TNumbersFactory.createNumber(0);
                        isT = true;
                    } else {
                        tmp = TNumbersFactory.createNumber(this.status.ptu[i]);
                    }
                    B = tmp.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                    T = this.status.bruttoFV[i].divideStd(B,2);
                    status.setTotalizerFV(idx++, tmp,isT, (char)('A'+i), T, this.status.bruttoFV[i]); 
                }
            } 
            status.isTotalizersFV = true; 
        } 

        if ((zones & 8) > 0) { 
            status.ramClearCount = this.status.ramResetCounter; 
            status.uniqueNumber = this.status.serialNo; 
            status.firmwareVersion = ""; 
            // Only fiscalMode 1 is reported as FISCAL; every other value becomes TRAINING.
            status.workMode = (this.status.fiscalMode == 1) 
                    ? FPWorkMode.FISCAL : FPWorkMode.TRAINING; 
            status.isRAMClearCount =true; 
            status.isUniqueNumber = true; 
            status.isVersionInfo = true; 
            status.isWorkMode = true; 
        } 

        return (IFPStatus)status; 
    } 


    /**
     * Asks the printer for its status and parses the reply into this.status. It then sends a
     * second request for the invoice count and invoice gross totals. Fields are split on ';' or
     * '/', and a NumberFormatException from any field is rethrown as EFiscalPrinterException.
     */
    @Override
    protected void readStatus() throws EFiscalPrinterException { 
        String cmd = ""; 
        String resp; 

        int ptuCount = -1; 

        try { 

            sendOnly(cmd); 
            cmd = receivePacket(); 

            // status is cleared only after a reply has been received, so a throwing receivePacket
            // leaves the previous values in place.
            status.clear(); 

            // The number of rates is derived from the '/'-separated field count. A count of 19
            // gives (19 − 3)/2 − 1 = 7. Only a result of exactly -1 is rejected.
            ptuCount = (TTools.countWords(cmd,"/")-3)/2 - 1; 

            if (ptuCount==-1) { 
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24_lub_25."));
            } 

            resp = cmd;
            // Field order: 0 error number, 1 fiscal mode, 2 work mode, 3 transaction flag, 4 RAM
            // reset counter, and 6 to 8 the last recording's year, month and day. Field 5 is not
            // read.
            cmd = TTools.selectWord(cmd, 0, ";/");

            status.lastErrorNo = Integer.valueOf(cmd.replace("", ""));

            cmd = TTools.selectWord(resp, 1, ";/");
            status.fiscalMode = Integer.valueOf(cmd);

            cmd = TTools.selectWord(resp, 2, ";/");
            status.workMode = Integer.valueOf(cmd);

            cmd = TTools.selectWord(resp, 3, ";/");
            status.transactionFlag = Integer.valueOf(cmd);

            cmd = TTools.selectWord(resp,4,";/");
            status.ramResetCounter = Integer.valueOf(cmd); 

            cmd = TTools.selectWord(resp, 6, ";/");
            status.lastRecordingPy = Integer.valueOf(cmd);

            cmd = TTools.selectWord(resp, 7, ";/");
            status.lastRecordingPm = Integer.valueOf(cmd);

            cmd = TTools.selectWord(resp, 8, ";/");
            status.lastRecordingPd = Integer.valueOf(cmd);

            int N=0;
            // Rates start at field 9, and N counts the rates that equal zero.
            for (int i=9;i<9+ptuCount;i++) {
                INumber numberTST =  TNumbersFactory.createNumber(TTools.selectWord(resp,i,";/"));
                status.ptu[i-9] = numberTST;
                if (status.ptu[i-9].compareTo(TNumbersFactory.ZERO) == 0) N++;
            }
            // When more than one rate is zero and the last one is zero, the last slot becomes 100.
            // getPrinterStatus reports that value as rate 0 with isT.
            if (N>1 && status.ptu[ptuCount-1].compareTo(TNumbersFactory.ZERO) == 0) status.ptu[ptuCount-1] = TNumbersFactory.createNumber(100);

                    // Slot 6 is set to 100 whatever the reply held there.
                    status.ptu[6] = TNumbersFactory.createNumber(100);

                    // The receipt number follows the rates; after it, ptuCount + 1 gross values
                    // fill brutto[0..ptuCount].
                    status.parNum = Integer.valueOf(TTools.selectWord(resp,9+ptuCount,";/"));

                    for (int i=9+ptuCount+1;i<9+ptuCount+1+ptuCount+1;i++) {
                        status.brutto[i-9-ptuCount-1] = TNumbersFactory.createNumber(TTools.selectWord(resp,i,";/"));
                    }

                    // N is reused as the total field count. The last two fields are the cash total
                    // and the serial number.
                    N = TTools.countWords(resp,";/");
                    status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(resp,N-2,";/"));
                    status.serialNo  = TTools.selectWord(resp,N-1,";/");

                    sendOnly( calculateChecksum("") );

                    // Second request: the first field, with its leading part removed by substring,
                    // gives fvNum, and fields 1 to 7 fill bruttoFV[0..6].
                    cmd = "";
                    sendOnly(cmd);
                    cmd = receivePacket();
                    resp = cmd;
                    cmd = TTools.selectWord(cmd, 0, ";/");
                    cmd = cmd.substring(cmd.indexOf("")+2,cmd.length());
                    status.fvNum = Integer.valueOf(cmd);

                    for (int i=1;i<=7;i++) {
                        status.bruttoFV[i-1] = TNumbersFactory.createNumber(TTools.selectWord(resp, i, ";/"));
                    }

                    sendOnly( calculateChecksum("") );       
                } catch (NumberFormatException Ex) { 
                    throw new EFiscalPrinterException(Ex.getMessage(),Ex); 
                } 
            } 

    /**
     * Prints a VAT invoice as a non-fiscal printout through printExStart, printExLine and
     * printExStop. The value of lineWidth, 42, is the first argument of every such call, while the
     * text itself is laid out in 38 columns. Any printer error is rethrown wrapped with a fixed
     * message, and printExStop is then not reached.
     */
    @Override 
    public void vatInvoice(IInvoiceData invoiceData, IFiscalPrinter.IFPPayment[] payments, boolean bufferedCopy) 
    		throws EFiscalPrinterException { 

        final int lineWidth = 42; 
        String line = new String(); 
        int count; 
        try 
        {            
            printExStart(lineWidth, 0); 

            printExLine(lineWidth,0,TTools.strCenter(convertPl("FAKTURA VAT"),38,' ')); 
            // A duplicate gets a second centred line with today's date, not the document date.
            if (invoiceData.isDuplicate()){
                printExLine(lineWidth,0,TTools.strCenter(convertPl("DUPLIKAT Z DNIA "+TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")),38,' '));
            }
            printExLine(lineWidth,0,""); 

            line = TTools.strMinMax(convertPl("Numer dokumentu: ")+invoiceData.getDocumentNumber(),38,38,' '); 
            printExLine(lineWidth,0,line); 

            // The issue-date and sale-date lines appear only when those dates are set.
            if (invoiceData.getDocumentDate() != null) { 
                line = TTools.strMinMax(convertPl("Data wystawienia: ") + invoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy"), 38, 38, ' '); 
                printExLine( lineWidth, 0, line); 
            } 
            if (invoiceData.getDocumentDateOfSale()!=null) { 
                line = TTools.strMinMax(convertPl("Data dokonania dostawy"),38,38,' '); 
                printExLine( lineWidth, 0, line); 
                line = TTools.strMinMax(convertPl("") + invoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"), 38, 38, ' '); 
                printExLine( lineWidth, 0, line); 
            } 

            line = TTools.strMinMax(convertPl("Numer kasy: ")+invoiceData.getPosName(),38,38,' '); 
            printExLine(lineWidth, 0, line); 
            
             // A space is added after each comma in the base receipt numbers, which are then
             // wrapped to 21 columns. The first piece follows the 17-character "Numer systemowy: "
             // label, and later pieces are indented by 17 spaces, giving 17 + 21 = 38 columns.
             if(invoiceData.getBaseReceiptDocumentNumber() != null && !invoiceData.getBaseReceiptDocumentNumber().isEmpty()){
                  
               String[] base=  TTools.wrapWordsToStrings(invoiceData.getBaseReceiptDocumentNumber().replace(",",", "), 21);
                
                for(int i = 0; i< base.length;i++){
                    if(i == 0){
                        line=TTools.strMinMax(convertPl("Numer systemowy: ")+base[i],38,38,' '); 
                        printExLine(lineWidth, 0, line);    
                    } else {
                        line=TTools.strMinMax(convertPl("                 ")+base[i],38,38,' ');
                        printExLine(lineWidth, 0, line);   
                    }
                }
               
            }
            printExLine(lineWidth,0,""); 
            
            // Buffered copies get a centred "KOPIA" line; all other invoices take the else branch.
            if (bufferedCopy) 
                printExLine(lineWidth,0,TTools.strCenter(convertPl("KOPIA"),38,' ')); 
            else 
                printExLine(lineWidth,0,TTools.strCenter(convertPl(""),38,' ')); 

            printExLine(lineWidth,0,""); 

            line = "--------------------------------------"; 
            printExLine(lineWidth,0,convertPl(line)); 
            line = TTools.strCenter(convertPl("Sprzedawca:"),38,' '); 
            printExLine(lineWidth,0,line); 
            // The seller name is wrapped to 38 columns and followed by street, city and NIP. Two
            // bank-account lines are added when an account is set.
            String[] sellerwords= TTools.wrapWordsToStrings(invoiceData.getShopInfo().getName(), 38);
            for (int i=0; i<sellerwords.length; i++) 
                printExLine(lineWidth,0,convertPl(sellerwords[i])); 
            printExLine(lineWidth,0,convertPl(invoiceData.getShopInfo().getStreet())); 
            printExLine(lineWidth,0,convertPl(invoiceData.getShopInfo().getMiastoPoczta()));
            printExLine(lineWidth,0,convertPl(""+invoiceData.getShopInfo().getNip())); 
            if(invoiceData.getShopInfo().getBankAccount() != null && invoiceData.getShopInfo().getBankAccount().length() > 0){ 
                printExLine(lineWidth,0,convertPl("Numer konta bankowego:")); 
                printExLine(lineWidth,0,convertPl(invoiceData.getShopInfo().getBankAccount())); 
            }
            // The taxpayer block is printed only when getTaxPayerInfo() is not null, and the same
            // test picks the buyer heading below.
            if(invoiceData.getTaxPayerInfo() != null ){
                line = "--------------------------------------"; 
                printExLine(lineWidth,0,convertPl(line));
                line = TTools.strCenter(convertPl(""),38,' '); 
                printExLine(lineWidth,0,line);
                String[] taxpayeraddres= TTools.wrapWordsToStrings(invoiceData.getTaxPayerInfo().getName(), 38);
                for (int i=0; i<taxpayeraddres.length; i++) 
                    printExLine(lineWidth,0,convertPl(taxpayeraddres[i])); 
                printExLine(lineWidth,0,convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getStreet(),38))); 
                printExLine(lineWidth,0,convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getMiastoPoczta(),38))); 
                printExLine(lineWidth,0,convertPl(""+invoiceData.getTaxPayerInfo().getNip())); 
            }
            
            line = "--------------------------------------"; 
            printExLine(lineWidth,0,convertPl(line)); 


            if(invoiceData.getTaxPayerInfo() != null)
                line = TTools.strCenter(convertPl("Odbiorca:"),38,' '); 
            else
                line = TTools.strCenter(convertPl(""),38,' ');        
           printExLine(lineWidth,0,line); 

            String[] buyerwords= TTools.wrapWordsToStrings(invoiceData.getCustomerInfo().getName(), 38);
            for (int i=0; i<buyerwords.length; i++) 
                printExLine(lineWidth,0,convertPl(buyerwords[i])); 
            printExLine(lineWidth,0,convertPl(invoiceData.getCustomerInfo().getStreet())); 
            printExLine(lineWidth,0,convertPl(invoiceData.getCustomerInfo().getMiastoPoczta()));

            // Each optional buyer line (driver, registration number, meter info, car type,
            // comment) is printed only when its value is non-null and non-empty.
            if(invoiceData.getCustomerInfo().getDriveName() != null && !invoiceData.getCustomerInfo().getDriveName().isEmpty())
            {
                line = "Kierowca: "+invoiceData.getCustomerInfo().getDriveName();    
                printExLine(lineWidth,0,convertPl(line));
            }
            if(invoiceData.getCustomerInfo().getRegistrationNumber() != null && !invoiceData.getCustomerInfo().getRegistrationNumber().isEmpty())
            {
                line = "Numer rejestracyjny: "+invoiceData.getCustomerInfo().getRegistrationNumber();
                printExLine(lineWidth,0,convertPl(line));
            }
            if(invoiceData.getCustomerInfo().getMeterInfo() != null && !invoiceData.getCustomerInfo().getMeterInfo().isEmpty() )
            {            

                line = "" + invoiceData.getCustomerInfo().getMeterInfo();
                printExLine(lineWidth,0,convertPl(line));

            }
            if(invoiceData.getCustomerInfo().getCarType() != null && !invoiceData.getCustomerInfo().getCarType().isEmpty())
            {
                line = "Typ samochodu: "+invoiceData.getCustomerInfo().getCarType();
                printExLine(lineWidth,0,convertPl(line));
            }
           if(invoiceData.getCustomerInfo().getComment() != null && !invoiceData.getCustomerInfo().getComment().isEmpty())
            {
                line = "" + invoiceData.getCustomerInfo().getComment() ;
                printExLine(lineWidth,0,convertPl(line));
            }
            line = "" + invoiceData.getCustomerInfo().getNip() ;
            printExLine(lineWidth,0,convertPl(line));
            
            line = "--------------------------------------"; 
            printExLine(lineWidth,0,convertPl(line)); 
            // The column headers follow isSourceRetailValueBrutto, as do the unit prices printed
            // for each item.
            if (invoiceData.isSourceRetailValueBrutto()) 
                printExLine(lineWidth,0,convertPl("Nazwa     Ilość JM *Cena Jedn. Brutto ")); 
            else 
                printExLine(lineWidth,0,convertPl("Nazwa      Ilość JM *Cena Jedn. Netto ")); 
            printExLine(lineWidth,0,convertPl(" Wart.Netto Stawka Podatek Wart.Brutto")); 
            line = "--------------------------------------"; 
            printExLine(lineWidth,0,convertPl(line)); 

            for (IInvoiceData.IInvoiceVATItem item:invoiceData.getItems()) 
            { 
                // This branch covers items without a discount, and every item when discounts are
                // not shown per line. Each gets two lines. First: name 18, quantity 6 without
                // trailing zeros, unit 4, " *", price 12. Second: net 9, rate 3 plus '%', VAT 8,
                // gross 15.
                if(item.getDiscountValue().isZero() || (!cfgPrintLineDiscount)){
                    
                    line = TTools.strMinMax(item.getProductName(), 18,18,' '); 
                line+= TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3),6,' '); 
                line+= TTools.strPadRight(item.getUnitName(),4,' '); 
                line+= " *";
                if (invoiceData.isSourceRetailValueBrutto()) { 
                    line+= TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"),12,12,' ');
                } else { 
                    line+= TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"),12,12,' ');
                }
                printExLine(lineWidth,0,convertPl(line)); 
                line= TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"),9,9,' '); 
                line+= TTools.strPadRight(item.getVatRate(),3,' ') + "%"; 
                line+= TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"),8,' '); 
                line+= TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"),15,' '); 
                printExLine(lineWidth,0,convertPl(line));
                } else {
                    // Discounted items print the base price in 8 columns, then a discount line,
                    // then the net/VAT/gross line.
                    line = TTools.strMinMax(item.getProductName(), 18,18,' '); 
                    line+= TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3),6,' '); 
                    line+= TTools.strPadRight(item.getUnitName(),4,' '); 
                    line+= " *";
                    if (invoiceData.isSourceRetailValueBrutto()) { 
                        line+= TTools.strMinMax(item.getPriceBaseBrutto().toStringFormatted("0.00"),8,8,' ');
                    } else { 
                        line+= TTools.strMinMax(item.getPriceBaseNetto().toStringFormatted("0.00"),8,8,' ');
                    }
                    printExLine(lineWidth,0,convertPl(line));
                
                    // A positive discount prints under "Rabat:" with its amount negated, so it
                    // shows as negative. A non-positive one prints only when cfgPrintNarzut is
                    // set, also negated, so it shows as non-negative.
                    if (item.getDiscountValue().isPositive()) {
                        line= TTools.strMinMax("Rabat:",26,26,' '); 
                        line+= TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"),12,12,' '); 
                        printExLine(lineWidth,0,convertPl(line)); 
                    } else if (cfgPrintNarzut) {
                        line= TTools.strMinMax("",26,26,' '); 
                        line+= TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"),12,12,' '); 
                        printExLine(lineWidth,0,convertPl(line));
                    }
                    line= TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"),9,9,' '); 
                    line+= TTools.strPadRight(item.getVatRate(),3,' ') + "%"; 
                    line+= TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"),8,' '); 
                    line+= TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"),15,' '); 
                    printExLine(lineWidth,0,convertPl(line));
                }
                
            } 
            line = "--------------------------------------"; 
            printExLine(lineWidth,0,convertPl(line)); 
            printExLine(lineWidth,0,convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto")); 
            line = "--------------------------------------"; 
            printExLine(lineWidth,0,convertPl(line)); 
            // One summary line per VAT rate: the rate name with '%' in 3 columns, net 12, VAT 11
            // and gross 12, followed by a line with the three totals.
            for (count=0;count < invoiceData.getVatInfo().length;count++) 
            { 
                ISingleVatRateInfo info = invoiceData.getVatInfo()[count]; 

                line = TTools.strMinMax(info.getVatRate().getName()+"%",3,3,' '); 

                line+= TTools.strPadRight(info.getNetto().toStringFormatted("0.00"),12,' '); 
                line+= TTools.strPadRight(info.getVat().toStringFormatted("0.00"),11,' '); 
                line+= TTools.strPadRight(info.getBrutto().toStringFormatted("0.00"),12,' '); 
                printExLine(lineWidth,0,convertPl(line)); 
            } 

            line = TTools.strPadRight(invoiceData.getVatTotalNetto().toStringFormatted("0.00"),12,' '); 
            line+= TTools.strPadRight(invoiceData.getVatTotalVat().toStringFormatted("0.00"),11,' '); 
            line+= TTools.strPadRight(invoiceData.getVatTotalBrutto().toStringFormatted("0.00"),12,' '); 
            printExLine(lineWidth,0,convertPl(line)); 
            line = "--------------------------------------"; 
            printExLine(lineWidth,0,convertPl(line)); 
            
            line = invoiceData.getTotal().toStringFormatted("0.00");
            // Totals are right-aligned in 38 columns by padding the label to 38 minus the amount's
            // length. Example: "123.45" has 6 characters, so "Razem: " is padded to 32.
            line = TTools.strMinMax("Razem: ",38-line.length(),38-line.length(),' ') + line;
            printExLine(lineWidth,0,line);
            // The package block appears when either package amount is non-zero. Returned packages
            // print with quantity and amount negated.
            if (!(invoiceData.getPackagesReturnedAmount().isZero() &&
                  invoiceData.getPackagesSoldAmount().isZero() ) ){
                printExLine(lineWidth,0,convertPl(""));
                printExLine(lineWidth,0,convertPl(""));
                line = "--------------------------------------"; 
                printExLine(lineWidth,0,convertPl(line));
                
                if (!invoiceData.getPackagesReturnedAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem item:invoiceData.getPackagesReturned()) {
                        line = TTools.strMinMax(item.getProductName(),12,12,' ');
                        line+= TTools.strPadRight(item.getQuantity().negate().toStringFormatted("0"),4,' ') + "*";
                        line+= TTools.strMinMax(item.getPrice().toStringFormatted("0.00"),7,7,' ');
                        line+= TTools.strPadRight(item.getAmount().negate().toStringFormatted("0.00"),8,' ');
                        printExLine(lineWidth,0,convertPl(line));
                    }
                }
                if (!invoiceData.getPackagesSoldAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem item:invoiceData.getPackagesSold()) {
                        line = TTools.strMinMax(item.getProductName(),12,12,' ');
                        line+= TTools.strPadRight(item.getQuantity().toStringFormatted("0"),4,' ') + "*";
                        line+= TTools.strMinMax(item.getPrice().toStringFormatted("0.00"),7,7,' ');
                        line+= TTools.strPadRight(item.getAmount().toStringFormatted("0.00"),8,' ');
                        printExLine(lineWidth,0,convertPl(line));
                    }
                }
                line = invoiceData.getTotalPackages().toStringFormatted("0.00");
                line = TTools.strMinMax("Razem: ",38-line.length(),38-line.length(),' ') + line;
                printExLine(lineWidth,0,convertPl(line));

                line = "--------------------------------------"; 
                printExLine(lineWidth,0,convertPl(line)); 
            }
            
            printExLine(lineWidth,0,""); 
            line = invoiceData.getValueToPay().toStringFormatted("0.00");
            line = TTools.strMinMax("Do zapłaty: ",38-line.length(),38-line.length(),' ') + line;
            printExLine(lineWidth,0,convertPl(line)); 
            
            line = TTools.strMinMax(convertPl("Słownie:"),38,38,' '); 

            printExLine(lineWidth,0,line); 
            
            // The amount to pay is also printed in words, produced by numberToText and fitted to
            // 38 columns by strMinMax.
            String vat_total = TNumbersFactory.numberToText(invoiceData.getValueToPay());
            line = TTools.strMinMax(convertPl(vat_total),38,38,' '); 

            printExLine(lineWidth,0,line); 

            printExLine(lineWidth,0,""); 
           
            // A non-zero total discount is printed right-aligned like the totals. It uses the
            // "Rabat: " label when positive and a different label otherwise.
            if(!invoiceData.getTotalDiscount().isZero()){
                line = invoiceData.getTotalDiscount().toStringFormatted("0.00");
                if(invoiceData.getTotalDiscount().isPositive()){
                    line = TTools.strMinMax("Rabat: ",38-line.length(),38-line.length(),' ') + line;
                } else {
                    line = TTools.strMinMax("",38-line.length(),38-line.length(),' ') + line;
                }
                printExLine(lineWidth,0,line);
            }
               
            // The payment-date line uses one label for PAYMENT_DATE_TYPE.DAY and "Płatne w
            // terminie: " for every other type, with the same date format in both.
            if(invoiceData.getPaymentDate() != null){
                if(invoiceData.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)){
                    line = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
                    line = TTools.strMinMax("",38-line.length(),38-line.length(),' ') + line;
                } else{
                    line = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
                    line = TTools.strMinMax("Płatne w terminie: ",38-line.length(),38-line.length(),' ') + line;
                }
                printExLine(lineWidth,0,convertPl(line));
            }
            line = invoiceData.getValuePaid().toStringFormatted("0.00");
            line = TTools.strMinMax("Zapłacono: ",38-line.length(),38-line.length(),' ') + line;
            printExLine(lineWidth,0,convertPl(line));
            
            line = TTools.strMinMax(convertPl("Forma płatności:"),38,38,' '); 
            printExLine(lineWidth,0,line); 
            String[] payway= TTools.wrapWordsToStrings(invoiceData.getPaymentMethod(), 38);
            for (int i=0; i<payway.length; i++) 
                    printExLine(lineWidth,0,TTools.strMinMax(convertPl(payway[i]),38,38,' ')); 
            printExLine(lineWidth,0,""); 
            // The signature lines for issuer and receiver are printed only when
            // cfgIsVatInvoiceSignature is set; vatInvoiceBegin sends a flag from the same setting.
            if(cfgIsVatInvoiceSignature){
                line = TTools.strCenter(invoiceData.getCashierName(),38,' '); 
                printExLine(lineWidth, 0, convertPl(line)); 
                printExLine(lineWidth, 0, convertPl("")); 
                printExLine(lineWidth, 0, convertPl(""));
                printExLine(lineWidth, 0, convertPl("  ..................................  ")); 
                printExLine(lineWidth, 0, convertPl("     imię, nazwisko, podpis osoby     "));                
                printExLine(lineWidth, 0, convertPl(" upoważnionej do wystaw. faktury VAT  ")); 
                printExLine(lineWidth, 0, convertPl("")); 
                printExLine(lineWidth, 0, convertPl(""));
                printExLine(lineWidth, 0, convertPl("  ..................................  ")); 
                printExLine(lineWidth, 0, convertPl("     imię, nazwisko, podpis osoby     ")); 
                printExLine(lineWidth, 0, convertPl(" upoważnionej do odbioru faktury VAT  ")); 
            
            }
            printExStop(lineWidth); 

        } catch (EFiscalPrinterException Ex) { 
            throw new EFiscalPrinterException("Błąd podczas wydruku faktury",(Throwable) Ex); 
        } 
    }

    /**
     * Prints a coupon as a non-fiscal printout, with 25 as the first printEx argument. It prints
     * the title line, the amount line, the validity line and the barcode frame, then stops. The
     * amount gets " %" for percent coupons, or the currency code when one is set. Errors are
     * rethrown as ECouponsException.
     */
    @Override
    public void printCoupon(ICouponsPmtCoupon coupon, String title)  throws ECouponsException	{

        int lineWidth = 25;

        String zakr = "";
        String barcode = "";
        String kwota;
        String dane = "-";


        try  {

            printExStart(lineWidth, 0);
            printExLine(lineWidth, 0, new String[]{"",title,""});
            if (coupon.getCouponAmountType() ==ICouponsPmtCoupon.CouponAmountType.procent) {
                kwota = coupon.getAmount().toStringFormatted("0.00") + " %";
            } else{
                kwota = coupon.getAmount().toStringFormatted("0.00")+((coupon.getCurrencyCode() == null || coupon.getCurrencyCode().length() <= 0)? "" : " " + coupon.getCurrencyCode());
            }
            printExLine(lineWidth, 4 , kwota);

            // A missing start date leaves zakr as initialised, and a missing end date leaves "-"
            // in the validity line.
            if(coupon.getValidFrom() != null) {
                zakr=coupon.getValidFrom().toStringFormatted("dd-MM-yyyy");
            }
            if(coupon.getValidTo() != null) {
                dane=coupon.getValidTo().toStringFormatted("dd-MM-yyyy");
            }

            printExLine(lineWidth, 7 , Messages.getInstance().getString("TFiscalPrinterThermal102._______od_")+zakr+Messages.getInstance().getString("TFiscalPrinterThermal102._do_")+dane);
            barcode = coupon.getBarcode();

            // The barcode goes out as a raw frame through sendOnly between the printEx calls,
            // formatted from lineWidth and the coupon's barcode.
            barcode = calculateChecksum( String.format( "", lineWidth, barcode ) );
            sendOnly( barcode );          

            printExStop(lineWidth);

        } catch (EFiscalPrinterException Ex) {   
            throw new ECouponsException( 
            Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_bonu"),(Throwable) Ex, false); 
        }
    }

    /**
     * Builds the prepaid top-up confirmation as one text block and prints it through
     * printInstructions at 38 columns. Every labelled line is sized to 38 characters: "Kasa:   "
     * is 8 characters plus a 30-wide field, and "Tytulem: " is 9 plus 29. Printer errors are
     * rethrown as EPrepaidPrinterException.
     */
    @Override
	public void printPrepaid(
			IPrepaidPrintableData data,
			boolean isACopy)
			throws EPrepaidPrinterException {

		try {
			StringBuilder b = new StringBuilder();

			b.append(Messages.getInstance().getString("TFiscalPrinterThermal102.$cPOTWIERDZENIE_DOLADOWANIA"));
			b.append(String.format("", (isACopy?Messages.getInstance().getString("TFiscalPrinterThermal102.KOPIA"):Messages.getInstance().getString("TFiscalPrinterThermal102.ORYGINAL"))));

			// The hash code is cut to 38 characters so it fits on one line.
			String data_PDF417 = data.getHashCode();           	

			b.append("" + TTools.strMax(data_PDF417, 38) + "\n");

			b.append(" \n");

			b.append(String.format("Kasa:   %30d\n", data.getPOSNumber() ));                
			b.append(String.format("Kasjer: %30s\n", convertPl(data.getCashierName()) ));
			b.append(String.format("Data trans.: %25s\n", String.format("", data.getDateTimeCurrent())));

			// The expiration, TID, serial-number and product lines are added only when present,
			// with TID and serial number cut to 33 characters.
			if(data.getDateTimeExpiration() != null){
				String data0 = String.format("", data.getDateTimeExpiration());                
				b.append(String.format("", data0));
			}

			if (data.getTID().length() != 0) {
				b.append(String.format("", TTools.strMax( data.getTID(), 33)));
			}
			if (data.getSerialNo().length() != 0) {
				b.append(String.format("", TTools.strMax( data.getSerialNo(), 33)));
			}        
			if (data.getProductName().length() != 0) {
				b.append(String.format("Tytulem: %29s\n", TTools.strMax( convertPl(data.getProductName()), 29)));
			}
			b.append(String.format("Wartość PLN: %25s\n", data.getValue().toStringFormatted("0.00")));

			// The code is split into 29-character pieces. Each piece goes on its own line after a
			// 9-character label, making 38 columns again.
			if(data.getCode().length() != 0) {
				String strTab[] = TTools.split(data.getCode(), 29);                

				for(int i=0; i < strTab.length; i++)
					b.append(String.format("\nTELEKOD: %29s",strTab[i]));
			}
			
			b.append("");
			
			// The instructions are appended last, so printInstructions wraps them together with
			// the lines above.
			b.append(data.getInstructions());

			printInstructions(b.toString(), 38);

		} catch(EFiscalPrinterException ex) {
			throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);				
		}		
	}

	/**
	 * Converts the text, applies two replacements, splits it into lines and rebuilds it from the
	 * lines that pass the contains test. The result is wrapped to columns, and each wrapped line
	 * is printed under command 42 through convertPrepaidInstrLine. When wrapping gives no lines,
	 * nothing is started.
	 */
	private void printInstructions(String data, int columns)
			throws EFiscalPrinterException {        

		int posnetCMD = 42;

		data = convertPl(data);
		data = data.replace("", "\n");
		data = data.replace("", "");

		String tab[] = TTools.strSplit(data, "\n");
		data = "";

		for(String tableElements : tab) {
			if( ! tableElements.contains(""))
				data += tableElements + "\n";
		}

		String[] words = TTools.wrapWordsToStrings(data, columns);

		if(words.length == 0)
			return;

		printExStart(posnetCMD, 0);

		for (String word:words) 
			printExLine(posnetCMD,0,convertPrepaidInstrLine(word,columns));
		
		printExStop(posnetCMD);
	}

	/**
	 * In EXTENDED mode, prints the cashier shift report line by line with style 19 and prepareLine
	 * padding to 38; any other mode is left to the superclass. With printZeroItems off, most lines
	 * appear only when their count or amount is non-zero.
	 */
	@Override
	public void printCustomReport(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {

		if (!cfgCashierShiftReportType.equals("EXTENDED")) {
			super.printCustomReport(reportDef);
			return;
		}

		boolean printZeroItems = reportDef.isPrintZeroItems();

		final int lineWidth = 42;

		// Every line of this report goes under lineWidth 42 and ends with printExStop at the
		// bottom; there is no try here, so a printer error leaves the printout open.
		printExStart(lineWidth, 1);

		String header = TTools.strCenter(convertPl("RAPORT KASJERA"), 38, ' ');
		printExLine(lineWidth, 19, header);
		printExEmptyLine(lineWidth);
		// The default locale's language chooses between getNameEN and getNamePL for the cash-in
		// and cash-out type names.
		String language = Locale.getDefault().getLanguage();
		printExLine(lineWidth, 19, prepareLine("Kasjer:", formatCashierName(reportDef.getOperator()), 38));
		printExLine(lineWidth, 19, prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 38));
		printExLine(lineWidth, 19, prepareLine("Numer kasy:", reportDef.getECRNumber(), 38));
		printExLine(lineWidth, 19, prepareLine("Zmianę otwarto:", reportDef.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38));
		printExLine(lineWidth, 19, prepareLine("", reportDef.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38));
		printExEmptyLine(lineWidth);
		printExLine(lineWidth, 19, "--------------------------------------");
		printExLine(lineWidth, 19,
				prepareLine("Czas trwania zmiany:", TAdapterFiscalCustomReport.calculateShiftLengthTime(reportDef.getShiftBeginTime(), reportDef.getShiftEndTime()), 38));
		printExLine(lineWidth, 19,
				prepareLine("Paragonów/godz.:", TAdapterFiscalCustomReport.calculateReceiptPerHour(reportDef.getTotalReceiptCount(),
						reportDef.getShiftBeginTime(),
						reportDef.getShiftEndTime()), 38));
		if(printZeroItems || reportDef.getTotalReceiptCount()>0)
		printExLine(lineWidth, 19, prepareLine("Ilość parg. wystawionych:", String.valueOf(reportDef.getTotalReceiptCount()), 38));
		if(printZeroItems || reportDef.getTotalCanceledReceiptCount()>0)
		printExLine(lineWidth, 19, prepareLine("Ilość parg. anulowanych:", String.valueOf(reportDef.getTotalCanceledReceiptCount()), 38));
		if(printZeroItems || reportDef.getTotalStornoCount()>0)
		printExLine(lineWidth, 19, prepareLine("Ilość pozycji wystornowanych:", String.valueOf(reportDef.getTotalStornoCount()), 38));
		if(printZeroItems || !reportDef.getTotalReceiptItemsCount().isZero())
		printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4), 38));
		if(printZeroItems || reportDef.getTotalInvoiceVATCount()>0)
		printExLine(lineWidth, 19, prepareLine("Ilość faktur VAT wyst.:", String.valueOf(reportDef.getTotalInvoiceVATCount()), 38));

		printExLine(lineWidth, 19, "--------------------------------------");
		// The cash-in block is printed when its total is non-zero or per-type entries exist, each
		// entry showing count / value. Cash-out below follows the same rule.
		if(printZeroItems || !reportDef.getTotalCashIn().isZero() || reportDef.getCashInByExtType().length>0) {
			printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalCashIn().toStringFormatted("0.00"), 38));
			for (IFPCashInOutByExtType cashInOutByExtType : reportDef.getCashInByExtType()) {
				String typeName = "";
				if(language.equalsIgnoreCase("")){
					typeName += TPcmTypWplatWyplat.getNameEN(cashInOutByExtType.getExtType());
				} else {
					typeName += TPcmTypWplatWyplat.getNamePL(cashInOutByExtType.getExtType());
				}
				printExLine(lineWidth, 19, prepareLine(typeName, Integer.toString(cashInOutByExtType.getCount()) + " / " + cashInOutByExtType.getValue().toStringFormatted("0.00"), 38));
			}
		}
		if(printZeroItems || !reportDef.getTotalCashOut().isZero() || reportDef.getCashOutByExtType().length>0) {
			printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalCashOut().toStringFormatted("0.00"), 38));
			for (IFPCashInOutByExtType cashInOutByExtType : reportDef.getCashOutByExtType()) {
				String typeName = "";
				if(language.equalsIgnoreCase("")){
					typeName += TPcmTypWplatWyplat.getNameEN(cashInOutByExtType.getExtType());
				} else {
					typeName += TPcmTypWplatWyplat.getNamePL(cashInOutByExtType.getExtType());
				}
				printExLine(lineWidth, 19, prepareLine(typeName, Integer.toString(cashInOutByExtType.getCount()) + " / " + cashInOutByExtType.getValue().toStringFormatted("0.00"), 38));
			}
		}
		if(printZeroItems || !reportDef.getTotalCashSale().isZero()){
			printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalCashSale().toStringFormatted("0.00"), 38));
		}
		if(printZeroItems || !reportDef.getTotalChange().isZero()){
			printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalChange().toStringFormatted("0.00"), 38));
		}
		if(printZeroItems || reportDef.getTotalPrepaidCount()>0)
		printExLine(lineWidth, 19, prepareLine( "Ilość sprz. doładowań:", String.valueOf(reportDef.getTotalPrepaidCount()), 38));
		if(printZeroItems || !reportDef.getTotalPrepaid().isZero())
		printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalPrepaid().toStringFormatted("0.00"), 38));
		if(printZeroItems || reportDef.getTotalBillCount()>0)
		printExLine(lineWidth, 19, prepareLine("Ilość sprz. rachunków:", String.valueOf(reportDef.getTotalBillCount()), 38));
		if(printZeroItems || !reportDef.getTotalBill().isZero())
		printExLine(lineWidth, 19, prepareLine("Wartość rachunków:", reportDef.getTotalBill().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalCashInForBill().isZero())
		printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalCashInForBill().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalDeposit().isZero())
		printExLine(lineWidth, 19, prepareLine("Opakowania sprzedane:", reportDef.getTotalDeposit().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalDepositReturned().isZero())
		printExLine(lineWidth, 19, prepareLine("Opakowania zwrócone:", reportDef.getTotalDepositReturned().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalSale().isZero())
		printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalSale().toStringFormatted("0.00"), 38));
		// Sale minus sold deposits plus returned deposits. Example: sale 100.00, deposits 10.00
		// and returned 4.00 give 94.00.
		if(printZeroItems || !reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned()).isZero())
		printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned()).toStringFormatted("0.00"), 38));
		// Sale minus the cash-outs tied to returns; for example, 100.00 − 15.00 = 85.00.
		if(printZeroItems || !reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).isZero())
		printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00"), 38));
		printExEmptyLine(lineWidth);
		if(printZeroItems || !reportDef.getTotalDiscount().isZero())
		printExLine(lineWidth, 19, prepareLine("", reportDef.getTotalDiscount().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalValueDiscount().isZero())
		printExLine(lineWidth, 19, prepareLine("Rabaty kwotowe (sprz. det.):", reportDef.getTotalValueDiscount().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalPercentDiscount().isZero())
		printExLine(lineWidth, 19, prepareLine("Rabaty procentowe (sprz. det.):", reportDef.getTotalPercentDiscount().toStringFormatted("0.00"), 38));

        if(printZeroItems || reportDef.getReceiptWithDiscountCount()>0)
		printExLine(lineWidth, 19, prepareLine("Ilość paragonów z rabatami:", reportDef.getReceiptWithDiscountCount().toString(), 38));
                 
		if(printZeroItems || !reportDef.getTotalInvoiceVat().isZero())
		printExLine(lineWidth, 19, prepareLine("Wartość faktur VAT:", reportDef.getTotalInvoiceVat().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalInvoiceVatCash().isZero())
		printExLine(lineWidth, 19, prepareLine(" - zapłacone gotówką", reportDef.getTotalInvoiceVatCash().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalInvoiceVatPaymentCard().isZero())
		printExLine(lineWidth, 19, prepareLine(" - zapłacone kartą", reportDef.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalInvoiceVatPaymentCardDebit().isZero())
		printExLine(lineWidth, 19, prepareLine("    - Karta płat.", reportDef.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalInvoiceVatPaymentCardCredit().isZero())
		printExLine(lineWidth, 19, prepareLine("    - Karta kred.", reportDef.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00"), 38));
		if(printZeroItems || !reportDef.getTotalInvoiceVatMoneyTransfer().isZero())
		printExLine(lineWidth, 19, prepareLine(" - zapłacone przelewem", reportDef.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00"), 38));
		// The WZ line shows count and total, followed by one line per payment type using that
		// type's getCountValue text.
		if(printZeroItems || reportDef.getWZCount()>0) {
			printExLine(lineWidth, 19, prepareLine("WZ (ilość / wartość):", reportDef.getWZCount().toString() + " / " + reportDef.getWZTotal().toStringFormatted("0.00"), 38));
			for (IFPWZByPaymentType type : reportDef.getWZByPaymentType()) {
				printExLine(lineWidth, 19, prepareLine(" " + type.getName(), type.getCountValue(), 38));
			}
		}
		if(printZeroItems || reportDef.getWZParCount()>0)
		printExLine(lineWidth, 19, prepareLine("Ilość WZ parag.", reportDef.getWZParCount().toString(), 38));
		if(printZeroItems || !reportDef.getWZParTotal().isZero())
		printExLine(lineWidth, 19, prepareLine("Wartość WZ parg.", reportDef.getWZParTotal().toStringFormatted("0.00"), 38));
		if(printZeroItems || reportDef.getRWCount()>0)
		printExLine(lineWidth, 19, prepareLine("", reportDef.getRWCount().toString(), 38));
		if(printZeroItems || !reportDef.getRWTotal().isZero())
		printExLine(lineWidth, 19, prepareLine("Wartość RW", reportDef.getRWTotal().toStringFormatted("0.00"), 38));

		printExLine(lineWidth, 19, "--------------------------------------");
		// Each default-currency payment prints a heading and up to eight amounts. With
		// printZeroItems off, a payment whose eight amounts are all zero is skipped, heading
		// included.
		for (final IFPPayment payment : reportDef.getPaymentInfo()) {
			if (payment.isDefaultCurrency()) {
				INumber card = payment.getCardInCurrency();
				INumber credit = payment.getCreditInCurrency();
				INumber cheque = payment.getCheckInCurrency();
				INumber coupon = payment.getCouponInCurrency();
				INumber moneyTransfer = payment.getMoneyTransferInCurrency();
				INumber rest = payment.getResidualInCurrency();
				INumber change = payment.getChangeInCurrency();
				INumber cash = payment.getCashInCurrency();

				if(!printZeroItems){
					if((card.isZero() && credit.isZero() && cheque.isZero() && coupon.isZero()
							&& moneyTransfer.isZero() && rest.isZero() && change.isZero()
							&& cash.isZero()))
						continue;
				}
				header = TTools.strCenter(convertPl("Waluta domyślna"), 38, ' ');
				printExLine(lineWidth, 19, header);
				if(printZeroItems || !card.isZero())
				printExLine(lineWidth, 19, prepareLine("Karty płatnicze:", card.toStringFormatted("0.00"), 38));
				if(printZeroItems || !credit.isZero())
				printExLine(lineWidth, 19, prepareLine("Karty kredytowe:", credit.toStringFormatted("0.00"), 38));
				if(printZeroItems || !cheque.isZero())
				printExLine(lineWidth, 19, prepareLine("", cheque.toStringFormatted("0.00"), 38));
				if(printZeroItems || !coupon.isZero())
				printExLine(lineWidth, 19, prepareLine("Bony:", coupon.toStringFormatted("0.00"), 38));
				if(printZeroItems || !moneyTransfer.isZero())
				printExLine(lineWidth, 19, prepareLine("Przelewy (paragony):", moneyTransfer.toStringFormatted("0.00"), 38));
				if(printZeroItems || !rest.isZero())
				printExLine(lineWidth, 19, prepareLine("Inne f. płat.:", rest.toStringFormatted("0.00"), 38));
				if(printZeroItems || !change.isZero())
				printExLine(lineWidth, 19, prepareLine("Wydane reszty gotówką:", change.toStringFormatted("0.00"), 38));
				if(printZeroItems || !cash.isZero())
				printExLine(lineWidth, 19, prepareLine("STAN KASY:", cash.toStringFormatted("0.00"), 38));
			}
		}
		// Each foreign-currency payment prints its code, its rate with four decimals, its change
		// and its cash. With printZeroItems off, it is skipped when both change and cash are zero.
		for (final IFPPayment payment : reportDef.getPaymentInfo()) {
			if (!payment.isDefaultCurrency()) {
				INumber change = payment.getChangeInCurrency();
				INumber cash = payment.getCashInCurrency();

				if(!printZeroItems){
					if(change.isZero() && cash.isZero()) continue;
				}
					
				printExLine(lineWidth, 19, TTools.strCenter(convertPl(payment.getCurrencyCode()), 38, ' '));
				printExLine(lineWidth, 19, prepareLine("", payment.getCurrencyRate().toStringFormatted("0.0000"), 38));
				printExLine(lineWidth, 19, prepareLine("Wydane reszty tą walutą:", change.toStringFormatted("0.00"), 38));
				printExLine(lineWidth, 19, prepareLine("STAN KASY:", cash.toStringFormatted("0.00"), 38));
			}
		}
		printExStop(lineWidth);
	}

    /**
     * Cancels the open receipt unless the printer shows it was already printed. If the printer's
     * receipt counter is exactly one more than the id's dfParNum, the cancel is refused with an
     * exception and nothing is reset. Example: dfParNum 41 with parNum 42 refuses; parNum 41
     * cancels. Otherwise resetReceipt runs before the cancel frame is sent with a 2000 ms timeout,
     * even when no receipt is open.
     */
    @Override 
    public void cancelReceipt() throws EFiscalPrinterException  { 

        if (openedReceiptId!=null) {
            
            readStatusWithoutInvoiceTotalizers();
            if ( ((TFiscalPrinterThermal102.TTransactionId)openedReceiptId).dfParNum == status.parNum-1 ) {

                debugIt("", Messages.getInstance().getString(""), 0); 
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."),getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR,0));
            }
        }

        resetReceipt(); 
        sendAndCheck( calculateChecksum(""), 2000 ); 
    } 


    /**
     * Reads the printer status into this.status field by field, as readStatus does, but sends no
     * second request, so fvNum and bruttoFV are not read here. The number of ';'/'/' fields in the
     * reply must be one of okPtuCount, or an exception is thrown.
     */
    private void readStatusWithoutInvoiceTotalizers() throws EFiscalPrinterException { 
        String cmd = ""; 
        String resp;
        // 13 fields plus two for each PTU rate (0 to 6 rates); 26 fields carry 7 rates
        int[] okPtuCount = {26, 25, 23, 21, 19, 17, 15, 13}; 

        int ptuCount = -1; 

        try { 

            sendOnly(cmd);
            resp = receivePacket();

            status.clear(); 
            int N = TTools.countWords(resp,";/");
            // Example: 23 fields give (23 − 13)/2 = 5 rates.
            for (int _N:okPtuCount) {
                if ( N==_N && N==_N ) { 

                    if (N==26){ 
                        ptuCount=7; 
                    } else{ 
                        ptuCount=(N-13)/2; 
                    } 
                    break; 
                }
            } 
            if (ptuCount==-1) { 
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24_lub_25."));
            }
            cmd = TTools.selectWord(resp, 0, ";/");

            status.lastErrorNo = Integer.valueOf(cmd.replace("", ""));
            cmd = TTools.selectWord(resp, 1, ";/");
            status.fiscalMode = Integer.valueOf(cmd);
            cmd = TTools.selectWord(resp, 2, ";/");
            status.workMode = Integer.valueOf(cmd);
            cmd = TTools.selectWord(resp, 3, ";/");
            status.transactionFlag = Integer.valueOf(cmd);
            cmd = TTools.selectWord(resp, 4, ";/");
            status.ramResetCounter = Integer.valueOf(cmd);
            cmd = TTools.selectWord(resp, 6, ";/");
            status.lastRecordingPy = Integer.valueOf(cmd);
            cmd = TTools.selectWord(resp, 7, ";/");
            status.lastRecordingPm = Integer.valueOf(cmd);
            cmd = TTools.selectWord(resp, 8, ";/");
            status.lastRecordingPd = Integer.valueOf(cmd);

            // Rates are read from field 9 onward; slot 6 is then set to 100 whatever was read.
            for (int i=9;i<9+ptuCount;i++) { 
                status.ptu[i-9] = TNumbersFactory.createNumber(TTools.selectWord(resp,i,";/"));
            }
            status.ptu[6] = TNumbersFactory.createNumber(100);
            status.parNum = Integer.valueOf(TTools.selectWord(resp, 9+ptuCount, ";/"));
            // The gross loop reads ptuCount + 1 fields and puts the last one in brutto[6]. Example
            // with 5 rates: fields 15 to 19 fill brutto[0..4], and field 20 goes to brutto[6].
            for (int i=9+ptuCount+1;i<9+ptuCount+1+ptuCount+1;i++) { 
                if (i<9+ptuCount+1+ptuCount) {
                    status.brutto[i-9-ptuCount-1] = TNumbersFactory.createNumber(TTools.selectWord(resp, i, ";/"));
                } else {
                    status.brutto[6] = TNumbersFactory.createNumber(TTools.selectWord(resp, i, ";/"));
                }
            } 

            // The last two fields, the cash total and the serial number, are counted from the end,
            // so they are found whatever the rate count.
            status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(resp, N-2, ";/"));
            status.serialNo = TTools.selectWord(resp, N-1, ";/");
        } catch (NumberFormatException Ex) {
            throw new EFiscalPrinterException(Ex.getMessage(), Ex);
        }
    }


}
