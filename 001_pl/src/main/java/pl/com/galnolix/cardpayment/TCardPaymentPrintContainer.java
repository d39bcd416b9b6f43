/*
 * Queues card-payment receipts instead of printing them. Each of the six receipt kinds is turned
 * into an XML tree, tagged with its RTType and copy flag, and written to its own file in the
 * container directory. Later, printAllCollectedReceipts parses every such file, rebuilds the
 * printable data and passes it to the same-named method of realPrinter. Printed files are then
 * moved into the "archive" subdirectory. Freeing the printer, daily reports and free-form
 * documents bypass the queue and go straight to realPrinter.
 */
package pl.com.galnolix.cardpayment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;

class TCardPaymentPrintContainer implements ICardPaymentPrintContainer {

    /**
     * Receives the pass-through calls directly, and the queued receipts when they are replayed.
     */
    private final ICardPaymentPrinter realPrinter;
    /**
     * After the constructor this always ends with File.separator, so file names are appended to it
     * by plain concatenation.
     */
    private final String containerDir;
    /**
     * The "archive" subdirectory of containerDir, also ending with a separator. Replayed files are
     * moved here under the same name.
     */
    private final String archiveDir;

    /**
     * containerDir must be non-null, because endsWith is called on it. On a system whose separator
     * is "/", "spool" becomes containerDir "spool/" and archiveDir "spool/archive/". Both
     * directories are created if missing, so a constructed container can rely on them having
     * existed at construction time.
     */
    TCardPaymentPrintContainer(ICardPaymentPrinter realPrinter, String containerDir) throws ECardPaymentException {
	this.realPrinter = realPrinter;

	if (containerDir.endsWith(File.separator)) {
	    this.containerDir = containerDir;
	} else {
	    this.containerDir = containerDir + File.separator;
	}

	this.archiveDir = this.containerDir + "archive" + File.separator;

	// mkdirs also creates missing parents; a false result, or a SecurityException from the file
	// system checks, stops construction with ECardPaymentException.
	try {
	    File ddir = new File(this.containerDir);
	    if (!ddir.exists()) {
		if (!ddir.mkdirs()) {
		    throw new ECardPaymentException("Nie udało się założyć katalogu: " + this.containerDir);
		}
	    }

	    ddir = new File(archiveDir);
	    if (!ddir.exists()) {
		if (!ddir.mkdirs()) {
		    throw new ECardPaymentException("Nie udało się założyć katalogu: " + archiveDir);
		}
	    }
	} catch (SecurityException se) {
	    throw new ECardPaymentException("System nie pozwala na założenie katalogu", se);
	}
    }

    /**
     * Like the five print methods after it, this does not print: it stores the data in a new
     * container file with the matching RTType, and the receipt reaches realPrinter only when
     * printAllCollectedReceipts runs.
     */
    @Override
    public void printRTAP(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {

	addDocument(data, RTType.rt_rtap, aIsCopy);
    }

    @Override
    public void printRTAS(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {

	addDocument(data, RTType.rt_rtas, aIsCopy);
    }

    @Override
    public void printRTAN(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {

	addDocument(data, RTType.rt_rtan, aIsCopy);
    }

    @Override
    public void printRTC(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {

	addDocument(data, RTType.rt_rtc, aIsCopy);
    }

    @Override
    public void printRTD(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {

	addDocument(data, RTType.rt_rtd, aIsCopy);
    }

    @Override
    public void printRTE(IEFTPrintableData data, boolean aIsCopy) throws ECardPaymentPrinterException {

	addDocument(data, RTType.rt_rte, aIsCopy);
    }

    /**
     * Forwarded immediately; it is not queued and has no effect on already stored receipts.
     */
    @Override
    public void freePrinter(boolean forceUnStop, boolean executed, String optPrinterRequestTxt) throws ECardPaymentPrinterException {
	realPrinter.freePrinter(forceUnStop, executed, optPrinterRequestTxt);
    }

    @Override
    public void printCardPaymentDailyReport(IEFTDailyReportPrintableData aPrintable, REPORT_MODE aMode) throws ECardPaymentPrinterException {
	// Raporty i dokumenty nie trafiają do zasobnika, drukuje je od razu drukarka docelowa.
	realPrinter.printCardPaymentDailyReport(aPrintable, aMode);
    }

    @Override
    public void printCardPaymentDocument(String[] arrLines, String astrFileName) throws ECardPaymentPrinterException {
	realPrinter.printCardPaymentDocument(arrLines, astrFileName);
    }

    /**
     * The XML tree is built before a file name is chosen, so a failure while reading the printable
     * leaves no file behind. Only failures during the write itself are wrapped in
     * ECardPaymentPrinterException.
     */
    private void addDocument(IEFTPrintableData data, RTType rttype, boolean isCopy) throws ECardPaymentPrinterException {
	TXMLHandler handler = new TXMLHandler();

	TXMLElement e = printableToXml(data, rttype, isCopy);

	String newFname = createNewFileName();

	try {
	    // Opened with append set to false; createNewFileName has already picked a name that did
	    // not exist.
	    OutputStream os = new FileOutputStream(newFname, false);

	    handler.writeXMLDocument(e, os, "UTF-8");

	    os.close();
	} catch (Exception x) {
	    throw new ECardPaymentPrinterException("Błąd podczas zapisu dokumentu do zasobnika kopii", x);
	}
    }

    /**
     * Names have millisecond resolution, e.g. "rt_20240131_142530_123.xml" for 14:25:30.123. If a
     * file of that name already exists, the time is advanced by one millisecond until the name is
     * free. The date-first pattern also makes alphabetical order match creation order.
     */
    private String createNewFileName() {
	GregorianCalendar gc = new GregorianCalendar();
	// The plain %s takes containerDir, and every %2$t conversion reuses gc, so the result is the
	// full path of the file inside the container.
	String fname = String.format("%srt_%2$tY%2$tm%2$td_%2$tH%2$tM%2$tS_%2$tL.xml", containerDir, gc);
	while (new File(fname).exists()) {
	    // Calendar arithmetic carries into the seconds, so a clash at "_142530_999" retries as
	    // "_142531_000".
	    gc.add(Calendar.MILLISECOND, 1);
	    fname = String.format("%srt_%2$tY%2$tm%2$td_%2$tH%2$tM%2$tS_%2$tL.xml", containerDir, gc);
	}
	return fname;
    }

    /**
     * Builds a CardPaymentReceipt root holding RTType, IsCopy and a Printable subtree. The element
     * names and value formats here must stay in step with xmlToPrintable, which reads them back
     * one by one. RTType is read there with RTType.valueOf, so its text must be the enum
     * constant's name.
     */
    private TXMLElement printableToXml(IEFTPrintableData printable, RTType rttype, boolean isCopy) {
	TXMLElement elroot = new TXMLElement("CardPaymentReceipt", ""), elprt;

	elroot.addSubElement("RTType", rttype.toString());
	elroot.addSubElement("IsCopy", String.valueOf(isCopy));

	elprt = elroot.addSubElement("Printable", "");

	elprt.addSubElement("ApprovalCode", printable.getApprovalCode());
	elprt.addSubElement("AuthorizationSourceCode", printable.getAuthorizationSourceCode());
	elprt.addSubElement("CardAcceptorIdentificationCodeMID", printable.getCardAcceptorIdentificationCodeMID());
	elprt.addSubElement("CardAcceptorTerminalIdentification", printable.getCardAcceptorTerminalIdentification());
	elprt.addSubElement("CardDataInputModeIndicator", printable.getCardDataInputModeIndicator());
	elprt.addSubElement("CardHolderVerificationIndicator", printable.getCardHolderVerificationIndicator());
	elprt.addSubElement("CardName", printable.getCardName());
	elprt.addSubElement("CommercialCode", printable.getCommercialCode());
	elprt.addSubElement("MessageReceipt", printable.getMessageReceipt());
	elprt.addSubElement("POSCashierName", printable.getPOSCashierName());
	elprt.addSubElement("PrimaryAccountNumber_Receipt", printable.getPrimaryAccountNumber_Receipt());
	elprt.addSubElement("ResponseCode", printable.getResponseCode());
	elprt.addSubElement("TransactionType", printable.getTransactionType());

	// Integer fields are written with String.valueOf and read back with Integer.valueOf.
	elprt.addSubElement("AmountTransaction", String.valueOf(printable.getAmountTransaction()));
	elprt.addSubElement("BatchNumber", String.valueOf(printable.getBatchNumber()));
	// Both dates use the 17-digit yyyyMMddHHmmssSSS layout, the same pattern that xmlToPrintable
	// parses with.
	elprt.addSubElement("DateExpiration", String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", printable.getDateExpiration()));
	elprt.addSubElement("DateTimeTransaction", String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", printable.getDateTimeTransaction()));
	elprt.addSubElement("POSNumber", String.valueOf(printable.getPOSNumber()));
	elprt.addSubElement("POSTransactionNumber", String.valueOf(printable.getPOSTransactionNumber()));
	elprt.addSubElement("STAN", String.valueOf(printable.getSTAN()));
	elprt.addSubElement("TransactionNumber", String.valueOf(printable.getTransactionNumber()));

	// Number fields are written through toStringFormatted("0.00") and read back with
	// TNumbersFactory.createNumber. DCC_ConversionMarkUp is a string and is stored as is.
	elprt.addSubElement("CashbackAmountAuthorized", printable.getCashbackAmountAuthorized().toStringFormatted("0.00"));
	elprt.addSubElement("DCC_ConversionCommision", printable.getDCC_ConversionCommision().toStringFormatted("0.00"));
	elprt.addSubElement("DCC_ConversionMarkUp", printable.getDCC_ConversionMarkUp());
	elprt.addSubElement("DCC_ConversionRate", printable.getDCC_ConversionRate().toStringFormatted("0.00"));
	elprt.addSubElement("DCC_CurrencyAmount", printable.getDCC_CurrencyAmount().toStringFormatted("0.00"));

	elprt.addSubElement("DCC_CurrencyShortcut", printable.getDCC_CurrencyShortcut());
	elprt.addSubElement("EMV_AAC", printable.getEMV_AAC());
	elprt.addSubElement("EMV_AID", printable.getEMV_AID());
	elprt.addSubElement("EMV_ARQC", printable.getEMV_ARQC());
	elprt.addSubElement("EMV_TC", printable.getEMV_TC());

	// Only these eight shop fields are stored; on replay the other IShopInfo fields keep the
	// defaults of TShopInfo.
	TXMLElement shopInfo = elprt.addSubElement("ShopInfo", "");

	shopInfo.addSubElement("Name", printable.getPOSShopInfo().getName());
	shopInfo.addSubElement("Nip", printable.getPOSShopInfo().getNip());
	shopInfo.addSubElement("ZIPCode", printable.getPOSShopInfo().getZIPCode());
	shopInfo.addSubElement("City", printable.getPOSShopInfo().getCity());
	shopInfo.addSubElement("Street", printable.getPOSShopInfo().getStreet());
	shopInfo.addSubElement("BankAccount", printable.getPOSShopInfo().getBankAccount());
	shopInfo.addSubElement("BankName", printable.getPOSShopInfo().getBankName());
	shopInfo.addSubElement("PhoneNumber", printable.getPOSShopInfo().getPhoneNumber());


	return elroot;
    }

    /**
     * Reverses printableToXml. RTType and IsCopy are read before the try, so an unknown type name
     * escapes as the IllegalArgumentException from valueOf. IsCopy is true only for the text
     * "true" in any letter case. Inside the try, a missing Printable element, non-numeric text or
     * an unparsable date becomes ECardPaymentPrinterException.
     */
    private IEFTPrintableDataEx xmlToPrintable(IXMLElement e) throws ECardPaymentPrinterException {
	IEFTPrintableDataEx ret = null;
	IXMLElement el;

	// A new SimpleDateFormat per call. Its pattern matches the one printableToXml writes with.
	SimpleDateFormat dtfmt = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	RTType rttype = RTType.valueOf(e.getSubelementValueNoThrow("RTType"));
	boolean isCopy = Boolean.parseBoolean(e.getSubelementValueNoThrow("IsCopy"));

	TEFTPrintableData prt = new TEFTPrintableData();

	try {
	    el = e.getSubelement("Printable");

	    prt.setApprovalCode(el.getSubelementValueNoThrow("ApprovalCode"));
	    prt.setAuthorizationSourceCode(el.getSubelementValueNoThrow("AuthorizationSourceCode"));
	    prt.setCardAcceptorIdentificationCodeMID(el.getSubelementValueNoThrow("CardAcceptorIdentificationCodeMID"));
	    prt.setCardAcceptorTerminalIdentification(el.getSubelementValueNoThrow("CardAcceptorTerminalIdentification"));
	    prt.setCardDataInputModeIndicator(el.getSubelementValueNoThrow("CardDataInputModeIndicator"));
	    prt.setCardHolderVerificationIndicator(el.getSubelementValueNoThrow("CardHolderVerificationIndicator"));
	    prt.setCardName(el.getSubelementValueNoThrow("CardName"));
	    prt.setCommercialCode(el.getSubelementValueNoThrow("CommercialCode"));
	    prt.setMessageReceipt(el.getSubelementValueNoThrow("MessageReceipt"));
	    prt.setPOSCashierName(el.getSubelementValueNoThrow("POSCashierName"));
	    prt.setPrimaryAccountNumber_Receipt(el.getSubelementValueNoThrow("PrimaryAccountNumber_Receipt"));
	    prt.setResponseCode(el.getSubelementValueNoThrow("ResponseCode"));
	    prt.setTransactionType(el.getSubelementValueNoThrow("TransactionType"));

	    prt.setAmountTransaction(Integer.valueOf(el.getSubelementValueNoThrow("AmountTransaction")));
	    prt.setBatchNumber(Integer.valueOf(el.getSubelementValueNoThrow("BatchNumber")));
	    prt.setDateExpiration(dtfmt.parse(el.getSubelementValueNoThrow("DateExpiration")));
	    prt.setDateTimeTransaction(dtfmt.parse(el.getSubelementValueNoThrow("DateTimeTransaction")));
	    prt.setPOSNumber(Integer.valueOf(el.getSubelementValueNoThrow("POSNumber")));
	    prt.setPOSTransactionNumber(Integer.valueOf(el.getSubelementValueNoThrow("POSTransactionNumber")));
	    prt.setSTAN(Integer.valueOf(el.getSubelementValueNoThrow("STAN")));
	    prt.setTransactionNumber(Integer.valueOf(el.getSubelementValueNoThrow("TransactionNumber")));

	    prt.setCashbackAmountAuthorized(TNumbersFactory.createNumber(el.getSubelementValueNoThrow("CashbackAmountAuthorized")));
	    prt.setDCC_ConversionCommision(TNumbersFactory.createNumber(el.getSubelementValueNoThrow("DCC_ConversionCommision")));
	    prt.setDCC_ConversionMarkUp(el.getSubelementValueNoThrow("DCC_ConversionMarkUp"));
	    prt.setDCC_ConversionRate(TNumbersFactory.createNumber(el.getSubelementValueNoThrow("DCC_ConversionRate")));
	    prt.setDCC_CurrencyAmount(TNumbersFactory.createNumber(el.getSubelementValueNoThrow("DCC_CurrencyAmount")));

	    prt.setDCC_CurrencyShortcut(el.getSubelementValueNoThrow("DCC_CurrencyShortcut"));
	    prt.setEMV_AAC(el.getSubelementValueNoThrow("EMV_AAC"));
	    prt.setEMV_AID(el.getSubelementValueNoThrow("EMV_AID"));
	    prt.setEMV_ARQC(el.getSubelementValueNoThrow("EMV_ARQC"));
	    prt.setEMV_TC(el.getSubelementValueNoThrow("EMV_TC"));

	    // el is repointed to the nested ShopInfo element, so every Printable field must be read
	    // before this line.
	    el = el.getSubelement("ShopInfo");

	    TShopInfo shop = new TShopInfo();

	    shop.setName(el.getSubelementValueNoThrow("Name"));
	    shop.setNip(el.getSubelementValueNoThrow("Nip"));
	    shop.setZIPCode(el.getSubelementValueNoThrow("ZIPCode"));
	    shop.setCity(el.getSubelementValueNoThrow("City"));
	    shop.setStreet(el.getSubelementValueNoThrow("Street"));
	    shop.setBankAccount(el.getSubelementValueNoThrow("BankAccount"));
	    shop.setBankName(el.getSubelementValueNoThrow("BankName"));
	    shop.setPhoneNumber(el.getSubelementValueNoThrow("PhoneNumber"));

	    prt.setPOSShopInfo(shop);
	} catch (Exception x) {
	    throw new ECardPaymentPrinterException("Błąd odczytu danych do wydruku z pliku XML", x);
	}

	// Pairs the data with its type and copy flag so printAllCollectedReceipts can pick the printer
	// method.
	ret = new TEFTPrintableDataEx(prt, rttype, isCopy);

	return ret;
    }

    /**
     * Returns the number of files printed. With undoAllDelete true, each file is archived right
     * after it prints. With false, files are archived only after all have printed. In that case a
     * failure archives none, and even the already printed ones stay in the container. The
     * listener, when given, is released on every path.
     */
    @Override
    public int printAllCollectedReceipts(boolean undoAllDelete, ProgressListener pl) throws ECardPaymentPrinterException {
	int iprt = 0;
	String[] flist;
	String currentFile = "";

	try {
	    try {

		TXMLHandler handler = new TXMLHandler();

		// One reader and one handler serve every file; the root element is taken from the handler
		// after each parse and before the next one starts.
		XMLReader xrcv = XMLReaderFactory.createXMLReader();

		xrcv.setContentHandler(handler);

		xrcv.setErrorHandler(handler);

		// receipt files must not pull in external entities
		try {
		    xrcv.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    xrcv.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException sx) {
		    // parser does not support these features
		}

		// Accepts names that begin with "rt_" and end with ".xml" in any letter case, as
		// createNewFileName produces. This leaves out the "archive" subdirectory; "RT_A.XML" is
		// accepted.
		FilenameFilter ff = new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String name) {
			if (!name.toLowerCase().startsWith("rt_")) {
			    return false;
			}

			if (!name.toLowerCase().endsWith(".xml")) {
			    return false;
			}

			return true;
		    }
		};

		File dr = new File(containerDir);

		// File.list returns null when the directory cannot be read, and then the loop fails into
		// the catch below with zero printed. The order of the array is not specified by File.list.
		flist = dr.list(ff);

		for (String flist1 : flist) {

		    if (pl != null) {
			pl.setOperationMainDescription(flist1);
			// Reported before the file is printed, using integer division: with 3 files the steps
			// are 33, 66 and 100.
			pl.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, (iprt + 1) * 100 / flist.length);
		    }

		    // Kept outside the loop so the error message can name the file that failed.
		    currentFile = flist1;

		    File filea = new File(containerDir + flist1);
		    File fileb = new File(archiveDir + flist1);

		    FileInputStream fis = new FileInputStream(filea);

		    try {
			xrcv.parse(new InputSource(fis));
		    } finally {
			fis.close();
		    }

		    IXMLElement root = handler.getRootElement();

		    IEFTPrintableDataEx tprt = xmlToPrintable(root);

		    // Each receipt is re-issued through the realPrinter method of the same name as the one
		    // that queued it, with its stored copy flag.
		    switch (tprt.getType()) {
			case rt_rtap:
			    realPrinter.printRTAP(tprt.getPrintable(), tprt.isCopy());
			    break;
			case rt_rtas:
			    realPrinter.printRTAS(tprt.getPrintable(), tprt.isCopy());
			    break;
			case rt_rtan:
			    realPrinter.printRTAN(tprt.getPrintable(), tprt.isCopy());
			    break;
			case rt_rtc:
			    realPrinter.printRTC(tprt.getPrintable(), tprt.isCopy());
			    break;
			case rt_rtd:
			    realPrinter.printRTD(tprt.getPrintable(), tprt.isCopy());
			    break;
			case rt_rte:
			    realPrinter.printRTE(tprt.getPrintable(), tprt.isCopy());
			    break;
		    }

		    // przeniesienie do archiwum
		    if (undoAllDelete) {
			// The original is deleted only after a successful rename, so a file that could not
			// be moved stays in the container.
			if (filea.renameTo(fileb)) {
			    filea.delete();
			}
		    }

		    // Counted only after printing and any per-file archiving have finished, so the error
		    // message reports fully handled files.
		    iprt++;
		}

	    } catch (Exception x) {
		throw new ECardPaymentPrinterException("Błąd podczas wydruku pokwitowania " + currentFile + ".\nPoprawnie wydrukowano " + iprt + " dok.");
	    }

	    // Reached only when every file printed. It moves the whole list collected above.
	    if (!undoAllDelete) {
		for (String flist2 : flist) {
		    File filea = new File(containerDir + flist2);
		    File fileb = new File(archiveDir + flist2);
		    if (filea.renameTo(fileb)) {
			filea.delete();
		    }
		}
	    }

	} finally {
	    // Released even when the run fails, so callers never have to release the listener
	    // themselves.
	    if (pl != null) {
		pl.release();
	    }
	}

	return iprt;
    }

    /**
     * A minimal IShopInfo that xmlToPrintable fills with the eight stored fields. Every other
     * field keeps its empty-string or zero default, and asUdr and duplicate return null.
     */
    private class TShopInfo implements IShopInfo {

	private String bankAccount = "";
	private String bankName = "";
	private String city = "";
	private String name = "";
	private String nip = "";
	private String phoneNumber = "";
	private String street = "";
	private String zipCode = "";
	private int number = 0;
	private String house = "";
	private String apartment = "";
	private String email = "";
	private String fax = "";
	private String shortName = "";
	private String poczta = "";
	private String wojewodztwo = "";
	private String powiat = "";
	private String gmina = "";
	private String bdo = "";
	private int rola = 0;

	@Override
	public UdrStruct asUdr() {
	    return null;
	}

	@Override
	public IShopInfo duplicate() {
	    return null;
	}

	@Override
	public String getBankAccount() {
	    return bankAccount;
	}

	@Override
	public String getBankName() {
	    return bankName;
	}

	@Override
	public String getCity() {
	    return city;
	}

	@Override
	public String getName() {
	    return name;
	}

	@Override
	public String getNip() {
	    return nip;
	}

	@Override
	public String getPhoneNumber() {
	    return phoneNumber;
	}

	@Override
	public String getStreet() {
	    return street;
	}

	@Override
	public String getZIPCode() {
	    return zipCode;
	}

	@Override
	public void setBankAccount(String bankAcc) {
	    this.bankAccount = bankAcc;
	}

	@Override
	public void setBankName(String bankName) {
	    this.bankName = bankName;
	}

	@Override
	public void setCity(String city) {
	    this.city = city;
	}

	@Override
	public void setName(String bname) {
	    this.name = bname;
	}

	@Override
	public void setNip(String nip) {
	    this.nip = nip;
	}

	@Override
	public void setPhoneNumber(String phonenum) {
	    this.phoneNumber = phonenum;
	}

	@Override
	public void setStreet(String street) {
	    this.street = street;
	}

	@Override
	public void setZIPCode(String zipcode) {
	    this.zipCode = zipcode;
	}

	@Override
	public int getShopNumber() {
	    return number;
	}

	@Override
	public void setShopNumber(int shopnum) {
	    this.number = shopnum;
	}

	@Override
	public String getHouse() {
	    return house;
	}

	@Override
	public void setHouse(String house) {
	    this.house = house;
	}

	@Override
	public String getApartment() {
	    return apartment;
	}

	@Override
	public void setApartment(String apartment) {
	    this.apartment = apartment;
	}

	/**
	 * Takes the street, or the city when the street is empty, then appends " house" and
	 * "/apartment" when they are set: with street "", city "X", house "5" and apartment "2", the
	 * result is "X 5/2". For replayed data, house and apartment are never set, so the result is
	 * the street or the city.
	 */
	@Override
	public String getUlicaDomLokal() {
	    String str = street.length() > 0 ? street : city;
	    if (house.length() > 0) {
		str = str + " " + house;
	    }
	    if (apartment.length() > 0) {
		str = str + "/" + apartment;
	    }
	    return str;
	}

	/**
	 * The city is shown in front only when the street and poczta are set and the city differs from
	 * poczta. The zip follows, and the line ends with poczta, or with the city when poczta is
	 * empty. With city "A", street "S", zip "00-001" and poczta "B", the result is "A, 00-001 B".
	 * With poczta empty it is "00-001 A". With the zip also empty it is " A", with a leading
	 * space.
	 */
	@Override
	public String getMiastoPoczta() {
	    String str = "";
	    if (street.length() > 0 && poczta.length() > 0 && !city.equalsIgnoreCase(poczta)) {
		str = city;
	    }
	    if (zipCode.length() > 0) {
		str = str.length() > 0 ? str + ", " + zipCode : zipCode;
	    }
	    return str + " " + (poczta.length() > 0 ? poczta : city);
	}

	@Override
	public int getRola() {
	    return rola;
	}

	/**
	 * The Integer is unboxed into an int, so passing null throws NullPointerException.
	 */
	@Override
	public void setRola(Integer rola) {
	    this.rola = rola;
	}

	@Override
	public String getEmail() {
	    return email;
	}

	@Override
	public void setEmail(String email) {
	    this.email = email;
	}

	@Override
	public String getFax() {
	    return fax;
	}

	@Override
	public void setFax(String fax) {
	    this.fax = fax;
	}

	@Override
	public String getShortName() {
	    return shortName;
	}

	@Override
	public void setShortName(String shortName) {
	    this.shortName = shortName;
	}

	@Override
	public String getPoczta() {
	    return poczta;
	}

	@Override
	public void setPoczta(String poczta) {
	    this.poczta = poczta;
	}

	@Override
	public String getWojewodztwo() {
	    return wojewodztwo;
	}

	@Override
	public void setWojewodztwo(String wojewodztwo) {
	    this.wojewodztwo = wojewodztwo;
	}

	@Override
	public String getPowiat() {
	    return powiat;
	}

	@Override
	public void setPowiat(String powiat) {
	    this.powiat = powiat;
	}

	@Override
	public String getGmina() {
	    return gmina;
	}

	@Override
	public void setGmina(String gmina) {
	    this.gmina = gmina;
	}

	/**
	 * This class has no setter for bdo, so it always returns the empty default.
	 */
	@Override
	public String getBDO() {
	    return bdo;
	}
    }

    /**
     * An immutable holder that ties the rebuilt data to its receipt type and copy flag for the
     * dispatch switch.
     */
    private class TEFTPrintableDataEx implements IEFTPrintableDataEx {

	private final IEFTPrintableData data;
	private final RTType rtType;
	private final boolean copy;

	TEFTPrintableDataEx(IEFTPrintableData data, RTType rtType, boolean copy) {
	    this.data = data;
	    this.rtType = rtType;
	    this.copy = copy;
	}

	@Override
	public IEFTPrintableData getPrintable() {
	    return data;
	}

	@Override
	public RTType getType() {
	    return rtType;
	}

	@Override
	public boolean isCopy() {
	    return copy;
	}
    }
}
