/*
 * Decorates another IFiscalPrinter: each command is forwarded to it inside a shared critical
 * section and traced in the event journal as "-> name", "<- name" or "<-! name". Most commands
 * also report to monitoring unless the wrapped printer is a TSpoofFiscalPrinter, and close the
 * port afterwards when configured. Failures are logged and rethrown; many commands first turn
 * unexpected throwables into their declared exception, keeping only the message. With
 * EconomizeCashierLogins on, operatorLogOn only records the operator, and checkLoginChange sends
 * the fiscal logon lazily before selected commands. Capability getters bypass the lock and the
 * journal.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.function.Function;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Zarzadza wysylaniem danych do drukarki fiskalnej
 */
public class TFiscalEventLogger implements IFiscalPrinter {

    /**
     * The wrapped printer that receives every forwarded call; it is set once in the constructor
     * and never replaced.
     */
    private final IFiscalPrinter printer;
    /**
     * Journal built by EventJournalFactory from the caller's journal; the log helpers check it for
     * null and fall back to printing stack traces.
     */
    private final IEventJournal eventJournal;
    /**
     * When true, the finally block of most commands calls closePort after leaving the critical
     * section. beginFiscalReceipt, printRecItem, printRecPackage, printSubTotal, stornoRecItem and
     * stornoRecPackage never call closePort.
     */
    private final boolean locDisconnectEveryCmd;
    /**
     * Read once from the EconomizeCashierLogins parameter. When true, operatorLogOn and
     * operatorLogOff do not reach the printer, and checkLoginChange performs the fiscal logon on
     * demand.
     */
    private final boolean locEconomizeCashierLogins;
    /**
     * Operator from the latest operatorLogOn, set before anything is sent, even when economizing
     * is off or the printer logon fails. While it is null, checkLoginChange returns at once.
     */
    private IFPOperator loggedOperator = null;
    /**
     * ECR number stored together with loggedOperator and sent with it when checkLoginChange
     * performs the deferred logon.
     */
    private String loggedEcrNumber = "";
    /**
     * Operator whose deferred logon last succeeded, compared by name with loggedOperator to decide
     * whether a new logon is needed. Only checkLoginChange writes it, so operatorLogOff leaves it
     * as it is.
     */
    private IFPOperator fiscalLoggedOperator= null;
    /**
     * Never null once constructed, because a missing section is replaced; callers use it without
     * null checks.
     */
    private final ICriticalSection locCriticalSection;

    /**
     * Reads only the EconomizeCashierLogins flag from ecrCfg. The given journal is passed to
     * EventJournalFactory with the "FEL" type, and the journal that comes back is the one used for
     * all logging in this class.
     */
    TFiscalEventLogger(IFiscalPrinter itsPrinter, ISIngleSectionConfigParams ecrCfg, ISIngleSectionConfigParams sharedEcrCfg,
            IEventJournal eventJournal, boolean locDisconnectEveryCmd, ICriticalSection locCriticalSection) throws EFiscalPrinterException {
        this.printer = itsPrinter;
        this.locDisconnectEveryCmd = locDisconnectEveryCmd;
        // A missing parameter yields false, so economized logins stay off unless configured
        // explicitly.
        this.locEconomizeCashierLogins = ecrCfg.readParamAsBooleanWithDefault("EconomizeCashierLogins", false);
        this.eventJournal = EventJournalFactory.createTypeDependentEventJournal("FEL", eventJournal);
        // A null section is replaced by a TCriticalSectionSpoof, so criticalSectionWait and
        // criticalSectionLeave can call locCriticalSection unconditionally.
        if (locCriticalSection != null) {
            this.locCriticalSection = locCriticalSection;
        } else {
            this.locCriticalSection = new TCriticalSectionSpoof();
        }
    }

    /**
     * Busy-waits with no timeout: after each failed takeoverCriticalSection it sleeps 100 ms and
     * tries again, so a caller blocks as long as another holder keeps the section. For example,
     * three failed attempts before success add about 300 ms.
     */
    private void criticalSectionWait() {
        while (!locCriticalSection.takeoverCriticalSection()) {
            TTools.sleep(100);
        }
    }

    /**
     * Releases the section taken by criticalSectionWait. Commands call it from finally blocks, so
     * an exception from the printer does not leave the section held.
     */
    private void criticalSectionLeave() {
        locCriticalSection.leaveCriticalSection();
    }

    /**
     * Returns the wrapped printer itself; calls made on it skip the critical section, the journal,
     * monitoring and the deferred logon check.
     */
    public IFiscalPrinter getPrinter() {
        return printer;
    }

    /**
     * Entry trace at FINER with the "-> " prefix; it is silently skipped when there is no journal.
     */
    private void logStart(String txt) {
        if (eventJournal != null) {
            eventJournal.logEvent(Level.FINER, "-> " + txt);
        }
    }

    /**
     * Success trace with the "<- " prefix, written under the same method name as the matching
     * logStart.
     */
    private void logEnd(String txt) {
        if (eventJournal != null) {
            eventJournal.logEvent(Level.FINER, "<- " + txt);
        }
    }

    /**
     * Writes the message and stack at SEVERE, then the "<-! " trace at FINER, so in the journal
     * each "->" is followed by either "<-" or "<-!". With no journal, the stack trace goes to
     * standard error instead.
     */
    private void logException(Throwable e, String txt) {
        if (eventJournal != null) {
            eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
            eventJournal.logEvent(Level.FINER, "<-! " + txt);
        } else {
            e.printStackTrace();
        }
    }

    /**
     * Closes the wrapped printer's connection with no logging or locking; it runs in the finally
     * blocks after criticalSectionLeave has already released the section.
     */
    private void closePort() {
        printer.closeConnection();
    }

    /**
     * Sends the deferred fiscal logon for economized logins. It returns without touching the
     * printer when economizing is off, when no operator is recorded, or when the last fiscally
     * logged operator has the same name. Example: A logs on and a cashIn sends A's logon; B logs
     * on and the next cashIn finds "B" differs from "A" and sends B's logon; a further B command
     * skips it.
     */
    private void checkLoginChange() throws EFiscalPrinterException {
        if (!locEconomizeCashierLogins) return;
        if (loggedOperator == null) return;
        if (fiscalLoggedOperator != null) {
            // The comparison uses names with equals, so two different operator objects with the
            // same name count as the same cashier. The getName of fiscalLoggedOperator must not
            // return null.
            if (fiscalLoggedOperator.getName().equals(loggedOperator.getName())) return;
        }
        /**
         * Zmienil sie pracownik, zaloguj go fiskalnie
         */
        String methodName = "operatorLogOn() - economized";
        try {
            // This method takes and releases the section by itself, so the command that called it
            // waits for the section again afterwards. Another thread may use the printer between
            // the logon and that command.
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.operatorLogOn(loggedOperator, loggedEcrNumber);
                // Only this line writes fiscalLoggedOperator, and it runs while the section is
                // held.
                fiscalLoggedOperator = loggedOperator;
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                // Logon failures are logged and thrown, so the command that triggered the check
                // does not run; the operator is not recorded, so the next command tries again.
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                // A non-printer failure becomes an EFiscalPrinterException that carries only the
                // message; the original cause and stack survive only in the journal entry written
                // above.
                throw new EFiscalPrinterException(e.getMessage());
            }

        } finally {
            criticalSectionLeave();
            // With locDisconnectEveryCmd the port is closed right after the logon, before the
            // command that triggered the check runs.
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
            // asOwn runs only when the logon fails. The card-payment and prepaid commands map the
            // failure by message alone, while printCoupon and printConfirmation also hand the
            // original exception to the new one.
            throw asOwn.apply(e);
        }
    }

    /**
     * The loggedOperator parameter shadows the field of the same name. It is forwarded as given
     * and does not change the recorded operator.
     */
    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator loggedOperator, String tableNumber, String orderNumber, boolean receivePaidReceipt, IFPAirlineTicketInfo airlineTicketInfo, String airlineTicketText) throws EFiscalPrinterException {
        // Under economized logins, the recorded operator is logged on fiscally before the receipt
        // opens. A failed logon throws here, before any monitoring event or journal trace is
        // written.
        checkLoginChange();
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            // The event is posted before the section is taken, so it is recorded even if the
            // command then waits or fails.
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.beginFiscalReceipt, "");
        }

        // The wait sits before the try, so the finally that leaves the section runs only after the
        // section is actually held.
        criticalSectionWait();
        String methodName = "beginFiscalReceipt()";
        try {
            logStart(methodName);
            IFPTransactionId ret = printer.beginFiscalReceipt(loggedOperator, tableNumber, orderNumber, receivePaidReceipt, airlineTicketInfo, airlineTicketText);
            logEnd(methodName);
            return ret;
        } catch (EFiscalPrinterException e) {
            logException(e, methodName);
            throw e;
        } catch (Throwable e) {
            logException(e, methodName);
            throw new EFiscalPrinterException(e.getMessage());
        } finally {
            // There is no closePort call, unlike cancelReceipt and endFiscalReceipt, so
            // locDisconnectEveryCmd has no effect on this command.
            criticalSectionLeave();
        }
    }

    /**
     * No checkLoginChange runs here, so cancelling never sends a pending economized logon first.
     */
    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cancelReceipt, "");
        }

        String methodName = "cancelReceipt()";
        // The outer finally also covers the wait and both inner catches, so the section is left
        // and the port closed on every exit, including rethrown failures.
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.cancelReceipt();
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }

        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * The cash-in amount is given as one INumber; the overload below takes per-currency payments.
     * Both post the same cashIn monitoring type and journal name, so neither shows which overload
     * ran.
     */
    @Override
    public void cashIn(IFPOperator loggedOperator, String session, INumber amount, String text1, String text2) throws EFiscalPrinterException {
        // A failed deferred logon throws here, before the monitoring event, so no cashIn is
        // recorded in monitoring or the journal.
        checkLoginChange();
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cashIn, "");
        }

        String methodName = "cashIn()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.cashIn(loggedOperator, session, amount, text1, text2);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Follows the same steps as the amount overload and passes the currencyPayment array on as
     * given.
     */
    @Override
    public void cashIn(IFPOperator loggedOperator, String session, String text1, String text2, IFPCurrencyPayment[] currencyPayment) throws EFiscalPrinterException {
        checkLoginChange();
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cashIn, "");
        }

        String methodName = "cashIn()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.cashIn(loggedOperator, session, text1, text2, currencyPayment);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Mirrors cashIn for cash-out. Both cashOut overloads post the cashOut monitoring type and log
     * under the same name.
     */
    @Override
    public void cashOut(IFPOperator loggedOperator, String session, INumber amount, String text1, String text2) throws EFiscalPrinterException {
        checkLoginChange();
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cashOut, "");
        }

        String methodName = "cashOut()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.cashOut(loggedOperator, session, amount, text1, text2);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Per-currency cashOut: the same logon check, lock and port handling as the amount form, with
     * the array passed on unchanged.
     */
    @Override
    public void cashOut(IFPOperator loggedOperator, String session, String text1, String text2, IFPCurrencyPayment[] currencyPayment) throws EFiscalPrinterException {
        checkLoginChange();
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.cashOut, "");
        }

        String methodName = "cashOut()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.cashOut(loggedOperator, session, text1, text2, currencyPayment);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Logs the close but does not take the critical section and swallows every throwable, so
     * callers never see a close failure. The internal closePort skips the journal entirely.
     */
    @Override
    public void closeConnection() {
        String methodName = "closeConnection()";
        try {
            logStart(methodName);
            printer.closeConnection();
            logEnd(methodName);
        } catch (Throwable e) {
            logException(e, methodName);
        }
    }

    /**
     * Has no logon check, so display text goes out even while an economized logon is pending.
     */
    @Override
    public void displayMessage(String text, boolean center) throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.displayMessage, "");
        }

        String methodName = "displayMessage()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.displayMessage(text, center);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Finishes the receipt opened by beginFiscalReceipt and, unlike the item commands, closes the
     * port afterwards when locDisconnectEveryCmd is set. It does not call checkLoginChange.
     */
    @Override
    public void endFiscalReceipt(IFPTransactionId transactionId, INumber valueTransactionAmount,
            IFPDiscount transactionDiscount, IFPPayment[] payments, IFPTransactionExtInfo[] transactionExtInfos)
            throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            // The description gets one "ReceiptId: <info>\n" line for each TRANSACTION_NUMBER
            // entry; other types are skipped. For example, entries TRANSACTION_NUMBER "A1",
            // another type, then TRANSACTION_NUMBER "A2" give "ReceiptId: A1\nReceiptId: A2\n". A
            // null array gives "".
            StringBuilder sb = new StringBuilder("");
            if (transactionExtInfos != null) {
                // getType is called on every element, so the array must not contain null entries.
                for (IFPTransactionExtInfo fpti : transactionExtInfos) {
                    if (fpti.getType() == IFPTransactionExtInfo.FPTransactionExtInfoType.TRANSACTION_NUMBER) {
                        sb.append("ReceiptId: ").append(fpti.getInfo()).append("\n");
                    }
                }

            }

            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.endFiscalReceipt, sb.toString());
        }
        String methodName = "endFiscalReceipt()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.endFiscalReceipt(transactionId, valueTransactionAmount,
                        transactionDiscount, payments, transactionExtInfos);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Reads the device clock while holding the section and returns the printer's value unchanged.
     */
    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        String methodName = "getDeviceDateTime()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                IDateTime ret = printer.getDeviceDateTime();
                logEnd(methodName);
                return ret;
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Answered directly by the wrapped printer, outside the critical section and without journal
     * entries, like the other capability getters in this class.
     */
    @Override
    public int getMaxLinesCount() {
        return printer.getMaxLinesCount();
    }

    /**
     * statusNumber is passed on unchanged; this wrapper does not check its range.
     */
    @Override
    public IFPStatus getPrinterStatus(int statusNumber) throws EFiscalPrinterException {
        String methodName = "getPrinterStatus()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                IFPStatus ret = printer.getPrinterStatus(statusNumber);
                logEnd(methodName);
                return ret;
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Passes the call through with no lock, logging or monitoring.
     */
    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        return printer.getRecItemRoundupMethod();
    }

    /**
     * Initializes the printer under the section, with no monitoring or logon check. The port is
     * closed afterwards when locDisconnectEveryCmd is set.
     */
    @Override
    public void initialize() throws EFiscalPrinterException {
        String methodName = "initialize()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.initialize();
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * This getter and the four below return the wrapped printer's answer with no lock or logging.
     */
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
    public boolean isZeroTotalizersAllowed() {
        return printer.isZeroTotalizersAllowed();
    }

    /**
     * Has no catch blocks, so any exception propagates as is, without the SEVERE entry or the
     * "<-!" trace. The finally still leaves the section and may close the port.
     */
    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        String methodName = "isInTransaction()";
        try {
            criticalSectionWait();
            logStart(methodName);
            boolean ret = printer.isInTransaction();
            logEnd(methodName);
            return ret;
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Forwarded as is; like the other capability getters, it does not wait for the section.
     */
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

    /**
     * Asks the wrapped printer, while the monitoring checks in this class test instanceof
     * TSpoofFiscalPrinter on the printer field directly.
     */
    @Override
    public boolean isSpoofFiscalPrinter() {
        return printer.isSpoofFiscalPrinter();
    }

    /**
     * Never throws: every throwable from the printer is logged and swallowed, so callers cannot
     * tell whether the command failed.
     */
    @Override
    public void openDrawer() {
        String methodName = "openDrawer()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.openDrawer();
                logEnd(methodName);
            } catch (Throwable e) {
                logException(e, methodName);
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Under economized logins the printer is not called and neither recorded operator is cleared.
     * The last fiscal logon stays in place, and a later command under the same name sends no new
     * logon.
     */
    @Override
    public void operatorLogOff(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.operatorLogOff, "");
        }

        String methodName = "operatorLogOff()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                // Economizing skips only the device call; the journal still shows the "->"/"<-"
                // pair.
                if (!locEconomizeCashierLogins) {
                    printer.operatorLogOff(operator, ecrNumber);
                }
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * loggedOperator and loggedEcrNumber are set before monitoring or locking, so they change even
     * if the printer logon below fails. With economizing off the logon goes straight to the
     * printer and fiscalLoggedOperator is left untouched.
     */
    @Override
    public void operatorLogOn(IFPOperator operator, String ecrNumber) throws EFiscalPrinterException {
        /**
         * Zapamietaj, zeby zalogowac fiskalnie przy oszczednym logowaniu
         */
        loggedOperator = operator;
        loggedEcrNumber = ecrNumber;
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.operatorLogOn, "");
        }

        String methodName = "operatorLogOn()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                // With economizing on nothing is sent here, yet the journal shows the same trace
                // pair. A logged operatorLogOn therefore does not prove that a fiscal logon took
                // place.
                if (!locEconomizeCashierLogins) {
                    printer.operatorLogOn(operator, ecrNumber);
                }
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * unitsCount is forwarded with no range check; no monitoring or logon check runs.
     */
    @Override
    public void paperFeed(int unitsCount) throws EFiscalPrinterException {
        String methodName = "paperFeed()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.paperFeed(unitsCount);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Under economized logins, the recorded operator is logged on fiscally before the report in
     * def is printed.
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
        checkLoginChange();
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printCustomReport, "");
        }

        String methodName = "printCustomReport()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printCustomReport(def);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * The parameter named empty is forwarded untouched; this wrapper reads nothing from it.
     */
    @Override
    public void printDailyReport(IFPTotalizer[] empty) throws EFiscalPrinterException {
        checkLoginChange();
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printDailyReport, "");
        }

        String methodName = "printDailyReport()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printDailyReport(empty);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Runs the logon check first, then builds the monitoring description from the period and the
     * report type.
     */
    @Override
    public void printPeriodicReport(IDateTime fromDate, IDateTime toDate, FPPeriodicReportType justShortInfo) throws EFiscalPrinterException {
        checkLoginChange();
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            // fromDate, toDate and justShortInfo must be non-null, because toString and name are
            // called before any try. The description reads "StartDane: <from>\nEndDate:
            // <to>\nType: <name>".
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printPeriodicReport, "StartDane: " + fromDate.toString() + "\nEndDate: " + toDate.toString() + "\nType: " + justShortInfo.name());
        }

        String methodName = "printPeriodicReport()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printPeriodicReport(fromDate, toDate, justShortInfo);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Adds one item line with no logon check. The section is held only for this call and closePort
     * is never called, whatever locDisconnectEveryCmd says. The monitoring description is "Name: "
     * followed by description1.
     */
    @Override
    public void printRecItem(IFPTransactionId transactionId, String description1,
            String description2, IFPVatRate vat, INumber quantity, INumber unitAmount,
            IFPDiscount discount, String[] lines, String coda, boolean decreaseCardInfo) throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printRecItem, "Name: " + description1);
        }

        criticalSectionWait();
        String methodName = "printRecItem()";
        try {
            logStart(methodName);
            printer.printRecItem(transactionId, description1,
                    description2, vat, quantity, unitAmount, discount, lines, coda, decreaseCardInfo);
            logEnd(methodName);
        } catch (EFiscalPrinterException e) {
            logException(e, methodName);
            throw e;
        } catch (Throwable e) {
            logException(e, methodName);
            throw new EFiscalPrinterException(e.getMessage());
        } finally {
            criticalSectionLeave();
        }
    }

    /**
     * Same handling as printRecItem: no logon check and no closePort. The monitoring description
     * is "Name: " plus the package name.
     */
    @Override
    public void printRecPackage(IFPTransactionId transactionId, String name,
            INumber packageQuantity, INumber singlePackageAmount, IFPDiscount discount) throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printRecPackage, "Name: " + name);
        }
        criticalSectionWait();
        String methodName = "printRecPackage()";
        try {
            logStart(methodName);
            printer.printRecPackage(transactionId, name,
                    packageQuantity, singlePackageAmount, discount);
            logEnd(methodName);
        } catch (EFiscalPrinterException e) {
            logException(e, methodName);
            throw e;
        } catch (Throwable e) {
            logException(e, methodName);
            throw new EFiscalPrinterException(e.getMessage());
        } finally {
            criticalSectionLeave();
        }
    }

    /**
     * Same lock-only handling as the item commands: no logon check, and the port is left open.
     */
    @Override
    public void printSubTotal() throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printSubTotal, "");
        }
        criticalSectionWait();
        String methodName = "printSubTotal()";
        try {
            logStart(methodName);
            printer.printSubTotal();
            logEnd(methodName);
        } catch (EFiscalPrinterException e) {
            logException(e, methodName);
            throw e;
        } catch (Throwable e) {
            logException(e, methodName);
            throw new EFiscalPrinterException(e.getMessage());
        } finally {
            criticalSectionLeave();
        }
    }

    /**
     * Unlike printSubTotal, it closes the port afterwards when locDisconnectEveryCmd is set.
     */
    @Override
    public void printTotalCash() throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printTotalCash, "");
        }

        String methodName = "printTotalCash()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printTotalCash();
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Registers the listener with no lock and no "->" trace. A failure is logged with "<-!" and
     * never rethrown.
     */
    @Override
    public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener listener) {
        try {
            printer.setFiscalPrinterErrorMessageListener(listener);
        } catch (Throwable e) {
            logException(e, "setFiscalPrinterErrorMessageListener()");
        }
    }

    /**
     * Shaped like printRecItem but without lines, coda and decreaseCardInfo. It also never closes
     * the port, and its monitoring description is "Name: " plus description1.
     */
    @Override
    public void stornoRecItem(IFPTransactionId transactionId, String description1,
            String description2, IFPVatRate vat, INumber quantity, INumber unitAmount,
            IFPDiscount discount) throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.stornoRecItem, "Name: " + description1);
        }

        criticalSectionWait();
        String methodName = "stornoRecItem()";
        try {
            logStart(methodName);
            printer.stornoRecItem(transactionId, description1,
                    description2, vat, quantity, unitAmount, discount);
            logEnd(methodName);
        } catch (EFiscalPrinterException e) {
            logException(e, methodName);
            throw e;
        } catch (Throwable e) {
            logException(e, methodName);
            throw new EFiscalPrinterException(e.getMessage());
        } finally {
            criticalSectionLeave();
        }
    }

    /**
     * Shaped like printRecPackage without the discount: lock only, no logon check, no closePort.
     */
    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String name,
            INumber packageQuantity, INumber singlePackageAmount) throws EFiscalPrinterException {
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.stornoRecPackage, "Name: " + name);
        }
        criticalSectionWait();
        String methodName = "stornoRecPackage()";
        try {
            logStart(methodName);
            printer.stornoRecPackage(transactionId, name,
                    packageQuantity, singlePackageAmount);
            logEnd(methodName);
        } catch (EFiscalPrinterException e) {
            logException(e, methodName);
            throw e;
        } catch (Throwable e) {
            logException(e, methodName);
            throw new EFiscalPrinterException(e.getMessage());
        } finally {
            criticalSectionLeave();
        }
    }

    /**
     * Has no logon check or monitoring. Unexpected throwables become an
     * ECardPaymentPrinterException that carries only the message.
     */
    @Override
    public void freePrinter(boolean onlyClose, boolean successful, String fwId) throws ECardPaymentPrinterException {
                    String methodName = "freePrinter()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.freePrinter(onlyClose, successful, fwId);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new ECardPaymentPrinterException(e.getMessage());
            }
        } finally {
                criticalSectionLeave();
                if (locDisconnectEveryCmd) {
                    closePort();
                }
            }
    }

    /**
     * The mapping overload turns a failed deferred logon into an ECardPaymentPrinterException with
     * the same message, so the caller sees the card-payment exception type.
     */
    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean control) throws ECardPaymentPrinterException {
        checkLoginChange(e -> new ECardPaymentPrinterException(e.getMessage()));
        String methodName = "printRTAP()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printRTAP(data, control);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new ECardPaymentPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Same handling as printRTAP, including the logon check and the card-payment exception
     * mapping.
     */
    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean control) throws ECardPaymentPrinterException {
        checkLoginChange(e -> new ECardPaymentPrinterException(e.getMessage()));
        String methodName = "printRTAS()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printRTAS(data, control);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new ECardPaymentPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Same handling as printRTAP: logon check, lock, journal trace and optional closePort.
     */
    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean control) throws ECardPaymentPrinterException {
        checkLoginChange(e -> new ECardPaymentPrinterException(e.getMessage()));

        String methodName = "printRTAN()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printRTAN(data, control);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new ECardPaymentPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Same handling as printRTAP, forwarding data and control unchanged.
     */
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean control) throws ECardPaymentPrinterException {
        checkLoginChange(e -> new ECardPaymentPrinterException(e.getMessage()));
        String methodName = "printRTC()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printRTC(data, control);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new ECardPaymentPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Same handling as printRTAP; none of these printRT* methods posts a monitoring event.
     */
    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean control) throws ECardPaymentPrinterException {
        checkLoginChange(e -> new ECardPaymentPrinterException(e.getMessage()));
        String methodName = "printRTD()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printRTD(data, control);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new ECardPaymentPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Unlike the other printRT* methods, this one calls no checkLoginChange, so a pending
     * economized logon is not sent before it.
     */
    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean control) throws ECardPaymentPrinterException {
                String methodName = "printRTE()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printRTE(data, control);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new ECardPaymentPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * A failed deferred logon reaches the caller as an EPrepaidPrinterException with the same
     * message; unexpected throwables are wrapped the same way.
     */
    @Override
    public void printBill(IBillPrintableData data, boolean fiscalPrintable) throws EPrepaidPrinterException {
        checkLoginChange(e -> new EPrepaidPrinterException(e.getMessage()));
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printBill, "");
        }
        String methodName = "printBill()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printBill(data, fiscalPrintable);
                logEnd(methodName);
            } catch (EPrepaidPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EPrepaidPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * The monitoring event uses the undef module type, while the other commands here report under
     * FiscalEventLogger.
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean test) throws EPrepaidPrinterException {
        checkLoginChange(e -> new EPrepaidPrinterException(e.getMessage()));
        /**
         * Monitoring
         */
        if (!(this.printer instanceof TSpoofFiscalPrinter)) {
            TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                    TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printPrepaid, "");
        }
        String methodName = "printPrepaid()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printPrepaid(data, test);
                logEnd(methodName);
            } catch (EPrepaidPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EPrepaidPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Runs the logon check first, but posts monitoring only after the section is held. The event
     * uses the printTotalCash type, so monitoring does not tell this report apart from
     * printTotalCash.
     */
    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {
        checkLoginChange();
        String methodName = "printCashStatusReport()";
        try {
            criticalSectionWait();
            try {
                /**
                 * Monitoring
                 */
                if (!(this.printer instanceof TSpoofFiscalPrinter)) {
                    TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                            TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printTotalCash, "");
                }

                logStart(methodName);
                printer.printCashStatusReport(def);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * The loggedOperator parameter shadows the field and is forwarded unchanged. Here orderNumber
     * comes before tableNumber, the reverse of beginFiscalReceipt, and the call keeps this
     * declared order.
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator loggedOperator, String orderNumber,
            String tableNumber, IShopInfo shopInfo, String headquartersNIP, String receivedFrom, IDateTime documentTime,
            String documentNumber, String issuer, String money, String issuerNip, String receiverNip, String remark)
            throws EFiscalPrinterException {
        // The begin, item and end steps of an invoice each call checkLoginChange. Once the logon
        // has succeeded, the name comparison makes the later checks return early.
        checkLoginChange();
        String methodName = "vatInvoiceBegin()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                IFPTransactionId ret = printer.vatInvoiceBegin(loggedOperator, orderNumber, tableNumber, shopInfo,
                        headquartersNIP, receivedFrom, documentTime, documentNumber, issuer, money, issuerNip, receiverNip, remark);
                logEnd(methodName);
                return ret;
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Unlike printRecItem, each invoice item runs the logon check and closes the port afterwards
     * when locDisconnectEveryCmd is set.
     */
    @Override
    public void vatInvoicePrintItem(IFPTransactionId transactionId, String description1, String description2, IFPVatRate vat,
            INumber quantity, INumber unitAmount, IFPDiscount discount, String[] lines, String code) throws EFiscalPrinterException {
        checkLoginChange();
        String methodName = "vatInvoicePrintItem()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.vatInvoicePrintItem(transactionId, description1, description2, vat, quantity, unitAmount, discount, lines, code);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Closes the invoice started by vatInvoiceBegin, with the same logon check, lock and port
     * handling as the other invoice steps.
     */
    @Override
    public void vatInvoiceEnd(IFPTransactionId transactionId, INumber officeAmount, IFPDiscount discount,
            IFPPayment[] payments, IFPTransactionExtInfo[] ext) throws EFiscalPrinterException {
        checkLoginChange();
        String methodName = "vatInvoiceEnd()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.vatInvoiceEnd(transactionId, officeAmount, discount, payments, ext);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Single-call invoice form: invoiceData, payments and returnOnlyInfo are forwarded as given,
     * after the logon check.
     */
    @Override
    public void vatInvoice(IInvoiceData invoiceData, IFPPayment[] payments, boolean returnOnlyInfo) throws EFiscalPrinterException {
        checkLoginChange();
        String methodName = "vatInvoice()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.vatInvoice(invoiceData, payments, returnOnlyInfo);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Passed through with no lock or logging.
     */
    @Override
    public boolean isVatInvoiceSupported() {
        return printer.isVatInvoiceSupported();
    }

    /**
     * Prints the item information under the section after the logon check; shopInfo and items are
     * forwarded unchanged.
     */
    @Override
    public void infoPrintItems(IShopInfo shopInfo, IItemInfoPrinter.IItemPrintInfo[] items) throws EFiscalPrinterException {
        checkLoginChange();
        String methodName = "infoPrintItems()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.infoPrintItems(shopInfo, items);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Has no logon check. The monitoring event is posted inside the try, after the section is
     * taken, so a monitoring failure is wrapped like a printer failure.
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] itemPaymentsDiscount, boolean isDiscount, boolean addVat) throws EFiscalPrinterException {
        String methodName = "printAddItemDiscount()";
        try {
            criticalSectionWait();
            try {
                /**
                 * Monitoring
                 */
                if (!(this.printer instanceof TSpoofFiscalPrinter)) {
                    TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.FiscalEventLogger,
                            TFiscalPrinterFactory.TMonFiscalPrinterOperationTypes.printAddItemDiscount, "");
                }

                logStart(methodName);
                printer.printAddItemDiscount(transactionId, itemPaymentsDiscount, isDiscount ,addVat);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new EFiscalPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**********************************/
    /*COUPON PRINTER***********/
    /**********************************/
    @Override
    public void printCoupon(ICouponsPmtCoupon coupon, String controlMsg) throws ECouponsException {
        // A failed logon becomes an ECouponsException that also receives the original exception.
        // Only ECouponsException is caught below, so unchecked exceptions skip the journal entry.
        checkLoginChange(e -> new ECouponsException(e.getMessage(), e, false));
        String methodName = "printCoupon()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printCoupon(coupon, controlMsg);
                logEnd(methodName);
            } catch (ECouponsException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Does not take the critical section, yet closes the port afterwards when
     * locDisconnectEveryCmd is set. A throwable skips logEnd and propagates with no journal entry.
     */
    @Override
    public boolean isCouponPrinterAvailable() {
        String methodName = "isCouponPrinterAvailable()";

        try {
            logStart(methodName);
            boolean isAvailable = printer.isCouponPrinterAvailable();
            logEnd(methodName);
            return isAvailable;
        } finally {
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**
     * Returns the printer's answer for the plu and vat pair. Only EFiscalPrinterException is
     * logged before being rethrown; other exceptions pass through unlogged.
     */
    @Override
    public boolean checkRecItem(String plu, IFPVatRate vat) throws EFiscalPrinterException{
        String methodName = "checkRecItem()";
        
        
       try {
            criticalSectionWait();
            try {
                logStart(methodName);
                boolean check = printer.checkRecItem(plu, vat);
                logEnd(methodName);
                return check;
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**********************************/
    /*KITCHEN DOC PRINTER**************/
    /**********************************/
    @Override
    public void printKitchenDoc(IDocDisplay kitchenDoc) throws EKitchenDocException {
        // Has no logon check or monitoring. Only EKitchenDocException is logged before being
        // rethrown.
        String methodName = "printKitchenDoc()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printKitchenDoc(kitchenDoc);
                logEnd(methodName);
            } catch (EKitchenDocException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    /**********************************/
    /*CARDPAYMENT***************************/
    /**********************************/
    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data, ICardPaymentPrinter.REPORT_MODE reportMode) throws ECardPaymentPrinterException {
        // Runs the logon check with card-payment mapping, and wraps unexpected throwables into
        // ECardPaymentPrinterException by message.
        checkLoginChange(e -> new ECardPaymentPrinterException(e.getMessage()));
        String methodName = "printCardPaymentDailyReport()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printCardPaymentDailyReport(data, reportMode);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            } catch (Throwable e) {
                logException(e, methodName);
                throw new ECardPaymentPrinterException(e.getMessage());
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printTransportOrder(IPropertyCustomerDef header, String number, String date, boolean printPrice, boolean printQty)
            throws ETransportOrderException {
        // header, number, date and both print flags are forwarded unchanged. Only
        // ETransportOrderException is logged on the way out.
        String methodName = "printTransportOrder()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printTransportOrder(header, number, date, printPrice, printQty);
                logEnd(methodName);
            } catch (ETransportOrderException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printPreliminaryBill(IFPPreliminaryBill preliminaryBill) throws EFiscalPrinterException {
        // Lock, trace and optional closePort only; no logon check or monitoring.
        String methodName = "printPreliminaryBill()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printPreliminaryBill(preliminaryBill);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printPeriodicReportByNumbers(int from, int to, FPPeriodicReportType justShortInfo) throws EFiscalPrinterException {
        // Unlike printPeriodicReport, this version has no logon check or monitoring event. from
        // and to are forwarded without validation.
        String methodName = "printPeriodicReportByNumbers()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printPeriodicReportByNumbers(from, to, justShortInfo);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void sendVatRates(IFPVatRate[] vatRates) throws EFiscalPrinterException{
        // The vatRates array is sent as given under the section; only EFiscalPrinterException is
        // logged before rethrow.
        String methodName = "sendVatRates()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.sendVatRates(vatRates);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printCashierReport(IFPCashierShiftReportDef def) throws EFiscalPrinterException {
        // Has no logon check, unlike printCustomReport and printDailyReport. def is forwarded
        // unchanged.
        String methodName = "printCashierReport()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printCashierReport(def);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printOrderNumber(int number, String whatToSend, String genericText) throws EOrderNumberException {
        // number, whatToSend and genericText are passed on unchanged. Only EOrderNumberException
        // is caught and logged.
        String methodName = "printOrderNumber()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printOrderNumber(number, whatToSend, genericText);
                logEnd(methodName);
            } catch (EOrderNumberException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException {
        // A failed logon becomes an EConfirmationException that also receives the original
        // exception, so the failure reaches the caller in this interface's exception type.
        checkLoginChange(e -> new EConfirmationException(e.getMessage(), e));
        String methodName = "printConfirmation()";

        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printConfirmation(data);
                logEnd(methodName);
            } catch (EConfirmationException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }
    }

    @Override
    public void printDocument(String[] lines, String path) throws EFiscalPrinterException {
         // The lines and path are forwarded unchanged. Unchecked exceptions leave without the
         // "<-!" trace, though the finally still leaves the section.
         String methodName = "printDocument()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printDocument(lines, path);
                logEnd(methodName);
            } catch (EFiscalPrinterException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        }    }

    /**
     * A pass-through getter that does not wait for the section.
     */
    @Override
    public int getPrintDocumentLineSize() {
        return printer.getPrintDocumentLineSize();
    }

    @Override
    public void printEVoucher(String[] lines, String path) throws EPrepaidPrinterException {
        // Same shape as printDocument, but failures surface as EPrepaidPrinterException, the only
        // type logged here.
        String methodName = "printEVoucher()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printEVoucher(lines, path);
                logEnd(methodName);
            } catch (EPrepaidPrinterException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        } 
    }

    @Override
    public void printCardPaymentDocument(String[] lines, String path) throws ECardPaymentPrinterException {
         // Same shape as printDocument, logging only ECardPaymentPrinterException before
         // rethrowing it.
         String methodName = "printCardPaymentDocument()";
        try {
            criticalSectionWait();
            try {
                logStart(methodName);
                printer.printCardPaymentDocument(lines, path);
                logEnd(methodName);
            } catch (ECardPaymentPrinterException e) {
                logException(e, methodName);
                throw e;
            }
        } finally {
            criticalSectionLeave();
            if (locDisconnectEveryCmd) {
                closePort();
            }
        } }

}
