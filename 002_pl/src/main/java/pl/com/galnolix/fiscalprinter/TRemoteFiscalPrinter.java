/*
 * Implements the fiscal printer interface by forwarding calls over a remote connection as UDR
 * requests. Each command builds a request with TRemoteFPWorker.createUdr, usually with a nested
 * Params struct, sends it through sendAndReceive, and uses isResultOK to turn the reply into a
 * return value or, through generateException, into an exception. Receipts are bracketed by a
 * connection lock: beginFiscalReceipt acquires it, and cancelReceipt or endFiscalReceipt release
 * it, so begin must come before any item, storno or end call. Remote receipt numbers are hidden
 * behind locally created transaction id objects kept in a concurrent map. Capability queries are
 * asked once and cached, and printer-side messages reach the registered error-message listener
 * through an inner callback that always answers the connection.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.concurrent.ConcurrentHashMap;

import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.TRemoteFPWorker.FPCommandType;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Adapter whose public methods take four shapes: request/response commands that throw on failure,
 * capability getters that cache one remote answer and fall back to defaults instead of throwing,
 * commands that throw a fixed localized not-supported message without contacting the remote side,
 * and methods that return constants.
 */
class TRemoteFiscalPrinter implements IFiscalPrinter
{
	/**
	 * Never null once the constructor has run, because a missing connection is replaced by a
	 * TInvalidConnection. Every method can therefore call it without a null check, and a missing
	 * device surfaces as ERemoteConnectionException from sendAndReceive.
	 */
	private IFPRemoteConnection locFpConnection = null;
        // Lokalne identyfikatory transakcji -> identyfikatory transakcji po stronie zdalnej
        private ConcurrentHashMap<IFPTransactionId, Integer> locTransIdMap = new ConcurrentHashMap<IFPTransactionId, Integer>();
        /**
         * Each capability cache below is a value paired with a ...Set flag. The getter fills the
         * value on its first call and sets the flag even when the query failed, so later calls
         * return the stored answer or fallback without another request. Example: if the first
         * getMaxLinesCount call receives MaxLinesCount 40, every later call returns 40 without
         * contacting the printer.
         */
        private int locMaxLinesCount = 0;
        private boolean locMaxLinesCountSet = false;
        private boolean locIsPackageFractionalQuantityAllowedSet = false;
        private boolean locIsPackageFractionalQuantityAllowed = false;
        private boolean locIsCashCalculatedSet = false;
        private boolean locIsCashCalculated = false;
        private boolean locIsDepositAsOnlyItemAllowedSet = false;
        private boolean locIsDepositAsOnlyItemAllowed = false;
        private boolean locIsZeroTotalizersAllowedSet = false;
        private boolean locIsZeroTotalizersAllowed = false;
        private boolean locIsDepositInFirstLineAllowedSet = false;
        private boolean locIsDepositInFirstLineAllowed = false;
        private boolean locIsDepositReturnedInFirstLineAllowedSet = false;
        private boolean locIsDepositReturnedInFirstLineAllowed = false;
        private boolean locFPRecItemRoundupMethodSet = false;
        /**
         * Starts as DISCOUNT_IN_PRICE, which is also the value stored when the query fails or the
         * reply names an unrecognised method, so the getter returns a usable value in every case.
         */
        private FPRecItemRoundupMethod locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
        /**
         * Null until setFiscalPrinterErrorMessageListener is called. TLocFPMessageListener reads
         * this field each time a message arrives, so a listener set later, or cleared to null,
         * applies to the next message without re-creating the callback.
         */
        private IFiscalPrinterErrorMessageListener locErrMsgListener = null;
        
        /**
         * With a null connection the printer is still built but cannot reach a device. Commands
         * then fail with a wrapped ERemoteConnectionException from TInvalidConnection, capability
         * getters cache their fallbacks, and openDrawer silently does nothing.
         */
        public TRemoteFiscalPrinter( final IEventJournal journal, final IFPRemoteConnection fpConnection )
        {
                if ( fpConnection == null )
                {
                        locFpConnection = new TInvalidConnection();
                }
                else
                {
                        locFpConnection = fpConnection;
                        // The callback is registered only on a supplied connection;
                        // TInvalidConnection ignores listeners anyway.
                        // setFiscalPrinterErrorMessageListener registers a fresh instance of the
                        // same callback again.
                        locFpConnection.setMessageListener( new TLocFPMessageListener() );
                }
        }
        
        /**
         * Opens a receipt on the remote printer and returns a new local id that stands for the
         * remote TransactionId; the remote number never leaves this class. The returned id is only
         * meaningful to this instance, because item, storno and end calls resolve it through this
         * instance's map.
         */
        @Override
	public IFPTransactionId beginFiscalReceipt( final IFPOperator operator, final String ecrNumber, final String systemNo,
            final boolean printOnDisplay, final IFPAirlineTicketInfo airlineTicketInfo, final String shopNo ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                // Tracks whether the finally block must undo the lock. It stays false while the
                // request is being built, so an exception raised before lock() is called leaves
                // the lock untouched.
                boolean releaseLock = false;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.beginFiscalReceipt );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        // Each string goes through new String(...), which throws
                        // NullPointerException for a null argument. That exception is not among
                        // those caught below, so a null operator name, ecrNumber, systemNo or
                        // shopNo propagates unwrapped and before lock() is reached.
                        udrParams.addStringValue( "OperatorName", new String( operator.getName() ) );
                        udrParams.addStringValue( "OperatorFirstName", new String( operator.getFirstName() ) );
                        udrParams.addStringValue( "OperatorFamilyName", new String( operator.getFamilyName() ) );
                        udrParams.addStringValue( "EcrNumber", new String( ecrNumber ) );
                        udrParams.addStringValue( "SystemNo", new String( systemNo ) );
                        udrParams.addStringValue( "ShopNo", new String( shopNo ) );
                        // Arguments are nested under the key Params; every command in this class
                        // that sends arguments uses this same layout.
                        req.addStructValue( "Params", udrParams );
                        
                        // The connection lock is taken here, before the request is sent, and is
                        // held across the whole receipt. A failed begin releases it here; otherwise
                        // only cancelReceipt and endFiscalReceipt call release, so every item and
                        // storno call on this receipt runs while the lock is held.
                        locFpConnection.lock();
                        // Set immediately after lock() so that every exit from here on reaches
                        // finally with the flag set and gives the lock back. Such exits include a
                        // connection failure, an exception from generateException and the explicit
                        // throw below.
                        releaseLock = true;
                        // With a TInvalidConnection this throws ERemoteConnectionException, which
                        // lands in the connection handler after finally has called the no-op
                        // release.
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                // Successful replies carry their data in a Return struct. The
                                // remote receipt number is read from its TransactionId field, and
                                // a fresh local id is created for it and stored in the map before
                                // anything is returned.
                                UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                IFPTransactionId transId = createLocalTransId( retUdr.getFieldIntegerValue( "TransactionId" ) );
                                // Cleared only after the map entry exists, so the finally block
                                // skips release and the lock stays with the now-open receipt.
                                releaseLock = false;
                                return transId;
                        }
                        else
                        {
                                // An EFiscalPrinterException thrown by generateException is not
                                // caught by the handlers below, so it reaches the caller unchanged
                                // after finally has released the lock. If generateException
                                // returns without throwing, control reaches the throw that
                                // follows.
                                TRemoteFPWorker.generateException( respUdr );
                        }
                        
                        // Reached only when the reply was not OK but generateException did not
                        // throw, so the caller still gets an exception instead of a null id.
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.TRemoteFiscalPrinterbeginFiscalReceipt()_Nie_otrzymano_identyfikatora_transakcji_pomimo_braku_zgloszonego_bledu" ) );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        // Configuration, connection and UDR read failures are all rethrown as
                        // EFiscalPrinterException, with the method name prefixed to the message
                        // and the original exception kept as the cause.
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::beginFiscalReceipt(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::beginFiscalReceipt(): " + ex.getMessage(), ex );
                }
                catch ( UdrException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::beginFiscalReceipt(): " + ex.getMessage(), ex );
                }
                finally
                {
                        // Runs on every exit. releaseLock is still true for any exception raised
                        // after lock(), so the connection is released then; on the success path
                        // the flag was cleared and the lock is kept.
                        if ( releaseLock )
                                locFpConnection.release();
                }
	}
	
        /**
         * Aborts the open receipt on the remote side. It sends no receipt id and does not consult
         * locTransIdMap, so the local id issued by beginFiscalReceipt keeps its map entry; only
         * endFiscalReceipt removes entries.
         */
        @Override
	public void cancelReceipt() throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.cancelReceipt );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( !TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                        
                        // Ends the lock span that beginFiscalReceipt started, once the remote side
                        // has accepted the cancel.
                        locFpConnection.release();
                        return;
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        // Configuration and connection failures are wrapped with the method name.
                        // An EFiscalPrinterException raised by generateException is not caught and
                        // passes through unchanged.
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::cancelReceipt(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::cancelReceipt(): " + ex.getMessage(), ex );
                }
	}
	
        /**
         * Records a cash deposit of a single amount. The INumber goes out as a BigDecimal under
         * Value, together with the operator's three name fields, ecrNumber, customer name and
         * comment. It does not use the receipt lock or a transaction id.
         */
        @Override
	public void cashIn( final IFPOperator operator, final String ecrNumber, final INumber amount, final String customerName, final String comment ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.cashIn );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addStringValue( "OperatorName", new String( operator.getName() ) );
                        udrParams.addStringValue( "OperatorFirstName", new String( operator.getFirstName() ) );
                        udrParams.addStringValue( "OperatorFamilyName", new String( operator.getFamilyName() ) );
                        udrParams.addStringValue( "EcrNumber", new String( ecrNumber ) );
                        udrParams.addBigDecimalValue( "Value", amount.asBigDecimal() );
                        // customerName and comment are also copied through new String(...), so a
                        // null in either throws NullPointerException before anything is sent.
                        udrParams.addStringValue( "CustomerName", new String( customerName ) );
                        udrParams.addStringValue( "Comment", new String( comment ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        // Nothing is read from an OK reply; the method simply returns.
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                // If generateException returns instead of throwing, execution
                                // leaves the try block and this void method ends normally.
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        // The wrapped message takes the form "TRemoteFiscalPrinter::cashIn(): "
                        // followed by the original message, so the failing command can be read
                        // from the text alone.
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::cashIn(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::cashIn(): " + ex.getMessage(), ex );
                }
        }
        
        /**
         * Mirrors cashIn for a withdrawal. It sends the same fields under the same keys, so the
         * remote side tells deposit and withdrawal apart only by the command type.
         */
        @Override
	public void cashOut( final IFPOperator operator, final String ecrNumber, final INumber amount, final String customerName, final String comment ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.cashOut );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addStringValue( "OperatorName", new String( operator.getName() ) );
                        udrParams.addStringValue( "OperatorFirstName", new String( operator.getFirstName() ) );
                        udrParams.addStringValue( "OperatorFamilyName", new String( operator.getFamilyName() ) );
                        udrParams.addStringValue( "EcrNumber", new String( ecrNumber ) );
                        udrParams.addBigDecimalValue( "Value", amount.asBigDecimal() );
                        udrParams.addStringValue( "CustomerName", new String( customerName ) );
                        udrParams.addStringValue( "Comment", new String( comment ) );
                        req.addStructValue( "Params", udrParams );
                        
                        // A TInvalidConnection fails here, and the failure is rethrown below as
                        // EFiscalPrinterException.
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::cashOut(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::cashOut(): " + ex.getMessage(), ex );
                }
	}
	
        /**
         * Only the connection is closed. The cached capability values and the transaction map stay
         * as they are, so any later call on this instance reuses the cached answers.
         */
        @Override
	public void closeConnection()
	{
                locFpConnection.close();
	}
	
        /**
         * Shows a text on the printer side. forOperator travels as the OperatorOnly flag next to
         * the Message string; a null message throws NullPointerException at new String before
         * sending.
         */
        @Override
	public void displayMessage( final String message, final boolean forOperator ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.displayMessage );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addStringValue( "Message", new String( message ) );
                        udrParams.addBooleanValue( "OperatorOnly", new Boolean( forOperator ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        // No data is read from the reply, so only configuration and connection
                        // failures need wrapping; remote errors arrive as EFiscalPrinterException
                        // from generateException.
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::displayMessage(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::displayMessage(): " + ex.getMessage(), ex );
                }                
	}
	
        /**
         * Closes the receipt identified by a local id from beginFiscalReceipt. It sends the total,
         * the discount, the payments and the extra transaction info, each converted by a
         * TRemoteFPWorker helper.
         */
        @Override
	public void endFiscalReceipt( final IFPTransactionId transactionId, final INumber paymentTotal, final IFPDiscount discount, final IFPPayment[] payments, final IFPTransactionExtInfo[] transactionExtInfo ) throws EFiscalPrinterException
	{
                // The id is resolved before anything is sent. An id this instance did not issue,
                // or one whose receipt has already ended, maps to null and is rejected without a
                // request and without touching the lock. A null id makes ConcurrentHashMap.get
                // throw NullPointerException instead.
                Integer remoteTransId = getRemoteTransId( transactionId );
                if ( remoteTransId == null )
                {
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Nieprawidlowy_identyfikator_transakcji" ) );
                }
                
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.endFiscalReceipt );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        // Only the remote number travels, as ReceiptId; the local id object never
                        // goes over the wire.
                        udrParams.addIntegerValue( "ReceiptId", remoteTransId );
                        udrParams.addBigDecimalValue( "Total", paymentTotal.asBigDecimal() );
                        // The discount becomes a nested struct, while payments and extended info
                        // become UDR tables under PaymentInfo and ExtTransInfo.
                        udrParams.addStructValue( "Discount", TRemoteFPWorker.fpDiscount2Udr( discount ) );
                        udrParams.addTableValue( "PaymentInfo", TRemoteFPWorker.fpPayment2UdrTab( payments ) );
                        udrParams.addTableValue( "ExtTransInfo", TRemoteFPWorker.fpTransactionExtInfo2UdrTab( transactionExtInfo ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( !TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                        
                        // Releases the lock held since beginFiscalReceipt, once the remote side
                        // has accepted the end of the receipt.
                        locFpConnection.release();
                        
                        // Once the entry is removed, any later item, storno or end call with the
                        // same id fails the null check at the top of that method.
                        removeLocalTransId( transactionId );
                        return;
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::endFiscalReceipt(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::endFiscalReceipt(): " + ex.getMessage(), ex );
                }
                catch ( UdrException ex )
                {
                        // This method also wraps UdrException, so failures while building the
                        // converted discount, payment and info structures arrive in the same
                        // EFiscalPrinterException form as connection errors.
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::endFiscalReceipt(): " + ex.getMessage(), ex );
                }
                
	}
                
        /**
         * Reads the printer clock from the DateTime field of the Return struct. The date is
         * wrapped by TDateTimeFactory.createDateTime, and that result goes through createDateTime
         * a second time before it is returned.
         */
        @Override
	public IDateTime getDeviceDateTime() throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.getDeviceDateTime );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                return TDateTimeFactory.createDateTime(TDateTimeFactory.createDateTime( retUdr.getFieldDateValue( "DateTime" ) ) );
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                        
                        // Reached when the reply was not OK and generateException returned, so a
                        // missing clock value always ends in an exception rather than a null
                        // result.
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.TRemoteFiscalPrintergetDeviceDateTime()_Nie_otrzymano_daty_i_czasu_drukarki_pomimo_braku_zgloszonego_bledu" ) );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::getDeviceDateTime(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::getDeviceDateTime(): " + ex.getMessage(), ex );
                }
                catch ( UdrException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::getDeviceDateTime(): " + ex.getMessage(), ex );
                }
                
	}
        
        /**
         * Returns the remote line limit, asked once per instance. A failed reply or a caught
         * exception gives 0, and that 0 is cached, so callers cannot tell an unreachable printer
         * from a remote answer of 0.
         */
        @Override
	public int getMaxLinesCount()
	{
                if ( !locMaxLinesCountSet )
                {
                        UdrStruct respUdr = null;
                        try
                        {
                                TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.getMaxLinesCount );
                                
                                respUdr = locFpConnection.sendAndReceive( req );
                                if ( TRemoteFPWorker.isResultOK( respUdr ) )
                                {
                                        UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                        // The value comes from the MaxLinesCount field of the
                                        // Return struct.
                                        locMaxLinesCount = retUdr.getFieldIntegerValue( "MaxLinesCount" );
                                }
                                else
                                {
                                        locMaxLinesCount = 0;
                                }
                        }
                        catch ( EFiscalPrinterConfigException ex )
                        {
                                locMaxLinesCount = 0;
                        }
                        catch ( ERemoteConnectionException ex )
                        {
                                locMaxLinesCount = 0;
                        }
                        catch ( UdrException ex )
                        {
                                locMaxLinesCount = 0;
                        }
                        
                        // Set after every branch, including the failure branches, and never reset,
                        // so this instance repeats no query.
                        locMaxLinesCountSet = true;
                }
                
                return locMaxLinesCount;
	}
        
        /**
         * Not cached: each call sends fpStatusRequest as StatusRequest and converts the Return
         * struct into a status object with TRemoteFPWorker.fpStatusFromUdr.
         */
        @Override
	public IFPStatus getPrinterStatus( final int fpStatusRequest ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.getPrinterStatus );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addIntegerValue( "StatusRequest", new Integer( fpStatusRequest ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                
                                return TRemoteFPWorker.fpStatusFromUdr( retUdr );
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                        
                        // Ensures callers never receive a null status when the reply was not OK
                        // and generateException returned.
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.TRemoteFiscalPrintergetPrinterStatus()_Nie_otrzymano_statusu_drukarki_pomimo_braku_zgloszonego_bledu" ) );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::getPrinterStatus(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::getPrinterStatus(): " + ex.getMessage(), ex );
                }
                catch ( UdrException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::getPrinterStatus(): " + ex.getMessage(), ex );
                }
                
	}
	
        /**
         * Maps the remote RoundupMethod string to the enum, ignoring case. For example, "invalue2"
         * gives DISCOUNT_IN_VALUE_2 and "INPRICE" gives DISCOUNT_IN_PRICE; the result is cached
         * like the other capability values.
         */
        @Override
        public FPRecItemRoundupMethod getRecItemRoundupMethod()
        {
                if ( !locFPRecItemRoundupMethodSet )
                {
                        UdrStruct respUdr = null;
                        try
                        {
                                TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.getRecItemRoundupMethod );
                                
                                respUdr = locFpConnection.sendAndReceive( req );
                                if ( TRemoteFPWorker.isResultOK( respUdr ) )
                                {
                                        UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                        String roundupMethod = retUdr.getFieldStringValue( "RoundupMethod" );
                                        // compareToIgnoreCase returns 0 only for an exact match
                                        // apart from letter case, so "InPrice " with a trailing
                                        // space does not match and reaches the else branch.
                                        if ( roundupMethod.compareToIgnoreCase( "InPrice" ) == 0 )
                                        {
                                                locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
                                        }
                                        else if ( roundupMethod.compareToIgnoreCase( "InValue1" ) == 0 )
                                        {
                                                locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_1;
                                        }
                                        else if ( roundupMethod.compareToIgnoreCase( "InValue2" ) == 0 )
                                        {
                                                locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
                                        }
                                        else
                                        {
                                                // Any other string, as well as every failure below,
                                                // falls back to DISCOUNT_IN_PRICE, the value the
                                                // field starts with.
                                                locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
                                        }
                                }
                                else
                                {
                                        locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
                                }
                        }
                        catch ( EFiscalPrinterConfigException ex )
                        {
                                locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
                        }
                        catch ( ERemoteConnectionException ex )
                        {
                                locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
                        }
                        catch ( UdrException ex )
                        {
                                locFPRecItemRoundupMethod = FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
                        }
                        
                        // Marks the answer as known even after a failure, so DISCOUNT_IN_PRICE
                        // stays in force for the life of this instance.
                        locFPRecItemRoundupMethodSet = true;
                }
                
                return locFPRecItemRoundupMethod;
        }
	
        /**
         * Sends a bare initialize command without parameters. It does not take the connection
         * lock, and it leaves the cached capability values and the transaction map unchanged.
         */
        @Override
	public void initialize() throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.initialize );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::initialize(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::initialize(): " + ex.getMessage(), ex );
                }
	}
	
        /**
         * Same caching scheme as getMaxLinesCount, reading IsCashCalculated. Here false is both
         * the fallback and a possible remote answer, so the two cannot be told apart afterwards.
         */
        @Override
	public boolean isCashCalculated()
	{
                if ( !locIsCashCalculatedSet )
                {
                        UdrStruct respUdr = null;
                        try
                        {
                                TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.isCashCalculated );
                                
                                respUdr = locFpConnection.sendAndReceive( req );
                                if ( TRemoteFPWorker.isResultOK( respUdr ) )
                                {
                                        UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                        // The boolean is read from the IsCashCalculated field of
                                        // the Return struct.
                                        locIsCashCalculated = retUdr.getFieldBooleanValue( "IsCashCalculated" );
                                }
                                else
                                {
                                        locIsCashCalculated = false;
                                }
                        }
                        catch ( EFiscalPrinterConfigException ex )
                        {
                                locIsCashCalculated = false;
                        }
                        catch ( ERemoteConnectionException ex )
                        {
                                locIsCashCalculated = false;
                        }
                        catch ( UdrException ex )
                        {
                                locIsCashCalculated = false;
                        }
                        
                        locIsCashCalculatedSet = true;
                }
                
                return locIsCashCalculated;
	}
        
        
        /**
         * Answer comes from the IsDepositAsOnlyItemAllowed field and is cached on the first call.
         * A failed query is remembered as false for the life of this instance.
         */
        @Override
	public boolean isDepositAsOnlyItemAllowed()
	{
                if ( !locIsDepositAsOnlyItemAllowedSet )
                {
                        UdrStruct respUdr = null;
                        try
                        {
                                TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.isDepositAsOnlyItemAllowed );
                                
                                respUdr = locFpConnection.sendAndReceive( req );
                                if ( TRemoteFPWorker.isResultOK( respUdr ) )
                                {
                                        UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                        locIsDepositAsOnlyItemAllowed = retUdr.getFieldBooleanValue( "IsDepositAsOnlyItemAllowed" );
                                }
                                else
                                {
                                        locIsDepositAsOnlyItemAllowed = false;
                                }
                        }
                        catch ( EFiscalPrinterConfigException ex )
                        {
                                locIsDepositAsOnlyItemAllowed = false;
                        }
                        catch ( ERemoteConnectionException ex )
                        {
                                locIsDepositAsOnlyItemAllowed = false;
                        }
                        catch ( UdrException ex )
                        {
                                locIsDepositAsOnlyItemAllowed = false;
                        }
                        
                        locIsDepositAsOnlyItemAllowedSet = true;
                }
                
                return locIsDepositAsOnlyItemAllowed;
	}

        /**
         * Reads IsZeroTotalizersAllowed once. Config, connection and UDR failures, as well as a
         * non-OK reply, all store false and set the flag, so no later call retries.
         */
        @Override
	public boolean isZeroTotalizersAllowed()
	{
                if ( !locIsZeroTotalizersAllowedSet )
                {
                        UdrStruct respUdr = null;
                        try
                        {
                                TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.isZeroTotalizersAllowed );
                                
                                respUdr = locFpConnection.sendAndReceive( req );
                                if ( TRemoteFPWorker.isResultOK( respUdr ) )
                                {
                                        UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                        locIsZeroTotalizersAllowed = retUdr.getFieldBooleanValue( "IsZeroTotalizersAllowed" );
                                }
                                else
                                {
                                        locIsZeroTotalizersAllowed = false;
                                }
                        }
                        catch ( EFiscalPrinterConfigException ex )
                        {
                                locIsZeroTotalizersAllowed = false;
                        }
                        catch ( ERemoteConnectionException ex )
                        {
                                locIsZeroTotalizersAllowed = false;
                        }
                        catch ( UdrException ex )
                        {
                                locIsZeroTotalizersAllowed = false;
                        }
                        
                        locIsZeroTotalizersAllowedSet = true;
                }
                
                return locIsZeroTotalizersAllowed;
	}

        /**
         * Cached answer from IsDepositInFirstLineAllowed. On any failure it is false, which the
         * flag then locks in.
         */
        @Override
        public boolean isDepositInFirstLineAllowed()
        {
                if ( !locIsDepositInFirstLineAllowedSet )
                {
                        UdrStruct respUdr = null;
                        try
                        {
                                TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.isDepositInFirstLineAllowed );
                                
                                respUdr = locFpConnection.sendAndReceive( req );
                                if ( TRemoteFPWorker.isResultOK( respUdr ) )
                                {
                                        UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                        locIsDepositInFirstLineAllowed = retUdr.getFieldBooleanValue( "IsDepositInFirstLineAllowed" );
                                }
                                else
                                {
                                        locIsDepositInFirstLineAllowed = false;
                                }
                        }
                        catch ( EFiscalPrinterConfigException ex )
                        {
                                locIsDepositInFirstLineAllowed = false;
                        }
                        catch ( ERemoteConnectionException ex )
                        {
                                locIsDepositInFirstLineAllowed = false;
                        }
                        catch ( UdrException ex )
                        {
                                locIsDepositInFirstLineAllowed = false;
                        }
                        
                        locIsDepositInFirstLineAllowedSet = true;
                }
                
                return locIsDepositInFirstLineAllowed;
        }

        
        /**
         * Cached answer from IsDepositReturnedInFirstLineAllowed, with the same false fallback and
         * one-time query as the other capability getters.
         */
        @Override
	public boolean isDepositReturnedInFirstLineAllowed()
	{
                if ( !locIsDepositReturnedInFirstLineAllowedSet )
                {
                        UdrStruct respUdr = null;
                        try
                        {
                                TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.isDepositReturnedInFirstLineAllowed );
                                
                                respUdr = locFpConnection.sendAndReceive( req );
                                if ( TRemoteFPWorker.isResultOK( respUdr ) )
                                {
                                        UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                        locIsDepositReturnedInFirstLineAllowed = retUdr.getFieldBooleanValue( "IsDepositReturnedInFirstLineAllowed" );
                                }
                                else
                                {
                                        locIsDepositReturnedInFirstLineAllowed = false;
                                }
                        }
                        catch ( EFiscalPrinterConfigException ex )
                        {
                                locIsDepositReturnedInFirstLineAllowed = false;
                        }
                        catch ( ERemoteConnectionException ex )
                        {
                                locIsDepositReturnedInFirstLineAllowed = false;
                        }
                        catch ( UdrException ex )
                        {
                                locIsDepositReturnedInFirstLineAllowed = false;
                        }
                        
                        locIsDepositReturnedInFirstLineAllowedSet = true;
                }
                
                return locIsDepositReturnedInFirstLineAllowed;
	}

        /**
         * Unlike the capability getters, this is asked on every call, and a failure throws instead
         * of defaulting to false.
         */
        @Override
	public boolean isInTransaction() throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.isInTransaction );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                // The result comes straight from the IsInTransaction field of the
                                // Return struct; it is not stored.
                                return retUdr.getFieldBooleanValue( "IsInTransaction" );
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                        
                        // Guarantees that a non-OK reply after which generateException returned
                        // still ends in an exception and not in an implicit false.
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.TRemoteFiscalPrinterisInTransaction()_Nie_otrzymano_informacji_od_drukarki_pomimo_braku_zgloszonego_bledu" ) );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::isInTransaction(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::isInTransaction(): " + ex.getMessage(), ex );
                }
                catch ( UdrException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::isInTransaction(): " + ex.getMessage(), ex );
                }
                
	}
        
        /**
         * Reads IsPackageFractionalQuantityAllowed once and caches it, falling back to false on a
         * non-OK reply or any of the three caught exceptions.
         */
        @Override
        public boolean isPackageFractionalQuantityAllowed()
        {
                if ( !locIsPackageFractionalQuantityAllowedSet )
                {
                        UdrStruct respUdr = null;
                        try
                        {
                                TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.isPackageFractionalQuantityAllowed );
                                
                                respUdr = locFpConnection.sendAndReceive( req );
                                if ( TRemoteFPWorker.isResultOK( respUdr ) )
                                {
                                        UdrStruct retUdr = respUdr.getFieldStructValue( "Return" );
                                        locIsPackageFractionalQuantityAllowed = retUdr.getFieldBooleanValue( "IsPackageFractionalQuantityAllowed" );
                                }
                                else
                                {
                                        locIsPackageFractionalQuantityAllowed = false;
                                }
                        }
                        catch ( EFiscalPrinterConfigException ex )
                        {
                                locIsPackageFractionalQuantityAllowed = false;
                        }
                        catch ( ERemoteConnectionException ex )
                        {
                                locIsPackageFractionalQuantityAllowed = false;
                        }
                        catch ( UdrException ex )
                        {
                                locIsPackageFractionalQuantityAllowed = false;
                        }
                        
                        locIsPackageFractionalQuantityAllowedSet = true;
                }
                
                return locIsPackageFractionalQuantityAllowed;
	}
        
        /**
         * Sends the same operator name fields and ecrNumber as operatorLogOn; only the command
         * type differs. It does not take the receipt lock.
         */
        @Override
	public void operatorLogOff( final IFPOperator operator, final String ecrNumber ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.operatorLogOff );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addStringValue( "OperatorName", new String( operator.getName() ) );
                        udrParams.addStringValue( "OperatorFirstName", new String( operator.getFirstName() ) );
                        udrParams.addStringValue( "OperatorFamilyName", new String( operator.getFamilyName() ) );
                        udrParams.addStringValue( "EcrNumber", new String( ecrNumber ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::operatorLogOff(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::operatorLogOff(): " + ex.getMessage(), ex );
                }
	}
        
        /**
         * Logs an operator on at the remote printer. The operator's getName, getFirstName and
         * getFamilyName values each travel as a separate string field.
         */
        @Override
	public void operatorLogOn( final IFPOperator operator, final String ecrNumber ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.operatorLogOn );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addStringValue( "OperatorName", new String( operator.getName() ) );
                        udrParams.addStringValue( "OperatorFirstName", new String( operator.getFirstName() ) );
                        udrParams.addStringValue( "OperatorFamilyName", new String( operator.getFamilyName() ) );
                        udrParams.addStringValue( "EcrNumber", new String( ecrNumber ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::operatorLogOn(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::operatorLogOn(): " + ex.getMessage(), ex );
                }
	}
        
        /**
         * lines is sent as LineCount with no range check here, so 0 or negative values reach the
         * remote side as given.
         */
        @Override
	public void paperFeed( final int lines ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.paperFeed );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addIntegerValue( "LineCount", new Integer( lines ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::paperFeed(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::paperFeed(): " + ex.getMessage(), ex );
                }
	}
                
        /**
         * The whole Params struct is produced from the report definition by
         * TRemoteFPWorker.fpShiftReport2Udr; this method only adds the command type around it.
         */
        @Override
        public void printCustomReport( final IFPCustomShiftReportDef customShiftReportDef ) throws EFiscalPrinterException
        {
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printCustomReport );
                        req.addStructValue( "Params", TRemoteFPWorker.fpShiftReport2Udr( customShiftReportDef ) );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printCustomReport(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printCustomReport(): " + ex.getMessage(), ex );
                }
                catch ( UdrException ex )
                {
                        // UdrException is wrapped here too, so errors raised while building the
                        // report structure surface as EFiscalPrinterException.
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printCustomReport(): " + ex.getMessage(), ex );
                }
        }
        
        /**
         * Sends a printDailyReport command with no Params struct and only checks whether the reply
         * is OK.
         */
        @Override
	public void printDailyReport( final IFPTotalizer[] totalizers ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printDailyReport );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printDailyReport(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printDailyReport(): " + ex.getMessage(), ex );
                }
	}
	
        /**
         * Sends the date range as StartDate and EndDate, taken from IDateTime.getTime(), and the
         * report kind as an integer Type.
         */
        @Override
	public void printPeriodicReport( final IDateTime from, final IDateTime to, final FPPeriodicReportType reportType ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printPeriodicReport );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addDateValue( "StartDate", from.getTime() );
                        udrParams.addDateValue( "EndDate", to.getTime() );
                        // FULL is sent as Type 0 and SUMMARY as Type 1. A value matching neither
                        // case leaves Type out of the request, and a null reportType throws
                        // NullPointerException at the switch.
                        switch( reportType )
                        {
                                case FULL:
                                        udrParams.addIntegerValue( "Type", new Integer( 0 ) );
                                        break;
                                
                                case SUMMARY:
                                        udrParams.addIntegerValue( "Type", new Integer( 1 ) );
                                        break;
                        }
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printPeriodicReport(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printPeriodicReport(): " + ex.getMessage(), ex );
                }
	}
	
        /**
         * Adds a sale line to an open receipt. transactionId must be one returned by
         * beginFiscalReceipt and not yet ended; otherwise the lookup below fails before any
         * request is built.
         */
        @Override
	public void printRecItem( final IFPTransactionId transactionId, final String name, final String unitName, final IFPVatRate vatRate, final INumber amount, final INumber unitPrice, final IFPDiscount discount, final String[] options, final String flags, final boolean priceNetto ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                // The lookup happens before the try block, so an unknown id produces the localized
                // invalid-transaction exception rather than one of the wrapped messages.
                Integer remoteTransId = getRemoteTransId( transactionId );
                if ( remoteTransId == null )
                {
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Nieprawidlowy_identyfikator_transakcji" ) );
                }
                
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printRecItem );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        // The line is tied to the receipt through the remote number stored by
                        // beginFiscalReceipt.
                        udrParams.addIntegerValue( "ReceiptId", remoteTransId );
                        udrParams.addStringValue( "Name", new String( name ) );
                        udrParams.addStringValue( "UnitName", new String( unitName ) );
                        // The VAT rate and the discount are converted by TRemoteFPWorker into
                        // nested structs under VatRate and Discount.
                        udrParams.addStructValue( "VatRate", TRemoteFPWorker.fpVatRate2Udr( vatRate ) );
                        udrParams.addBigDecimalValue( "Amount", amount.asBigDecimal() );
                        // unitPrice goes under Price and amount under Amount; for example, 3
                        // pieces at 2.50 are sent as Amount 3 and Price 2.50.
                        udrParams.addBigDecimalValue( "Price", unitPrice.asBigDecimal() );
                        udrParams.addStructValue( "Discount", TRemoteFPWorker.fpDiscount2Udr( discount ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printRecItem(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printRecItem(): " + ex.getMessage(), ex );
                }
	}
        
        /**
         * Adds a package line to an open receipt. text goes under Name and money under Price, the
         * same keys printRecItem uses for the item name and unit price.
         */
        @Override
	public void printRecPackage( final IFPTransactionId transactionId, final String text, final INumber amount, final INumber money, final IFPDiscount discount ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                // Same id check as printRecItem: only ids still in the map are accepted.
                Integer remoteTransId = getRemoteTransId( transactionId );
                if ( remoteTransId == null )
                {
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Nieprawidlowy_identyfikator_transakcji" ) );
                }
                
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printRecPackage );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addIntegerValue( "ReceiptId", remoteTransId );
                        udrParams.addStringValue( "Name", new String( text ) );
                        udrParams.addBigDecimalValue( "Amount", amount.asBigDecimal() );
                        udrParams.addBigDecimalValue( "Price", money.asBigDecimal() );
                        udrParams.addStructValue( "Discount", TRemoteFPWorker.fpDiscount2Udr( discount ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printRecPackage(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printRecPackage(): " + ex.getMessage(), ex );
                }
	}

        /**
         * Sends a parameterless printSubTotal command; it carries no receipt id, so the remote
         * side applies it to whatever receipt it has open.
         */
        @Override
	public void printSubTotal() throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printSubTotal );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printSubTotal(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printSubTotal(): " + ex.getMessage(), ex );
                }
	}

        /**
         * Parameterless like printSubTotal; no data is read from an OK reply.
         */
        @Override
	public void printTotalCash() throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printTotalCash );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printTotalCash(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printTotalCash(): " + ex.getMessage(), ex );
                }
                
	}
        
        /**
         * Reverses a line on the open receipt. option is sent under the UnitName key, the slot
         * that printRecItem fills with unitName, and the VAT rate and discount are converted the
         * same way as for printRecItem.
         */
        @Override
	public void stornoRecItem( final IFPTransactionId transactionId, final String text, final String option, final IFPVatRate vatRate, final INumber amount, final INumber money, final IFPDiscount discount ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                // An id removed by endFiscalReceipt, or never issued, is rejected here before any
                // request is sent.
                Integer remoteTransId = getRemoteTransId( transactionId );
                if ( remoteTransId == null )
                {
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Nieprawidlowy_identyfikator_transakcji" ) );
                }
                
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.stornoRecItem );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addIntegerValue( "ReceiptId", remoteTransId );
                        udrParams.addStringValue( "Name", new String( text ) );
                        udrParams.addStringValue( "UnitName", new String( option ) );
                        udrParams.addStructValue( "VatRate", TRemoteFPWorker.fpVatRate2Udr( vatRate ) );
                        udrParams.addBigDecimalValue( "Amount", amount.asBigDecimal() );
                        udrParams.addBigDecimalValue( "Price", money.asBigDecimal() );
                        udrParams.addStructValue( "Discount", TRemoteFPWorker.fpDiscount2Udr( discount ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::stornoRecItem(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::stornoRecItem(): " + ex.getMessage(), ex );
                }
	}
        
        /**
         * Reverses a package line. The request has the same layout as printRecPackage's, except
         * that no Discount field is sent.
         */
        @Override
	public void stornoRecPackage( final IFPTransactionId transactionId, final String text, final INumber amount, final INumber money ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                Integer remoteTransId = getRemoteTransId( transactionId );
                if ( remoteTransId == null )
                {
                        throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Nieprawidlowy_identyfikator_transakcji" ) );
                }
                
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.stornoRecPackage );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addIntegerValue( "ReceiptId", remoteTransId );
                        udrParams.addStringValue( "Name", new String( text ) );
                        udrParams.addBigDecimalValue( "Amount", amount.asBigDecimal() );
                        udrParams.addBigDecimalValue( "Price", money.asBigDecimal() );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::stornoRecPackage(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::stornoRecPackage(): " + ex.getMessage(), ex );
                }
	}

        /**
         * The reply is not inspected with isResultOK, and configuration and connection failures
         * are swallowed, so this method returns normally whether or not the remote side accepted
         * the command.
         */
        @Override
        public void openDrawer()
        {
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.openDrawer );
                        
                        locFpConnection.sendAndReceive( req );
                        // Ignorujemy wszystkie błędy
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                }
                catch ( ERemoteConnectionException ex )
                {
                }
        }
        
        /**
         * Card-payment printout. The payment data and the reprint flag are packed into Params by
         * eftPrintableData2Udr. The EFiscalPrinterException from generateException is caught as
         * well, so every failure reaches the caller as ECardPaymentPrinterException with the
         * method name prefixed.
         */
        @Override
        public void printRTAP( final ICardPaymentPrinter.IEFTPrintableData data, final boolean reprint ) throws ECardPaymentPrinterException
        {
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printRTAP );
                        req.addStructValue( "Params", TRemoteFPWorker.eftPrintableData2Udr( data, reprint ) );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterException ex )
                {
                        // A remote error is wrapped here, so its text arrives after the
                        // "TRemoteFiscalPrinter::printRTAP(): " prefix.
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAP(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAP(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAP(): " + ex.getMessage(), ex );
                }
        }

        /**
         * Same shape as printRTAP, sending the printRTAS command with the same
         * eftPrintableData2Udr parameters and the same conversion of all failures to
         * ECardPaymentPrinterException.
         */
        @Override
        public void printRTAS( final ICardPaymentPrinter.IEFTPrintableData data, final boolean reprint ) throws ECardPaymentPrinterException
        { 
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printRTAS );
                        req.addStructValue( "Params", TRemoteFPWorker.eftPrintableData2Udr( data, reprint ) );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAS(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAS(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAS(): " + ex.getMessage(), ex );
                }
        }

        /**
         * Same request layout and error conversion as printRTAP, under the printRTAN command type.
         */
        @Override
        public void printRTAN( final ICardPaymentPrinter.IEFTPrintableData data, final boolean reprint ) throws ECardPaymentPrinterException
        { 
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printRTAN );
                        req.addStructValue( "Params", TRemoteFPWorker.eftPrintableData2Udr( data, reprint ) );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAN(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAN(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTAN(): " + ex.getMessage(), ex );
                }
        }
        
        /**
         * Sends printRTC with the payment data and reprint flag. Remote, configuration and
         * connection errors all become ECardPaymentPrinterException.
         */
        @Override
        public void printRTC( final ICardPaymentPrinter.IEFTPrintableData data, final boolean reprint ) throws ECardPaymentPrinterException
        { 
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printRTC );
                        req.addStructValue( "Params", TRemoteFPWorker.eftPrintableData2Udr( data, reprint ) );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTC(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTC(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTC(): " + ex.getMessage(), ex );
                }
        }

        /**
         * Identical flow to the other card-payment printouts, with the command type printRTD.
         */
        @Override
        public void printRTD( final ICardPaymentPrinter.IEFTPrintableData data, final boolean reprint ) throws ECardPaymentPrinterException
        {
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printRTD );
                        req.addStructValue( "Params", TRemoteFPWorker.eftPrintableData2Udr( data, reprint ) );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTD(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTD(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTD(): " + ex.getMessage(), ex );
                }
        }
        
        /**
         * Last of the card-payment printouts. printRTE uses the same parameter builder and the
         * same three handlers that rewrap into ECardPaymentPrinterException.
         */
        @Override
        public void printRTE( final ICardPaymentPrinter.IEFTPrintableData data, final boolean reprint ) throws ECardPaymentPrinterException
        {
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printRTE );
                        req.addStructValue( "Params", TRemoteFPWorker.eftPrintableData2Udr( data, reprint ) );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTE(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTE(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new ECardPaymentPrinterException( "TRemoteFiscalPrinter::printRTE(): " + ex.getMessage(), ex );
                }
        }
        
        /**
         * Always throws a localized EPrepaidPrinterException without contacting the remote side.
         */
        @Override
        public void printPrepaid( final IPrepaidPrintableData data, final boolean reprint ) throws EPrepaidPrinterException
        {
                throw new EPrepaidPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydrukow_doladowan_pre-paid" ) );
        }
        
        /**
         * Like printPrepaid, this always throws a localized EPrepaidPrinterException and sends
         * nothing.
         */
        @Override
        public void printBill( final IBillPrintableData data, final boolean reprint ) throws EPrepaidPrinterException
        {
                throw new EPrepaidPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydrukow_zaplaty_za_rachunek" ) );
        }

        @Override
        public void freePrinter( final boolean unlock, final boolean fullErase, final String backupFileName )
        {
                // Ta operacja nie jest obsługiwana !!!
        }
        
        /**
         * Always throws a localized EFiscalPrinterException; no request is sent.
         */
        @Override
        public void printCashStatusReport( final IFPCustomShiftReportDef customShiftReportDef ) throws EFiscalPrinterException
        {
                throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_stanu_gotowki" ) );
        }
        
        /**
         * Every VAT invoice entry point in this class throws the same localized not-supported
         * message, which matches isVatInvoiceSupported returning false.
         */
        @Override
        public IFPTransactionId vatInvoiceBegin( final IFPOperator operator, final String ecrNumber, final String systemNo,
                final IShopInfo shopInfo, final String shopNo, final String invoiceNo, final IDateTime operationDate, final String printOption,
                final String flags, final String repeat, final String nop, final String pos, final String extraInfo ) throws EFiscalPrinterException
        {
                throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_faktury_VAT" ) );
        }
        
        @Override
        public void vatInvoicePrintItem( final IFPTransactionId transactionId,
                final String name, final String unitName, final IFPVatRate vatRate,
                final INumber amount, final INumber unitPrice, final IFPDiscount discount,
                final String[] note, final String flags ) throws EFiscalPrinterException
        {
                throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_faktury_VAT" ) );
        }
        
        @Override
        public void vatInvoiceEnd( final IFPTransactionId transactionId,
                final INumber total, final IFPDiscount discount,
                final IFPPayment[] payments, final IFPTransactionExtInfo[] extInfo ) throws EFiscalPrinterException
        {
                throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_faktury_VAT" ) );
        }
        
        /**
         * Callers can check this before using vatInvoiceBegin, vatInvoicePrintItem, vatInvoiceEnd
         * or vatInvoice, all of which throw in this class.
         */
        @Override
        public boolean isVatInvoiceSupported()
        {
                return false;
        }
        
        @Override
        public void vatInvoice( final IInvoiceData invoiceData, final IFPPayment[] payments, final boolean displayFeed ) throws EFiscalPrinterException
        {
                throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_faktury_VAT" ) );
        }
        
        /**
         * Always throws a localized EFiscalPrinterException without building a request.
         */
        @Override
        public void infoPrintItems( final IShopInfo shopInfo, final IItemInfoPrinter.IItemPrintInfo[] itemPrintInfo ) throws EFiscalPrinterException
        {
                throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_dodatkowych_informacji_o_towarach" ) );
        }
        
        /**
         * Each call makes a new anonymous IFPTransactionId, which inherits identity equals and
         * hashCode from Object, so only that exact instance finds the entry. Two receipts that
         * came back with the same remote number still get distinct keys.
         */
        private IFPTransactionId createLocalTransId( final Integer remoteTransId )
        {
                IFPTransactionId locTransId = new IFPTransactionId() {};
                
                // ConcurrentHashMap rejects null values, so a null remote TransactionId would
                // throw NullPointerException here before any id is returned.
                locTransIdMap.put( locTransId, remoteTransId );
                
                return locTransId;
        }
        
        /**
         * Returns null for any id that is not in the map; each caller turns that null into the
         * localized invalid-transaction exception.
         */
        private Integer getRemoteTransId( final IFPTransactionId locTransId )
        {
                return locTransIdMap.get( locTransId );
        }
        
        /**
         * Removing an id that is not present does nothing. A second end with the same id already
         * fails earlier, at the lookup.
         */
        private void removeLocalTransId( final IFPTransactionId locTransId )
        {
                locTransIdMap.remove( locTransId );
        }

        /**
         * Stores the listener and registers a new callback on the connection. The callback reads
         * the field when each message arrives, so passing null makes later messages get the
         * no-listener answer.
         */
        @Override
        public void setFiscalPrinterErrorMessageListener( final IFiscalPrinterErrorMessageListener locErrMsgListener )
        {
                this.locErrMsgListener = locErrMsgListener;
                
                locFpConnection.setMessageListener( new TLocFPMessageListener() );
        }

        @Override
        public void printAddItemDiscount( final IFPTransactionId transactionId,
                final IFPItemDiscount[] discounts, final boolean substitutePrintItem, final boolean printExtraInfo )
                throws EFiscalPrinterException
        {
                throw new EFiscalPrinterException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Ta_drukarka_nie_obsluguje_wydruku_dodatkowego_rabatu_w_liniach" ) );
        }
        
        /**
         * Returns false, which matches printAddItemDiscount always throwing its not-supported
         * exception.
         */
        @Override
        public boolean isAdditionalDiscountAllowed()
        {
                return false;
        }
        
        @Override
        public boolean isDiscountLinesCountLimited()
        {
                return true;
        }

        @Override
        public boolean isSpoofFiscalPrinter()
        {
                return false;
        }

        /**
         * Multi-currency deposit. Instead of a single Value, the payments array becomes a
         * PaymentInfo table via fpCurrPayment2UdrTab, sent under the same cashIn command as the
         * single-amount overload.
         */
        @Override
        public void cashIn( final IFPOperator operator, final String ecrNumber, final String customerName, final String comment, final IFPCurrencyPayment[] payments ) throws EFiscalPrinterException
        {
                UdrStruct respUdr = null;
                
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.cashIn );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addStringValue( "OperatorName", new String( operator.getName() ) );
                        udrParams.addStringValue( "OperatorFirstName", new String( operator.getFirstName() ) );
                        udrParams.addStringValue( "OperatorFamilyName", new String( operator.getFamilyName() ) );
                        udrParams.addStringValue( "EcrNumber", new String( ecrNumber ) );
                        udrParams.addTableValue( "PaymentInfo", TRemoteFPWorker.fpCurrPayment2UdrTab( payments ) );
                        udrParams.addStringValue( "CustomerName", new String( customerName ) );
                        udrParams.addStringValue( "Comment", new String( comment ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( Throwable ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::cashIn(): " + ex.getMessage(), ex );
                }
        }
        
        /**
         * Multi-currency withdrawal, built like the cashIn overload above: a PaymentInfo table in
         * place of Value, under the cashOut command.
         */
        @Override
	public void cashOut( final IFPOperator operator, final String ecrNumber, final String customerName, final String comment, final IFPCurrencyPayment[] payments ) throws EFiscalPrinterException
	{
                UdrStruct respUdr = null;
                
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.cashOut );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addStringValue( "OperatorName", new String( operator.getName() ) );
                        udrParams.addStringValue( "OperatorFirstName", new String( operator.getFirstName() ) );
                        udrParams.addStringValue( "OperatorFamilyName", new String( operator.getFamilyName() ) );
                        udrParams.addStringValue( "EcrNumber", new String( ecrNumber ) );
                        udrParams.addTableValue( "PaymentInfo", TRemoteFPWorker.fpCurrPayment2UdrTab( payments ) );
                        udrParams.addStringValue( "CustomerName", new String( customerName ) );
                        udrParams.addStringValue( "Comment", new String( comment ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( Throwable ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::cashOut(): " + ex.getMessage(), ex );
                }
	}

        @Override
        public void printCoupon( final ICouponsPmtCoupon coupon, final String priceText ) throws ECouponsException
        {
        }

        @Override
        public boolean isCouponPrinterAvailable()
        {
                return false;
        }

        /**
         * Accepts every name and VAT rate without asking the remote side.
         */
        @Override
        public boolean checkRecItem( final String name, final IFPVatRate vatRate ) throws EFiscalPrinterException
        {
                return true;
        }

        /**
         * Kitchen document printout built by kitchenDocPrintableData2Udr. Every failure, including
         * the EFiscalPrinterException from generateException and UdrException from building the
         * request, is converted to EKitchenDocException.
         */
        @Override
        public void printKitchenDoc( final IDocDisplay display ) throws EKitchenDocException
        {
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printKitchenDoc );
                        req.addStructValue( "Params", TRemoteFPWorker.kitchenDocPrintableData2Udr( display ) );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( UdrException ex )
                {
                        throw new EKitchenDocException( "TRemoteFiscalPrinter::printKitchenDoc(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EKitchenDocException( "TRemoteFiscalPrinter::printKitchenDoc(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EKitchenDocException( "TRemoteFiscalPrinter::printKitchenDoc(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterException ex )
                {
                        throw new EKitchenDocException( "TRemoteFiscalPrinter::printKitchenDoc(): " + ex.getMessage(), ex );
                }     
        }

        @Override
        public void printCardPaymentDailyReport( final ICardPaymentPrinter.IEFTDailyReportPrintableData data, final ICardPaymentPrinter.REPORT_MODE reportMode )
                throws ECardPaymentPrinterException
        {
        }

        @Override
        public void printTransportOrder( final IPropertyCustomerDef customerDef, final String odvCalcKey, final String odostCalcKey,
            final boolean Indeksacia, final boolean Priebezna_zmena_podmienky ) throws ETransportOrderException
        {
        }

        /**
         * Sends the preliminary bill as four UDR tables: items, returned packages, sold packages
         * and the VAT table, each built by its own TRemoteFPWorker helper. It does not use a
         * transaction id or the receipt lock.
         */
        @Override
        public void printPreliminaryBill( final IFPPreliminaryBill preliminaryBill ) throws EFiscalPrinterException
        {
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printPreliminaryBill );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addTableValue( "RecItems", TRemoteFPWorker.fpRecItems2UdrTab( preliminaryBill.getRecItems() ) );
                        udrParams.addTableValue( "RecPackagesReturned", TRemoteFPWorker.fpRecPackagesReturned2UdrTab( preliminaryBill.getRecPackagesReturned() ) );
                        udrParams.addTableValue( "RecPackagesSold", TRemoteFPWorker.fpRecPackagesSold2UdrTab( preliminaryBill.getRecPackagesSold() ) );
                        udrParams.addTableValue( "RecVatTable", TRemoteFPWorker.fpRecVat2UdrTab( preliminaryBill.getRecVatTable() ) );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( UdrException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printPreliminaryBill(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printPreliminaryBill(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printPreliminaryBill(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterException ex )
                {
                        throw new EFiscalPrinterException( "TRemoteFiscalPrinter::printPreliminaryBill(): " + ex.getMessage(), ex );
                }       
        }

        @Override
        public void printPeriodicReportByNumbers( final int reportNoFrom, final int reportNoTo, final FPPeriodicReportType reportType )
                throws EFiscalPrinterException
        {
        }

        @Override
        public void sendVatRates( final IFPVatRate[] vatRates ) throws EFiscalPrinterException
        {
        }

        @Override
        public void printCashierReport( final IFPCashierShiftReportDef cashierReportDef ) throws EFiscalPrinterException
        {
        }

        /**
         * Unlike most senders here, cashier and tableNo are passed without new String(...) and
         * number is autoboxed, so a null cashier or tableNo reaches addStringValue as it is. All
         * failures are converted to EOrderNumberException.
         */
        @Override
        public void printOrderNumber( final int number, final String cashier, final String tableNo )
                throws EOrderNumberException
        {
                UdrStruct respUdr = null;
                try
                {
                        TBasicUdrStruct req = TRemoteFPWorker.createUdr( FPCommandType.printOrderNumber );
                        TBasicUdrStruct udrParams = new TBasicUdrStruct();
                        udrParams.addIntegerValue( "Number", number );
                        udrParams.addStringValue( "Cashier", cashier );
                        udrParams.addStringValue( "TableNo", tableNo );
                        req.addStructValue( "Params", udrParams );
                        
                        respUdr = locFpConnection.sendAndReceive( req );
                        if ( TRemoteFPWorker.isResultOK( respUdr ) )
                        {
                                return;
                        }
                        else
                        {
                                TRemoteFPWorker.generateException( respUdr );
                        }
                }
                catch ( EFiscalPrinterConfigException ex )
                {
                        throw new EOrderNumberException( "TRemoteFiscalPrinter::printOrderNumber(): " + ex.getMessage(), ex );
                }
                catch ( ERemoteConnectionException ex )
                {
                        throw new EOrderNumberException( "TRemoteFiscalPrinter::printOrderNumber(): " + ex.getMessage(), ex );
                }
                catch ( EFiscalPrinterException ex )
                {
                        throw new EOrderNumberException( "TRemoteFiscalPrinter::printOrderNumber(): " + ex.getMessage(), ex );
                }
        }

        @Override
        public void printConfirmation( final IConfirmationAddNewCardPrintData confirmationData )
                throws EConfirmationException
        {
        }

        @Override
        public void printDocument( final String[] lines, final String align ) throws EFiscalPrinterException
        {
        }

        @Override
        public int getPrintDocumentLineSize()
        {
                return 0;
        }

        @Override
        public void printEVoucher( final String[] lines, final String align ) throws EPrepaidPrinterException
        {
        }

        @Override
        public void printCardPaymentDocument( final String[] lines, final String align )
                throws ECardPaymentPrinterException
        {
        }
        
        /**
         * Callback that the connection invokes with a printer message. Both branches answer
         * through notifyMessageAnswer, so the remote exchange gets a reply whether or not a
         * listener is set.
         */
        private class TLocFPMessageListener implements IFPMessageListener
        {
                
            @Override
            public void notifyMessage( final String message, final IFPMessageListenerAnswer answer )
            {
                String answerMessage = message;
                
                if ( locErrMsgListener != null )
                {
                        // The listener is shown the raw message, and the reply sent back is the
                        // fixed text OK.
                        locErrMsgListener.showErrorMessage( answerMessage );
                        answerMessage = "OK";
                }
                else
                {
                        // Without a listener, the reply is a localized text instead of OK, and
                        // nothing is displayed.
                        answerMessage = Messages.getInstance().getString( "TRemoteFiscalPrinter.Brak_listenera_do_pokazania_okienka_z_komunikatem" );
                }
                
                answer.notifyMessageAnswer( answerMessage );
            }
            
        }
        
	private class TInvalidConnection implements IFPRemoteConnection
	{
		@Override
		public void close()
		{
		}
		
                @Override
		public UdrStruct sendAndReceive( final UdrStruct message) throws ERemoteConnectionException
		{
			// Because every request fails here, no reply from this object ever reaches isResultOK
			// or the Return struct readers.
			throw new ERemoteConnectionException( Messages.getInstance().getString( "TRemoteFiscalPrinter.Zdalne_polaczenie_nie_zostalo_zainicjowane" ) );
		}
                
                /**
                 * lock and release are no-ops, so the finally block in beginFiscalReceipt can call
                 * release safely when this connection is in use.
                 */
                @Override
		public void lock()
		{
		}
                
                @Override
		public void release()
		{
		}
                
                @Override
		public void setMessageListener( final IFPMessageListener messageListener )
		{
		}
	}
}
