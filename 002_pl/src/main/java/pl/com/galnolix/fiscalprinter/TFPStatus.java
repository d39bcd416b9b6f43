/*
 * Builds a read-only snapshot of printer status from a UdrStruct, reading all values in the
 * constructor and only returning them afterwards. Each piece of data comes with an Is flag read
 * from its own field of the struct, and the getters return both unchanged. The two totalizer
 * tables are turned row by row into IFPTotalizer objects by
 * TRemoteFPWorker.fpTotalizersFromUdrTab. Any UdrException thrown by a field read stops
 * construction, so no partly filled status is returned.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPWorkMode;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPStatus;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTotalizer;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFPStatus implements IFPStatus {
	private INumber locCash = TNumbersFactory.ZERO;
	private String locDeviceType = "";
	private String locFirmwareVersion = "";
	private int locRAMClearCount = 0;
	private int locReceiptCount = 0;
	private int locInvoiceCount = 0;
	private int locReportCount = 0;
	private int locPrintsCount = 0;
	/**
	 * Null until the constructor replaces both arrays with arrays sized from the struct's tables.
	 */
	private IFPTotalizer[] locTotalizers = null;
	private IFPTotalizer[] locTotalizersFV = null;
	private String locUniqueNumber = "";
	/**
	 * This start value is always overwritten, because the constructor sets the mode in both
	 * branches of its check.
	 */
	private FPWorkMode locWorkMode = FPWorkMode.TRAINING;
	private boolean locIsCash = false;
	private boolean locIsRAMClearCount = false;
	private boolean locIsReceiptCount = false;
	private boolean locIsInvoiceCount = false;
	private boolean locIsReportCount = false;
	private boolean locIsTotalizers = false;
	private boolean locIsTotalizersFV = false;
	private boolean locIsUniqueNumber = false;
	private boolean locIsVersionInfo = false;
	private boolean locIsWorkMode = false;
	private boolean locIsPrintsCount = false;

	/**
	 * Fields are read in a fixed order; the first read that throws ends construction with
	 * UdrException.
	 */
	TFPStatus(UdrStruct struct) throws UdrException {
		super();
		// Liczba paragonów fiskalnych
		locIsReceiptCount = struct.getFieldBooleanValue("IsReceiptCount");
		locReceiptCount   = struct.getFieldIntegerValue("ReceiptCount");

		// Liczba faktur
		locIsInvoiceCount = struct.getFieldBooleanValue("IsInvoiceCount");
		locInvoiceCount   = struct.getFieldIntegerValue("InvoiceCount");
		
		// Liczba raportów
		locIsReportCount = struct.getFieldBooleanValue("IsReportCount");
		locReportCount   = struct.getFieldIntegerValue("ReportCount");
		
		// Totalizery
		locIsTotalizers = struct.getFieldBooleanValue("IsTotalizers");
		UdrTable tab = struct.getFieldTableValue("Totalizers");
		// The array has tab.getCount() slots, so an empty table gives an empty array, not null.
		locTotalizers = new IFPTotalizer[tab.getCount()];
		for (int i=0; i<tab.getCount(); i++) {
			// Each row is cast to UdrStruct, so a row of any other type throws ClassCastException.
			locTotalizers[i] = TRemoteFPWorker.fpTotalizersFromUdrTab((UdrStruct)tab.getValue(i));
		}
		
		// Totalizery FV
		locIsTotalizersFV = struct.getFieldBooleanValue("IsTotalizersFV");
		// The tab variable is reused for the second table; the first one is no longer needed here.
		tab = struct.getFieldTableValue("TotalizersFV");
		locTotalizersFV = new IFPTotalizer[tab.getCount()];
		for (int i=0; i<tab.getCount(); i++) {
			locTotalizersFV[i] = TRemoteFPWorker.fpTotalizersFromUdrTab((UdrStruct)tab.getValue(i));
		}
		
		// Ilość gotówki
		locIsCash = struct.getFieldBooleanValue("IsCash");
		locCash = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Cash"));
		
		// Tryb pracy
		locIsWorkMode = struct.getFieldBooleanValue("IsWorkMode");
		String buf = struct.getFieldStringValue("WorkMode");
		// The comparison ignores case, so "FISCAL" or "fiscal" selects FISCAL; any other text,
		// including an empty string, selects TRAINING. A null string throws NullPointerException.
		if (buf.compareToIgnoreCase("FISCAL") == 0) {
			locWorkMode = FPWorkMode.FISCAL;
		}
		else {
			locWorkMode = FPWorkMode.TRAINING;
		}
		
		// Liczba zerowań RAM
		locIsRAMClearCount = struct.getFieldBooleanValue("IsRAMClearCount");
		locRAMClearCount   = struct.getFieldIntegerValue("RAMClearCount");
		
		// Numer fabryczny
		locIsUniqueNumber = struct.getFieldBooleanValue("IsUniqueNumber");
		// new String throws NullPointerException if the struct returns null for the number; the
		// two version strings below behave the same way.
		locUniqueNumber = new String(struct.getFieldStringValue("UniqueNumber"));

		// Informacje o wersji
		locIsVersionInfo = struct.getFieldBooleanValue("IsVersionInfo");
		locDeviceType = new String(struct.getFieldStringValue("DeviceType"));
		locFirmwareVersion = new String(struct.getFieldStringValue("FirmwareVersion"));
	}

	@Override
	public INumber getCash() {
		return locCash;
	}

	@Override
	public String getDeviceType() {
		return locDeviceType;
	}

	@Override
	public String getFirmwareVersion() {
		return locFirmwareVersion;
	}

	@Override
	public int getRAMClearCount() {
		return locRAMClearCount;
	}

	@Override
	public int getReceiptCount() {
		return locReceiptCount;
	}
	
	@Override
	public int getInvoiceCount() {
		return locInvoiceCount;
	}
	
	@Override
	public int getReportCount() {
		return locReportCount;
	}

	@Override
	public IFPTotalizer[] getTotalizers() {
		// Returns the internal array itself, so a caller that changes its elements changes this
		// snapshot.
		return locTotalizers;
	}
	
	@Override
	public IFPTotalizer[] getTotalizersFV() {
		return locTotalizersFV;
	}

	@Override
	public String getUniqueNumber() {
		return locUniqueNumber;
	}

	@Override
	public FPWorkMode getWorkMode() {
		return locWorkMode;
	}

	@Override
	public boolean isCash() {
		return locIsCash;
	}

	@Override
	public boolean isRAMClearCount() {
		return locIsRAMClearCount;
	}

	@Override
	public boolean isReceiptCount() {
		return locIsReceiptCount;
	}

	@Override
	public boolean isInvoiceCount() {
		return locIsInvoiceCount;
	}

	@Override
	public boolean isReportCount() {
		return locIsReportCount;
	}

	@Override
	public boolean isTotalizers() {
		return locIsTotalizers;
	}

	@Override
	public boolean isTotalizersFV() {
		return locIsTotalizersFV;
	}

	@Override
	public boolean isUniqueNumber() {
		return locIsUniqueNumber;
	}

	@Override
	public boolean isVersionInfo() {
		return locIsVersionInfo;
	}

	@Override
	public boolean isWorkMode() {
		return locIsWorkMode;
	}

	@Override
	public int getPrintsCount() {
		return locPrintsCount;
	}

	@Override
	public boolean isPrintstCount() {
		return locIsPrintsCount;
	}	
}
