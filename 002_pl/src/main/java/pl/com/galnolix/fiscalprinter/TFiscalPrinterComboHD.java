/*
 * Drives a fiscal printer by turning receipt lines, receipt endings and many non-fiscal documents
 * into named-parameter packets sent through the inherited sendAndReceive. Receipt handling is
 * stateful: locPrintRecItem adds each line's value and line discount to the transaction object
 * held in openedReceiptId, and endFiscalReceipt later reads that object (through printTRFTRLN)
 * before clearing openedReceiptId on success. The other printouts build a form: they open it with
 * printFormStart, emit lines with printFormLine, printFormLineBold or printFormCommand, and close
 * it with printFormEnd, several of them inside finally blocks. Printer failures arrive as
 * EFiscalPrinterException and are often rewrapped into the exception type of the calling
 * subsystem.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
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
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Adds to TFiscalPrinterCombo102 its own receipt-line encoding, receipt ending and a set of
 * form-based printouts. It relies on inherited members such as sendAndReceive, printFormLine,
 * printFormEnd, convertPl, calculateItemValue and configuration fields like cfgPrintLineDiscount,
 * cfgPrintNarzut and cfgOrderNumberLimit.
 */
class TFiscalPrinterComboHD extends TFiscalPrinterCombo102 {

	/**
	 * Set once in the constructor and final afterwards. printCoupon reads it twice: once to pick
	 * the form header and once to decide whether the amount block is printed.
	 */
	protected final boolean cfgCouponPrintSpecialMode;		// Parametr CouponPrintSpecialMode: gdy jest ustawiony na "true",
																														// każdy bon drukowany jest jako kupon loteryjny,
																														// bez linii z kwotą bonu.
	TFiscalPrinterComboHD(ISIngleSectionConfigParams cfgRoot,
			ISIngleSectionConfigParams cfgExtraParams, IEventJournal evjournal,
			ISerialPort serport) {
		// The parent receives the same configuration, journal and serial port, so inherited fields
		// are set before this constructor reads its own parameter.
		super(cfgRoot, cfgExtraParams, evjournal, serport);
		// Read from cfgRoot rather than cfgExtraParams; when the parameter is absent the result is
		// false, so the standard coupon layout is the default.
		cfgCouponPrintSpecialMode = cfgRoot.readParamAsBooleanWithDefault("CouponPrintSpecialMode", false);
	}

	/**
	 * Opens a form whose title is supplied by the caller. Only printCoupon in special mode uses
	 * this overload; every other printout calls the two-argument printFormStart instead.
	 */
	protected void printFormStart(int FormNumberToPrint, int FormHeaderType, String formNamePL) throws EFiscalPrinterException {
		TParamOut fn = new TParamOut("fn", FormNumberToPrint);
		TParamOut fh = new TParamOut("fh", FormHeaderType);
		TParamOut formname = new TParamOut("al", formNamePL);
		// The three values travel as the fn, fh and al parameters of one formstart packet. Any
		// printer error surfaces from sendAndReceive as EFiscalPrinterException, which is the only
		// exception this method declares.
		sendAndReceive(new TPacketOut("formstart", fn, fh, formname));	
	}
	
	/**
	 * Encodes one item as a trline packet and then updates the running totals. In one mode the
	 * discount is folded into the unit price and no discount parameters are sent. In the other
	 * mode (cfgPrintLineDiscount or forceLineDiscount) the undiscounted price is sent together
	 * with explicit discount parameters.
	 */
	protected void locPrintRecItem(IFiscalPrinter.IFPTransactionId transactionId, 
			String itemName, String unitName, IFiscalPrinter.IFPVatRate vatRate, 
			INumber quantity, INumber price, 
			IFiscalPrinter.IFPDiscount discount, boolean isStorno, boolean forceLineDiscount)  throws EFiscalPrinterException
	{
		// Both start at zero but are overwritten on every path that reaches the packet; they only
		// matter once the branches below have assigned them.
		INumber bruttoValue=TNumbersFactory.ZERO;
		INumber lineDiscountValue=TNumbersFactory.ZERO;
		ArrayList<TParamOut> params = new ArrayList<TParamOut>();		
		// A simulated transaction returns before throwBadReceiptId, so it is never validated,
		// nothing reaches the printer and the totals stay untouched. A null transactionId is not
		// simulated and goes on to validation.
		if(transactionId!=null && ((TCombo101TransactionId)transactionId).simulateMode) return;
		throwBadReceiptId(transactionId);

		// The name is formatted together with the VAT rate by the inherited formatItemName; the 1,
		// 56 and space arguments are passed through unchanged.
		String itemNameMax = formatItemName(itemName, vatRate, 1, 56, ' ');
		params.add(new TParamOut("na", itemNameMax));
		params.add(new TParamOut("vt", vatIndex(vatRate)));
		INumber itemValue;
		INumber devidedPrice;
		// Folding mode. itemValue is the discounted line value. It is spread over the quantity to
		// give a per-unit price, and the discount is reported as gross minus quantity times that
		// per-unit price. Example: quantity 3, price 4.00, itemValue 10.00 gives devidedPrice
		// 3.33, brutto 12.00 and lineDiscountValue 12.00 - 9.99 = 2.01.
		if(cfgPrintLineDiscount==false && forceLineDiscount==false)
		{
			itemValue = calculateItemValue(quantity, price,  discount, this.getRecItemRoundupMethod());
			// Without a discount the price goes out unchanged, and lineDiscountValue comes out as
			// zero because both sides of the subtraction are the same rounded product.
			if(discount.getType()==FPDiscountType.NONE || discount.getValue().isZero())
			{
				devidedPrice = price;
				bruttoValue = quantity.multiply(price).round(2);
			}
			else
			{
				// Division to two decimals, so quantity times devidedPrice can differ from
				// itemValue by the rounding remainder, as in the 3.33 example above.
				devidedPrice = itemValue.divideStd(quantity, 2);
				bruttoValue = quantity.multiply(price).round(2);
			}
			lineDiscountValue = bruttoValue.subtract(quantity.multiply(devidedPrice).round(2));
		}
		else
		{
			// Line-discount mode: the printer receives the original price. The discount is gross
			// minus the discounted value; for example 2 x 5.00 with calculateItemValue returning
			// 9.00 gives 10.00 - 9.00 = 1.00.
			devidedPrice = price;
			bruttoValue = quantity.multiply(price).round(2);
			lineDiscountValue = quantity.multiply(price).round(2).subtract(calculateItemValue(quantity, price,  discount, this.getRecItemRoundupMethod()));
		}
		// The price is converted by TTools.num2Int with two decimals, and the quantity is sent
		// with three decimals.
		params.add(new TParamOut("pr", TTools.num2Int(devidedPrice,2)));			
		params.add(new TParamOut("il", quantity,3));
		// Discount parameters are added only in line-discount mode, when the discount has a type
		// and a non-zero value, and when the computed difference is also non-zero. A discount that
		// rounds away to 0.00 therefore sends no rd, rp or rw parameter.
		if((cfgPrintLineDiscount || forceLineDiscount) && (discount.getType() != FPDiscountType.NONE && !discount.getValue().isZero()) && !lineDiscountValue.isZero())
		{
			String discName;
			// A RATE discount uses the rp key; every other type that reaches this point (anything
			// not NONE) uses rw.
			if(discount.getType() == FPDiscountType.RATE) discName = "rp";
			else discName = "rw";
			// The sign goes into rd and the magnitude into the value. A positive value sends
			// rd=true with the value itself; a negative value sends rd=false with the negated
			// amount, so the value parameter is never negative. Zero cannot reach here.
			if(discount.getValue().signum() > 0)
			{
				params.add(new TParamOut("rd",true));
				params.add(new TParamOut(discName, TTools.num2Int(discount.getValue(),2)));
			}
			else
			{
				params.add(new TParamOut("rd",false));
				params.add(new TParamOut(discName, TTools.num2Int(discount.getValue().negate(),2)));
			}
			if(discount.getName()!=null && discount.getName().length()>0)
			{
				// The discount name is optional, is sent only when non-empty, and is cut to 25
				// characters.
				String discNamePrint = TTools.strMax(discount.getName(), 25);
				params.add(new TParamOut("rn", discNamePrint));
			}
		}
		// The unit is cut to 4 characters before convertPl, then sent alongside the storno flag.
		params.add(new TParamOut("jm", convertPl(TTools.strMax(unitName,4))));
		params.add(new TParamOut("st", isStorno));
		// The list is copied into an array because TPacketOut takes the parameters as varargs.
		TParamOut[] plist = new TParamOut[params.size()];
		plist = params.toArray(plist);
		sendAndReceive(new TPacketOut("trline",plist));
		// Totals change only after sendAndReceive returns, so a rejected line leaves them as they
		// were. The update targets the receipt in openedReceiptId, not the transactionId argument.
		TCombo101TransactionId tranId = (TCombo101TransactionId)openedReceiptId;
		// A storno subtracts exactly what a normal line with the same quantity, price and discount
		// adds, so voiding an item removes its earlier contribution to total and totalDiscount.
		if(isStorno)
		{
			tranId.total = tranId.total.subtract(calculateItemValue(quantity, price,  discount, this.getRecItemRoundupMethod()));
			tranId.totalDiscount = tranId.totalDiscount.subtract(lineDiscountValue);
		}
		else
		{
			tranId.total = tranId.total.add(calculateItemValue(quantity, price,  discount, this.getRecItemRoundupMethod()));
			tranId.totalDiscount = tranId.totalDiscount.add(lineDiscountValue);
		}
	}
	
	/**
	 * Finishes a fiscal receipt in a fixed order: ftrcfg with cashier and optional barcode, bill
	 * discount, payments, tax number, the trend packet, and then, for a non-zero total only,
	 * packaging, footer lines and trftrend. Any printer error sends prncancel and rethrows.
	 */
	public void endFiscalReceipt(IFiscalPrinter.IFPTransactionId transactionId,
			INumber total, IFiscalPrinter.IFPDiscount discount,
			IFiscalPrinter.IFPPayment[] payments,
			IFiscalPrinter.IFPTransactionExtInfo[] addinfo) throws EFiscalPrinterException
	{
		// Simulated receipts end here without any packet, and openedReceiptId is left untouched.
		if(transactionId!=null && ((TCombo101TransactionId)transactionId).simulateMode) return;
		throwBadReceiptId(transactionId);
		try
		{
			TParamOut codeParam = null;
			TParamOut ftrcfg = null;
			// The barcode is built from the transaction's system number and the ECR number. The
			// cast assumes the id is a TCombo101TransactionId, the same type locPrintRecItem uses.
			if(this.cfgPrintBarcodeSystemNo)
			{
				String barcode = this.createBarCode(((TCombo101TransactionId) transactionId).systemNo, this.ecrNumber, null, null);
				codeParam = new TParamOut("bc", barcode);
			}			
			// The cashier name is formatted, passed through convertPl and cut to 17 characters. It
			// is always sent; the barcode parameter is added only when one was built.
			TParamOut ccparam = new TParamOut("cc", TTools.strMax(convertPl(formatCashierName(operator)),17));
			if(codeParam != null) sendAndReceive(new TPacketOut("ftrcfg",ccparam,codeParam));
			else sendAndReceive(new TPacketOut("ftrcfg",ccparam));
			printTRDISCNTBILL(discount);
			// The amount given to printTREND is the sum of what the regular and the currency
			// payment helpers return.
			INumber payment = printTRPAYMENT(payments).add(printTRPAYMENTCURR(payments));
			printTRNIPSET(addinfo);
			// printTREND receives the paid sum and a flag that is true for a zero total.
			printTREND(payment, total.isZero());
			// A zero-total receipt skips printTRPACKPRNEND, the footer lines and trftrend.
			// printTRFTRLN must run while openedReceiptId is still set, because it reads
			// totalDiscount from it.
			if(total.isZero() == false)
			{
				printTRPACKPRNEND();
				printTRFTRLN(addinfo);
				sendAndReceive(new TPacketOut("trftrend"));	
			}

		}
		catch(EFiscalPrinterException ex)
		{
			// Sends prncancel before rethrowing. If prncancel itself fails, its exception
			// propagates in place of the original one.
			sendAndReceive(new TPacketOut("prncancel"));
			throw ex;
		}
		debugIt("",Messages.getInstance().getString("TFiscalPrinterCombo101.###_Zakonczono_poprawnie"), 0);
		// Reached only on success; after a failure openedReceiptId keeps its value.
		openedReceiptId = null;
		try {
			// Marketing text runs after the receipt is closed, and any exception from it is
			// swallowed, so the call never reports a failure caused by this step.
			printMarketingText(addinfo);
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Sends one trnipset packet, with the value cut to 20 characters, for each NIP_NUMBER entry
	 * that has non-empty text; every other type is ignored. Because the catch is outside the loop,
	 * the first printer error is logged to the event journal and the remaining entries are
	 * skipped. Nothing is rethrown.
	 */
	protected void printTRNIPSET(IFPTransactionExtInfo[] addinfo) {
		try
		{
			for(IFPTransactionExtInfo info: addinfo)
			{
				String nipVal = "";
				// The switch has a single case, so nipVal stays empty for every other type and the
				// length test filters those entries out.
				switch(info.getType())
				{
					case NIP_NUMBER:
						nipVal = info.getInfo();
					break;
				}
				if(nipVal.length()>0)
				{
					TParamOut par0 = new TParamOut("ni", TTools.strMax(nipVal,20));
					sendAndReceive(new TPacketOut("trnipset",par0));
				}
			}
		}
		catch(EFiscalPrinterException ex)
		{
			locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_podczas_drukowania_linii_dodatkowych_stopki"), ex);
		}	
	}

	/**
	 * Maps extended-info types to numeric footer ids and sends one trftrln packet per recognised
	 * entry, with the text cut to 40 characters. A final line with id 29 carries the accumulated
	 * line discount. Printer errors are logged, stop the remaining lines and are not rethrown.
	 * tranId comes from openedReceiptId, so this must run before endFiscalReceipt clears it.
	 */
	protected void printTRFTRLN(IFPTransactionExtInfo[] addinfo)
	{
		TCombo101TransactionId tranId = (TCombo101TransactionId)openedReceiptId;
		try
		{
			for(IFPTransactionExtInfo info: addinfo)
			{
				int id = -1;
				String info2 = "";				
				switch(info.getType())
				{
					case CUSTOMER_CARD:
						id = 6;
						info2 = info.getInfo();
						break;
					case LS_POINTS:
						id = 1;
						info2 = info.getInfo();
						break;
					case LS_POINTS_TOTAL:
						id = 2;
						info2 = info.getInfo();
						break;
					case TRANSACTION_NUMBER:
						id = 0;
						info2 = info.getInfo();						
						break;
					case CAR_LICENSE_PLATE:
						id = 3;
						info2 = info.getInfo();						
						break;
					case CAR_DRIVER_NAME:
						id = 4;
						info2 = info.getInfo();						
						break;
					case CAR_MILEAGE:
						id = 34;
						info2 = info.getInfo();						
						break;
				}
				// Types with no case keep id -1 and print nothing.
				if(id != -1)
				{
					TParamOut par0 = new TParamOut("id", id);
					TParamOut par1 = new TParamOut("na", TTools.strMax(info2,40));
					sendAndReceive(new TPacketOut("trftrln",par0,par1));
				}
			}
			// totalDiscount is the sum locPrintRecItem built from its lines. For example, two
			// lines with 1.50 discount each print "3.00"; a zero sum prints no line.
			if(!tranId.totalDiscount.isZero())
			{
				TParamOut par0 = new TParamOut("id", 29);
				TParamOut par1 = new TParamOut("na", tranId.totalDiscount.toStringFormatted("0.00"));
				sendAndReceive(new TPacketOut("trftrln",par0,par1));
			}

		}
		catch(EFiscalPrinterException ex)
		{
			locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_podczas_drukowania_linii_dodatkowych_stopki"), ex);
		}
	}

	//Drukuje Prepaid na drukarce fiskalnej
	public void printPrepaid(IPrepaidPrintableData prepaid, boolean copy) throws EPrepaidPrinterException {
		// Prints a prepaid voucher on form 200 with header 41. rightWidth is the width that
		// right-hand date values are padded to, and currentLineType is the line type used for the
		// labelled date rows.
		int rightWidth = 29;
		int currentLineType = 709;
		int form_code = 200;
		try {
			printFormStart(form_code, 41);
			// The code is attached as the bc parameter of ftrcfg before any line is printed. This
			// happens only for an original (not a copy) and only when the code is non-empty.
			if(!copy && prepaid.getCode().length() != 0)
			{
				TParamOut bc = new TParamOut("bc", prepaid.getCode());
				sendAndReceive(new TPacketOut("ftrcfg",bc));	
			}
			printEmptyLine();
			// Copy and original differ only in the marker line type, 199 or 198.
			if(copy)
			{
				printFormLine(form_code, 199);
			}
			else
			{
				printFormLine(form_code, 198);
			}
			printEmptyLine();
			// The hash code is split into 26-character pieces, each printed on its own line of
			// type 637; a 60-character hash yields three lines.
			String[] ss = TTools.split(prepaid.getHashCode(), 26);
			for(int i = 0; i < ss.length; i++)
			{
				printFormLine(form_code, 637, ss[i]);
			}
			printEmptyLine();
			// The POS number and the cashier (cut to 32 characters) each get their own line type.
			printFormLine(form_code, 0, Integer.toString(prepaid.getPOSNumber()));
			printFormLine(form_code, 110, TTools.strMax(convertPl(prepaid.getCashierName()),32));
			// The current date and time are formatted as yyyy-MM-dd HH:mm:ss and padded to 29 by
			// strPadRight.
			printFormLine(form_code, currentLineType, Messages.getInstance().getString("TFiscalPrinterComboHD.Data_tr."), TTools.strPadRight(String.format("%1$tF %1$tT", prepaid.getDateTimeCurrent(),rightWidth), rightWidth, ' '));
			if(prepaid.getDateTimeExpiration()!=null)
			{
				// Prints the expiration date as the expiry line value.
				printFormLine(form_code, currentLineType, convertPl(Messages.getInstance().getString("TFiscalPrinterComboHD.Data_waz.")), TTools.strPadRight(String.format("%1$tF", prepaid.getDateTimeExpiration(),rightWidth), rightWidth, ' '));
			}
			// Terminal id, serial number and product name are each optional, are skipped when
			// empty, and are cut and padded to 35, 34 and 32 characters respectively.
			if(prepaid.getTID().length() != 0) printFormLine(form_code, 680, TTools.strPadRight(TTools.strMax(prepaid.getTID(),35),35,' '));
			if(prepaid.getSerialNo().length() != 0) printFormLine(form_code, 706, "SN:", TTools.strPadRight(TTools.strMax(prepaid.getSerialNo(),34), 34, ' '));
			if(prepaid.getProductName().length() != 0) printFormLine(form_code, 580, TTools.strPadRight(TTools.strMax(convertPl(prepaid.getProductName()),32),32, ' '));
			// The voucher value is always printed with two decimals and padded to 11.
			printFormLine(form_code, 289, TTools.strPadRight(prepaid.getValue().toStringFormatted("0.00"),11, ' '));
			// Codes longer than 22 characters are split into 22-character lines; a 50-character
			// code prints as 22, 22 and 6 characters, each padded to 22.
			if(prepaid.getCode().length() != 0)
			{
				if(prepaid.getCode().length() > 22)
				{
					String[] codelines = TTools.split(prepaid.getCode(),22);
					for(String code:codelines)
					{
						printFormLine(form_code,268,TTools.strPadRight(TTools.strMax(code,22),22, ' '));
					}
				}
				else
				{
					printFormLine(form_code,268,TTools.strPadRight(TTools.strMax(prepaid.getCode(),22),22, ' '));					
				}
			}
			printEmptyLine();
			// Instructions go through printInstructions, so $n, $l and $d markers are handled
			// there before the form is closed.
			printInstructions(prepaid.getInstructions());
			printEmptyLine();
			printFormEnd(form_code);
		} catch (EFiscalPrinterException e) {
			// Failures are rewrapped as EPrepaidPrinterException with the same message.
			throw new EPrepaidPrinterException(e.getMessage(),e);
		}
	}

	//Drukuje Bill na drukarce fiskalnej
	public void printBill(IBillPrintableData bill, boolean copy) throws EPrepaidPrinterException
	{
		// Only ACCEPT_BILL headers are printed; any other header type returns at once without
		// opening a form.
		int form_code = 200;
		if(bill.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) return;
		try {
			// Uses form 200 with header 30, and the same copy/original marker and 26-character
			// hash split as printPrepaid.
			printFormStart(form_code,30);
			printEmptyLine();
			if(copy)
			{
				printFormLine(form_code, 199);
			}
			else
			{
				printFormLine(form_code, 198);
			}
			printEmptyLine();
			String[] ss = TTools.split(bill.getHashCode(), 26);
			for(int i = 0; i < ss.length; i++)
			{
				printFormLine(form_code, 637, ss[i]);
			}
			// The POS number and the cashier (cut to 7 characters) share one line of type 285.
			String s_pos = String.valueOf(bill.getPOSNumber());
			String s1 = TTools.strMax(convertPl(bill.getCashierName()), 7);
			printFormLine(form_code, 285, s_pos, s1);
			// The line with TID (up to 8 characters) and UID (up to 16) is printed only when the
			// TID is non-empty.
			if(!(bill.getTID().length()==0)) printFormLine(form_code, 172, TTools.strMax(bill.getTID(), 8), TTools.strMax(bill.getUID(), 16));
			printEmptyLine();
			printFormLine(form_code, 174, "");
			// The product name is routed through printInstructions, so it is wrapped at 38 and its
			// markers are handled like voucher instructions.
			printInstructions(bill.getProductName());
			printFormLine(form_code, 175, TTools.strMax(convertPl(bill.getBillerName()), 35));
			if(bill.getDateInvoicePayment() != null)
			{
				// The payment due date is optional and is formatted as yyyy-MM-dd, padded to 29.
				printFormLine(form_code, 709, convertPl(Messages.getInstance().getString("TFiscalPrinterComboHD.Termin_pl.")), TTools.strPadRight(String.format("%1$tF",bill.getDateInvoicePayment(),29), 29, ' '));
			}
			printEmptyLine();
			String s;
			// The original amount, commission and interest are each printed only when non-zero.
			// The original amount is right-aligned in 22 characters, the others in 18; commission
			// and interest share line type 184.
			if(!bill.getValOriginalAmount().isZero())
			{
				s = String.format("%22s",bill.getValOriginalAmount().toStringFormatted("0.00"));
				printFormLine(form_code, 179, s);
			}
			if(!bill.getValCommission().isZero())
			{
				s = String.format("%18s",bill.getValCommission().toStringFormatted("0.00"));
				printFormLine(form_code, 184, s);
			}
			if(!bill.getValInterest().isZero())
			{
				// The interest format pattern comes from the message bundle rather than the fixed
				// "0.00" used elsewhere.
				s = String.format("%18s",bill.getValInterest().toStringFormatted(Messages.getInstance().getString("TFiscalPrinterComboHD.(odsetki)_0.00")));
				printFormLine(form_code, 184, s);
			}
			// The total is printed unconditionally, even when it is zero.
			s = String.format("%18s",bill.getValTotal().toStringFormatted("0.00"));
			printFormLine(form_code, 185, s);
			printEmptyLine();
			// Codes with letters go out as a barcode up to 15 characters, digit-only codes up to
			// 30. Longer codes print as plain text cut to 38; for example a 16-character
			// alphanumeric code falls back to text.
			if(TTools.strContainsAnyChar(bill.getProductBarcode(), TTools.LETTERS)) //kod z literami mieści się w kodzie kreskowym tylko do 15 znaków
			{
				if(bill.getProductBarcode().length() <= 15) printFormBarcode(form_code, bill.getProductBarcode());
				else printFormLine(form_code, 711, TTools.strMax(bill.getProductBarcode(), 38));
			}
			else
			{
				if(bill.getProductBarcode().length() <= 30) printFormBarcode(form_code, bill.getProductBarcode());
				else printFormLine(form_code, 711, TTools.strMax(bill.getProductBarcode(), 38));
			}
			printEmptyLine();		
			printInstructions(bill.getMarketingNotices());
			printEmptyLine();
			printFormEnd(form_code);
		} catch (EFiscalPrinterException e) {
			throw new EPrepaidPrinterException(e.getMessage(),e);
		}
	}

	/**
	 * Prints a single date line of type 132, formatted yyyy-MM-dd, two spaces, HH:mm:ss, and
	 * padded to 29, with an empty form command before and after it.
	 */
	protected void printEFTDateTime(int FormNumberToPrint, ICardPaymentPrinter.IEFTPrintableData data) throws EFiscalPrinterException
	{
		int rightWidth = 29;
		int currentLineType = 132;
		printFormCommand(FormNumberToPrint, 0);
		printFormLine(FormNumberToPrint, currentLineType, convertPl(Messages.getInstance().getString("TFiscalPrinterComboHD.Data")), TTools.strPadRight(String.format("%1$tF  %1$tT", data.getDateTimeTransaction(),rightWidth), rightWidth, ' '));
		printFormCommand(FormNumberToPrint, 0);
	}
		
	/**
	 * Expands markers and wraps text onto form 200. $n becomes a line break, and $l is isolated on
	 * a line of its own. Any line containing $d is dropped; for example "Call$nHide$dme" keeps
	 * only "Call". The rest is word-wrapped at 38, and each line is adjusted by
	 * convertPrepaidInstrLine.
	 */
	protected void printInstructions(String instructions) throws EFiscalPrinterException
	{
		int rightWidth = 38;
		int FormNumberToPrint = 200;
		String[] instructionsLines = TTools.strSplit(convertPl(instructions).replace("$n", "\n").replace("$l","\n$l\n"), "\n");
		String instrBlank = "";
		for(String instr:instructionsLines)
		{
			if(!instr.contains("$d"))
			{
				instrBlank = instrBlank + instr+"\n";
			}
		}
		
		String[] instrs = TTools.wrapWordsToStrings(instrBlank, rightWidth);
		// Empty or fully filtered text prints nothing.
		if(instrs.length == 0) return;
		for(String instr: instrs)
		{
			printFormLine(FormNumberToPrint, 711, convertPrepaidInstrLine(instr,rightWidth));
		}
	}
	
	/**
	 * An empty line here is form command 0 on form 200. Every form-200 printout in this class
	 * shares it; the card report on form 17 calls printFormCommand directly.
	 */
	private void printEmptyLine() throws EFiscalPrinterException
	{
		int FormNumberToPrint = 200;
		printFormCommand(FormNumberToPrint, 0);
	}

	/**
	 * Chooses the header from the mode: special mode uses 84 with a titled form and an extra blank
	 * line, a bon uses 77, and any other coupon uses 16. The barcode is sent in every mode. The
	 * amount block appears only outside special mode, and description text goes through printText.
	 */
	public void printCoupon(ICouponsPmtCoupon coupon, String shopname) throws ECouponsException
	{
		int FormNumberToPrint = 200;
		// The validity text begins with seven spaces and gets the from/to parts appended. The line
		// is printed even when both dates are null, leaving only the spaces.
		String text = "       ";
		try{
			if(cfgCouponPrintSpecialMode){
				printFormStart(FormNumberToPrint, 84, convertPl("KUPON LOTERYJNY"));
				printEmptyLine();
			}else if(coupon.getCouponType().equals(ICouponsPmtCoupon.CouponType.bon)) printFormStart(FormNumberToPrint, 77);
			else printFormStart(FormNumberToPrint, 16);
			TParamOut bc = new TParamOut("bc", coupon.getBarcode());
			sendAndReceive(new TPacketOut("ftrcfg",bc));	
			if(!cfgCouponPrintSpecialMode){
				printFormLine(FormNumberToPrint, 563);
				// A percentage amount prints with " %". Any other amount prints its currency code,
				// or " PLN" when the code is null or empty, in a bold line.
				if(coupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent) printFormLineBold(FormNumberToPrint, 706, "", coupon.getAmount().toStringFormatted("0.00") + " %");
				else printFormLineBold(FormNumberToPrint, 706, "", coupon.getAmount().toStringFormatted("0.00") + ((coupon.getCurrencyCode()==null || coupon.getCurrencyCode().length()<=0)?(" PLN"):(" " + coupon.getCurrencyCode())));
				printFormLine(FormNumberToPrint, 563);
			}
			printFormLine(FormNumberToPrint, 91,"", shopname);
			if(coupon.getValidFrom() != null) text += Messages.getInstance().getString("TFiscalPrinterComboHD.od_")+coupon.getValidFrom().toStringFormatted("dd-MM-yyyy");
			if(coupon.getValidTo() != null) text += Messages.getInstance().getString("TFiscalPrinterComboHD._do_")+coupon.getValidTo().toStringFormatted("dd-MM-yyyy");
			printFormLine(FormNumberToPrint, 299, text);
			printEmptyLine();
			// The description is passed with an empty header, so printText uses its narrow-header
			// layout (width 34, type 706).
			if(coupon.getDescription()!=null && coupon.getDescription().length()>0) printText("", coupon.getDescription());
			printEmptyLine();
			printFormEnd(FormNumberToPrint);
		} 
		catch (EFiscalPrinterException e) {
			// Printer errors are rewrapped as ECouponsException, with false passed as the third
			// argument.
			throw new ECouponsException(e.getMessage(),e, false);
		}
	}

	/**
	 * Reports coupon printing as available unconditionally, with no printer query.
	 */
	public boolean isCouponPrinterAvailable()
	{
		return true;
	}
	
	/**
	 * Picks the layout from the raw header length. Five characters or fewer uses width 34, line
	 * type 706 and a header cut to 5; longer uses width 29, type 709 and a header cut to 10. For
	 * example "Opis" takes the first layout and "Uwagi:" the second. Only the first wrapped line
	 * carries the header.
	 */
	protected void printText(String header, String text) throws EFiscalPrinterException
	{
		int FormNumberToPrint = 200;
		int rightWidth = 34;
		int currentLineType = 706;
		int maxRight = 5;
		if(header.length() > 5)
		{
			rightWidth = 29;
			maxRight = 10;
			currentLineType = 709;
		}
		header = TTools.strMax(convertPl(header), maxRight);
		// $n and $l are expanded as in printInstructions, but $d lines are not filtered here.
		String[] instrs = TTools.wrapWordsToStrings(convertPl(text).replace("$n", "\n").replace("$l","\n$l\n"), rightWidth);
		if(instrs.length == 0) return;
		boolean first = true;
		for(String instr: instrs)
		{
			if(first)
			{
				printFormLine(FormNumberToPrint, currentLineType, header,convertPrepaidInstrLine(instr,rightWidth));
				first = false;
			}
			else printFormLine(FormNumberToPrint, currentLineType, "",convertPrepaidInstrLine(instr,rightWidth));
		}
	}

	/**
	 * Joins the texts with newlines and sends them as s1, adding sw and sh set to "1". Empty texts
	 * become a single space, so ("", "5.00 %") becomes " \n5.00 %". The trailing newline is
	 * removed. With no texts at all, only fn and fl are sent.
	 */
	private void printFormLineBold(int FormNumberToPrint, int FormLineType, String... lineTXT)  throws EFiscalPrinterException
	{
		StringBuilder str = new StringBuilder();
		for(String txt:lineTXT)
		{
			if(txt.length()!=0)
			{
				str.append(txt);
			}
			else
			{
				str.append(" ");
			}
			str.append("\n");
		}
		if(str.toString().endsWith("\n")) str.deleteCharAt(str.length()-1);
		TParamOut s1 = new TParamOut("s1", str.toString());
		TParamOut fn = new TParamOut("fn", FormNumberToPrint);
		TParamOut fl = new TParamOut("fl", FormLineType);
		TParamOut sw = new TParamOut("sw", "1");
		TParamOut sh = new TParamOut("sh", "1");
		if(lineTXT.length==0) sendAndReceive(new TPacketOut("formline",fn,fl));
		else sendAndReceive(new TPacketOut("formline",s1,fn,fl,sw,sh));
	}

	//Drukowanie zlecenia kuchennego na drukarce fiskalnej
	public void printKitchenDoc(IDocDisplay docdisp) throws EKitchenDocException
	{
		// Prints a kitchen order on form 200 with header 74. A posPrinterId of -1 switches to the
		// kitchen layout: the register label reads "Kuchnia" and the heading shows all orders
		// instead of one order number.
		int FormNumberToPrint = 200;
		try {
			printFormStart(FormNumberToPrint, 74);
			printEmptyLine();
			boolean kuchnia = true;
			if(docdisp.getPosPrinterId() != -1)
			{
				kuchnia = false;
			}
			// The concatenation binds only inside the else branch, so the printer id is printed as
			// text only when this is not the kitchen layout.
			printFormLine(FormNumberToPrint, 709, "Kasa:", ((kuchnia)?"Kuchnia":"" + docdisp.getPosPrinterId()));
			printFormLine(FormNumberToPrint, 709, "Dokument:", docdisp.getDocName());
			printFormLine(FormNumberToPrint, 709, "Czas:", docdisp.getTime().toStringFormatted("HH:mm:ss"));
			if(docdisp.getDeliveryDriverName()!=null && docdisp.getDeliveryDriverName().length()>0)
			{
				// A driver name equal to "customerpickup" in any letter case prints a fixed pickup
				// text instead of a driver line.
				if(docdisp.getDeliveryDriverName().toLowerCase().equals("customerpickup")) printFormLine(FormNumberToPrint, 709, "", convertPl("Odbiór własny"));
				else printFormLine(FormNumberToPrint, 709, "Kierowca:", convertPl(docdisp.getDeliveryDriverName()));
			}
			printEmptyLine();
			boolean deleted = false;
			printFormLine(FormNumberToPrint, 709, "", convertPl((kuchnia)?("Wszystkie zamówienia"):("Zlecenie nr " + docdisp.getOrderNo())));
			// The table line is skipped when the number is null, empty or the string "-1".
			if(docdisp.getGastroTableNo()!=null && docdisp.getGastroTableNo().length()>0 && !docdisp.getGastroTableNo().equals("-1"))
			{
				printFormLine(FormNumberToPrint, 709, "", "Stolik nr "+docdisp.getGastroTableNo());
			}
			printFormLine(FormNumberToPrint, 709, "", (docdisp.getUserName()!=null && docdisp.getUserName().length()>0)?docdisp.getUserName():"");
			// A deleted document suppresses the table-change and changed notices, and makes every
			// item with a quantity show "anul.".
			if(docdisp.isDeleted())
			{
				printFormLine(FormNumberToPrint, 709, "", convertPl("Anulowano"));
				deleted = true;
			}
			if(docdisp.isGastroTableChange() && !docdisp.isDeleted())
			{
				printFormLine(FormNumberToPrint, 709, "", convertPl("Zaktualizowano nr stolika"));
			}			
			if(docdisp.isChanged() && !docdisp.isDeleted())
			{
				printFormLine(FormNumberToPrint, 709, "", convertPl("Nastąpiły zmiany"));
			}
			if(docdisp.isError()) printFormLine(FormNumberToPrint, 709, "", convertPl("Przerwa w łączności"));
			printEmptyLine();
			printFormLine(FormNumberToPrint, 711, TTools.strMinMax("", 38, 38, '-'));
			printFormLine(FormNumberToPrint, 711, "LP | PRODUKT                | "+convertPl("ILOŚĆ") + "  ");
			printFormLine(FormNumberToPrint, 711, TTools.strMinMax("", 38, 38, '-'));
			// sortItems runs on the document itself before the rows are read, so the printed order
			// follows that sort.
			docdisp.sortItems();
			for(int i = 0; i < docdisp.getItemCount(); i++)
			{
				boolean completed = false;
				// An item counts as done when its UUID equals the UUID of any entry in
				// getItemsDone. Items with a null UUID never count as done, and the scan does not
				// stop at the first match.
				for(int j = 0; j < docdisp.getItemsDone().length; j++)
				{
					if(docdisp.getItem(i).getUUID() != null)
					{
						if(docdisp.getItem(i).getUUID().equals(docdisp.getItemsDone()[j].getUUID()))
						{
							completed = true;
						}
					}
				}
				String[] comments = docdisp.getItem(i).getSelectedGastroComments();
				// Order 999 prints an empty position column.
				String position = (docdisp.getItem(i).getItemOrder()==999)?"":Integer.toString(docdisp.getItem(i).getItemOrder());
				String prodName = convertPl(docdisp.getItem(i).getName());
				// A changed item that is not done gets a "## " prefix. Set and formula items then
				// get "-" in front of that, giving for example "-## Soup".
				if(docdisp.getItem(i).isChanged() && !completed)
				{
					prodName = "## " + prodName;
				}
				if(docdisp.getItem(i).isGastroSetItem()) prodName = "-" + prodName;
				else if(docdisp.getItem(i).isFormulaItem()) prodName = "-" + prodName;
				String qty = "";
				String prefix = "";
				// Quantity text is chosen in priority order. A normal storno or a deleted document
				// gives "anul."; otherwise a done item gives "wyk."; otherwise item id -6 gives
				// blank; otherwise the quantity is shown with three decimals. A null quantity
				// leaves both quantity and prefix empty.
				if(docdisp.getItem(i).getQuantity()!=null)
				{
					if((docdisp.getItem(i).isItemStorno() && "Normal".equals(docdisp.getItem(i).getStornoType())) || deleted)
					{
						qty = "anul.";
					}
					else if (completed)
					{
						qty = "wyk.";
					}
					else
					{
						if(docdisp.getItem(i).getItemId() == -6)
						{
							qty = "";
							prefix = "";
						}
						else
						{
							INumber qty2 = docdisp.getItem(i).getQuantity();
							// In a changed document the sign moves into the prefix and the
							// magnitude into the quantity; for example -2 prints as "-" followed
							// by "2.000".
							if(docdisp.isChanged())
							{
								prefix = (qty2.isPositive())?"+":"-";
								if(qty2.isNegative()) qty2 = qty2.negate();
							}
							qty = qty2.toStringFormatted("0.000");
						}
					}
				}
				//Nazwa produktu ograniczona do 24 znaków szerokości
				prodName = prodName.trim();
				// A 30-character name becomes its first 21 characters plus "...", exactly 24;
				// shorter names are fitted to 24 by strMinMax.
				if(prodName.length() > 24) prodName = prodName.substring(0, 21).concat("...");
				else prodName = TTools.strMinMax(prodName, 24, 24, ' ');
				// The row is built as position (3), "|", name (24), "|" and prefix, which is 29 or
				// 30 characters. The quantity is then padded to fill the rest of 38, so it gets 9
				// characters, or 8 when a sign prefix is present.
				String printedString = position + "";
				printedString = TTools.strMinMax(printedString, 3, 3, ' ')+"|";
				printedString += prodName;
				printedString += "|" + prefix;
				printedString += TTools.strPadRight(qty, 38-printedString.length(), ' ');
				printFormLine(FormNumberToPrint, 711, printedString);
				
				String comment = docdisp.getItem(i).getCommentsToItem();
				if(comment != null && comment.length()>0)
				{
					// Free-text comments are wrapped at 20 characters. The first piece starts with
					// "   |  * " and later pieces with "   |    "; each is fitted to 28, followed
					// by "|" and 8 spaces, which makes 37 characters.
					String[] comm_items = TTools.wrapWordsToStrings(comment, 20);
					String prefix2 = "   |  * ";
					for(int k = 0; k < comm_items.length; k++)
					{							
						// Carriage returns and line feeds are stripped so one wrapped piece stays
						// on one printed line.
						String comm = comm_items[k].replaceAll("(\\r|\\n)", "");
						comm = prefix2 + convertPl(comm);
						String print = "";
						comm = TTools.strMinMax(comm, 28, 28, ' ');
						print = comm+"|";
						print += TTools.strMinMax("", 8, 8, ' ');
						printFormLine(FormNumberToPrint, 711, print);
						prefix2 = "   |    ";	
					}
				}
				// Formula items print no selected gastro comments. For other items each selected
				// comment gets a "*" row in the same 37-character shape, without word wrapping.
				if(docdisp.getItem(i).isFormulaItem())
				{
				}
				else if (comments != null)
				{
					
					for(int k = 0; k < comments.length; k++)
					{							
						String comm = comments[k].replaceAll("(\\r|\\n)", "");
						comm = "   |  * " + convertPl(comm);
						String print = "";
						comm = TTools.strMinMax(comm, 28, 28, ' ');
						print = comm+"|";
						print += TTools.strMinMax("", 8, 8, ' ');
						printFormLine(FormNumberToPrint, 711, print);
					}
				}
			}
			printFormLine(FormNumberToPrint, 711, TTools.strMinMax("", 38, 38, '-'));
			if(docdisp.getKitchenComment() != null && docdisp.getKitchenComment().length()>0)
			{
				// The kitchen comment header gets "## " when that comment changed; the text is
				// wrapped at 38.
				if(docdisp.isKitchenCommentChanged()) printFormLine(FormNumberToPrint, 709, "", "## Komentarz");
				else printFormLine(FormNumberToPrint, 709, "", "Komentarz");
				String[] comments = TTools.wrapWordsToStrings(convertPl(docdisp.getKitchenComment()), 38);
				for(String comment:comments)
				{
					printFormLine(FormNumberToPrint, 711, comment);
				}
			}
			printEmptyLine();
			printFormEnd(FormNumberToPrint);
		} catch (EFiscalPrinterException e) {
			// Printer errors become EKitchenDocException with a fixed Polish message.
			throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego",e);
		}
	}

	//It prints short daily report on fiscal printer
	public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData report, ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {
		// The daily card report uses form 17 with header 0, unlike the form-200 printouts. The
		// inner finally calls printFormEnd only after printFormStart has succeeded. An error from
		// printFormEnd is still caught by the outer catch and rewrapped as
		// ECardPaymentPrinterException.
		int FormNumberToPrint = 17;
		String caption1 = "         ZAMKNIĘCIE DNIA          ";
		String caption2 = "        ";
		try {
			printFormStart(FormNumberToPrint, 0);
			try {
				printFormCommand(FormNumberToPrint, 0);
				printFormLine(FormNumberToPrint, 0, convertPl(caption1));
				printFormLine(FormNumberToPrint, 0, caption2+report.getDate().toStringFormatted("dd.MM.yyyy HH:mm"));
				printFormCommand(FormNumberToPrint, 0);
				printFormLine(FormNumberToPrint, 0, "od rach.: " + report.getReceiptBegin());
				printFormLine(FormNumberToPrint, 0, "do rach.: " + report.getReceiptEnd());
				printFormLine(FormNumberToPrint, 0, "TID: " + report.getTID());
				printFormLine(FormNumberToPrint, 0, "MID: " + report.getMID());
				printFormCommand(FormNumberToPrint, 0);
				printFormLine(FormNumberToPrint, 0, convertPl("                ilość       kwota"));	
				// Each summary row is a 17-character label, a count padded to 3, two spaces and an
				// amount padded to 11, 33 characters in total.
				printFormLine(FormNumberToPrint, 0, convertPl("Sprzedaż         ") + TTools.strPadRight(Integer.toString(report.getSaleNumber()), 3, ' ')+"  "+TTools.strPadRight(report.getSaleAmount().toStringFormatted("0.00"), 11, ' '));	
				printFormLine(FormNumberToPrint, 0, convertPl("Sprzedaż anul.   ") + TTools.strPadRight(Integer.toString(report.getSaleCancelNumber()), 3, ' ')+"  "+TTools.strPadRight(report.getSaleCancelAmount().toStringFormatted("0.00"), 11, ' '));	
				printFormLine(FormNumberToPrint, 0, "Zwrot            " + TTools.strPadRight(Integer.toString(report.getRefundNumber()), 3, ' ')+"  "+TTools.strPadRight(report.getRefundAmount().toStringFormatted("0.00"), 11, ' '));	
				printFormLine(FormNumberToPrint, 0, "Zwrot anul.      " + TTools.strPadRight(Integer.toString(report.getRefundCancelNumber()), 3, ' ')+"  "+TTools.strPadRight(report.getRefundCancelAmount().toStringFormatted("0.00"), 11, ' '));	
				printFormLine(FormNumberToPrint, 0, "----------------------------------");
				printFormLine(FormNumberToPrint, 0, "Razem            " + TTools.strPadRight(Integer.toString(report.getTotalNumber()), 3, ' ')+"  "+TTools.strPadRight(report.getTotalAmount().toStringFormatted("0.00"), 11, ' '));	
				printFormCommand(FormNumberToPrint, 0);
				printFormLine(FormNumberToPrint, 0, convertPl("Wypłata gotówki  ") + TTools.strPadRight(Integer.toString(report.getCashBackNumber()), 3, ' ')+"  "+TTools.strPadRight(report.getCashBackAmount().toStringFormatted("0.00"), 11, ' '));	
				printFormCommand(FormNumberToPrint, 0);
				// The transaction section opens when the config flag is set or the mode is not
				// SIMPLIFIED. Detail lines then depend on the mode. EXTENDED, or UNKNOWN with the
				// flag, prints the long form, and NORMAL prints one line per transaction.
				// SIMPLIFIED with the flag, or UNKNOWN without it, prints only the two dashed
				// borders.
				if(this.cfgPrintTransactionsOnSPReport || mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED)
				{
					printFormLine(FormNumberToPrint, 0, "------------TRANSAKCJE------------");
					for(TCardPaymentDailyReportData.TDailyReportTransaction trans: report.getTransactions())
					{
						// Transaction types without a case keep the "UN" label.
						String type = "UN";
						switch(trans.getType())
						{
							case SALE: type="S"; break; //sale
							case SALE_CANCEL: type="SC"; break;//saleCancel
							case REFUND: type="R"; break;//refund
							case REFUND_CANCEL: type="RC"; break;//refundCancel
						}
						if(mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED || (mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && this.cfgPrintTransactionsOnSPReport))
						{
							// The first detail line is 2+1+6+1+14+1+9 = 34 characters and the
							// second is 16+1+8+1+8 = 34. Each is also cut to 34 with strMax, in
							// case a field is longer than its width.
							String line = String.format("%-2s %6s %14s %9s", type, TTools.strMax(trans.getTransactionNumber(), 6), trans.getDate().toStringFormatted("HH:mm dd.MM.yy"), trans.getAmount().toStringFormatted("0.00"));
							printFormLine(FormNumberToPrint, 0, TTools.strMax(line, 34));
							line = String.format("%16s %-8s %8s", TTools.strMax(trans.getCardNumber(), 16), TTools.strMax(trans.getCardName(), 8), trans.getCashback().toStringFormatted("0.00"));
							printFormLine(FormNumberToPrint, 0, TTools.strMax(line, 34));
							// The authorisation line (20+1+6+1+6 = 34) is printed only when at
							// least one of its three fields is non-empty, and it is sent with an
							// empty first text.
							if(trans.getAuthorizationCode().length()>0 || trans.getAuthorizationMethod().length()>0 || trans.getCardReadMethod().length()>0)
							{
								line = String.format("%-20s %-6s %6s",TTools.strMax(trans.getAuthorizationCode(), 20), TTools.strMax(trans.getAuthorizationMethod(), 6), TTools.strMax(trans.getCardReadMethod(), 6));
								printFormLine(FormNumberToPrint, 0, "", TTools.strMax(line, 34));
							}
							printFormLine(FormNumberToPrint, 0, "");
						}
						else if (mode == ICardPaymentPrinter.REPORT_MODE.NORMAL)
						{
							// The NORMAL line is 2+1+8+7+8+8 = 34 characters. The transaction
							// number is not cut, so a long one pushes the line past 34, and the
							// final strMax trims the excess.
							String line = String.format("%-2s %8s%7s%8s%8s", type, TTools.strMax(trans.getCardName(), 7), trans.getTransactionNumber(), trans.getCashback().toStringFormatted("0.00"), trans.getAmount().toStringFormatted("0.00"));
							printFormLine(FormNumberToPrint, 0, TTools.strMax(line, 34));
						}
					}
					printFormLine(FormNumberToPrint, 0, "----------------------------------");
				}
			} 
			finally {
				printFormEnd(FormNumberToPrint);
			}
		} catch (EFiscalPrinterException e) {
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	public void vatInvoice(IInvoiceData invoicedata, IFPPayment[] payments, boolean copy) throws EFiscalPrinterException
	{
		// Builds a 38-column VAT invoice on form 200 with header 84 using line type 711. The
		// column width locals below are summed into each fixed-width row. Any printer error is
		// rewrapped with a fixed Polish message, and this method has no finally, so printFormEnd
		// runs only on success.
		int FormNumberToPrint = 200;
		String s = new String();
		String column;
		int pad = 38;
		int cena_w = 8;
		int rabat_w = 12;
		int nazwa_w = 18;
		int ilosc_w = 6;
		int jm_w = 4;
		int vatrate_w = 3;
		int vat_w = 8;
		int wartbrut_w = 15;
		int wartnet_w= 9;
		int stvat_w = 3;
		int nettovat_w = 12;
		try{
			printFormStart(FormNumberToPrint, 84);
			s = TTools.strCenter(convertPl("FAKTURA VAT"), pad, ' ');
			printFormLine(FormNumberToPrint, 711, s);
			// The duplicate banner uses the current date at the moment of printing, not the
			// document date.
			if(invoicedata.isDuplicate()) printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("DUPLIKAT Z DNIA "+TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")), pad, ' '));
			printFormLine(FormNumberToPrint, 711, "");
			printFormLine(FormNumberToPrint, 711, convertPl("Numer dokumentu: ")+invoicedata.getDocumentNumber());
			if(invoicedata.getDocumentDate() != null) printFormLine(FormNumberToPrint, 711, convertPl("Data wystawienia: ")+invoicedata.getDocumentDate().toStringFormatted("dd-MM-yyyy"));
			if(invoicedata.getDocumentDateOfSale() != null)
			{
				printFormLine(FormNumberToPrint, 711, convertPl("Data dokonania dostawy"));
				printFormLine(FormNumberToPrint, 711, convertPl("lub wykonania usługi: ")+invoicedata.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"));
			}
			printFormLine(FormNumberToPrint, 711, convertPl("Numer kasy: ") + invoicedata.getPosName());
			if(invoicedata.getBaseReceiptDocumentNumber() != null && !invoicedata.getBaseReceiptDocumentNumber().isEmpty())
			{
				// A space is added after each comma so the list can wrap at 21 characters. The
				// 17-character label on the first line and the 17-space indent on later lines make
				// 38 in total.
				String[] ss = TTools.wrapWordsToStrings(invoicedata.getBaseReceiptDocumentNumber().replace(",", ", "), 21);
				for(int a = 0; a < ss.length; a++)
				{
					if(a==0) printFormLine(FormNumberToPrint, 711, convertPl("Numer systemowy: ") + ss[a]);
					else printFormLine(FormNumberToPrint, 711, convertPl("                 ") + ss[a]);
				}
			}
			printFormLine(FormNumberToPrint, 711, "");
			if(copy) printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("KOPIA"), pad, ' '));
			else printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("ORYGINAŁ"), pad, ' '));
			printFormLine(FormNumberToPrint, 711, "");
			printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
			printFormLine(FormNumberToPrint, 711, convertPl("Sprzedawca:"));
			String shopname[] = TTools.wrapWordsToStrings(invoicedata.getShopInfo().getName(), pad);
			for(int a = 0; a < shopname.length; a++)
			{
				printFormLine(FormNumberToPrint, 711, convertPl(shopname[a]));
			}
			printFormLine(FormNumberToPrint, 711, convertPl(invoicedata.getShopInfo().getStreet()));
			printFormLine(FormNumberToPrint, 711, convertPl(invoicedata.getShopInfo().getMiastoPoczta()));
			printFormLine(FormNumberToPrint, 711, convertPl("NIP: "+invoicedata.getShopInfo().getNip()));
			if(invoicedata.getShopInfo().getBankAccount() != null && invoicedata.getShopInfo().getBankAccount().length() > 0)
			{
				printFormLine(FormNumberToPrint, 711, convertPl("Numer konta bankowego:"));
				printFormLine(FormNumberToPrint, 711, convertPl(invoicedata.getShopInfo().getBankAccount()));
			}
			if(invoicedata.getTaxPayerInfo() != null)
			{
				printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
				printFormLine(FormNumberToPrint, 711, convertPl("Nabywca / Płatnik:"));
				String taxPayerName[] = TTools.wrapWordsToStrings(invoicedata.getTaxPayerInfo().getName(), pad);
				for(int a = 0; a < taxPayerName.length; a++)
				{
					printFormLine(FormNumberToPrint, 711, convertPl(taxPayerName[a]));
				}
				printFormLine(FormNumberToPrint, 711, convertPl(invoicedata.getTaxPayerInfo().getStreet()));
				printFormLine(FormNumberToPrint, 711, convertPl(invoicedata.getTaxPayerInfo().getMiastoPoczta()));
				printFormLine(FormNumberToPrint, 711, convertPl("NIP: "+invoicedata.getTaxPayerInfo().getNip()));
			}
			printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
			// Without a tax payer the customer is labelled as the buyer; with one, the customer
			// becomes the recipient.
			if(invoicedata.getTaxPayerInfo() == null) printFormLine(FormNumberToPrint, 711, convertPl("Nabywca / Płatnik:"));
			else printFormLine(FormNumberToPrint, 711, convertPl("Odbiorca:"));
			String customerName[] = TTools.wrapWordsToStrings(invoicedata.getCustomerInfo().getName(), pad);
			for(int a = 0; a < customerName.length; a++)
			{
				printFormLine(FormNumberToPrint, 711, convertPl(customerName[a]));
			}
			printFormLine(FormNumberToPrint, 711, convertPl(invoicedata.getCustomerInfo().getStreet()));
			printFormLine(FormNumberToPrint, 711, convertPl(invoicedata.getCustomerInfo().getMiastoPoczta()));
			if(invoicedata.getCustomerInfo().getDriveName()!=null && !invoicedata.getCustomerInfo().getDriveName().isEmpty()) printFormLine(FormNumberToPrint, 711, convertPl("Kierowca: "+invoicedata.getCustomerInfo().getDriveName()));
			if(invoicedata.getCustomerInfo().getRegistrationNumber()!=null && !invoicedata.getCustomerInfo().getRegistrationNumber().isEmpty()) printFormLine(FormNumberToPrint, 711, convertPl("Numer rejestracyjny: "+invoicedata.getCustomerInfo().getRegistrationNumber()));
			if(invoicedata.getCustomerInfo().getMeterInfo()!=null && !invoicedata.getCustomerInfo().getMeterInfo().isEmpty()) printFormLine(FormNumberToPrint, 711, convertPl("Stan licznika: "+invoicedata.getCustomerInfo().getMeterInfo()));
			if(invoicedata.getCustomerInfo().getCarType()!=null && !invoicedata.getCustomerInfo().getCarType().isEmpty()) printFormLine(FormNumberToPrint, 711, convertPl("Typ samochodu: "+invoicedata.getCustomerInfo().getCarType()));
			if(invoicedata.getCustomerInfo().getComment()!=null && !invoicedata.getCustomerInfo().getComment().isEmpty()) printFormLine(FormNumberToPrint, 711, convertPl("Uwagi: "+invoicedata.getCustomerInfo().getComment()));
			printFormLine(FormNumberToPrint, 711, convertPl("NIP: "+invoicedata.getCustomerInfo().getNip()));
			printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
			
			if(invoicedata.isSourceRetailValueBrutto())
			{
				printFormLine(FormNumberToPrint, 711, convertPl("Nazwa     Ilość JM *Cena Jedn. Brutto "));				
			}
			else
			{
				printFormLine(FormNumberToPrint, 711, convertPl("Nazwa      Ilość JM *Cena Jedn. Netto "));				
			}
			printFormLine(FormNumberToPrint, 711, convertPl(" Wart.Netto Stawka Podatek Wart.Brutto"));				
			printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));

			for(IInvoiceData.IInvoiceVATItem item: invoicedata.getItems())
			{

				// When the item has a discount and line discounts are printed, the first row shows
				// the undiscounted base price (18+6+4+2+8 = 38). It is followed by a "Rabat:" row
				// for a positive discount, or a "Narzut:" row for a negative one when
				// cfgPrintNarzut is set. Both show the negated value in 24+12 characters. A
				// negative discount without cfgPrintNarzut gets no adjustment row.
				if(!item.getDiscountValue().isZero() && cfgPrintLineDiscount)
				{
					column = TTools.strMinMax(item.getProductName(), nazwa_w, nazwa_w, ' ');
					s = column;
					column = TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), ilosc_w, ' ');
					s += column;
					column = TTools.strPadRight(item.getUnitName(), jm_w, ' ');
					s += column;
					column = " *";
					s += column;
					if(invoicedata.isSourceRetailValueBrutto())
					{
						column = TTools.strMinMax(item.getPriceBaseBrutto().toStringFormatted("0.00"), cena_w, cena_w, ' ');
					}
					else
					{
						column = TTools.strMinMax(item.getPriceBaseNetto().toStringFormatted("0.00"), cena_w, cena_w, ' ');						
					}
					s += column;
					printFormLine(FormNumberToPrint, 711, convertPl(s));
					if(item.getDiscountValue().isPositive())
					{
						column = TTools.strMinMax("Rabat:", 24, 24, ' ');
						s = column;
						column = TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"), rabat_w, rabat_w, ' ');
						s += column;
						printFormLine(FormNumberToPrint, 711, convertPl(s));									
					}
					else if(cfgPrintNarzut)
					{
						column = TTools.strMinMax("Narzut:", 24, 24, ' ');
						s = column;
						column = TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"), rabat_w, rabat_w, ' ');
						s += column;
						printFormLine(FormNumberToPrint, 711, convertPl(s));									
					}
				}
				else
				{
					// Otherwise only the price after discount is printed, in the same 38-character
					// layout.
					column = TTools.strMinMax(item.getProductName(), nazwa_w, nazwa_w, ' ');
					s = column;
					column = TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), ilosc_w, ' ');
					s += column;
					column = TTools.strPadRight(item.getUnitName(), jm_w, ' ');
					s += column;
					column = " *";
					s += column;
					if(invoicedata.isSourceRetailValueBrutto())
					{
						column = TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"), cena_w, cena_w, ' ');
					}
					else
					{
						column = TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"), cena_w, cena_w, ' ');						
					}
					s += column;
					printFormLine(FormNumberToPrint, 711, convertPl(s));
				}
				// The second row is 2 spaces, net (9), rate with "%" (3+1), VAT (8) and gross
				// (15), 38 in total.
				column = "  "+TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), wartnet_w, wartnet_w, ' ');
				s = column;
				column = TTools.strPadRight(item.getVatRate(),vatrate_w, ' ') + "%";
				s += column;
				column = TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), vat_w, ' ');
				s += column;
				column = TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), wartbrut_w, ' ');
				s += column;
				printFormLine(FormNumberToPrint, 711, convertPl(s));
			}
			
			printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
			printFormLine(FormNumberToPrint, 711, convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto"));
			printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
			
			// Each VAT summary row is 3+12+11+12 = 38 characters; a rate name such as "23" becomes
			// "23%", which exactly fills its column.
			for(int a = 0; a < invoicedata.getVatInfo().length; a++)
			{
				ISingleVatRateInfo item = invoicedata.getVatInfo()[a];
				column = TTools.strMinMax(item.getVatRate().getName()+"%", stvat_w, stvat_w, ' ');
				s = column;
				column = TTools.strPadRight(item.getNetto().toStringFormatted("0.00"), nettovat_w, ' ');
				s += column;
				column = TTools.strPadRight(item.getVat().toStringFormatted("0.00"), 11, ' ');
				s += column;
				column = TTools.strPadRight(item.getBrutto().toStringFormatted("0.00"), 12, ' ');
				s += column;
				printFormLine(FormNumberToPrint, 711, convertPl(s));
			}
			
				// The totals row uses the same columns after 3 leading spaces, so it lines up
				// under the per-rate rows.
				String column_itogi;
				column_itogi = TTools.strPadRight(invoicedata.getVatTotalNetto().toStringFormatted("0.00"), nettovat_w, ' ');
				s = "   "+column_itogi;
				column_itogi = TTools.strPadRight(invoicedata.getVatTotalVat().toStringFormatted("0.00"), 11, ' ');
				s += column_itogi;
				column_itogi = TTools.strPadRight(invoicedata.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ');
				s += column_itogi;
				printFormLine(FormNumberToPrint, 711, convertPl(s));
			printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
			String itogi = invoicedata.getTotal().toStringFormatted("0.00");
			// The label is fitted to 38 minus the amount length so the amount ends at column 38;
			// "123.45" gives a 32-character label.
			s = TTools.strMinMax("Razem: ", pad-itogi.length(), pad-itogi.length(), ' ');
			s += itogi;
			printFormLine(FormNumberToPrint, 711, s);
			
			// The packaging block appears when either amount is non-zero. Returned packages print
			// with quantity and amount negated. Each row is a 6-character prefix, name (12),
			// quantity (4), "*", price (7) and amount (8), 38 in total.
			if(!invoicedata.getPackagesReturnedAmount().isZero() || !invoicedata.getPackagesSoldAmount().isZero())
			{
				printFormLine(FormNumberToPrint, 711, "");
				printFormLine(FormNumberToPrint, 711, convertPl("        Opakowania zwrotne            "));
				printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
				if(!invoicedata.getPackagesReturnedAmount().isZero())
				{
					for(IInvoiceData.IVatInvoicePackageItem item: invoicedata.getPackagesReturned())
					{
						column = "Zwrot "+TTools.strMinMax(item.getProductName(), nazwa_w-ilosc_w, nazwa_w-ilosc_w, ' ');
						s = column;
						column = TTools.strPadRight(item.getQuantity().negate().toStringFormatted("0"), 4, ' ');
						s += column+"*";
						column = TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						s += column;
						column = TTools.strPadRight(item.getAmount().negate().toStringFormatted("0.00"), vat_w, ' ');
						s += column;
						printFormLine(FormNumberToPrint, 711, convertPl(s));
					}
				}
				if(!invoicedata.getPackagesSoldAmount().isZero())
				{
					for(IInvoiceData.IVatInvoicePackageItem item: invoicedata.getPackagesSold())
					{
						column = "Sprz. "+TTools.strMinMax(item.getProductName(), nazwa_w-ilosc_w, nazwa_w-ilosc_w, ' ');
						s = column;
						column = TTools.strPadRight(item.getQuantity().toStringFormatted("0"), 4, ' ');
						s += column+"*";
						column = TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
						s += column;
						column = TTools.strPadRight(item.getAmount().toStringFormatted("0.00"), vat_w, ' ');
						s += column;
						printFormLine(FormNumberToPrint, 711, convertPl(s));
					}
				}
				itogi = invoicedata.getTotalPackages().toStringFormatted("0.00");
				s = TTools.strMinMax("Razem: ", pad-itogi.length(), pad-itogi.length(), ' ');
				s += itogi;
				printFormLine(FormNumberToPrint, 711, convertPl(s));
				printFormLine(FormNumberToPrint, 711, convertPl("--------------------------------------"));
			}

			printFormLine(FormNumberToPrint, 711, "");
			itogi = invoicedata.getValueToPay().toStringFormatted("0.00");
			s = TTools.strMinMax("Do zapłaty: ", pad-itogi.length(), pad-itogi.length(), ' ');
			s += itogi;
			printFormLine(FormNumberToPrint, 711, convertPl(s));
			printFormLine(FormNumberToPrint, 711, convertPl("Słownie:"));
			// The amount in words comes from TNumbersFactory.numberToText and is cut to 38, so
			// longer wording is truncated.
			printFormLine(FormNumberToPrint, 711, convertPl(TTools.strMax(TNumbersFactory.numberToText(invoicedata.getValueToPay()), pad)));
			printFormLine(FormNumberToPrint, 711, "");
			if(!invoicedata.getTotalDiscount().isZero())
			{
				itogi = invoicedata.getTotalDiscount().toStringFormatted("0.00");
				// A positive total discount is labelled "Rabat: " and a negative one "Narzut: ".
				// These two lines skip convertPl, unlike their neighbours.
				if(invoicedata.getTotalDiscount().isPositive()) s = TTools.strMinMax("Rabat: ", pad-itogi.length(), pad-itogi.length(), ' ');
				else s = TTools.strMinMax("Narzut: ", pad-itogi.length(), pad-itogi.length(), ' ');
				s += itogi;
				printFormLine(FormNumberToPrint, 711, s);
			}
			if(invoicedata.getPaymentDate() != null)
			{
				// A DAY payment type prints "Płatne w dniu"; any other type prints "Płatne w
				// terminie", with the same date format.
				if(invoicedata.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY))
				{
					itogi = invoicedata.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					s = TTools.strMinMax("Płatne w dniu: ", pad-itogi.length(), pad-itogi.length(), ' ');
					s += itogi;
					printFormLine(FormNumberToPrint, 711, convertPl(s));
				}
				else
				{
					itogi = invoicedata.getPaymentDate().toStringFormatted("dd.MM.yyyy");
					s = TTools.strMinMax("Płatne w terminie: ", pad-itogi.length(), pad-itogi.length(), ' ');
					s += itogi;
					printFormLine(FormNumberToPrint, 711, convertPl(s));
				}
			}
			itogi = invoicedata.getValuePaid().toStringFormatted("0.00");
			s = TTools.strMinMax("Zapłacono: ", pad-itogi.length(), pad-itogi.length(), ' ');
			s += itogi;
			printFormLine(FormNumberToPrint, 711, convertPl(s));
			printFormLine(FormNumberToPrint, 711, convertPl("Forma płatności:"));
			String[] wrapped = TTools.wrapWordsToStrings(invoicedata.getPaymentMethod(), pad);
			for(String wrap:wrapped)
			{
				printFormLine(FormNumberToPrint, 711, convertPl(wrap));
			}
			printFormLine(FormNumberToPrint, 711, "");
			// The signature block is printed only when cfgIsVatInvoiceSignature is set; it shows
			// the cashier name centred above two signature slots.
			if(cfgIsVatInvoiceSignature)
			{
				printFormLine(FormNumberToPrint, 711, convertPl(TTools.strCenter(invoicedata.getCashierName(), pad, ' ')));
				printFormLine(FormNumberToPrint, 711, "");
				printFormLine(FormNumberToPrint, 711, "");
				printFormLine(FormNumberToPrint, 711, convertPl("  ..................................  "));
				printFormLine(FormNumberToPrint, 711, convertPl("     imię, nazwisko, podpis osoby     "));
				printFormLine(FormNumberToPrint, 711, convertPl(" upoważnionej do wystaw. faktury VAT  "));
				printFormLine(FormNumberToPrint, 711, "");
				printFormLine(FormNumberToPrint, 711, "");
				printFormLine(FormNumberToPrint, 711, convertPl("  ..................................  "));
				printFormLine(FormNumberToPrint, 711, convertPl("     imię, nazwisko, podpis osoby     "));
				printFormLine(FormNumberToPrint, 711, convertPl(" upoważnionej do odbioru faktury VAT  "));
			}
			printFormEnd(FormNumberToPrint);
		}
		catch(EFiscalPrinterException ex)
		{
			throw new EFiscalPrinterException("Błąd podczas wydruku faktury",ex);
		}
	}
	
	//Wpłata do kasy
	public void cashIn(IFPOperator operator, // kasjer
			String trNumber, // numer transakcji
			String commentRec, // komentarz do transakcji
			String commenttoIncome, // komentarz do wpłaty
			IFPCurrencyPayment[] payment) throws EFiscalPrinterException
	{
		// Shares its whole layout with cashOut; the flag only switches the header and the
		// Wpłata/Wypłata labels.
		cashInOut(true, operator, trNumber, commentRec, commenttoIncome, payment);
	}
	//Wypłata z kasy
	public void cashOut(IFPOperator operator, // kasjer
			String trNumber, // numer transakcji
			String commentRec, // komentarz do transakcji
			String commenttoIncome, // komentarz do wypłaty
			IFPCurrencyPayment[] payment) throws EFiscalPrinterException
	{
		// Passes false, which selects header 81 in cashInOut.
		cashInOut(false, operator, trNumber, commentRec, commenttoIncome, payment);
	}
	
	private void cashInOut(boolean cashin, IFPOperator operator, // kasjer
			String trNumber, // numer transakcji
			String commentRec, // komentarz do transakcji
			String commenttoIncome, // komentarz drukowany na dokumencie
			IFPCurrencyPayment[] payment) throws EFiscalPrinterException
	{
		int FormNumberToPrint = 200;
		// Header 82 marks a cash-in and 81 a cash-out.
		int header = (cashin)?82:81;
		// printFormStart sits inside this try, so the finally calls printFormEnd even when opening
		// the form failed. Errors propagate unwrapped.
		try
		{
			printFormStart(FormNumberToPrint, header);
			printEmptyLine();
			printFormLine(FormNumberToPrint, 0, trNumber);
			printFormLine(FormNumberToPrint, 709, convertPl("Kasjer:"), convertPl(TTools.strPadRight(operator.getName(),29,' ')));
			for(IFPCurrencyPayment pay: payment)
			{
				// The currency abbreviation is fitted to 3 characters. Both labels, "Wpłata: " and
				// "Wypłata:", are 8 characters long, so the values line up.
				String ab = TTools.strMinMax(pay.getNameAbbrev(), 3, 3, ' ');
				printFormLine(FormNumberToPrint, 709, (cashin)?convertPl("Wpłata: "):convertPl("Wypłata:"), TTools.strPadRight(pay.getValue().toStringFormatted("0.00")+" "+ab,29,' '));
			}
			// The comment is wrapped at 29 characters, and only its first line carries the
			// "Komentarz:" label.
			String[] sc = TTools.wrapWordsToStrings(commenttoIncome, 29);
			if(sc.length > 0)
			{
				for(int i = 0; i < sc.length; i++)
				{
					printFormLine(FormNumberToPrint, 709, (i==0)?convertPl("Komentarz:"):"", convertPl(sc[i]));
				}
			}
			printEmptyLine();
			// Line types 439, 440 and 441 are printed with empty lines between them, and no text
			// arguments.
			printFormLine(FormNumberToPrint, 439);
			printEmptyLine();
			printEmptyLine();
			printFormLine(FormNumberToPrint, 440);
			printFormLine(FormNumberToPrint, 441);
		}
		finally
		{ 
			printFormEnd(FormNumberToPrint);
		}
	}
	
	/**
	 * Prints either a pickup slip or a transport order, centred in 38 columns, with the current
	 * time, customer, driver, phone, address and kitchen order number. The inner finally ends the
	 * form once it has started. Printer errors become ETransportOrderException.
	 */
	public void printTransportOrder(IPropertyCustomerDef customerRec, String kitchenOrder, String deliveryDriverName, boolean pickup, boolean changed) throws ETransportOrderException
	{
		int FormNumberToPrint = 200;
		try {
			printFormStart(FormNumberToPrint, 84);
			try {				
				if(pickup)
				{
					printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("ODBIÓR WŁASNY"),38,' '));
				}
				else
				{
					printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("ZLECENIE TRANSPORTU"),38,' '));
				}
				if(changed) printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("NASTĄPIŁY ZMIANY"),38,' '));
				printFormLine(FormNumberToPrint, 711, TTools.strCenter(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"),38,' '));
				printFormLine(FormNumberToPrint, 711, "");
				if(customerRec.getCustomerName()!=null)
				{
					printFormLine(FormNumberToPrint, 711, convertPl("Nazwa klienta:"));
					printFormLine(FormNumberToPrint, 711, TTools.strMax(convertPl(customerRec.getCustomerName()), 38));
				}
				if(deliveryDriverName!=null && deliveryDriverName.length()>0)
				{	//Print delivery drivername
					printFormLine(FormNumberToPrint, 711, convertPl("Nazwa kierowcy:"));
					printFormLine(FormNumberToPrint, 711, TTools.strMax(convertPl(deliveryDriverName),38));
				}
				ICustomer customer = customerRec.getCustomer();
				if(customer!=null)
				{
					if(customer.getPhoneNumber()!=null)
					{
						printFormLine(FormNumberToPrint, 711, "Numer telefonu:");
						printFormLine(FormNumberToPrint, 711, customer.getPhoneNumber());
					}
					// The address string is city, newline, ZIP, with either part skipped when
					// null. For example "Kraków\n30-001" is 13 characters and goes out in one call
					// with the newline embedded. Anything over 38 is printed as separate city and
					// ZIP lines instead.
					String adres = "";
					if(customer.getCity()!=null) adres += customer.getCity()+"\n";
					if(customer.getZIPCode()!=null) adres += customer.getZIPCode();
					printFormLine(FormNumberToPrint, 711, "Adres:");
					if(adres.length()>38)
					{
						printFormLine(FormNumberToPrint, 711, convertPl(customer.getCity()));
						printFormLine(FormNumberToPrint, 711, customer.getZIPCode());
					}
					else if(adres.length() > 0)
					{
						printFormLine(FormNumberToPrint, 711, convertPl(adres));
					}
					if(customer.getUlicaDomLokal()!=null)
					{
						String[] tmp = TTools.wrapWordsToStrings(customer.getUlicaDomLokal(), 38);
						for(String line: tmp)
						{
							printFormLine(FormNumberToPrint, 711, convertPl(line));
						}
					}
				}
				if(kitchenOrder!=null && kitchenOrder.length()>0)
				{	
					printFormLine(FormNumberToPrint, 711, "");
					// The 20-character label plus a left-aligned 18-character field gives at least
					// 38 characters; longer order numbers extend the line.
					printFormLine(FormNumberToPrint, 711, convertPl(String.format("Zamówienie kuchenne:%-18s", kitchenOrder)));
				}
			}	
			finally
			{
				printFormEnd(FormNumberToPrint);
			}
		} catch (EFiscalPrinterException e) {
			throw new ETransportOrderException(e.getMessage(),e);
		}
	}

	/**
	 * Prints a non-fiscal receipt preview, recomputing each line with calculateItemValue the same
	 * way locPrintRecItem does. The catch takes any Exception, runtime ones included, and rewraps
	 * it as EFiscalPrinterException.
	 */
	public void printPreliminaryBill(IFPPreliminaryBill bill) throws EFiscalPrinterException 
	{
		int FormNumberToPrint = 200;
		try{
			INumber totalDisc = TNumbersFactory.ZERO;
			printFormStart(FormNumberToPrint, 84);
			try 
			{
				printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("PARAGON"),38,' '));
				printFormLine(FormNumberToPrint, 711, "");
				INumber totalValue = TNumbersFactory.ZERO; 
				for(IFPReceiptItem item: bill.getRecItems()) 
				{
					printFormLine(FormNumberToPrint, 711, TTools.strMinMax(convertPl(item.getName()),38,38,' '));
					INumber price = item.getPrice();
					INumber quantity = item.getAmount();
					IFPDiscount discount = item.getDiscount();
					// brutto is price times quantity rounded to 2 places; itemDiscount is brutto
					// minus the discounted value. For example 2 x 4.99 = 9.98 with val 8.98 gives
					// a discount of 1.00, which is added to totalDisc.
					INumber brutto = price.multiply(quantity).round(2);
					
					INumber val = calculateItemValue(quantity, price, discount, this.getRecItemRoundupMethod());
					INumber itemDiscount = brutto.subtract(val);
					totalDisc = totalDisc.add(itemDiscount);
					// With a non-zero discount and line discounts enabled, the undiscounted line
					// is followed by a 38-character RABAT or NARZUT row. Otherwise the discounted
					// value is spread over the quantity, as in folding mode.
					if(!item.getDiscount().getValue().isZero())
					{
						if(cfgPrintLineDiscount)
						{
							// The amount row is 6 spaces, quantity (9), " x ", price (9), two
							// spaces and value (9), exactly 38 characters.
							String out = String.format("      %9s x %9s  %9s", 
									quantity.toStringFormatted("0.00"),
									price.toStringFormatted("0.00"),
									brutto.toStringFormatted("0.00"));
							printFormLine(FormNumberToPrint, 711, out);
							if(item.getDiscount().getValue().isPositive()) out = String.format("RABAT%33s", itemDiscount.negate().toStringFormatted("0.00"));
							else out = String.format("NARZUT%32s", itemDiscount.toStringFormatted("0.00"));
							printFormLine(FormNumberToPrint, 711, out);
						}
						else
						{
							INumber devidedPrice = val.divideStd(quantity, 2);
							String out = String.format("      %9s x %9s  %9s",
									quantity.toStringFormatted("0.00"),
									devidedPrice.toStringFormatted("0.00"),
									val.toStringFormatted("0.00"));
							printFormLine(FormNumberToPrint, 711, out);
						}
					}
					else
					{
						String out = String.format("      %9s x %9s  %9s", 
								quantity.toStringFormatted("0.00"),
								price.toStringFormatted("0.00"),
								brutto.toStringFormatted("0.00"));
						printFormLine(FormNumberToPrint, 711, out);
					}
					// The PLN sum adds discounted values, so it matches what the receipt would
					// charge, not the gross.
					totalValue = totalValue.add(val);
				}
				INumber vatTax = TNumbersFactory.ZERO;
				printFormLine(FormNumberToPrint, 711, "______________________________________");
				for(IFPVatRecord tax: bill.getRecVatTable()) 
				{
					// Each tax row is 13+4+1+1+10+1+8 = 38 characters. vatTax accumulates the
					// printed tax values for the "Suma PTU" line.
					String out = String.format("SP. OP.      %4s%% %10s %8s", 
							tax.getRate().getValue().toStringFormatted("0"),
							tax.getBrutto().toStringFormatted("0.00"),
							tax.getValue().toStringFormatted("0.00"));
					printFormLine(FormNumberToPrint, 711, out);
					vatTax = vatTax.add(tax.getValue());
				}
				String out = String.format("                Suma PTU: %12s",vatTax.toStringFormatted("0.00"));
				printFormLine(FormNumberToPrint, 711, out);
				printFormLine(FormNumberToPrint, 711, "______________________________________");
				out = String.format("                Suma PLN: %12s",totalValue.toStringFormatted("0.00"));
				printFormLine(FormNumberToPrint, 711, out);
				// In line-discount mode each item already shows its RABAT or NARZUT row, so the
				// overall discount summary appears only in folding mode.
				if(!totalDisc.isZero())
				{
					if(!cfgPrintLineDiscount)
					{
						printFormLine(FormNumberToPrint, 711, "");
						printFormLine(FormNumberToPrint, 711, "",convertPl(String.format("Udzielono rabatów łącznie%13s", totalDisc.toStringFormatted("0.00"))));
					}
				}
			}
			finally 
			{
				printFormEnd(FormNumberToPrint);
			}
		}
		catch(Exception ex)
		{
			throw new EFiscalPrinterException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Prints an order number slip. The number is drawn with TTools.parseNumberToASCII, with 2
	 * passed when cfgOrderNumberLimit is set and -1 otherwise. With the limit only the last two
	 * digits are printed, so 1234 shows "34" while 7 stays "7".
	 */
	public void printOrderNumber(int orderNumber, String cashierName, String tableNo) throws EOrderNumberException
	{
		int FormNumberToPrint = 200;
		try
		{
			printFormStart(FormNumberToPrint, 84);
			try
			{						
				printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("NUMER ZLECENIA"),38,' '));
				printFormLine(FormNumberToPrint, 711, "");
				printFormLine(FormNumberToPrint, 711, "Data:                 "+TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"));
				printFormLine(FormNumberToPrint, 711, "Kasjer: "+TTools.strPadRight(cashierName,30,' '));
				if(tableNo!=null && tableNo.length()>0)
				{
					// The table number line uses line type 0 with an empty first text, unlike the
					// 711 lines around it.
					printFormLine(FormNumberToPrint, 0,"", "Numer stolika:" + TTools.strPadRight(tableNo,24,' '));					
				}
				printFormLine(FormNumberToPrint, 711, "");
				String[] lines = TTools.parseNumberToASCII(orderNumber,(cfgOrderNumberLimit)?2:-1);
				for(int i=0;i<lines.length;i++)
				{
					printFormLine(FormNumberToPrint, 711, TTools.strCenter(lines[i],38,' '));
				}
				printFormLine(FormNumberToPrint, 711, "");
				String num = Integer.toString(orderNumber);
				if(cfgOrderNumberLimit) num = num.substring((num.length()>2)?num.length()-2:0);
				printFormLine(FormNumberToPrint, 711, "Numer: "+TTools.strPadRight(num,31,' '));
				printFormLine(FormNumberToPrint, 711, "");
			}	
			finally
			{
				printFormEnd(FormNumberToPrint);
			}
		}
		catch(EFiscalPrinterException ex)
		{
			throw new EOrderNumberException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
		}
	}

	public void printCustomReport(IFPCustomShiftReportDef rec) throws EFiscalPrinterException
	{
		// Only the EXTENDED report type is built here; any other value of
		// cfgCashierShiftReportType uses the parent's report.
		if(!cfgCashierShiftReportType.equals("EXTENDED"))
		{
			super.printCustomReport(rec);
		}
		else
		{
			int FormNumberToPrint = 200;
			// When isPrintZeroItems is set, every conditional line prints even with a zero value.
			// Otherwise each line appears only when its count or amount is non-zero.
			boolean print0 = rec.isPrintZeroItems();
			// The try encloses printFormStart, so printFormEnd runs even if opening the form
			// failed. There is no catch, so errors propagate unchanged.
			try
			{
				// The JVM default locale decides the language of the cash-in/out type names:
				// language "en" gets English names, anything else Polish.
				String wsk = Locale.getDefault().getLanguage();
				printFormStart(FormNumberToPrint, 84);
				printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("RAPORT KASJERA"),38,' '));
				printFormLine(FormNumberToPrint, 711, "");				
				
				printFormLine(FormNumberToPrint, 711, prepareLine("Kasjer:", formatCashierName(rec.getOperator()), 38));
				printFormLine(FormNumberToPrint, 711, prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 38));
				printFormLine(FormNumberToPrint, 711, prepareLine("Numer kasy:", rec.getECRNumber(), 38));
				printFormLine(FormNumberToPrint, 711, prepareLine("Zmianę otwarto:", rec.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38));
				printFormLine(FormNumberToPrint, 711, prepareLine("Zmianę zamknięto:", rec.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38));
				printFormLine(FormNumberToPrint, 711, "");				
				printFormLine(FormNumberToPrint, 711, "--------------------------------------");				
				printFormLine(FormNumberToPrint, 711, prepareLine("Czas trwania zmiany:", 
					TAdapterFiscalCustomReport.calculateShiftLengthTime(rec.getShiftBeginTime(),rec.getShiftEndTime()), 38));

				printFormLine(FormNumberToPrint, 711, prepareLine("Paragonów/godz.:", 
					TAdapterFiscalCustomReport.calculateReceiptPerHour(rec.getTotalReceiptCount(),rec.getShiftBeginTime(),rec.getShiftEndTime()), 38));
				if(print0 || rec.getTotalReceiptCount() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość parg. wystawionych:", String.valueOf(rec.getTotalReceiptCount()), 38));
				if(print0 || rec.getTotalCanceledReceiptCount() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość parg. anulowanych:", String.valueOf(rec.getTotalCanceledReceiptCount()), 38));
				
				if(print0 || rec.getTotalStornoCount() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość pozycji wystornowanych:", String.valueOf(rec.getTotalStornoCount()), 38));
				if(print0 || !rec.getTotalReceiptItemsCount().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość sprz. sztuk na parg.:", rec.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4), 38));
				if(print0 || rec.getTotalInvoiceVATCount() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość faktur VAT wyst.:", String.valueOf(rec.getTotalInvoiceVATCount()), 38));
				printFormLine(FormNumberToPrint, 711, "--------------------------------------");				
				if(print0 || !rec.getTotalCashIn().isZero() || rec.getCashInByExtType().length>0)
				{
					printFormLine(FormNumberToPrint, 711, prepareLine("Wpłaty (ilość/wartość):", rec.getTotalCashIn().toStringFormatted("0.00"), 38));
					for(IFPCashInOutByExtType inout:rec.getCashInByExtType())
					{
						String pattern = "";
						if(wsk.equalsIgnoreCase("en"))
						{
							pattern = " - "+TPcmTypWplatWyplat.getNameEN(inout.getExtType());
						}
						else 
						{
							pattern = " - "+TPcmTypWplatWyplat.getNamePL(inout.getExtType());
						}
						String data = Integer.toString(inout.getCount()) + " / " + inout.getValue().toStringFormatted("0.00");
						printFormLine(FormNumberToPrint, 711, prepareLine(pattern, data, 38));
					}
				}
				if(print0 || !rec.getTotalCashOut().isZero() || rec.getCashOutByExtType().length>0)
				{
					printFormLine(FormNumberToPrint, 711, prepareLine("Wypłaty (ilość/wartość):", rec.getTotalCashOut().toStringFormatted("0.00"), 38));
					for(IFPCashInOutByExtType inout:rec.getCashOutByExtType())
					{
						String pattern = "";
						if(wsk.equalsIgnoreCase("en"))
						{
							pattern = " - "+TPcmTypWplatWyplat.getNameEN(inout.getExtType());
						}
						else 
						{
							pattern = " - "+TPcmTypWplatWyplat.getNamePL(inout.getExtType());
						}
						String data = Integer.toString(inout.getCount()) + " / " + inout.getValue().toStringFormatted("0.00");
						printFormLine(FormNumberToPrint, 711, prepareLine(pattern, data, 38));
					}
				}
				if(print0 || !rec.getTotalCashSale().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Gotówka ze sprzedaży det.:", rec.getTotalCashSale().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalChange().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Wydane reszty (sprzed. det.):", rec.getTotalChange().toStringFormatted("0.00"), 38));			
				if(print0 || rec.getTotalPrepaidCount() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość sprz. doładowań:", String.valueOf(rec.getTotalPrepaidCount()), 38));
				if(print0 || !rec.getTotalPrepaid().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Wartość doładowań:", rec.getTotalPrepaid().toStringFormatted("0.00"), 38));
				if(print0 || rec.getTotalBillCount() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość sprz. rachunków:", String.valueOf(rec.getTotalBillCount()), 38));
				if(print0 || !rec.getTotalBill().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Wartość rachunków:", rec.getTotalBill().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalCashInForBill().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Gotówka z rachunków:", rec.getTotalCashInForBill().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalDeposit().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Opakowania sprzedane:", rec.getTotalDeposit().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalDepositReturned().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Opakowania zwrócone:", rec.getTotalDepositReturned().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalSale().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Sprzedaż cał. det.:", rec.getTotalSale().toStringFormatted("0.00"), 38));
				// Sale without packaging is sale minus deposits sold plus deposits returned; for
				// example 100.00 - 5.00 + 2.00 = 97.00.
				if(print0 || !rec.getTotalSale().subtract(rec.getTotalDeposit()).add(rec.getTotalDepositReturned()).isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Sprzedaż cał.(bez opk) det.:", rec.getTotalSale().subtract(rec.getTotalDeposit()).add(rec.getTotalDepositReturned()).toStringFormatted("0.00"), 38));
				// Takings without returns subtract only the cash-out tied to returns from the
				// total sale.
				if(print0 || !rec.getTotalSale().subtract(rec.getTotalCashOutConnectedWithReturns()).isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Utarg bez zwrotów:", rec.getTotalSale().subtract(rec.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00"), 38));				
				printFormLine(FormNumberToPrint, 711, "");
				if(print0 || !rec.getTotalDiscount().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Rabaty łącznie (sprz. det.):", rec.getTotalDiscount().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalValueDiscount().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Rabaty kwotowe (sprz. det.):", rec.getTotalValueDiscount().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalPercentDiscount().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Rabaty procentowe (sprz. det.):", rec.getTotalPercentDiscount().toStringFormatted("0.00"), 38));
				if(print0 || rec.getReceiptWithDiscountCount().intValue() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość paragonów z rabatami:", rec.getReceiptWithDiscountCount().toString(), 38));
				if(print0 || !rec.getTotalInvoiceVat().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Wartość faktur VAT:", rec.getTotalInvoiceVat().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalInvoiceVatCash().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine(" - zapłacone gotówką", rec.getTotalInvoiceVatCash().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalInvoiceVatPaymentCard().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine(" - zapłacone kartą", rec.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalInvoiceVatPaymentCardDebit().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("    - Karta płat.", rec.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalInvoiceVatPaymentCardCredit().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("    - Karta kred.", rec.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00"), 38));
				if(print0 || !rec.getTotalInvoiceVatMoneyTransfer().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine(" - zapłacone przelewem", rec.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00"), 38));
				if(print0 || rec.getWZCount().intValue() > 0)
				{
					printFormLine(FormNumberToPrint, 711, prepareLine("WZ (ilość / wartość):", rec.getWZCount().toString() + " / " + rec.getWZTotal().toStringFormatted("0.00"), 38));
					for(IFPWZByPaymentType wzp:rec.getWZByPaymentType())
					{
						printFormLine(FormNumberToPrint, 711, prepareLine(" "+wzp.getName(), wzp.getCountValue(), 38));
					}
				}
				if(print0 || rec.getWZParCount().intValue() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość WZ parag.", rec.getWZParCount().toString(), 38));
				if(print0 || !rec.getWZParTotal().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Wartość WZ parg.", rec.getWZParTotal().toStringFormatted("0.00"), 38));
				if(print0 || rec.getRWCount().intValue() > 0) printFormLine(FormNumberToPrint, 711, prepareLine("Ilość RW", rec.getRWCount().toString(), 38));
				if(print0 || !rec.getRWTotal().isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Wartość RW", rec.getRWTotal().toStringFormatted("0.00"), 38));
				printFormLine(FormNumberToPrint, 711, "--------------------------------------");
				// Every default-currency payment entry gets its own block, which prints only when
				// print0 is set or at least one of its eight amounts is non-zero.
				for(IFPPayment pay:rec.getPaymentInfo())
				{
					if(pay.isDefaultCurrency())
					{
						INumber card = pay.getCardInCurrency();
						INumber credit = pay.getCreditInCurrency();
						INumber check = pay.getCheckInCurrency();
						INumber coupon = pay.getCouponInCurrency();
						INumber moneyTrans = pay.getMoneyTransferInCurrency();					
						INumber resid = pay.getResidualInCurrency();
						INumber change = pay.getChangeInCurrency();
						INumber cash = pay.getCashInCurrency();
						if(print0 || !card.isZero() || !credit.isZero() || !check.isZero()  || !coupon.isZero() || !moneyTrans.isZero() || !resid.isZero() || !change.isZero() || !cash.isZero())
						{
							printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("Waluta domyślna"), 38, ' '));
							
							if(print0 || !card.isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Karty płatnicze:", card.toStringFormatted("0.00"), 38));
							if(print0 || !credit.isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Karty kredytowe:", credit.toStringFormatted("0.00"), 38));
							if(print0 || !check.isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Czeki:", check.toStringFormatted("0.00"), 38));
							if(print0 || !coupon.isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Bony:", coupon.toStringFormatted("0.00"), 38));
							if(print0 || !moneyTrans.isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Przelewy (paragony):", moneyTrans.toStringFormatted("0.00"), 38));
							if(print0 || !resid.isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Inne f. płat.:", resid.toStringFormatted("0.00"), 38));
							if(print0 || !change.isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("Wydane reszty gotówką:", change.toStringFormatted("0.00"), 38));
							if(print0 || !cash.isZero()) printFormLine(FormNumberToPrint, 711, prepareLine("STAN KASY:", cash.toStringFormatted("0.00"), 38));
						}
					}
				}
				// Foreign currencies are listed after the default one. Once change or cash is
				// non-zero, or print0 is set, the rate (four decimals), change and cash are
				// printed together, zeros included.
				for(IFPPayment pay:rec.getPaymentInfo())
				{
					if(!pay.isDefaultCurrency())
					{
						INumber change = pay.getChangeInCurrency();
						INumber cash = pay.getCashInCurrency();
						if(print0 || !change.isZero() || !cash.isZero())
						{
							printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl(pay.getCurrencyCode()), 38, ' '));
							printFormLine(FormNumberToPrint, 711, prepareLine("Aktualny kurs:", pay.getCurrencyRate().toStringFormatted("0.0000"), 38));
							printFormLine(FormNumberToPrint, 711, prepareLine("Wydane reszty tą walutą:", change.toStringFormatted("0.00"), 38));
							printFormLine(FormNumberToPrint, 711, prepareLine("STAN KASY:", cash.toStringFormatted("0.00"), 38));
						}
					}
				}				
				printFormLine(FormNumberToPrint, 711, "");
			}	
			finally
			{
				printFormEnd(FormNumberToPrint);
			}
		}
	}

	public void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException
	{
		int FormNumberToPrint = 200;
		try
		{
			printFormStart(FormNumberToPrint, 84);
			try
			{						
				printFormLine(FormNumberToPrint, 711, "");
				printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("POTWIERDZENIE WYDANIA KARTY"),38,' '));
				printFormLine(FormNumberToPrint, 711, TTools.strCenter(convertPl("NR: ")+data.getCardNumber(),38,' '));
				printFormLine(FormNumberToPrint, 711, TTools.strCenter(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"),38,' '));
				printFormLine(FormNumberToPrint, 711, "");				
				// Header, content and footer are each wrapped at 38. A blank separator line
				// follows a section only when that section produced at least one line.
				String[] tekst = TTools.wrapWordsToStrings(data.getHeader(), 38);
				if(tekst.length > 0)
				{
					for(String line:tekst)
					{
						printFormLine(FormNumberToPrint, 711, convertPl(line));
					}
					printFormLine(FormNumberToPrint, 711, "");				
				}
				tekst = TTools.wrapWordsToStrings(data.getContent(), 38);
				if(tekst.length > 0)
				{
					for(String line:tekst)
					{
						printFormLine(FormNumberToPrint, 711, convertPl(line));
					}
					printFormLine(FormNumberToPrint, 711, "");				
				}
				tekst = TTools.wrapWordsToStrings(data.getFooter(), 38);
				if(tekst.length > 0)
				{
					for(String line:tekst)
					{
						printFormLine(FormNumberToPrint, 711, convertPl(line));
					}
					printFormLine(FormNumberToPrint, 711, "");				
				}
			}	
			finally
			{
				printFormEnd(FormNumberToPrint);
			}
		}
		catch(EFiscalPrinterException ex)
		{
			throw new EConfirmationException(ex.getMessage(), ex);
		}
	}

	public int getDocumentWidth()
	{
		// Matches the 38-character lines that the form-200 printouts in this class use.
		return 38;
	}

	public void printDocument(String[] document, String logo) throws EFiscalPrinterException
	{
		int FormNumberToPrint = 200;
		// printFormStart and the logo packet run before the try, so a failure in either leaves the
		// finally, and with it printFormEnd, unreached.
		printFormStart(FormNumberToPrint, 84);
		if(logo != null && logo.length() > 0)
		{
			// The logo goes out as the bc parameter of ftrcfg, the same packet and key the other
			// printouts use for their codes.
			TParamOut bc = new TParamOut("bc", logo);
			sendAndReceive(new TPacketOut("ftrcfg",bc));	
		}
		try
		{
			List<String> tmp = new ArrayList<String>();
			// Each input line is split into pieces of getPrintDocumentLineSize characters, and
			// every piece is fitted to that width after convertPl. A 90-character line prints as
			// 38, 38 and 14, the last padded to 38.
			int documentWidth = getPrintDocumentLineSize();
			for(String line:document)
			{
				tmp.addAll(Arrays.asList(TTools.split(line,documentWidth))); 
			}
			for(String line:tmp)
			{
				printFormLine(FormNumberToPrint, 711, TTools.strMinMax(convertPl(line), documentWidth, documentWidth, ' '));
			}
		}
		finally
		{
			printFormEnd(FormNumberToPrint);
		}
	}

	public int getPrintDocumentLineSize()
	{
		// printDocument reads its split width from here, not from getDocumentWidth; both return
		// 38.
		return 38;
	}

	public void printEVoucher(String[] document, String logo) throws EPrepaidPrinterException
	{
		try {
			// Reuses printDocument unchanged and only rewraps its errors as
			// EPrepaidPrinterException.
			printDocument(document, logo);
		} catch (EFiscalPrinterException e) {
			throw new EPrepaidPrinterException(e.getMessage(),e);
		}
	}
}
