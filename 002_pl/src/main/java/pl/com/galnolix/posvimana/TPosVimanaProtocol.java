/*
 * Turns each parsed incoming request into a call on the POS application, or into a direct reply
 * through the engine for types the application is not asked to handle. handelMessage chooses the
 * thread at once: most types go to a single worker, so their process methods run one after another
 * in arrival order. Step replies and heartbeats each get a fresh thread and can run while a queued
 * message is still being handled. Each process method reads its named fields from the request as
 * strings and passes them on unchanged. A missing field therefore arrives as an empty string, not
 * null.
 */
package pl.com.galnolix.posvimana;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

public class TPosVimanaProtocol {
    private final IEventJournal log;

    /**
     * Receives every request type that is not answered directly here. Its arguments are the raw
     * field strings; no parsing or checking happens in this class.
     */
    private final IPOSVimanaApplication posApplication;
    /**
     * Used here only to answer directly: sendNotSupported for the types the application is not
     * given, and sendHeatbeat for kiosk heartbeats.
     */
    private final TPosVimanaEngine engine;

    /**
     * Core size 0, at most one thread, and an unbounded queue give serial execution. The first
     * task is queued and one worker is started because none exist. Later tasks wait in the queue
     * behind it. With a zero keep-alive the worker ends once the queue is empty, and a new one is
     * started for the next task.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Package-private, and only stores the three references. No thread exists until the first
     * queued message arrives.
     */
    TPosVimanaProtocol(IEventJournal log, IPOSVimanaApplication posApplication, TPosVimanaEngine engine) {
        this.log = log;
        this.posApplication = posApplication;
        this.engine = engine;
    }

    /**
     * Returns at once; messages are processed one at a time on a worker thread, in the order they
     * were received. Replies to a step in progress and heartbeats run at once on their own thread.
     */
    public void handelMessage(final TPosVimanaRequest message) {
        // Built on the calling thread but run later, on either the queue worker or a new thread.
        // The request object is shared with that thread and should not be changed after this call.
        Runnable task = new Runnable() {
            public void run() {
                // On the queue worker the name stays set after the task ends, until the next
                // queued task renames it.
                Thread.currentThread().setName("TPosVimanaProtocol - handelMessage: " + message.getType().toString());
                switch (message.getType()) {
                case BeginTransaction:
                    processBeginTransaction(message);

                    break;
                case CancelStep:
                    processCancelStep(message);

                    break;
                case InputResponse:
                    processInputResponse(message);

                    break;
                case RecallTransaction:
                    processRecallTransaction(message);

                    break;
                case RequestTotals:
                    processRequestTotals(message);

                    break;
                case SignOff:
                    processSignOff(message);

                    break;
                case SignOn:
                    processSignOn(message);

                    break;
                case Tender:
                    processTender(message);

                    break;
                case TotalDiscount:
                    processTotalDiscount(message);

                    break;
                case TotalTransaction:
                    processTotalTransaction(message);

                    break;
                case TransactionCode:
                    processTransactionCode(message);

                    break;
                case VoidTransaction:
                    processVoidTransaction(message);

                    break;
                case KioskHeartbeat:
                    processKioskHeartbeat(message);

                    break;
                case Float:
                    processFloat(message);

                    break;
                case CashDeclaration:
                    processCashDeclaration(message);

                    break;
                case AgeCheckResponse:
                    processAgeCheckResponse(message);

                    break;
                case FunctionCheck:
                    processFunctionCheck(message);

                    break;
                case CardStatus:
                    processCardStatus(message);

                    break;
                case VatNumber:
                    processVatNumber(message);

                    break;
                case CustomerDetails:
                    processCustomerDetails(message);

                    break;
                case PrintReport:
                    processPrintReport(message);

                    break;
                case PrintLastFiscalReceipt:
                    processPrintLastFiscalReceipt(message);

                    break;
                case JEReport:
                    processJEReport(message);

                    break;
                case EnterTendering:
                    processEnterTendering(message);

                    break;
                case ConfirmItemResponse:
                    processConfirmItemResponse(message);

                    break;
                case PriceEnquiry:
                    processPriceEnquiry(message);

                    break;
                case VoidItem:
                    processVoidItem(message);

                    break;
                case ItemDiscount:
                    processItemDiscount(message);

                    break;
                case ItemPurchase:
                    processItemPurchase(message);

                    break;
                case PriceOverride:
                    processPriceOverride(message);

                    break;
                case LoyaltyCard:
                    processLoyaltyCard(message);

                    break;
                case ScannerState:
                    processScannerState(message);

                    break;
                // Only MessageIncoming.Unknown can reach here, since every other constant has a
                // case. The event is logged and no reply is sent to the peer.
                default:
                    log.logEvent(Level.SEVERE, "Nierozpoznana wiadomość.");

                    break;
                }

            }
        };

        // Evaluated on the caller's thread before the task runs. For example, a CancelStep that
        // arrives while a queued SignOn is still being handled starts at once on a new thread
        // instead of waiting behind it.
        switch (message.getType()) {
        case CancelStep:
        case InputResponse:
        case AgeCheckResponse:
        case ConfirmItemResponse:
        case KioskHeartbeat:
            // Replies to a step in progress and heartbeats are not queued behind that step.
            new Thread(task, "TPosVimanaProtocol - handelMessage: " + message.getType().toString()).start();
            break;
        default:
            // Queued messages run in the order execute is called, so callers must submit them in
            // the order they were received.
            executor.execute(task);
            break;
        }
    }

    private void processBeginTransaction(TPosVimanaRequest request) {
        posApplication.processBeginTransaction();
    }

    private void processCancelStep(TPosVimanaRequest request) {
        posApplication.processCancelStep();
    }

    private void processInputResponse(TPosVimanaRequest request) {
        // An absent Terminator element becomes an empty string.
        String terminator = request.getField("Terminator");

        posApplication.processInputResponse(terminator);
    }

    /**
     * Answered through the engine; the application never sees this type. The same applies to every
     * method that calls sendNotSupported.
     */
    private void processRecallTransaction(TPosVimanaRequest request) {
        engine.sendNotSupported();
    }

    private void processRequestTotals(TPosVimanaRequest request) {
        posApplication.processRequestTotals();
    }

    private void processSignOff(TPosVimanaRequest request) {
        posApplication.processSignOff();
    }

    private void processSignOn(TPosVimanaRequest request) {
        // Both values are read from children of the User element, not from top-level fields. A
        // missing User element gives two empty strings.
        String userId = request.getField("User", "UserId");
        String password = request.getField("User", "Password");

        posApplication.processSignOn(userId, password);
    }

    private void processTender(TPosVimanaRequest request) {
        String style = request.getField("Style");
        String tenderType = request.getField("TenderType");
        // Style, type and value stay strings here, so a malformed amount is left to the
        // application to reject.
        String tenderValue = request.getField("TenderValue");

        posApplication.processTender(style, tenderType, tenderValue);
    }

    private void processTotalDiscount(TPosVimanaRequest request) {
        // DiscNumber and DiscValue are separate top-level fields. Either one may be empty if
        // absent.
        String discNumber = request.getField("DiscNumber");
        String discValue = request.getField("DiscValue");

        posApplication.processTotalDiscount(discNumber, discValue);
    }

    private void processTotalTransaction(TPosVimanaRequest request) {
        engine.sendNotSupported();
    }

    private void processTransactionCode(TPosVimanaRequest request) {
        String codeNumber = request.getField("CodeNumber");

        posApplication.processTransactionCode(codeNumber);
    }

    private void processVoidTransaction(TPosVimanaRequest request) {
        posApplication.processVoidTransaction();
    }

    /**
     * Runs on its own thread (see the dispatch switch), so a heartbeat reply is not delayed by a
     * long queued step.
     */
    private void processKioskHeartbeat(TPosVimanaRequest request) {

        engine.sendHeatbeat();
    }

    private void processFloat(TPosVimanaRequest request) {
        engine.sendNotSupported();
    }

    private void processCashDeclaration(TPosVimanaRequest request) {
        engine.sendNotSupported();
    }

    private void processAgeCheckResponse(TPosVimanaRequest request) {
        // Passed as the raw text; no conversion to a boolean happens here.
        String accepted = request.getField("Accepted");

        posApplication.processAgeCheckResponse(accepted);
    }

    private void processFunctionCheck(TPosVimanaRequest request) {
        // Credentials come from the AuthUser element, while FuncToCheck is top-level. They are
        // read with different getField overloads.
        String authUserId = request.getField("AuthUser", "UserId");
        String authPassword = request.getField("AuthUser", "Password");
        String funcToCheck = request.getField("FuncToCheck");

        posApplication.processFunctionCheck(authUserId, authPassword, funcToCheck);
    }

    private void processCardStatus(TPosVimanaRequest request) {
        engine.sendNotSupported();
    }

    private void processVatNumber(TPosVimanaRequest request) {
        String vatNumber = request.getField("VatNumber");

        posApplication.processVatNumber(vatNumber);
    }

    private void processCustomerDetails(TPosVimanaRequest request) {
        engine.sendNotSupported();
    }

    private void processPrintReport(TPosVimanaRequest request) {
        engine.sendNotSupported();
    }

    private void processPrintLastFiscalReceipt(TPosVimanaRequest request) {
        posApplication.processPrintLastFiscalReceipt();
    }

    private void processJEReport(TPosVimanaRequest request) {
        engine.sendNotSupported();
    }

    private void processEnterTendering(TPosVimanaRequest request) {
        posApplication.processEnterTendering();
    }

    private void processConfirmItemResponse(TPosVimanaRequest request) {
        // Like the other step replies, this runs on its own thread concurrently with the queued
        // step it answers.
        String response = request.getField("Response");

        posApplication.processConfirmItemResponse(response);
    }

    private void processPriceEnquiry(TPosVimanaRequest request) {
        // EnterMode is passed along with the code so the application can tell how the item was
        // entered.
        String itemCode = request.getField("ItemCode");
        String enterMode = request.getField("EnterMode");

        posApplication.processPriceEnquiry(itemCode, enterMode);
    }

    private void processVoidItem(TPosVimanaRequest request) {
        String itemCode = request.getField("ItemCode");

        posApplication.processVoidItem(itemCode);
    }

    private void processItemDiscount(TPosVimanaRequest request) {
        String itemCode = request.getField("ItemCode");
        String discNumber = request.getField("DiscNumber");
        String discValue = request.getField("DiscValue");

        posApplication.processItemDiscount(itemCode, discNumber, discValue);
    }

    private void processItemPurchase(TPosVimanaRequest request) {
        String itemCode = request.getField("ItemCode");

        posApplication.processItemPurchase(itemCode);
    }

    private void processPriceOverride(TPosVimanaRequest request) {
        // NewPrice stays a string; no parsing or range check happens here.
        String itemCode = request.getField("ItemCode");
        String newPrice = request.getField("NewPrice");

        posApplication.processPriceOverride(itemCode, newPrice);
    }

    private void processLoyaltyCard(TPosVimanaRequest request) {
        // Scanner and Details are both read as top-level fields.
        String scanner = request.getField("Scanner");
        String details = request.getField("Details");

        posApplication.processLoyaltyCard(scanner, details);
    }

    private void processScannerState(TPosVimanaRequest request) {
        // Enabled is forwarded as received text.
        String enabled = request.getField("Enabled");

        posApplication.processScannerState(enabled);
    }

}
