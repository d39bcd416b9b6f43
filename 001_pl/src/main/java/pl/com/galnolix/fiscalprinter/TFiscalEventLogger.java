/*
 * Wraps another IFiscalPrinter and forwards each call to it. Around each forwarded call it writes
 * "-> name" before and "<- name" after to an event journal at FINER. On failure it writes the
 * exception at SEVERE followed by "<-! name". A failure that is not of the method's declared
 * exception type is logged and then rethrown as that type, carrying only the message. When
 * locDisconnectEveryCmd is set, most commands close the device connection in a finally block. When
 * cashier logins are economized, operatorLogOn only records the operator, and checkLoginChange
 * logs that operator on at the device just before the commands that call it, and only when the
 * name differs from the one last logged on.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.function.Function;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Implements the whole IFiscalPrinter interface, so it can stand wherever the wrapped printer is
 * used. The capability getters are passed straight through with no journal entries, exception
 * mapping or connection closing.
 */
public class TFiscalEventLogger implements IFiscalPrinter {

    /**
     * The wrapped driver that receives every forwarded call; closePort also closes its connection
     * directly through this reference.
     */
    private final IFiscalPrinter printer;
    /**
     * Derived from the constructor's journal by EventJournalFactory with the "FEL" type. Each log
     * helper checks it for null, and logException then falls back to printing the stack trace to
     * standard error.
     */
    private final IEventJournal eventJournal;
    /**
     * When true, commands with a finally block close the connection after they finish, on success
     * and on failure alike; beginFiscalReceipt and the receipt-line commands have no such block
     * and leave it open.
     */
    private final boolean locDisconnectEveryCmd;
    /**
     * Read once from the printer config. When true, operatorLogOn and operatorLogOff are not
     * forwarded to the device, and logons are sent by checkLoginChange instead.
     */
    private final boolean locEconomizeCashierLogins;
    /**
     * The operator last passed to operatorLogOn, kept even when that call is not forwarded. It is
     * null until the first operatorLogOn, and checkLoginChange does nothing while it is null;
     * operatorLogOff does not reset it.
     */
    private IFPOperator loggedOperator = null;
    /**
     * Stored with loggedOperator and replayed to the device when checkLoginChange logs that
     * operator on, so the logon uses the number from operatorLogOn, not one from the current
     * command.
     */
    private String loggedEcrNumber = "";
    /**
     * This is the operator last logged on at the device by checkLoginChange. It is null until
     * that first succeeds.
     */
    private IFPOperator fiscalLoggedOperator = null;

    /**
     * Package-private, so only code in this package can build the wrapper. prtconfig must not be
     * null because its economize flag is read here. The journal argument is not stored directly;
     * it serves as the base for the type-dependent journal assigned last.
     */
    TFiscalEventLogger(IFiscalPrinter printer, IEventJournal eventJournalBuilder, boolean disconnectEveryCmdLogics, IFiscalPrintersConfig prtconfig) throws EFiscalPrinterException {
        super();
        this.printer = printer;
        this.locDisconnectEveryCmd = disconnectEveryCmdLogics;
        this.locEconomizeCashierLogins = prtconfig.isEconomizeCashierLogins();
        eventJournal = EventJournalFactory.createTypeDependentEventJournal("FEL", eventJournalBuilder);
    }

    /**
     * Writes the entry marker, for example "-> cashIn()", at FINER; the matching logEnd or
     * logException line closes the pair in the journal.
     */
    private void logStart(String methodName) {
        if (eventJournal != null) {
            eventJournal.logEvent(Level.FINER, "-> " + methodName);
        }
    }

    /**
     * Reached only after the delegate returned normally, so a "->" line with no "<-" or "<-!"
     * after it marks a call that threw past the catch blocks, as isInTransaction and printCoupon
     * can.
     */
    private void logEnd(String methodName) {
        if (eventJournal != null) {
            eventJournal.logEvent(Level.FINER, "<- " + methodName);
        }
    }

    /**
     * Writes the exception with its trace at SEVERE, then the "<-!" exit marker, so a failed call
     * reads as "-> x", the error, "<-! x". Callers invoke it before any wrapping rethrow, so the
     * original trace reaches the journal even though the new exception only copies the message.
     */
    private void logException(Throwable ex, String methodName) {
        if (eventJournal != null) {

            eventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
            eventJournal.logEvent(Level.FINER, "<-! " + methodName);
        } else {
            ex.printStackTrace();
        }
    }

    /**
     * Calls the delegate directly instead of this class's closeConnection, so the automatic close
     * after each command adds no "closeConnection()" entries to the journal.
     */
    private void closePort() {
        printer.closeConnection();
    }

    // With economized logins the operator is logged on to the device lazily,
    // only before an operation that needs it and only when the operator changed.
    private void checkLoginChange() throws EFiscalPrinterException {
        // Without economized logins, operatorLogOn has already forwarded the logon to the device,
        // so there is nothing left to send.
        if (!locEconomizeCashierLogins) {
            return;
        }
        // No operator has been recorded yet, so no logon is sent and the command goes ahead
        // without one.
        if (loggedOperator == null) {
            return;
        }

        // Operators are matched by name, not by identity. With "A" on the device and a new object
        // also named "A" recorded, no logon is sent. Once "B" is recorded, the next command logs
        // "B" on, and recording "A" again makes the command after that log "A" on again.
        if (fiscalLoggedOperator != null
                && fiscalLoggedOperator.getName().equals(loggedOperator.getName())) {
            return;
        }

        // The operator is recorded as logged on only after the device call succeeds, so if that
        // logon fails, the failure stops the calling command and the next call tries it again.
        final String methodName = "operatorLogOn() - economized";
        // Logged under its own name, so a logon triggered by a command shows up as a separate "->
        // operatorLogOn() - economized" pair before that command's entries.
        try {
            logStart(methodName);

            printer.operatorLogOn(loggedOperator, loggedEcrNumber);
            fiscalLoggedOperator = loggedOperator;

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            // Every other failure is turned into EFiscalPrinterException, so the overload below
            // only has to translate that single type.
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            // With per-command disconnects on, the connection is closed here, after the logon and
            // before the caller sends its own command.
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * checkLoginChange for a command that declares another exception: a failed logon is thrown as
     * the one asOwn makes of it.
     */
    private <E extends Exception> void checkLoginChange(Function<EFiscalPrinterException, E> asOwn) throws E {
        try {
            checkLoginChange();
        } catch (EFiscalPrinterException e) {
            // For example, printRTAP passes a lambda that builds ECardPaymentPrinterException, so
            // a failed logon reaches its caller as that type, carrying only the message, after
            // checkLoginChange has already logged it.
            throw asOwn.apply(e);
        }
    }

    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String prompt, String ecrNumber, boolean isAirlineTicket, IFPAirlineTicketInfo airlineTicketInfo) throws EFiscalPrinterException {
        // Called before the try, so a failed logon skips the "-> beginFiscalReceipt()" entry and
        // is logged only under the economized logon name.
        checkLoginChange();
        final String methodName = "beginFiscalReceipt()";
        // There is no finally block, so the connection stays open after the receipt is begun even
        // with locDisconnectEveryCmd set. The item, package, subtotal and storno commands have
        // none either, while endFiscalReceipt and cancelReceipt close it.
        try {
            logStart(methodName);

            IFPTransactionId fptransaction = printer.beginFiscalReceipt(operator, prompt, ecrNumber, isAirlineTicket, airlineTicketInfo);

            logEnd(methodName);
            return fptransaction;
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            // Only the message survives in the new exception; the full trace was written to the
            // journal by logException on the line above.
            throw new EFiscalPrinterException(ex.getMessage());
        }
    }

    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        // Like endFiscalReceipt and the receipt-line commands, this skips checkLoginChange, so
        // under economized logins it runs with whichever operator the device last had logged on.
        final String methodName = "cancelReceipt()";
        try {
            logStart(methodName);

            printer.cancelReceipt();

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            // Runs whether the cancel succeeded or threw, so the connection is closed either way
            // when locDisconnectEveryCmd is set.
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void cashIn(IFPOperator operator, String prompt, INumber amount, String description, String ecrNumber) throws EFiscalPrinterException {
        // The operator argument goes to the device unchanged. The logon sent here uses the
        // operator stored by operatorLogOn, which need not be the same one.
        checkLoginChange();
        final String methodName = "cashIn()";
        try {
            logStart(methodName);

            printer.cashIn(operator, prompt, amount, description, ecrNumber);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void cashIn(IFPOperator operator, String prompt, String title, String ecrNumber, IFPCurrencyPayment[] currencyPayments) throws EFiscalPrinterException {
        checkLoginChange();
        // Both cashIn overloads log under the same name, so the journal does not show which of
        // them was called.
        final String methodName = "cashIn()";
        try {
            logStart(methodName);

            printer.cashIn(operator, prompt, title, ecrNumber, currencyPayments);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void cashOut(IFPOperator operator, String prompt, INumber amount, String description, String ecrNumber) throws EFiscalPrinterException {
        // Same logon, logging and closing steps as cashIn; only the delegate call differs.
        checkLoginChange();
        final String methodName = "cashOut()";
        try {
            logStart(methodName);

            printer.cashOut(operator, prompt, amount, description, ecrNumber);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void cashOut(IFPOperator operator, String prompt, String title, String ecrNumber, IFPCurrencyPayment[] currencyPayments) throws EFiscalPrinterException {
        checkLoginChange();
        // Shares its journal name with the other cashOut overload, as with cashIn.
        final String methodName = "cashOut()";
        try {
            logStart(methodName);

            printer.cashOut(operator, prompt, title, ecrNumber, currencyPayments);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void closeConnection() {
        // This is the logged path for closing. Every error is logged and swallowed, so this method
        // never throws to its caller, unlike the commands that rethrow.
        final String methodName = "closeConnection()";
        try {
            logStart(methodName);

            printer.closeConnection();

            logEnd(methodName);
        } catch (Throwable ex) {
            logException(ex, methodName);
        }
    }

    @Override
    public void displayMessage(String message, boolean emergency) throws EFiscalPrinterException {
        // Sent without a login check, so a message can be shown before any operator is logged on.
        final String methodName = "displayMessage()";
        try {
            logStart(methodName);

            printer.displayMessage(message, emergency);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }

    }

    @Override
    public void endFiscalReceipt(IFPTransactionId transactionId, INumber amtChange, IFPDiscount chargeDiscount, IFPPayment[] payments, IFPTransactionExtInfo[] extPaymentInfo) throws EFiscalPrinterException {

        // Unlike beginFiscalReceipt and the item commands, this closes the connection afterwards
        // when locDisconnectEveryCmd is set; there is no checkLoginChange here.
        final String methodName = "endFiscalReceipt()";
        try {
            logStart(methodName);

            printer.endFiscalReceipt(transactionId, amtChange, chargeDiscount, payments, extPaymentInfo);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {

        // A read-only query, but still logged and followed by the configured close like the
        // commands that change device state.
        final String methodName = "getDeviceDateTime()";
        try {
            logStart(methodName);

            IDateTime datetime = printer.getDeviceDateTime();

            logEnd(methodName);
            return datetime;
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public int getMaxLinesCount() {
        // The capability getters are forwarded bare, so any unchecked exception reaches the caller
        // unlogged and unwrapped.
        return printer.getMaxLinesCount();
    }

    @Override
    public IFPStatus getPrinterStatus(int operatorId) throws EFiscalPrinterException {

        // operatorId is passed straight to the device; this query does not consult loggedOperator
        // or run checkLoginChange.
        final String methodName = "getPrinterStatus()";
        try {
            logStart(methodName);

            IFPStatus status = printer.getPrinterStatus(operatorId);

            logEnd(methodName);
            return status;
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {

        return printer.getRecItemRoundupMethod();
    }

    @Override
    public void initialize() throws EFiscalPrinterException {

        // Runs without checkLoginChange, so under economized logins initializing never triggers a
        // logon by itself.
        final String methodName = "initialize()";
        try {
            logStart(methodName);

            printer.initialize();

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public boolean isCashCalculated() {

        return printer.isCashCalculated();
    }

    @Override
    public boolean isDepositAsOnlyItemAllowed() {

        return printer.isDepositAsOnlyItemAllowed();
    }

    @Override
    public boolean isDepositInFirstLineAllowed() {
        return printer.isDepositInFirstLineAllowed();
    }

    @Override
    public boolean isDepositReturnedInFirstLineAllowed() {
        return printer.isDepositReturnedInFirstLineAllowed();
    }

    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {

        final String methodName = "isInTransaction()";
        // There is no catch here. Any exception from the device reaches the caller as thrown and
        // is not logged, leaving only the "->" entry, although the finally close still runs.
        try {
            logStart(methodName);

            boolean intrans = printer.isInTransaction();

            logEnd(methodName);
            return intrans;
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public boolean isPackageFractionalQuantityAllowed() {

        return printer.isPackageFractionalQuantityAllowed();
    }

    @Override
    public boolean isAdditionalDiscountAllowed() {
        return printer.isAdditionalDiscountAllowed();
    }

    @Override
    public boolean isDiscountLinesCountLimited() {
        return printer.isDiscountLinesCountLimited();
    }

    @Override
    public void openDrawer() {

        // Every failure is logged and then swallowed. The method declares no exception and returns
        // normally, so the caller gets no signal that the drawer stayed shut.
        final String methodName = "openDrawer()";
        try {
            logStart(methodName);

            printer.openDrawer();

            logEnd(methodName);
        } catch (Throwable ex) {
            logException(ex, methodName);
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void operatorLogOff(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException {

        final String methodName = "operatorLogOff()";
        try {
            logStart(methodName);

            // Under economized logins the logoff is only logged, not sent. loggedOperator and
            // fiscalLoggedOperator keep their values, so the next checkLoginChange still compares
            // against the operator the device last accepted.
            if (!locEconomizeCashierLogins) {
                printer.operatorLogOff(operator, ecrNumber);
            }

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void operatorLogOn(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException {
        // Recorded before the try and in both modes, so checkLoginChange sees the new operator
        // even if the forwarded logon below fails.
        this.loggedOperator = operator;
        this.loggedEcrNumber = ecrNumber;

        final String methodName = "operatorLogOn()";
        try {
            logStart(methodName);

            // Under economized logins nothing reaches the device here; the first later command
            // that calls checkLoginChange sends the logon. Without economizing, the logon is sent
            // now and fiscalLoggedOperator is not updated.
            if (!locEconomizeCashierLogins) {
                printer.operatorLogOn(operator, ecrNumber);
            }

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void paperFeed(int feed) throws EFiscalPrinterException {

        // The feed value is passed through unchecked; any range limits are left to the delegate.
        final String methodName = "paperFeed()";
        try {
            logStart(methodName);

            printer.paperFeed(feed);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printCustomReport(IFPCustomShiftReportDef customReportDef) throws EFiscalPrinterException {
        // Reports log the operator on first, like the cash and invoice commands, so under
        // economized logins the report runs under the recorded operator.
        checkLoginChange();
        final String methodName = "printCustomReport()";
        try {
            logStart(methodName);

            printer.printCustomReport(customReportDef);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printDailyReport() throws EFiscalPrinterException {
        // A logon failure from checkLoginChange stops the report before anything is sent to the
        // device.
        checkLoginChange();
        final String methodName = "printDailyReport()";
        try {
            logStart(methodName);

            printer.printDailyReport();

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printPeriodicReport(IDateTime from, IDateTime to, FPPeriodicReportType type) throws EFiscalPrinterException {
        // from and to are passed to the device as given; this wrapper does not check their order.
        checkLoginChange();
        final String methodName = "printPeriodicReport()";
        try {
            logStart(methodName);

            printer.printPeriodicReport(from, to, type);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printRecItem(IFPTransactionId transactionId, String description, String prcUnitNetPrice, IFPVatRate vatRate, INumber quantity, INumber unitNetPrice, IFPDiscount discount) throws EFiscalPrinterException {

        // Receipt-line commands neither run checkLoginChange nor close the connection; they rely
        // on the state left by beginFiscalReceipt.
        final String methodName = "printRecItem()";
        try {
            logStart(methodName);

            printer.printRecItem(transactionId, description, prcUnitNetPrice, vatRate, quantity, unitNetPrice, discount);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        }
    }

    @Override
    public void printRecPackage(IFPTransactionId transactionId, String description, INumber quantity, INumber unitNetPrice, IFPDiscount discount) throws EFiscalPrinterException {

        // Follows the same pattern as printRecItem: logged and mapped, with no logon and no close.
        final String methodName = "printRecPackage()";
        try {
            logStart(methodName);

            printer.printRecPackage(transactionId, description, quantity, unitNetPrice, discount);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        }
    }

    @Override
    public void printSubTotal() throws EFiscalPrinterException {

        // The subtotal leaves the connection open for the payment and end steps that follow.
        final String methodName = "printSubTotal()";
        try {
            logStart(methodName);

            printer.printSubTotal();

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        }
    }

    @Override
    public void printTotalCash() throws EFiscalPrinterException {
        // Unlike printSubTotal, this closes the connection afterwards when locDisconnectEveryCmd
        // is set.
        final String methodName = "printTotalCash()";

        try {
            logStart(methodName);

            printer.printTotalCash();

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener l) {

        // No start or end entries are written. The journal records this call only if it fails, and
        // the failure is swallowed, so registering a listener never throws.
        try {
            printer.setFiscalPrinterErrorMessageListener(l);
        } catch (Throwable ex) {
            final String methodName = "setFiscalPrinterErrorMessageListener()";
            logException(ex, methodName);
        }
    }

    @Override
    public void setParams(IFPParams params) throws EFiscalPrinterConfigException {
        // Maps failures to EFiscalPrinterConfigException, the type this method declares, instead
        // of EFiscalPrinterException.
        final String methodName = "setParams()";

        try {
            logStart(methodName);

            printer.setParams(params);

            logEnd(methodName);
        } catch (EFiscalPrinterConfigException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterConfigException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void stornoRecItem(IFPTransactionId transactionId,
            String description,
            String prcUnitNetPrice,
            IFPVatRate vatRate,
            INumber quantity,
            INumber unitNetPrice,
            IFPDiscount discount) throws EFiscalPrinterException {
        // Takes the same arguments as printRecItem and, like it, neither logs on nor closes the
        // connection.
        final String methodName = "stornoRecItem()";
        try {
            logStart(methodName);

            printer.stornoRecItem(transactionId, description, prcUnitNetPrice, vatRate, quantity, unitNetPrice, discount);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        }
    }

    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String description, INumber quantity, INumber unitNetPrice) throws EFiscalPrinterException {
        // Unlike printRecPackage, this takes no discount; the other arguments are forwarded in the
        // same order.
        final String methodName = "stornoRecPackage()";
        try {
            logStart(methodName);

            printer.stornoRecPackage(transactionId, description, quantity, unitNetPrice);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        }
    }

    @Override
    public void freePrinter(boolean totalReceiptPrinting, boolean cancelOpenedSlip, String prompt) throws ECardPaymentPrinterException {
        // Card-payment calls map foreign failures to ECardPaymentPrinterException. This one skips
        // checkLoginChange but closes the connection when configured.
        final String methodName = "freePrinter()";
        try {
            logStart(methodName);

            printer.freePrinter(totalReceiptPrinting, cancelOpenedSlip, prompt);

            logEnd(methodName);
        } catch (ECardPaymentPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new ECardPaymentPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        // The lambda turns a failed economized logon into the card-payment exception this method
        // declares, so callers only need to handle that one type.
        checkLoginChange(ex -> new ECardPaymentPrinterException(ex.getMessage()));
        final String methodName = "printRTAP()";
        try {
            logStart(methodName);

            printer.printRTAP(printableData);

            logEnd(methodName);
        } catch (ECardPaymentPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new ECardPaymentPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        // Same logon translation as printRTAP.
        checkLoginChange(ex -> new ECardPaymentPrinterException(ex.getMessage()));
        final String methodName = "printRTAS()";
        try {
            logStart(methodName);

            printer.printRTAS(printableData);

            logEnd(methodName);
        } catch (ECardPaymentPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new ECardPaymentPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        // Same logon translation as printRTAP.
        checkLoginChange(ex -> new ECardPaymentPrinterException(ex.getMessage()));
        final String methodName = "printRTC()";
        try {
            logStart(methodName);

            printer.printRTC(printableData);

            logEnd(methodName);
        } catch (ECardPaymentPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new ECardPaymentPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        // Same logon translation as printRTAP.
        checkLoginChange(ex -> new ECardPaymentPrinterException(ex.getMessage()));
        final String methodName = "printRTD()";
        try {
            logStart(methodName);

            printer.printRTD(printableData);

            logEnd(methodName);
        } catch (ECardPaymentPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new ECardPaymentPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData printableData) throws ECardPaymentPrinterException {
        // Of the five card-payment printouts, only this one skips checkLoginChange.
        final String methodName = "printRTE()";
        try {
            logStart(methodName);

            printer.printRTE(printableData);

            logEnd(methodName);
        } catch (ECardPaymentPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new ECardPaymentPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printBill(IBillPrintableData printableData, boolean autoTopUp) throws EPrepaidPrinterException {
        // A failed logon becomes EPrepaidPrinterException, matching the type this method declares.
        checkLoginChange(ex -> new EPrepaidPrinterException(ex.getMessage()));
        final String methodName = "printBill()";
        try {
            logStart(methodName);

            printer.printBill(printableData, autoTopUp);

            logEnd(methodName);
        } catch (EPrepaidPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EPrepaidPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printPrepaid(IPrepaidPrintableData printableData, boolean autoTopUp) throws EPrepaidPrinterException {
        // Same logon translation and closing as printBill.
        checkLoginChange(ex -> new EPrepaidPrinterException(ex.getMessage()));
        final String methodName = "printPrepaid()";
        try {
            logStart(methodName);

            printer.printPrepaid(printableData, autoTopUp);

            logEnd(methodName);
        } catch (EPrepaidPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EPrepaidPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printCashStatusReport(IFiscalPrinter.IFPCustomShiftReportDef customCashStatusReportDef) throws EFiscalPrinterException {
        // Follows the same logon-then-report sequence as printCustomReport, which takes the same
        // definition type.
        checkLoginChange();
        final String methodName = "printCashStatusReport()";
        try {
            logStart(methodName);

            printer.printCashStatusReport(customCashStatusReportDef);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String prompt, String invoiceId, IShopInfo shopInfo,
            String plPrinterNIP, String clientNIP, IDateTime invoiceSaleDate,
            String clientName, String clientPostOffice, String clientPostNo, String clientStreet,
            String clientStreetNumber, String clientDoorNumber) throws EFiscalPrinterException {
        // Unlike beginFiscalReceipt, this opening call closes the connection in its finally block
        // when configured.
        checkLoginChange();
        final String methodName = "vatInvoiceBegin()";
        try {
            logStart(methodName);

            final IFPTransactionId trid = printer.vatInvoiceBegin(operator, prompt, invoiceId, shopInfo,
                    plPrinterNIP, clientNIP, invoiceSaleDate,
                    clientName, clientPostOffice, clientPostNo,
                    clientStreet, clientStreetNumber, clientDoorNumber);

            logEnd(methodName);

            return trid;
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void vatInvoicePrintItem(IFPTransactionId invoiceId, String description, String prcUnitNetPrice,
            IFiscalPrinter.IFPVatRate vatRate, INumber quantity, INumber unitNetPrice,
            IFiscalPrinter.IFPDiscount discount) throws EFiscalPrinterException {
        // Each invoice line runs checkLoginChange and closes the connection, unlike printRecItem
        // on a receipt; after the first logon the name check usually makes this a no-op.
        checkLoginChange();
        final String methodName = "vatInvoicePrintItem()";
        try {
            logStart(methodName);

            printer.vatInvoicePrintItem(invoiceId, description, prcUnitNetPrice,
                    vatRate, quantity, unitNetPrice,
                    discount);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void vatInvoiceEnd(IFPTransactionId invoiceId, INumber amtChange, IFiscalPrinter.IFPDiscount chargeDiscount,
            IFiscalPrinter.IFPPayment[] payments, IFiscalPrinter.IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {
        // The closing step also checks the login, so the whole invoice stays under the operator
        // recorded by operatorLogOn.
        checkLoginChange();
        final String methodName = "vatInvoiceEnd()";
        try {
            logStart(methodName);

            printer.vatInvoiceEnd(invoiceId, amtChange, chargeDiscount, payments, extInfo);

            logEnd(methodName);
        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void infoPrintItems(IShopInfo shopInfo, IItemInfoPrinter.IItemPrintInfo[] itemInfo) throws EFiscalPrinterException {
        // Logs the operator on and closes the connection afterwards, like the reports.
        checkLoginChange();
        final String methodName = "infoPrintItems()";
        try {
            logStart(methodName);

            printer.infoPrintItems(shopInfo, itemInfo);

            logEnd(methodName);

        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printAddItemDiscount(IFPTransactionId transactionId,
            IFPItemDiscount[] discounts,
            boolean percentualValue,
            boolean reducing) throws EFiscalPrinterException {
        // There is no login check, but the connection is closed afterwards when configured, unlike
        // the receipt-line commands.
        final String methodName = "printAddItemDiscount()";
        try {
            logStart(methodName);

            printer.printAddItemDiscount(transactionId, discounts, percentualValue, reducing);

            logEnd(methodName);

        } catch (EFiscalPrinterException ex) {
            logException(ex, methodName);
            throw ex;
        } catch (Throwable ex) {
            logException(ex, methodName);
            throw new EFiscalPrinterException(ex.getMessage());
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printCoupon(ICouponsPmtCoupon coupon, String warrantyInfo) throws ECouponsException {
        // A failed logon becomes ECouponsException, the type this method declares.
        checkLoginChange(ex -> new ECouponsException(ex.getMessage()));
        final String methodName = "printCoupon()";
        // Only ECouponsException is caught. An unchecked exception from the delegate therefore
        // passes through without a "<-!" entry, although the finally close still runs.
        try {
            logStart(methodName);

            printer.printCoupon(coupon, warrantyInfo);

            logEnd(methodName);

        } catch (ECouponsException ex) {
            logException(ex, methodName);
            throw ex;
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

}
