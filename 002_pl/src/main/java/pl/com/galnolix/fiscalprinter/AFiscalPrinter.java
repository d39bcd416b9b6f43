package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa po której dziedziczą klasy do obsługi poszczególnych drukarek
 */
abstract class AFiscalPrinter implements IFiscalPrinter {

    /**
     * Klasa z której będzie korzystać ta (i dziedziczące) drukarka np. do
     * debugowania protokołu
     */
    protected IEventJournal locEventJournal = null;
    /**
     * Lista sprzedanych produktów
     *
     */
    protected TPackagesList packagesSold = new TPackagesList();
    /**
     * Lista zwróconych produktów
     *
     */
    protected TPackagesList packagesReturned = new TPackagesList();
    /**
     * Identyfikator otwartego dokumentu
     */
    protected IFPTransactionId openedReceiptId = null;
    // parametry konfiguracyjne
    /**
     * Czy nazwa towaru ma być zawsze dopełniana do maksymalnej długości
     */
    protected final boolean cfgLongName;
    /**
     * Dodawać informację o stawce VAT do nazwy towaru?
     */
    protected final boolean cfgVatLetterInName;
    /**
     * Maksymalna długość nazwy towaru przekazywana na drukarkę fiskalną.
     */
    protected final int cfgMaxNameLength;
    /**
     * Czy ma być drukowany numer systemowy towaru za pomocą kodu kreskowego?
     */
    protected final boolean cfgPrintBarcodeSystemNo;
    protected boolean cfgFiscalOnLineByPrinter;
    /**
     * Czy ma być drukowany numer NIP w polu kasjera
     *
     */
    protected final boolean cfgPrintNipNumberOnCashierField;

    /**
     * Czy na fakturze VAT ma być drukowany podpis
     *
     */
    protected final boolean cfgIsVatInvoiceSignature;

    /**
     * Nazwa portu szeregowego używanego do komunikacji z drukarką fiskalną
     */
    protected final String cfgPortName;
    /**
     * Format nazwy kasjera na wydruku
     */
    protected final ECashierNameFormat cfgFullCashierName;

    /**
     * Dodatkowe linie do wydruku
     *
     */
    protected final String[] cfgDodLinia = new String[3];
    /**
     * Czy ma być drukowany rabat pozycyjny
     */
    protected final boolean cfgPrintLineDiscount;
    /**
     * Drukarka dodaje dodatkową linię do pozycji.
     */
    protected final String cfgAdditionalLine;
    
    /**
     * Czy ma być drukowany narzut 
     */
    protected final boolean cfgPrintNarzut;
        
    /**
     * Czy ma być drukowany raport resetu
     */
    protected final boolean cfgPrinterResetCustomReport;

    /**
     * Tryb drukowania rabatu pozycyjnego
     */
    protected final String cfgPrintLineDiscountMode;
    /**
     * Wyświetlać listę produktów na wyświetlaczu
     */
    protected final boolean cfgShowPackagesOnDisplay;
    /**
     * Czy czyścić liczniki drukarki
     *
     */
    protected final boolean cfgClearPrinterTotalizers;

    /**
     * Czy mają być drukowane transakcje na raporcie SP
     * 
     */
    protected final boolean cfgPrintTransactionsOnSPReport;
    
    /**
     * Czy mają być drukowane zalogowania kasjerów
     * 
     */
    protected final boolean cfgPrintCashierLogins;
    

    /**
     * Czy ograniczać numer zamówienia
     * 
     */
    protected final boolean cfgOrderNumberLimit;  
    
    /**
     * Typ raportu zmiany kasjera
     */
    protected final String cfgCashierShiftReportType;        
    
    /**
     * Tryb obcinacza papieru
     * 
     */
    protected PRINTER_CUTTER cfgPrinterCutter;

    /**
     * Tryb SCO
     * 
     */
    protected final boolean cfgSCOMode;
    
    /**
     * Otwarty port szeregowy służący do komunikacji z drukarką fiskalną. To pole
     * będzie używane przez klasę dziedziczącą.
     */
    protected final ISerialPort port;
    /**
     * Obiekt wywoływany informowania o błędach drukarki
     */
    protected IFiscalPrinterErrorMessageListener errorMessageListener = new TFiscalPrinterErrorMessageListener();

    @Override
    public boolean isZeroTotalizersAllowed() {
	return false;
    }

    /**
     * Konstruktor wirtualny drukarki
     */
    protected AFiscalPrinter(
	    ISIngleSectionConfigParams AAppParams,
	    ISIngleSectionConfigParams APortParams,
	    IEventJournal locEJ,
	    ISerialPort useThisSerialPort) {

	// wewnętrzny dziennik
	if (locEJ != null) {
	    locEventJournal = EventJournalFactory.createTypeDependentEventJournal("PRN", locEJ);
	} else {
	    locEventJournal = new TEventJournalSpoof();
	}
	port = useThisSerialPort;

	// pobierz parametry
	cfgLongName = AAppParams.readParamAsBooleanWithDefault("LongNameOnReceipt", false);
	cfgVatLetterInName = AAppParams.readParamAsBooleanWithDefault("VatLetterOnReceipt", true);
	cfgMaxNameLength = AAppParams.readParamAsIntWithDefault("MaxNameLength", 0);
	cfgPrintBarcodeSystemNo = AAppParams.readParamAsBooleanWithDefault("PrintBarcodeSystemNo", false);
	cfgIsVatInvoiceSignature = AAppParams.readParamAsBooleanWithDefault("VatInvoiceSignature", true);

	cfgFullCashierName = getCfgCashierNameFormat(AAppParams);

	cfgPrintNipNumberOnCashierField = AAppParams.readParamAsBooleanWithDefault("PrintNipNumberOnCashierField", false);
	cfgDodLinia[0] = AAppParams.readParamAsStringWithDefault("AddLine1", "");
	cfgDodLinia[1] = AAppParams.readParamAsStringWithDefault("AddLine2", "");
	cfgDodLinia[2] = AAppParams.readParamAsStringWithDefault("AddLine3", "");
	cfgPrintLineDiscount = AAppParams.readParamAsBooleanWithDefault("PrintLineDiscount", true);
	cfgPrintTransactionsOnSPReport = AAppParams.readParamAsBooleanWithDefault("PrintTransactionsOnSPReport", true);

	final String tmpPortName = APortParams.readParamAsStringWithDefault("Port", "COM1");
	// "COM1" or "PORT:COM1" style values: with exactly one colon the part after it is the port
	// name, so "X:COM3" gives "COM3"; more colons keep the whole string.
	final String[] tmpPortNameParts = tmpPortName.split(":");
	if (tmpPortNameParts.length == 2) {
	    cfgPortName = tmpPortNameParts[1];
	} else {
	    cfgPortName = tmpPortName;
	}

	this.cfgFiscalOnLineByPrinter = AAppParams.readParamAsBooleanWithDefault("FiscalOnLineByPrinter", true);
	this.cfgAdditionalLine = AAppParams.readParamAsStringWithDefault("PrintLineDescription", "NONE");

        this.cfgPrinterResetCustomReport = AAppParams.readParamAsBooleanWithDefault("PrintResetCustomReport", false);
        
	cfgShowPackagesOnDisplay = AAppParams.readParamAsBooleanWithDefault("ShowPackagesOnDisplay", true);
	cfgClearPrinterTotalizers = AAppParams.readParamAsBooleanWithDefault("EmarClearPrinterTotalizers", false);
        cfgPrintLineDiscountMode = AAppParams.readParamAsStringWithDefault("PrintLineDiscountMode", "SEPARATE");
	cfgPrintCashierLogins = AAppParams.readParamAsBooleanWithDefault("PrintCashierLogins", true);
        
        cfgPrintNarzut = AAppParams.readParamAsBooleanWithDefault("DrukujNarzut", true);
        
        cfgOrderNumberLimit = AAppParams.readParamAsBooleanWithDefault("OrderNumberLimit", false);
        
        cfgCashierShiftReportType =  AAppParams.readParamAsStringWithDefault("CashierShiftReportType", "BASIC");
        
        try {
            // An unknown or misspelled CutterMode makes valueOf throw, which falls back to
            // DISABLED; the value is upper-cased first, so "partial" matches PARTIAL.
            cfgPrinterCutter = 
                PRINTER_CUTTER
                    .valueOf(
                        AAppParams
                            .readParamAsStringWithDefault("CutterMode", "Disabled")
                            .toUpperCase()
        );
        } catch (Exception e) {
            this.cfgPrinterCutter = PRINTER_CUTTER.DISABLED;
        }
        
        this.cfgSCOMode = AAppParams.readParamAsBooleanWithDefault("SCOMode", false);

    }

    private ECashierNameFormat getCfgCashierNameFormat(ISIngleSectionConfigParams AAppParams) {
	
	ECashierNameFormat rc;
	
	final String key = "FullCashierName";
	final String valDef = IFiscalPrinter.ECashierNameFormat.cnFullName.toString();
	final String valIni = AAppParams.readParamAsStringWithDefault(key, valDef);
	
	try {
	    // The stored value must match an enum constant name exactly; otherwise the legacy "N" maps
	    // to cnIdentifier and anything else to cnFullName, and the normalized name is written back
	    // to the config.
	    rc = IFiscalPrinter.ECashierNameFormat.valueOf(valIni);
	} catch (IllegalArgumentException ex) {
	    if (valIni.equalsIgnoreCase("N")) {
		rc = IFiscalPrinter.ECashierNameFormat.cnIdentifier;
	    } else {
		rc = IFiscalPrinter.ECashierNameFormat.cnFullName;
	    }	
	    try {
		// A failed write-back only prints the stack trace; the resolved format is still returned
		// and used.
		AAppParams.writeParamAsString(key, rc.toString());
	    } catch (EAppConfigException ex1) {
		ex1.printStackTrace();
	    }
	}  
	return rc;
    }
    
    /**
     * Drukowanie do konsoli i pliku
     *
     * @param AString - co wypisać do konsoli.
     *
     */
    protected void debugIt(String Osoba, String AString, int ALevel) {
	final String message = Osoba + " " + AString;
	locEventJournal.logEvent(Level.FINE, message);
    }

    protected void debugIt(String Osoba, String AString, int ALevel, boolean displayEvent) {
	final String message = Osoba + " " + AString;
	locEventJournal.logEvent(Level.FINE, message, displayEvent);
    }

    /**
     * Obliczenie wartosci pozycji rachunku z uwzględnieniem ukrytego rabatu
     * pozycyjnego.
     *
     *     Tę metodę powinny używać klasy dziedziczące do obliczenia wartości
     * pozycji.
     *
     *     Wyliczanie: iloczyn ilości i cen jednostkowej z uwzględnieniem
     * ukrytego rabatu liniowego.
     *
     * @param AItemReq ilość pozycji
     * @param AItemPrice cena pozycji
     * @param AItemDiscount rabat ukryty pozycji
     * @return wyliczona wartość pozycji
     */
    protected INumber calculateItemValue(
	    INumber AItemReq,
	    INumber AItemPrice,
	    IFiscalPrinter.IFPDiscount AItemDiscount,
	    FPRecItemRoundupMethod ARecItemRoundupMethod) {
	
	INumber wynik = TNumbersFactory.createNumber(0);
	INumber cenaNetto = TNumbersFactory.createNumber(0);

	// Three rounding strategies give different totals. For example, 3 pcs at 3.33 with 10% rate:
	// DISCOUNT_IN_PRICE rounds the unit price to 3.00, giving 9.00; DISCOUNT_IN_VALUE_1 rounds
	// 9.99*0.9=8.991 to 8.99.
	switch (ARecItemRoundupMethod) {
	    
	case DISCOUNT_IN_PRICE:
	    // 1. Rabat jest uwzględniany w cenie jednostkowej
	    switch (AItemDiscount.getType()) {
		case NONE:
		    // 1. Bez uwzględnienia rabatu
		    // wynik jest iloczynem ceny z ilością z dokładnością 2 miejsc po przecinku
		    wynik = AItemReq.multiply(AItemPrice).round(2);
		    break;
		case RATE:
		    // 2. Z rabatem procentowym
		    // Rabat
		    cenaNetto = AItemDiscount.getValue()
			    .divideStd(TNumbersFactory.createNumber(100),
				    4);
		    // Cena z uwzględnieniem rabatu procentowego
		    cenaNetto = AItemPrice
			    .multiply(TNumbersFactory
				    .createNumber(1).subtract(cenaNetto))
			    .round(2);
		    // Wartość uwzględnia rabat
		    // z dokładnością do 2 miejsc po przecinku.
		    wynik = AItemReq.multiply(cenaNetto).round(2);
		    break;
		case VALUE:
		    // 3. Uwzględnienie rabatu w formie wartości
		    // Wartość netto uwzględnia rabat
		    // z dokładnością 2 miejsc po przecinku.
		    wynik = AItemReq.multiply(AItemPrice).round(2)
			    .subtract(AItemDiscount.getValue());
		    break;
		// Any unhandled discount type yields a zero item value rather than an exception.
		default:
		    wynik = TNumbersFactory.createNumber(0);
		    break;
		}
	    break;

	case DISCOUNT_IN_VALUE_1:
	    // Rabat pozycyjny jest uwzględniany w wartosci
	    // Wartość netto uwzględnia rabat
	    // z dokładnością 2 miejsc po przecinku.
	    wynik = AItemReq.multiply(AItemPrice).round(2).round(2);
	    switch (AItemDiscount.getType()) {
		case NONE:
		    // 1. Bez uwzględnienia rabatu
		    break;
		case RATE:
		    // 2. Z rabatem procentowym
		    // Rabat
		    cenaNetto = AItemDiscount.getValue()
			    .divideStd(TNumbersFactory.createNumber(100),
				    4);
		    // Unlike DISCOUNT_IN_PRICE, the rate applies to the already rounded line value, and
		    // the result is rounded once more.
		    wynik = wynik.multiply(TNumbersFactory
			    .createNumber(1).subtract(cenaNetto)).round(2);
		    break;
		case VALUE:
		    // 3. Uwzględnienie rabatu w formie wartości
		    // Wartość netto uwzględnia rabat
		    // z dokładnością 2 miejsc po przecinku.
		    wynik = wynik.subtract(AItemDiscount.getValue());
		    break;
		default:
		    wynik = TNumbersFactory.createNumber(0);
		    break;
	    }
	    break;

	case DISCOUNT_IN_VALUE_2:
	    // Rabat pozycyjny jest uwzględniany w wartosci
	    // Wartość netto uwzględnia rabat
	    // z dokładnością 2 miejsc po przecinku.
	    wynik = AItemReq.multiply(AItemPrice).round(2).round(2);
	    switch (AItemDiscount.getType()) {
		case NONE:
		    // 1. Bez uwzględnienia rabatu
		    break;
		case RATE:
		    // 2. Z rabatem procentowym
		    wynik = (wynik.subtract(wynik.multiply(AItemDiscount.getValue())
			    .divideStd(TNumbersFactory.createNumber(100), 2)));
		    break;
		case VALUE:
		    // 3. Uwzględnienie rabatu w formie wartości
		    // Wartość netto uwzględnia rabat
		    // z dokładnością 2 miejsc po przecinku.
		    wynik = wynik.subtract(AItemDiscount.getValue());
		    break;
		default:
		    wynik = TNumbersFactory.createNumber(0);
		    break;
	    }
	    break;

	// An unknown rounding method returns zero.
	default:
	    break;
	}
	return wynik;
    }

    /**
     * Sprawdzanie identyfikatora paragonu
     *
     * @param AReceiptId - identyfikator, który ma być dostarczony razem z każdym wywołaniem metody
     * @throws EFiscalPrinterException jeżeli podano nieprawidłowy identyfikator (nie identyfikuje aktualnie otwartej
     * transakcji)
     */
    protected void throwBadReceiptId(IFPTransactionId AReceiptId) throws EFiscalPrinterException {

	// brak identyfikatora nie jest sprawdzany
	if (AReceiptId == null) {
	    return;
	}

	// This compares references, not values: only the very object stored in openedReceiptId passes,
	// not an equal copy.
	if (AReceiptId != openedReceiptId)
	{
	    throw new EFiscalPrinterException(Messages.getInstance().getString("AFiscalPrinter.Nieprawidlowa_transakcja"),
		    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
	}
    }

    /**
     * Obiekt ze szczegółowym opisem błędu
     *
     * @param ErrorType - rodzaj błędu
     * @param ACode - kod błędu
     * @return opis błędu
     */
    protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType ErrorType, int ACode) {
	return new TFPErrorDescription(ErrorType, ACode, Messages.getInstance().getString("AFiscalPrinter.Abstract_printer_niezidentyfikowany_blad"));
    }

    /**
     * Formatowanie nazwy pozycji z uwzględnieniem cfgLongName (pełna długość nazwy) i cfgVatLetterInName (informacja o
     * stawce VAT)
     *
     * @param AItemName - nazwa do sformatowania.
     * @param AItemVatRate - stawka VAT, z której zostanie utworzony znak, który należy dopisać na końcu nazwy.
     * @param AMinLength - minimalna długość nazwy. Jeżeli nazwa jest krótsza, zostanie dopełniona znakiem APattern.
     * @param AMaxLength - maksymalna długość nazwy. Jeżeli cfgMaxNameLength jest równe 0 to maksymalna długość nazwy
     * zostanie ustawiona na AMaxLength; w przeciwnym razie - na cfgMaxNameLength, nie więcej niż AMaxLength
     * @param APattern - znak używany do dopełnienia nazwy do docelowej długości
     * @return Nazwa towaru o określonej długości
     */
    protected String formatItemName(String AItemName, IFPVatRate AItemVatRate,
	    int AMinLength, int AMaxLength, char APattern) {

	String VatLetterTxt = "";
	int aMaxLen = 0;

	// cfgMaxNameLength of 0 or less means "use the printer limit"; a configured value can only
	// shorten, never exceed, AMaxLength.
	if (cfgMaxNameLength > 0) {
	    aMaxLen = cfgMaxNameLength;
	} else {
	    aMaxLen = AMaxLength;
	}

	if (aMaxLen > AMaxLength) {
	    aMaxLen = AMaxLength;
	}

	// The VAT suffix is a space plus a letter, for example " A". Its two characters are reserved
	// out of aMaxLen so the whole name still fits. If the letter can't be resolved, " ?" is used
	// instead.
	if (cfgVatLetterInName) {
	    try {
		VatLetterTxt = String.format(" %c", vatLetter(AItemVatRate));
	    } catch (EFiscalPrinterException g) {
		VatLetterTxt = String.format(" ?");
	    }
	}
	if (cfgLongName) {
	    // With cfgLongName the name is padded to its full length, so AMinLength is ignored.
	    return TTools.strMinMax(convertPl(AItemName), aMaxLen - VatLetterTxt.length(), aMaxLen - VatLetterTxt.length(), APattern) + VatLetterTxt;
	} else {
	    return TTools.strMinMax(convertPl(AItemName), AMinLength, aMaxLen - VatLetterTxt.length(), APattern) + VatLetterTxt;
	}
    }

    /**
     * Generuje sformatowaną nazwę operatora zgodnie z formatem cfgFullCashierName
     *
     * @param AFPOperator
     * @return - nazwa operatora
     */
    protected String formatCashierName(IFPOperator AFPOperator) {

	switch (cfgFullCashierName) {
	    case cnIdentifier:
		return AFPOperator.getName();
	    case cnFullName:
		// getFirstName must not return null; an empty first name prints only the family name, with
		// no leading space.
		if (AFPOperator.getFirstName().length() != 0) {
		    return AFPOperator.getFirstName() + " " + AFPOperator.getFamilyName();
		} else {
		    return AFPOperator.getFamilyName();
		}
	    case cnDbId:
		return AFPOperator.getDbLocalId();
	    case cnDbExternalId:
		return AFPOperator.getDbExternalId();
	    default:
		return "";
	}
    }

    /**
     * Generuje sformatowaną nazwę operatora poprzez dołączenie do niej imienia i nazwiska
     *
     * @param AFPOperator
     * @return - nazwa operatora
     */
    protected String formatCashierNameVatInvoice(IFPOperator AFPOperator) {
	if (AFPOperator.getFirstName().length() != 0) {
	    return AFPOperator.getFirstName() + " " + AFPOperator.getFamilyName();
	} else {
	    return AFPOperator.getFamilyName();
	}
    }

    /**
     * Metoda koryguje zegar drukarki fiskalnej - jeżeli jest niezgodny z zegarem komputera
     *
     * Metoda ignoruje różnice mniejsze niż 2 minuty.
     *
     * Metoda nie koryguje wskazań na zegarze drukarki, gdy na drukarce są niezerowe totalizery.
     *
     * Metoda nie koryguje zegara drukarki, jeśli czas na drukarce jest późniejszy niż na komputerze, a została
     * wywołana zaraz po raporcie dobowym.
     *
     * Różnice większe niż godzina są korygowane tylko o godzinę.
     *
     * @param lastCloseWasZ - czy wywołanie następuje zaraz po raporcie dobowym
     * @throws EFiscalPrinterException
     */
    protected void correctPrinterClock(boolean lastCloseWasZ) throws EFiscalPrinterException {

	final GregorianCalendar tmpCal = getDeviceDateTime().getCalendar();
	final GregorianCalendar hostCal = new GregorianCalendar();

	boolean bDeviceInFutureContradictionFlag = false;
	// Positive means the printer is ahead of the PC. Despite its name, the flag is set when the
	// printer is behind.
	long locDeltaTime = tmpCal.getTimeInMillis() - hostCal.getTimeInMillis();
	if (locDeltaTime < 0) {
	    bDeviceInFutureContradictionFlag = true;
	    locDeltaTime *= -1;
	}

	if (locDeltaTime >= 1000 * 60 * 2) {
	    final String message = String.format("Wykryto różnicę czasu między PC, a drukarką. Zegar na drukarce zostanie skorygowany. PC: %1$tY-%1$tm-%1$td %1$tH:%1$tM, DF: %2$tY-%2$tm-%2$td %2$tH:%2$tM", //
		    hostCal, tmpCal);
	    locEventJournal.logEvent(Level.INFO, message);  //TODO Internacjonalizacja.

	    // Status flag 20 is passed through as given; totals are summed only when the returned
	    // status reports them as present.
	    IFPStatus drukarkaStatus = getPrinterStatus(20);
	    if (drukarkaStatus.isTotalizers()) {
		INumber totalizer = TNumbersFactory.ZERO;
		for (IFPTotalizer forTotalizer : drukarkaStatus.getTotalizers()) {
		    totalizer = totalizer.add(forTotalizer.getTotalBrutto());
		}
		if (!totalizer.isZero()) {
		    locEventJournal.logEvent(Level.WARNING,
			    Messages.getInstance().getString("AFiscalPrinter.Niezerowe_totalizery._Nie_mozna_skorygowac_czasu"));
		    return;
		}
	    }
	    if (drukarkaStatus.isTotalizersFV()) {
		INumber totalizer = TNumbersFactory.ZERO;
		for (IFPTotalizer forTotalizer : drukarkaStatus.getTotalizersFV()) {
		    totalizer = totalizer.add(forTotalizer.getTotalBrutto());
		}
		if (!totalizer.isZero()) {
		    locEventJournal.logEvent(Level.WARNING,
			    Messages.getInstance().getString("AFiscalPrinter.Niezerowe_totalizery._Nie_mozna_skorygowac_czasu"));
		    return;
		}
	    }

	    // After a daily report the printer clock must not be moved back, since only a printer
	    // running ahead would need that.
	    if (lastCloseWasZ && tmpCal.after(hostCal)) {
		locEventJournal.logEvent(Level.WARNING,
			Messages.getInstance().getString("AFiscalPrinter.Zaraz_po_raporcie_dobowym_nie_mozna_korygowac_czasu_na_wczesniejszy."));
		return;
	    }

	    if (locDeltaTime < (1000 * 60 * 60)) {
		setPrinterRTC(hostCal);
	    } else {
		locEventJournal.logEvent(Level.WARNING,
			Messages.getInstance().getString("AFiscalPrinter.Czas_na_drukarce_rozni_sie_o_wiecej,_niz_godzine_od_czasu_komputera._Koryguje_czas_na_drukarce_tylko_o_godzine."));
		// The correction steps from the printer's own time: a printer that is behind gets +1 hour,
		// one that is ahead gets -1 hour, so several calls are needed to close a large gap.
		tmpCal.add(GregorianCalendar.HOUR_OF_DAY, bDeviceInFutureContradictionFlag ? 1 : -1);
		setPrinterRTC(tmpCal);
	    }
	}
    }

    @Override
    public abstract IDateTime getDeviceDateTime() throws EFiscalPrinterException;

    /**
     * Metoda ustalająca obiekt, który ma być użyty do wyświetlania komunikatów o błędach na drukarce fiskalnej
     *
     * @param alistener
     */
    @Override
    public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener alistener) {
	errorMessageListener = alistener;
    }

    //functions that must be implemented by descendant class
    protected abstract void setPrinterRTC(GregorianCalendar cal)
	    throws EFiscalPrinterException;

    @Override
    public abstract IFPStatus getPrinterStatus(int aFPStatusFlags) throws EFiscalPrinterException;

    protected abstract String convertPl(String APlStr);

    protected abstract char vatLetter(IFPVatRate AVatRate) throws EFiscalPrinterException;

    protected String convertPrepaidInstrLine(String ALine, int ARequiredLineLength) {
	String line = new String(ALine);
	// usunięcie znaczników formatowania

	line = line.replace("$w", "");
	line = line.replace("$i", "");
	line = line.replace("$h", "");
	line = line.replace("$b", "");

	line = parseDollarX(line);
	// $e i $k traktowane są jak wyśrodkowanie
	line = line.replace("$e", "$c");
	line = line.replace("$k", "$c");
	if (line.contains("$c")) {
	    line = line.replace("$c", "");
	    // uzupelniam linię do długości wiersza
	    StringBuilder sb = new StringBuilder(line);
	    // Padding alternates left and right, with the left side first, so an odd surplus puts the
	    // extra space on the left; a line already longer than the width is left unchanged.
	    while (sb.length() < ARequiredLineLength) {
		sb.insert(0, ' ');
		if (sb.length() < ARequiredLineLength) {
		    sb.append(' ');
		}
	    }

	    line = sb.toString();
	}
	// Any line containing $l is replaced entirely by a dash rule, losing its other text.
	if (line.contains("$l")) { //kreska
	    line = TTools.strMinMax("", ARequiredLineLength, ARequiredLineLength, '-');
	}
	// Empty lines become a full row of spaces, so the printer still advances a line.
	if (line.length() == 0) {
	    line = TTools.strMinMax("", ARequiredLineLength, ARequiredLineLength, ' ');
	}
	return line;
    }

    protected String parseDollarX(String ALine) {
	int pos;
	String line = new String(ALine);
	// zamienia sekwencje $xHH na bajt o kodzie szesnastkowym HH
	while ((pos = line.indexOf("$x")) != -1) {
	    try {
		// substring throws StringIndexOutOfBoundsException, which the catch also ends on, if "$x"
		// has fewer than two characters after it.
		final String bajt = line.substring(pos + 2, pos + 4); // XX hex cyfry
		final byte val = (byte) (Integer.valueOf(bajt, 16).intValue() & 0xFF);
		// The byte becomes a String through the platform default charset, and replace changes
		// every occurrence of that same escape at once.
		line = line.replace("$x" + bajt, new String(new byte[]{val}));
	    } catch (NumberFormatException | IndexOutOfBoundsException e) {
		// nieprawidłowa sekwencja - dalsze przetwarzanie by się zapętliło
		break;
	    }
	}
	return line;
    }

    // Poniższe metody fiskalne nie są obsługiwane przy domyślnej implementacji
    // w tym module. Implementacja obłsugi tych funkcji fiskalnych powinna być
    // dostarczana przez klasy dziedziczące.
    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator AOperator,
	    String AOptionalOperatorPassword, String AReceiptTitle, IShopInfo AShopInfo,
	    String ANetworkId, String ALocalId, IDateTime ADateTime, String ACustomerLongName,
	    String ACustomerShortName, String ACustomerNIP, String ACustomerAdres1,
	    String ACustomerAdres2, String AVatInvoiceNo)
	    throws EFiscalPrinterException {
	throw new EFiscalPrinterException(Messages.getInstance().getString("AFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_faktury_VAT"));
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId AReceiptId,
	    String AItemId, String AItemName, IFPVatRate AItemVatRate,
	    INumber ARequestedQuantity, INumber ANetTotalPrice,
	    IFPDiscount AItemDiscount, String[] AItemAnnotations, String AExtItemId)
	    throws EFiscalPrinterException {
	throw new EFiscalPrinterException(Messages.getInstance().getString("AFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_faktury_VAT"));
    }

    @Override
    public void vatInvoiceEnd(IFPTransactionId AReceiptId,
	    INumber AReceiptDiscount,
	    IFPDiscount AGrandTotalDiscount, IFPPayment[] APayments,
	    IFPTransactionExtInfo[] AExtendedPropertiesTable)
	    throws EFiscalPrinterException {
	throw new EFiscalPrinterException(Messages.getInstance().getString("AFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_faktury_VAT"));

    }

    @Override
    public void vatInvoice(IInvoiceData AInvoiceData, IFPPayment[] APayments, boolean AIsCopy)
	    throws EFiscalPrinterException {
	throw new EFiscalPrinterException(Messages.getInstance().getString("AFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_faktury_VAT"));
    }

    @Override
    public boolean isVatInvoiceSupported() {
	return false;
    }

    @Override
    public void infoPrintItems(IShopInfo AShopInfo, IItemInfoPrinter.IItemPrintInfo[] AItems) throws EFiscalPrinterException {
	throw new EFiscalPrinterException(Messages.getInstance().getString("AFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_dodatkowych_informacji_o_towarach"));
    }

    @Override
    public void printCoupon(ICouponsPmtCoupon ACoupon, String APrinterLetter) throws ECouponsException {
	throw new ECouponsException(Messages.getInstance().getString("AFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_bonow"), false);
    }

    @Override
    public void printPeriodicReportByNumbers(int startPeriodNo, int endPeriodNo, FPPeriodicReportType AReportType) throws EFiscalPrinterException {
	throw new EFiscalPrinterException(Messages.getInstance().getString("AFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_raportu_fiskalnego_wedlug_numerow"));
    }
 
    
    @Override
    public boolean isCouponPrinterAvailable() {
	return false;
    }

    @Override
    public void printKitchenDoc(IDocDisplay ADocDisplay) throws EKitchenDocException {
	throw new EKitchenDocException("Ta drukarka nie obsługuje wydruku zamówień kuchennych");
    }

    @Override
    public void printTransportOrder(IPropertyCustomerDef ACustomerDef, String ADocumentNumber, String ATransportName, boolean AWithZeroOrderNo, boolean AUsePrinterFiscalHeader) throws ETransportOrderException {
	throw new ETransportOrderException("Ta drukarka nie obsługuje wydruku zleceń transportu");
    }

    @Override
    public void printOrderNumber(int AOrderNumber, String AItemName, String ASaleInfo) throws EOrderNumberException {
	throw new EOrderNumberException("Ta drukarka nie obsługuje wydruku numeru zamówienia");
    }

    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData AAddNewCardPrintData) throws EConfirmationException {
	throw new EConfirmationException("Ta drukarka nie obsługuje wydruku potwierdzenia (rejestracja karty PC-Loyalty)");
    }

    @Override
    public void cashIn(IFPOperator AOperator, String AOptionalOperatorPassword, String AReceiptTitle,
	    String AReceiptNumber, IFPCurrencyPayment[] ACurrencyPayments)
	    throws EFiscalPrinterException {
	cashIn(AOperator, AOptionalOperatorPassword, getDefaultPayment(ACurrencyPayments).getValue(), AReceiptTitle, AReceiptNumber);
    }

    @Override
    public void cashOut(IFPOperator AOperator, String AOptionalOperatorPassword, String AReceiptTitle,
	    String AReceiptNumber, IFPCurrencyPayment[] ACurrencyPayments)
	    throws EFiscalPrinterException {
	cashOut(AOperator, AOptionalOperatorPassword, getDefaultPayment(ACurrencyPayments).getValue(), AReceiptTitle, AReceiptNumber);
    }

    @Override
    public void cashIn(IFPOperator AOperator, String AOptionalOperatorPassword,
	    INumber AValue, String AReceiptTitle, String AReceiptNumber)
	    throws EFiscalPrinterException {
	// A single value is wrapped as one default PLN payment at rate 1, then routed through the
	// array overload. Subclasses must override one of the two pairs, or the calls recurse forever.
	IFPCurrencyPayment currencyPayment
		= TFiscalPrinterFactory.createFPCurrencyPayment("", "zł", "PLN", true, AValue, TNumbersFactory.ONE, AValue);
	cashIn(AOperator, AOptionalOperatorPassword, AReceiptTitle, AReceiptNumber, new IFPCurrencyPayment[]{currencyPayment});
    }

    @Override
    public void cashOut(IFPOperator AOperator, String AOptionalOperatorPassword,
	    INumber AValue, String AReceiptTitle, String AReceiptNumber)
	    throws EFiscalPrinterException {
	IFPCurrencyPayment currencyPayment
		= TFiscalPrinterFactory.createFPCurrencyPayment("", "zł", "PLN", true, AValue, TNumbersFactory.ONE, AValue);
	cashOut(AOperator, AOptionalOperatorPassword, AReceiptTitle, AReceiptNumber, new IFPCurrencyPayment[]{currencyPayment});
    }

    @Override
    public boolean isSpoofFiscalPrinter() {
	return false;
    }

    //
    // Methods shared between descendant classes.
    //  
    protected IFPCurrencyPayment getDefaultPayment(IFPCurrencyPayment[] ACurrencyPayments) throws EFiscalPrinterException {
	// An empty array is rejected. With no payment marked default, the first one is used; if
	// several are marked default, the first of them wins.
	if (ACurrencyPayments.length == 0) {
	    throw new EFiscalPrinterException(Messages.getInstance().getString("AFiscalPrinter.Musi_byc_co_najmniej_jedna_platnosc"));
	}
	IFPCurrencyPayment defPmt = null;
	for (IFPCurrencyPayment pmt : ACurrencyPayments) {
	    if (pmt.isDefault()) {
		defPmt = pmt;
		break;
	    }
	}
	if (defPmt == null) {
	    defPmt = ACurrencyPayments[0];
	}
	return defPmt;
    }


    /*
     * Tworzy kod kreskowy: 0001, numer kasy (2 cyfry), 01, numer systemowy (7 cyfr).
     * AWaga i AWagaProducenta nie są używane.
     */
    protected String createBarCode(String AFiscalNumber, String AId, String AWaga, String AWagaProducenta) {
	int wagaProtokol = 1;

	int priceOrWaga;
	try {
	    priceOrWaga = Integer.valueOf(AId);
	} catch (NumberFormatException g) {
	    priceOrWaga = 0;
	    locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("AFiscalPrinter.Blad_konwersji_numeru_kasy_na_int"), g);
	}

	int typ;
	try {
	    typ = Integer.valueOf(AFiscalNumber);
	} catch (Exception e) {
	    typ = 0;
	    locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("AFiscalPrinter.Blad_konwersji_numeru_systemowego_na_int"), e);
	}

	// Produces a 15-digit string: "0001", cash register 2 digits, "01", system number 7 digits.
	// Larger or negative inputs widen the field, and unparsable ones become 0.
	final String ean13 = String.format("%04d%02d%02d%07d", wagaProtokol, priceOrWaga, 1, typ);

	return ean13;
    }

    /**
     * Tworzy kod EAN13 z numeru kasy (5 cyfr) i numeru systemowego (7 cyfr) z dołączoną sumą kontrolną.
     *
     * @param AFiscalNumber numer systemowy
     * @param AId numer kasy
     * @return kod EAN13
     */
    protected String createBarCode(String AFiscalNumber, String AId) {

	int prozycja;
	try {
	    prozycja = Integer.valueOf(AId);
	} catch (NumberFormatException g) {
	    prozycja = 0;
	    locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("AFiscalPrinter.Blad_konwersji_numeru_kasy_na_int"), g);
	}

	int typ;
	try {
	    typ = Integer.valueOf(AFiscalNumber);
	} catch (Exception e) {
	    typ = 0;
	    locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("AFiscalPrinter.Blad_konwersji_numeru_systemowego_na_int"), e);
	}

	// Twelve digits are built, e.g. register 3 and number 42 give "000030000042", and the check
	// digit is then added. Values wider than their fields lengthen the string.
	final String ean13 = String.format("%05d%07d", prozycja, typ); // 5 + 7

	return TTools.calculateEAN13Sum(ean13);
    }

    protected String getCustomerNIP(IFPTransactionExtInfo[] AnExtInfos, final int MaxNIPLength, boolean AddPlPrefix) {
	String NIP = null;
	// When several NIP entries exist, the last one wins; the result is null if there are none.
	// With the prefix, 4 characters are reserved for "NIP ".
	for (IFPTransactionExtInfo info : AnExtInfos) {
	    switch (info.getType()) {
		case NIP_NUMBER:
		    if (AddPlPrefix) {
			NIP = "NIP " + TTools.strMax(info.getInfo(), MaxNIPLength - 4);
		    } else {
			NIP = TTools.strMax(info.getInfo(), MaxNIPLength);
		    }
		    break;
		default:
		    break;
	    }
	}
	return NIP;
    }

    @Override
    public void sendVatRates(IFPVatRate[] AVatRates) throws EFiscalPrinterException {
	throw new EFiscalPrinterException("Na tej drukarce nie jest zaimplementowane programowanie stawek VAT.");

    }

    @Override
    public void printCashierReport(IFPCashierShiftReportDef ACashierShiftReportDef) throws EFiscalPrinterException {
	    throw new EFiscalPrinterException("Na tej drukarce nie jest oprogramowana funkcja printCashierReport()");
    }


    public String prepareLine(String left, String right, int RequiredLineLength) {
	// The right part is truncated to the width first, and the left part is then padded or cut to
	// fill exactly the rest.
	String rightSide = TTools.strMax(right, RequiredLineLength);
	int leftSideLen = RequiredLineLength - rightSide.length();
	String leftSide = TTools.strMinMax(left, leftSideLen, leftSideLen, ' ');
	return convertPl(leftSide + rightSide);
    }

    /**
     * Zwraca szerokość wydruku w znakach. Można jej używać do przygotowania dokumentu do wydruku. Wywoływanie tej
     * metody
     * ma sens tylko po starcie drukarki.
     *
     * @return szerokość wydruku, 0 gdy nieobsługiwane
     */
    public int getDocumentWidth() {
	return 0;
    }

    @Override
    public void printDocument(String[] Lines, String PureString) throws EFiscalPrinterException {
	throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dokumentu");
    }

    @Override
    public int getPrintDocumentLineSize() {
	return 0;
    }


    @Override 
    public void printEVoucher(String[] Lines, String PureString) throws EPrepaidPrinterException {
	throw new EPrepaidPrinterException("Ta drukarka nie obsługuje wydruku dokumentu");
    }

    /**
     * Wydruk dokumentu płatności kartą - domyślnie nieobsługiwany
     * 
     * @param Lines  dokument liniowy
     * @param PureString dokument jako tekst
     *
     * @throws ECardPaymentPrinterException 
     */
    @Override
    public void printCardPaymentDocument(String[] Lines, String PureString) throws ECardPaymentPrinterException {

        throw new ECardPaymentPrinterException("Ta drukarka nie obsługuje wydruku dokumentu");



    }

    /**
     * Drukuje tekst marketingowy znajdujący sie w tablicy AnExtInfo.
     *
     * @param AnExtInfo
     * @throws EFiscalPrinterException
     */
    public void printMarketingText(IFPTransactionExtInfo[] AnExtInfo) throws EFiscalPrinterException {
	int documentWithMarketingText = getDocumentWidth();
        // A width of 0 means the printer has no document printing, so marketing text is skipped
        // silently.
        if (documentWithMarketingText == 0)
           return;
	String marketingText = new String();

	for (IFPTransactionExtInfo ei : AnExtInfo) {
	    if (ei.getType().equals(IFPTransactionExtInfo.FPTransactionExtInfoType.MARKETING_TEXT)) {
		// Every fragment is prefixed with a newline, so the text starts with a line break before
		// wrapping.
		marketingText = marketingText + "\n" + ei.getInfo();
	    }
	}

	if (marketingText.length() == 0) {
	    return;
	}
	String[] linieMarketingowe = TTools.wrapWordsToStrings(marketingText, documentWithMarketingText);
	printDocument(linieMarketingowe, null);

    }

    /**
     * Tracks item lines by name and unit price; amounts for the same pair are merged unless
     * merging is turned off.
     */
    protected class TPackagesList {

	private boolean sumPackagesWithIdenticalPrices = true;
	private ArrayList<TPackage> packages;

	TPackagesList() {
	    packages = new ArrayList<>();
	}

	void setSumPackagesWithIdenticalPrices(boolean val) {
	    this.sumPackagesWithIdenticalPrices = val;
	}

	private void add(TPackage pack) {
	    if (sumPackagesWithIdenticalPrices) {
		for (TPackage pack2 : packages) {
		    if (pack2.compareTo(pack)) {
			pack2.add(pack);
			return;
		    }
		}
	    }
	    // A copy is stored so that later changes to the caller's package don't alter the list.
	    packages.add(pack.duplicate());
	}

	public void add(String packageName, INumber amount, INumber unitPrice) {
	    add(new TPackage(packageName, amount, unitPrice));
	}

	public void add(String packageName, int packageNo, INumber amount, INumber unitPrice) {
	    add(new TPackage(packageName, packageNo, amount, unitPrice));
	}

	/**
	 * The first match loses the amount and is removed once it reaches zero or less. Its package
	 * number is returned, or 0 when nothing matches, which can't be told apart from a package
	 * numbered 0.
	 */
	private int sub(TPackage pack) {
	    for (TPackage pack2 : packages) {
		if (pack2.compareTo(pack)) {
		    pack2.sub(pack);
		    if (pack2.getAmount().signum() <= 0) {
			// Removing inside the for-each is safe only because the method returns right after.
			packages.remove(pack2);
		    }
		    return pack2.getPackageNo();
		}
	    }
	    return 0;
	}

	public int sub(String packageName, INumber amount, INumber unitPrice) {
	    return sub(new TPackage(packageName, amount, unitPrice));
	}

	public int count() {
	    return packages.size();
	}

	public boolean isEmpty() {
	    return packages.isEmpty();
	}

	public void clear() {
	    packages.clear();
	}

	public INumber sum() {
	    INumber packSum = TNumbersFactory.createNumber(0);
	    for (TPackage pack : packages) {
		packSum = packSum.add(pack.getValue());
	    }
	    return packSum;
	}

	public TPackage get(int index) {
	    return packages.get(index).duplicate();
	}

	class TPackage {

	    private final String name;
	    private final int packageNo;
	    private INumber amount = TNumbersFactory.ZERO;
	    private final INumber price;

	    public TPackage(String packageName, INumber amount, INumber unitPrice) {
		name = packageName;
		packageNo = 0;
		this.amount = TNumbersFactory.createNumber(amount);
		price = TNumbersFactory.createNumber(unitPrice);
	    }

	    public TPackage(String packageName, int packageNo, INumber amount, INumber unitPrice) {
		name = packageName;
		this.packageNo = packageNo;
		this.amount = TNumbersFactory.createNumber(amount);
		price = TNumbersFactory.createNumber(unitPrice);
	    }

	    public void add(TPackage pack) {
		amount = amount.add(pack.amount);
	    }

	    public void sub(TPackage pack) {
		amount = amount.subtract(pack.amount);
	    }

	    public String getName() {
		return new String(name);
	    }

	    public int getPackageNo() {
		return packageNo;
	    }

	    public INumber getValue() {
		return TNumbersFactory.createNumber(amount.multiply(price));
	    }

	    public INumber getAmount() {
		return TNumbersFactory.createNumber(amount);
	    }

	    public INumber getPrice() {
		return TNumbersFactory.createNumber(price);
	    }

	    /**
	     * Matches on name and price only; packageNo and amount are not compared.
	     */
	    public boolean compareTo(TPackage pack) {
		if (name.compareTo(pack.name) == 0) {
		    if (price.compareTo(pack.price) == 0) {
			return true;
		    }
		}
		return false;
	    }

	    public TPackage duplicate() {
		return new TPackage(name, packageNo, amount, price);
	    }

	}

    }

    protected class TFPStatus implements IFPStatus {

	boolean isPrintsCount = false;
	boolean isReceiptCount = false;
	boolean isInvoiceCount = false;
	boolean isReportCount = false;
	boolean isCash = false;
	boolean isTotalizers = false;
	boolean isTotalizersFV = false;
	boolean isRAMClearCount = false;
	boolean isUniqueNumber = false;
	boolean isVersionInfo = false;
	boolean isWorkMode = false;

	int receiptCount;
	int invoiceCount;
	int reportCount;
	int printsCount;
	int ramClearCount;
	INumber cash = TNumbersFactory.createNumber(0);
	String uniqueNumber = "";
	String firmwareVersion = "";
	FPWorkMode workMode = FPWorkMode.FISCAL;
	String deviceType = "";

	IFPTotalizer[] totalizers = null;
	IFPTotalizer[] totalizersFV = null;

	/**
	 * Both totalizer arrays start with null slots; callers reading them must expect unset
	 * positions.
	 */
	TFPStatus(int totalizersCount, String adeviceType) {
	    totalizers = new IFPTotalizer[totalizersCount];
	    totalizersFV = new IFPTotalizer[totalizersCount];
	    deviceType = adeviceType;
	}

	void setTotalizer(int totalizerPos, INumber VatRate, boolean isVat, char VatRateId, INumber summaryNet, INumber summaryBrutto) {
	    // The isVat argument is stored as the rate's taxFree flag.
	    totalizers[totalizerPos] = new TFPTotalizer(new TFPVatRate(VatRate, isVat, VatRateId), summaryNet, summaryBrutto);
	}

	void setTotalizerFV(int totalizerPos, INumber VatRate, boolean isVat, char VatRateId, INumber summaryNet, INumber summaryBrutto) {
	    totalizersFV[totalizerPos] = new TFPTotalizer(new TFPVatRate(VatRate, isVat, VatRateId), summaryNet, summaryBrutto);
	}

	@Override
	public boolean isReceiptCount() {
	    return isReceiptCount;
	}

	@Override
	public int getReceiptCount() {
	    return receiptCount;
	}

	@Override
	public boolean isInvoiceCount() {
	    return isInvoiceCount;
	}

	@Override
	public int getInvoiceCount() {
	    return invoiceCount;
	}

	@Override
	public boolean isReportCount() {
	    return isReportCount;
	}

	@Override
	public int getReportCount() {
	    return reportCount;
	}

	@Override
	public boolean isTotalizers() {
	    return isTotalizers;
	}

	@Override
	public IFPTotalizer[] getTotalizers() {
	    return totalizers;
	}

	@Override
	public boolean isTotalizersFV() {
	    return isTotalizersFV;
	}

	@Override
	public IFPTotalizer[] getTotalizersFV() {
	    return totalizersFV;
	}

	@Override
	public boolean isCash() {
	    return isCash;
	}

	@Override
	public INumber getCash() {
	    return TNumbersFactory.createNumber(cash);
	}

	@Override
	public boolean isWorkMode() {
	    return isWorkMode;
	}

	@Override
	public FPWorkMode getWorkMode() {
	    return workMode;
	}

	@Override
	public boolean isRAMClearCount() {
	    return isRAMClearCount;
	}

	@Override
	public int getRAMClearCount() {
	    return ramClearCount;
	}

	@Override
	public boolean isUniqueNumber() {
	    return isUniqueNumber;
	}

	@Override
	public String getUniqueNumber() {
	    return uniqueNumber;
	}

	@Override
	public boolean isVersionInfo() {
	    return isVersionInfo;
	}

	@Override
	public String getDeviceType() {
	    return deviceType;
	}

	@Override
	public String getFirmwareVersion() {
	    return firmwareVersion;
	}

	@Override
	public int getPrintsCount() {
	    return printsCount;
	}

	@Override
	public boolean isPrintstCount() {
	    return isPrintsCount;
	}

	private class TFPTotalizer implements IFPTotalizer {

	    private final IFPVatRate vat;
	    private final INumber netto;
	    private final INumber brutto;

	    TFPTotalizer(IFPVatRate vat, INumber netto, INumber brutto) {
		this.vat = vat;
		this.netto = TNumbersFactory.createNumber(netto);
		this.brutto = TNumbersFactory.createNumber(brutto);
	    }

	    @Override
	    public IFPVatRate getVatRate() {
		return vat;
	    }

	    @Override
	    public INumber getTotalBrutto() {
		return brutto;
	    }

	    @Override
	    public INumber getTotalVat() {
		return brutto.subtract(netto);
	    }

	    @Override
	    public String toString() {
		return String.format("(%s) Net: %s Brt: %s", vat, netto, brutto);
	    }
	}

	private class TFPVatRate implements IFPVatRate {

	    private final INumber value;
	    private final boolean taxFree;
	    private final char letter;

	    TFPVatRate(INumber value, boolean taxFree, char vatRateLetter) {
		this.value = TNumbersFactory.createNumber(value);
		this.taxFree = taxFree;
		this.letter = vatRateLetter;
	    }

	    @Override
	    public INumber getValue() {
		return TNumbersFactory.createNumber(value);
	    }

	    @Override
	    public boolean isTaxFree() {
		return taxFree;
	    }

	    public IFPVatRate duplicate() {
		return new TFPVatRate(value, taxFree, letter);
	    }

	    @Override
	    public String toString() {
		return String.format("%s/%s", value, taxFree);
	    }

	    @Override
	    public char getLetter() {
		return letter;
	    }
	}
    } // public class TFPStatus implements IFPStatus {

    private class TEventJournalSpoof implements IEventJournal {

	/**
	 * Only INFO and above reach the console when no journal is given.
	 */
	private boolean isEnoughImportant(java.util.logging.Level Level) {
	    if (Level.intValue() >= java.util.logging.Level.INFO.intValue()) {
		return true;
	    } else {
		return false;
	    }
	}

	@Override
	public void logEvent(Level Level, String AString) {
	    if (isEnoughImportant(Level)) {
		System.out.println(Messages.getInstance().getString("AFiscalPrinter.Drukarka_fisk") + AString);
	    }
	}

	@Override
	public void logEvent(Level Level, String AString, Throwable thw) {
	    if (isEnoughImportant(Level)) {
		System.out.println(Messages.getInstance().getString("AFiscalPrinter.Drukarka_fisk") + AString);
		thw.printStackTrace();
	    }
	}

	@Override
	public void logBytes(Level Level, String AFunctionName, byte[] ABytes) {
	    if (isEnoughImportant(Level)) {
		System.out.println(Messages.getInstance().getString("AFiscalPrinter.Drukarka_fisk") + AFunctionName);
	    }
	}

	@Override
	public void setAdditionalConsoleOutput(boolean Value) {
	}

	@Override
	public void addExceptionListener(IExceptionListener listener) {
	}

	@Override
	public void removeExceptionListener(IExceptionListener listener) {
	}

	/**
	 * The overloads with a boolean flag drop every message, including debugIt output with
	 * displayEvent.
	 */
	@Override
	public void logEvent(Level Level, String AString, boolean useTrueException) {
	}

	@Override
	public void logEvent(Level Level, String AString, Throwable thw, boolean useTrueException) {
	}

	@Override
	public void logBytes(Level Level, String AFunctionName, byte[] ABytes, boolean useTrueException) {
	}

    }

    private class TFiscalPrinterErrorMessageListener implements IFiscalPrinterErrorMessageListener {

	@Override
	public void showErrorMessage(String AMessage) {
	}

	@Override
	public boolean showQuestionMessage(String AMessage) {
	    // With no listener set, every question is answered yes.
	    return true;
	}

	@Override
	public void showErrorMessage(String AMessage, boolean aShowOnlyInSimulationMode) {
	}
    }

    protected enum PRINTER_CUTTER {
	DISABLED,
	FULL,
	PARTIAL
    }
}
