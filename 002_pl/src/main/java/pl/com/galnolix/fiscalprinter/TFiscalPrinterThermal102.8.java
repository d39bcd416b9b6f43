package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {

	protected static interface ISuplementaryMessage {
		public String getMessage();

		public boolean consumed();
	}

	protected class TTransactionId implements IFiscalPrinter.IFPTransactionId {
		final String systemNo;
		final int dfParNum;
		boolean simulateMode = false;

		INumber totalFV = TNumbersFactory.ZERO;

		TTransactionId(String systemNumber, int dfParNum) {
			// The system number is copied into a new String. A null systemNumber throws here.
			this.systemNo = new String(systemNumber);
			this.dfParNum = dfParNum;
		}
	}

	protected class TStatusThermal {
		int lastErrorNo = 0;

		int fiscalMode = 0;

		int workMode = 0;

		int transactionFlag = 0;

		int ramResetCounter = 0;

		int lastRecordingPy = 0;

		int lastRecordingPm = 0;

		int lastRecordingPd = 0;

		INumber[] ptu = new INumber[7];

		int parNum = 0;

		int fvNum = 0;

		INumber[] brutto = new INumber[7];

		INumber[] bruttoFV = new INumber[7];

		INumber totalCash;

		String serialNo = "";

		int printNum = 0;

		/**
		 * Rates start at 101 and totals at zero. clear() restores the same values, so a cleared
		 * status matches a new one.
		 */
		TStatusThermal() {
			for (int index = 0; index < 7; index++) {
				ptu[index] = TNumbersFactory.createNumber(101);
				brutto[index] = TNumbersFactory.createNumber(0);
				bruttoFV[index] = TNumbersFactory.createNumber(0);
			}
			totalCash = TNumbersFactory.createNumber(0);
		}

		void clear() {
			this.lastErrorNo = 0;
			this.fiscalMode = 0;
			this.workMode = 0;
			this.transactionFlag = 0;
			this.ramResetCounter = 0;
			this.lastRecordingPy = 0;
			this.lastRecordingPm = 0;
			this.lastRecordingPd = 0;
			for (int index = 0; index < 7; index++) {
				ptu[index] = TNumbersFactory.createNumber(101);
				brutto[index] = TNumbersFactory.createNumber(0);
				bruttoFV[index] = TNumbersFactory.createNumber(0);
			}
			this.parNum = 0;
			this.fvNum = 0;
			this.totalCash = TNumbersFactory.createNumber(0);
			this.serialNo = "";
			this.printNum = 0;
		}

		INumber getTotalizer(IFiscalPrinter.IFPVatRate vatRate) throws EFiscalPrinterException {
			if (vatRate.isTaxFree()) {
				for (int index = 0; index < 7; index++) {
					// Tax-free rates are matched by the slot whose rate equals HUNDRED. Every slot
					// starts as 101, so a slot matches only after a real rate is loaded into it.
					// The first matching slot of the seven wins.
					if (this.ptu[index] != null && this.ptu[index].compareTo(TNumbersFactory.HUNDRED) == 0)
						return this.brutto[index];
				}
			} else {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(vatRate.getValue()) == 0)
						return this.brutto[index];
				}
			}
			// The exception is thrown when no slot carries the requested rate.
			throw new EFiscalPrinterException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Na_drukarce_nie_ma_zdefiniowanej_odpowieniej_stawki_VAT"));
		}

		/**
		 * This replaces the gross total of the first slot whose rate matches. Slot lookup follows
		 * the same rule as getTotalizer.
		 */
		void setTotalizer(IFiscalPrinter.IFPVatRate vatRate, INumber btrutto) throws EFiscalPrinterException {
			if (vatRate.isTaxFree()) {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(TNumbersFactory.HUNDRED) == 0) {
						this.brutto[index] = btrutto;
						return;
					}
				}
			} else {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(vatRate.getValue()) == 0) {
						this.brutto[index] = btrutto;
						return;
					}
				}
			}
			throw new EFiscalPrinterException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Na_drukarce_nie_ma_zdefiniowanej_odpowieniej_stawki_VAT"));
		}

		/**
		 * This returns the index of the slot in the 0..6 range, using the same matching rule as
		 * getTotalizer.
		 */
		int getVatIndex(IFiscalPrinter.IFPVatRate vatRate) throws EFiscalPrinterException {
			if (vatRate.isTaxFree()) {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(TNumbersFactory.HUNDRED) == 0)
						return index;
				}
			} else {
				for (int index = 0; index < 7; index++) {
					if (this.ptu[index] != null && this.ptu[index].compareTo(vatRate.getValue()) == 0)
						return index;
				}
			}
			throw new EFiscalPrinterException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Na_drukarce_nie_ma_zdefiniowanej_odpowieniej_stawki_VAT"));
		}
	}

	@Override
	public void printKitchenDoc(IDocDisplay display) throws EKitchenDocException {
		// All non-fiscal printouts in this class go to printer number 3.
		final int printerNo = 3;
		try {
			this.printExStart(printerNo, 0);
			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExLine(printerNo, 0, new String[]{"", convertPl("   ZAMÓWIENIE KUCHENNE    ")});
			this.printExLine(printerNo, 0, new String[]{"", ""});

			// A POS printer id of -1 means the document comes from the kitchen. The header then
			// reads "Kuchnia" and "Wszystkie zamówienia" instead of a register id and an order
			// number.
			final boolean isKitchenPrinter = display.getPosPrinterId() == -1;

			this.printExLine(printerNo, 0, new String[]{"", "Kasa: " + (isKitchenPrinter ? "Kuchnia" : display.getPosPrinterId())});
			this.printExLine(printerNo, 0, new String[]{"", "Dok.: " + display.getDocName()});
			this.printExLine(printerNo, 0, new String[]{"", "Czas: "
				+ display.getTime().toStringFormatted("HH:mm:ss")});
			if (display.getDeliveryDriverName() != null && display.getDeliveryDriverName().length() > 0) {
				// The "customerpickup" comparison ignores case and prints a self-pickup line
				// instead of a driver name.
				if (display.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
					this.printExLine(printerNo, 0, new String[]{"", convertPl("Odbiór własny")});
				} else {
					this.printExLine(printerNo, 0, new String[]{"", convertPl("Kierowca: " + display.getDeliveryDriverName())});
				}
			}

			this.printExLine(printerNo, 0, new String[]{"", ""});
			boolean isDeleted = false;

			if (isKitchenPrinter) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Wszystkie zamówienia")});
			} else {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Zlecenie nr ") + display.getOrderNo()});
			}
			// The table number line is skipped when the value is null, empty or "-1".
			if (display.getGastroTableNo() != null && display.getGastroTableNo().length() > 0
			    && !display.getGastroTableNo().equals("-1")) {
				this.printExLine(printerNo, 0, new String[]{"", "Stolik nr " + display.getGastroTableNo()});
			}
			if (display.getUserName() != null && display.getUserName().length() > 0) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl(display.getUserName())});
			} else {
				this.printExLine(printerNo, 0, new String[]{"", ""});
			}

			if (display.isDeleted()) {
				this.printExLine(printerNo, 0, new String[]{"", "Anulowano"});
				isDeleted = true;
			}
			// The table-change and changed notices are suppressed once the document is cancelled.
			if (display.isGastroTableChange() && !display.isDeleted()) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Zaktualizowano nr stolika")});
			}
			if (display.isChanged() && !display.isDeleted()) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Nastąpiły zmiany")});
			}
			if (display.isError()) {
				this.printExLine(printerNo, 0, new String[]{"", convertPl("Przerwa w łączności")});
			}

			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExLine(printerNo, 0, new String[]{"---", TTools.strMinMax("", 26, 26, '-')});
			this.printExLine(printerNo, 0, new String[]{"LP", convertPl(" PRODUKT          | ILOŚĆ ")});
			this.printExLine(printerNo, 0, new String[]{"---", TTools.strMinMax("", 26, 26, '-')});
			display.sortItems();
			for (int i = 0; i < display.getItemCount(); i++) {
				boolean itemDone = false;
				// An item counts as done when its UUID matches any entry in getItemsDone(). An
				// item with a null UUID is never marked done, even if a done entry also has a null
				// UUID.
				for (int j = 0; j < display.getItemsDone().length; j++) {
					if (display.getItem(i).getUUID() != null
					    && display.getItem(i).getUUID().equals(display.getItemsDone()[j].getUUID())) {
						itemDone = true;
					}
				}
				String[] selectedGastroComments = display.getItem(i).getSelectedGastroComments();
				// An item order of 999 prints an empty position number.
				String lp = display.getItem(i).getItemOrder() == 999 ? "" : Integer.toString(display.getItem(i)
					.getItemOrder());
				String name = convertPl(display.getItem(i).getName());

				// "#" marks a changed item unless it is already done. The "-" prefix below is then
				// added in front of it, giving "-# name".
				if (display.getItem(i).isChanged() && !itemDone)
					name = "# " + name;

				if (display.getItem(i).isGastroSetItem())
					name = "-" + name;
				else if (display.getItem(i).isFormulaItem())
					name = "-" + name;

				String quantityInfo = "";
				String quantityMark = "";
				// With a null quantity the column stays blank, but the "|" separator is still
				// printed.
				if (display.getItem(i).getQuantity() != null) {
					// The order of these branches matters. A cancelled document or a normal storno
					// shows "anu." even when the item is done, and a done item shows "wyk."
					// instead of its quantity.
					if ((display.getItem(i).isItemStorno() && "Normal".equals(display.getItem(i)
						.getStornoType())) || isDeleted) {
						quantityInfo = "anu.";
					} else if (itemDone) {
						quantityInfo = "wyk.";
					} else if (display.getItem(i).getItemId() == -6) {
						quantityInfo = "";
						quantityMark = "";
					} else {
						INumber quantity = display.getItem(i).getQuantity();
						// On a changed order the sign is moved into quantityMark and the magnitude
						// is printed. For example, -2 prints as "-2.00", and a zero quantity gets
						// "-" because it is not positive.
						if (display.isChanged()) {
							quantityMark = quantity.isPositive() ? "+" : "-";
							if (quantity.isNegative()) {
								quantity = quantity.negate();
							}
						}
						quantityInfo = quantity.toStringFormatted("0.00");
					}
				}

				// The name is forced to exactly 18 columns, so long names are cut and short ones
				// padded with spaces, keeping the "|" column aligned with the header.
				name = TTools.strMinMax(name.trim(), 18, 18, ' ');
				String quantityInfo2 = "";
				quantityInfo2 += "|";
				quantityInfo2 += quantityMark;
				// Pads so the separator, sign and quantity together fill 8 columns after the
				// 18-column name, giving the 26-column row. With "|" and "+" already in
				// quantityInfo2 the quantity is padded to 6, so "+1.00" ends up as "|+1.00 ".
				quantityInfo2 += TTools.strPadRight(quantityInfo, 8 - quantityInfo2.length(), ' ');
				this.printExLine(printerNo, 0, new String[]{lp, convertPl(name + quantityInfo2)});
				String comment = display.getItem(i).getCommentsToItem();
				if (comment != null && comment.length() > 0) {
					// Comments wrap at 14 so the "  * " bullet still fits the 18-column name
					// field. Only the first wrapped line gets the bullet, and the lines after it
					// are indented instead.
					String[] commentWrappedStrings = TTools.wrapWordsToStrings(comment, 14);
					String bullet = "  * ";
					for (int k = 0; k < commentWrappedStrings.length; k++) {
						String commentWrapped = commentWrappedStrings[k].replaceAll("(\\r|\\n)", "");
						commentWrapped = TTools.strMinMax(bullet + convertPl(commentWrapped), 18, 18, ' ');
						commentWrapped += "|       ";
						this.printExLine(printerNo, 0, new String[]{"", commentWrapped});
						bullet = "    ";
					}
				}

				// Selected gastro comments are printed only for items that are not formula items.
				if (!display.getItem(i).isFormulaItem()) {
					if (null != selectedGastroComments) {
						for (int z = 0; z < selectedGastroComments.length; z++) {
							String gastroSelectedComment = "  * "
							        + convertPl(selectedGastroComments[z].replaceAll("(\\r|\\n)", ""));
							gastroSelectedComment = TTools.strMinMax(gastroSelectedComment, 18, 18, ' ');
							gastroSelectedComment = gastroSelectedComment + "|       ";
							this.printExLine(printerNo, 0, new String[]{"", gastroSelectedComment});
						}
					}
				}

			}

			this.printExLine(printerNo, 0, new String[]{"---", TTools.strMinMax("", 26, 26, '-')});
			if (display.getKitchenComment() != null && display.getKitchenComment().length() > 0) {
				if (display.isKitchenCommentChanged()) {
					this.printExLine(printerNo, 0, new String[]{"", "# Komentarz"});
				} else {
					this.printExLine(printerNo, 0, new String[]{"", "Komentarz"});
				}
				String[] commentWrappedStrings = TTools.wrapWordsToStrings(convertPl(display.getKitchenComment()),
					26);
				for (String commentWrapped : commentWrappedStrings) {
					this.printExLine(printerNo, 0, new String[]{"", commentWrapped});
				}
			}
			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExStop(printerNo);
		} catch (EFiscalPrinterException e) {
			// Printer errors are rethrown as the kitchen-specific exception, and the cause is
			// kept.
			throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", e);
		}
	}

	@Override
	public void printOrderNumber(int orderNumber, String userName, String tableNumber) throws EOrderNumberException {
		final int printerNo = 3;
		try {
			this.printExStart(printerNo, 0);
			this.printExLine(printerNo, 0, new String[]{"", convertPl("      NUMER ZLECENIA      ")});
			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExLine(printerNo, 0, new String[]{"", "Data:     "
				+ TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm")});
			this.printExLine(printerNo, 0, new String[]{"", "Kasjer: " + TTools.strPadRight(userName, 18, ' ')});
			if (tableNumber != null && tableNumber.length() > 0) {
				this.printExLine(printerNo, 0, new String[]{"", "Numer stolika:" + TTools.strPadRight(tableNumber, 12, ' ')});
			}
			this.printExLine(printerNo, 0, new String[]{"", ""});
			String[] numberAsASCII = TTools.parseNumberToASCII(orderNumber, this.cfgOrderNumberLimit ? 2 : -1);
			for (int i = 0; i < numberAsASCII.length; i++) {
				this.printExLine(printerNo, 0, new String[]{"", TTools.strCenter(numberAsASCII[i], 26, ' ')});
			}
			this.printExLine(printerNo, 0, new String[]{"", ""});
			String orderNo = Integer.toString(orderNumber);
			if (this.cfgOrderNumberLimit) {
				// With the limit on, only the last two digits are kept, matching the 2 passed to
				// parseNumberToASCII. For example, 1234 becomes "34", and numbers under 100 are
				// left whole.
				orderNo = orderNo.substring(orderNo.length() > 2 ? orderNo.length() - 2 : 0);
			}
			this.printExLine(printerNo, 0, new String[]{"", "Numer:" + TTools.strPadRight(orderNo, 20, ' ')});
			this.printExStop(printerNo);
		} catch (EFiscalPrinterException e) {
			throw new EOrderNumberException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
		}
	}

	@Override
	public void printConfirmation(IConfirmationAddNewCardPrintData confirmationAddNewCardPrintData)
	        throws EConfirmationException {

		final int printerNo = 3;
		try {
			this.printExStart(printerNo, 0);
			this.printExLine(printerNo, 0, new String[]{"", ""});
			this.printExLine(printerNo, 0, new String[]{"",
				TTools.strCenter(convertPl("POTWIERDZENIE WYDANIA"), 26, ' ')});
			this.printExLine(printerNo, 0, new String[]{"", TTools.strCenter(convertPl("KARTY"), 26, ' ')});
			this.printExLine(printerNo, 0, new String[]{"", TTools.strCenter(
				convertPl("NR: ") + confirmationAddNewCardPrintData.getCardNumber(), 26, ' ')});
			this.printExLine(printerNo, 0, new String[]{"",
				TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm")});
			this.printExLine(printerNo, 0, new String[]{"", ""});
			String[] headers = TTools.wrapWordsToStrings(confirmationAddNewCardPrintData.getHeader(), 26);
			if (headers.length > 0) {
				for (String header : headers) {
					this.printExLine(printerNo, 0, new String[]{"", convertPl(header)});
				}
				this.printExLine(printerNo, 0, new String[]{"", ""});
			}
			String[] contents = TTools.wrapWordsToStrings(confirmationAddNewCardPrintData.getContent(), 26);
			if (contents.length > 0) {
				for (String content : contents) {
					this.printExLine(printerNo, 0, new String[]{"", convertPl(content)});
				}
				this.printExLine(printerNo, 0, new String[]{"", ""});
			}
			String[] footers = TTools.wrapWordsToStrings(confirmationAddNewCardPrintData.getFooter(), 26);
			if (footers.length > 0) {
				for (String footer : footers) {
					this.printExLine(printerNo, 0, new String[]{"", convertPl(footer)});
				}
				this.printExLine(printerNo, 0, new String[]{"", ""});
			}
			this.printExStop(printerNo);
		} catch (EFiscalPrinterException e) {
			throw new EConfirmationException(Messages.getInstance().getString(
				"TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
		}
	}

	/**
	 * This stays equal to the 26-column layout used by the printouts above.
	 */
	@Override
	public int getDocumentWidth() {
		return 26;
	}

	@Override
	public void printDocument(String[] printedDocument, String type) throws EFiscalPrinterException {
		final int printerNo = 3;
		this.printExStart(printerNo, 0);
		if (type != null && type.length() > 0) {
			StringBuilder command = new StringBuilder();
			// The header type goes out as a separate escape command with its checksum, before any
			// lines are printed. It is sent only for a non-empty type.
			command.append(String.format("\u001bP%d;254;0$w", printerNo));
			command.append(type);
			command.append('\r');
			this.sendOnly(this.calculateChecksum(command.toString()));
		}
		// The finally block always closes the printout with printExStop once printExStart has run,
		// even when splitting or printing a line fails. A failure in sending the type command,
		// however, skips printExStop.
		try {
			List<String> l = new ArrayList<String>();
			int printDocumentLineSize = getPrintDocumentLineSize();
			// Each source line is split into chunks of the line size. Each chunk is then padded or
			// cut to exactly that width after Polish conversion.
			for (String line : printedDocument) {
				l.addAll(Arrays.asList(TTools.split(line, printDocumentLineSize)));
			}
			for (String line : l) {
				this.printExLine(printerNo, 0, new String[]{"",
					TTools.strMinMax(convertPl(line), printDocumentLineSize, printDocumentLineSize, ' ')});
			}
		} finally {
			this.printExStop(printerNo);
		}
	}

	@Override
	public int getPrintDocumentLineSize() {
		return 26;
	}

	@Override
	public void printEVoucher(String[] evoucher, String voucherHeader) throws EPrepaidPrinterException {
		try {
			this.printDocument(evoucher, voucherHeader);
		} catch (EFiscalPrinterException e1) {
			throw new EPrepaidPrinterException(e1.getMessage(), e1);
		}
	}

	@Override
	public void printCardPaymentDocument(String[] cardPaymentDoc, String header) throws ECardPaymentPrinterException {
		try {
			this.printDocument(cardPaymentDoc, header);
		} catch (EFiscalPrinterException e1) {
			throw new ECardPaymentPrinterException(e1.getMessage(), e1);
		}
	}

}
