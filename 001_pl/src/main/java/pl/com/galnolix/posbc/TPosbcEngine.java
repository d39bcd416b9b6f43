/*
 * Serves one point-of-sale lane over TCP. An accept loop on a fixed port hands each connection to
 * a socket thread. That thread reads length-prefixed frames, each holding a tilde-delimited text
 * header and an XML body, and routes each request by its root element name to a handler. The
 * handler calls the POS application and writes back a Response document wrapping a Result element.
 * In the other direction, the application pushes receipt, totals, transaction and status events
 * and callback requests through the same active socket. The socket thread and the
 * application-driven calls share the active socket, the last request ID, the last response XML and
 * a queue of requests set aside while polling for cancellation, and each new connection closes and
 * replaces the previous one.
 */
package pl.com.galnolix.posbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.posbc.EPOSApplicationException.EExcType;
import pl.com.galnolix.posbc.IPOSApplication.EEventPOSReceiptUpdateType;
import pl.com.galnolix.posbc.IPOSApplication.EEventTransactionStatus;
import pl.com.galnolix.posbc.IPOSApplication.ETenderType;
import pl.com.galnolix.posbc.IPOSApplication.IAddTenderResponse;
import pl.com.galnolix.posbc.IPOSApplication.IBasicRequestFields;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackRequest.ERequestType;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackResponse;
import pl.com.galnolix.posbc.IPOSApplication.ICallbackResponse.ICallbackData;
import pl.com.galnolix.posbc.IPOSApplication.IEventPosbcStatus;
import pl.com.galnolix.posbc.IPOSApplication.IItemCoupon;
import pl.com.galnolix.posbc.IPOSApplication.IItemLine;
import pl.com.galnolix.posbc.IPOSApplication.IItemTender;
import pl.com.galnolix.posbc.IPOSApplication.IQueryStatusResponse;
import pl.com.galnolix.posbc.IPOSApplication.ISuspendResponse;
import pl.com.galnolix.posbc.IPOSApplication.ITransactionTotals;
import pl.com.galnolix.posbc.IPOSApplication.IVoidLastItemResponse;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;

/**
 * Klasa wyspecjalizowana w komunikacji po SOEPS
 *
 * Ogranicza rozmiary dokumentu do 999999 bajtów.
 *
 * Obsluguje klientow TCP/IP na porcie 6697
 */
public final class TPosbcEngine implements IPosbcEngine {

    /**
     * Message-Type values written into every outgoing frame header by sendXMLPacket: requests sent
     * to the lane (callbacks and CancelAction), replies to lane requests, and unsolicited events.
     * Only RESP frames update the remembered last response that QueryStatus reports back.
     */
    private enum ESoepsMessageType {

        /**
         * The constant names go onto the wire verbatim through toString(), so renaming one changes
         * the header text the lane receives.
         */
        REQ, RESP, EVENT
    }
    /**
     * Maksymalny czas czekania na odpowiedz managera
     */
    private static final int MAX_WAIT_TIMESEC_FOR_MANAGER = 1200;
    /**
     * Maksymalny czas czekania na odpowiedz operatora
     */
    private static final int MAX_WAIT_TIMESEC_FOR_OPERATOR = 1200;
    /**
     * Maksymalny czas czekania na odpowiedz klienta
     */
    private static final int MAX_WAIT_TIMESEC_FOR_CUSTOMER = 600;
    /**
     * Port
     */
    private static final int LOCAL_PORT = 6697;
    /**
     * Log
     */
    private final IEventJournal log;
    /**
     * Interfejs aplikacji
     */
    private final IPOSApplication posAppl;
    /**
     * Nr ostatniego polecenia SOEPS
     */
    private int lastSuccessfulRequestID = 0;
    /**
     * xml z ostatniej odpowiedzi
     */
    private String lastResponse = "";
    /**
     * Aktualnie otwarty port TCP/IP z Lane
     */
    private Socket currentActiveSocket = null;
    /**
     * Czy serwer ma dalej przyjmowac polaczenia
     */
    private boolean serverActive = true;
    /**
     * Dzielnik wagi z wagi
     */
    private INumber cfgScaleWeightDivider;
    /**
     * Kolejka komunikatow
     */
    private LinkedList<IXMLElement> xmlQueue = new LinkedList<>();

    /**
     * Konstruktor
     *
     * @param log
     * @param posAppl
     * @param scaleWeightDivider
     */
    TPosbcEngine(IEventJournal log, IPOSApplication posAppl, int scaleWeightDivider) {

        // The configured divider is converted once to an INumber, so processAddItem can scale
        // every incoming ScaleWeight by it. With a divider of 1000, a raw 1500 becomes 1.500.
        this.log = log;
        this.posAppl = posAppl;
        this.cfgScaleWeightDivider = TNumbersFactory.createNumber(scaleWeightDivider);
    }

    /**
     * Runs the accept loop on the caller's thread until isServerActive turns false, starting one
     * TPosbcSocketThread per accepted connection. When the loop ends, the last lane socket and
     * then the server socket are closed. An IOException while opening the port is logged and ends
     * the method straight away.
     */
    @Override
    public void start() {

        log.logEvent(Level.INFO, "POSBC started");

        ServerSocket server = null;
        Socket client = null;
        try {
            log.logEvent(Level.INFO, "POSBC is waiting for his Lane on port " + LOCAL_PORT);

            // czekaj na przydzial do siebie
            server = new ServerSocket(LOCAL_PORT);
            // The one-second accept timeout makes accept return regularly, so the loop can recheck
            // isServerActive instead of blocking for good on an idle port.
            server.setSoTimeout(1000);   // [ms]

            do {
                try {
                    // po ustawieniu timeout na serwerze accept rzuca wyjatek kiedy skonczy sie czas
                    client = server.accept();
                    // The thread name carries the client's remote port, which tells connections
                    // apart in logs. The new thread, not this loop, takes over
                    // currentActiveSocket.
                    new Thread(new TPosbcSocketThread(client), "TPosbcSocketThread: " + client.getPort()).start();
                } catch (SocketTimeoutException ste) {
                } catch (Exception e) {
                    // The accept timeout above is the normal idle case and is swallowed silently.
                    // Any other failure is logged and followed by a 500 ms pause, so a repeating
                    // error does not spin the loop at full speed.
                    log.logEvent(Level.SEVERE, "Exception: " + e.getMessage(), e);

                    // daj szanse innym sie wykonac
                    sleepMs(500);
                } catch (Throwable t) {
                    // Errors such as OutOfMemoryError are caught as well, so the accept loop
                    // survives them, with the same pause.
                    log.logEvent(Level.SEVERE, "Throwable inner loop: " + t.getMessage(), t);

                    // daj szanse innym sie wykonac
                    sleepMs(500);
                }
            } while (isServerActive());

            // Closing the last lane socket makes its thread see isClosed on its next pass, or fail
            // on its next read, and so end.
            if (currentActiveSocket != null) {
                currentActiveSocket.close();
            }

            log.logEvent(Level.FINER, "POSBC stops waiting for Lanes on port " + LOCAL_PORT);

            server.close();

        } catch (IOException e) {
            log.logEvent(Level.WARNING, e.getMessage(), e);
        }

        log.logEvent(Level.INFO, "POSBC stopped");
    }

    /**
     * Builds a POSReceiptEvent with one FormattedReceiptLine per entry of lines and pushes it to
     * the lane as an EVENT frame, without waiting for any reply. An empty array still sends the
     * event, with an empty line list.
     */
    @Override
    public void eventPOSReceipt(int requestID, EEventPOSReceiptUpdateType updateType, int group, TFormattedReceiptLine[] lines) throws IOException, SAXException {

        TXMLElement element = new TXMLElement("POSReceiptEvent", "");
        element.addAttribute("UpdateType", updateType.toString());
        element.addSubElement("RequestID", String.valueOf(requestID));
        element.addSubElement("Type", "Customer");
        element.addSubElement("Index", "0");
        // Section is left empty for the EndReceipt update type and set to Body for every other
        // update type. Index is always 0 and Type always Customer.
        element.addSubElement("Section", updateType == EEventPOSReceiptUpdateType.EndReceipt ? "" : "Body");
        element.addSubElement("Group", String.valueOf(group));
        TXMLElement linesElement = element.addSubElement("FormattedReceiptLineList", "");
        for (TFormattedReceiptLine line : lines) {
            TXMLElement lineElement = linesElement.addSubElement("FormattedReceiptLine", "");
            // Each line always advances one feed. Alignment, category and line type are written
            // from their enum names, and the bold flag as true or false.
            lineElement.addSubElement("Feeds", "1");
            lineElement.addSubElement("Align", line.align.toString());
            lineElement.addSubElement("LineCategory", line.category.toString());
            lineElement.addSubElement("LineType", line.type.toString());
            TXMLElement textElement = lineElement.addSubElement("TextReceiptLine", "");
            textElement.addSubElement("Bold", Boolean.toString(line.bold));
            textElement.addSubElement("Text", line.text);
        }

        // wyslij
        if (currentActiveSocket == null) {
            // currentActiveSocket is null only until the first lane connects, so an event raised
            // before then fails with this IOException instead of being dropped. Later, a closed
            // socket is not detected here; it fails inside getOutputStream or the write.
            throw new IOException("Próba wysłania pakietu przez nieotwarty port TCP/IP");
        } else {
            OutputStream os = currentActiveSocket.getOutputStream();
            sendXMLPacket(element, 1, ESoepsMessageType.EVENT, os);
        }
    }

    @Override
    public void eventTotals(int requestID, ITransactionTotals totals) throws IOException, SAXException {

        // Wraps the same TransactionTotals block used by GetTotals and QueryStatus, so amounts in
        // the event and in those replies are formatted identically.
        TXMLElement element = new TXMLElement("TotalsEvent", "");
        element.addSubElement("RequestID", String.valueOf(requestID));
        element.addSubElement(createTotalsElement(totals));

        // wyslij
        if (currentActiveSocket == null) {
            throw new IOException("Próba wysłania pakietu przez nieotwarty port TCP/IP");
        } else {
            OutputStream os = currentActiveSocket.getOutputStream();
            sendXMLPacket(element, 1, ESoepsMessageType.EVENT, os);
        }
    }

    @Override
    public void eventTransactionStatus(int requestID, EEventTransactionStatus status) throws IOException, SAXException {

        // The status is stamped with the local date and time at the moment of sending, not when
        // the status changed: the date as a two-digit year, month and day with no separators, and
        // the time as hours and minutes.
        TXMLElement element = new TXMLElement("TransactionStatusEvent", "");
        element.addSubElement("RequestID", String.valueOf(requestID));

        TXMLElement transactionStatusElement = element.addSubElement("TransactionStatus", "");
        transactionStatusElement.addSubElement("Status", status.toString());
        IDateTime dateTime = TDateTimeFactory.createDateTime();
        transactionStatusElement.addSubElement("Date", dateTime.toStringFormatted("yyMMdd"));
        transactionStatusElement.addSubElement("Time", dateTime.toStringFormatted("HH:mm"));

        // wyslij
        if (currentActiveSocket == null) {
            throw new IOException("Próba wysłania pakietu przez nieotwarty port TCP/IP");
        } else {
            OutputStream os = currentActiveSocket.getOutputStream();
            sendXMLPacket(element, 1, ESoepsMessageType.EVENT, os);
        }
    }

    @Override
    public void eventPosbcStatus(int requestID, IEventPosbcStatus eventPosbcStatus) throws IOException, SAXException {

        TXMLElement element = new TXMLElement("POSBCStatusEvent", "");
        element.addSubElement("RequestID", String.valueOf(requestID));

        String status;
        // The Status text comes from getPrinterStatus for PrinterStatus events and from
        // getOtherStatus for every other type, so only the accessor that matches the type is read.
        if (eventPosbcStatus.getType() == IEventPosbcStatus.EEventStatusType.PrinterStatus) {
            status = eventPosbcStatus.getPrinterStatus().toString();
        } else {
            status = eventPosbcStatus.getOtherStatus().toString();
        }

        // The child element is named after the status type itself, so each event type produces a
        // differently named element holding the same three fields.
        TXMLElement statusElement = element.addSubElement(eventPosbcStatus.getType().toString(), "");

        statusElement.addSubElement("Severity", eventPosbcStatus.getSeverity().toString());
        statusElement.addSubElement("Status", status);
        statusElement.addSubElement("StatusMessage", eventPosbcStatus.getStatusMessage());

        // wyslij
        if (currentActiveSocket == null) {
            throw new IOException("Próba wysłania pakietu przez nieotwarty port TCP/IP");
        } else {
            OutputStream os = currentActiveSocket.getOutputStream();
            sendXMLPacket(element, 1, ESoepsMessageType.EVENT, os);
        }
    }

    @Override
    public ICallbackResponse callback(ICallbackRequest callbackRequest, int callbackTimeoutSec) throws IOException, SAXException, NoSuchFieldException {

        // domyslny parametr przekazany. dobierz czas na podstawie poziomu uprawnien
        int timeout = callbackTimeoutSec;
        // A zero or negative timeout means the limit is chosen by authority level: customers get
        // 600 s, operators 1200 s and every other level the manager limit of 1200 s. A positive
        // value is used as given.
        if (callbackTimeoutSec <= 0) {
            switch (callbackRequest.getAuthorityLevel()) {
                case CUSTOMER:
                    timeout = MAX_WAIT_TIMESEC_FOR_CUSTOMER;
                    break;
                case OPERATOR:
                    timeout = MAX_WAIT_TIMESEC_FOR_OPERATOR;
                    break;
                default:
                    timeout = MAX_WAIT_TIMESEC_FOR_MANAGER;
                    break;
            }
        }

        // The Callback request is sent with the same schema namespace attribute that
        // createResultElement puts on replies, and its body comes from TCallbackRequest.toXML.
        TXMLElement command = new TXMLElement("schema:Callback", "");
        command.addAttribute("xmlns:schema", "http://bc.si.retail.ibm.com/POSBCSchema");
        command.addSubElement(TCallbackRequest.toXML(callbackRequest));

        ICallbackResponse callbackResponse = null;

        // wyslij
        if (currentActiveSocket == null) {
            throw new IOException("Próba wysłania pakietu przez nieotwarty port TCP/IP");
        } else {
            OutputStream os = currentActiveSocket.getOutputStream();
            InputStream is = currentActiveSocket.getInputStream();
            sendXMLPacket(command, 1, ESoepsMessageType.REQ, os);

            // The start time is in milliseconds, so the timeout in seconds is multiplied by 1000
            // in the check below. For example, a 600 s customer limit ends the wait 600000 ms
            // after the request was written.
            long curSec = System.currentTimeMillis();
            boolean callbackComplete = false;
            do {
                // jest ramka?
                if (is.available() >= 4) {

                    // At least the four length bytes have arrived, so receiveXMLPacket can read
                    // the frame, blocking for the rest of its body. Whatever frame arrives now is
                    // treated as the callback reply, whatever its root element name is.
                    IXMLElement callbackResponseElement = receiveXMLPacket(is);
                    callbackResponse = TCallbackResponse.valueOf(callbackResponseElement);

                    callbackComplete = true;
                } else if (System.currentTimeMillis() > curSec + timeout * 1000) {

                    // timeout
                    cancelAction(1);

                    // In the timeout branch, cancelAction has already sent a CancelAction with
                    // request ID 1 and read one reply frame before the wait is marked complete.
                    callbackComplete = true;
                } else {
                    // nie uplynal jeszcze czas

                    // daj szanse innym sie wykonac
                    sleepMs(50);
                    // isClosed turns true once this socket has been closed on this side, for
                    // example when a newer lane connection replaces it. The wait then ends with no
                    // reply.
                    if (currentActiveSocket.isClosed()) {
                        // lane zerwal polaczenie
                        callbackComplete = true;
                    }
                }
            } while (!callbackComplete);

            if (callbackResponse == null) {
                // No reply means a timeout or a closed socket. The caller still gets a non-null
                // response of type GENERICCALLBACK with ID 0, the boolean flag set to true and an
                // empty data array.
                return new TCallbackResponse(0, ERequestType.GENERICCALLBACK, true, new ICallbackData[0]);
            } else {
                return callbackResponse;
            }
        }
    }

    /**
     * Reads one frame from the lane and reports whether it was a CancelAction. Any other request
     * is appended to xmlQueue, which the socket thread drains before reading new frames, so lane
     * requests are not lost while the application polls. Because the socket has a 500 ms read
     * timeout, an idle lane makes the read throw. That exception, like every other, including the
     * null socket before any lane has connected, yields false.
     */
    @Override
    public boolean isCancelledAction() {

        try {
            IXMLElement packet = receiveXMLPacket(currentActiveSocket.getInputStream());
            // A null packet comes from an oversized or unparsable frame. It is dropped and counted
            // as no cancellation.
            if (packet == null) {
                return false;
            } else if (!packet.getName().equals("CancelAction")) {
                xmlQueue.add(packet);
                return false;
            } else {
                TXMLElement element = null;
                try {
                    // The reply echoes the CancelAction's own RequestID. If that ID is missing or
                    // not a number, lastSuccessfulRequestID is echoed instead and an
                    // ExceptionResult is attached.
                    int requestId = Integer.valueOf(packet.getSubelement("CancelActionRequest").getSubelement("RequestID").getValue());
                    element = createResultElement("CancelAction", requestId);
                } catch (Throwable ex) {
                    element = createResultElement("CancelAction", lastSuccessfulRequestID);
                    element.addSubElement(createExceptionResult(ex));
                }

                try {
                    // Failures to send the acknowledgement are ignored, because the cancellation
                    // has already been seen; true is returned either way.
                    sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, currentActiveSocket.getOutputStream());
                } catch (Exception ignored) {
                }
                return true;
            }
        } catch (Exception e) {
            // cicho
            return false;
        }
    }

    /**
     * Anuluj akcje.
     *
     * Wysyla polecenie do lane'a i po prostu czeka na odpowiedz
     *
     * @param requestID
     * @throws IOException
     * @throws SAXException
     */
    private void cancelAction(int requestID) throws IOException, SAXException {

        // The parameter becomes the RequestID inside the CancelAction body, while the frame
        // header's Session-Id is always 1. The reply frame is read and discarded. That read blocks
        // until a frame arrives or the socket's read timeout throws, which then propagates to the
        // caller.
        TXMLElement dummy = new TXMLElement("CancelAction", "");
        dummy.addSubElement("CancelActionRequest", "").addSubElement("RequestID", String.valueOf(requestID));

        sendXMLPacket(dummy, 1, ESoepsMessageType.REQ, currentActiveSocket.getOutputStream());

        receiveXMLPacket(currentActiveSocket.getInputStream());
    }

    /**
     * Obsluga komunikatu
     *
     * @param request
     * @param is
     * @param os
     */
    private void consumeXMLRequest(IXMLElement request, InputStream is, OutputStream os) {

        // Routes on the request's root element name using exact, case-sensitive matches, and each
        // handler writes exactly one response frame to os. An unknown name is only logged, so the
        // lane gets no reply for it. IOException and SAXException from writing a reply are logged
        // here, so one failed request does not end the socket thread.
        try {
            String action = request.getName();

            if (action.equals("Initialize")) {
                processInitialize(request, os);
            } else if (action.equals("InitializePrinter")) {
                processInitializePrinter(request, os);
            } else if (action.equals("QueryStatus")) {
                processQueryStatus(request, os);
            } else if (action.equals("ReportStatusEvents")) {
                processReportStatusEvents(request, os);
            } else if (action.equals("AddItem")) {
                processAddItem(request, os);
            } else if (action.equals("AddTender")) {
                processAddTender(request, os);
            } else if (action.equals("AddCoupon")) {
                processAddCoupon(request, os);
            } else if (action.equals("AddReceiptLines")) {
                processAddReceiptLines(request, os);
            } else if (action.equals("GetTotals")) {
                processGetTotals(request, os);
            } else if (action.equals("Terminate")) {
                processTerminate(request, os);
            } else if (action.equals("SignOff")) {
                processSignOff(request, os);
            } else if (action.equals("Suspend")) {
                processSuspend(request, os);
            } else if (action.equals("VoidTransaction")) {
                processVoidTransaction(request, os);
            } else if (action.equals("VoidLastItem")) {
                processVoidLastItem(request, os);
            } else if (action.equals("AddCustomerBirthdate")) {
                processAddCustomerBirthdate(request, os);
            } else if (action.equals("AddCustomer")) {
                processAddCustomer(request, os);
            } else if (action.equals("ArchiveCurrentReceipts")) {
                processArchiveCurrentReceipts(request, os);
            } else if (action.equals("PrintCurrentReceipts")) {
                processPrintCurrentReceipts(request, os);
            } else if (action.equals("ReplayCurrentReceipts")) {
                processReplayCurrentReceipts(request, os);
            } else if (action.equals("PrintArchivedReceipts")) {
                processPrintArchivedReceipts(request, os);
            } else if (action.equals("PurgeArchivedReceipts")) {
                processPurgeArchivedReceipts(request, os);
            } else if (action.equals("ReprintReceipts")) {
                processReprintReceipts(request, os);
            } else if (action.equals("Print")) {
                processPrint(request, os);
            } else if (action.equals("RemoveReceiptLines")) {
                processRemoveReceiptLines(request, os);
            } else {
                log.logEvent(Level.SEVERE, "Nieznany rozkaz: " + action);
            }
        } catch (IOException ex) {
            log.logEvent(Level.SEVERE, ex.getMessage(), ex);
        } catch (SAXException ex) {
            log.logEvent(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Initialize
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processInitialize(IXMLElement request, OutputStream os) throws IOException, SAXException {

        // Initialize takes the terminal number and recovery flag from InitializeRequest. Unlike
        // most handlers, it neither reads nor stores a RequestID, so its Result carries the ID of
        // the previous request, which is 0 on a fresh engine.
        TXMLElement element = null;
        try {
            IXMLElement initializeElement = request.getSubelement("InitializeRequest");

            // A missing TerminalNumber or Recovery element, or a terminal number that is not a
            // number, throws before initialize is called and is answered with an ExceptionResult.
            // Recovery is false for any text other than a case-insensitive true.
            int terminalNumber = Integer.valueOf(initializeElement.getSubelement("TerminalNumber").getValue());
            boolean recoveryFlag = Boolean.valueOf(initializeElement.getSubelement("Recovery").getValue());

            posAppl.initialize(new TBasicRequestFields(initializeElement), terminalNumber, recoveryFlag);

            element = createResultElement("Initialize", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("Initialize", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * InitializePrinter
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processInitializePrinter(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement initializePrinterElement = request.getSubelement("InitializePrinterRequest");
            // The ID is stored before the application call, so even when initializePrinter throws,
            // the error Result echoes this request's ID. A missing or non-numeric ID keeps the
            // previous value and fails the whole request instead.
            lastSuccessfulRequestID = Integer.valueOf(initializePrinterElement.getSubelement("RequestID").getValue());

            posAppl.initializePrinter(new TBasicRequestFields(initializePrinterElement));

            element = createResultElement("InitializePrinter", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("InitializePrinter", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * QueryStatus
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processQueryStatus(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            // QueryStatus reads nothing from the request and leaves lastSuccessfulRequestID
            // untouched. It combines the application's status and version with the engine's own
            // request bookkeeping.
            IQueryStatusResponse queryStatusResponse = posAppl.queryStatus();

            element = createResultElement("QueryStatus", lastSuccessfulRequestID);
            String status = queryStatusResponse.getStatus().toString();
            element.addSubElement("POSBCStatus", status);
            TXMLElement versionElement = new TXMLElement("POSBCVersion", "");
            versionElement.addSubElement("Version", String.valueOf(queryStatusResponse.getVersion()));
            versionElement.addSubElement("Release", String.valueOf(queryStatusResponse.getRelease()));
            versionElement.addSubElement("MaintenanceLevel", String.valueOf(queryStatusResponse.getMaintenenceLevel()));
            versionElement.addSubElement("Description", String.valueOf(queryStatusResponse.getDescription()));
            element.addSubElement(versionElement);
            element.addSubElement("CurrentDateAndTime", TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
            // The reported LastSuccessfulRequestID is one less than the stored value, while this
            // Result's RequestID carries the stored value itself. For example, after request 42 it
            // reports 41 here and 42 in RequestID.
            element.addSubElement("LastSuccessfulRequestID", String.valueOf(lastSuccessfulRequestID - 1));
            // LastResponse is the XML of the most recent RESP frame sent by sendXMLPacket. This
            // reply has not been sent yet, so that is the previous response.
            element.addSubElement("LastResponse", lastResponse);
            element.addSubElement("IsInTransaction", String.valueOf(queryStatusResponse.isInTransaction()));
            // opcjonalne pola
            if (queryStatusResponse.isInTransaction()) {
                // TransactionID and the totals block are added only while a transaction is open,
                // so the set of elements differs between idle and busy states.
                element.addSubElement("TransactionID", String.valueOf(queryStatusResponse.getTransactionId()));
                element.addSubElement(createTotalsElement(queryStatusResponse.getTotals()));
            }

        } catch (Throwable ex) {
            // Any failure, including one thrown by the application, discards the partly built
            // Result and sends a fresh one holding only the RequestID and an ExceptionResult.
            // Every handler below follows this pattern.
            element = createResultElement("QueryStatus", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * ReportStatusEvents
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processReportStatusEvents(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement reportStatusEventsElement = request.getSubelement("ReportStatusEventsRequest");
            lastSuccessfulRequestID = Integer.valueOf(reportStatusEventsElement.getSubelement("RequestID").getValue());

            // TBasicRequestFields reads EnableCallback, OperatorID and RequestID from this element
            // only when the application asks for them, not up front.
            posAppl.reportStatusEvents(new TBasicRequestFields(reportStatusEventsElement));

            element = createResultElement("ReportStatusEvents", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("ReportStatusEvents", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }
        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * AddItem
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processAddItem(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement addItemElement = request.getSubelement("AddItemRequest"); 
            // RequestID is mandatory here: a missing element or a value that is not a number
            // throws, and the item is not added.
            lastSuccessfulRequestID = Integer.valueOf(addItemElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania                                        
            IXMLElement itemIdentifierElement = addItemElement.getSubelement("ItemIdentifier");

            // A keyed item ID takes priority. Only when it is empty is the scanned label read from
            // BarCode/ScanDataLabel, and a missing BarCode element just leaves barCode empty, so
            // both can reach addItem as empty strings.
            String keyedItemID = itemIdentifierElement.getSubelementValueNoThrow("KeyedItemID");
            String barCode = "";
            if (keyedItemID.length() == 0) {
                try {
                    IXMLElement barCodeElement = itemIdentifierElement.getSubelement("BarCode");
                    barCode = barCodeElement.getSubelementValueNoThrow("ScanDataLabel");
                } catch (NoSuchFieldException ex) {
                }
            }
            boolean itemIDIncludesCheckDigit = Boolean.valueOf(itemIdentifierElement.getSubelementValueNoThrow("ItemIDIncludesCheckDigit"));
            String departmentNumber = itemIdentifierElement.getSubelementValueNoThrow("DepartmentNumber");

            INumber keyedPrice = TNumbersFactory.createNumber(itemIdentifierElement.getSubelementValueNoThrow("KeyedPrice"));
            INumber quantity = TNumbersFactory.createNumber(itemIdentifierElement.getSubelementValueNoThrow("Quantity"));
            // Weight arrives in hundredths and is divided by 100 to two decimals; for example, 250
            // becomes 2.50.
            INumber weight = TNumbersFactory.createNumber(itemIdentifierElement.getSubelementValueNoThrow("Weight")).divideStd(TNumbersFactory.HUNDRED, 2);
            // ScaleWeight is divided by the configured divider to three decimals; for example,
            // 1500 with a divider of 1000 becomes 1.500. Quantity, KeyedPrice and Tare are passed
            // on unscaled.
            INumber scaleWeight = TNumbersFactory.createNumber(itemIdentifierElement.getSubelementValueNoThrow("ScaleWeight")).divideStd(cfgScaleWeightDivider, 3);
            INumber tare = TNumbersFactory.createNumber(itemIdentifierElement.getSubelementValueNoThrow("Tare"));

            String taxFlag = itemIdentifierElement.getSubelementValueNoThrow("TaxFlag");
            String foodstampFlag = itemIdentifierElement.getSubelementValueNoThrow("FoodstampFlag");

            boolean voidFlag = Boolean.valueOf(itemIdentifierElement.getSubelementValueNoThrow("VoidFlag"));

            // The Result is created before the application call so the returned line items can be
            // appended to it. If addItem throws, the catch block replaces this element.
            element = createResultElement("AddItem", lastSuccessfulRequestID);

            IItemLine[] lineItems = posAppl.addItem(new TBasicRequestFields(addItemElement), keyedItemID, itemIDIncludesCheckDigit, barCode, departmentNumber, keyedPrice, quantity, weight, scaleWeight, tare, taxFlag, foodstampFlag, voidFlag).getLineItems();

            // One LineItem element is appended per returned line, in the order given. An empty
            // array leaves only the RequestID.
            for (IItemLine itemLine : lineItems) {
                element.addSubElement(createLineItemElement(itemLine));
            }

        } catch (Throwable ex) {
            element = createResultElement("AddItem", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * AddTender
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processAddTender(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement addTenderElement = request.getSubelement("AddTenderRequest");
            // RequestID is read with the no-throw accessor, but a missing tag still fails:
            // Integer.valueOf throws NumberFormatException on null or empty text, and that maps to
            // the INVALID_XML error code.
            lastSuccessfulRequestID = Integer.valueOf(addTenderElement.getSubelementValueNoThrow("RequestID")); // nie ma uwarunkowania

            ETenderType tenderType = null;
            IXMLElement tenderTypeElement = null;

            // kolejno szukaj poprawnego tagu zeby sprawdzic jaka przyszla forma platnosci.
            // przerwij zaraz po znalezieniu
            for (ETenderType et : ETenderType.values()) {
                try {
                    // The tender type is found by probing, in ETenderType declaration order, for
                    // an element named after each constant plus Identifier, such as
                    // CashIdentifier. The first match wins and any later ones are ignored.
                    tenderTypeElement = addTenderElement.getSubelement(et.toString() + "Identifier");
                    tenderType = et;
                    break;
                } catch (NoSuchFieldException ex) {
                }
            }

            // Both variables stay null only when no probe matched. That case is raised as
            // NoSuchFieldException, so the lane sees the INVALID_XML error code.
            if (tenderType == null && tenderTypeElement == null) {
                throw new NoSuchFieldException("Napotkano nieznany rodzaj formy płatności");
            }

            INumber amount;
            INumber cashbackAmount;
            boolean voidFlag;
            String descriptionOfTender;
            // Amount, CashBackAmount, Description and IsVoid are read from the matched identifier
            // element, not from AddTenderRequest itself. Unlike item weights and coupon amounts,
            // these amounts are passed on without dividing by 100.
            amount = TNumbersFactory.createNumber(tenderTypeElement.getSubelementValueNoThrow("Amount"));
            cashbackAmount = TNumbersFactory.createNumber(tenderTypeElement.getSubelementValueNoThrow("CashBackAmount"));
            descriptionOfTender = tenderTypeElement.getSubelementValueNoThrow("Description");
            voidFlag = Boolean.valueOf(tenderTypeElement.getSubelementValueNoThrow("IsVoid"));

            // komunikacja ze stela
            IAddTenderResponse addTenderResponse = posAppl.addTender(new TBasicRequestFields(addTenderElement), tenderType, amount, cashbackAmount, descriptionOfTender, voidFlag);

            // The successful Result carries a tender info element built from the application's
            // response, plus the SignatureNeeded flag.
            element = createResultElement("AddTender", lastSuccessfulRequestID);
            element.addSubElement(createTenderElement(addTenderResponse.getTenderInfo()));
            element.addSubElement("SignatureNeeded", Boolean.toString(addTenderResponse.getSignatureNeeded()));
        } catch (Throwable ex) {
            element = createResultElement("AddTender", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
            
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * AddCoupon
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processAddCoupon(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement addCouponElement = request.getSubelement("AddCouponRequest");
            // As in AddTender, a missing RequestID reaches Integer.valueOf and fails with
            // NumberFormatException before the coupon is added.
            lastSuccessfulRequestID = Integer.valueOf(addCouponElement.getSubelementValueNoThrow("RequestID"));

            IXMLElement couponIdentifierElement = addCouponElement.getSubelement("CouponIdentifier");

            int departmentNumber = 0;
            String couponId;
            String couponType;
            INumber quantity;
            INumber couponAmount;
            boolean voidFlag;

            couponId = couponIdentifierElement.getSubelementValueNoThrow("BarCode");
            couponType = couponIdentifierElement.getSubelementValueNoThrow("Type");
            quantity = TNumbersFactory.createNumber(couponIdentifierElement.getSubelementValueNoThrow("Quantity"));
            // Coupon amounts arrive in hundredths, like item weights; for example, 150 becomes
            // 1.50. Quantity is passed on unscaled.
            couponAmount = TNumbersFactory.createNumber(couponIdentifierElement.getSubelementValueNoThrow("Amount")).divideStd(TNumbersFactory.HUNDRED, 2);
            voidFlag = Boolean.valueOf(couponIdentifierElement.getSubelementValueNoThrow("VoidFlag"));
            try {
                // A missing or non-numeric DepartmentNumber is tolerated and leaves the department
                // at 0.
                departmentNumber = Integer.valueOf(couponIdentifierElement.getSubelementValueNoThrow("DepartmentNumber"));
            } catch (NumberFormatException ex) {
            }

            // stela
            element = createResultElement("AddCoupon", lastSuccessfulRequestID);

            // Each coupon returned by the application becomes one CouponItem element, in the order
            // given. An empty array leaves only the RequestID.
            IItemCoupon[] couponArray = posAppl.addCoupon(new TBasicRequestFields(addCouponElement), couponId, couponType, departmentNumber, quantity, couponAmount, voidFlag).getCoupons();

            for (IItemCoupon couponItem : couponArray) {
                element.addSubElement(createCouponItemElement(couponItem));
            }

        } catch (Throwable ex) {
            element = createResultElement("AddCoupon", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }
        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * AddReceiptLines
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processAddReceiptLines(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement addReceiptLinesElement = request.getSubelement("AddReceiptLinesRequest");
            lastSuccessfulRequestID = Integer.valueOf(addReceiptLinesElement.getSubelement("RequestID").getValue());

            // No line data from the request is passed on. The call only signals the application,
            // and the Result acknowledges it with the request ID.
            posAppl.addReceiptLines();

            element = createResultElement("AddReceiptLines", lastSuccessfulRequestID);

        } catch (Throwable ex) {
            element = createResultElement("AddReceiptLines", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }
        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * Terminate
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processTerminate(IXMLElement request, OutputStream os) throws IOException, SAXException {

        int requestID = 1;
        TXMLElement element = null;

        try {
            IXMLElement terminateElement = request.getSubelement("TerminateRequest");

            // Terminate neither reads nor stores a RequestID, so its Result echoes the ID of the
            // last request that set one. Both flags are false when their elements are absent or
            // hold anything but true.
            boolean voidTransactionFlag = Boolean.valueOf(terminateElement.getSubelementValueNoThrow("VoidTransaction"));
            boolean destroySessionFlag = Boolean.valueOf(terminateElement.getSubelementValueNoThrow("DestroySession"));

            posAppl.terminate(voidTransactionFlag, destroySessionFlag);

            element = createResultElement("Terminate", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("Terminate", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));

        }

        try {
            // A failure while writing the reply propagates to consumeXMLRequest, which logs it.
            sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * SignOff
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processSignOff(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement signOffElement = request.getSubelement("SignOffRequest");

            // dodatek mimo uwarunkowania jest musi byc bo rzuca wyjatkiem
            try {
                // Here RequestID is optional: a missing or bad value keeps the previous ID instead
                // of failing the request. The receipt handlers and VoidLastItem below use the same
                // pattern.
                lastSuccessfulRequestID = Integer.valueOf(signOffElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }
            posAppl.signOff();

            element = createResultElement("SignOff", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("SignOff", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * Suspend
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processSuspend(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            // Suspend reads SuspendTransactionRequest but answers with a SuspendResponse root
            // holding schema:SuspendTransactionResult. It therefore builds its own envelope
            // instead of using createResultElement, and getParent still yields that root.
            IXMLElement suspendElement = request.getSubelement("SuspendTransactionRequest");
            lastSuccessfulRequestID = Integer.valueOf(suspendElement.getSubelement("RequestID").getValue());

            boolean voidTendersFlag = Boolean.valueOf(suspendElement.getSubelementValueNoThrow("VoidTenders"));

            TXMLElement rootElement = new TXMLElement("SuspendResponse", "");
            rootElement.addAttribute("xmlns:schema", "http://bc.si.retail.ibm.com/POSBCSchema");
            element = rootElement.addSubElement("schema:SuspendTransactionResult", "");

            // The RequestID is added before the application call, so a successful reply echoes it.
            // The envelope built in the catch block carries only the ExceptionResult, with no
            // RequestID.
            element.addSubElement(new TXMLElement("RequestID", String.valueOf(lastSuccessfulRequestID)));

            ISuspendResponse suspendResponse = posAppl.suspend(new TBasicRequestFields(suspendElement), voidTendersFlag);

            element.addSubElement("TransactionID", Integer.toString(suspendResponse.getTransactionID()));
            element.addSubElement("TerminalNumber", Integer.toString(suspendResponse.getTerminalNumber()));


            // opcjonalne pola
            if (voidTendersFlag && suspendResponse.getVoidTenderResponseList().length > 0) {
                // Voided tenders are listed only when VoidTenders was requested and the
                // application returned at least one, so an empty list element is never sent.
                TXMLElement tendersElement = element.addSubElement("VoidTenderResponseList", "");
                for (IItemTender item : suspendResponse.getVoidTenderResponseList()) {
                    tendersElement.addSubElement(createTenderElement(item));
                }
            }
        } catch (Throwable ex) {
            TXMLElement rootElement = new TXMLElement("SuspendResponse", "");
            rootElement.addAttribute("xmlns:schema", "http://bc.si.retail.ibm.com/POSBCSchema");
            element = rootElement.addSubElement("schema:SuspendTransactionResult", "");

            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * ArchiveCurrentReceipts
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processArchiveCurrentReceipts(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement archiveCurrentReceiptsElement = request.getSubelement("ArchiveCurrentReceiptsRequest");
            // dodatek
            try {
                lastSuccessfulRequestID = Integer.valueOf(archiveCurrentReceiptsElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }

            boolean removeReceiptsFlag = Boolean.valueOf(archiveCurrentReceiptsElement.getSubelementValueNoThrow("RemoveReceipts"));

            ArrayList<String> typesList = new ArrayList<String>();
            // Every direct child named Type is collected in document order; two Type elements, for
            // example, give a two-entry array. With none, the application receives an empty array,
            // not null.
            for (IXMLElement e : archiveCurrentReceiptsElement.getSubelements()) {
                if (e.getName().equals("Type")) {
                    typesList.add(e.getValue());
                }
            }
            String[] receiptTypes = typesList.toArray(new String[typesList.size()]);

            posAppl.archiveCurrentReceipts(receiptTypes, removeReceiptsFlag);

            element = createResultElement("ArchiveCurrentReceipts", lastSuccessfulRequestID);

        } catch (Throwable ex) {
            element = createResultElement("ArchiveCurrentReceipts", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * PrintCurrentReceipts
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processPrintCurrentReceipts(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;

        try {
            IXMLElement printCurrentReceiptsElement = request.getSubelement("PrintCurrentReceiptsRequest");
            // dodatek
            try {
                lastSuccessfulRequestID = Integer.valueOf(printCurrentReceiptsElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }

            // PaperCut is false when absent. Receipt types are collected the same way as in
            // ArchiveCurrentReceipts.
            boolean paperCutFlag = Boolean.valueOf(printCurrentReceiptsElement.getSubelementValueNoThrow("PaperCut"));

            ArrayList<String> typesList = new ArrayList<String>();
            for (IXMLElement e : printCurrentReceiptsElement.getSubelements()) {
                if (e.getName().equals("Type")) {
                    typesList.add(e.getValue());
                }
            }
            String[] receiptTypes = typesList.toArray(new String[typesList.size()]);

            posAppl.printCurrentReceipts(receiptTypes, paperCutFlag);

            element = createResultElement("PrintCurrentReceipts", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("PrintCurrentReceipts", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * ReplayCurrentReceipts
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processReplayCurrentReceipts(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement replayCurrentReceiptsElement = request.getSubelement("ReplayCurrentReceiptsRequest");
            // dodatek
            try {
                lastSuccessfulRequestID = Integer.valueOf(replayCurrentReceiptsElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }

            ArrayList<String> typesList = new ArrayList<String>();
            for (IXMLElement e : replayCurrentReceiptsElement.getSubelements()) {
                if (e.getName().equals("Type")) {
                    typesList.add(e.getValue());
                }
            }
            String[] receiptTypes = typesList.toArray(new String[typesList.size()]);

            // Replay passes only the receipt types, with no paper-cut or removal flag.
            posAppl.replayCurrentReceipts(receiptTypes);

            element = createResultElement("ReplayCurrentReceipts", lastSuccessfulRequestID);

        } catch (Throwable ex) {
            element = createResultElement("ReplayCurrentReceipts", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }
        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * PrintArchivedReceipts
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processPrintArchivedReceipts(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement printArchivedReceiptsElement = request.getSubelement("PrintArchivedReceiptsRequest");
            // dodatek
            try {
                lastSuccessfulRequestID = Integer.valueOf(printArchivedReceiptsElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }

            boolean paperCutFlag = Boolean.valueOf(printArchivedReceiptsElement.getSubelementValueNoThrow("PaperCut"));

            // Here the Result is built before the application call. If printArchivedReceipts
            // throws, the catch block replaces it, so the reply has the same shape as in the other
            // handlers.
            element = createResultElement("PrintArchivedReceipts", lastSuccessfulRequestID);
            posAppl.printArchivedReceipts(paperCutFlag);

        } catch (Throwable ex) {
            element = createResultElement("PrintArchivedReceipts", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }
        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * PurgeArchivedReceipts
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processPurgeArchivedReceipts(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement purgeArchivedReceiptsElement = request.getSubelement("PurgeArchivedReceiptsRequest");
            // dodatek
            try {
                lastSuccessfulRequestID = Integer.valueOf(purgeArchivedReceiptsElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }

            // Purge takes no arguments from the request; only the optional RequestID is read.
            posAppl.purgeArchivedReceipts();

            element = createResultElement("PurgeArchivedReceipts", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("PurgeArchivedReceipts", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * RemoveReceiptLines
     *
     * Tylko potwierdza przyjecie polecenia
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processRemoveReceiptLines(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement removeReceiptLinesElement = request.getSubelement("RemoveReceiptLinesRequest");
            // dodatek
            try {
                lastSuccessfulRequestID = Integer.valueOf(removeReceiptLinesElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }

            // Nothing is passed to the application. The handler only acknowledges the request with
            // its RequestID, or the previous ID when it carries none.
            element = createResultElement("RemoveReceiptLines", lastSuccessfulRequestID);

        } catch (Throwable ex) {
            element = createResultElement("RemoveReceiptLines", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }
        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * ReprintReceipts
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processReprintReceipts(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement reprintReceiptsElement = request.getSubelement("ReprintReceiptsRequest");
            // dodatek
            try {
                lastSuccessfulRequestID = Integer.valueOf(reprintReceiptsElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }

            boolean paperCutFlag = Boolean.valueOf(reprintReceiptsElement.getSubelementValueNoThrow("PaperCut"));
            int reverseTransactionIndex;
            try {
                // A missing or non-numeric ReverseTransactionIndex becomes -1, while a valid value
                // such as 2 is passed on unchanged.
                reverseTransactionIndex = Integer.valueOf(reprintReceiptsElement.getSubelementValueNoThrow("ReverseTransactionIndex"));
            } catch (NumberFormatException ex) {
                reverseTransactionIndex = -1;
            }

            ArrayList<String> typesList = new ArrayList<String>();
            for (IXMLElement e : reprintReceiptsElement.getSubelements()) {
                if (e.getName().equals("Type")) {
                    typesList.add(e.getValue());
                }
            }
            String[] receiptTypes = typesList.toArray(new String[typesList.size()]);

            // This is the only receipt handler that also hands the application the basic request
            // fields, giving it access to EnableCallback and OperatorID.
            posAppl.reprintReceipts(receiptTypes, paperCutFlag, reverseTransactionIndex, new TBasicRequestFields(reprintReceiptsElement));

            element = createResultElement("ReprintReceipts", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("ReprintReceipts", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * VoidTransaction
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processVoidTransaction(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement voidTransactionElement = request.getSubelement("VoidTransactionRequest");

            // RequestID is mandatory for VoidTransaction: without a numeric ID, nothing is voided
            // and an ExceptionResult is returned.
            lastSuccessfulRequestID = Integer.valueOf(voidTransactionElement.getSubelement("RequestID").getValue());

            boolean voidTendersFlag = Boolean.valueOf(voidTransactionElement.getSubelementValueNoThrow("VoidTenders"));

            // usun z listy produktow i poinformuj stele
            IItemTender[] itemTenders = posAppl.voidTransaction(new TBasicRequestFields(voidTransactionElement), voidTendersFlag).getTenders();

            // odpowiedz do lane
            element = createResultElement("VoidTransaction", lastSuccessfulRequestID);

            // Tenders are listed only when VoidTenders was true and some were returned, the same
            // rule as in Suspend.
            if (voidTendersFlag && itemTenders.length > 0) {
                TXMLElement tendersElement = element.addSubElement("VoidTenderResponseList", "");
                for (IItemTender itemTender : itemTenders) {
                    tendersElement.addSubElement(createTenderElement(itemTender));
                }
            }
        } catch (Throwable ex) {
            element = createResultElement("VoidTransaction", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }
        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * VoidLastItem
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processVoidLastItem(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;

        try {
            IXMLElement voidLastItemElement = request.getSubelement("VoidLastItemRequest");
            // dodatek
            try {
                lastSuccessfulRequestID = Integer.valueOf(voidLastItemElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania
            } catch (Exception ex) {
            }
            boolean cleanVoidFlag = Boolean.valueOf(voidLastItemElement.getSubelementValueNoThrow("CleanVoidFlag"));

            IVoidLastItemResponse voidLastItemResponse = posAppl.voidLastItem(new TBasicRequestFields(voidLastItemElement), cleanVoidFlag);

            element = createResultElement("VoidLastItem", lastSuccessfulRequestID);

            // The Result holds either the voided line item or, when the application reports none,
            // the returned coupon items, never both.
            if (voidLastItemResponse.getLineItem() != null) {
                element.addSubElement(createLineItemElement(voidLastItemResponse.getLineItem()));
            } else {
                for (IItemCoupon itemCoupon : voidLastItemResponse.getCouponItems()) {
                    element.addSubElement(createCouponItemElement(itemCoupon));
                }
            }
        } catch (Throwable ex) {
            element = createResultElement("VoidLastItem", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * AddCustomerBirthdate
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processAddCustomerBirthdate(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;

        try {
            IXMLElement addCustomerBirthdateElement = request.getSubelement("AddCustomerBirthdateRequest");

            lastSuccessfulRequestID = Integer.valueOf(addCustomerBirthdateElement.getSubelement("RequestID").getValue()); // nie ma uwarunkowania

            String customerBirthdate = addCustomerBirthdateElement.getSubelementValueNoThrow("CustomerBirthdate");

            IDateTime dateTime;
            // The first eight characters are read as a two-digit day, a two-digit month and a
            // four-digit year, in that order. Any text shorter than eight characters, or not
            // parsable as those numbers, falls back to the current date instead of failing the
            // request.
            if (customerBirthdate.length() >= 8) {
                try {
                    int day = Integer.valueOf(customerBirthdate.substring(0, 2));
                    int month = Integer.valueOf(customerBirthdate.substring(2, 4));
                    int year = Integer.valueOf(customerBirthdate.substring(4, 8));
                    dateTime = TDateTimeFactory.createDateTime(year, month, day);
                } catch (Exception ignored) {
                    dateTime = TDateTimeFactory.createDateTime();
                }
            } else {
                dateTime = TDateTimeFactory.createDateTime();
            }

            // The visual-verification marker is looked for anywhere in the same string, so one
            // field carries both the date and the flag. Without the marker, verified is false.
            boolean verified = customerBirthdate.contains("VisuallyVerified");

            posAppl.addCustomerBirthDate(dateTime, verified);

            element = createResultElement("AddCustomerBirthdate", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("AddCustomerBirthdate", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * AddCustomer
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processAddCustomer(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;

        try {
            IXMLElement addCustomerElement = request.getSubelement("AddCustomerRequest");

            lastSuccessfulRequestID = Integer.valueOf(addCustomerElement.getSubelement("RequestID").getValue());

            IXMLElement customerElement = addCustomerElement.getSubelement("CustomerIdentifier");
            // A missing CustomerIdentifier element fails the request, but missing CustomerID or
            // BarCode children inside it do not. Both values are passed on as read.
            String customerId = customerElement.getSubelementValueNoThrow("CustomerID");
            String barcode = customerElement.getSubelementValueNoThrow("BarCode");

            posAppl.addCustomer(new TBasicRequestFields(addCustomerElement), customerId, barcode);

            element = createResultElement("AddCustomer", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("AddCustomer", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * GetTotals
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processGetTotals(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement getTotalsElement = request.getSubelement("GetTotalsRequest");

            lastSuccessfulRequestID = Integer.valueOf(getTotalsElement.getSubelement("RequestID").getValue());

            ITransactionTotals totals = posAppl.getTotals();

            element = createResultElement("GetTotals", lastSuccessfulRequestID);
            // Totals go through the shared createTotalsElement, so GetTotals, QueryStatus and
            // TotalsEvent report amounts in the same format.
            element.addSubElement(createTotalsElement(totals));
        } catch (Throwable ex) {
            element = createResultElement("GetTotals", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }
        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * Print
     *
     * @param request
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void processPrint(IXMLElement request, OutputStream os) throws IOException, SAXException {

        TXMLElement element = null;
        try {
            IXMLElement printElement = request.getSubelement("PrintRequest");
            lastSuccessfulRequestID = Integer.valueOf(printElement.getSubelement("RequestID").getValue());

            // The PML text and paper-cut flag are passed to the application unchanged. An absent
            // PML element is not rejected here.
            String pml = printElement.getSubelementValueNoThrow("PML");
            boolean papercut = Boolean.valueOf(printElement.getSubelementValueNoThrow("PaperCut"));

            posAppl.print(pml, papercut);

            element = createResultElement("Print", lastSuccessfulRequestID);
        } catch (Throwable ex) {
            element = createResultElement("Print", lastSuccessfulRequestID);
            element.addSubElement(createExceptionResult(ex));
        }

        sendXMLPacket(element.getParent(), 1, ESoepsMessageType.RESP, os);
    }

    /**
     * Tworzy pusty dokument do ktorego mozna bedzie dolozyc reszte
     *
     * Zwraca element "wspolny", do ktorego dolacza sie kolejne elementy konkretnych danych
     * @param resultName
     * @param requestId
     * @return
     */
    private TXMLElement createResultElement(String resultName, int requestId) {
        // Builds a schema:<name>Response root with the namespace attribute and a <name>Result
        // child holding RequestID, then returns the child. Callers add their data to it and send
        // getParent(), which is the Response root. For example, ("GetTotals", 7) yields a
        // GetTotalsResponse whose GetTotalsResult starts with RequestID 7.
        TXMLElement rootElement = new TXMLElement("schema:" + resultName + "Response", "");
        rootElement.addAttribute("xmlns:schema", "http://bc.si.retail.ibm.com/POSBCSchema");
        TXMLElement element = new TXMLElement(resultName + "Result", "");
        rootElement.addSubElement(element);
        element.addSubElement(new TXMLElement("RequestID", String.valueOf(requestId)));

        return element;
    }

    /**
     * TransactionTotals
     *
     * Pomoc przy konstruowaniu xmla
     * @param totals
     * @return
     */
    private TXMLElement createTotalsElement(ITransactionTotals totals) {

        // Money fields are formatted with two decimals; for example, 12.5 shows as 12.50.
        // TotalItems, TotalCoupons, TotalSavings and TenderApplied use String.valueOf, so their
        // text follows whatever types those getters return.
        TXMLElement totalsElement = new TXMLElement("TransactionTotals", "");
        totalsElement.addSubElement("Total", totals.getTotal().toStringFormatted("0.00"));
        totalsElement.addSubElement("SubTotal", totals.getSubTotal().toStringFormatted("0.00"));
        totalsElement.addSubElement("Tax", totals.getTax().toStringFormatted("0.00"));
        totalsElement.addSubElement("BalanceDue", totals.getBalanceDue().toStringFormatted("0.00"));
        totalsElement.addSubElement("ChangeDue", totals.getChangeDue().toStringFormatted("0.00"));
        totalsElement.addSubElement("FoodstampTotal", totals.getFoodstampTotal().toStringFormatted("0.00"));
        totalsElement.addSubElement("FoodstampBalanceDue", totals.getFoodstampBalanceDue().toStringFormatted("0.00"));
        totalsElement.addSubElement("CouponTotal", totals.getCouponTotal().toStringFormatted("0.00"));
        totalsElement.addSubElement("TotalItems", String.valueOf(totals.getTotalItems()));
        totalsElement.addSubElement("TotalCoupons", String.valueOf(totals.getTotalCoupons()));
        totalsElement.addSubElement("TotalSavings", String.valueOf(totals.getTotalSavings()));
        totalsElement.addSubElement("TenderApplied", String.valueOf(totals.getTenderApplied()));
        return totalsElement;
    }

    /**
     * TenderInfo
     *
     * Metoda pomocnicza przy konstruowaniu xmla
     * @param tenderInfo
     * @return
     */
    private TXMLElement createTenderElement(IItemTender tenderInfo) {

        // The element is named after the tender type plus Info, such as CashInfo, mirroring the
        // Identifier element that processAddTender probes for.
        TXMLElement tenderElement = new TXMLElement(tenderInfo.getType().toString() + "Info", "");
        tenderElement.addSubElement("Description", tenderInfo.getDescription());
        tenderElement.addSubElement("VoidFlag", Boolean.toString(tenderInfo.getVoidFlag()));
        tenderElement.addSubElement("Amount", tenderInfo.getAmount().toStringFormatted("0.00"));
        tenderElement.addSubElement("LineItemType", tenderInfo.getLineItemType());
        tenderElement.addSubElement("BalanceDueSatisfied", Boolean.toString(tenderInfo.getBalanceDueSatisfied()));

        // Cash and Misc report their change and Credit and Debit their cash-back amount.
        // EBTFoodStamp, GiftCard and EBTCash report a fixed change of 0.00, and any other type
        // gets no extra field.
        switch (tenderInfo.getType()) {
            case Cash:
            case Misc:
                tenderElement.addSubElement("Change", tenderInfo.getChange().toStringFormatted("0.00"));
                break;
            case Credit:
            case Debit:
                tenderElement.addSubElement("CashBackAmount", tenderInfo.getCashBackAmount().toStringFormatted("0.00"));
                break;
            case EBTFoodStamp:
            case GiftCard:
            case EBTCash:
                tenderElement.addSubElement("Change", "0.00");
                break;
        }

        return tenderElement;
    }

    /**
     * LineItem
     *
     * Metoda pomocnicza przy konstruowaniu Xml'a
     * @param line
     * @return
     */
    private TXMLElement createLineItemElement(IItemLine line) {

        // Only description, void flag, identifier, extended price, quantity, weight and restricted
        // age come from the line; every other field is a fixed value. Both RegularUnitPrice and
        // ExtendedPrice are filled from getExtendedPrice. Quantity is written as a whole number
        // and weight with three decimals, so 1.5 shows as 1.500.
        TXMLElement res = new TXMLElement("LineItem", "");
        res.addSubElement("Description", line.getDescription());
        res.addSubElement("ReturnFlag", "false");
        res.addSubElement("DepositFlag", "false");
        res.addSubElement("VoidFlag", Boolean.toString(line.getVoidFlag()));
        res.addSubElement("ItemIdentifier", line.getItemIdentifier());
        res.addSubElement("ItemEntryMethod", "ScannedItemCode");
        res.addSubElement("RegularUnitPrice", line.getExtendedPrice().toStringFormatted("0.00"));
        res.addSubElement("Quantity", line.getQuantity().toStringFormatted("0"));
        res.addSubElement("ExtendedPrice", line.getExtendedPrice().toStringFormatted("0.00"));
        res.addSubElement("Weight", line.getWeight().toStringFormatted("0.000"));
        res.addSubElement("DealPrice", "0.00");
        res.addSubElement("DealQuantity", "0");
        res.addSubElement("DepartmentNumber", "1");
        res.addSubElement("MixAndMatchPricingGroup", "0");
        res.addSubElement("PriceDerivationMethod", "unit");
        res.addSubElement("TimeRestrictedFlag", "false");
        res.addSubElement("RestrictedAge", Integer.toString(line.getRestrictedAge()));
        res.addSubElement("FoodStampEligibleFlag", "false");
        res.addSubElement("WICEligibleFlag", "false");
        res.addSubElement("ItemRepeatAllowedFlag", "true");
        res.addSubElement("TaxableFlag", "false");

        return res;
    }

    /**
     * CouponItem
     *
     * Metoda pomocnicza przy konstruowaniu xmla
     * @param coupon
     * @return
     */
    private TXMLElement createCouponItemElement(IItemCoupon coupon) {

        // Quantity is written as a whole number and Value with two decimals, so 1.5 shows as 1.50.
        TXMLElement res = new TXMLElement("CouponItem", "");
        res.addSubElement("Description", coupon.getDescription());
        res.addSubElement("VoidFlag", Boolean.toString(coupon.getVoidFlag()));
        res.addSubElement("ItemIdentifier", coupon.getItemIdentifier());
        res.addSubElement("Quantity", coupon.getQuantity().toStringFormatted("0"));
        res.addSubElement("Value", coupon.getValue().toStringFormatted("0.00"));

        return res;
    }

    /**
     * ExceptionResult
     *
     * Metoda pomocnicza przy konstruowaniu xmla
     * @param t
     * @return
     */
    private TXMLElement createExceptionResult(Throwable t) {

        // Message is empty when the throwable has no message. Otherwise it is toString(), which
        // puts the class name before the message, for example java.lang.NumberFormatException: For
        // input string: "abc".
        String message;
        if (t.getMessage() == null) {
            message = "";
        } else {
            message = t.toString();
        }

        TXMLElement exceptionResult = new TXMLElement("ExceptionResult", "");
        exceptionResult.addSubElement("Message", message);

        // EPOSApplicationException supplies its own error code and is logged only for
        // INTERNAL_POSBC_ERROR. Its other codes reach the lane with no log entry.
        if (t instanceof EPOSApplicationException) {
            EPOSApplicationException except = (EPOSApplicationException) t;
            exceptionResult.addSubElement("ErrorCode", except.getTypeAsString());
            switch (except.getType()) {
                case INTERNAL_POSBC_ERROR:
                    log.logEvent(Level.SEVERE, except.getMessage());
                    break;
            }
        } else if (t instanceof IOException) {
            exceptionResult.addSubElement("ErrorCode", EExcType.IO_EXCEPTION.toString());
            log.logEvent(Level.SEVERE, message);
        } else if (t instanceof NumberFormatException || t instanceof NoSuchFieldException) {
            exceptionResult.addSubElement("ErrorCode", EExcType.INVALID_XML.toString());
            log.logEvent(Level.SEVERE, message);
        } else if (t instanceof OutOfMemoryError) {
            // Running out of memory is answered like an unrecognized error, but the maximum, total
            // and free heap and the active thread count are logged first.
            exceptionResult.addSubElement("ErrorCode", EExcType.UNRECOGNIZED_ERROR_CODE.toString());
            log.logEvent(Level.INFO, "Memory report, max: " + Runtime.getRuntime().maxMemory() + ", total: " + Runtime.getRuntime().totalMemory() + ", free: " + Runtime.getRuntime().freeMemory());
            log.logEvent(Level.INFO, "Number of threads: " + Thread.activeCount());
            log.logEvent(Level.SEVERE, message, t);
        } else {
            exceptionResult.addSubElement("ErrorCode", EExcType.UNRECOGNIZED_ERROR_CODE.toString());
            log.logEvent(Level.SEVERE, message, t);
        }

        return exceptionResult;
    }

    /**
     * Odbiera xml z lanu
     *
     * @param is
     * @return
     * @throws IOException
     */
    private IXMLElement receiveXMLPacket(InputStream is) throws IOException {

        // Reads one frame: a four-byte big-endian length, then that many bytes holding a text
        // header that ends at its second tilde, followed by the XML document. The header and the
        // parsed XML are logged, and the parsed root element is returned. Null means an oversized
        // or unparsable frame.
        TXMLHandler xmlHandler = new TXMLHandler();

        // naglowek. bedzie
        // <80 57 08 00> msB .. lsB
        byte[] lenTab = new byte[4];
        DataInputStream dis = new DataInputStream(is);
        // readFully blocks until all four bytes arrive, or throws at end of stream or when the
        // socket read timeout expires. The polling callers check available() >= 4 first, so this
        // read normally completes at once.
        dis.readFully(lenTab);
        int len = bytesToInt(lenTab);

        // troche bezpieczenstwa. zbyt duzy pakiet nie zostanie przyjety
        byte[] packet = new byte[len > 999999 ? 0 : len];

        dis.readFully(packet);
        // readFully either fills the buffer or throws, so the lengths differ only in the oversized
        // case above.
        if (packet.length != len) {
            log.logEvent(Level.SEVERE, "Przyszło zbyt mało danych w pakiecie");
            return null;
        }

        try {
            // konstruuj dokument
            XMLReader reader = XMLReaderFactory.createXMLReader();
            reader.setContentHandler(xmlHandler);
            reader.setErrorHandler(xmlHandler);
            // bez zewnetrznych encji
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // start runs one ahead of i and is not advanced on the break, so it ends as the index
            // just past the second tilde (0x7E). For the bytes ab~cd~<x/>, the second tilde is at
            // index 5 and the XML starts at index 6. Each byte is appended as a char, so the
            // header is taken as single-byte text.
            int start = 1;
            String header = "";
            {
                StringBuilder builder = new StringBuilder();
                // dwa tyldy w pakiecie beda uznane za koniec naglowka
                int count = 0;
                for (int i = 0; i < packet.length; i++, start++) {
                    builder.append((char) packet[i]);

                    if (packet[i] == 0x7E) {
                        count++;
                    }

                    if (count == 2) {
                        header = builder.toString();
                        break;
                    }
                }
            }
            // The XML slice runs from start to the end of the frame. The header must contain two
            // tildes for start to point inside the frame.
            byte[] xmlTab = TTools.subTable(packet, start, packet.length - start);

            reader.parse(new InputSource(new ByteArrayInputStream(xmlTab)));

            // log
            {
                // log xml
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The logged XML is the handler's serialization of the parsed tree, written as
                // UTF-8, rather than the raw received bytes.
                xmlHandler.writeXMLDocument(xmlHandler.getRootElement(), baos, "UTF-8");
                log.logEvent(Level.INFO, header + "\n" + baos.toString("UTF-8"));
            }

        } catch (SAXException ex) {

            // A malformed document is logged and turned into null, which callers skip.
            // IOExceptions from reading are not caught here and propagate.
            log.logEvent(Level.SEVERE, "Exception: " + ex.getMessage(), ex);
            return null;
        }

        return xmlHandler.getRootElement();
    }

    /**
     * Wysyla pakiet z xmlem. dolaczaja sie naglowki
     *
     * @param xmlElement
     * @param commNumber
     * @param messageType
     * @param os
     * @throws IOException
     * @throws SAXException
     */
    private void sendXMLPacket(IXMLElement xmlElement, int commNumber, ESoepsMessageType messageType, OutputStream os) throws IOException, SAXException {

        // dlugosc (4 bajty), potem soeps~Session-Id=nr|Message-Type=typ|~ i xml
        String soeps = String.format("soeps~Session-Id=%d|Message-Type=%s|~", commNumber, messageType.toString());
        // A frame is the four-byte big-endian length, then the soeps header, then the UTF-8 XML,
        // all written in one call. Every call in this class passes 1 as commNumber, so Session-Id
        // is always 1.
        TXMLHandler xmlHandler = new TXMLHandler();
        ByteArrayOutputStream xmlTab = new ByteArrayOutputStream();
        xmlHandler.writeXMLDocument(xmlElement, xmlTab, "UTF-8");

        // The length counts the header characters and the XML bytes but not the four length bytes.
        // For example, the 37-character REQ header with a 200-byte document gives 237.
        int messageLength = soeps.length() + xmlTab.size();
        byte[] length = intToBytes(messageLength);

        os.write(TTools.splitTables(length, soeps.getBytes(), xmlTab.toByteArray()));




        // ustaw xmla
        if (messageType == ESoepsMessageType.RESP) {
            // Only responses are remembered, so QueryStatus's LastResponse never shows an event or
            // a callback request.
            this.lastResponse = xmlTab.toString("UTF-8");
        }

        // log xml
        {

            // The log entry pairs the header with the XML sent, so each outgoing frame appears in
            // the journal.
            log.logEvent(Level.INFO, soeps + "\n" + xmlTab.toString("UTF-8"));
        }
    }

    /**
     * Konwertuje kilka bajtow do inta (bez obslugi znaku)
     *
     * Pierwszy bajt ma najwieksza kolejnosc
     *
     * @param b
     * @return
     */
    private int bytesToInt(byte[] b) {

        // Combines the first four bytes most significant first, masking each with 0xFF so negative
        // bytes count as 0 to 255. For example, 00 00 01 2C gives 1 × 256 + 44 = 300. A first byte
        // of 0x80 or above yields a negative int.
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i] & 0xFF) << shift;
        }
        return value;
    }

    /**
     * Konwertuje inta do czterech bajtow (bez znaku)
     *
     * Pierwszy bajt ma najwieksza kolejnosc
     *
     * @param i
     * @return
     */
    private byte[] intToBytes(int i) {

        // Writes the int most significant byte first, the inverse of bytesToInt; for example, 300
        // gives 00 00 01 2C. For k = 3 the arithmetic shift carries sign bits, but the byte cast
        // keeps only the low eight bits, so the top byte still comes out right.
        byte[] res = new byte[4];
        for (int k = res.length - 1; k >= 0; k--) {

            int mask = k == 0 ? 0x000000FF : k == 1 ? 0x0000FF00 : k == 2 ? 0x00FF0000 : 0xFF000000;
            byte value = (byte) ((i & mask) >> 8 * k);
            res[res.length - 1 - k] = value;
        }

        return res;
    }

    /**
     * Metoda pomocnicza usypiajaca aplikacje na zadana liczbe milisekund
     *
     * @param ms
     */
    private void sleepMs(long ms) {
        // An interrupt just ends the sleep early. The polling loops that call this carry on
        // regardless.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Synchronized so a change made on another thread is seen by the accept loop, which reads the
     * flag once per one-second accept timeout.
     */
    private synchronized void setServerActive(boolean serverActive) {
        this.serverActive = serverActive;
    }

    private synchronized boolean isServerActive() {
        return serverActive;
    }

    /**
     * Request fields
     */
    private class TBasicRequestFields implements IBasicRequestFields {

        /**
         * Holds the request's own child element, such as AddItemRequest, not the envelope, and
         * each getter reads from it when called.
         */
        private final IXMLElement requestElement;

        public TBasicRequestFields(IXMLElement requestElement) {

            this.requestElement = requestElement;
        }

        /**
         * Czy wlaczono wywolanie zwrotne. domyslnie ustawiamy to na false
         *
         * @return
         */
        @Override
        public boolean getEnableCallback() {
            // Any text other than a case-insensitive true, including an absent tag, gives false.
            return Boolean.valueOf(requestElement.getSubelementValueNoThrow("EnableCallback"));
        }

        /**
         * Numer operatora, moze byc pusty
         *
         * @return
         */
        @Override
        public String getOperatorId() {
            String res = "";
            try {
                return requestElement.getSubelementValueNoThrow("OperatorID");
            } catch (NumberFormatException ex) {
            }
            return res;
        }

        /**
         * Pole requestID
         *
         * Uwaga! Nie jest sprawdzany warunek obecnosci tego tagu w xml.
         * Przy braku lub blednej wartosci zwracany jest ostatni numer polecenia
         * @return
         */
        @Override
        public int getRequestID() {
            try {
                // A missing or non-numeric RequestID falls back to lastSuccessfulRequestID as it
                // stands when this getter runs, not when the object was created.
                return Integer.valueOf(requestElement.getSubelementValueNoThrow("RequestID"));
            } catch (NumberFormatException ex) {
            }

            // id ostatniej operacji vide dokumentacja
            return lastSuccessfulRequestID;
        }
    }

    private class TPosbcSocketThread implements Runnable {

        /**
         * The connection this thread serves. It becomes the engine-wide currentActiveSocket as
         * soon as run starts.
         */
        private final Socket client;

        TPosbcSocketThread(Socket client) {
            this.client = client;
        }

        @Override
        public void run() {
            // Sets up the socket and replaces the previous lane connection, then loops: first
            // queued requests, then a new frame once at least four bytes are waiting, then a 50 ms
            // pause. The loop ends when this socket has been closed on this side or an I/O error
            // occurs.
            try {

                // ustaw timeout
                client.setSoTimeout(500);
                // keep alive
                client.setKeepAlive(true);

                // wygaszenie starego socketa
                if (currentActiveSocket != null) {
                    // The 500 ms read timeout set above also bounds the reads in isCancelledAction
                    // and cancelAction. Closing the previous socket makes its thread stop at its
                    // next isClosed check or read, so only one lane is served at a time.
                    currentActiveSocket.close();
                }

                // wiazanie do posbca
                currentActiveSocket = client;

                // substring(1) drops the first character of the address text, which is the slash
                // when no host name is known.
                log.logEvent(Level.INFO, "Lane connection accepted with " + client.getRemoteSocketAddress().toString().substring(1));

                while (true) {
                    // najpierw kolejka wiadomosci
                    if (xmlQueue.size() != 0) {
                        // jest cos w kolejce
                        IXMLElement xml = xmlQueue.poll();
                        // Queued requests were set aside by isCancelledAction while the
                        // application polled for cancellation. They are handled before any new
                        // frame, so their order is kept, and continue skips the pause until the
                        // queue is empty.
                        if (xml != null) {
                            consumeXMLRequest(xml, client.getInputStream(), client.getOutputStream());
                        }
                        continue;
                    }

                    // jest ramka?
                    if (client.getInputStream().available() >= 4) {
                        // A frame that fails to parse yields null and is skipped with no reply to
                        // the lane.
                        IXMLElement request = receiveXMLPacket(client.getInputStream());
                        if (request != null) {
                            consumeXMLRequest(request, client.getInputStream(), client.getOutputStream());
                        }
                    }

                    // daj szanse innym sie wykonac
                    sleepMs(50);

                    // isClosed turns true once this socket has been closed on this side, for
                    // example by a newer connection or by start during shutdown.
                    if (client.isClosed()) {
                        log.logEvent(Level.INFO, "Lane connection closed with " + client.getRemoteSocketAddress().toString().substring(1));
                        return;
                    }
                }
            } catch (SocketException ex01) {
                // SocketException is a subclass of IOException, so it is caught first to get its
                // own message. Either error ends this thread after logging.
                log.logEvent(Level.SEVERE, "Błąd komunikacyjny TCP niskiego poziomu (SocketException)", ex01);
            } catch (IOException ex02) {
                log.logEvent(Level.SEVERE, "Błąd wejścia/wyjścia niskiego poziomu (IOException)", ex02);
            }
        }
    }

}
