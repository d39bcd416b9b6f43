/*
 * Factory for fiscal printer drivers and the small value objects they exchange. createPrinter maps
 * a model name to a driver class and always returns it wrapped in TFiscalEventLogger, which gets
 * the event journal and a flag saying whether the driver is local or remote. The other public
 * methods are thin constructors that hide the concrete T-classes behind the IFiscalPrinter
 * interfaces, so callers depend only on the interfaces. combineTotalizers merges two batches of
 * per-VAT-rate totals into one array, adding together the amounts of matching rates.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Fabryka sterowników drukarek fiskalnych i obiektów pomocniczych.
 */
public class TFiscalPrinterFactory {

    /**
     * Tworzy obiekt sterownika dla danego typu drukarki fiskalnej.
     * 
     * @param printerType
     *            typ (model) drukarki fiskalnej, np: "ElzabOmega14",
     *            "AldelinQuarto", etc
     * @param journal
     *            dziennik zdarzeń
     * @param config
     *            konfiguracja drukarek fiskalnych
     * @param debugMode
     *            tryb debugowania
     * @return obiekt sterownika drukarki fiskalnej
     * @throws EFiscalPrinterException
     *             nierozpoznany typ drukarki
     */
    public static IFiscalPrinter createPrinter(String printerType, IEventJournal journal, IFiscalPrintersConfig config, boolean debugMode) throws EFiscalPrinterException {

	// Starts as true, and only the RemoteFiscalPrinter branch clears it, so every other model is
	// reported to the event logger as a local printer.
	boolean localPrinter = true;
	// Every branch that does not throw assigns a driver here, so printer is never null by the time
	// it is wrapped below.
	IFiscalPrinter printer = null;
	// Matching ignores case, so "elzabomega14" selects the same driver as "ElzabOmega14". A null
	// printerType throws NullPointerException on this first call. Several names, such as the "_a"
	// to "_f" suffixed variants, build the same driver class as their base name and differ only in
	// the string the caller passes.
	if (printerType.equalsIgnoreCase("SpoofFiscalPrinter"))
	    printer = new TSpoofFiscalPrinter(journal, config, debugMode);
	else if (printerType.equalsIgnoreCase("SpoofTestFiscalPrinter"))
	    printer = new TSpoofTestFiscalPrinter(journal, config);

	else if (printerType.equalsIgnoreCase("ElzabOmega14"))
	    printer = new TFiscalPrinterOmega14(journal, config);
	else if (printerType.equalsIgnoreCase("ElzabOmega14_a"))
	    printer = new TFiscalPrinterOmega14(journal, config);
	else if (printerType.equalsIgnoreCase("ElzabMera301"))
	    printer = new TFiscalPrinterElzabMera301(journal, config);
	else if (printerType.equalsIgnoreCase("ElzabMera302"))
	    printer = new TFiscalPrinterElzabMera302(journal, config);
	else if (printerType.equalsIgnoreCase("ElzabMera302_a"))
	    printer = new TFiscalPrinterElzabMera302(journal, config);
	else if (printerType.equalsIgnoreCase("ElzabMeraEFV201"))
	    printer = new TFiscalPrinterElzabMeraEFV201(journal, config);
	else if (printerType.equalsIgnoreCase("EmarPrinto57T"))
	    printer = new TFiscalPrinterEmarPrinto57T(journal, config);
	else if (printerType.equalsIgnoreCase("FasyShamal100"))
	    printer = new TFiscalPrinterFasyShamal100(journal, config);
	else if (printerType.equalsIgnoreCase("InnovaProfit451"))
	    printer = new TFiscalPrinterInnovaProfit451(journal, config);
	else if (printerType.equalsIgnoreCase("InnovaProfitEJ"))
	    printer = new TFiscalPrinterInnovaProfitEJ(journal, config);
	else if (printerType.equalsIgnoreCase("InnovaMarket492"))
	    printer = new TFiscalPrinterInnovaMarket492(journal, config);
	else if (printerType.equalsIgnoreCase("InnovaMarket492_a"))
	    printer = new TFiscalPrinterInnovaDF1(journal, config);
	else if (printerType.equalsIgnoreCase("InnovaDF1"))
	    printer = new TFiscalPrinterInnovaDF1(journal, config);
	else if (printerType.equalsIgnoreCase("InnovaDF1_a"))
	    printer = new TFiscalPrinterInnovaDF1(journal, config);
	else if (printerType.equalsIgnoreCase("AldelinQuarto"))
	    printer = new TFiscalPrinterAldelinQuarto(journal, config);
	else if (printerType.equalsIgnoreCase("AldelinQuarto_a"))
	    printer = new TFiscalPrinterAldelinQuarto(journal, config);
	else if (printerType.equalsIgnoreCase("AldelinQuarto_b"))
	    printer = new TFiscalPrinterAldelinQuarto(journal, config);
	else if (printerType.equalsIgnoreCase("AldelinQuarto_c"))
	    printer = new TFiscalPrinterAldelinQuarto(journal, config);
	else if (printerType.equalsIgnoreCase("AldelinQuarto_d"))
	    printer = new TFiscalPrinterAldelinQuarto(journal, config);
	else if (printerType.equalsIgnoreCase("AldelinQuarto_e"))
	    printer = new TFiscalPrinterAldelinQuarto(journal, config);
	else if (printerType.equalsIgnoreCase("NovitusDelio300SP01"))
	    printer = new TFiscalPrinterAldelinDelio300SP01(journal, config);
	else if (printerType.equalsIgnoreCase("NovitusDelio300SP05"))
	    printer = new TFiscalPrinterAldelinDelio300SP05(journal, config);
        else if (printerType.equalsIgnoreCase("Thermal391"))
	    printer = new TFiscalPrinterThermal391(journal, config);
        else if (printerType.equalsIgnoreCase("Thermal102"))
            printer = new TFiscalPrinterThermal102(journal, config);
        else if (printerType.equalsIgnoreCase("Thermal201"))
            printer = new TFiscalPrinterThermal201(journal, config);
        else if (printerType.equalsIgnoreCase("Thermal202"))
            printer = new TFiscalPrinterThermal202(journal, config);
	else if (printerType.equalsIgnoreCase("Temo101"))
	    printer = new TFiscalPrinterTemo101(journal, config);
	else if (printerType.equalsIgnoreCase("TemoHSEJ"))
	    printer = new TFiscalPrinterTemoHSEJ(journal, config);
	else if (printerType.equalsIgnoreCase("Combo101"))
	    printer = new TFiscalPrinterCombo101(journal, config);
	else if (printerType.equalsIgnoreCase("Combo101_a"))
	    printer = new TFiscalPrinterCombo101(journal, config);
	else if (printerType.equalsIgnoreCase("Combo101_b"))
	    printer = new TFiscalPrinterCombo101(journal, config);
	else if (printerType.equalsIgnoreCase("Combo101_c"))
	    printer = new TFiscalPrinterCombo101(journal, config);
	else if (printerType.equalsIgnoreCase("Combo101_d"))
	    printer = new TFiscalPrinterCombo101(journal, config);
	else if (printerType.equalsIgnoreCase("Combo101_e"))
	    printer = new TFiscalPrinterCombo101(journal, config);
	else if (printerType.equalsIgnoreCase("Combo101_f"))
	    printer = new TFiscalPrinterCombo101(journal, config);
	else if (printerType.equalsIgnoreCase("Andros100"))
	    printer = new TFiscalPrinterAndros(journal, config);
	else if (printerType.equalsIgnoreCase("DuoPro302"))
	    printer = new TFiscalPrinterDuoPro302(journal, config);
	else if (printerType.equalsIgnoreCase("DuoPro310"))
	    printer = new TFiscalPrinterDuoPro310(journal, config);
	else if (printerType.equalsIgnoreCase("UposFPT260FV"))
	    printer = new TFiscalPrinterUposFPT260FV(journal, config);
	else if (printerType.equalsIgnoreCase("UposFPT260FV2"))
	    printer = new TFiscalPrinterUposFPT260FV2(journal, config);
	else if (printerType.equalsIgnoreCase("UposFPT88FVA"))
	    printer = new TFiscalPrinterUposFPT88FVA(journal, config);
	else if (printerType.equalsIgnoreCase("UposFPT88FVA_a"))
	    printer = new TFiscalPrinterUposFPT88FVA(journal, config);
	else if (printerType.equalsIgnoreCase("RemoteFiscalPrinter")) {
	    // The remote driver takes the same journal and config as the local ones; it differs only
	    // in the flag set on the next line.
	    printer = new TRemoteFiscalPrinter(journal, config);
	    // Marks the driver as non-local for TFiscalEventLogger, which receives the flag as its
	    // third constructor argument.
	    localPrinter = false;
	} else {
	    // An unknown name throws before any driver or logger is created, so nothing has to be
	    // cleaned up for that input.
	    throw new EFiscalPrinterException("Nierozpoznany typ drukarki: " + printerType);
	}

	// The caller gets the logging wrapper, not the bare driver, so every call to the returned
	// IFiscalPrinter passes through TFiscalEventLogger.
	return new TFiscalEventLogger(printer, journal, localPrinter, config);
    }

    /**
     * Tworzy sterownik drukarki fiskalnej z obsługą wspólnego dostępu.
     * 
     * @param printer
     *            referencja do sterownika drukarki
     * @return referencja do utworzonego sterownika
     */
    public static IShareableFiscalPrinter createShareableFiscalPrinter(IFiscalPrinter printer) {
	// The given driver is passed unchanged into TShareableFiscalPrinter, which adds shared access
	// on top of it. A driver from createPrinter is therefore already wrapped in the event logger.
	return new TShareableFiscalPrinter(printer);
    }
    
    /**
     * Tworzy fizyczny dostęp do portu szeregowego.
     * 
     * @param portName
     *            nazwa portu szeregowego. <br>
     *            Typowe nazwy portów istniejących w Windows to: COM1:..COM20:
     *            Typowe nazwy portów istniejących na platformach Unix są: Linux
     *            - /dev/xxxx Solaris - /dev/xxyyyy QNX - /dev/xxy FreeBSD -
     *            /dev/xxyy gdzie na miejscu yyy wstawić prefiks urządzenia :
     *            ttyS, cuS, ttyI, etty, cuaa, ...
     * @return referencja do interfejsu ISerialPort
     * @throws ESerialPortException
     *             podnoszony w przypadku kiedy generowane są wyjątki natywnych
     *             elementów lib cpp.
     */
    static ISerialPort createSerialPort(String portName) throws ESerialPortException {

	// Package-private, so only classes in this package can open a port this way. Any
	// ESerialPortException from the native layer is not caught here; it reaches the caller as is.
	ISerialPort serialPort = SerialPortFactory.createSerialPortNative(portName);
	return serialPort;
    }

    /**
     * Utworzenie obiektu opisu błędu drukarki fiskalnej.
     * 
     * @param errorType
     *            typ błędu - drukarki fiskalnej, kontroli pracy lub komunikacji
     * @param errorCode
     *            kod błędu
     * @param errorMessage
     *            komunikat błędu
     * @param errorLocation
     *            nazwa metody lub podsystemu z którego nastąpił błąd
     * @return utworzony obiekt opisu błędu
     */
    public static EFiscalPrinterException.IFPErrorDescription createErrorDescription(EFiscalPrinterException.FPErrorType errorType, int errorCode, String errorMessage,
	    EFiscalPrinterException.FPErrorLocation errorLocation) {

	// All four arguments are passed straight to the TFPErrorDescription constructor, with no
	// checks on the code or the message.
	return new TFPErrorDescription(errorType, errorCode, errorMessage, errorLocation);
    }

    /**
     * Łączy dwie partie totalizerów, sumując wartości totalizerów o zgodnej
     * stawce VAT.
     * 
     * @param totalizers0
     *            partia jednych totalizerów
     * @param totalizers1
     *            partia drugich totalizerów
     * @return połączone totalizery
     */
    public static IFiscalPrinter.IFPTotalizer[] combineTotalizers(IFiscalPrinter.IFPTotalizer[] totalizers0, IFiscalPrinter.IFPTotalizer[] totalizers1) {

	// Holds the merged entries in order: first every entry of totalizers0, then each rate from
	// totalizers1 that matched no entry already in the list.
	ArrayList<TTotalizer> totalizers = new ArrayList<TTotalizer>();

	// Entries from the first batch are appended one by one with no matching. If totalizers0 holds
	// the same rate twice, the result keeps two separate entries for it. Either array being null
	// throws NullPointerException; two empty arrays give an empty result.
	for (int i = 0; i < totalizers0.length; i++) {
	    IFiscalPrinter.IFPVatRate contextVatRate = totalizers0[i].getVatRate();
	    totalizers.add(new TTotalizer(totalizers0[i].getTotalBrutto().asBigDecimal(), totalizers0[i].getTotalVat().asBigDecimal(), contextVatRate.getValue()
		    .asBigDecimal(), contextVatRate.isTaxFree()));
	}

	// Each second-batch totalizer is merged into the first entry whose rate matches, or appended
	// if none does. The search also covers entries appended earlier in this loop, so repeated
	// rates inside totalizers1 are summed into one entry.
	for (int i = 0; i < totalizers1.length; i++) {

	    IFiscalPrinter.IFPVatRate contextVatRate = totalizers1[i].getVatRate();
	    boolean vatRateFound = false;

	    // Example: totalizers0 = [23% gross 123 VAT 23, 8% gross 108 VAT 8] and totalizers1 = [23%
	    // gross 246 VAT 46, tax-free gross 50 VAT 0]. The 23% entry takes the 246/46 through
	    // addValues, 8% stays unchanged, and tax-free is appended, giving three entries.
	    for (int j = 0; j < totalizers.size(); j++) {
		TTotalizer totalizer = totalizers.get(j);
		// A match is decided by both the rate value and the tax-free flag. The decision is left to
		// TTotalizer.isVatRateConsistent.
		if (totalizer.isVatRateConsistent(contextVatRate.getValue(), contextVatRate.isTaxFree())) {
		    // The INumber values are handed to addValues directly; only new entries are built from
		    // BigDecimal copies taken through asBigDecimal.
		    totalizer.addValues(totalizers1[i].getTotalBrutto(), totalizers1[i].getTotalVat());
		    vatRateFound = true;
		    // Stops at the first match, so a second-batch amount is never added to more than one
		    // entry.
		    break;
		}
	    }

	    // A rate not seen so far becomes a new entry at the end of the list, so rates new to the
	    // second batch keep their order of appearance.
	    if (!vatRateFound)
		totalizers.add(new TTotalizer(totalizers1[i].getTotalBrutto().asBigDecimal(), totalizers1[i].getTotalVat().asBigDecimal(), contextVatRate.getValue()
			.asBigDecimal(), contextVatRate.isTaxFree()));

	}

	// The list holds TTotalizer objects but the method returns the interface array type, so the
	// entries are copied one by one into an array of the same length.
	IFiscalPrinter.IFPTotalizer[] result = new IFiscalPrinter.IFPTotalizer[totalizers.size()];
	for (int i = 0; i < totalizers.size(); i++)
	    result[i] = totalizers.get(i);

	return result;
    }

    /**
     * Utworzenie obiektu TItemPrintInfoAdapter.
     * 
     * @param name
     *            nazwa pozycji
     * @param quantity
     *            ilość pozycji
     * @param price
     *            cena pozycji
     * @return utworzony obiekt TItemPrintInfoAdapter
     */
    public static IItemInfoPrinter.IItemPrintInfo createItemPrintInfo(String name, String quantity, String price) {
	return new TItemPrintInfoAdapter(name, quantity, price);
    }

    /**
     * Builds a discount from a numeric type code and a value, both passed to TFPDiscount
     * unchanged.
     */
    public static IFiscalPrinter.IFPDiscount createFPDiscount(int type, BigDecimal value) {
	return new TFPDiscount(type, value);
    }

    /**
     * Both the old and the new PIN are passed through as given, together with the operator's name,
     * number and table name.
     */
    public static IFiscalPrinter.IFPOperator createFPOperator(String name, String number, String oldPIN, String newPIN, String tableName) {
	return new TFPOperator(name, number, oldPIN, newPIN, tableName);
    }

    /**
     * The rate value and the tax-free flag are the same pair that combineTotalizers compares when
     * it merges totals.
     */
    public static IFiscalPrinter.IFPVatRate createFPVatRate(BigDecimal value, boolean taxFree) {
	return new TFPVatRate(value, taxFree);
    }

    /**
     * Builds an item discount with its label, info text, amount and the VAT rate it applies to.
     */
    public static IFiscalPrinter.IFPItemDiscount createFPItemDiscount(String label, String info, INumber value, IFiscalPrinter.IFPVatRate vatRate) {
	return new TFPItemDiscount(label, info, value, vatRate);
    }

    /**
     * All seven arguments go to TFPCurrencyPayment in the same order, with no conversion and no
     * checks.
     */
    public static IFiscalPrinter.IFPCurrencyPayment createFPCurrencyPayment(String number, String name, String finalText, boolean isEditable, INumber value, INumber recalculationFactor,
	    INumber minimumExchange) {
	return new TFPCurrencyPayment(number, name, finalText, isEditable, value, recalculationFactor, minimumExchange);
    }

}
