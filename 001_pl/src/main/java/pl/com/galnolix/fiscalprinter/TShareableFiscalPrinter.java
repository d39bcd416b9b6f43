/*
 * Runs commands for one wrapped fiscal printer on behalf of tasks that share it, where each
 * command arrives as a UdrStruct whose "Function" field names the operation and whose "Params"
 * struct holds its arguments. executeCommand records the calling task, dispatches to one exec
 * handler and clears the task again; each handler unpacks its parameters, calls the printer and
 * builds a reply with a boolean "Result" plus either a "Return" struct or an "Exception" struct.
 * Receipt handles returned by the printer are swapped for small integers in a shared map, so
 * callers must run beginFiscalReceipt first and pass its TransactionId as "ReceiptId" to item and
 * end calls. While a command runs, the printer's error messages are forwarded to the task that
 * sent it.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.concurrent.ConcurrentHashMap;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sterowanie współdzielonym dostępem do pojedynczej drukarki poprzez IShareableFiscalPrinter
 */
class TShareableFiscalPrinter implements IShareableFiscalPrinter {

    /**
     * The wrapped printer, set once in the constructor; every exec handler calls it directly.
     */
    private IFiscalPrinter locFP = null;
    /**
     * Next integer to hand out as a receipt id; it starts at 0 and goes up by one on each
     * successful beginFiscalReceipt, so the first receipt gets 0 and the second 1. Nothing shown
     * resets it, and under Java int arithmetic it wraps to negative values after
     * Integer.MAX_VALUE.
     */
    private int counter = 0;
    /**
     * Maps the decimal string of an issued receipt id to the printer's transaction id. Entries are
     * added by mapId2Int and removed only after a successful endFiscalReceipt, so a failed end or
     * a cancelReceipt leaves the entry in place.
     */
    private ConcurrentHashMap<String, IFiscalPrinter.IFPTransactionId> locMap = new ConcurrentHashMap();
    /**
     * Task whose command is running right now, or null between commands; the error-message
     * listener reads it to decide where printer messages go.
     */
    private IShareableFiscalPrinter.IShareableTask shareableTask = null;

    /**
     * The printer passed in becomes the single device behind every command of this instance.
     */
    public TShareableFiscalPrinter(IFiscalPrinter aFP) {
        this.locFP = aFP;
        // The listener is registered before any command runs, so messages the printer reports
        // while a command is running reach the task set in executeCommand; messages arriving when
        // no task is set are dropped.
        locFP.setFiscalPrinterErrorMessageListener(new TFiscalPrinterErrorMessageListener());
    }

    /**
     * Does nothing: the wrapped printer and the receipt map are left as they are.
     */
    @Override
    public void close() {
    }

    /**
     * Dispatches on the "Function" string through TRemoteFPWorker.getCommandByName and returns the
     * chosen handler's reply. Printer failures come back inside the reply as Result false, while
     * missing or bad parameters and unsupported functions are thrown as
     * EFiscalPrinterConfigException.
     */
    @Override
    public UdrStruct executeCommand(IShareableFiscalPrinter.IShareableTask anSFPTask) throws EFiscalPrinterConfigException {
        // getData is read before the try, so a failure here propagates unchanged and no task is
        // recorded.
        UdrStruct locCommand = anSFPTask.getData();
        String locFunctionString = "";
        UdrStruct locRetSt = null;
        try {
            // The task must be recorded before the printer is called, because the listener looks
            // it up while the printer call is still running.
            setShareableTask(anSFPTask);
            // If the "Function" field cannot be read, the UdrException is turned into the "Brak
            // kodu funkcji" config exception by the catch below.
            locFunctionString = locCommand.getFieldStringValue("Function");
            switch (TRemoteFPWorker.getCommandByName(locFunctionString)) {
                case beginFiscalReceipt:
                    locRetSt = execBeginFiscalReceipt(locCommand);
                    break;
                case endFiscalReceipt:
                    locRetSt = execEndFiscalReceipt(locCommand);
                    break;
                case operatorLogOn:
                    locRetSt = execOperatorLogOn(locCommand);
                    break;
                case operatorLogOff:
                    locRetSt = execOperatorLogOff(locCommand);
                    break;
                case cancelReceipt:
                    locRetSt = execCancelReceipt(locCommand);
                    break;
                case cashIn:
                    locRetSt = execCashIn(locCommand);
                    break;
                case cashOut:
                    locRetSt = execCashOut(locCommand);
                    break;
                case displayMessage:
                    locRetSt = execDisplayMessage(locCommand);
                    break;
                case getDeviceDateTime:
                    locRetSt = execGetDeviceDateTime(locCommand);
                    break;
                case getMaxLinesCount:
                    locRetSt = execGetMaxLinesCount(locCommand);
                    break;
                case isPackageFractionalQuantityAllowed:
                    locRetSt = execIsPackageFractionalQuantityAllowed(locCommand);
                    break;
                case isDepositReturnedInFirstLineAllowed:
                    locRetSt = execIsDepositReturnedInFirstLineAllowed(locCommand);
                    break;
                case isDepositInFirstLineAllowed:
                    locRetSt = execIsDepositInFirstLineAllowed(locCommand);
                    break;
                case isDepositAsOnlyItemAllowed:
                    locRetSt = execIsDepositAsOnlyItemAllowed(locCommand);
                    break;
                case isCashCalculated:
                    locRetSt = execIsCashCalculated(locCommand);
                    break;
                case isInTransaction:
                    locRetSt = execIsInTransaction(locCommand);
                    break;
                case paperFeed:
                    locRetSt = execPaperFeed(locCommand);
                    break;
                case printDailyReport:
                    locRetSt = execPrintDailyReport(locCommand);
                    break;
                case printSubTotal:
                    locRetSt = execPrintSubTotal(locCommand);
                    break;
                case printTotalCash:
                    locRetSt = execPrintTotalCash(locCommand);
                    break;
                case openDrawer:
                    locRetSt = execOpenDrawer(locCommand);
                    break;
                case getPrinterStatus:
                    locRetSt = execGetPrinterStatus(locCommand);
                    break;
                case getRecItemRoundupMethod:
                    locRetSt = execGetRecItemRoundupMethod(locCommand);
                    break;
                case initialize:
                    locRetSt = execInitialize(locCommand);
                    break;
                // The printCustomReport command is served by execPrintCustomShiftReport, which
                // builds a shift report definition from the whole Params struct.
                case printCustomReport:
                    locRetSt = execPrintCustomShiftReport(locCommand);
                    break;
                case printPeriodicReport:
                    locRetSt = execPrintPeriodicReport(locCommand);
                    break;
                case printRecItem:
                    locRetSt = execPrintRecItem(locCommand);
                    break;
                case printRecPackage:
                    locRetSt = execPrintRecPackage(locCommand);
                    break;
                case stornoRecItem:
                    locRetSt = execStornoRecItem(locCommand);
                    break;
                case stornoRecPackage:
                    locRetSt = execStornoRecPackage(locCommand);
                    break;
                case printRTAP:
                    locRetSt = execPrintRTAP(locCommand);
                    break;
                case printRTAS:
                    locRetSt = execPrintRTAS(locCommand);
                    break;
                case printRTC:
                    locRetSt = execPrintRTC(locCommand);
                    break;
                case printRTD:
                    locRetSt = execPrintRTD(locCommand);
                    break;
                case printRTE:
                    locRetSt = execPrintRTE(locCommand);
                    break;
                default:
                    // Reached for any command constant not listed above; this exception is not a
                    // UdrException, so it passes the catch below and reaches the caller with the
                    // function name in its text.
                    throw new EFiscalPrinterConfigException("Funkcja nie obsługiwana: " + locFunctionString);
            }
        } catch (UdrException e) {
            // Any UdrException reaching this level, such as a missing "Function" field, is
            // reported as a missing function code.
            throw new EFiscalPrinterConfigException("Brak kodu funkcji", e);
        } finally {
            // Clearing the task in finally, on success and on every exception, keeps later printer
            // messages from being sent to a task whose command has already finished.
            setShareableTask(null);
        }
        // Every shown handler returns a fresh struct, so the value here is the handler's reply.
        return locRetSt;
    }

    /**
     * Opens a receipt for the operator built from OperatorName, OperatorFirstName and
     * OperatorFamilyName with EcrNumber and SystemNo, and returns the integer id under
     * Return.TransactionId. The last two printer arguments are fixed at false and null.
     */
    private UdrStruct execBeginFiscalReceipt(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        try {
            IFiscalPrinter.IFPTransactionId locFPTransId;
            // Missing Params or any of its fields throws UdrException, which the outer catch turns
            // into a config exception before the printer is touched.
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            IFiscalPrinter.IFPOperator locFPOperator = TRemoteFPWorker.generateFPOperator(locParams.getFieldStringValue("OperatorName"),
                    locParams.getFieldStringValue("OperatorFirstName"),
                    locParams.getFieldStringValue("OperatorFamilyName"));
            String locEcrNumber = locParams.getFieldStringValue("EcrNumber");
            String locSystemNo = locParams.getFieldStringValue("SystemNo");
            try {
                // The id is mapped only after the printer call returns, so a failed begin uses up
                // no counter value and adds no map entry.
                locFPTransId = locFP.beginFiscalReceipt(locFPOperator, locEcrNumber, locSystemNo, false, null);
                locRetRecord = new TBasicUdrStruct();
                // The caller sees only this integer; it must be sent back as "ReceiptId" in item,
                // storno and end commands so getTransIdFromInt can find the printer's transaction
                // id. Example: on a new instance the first begin returns TransactionId 0.
                locRetRecord.addIntegerValue("TransactionId", mapId2Int(locFPTransId));
                locRetStruct.addBooleanValue("Result", new Boolean(true));
                locRetStruct.addStructValue("Return", locRetRecord);
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: beginFiscalReceipt", e);
        }
        return locRetStruct;
    }

    /**
     * Closes the receipt named by ReceiptId with Total, Discount, the PaymentInfo table and the
     * ExtTransInfo table, all converted from UDR by TRemoteFPWorker helpers.
     */
    private UdrStruct execEndFiscalReceipt(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            Integer locReceiptId = locParams.getFieldIntegerValue("ReceiptId");
            // An id that was never issued or was already removed gives null, and that null is
            // passed on to the printer.
            IFiscalPrinter.IFPTransactionId locFPTransId = getTransIdFromInt(locReceiptId);
            // Total is read as a BigDecimal and wrapped as an INumber for the printer.
            INumber locTotal = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Total"));
            IFiscalPrinter.IFPDiscount locFPDiscount = TRemoteFPWorker.fpDiscountFromUdr(locParams.getFieldStructValue("Discount"));
            IFiscalPrinter.IFPPayment[] locPayments = TRemoteFPWorker.fpPaymentFromUdrTab(locParams.getFieldTableValue("PaymentInfo"));
            IFiscalPrinter.IFPTransactionExtInfo[] locExtInfo = TRemoteFPWorker.fpTransactionExtInfoFromUdrTab(locParams.getFieldTableValue("ExtTransInfo"));
            try {
                // The printer call comes after all parameters are parsed, so a parsing failure
                // never leaves a half-closed receipt.
                locFP.endFiscalReceipt(locFPTransId, locTotal, locFPDiscount, locPayments, locExtInfo);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
                // The mapping is dropped only after the printer accepts the end, so after a
                // failure the same ReceiptId can be used again.
                removeFromMap(locReceiptId);
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: endFiscalReceipt", e);
        } catch (RuntimeException e) {
            throw new EFiscalPrinterConfigException(e.getMessage(), e);
        }
        return locRetStruct;
    }

    /**
     * Logs the operator built from the three name fields in on the printer for EcrNumber; the
     * reply carries only Result, or the Exception struct on failure.
     */
    private UdrStruct execOperatorLogOn(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            IFiscalPrinter.IFPOperator locFPOperator;
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            locFPOperator = TRemoteFPWorker.generateFPOperator(locParams.getFieldStringValue("OperatorName"),
                    locParams.getFieldStringValue("OperatorFirstName"),
                    locParams.getFieldStringValue("OperatorFamilyName"));
            String locEcrNumber = locParams.getFieldStringValue("EcrNumber");
            try {
                locFP.operatorLogOn(locFPOperator, locEcrNumber);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: operatorLogOn", e);
        }
        return locRetStruct;
    }

    /**
     * Same parameters and reply as the log-on handler, but calls operatorLogOff.
     */
    private UdrStruct execOperatorLogOff(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            IFiscalPrinter.IFPOperator locFPOperator;
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            locFPOperator = TRemoteFPWorker.generateFPOperator(locParams.getFieldStringValue("OperatorName"),
                    locParams.getFieldStringValue("OperatorFirstName"),
                    locParams.getFieldStringValue("OperatorFamilyName"));
            String locEcrNumber = locParams.getFieldStringValue("EcrNumber");
            try {
                locFP.operatorLogOff(locFPOperator, locEcrNumber);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: operatorLogOff", e);
        }
        return locRetStruct;
    }

    /**
     * Takes no parameters and does not touch the receipt map, so the integer id of a cancelled
     * receipt stays mapped.
     */
    private UdrStruct execCancelReceipt(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            locFP.cancelReceipt();
            locRetStruct.addBooleanValue("Result", new Boolean(true));
        } catch (EFiscalPrinterException e) {
            locRetStruct.addBooleanValue("Result", new Boolean(false));
            locRetStruct.addStructValue("Exception",
                    TRemoteFPWorker.generateUdrFromException(e)
            );
        }
        return locRetStruct;
    }

    /**
     * Records a cash deposit of Value for the operator and EcrNumber, with CustomerName and
     * Comment passed as read.
     */
    private UdrStruct execCashIn(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            IFiscalPrinter.IFPOperator locFPOperator;
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            locFPOperator = TRemoteFPWorker.generateFPOperator(locParams.getFieldStringValue("OperatorName"),
                    locParams.getFieldStringValue("OperatorFirstName"),
                    locParams.getFieldStringValue("OperatorFamilyName"));
            String locEcrNumber = locParams.getFieldStringValue("EcrNumber");
            String locCustomerName = locParams.getFieldStringValue("CustomerName");
            String locComment = locParams.getFieldStringValue("Comment");
            // Value is read as a BigDecimal and wrapped as an INumber.
            INumber locValue = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Value"));
            try {
                locFP.cashIn(locFPOperator, locEcrNumber, locValue, locCustomerName, locComment);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: cashIn", e);
        }
        return locRetStruct;
    }

    /**
     * Mirrors the cash-in handler with the same fields but calls cashOut.
     */
    private UdrStruct execCashOut(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            IFiscalPrinter.IFPOperator locFPOperator;
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            locFPOperator = TRemoteFPWorker.generateFPOperator(locParams.getFieldStringValue("OperatorName"),
                    locParams.getFieldStringValue("OperatorFirstName"),
                    locParams.getFieldStringValue("OperatorFamilyName"));
            String locEcrNumber = locParams.getFieldStringValue("EcrNumber");
            String locCustomerName = locParams.getFieldStringValue("CustomerName");
            String locComment = locParams.getFieldStringValue("Comment");
            INumber locValue = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Value"));
            try {
                locFP.cashOut(locFPOperator, locEcrNumber, locValue, locCustomerName, locComment);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: cashIn", e);
        }
        return locRetStruct;
    }

    /**
     * Shows Message on the printer; OperatorOnly is passed unchanged as the second argument.
     */
    private UdrStruct execDisplayMessage(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            String locMessage = locParams.getFieldStringValue("Message");
            Boolean locOperatorOnly = locParams.getFieldBooleanValue("OperatorOnly");
            try {
                locFP.displayMessage(locMessage, locOperatorOnly);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: displayMessage", e);
        }
        return locRetStruct;
    }

    /**
     * Reads the printer clock and stores getTime() of the returned object under Return.DateTime.
     */
    private UdrStruct execGetDeviceDateTime(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        try {
            locRetRecord = new TBasicUdrStruct();
            // A printer failure here skips building the Return struct, so a failed reply has no
            // Return field.
            locRetRecord.addDateValue("DateTime", (locFP.getDeviceDateTime()).getTime());
            locRetStruct.addBooleanValue("Result", new Boolean(true));
            locRetStruct.addStructValue("Return", locRetRecord);
        } catch (EFiscalPrinterException e) {
            locRetStruct.addBooleanValue("Result", new Boolean(false));
            locRetStruct.addStructValue("Exception",
                    TRemoteFPWorker.generateUdrFromException(e)
            );
        }
        return locRetStruct;
    }

    /**
     * No printer exception is caught here, so the reply is always Result true with MaxLinesCount
     * under Return.
     */
    private UdrStruct execGetMaxLinesCount(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        int locMaxLines = locFP.getMaxLinesCount();
        locRetRecord = new TBasicUdrStruct();
        locRetRecord.addIntegerValue("MaxLinesCount", new Integer(locMaxLines));
        locRetStruct.addBooleanValue("Result", new Boolean(true));
        locRetStruct.addStructValue("Return", locRetRecord);
        return locRetStruct;
    }

    /**
     * The next five handlers share one pattern: ask the printer a yes/no question, store the
     * answer under a field named after the question in Return, and always report Result true.
     */
    private UdrStruct execIsPackageFractionalQuantityAllowed(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        boolean locRetValue = locFP.isPackageFractionalQuantityAllowed();
        locRetRecord = new TBasicUdrStruct();
        locRetRecord.addBooleanValue("IsPackageFractionalQuantityAllowed", new Boolean(locRetValue));
        locRetStruct.addBooleanValue("Result", new Boolean(true));
        locRetStruct.addStructValue("Return", locRetRecord);
        return locRetStruct;
    }

    private UdrStruct execIsDepositInFirstLineAllowed(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        boolean locRetValue = locFP.isDepositInFirstLineAllowed();
        locRetRecord = new TBasicUdrStruct();
        locRetRecord.addBooleanValue("IsDepositInFirstLineAllowed", new Boolean(locRetValue));
        locRetStruct.addBooleanValue("Result", new Boolean(true));
        locRetStruct.addStructValue("Return", locRetRecord);
        return locRetStruct;
    }

    private UdrStruct execIsDepositReturnedInFirstLineAllowed(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        boolean locRetValue = locFP.isDepositReturnedInFirstLineAllowed();
        locRetRecord = new TBasicUdrStruct();
        locRetRecord.addBooleanValue("IsDepositReturnedInFirstLineAllowed", new Boolean(locRetValue));
        locRetStruct.addBooleanValue("Result", new Boolean(true));
        locRetStruct.addStructValue("Return", locRetRecord);
        return locRetStruct;
    }

    private UdrStruct execIsDepositAsOnlyItemAllowed(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        boolean locRetValue = locFP.isDepositAsOnlyItemAllowed();
        locRetRecord = new TBasicUdrStruct();
        locRetRecord.addBooleanValue("IsDepositAsOnlyItemAllowed", new Boolean(locRetValue));
        locRetStruct.addBooleanValue("Result", new Boolean(true));
        locRetStruct.addStructValue("Return", locRetRecord);
        return locRetStruct;
    }

    private UdrStruct execIsCashCalculated(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        boolean locRetValue = locFP.isCashCalculated();
        locRetRecord = new TBasicUdrStruct();
        locRetRecord.addBooleanValue("IsCashCalculated", new Boolean(locRetValue));
        locRetStruct.addBooleanValue("Result", new Boolean(true));
        locRetStruct.addStructValue("Return", locRetRecord);
        return locRetStruct;
    }

    /**
     * Unlike the other yes/no queries, this printer call can fail, and then the reply holds Result
     * false and an Exception struct instead of Return.
     */
    private UdrStruct execIsInTransaction(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        try {
            boolean locRetValue = locFP.isInTransaction();
            locRetRecord = new TBasicUdrStruct();
            locRetRecord.addBooleanValue("IsInTransaction", new Boolean(locRetValue));
            locRetStruct.addBooleanValue("Result", new Boolean(true));
            locRetStruct.addStructValue("Return", locRetRecord);
        } catch (EFiscalPrinterException e) {
            locRetStruct.addBooleanValue("Result", new Boolean(false));
            locRetStruct.addStructValue("Exception",
                    TRemoteFPWorker.generateUdrFromException(e)
            );
        }
        return locRetStruct;
    }

    /**
     * Advances the paper by LineCount lines as read from Params.
     */
    private UdrStruct execPaperFeed(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            Integer locLineCount = locParams.getFieldIntegerValue("LineCount");
            try {
                locFP.paperFeed(locLineCount);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: paperFeed", e);
        }
        return locRetStruct;
    }

    /**
     * Takes no parameters; the printer decides what the daily report contains.
     */
    private UdrStruct execPrintDailyReport(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            locFP.printDailyReport();
            locRetStruct.addBooleanValue("Result", new Boolean(true));
        } catch (EFiscalPrinterException e) {
            locRetStruct.addBooleanValue("Result", new Boolean(false));
            locRetStruct.addStructValue("Exception",
                    TRemoteFPWorker.generateUdrFromException(e)
            );
        }
        return locRetStruct;
    }

    /**
     * Takes no parameters; on success the reply holds only Result true.
     */
    private UdrStruct execPrintSubTotal(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            locFP.printSubTotal();
            locRetStruct.addBooleanValue("Result", new Boolean(true));
        } catch (EFiscalPrinterException e) {
            locRetStruct.addBooleanValue("Result", new Boolean(false));
            locRetStruct.addStructValue("Exception",
                    TRemoteFPWorker.generateUdrFromException(e)
            );
        }
        return locRetStruct;
    }

    /**
     * Takes no parameters; on success the reply holds only Result true.
     */
    private UdrStruct execPrintTotalCash(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            locFP.printTotalCash();
            locRetStruct.addBooleanValue("Result", new Boolean(true));
        } catch (EFiscalPrinterException e) {
            locRetStruct.addBooleanValue("Result", new Boolean(false));
            locRetStruct.addStructValue("Exception",
                    TRemoteFPWorker.generateUdrFromException(e)
            );
        }
        return locRetStruct;
    }

    /**
     * No exception is caught, so the reply is Result true whenever openDrawer returns.
     */
    private UdrStruct execOpenDrawer(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        locFP.openDrawer();
        locRetStruct.addBooleanValue("Result", new Boolean(true));
        return locRetStruct;
    }

    /**
     * Converts the printer's rounding method to a string under Return.RoundupMethod.
     */
    private UdrStruct execGetRecItemRoundupMethod(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        IFiscalPrinter.FPRecItemRoundupMethod locRetValue;
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        TBasicUdrStruct locRetRecord;
        locRetValue = locFP.getRecItemRoundupMethod();
        locRetRecord = new TBasicUdrStruct();
        // DISCOUNT_IN_PRICE becomes "InPrice", DISCOUNT_IN_VALUE_1 "InValue1" and
        // DISCOUNT_IN_VALUE_2 "InValue2"; any other constant leaves Return without RoundupMethod,
        // and a null value makes the switch throw NullPointerException.
        switch (locRetValue) {
            case DISCOUNT_IN_PRICE:
                locRetRecord.addStringValue("RoundupMethod", new String("InPrice"));
                break;
            case DISCOUNT_IN_VALUE_1:
                locRetRecord.addStringValue("RoundupMethod", new String("InValue1"));
                break;
            case DISCOUNT_IN_VALUE_2:
                locRetRecord.addStringValue("RoundupMethod", new String("InValue2"));
        }
        locRetStruct.addBooleanValue("Result", new Boolean(true));
        locRetStruct.addStructValue("Return", locRetRecord);
        return locRetStruct;
    }

    /**
     * Queries the printer status selected by the StatusRequest integer and converts it with
     * fpStatus2Udr.
     */
    private UdrStruct execGetPrinterStatus(UdrStruct locCommand)
            throws EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        // One try covers both parsing and the printer call: a missing parameter becomes a config
        // exception, while a printer failure becomes Result false.
        try {
            IFiscalPrinter.IFPStatus locStatus;
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            int locReqNo = locParams.getFieldIntegerValue("StatusRequest").intValue();
            locStatus = locFP.getPrinterStatus(locReqNo);
            locRetStruct.addBooleanValue("Result", new Boolean(true));
            locRetStruct.addStructValue("Return", TRemoteFPWorker.fpStatus2Udr(locStatus));
        } catch (EFiscalPrinterException e) {
            locRetStruct.addBooleanValue("Result", new Boolean(false));
            locRetStruct.addStructValue("Exception",
                    TRemoteFPWorker.generateUdrFromException(e)
            );
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: getPrinterStatus", e);
        }
        return locRetStruct;
    }

    /**
     * Re-initialises the printer; a failure yields Result false with no Exception struct, unlike
     * the other handlers.
     */
    private UdrStruct execInitialize(UdrStruct locCommand)
            throws EFiscalPrinterConfigException {
        TBasicUdrStruct locRetRecord = new TBasicUdrStruct();
        try {
            locFP.initialize();
            locRetRecord.addBooleanValue("Result", new Boolean(true));
        } catch (EFiscalPrinterException e) {
            locRetRecord.addBooleanValue("Result", new Boolean(false));
        }
        return locRetRecord;
    }

    /**
     * Passes the whole Params struct to fpShiftReportFromUdr, so every report field sits directly
     * in Params rather than in a nested struct.
     */
    private UdrStruct execPrintCustomShiftReport(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            try {
                // Building the definition is inside the inner try, so any EFiscalPrinterException
                // it throws is reported as Result false, like a printer failure.
                IFiscalPrinter.IFPCustomShiftReportDef loc_CSR_Def = TRemoteFPWorker.fpShiftReportFromUdr(locParams);
                locFP.printCustomReport(loc_CSR_Def);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
            return locRetStruct;
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: printCustomShiftReport", e);
        }
    }

    /**
     * Prints a report for the StartDate to EndDate range; the Type integer picks the form of the
     * report.
     */
    private UdrStruct execPrintPeriodicReport(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            IDateTime locStartDate = TDateTimeFactory.createDateTime(locParams.getFieldDateValue("StartDate"));
            IDateTime locEndDate = TDateTimeFactory.createDateTime(locParams.getFieldDateValue("EndDate"));
            IFiscalPrinter.FPPeriodicReportType locReportType = IFiscalPrinter.FPPeriodicReportType.FULL;
            // Type 0 selects FULL and any other value selects SUMMARY, so Type 1 and Type 7 both
            // print a summary.
            if (locParams.getFieldIntegerValue("Type").intValue() == 0) {
                locReportType = IFiscalPrinter.FPPeriodicReportType.FULL;
            } else {
                locReportType = IFiscalPrinter.FPPeriodicReportType.SUMMARY;
            }
            try {
                locFP.printPeriodicReport(locStartDate, locEndDate, locReportType);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: printPeriodicReport", e);
        }
        return locRetStruct;
    }

    /**
     * Adds a sale line to the receipt named by ReceiptId, using Name, UnitName, the VatRate
     * struct, Amount, Price and Discount.
     */
    private UdrStruct execPrintRecItem(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            Integer locTransId = locParams.getFieldIntegerValue("ReceiptId");
            // An unknown ReceiptId gives null, which is passed on to the printer; a null ReceiptId
            // throws NullPointerException, which this handler does not catch.
            IFiscalPrinter.IFPTransactionId locFPTransactionId = getTransIdFromInt(locTransId);
            String locName = locParams.getFieldStringValue("Name");
            String locUnitName = locParams.getFieldStringValue("UnitName");
            IFiscalPrinter.IFPVatRate locFPVatRate = TRemoteFPWorker.fpVatRateFromUdr(locParams.getFieldStructValue("VatRate"));
            INumber locAmount = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Amount"));
            INumber locPrice = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Price"));
            IFiscalPrinter.IFPDiscount locFPDiscount = TRemoteFPWorker.fpDiscountFromUdr(locParams.getFieldStructValue("Discount"));
            try {
                locFP.printRecItem(locFPTransactionId, locName, locUnitName, locFPVatRate, locAmount, locPrice, locFPDiscount);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: printRecItem", e);
        }
        return locRetStruct;
    }

    /**
     * Takes the same fields as printRecItem and calls stornoRecItem for the receipt named by
     * ReceiptId.
     */
    private UdrStruct execStornoRecItem(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            Integer locTransId = locParams.getFieldIntegerValue("ReceiptId");
            IFiscalPrinter.IFPTransactionId locFPTransactionId = getTransIdFromInt(locTransId);
            String locName = locParams.getFieldStringValue("Name");
            String locUnitName = locParams.getFieldStringValue("UnitName");
            IFiscalPrinter.IFPVatRate locFPVatRate = TRemoteFPWorker.fpVatRateFromUdr(locParams.getFieldStructValue("VatRate"));
            INumber locAmount = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Amount"));
            INumber locPrice = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Price"));
            IFiscalPrinter.IFPDiscount locFPDiscount = TRemoteFPWorker.fpDiscountFromUdr(locParams.getFieldStructValue("Discount"));
            try {
                locFP.stornoRecItem(locFPTransactionId, locName, locUnitName, locFPVatRate, locAmount, locPrice, locFPDiscount);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: printRecItem", e);
        }
        return locRetStruct;
    }

    /**
     * Adds a package line to the receipt named by ReceiptId; unlike an item, it carries no
     * UnitName or VatRate.
     */
    private UdrStruct execPrintRecPackage(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            Integer locTransId = locParams.getFieldIntegerValue("ReceiptId");
            IFiscalPrinter.IFPTransactionId locFPTransactionId = getTransIdFromInt(locTransId);
            String locName = locParams.getFieldStringValue("Name");
            INumber locAmount = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Amount"));
            INumber locPrice = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Price"));
            IFiscalPrinter.IFPDiscount locFPDiscount = TRemoteFPWorker.fpDiscountFromUdr(locParams.getFieldStructValue("Discount"));
            try {
                locFP.printRecPackage(locFPTransactionId, locName, locAmount, locPrice, locFPDiscount);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: printRecPackage", e);
        }
        return locRetStruct;
    }

    /**
     * Reverses a package line on the receipt named by ReceiptId; unlike printRecPackage, it reads
     * no Discount.
     */
    private UdrStruct execStornoRecPackage(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            Integer locTransId = locParams.getFieldIntegerValue("ReceiptId");
            IFiscalPrinter.IFPTransactionId locFPTransactionId = getTransIdFromInt(locTransId);
            String locName = locParams.getFieldStringValue("Name");
            INumber locAmount = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Amount"));
            INumber locPrice = TNumbersFactory.createNumber(locParams.getFieldBigDecimalValue("Price"));
            try {
                locFP.stornoRecPackage(locFPTransactionId, locName, locAmount, locPrice);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (EFiscalPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: stornoRecPackage", e);
        }
        return locRetStruct;
    }

    /**
     * The five handlers from here on convert the whole Params struct to card payment printable
     * data and call the printer method with the same name.
     */
    private UdrStruct execPrintRTAP(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            ICardPaymentPrinter.IEFTPrintableData locData = TRemoteFPWorker.eftPrintableDataFromUdr(locParams);
            try {
                locFP.printRTAP(locData);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (ECardPaymentPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: stornoRecPackage", e);
        }
        return locRetStruct;
    }

    /**
     * Same flow as execPrintRTAP, calling printRTAS.
     */
    private UdrStruct execPrintRTAS(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            ICardPaymentPrinter.IEFTPrintableData locData = TRemoteFPWorker.eftPrintableDataFromUdr(locParams);
            try {
                locFP.printRTAS(locData);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (ECardPaymentPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: stornoRecPackage", e);
        }
        return locRetStruct;
    }

    /**
     * Same flow as execPrintRTAP, calling printRTC.
     */
    private UdrStruct execPrintRTC(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            ICardPaymentPrinter.IEFTPrintableData locData = TRemoteFPWorker.eftPrintableDataFromUdr(locParams);
            try {
                locFP.printRTC(locData);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (ECardPaymentPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: stornoRecPackage", e);
        }
        return locRetStruct;
    }

    /**
     * Same flow as execPrintRTAP, calling printRTD.
     */
    private UdrStruct execPrintRTD(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            ICardPaymentPrinter.IEFTPrintableData locData = TRemoteFPWorker.eftPrintableDataFromUdr(locParams);
            try {
                locFP.printRTD(locData);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (ECardPaymentPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: stornoRecPackage", e);
        }
        return locRetStruct;
    }

    /**
     * Same flow as execPrintRTAP, calling printRTE.
     */
    private UdrStruct execPrintRTE(UdrStruct locCommand)
            throws
            EFiscalPrinterConfigException {
        TBasicUdrStruct locRetStruct = new TBasicUdrStruct();
        try {
            UdrStruct locParams = locCommand.getFieldStructValue("Params");
            ICardPaymentPrinter.IEFTPrintableData locData = TRemoteFPWorker.eftPrintableDataFromUdr(locParams);
            try {
                locFP.printRTE(locData);
                locRetStruct.addBooleanValue("Result", new Boolean(true));
            } catch (ECardPaymentPrinterException e) {
                locRetStruct.addBooleanValue("Result", new Boolean(false));
                locRetStruct.addStructValue("Exception",
                        TRemoteFPWorker.generateUdrFromException(e)
                );
            }
        } catch (UdrException e) {
            throw new EFiscalPrinterConfigException("Brak parametrów dla funkcji: stornoRecPackage", e);
        }
        return locRetStruct;
    }

    /**
     * Issues the next integer id for a printer transaction and stores the pair in the map.
     */
    private Integer mapId2Int(IFiscalPrinter.IFPTransactionId anFPTransId) {
        // Post-increment returns the current counter and then advances it: with counter at 5 the
        // result is 5, counter becomes 6 and the map key is "5".
        Integer locRet = new Integer(counter++);
        locMap.put(locRet.toString(), anFPTransId);
        return locRet;
    }

    /**
     * Looks up the printer transaction by the decimal string of the integer; an id that is not in
     * the map gives null, and a null argument throws NullPointerException.
     */
    private IFiscalPrinter.IFPTransactionId getTransIdFromInt(Integer anInt) {
        return locMap.get(anInt.toString());
    }

    /**
     * Removing a key that is not present leaves the map unchanged.
     */
    private void removeFromMap(Integer anInt) {
        locMap.remove(anInt.toString());
    }

    /**
     * Forwards printer error messages to the task whose command is running, with the second
     * argument of notifyMessage set to true; with no task running, the message is dropped.
     */
    private class TFiscalPrinterErrorMessageListener implements IFiscalPrinterErrorMessageListener {

        @Override
        public void showErrorMessage(String anMessage) {
            if (getShareableTask() != null) {
                getShareableTask().notifyMessage(anMessage, true);
            }
        }
    }

    /**
     * @return the shareableTask
     */
    private IShareableFiscalPrinter.IShareableTask getShareableTask() {
        // Read by the listener from inside printer calls made during executeCommand.
        return shareableTask;
    }

    /**
     * @param aTask the shareableTask to set
     */
    private void setShareableTask(IShareableFiscalPrinter.IShareableTask aTask) {
        // Called with the task at the start of executeCommand and with null in its finally block.
        this.shareableTask = aTask;
    }
}
