package pl.com.galnolix.cardpayment.firstdata;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Klasa obsługująca agenta modułu FirstData
 * @see ICardPaymentService
 *
 */
class TFirstDataService implements ICardPaymentService {
    final ISerialPort serialPort;	/*!< Obsługuje komunikację z terminalem */
    private static String CFG_CONNECTSTRING_DEFAULT = "Port:COM4|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

    final ICardPaymentPrinter	printer;	/*!< Obiekt wydruku potwierdzeń*/
    final ICardPaymentPrintContainer	printContainer; /*!< Obiekt kontenera do wydruków potwierdzeń u klienta*/

    ICardPaymentPrinter.PRINT_MODE cfgPrintMode;
    final IEventJournal eventLog;	/*!< obiekt do rejestrowania zdarzeń funkcjonalnych w dzienniku zdarzeń*/
    final IEventJournal terminalLog; /*!< obiekt do rejestrowania zdarzeń komunikacji terminala z bramą w terminalu*/
    /**
     * Any value other than exactly "RS232", including the default, selects Ethernet (1).
     */
    final int cfgMedium;	/*!< parametrt wskazuje typ podłączenia 0 -RS232, 1 - Ethernet*/
    final String cfgRs232ConnectString;		/*!< dane do połączenia RS232*/
    /**
     * Despite the name, this holds milliseconds: the configured seconds multiplied by 1000.
     */
    final int cfgTimeoutSec;	/*!< czas oczekiwania (w milisekundach) na odpowiedź autoryzującą transakcję ze strony karty lub czytnika */
    final String cfgIP;		/*!< adres IP terminala do połączenia LAN*/
    final int cftPort;	/*!< port połączenia z terminalem w LAN*/

    final boolean isCashBackAvailable; /*!< czy dostepny jest cash back*/

    final String packetType; /*!< typ komunikacji */
    final String pathDailyReport; //!< ścieżka dostępu do pliku z zapisem komunikatów wynikowych z potwierdzenia raportu serwisowego

    /**
     * Tworzy Agenta modułu FirstData
     * @param serialPort obiekt dostępu do RS232
     * @param cfgParams parametry konfiguracji
     * @param printer obiekt wydruków potwierdzeń
     * @param printContainer obiekt kontenera wydruków potwierdzeń po stronie klienta
     * @param eventJournal dziennik zdrzeń modułu
     * @param terminalLog dziennik komunikacji terminala
     * @param isCashBackAvailable czy dostepne jest funkcja cash-back
     * @param paramObj ścieżka dostępu do pliku z raportem komunikacji w trakcie wykonywania raportu serwisowego
     */
    TFirstDataService(
            ISerialPort 			serialPort,
            ISIngleSectionConfigParams 	cfgParams,
            ICardPaymentPrinter 	printer,
            ICardPaymentPrintContainer printContainer,
            IEventJournal 		eventJournal,
    		IEventJournal 		terminalLog,
    		boolean 			isCashBackAvailable,
    		String 			paramObj
    		) { 
        this.serialPort = serialPort;
        this.printer = printer;
        this.printContainer = printContainer;
        // Event log entries from this module are tagged "FDA".
        this.eventLog = EventJournalFactory.createTypeDependentEventJournal("FDA", eventJournal); //Unikalny Tag zdarzenia w dzienniku zdarzeń
        this.terminalLog = terminalLog;
        this.isCashBackAvailable = isCashBackAvailable;
        this.pathDailyReport = paramObj;

        cfgMedium = cfgParams.readParamAsStringWithDefault("FData_TypeConnection", "Ethernet").equals("RS232") ? 0 : 1;
        cfgRs232ConnectString = cfgParams.readParamAsStringWithDefault("FData_RS232ConnectString", CFG_CONNECTSTRING_DEFAULT);
        cfgIP = cfgParams.readParamAsStringWithDefault("FData_IP", "192.168.0.100");
        cftPort = cfgParams.readParamAsIntWithDefault("FData_Port", 5050);
        packetType = cfgParams.readParamAsStringWithDefault("FData_PacketType", "standard");
        cfgTimeoutSec = cfgParams.readParamAsIntWithDefault("FData_WaitTimeoutSec", 60) * 1000;

        try {
            boolean lPauseReceipt = cfgParams.readParamAsBooleanWithDefault("FData_ReceiptPrintPause", false);
            boolean lReceiptFor1PIN = cfgParams.readParamAsBooleanWithDefault("FData_PrintFirstPINReceipt", true);
		
            boolean lReceiptPrint = cfgParams.readParamAsBooleanWithDefault("FData_ReceiptPrint", false);
			
            // Print mode resolution: with printing off the default is NONE; with printing on and
            // the first-PIN receipt option disabled it is SCO; otherwise ORIGINAL_AND_ASK_FOR_COPY
            // when the pause flag is set, else ORIGINAL_AND_COPY. An explicit FData_PrintMode
            // overrides this default.
            String lReceiptPrintPause1 = (lPauseReceipt == true) ? ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_ASK_FOR_COPY.toString()
                    : ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY.toString();
            String lReceiptPrint1 = (lReceiptFor1PIN == true) ? lReceiptPrintPause1 : ICardPaymentPrinter.PRINT_MODE.SCO.toString();
            cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.valueOf(cfgParams
                    .readParamAsStringWithDefault("FData_PrintMode", (lReceiptPrint == true) ? lReceiptPrint1
                            : ICardPaymentPrinter.PRINT_MODE.NONE.toString()));
        }catch (Exception e) {
            // An unknown FData_PrintMode name makes valueOf throw; printing then falls back to
            // original and copy.
            cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY;
        }
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
        // Each transaction receives this service and reads its configuration through it.
        return new TFirstDataTransaction(visualEditor, this);
    }
    
    @Override
    public void dispose() {
        // The port is closed only when one was supplied and is still active, so repeated dispose
        // calls are harmless.
        if (serialPort != null && serialPort.isActive()) {
            serialPort.close();
        }
    }
    
    @Override
    public boolean isActive() { return true; }

    @Override
    public boolean isFeatureWaitForCardSwipe() { return false; }

    @Override
    public String getDescription() { return "FirstData VeriFone Vx820 / Vx520, Ingenico iPP350 / iCT220"; }
    
    @Override
    public String getName() { return "FirstData"; }

    @Override
    public boolean isDailyReportAvailable() { return true; }

    @Override
    public boolean isLastTransactionAvailable() { return true; }
}
