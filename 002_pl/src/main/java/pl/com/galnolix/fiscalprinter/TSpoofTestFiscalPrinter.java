/*
 * Implements the IFiscalPrinter operations, including card-payment, prepaid and coupon prints, by
 * writing one bracketed text line per call to standard output instead of driving a device. A
 * receipt is opened by beginFiscalReceipt (or vatInvoiceBegin), which stores a fresh transaction
 * id; item, package and storno calls must pass that same object, and endFiscalReceipt or
 * cancelReceipt clears it. productCount counts the items of the open receipt, and from the seventh
 * item on each item asks the inherited error listener to show a message. receiptCount grows with
 * each status query. Output failures from writeLine are rethrown as the exception type each
 * interface method declares.
 */
package pl.com.galnolix.fiscalprinter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.GregorianCalendar;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Testowa drukarka udajaca fiskalna. Wszystkie operacje sa wypisywane na konsole.
 */

class TSpoofTestFiscalPrinter extends AFiscalPrinter implements IFiscalPrinter
{
	/**
	 * Number of items printed by printRecItem in the current receipt; beginFiscalReceipt and
	 * endFiscalReceipt reset it to zero, and printRecItem checks its value before incrementing to
	 * decide when to raise the error message.
	 */
	private int productCount = 0;
	/**
	 * Id of the open receipt or invoice, or null when none is open; item calls compare it by
	 * reference, so only the exact object handed out by the last begin call matches.
	 */
	private IFPTransactionId currentTransId = null;
	/**
	 * Grows by one on every getPrinterStatus call, whatever the level, and is what the detailed
	 * status reports as its receipt count; nothing in this class resets it.
	 */
	private int receiptCount = 0;

	/**
	 * Konstruktor.
	 * 
	 * @param ccFIP
	 *            Parametry konfiguracyjne dla drukarki fiskalnej zapisane w Profilu
	 * @param ccCPP
	 *            Parametry konfiguracyjne dla drukarki kartowej zapisane w Profilu
	 * @param ej
	 *            Dziennik zdarzen.
	 * @param serialPort
	 *            Port szeregowy.
	 */
	TSpoofTestFiscalPrinter(final ISIngleSectionConfigParams ccFIP,
			final ISIngleSectionConfigParams ccCPP, final IEventJournal ej,
			final ISerialPort serialPort)
	{
		// Hands configuration, journal and serial port to AFiscalPrinter; nothing in this class
		// uses the port itself, since all output goes to the console.
		super(ccFIP, ccCPP, ej, serialPort);
	}

	/**
	 * Reports a fixed capacity of 100 lines.
	 */
	@Override
	public int getMaxLinesCount()
	{
		return 100 + 0;
	}

	/**
	 * Only prints a marker line, so repeated calls just repeat the line. An output failure is
	 * wrapped with error type OPERATION_NOT_POSSIBLE, code 0 and empty detail, the same
	 * description used by the other fiscal methods here.
	 */
	public void openConnection() throws EFiscalPrinterException
	{
		try
		{
			writeLine("[OPEN CONNECTION]"); //$NON-NLS-1$
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Central output point for every operation; it prints the line plus the platform line
	 * separator to System.out. Its declared IOException is what the callers' catch blocks
	 * translate into their own exception types.
	 */
	private void writeLine(final String line) throws IOException
	{
		System.out.println(line);
	}

	/**
	 * Declares no checked exception, so an output failure is dropped here instead of being
	 * rethrown.
	 */
	@Override
	public void closeConnection()
	{
		try
		{
			writeLine("[CLOSE CONNECTION]"); //$NON-NLS-1$
		}
		catch (final IOException e)
		{
		}
	}

	/**
	 * Opens a receipt by resetting the item counter, logging operator, ECR, system and shop
	 * numbers on one line, then creating a new empty id. It does not check whether a receipt is
	 * already open; a second call replaces the id, so the earlier one then fails the identity
	 * check in later calls. copyReceipt and airlineTicketInfo are not printed.
	 */
	@Override
	public IFPTransactionId beginFiscalReceipt(final IFPOperator operator, final String ecrNumber,
			final String systemNumber, final boolean copyReceipt,
			final IFPAirlineTicketInfo airlineTicketInfo, final String shopNumber)
			throws EFiscalPrinterException
	{
		productCount = 0;
		String logLine = ""; //$NON-NLS-1$
		// UnsupportedEncodingException is a subclass of IOException, so its catch must come before
		// the IOException one for the code to compile; both branches here build the same
		// exception.
		try
		{
			logLine += "[RECEIPT BEGIN] "; //$NON-NLS-1$
			logLine += "Operator: " + operator.getName(); //$NON-NLS-1$
			logLine += ", EcrNumber: " + ecrNumber; //$NON-NLS-1$
			logLine += ", SystemNumber: " + systemNumber; //$NON-NLS-1$
			logLine += ", ShopNumber: " + shopNumber; //$NON-NLS-1$
			// The whole header goes out as one line; if this write fails, productCount is already
			// reset but no id is created, so the previous id, if any, stays current.
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		// The empty anonymous class gives each receipt a distinct object whose identity alone
		// serves as the transaction id.
		currentTransId = new IFPTransactionId()
		{
		};
		return currentTransId;
	}

	/**
	 * Closes the receipt begun by beginFiscalReceipt: it validates the id, writes one summary line
	 * with the receipt discount and all payments, writes a second line with the extended info, and
	 * only then clears the open id and the item count. totalAmount is not printed.
	 */
	@Override
	public void endFiscalReceipt(final IFPTransactionId transId, final INumber totalAmount,
			final IFPDiscount discount, final IFPPayment[] payment,
			final IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException
	{
		// The null check comes first so that an absent receipt and a wrong id report different
		// messages; the second branch compares references, not contents.
		if (currentTransId == null)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Transakcja_nie_zostala_zainicjowana"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		else if (currentTransId != transId)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}

		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[RECEIPT END] "; //$NON-NLS-1$
			logLine += "Discount type: "; //$NON-NLS-1$
			// Enum switch with no default: a discount type other than these three appends nothing
			// after the label.
			switch (discount.getType())
			{
				case NONE:
					logLine += "none";
					break;
				case RATE:
					logLine += " rate";
					break;
				case VALUE:
					logLine += "value";
					break;
			}
			logLine += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3); //$NON-NLS-1$
			logLine += " Payment: "; //$NON-NLS-1$
			// Every payment entry adds its own currency block to the same line; an empty array
			// leaves only the " Payment: " label.
			for (int i = 0; i < payment.length; ++i)
			{
				logLine += " Currency: " + payment[i].getCurrencyCode(); //$NON-NLS-1$
				logLine += ", Total: " + payment[i].getTotalInCurrency().toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
				logLine += ", Change: " + payment[i].getChangeInCurrency().toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
				logLine += ", Cash: " + payment[i].getCashInCurrency().toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
				logLine += ", MoneyTransfer: " + payment[i].getMoneyTransferInCurrency().toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
				logLine += ", Check: " + payment[i].getCheckInCurrency().toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
				// Each coupon appends name, " - ", value and ", ", so the text always ends with a
				// separator; for two coupons A and B it reads "A - <value>, B - <value>, ". The
				// localized prefix is added only when at least one coupon exists.
				String coupons = ""; //$NON-NLS-1$
				for (int j = 0; j < payment[i].getCouponDescription().length; ++j)
				{
					coupons += payment[i].getCouponDescription()[j].getName();
					coupons += " - ";
					coupons += payment[i].getCouponDescription()[j].getValueInCurrency().toStringFormattedNoTrailingZeros(
							2);
					coupons += ", ";
				}
				if (coupons.length() > 0)
				{
					logLine += Messages.getInstance().getString("TSpoofTestFiscalPrinter.,_Bony_") + coupons; //$NON-NLS-1$
				}
				// Card descriptions are collected the same way as coupons and likewise get their
				// prefix only when the array is not empty.
				String cards = ""; //$NON-NLS-1$
				for (int j = 0; j < payment[i].getCardDescription().length; ++j)
				{
					cards += payment[i].getCardDescription()[j].getName();
					cards += " - ";
					cards += payment[i].getCardDescription()[j].getValueInCurrency().toStringFormattedNoTrailingZeros(2);
					cards += ", ";
				}
				if (cards.length() > 0)
				{
					logLine += Messages.getInstance().getString("TSpoofTestFiscalPrinter.,_Karty_") + cards; //$NON-NLS-1$
				}
			}
			// The summary line is written before the extended info is built; if this write fails,
			// the extended line is skipped and the receipt stays open.
			writeLine(logLine);

			// The extended info goes on its own line; types not listed in the switch contribute
			// nothing, and an empty array prints just the label.
			logLine = "[RECEIPT EXT INFO] "; //$NON-NLS-1$
			for (int i = 0; i < extInfo.length; ++i)
			{
				switch (extInfo[i].getType())
				{
					case CUSTOMER_CARD:
						logLine += Messages.getInstance().getString("TSpoofTestFiscalPrinter._Karta_") //$NON-NLS-1$
								+ extInfo[i].getInfo();
						break;
					case TRANSACTION_NUMBER:
						logLine += Messages.getInstance().getString("TSpoofTestFiscalPrinter._Trans_nr_") //$NON-NLS-1$
								+ extInfo[i].getInfo();
						break;
					case LS_POINTS:
						logLine += " LS Pts:" + extInfo[i].getInfo();
						break;
					case LS_POINTS_TOTAL:
						logLine += " LS Tot Pts: " + extInfo[i].getInfo();
						break;
				}
			}
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		// Reached only when both lines were written; if output fails, the exception leaves the
		// receipt open and the counter untouched.
		currentTransId = null;
		productCount = 0;
	}

	/**
	 * Prints one item line after the same id checks as endFiscalReceipt, then pauses and updates
	 * the item counter. extraLines, promoText and negative are not printed. Quantity and price use
	 * four decimals here, unlike the package and storno methods.
	 */
	@Override
	public void printRecItem(final IFPTransactionId transId, final String description,
			final String commodityUnit, final IFPVatRate vatRate, final INumber quantity,
			final INumber price, final IFPDiscount discount, final String[] extraLines,
			final String promoText, final boolean negative) throws EFiscalPrinterException
	{
		if (currentTransId == null)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Transakcja_nie_zostala_zainicjowana"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		else if (currentTransId != transId)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}

		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[RECEIPT ITEM] "; //$NON-NLS-1$
			logLine += "ProductName: " + description; //$NON-NLS-1$
			logLine += ", UnitName: " + commodityUnit; //$NON-NLS-1$
			// A tax-free rate prints as "zw" instead of its numeric value.
			logLine += ", VatRate: " + (vatRate.isTaxFree() ? "zw" : vatRate.getValue().toStringFormattedNoTrailingZeros(2)); //$NON-NLS-1$ //$NON-NLS-2$
			logLine += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(4); //$NON-NLS-1$
			logLine += ", Price: " + price.toStringFormattedNoTrailingZeros(4); //$NON-NLS-1$
			logLine += ", Discount {type: "; //$NON-NLS-1$
			switch (discount.getType())
			{
				case NONE:
					logLine += "none";
					break;
				case RATE:
					logLine += " rate";
					break;
				case VALUE:
					logLine += "value";
					break;
			}
			logLine += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}

		try
		{
			// Pauses 300 ms per item, so each item call blocks its caller for that long. An
			// interrupt ends the pause early; sleep clears the interrupt status when it throws,
			// and the method then continues as normal.
			Thread.sleep(300);
		}
		catch (final InterruptedException e)
		{
			;
		}

		// Post-increment compares the old value: items one to six see 0 to 5 and pass, the seventh
		// sees 6 and triggers the message, and so does every later item until the counter is
		// reset. The message goes through errorMessageListener from AFiscalPrinter; the item has
		// already been logged by then.
		if (productCount++ > 5)
		{
			errorMessageListener.showErrorMessage(Messages.getInstance().getString("TSpoofTestFiscalPrinter.Spoof_Odblokuj_drukarke")); //$NON-NLS-1$
		}
	}

	/**
	 * Prints a package line after the standard id checks, with quantity at three decimals and
	 * amount at two. Nothing is stored, so productCount and the receipt state are unchanged.
	 */
	@Override
	public void printRecPackage(IFPTransactionId transId, final String description,
			final INumber quantity, final INumber amount, final IFPDiscount discount)
			throws EFiscalPrinterException
	{
		if (currentTransId == null)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Transakcja_nie_zostala_zainicjowana"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		else if (currentTransId != transId)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}

		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[RECEIPT PACKAGE] "; //$NON-NLS-1$
			logLine += "ProductName: " + description; //$NON-NLS-1$
			logLine += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3); //$NON-NLS-1$
			logLine += ", Price: " + amount.toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
			logLine += ", Discount {type: "; //$NON-NLS-1$
			switch (discount.getType())
			{
				case NONE:
					logLine += "none";
					break;
				case RATE:
					logLine += " rate";
					break;
				case VALUE:
					logLine += "value";
					break;
			}
			logLine += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Logs a cancelled item in the same shape as printRecItem but with a three-decimal quantity
	 * and a two-decimal amount, and without the pause or the counter update.
	 */
	@Override
	public void stornoRecItem(final IFPTransactionId transId, final String description,
			final String commodityUnit, final IFPVatRate vatRate, final INumber quantity,
			final INumber amount, final IFPDiscount discount) throws EFiscalPrinterException
	{
		if (currentTransId == null)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Transakcja_nie_zostala_zainicjowana"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		else if (currentTransId != transId)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}

		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[STORNO ITEM] "; //$NON-NLS-1$
			logLine += "ProductName: " + description; //$NON-NLS-1$
			logLine += ", UnitName: " + commodityUnit; //$NON-NLS-1$
			logLine += ", VatRate: " + (vatRate.isTaxFree() ? "zw" : vatRate.getValue().toStringFormattedNoTrailingZeros(2)); //$NON-NLS-1$ //$NON-NLS-2$
			logLine += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3); //$NON-NLS-1$
			logLine += ", Price: " + amount.toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
			logLine += ", Discount {type: "; //$NON-NLS-1$
			switch (discount.getType())
			{
				case NONE:
					logLine += "none";
					break;
				case RATE:
					logLine += " rate";
					break;
				case VALUE:
					logLine += "value";
					break;
			}
			logLine += ", value: " + discount.getValue().toStringFormattedNoTrailingZeros(3) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Package reversal; logs only name, quantity and amount after the id checks, with no discount
	 * part.
	 */
	@Override
	public void stornoRecPackage(IFPTransactionId transId, final String description,
			final INumber quantity, final INumber amount) throws EFiscalPrinterException
	{
		if (currentTransId == null)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Transakcja_nie_zostala_zainicjowana"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		else if (currentTransId != transId)
		{
			throw new EFiscalPrinterException(
					Messages.getInstance().getString("TSpoofTestFiscalPrinter.Niezgodnosc_identyfikatorow_transakcji"), //$NON-NLS-1$
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}

		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[STORNO PACKAGE] "; //$NON-NLS-1$
			logLine += "ProductName: " + description; //$NON-NLS-1$
			logLine += ", Quantity: " + quantity.toStringFormattedNoTrailingZeros(3); //$NON-NLS-1$
			logLine += ", Price: " + amount.toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Can be called with no receipt open; it still logs and sets the id to null. productCount is
	 * left as is and is reset when the next receipt begins. If the write fails, the id stays set.
	 */
	@Override
	public void cancelReceipt() throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[CANCEL RECEIPT]"; //$NON-NLS-1$
			writeLine(logLine);
			currentTransId = null;
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Open state is tracked only by currentTransId, so an invoice started by vatInvoiceBegin also
	 * counts until endFiscalReceipt or cancelReceipt clears it.
	 */
	@Override
	public boolean isInTransaction() throws EFiscalPrinterException
	{
		if (currentTransId != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * The totalizers argument is not printed; only the marker line appears.
	 */
	@Override
	public void printDailyReport(final IFPTotalizer[] totalizers) throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[PRINT DAILY REPORT]"; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Dates print as dd.MM.yyyy; the report type is not printed.
	 */
	@Override
	public void printPeriodicReport(final IDateTime startDate, final IDateTime endDate,
			final FPPeriodicReportType type) throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[PRINT PERIODIC REPORT] "; //$NON-NLS-1$
			logLine += "Start date: " + startDate.toStringFormatted("dd.MM.yyyy"); //$NON-NLS-1$ //$NON-NLS-2$
			logLine += ", End date: " + endDate.toStringFormatted("dd.MM.yyyy"); //$NON-NLS-1$ //$NON-NLS-2$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Every call increments receiptCount first, so the reported count is the number of status
	 * queries so far. Bit 0 of level selects the counted status: level 3 (binary 11) gives
	 * receiptCount and report number 0, while level 2 gives the default object whose counts stay
	 * -1.
	 */
	@Override
	public IFPStatus getPrinterStatus(int level) throws EFiscalPrinterException
	{
		receiptCount++;
		if ((level & 1) == 1)
		{
			return new TLocFPStatus(receiptCount, 0);
		}
		return new TLocFPStatus();
	}

	/**
	 * Shares printShiftReportDef with printCashStatusReport, so both print the same layout under
	 * the same header.
	 */
	@Override
	public void printCustomReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException
	{
		printShiftReportDef(def);
	}

	/**
	 * Logs operator name and ECR number; no session state is kept, so logon and logoff can be
	 * called in any order.
	 */
	@Override
	public void operatorLogOn(final IFPOperator operator, final String ecrNumber)
			throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[OPERATOR LOGON] "; //$NON-NLS-1$
			logLine += "Operator: " + operator.getName(); //$NON-NLS-1$
			logLine += ", EcrNumber: " + ecrNumber; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Mirror of operatorLogOn with a LOGOFF marker.
	 */
	@Override
	public void operatorLogOff(final IFPOperator operator, final String ecrNumber)
			throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[OPERATOR LOGOFF] "; //$NON-NLS-1$
			logLine += "Operator: " + operator.getName(); //$NON-NLS-1$
			logLine += ", EcrNumber: " + ecrNumber; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Queries no device; it returns whatever TDateTimeFactory.createDateTime() builds.
	 */
	@Override
	public IDateTime getDeviceDateTime() throws EFiscalPrinterException
	{
		return TDateTimeFactory.createDateTime();
	}

	/**
	 * Logs a marker only; no cash total is computed.
	 */
	@Override
	public void printTotalCash() throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[PRINT TOTAL CASH]"; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Declares no checked exception, so output failures are only printed as a stack trace and the
	 * call returns normally.
	 */
	@Override
	public void openDrawer()
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[OPEN DRAWER]"; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The count is logged but no lines are fed or tracked.
	 */
	@Override
	public void paperFeed(final int lines) throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[PAPER FEED] "; //$NON-NLS-1$
			logLine += "Count: " + lines; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * operatorOnly is printed as the literal word true or false, and the text is appended
	 * unaltered, with no length limit.
	 */
	@Override
	public void displayMessage(final String text, final boolean operatorOnly)
			throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[DISPLAY MESSAGE] "; //$NON-NLS-1$
			logLine += "Operator only: " + (operatorOnly ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
			logLine += ", Message: " + text; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * description is printed under the label "Customer name" and customerID under "Comment"; the
	 * amount uses two decimals. cashOut below uses the same layout with a CASH OUT marker.
	 */
	@Override
	public void cashIn(final IFPOperator operator, final String ecrNumber, final INumber amount,
			final String description, final String customerID) throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[CASH IN] "; //$NON-NLS-1$
			logLine += "Operator : " + operator.getName(); //$NON-NLS-1$
			logLine += ", ECR number: " + ecrNumber; //$NON-NLS-1$
			logLine += ", Value: " + amount.toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
			logLine += ", Customer name: " + description; //$NON-NLS-1$
			logLine += ", Comment: " + customerID; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	@Override
	public void cashOut(final IFPOperator operator, final String ecrNumber, final INumber amount,
			final String description, final String customerID) throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[CASH OUT] "; //$NON-NLS-1$
			logLine += "Operator : " + operator.getName(); //$NON-NLS-1$
			logLine += ", ECR number: " + ecrNumber; //$NON-NLS-1$
			logLine += ", Value: " + amount.toStringFormattedNoTrailingZeros(2); //$NON-NLS-1$
			logLine += ", Customer name: " + description; //$NON-NLS-1$
			logLine += ", Comment: " + customerID; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Fixed rounding method for every item, independent of configuration.
	 */
	@Override
	public FPRecItemRoundupMethod getRecItemRoundupMethod()
	{
		return IFiscalPrinter.FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
	}

	/**
	 * Marker only; no running subtotal is kept.
	 */
	@Override
	public void printSubTotal() throws EFiscalPrinterException
	{
		String logLine = ""; //$NON-NLS-1$
		try
		{
			logLine += "[PRINT SUBTOTAL]"; //$NON-NLS-1$
			writeLine(logLine);
		}
		catch (final UnsupportedEncodingException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
		catch (final IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(),
					new TFPErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0, ""));
		}
	}

	/**
	 * Nothing to set up, so this does nothing and never throws.
	 */
	@Override
	public void initialize() throws EFiscalPrinterException
	{
	}

	/**
	 * The capability methods down to isPackageFractionalQuantityAllowed return constants; only
	 * isCashCalculated answers false.
	 */
	@Override
	public boolean isDepositInFirstLineAllowed()
	{
		return true;
	}

	@Override
	public boolean isDepositReturnedInFirstLineAllowed()
	{
		return true;
	}

	@Override
	public boolean isCashCalculated()
	{
		return false;
	}

	@Override
	public boolean isDepositAsOnlyItemAllowed()
	{
		return true;
	}

	@Override
	public boolean isPackageFractionalQuantityAllowed()
	{
		return true;
	}

	/**
	 * Waits one second before writing, so the call blocks for that long. An interrupt during the
	 * wait skips the write and the method returns without error, because sleep throws before
	 * writeLine runs.
	 */
	@Override
	public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean isOldOrder)
			throws ECardPaymentPrinterException
	{
		try
		{
			Thread.sleep(1000, 0);
			writeLine("[printRTAS() - Receipt Transaction Approval Signature]"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * The card-payment receipt methods from here to printRTC each write one fixed marker and
	 * ignore data and isOldOrder; only output failures propagate, wrapped with their cause.
	 */
	@Override
	public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean isOldOrder)
			throws ECardPaymentPrinterException
	{
		try
		{
			writeLine("[printRTAP() - Receipt Transaction Approval PIN]"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean isOldOrder)
			throws ECardPaymentPrinterException
	{
		try
		{
			writeLine("[printRTAN() - Receipt Transaction No Approval]"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean isOldOrder)
			throws ECardPaymentPrinterException
	{
		try
		{
			writeLine("[printRTD() - Receipt Transaction Decline]"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean isOldOrder)
			throws ECardPaymentPrinterException
	{
		try
		{
			writeLine("[printRTE() - Receipt Transaction Error]"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean isOldOrder)
			throws ECardPaymentPrinterException
	{
		try
		{
			writeLine("[printRTC() - Receipt Transaction Cacelled]"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Each prepaid field is joined by string concatenation, so a null reference result prints as
	 * "null"; data itself must not be null, since its getters are called directly.
	 */
	@Override
	public void printPrepaid(IPrepaidPrintableData data, boolean isOldOrder)
			throws EPrepaidPrinterException
	{
		try
		{
			String opis = "[PRINT PREPAID] ";
			opis += "PID: " + data.getPID() + ", ";
			opis += "UID: " + data.getUID() + ", ";
			opis += "PosNo: " + data.getPOSNumber() + ", ";
			opis += "Cashier: " + data.getCashierName() + ", ";
			opis += "Code: " + data.getCode() + ", ";
			opis += "Instructions: " + data.getInstructions() + ", ";
			opis += "PacketNo: " + data.getPacketNo() + ", ";
			opis += "PhoneNo: " + data.getPhoneNo() + ", ";
			opis += "SerialNo: " + data.getSerialNo() + ", ";
			opis += "Value: " + data.getValue();
			writeLine(opis);
		}
		catch (final IOException e)
		{
			throw new EPrepaidPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * HeaderType goes through an explicit toString(), so it must not be null, unlike the other
	 * fields whose concatenation tolerates null. The line ends with a trailing ", ".
	 */
	@Override
	public void printBill(IBillPrintableData data, boolean isOldOrder) throws EPrepaidPrinterException
	{
		try
		{
			String opis = "[PRINT BILL (prepaid)] ";
			opis += "HeaderType: " + data.getHeaderType().toString() + ", ";
			opis += "CashierName: " + data.getCashierName() + ", ";
			opis += "POSNumber: " + data.getPOSNumber() + ", ";
			opis += "ProductName: " + data.getProductName() + ", ";
			opis += "TransactionId: " + data.getTransactionNo() + ", ";
			opis += "ValOriginalAmount: " + data.getValOriginalAmount() + ", ";
			opis += "ValAmount: " + data.getValTotal() + ", ";
			opis += "ValComission: " + data.getValCommission() + ", ";
			opis += "ValInterest: " + data.getValInterest() + ", ";
			writeLine(opis);
		}
		catch (final IOException e)
		{
			throw new EPrepaidPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Status snapshot returned by getPrinterStatus; only the receipt and report counts vary, and
	 * every other answer is a constant.
	 */
	private class TLocFPStatus implements IFPStatus
	{
		/**
		 * -1 is the default left by the no-argument constructor; isReceiptCount and isReportCount
		 * treat only -2 as unavailable, so even the default object claims both counts are present
		 * and returns -1 for them.
		 */
		private int locRcptCount = -1;
		private int locRepNo = -1;

		/**
		 * Konstruktor.
		 * 
		 * @param rcptCount
		 *            Liczba wydrukowanych paragonow.
		 * @param repNo
		 *            Numer sladu dobowego (liczba wydrukowanych raportow dobowych).
		 */
		TLocFPStatus(final int rcptCount, final int repNo)
		{
			locRcptCount = rcptCount;
			locRepNo = repNo;
		}

		/**
		 * Konstruktor.
		 */
		TLocFPStatus()
		{
		}

		@Override
		public boolean isReceiptCount()
		{
			if (locRcptCount == -2)
			{
				return false;
			}
			return true;
		}

		@Override
		public int getReceiptCount()
		{
			return locRcptCount;
		}

		@Override
		public boolean isReportCount()
		{
			if (locRepNo == -2)
			{
				return false;
			}
			return true;
		}

		@Override
		public boolean isInvoiceCount()
		{
			return false;
		}

		@Override
		public int getInvoiceCount()
		{
			return 0;
		}

		@Override
		public int getReportCount()
		{
			return locRepNo;
		}

		@Override
		public boolean isTotalizers()
		{
			return true;
		}

		/**
		 * Builds new objects on each call: a rate lettered A with gross total ONE and zero VAT,
		 * then a tax-free rate lettered D with all totals zero. Both rates report a value of zero.
		 */
		@Override
		public IFPTotalizer[] getTotalizers()
		{
			IFPTotalizer totTaxFree = new IFPTotalizer()
			{
				@Override
				public INumber getTotalBrutto()
				{
					return TNumbersFactory.ONE;
				}

				@Override
				public INumber getTotalVat()
				{
					return TNumbersFactory.ZERO;
				}

				@Override
				public IFPVatRate getVatRate()
				{
					return new IFPVatRate()
					{

						@Override
						public INumber getValue()
						{
							return TNumbersFactory.ZERO;
						}

						@Override
						public boolean isTaxFree()
						{
							return false;
						}

						@Override
						public char getLetter()
						{
							return 'A';
						}

					};
				}
			};
			IFPTotalizer totOthers = new IFPTotalizer()
			{
				@Override
				public INumber getTotalBrutto()
				{
					return TNumbersFactory.ZERO;
				}

				@Override
				public INumber getTotalVat()
				{
					return TNumbersFactory.ZERO;
				}

				@Override
				public IFPVatRate getVatRate()
				{
					return new IFPVatRate()
					{

						@Override
						public INumber getValue()
						{
							return TNumbersFactory.ZERO;
						}

						@Override
						public boolean isTaxFree()
						{
							return true;
						}

						@Override
						public char getLetter()
						{
							return 'D';
						}

					};
				}
			};

			// Array order is the A entry first, then D.
			return new IFPTotalizer[] {
					totTaxFree, totOthers };
		}

		@Override
		public boolean isTotalizersFV()
		{
			return true;
		}

		/**
		 * Same first totalizer as getTotalizers, rebuilt on each call, but without the tax-free D
		 * entry, so the array has exactly one element.
		 */
		@Override
		public IFPTotalizer[] getTotalizersFV()
		{
			IFPTotalizer totTaxFree = new IFPTotalizer()
			{
				@Override
				public INumber getTotalBrutto()
				{
					return TNumbersFactory.ONE;
				}

				@Override
				public INumber getTotalVat()
				{
					return TNumbersFactory.ZERO;
				}

				@Override
				public IFPVatRate getVatRate()
				{
					return new IFPVatRate()
					{

						@Override
						public INumber getValue()
						{
							return TNumbersFactory.ZERO;
						}

						@Override
						public boolean isTaxFree()
						{
							return false;
						}

						@Override
						public char getLetter()
						{
							return 'A';
						}

					};
				}
			};
			return new IFPTotalizer[] {
					totTaxFree };
		}

		/**
		 * The remaining getters report fixed values: cash, work mode, RAM clear count, unique
		 * number, version info and print count are all flagged unavailable, and their values are
		 * zero, empty or TRAINING.
		 */
		@Override
		public boolean isCash()
		{
			return false;
		}

		@Override
		public INumber getCash()
		{
			return TNumbersFactory.ZERO;
		}

		@Override
		public boolean isWorkMode()
		{
			return false;
		}

		@Override
		public FPWorkMode getWorkMode()
		{
			return FPWorkMode.TRAINING;
		}

		@Override
		public boolean isRAMClearCount()
		{
			return false;
		}

		@Override
		public int getRAMClearCount()
		{
			return 0;
		}

		@Override
		public boolean isUniqueNumber()
		{
			return false;
		}

		@Override
		public String getUniqueNumber()
		{
			return "";
		}

		@Override
		public boolean isVersionInfo()
		{
			return false;
		}

		@Override
		public String getDeviceType()
		{
			return "";
		}

		@Override
		public String getFirmwareVersion()
		{
			return "";
		}

		@Override
		public int getPrintsCount()
		{
			return 0;
		}

		@Override
		public boolean isPrintstCount()
		{
			return false;
		}
	}

	/**
	 * No text conversion is done for console output; the hook returns null for any input.
	 */
	@Override
	protected String convertPl(String text)
	{
		return null;
	}

	/**
	 * Returns the NUL character for any rate; nothing here maps rates to letters.
	 */
	@Override
	protected char vatLetter(IFPVatRate rate) throws EFiscalPrinterException
	{
		return (char) 0;
	}

	/**
	 * The clock is not set; the calendar argument is ignored.
	 */
	@Override
	protected void setPrinterRTC(GregorianCalendar locRTC) throws EFiscalPrinterException
	{
	}

	/**
	 * Only withCancel is logged, giving [freePrinter(true)] or [freePrinter(false)]; clearLog and
	 * reason are not printed.
	 */
	@Override
	public void freePrinter(boolean withCancel, boolean clearLog, String reason)
			throws ECardPaymentPrinterException
	{
		try
		{
			String opis = "[freePrinter(" + withCancel + ")]";
			writeLine(opis);
		}
		catch (final IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	@Override
	public void printCashStatusReport(final IFPCustomShiftReportDef def)
			throws EFiscalPrinterException
	{
		printShiftReportDef(def);
	}

	/**
	 * Writes one labelled line per shift figure, then one block per payment info entry. The padded
	 * labels line the values up in a column. Each block is built as one string with line.separator
	 * after every field and written with a single writeLine, so println's own separator leaves a
	 * blank line after each block. Both callers get the [CASH STATUS REPORT] header.
	 */
	private void printShiftReportDef(IFPCustomShiftReportDef def) throws EFiscalPrinterException
	{
		try
		{
			writeLine("[CASH STATUS REPORT]");
			writeLine("getECRNumber()                                     " + def.getECRNumber());
			// def, its operator and both shift times must be non-null, since getName() and
			// toString() are called on them directly; the other figures go through string
			// concatenation and print null as "null".
			writeLine("getOperator().getName()                            "
					+ def.getOperator().getName());
			writeLine("getShiftBeginTime()                                "
					+ def.getShiftBeginTime().toString());
			writeLine("getShiftEndTime()                                  "
					+ def.getShiftEndTime().toString());
			writeLine("getTotalReceiptCount()                             "
					+ def.getTotalReceiptCount());
			writeLine("getTotalCanceledReceiptCount()                     "
					+ def.getTotalCanceledReceiptCount());
			writeLine("getTotalStornoCount()                              "
					+ def.getTotalStornoCount());
			writeLine("getTotalCash() (stan gotówki w kasie)              "
					+ def.getTotalCash());
			writeLine("getTotalChange() (suma wydanych reszt)             "
					+ def.getTotalChange());
			writeLine("getTotalCashIn() (wpłaty)                          "
					+ def.getTotalCashIn());
			writeLine("getTotalCashOut() (wypłaty)                        "
					+ def.getTotalCashOut());
			writeLine("getTotalDeposit() (suma kaucji sprzedanych)        "
					+ def.getTotalDeposit());
			writeLine("getTotalDepositReturned() (suma kaucji zwróconych) "
					+ def.getTotalDepositReturned());
			writeLine("getTotalIncome() (łączny przychód gotówki)         "
					+ def.getTotalIncome());
			writeLine("getTotalOutcome() (łączny rozchód gotówki)         "
					+ def.getTotalOutcome());
			writeLine("getTotalCashInForBill() (gotówka za rachunki)      "
					+ def.getTotalCashInForBill());
			writeLine("getTotalPrepaid() (sprzedaż prepaidów)             "
					+ def.getTotalPrepaid());
			writeLine("getTotalBill() (przychód całkowity za rachunki)    "
					+ def.getTotalBill());
			writeLine("               (przychód za rachunki zwykłe)       "
					+ def.getTotalBillTypeBill());
			writeLine("               (przychód za doładowania energ)     "
					+ def.getTotalBillTypeEnergy());
			writeLine("               (przychód za rachunki NRB)          "
					+ def.getTotalBillTypeNrb());
			writeLine("               (przychód za rachunki PaySafeCard)  "
					+ def.getTotalBillTypePaySafe());
			writeLine("getTotalCashSale() (przychód gotówką ze sprzedaży) "
					+ def.getTotalCashSale());
			writeLine("getTotalSale() (przychód ze sprzedaży)             "
					+ def.getTotalSale());
			writeLine("");
			writeLine("getPaymentInfo()[i]:");
			// The platform separator keeps the multi-line block's line ends consistent with those
			// println adds.
			String NL = System.getProperty("line.separator");
			// getPaymentInfo() is called again for each index and each field, so it must return
			// the same contents throughout the loop; an empty array prints only the heading.
			for (int i = 0; i < def.getPaymentInfo().length; ++i)
			{
				String tmp = "";
				tmp += "   [" + i + "]" + NL;
				tmp += "   getCurrencyCode() (kod waluty)                           "
						+ def.getPaymentInfo()[i].getCurrencyCode() + NL;
				tmp += "   getTotalInCurrency() (stan kasy w walucie)               "
						+ def.getPaymentInfo()[i].getTotalInCurrency() + NL;
				tmp += "   getChangeInCurrency() (wartość reszt w walucie)          "
						+ def.getPaymentInfo()[i].getChangeInCurrency() + NL;
				tmp += "   getCashInCurrency() (stan gotówki w walucie)             "
						+ def.getPaymentInfo()[i].getCashInCurrency() + NL;
				tmp += "   getMoneyTransferInCurrency() (stan przelewów w walucie)  "
						+ def.getPaymentInfo()[i].getMoneyTransferInCurrency() + NL;
				tmp += "   getCardInCurrency() (stan kart w walucie)                "
						+ def.getPaymentInfo()[i].getCardInCurrency() + NL;
				tmp += "   getCouponInCurrency() (stan bonów w walucie)             "
						+ def.getPaymentInfo()[i].getCouponInCurrency() + NL;
				tmp += "   getCheckInCurrency() (stan czeków w walucie)             "
						+ def.getPaymentInfo()[i].getCheckInCurrency() + NL;
				tmp += "   getCreditInCurrency() (stan kart 2 w walucie)            "
						+ def.getPaymentInfo()[i].getCreditInCurrency() + NL;
				writeLine(tmp);
			}
		}
		catch (IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Logs only a marker and opens a transaction by storing a new id, replacing any open one
	 * without a check; none of the seller, buyer or shop fields are printed.
	 */
	@Override
	public IFPTransactionId vatInvoiceBegin(final IFPOperator operator, final String ecrNumber,
			final String systemNumber, final IShopInfo originalShop, final String sellerName,
			final String sellerAddress, final IDateTime dataSprzedazy, final String buyerName,
			final String buyerAddress, final String buyerTaxID, final String buyerCity,
			final String buyerPracownik, final String kontrahent) throws EFiscalPrinterException
	{
		try
		{
			writeLine("[VAT INVOICE BEGIN]");
		}
		catch (IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(), e);
		}
		currentTransId = new IFPTransactionId()
		{
		};
		return currentTransId;
	}

	/**
	 * Unlike printRecItem, neither the id nor the item data is checked or printed.
	 */
	@Override
	public void vatInvoicePrintItem(final IFPTransactionId transId, final String productName,
			final String productUnit, final IFPVatRate vatRate, final INumber quantity,
			final INumber price, final IFPDiscount discount, final String[] infoLines,
			final String rodzajTowaru) throws EFiscalPrinterException
	{
		try
		{
			writeLine("[VAT INVOICE PRINT ITEM]");
		}
		catch (IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Writes the marker only; currentTransId is not cleared here, so isInTransaction stays true
	 * after an invoice until endFiscalReceipt or cancelReceipt runs.
	 */
	@Override
	public void vatInvoiceEnd(final IFPTransactionId transId, final INumber docAmount,
			final IFPDiscount docDiscount, final IFPPayment[] docPayment,
			final IFPTransactionExtInfo[] docExtInfo) throws EFiscalPrinterException
	{
		try
		{
			writeLine("[VAT INVOICE END]");
		}
		catch (IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * The invoice methods above still log, but this flag reports invoices as unsupported.
	 */
	@Override
	public boolean isVatInvoiceSupported()
	{
		return false;
	}

	/**
	 * Dodaj dodatkowy rabat na ekranie sprzedazy do rozpoczanej transakcji.
	 * 
	 * @param transId
	 *            Indentyfikator rozpoczentej transakcji.
	 * @param itemDiscounts
	 *            Tablica rabatów.
	 * @param check
	 *            Ignorowane.
	 * @param isDocOperation
	 *            Ignorowane.
	 * @throws EFiscalPrinterException
	 *             W przypadku braku komunikacji z drukarka.
	 */
	@Override
	public void printAddItemDiscount(IFPTransactionId transId, IFPItemDiscount[] itemDiscounts,
			boolean check, boolean isDocOperation) throws EFiscalPrinterException
	{
		// Writes four lines per discount, in array order; an empty array prints nothing. The value
		// uses toString(), not the formatted output the receipt methods use.
		try
		{
			for (int i = 0; i < itemDiscounts.length; i++)
			{
				writeLine("[PRINT ADDITIONAL ITEM DISCOUNT]"); //$NON-NLS-1$
				writeLine(String.format("- itemName:    %s", itemDiscounts[i].getName())); //$NON-NLS-1$
				writeLine(String.format("- value:       %s", itemDiscounts[i].getValue().toString())); //$NON-NLS-1$
				writeLine(String.format("- description: %s", itemDiscounts[i].getDescription())); //$NON-NLS-1$
			}
		}
		catch (IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Together with the next two methods, reports that extra discounts are not allowed and
	 * discount lines are not limited, and isSpoofFiscalPrinter answers true so callers can detect
	 * this printer.
	 */
	@Override
	public boolean isAdditionalDiscountAllowed()
	{
		return false;
	}

	@Override
	public boolean isDiscountLinesCountLimited()
	{
		return false;
	}

	@Override
	public boolean isSpoofFiscalPrinter()
	{
		return true;
	}

	/**
	 * validTo may be null and then prints as empty, while validFrom is formatted without a check.
	 * The localized separators come from Messages. An output failure becomes ECouponsException
	 * with false as its third argument.
	 */
	@Override
	public void printCoupon(ICouponsPmtCoupon coupon, String description) throws ECouponsException
	{
		try
		{
			String validTo = "";
			if (coupon.getValidTo() != null)
			{
				validTo = coupon.getValidTo().toStringFormatted("dd.MM.yyyy");
			}
			writeLine("[PRINT COUPON] -> " + coupon.getBarcode() + " amount: " + coupon.getAmount() + Messages.getInstance().getString("TSpoofTestFiscalPrinter._data_od_") //$NON-NLS-1$
					+ coupon.getValidFrom().toStringFormatted("dd.MM.yyyy") + Messages.getInstance().getString("TSpoofTestFiscalPrinter._data_do_") //$NON-NLS-1$
					+ validTo);
		}
		catch (IOException e)
		{
			throw new ECouponsException(e.getMessage(), e, false);
		}
	}

	/**
	 * Reports a coupon printer as present.
	 */
	@Override
	public boolean isCouponPrinterAvailable()
	{
		return true;
	}

	/**
	 * Funkcja nie dziala na drukarce testowej.
	 * 
	 * @param description
	 *            Parametr ignorowany.
	 * @param vatRate
	 *            Parametr ignorowany.
	 */
	@Override
	public boolean checkRecItem(String description, IFPVatRate vatRate) throws EFiscalPrinterException
	{
		// Nie dziala na tej drukarce :)
		return true;
	}

	/**
	 * Writes one marker; data and reportMode are ignored.
	 */
	@Override
	public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data,
			ICardPaymentPrinter.REPORT_MODE reportMode) throws ECardPaymentPrinterException
	{
		try
		{
			writeLine("[printCardPaymentDailyReport() - Card Payment Daily Report]"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Marker only; the bill contents are not printed.
	 */
	@Override
	public void printPreliminaryBill(IFPPreliminaryBill bills) throws EFiscalPrinterException
	{
		try
		{
			writeLine("[PRELIMINARY BILL]");
		}
		catch (IOException e)
		{
			throw new EFiscalPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Marker only; neither data nor operatorcode is printed, and failures become
	 * EPrepaidPrinterException.
	 */
	@Override
	public void printEVoucher(String[] data, String operatorcode) throws EPrepaidPrinterException
	{
		try
		{
			writeLine("[EVOUCHER]");
		}
		catch (IOException e)
		{
			throw new EPrepaidPrinterException(e.getMessage(), e);
		}
	}

	/**
	 * Marker only; failures become ECardPaymentPrinterException with the cause attached.
	 */
	@Override
	public void printCardPaymentDocument(String[] data, String operatorcode)
			throws ECardPaymentPrinterException
	{
		try
		{
			writeLine("[CARDPAYMENT]");
		}
		catch (IOException e)
		{
			throw new ECardPaymentPrinterException(e.getMessage(), e);
		}
	}
}
