/*
 * Opens a VAT invoice on the printer for a subclass of TFiscalPrinterInnovaDF1. It stores the
 * operator, terminal number, payment form and signature text in inherited fields, then sends a
 * single checksummed command carrying the description, a buyer name of up to 47 characters and the
 * NIP.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TFiscalPrinterInnovaDF1202 extends TFiscalPrinterInnovaDF1 {

	public TFiscalPrinterInnovaDF1202(ISIngleSectionConfigParams aCfg, ISIngleSectionConfigParams aShopCfg,
			IEventJournal aEventJournal, ISerialPort aSerialPort) throws EFiscalPrinterException {
		super(aCfg, aShopCfg, aEventJournal, aSerialPort);
	}

	@Override
	public IFPTransactionId vatInvoiceBegin(IFPOperator aOperator, String aOpNumber, String aSystemNumber,
			IShopInfo aShopInfo, String aOpis, String aFormaPlatnosc, IDateTime aData, String aOdbiorcaNazwa,
			String aOdbiorcaAdres, String aOdbiorcaMiasto, String aOdbiorcaNip, String aPokwitowanie, String aForms)
			throws EFiscalPrinterException {

		// If a transaction is still open, the fixed command is sent first through sendOnly, and
		// its reply is not checked.
		if (isInTransaction())
			sendOnly(calculateChecksum("\u001bP0$e"));
		
		operator=aOperator;
		vatInvoiceCustomerNameSignature=aPokwitowanie;
		ecrNumber=aOpNumber;
		invoicePaymentForm=aFormaPlatnosc;
		// Name, address and city are merged into one field of at most 47 characters. In the
		// command below, the description goes through strMax with 15 and the NIP through strMinMax
		// with 10, 13 and '-'.
		String name47=formatVatCustomerName(aOdbiorcaNazwa,aOdbiorcaAdres,aOdbiorcaMiasto,47);
		

		// POSTAC_FS;KOPIA_FS;AUK;POSTAC_NABYWCY;NIP_NABYWCY;OSOBA_FIZYCZNA;ANON
		sendAndCheck(calculateChecksum(String.format("\u001bP%d;%d;%d;%d;%d;%d;%d$h%s\r%s\r%s\r", 0, 0, 1, 0, 0,
				0, 0, TTools.strMax(aOpis, 15), // $h
				name47, TTools.strMinMax(aOdbiorcaNip, 10, 13, '-') // NIP
		)));

		// The printer receipt number is stored as 0 here, whereas
		// TFiscalPrinterInnovaProfit451.beginFiscalReceipt stores the number read from the
		// printer.
		openedReceiptId = new TTransactionId(aSystemNumber, 0);
		return openedReceiptId;
	}

};
