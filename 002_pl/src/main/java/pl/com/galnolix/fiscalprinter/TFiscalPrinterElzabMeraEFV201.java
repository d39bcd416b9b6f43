/*
 * Prints a VAT invoice on an Elzab Mera printer, reusing the receipt logic inherited from
 * TFiscalPrinterElzabMera302 and adding the invoice header commands. vatInvoiceBegin sends the
 * invoice number, the buyer address and the NIP. Each of these commands is answered by a status
 * byte. It also stores the payment form and due date in fields. vatInvoicePrintItem folds the
 * discount into each unit price. vatInvoiceEnd then sends the discount, the total, extra info, the
 * payment terms and the payments, and closes the printout, so vatInvoiceBegin must run first for
 * the same invoice.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalPrinterElzabMeraEFV201 extends TFiscalPrinterElzabMera302 {

	/**
	 * Set by vatInvoiceBegin and printed by vatInvoiceEnd as the payment form line; nothing here
	 * clears it, so it holds the value of the last invoice begun.
	 */
	String vatInvoicePaymentForm;
	/**
	 * Due date kept between begin and end; vatInvoiceEnd formats it as dd.MM.yyyy and dereferences
	 * it, so it must be non-null by then.
	 */
	IDateTime vatInvoicePaymentDate;

	/**
	 * Package-private and adds no setup beyond the superclass constructor.
	 */
	TFiscalPrinterElzabMeraEFV201(ISIngleSectionConfigParams config,
			ISIngleSectionConfigParams ecrData, IEventJournal eJournal,
			ISerialPort serialPort) {

		super(config, ecrData, eJournal, serialPort);
	}

	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator operator,
			String title, String footer, IShopInfo shopInfo,
			String vatInvoiceNo, String vatInvoicePaymentForm,
			IDateTime vatInvoicePaymentDate, String buyerAddr1,
			String buyerAddr2, String buyerAddr3, String buyerNip,
			String buyerInfo1, String buyerInfo2) throws EFiscalPrinterException {

		// Stored before any printer command, so these values stay in the fields even if the header
		// is rejected below.
		this.vatInvoicePaymentForm = vatInvoicePaymentForm;
		this.vatInvoicePaymentDate = vatInvoicePaymentDate;
		try {
			// The invoice number is brought to a fixed 20-character field with space as the fill
			// character.
			String str = TTools.strMinMax(vatInvoiceNo, 20, 20, ' ');

			// A false result means the printer refused the command, and it is reported as invoices
			// not being allowed.
			if (!sendAndCheck(0x4D, str, true, false, false, true)) {
				//printer nie pozwala drukowac faktur
				throw new EFiscalPrinterException(Messages
						.getInstance()
						.getString(
								"TFiscalPrinterElzabMeraEFV201.Drukarka_nie_pozwala_na_wystawienie_faktury_VAT"));
			}

			// A non-zero status byte is followed by a second byte, which is read and discarded
			// before throwing.
			if (getResponseByte() != 0) {
				getResponseByte();
				throw new EFiscalPrinterException(Messages.getInstance().
						getString("TFiscalPrinterElzabMeraEFV201.Nieprawidlowe_znaki_w_numerze_faktury"));
			}

			// Polish characters are converted on each address line before wrapping, so the
			// 40-column widths apply to the converted text.
			String addres = formatVatCustomerAddress(convertPl(buyerAddr1),
					convertPl(buyerAddr2), convertPl(buyerAddr3));
			if (!sendAndCheck(0x4E, addres, false, false, false, false)) {
				//printer nie pozwala drukowac faktur
				throw new EFiscalPrinterException(Messages
						.getInstance()
						.getString(
								"TFiscalPrinterElzabMeraEFV201.Drukarka_nie_pozwala_na_wystawienie_faktury_VAT"));
			}

			if (getResponseByte() != 0) {
				getResponseByte();
				throw new EFiscalPrinterException(Messages.getInstance().
						getString("TFiscalPrinterElzabMeraEFV201.Nieprawidlowe_znaki_w_danych_adresowych"));
			}

			// The NIP field is fixed at 13 characters with space as the fill character.
			String body = TTools.strMinMax(buyerNip, 13, 13, ' ');
			if (!sendAndCheck(0x4F, body, false, false, false, false)) {
				//printer nie pozwala drukowac faktur
				throw new EFiscalPrinterException(Messages
						.getInstance()
						.getString(
								"TFiscalPrinterElzabMeraEFV201.Drukarka_nie_pozwala_na_wystawienie_faktury_VAT"));
			}

			if (getResponseByte() != 0) {
				getResponseByte();
				throw new EFiscalPrinterException(Messages.getInstance().
						getString("TFiscalPrinterElzabMeraEFV201.Nieprawidlowe_znaki_w_danych_adresowych"));
			}

		} catch (EFiscalPrinterException e) {
			// On any failure in the header sequence, command 0x23 is sent with an empty body and
			// its result is ignored. The original exception is then rethrown and openedReceiptId
			// is not set.
			sendAndCheck(0x23, "", false, false, false, false);
			throw e;
		}

		// Reached only after all three header commands succeed; this becomes the open receipt that
		// vatInvoiceEnd checks.
		openedReceiptId = new TTransaction(operator, title, footer, 0);
        return openedReceiptId;

	}

	/**
	 * Builds the 240-character address block for 0x4E as six lines of 40 columns. Each address is
	 * word-wrapped at 40 and every piece is padded to exactly 40. Missing lines are filled with
	 * blanks and lines beyond six are dropped from the end. Example: addr1 wrapping to 5 lines and
	 * addr2 to 2 gives 7, so addr2's second line is removed and addr3 never appears.
	 */
	private String formatVatCustomerAddress(String addr1, String addr2, String addr3) {

		ArrayList<String> lines = new ArrayList<String>();
		String[] linesAddr1 = TTools.wrapWordsToStrings(addr1, 40);
		String[] linesAddr2 = TTools.wrapWordsToStrings(addr2, 40);
		String[] linesAddr3 = TTools.wrapWordsToStrings(addr3, 40);
		for(String s: linesAddr1){
			lines.add(TTools.strMinMax(s, 40, 40, ' '));
		}
		for(String s: linesAddr2){
			lines.add(TTools.strMinMax(s, 40, 40, ' '));
		}
		for(String s: linesAddr3){
			lines.add(TTools.strMinMax(s, 40, 40, ' '));
		}

		while (lines.size() < 6) {
			lines.add(TTools.strMinMax("", 40, 40, ' '));
		}

		while (lines.size() > 6) {
			lines.remove(lines.size() - 1);
		}

		StringBuilder result = new StringBuilder(240);
		for(String s: lines){
			result.append(s);
		}

		return result.toString();
	}


	@Override
	public void vatInvoicePrintItem(IFPTransactionId receiptId,
			String text, String barCode, IFPVatRate vatRate,
			INumber qty, INumber price, IFPDiscount discount, String[] vatInfoLines, String pluNumber)
				throws EFiscalPrinterException {

			// A discount of type NONE with zero value is printed instead of the caller's discount,
			// because that discount is already included in the price below.
			TFPDiscount dis = new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE), TNumbersFactory.ZERO.asBigDecimal());
			// The line value includes the discount and the configured rounding method, and the
			// unit price is value / qty at 2 decimals. Example: qty 2, price 10.00 and a value of
			// 18.00 after discount print price 9.00 with qty 2.
			INumber wartosc = calculateItemValue(qty, price, discount, getRecItemRoundupMethod());
			INumber cena = wartosc.divideStd(qty, 2);

			printRecItem( receiptId,
						  text,
						  barCode,
						  vatRate,
						  qty,
						  cena,
						  dis,
						  null,
						  null,
						  false);
	}


	@Override
	public void vatInvoiceEnd(IFPTransactionId receiptId,
			INumber totalReceipt, IFPDiscount discount,
			IFPPayment[] payments, IFPTransactionExtInfo[] additionalInfo) throws EFiscalPrinterException {

		// Checks the stored openedReceiptId, not the receiptId argument.
		throwBadReceiptId(openedReceiptId);

		TTransaction trans = (TTransaction) receiptId;

		// In simulation mode no command is sent; only the receipt state is reset.
		if (trans != null && trans.simulateMode) {

			//symulacja nie realizuje transakcji w drukarce
			resetReceipt();
			return;
		}

		// A percentage discount is sent as ESC followed by one character whose code equals the
		// integer percent; e.g. 15% sends ESC and character 15.
		if (discount.getType() == FPDiscountType.RATE && !discount.getValue().isZero()) {
			String pluPercentDis = String.format("\u001B%c", discount.getValue().asInteger());
			sendAndCheck(0x19, pluPercentDis, false, false, false, false);
		}

		if (discount.getType() == FPDiscountType.VALUE && !discount.getValue().isZero()) {
			// A positive value discount gets the prefix '-' and a negative one gets ' ', then the
			// absolute value at 2 decimals follows, so 5.00 becomes '-' plus valToString of 5.00.
			String strDis = String.format("%c%s", discount.getValue().isPositive()?'-':' ', valToString(discount.getValue().abs(), 2));
			sendAndCheck(0x19, strDis, false, false, false, false);
		}

		// The total is sent after any discount command.
		sendAndCheck(0x7, valToString(totalReceipt, 2), false, false, false, false);

		// informacje na temat klienta
		for (IFPTransactionExtInfo info : additionalInfo) {
			// Each info kind becomes one 0x9 line, with its text cut to the field width and
			// right-aligned in it, so a 40-character card number keeps 31 characters. Kinds not
			// listed are skipped.
			switch (info.getType()) {
			case CUSTOMER_CARD:
				sendAndCheck(0x9, String.format(">%31s\n", TTools.strMax(info.getInfo(), 31)), false, false, false, false);
				break;
			case LS_POINTS:
				sendAndCheck(0x9, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterElzabMera301._pkt._biez_tran.%8s"), //$NON-NLS-1$
								TTools.strMax(info.getInfo(), 8))), false, false, false, false);
				break;
			case LS_POINTS_TOTAL:
				sendAndCheck(0x9, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterElzabMera301._pkt._razem%13s"), //$NON-NLS-1$
								TTools.strMax(info.getInfo(), 13))), false, false, false, false);
				break;
			case TRANSACTION_NUMBER:
				sendAndCheck(0x9, String.format(Messages.getInstance().getString("TFiscalPrinterElzabMera301._systemowy%22s"), //$NON-NLS-1$
						TTools.strMax(info.getInfo(), 22)), false, false, false, false);
				break;
			case NIP_NUMBER:
				sendAndCheck(0x9,	String.format("< NIP%28s\n", TTools.strMax(info.getInfo(), 28)), false, false, false, false);
				break;
			case CAR_LICENSE_PLATE:
				sendAndCheck(0x9, String.format(Messages.getInstance().getString("TFiscalPrinterElzabMera301._rejestr.%23s"), //$NON-NLS-1$
								TTools.strMax(info.getInfo(), 23)), false,false, false, false);
				break;
			case CAR_MILEAGE:
				sendAndCheck(0x9,String.format("=%24s\n", TTools.strMax(info.getInfo(), 24)), false, false, false, false);
				break;
			default:
				break;
			}
		}

		//forma platnosci
		sendAndCheck(0x9, convertPl(String.format("2%22s\n", TTools.strMax(vatInvoicePaymentForm, 22))), false, false, false, false);
		//termin platnosci
		sendAndCheck(0x9, convertPl(String.format("0%28s\n", TTools.strMax(vatInvoicePaymentDate.toStringFormatted("dd.MM.yyyy"), 28))), false, false, false, false);

        // The barcode comes from the open transaction's system and ECR numbers and is
        // right-aligned in 16 columns after 'A'.
        if (cfgPrintBarcodeSystemNo) {
            // kod paragonu
            TTransaction opened = (TTransaction) openedReceiptId;
            String code = createBarCode(opened.getsystemNo(), opened.getEcrNumber(), null, null);

            sendAndCheck(0x9, String.format("A%16s\n", code), false, false, false, false);
        }

		// Payment positions count from 1 across both loops below. Default-currency change always
		// uses position 1 without advancing the counter, while foreign change does advance it.
		int paymentOrder = 1;

		//platnosci domyslna waluta
		for (IFPPayment payment : payments) {
			// Default-currency cash is always sent, even when it is zero; every other kind is sent
			// only when non-zero.
			if (payment.isDefaultCurrency()) {
				sendPayment(paymentOrder++, Messages.getInstance().getString("TFiscalPrinterElzabMera301.GOTOWKA_"), //$NON-NLS-1$
						payment.getCash(), false);

				if (!payment.getCard().isZero())
					sendPayment(paymentOrder++, Messages.getInstance().getString("TFiscalPrinterElzabMera301.KARTA"), //$NON-NLS-1$
							payment.getCard(), false);

				if (!payment.getCheck().isZero())
					sendPayment(paymentOrder++, Messages.getInstance().getString("TFiscalPrinterElzabMera301.CZEKIEM"), //$NON-NLS-1$
							payment.getCheck(), false);

				if (!payment.getCoupon().isZero())
					sendPayment(paymentOrder++, Messages.getInstance().getString("TFiscalPrinterElzabMera301.BONEM"), //$NON-NLS-1$
							payment.getCoupon(), false);

				if (!payment.getCredit().isZero())
					sendPayment(paymentOrder++, Messages.getInstance().getString("TFiscalPrinterElzabMera301.KARTA_KRED."), //$NON-NLS-1$
							payment.getCredit(), false);

				if (!payment.getMoneyTransfer().isZero())
					sendPayment(paymentOrder++, Messages.getInstance().getString("TFiscalPrinterElzabMera301.PRZELEWEM"), //$NON-NLS-1$
							payment.getMoneyTransfer(), false);

				if (!payment.getResidual().isZero())
					sendPayment(paymentOrder++, Messages.getInstance().getString("TFiscalPrinterElzabMera301.INNA_FORMA"), //$NON-NLS-1$
							payment.getResidual(), false);

				if (!payment.getChange().isZero())
					sendPayment(1, Messages.getInstance().getString("TFiscalPrinterElzabMera301.GOTOWKA"), //$NON-NLS-1$
							payment.getChange(), true);
			}
		}

		//platnosci obca waluta
		for (IFPPayment payment : payments) {
			if (!payment.isDefaultCurrency() && !payment.getTotalInCurrency().isZero()) {
				// A foreign payment is labelled with its amount in that currency and its code,
				// e.g. "20.00 EUR", while the value sent is getTotal().
				String totalCurr = String.format("%s %s",
						payment.getTotalInCurrency().toStringFormatted("0.00"), payment.getCurrencyCode());
				sendPayment(paymentOrder++, totalCurr, payment.getTotal(),
						false);

				if (!payment.getChangeInCurrency().isZero()) {
					String changeCurr = String.format("%s %s",
							payment.getChangeInCurrency().toStringFormatted("0.00"), payment.getCurrencyCode());
					sendPayment(paymentOrder++, changeCurr,
							payment.getChange(), true);
				}
			}
		}

        // Closes the printout. If this fails, the exception leaves before resetReceipt, so the
        // receipt state stays set.
        if(!sendAndCheck(0x24, "", true, true, false, false)){
            //blad na druku paragonu
			throw new EFiscalPrinterException(Messages.getInstance().
					getString("TFiscalPrinterElzabMera301.Blad_podczas_wydruku_paragonu"));
        }
        debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabMera301.###_Zakonczono_poprawnie"), 0); //$NON-NLS-1$
        resetReceipt();
	}


	@Override
	public boolean isVatInvoiceSupported() {
		return true;
	}

	@Override
	public int getMaxLinesCount() {
		// Returns a fixed 500 whatever the configuration.
		return 500;
	}
}
