/*
 * Converts fiscal printer commands, replies, errors and data objects to and from UDR structures,
 * the form in which they cross between a client and a remote printer worker. A request starts as a
 * struct from createUdr whose "Function" field carries the command name from getCommandName, and
 * getCommandByName turns that name back into the enum on the receiving side. A reply is judged by
 * isResultOK, and generateException rebuilds the error that generateUdrFromException wrote on the
 * other side. The remaining methods come in pairs, an X2Udr writer and an XFromUdr reader, that
 * must use the same field names and types. Every member is static and nothing is shared between
 * calls.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPStatus;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTotalizer;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTransactionExtInfo;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static helpers and no fields, so the result of any call depends only on its arguments
 * and no call has to come before another.
 */
class TRemoteFPWorker {

    /**
     * Lists the commands that can travel in the "Function" field. Each constant needs a case in
     * getCommandName and a matching branch in getCommandByName. Without the case, building a
     * request throws EFiscalPrinterConfigException, and without the branch the receiver rejects
     * the name. Both conversions work by name and never by ordinal, so reordering the constants
     * does not change what goes over the wire.
     */
    enum FPCommandType {      beginFiscalReceipt,
    cancelReceipt,
    cashIn,
    cashOut,
    closeConnection,
    displayMessage,
    endFiscalReceipt,
    getDeviceDateTime,
    getMaxLinesCount,
    getPrinterStatus,
    getRecItemRoundupMethod,
    initialize,
    isCashCalculated,
    isDepositAsOnlyItemAllowed,
    isDepositInFirstLineAllowed,
    isDepositReturnedInFirstLineAllowed,
    isInTransaction,
    isPackageFractionalQuantityAllowed,
    operatorLogOff,
    operatorLogOn,
    paperFeed,
    printCustomReport,
    printDailyReport,
    printPeriodicReport,
    printRecItem,
    printRecPackage,
    printSubTotal,
    printTotalCash,
    setParams,
    stornoRecItem,
    stornoRecPackage,
    openDrawer,
    printRTAP,
    printRTAS,
    printRTC,
    printRTD,
    printRTE
    }
    
    /**
     * Has nothing to set up, because every member of the class is static.
     */
    TRemoteFPWorker() {
    }
    
	/**
	 * Zwraca polecenie jako napis.
     * @param aComendType
     * @return
     * @throws EFiscalPrinterConfigException 
	 */
    static String getCommandName( FPCommandType aComendType ) throws EFiscalPrinterConfigException {
        // Maps each constant to its name with the first letter in upper case. For example,
        // printRTAP gives "PrintRTAP" and isInTransaction gives "IsInTransaction".
        // getCommandByName accepts exactly these names. A null argument throws
        // NullPointerException at the switch, before any case is tried.
        switch( aComendType ) {
            case beginFiscalReceipt :
                return new String( "BeginFiscalReceipt" );
            case cancelReceipt :
                return new String( "CancelReceipt" );
            case cashIn :
                return new String( "CashIn" );
            case cashOut :
                return new String( "CashOut" );
            case closeConnection :
                return new String( "CloseConnection" );
            case displayMessage :
                return new String( "DisplayMessage" );
            case endFiscalReceipt :
                return new String( "EndFiscalReceipt" );
            case getDeviceDateTime :
                return new String( "GetDeviceDateTime" );
            case getMaxLinesCount :
                return new String( "GetMaxLinesCount" );
            case getPrinterStatus :
                return new String( "GetPrinterStatus" );
            case getRecItemRoundupMethod :
                return new String( "GetRecItemRoundupMethod" );
            case initialize :
                return new String( "Initialize" );
            case isCashCalculated :
                return new String( "IsCashCalculated" );
            case isDepositAsOnlyItemAllowed :
                return new String( "IsDepositAsOnlyItemAllowed" );
            case isDepositInFirstLineAllowed :
                return new String( "IsDepositInFirstLineAllowed" );
            case isDepositReturnedInFirstLineAllowed :
                return new String( "IsDepositReturnedInFirstLineAllowed" );
            case isInTransaction :
                return new String( "IsInTransaction" );
            case isPackageFractionalQuantityAllowed :
                return new String( "IsPackageFractionalQuantityAllowed" );
            case operatorLogOff :
                return new String( "OperatorLogOff" );
            case operatorLogOn :
                return new String( "OperatorLogOn" );
            case openDrawer :
                return new String( "OpenDrawer" );
            case paperFeed :
                return new String( "PaperFeed" );
            case printCustomReport :
                return new String( "PrintCustomReport" );
            case printDailyReport :
                return new String( "PrintDailyReport" );
            case printPeriodicReport :
                return new String( "PrintPeriodicReport" );
            case printRecItem :
                return new String( "PrintRecItem" );
            case printRecPackage :
                return new String( "PrintRecPackage" );
            case printRTAP :
                return new String( "PrintRTAP" );
            case printRTAS :
                return new String( "PrintRTAS" );
            case printRTC :
                return new String( "PrintRTC" );
            case printRTD :
                return new String( "PrintRTD" );
            case printRTE :
                return new String( "PrintRTE" );
            case printSubTotal :
                return new String( "PrintSubTotal" );
            case printTotalCash :
                return new String( "PrintTotalCash" );
            case setParams :
                return new String( "SetParams" );
            case stornoRecItem :
                return new String( "StornoRecItem" );
            case stornoRecPackage :
                return new String( "StornoRecPackage" );
            // Reached only for a constant that has no case above. All 37 constants of
            // FPCommandType have a case, so this runs only after a constant is added to the enum
            // without a name here.
            default:
                throw new EFiscalPrinterConfigException( "Nieprawidłowy typ rozkazu" ); //$NON-NLS-1$
        }
    }
    
	/**
	 * Zwraca typ polecenia wg jego nazwy.
     * @param aComendName
     * @return
     * @throws EFiscalPrinterConfigException 
	 */
    static FPCommandType getCommandByName( String aComendName ) throws EFiscalPrinterConfigException {
        // Compares with compareToIgnoreCase(...) == 0, which is whole-string equality that ignores
        // case. So "printrecitem", "PRINTRECITEM" and "PrintRecItem" all give printRecItem, and no
        // name can match just because it is a prefix of another. The branches are tried from top
        // to bottom and the first equal name returns. A null name throws NullPointerException at
        // this first comparison, not the config exception below.
        if( aComendName.compareToIgnoreCase( "BeginFiscalReceipt" ) == 0 ) //$NON-NLS-1$
            return FPCommandType.beginFiscalReceipt;
        else
            if( aComendName.compareToIgnoreCase( "CancelReceipt" ) == 0 ) //$NON-NLS-1$
                return FPCommandType.cancelReceipt;
            else
                if( aComendName.compareToIgnoreCase( "CashIn" ) == 0 ) //$NON-NLS-1$
                    return FPCommandType.cashIn;
                else
                    if( aComendName.compareToIgnoreCase( "CashOut" ) == 0 ) //$NON-NLS-1$
                        return FPCommandType.cashOut;
                    else
                        if( aComendName.compareToIgnoreCase( "CloseConnection" ) == 0 ) //$NON-NLS-1$
                            return FPCommandType.closeConnection;
                        else
                            if( aComendName.compareToIgnoreCase( "DisplayMessage" ) == 0 ) //$NON-NLS-1$
                                return FPCommandType.displayMessage;
                            else
                                if( aComendName.compareToIgnoreCase( "EndFiscalReceipt" ) == 0 ) //$NON-NLS-1$
                                    return FPCommandType.endFiscalReceipt;
                                else
                                    if( aComendName.compareToIgnoreCase( "GetDeviceDateTime" ) == 0 ) //$NON-NLS-1$
                                        return FPCommandType.getDeviceDateTime;
                                    else
                                        if( aComendName.compareToIgnoreCase( "GetMaxLinesCount" ) == 0 ) //$NON-NLS-1$
                                            return FPCommandType.getMaxLinesCount;
                                        else
                                            if( aComendName.compareToIgnoreCase( "GetPrinterStatus" ) == 0 ) //$NON-NLS-1$
                                                return FPCommandType.getPrinterStatus;
                                            else
                                                if( aComendName.compareToIgnoreCase( "GetRecItemRoundupMethod" ) == 0 ) //$NON-NLS-1$
                                                    return FPCommandType.getRecItemRoundupMethod;
                                                else
                                                    if( aComendName.compareToIgnoreCase( "Initialize" ) == 0 ) //$NON-NLS-1$
                                                        return FPCommandType.initialize;
                                                    else
                                                        if( aComendName.compareToIgnoreCase( "IsCashCalculated" ) == 0 ) //$NON-NLS-1$
                                                            return FPCommandType.isCashCalculated;
                                                        else
                                                            if( aComendName.compareToIgnoreCase( "IsDepositAsOnlyItemAllowed" ) == 0 ) //$NON-NLS-1$
                                                                return FPCommandType.isDepositAsOnlyItemAllowed;
                                                            else
                                                                if( aComendName.compareToIgnoreCase( "IsDepositInFirstLineAllowed" ) == 0 ) //$NON-NLS-1$
                                                                    return FPCommandType.isDepositInFirstLineAllowed;
                                                                else
                                                                    if( aComendName.compareToIgnoreCase( "IsDepositReturnedInFirstLineAllowed" ) == 0 ) //$NON-NLS-1$
                                                                        return FPCommandType.isDepositReturnedInFirstLineAllowed;
                                                                    else
                                                                        if( aComendName.compareToIgnoreCase( "IsInTransaction" ) == 0 ) //$NON-NLS-1$
                                                                            return FPCommandType.isInTransaction;
                                                                        else
                                                                            if( aComendName.compareToIgnoreCase( "IsPackageFractionalQuantityAllowed" ) == 0 ) //$NON-NLS-1$
                                                                                return FPCommandType.isPackageFractionalQuantityAllowed;
                                                                            else
                                                                                if( aComendName.compareToIgnoreCase( "OpenDrawer" ) == 0 ) //$NON-NLS-1$
                                                                                    return FPCommandType.openDrawer;
                                                                                else
                                                                                    if( aComendName.compareToIgnoreCase( "OperatorLogOff" ) == 0 ) //$NON-NLS-1$
                                                                                        return FPCommandType.operatorLogOff;
                                                                                    else
                                                                                        if( aComendName.compareToIgnoreCase( "OperatorLogOn" ) == 0 ) //$NON-NLS-1$
                                                                                            return FPCommandType.operatorLogOn;
                                                                                        else
                                                                                            if( aComendName.compareToIgnoreCase( "PaperFeed" ) == 0 ) //$NON-NLS-1$
                                                                                                return FPCommandType.paperFeed;
                                                                                            else
                                                                                                if( aComendName.compareToIgnoreCase( "PrintCustomReport" ) == 0 ) //$NON-NLS-1$
                                                                                                    return FPCommandType.printCustomReport;
                                                                                                else
                                                                                                    if( aComendName.compareToIgnoreCase( "PrintDailyReport" ) == 0 ) //$NON-NLS-1$
                                                                                                        return FPCommandType.printDailyReport;
                                                                                                    else
                                                                                                        if( aComendName.compareToIgnoreCase( "PrintPeriodicReport" ) == 0 ) //$NON-NLS-1$
                                                                                                            return FPCommandType.printPeriodicReport;
                                                                                                        else
                                                                                                            if( aComendName.compareToIgnoreCase( "PrintRecItem" ) == 0 ) //$NON-NLS-1$
                                                                                                                return FPCommandType.printRecItem;
                                                                                                            else
                                                                                                                if( aComendName.compareToIgnoreCase( "PrintRecPackage" ) == 0 ) //$NON-NLS-1$
                                                                                                                    return FPCommandType.printRecPackage;
                                                                                                                else
                                                                                                                    if( aComendName.compareToIgnoreCase( "PrintRTAP" ) == 0 ) //$NON-NLS-1$
                                                                                                                        return FPCommandType.printRTAP;
                                                                                                                    else
                                                                                                                        if( aComendName.compareToIgnoreCase( "PrintRTAS" ) == 0 ) //$NON-NLS-1$
                                                                                                                            return FPCommandType.printRTAS;
                                                                                                                        else
                                                                                                                            if( aComendName.compareToIgnoreCase( "PrintRTC" ) == 0 ) //$NON-NLS-1$
                                                                                                                                return FPCommandType.printRTC;
                                                                                                                            else
                                                                                                                                if( aComendName.compareToIgnoreCase( "PrintRTD" ) == 0 ) //$NON-NLS-1$
                                                                                                                                    return FPCommandType.printRTD;
                                                                                                                                else
                                                                                                                                    if( aComendName.compareToIgnoreCase( "PrintRTE" ) == 0 ) //$NON-NLS-1$
                                                                                                                                        return FPCommandType.printRTE;
                                                                                                                                    else
                                                                                                                                        if( aComendName.compareToIgnoreCase( "PrintSubTotal" ) == 0 ) //$NON-NLS-1$
                                                                                                                                            return FPCommandType.printSubTotal;
                                                                                                                                        else
                                                                                                                                            if( aComendName.compareToIgnoreCase( "PrintTotalCash" ) == 0 ) //$NON-NLS-1$
                                                                                                                                                return FPCommandType.printTotalCash;
                                                                                                                                            else
                                                                                                                                                if( aComendName.compareToIgnoreCase( "SetParams" ) == 0 ) //$NON-NLS-1$
                                                                                                                                                    return FPCommandType.setParams;
                                                                                                                                                else
                                                                                                                                                    if( aComendName.compareToIgnoreCase( "StornoRecItem" ) == 0 ) //$NON-NLS-1$
                                                                                                                                                        return FPCommandType.stornoRecItem;
                                                                                                                                                    else
                                                                                                                                                        if( aComendName.compareToIgnoreCase( "StornoRecPackage" ) == 0 ) //$NON-NLS-1$
                                                                                                                                                            return FPCommandType.stornoRecPackage;
        // Reached only when no branch matched, for example an empty string or a misspelled name.
        // The rejected text is appended to the message so the bad value can be seen in the error.
        throw new EFiscalPrinterConfigException( "Nieprawidłowa nazwa rozkazu: " + aComendName ); //$NON-NLS-1$
    }

	/**
	 * Tworzy pusty UDR i dodaje do niego pole "Function" z nazwą polecenia.
     * @param aFunction
     * @return 
     * @throws EFiscalPrinterConfigException 
	 */
    static TBasicUdrStruct createUdr( FPCommandType aFunction ) throws EFiscalPrinterConfigException {
        // The struct starts empty, and callers add the command's parameters after the "Function"
        // entry written here.
        TBasicUdrStruct udr = new TBasicUdrStruct();
        // getCommandName runs before anything is stored. A command without a name therefore
        // throws, and no half-built struct reaches the caller.
        udr.addStringValue( "Function", getCommandName( aFunction ) ); //$NON-NLS-1$
        return udr;
    }

    /**
     * Zwraca wartość pola "Result"; brak pola traktowany jest jak błąd.
     */
    static boolean isResultOK( UdrStruct result ) {
        // Starts as false, so a missing "Result" field and any other UdrException from the read
        // both count as a failed command. This method never throws.
        boolean isResultOK = false;
        try {
            isResultOK = result.getFieldBooleanValue( "Result" ); //$NON-NLS-1$
        }
        catch( UdrException e ) {
        }
        return isResultOK;
    }

    /**
     * Zgłasza wyjątek opisany w polu "Exception", o ile zawiera ono komunikat.
     */
    static void generateException( UdrStruct result ) throws EFiscalPrinterException {
        // All reads sit in one try. If the reply has no "Exception" struct, or a field read fails,
        // the UdrException is swallowed and the method returns normally. Returning without
        // throwing therefore does not by itself show that the command succeeded, so it is used
        // together with isResultOK.
        try {
            UdrStruct exc = null;
            String msg = null;
            String causeMsg = null;
            // Type and NativeCode are kept as Integer so that an absent field stays null and can
            // be told apart from a stored 0.
            Integer type = null;
            Integer nativeErrorCode = null;
            String nativeMessage = null;

            // Each optional field below is read only after hasField confirms it is there. A partly
            // filled struct still produces an exception from whatever fields it does contain.
            exc = result.getFieldStructValue( "Exception" ); //$NON-NLS-1$

            if( exc.hasField( "Message" ) ) //$NON-NLS-1$
                msg = exc.getFieldStringValue( "Message" ); //$NON-NLS-1$

            if( exc.hasField( "CauseMessage" ) ) //$NON-NLS-1$
                causeMsg = exc.getFieldStringValue( "CauseMessage" ); //$NON-NLS-1$

            if( exc.hasField( "Type" ) ) //$NON-NLS-1$
                type = exc.getFieldIntegerValue( "Type" ); //$NON-NLS-1$

            if( exc.hasField( "NativeCode" ) ) //$NON-NLS-1$
                nativeErrorCode = exc.getFieldIntegerValue( "NativeCode" ); //$NON-NLS-1$

            if( exc.hasField( "NativeMessage" ) ) //$NON-NLS-1$
                nativeMessage = exc.getFieldStringValue( "NativeMessage" ); //$NON-NLS-1$

            // Without a "Message" nothing is thrown, whatever else the struct holds. A message is
            // therefore required for the reply to report any error.
            if( msg != null ) {
                // When there is a message but no "CauseMessage", the outer else applies and only
                // the message is thrown. Type and the native fields are then not used, even if
                // they are present.
                if( causeMsg != null ) {
                    // With a message, a cause and a Type, the full error description is built: a
                    // missing NativeCode becomes 0 and a missing NativeMessage becomes "". When
                    // Type is missing, the else just below applies and the exception carries the
                    // message and a plain Exception made from the cause text. Only the cause's
                    // text crosses the UDR; its class is not restored.
                    if( type != null )
                        throw new EFiscalPrinterException( msg, new TFPErrorDescription( TRemoteFPWorker.fpErrorTypeFromInt( type ), nativeErrorCode == null ? 0 : nativeErrorCode, nativeMessage == null ? "" : nativeMessage ), new Exception( causeMsg ) ); //$NON-NLS-1$
                else
                    throw new EFiscalPrinterException( msg, new Exception( causeMsg ) );
                }
            else
                throw new EFiscalPrinterException( msg );
            }
        }
        catch( UdrException eudr ) {
        }
    }

    /**
     * Writes a fiscal printer exception in the layout that generateException reads: Message, then
     * CauseMessage if there is a cause, then Type, NativeCode and NativeMessage from the error
     * description. For example, message "m" with a cause "c" and type TRANSACTION_ERROR gives
     * Message "m", CauseMessage "c" and Type 2. Decoding that struct yields message "m", a cause
     * with text "c" and TRANSACTION_ERROR again.
     */
    static UdrStruct generateUdrFromException( EFiscalPrinterException efp ) {
        UdrStruct udr = null;
        TBasicUdrStruct exc = null;
        exc = new TBasicUdrStruct();
        // udr and exc refer to the same object: fields are added through the concrete type and the
        // result is returned through the interface.
        udr = exc;
        String msg = null;
        String cause = null;

        msg = efp.getMessage();
        cause = "";
        Throwable th = efp.getCause();
        // Walks the whole cause chain, appending each message followed by a line separator.
        // Because the separator is always appended, cause is non-empty exactly when efp has at
        // least one cause, even if every message is null, since string concatenation writes
        // "null".
        while( th != null ) {
            String s = cause + th.getMessage();
            s += System.getProperty( "line.separator" );
            cause = s;
            th = th.getCause();
            }
        exc.addStringValue( "Message", msg ); //$NON-NLS-1$
        // Only the length of the collected text is tested here. The value stored is the message of
        // the direct cause, so messages from deeper in the chain are not written to the struct.
        if( cause.length() > 0 )
            exc.addStringValue( "CauseMessage", efp.getCause().getMessage() ); //$NON-NLS-1$

        IFPErrorDescription fpErrorDesc = efp.getErrorDescription();
        // Type, NativeCode and NativeMessage are always written, and Type uses the codes from
        // fpErrorType2Int. generateException reads them only when CauseMessage is also present, so
        // for an exception without a cause they do not come back.
        exc.addIntegerValue( "Type", TRemoteFPWorker.fpErrorType2Int( fpErrorDesc.getType() ) ); //$NON-NLS-1$
        exc.addIntegerValue( "NativeCode", new Integer( fpErrorDesc.getNativeErrorCode() ) ); //$NON-NLS-1$
        exc.addStringValue( "NativeMessage", fpErrorDesc.getMessage() ); //$NON-NLS-1$

        return udr;
    }

    /**
     * Writes the card payment exception in the same layout, but with only Message and an optional
     * CauseMessage. When generateException reads this struct it throws an EFiscalPrinterException
     * carrying the message and the cause text, with no error description, because no Type is
     * written.
     */
    static UdrStruct generateUdrFromException( ECardPaymentPrinterException ecp ) {
        UdrStruct udr = null;
        TBasicUdrStruct exc = null;
        exc = new TBasicUdrStruct();
        udr = exc;
        String msg = null;
        String cause = null;

        msg = ecp.getMessage();
        cause = "";
        Throwable th = ecp.getCause();
        // Same chain walk as the fiscal variant: the collected text only decides whether
        // CauseMessage is written, and the stored value is the direct cause's message.
        while( th != null ) {
            String s = cause + th.getMessage();
            s += System.getProperty( "line.separator" );
            cause = s;
            th = th.getCause();
            }
        exc.addStringValue( "Message", msg ); //$NON-NLS-1$
        if( cause.length() > 0 )
            exc.addStringValue( "CauseMessage", ecp.getCause().getMessage() ); //$NON-NLS-1$

        return udr;
    }

    /**
     * Decodes the integer written by fpErrorType2Int: 0 is IO_ERROR, 1 is LINE_ERROR, 2 is
     * TRANSACTION_ERROR and 3 is OPERATION_NOT_POSSIBLE. Any other number, for example 7 or -1,
     * falls through to IO_ERROR instead of failing, so an unknown code still produces an
     * exception. The comparisons unbox errType, and generateException calls this only when Type is
     * non-null.
     */
    static FPErrorType fpErrorTypeFromInt( Integer errType ) {
        if( errType == 0 )
            return FPErrorType.IO_ERROR;
        if( errType == 1 )
            return FPErrorType.LINE_ERROR;
        if( errType == 2 )
            return FPErrorType.TRANSACTION_ERROR;
        if( errType == 3 )
            return FPErrorType.OPERATION_NOT_POSSIBLE;
        return FPErrorType.IO_ERROR;
    }

    static Integer fpErrorType2Int( FPErrorType errType ) {
        // A null errType throws NullPointerException at the switch. The four cases use the same
        // numbers that fpErrorTypeFromInt reads back.
        switch( errType ) {
            case IO_ERROR :
                return new Integer( 0 );
            case LINE_ERROR :
                return new Integer( 1 );
            // Written as fpErrorTypeFromInt reads them: TRANSACTION_ERROR as 2 and
            // OPERATION_NOT_POSSIBLE as 3.
            case OPERATION_NOT_POSSIBLE :
                return new Integer( 3 );
            case TRANSACTION_ERROR :
                return new Integer( 2 );
        }
        // Reached for any FPErrorType constant that has no case above. Such a type is encoded as 0
        // and is read back as IO_ERROR.
        return new Integer( 0 );
    }

    /**
     * Builds an operator from three name parts and passes "" for the last two constructor
     * arguments, the same way fpShiftReportFromUdr rebuilds the operator of a shift report.
     */
    static IFPOperator generateFPOperator( String aName, String aFirstName, String aFamilyName ) {
        IFPOperator op = new TFPOperator( aName, aFirstName, aFamilyName, "", "" ); //$NON-NLS-1$
        return op;
    }

    static UdrTable fpTotalizers2UdrTab( IFPTotalizer[] aTotalizers ) {
        // Each STRUCT row holds one totalizer, with its VAT rate stored as VatRateValue and
        // IsTaxFree, the same two fields fpVatRate2Udr writes. An empty array gives an empty
        // table.
        TBaseUdrTable tab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
        for( int i = 0; i < aTotalizers.length; i++ ) {
            TBasicUdrStruct sRow = new TBasicUdrStruct();
            sRow.addBigDecimalValue( "VatRateValue", aTotalizers[i].getVatRate().getValue().asBigDecimal() ); //$NON-NLS-1$
            sRow.addBooleanValue( "IsTaxFree", new Boolean( aTotalizers[i].getVatRate().isTaxFree() ) ); //$NON-NLS-1$
            sRow.addBigDecimalValue( "TotalBrutto", aTotalizers[i].getTotalBrutto().asBigDecimal() ); //$NON-NLS-1$
            sRow.addBigDecimalValue( "TotalVat", aTotalizers[i].getTotalVat().asBigDecimal() ); //$NON-NLS-1$
            // A row that addElement rejects has its stack trace printed and is skipped, and the
            // loop goes on. The table can therefore hold fewer rows than aTotalizers, and the
            // caller gets no exception.
            try {
                tab.addElement( sRow );
            }
            catch( UdrException e ) {
                e.printStackTrace();
            }
        }
        return tab;
    }

    /**
     * Takes one row in the layout of fpTotalizers2UdrTab and rebuilds a single totalizer. Any
     * UdrException from the four reads is passed on, and then no totalizer is built.
     */
    static IFPTotalizer fpTotalizersFromUdrTab( UdrStruct aTotalizersTable ) throws UdrException {
        BigDecimal totalBrutto = aTotalizersTable.getFieldBigDecimalValue( "TotalBrutto" ); //$NON-NLS-1$
        BigDecimal totalVat = aTotalizersTable.getFieldBigDecimalValue( "TotalVat" ); //$NON-NLS-1$
        BigDecimal vatRateValue = aTotalizersTable.getFieldBigDecimalValue( "VatRateValue" ); //$NON-NLS-1$
        boolean isTaxFree = aTotalizersTable.getFieldBooleanValue( "IsTaxFree" ); //$NON-NLS-1$
        IFPTotalizer totalizer = new TTotalizer( totalBrutto, totalVat, vatRateValue, isTaxFree );
        return totalizer;
    }

    /**
     * Pairs each status value with an IsX flag, but writes the value even when its flag is false.
     * The strings go through new String, which throws NullPointerException on null, and the
     * numbers go through asBigDecimal. The status must therefore supply non-null strings and
     * numbers even for parts it does not report.
     */
    static UdrStruct fpStatus2Udr( IFPStatus aStatus ) {
        TBasicUdrStruct sRow = new TBasicUdrStruct();
        sRow.addBooleanValue( "IsReceiptCount", new Boolean( aStatus.isReceiptCount() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "ReceiptCount", new Integer( aStatus.getReceiptCount() ) ); //$NON-NLS-1$
        sRow.addBooleanValue( "IsReportCount", new Boolean( aStatus.isReportCount() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "ReportCount", new Integer( aStatus.getReportCount() ) ); //$NON-NLS-1$
        sRow.addBooleanValue( "IsTotalizers", new Boolean( aStatus.isTotalizers() ) ); //$NON-NLS-1$
        // "Totalizers" is always present: it is the real table when the flag is set and an empty
        // STRUCT table otherwise. The reader can always find the field, and IsTotalizers tells an
        // empty list apart from an unreported one.
        if( aStatus.isTotalizers() )
            sRow.addTableValue( "Totalizers", fpTotalizers2UdrTab( aStatus.getTotalizers() ) ); //$NON-NLS-1$
        else
            sRow.addTableValue( "Totalizers", new TBaseUdrTable( UdrStruct.FieldType.STRUCT ) ); //$NON-NLS-1$
        sRow.addBooleanValue( "IsCash", new Boolean( aStatus.isCash() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Cash", aStatus.getCash().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBooleanValue( "IsWorkMode", new Boolean( aStatus.isWorkMode() ) ); //$NON-NLS-1$
        // Only FISCAL and TRAINING are written. Any other work mode leaves WorkMode absent, while
        // IsWorkMode is still stored.
        switch( aStatus.getWorkMode() ) {
            case FISCAL :
                sRow.addStringValue( "WorkMode", new String( "FISCAL" ) ); //$NON-NLS-1$
                break;
            case TRAINING :
                sRow.addStringValue( "WorkMode", new String( "TRAINING" ) ); //$NON-NLS-1$
                break;
        }
        sRow.addBooleanValue( "IsRAMClearCount", new Boolean( aStatus.isRAMClearCount() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "RAMClearCount", new Integer( aStatus.getRAMClearCount() ) ); //$NON-NLS-1$
        sRow.addBooleanValue( "IsUniqueNumber", new Boolean( aStatus.isUniqueNumber() ) ); //$NON-NLS-1$
        sRow.addStringValue( "UniqueNumber", new String( aStatus.getUniqueNumber() ) ); //$NON-NLS-1$
        sRow.addBooleanValue( "IsVersionInfo", new Boolean( aStatus.isVersionInfo() ) ); //$NON-NLS-1$
        sRow.addStringValue( "DeviceType", new String( aStatus.getDeviceType() ) ); //$NON-NLS-1$
        sRow.addStringValue( "FirmwareVersion", new String( aStatus.getFirmwareVersion() ) ); //$NON-NLS-1$
        return sRow;
    }

    /**
     * All field reading is done by the TFPStatus constructor, which takes the struct itself. Any
     * UdrException it throws is passed to the caller.
     */
    static IFPStatus fpStatusFromUdr( UdrStruct aStatusUdr ) throws UdrException {
        IFPStatus status = new TFPStatus( aStatusUdr );
        return status;
    }

    /**
     * One STRUCT row per payment, written by convertFPPayment2Udr. Unlike the totalizer table, a
     * failing addElement is not caught here: the UdrException reaches the caller and no table is
     * returned.
     */
    static UdrTable fpPayment2UdrTab( IFPPayment[] payments ) throws UdrException {
        TBaseUdrTable tab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
        for( int i = 0; i < payments.length; i++ )
            tab.addElement( convertFPPayment2Udr( payments[i] ) );
        return tab;
    }

    /**
     * Each form of payment is stored as a pair, a base amount and its InCurrency amount, next to
     * the currency code, rate and default flag. Every name here must match the read in
     * convertUdr2FPPayment, or the reader will fail on the missing field.
     */
    private static UdrStruct convertFPPayment2Udr( IFPPayment aPayment ) throws UdrException {
        TBasicUdrStruct sRow = new TBasicUdrStruct();
        sRow.addStringValue( "CurrencyCode", new String( aPayment.getCurrencyCode() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "CurrencyRate", aPayment.getCurrencyRate().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBooleanValue( "IsDefaultCurrency", new Boolean( aPayment.isDefaultCurrency() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Cash", aPayment.getCash().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "CashInCurrency", aPayment.getCashInCurrency().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "MoneyTransfer", aPayment.getMoneyTransfer().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "MoneyTransferInCurrency", aPayment.getMoneyTransferInCurrency().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Card", aPayment.getCard().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "CardInCurrency", aPayment.getCardInCurrency().asBigDecimal() ); //$NON-NLS-1$
        // Card and coupon descriptions are nested tables built by convertFPExtPaymentDescTab2Udr.
        // An empty description array becomes an empty table rather than a missing field.
        sRow.addTableValue( "CardDescription", TRemoteFPWorker.convertFPExtPaymentDescTab2Udr( aPayment.getCardDescription() ) ); //$NON-NLS-1$
        sRow.addStringValue( "CardCode", new String( aPayment.getCardCode() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Check", aPayment.getCheck().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "CheckInCurrency", aPayment.getCheckInCurrency().asBigDecimal() ); //$NON-NLS-1$
        sRow.addStringValue( "CheckNumber", new String( aPayment.getCheckNumber() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Credit", aPayment.getCredit().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "CreditInCurrency", aPayment.getCreditInCurrency().asBigDecimal() ); //$NON-NLS-1$
        sRow.addStringValue( "CreditCardCode", new String( aPayment.getCreditCardCode() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Coupon", aPayment.getCoupon().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "CouponInCurrency", aPayment.getCouponInCurrency().asBigDecimal() ); //$NON-NLS-1$
        sRow.addTableValue( "CouponDescription", TRemoteFPWorker.convertFPExtPaymentDescTab2Udr( aPayment.getCouponDescription() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Residual", aPayment.getResidual().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "ResidualInCurrency", aPayment.getResidualInCurrency().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Total", aPayment.getTotal().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalInCurrency", aPayment.getTotalInCurrency().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Change", aPayment.getChange().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "ChangeInCurrency", aPayment.getChangeInCurrency().asBigDecimal() ); //$NON-NLS-1$
        return sRow;
    }

    /**
     * Keeps the array order, so row i describes aExtPaymentDescs[i]. A failing addElement passes
     * its UdrException up through the payment and its table.
     */
    private static UdrTable convertFPExtPaymentDescTab2Udr( IFPExtPaymentDescription[] aExtPaymentDescs ) throws UdrException {
        TBaseUdrTable tab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
        for( int i = 0; i < aExtPaymentDescs.length; i++ ) {
            tab.addElement( convertFPExtPaymentDesc2Udr( aExtPaymentDescs[i] ) );
        }
        return tab;
    }

    /**
     * Writes Name, ValueInCurrency and Value. The reader looks each one up by name, so the order
     * of the fields in the struct does not matter.
     */
    private static UdrStruct convertFPExtPaymentDesc2Udr( IFPExtPaymentDescription aExtPaymentDesc ) {
        TBasicUdrStruct sRow = new TBasicUdrStruct();
        sRow.addStringValue( "Name", new String( aExtPaymentDesc.getName() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "ValueInCurrency", aExtPaymentDesc.getValueInCurrency().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "Value", aExtPaymentDesc.getValue().asBigDecimal() ); //$NON-NLS-1$
        return sRow;
    }

    /**
     * The array is sized from getCount and filled in table order, so payments[i] comes from row i.
     * An empty table gives a zero-length array. Each row is cast to UdrStruct, so a non-struct
     * element would throw ClassCastException.
     */
    static IFPPayment[] fpPaymentFromUdrTab( UdrTable udrTab ) throws UdrException {
        IFPPayment[] payments = new IFPPayment[udrTab.getCount()];
        for( int i = 0; i < udrTab.getCount(); i++ )
            payments[i] = convertUdr2FPPayment( (UdrStruct)udrTab.getValue( i ) );
        return payments;
    }

    /**
     * Reads the fields written by convertFPPayment2Udr and passes each to the matching setter on a
     * new TFPPayment. The nested description tables are turned back into arrays on the way.
     */
    private static IFPPayment convertUdr2FPPayment( UdrStruct aPaymentRow ) throws UdrException {
        TFPPayment payment = new TFPPayment();
        try {
            payment.setCurrencyCode( aPaymentRow.getFieldStringValue( "CurrencyCode" ) ); //$NON-NLS-1$
            payment.setCurrencyRate( aPaymentRow.getFieldBigDecimalValue( "CurrencyRate" ) ); //$NON-NLS-1$
            payment.setIsDefaultCurrency( aPaymentRow.getFieldBooleanValue( "IsDefaultCurrency" ) ); //$NON-NLS-1$
            payment.setCash( aPaymentRow.getFieldBigDecimalValue( "Cash" ) ); //$NON-NLS-1$
            payment.setCashInCurrency( aPaymentRow.getFieldBigDecimalValue( "CashInCurrency" ) ); //$NON-NLS-1$
            payment.setMoneyTransfer( aPaymentRow.getFieldBigDecimalValue( "MoneyTransfer" ) ); //$NON-NLS-1$
            payment.setMoneyTransferInCurrency( aPaymentRow.getFieldBigDecimalValue( "MoneyTransferInCurrency" ) ); //$NON-NLS-1$
            payment.setCard( aPaymentRow.getFieldBigDecimalValue( "Card" ) ); //$NON-NLS-1$
            payment.setCardInCurrency( aPaymentRow.getFieldBigDecimalValue( "CardInCurrency" ) ); //$NON-NLS-1$
            payment.setCardDescription( TRemoteFPWorker.convertUdr2FPExtPaymentDescTab( aPaymentRow.getFieldTableValue( "CardDescription" ) ) ); //$NON-NLS-1$
            payment.setCardCode( aPaymentRow.getFieldStringValue( "CardCode" ) ); //$NON-NLS-1$
            payment.setCheck( aPaymentRow.getFieldBigDecimalValue( "Check" ) ); //$NON-NLS-1$
            payment.setCheckInCurrency( aPaymentRow.getFieldBigDecimalValue( "CheckInCurrency" ) ); //$NON-NLS-1$
            payment.setCheckNumber( aPaymentRow.getFieldStringValue( "CheckNumber" ) ); //$NON-NLS-1$
            payment.setCredit( aPaymentRow.getFieldBigDecimalValue( "Credit" ) ); //$NON-NLS-1$
            payment.setCreditInCurrency( aPaymentRow.getFieldBigDecimalValue( "CreditInCurrency" ) ); //$NON-NLS-1$
            payment.setCreditCardCode( aPaymentRow.getFieldStringValue( "CreditCardCode" ) ); //$NON-NLS-1$
            payment.setCoupon( aPaymentRow.getFieldBigDecimalValue( "Coupon" ) ); //$NON-NLS-1$
            payment.setCouponInCurrency( aPaymentRow.getFieldBigDecimalValue( "CouponInCurrency" ) ); //$NON-NLS-1$
            payment.setCouponDescription( TRemoteFPWorker.convertUdr2FPExtPaymentDescTab( aPaymentRow.getFieldTableValue( "CouponDescription" ) ) ); //$NON-NLS-1$
            payment.setResidual( aPaymentRow.getFieldBigDecimalValue( "Residual" ) ); //$NON-NLS-1$
            payment.setResidualInCurrency( aPaymentRow.getFieldBigDecimalValue( "ResidualInCurrency" ) ); //$NON-NLS-1$
            payment.setTotal( aPaymentRow.getFieldBigDecimalValue( "Total" ) ); //$NON-NLS-1$
            payment.setTotalInCurrency( aPaymentRow.getFieldBigDecimalValue( "TotalInCurrency" ) ); //$NON-NLS-1$
            payment.setChange( aPaymentRow.getFieldBigDecimalValue( "Change" ) ); //$NON-NLS-1$
            payment.setChangeInCurrency( aPaymentRow.getFieldBigDecimalValue( "ChangeInCurrency" ) ); //$NON-NLS-1$
        }
        catch( RuntimeException e ) {
            // Any unchecked failure from a read or a setter is rethrown as UdrException, with the
            // original kept as the cause, so callers deal with a single checked type. A
            // UdrException from the reads is not caught here and passes through unchanged.
            throw new UdrException( e.getMessage(), e );
        }
        return payment;
    }

    /**
     * Reads the nested description table back into an array of the same length and order. An empty
     * table gives a zero-length array, matching an empty array on the writing side.
     */
    private static IFPExtPaymentDescription[] convertUdr2FPExtPaymentDescTab( UdrTable extPaymentDescTab ) throws UdrException {
        IFPExtPaymentDescription[] tab = new IFPExtPaymentDescription[extPaymentDescTab.getCount()];
        for( int i = 0; i < extPaymentDescTab.getCount(); i++ )
            tab[i] = convertUdr2FPExtPaymentDesc( (UdrStruct)extPaymentDescTab.getValue( i ) );
        return tab;
    }

    /**
     * Reads the three fields by name and passes them to the constructor in the order name, value,
     * value in currency.
     */
    private static IFPExtPaymentDescription convertUdr2FPExtPaymentDesc( UdrStruct aExtPaymentDescRow ) throws UdrException {
        String name = aExtPaymentDescRow.getFieldStringValue( "Name" ); //$NON-NLS-1$
        BigDecimal value = aExtPaymentDescRow.getFieldBigDecimalValue( "Value" ); //$NON-NLS-1$
        BigDecimal valueInCurrency = aExtPaymentDescRow.getFieldBigDecimalValue( "ValueInCurrency" ); //$NON-NLS-1$
        return new TFPExtPaymentDescription( name, value, valueInCurrency );
    }

    /**
     * Stores the discount value and its type as the integer from TFPDiscount.discountType2Int. The
     * integer coding of discount types is therefore kept in TFPDiscount, which also decodes it in
     * fpDiscountFromUdr.
     */
    static UdrStruct fpDiscount2Udr( IFPDiscount fpDiscount ) {
        TBasicUdrStruct discount = new TBasicUdrStruct();
        discount.addBigDecimalValue( "Value", fpDiscount.getValue().asBigDecimal() ); //$NON-NLS-1$
        discount.addIntegerValue( "Type", new Integer( TFPDiscount.discountType2Int( fpDiscount.getType() ) ) ); //$NON-NLS-1$
        return discount;
    }

    /**
     * Passes the stored integer type straight to the TFPDiscount constructor, so decoding uses the
     * same class that encoded it.
     */
    static IFPDiscount fpDiscountFromUdr( UdrStruct fpDiscountStruct ) throws UdrException {
        Integer type = fpDiscountStruct.getFieldIntegerValue( "Type" ); //$NON-NLS-1$
        BigDecimal value = fpDiscountStruct.getFieldBigDecimalValue( "Value" ); //$NON-NLS-1$
        return new TFPDiscount( type, value );
    }

    /**
     * One STRUCT row per entry, with the text in "Info" and the type coded by
     * TFPTransactionExtInfo.type2Int. A failing addElement throws, and no table is returned.
     */
    static UdrTable fpTransactionExtInfo2UdrTab( IFPTransactionExtInfo[] transactionExtInfos ) throws UdrException {
        TBaseUdrTable tab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
        for( int i = 0; i < transactionExtInfos.length; i++ ) {
            TBasicUdrStruct sRow = new TBasicUdrStruct();
            sRow.addStringValue( "Info", transactionExtInfos[i].getInfo() ); //$NON-NLS-1$
            sRow.addIntegerValue( "Type", new Integer( TFPTransactionExtInfo.type2Int( transactionExtInfos[i].getType() ) ) ); //$NON-NLS-1$
            tab.addElement( sRow );
        }
        return tab;
    }

    /**
     * Rebuilds the entries in row order, giving the constructor the Type integer and then the Info
     * text. An empty table gives a zero-length array.
     */
    static IFPTransactionExtInfo[] fpTransactionExtInfoFromUdrTab( UdrTable transactionExtInfos ) throws UdrException {
        IFPTransactionExtInfo[] infos = new IFPTransactionExtInfo[transactionExtInfos.getCount()];
        for( int i = 0; i < transactionExtInfos.getCount(); i++ ) {
            UdrStruct st = (UdrStruct)transactionExtInfos.getValue( i );
            infos[i] = new TFPTransactionExtInfo( st.getFieldIntegerValue( "Type" ), st.getFieldStringValue( "Info" ) ); //$NON-NLS-1$
        }
        return infos;
    }

	/**
	 * Konwertuje definicję raportu zmianowego na format UDRa.
     * @param aCustomShiftReportDef
     * @return
     * @throws UdrException 
	 */
    static UdrStruct fpShiftReport2Udr( IFPCustomShiftReportDef aCustomShiftReportDef ) throws UdrException {
        // Flattens the shift report into one struct. The operator becomes three name fields, and
        // the other two operator values are not sent; fpShiftReportFromUdr puts "" in their place.
        TBasicUdrStruct sRow = new TBasicUdrStruct();
        sRow.addStringValue( "OperatorName", new String( aCustomShiftReportDef.getOperator().getName() ) ); //$NON-NLS-1$
        sRow.addStringValue( "OperatorFirstName", new String( aCustomShiftReportDef.getOperator().getFirstName() ) ); //$NON-NLS-1$
        sRow.addStringValue( "OperatorFamilyName", new String( aCustomShiftReportDef.getOperator().getFamilyName() ) ); //$NON-NLS-1$
        sRow.addStringValue( "EcrNumber", new String( aCustomShiftReportDef.getECRNumber() ) ); //$NON-NLS-1$
        // Both shift times are written as date fields from getTime and rebuilt from them on the
        // reading side.
        sRow.addDateValue( "ShiftBeginTime", aCustomShiftReportDef.getShiftBeginTime().getTime() ); //$NON-NLS-1$
        sRow.addDateValue( "ShiftEndTime", aCustomShiftReportDef.getShiftEndTime().getTime() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalIncome", aCustomShiftReportDef.getTotalIncome().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalOutcome", aCustomShiftReportDef.getTotalOutcome().asBigDecimal() ); //$NON-NLS-1$
        // The payment summary is a nested table built by fpPayment2UdrTab, which is how this
        // method can throw UdrException.
        sRow.addTableValue( "PaymentInfo", fpPayment2UdrTab( aCustomShiftReportDef.getPaymentInfo() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalCashIn", aCustomShiftReportDef.getTotalCashIn().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalCashOut", aCustomShiftReportDef.getTotalCashOut().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalCash", aCustomShiftReportDef.getTotalCash().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalCashInForBill", aCustomShiftReportDef.getTotalCashInForBill().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalChange", aCustomShiftReportDef.getTotalChange().asBigDecimal() ); //$NON-NLS-1$
        // The three counts are stored as Integer, and the amounts around them as BigDecimal.
        sRow.addIntegerValue( "TotalReceiptCount", new Integer( aCustomShiftReportDef.getTotalReceiptCount() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "TotalCanceledReceiptCount", new Integer( aCustomShiftReportDef.getTotalCanceledReceiptCount() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "TotalStornoCount", new Integer( aCustomShiftReportDef.getTotalStornoCount() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalDeposit", aCustomShiftReportDef.getTotalDeposit().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalDepositReturned", aCustomShiftReportDef.getTotalDepositReturned().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalPrepaid", aCustomShiftReportDef.getTotalPrepaid().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalBill", aCustomShiftReportDef.getTotalBill().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "TotalSale", aCustomShiftReportDef.getTotalSale().asBigDecimal() ); //$NON-NLS-1$

        return sRow;
    }

	/**
	 * Konwertuje definicję raportu zmianowego z UDRa do obiektu.
     * @param aCustomShiftReportDef
     * @return
     * @throws EFiscalPrinterException 
	 */
    static IFPCustomShiftReportDef fpShiftReportFromUdr( UdrStruct aCustomShiftReportDef ) throws UdrException, EFiscalPrinterException {
        // Rebuilds the operator from the three name fields and passes "" for the two values that
        // fpShiftReport2Udr does not send.
        TFPOperator operator = new TFPOperator( aCustomShiftReportDef.getFieldStringValue( "OperatorName" ), aCustomShiftReportDef.getFieldStringValue( "OperatorFirstName" ), aCustomShiftReportDef.getFieldStringValue( "OperatorFamilyName" ), "", "" ); //$NON-NLS-1$
        // Each stored date is converted with getTime and handed to
        // TDateTimeFactory.createDateTime, giving back the IDateTime that the report definition
        // expects.
        IDateTime shiftBeginTime = TDateTimeFactory.createDateTime( aCustomShiftReportDef.getFieldDateValue( "ShiftBeginTime" ).getTime() );
        IDateTime shiftEndTime = TDateTimeFactory.createDateTime( aCustomShiftReportDef.getFieldDateValue( "ShiftEndTime" ).getTime() );
        // Passes the whole struct to the constructor together with the rebuilt operator and times.
        // The totals, counts and PaymentInfo are not read in this method.
        return new TFPCustomShiftReportDef( operator, aCustomShiftReportDef, shiftBeginTime, shiftEndTime );
    }

	/**
	 * Konwertuje VatRate na wartość UDR
     * @param vatRate
     * @return
	 */
    static UdrStruct fpVatRate2Udr( IFPVatRate vatRate ) {
        // Uses the same two field names, VatRateValue and IsTaxFree, as the rows of
        // fpTotalizers2UdrTab.
        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addBigDecimalValue( "VatRateValue", vatRate.getValue().asBigDecimal() ); //$NON-NLS-1$
        struct.addBooleanValue( "IsTaxFree", new Boolean( vatRate.isTaxFree() ) ); //$NON-NLS-1$
        return struct;
    }

	/**
	 * Konwertuje wartość UDR na VatRate
     * @param vatRateUdr
     * @return
     * @throws UdrException 
	 */
    static IFPVatRate fpVatRateFromUdr( UdrStruct vatRateUdr ) throws UdrException {
        // Reads both fields by name. Any UdrException from a read is passed on, and then no rate
        // is built.
        BigDecimal value = vatRateUdr.getFieldBigDecimalValue( "VatRateValue" ); //$NON-NLS-1$
        boolean isTaxfree = vatRateUdr.getFieldBooleanValue( "IsTaxFree" ); //$NON-NLS-1$
        return new TFPVatRate( value, isTaxfree );
    }

    /**
     * Stores the card terminal data under short keys that differ from the getter names, for
     * example "TermIdent" for the terminal identification. eftPrintableDataFromUdr must use
     * exactly the same keys. Each string passes through new String, so a null getter result throws
     * NullPointerException.
     */
    static UdrStruct eftPrintableData2Udr( IEFTPrintableData eftPrintableData ) {
        TBasicUdrStruct sRow = new TBasicUdrStruct();
        sRow.addStringValue( "TransactionType", new String( eftPrintableData.getTransactionType() ) ); //$NON-NLS-1$
        sRow.addDateValue( "TransactionDateTime", eftPrintableData.getDateTimeTransaction().getTime() ); //$NON-NLS-1$
        sRow.addDateValue( "ExpirationDateTime", eftPrintableData.getDateExpiration().getTime() ); //$NON-NLS-1$
        sRow.addStringValue( "TermIdent", new String( eftPrintableData.getCardAcceptorTerminalIdentification() ) ); //$NON-NLS-1$
        sRow.addStringValue( "IdentCodeMID", new String( eftPrintableData.getCardAcceptorIdentificationCodeMID() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "TransNumber", new Integer( eftPrintableData.getTransactionNumber() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "BatchNumber", new Integer( eftPrintableData.getBatchNumber() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "Stan", new Integer( eftPrintableData.getSTAN() ) ); //$NON-NLS-1$
        sRow.addStringValue( "CardName", new String( eftPrintableData.getCardName() ) ); //$NON-NLS-1$
        sRow.addStringValue( "CommCode", new String( eftPrintableData.getCommercialCode() ) ); //$NON-NLS-1$
        sRow.addStringValue( "CardDataInputMode", new String( eftPrintableData.getCardDataInputModeIndicator() ) ); //$NON-NLS-1$
        sRow.addStringValue( "PrimaryAccountNumber", new String( eftPrintableData.getPrimaryAccountNumber_Receipt() ) ); //$NON-NLS-1$
        // TransAmount travels as an Integer, while the cashback and currency conversion values
        // below travel as BigDecimal. The reader must use the same split.
        sRow.addIntegerValue( "TransAmount", new Integer( eftPrintableData.getAmountTransaction() ) ); //$NON-NLS-1$
        sRow.addStringValue( "CardHolderVerif", new String( eftPrintableData.getCardHolderVerificationIndicator() ) ); //$NON-NLS-1$
        sRow.addStringValue( "ApprovalCode", new String( eftPrintableData.getApprovalCode() ) ); //$NON-NLS-1$
        sRow.addStringValue( "AuthSourceCode", new String( eftPrintableData.getAuthorizationSourceCode() ) ); //$NON-NLS-1$
        sRow.addStringValue( "MsgReceipt", new String( eftPrintableData.getMessageReceipt() ) ); //$NON-NLS-1$
        sRow.addStringValue( "ResponseCode", new String( eftPrintableData.getResponseCode() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "PosNumber", new Integer( eftPrintableData.getPOSNumber() ) ); //$NON-NLS-1$
        sRow.addIntegerValue( "PosTransNumber", new Integer( eftPrintableData.getPOSTransactionNumber() ) ); //$NON-NLS-1$
        sRow.addStringValue( "PosCashierName", new String( eftPrintableData.getPOSCashierName() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "CashbackAmountAuthorized", eftPrintableData.getCashbackAmountAuthorized().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "DCC_CurrencyAmount", eftPrintableData.getDCC_CurrencyAmount().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "DCC_ConversionRate", eftPrintableData.getDCC_ConversionRate().asBigDecimal() ); //$NON-NLS-1$
        sRow.addStringValue( "DCC_CurrencyShortcut", new String( eftPrintableData.getDCC_CurrencyShortcut() ) ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "DCC_ConversionCommision", eftPrintableData.getDCC_ConversionCommision().asBigDecimal() ); //$NON-NLS-1$
        sRow.addBigDecimalValue( "DCC_ConversionMarkUp", eftPrintableData.getDCC_ConversionMarkUp().asBigDecimal() ); //$NON-NLS-1$
        sRow.addStringValue( "EMV_AID", new String( eftPrintableData.getEMV_AID() ) ); //$NON-NLS-1$
        sRow.addStringValue( "EMV_TC", new String( eftPrintableData.getEMV_TC() ) ); //$NON-NLS-1$
        sRow.addStringValue( "EMV_AAC", new String( eftPrintableData.getEMV_AAC() ) ); //$NON-NLS-1$
        sRow.addStringValue( "EMV_ARQC", new String( eftPrintableData.getEMV_ARQC() ) ); //$NON-NLS-1$
        return sRow;
    }

    /**
     * Reads each key written by eftPrintableData2Udr into a new TEFTPrintableData. The BigDecimal
     * fields are wrapped back with TNumbersFactory.createNumber, and the date and Integer values
     * go to the setters as read. Any UdrException from a read is passed on, and then no object is
     * returned.
     */
    static IEFTPrintableData eftPrintableDataFromUdr( UdrStruct eftPrintableDataUDR ) throws UdrException {
        TEFTPrintableData eftPrintableData = new TEFTPrintableData();
        eftPrintableData.setTransactionType( eftPrintableDataUDR.getFieldStringValue( "TransactionType" ) ); //$NON-NLS-1$
        eftPrintableData.setDateTimeTransaction( eftPrintableDataUDR.getFieldDateValue( "TransactionDateTime" ) ); //$NON-NLS-1$
        eftPrintableData.setDateExpiration( eftPrintableDataUDR.getFieldDateValue( "ExpirationDateTime" ) ); //$NON-NLS-1$
        eftPrintableData.setCardAcceptorTerminalIdentification( eftPrintableDataUDR.getFieldStringValue( "TermIdent" ) ); //$NON-NLS-1$
        eftPrintableData.setCardAcceptorIdentificationCodeMID( eftPrintableDataUDR.getFieldStringValue( "IdentCodeMID" ) ); //$NON-NLS-1$
        eftPrintableData.setTransactionNumber( eftPrintableDataUDR.getFieldIntegerValue( "TransNumber" ) ); //$NON-NLS-1$
        eftPrintableData.setBatchNumber( eftPrintableDataUDR.getFieldIntegerValue( "BatchNumber" ) ); //$NON-NLS-1$
        eftPrintableData.setSTAN( eftPrintableDataUDR.getFieldIntegerValue( "Stan" ) ); //$NON-NLS-1$
        eftPrintableData.setCardName( eftPrintableDataUDR.getFieldStringValue( "CardName" ) ); //$NON-NLS-1$
        eftPrintableData.setCommercialCode( eftPrintableDataUDR.getFieldStringValue( "CommCode" ) ); //$NON-NLS-1$
        eftPrintableData.setCardDataInputModeIndicator( eftPrintableDataUDR.getFieldStringValue( "CardDataInputMode" ) ); //$NON-NLS-1$
        eftPrintableData.setPrimaryAccountNumber_Receipt( eftPrintableDataUDR.getFieldStringValue( "PrimaryAccountNumber" ) ); //$NON-NLS-1$
        eftPrintableData.setAmountTransaction( eftPrintableDataUDR.getFieldIntegerValue( "TransAmount" ) ); //$NON-NLS-1$
        eftPrintableData.setCardHolderVerificationIndicator( eftPrintableDataUDR.getFieldStringValue( "CardHolderVerif" ) ); //$NON-NLS-1$
        eftPrintableData.setApprovalCode( eftPrintableDataUDR.getFieldStringValue( "ApprovalCode" ) ); //$NON-NLS-1$
        eftPrintableData.setAuthorizationSourceCode( eftPrintableDataUDR.getFieldStringValue( "AuthSourceCode" ) ); //$NON-NLS-1$
        eftPrintableData.setMessageReceipt( eftPrintableDataUDR.getFieldStringValue( "MsgReceipt" ) ); //$NON-NLS-1$
        eftPrintableData.setResponseCode( eftPrintableDataUDR.getFieldStringValue( "ResponseCode" ) ); //$NON-NLS-1$
        eftPrintableData.setPOSNumber( eftPrintableDataUDR.getFieldIntegerValue( "PosNumber" ) ); //$NON-NLS-1$
        eftPrintableData.setPOSTransactionNumber( eftPrintableDataUDR.getFieldIntegerValue( "PosTransNumber" ) ); //$NON-NLS-1$
        eftPrintableData.setPOSCashierName( eftPrintableDataUDR.getFieldStringValue( "PosCashierName" ) ); //$NON-NLS-1$
        eftPrintableData.setCashbackAmountAuthorized( TNumbersFactory.createNumber( eftPrintableDataUDR.getFieldBigDecimalValue( "CashbackAmountAuthorized" ) ) ); //$NON-NLS-1$
        eftPrintableData.setDCC_CurrencyAmount( TNumbersFactory.createNumber( eftPrintableDataUDR.getFieldBigDecimalValue( "DCC_CurrencyAmount" ) ) ); //$NON-NLS-1$
        eftPrintableData.setDCC_ConversionRate( TNumbersFactory.createNumber( eftPrintableDataUDR.getFieldBigDecimalValue( "DCC_ConversionRate" ) ) ); //$NON-NLS-1$
        eftPrintableData.setDCC_CurrencyShortcut( eftPrintableDataUDR.getFieldStringValue( "DCC_CurrencyShortcut" ) ); //$NON-NLS-1$
        eftPrintableData.setDCC_ConversionCommision( TNumbersFactory.createNumber( eftPrintableDataUDR.getFieldBigDecimalValue( "DCC_ConversionCommision" ) ) ); //$NON-NLS-1$
        eftPrintableData.setDCC_ConversionMarkUp( TNumbersFactory.createNumber( eftPrintableDataUDR.getFieldBigDecimalValue( "DCC_ConversionMarkUp" ) ) ); //$NON-NLS-1$
        eftPrintableData.setEMV_AID( eftPrintableDataUDR.getFieldStringValue( "EMV_AID" ) ); //$NON-NLS-1$
        eftPrintableData.setEMV_TC( eftPrintableDataUDR.getFieldStringValue( "EMV_TC" ) ); //$NON-NLS-1$
        eftPrintableData.setEMV_AAC( eftPrintableDataUDR.getFieldStringValue( "EMV_AAC" ) ); //$NON-NLS-1$
        eftPrintableData.setEMV_ARQC( eftPrintableDataUDR.getFieldStringValue( "EMV_ARQC" ) ); //$NON-NLS-1$
        return eftPrintableData;
    }

}
