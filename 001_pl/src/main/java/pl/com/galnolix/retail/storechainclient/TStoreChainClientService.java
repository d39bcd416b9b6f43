/*
 * Turns each IStoreChainClientService call into one command sent to a remote store-chain server
 * over the remoteRes connection. Most methods follow the same steps. They log a tag to locLog when
 * a journal is set, and throw the "brak połączenia" EStoreServerDsException when remoteRes is null
 * or getConnectionStatus() is false. They then pack the arguments into a TBasicUdrStruct and pass
 * it, with an SCSCommandType, to a runner from TStoreChainClientLib. Finally they run it, rethrow
 * its retErr, or return its result field. Reads use RunDbxReadIterator (retIter) or
 * RunDbxReadStruct (retStruct), sends use RunDbxSendAndReceiveStruct (received), and methods
 * taking a BlockingProgressListener run their runner on a daemon thread while the caller waits. No
 * fields are declared here, so every call builds a fresh runner and nothing is kept between calls.
 */
package pl.com.galnolix.retail.storechainclient;

import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.AirportDataEnum;
import pl.com.galnolix.pcm72dataexchange.IDePosPcm72Object;
import pl.com.galnolix.pcm72dataexchange.TDePosPcm72ObjectFactory;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxReadIterator;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxReadStruct;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunNotifyRecivedDoc;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunReadCustomerSaleLimitInfo;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunReadMW;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunReadProductStockInfo;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunSendDoc;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The class is package-private, so code outside this package reaches it only through
 * IStoreChainClientService. remoteRes, locLog and getConnectionStatus() are used here but not
 * declared, so they come from TBaseClientService, and every method reads them afresh on each call.
 * Nothing here tracks which commands have already been sent. Any order between calls, such as
 * starting a session before stopping it, is left to the caller and the server. Changing the shared
 * connection handling therefore means changing the base class, not this one.
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService
{

	/**
	 * Asks the server for stock of one barcode in shop shopNr, optionally only non-zero stock.
	 * Unlike most methods here, it makes no remoteRes or getConnectionStatus() check first. The
	 * runner is given this service object, not remoteRes. A run that ends with neither retErr nor
	 * retInfo set is reported through the same brak połączenia exception that the pre-checks
	 * elsewhere raise. With a listener the work happens on a worker thread; with a null listener
	 * it runs on the caller's thread.
	 */
	@Override
	public IStoreChainProductStockInfo readProductStockInfo(
	  int shopNr, String barcode, boolean onlyNonZeroStock, BlockingProgressListener listener) throws EStoreServerDsException
	{
		// The barcode goes into the log as given; Java string concatenation prints a null barcode
		// as the text null rather than failing.
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[readProductStockInfo] code: " + barcode);
		
		// The runner receives its inputs only as public fields set after construction. All four
		// must be assigned before thr.start() or run() below, because nothing else in this method
		// hands them over once the runner is executing.
		RunReadProductStockInfo runner = new RunReadProductStockInfo(this, locLog);
		runner.barcode = barcode;
		runner.onlyNonZeroStock = onlyNonZeroStock;
		runner.shopNr = shopNr;
		runner.listener = listener;		
		
		// With a listener, progress is first set to 10 percent. The runner then starts on a thread
		// named ReadProductStockInfo while this thread waits in listener.block(). setDaemon(true)
		// means that thread cannot by itself keep the JVM alive at shutdown, which matters if the
		// caller gives up while it is still running.
		if (listener != null) {
			listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);		
			Thread thr = new Thread(runner, "ReadProductStockInfo");
			thr.setDaemon(true);
			thr.start();	
			// If block() ends with EBlockingOperationAborted, the abort is logged at SEVERE and
			// rethrown as EStoreServerDsException. The runner's retErr and retInfo are not read on
			// this path, so whatever the worker thread later stores in them is ignored.
			try {
				listener.block();
			} catch (EBlockingOperationAborted e) {
				if (locLog != null)
					locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
				throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, operacja przerwana");
			}		
		} else {
			// With no listener there is no second thread to wait for, so run() executes inline and
			// its result fields are ready as soon as it returns.
			runner.run();
		}
    
    // The order of these checks decides the outcome. An error recorded by the runner wins over any
    // result, so retErr is tested before retInfo and is rethrown unchanged, keeping its own
    // message.
    if (runner.retErr != null)
      throw runner.retErr;
    
    // A null retInfo with no recorded error is treated as a lost connection. This method therefore
    // either returns a non-null IStoreChainProductStockInfo or throws; callers need no null check.
    if (runner.retInfo != null) 
    	return runner.retInfo;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
	
	/**
	 * Reads the sale limit information for one customer, identified by customerExternalId. It
	 * follows the same scheme as readProductStockInfo: no connection pre-check, the runner is
	 * built around this service, an optional listener thread, and a null result turned into the
	 * brak połączenia exception. The log tag reads readCustomerSaleLimitInfo, which differs from
	 * the method name, so search the journal for that text.
	 */
	@Override
	public UdrStruct readCustomerLimitInfo(String customerExternalId, BlockingProgressListener listener) throws EStoreServerDsException
	{
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[readCustomerSaleLimitInfo] code: " + customerExternalId);
		
		// Only customerExternalId and listener are set on the runner. It is constructed with this
		// service and locLog, so any connection handling happens inside the runner rather than in
		// a pre-check here.
		RunReadCustomerSaleLimitInfo runner = new RunReadCustomerSaleLimitInfo(this, locLog);
		runner.customerExternalId = customerExternalId;
		runner.listener = listener;		
		
		// The thread is named ReadCustomerLimitInfo and is a daemon. Progress starts at 10
		// percent, and an abort from block() becomes the operation-aborted EStoreServerDsException
		// without the result fields being read.
		if (listener != null) {
			listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);		
			Thread thr = new Thread(runner, "ReadCustomerLimitInfo");
			thr.setDaemon(true);
			thr.start();	
			try {
				listener.block();
			} catch (EBlockingOperationAborted e) {
				if (locLog != null)
					locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
				throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, operacja przerwana");
			}		
		} else {
			runner.run();
		}
    
    // The result is resolved in the same order as in readProductStockInfo. A recorded error is
    // rethrown first, then a non-null retInfo is returned, and otherwise the brak połączenia
    // exception is logged and thrown.
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retInfo != null) 
    	return runner.retInfo;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
	
  //
	// Implementacja podstawowych usług
	//
	
	TStoreChainClientService(String host, int port, IEventJournal locLog, String user, int timeout, boolean forcePassword, IAppVersion version)
	{
		// One of two construction paths, both package-private so only this package creates
		// instances. This one passes a forcePassword flag and no password. Everything is handed
		// unchanged to TBaseClientService, which sets up the connection state every method here
		// reads.
		super(host, port, locLog, user, timeout, forcePassword, version);
	}

	TStoreChainClientService(String host, int port, IEventJournal locLog, String user,
			String password, String odbcDSNName, String clientAgentRootDir, String clientSelectedLngCode, int timeout, IAppVersion version)
	{
		// Second construction path, carrying an explicit password, an ODBC DSN name, the client
		// agent root directory and the selected language code instead of forcePassword. As with
		// the other constructor, no argument is checked or stored here; TBaseClientService
		// receives them all.
		super(host, port, locLog, user, password, odbcDSNName, clientAgentRootDir, clientSelectedLngCode, timeout, version);
	}
	
	
	//
	// Implementacja usług związanych z EDI
	//
	
	@Override
	public UdrStruct ediReadMW(BlockingProgressListener listener, int posId) throws EStoreServerDsException
	{
		// Reads data for POS posId through RunReadMW. Unlike readProductStockInfo, the connection
		// is checked before any thread or progress update. A null remoteRes or a down connection
		// therefore throws at once and leaves the listener untouched.
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[readMW]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
	  // RunReadMW gets posId, remoteRes and locLog through its constructor. Only the listener is
	  // set afterwards, which must happen before start() or run() below.
	  RunReadMW runner = new RunReadMW(posId, remoteRes, locLog);
	  runner.listener = listener;

	  // wywolaj zdalne zadanie 
	  if (listener != null) {
	  	// This mirrors the listener handling of the first two methods: progress at 10 percent, a
	  	// daemon thread named ReadMW, and an abort from block() turned into the operation-aborted
	  	// exception.
	  	listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);		
	  	Thread thr = new Thread(runner, "ReadMW");
	  	thr.setDaemon(true);
	  	thr.start();	
	  	try {
	  		listener.block();
	  	} catch (EBlockingOperationAborted e) {
	  		if (locLog != null)
	  			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
	  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, operacja przerwana");
	  	}
	  } else {
	  	runner.run();
	  }
	  
	  // After an error from the runner is rethrown, retMW is returned whether or not it is null.
	  // Callers of ediReadMW must therefore handle a null UdrStruct. This differs from the dbxRead
	  // methods, which convert a missing result into the brak połączenia exception.
	  if (runner.retErr != null)
	  	throw runner.retErr;
	  
	  if (runner.retMW != null) 
	  	return runner.retMW;
	  else
	  	return runner.retMW;
	}

	/**
	 * Notifies the server that document docNumber, dated docTime, was received at POS posId, and
	 * returns the server's reply struct. It uses the same connection pre-check, optional listener
	 * thread and null-passing return as ediReadMW, so a run without error or reply yields null.
	 */
	@Override
	public UdrStruct ediNotifyReceivedDocument(BlockingProgressListener listener, int posId, String docNumber, IDateTime docTime) throws EStoreServerDsException
	{
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[notifyReceivedDocument]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
	  // All three document details travel through the RunNotifyRecivedDoc constructor. docTime is
	  // passed as an IDateTime without calling getTime(), so a null docTime is not dereferenced in
	  // this method.
	  RunNotifyRecivedDoc runner = new RunNotifyRecivedDoc(posId, docNumber, docTime, remoteRes, locLog);
	  runner.listener = listener;
	  
	  // wywolaj zdalne zadanie 
	  if (listener != null) {
	  	listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);		
	  	Thread thr = new Thread(runner, "NotifyReceivedDocument");
	  	thr.setDaemon(true);
	  	thr.start();	
	  	try {
	  		listener.block();
	  	} catch (EBlockingOperationAborted e) {
	  		if (locLog != null)
	  			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
	  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, operacja przerwana");
	  	}
	  } else {
	  	runner.run();
	  }
	  
	  if (runner.retErr != null)
	  	throw runner.retErr;
	  
	  if (runner.retMW != null) 
	  	return runner.retMW;
	  else
	  	return runner.retMW;
	}

	/**
	 * Sends docFields as a document for POS posId and returns the number reported back in
	 * runner.docNumber. It uses the ediReadMW pattern: pre-check, optional daemon thread, then
	 * error check. A null docNumber without an error is returned to the caller rather than raised.
	 */
	@Override
	public String ediWriteDocument(UdrStruct docFields, int posId, BlockingProgressListener listener) throws EStoreServerDsException
	{
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[writeDocument]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
	  // docFields is handed to RunSendDoc unchanged; nothing in this method inspects or validates
	  // its fields before the send.
	  RunSendDoc runner = new RunSendDoc(posId, docFields, remoteRes, locLog);
	  runner.listener = listener;
	  
	  // wywolaj zdalne zadanie 
	  if (listener != null) {
	  	listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);		
	  	Thread thr = new Thread(runner, "NotifyReceivedDocument");
	  	thr.setDaemon(true);
	  	thr.start();	
	  	try {
	  		listener.block();
	  	} catch (EBlockingOperationAborted e) {
	  		if (locLog != null)
	  			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
	  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, operacja przerwana");
	  	}
	  } else {
	  	runner.run();
	  }
	  
	  // Any error stored by RunSendDoc is rethrown before docNumber is looked at, so a failed send
	  // never returns a partial number.
	  if (runner.retErr != null)
	  	throw runner.retErr;
	  
	  if (runner.docNumber != null) 
	  	return runner.docNumber;
	  else
	  	return runner.docNumber;
	}
	
	//
	// Informacje na potrzeby oblsugi systemu danych bazowych na kliencie 
	//

	@Override
	public IDePosPcm72Object dbxProcessDataExchangeObject(IDePosPcm72Object struct) throws EStoreServerDsException
	{
		// Exchanges a generic data object with the server and rebuilds the reply as an
		// IDePosPcm72Object. Progress is never reported: listener is forced to null and run()
		// executes on the caller's thread, so the call blocks for the whole round trip.
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxProcessDataExchangeObject]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		// struct.asUdr() is evaluated only after the connection check passes. A null struct
		// therefore throws NullPointerException only when the connection is up; offline, the brak
		// połączenia exception comes first.
		RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.dataExchangeObject, struct.asUdr());
		runner.listener = null;
		
		runner.run();
    
    // An error from the send is rethrown before the reply is parsed, so the factory below sees
    // only replies from runs that recorded no retErr.
    if (runner.retErr != null)
      throw runner.retErr;
    
    // The reply in runner.received is turned back into a typed object by
    // TDePosPcm72ObjectFactory.createObjectForPos. A UdrException there is logged and wrapped with
    // the original as cause, so the parse failure stays available through getCause().
    try {
  	  IDePosPcm72Object result =
  		  TDePosPcm72ObjectFactory.createObjectForPos(runner.received);
  		return result;
    } catch (UdrException e) {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera.");
    	throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
		}
	}
	
	/**
	 * Reads airport data of one kind changed since time. The rows come back as a
	 * UdrClosableIterator that this class passes straight to the caller without keeping a
	 * reference. The request has three keys: AirportDataType from dataType.intValue(), dt from
	 * time.getTime(), and OnlyActive as given.
	 */
	@Override
	public UdrClosableIterator dbxReadAirportDataByTime(AirportDataEnum dataType, IDateTime time, boolean onlyActive) throws EStoreServerDsException
	{
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadAirportDataByTime]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
    // dataType and time are dereferenced while the request is built, so a null in either throws
    // NullPointerException before anything is sent. The string keys are what the server receives,
    // so renaming one changes the request on the wire.
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    struct.addIntegerValue("AirportDataType", dataType.intValue());
    struct.addDateValue("dt", time.getTime());
    struct.addBooleanValue("OnlyActive", onlyActive);

		// listener = null with a direct run() makes this read synchronous, as in every dbx read.
		// The command constant readAirportData is what selects the server-side operation.
		RunDbxReadIterator runner = new RunDbxReadIterator(
  	  remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readAirportData, struct);
		runner.listener = null;
		
		runner.run();
  
  	if (runner.retErr != null)
  		throw runner.retErr;
  	
  	// A null retIter without an error is reported as the brak połączenia exception. A normal
  	// return therefore always carries an iterator, possibly with no rows, and never null.
  	if (runner.retIter != null) 
  		return runner.retIter;
  	else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  	}
	}
	
  /**
   * Reads barcode formats. Like other unfiltered list reads, it passes null instead of a request
   * struct to RunDbxReadIterator and returns retIter or the brak połączenia exception.
   */
  @Override
  public UdrClosableIterator dbxReadBarcodeFormats() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadBarcodeFormats]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		// A null fourth argument means the readBarcodeFormats command carries no parameters;
		// contrast dbxReadPointsRuleLoyaltySystem, which sends an empty struct instead.
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readBarcodeFormats, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
  /**
   * Incremental category read filtered by lastUpdate. lastUpdate must be non-null because
   * getTime() is called on it after the connection check. The result handling is the usual
   * retErr-then-retIter sequence.
   */
  @Override
  public UdrClosableIterator dbxReadCategories(IDateTime lastUpdate) throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadCategories]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
    // The key is lastupdate in lower case, while other time filters here use StartTime, lastDate
    // or dt. Each read keeps its own spelling, so a key cannot be copied from one method to
    // another.
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    struct.addDateValue("lastupdate", lastUpdate.getTime());

		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCategories, struct);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }

  /**
   * Reads one server-side flag and returns it as a boolean. The call has no request struct and
   * uses RunDbxReadStruct, then takes the IsAllDocsOneCommentList field from the reply.
   */
  @Override
  public boolean dbxIsAllDocsOneCommentList() throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxIsAllDocsOneCommentList]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxReadStruct runner = new RunDbxReadStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.isAllDocsOneCommentList, null);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    // Two failure paths differ. A reply whose flag cannot be read as a boolean gives a
    // UdrException, wrapped into EStoreServerDsException with cause and not logged. No reply at
    // all is logged at SEVERE as the brak połączenia case.
    if (runner.retStruct != null) {
      try {
        return runner.retStruct.getFieldBooleanValue("IsAllDocsOneCommentList");
      } catch (UdrException e) {
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
      }
    } else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads the comment entry for one document, identified by posDocCode and pcmDocCode together
	 * with the allDocsOneCommentList flag. It returns the whole reply struct rather than a single
	 * field.
	 */
	@Override
	public UdrStruct dbxReadCommentForDoc(int posDocCode, int pcmDocCode, boolean allDocsOneCommentList) throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadCommentForDoc]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
    // The two codes and the flag are boxed explicitly before being added. For example, posDocCode
    // 5, pcmDocCode 17 and false send posDocCode=5, pcmDocCode=17, allDocsOneCommentList=false.
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    struct.addIntegerValue("posDocCode", new Integer(posDocCode));
    struct.addIntegerValue("pcmDocCode", new Integer(pcmDocCode));
    struct.addBooleanValue("allDocsOneCommentList", new Boolean(allDocsOneCommentList));

		RunDbxReadStruct runner = new RunDbxReadStruct(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentForDoc, struct);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    // retStruct is returned as received, with no field extracted. Unlike
    // dbxIsAllDocsOneCommentList, the caller interprets the struct, and a null reply becomes the
    // brak połączenia exception.
    if (runner.retStruct != null) 
    	return runner.retStruct;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
	
	/**
	 * First of a family of comment-list reads: PayIn, PayOut, InvoiceForReceipt, ReceiptRefund,
	 * InternalDeliveryCorrection and DomesticRelease. They differ only in the SCSCommandType
	 * constant. Each sends no request struct and returns retStruct or throws.
	 */
	@Override
	public UdrStruct dbxReadCommentsForPayIn() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadCommentsForPayIn]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		// The null struct argument means readCommentsForPayIn takes no parameters. The connection
		// was verified just above, so the runner receives a non-null remoteRes.
		RunDbxReadStruct runner = new RunDbxReadStruct(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForPayIn, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retStruct != null) 
    	return runner.retStruct;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
	
  /**
   * Same flow as dbxReadCommentsForPayIn with the readCommentsForPayOut command. A new comment
   * read follows this shape with its own command constant and log tag.
   */
  @Override
  public UdrStruct dbxReadCommentsForPayOut() throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadCommentsForPayOut]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxReadStruct runner = new RunDbxReadStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForPayOut, null);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retStruct != null) 
      return runner.retStruct;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Comment list for invoices issued for receipts, fetched with
	 * readCommentsForInvoiceForReceipt. No parameters are sent, and the reply struct or the brak
	 * połączenia exception comes back exactly as for the other comment reads.
	 */
	@Override
	public UdrStruct dbxReadCommentsForInvoiceForReceipt() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadCommentsForInvoiceForReceipt]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadStruct runner = new RunDbxReadStruct(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForInvoiceForReceipt, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retStruct != null) 
    	return runner.retStruct;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
  /**
   * Comment list for receipt refunds via readCommentsForReceiptRefund. It is parameterless and
   * synchronous, and the result is retStruct or, when absent, the logged brak połączenia
   * exception.
   */
  @Override
  public UdrStruct dbxReadCommentsForReceiptRefund() throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadCommentsForReceiptRefund]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxReadStruct runner = new RunDbxReadStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForReceiptRefund, null);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retStruct != null) 
      return runner.retStruct;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
  /**
   * Comment list for internal delivery corrections. It is written without else branches but has
   * the same outcome as its neighbours: the return of retStruct ends the method, so the SEVERE log
   * and throw below run only when no reply arrived.
   */
  @Override
  public UdrStruct dbxReadCommentsForInternalDeliveryCorrection() throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadCommentsForInternalDeliveryCorrection]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    RunDbxReadStruct runner = 
      new RunDbxReadStruct(
        remoteRes, 
        locLog, 
        TStoreChainCommWorker.SCSCommandType.readCommentsForInternalDeliveryCorrection, null);
    runner.listener = null;
    runner.run();
    if (runner.retErr != null)
      throw runner.retErr;
    // Reaching the lines after this return means run() recorded no error but also produced no
    // struct, which this class reports as a lost connection.
    if (runner.retStruct != null)
      return runner.retStruct;
    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Comment list for domestic releases. this.remoteRes and this.locLog name the same inherited
   * fields the other methods use without the prefix, so the behaviour is identical to
   * dbxReadCommentsForPayIn.
   */
  @Override
  public UdrStruct dbxReadCommentsForDomesticRelease() 
    throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadCommentsForDomesticRelease]");
    // Checked before building the runner so that RunDbxReadStruct is never given a null remoteRes.
    if ((this.remoteRes == null) || (!getConnectionStatus()))
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, 
          "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException(
        "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    RunDbxReadStruct runner = 
      new RunDbxReadStruct(
        this.remoteRes, 
        this.locLog, 
        TStoreChainCommWorker.SCSCommandType.readCommentsForDomesticRelease, null);
    runner.listener = null;
    runner.run();
    if (runner.retErr != null) {
      throw runner.retErr;
    }
    if (runner.retStruct != null)
      return runner.retStruct;
    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
	/**
	 * Reads the currency list. It sends no request struct and returns retIter, with a missing
	 * iterator reported as the brak połączenia exception.
	 */
	@Override
	public UdrClosableIterator dbxReadCurrencies() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadCurrencies]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCurrencies, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads currency rates newer than lastDate. This is the one time-filtered read here that
	 * accepts a null date, because the ternary below avoids calling getTime() on null.
	 */
	@Override
	public UdrClosableIterator dbxReadCurrencyRates(IDateTime lastDate) throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadCurrencyRates]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}

    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    // With lastDate null, the key lastDate is still added, holding a null value, instead of the
    // call failing. With a date, getTime() supplies the value as in the other reads.
    struct.addDateValue("lastDate", lastDate == null ? null : lastDate.getTime());

		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCurrencyRates, struct);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads customer card formats with readCustomerCardFormats and no parameters. The iterator is
	 * returned unchanged to the caller.
	 */
	@Override
	public UdrClosableIterator dbxReadCustomerCardFormats() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadCustomerCardFormats]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCustomerCardFormats, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads customers changed since startTime. startTime must be non-null because getTime() is
	 * called on it. The readAll flag goes out under the key readAllCustomerType, whose name
	 * differs from the parameter.
	 */
	@Override
	public UdrClosableIterator dbxReadCustomersByTime(IDateTime startTime, boolean readAll) throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadCustomersByTime]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    // StartTime carries the time, and readAll is boxed explicitly. For example, readAll true sends
    // readAllCustomerType=true.
    struct.addDateValue("StartTime", startTime.getTime());
    struct.addBooleanValue("readAllCustomerType", new Boolean(readAll));

		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCustomersByTime, struct);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads discount levels via readDiscountLevel, parameterless and synchronous, returning
	 * retIter or the logged brak połączenia exception.
	 */
	@Override
	public UdrClosableIterator dbxReadDiscountLevel() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadDiscountLevel]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readDiscountLevel, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads document number formats via readDocNumberFormats. Same parameterless iterator read as
	 * dbxReadCurrencies, differing only in the command constant and log tag.
	 */
	@Override
	public UdrClosableIterator dbxReadDocNumberFormats() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadDocNumberFormats]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readDocNumberFormats, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads formula patterns via readFormulaPatterns with no request struct. The result is the
	 * iterator or the brak połączenia exception when none is produced.
	 */
	@Override
	public UdrClosableIterator dbxReadFormulaPatterns() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadFormulaPatterns]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readFormulaPatterns, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads operators via readOperators, parameterless, following the same retErr-then-retIter
	 * resolution as the other list reads.
	 */
	@Override
	public UdrClosableIterator dbxReadOperators() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadOperators]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readOperators, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads profiles via the readProfiles command with no request struct. The SCSCommandType
	 * constant, not the logged text, selects what the server does.
	 */
	@Override
	public UdrClosableIterator dbxReadProfiles() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadOperators]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readProfiles, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads payment forms via readPaymentForms. The call is synchronous on the caller's thread,
	 * and the result is the iterator or the brak połączenia exception.
	 */
	@Override
	public UdrClosableIterator dbxReadPaymentForms() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadPaymentForms]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPaymentForms, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads the POS list via readPos. No filter is sent; the iterator comes back unchanged.
	 */
	@Override
	public UdrClosableIterator dbxReadPos() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadPos]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPos, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads price plan products changed since startTime, optionally only active ones. startTime
	 * must be non-null. The flag key is onlyActive with a lower-case o, while
	 * dbxReadAirportDataByTime uses OnlyActive.
	 */
	@Override
	public UdrClosableIterator dbxReadPricePlanProducts(IDateTime startTime, boolean onlyActive) throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadPricePlanProducts]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    // Two request fields: StartTime from startTime.getTime() and onlyActive as given.
    struct.addDateValue("StartTime", startTime.getTime());
    struct.addBooleanValue("onlyActive", onlyActive);

		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPricePlanProducts, struct);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads product groups via readProductGroups with no parameters. The iterator is returned, or
	 * the brak połączenia exception if none arrives.
	 */
	@Override
	public UdrClosableIterator dbxReadProductGroups() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadProductGroups]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readProductGroups, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads products of one assortment via readProductsByAsort. asortId is sent as given with no
	 * range check, so any int, including negatives, reaches the server.
	 */
	@Override
	public UdrClosableIterator dbxReadProductsByAsort(int asortId) throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadProductsByAsorts]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    // AsortId is the only request field. For example, asortId 12 sends AsortId=12.
    struct.addIntegerValue("AsortId", new Integer(asortId));

		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readProductsByAsort, struct);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
	
  /**
   * Reads products changed since startTime via readProductsByTime. startTime must be non-null
   * because getTime() is called while building the single StartTime field.
   */
  @Override
  public UdrClosableIterator dbxReadProductsByTime(IDateTime startTime) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadProductsByTime]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    TBasicUdrStruct struct = new TBasicUdrStruct();
    struct.addDateValue("StartTime", startTime.getTime());
    
    RunDbxReadIterator runner = new RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readProductsByTime, struct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
      return runner.retIter;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
  /**
   * Reads, for one assortment, the products the readProductsToDeleteByAsort command returns. The
   * request shape is the same as dbxReadProductsByAsort: a single AsortId field.
   */
  @Override
  public UdrClosableIterator dbxReadProductsToDeleteByAsort(int asortId) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadProductsToDeleteByAsort]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    TBasicUdrStruct struct = new TBasicUdrStruct();
    // Same AsortId encoding as the by-assortment read; only the command constant differs, so the
    // server tells the two requests apart by command alone.
    struct.addIntegerValue("AsortId", new Integer(asortId));
    
    RunDbxReadIterator runner = new RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readProductsToDeleteByAsort, struct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
      return runner.retIter;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads service receipts for one POS between startTime and stopTime, optionally of one type.
	 * Both times must be non-null because getTime() is called on each.
	 */
	@Override
	public UdrClosableIterator dbxReadServiceReceiptsOnMarketDb(IDateTime startTime, IDateTime stopTime, Integer type, int PosID) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadServiceReceiptsOnMarketDb]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    struct.addIntegerValue("KasaId", new Integer(PosID));
    struct.addDateValue("StartTime", startTime.getTime());
    struct.addDateValue("StopTime", stopTime.getTime());
    // type is optional and is left out rather than sent as null. For example, type 2 adds type=2
    // for four fields in total, while a null type sends only KasaId, StartTime and StopTime.
    // dbxReadCurrencyRates, by contrast, sends a null value.
    if (type != null) {
      struct.addIntegerValue("type", type.intValue());
    }
    RunDbxReadIterator runner = new RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readServiceReceiptsOnMarketDb, struct);

    runner.listener = null;
    runner.run();
    if (runner.retErr != null)
      throw runner.retErr;
    if (runner.retIter != null)
      return runner.retIter;
    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Reads shop information, for one shop when requestedShopNr is given. It uses RunDbxReadStruct
   * and returns the whole reply struct.
   */
  @Override
  public UdrStruct dbxReadShopInfo(Integer requestedShopNr) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadShopInfo]");
    if ((this.remoteRes == null) || (!getConnectionStatus()))
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, 
          "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException(
        "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    TBasicUdrStruct struct = new TBasicUdrStruct();
    // A null requestedShopNr sends an empty struct, not null. A value such as 5 adds ShopNr=5.
    // Either way the runner receives a non-null request.
    if (requestedShopNr != null) {
      struct.addIntegerValue("ShopNr", new Integer(requestedShopNr.intValue()));
    }
    RunDbxReadStruct runner = new RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readShopInfo, struct);
    
    runner.listener = null;
    runner.run();
    if (runner.retErr != null)
      throw runner.retErr;
    if (runner.retStruct != null)
      return runner.retStruct;
    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Reads unit names via readUnitNames, parameterless. A missing iterator is reported as the brak
   * połączenia exception.
   */
  @Override
  public UdrClosableIterator dbxReadUnitNames() throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadUnitNames]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxReadIterator runner = new RunDbxReadIterator(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readUnitNames, null);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
      return runner.retIter;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Reads VAT rates via readVatRates with no request struct. It is the same parameterless
	 * iterator read as dbxReadCurrencies.
	 */
	@Override
	public UdrClosableIterator dbxReadVatRates() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxReadVatRates]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readVatRates, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
    	return runner.retIter;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * Opens a server-side session through startDbxSessionAsPrinter under printerNr. It sends the
	 * document write mode, two independence flags and the application version as an INTEGER table.
	 * The reply struct is never read: the call succeeds whenever run() records no retErr.
	 */
	@Override
  public void dbxStartSessionAsPrinter(int printerNr, String workMode, boolean posPremiumInvoiceIndependent, boolean posPremiumRefundIndependent, int[] applicationVersion) throws EStoreServerDsException
  {
		// The booleans appear in the log as Y or N. For example, true and false give
		// PosPremiumInvoiceIndependent = Y PosPremiumRefundIndependent = N after the printerNr and
		// WorkMode parts.
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxStartSessionAsPrinter]" + 
				" printerNr=" + printerNr +
				" WorkMode = " + workMode +
			  " PosPremiumInvoiceIndependent = " + (posPremiumInvoiceIndependent ? "Y" : "N") +
			  " PosPremiumRefundIndependent = " + (posPremiumRefundIndependent ? "Y" : "N"));
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		TBasicUdrStruct struct = new TBasicUdrStruct();
		// The table is created with element type INTEGER before the struct fields are set. It is
		// filled after them and attached last, as ApplicationVersion.
		TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
		struct.addIntegerValue("PrinterNr", new Integer(printerNr));
		// new String(workMode) uses the String(String) constructor, so a null workMode throws
		// NullPointerException here, after the connection check has passed.
		struct.addStringValue("DocumentWriteMode", new String(workMode));
		struct.addBooleanValue("PosPremiumInvoiceIndependent", posPremiumInvoiceIndependent);
		struct.addBooleanValue("PosPremiumRefundIndependent", posPremiumRefundIndependent);
    try {
			// Each array element becomes one table element in array order. For example, {3, 14, 2}
			// gives a three-entry table 3, 14, 2. A null applicationVersion throws
			// NullPointerException at .length, which the UdrException catch below does not
			// intercept.
			for (int i = 0; i < applicationVersion.length; i++)		
			  table.addElement(new Integer(applicationVersion[i]));
		} catch (UdrException e) {
		}
		// The table is attached under ApplicationVersion with whatever elements were added before
		// the loop ended.
		struct.addTableValue("ApplicationVersion", table);
		RunDbxReadStruct runner = new RunDbxReadStruct(remoteRes, locLog,
				TStoreChainCommWorker.SCSCommandType.startDbxSessionAsPrinter, struct);
		runner.listener = null;
		runner.run();
		// Only an error is acted on. There is no result check, so a run that records neither an
		// error nor a reply counts as success.
		if (runner.retErr != null)
			throw runner.retErr;
  }
  
	/**
	 * Sends stopDbxSession with no request struct and ignores any reply. This class keeps no
	 * record of a started session, so it does not prevent calling this without a prior
	 * dbxStartSessionAsPrinter.
	 */
	@Override
  public void dbxStopSession() throws EStoreServerDsException
  {
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxStopSession]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadStruct runner = new RunDbxReadStruct(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.stopDbxSession, null);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
  }

	/**
	 * Reads one boolean flag, GetInfoAllocateProductGroupOnPos, using the same approach as
	 * dbxIsAllDocsOneCommentList. A UdrException when reading the field is wrapped with its cause,
	 * and a missing reply falls through to the logged brak połączenia exception.
	 */
	@Override
  public boolean dbxGetInfoAllocateProductGroupOnPos() throws EStoreServerDsException {
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[dbxGetInfoAllocateProductGroupOnPos]");
	 	
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxReadStruct runner = new RunDbxReadStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.getInfoAllocateProductGroupOnPos, null);
	    runner.listener = null;
	    
	    runner.run();
	    
	    if (runner.retErr != null)
	      throw runner.retErr;
	    
    	// The flag is read only from a non-null reply; otherwise control drops to the SEVERE log
    	// and throw below.
    	if (runner.retStruct != null) {
	      try {
			    return runner.retStruct.getFieldBooleanValue("GetInfoAllocateProductGroupOnPos");
			  } catch (UdrException e) {
			      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			    }
	    }    	
	    if (locLog != null)
	    	locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}
	
	/**
	 * First of the send-and-receive methods. The caller's struct is the request and
	 * runner.received is the result. received is returned without a null check, so a run that
	 * records neither an error nor a reply yields null rather than an exception.
	 */
	@Override
  public UdrStruct dbxSendCorrectionFormula(UdrStruct formulaStruct) throws EStoreServerDsException
  {
  	if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendCorrectionFormula]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendCorrectionFormula, formulaStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    // Unlike the read methods, there is no conversion of a null result into the brak połączenia
    // exception here.
    return runner.received;
  }
  
	/**
	 * Sends a daily fiscal report struct with the sendDailyFiscalReport command. Any reply is
	 * discarded; only retErr is turned into an exception.
	 */
	@Override
  public void dbxSendDailyFiscalReport(UdrStruct fiscalDailyReportStruct) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendDailyFiscalReport]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendDailyFiscalReport, fiscalDailyReportStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
  }

  /**
   * Sends a domestic release document and returns the server's reply struct unchecked, in the
   * dbxSendCorrectionFormula style.
   */
  @Override
  public UdrStruct dbxSendDomesticRelease(UdrStruct rSend) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendDomesticRelease]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendDomesticRelease, rSend);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
	/**
	 * Sends an external release document via sendExternalRelease and returns runner.received,
	 * which may be null if no reply was recorded.
	 */
	@Override
  public UdrStruct dbxSendExternalRelease(UdrStruct rSend) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendExternalRelease]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExternalRelease, rSend);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
	/**
	 * Sends a formula struct via sendFormula. Same flow as dbxSendCorrectionFormula, with the
	 * reply passed back as received.
	 */
	@Override
  public UdrStruct dbxSendFormula(UdrStruct formulaStruct) throws EStoreServerDsException
  {
  	if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendFormula]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendFormula, formulaStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
	/**
	 * Sends an invoice struct via sendInvoice and returns the reply. invoiceStruct is passed
	 * unchanged and not inspected here.
	 */
	@Override
  public UdrStruct dbxSendInvoice(UdrStruct invoiceStruct) throws EStoreServerDsException
  {
  	if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendInvoice]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInvoice, invoiceStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
	/**
	 * Sends a receipt struct via sendReceipt and returns the reply unchecked. Before sending, the
	 * log line is extended with PosId and SystemNumber read from the struct itself.
	 */
	@Override
  public UdrStruct dbxSendReceipt(UdrStruct receiptStruct) throws EStoreServerDsException
  {
    if (locLog != null) {
      String logString = "[dbxSendReceipt]";
      // These reads exist only for the log. Any Throwable, such as a missing SystemNumber or a
      // null receiptStruct, is dropped and the bare tag is logged, so logging cannot stop the
      // send. Example: PosId 4 and SystemNumber 120 log [dbxSendReceipt] PosId=4, ReceiptId=120.
      try {
        int PosID = receiptStruct.getFieldIntegerValue("PosId");
        int ReceiptID = receiptStruct.getFieldIntegerValue("SystemNumber");
        
        String details = " PosId=" + Integer.toString(PosID) + ", ReceiptId=" + Integer.toString(ReceiptID);
        logString += details;
      } catch (Throwable thr) {
        
      }
      
      locLog.logEvent(Level.INFO, logString);
    }
    
    // The connection is checked after logging, so even a refused call leaves the receipt
    // identifiers in the journal.
    if (this.remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      this.remoteRes, this.locLog, TStoreChainCommWorker.SCSCommandType.sendReceipt, receiptStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
	
  
  /**
   * Sends the StanStacji struct via sendStanStacji. It returns nothing: the reply is ignored and
   * only a recorded error is thrown.
   */
  @Override
  public void dbxSendStanStacji(UdrStruct stanStacji) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendStanStacji]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendStanStacji, stanStacji);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
  }
	
	/**
	 * Sends a receipt bill via sendReceiptBill. Void, so a missing reply is not treated as an
	 * error here.
	 */
	@Override
  public void dbxSendReceiptBill(UdrStruct receiptStruct) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendReceiptBill]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceiptBill, receiptStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
  }
  
	/**
	 * Sends a receipt refund and returns the reply struct unchecked, following the same
	 * send-and-return pattern as dbxSendReceipt without the extra logging.
	 */
	@Override
  public UdrStruct dbxSendReceiptRefund(UdrStruct refundStruct) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendReceiptRefund]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceiptRefund, refundStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
	
	/**
	 * Sends a service receipt via sendServiceReceipt. Only errors reach the caller; any reply is
	 * discarded.
	 */
	@Override
  public void dbxSendServiceReceipt(UdrStruct serviceReceiptStruct) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendServiceReceipt]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendServiceReceipt, serviceReceiptStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
  }

  /**
   * Sends a shift clearing document and returns runner.received as is, possibly null.
   */
  @Override
  public UdrStruct dbxSendShiftClearingDoc(UdrStruct shiftClearingDocStruct) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendShiftClearingDoc]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendShiftClearingDoc, shiftClearingDocStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
  /**
   * Signals completion of an export with the clean flag. This is the one sender here that builds
   * its request from a primitive instead of taking a struct, and it discards any reply.
   */
  @Override
  public void dbxSignalPosPremiumExportCompleted(boolean clean)
    throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSignalPosPremiumExportCompleted]");
    if ((this.remoteRes == null) || (!getConnectionStatus()))
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, 
          "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException(
        "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    // The only field is Clean; for example, clean false sends Clean=false.
    TBasicUdrStruct struct = new TBasicUdrStruct();
    struct.addBooleanValue("Clean", clean);
    RunDbxSendAndReceiveStruct runner =
      new RunDbxSendAndReceiveStruct(
        this.remoteRes, 
        this.locLog, 
        TStoreChainCommWorker.SCSCommandType.signalPosPremiumExportCompleted, struct);

    runner.listener = null;
    runner.run();
    if (runner.retErr != null) {
      throw runner.retErr;
    }
  }
  
	/**
	 * The mm senders follow the same steps as dbxSend. The caller's document struct goes through
	 * RunDbxSendAndReceiveStruct under a command constant, and received is returned without a null
	 * check. This one uses sendExternalDelivery.
	 */
	@Override
  public UdrStruct mmSendExternalDelivery(UdrStruct dokument) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendExternalDelivery]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExternalDelivery, dokument);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
	/**
	 * Internal delivery variant via sendInternalDelivery; the document is passed unchanged and the
	 * reply returned as received.
	 */
	@Override
  public UdrStruct mmSendInternalDelivery(UdrStruct dokument) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendInternalDelivery]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInternalDelivery, dokument);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
	/**
	 * Internal delivery correction via sendInternalDeliveryCorrection, with the same
	 * send-and-return flow and no check on the reply.
	 */
	@Override
  public UdrStruct mmSendInternalDeliveryCorrection(UdrStruct dokument) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendInternalDeliveryCorrection]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInternalDeliveryCorrection, dokument);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }

 /**
  * Inventory document via sendInventory. Same synchronous send and unchecked return as the other
  * mm senders.
  */
 @Override
public UdrStruct mmSendInventory(UdrStruct dokument) throws EStoreServerDsException
{
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendInventory]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInventory, dokument);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
 
	/**
	 * Waste document via sendWaste. The reply struct or null comes back; a recorded error is
	 * thrown.
	 */
	@Override
	public UdrStruct mmSendWaste(UdrStruct dokument) throws EStoreServerDsException
	{
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[mmSendWaste]");
	    
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendWaste, dokument);
	    runner.listener = null;
	    
	    runner.run();
	    
	    if (runner.retErr != null)
	      throw runner.retErr;
	    
	    return runner.received;
	}
 
	/**
	 * Sends a block request for a document via the mmBlockDocumentToEdit command. The flow is the
	 * ordinary send-and-return one; the interpretation of the reply is left to the caller.
	 */
	@Override
	public UdrStruct mmBlockDocumentToEdit(UdrStruct blockDoc) throws EStoreServerDsException
	{
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[mmBlockDocumentToEdit]");
	    
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.mmBlockDocumentToEdit, blockDoc);
	    runner.listener = null;
	    
	    runner.run();
	    
	    if (runner.retErr != null)
	      throw runner.retErr;
	    
	    return runner.received;
	}
 
  /**
   * Reads loyalty discount rules via readRulesDiscountLoyaltySystem with no request struct. It
   * returns retIter or the logged brak połączenia exception.
   */
  @Override
  public UdrClosableIterator dbxRulesDiscountLoyaltySystem() throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxRulesDiscountLoyaltySystem]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxReadIterator runner = new RunDbxReadIterator(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readRulesDiscountLoyaltySystem, null);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
      return runner.retIter;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
	/**
	 * The time-based document reads delegate to readDocByTime. Each supplies only a command
	 * constant and its log tag; the MagId, KasaId and FromDate request is built there.
	 */
	@Override
	public UdrClosableIterator readPZByTime(IDateTime time, int mag, int posId) throws EStoreServerDsException
	{
		return readDocByTime(time, mag, posId, TStoreChainCommWorker.SCSCommandType.getExternalDelivery, "[readPZByTime]");
	}
	/**
	 * Delegates with getObrotOpakowaniami. The tag passed in names the ByTime form, which is what
	 * the journal will show.
	 */
	@Override
	public UdrClosableIterator readObrotOpakowaniami(IDateTime time, int mag, int posId) throws EStoreServerDsException
	{
		return readDocByTime(time, mag, posId, TStoreChainCommWorker.SCSCommandType.getObrotOpakowaniami, "[readObrotOpakowaniamiByTime]");
	}
	/**
	 * Delegates with getReklamacja and its own tag; request and result handling are those of
	 * readDocByTime.
	 */
	@Override
	public UdrClosableIterator readReklamacja(IDateTime time, int mag, int posId) throws EStoreServerDsException
	{
		return readDocByTime(time, mag, posId, TStoreChainCommWorker.SCSCommandType.getReklamacja, "[readReklamacja]");
	}
	/**
	 * Delegates to readPartieTowaruByTime rather than readDocByTime. That helper builds the same
	 * three-field request and is called only from here.
	 */
	@Override
	public UdrClosableIterator readPartieTowaru(IDateTime time, int mag, int posId) throws EStoreServerDsException
	{
		return readPartieTowaruByTime(time, mag, posId, TStoreChainCommWorker.SCSCommandType.getPartieTowaru, "[readPartieTowaruByTime]");
	}
	/**
	 * Internal issue document via sendInternalIssue, sent and returned like the other mm senders.
	 */
	@Override
	public UdrStruct mmSendInternalIssue(UdrStruct dokument) throws EStoreServerDsException
	{
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[mmSendInternalIssue]");
	    
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInternalIssue, dokument);
	    runner.listener = null;
	    
	    runner.run();
	    
	    if (runner.retErr != null)
	      throw runner.retErr;
	    
	    return runner.received;
	}
	/**
	 * External issue document via sendExternalIssue. The reply struct is returned unchecked.
	 */
	@Override
	public UdrStruct mmSendExternalIssue(UdrStruct dokument) throws EStoreServerDsException
	{
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[mmSendExternalIssue]");
	    
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExternalIssue, dokument);
	    runner.listener = null;
	    
	    runner.run();
	    
	    if (runner.retErr != null)
	      throw runner.retErr;
	    
	    return runner.received;
	}
	/**
	 * Sends the ObrotOpakowaniami document via sendObrotOpakowaniami; the companion read is
	 * readObrotOpakowaniami.
	 */
	@Override
	public UdrStruct mmSendObrotOpakowaniami(UdrStruct dokument) throws EStoreServerDsException
	{
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[mmSendObrotOpakowaniami]");
	    
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendObrotOpakowaniami, dokument);
	    runner.listener = null;
	    
	    runner.run();
	    
	    if (runner.retErr != null)
	      throw runner.retErr;
	    
	    return runner.received;
	}
	/**
	 * Reclamation document via sendReclamation, with the same flow and reply handling as the other
	 * mm senders.
	 */
	@Override
	public UdrStruct mmSendReclamation(UdrStruct dokument) throws EStoreServerDsException
	{
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[mmSendReclamation]");
	    
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReclamation, dokument);
	    runner.listener = null;
	    
	    runner.run();
	    
	    if (runner.retErr != null)
	      throw runner.retErr;
	    
	    return runner.received;
	}
	 
	/**
	 * External delivery correction via sendExternalDeliveryCorrection; the companion read is
	 * readPZCorrectionByTime.
	 */
	@Override
	public UdrStruct mmSendExternalDeliveryCorrection(UdrStruct dokument) throws EStoreServerDsException
	{
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[mmSendExternalDeliveryCorrection]");
	    
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExternalDeliveryCorrection, dokument);
	    runner.listener = null;
	    
	    runner.run();
	    
	    if (runner.retErr != null)
	      throw runner.retErr;
	    
	    return runner.received;
	}
	/**
	 * Reads inventory documents with the same request as readDocByTime but with its own copy of
	 * the code. The struct is built before logging and before the connection check, so a null time
	 * throws NullPointerException even when offline.
	 */
	@Override
  public UdrClosableIterator readInventoryByTime(IDateTime time, int mag, int posId) throws EStoreServerDsException
	{
		// For example, mag 3 and posId 12 send MagId=3, KasaId=12 and FromDate from
		// time.getTime().
		TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
		struct.addIntegerValue("MagId", mag);
		struct.addIntegerValue("KasaId", posId);
		struct.addDateValue("FromDate", time.getTime());
		
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[readInventoryByTime]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.getInventory, struct);
		runner.listener = null;
		
		runner.run();
  
  	if (runner.retErr != null)
  		throw runner.retErr;
  	
  	if (runner.retIter != null) 
  		return runner.retIter;
  	else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  	}
    
  }
	 
	/**
	 * Shared helper for the time-based document reads. message is the caller's log tag, so the
	 * journal names the public method rather than this helper. The result is retIter, or the brak
	 * połączenia exception when no iterator was produced.
	 */
	private UdrClosableIterator readDocByTime(IDateTime time, int mag, int posId, TStoreChainCommWorker.SCSCommandType type, String message) throws EStoreServerDsException
	{
		// The request is built first, so a null time fails before the log line and before the
		// connection check.
		TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
		struct.addIntegerValue("MagId", mag);
		struct.addIntegerValue("KasaId", posId);
		struct.addDateValue("FromDate", time.getTime());
		
		if (locLog != null)
			locLog.logEvent(Level.INFO, message);
		
		// The connection is verified before the runner is built, so the runner never gets a null
		// remoteRes.
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, type, struct);
		runner.listener = null;
		
		runner.run();
  
  	if (runner.retErr != null)
  		throw runner.retErr;
  	
  	if (runner.retErr != null)
  		throw runner.retErr;
  	
  	// retIter is returned only when present; a missing iterator after an error-free run is logged
  	// and thrown as brak połączenia.
  	if (runner.retIter != null) 
  		return runner.retIter;
  	else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  	}
	}
	/**
	 * Same request fields and result handling as readDocByTime, used only by readPartieTowaru. The
	 * type and message parameters carry the command and tag.
	 */
	private UdrClosableIterator readPartieTowaruByTime(IDateTime time, int mag, int posId, TStoreChainCommWorker.SCSCommandType type, String message) throws EStoreServerDsException
	{
		TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
		struct.addIntegerValue("MagId", mag);
		struct.addIntegerValue("KasaId", posId);
		struct.addDateValue("FromDate", time.getTime());
		
		if (locLog != null)
			locLog.logEvent(Level.INFO, message);
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, type, struct);
		runner.listener = null;
		
		runner.run();
  
  	if (runner.retErr != null)
  		throw runner.retErr;
  	
  	if (runner.retErr != null)
  		throw runner.retErr;
  	
  	if (runner.retIter != null) 
  		return runner.retIter;
  	else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  	}
	}

	/**
	 * Delegates to readDocByTime with getExternalDeliveryCorrection, pairing with
	 * mmSendExternalDeliveryCorrection on the sending side.
	 */
	@Override
	public UdrClosableIterator readPZCorrectionByTime(IDateTime time, int mag,
			int posId) throws EStoreServerDsException
	{
		return readDocByTime(time, mag, posId, TStoreChainCommWorker.SCSCommandType.getExternalDeliveryCorrection, "[readPZCorrectionByTime]");
	}

  /**
   * Reads POS configuration parameters valid for dataWaznosci. dataWaznosci must be non-null
   * because getTime() is called on it.
   */
  @Override
  public UdrClosableIterator dbxReadConfigParamsForPos(IDateTime dataWaznosci) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadConfigParamsForPos]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    // The parameter is sent under the key ImportTime; the key name and the parameter name differ.
    struct.addDateValue("ImportTime", dataWaznosci.getTime());

    RunDbxReadIterator runner = new RunDbxReadIterator(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readConfigParamsForPos, struct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
      return runner.retIter;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
  /**
   * Reads loyalty points rules via readPointsRuleLoyaltySystem. The call has no parameters, but an
   * empty struct is sent rather than null.
   */
  @Override
  public UdrClosableIterator dbxReadPointsRuleLoyaltySystem() throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadPointsRuleLoyaltySystem]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    // This struct stays empty; the runner receives a non-null but field-less request.
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    RunDbxReadIterator runner = new RunDbxReadIterator(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPointsRuleLoyaltySystem, struct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
      return runner.retIter;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
  /**
   * Reads web loyalty discount rules changed since lastEventDate via
   * readWebRulesDiscountLoyaltySystem. lastEventDate must be non-null.
   */
  @Override
  public UdrClosableIterator dbxReadWebRulesDiscountLoyaltySystem(IDateTime lastEventDate) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadPointsRuleLoyaltySystem]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
    // The date goes under StartTime, the same key the product and customer time reads use.
    struct.addDateValue("StartTime", lastEventDate.getTime());
    
    RunDbxReadIterator runner = new RunDbxReadIterator(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readWebRulesDiscountLoyaltySystem, struct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retIter != null) 
      return runner.retIter;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
  
  /**
   * Sends a customer struct via sendCustomer and returns the reply unchecked, as the other dbxSend
   * methods do.
   */
  @Override
  public UdrStruct dbxCustomerSend(UdrStruct rSend) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxCustomerSend]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendCustomer, rSend);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
	/**
	 * Sends an operator struct via sendOperator. Unlike the other senders, the reply is filtered:
	 * a struct with no fields is turned into null.
	 */
	@Override
  public UdrStruct dbxOperatorSend(UdrStruct rSend) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxOperatorSend]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendOperator, rSend);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    // received is dereferenced here without a null check. A non-empty reply is returned, while an
    // empty one, where asIterator().hasNext() is false, gives null.
    return runner.received.asIterator().hasNext() ? runner.received : null;
  }
  
  /**
   * Sends a product struct via sendProduct and returns runner.received unchanged.
   */
  @Override
  public UdrStruct dbxProductSend(UdrStruct productStruct) throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxProductSend]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendProduct, productStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }

  /**
   * Sends the ZwrotDoDostawcy document via sendZwrotDoDostawcy, following the same send-and-return
   * pattern as the other mm senders.
   */
  @Override
  public UdrStruct mmZwrotDoDostawcy(UdrStruct dokument) throws EStoreServerDsException
  {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[mmZwrotDoDostawcy]");
      
      if (remoteRes == null || !getConnectionStatus())
      {
        if (locLog != null)
          locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
      }
      
      RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
        remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendZwrotDoDostawcy, dokument);
      runner.listener = null;
      
      runner.run();
      
      if (runner.retErr != null)
        throw runner.retErr;
      
      return runner.received;
  }

  /**
   * Sends the PrzesuniecieTowarowPrzecenionych document via sendPrzesuniecieTowarowPrzecenionych.
   * The reply is returned as received.
   */
  @Override
  public UdrStruct mmPrzesuniecieTowarowPrzecenionych(UdrStruct dokument) throws EStoreServerDsException
  {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[mmPrzesuniecieTowarowPrzecenionych]");
      
      if (remoteRes == null || !getConnectionStatus())
      {
        if (locLog != null)
          locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
      }
      
      RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
        remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendPrzesuniecieTowarowPrzecenionych, dokument);
      runner.listener = null;
      
      runner.run();
      
      if (runner.retErr != null)
        throw runner.retErr;
      
      return runner.received;
  }

	/**
	 * Reads waste documents with a command constant of getWaste. It has its own copy of the
	 * readDocByTime request building, done before logging and the connection check.
	 */
	@Override
	public UdrClosableIterator readWasteByTime(IDateTime time, int mag, int posId) throws EStoreServerDsException
	{
		// The request is MagId, KasaId and FromDate, in the same order and with the same keys as
		// readDocByTime.
		TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
		struct.addIntegerValue("MagId", mag);
		struct.addIntegerValue("KasaId", posId);
		struct.addDateValue("FromDate", time.getTime());
		
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[readWasteByTime]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		RunDbxReadIterator runner = new RunDbxReadIterator(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.getWaste, struct);
		runner.listener = null;
		
		runner.run();
  
  	if (runner.retErr != null)
  		throw runner.retErr;
  	
  	if (runner.retIter != null) 
  		return runner.retIter;
  	else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  	}
  }
	
	/**
	 * Sends a vignette document via sendVignetteDoc. Void: only a recorded error reaches the
	 * caller.
	 */
	@Override
	public void dbxSendVignetteDocument(UdrStruct docFields) throws EStoreServerDsException
	{
	    if (locLog != null)
	      locLog.logEvent(Level.INFO, "[dbxSendVignetteDocument]");
	    
	    if (remoteRes == null || !getConnectionStatus())
	    {
	      if (locLog != null)
	        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
	      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	    }
	    
	    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
	      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendVignetteDoc, docFields);
	    runner.listener = null;
	    runner.run();
	    if (runner.retErr != null)
	      throw runner.retErr;
	}
	/**
	 * Delegates to readDocByTime with getContract; the lower-case b in the method name is kept in
	 * the log tag.
	 */
	@Override
	public UdrClosableIterator readContractbyTime(IDateTime time, int mag, int posId) throws EStoreServerDsException
	{
		return readDocByTime(time, mag, posId, TStoreChainCommWorker.SCSCommandType.getContract, "[readContractbyTime]");
	}
	
	/**
	 * Sends a FIFO struct via sendFifo and returns the reply struct unchecked.
	 */
	@Override
	public UdrStruct dbxSendFifo(UdrStruct fifoStruct) throws EStoreServerDsException
  {
  	if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendFifo]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendFifo, fifoStruct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }
  
	/**
	 * Sends a lot struct via sendLot and returns the reply. The log line is extended with three
	 * string identifiers read from the struct.
	 */
	@Override
  public UdrStruct dbxSendLot(UdrStruct lot) throws EStoreServerDsException
  {
    if (locLog != null) {
      String logString = "[dbxSendLot]";
      // Reading these fields is for logging only, and any Throwable leaves the bare tag. Example:
      // LotExternalId L1, ReceiptExternalId R9 and ItemExternalId P3 append LotExternalId=L1,
      // ReceiptExternalId=R9, ItemExternalId=P3.
      try {
        String lotID = lot.getFieldStringValue("LotExternalId");
        String rExternalID = lot.getFieldStringValue("ReceiptExternalId");
        String product = lot.getFieldStringValue("ItemExternalId");
        
        String details = " LotExternalId=" + lotID + ", ReceiptExternalId=" + rExternalID + ", ItemExternalId=" + product;
        logString += details;
      } catch (Throwable thr) {
        
      }
      
      locLog.logEvent(Level.INFO, logString);
    }
    
    if (this.remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      this.remoteRes, this.locLog, TStoreChainCommWorker.SCSCommandType.sendLot, lot);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    return runner.received;
  }

    /**
     * Reads VAT change documents with the ReadDokumentZmianaVat command. It has its own copy of
     * the MagId, KasaId and FromDate request, built before the connection check, so a null time
     * fails first.
     */
    @Override
    public UdrClosableIterator readDokumentZmianyVatbyTime(IDateTime time, int mag, int posId) throws EStoreServerDsException
    {
        TBasicUdrStruct struct = new TBasicUdrStruct();
        struct.addIntegerValue("MagId", mag);
        struct.addIntegerValue("KasaId", posId);
        struct.addDateValue("FromDate", time.getTime());
        
        if (locLog != null)
          locLog.logEvent(Level.INFO, "[readDokumentZmianyVatbyTime]");
        if ((this.remoteRes == null) || (!getConnectionStatus())) {
          if (locLog != null)
            locLog.logEvent(Level.SEVERE, 
              "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
            "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        // The command constant starts with a capital R, unlike the other read constants; it must
        // be spelled exactly as declared in SCSCommandType.
        RunDbxReadIterator runner = 
          new RunDbxReadIterator(
            this.remoteRes, 
            this.locLog, 
            TStoreChainCommWorker.SCSCommandType.ReadDokumentZmianaVat, struct);
        runner.listener = null;
        runner.run();
        if (runner.retErr != null) {
          throw runner.retErr;
        }
        if (runner.retIter != null) {
          return runner.retIter;
        }
        if (locLog != null)
          locLog.logEvent(Level.SEVERE, 
            "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        throw new EStoreServerDsException(
          "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
	

    /**
     * Sends the ZamowienieZewnetrzne document via sendZamowienieZewnetrzne. The reply struct is
     * returned unchecked.
     */
    @Override
    public UdrStruct mmZamowienieZewnetrzneSend(UdrStruct dokument) throws EStoreServerDsException
    {
        if (locLog != null)
          locLog.logEvent(Level.INFO, "[mmZamowienieZewnetrzneSend]");
        
        if (remoteRes == null || !getConnectionStatus())
        {
          if (locLog != null)
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        
        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
          remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendZamowienieZewnetrzne, dokument);
        runner.listener = null;
        
        runner.run();
        
        if (runner.retErr != null)
          throw runner.retErr;
        
        return runner.received;
    }

    /**
     * Reads the counter for one document type. The request carries docType.toString() under
     * DocType, and the int in the reply field DocumentCounter is returned. The struct is built
     * before the connection check, so a null docType throws NullPointerException even when
     * offline.
     */
    @Override
    public int documentCounterRead(TDbLibDocument.DocType docType) throws EStoreServerDsException {
        TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        // The wire value is the string form of the enum constant, so changing toString() on
        // DocType would change what the server receives.
        struct.addStringValue("DocType", docType.toString());
         
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[documentCounterRead]");
        }

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            }
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
                remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.documentCounterRead, struct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null) {
            throw runner.retErr;
        }
        // A non-null reply is required. A null received without error becomes the brak połączenia
        // exception, and a reply without DocumentCounter takes the UdrException path below.
        if (runner.received != null) {
            try {
                return runner.received.getFieldIntegerValue("DocumentCounter");
            } catch (UdrException ex) {
                // The stack trace goes to standard error, and the new exception keeps only the
                // localized message, not the UdrException as cause.
                ex.printStackTrace();
                throw new EStoreServerDsException(ex.getLocalizedMessage());
            }
        }
        
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }

    /**
     * Asks whether quantity of TowId towId is available and returns the boolean reply field
     * quantityIsAvailable. quantity is converted with asBigDecimal() before the connection check,
     * so a null quantity fails first.
     */
    @Override
    public boolean quantityIsAvailable(int towId, INumber quantity) throws EStoreServerDsException {
        TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        struct.addIntegerValue("TowId", towId);
        // For example, towId 42 and a quantity of 1.5 send TowId=42 and quantity=1.5 as a
        // BigDecimal.
        struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
        
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
        }

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            }
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }

        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
                remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.quantityIsAvailable, struct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null) {
            throw runner.retErr;
        }
        // The answer must come from the reply. A missing field raises UdrException, rethrown with
        // its message, and a missing reply is reported as brak połączenia.
        if (runner.received != null) {
            try {
                return runner.received.getFieldBooleanValue("quantityIsAvailable");
            } catch (UdrException ex) {
                ex.printStackTrace();
                throw new EStoreServerDsException(ex.getLocalizedMessage());
            }
        }

        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }

    /**
     * Works like documentCounterRead, but with the documentCounterIncAndRead command. The returned
     * int is the DocumentCounter value the server puts in the reply.
     */
    @Override
    public int documentCounterIncAndRead(TDbLibDocument.DocType docType) throws EStoreServerDsException {
        TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        struct.addStringValue("DocType", docType.toString());       
        
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[documentCounterIncAndRead]");
        }

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            }
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
                remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.documentCounterIncAndRead, struct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null) {
            throw runner.retErr;
        }
        // The same field name DocumentCounter is read as in documentCounterRead, so both commands
        // must reply with that key.
        if (runner.received != null) {
            try {
                return runner.received.getFieldIntegerValue("DocumentCounter");
            } catch (UdrException ex) {
                ex.printStackTrace();
                throw new EStoreServerDsException(ex.getLocalizedMessage());
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    /**
     * Returns true without contacting the server or checking the connection, so a true answer does
     * not mean documentCounterRead will succeed at this moment.
     */
    @Override
    public boolean isRemoteDocumentCounterSupported() throws EStoreServerDsException
    {
        return true;
    }

    /**
     * Requests a lock on quantity of TowId towId and returns the boolean reply field quantityLock.
     * negativeQuantityAllowed is forwarded as sent, and quantity must be non-null.
     */
    @Override
    public boolean quantityLock(int towId, INumber quantity, boolean negativeQuantityAllowed) throws EStoreServerDsException {
        TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        struct.addIntegerValue("TowId", towId);
        struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
        // The request has three fields: TowId, quantity as BigDecimal, and
        // negativeQuantityAllowed. For example, 42, 2 and false send all three keys.
        struct.addBooleanValue("negativeQuantityAllowed", negativeQuantityAllowed);
        
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
        }

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            }
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }

        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
                remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.quantityLock, struct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null) {
            throw runner.retErr;
        }
        if (runner.received != null) {
            try {
                // The lock result is read from the quantityLock key. Reading failures are printed
                // and rethrown with the message only.
                return runner.received.getFieldBooleanValue("quantityLock");
            } catch (UdrException ex) {
                ex.printStackTrace();
                throw new EStoreServerDsException(ex.getLocalizedMessage());
            }
        }

        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    /**
     * Reads the quantity stored for TowId towId. The BigDecimal reply field quantity is wrapped
     * into an INumber with TNumbersFactory.createNumber.
     */
    @Override
    public INumber quantityRead(int towId) throws EStoreServerDsException {
        TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        struct.addIntegerValue("TowId", towId);
        
        
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
        }

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            }
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }

        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
                remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.quantityRead, struct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null) {
            throw runner.retErr;
        }
        if (runner.received != null) {
            try {
                // The conversion happens only after a non-null reply. A reply without quantity
                // raises UdrException, which is printed and rethrown as EStoreServerDsException.
                return TNumbersFactory.createNumber(runner.received.getFieldBigDecimalValue("quantity"));
            } catch (UdrException ex) {
                ex.printStackTrace();
                throw new EStoreServerDsException(ex.getLocalizedMessage());
            }
        }
        
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    /**
     * Removes quantity for TowId towId. It returns nothing but still requires a reply: a null
     * received without an error raises the brak połączenia exception, so a normal return means the
     * server answered.
     */
    @Override
    public void quantityRemove(int towId, INumber quantity) throws EStoreServerDsException {
        TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        struct.addIntegerValue("TowId", towId);
        struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
        
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[quantityRemove]");
        }

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            }
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }

        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
                remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.quantityRemove, struct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null) {
            throw runner.retErr;
        }
        // The content of the reply is not inspected; only its presence counts as success.
        if (runner.received != null) {
            return;
        }

        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }

    /**
     * Removes locked quantity for TowId towId via quantityRemoveLocked. As with quantityRemove, a
     * missing reply is an error even though nothing is returned.
     */
    @Override
    public void quantityRemoveLocked(int towId, INumber quantity) throws EStoreServerDsException {
        TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        struct.addIntegerValue("TowId", towId);
        struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
        
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[quantityRemoveLocked]");
        }

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            }
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }

        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
                remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.quantityRemoveLocked, struct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null) {
            throw runner.retErr;
        }
        if (runner.received != null) {
            return;
        }

        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }

    /**
     * Releases a lock on quantity for TowId towId via quantityUnlock. It uses the same request and
     * the same rule as quantityRemove: a reply must arrive, but its content is ignored.
     */
    @Override
    public void quantityUnlock(int towId, INumber quantity) throws EStoreServerDsException {
        TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        struct.addIntegerValue("TowId", towId);
        struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
        
        
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[quantityUnlock]");
        }

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            }
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }

        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
                remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.quantityUnlock, struct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null) {
            throw runner.retErr;
        }
        if (runner.received != null) {
            return;
        }

        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }

    /**
     * Sends a receipt refund invoice via sendReceiptRefundInvoice and returns runner.received
     * unchecked, possibly null.
     */
    @Override
    public UdrStruct dbxSendReceiptRefundInvoice(UdrStruct invoiceStruct) throws EStoreServerDsException {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendReceiptRefundInvoice]");

        if (remoteRes == null || !getConnectionStatus()) {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }

        RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceiptRefundInvoice, invoiceStruct);
        runner.listener = null;

        runner.run();

        if (runner.retErr != null)
            throw runner.retErr;

        return runner.received;
    }

	/**
	 * Sends a table of exception info entries via sendExceptionTab. The infos are converted first,
	 * before logging and the connection check, so a conversion failure is reported even when
	 * offline.
	 */
	@Override
	public void dbxSendExceptionTab(IStoreChainClientExceptionInfo[] infos) throws EStoreServerDsException
	{
		TBasicUdrStruct struct = new TBasicUdrStruct();
		try
		{
			// generateUdrTabFromExceptionInfo from TStoreChainStatusWorker builds the table. A
			// UdrException there becomes EStoreServerDsException with the same message and the
			// original as cause.
			struct.addTableValue("ExceptionTab", TStoreChainStatusWorker.generateUdrTabFromExceptionInfo(infos));
		} catch (UdrException e1)
		{
			throw new EStoreServerDsException(e1.getMessage(), e1);
		}
    
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxSendExceptionTab]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    RunDbxSendAndReceiveStruct runner = new RunDbxSendAndReceiveStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExceptionTab, struct);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
	}
	
	/**
	 * Sends the client's current time and returns the server's reply struct. It uses
	 * RunDbxReadStruct rather than the send-and-receive runner, so a missing reply becomes the
	 * brak połączenia exception instead of null.
	 */
	@Override
	public UdrStruct dbxSendAndReadTime(IDateTime time) throws EStoreServerDsException
	{
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[dbxSendAndReadTime]");
		
		if (remoteRes == null || !getConnectionStatus())
		{
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		
		TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
		// time must be non-null; its getTime() value goes out under ClientTime.
		struct.addDateValue("ClientTime", time.getTime());
		
		RunDbxReadStruct runner = new RunDbxReadStruct(
			remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendAndReadTime, struct);
		runner.listener = null;
		
		runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retStruct != null) 
    	return runner.retStruct;
    else {
    	if (locLog != null)
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
	}

  /**
   * Reads cash-out data for the latest shift. The caller builds the whole request struct
   * readParams, which is passed unchanged, possibly null, to RunDbxReadStruct.
   */
  @Override
  public UdrStruct dbxReadCashOutForLatestShift(UdrStruct readParams)
      throws EStoreServerDsException
  {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadCashOutForLatestShift]");
    
    if (remoteRes == null || !getConnectionStatus())
    {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
    
    // The result is retStruct, or the logged brak połączenia exception when none was produced.
    RunDbxReadStruct runner = new RunDbxReadStruct(
      remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCashOutForLatestShift, readParams);
    runner.listener = null;
    
    runner.run();
    
    if (runner.retErr != null)
      throw runner.retErr;
    
    if (runner.retStruct != null) 
      return runner.retStruct;
    else {
      if (locLog != null)
        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
      throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
    }
  }
}
