package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalPrinterElzabMeraOnline
		extends TFiscalPrinterElzabMera401 {

	TFiscalPrinterElzabMeraOnline(ISIngleSectionConfigParams cfgSectionName, ISIngleSectionConfigParams cfgPrinterNo, IEventJournal eventJournal, ISerialPort port) {
		super(cfgSectionName, cfgPrinterNo, eventJournal, port);		
	}
	
	@Override
	protected void printRecItem(IFPTransactionId transactionId,
						String itemName,
						String itemUnit,
						IFPVatRate vatRate,
						INumber itemQty,
						INumber itemPrice,
						IFPDiscount discount,
						boolean storno)
							throws EFiscalPrinterException {
						
		// A storno line goes through printRecItemNoDiscount, which sends the already-discounted
		// price instead of a separate discount command.
		if (storno) {	
			
			printRecItemNoDiscount(
					transactionId,
					itemName,
					itemUnit,
					vatRate,
					itemQty,
					itemPrice,
					discount,
					storno);
			
		} else {
			
			throwBadReceiptId(transactionId);

			if ((transactionId != null)
					&& ((TTransaction)transactionId).simulateMode)
				return;

			// itemValue is the discounted, rounded line value and is what goes into the receipt
			// total; grossValue is quantity times price rounded to 2 places, as the printer
			// computes it.
			INumber itemValue = calculateItemValue(itemQty, itemPrice, discount, getRecItemRoundupMethod());
			INumber grossValue = itemQty.multiply(itemPrice).round(2);
			INumber discountValue;
			// For a RATE discount the amount is derived, e.g. 3 x 4.99 = 14.97 gross and 13.47
			// after 10%, giving 1.50; a VALUE discount is taken as given.
			if (discount.getType() == FPDiscountType.NONE)
				discountValue = TNumbersFactory.ZERO;
			else
			if (discount.getType() == FPDiscountType.RATE)
				discountValue = grossValue.subtract(itemValue);
			else
				discountValue = discount.getValue();
	
			String itemNameFormated = formatItemName(itemName, vatRate, 1, 40, '.');
		
			// 	„%-40s” — nazwa asortymentu,
			// 	„¢0” — flaga informująca, czy wartość ceny została poddana rabatowi,
			// 	„%3.3N” — ilość asortymentu w postaci liczby całkowitej, zawierającej 3 miejsca po przecinku,
			// 	„¢3” — jednostka miary, dowolny ciąg z puli 4 znaków,
			// 	„%2.2N” — wartość ceny jednostkowej asortymentu w postaci liczby całkowitej, zawierającej 2	miejsca po przecinku,
			// 	„%c” — stawka VAT, przyjmuje jedną z wartości „0” – „6” oraz „!” “"” “'”,
			// 	„%2.2N” — wartość asortymentu rozumiana jako iloczyn ilości i ceny jednostkowej zaokrąglony		do 2 miejsc po
			// 			przecinku, w postaci liczby całkowitej.
			
			String data = String.format("%c%-40s%c%s%c%-4s%s\u001b%c%s", 
					storno ? '-' : ' ',		// Operacja null (zmiana stanu paragonu; '-'); zdarzenie null					
					itemNameFormated,		// „%-40s” — nazwa asortymentu,
					(discount.getType() != FPDiscountType.NONE
							&& !discount.getValue().isNegative()) ? '1' : '0',	// „¢0” — flaga informująca, czy wartość ceny została poddana rabatowi,
					valToString(itemQty, 3),			// „%3.3N” — ilość asortymentu w postaci liczby całkowitej, zawierającej 3 miejsca po przecinku,
					3,
					TTools.strMax(convertPl(itemUnit), 4),		// „¢3” — jednostka miary, dowolny ciąg z puli 4 znaków,
					valToString(itemPrice, 2),		// „%2.2N” — wartość ceny jednostkowej asortymentu w postaci liczby całkowitej, zawierającej 2	miejsca po przecinku,
					getVatDigit(vatRate),
					valToString(grossValue, 2));
													// „%c” — stawka VAT, przyjmuje jedną z wartości „0” – „6” oraz „!” “"” “'”,

			sendAndCheckRecOnline(5, data);	
						
			// Command 24 adjusts the item just sent: a positive discount goes out with '-', a
			// negative one (a surcharge) is negated and sent with a leading space.
			if (!discountValue.isZero()) {
					
				String strDiscountValueWithSign;
				if (discountValue.isPositive())
					strDiscountValueWithSign = String.format("-%s", valToString(discountValue, 2));
				else
					strDiscountValueWithSign = String.format(" %s", valToString(discountValue.negate(), 2));
				
				sendAndCheck(24, strDiscountValueWithSign, false, false, false, false);
				
			}
			
			// storno is always false in this branch, so the total only grows here.
			if (storno)
				((TTransaction)openedReceiptId).total = ((TTransaction)openedReceiptId).total.subtract(itemValue);
			else
				((TTransaction)openedReceiptId).total = ((TTransaction)openedReceiptId).total.add(itemValue);

		}

	}
	
	@Override
	protected void printRecItemNoDiscount(IFPTransactionId transactionId,
								String itemName,
								String itemUnit,
								IFPVatRate vatRate,
								INumber itemQty,
								INumber itemPrice,
								IFPDiscount discount,
								boolean storno)
										throws EFiscalPrinterException {
		
		throwBadReceiptId(transactionId);
	
		// In simulate mode nothing is sent and the receipt total is not updated.
		if ((transactionId != null)
				&& ((TTransaction)transactionId).simulateMode)
			return;
	
		INumber itemTotalValue = calculateItemValue(itemQty, itemPrice, discount, getRecItemRoundupMethod());
		
		// The unit price sent is the discounted line value divided by quantity to 2 places, e.g.
		// 13.47 / 3 = 4.49, while the line value stays 13.47 as computed.
		INumber itemPriceAfterDiscount;
		if (discount.getType() == FPDiscountType.NONE)
			itemPriceAfterDiscount = itemPrice;
		else
			itemPriceAfterDiscount = itemTotalValue.divideStd(itemQty, 2);
	
		String itemNameFormated = formatItemName(itemName, vatRate, 1, 40, '.');
		
		// 	„%c” — operacja null (zmiana stanu paragonu; '-') lub zdarzenie null.  (CIĄG ZNAKÓW * 41)
		// 	„%-40s” — nazwa asortymentu,
		// 	„¢0” — flaga informująca, czy wartość ceny została poddana rabatowi,
		// 	„%3.3N” — ilość asortymentu w postaci liczby całkowitej, zawierającej 3 miejsca po przecinku,
		// 	„¢3” — jednostka miary, dowolny ciąg z puli 4 znaków,
		// 	„%2.2N” — wartość ceny jednostkowej asortymentu w postaci liczby całkowitej, zawierającej 2	miejsca po przecinku,
		// 	„%c” — stawka VAT, przyjmuje jedną z wartości „0” – „6” oraz „!” “"” “'”,
		// 	„%2.2N” — wartość asortymentu rozumiana jako iloczyn ilości i ceny jednostkowej zaokrąglony		do 2 miejsc po
		// 			przecinku, w postaci liczby całkowitej.
		
		String data = String.format("%c%-40s%c%s%c%-4s%s\u001b%c%s", 
				storno ? '-' : ' ',		// Operacja null (zmiana stanu paragonu; '-'); zdarzenie null					
				itemNameFormated,		// „%-40s” — nazwa asortymentu,
				discount.getType() == FPDiscountType.NONE ? '0' : '1',	// „¢0” — flaga informująca, czy wartość ceny została poddana rabatowi,
				valToString(itemQty, 3),			// „%3.3N” — ilość asortymentu w postaci liczby całkowitej, zawierającej 3 miejsca po przecinku,
				3,
				TTools.strMax(convertPl(itemUnit), 4),		// „¢3” — jednostka miary, dowolny ciąg z puli 4 znaków,
				valToString(itemPriceAfterDiscount, 2),		// „%2.2N” — wartość ceny jednostkowej asortymentu w postaci liczby całkowitej, zawierającej 2	miejsca po przecinku,
				getVatDigit(vatRate),
				valToString(itemTotalValue, 2));
					
		// The total is updated before sending, so it already includes this item if the send
		// throws.
		if (storno)
			((TTransaction)openedReceiptId).total=((TTransaction)openedReceiptId).total.subtract(itemTotalValue);
		else
			((TTransaction)openedReceiptId).total=((TTransaction)openedReceiptId).total.add(itemTotalValue);
			
		sendAndCheckRecOnline(5, data);
	}
	
	@Override
	public void endFiscalReceipt(
					IFPTransactionId transactionId,
					INumber receiptTotal,
					IFPDiscount discount,
					IFPPayment[] payments,
					IFPTransactionExtInfo[] receiptExtInfos)
						throws EFiscalPrinterException {
		
		// Checks the receipt currently open, not the transactionId passed in.
		throwBadReceiptId(openedReceiptId);
	
		if (transactionId != null
				&& ((TTransaction)transactionId).simulateMode) {
			
			// A simulated receipt is only reset; no discount, total or payment is sent.
			resetReceipt();
			
			return;
			
		}
	
		if ((discount.getType() == FPDiscountType.RATE)
				&& !discount.getValue().isZero()) {
			
			// The rate is sent as one character whose code equals the integer percent, so it must
			// fit in a char.
			String data = String.format("\u001b%c", discount.getValue().asInteger());
			sendAndCheck(25, data, false, false, false, false);
			
		}
		if ((discount.getType() == FPDiscountType.VALUE)
				&& !discount.getValue().isZero()) {	
			
			// A positive value discount is sent with '-' and a negative one with a space; as with
			// item discounts, the amount itself is sent without its sign.
			String data = String.format("%c%s", (discount.getValue().isPositive()) ? '-' : ' ', valToString(discount.getValue().abs(), 2));
			sendAndCheck(25, data, false, false, false, false);

		}

		// 	„%2.2N” — wartość transakcji.
		String data = String.format("%s", valToString(receiptTotal, 2));
		sendAndCheck(7, data, false, false, false, false);

		for (IFPTransactionExtInfo extInfo : receiptExtInfos)
			switch (extInfo.getType()) {
				case CUSTOMER_CARD:				// „>sssssssssssssssssssssssssssssss” — identyfikator klienta; o ile jest on wykorzystywany jako identyfikator systemu, powinien za-wierać jeden, unikalny numer dla pracującego systemu.
					data = String.format(">%31s\n", TTools.strMax(extInfo.getInfo(), 31));
					sendAndCheck(9, data, false, false, false, false);
				break;
				case LS_POINTS:					// „%8s“ — punkty płatne ekwiwalentem gotówkowym (opcja Loyalty System) bieżąca transakcja.
					data = String.format(Messages.getInstance().getString("TFiscalPrinterElzabMera301._pkt._biez_tran.%8s"), TTools.strMax(extInfo.getInfo(), 8));
					sendAndCheck(9, convertPl(data), false, false, false, false);
				break;
				case LS_POINTS_TOTAL:			// „%13s“ — punkty płatne ekwiwalentem gotówkowym (opcja Loyalty System) razem.
					data = String.format(Messages.getInstance().getString("TFiscalPrinterElzabMera301._pkt._razem%13s"), TTools.strMax(extInfo.getInfo(), 13));
					sendAndCheck(9, convertPl(data), false, false, false, false);
				break;
				case TRANSACTION_NUMBER:		// „%22s“ — informacje o transakcji z punktu widzenia systemu.
					data = String.format(Messages.getInstance().getString("TFiscalPrinterElzabMera301._systemowy%22s"), TTools.strMax(extInfo.getInfo(), 22));
					sendAndCheck(9, data, false, false, false, false);
				break;
				case NIP_NUMBER:					// Ciąg znaków * 42
					// NIP data is padded or cut to exactly 42 characters with NUL, and command
					// 0x4B is followed by reading one extra response byte.
					data = String.format("%s", TTools.strMinMax(extInfo.getInfo(), 42, 42, (char)0));
					sendAndCheck(0x4B, data, false, false, false, false);
					getResponseByte();
				break;
				case CAR_LICENSE_PLATE:			// „%23s” — numer rejestracyjny samochodu;
					data = String.format(Messages.getInstance().getString("TFiscalPrinterElzabMera301._rejestr.%23s"), TTools.strMax(extInfo.getInfo(), 23));
					sendAndCheck(9, data, false, false, false, false);
				break;
				case CAR_MILEAGE:					// „=%24s” — przebieg samochodu;
					data = String.format("=%24s\n", TTools.strMax(extInfo.getInfo(), 24));
					sendAndCheck(9, data, false, false, false, false);
				break;
			}
		
		if (cfgPrintBarcodeSystemNo) {
			String systemNo = createBarCode(((TTransaction)openedReceiptId).getsystemNo(), ((TTransaction)openedReceiptId).getEcrNumber(), null, null);
			data = String.format("A%15s\n", systemNo);
			sendAndCheck(9, data, false, false, false, false);
		}
	
		// Płatności
		int paymentNo = 1;
		for (IFPPayment payment : payments)
			if (payment.isDefaultCurrency()) {
				// WALUTA DOMYŚLNA
				// Wpłata
				sendPayment(paymentNo++, "Gotówka", payment.getCash(), false);	
				if (!payment.getCard().isZero())
					sendPayment(paymentNo++, "Karta", payment.getCard(), false);
				if (!payment.getCheck().isZero())
					sendPayment(paymentNo++, "Czek", payment.getCheck(), false);
				if (!payment.getCoupon().isZero())
					sendPayment(paymentNo++, "Bon", payment.getCoupon(), false);
				if (!payment.getCredit().isZero())
					sendPayment(paymentNo++, "Kredyt", payment.getCredit(), false);	
				if (!payment.getMoneyTransfer().isZero())
					sendPayment(paymentNo++, "Przelew", payment.getMoneyTransfer(), false);				
				if (!payment.getResidual().isZero())
					sendPayment(paymentNo++, "Inna forma", payment.getResidual(), false);				
				// Change always uses payment number 1 and does not advance paymentNo.
				if (!payment.getChange().isZero())
					sendPayment(1, Messages.getInstance().getString("TFiscalPrinterElzabMera301.GOTOWKA"), payment.getChange(), true);
			}
		
		// Foreign-currency payments are numbered after all default-currency ones, continuing the
		// same counter.
		for (IFPPayment payment : payments)
			if (!payment.isDefaultCurrency()
					&& !payment.getTotalInCurrency().isZero()) {
				// WALUTA OBCA
				// Wpłata
				String paymentDesc = String.format("%s %s", payment.getTotalInCurrency().toStringFormatted("0.00"), payment.getCurrencyCode());
				// The description shows the amount in the foreign currency, while the amount sent
				// is payment.getTotal().
				sendPayment(paymentNo++, paymentDesc, payment.getTotal(), false);
				if (!payment.getChangeInCurrency().isZero()) {
					// Reszta
					paymentDesc = String.format("%s %s", payment.getChangeInCurrency().toStringFormatted("0.00"), payment.getCurrencyCode());
					sendPayment(paymentNo++, paymentDesc, payment.getChange(), true);				
				}
			}

		// Closes the receipt; a false result becomes an exception, and then resetReceipt and the
		// marketing text are skipped.
		boolean retVal = sendAndCheck(0x24, "", true, true, false, false);
		if (!retVal)
			throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterElzabMera301.Blad_podczas_wydruku_paragonu"));
		
		debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabMera301.###_Zakonczono_poprawnie"), 0);
		resetReceipt();
		
		// The receipt is already closed and reset here, so any failure printing the marketing text
		// is ignored.
		try {
			// wydrukuj tekst marketingowy na paragonie
			printMarketingText(receiptExtInfos);
		} catch (Exception e) {			
		}
		
	}

	protected void sendAndCheckRecOnline(int cmd, String param)
		throws EFiscalPrinterException {
	
		openConnection();	
		int tryings = 0;
		try {
	
			// Tries the command up to three times; falling out of the loop without an ACK ends in
			// the final "rejected" exception.
			while (tryings++ < 3) {
	
				String command = String.format("\u001b%c", (char)cmd);
					debugIt("PC:", command, getSequenceDescription(cmd), 1);
				port.write(command, true);	
				
				byte statusByte = 0;
				// krótki czas oczekiwania na ewentualne odrzucenie rozkazu
				try {
					// A 50 ms timeout only catches an immediate rejection; a timeout here is
					// swallowed and leaves statusByte at 0, meaning "not rejected".
					port.setTimeout(50);
					statusByte = getResponseByte();
				}
				catch (Exception  E) {}
				finally {
					// Restores the normal 10 s timeout even when the short read throws, so later
					// reads are not cut off.
					port.setTimeout(10000);
				}				
	
				// Byte 21 is treated as a rejection: the frame is still closed with ESC 'P' so the
				// printer leaves command mode, then the call fails without retrying.
				if (statusByte == 21) {
					
					String completeFrame = String.format("%c%c", 27, 'P');
					debugIt("PC:", completeFrame, getSequenceDescription('P'), 0);
					port.write(completeFrame, true);
					if (getResponseByte() == 6)
						getError(getResponseByte());
					throw new EFiscalPrinterException("Rozkaz odrzucony. Sprawdź drukarkę.");		
	
				}
	
				if (param.length() != 0) {
					
					debugIt("PC:", param, "", 0);
					// Parameters of 0x78 (120) characters or more are sent in 120-character chunks
					// with a 120 ms pause after each, e.g. 250 characters go as 120, 120 and 10.
					if (param.length() < 0x78) {

						port.write(param, true);
					}
					else {

						int maxPos = 0;
						while (maxPos < param.length()) {
	
							int max = maxPos + 0x78;
							if (max > param.length())
								max = param.length();
							String value = param.substring(maxPos, max);
							port.write(value, true);
							TTools.sleep(120);
							maxPos += 0x78;
						}
						
					}
					
				}
				
				String completeFrame = String.format("%c%c", 27, 'P');
				debugIt("PC:", completeFrame, getSequenceDescription('P'), 0);
				port.write(completeFrame, true);
				// Only byte 6 after the closing frame counts as success; the next byte is then
				// read and passed to getError. Any other reply repeats the whole command.
				if (getResponseByte() == 6) {
					getError(getResponseByte());
					return;
				}

			}
			
		}
		catch (ESerialPortException ex) {
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TFiscalPrinterOmega14.Blad_komunikcji_z_drukarka"),
					getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0), ex);			
		}
		catch (EFiscalPrinterException ex) {
			throw ex;
		}
		throw new EFiscalPrinterException("Rozkaz odrzucony. Sprawdź drukarkę.");
			
	}

	@Override
	public int getMaxLinesCount() {
		return 1000;
	}
}
