/*
 * Turns each replication operation into one synchronous remote request. A method packs its
 * arguments into a TBasicUdrStruct under fixed string keys and hands it, with a
 * SCSPcmReplCommandType value, to one of three TPcmReplClientLib runners. It then calls run() in
 * place and reads the runner's fields: RunDbxReadStruct yields retStruct, RunDbxReadIterator
 * yields retIter and RunDbxSendAndReceiveStruct yields received, and each also exposes retErr,
 * which is rethrown unchanged. Every method first requires the inherited remoteRes to be non-null
 * and getConnectionStatus() to be true. When that test fails, or most methods get neither an error
 * nor a result, they log at SEVERE and throw EStoreServerDsException with one shared
 * connection-error wording.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxReadIterator;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxReadStruct;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplCommWorker.SCSPcmReplCommandType;
import java.util.ArrayList;
import pl.com.galnolix.udr.TBaseUdrTable;

/**
 * The class declares only static final key strings of its own. Every instance member used below
 * (remoteRes, locLog, locAppVersion, getConnectionStatus()) comes from TBaseClientService.
 * Per-call state lives in a local request struct and a local runner object that both go out of
 * scope when the method returns, so one call leaves nothing behind for the next.
 */
public class TPcmReplClientService extends TBaseClientService 
{
    /**
     * Package-private, so only classes in pl.com.galnolix.pcm72.pcmrepl can create the service.
     * This variant takes a configuration file path and the aUseBlowFish flag and forwards both to
     * the base class. The super call lists aAppVersion after aSkipReConnection, in a different
     * position from this signature; keep that argument order intact if parameters are added.
     */
    TPcmReplClientService( ISrvAdress[] aSrvAdressTab, IAppVersion aAppVersion, IEventJournal aAppLog,
            String aDircomConfigFile, int aMinTimeout, boolean aSkipReConnection, boolean aUseBlowFish )
    {
        // All three constructors pass this same literal service name, so the choice of constructor
        // changes only the connection settings handed to the base class, not the name.
        super(  aSrvAdressTab, aAppLog, aDircomConfigFile, aMinTimeout, aSkipReConnection, aAppVersion, "PcmReplClientService", aUseBlowFish );
    }

    /**
     * Variant taking a node name, a login, a String password, a local PC name and a protocol
     * string. It has no aUseBlowFish parameter, and its super call places aAppVersion before
     * aSkipReconnection. That is a different base-class overload from the one the first variant
     * uses, so arguments cannot be moved between the two calls without checking types and
     * positions.
     */
    TPcmReplClientService( ISrvAdress[] aSrvAdressTab, IAppVersion aAppVersion, IEventJournal aAppLog,
            String aDZDNodeName, String aLogin, String aPassw, String aLocalPC, String aDCOMProtocol,
            int aMinTimeout, boolean aSkipReconnection )
    {
        super( aSrvAdressTab, aAppLog, aDZDNodeName, aLogin, aPassw, aLocalPC, aDCOMProtocol, aMinTimeout, aAppVersion, aSkipReconnection, "PcmReplClientService"  );
    }

    /**
     * Variant taking a server name and a byte[] CLSID, with the password also given as byte[].
     * Both arrays are passed straight to the base class. Only the parameter list differs from the
     * other variants; the service name and the log and version objects go through the same way.
     */
    TPcmReplClientService(  ISrvAdress[] aSrvAdressTab, IAppVersion aAppVersion, IEventJournal aAppLog,
            String aDZDSrvName, byte[] aDZDSrvCoClassCLSID, String aLogin, byte[] aPassw, String aLocalPC,
            int aMinTimeout, boolean aSkipReconnection )
    {
        super( aSrvAdressTab, aAppLog, aDZDSrvName, aDZDSrvCoClassCLSID, aLogin, aPassw, aLocalPC, aMinTimeout, aAppVersion, aSkipReconnection, "PcmReplClientService" );
    }

  /*---   keys of the request structures    ---*/
    private static final String NRSKLEPU    = "NrSklepu";
    /**
     * Key for the shop number in startSession. These constants serve both as request keys and as
     * labels in INFO log text, so changing a value changes the key written into the request
     * struct, not only the log wording.
     */
    private static final String NRSERYJNY   = "NrSeryjny";
    /**
     * Key under which the struct returned by locAppVersion.asUdr() is nested in the startSession
     * request, as one struct value rather than as separate fields.
     */
    private static final String APPVERSION  = "ApplicationVersion";
    /**
     * Key for the first boolean flag of startSession, filled from aObslugaKontLoj.
     */
    private static final String OBSLUGAKL   = "ObslugaKontLoj";
    /**
     * Key for the second boolean flag of startSession, filled from aObslugaPos7. The parameter
     * name and the key text do not match letter for letter, so pair them by position in
     * startSession when editing.
     */
    private static final String OBSLUGAPOS7 = "ObslugaFormPlatnPos7";
    /**
     * Key for the boolean error flag in sendMessage. The INFO log line there writes the literal
     * 'isError=' instead of this constant, so renaming the key does not change that log text.
     */
    private static final String ISERROR     = "IsError";
    /**
     * Used by sendMessage both as the request key for the text and as the label in its INFO log
     * line.
     */
    private static final String MESSAGE     = "Message";
    /**
     * Key for the table that sendExceptionTab builds from the exception info array.
     */
    private static final String EXCPTAB     = "ExceptionTab";
    /**
     * Key for the client time value that sendAndReadTime sends.
     */
    private static final String CLIENTTIME  = "ClientTime";
    /**
     * Key for the day count that readKursWaluty sends.
     */
    private static final String ILEDNI      = "IleDni";
    /**
     * Only readFormyPlatnosciPos7 and readTekstyDokumentow take their date key from this constant.
     * Many later methods write the same text as a literal, so editing this value would reach only
     * those two requests.
     */
    private static final String OSTZMIANA   = "OstZmiana";

    /**
     * Opens a session by sending the shop number, serial number, application version and two flags
     * with the startSession command. The method is void: after run() finishes without retErr it
     * returns whether or not a reply struct arrived. So, unlike the read methods, an empty reply
     * is not treated as a failure here.
     */
    public void startSession( int aNrSklepu, String aNrSeryjny, boolean aObslugaKontLoj, boolean aObslugaPos7 ) throws EStoreServerDsException
    {
        // The shop number and serial are logged before the connection test, so this INFO entry
        // appears even when the call then fails for lack of a connection.
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[startSession] "+NRSKLEPU+"="+aNrSklepu+", "+NRSERYJNY+"="+aNrSeryjny);
        // Short-circuit && means getConnectionStatus() is not called at all when remoteRes is
        // null. Both conditions must hold for any request to be built.
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          // A fresh struct for every call, so nothing from an earlier request can carry over into
          // this one.
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // new Integer boxes the shop number explicitly. Later methods pass plain ints and rely
          // on autoboxing, which yields an equal value.
          inpUdr.addIntegerValue( NRSKLEPU, new Integer(aNrSklepu) );
          inpUdr.addStringValue( NRSERYJNY, aNrSeryjny );
          // locAppVersion is inherited and converted with asUdr() at this point. A null
          // locAppVersion would throw NullPointerException here, after the connection test has
          // already passed.
          inpUdr.addStructValue( APPVERSION, locAppVersion.asUdr() );
          inpUdr.addBooleanValue( OBSLUGAKL, aObslugaKontLoj );
          inpUdr.addBooleanValue( OBSLUGAPOS7, aObslugaPos7 );
          // The read-struct runner receives the shared remoteRes and locLog, the command constant
          // and the request. Its retStruct result is not used by this void method.
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.startSession, inpUdr );
          // Every runner in this class has listener set to null before run(). Keep that step when
          // adding a new command so the new call behaves like the existing ones.
          RDBX.listener = null;
          // run() is an ordinary method call here, so retErr and the result fields are read only
          // after it has returned.
          RDBX.run();
          // A failure reported by the runner arrives as an EStoreServerDsException in retErr and
          // is rethrown unchanged. The caller therefore sees that exception's own message, not the
          // connection-error text below.
          if( RDBX.retErr != null )
              throw RDBX.retErr;
          else
              return;
        }
        // Reached only when remoteRes is null or getConnectionStatus() is false, because the
        // connected branch of this method returns or throws in every case.
        if( locLog != null )
            locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        // The same wording is used on every connection-failure path in this class, so the message
        // alone does not say which operation failed. The INFO entry logged at the start of most
        // methods shows which one was running.
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Ends the session with the stopSession command and no request data. Like startSession it is
     * void and returns as soon as run() finishes without retErr; any reply struct is dropped.
     */
    public void stopSession()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[stopSession]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          // null is passed as the request instead of an empty struct. Other methods differ on this
          // (readKonfiguracjaReplikacji sends new TBasicUdrStruct()), so keep the form each
          // command already uses.
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.stopSession, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
            throw RDBX.retErr;
          else
            return;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Sends one status message and its error flag with the sendMessage command. The full text goes
     * into the INFO log before the connection test, so it is recorded locally even when sending
     * fails. Like the session methods, this is void and ignores any reply struct.
     */
    public void sendMessage( boolean aIsError, String aMessage )  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[sendMessage] isError="+aIsError+", "+MESSAGE+"="+aMessage);
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // new Boolean boxes the flag explicitly. startSession passes plain booleans to
          // addBooleanValue, so both forms are in use.
          inpUdr.addBooleanValue( ISERROR, new Boolean(aIsError) );
          // aMessage is stored as given; this method does not check it for null or length.
          inpUdr.addStringValue( MESSAGE, aMessage );
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendMessage, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
            throw RDBX.retErr;
          else
            return;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Sends an array of exception infos as one table under EXCPTAB, using a send-and-receive
     * runner. The table is built before the log entry and before the connection test. A conversion
     * failure is therefore thrown even when offline, and in that case nothing is logged.
     */
    public void sendExceptionTab( IStoreChainClientService.IStoreChainClientExceptionInfo[] aExcInfoTab )  throws EStoreServerDsException
    {
      TBasicUdrStruct inpUdr=new TBasicUdrStruct();
      try
      {
        // TStoreChainStatusWorker.generateUdrTabFromExceptionInfo converts the array to a table.
        // addTableValue stores it under EXCPTAB in the same try, so a UdrException from either
        // step is caught below.
        inpUdr.addTableValue( EXCPTAB, TStoreChainStatusWorker.generateUdrTabFromExceptionInfo(aExcInfoTab) );
      } catch(UdrException E )
      {
        // The UdrException is wrapped with its own message and passed on as the cause, so the
        // method still throws only EStoreServerDsException and the original stack trace is kept.
        throw new EStoreServerDsException( E.getMessage(), E );
      }
      if( locLog != null )
          locLog.logEvent( Level.INFO,"[sendExceptionTab]");
        // The log call just above sits after the table conversion, so a failed conversion leaves
        // no INFO entry for this method.
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          // Uses RunDbxSendAndReceiveStruct, not the read runner used by the other void methods
          // above. Its received reply is not returned, because this method is void.
          TPcmReplClientLib.RunDbxSendAndReceiveStruct RDBX=new TPcmReplClientLib.RunDbxSendAndReceiveStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendExceptionTab, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
            throw RDBX.retErr;
          else
            return;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Fetches the result struct of the readKonfiguracjaReplikacji command with an empty request.
     * It returns only a non-null retStruct. A run that sets neither retErr nor retStruct falls
     * through to the connection-error exception, even though the connection test passed.
     */
    public UdrStruct readKonfiguracjaReplikacji()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readKonfiguracjaReplikacji]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          // An empty struct is sent rather than null; both forms occur in this class, so keep the
          // form this command already uses.
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKonfiguracjaReplikacji, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          // retErr is tested before retStruct, so if a runner set both, the error wins and no
          // struct is returned.
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retStruct != null )
              return RDBX.retStruct;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Sends the client's time under CLIENTTIME and returns the reply from retStruct. It uses the
     * read-struct runner even though it also sends data; the request struct is what carries the
     * value.
     */
    public UdrStruct sendAndReadTime( IDateTime aClientTime)  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[sendAndReadTime]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // aClientTime.getTime() is called only after the connection test. A null aClientTime
          // therefore throws NullPointerException only when connected; when disconnected, the
          // connection error comes first.
          inpUdr.addDateValue( CLIENTTIME, aClientTime.getTime() );
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendAndReadTime, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retStruct != null )
              return RDBX.retStruct;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Streams records for the readAsortymenty command through RunDbxReadIterator with no request
     * data. The UdrClosableIterator in retIter is returned as it is. This class never calls close
     * on any iterator it returns, so closing is left to whoever receives it.
     */
    public UdrClosableIterator readAsortymenty()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readAsortymenty]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          // The iterator runner is given null as the request. Iterator reads that have parameters,
          // such as readKursWaluty, build a struct instead.
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readAsortymenty, null );
          RDBX.listener = null;
          RDBX.run();
          // As with struct reads, a null retIter without retErr leads to the connection-error
          // exception below, not to an empty result.
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Same no-argument iterator read as readAsortymenty, for the readJednMiary command; only the
     * command constant and the log label differ.
     */
    public UdrClosableIterator readJednMiary()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readJednMiary]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readJednMiary, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No-argument iterator read for the readStawkiVat command. The iterator from retIter is handed
     * back without being read here.
     */
    public UdrClosableIterator readStawkiVat()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readStawkiVat]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readStawkiVat, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No-argument iterator read for the readWaluty command, following the same check, run, rethrow
     * and return sequence as readAsortymenty.
     */
    public UdrClosableIterator readWaluty()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readWaluty]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readWaluty, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read for readKursWaluty with one integer parameter. The value is not range-checked,
     * so zero or negative counts reach the request unchanged.
     */
    public UdrClosableIterator readKursWaluty( int aIleDni )  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readKursWaluty]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // aIleDni is autoboxed into the ILEDNI entry; for example aIleDni = 7 sends ILEDNI = 7.
          // The INFO line above does not include the count.
          inpUdr.addIntegerValue( ILEDNI, aIleDni );
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKursWaluty, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Struct read for the readKraje command with a null request. It returns a UdrStruct, whereas
     * the neighbouring no-argument reads return iterators, so callers must handle a different
     * result type.
     */
    public UdrStruct readKraje()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readKraje]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKraje, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr;
          else if( RDBX.retStruct != null )
              return RDBX.retStruct;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read whose command constant is readFormyPlatnPcm, a shorter name than this
     * method's. Search for the constant when tracing the call into TPcmReplCommWorker.
     */
    public UdrClosableIterator readFormyPlatnosciPcm()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readFormyPlatnosciPcm]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readFormyPlatnPcm, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Struct read filtered by a change time stored under the OSTZMIANA constant. A null aOstZmiana
     * throws NullPointerException once the connection test has passed.
     */
    public UdrStruct readFormyPlatnosciPos7( IDateTime aOstZmiana )  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readFormyPlatnosciPos7]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          inpUdr.addDateValue( OSTZMIANA, aOstZmiana.getTime() );
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readFormyPlatnPos7, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retStruct != null )
              return RDBX.retStruct;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No-argument iterator read for the readParametry command, returning retIter or ending in the
     * connection-error exception.
     */
    public UdrClosableIterator readParametry()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readParametry]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readParametry, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read that sends a change time under OSTZMIANA. It shares that key source with
     * readFormyPlatnosciPos7 but returns an iterator instead of a struct.
     */
    public UdrClosableIterator readTekstyDokumentow( IDateTime aOstZmiana )  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readTekstyDokumentow]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          inpUdr.addDateValue( OSTZMIANA, aOstZmiana.getTime() );
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readTekstyDokumentow, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No-argument iterator read for the readTekstyReklamacji command.
     */
    public UdrClosableIterator readTekstyReklamacji()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readTekstyReklamacji]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readTekstyReklamacji, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No-argument iterator read for the readKategorie command.
     */
    public UdrClosableIterator readKategorie()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readKategorie]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKategorie, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }


   /**
    * Struct read for readRodzajeStrat. Unlike most methods, it writes no INFO entry before the
    * request, and its date key is 'Zmiana' rather than 'OstZmiana'. Keep that exact key when
    * editing, since the key text is part of the request.
    */
   public UdrStruct readRodzajeStrat( IDateTime Zmiana ) throws EStoreServerDsException{
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addDateValue( "Zmiana", Zmiana.getTime( ));
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readRodzajeStrat, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

   /**
    * No-argument iterator read for readArtykuly. From here on the methods write their keys as
    * string literals instead of using the class constants.
    */
   public UdrClosableIterator readArtykuly( ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readArtykuly]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TPcmReplClientLib.RunDbxReadIterator rl = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readArtykuly, null);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retIter != null) return rl.retIter;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

   /**
    * Sends the last change time and 'MaxTowId' and returns the reply struct. readTowaryTylkoCeny
    * builds an identical request, so only the command constant separates the two reads.
    */
   public UdrStruct readTowaryPelneDane( IDateTime OstZmiana,  int MaxTowId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readTowaryPelneDane]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      // MaxTowId is added as given; for example MaxTowId = 0 still adds the key with value 0.
      // Methods in this class omit an integer key only where they test a condition explicitly, as
      // readSklepPrtMag does.
      arg.addIntegerValue( "MaxTowId", MaxTowId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readTowaryPelneDane, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

   /**
    * Same keys and values as readTowaryPelneDane, sent with the readTowaryTylkoCeny command.
    */
   public UdrStruct readTowaryTylkoCeny( IDateTime OstZmiana,  int MaxTowId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readTowaryTylkoCeny]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "MaxTowId", MaxTowId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readTowaryTylkoCeny, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

   /**
    * No-argument iterator read for readKorektyTowarow.
    */
   public UdrClosableIterator readKorektyTowarow( ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKorektyTowarow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TPcmReplClientLib.RunDbxReadIterator rl = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKorektyTowarow, null);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retIter != null) return rl.retIter;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read keyed only by 'OstTowId', the last known id, passed through unchanged and with no
   * range check.
   */
  public UdrStruct readSklepTowary(  int OstTowId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepTowary]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addIntegerValue( "OstTowId", OstTowId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepTowary, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read keyed only by 'OstWalId', following the same pattern as readSklepTowary.
   */
  public UdrStruct readSklepWaluty(  int OstWalId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepWaluty]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addIntegerValue( "OstWalId", OstWalId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepWaluty, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read keyed only by 'OstRegulaId'.
   */
  public UdrStruct readSklepReguly(  int OstRegulaId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepReguly]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addIntegerValue( "OstRegulaId", OstRegulaId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepReguly, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read keyed only by 'OstRolaId'. readRole sends the same key, together with a date and
   * two flags.
   */
  public UdrStruct readSklepRole(  int OstRolaId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepRole]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addIntegerValue( "OstRolaId", OstRolaId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepRole, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read keyed only by 'OstUzId'. readUzytkownikow sends the same key but adds a change
   * time and an icon flag.
   */
  public UdrStruct readSklepUzytkownicy(  int OstUzId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepUzytkownicy]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addIntegerValue( "OstUzId", OstUzId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepUzytkownicy, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read with four entries: change time, 'OstKontrId' and two booleans that go in as real
   * boolean values. Both flags are always sent, including when false, so the request always has
   * four entries.
   */
  public UdrStruct readKontrahentow(  IDateTime OstZmiana,  int OstKontrId,  boolean CzyDaneLogistyczne,  boolean CzyAdresy ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKontrahentow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "OstKontrId", OstKontrId);
      arg.addBooleanValue( "CzyDaneLogistyczne", CzyDaneLogistyczne);
      arg.addBooleanValue( "CzyAdresy", CzyAdresy);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKontrahentow, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Sends the same 'OstZmiana' and 'OstKontrId' entries as readKontrahentow, without the two
   * flags, under the readNrRej command.
   */
  public UdrStruct readNrRej(  IDateTime OstZmiana,  int OstKontrId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readNrRej]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "OstKontrId", OstKontrId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readNrRej, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * No-argument iterator read for readKorektyKontrahentow.
   */
  public UdrClosableIterator readKorektyKontrahentow( ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKorektyKontrahentow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TPcmReplClientLib.RunDbxReadIterator rl = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKorektyKontrahentow, null);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retIter != null) return rl.retIter;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * No-argument iterator read for readKorektyOsobaKontrahentow; only the command constant
   * separates it from readKorektyKontrahentow.
   */
  public UdrClosableIterator readKorektyOsobaKontrahentow( ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKorektyOsobaKontrahentow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TPcmReplClientLib.RunDbxReadIterator rl = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKorektyOsobaKontrahentow, null);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retIter != null) return rl.retIter;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read sending a change time, 'OstKontoId' and the boolean 'StarePktLoj'; all three
   * entries are always present.
   */
  public UdrStruct readKontoLoj(  IDateTime OstZmiana,  int OstKontoId,  boolean StarePktLoj ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKontoLoj]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "OstKontoId", OstKontoId);
      arg.addBooleanValue( "StarePktLoj", StarePktLoj);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKontoLoj, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read keyed only by 'OstKontrId', the same key readKontrahentow sends alongside its
   * other entries.
   */
  public UdrStruct readSklepKontrahentow(  int OstKontrId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepKontrahentow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addIntegerValue( "OstKontrId", OstKontrId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepKontrahentow, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read keyed only by 'OstKontoId', the same key readKontoLoj sends alongside its other
   * entries.
   */
  public UdrStruct readSklepKontoLoj(  int OstKontoId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepKontoLoj]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addIntegerValue( "OstKontoId", OstKontoId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepKontoLoj, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Struct read sending a change time, 'OstRolaId' and two boolean flags, all four always present.
   */
  public UdrStruct readRole(  IDateTime OstZmiana,  int OstRolaId,  boolean CzyRolaUzytkownika,  boolean CzyRolaKasjera ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readRole]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "OstRolaId", OstRolaId);
      arg.addBooleanValue( "CzyRolaUzytkownika", CzyRolaUzytkownika);
      arg.addBooleanValue( "CzyRolaKasjera", CzyRolaKasjera);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readRole, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

	/**
	 * Pobiera informacje ze zmianami w Uzytkownikach
	 * @param dt - moment od ktorego przekazujemy rekordy
	 * @param lastId - id ostatniego rekordu ktory znamy
	 * @param importIkons - czy importowac ikony paskow narzedzi
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readUzytkownikow( IDateTime dt, int lastId, boolean importIkons ) throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readUzytkownikow]" );

		// The body follows the same connection test and runner sequence as the methods above; only
		// the request entries differ.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			// dt.getTime() runs only after the connection test, so a null dt fails with
			// NullPointerException only when connected.
			prm.addDateValue( "OstZmiana", dt.getTime() );
			// new Integer boxes lastId explicitly; the value is the same as with autoboxing.
			prm.addIntegerValue( "OstUzId", new Integer(lastId) );
			// The icon flag is sent as an integer, not a boolean as in readKontrahentow or
			// readRole: importIkons = true gives 'ImportIkonPaskaNarz' = 1 and false gives 0.
			prm.addIntegerValue( "ImportIkonPaskaNarz", 
					importIkons ? 1 : 0 );

			// The command constant is readUzytkownicy, whose spelling differs from this method's
			// name.
			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readUzytkownicy, prm );
			readStruct.listener = null;
			readStruct.run();

			// retErr is checked first. A null retStruct with no error drops out of the if and ends
			// in the connection-error exception below.
			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	/**
	 * Pobiera informacje ze zmianami w Panelach
	 * @param dt - moment od ktorego przekazujemy rekordy
	 * @param lastId - id ostatniego rekordu ktory znamy
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */

	public UdrStruct readPanele( IDateTime dt, int lastId ) throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readPanele]" );

		// Same sequence as readUzytkownikow, with a change time and a last id and no flag.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			prm.addDateValue( "OstZmiana", dt.getTime() );
			// lastId goes under 'OstPanelId'. Zero and negative ids are sent as given.
			prm.addIntegerValue( "OstPanelId", new Integer(lastId) );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readPanele, prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	
	
	/**
	 * Pobiera informacje o ProfilachPartii
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	
	public UdrStruct readProfilePartii() throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readProfilePartii]" );

		// An empty struct is still created and sent, although no entries are added. stopSession
		// and readKraje pass null instead, so keep this form for this command.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          

			// The empty struct is the request; the runner and result handling match every other
			// struct read.
			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readProfilePartii, prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	
	
	
	
	/**
	 * Pobieranie informacji ze zmianami w Sklepach-Kasach
	 *
	 * @param lastId - id ostatniego rekordu
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readSklepKasy( int lastId )
		throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepKasy]" );

		// Same sequence as the reads above, with a single id entry.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			// 'OstKasaId' is sent for any lastId, including 0 or negative values, because no range
			// check is made here.
			prm.addIntegerValue( "OstKasaId", new Integer(lastId) );

			// The runner arguments are split over several lines, but the call is the same as in
			// the other struct reads.
			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( 
					remoteRes,
					locLog, 
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepKasy, 
					prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	/**
	 * Pobiera informacje ze zmianami w SklepArtykuly
	 *
	 * @param lastId - id ostatniego rekordu
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readSklepArtykuly( int lastId )
		throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepArtykuly]" );

		// Same single-id pattern as readSklepKasy.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			// lastId goes under 'OstArtId' without any range check.
			prm.addIntegerValue( "OstArtId", new Integer(lastId) );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( 
					remoteRes,
					locLog, 
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepArtykuly, 
					prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	/**
	 * Pobiera informacje ze zmianami w SklepMagazyny
	 *
	 * @param lastId - id ostatniego rekordu
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readSklepMagazyny( int lastId )
		throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepMagazyny]" );

		// Same single-id pattern, for the readSklepMagazyny command.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			// lastId goes under 'OstMagId' without any range check.
			prm.addIntegerValue( "OstMagId", new Integer(lastId) );

			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( 
					remoteRes,
					locLog, 
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepMagazyny, 
					prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	/**
	 * Pobiera informacje ze zmianami w SklepPrtMag
	 * @param storeId - Id sklepu (dodawane tylko gdy wieksze od 0)
	 * @param id - id ostatniego towaru ktory znamy
	 * @param pmId - id ostatniego PM ktory znamy
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	public UdrStruct readSklepPrtMag( int storeId, int id, int pmId ) throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepPrtMag]" );

		// Builds a request that always holds two ids and optionally a shop id.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			// The last goods id is always sent under 'OstTowId'.
			prm.addIntegerValue( "OstTowId", new Integer(id) );
			// The last PM id is always sent under 'OstPmId'.
			prm.addIntegerValue( "OstPmId", new Integer(pmId) );
			// The shop id is added only when it is positive. For example, storeId = 0 sends just
			// 'OstTowId' and 'OstPmId', while storeId = 12 adds 'sklepId' = 12; negative values
			// are dropped like zero. The key here is lower-case 'sklepId'.
			if( storeId > 0 )
				prm.addIntegerValue( "sklepId", new Integer(storeId) );

			// The command is readSklepPrtMag; the result handling matches every other struct read.
			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepPrtMag, prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	
	/**
	 * Pobiera informacje ze zmianami w SklepSzczegPrtMag
	 * @param storeId - Id sklepu (dodawane tylko gdy wieksze od 0)
	 * @param id - id ostatniego towaru ktory znamy
	 * @param pmId - id ostatniego PM ktory znamy
	 * @param typDanych - ostatni typ danych
	 * @return - UdrStruct zwrocona przez serwer
	 * @throws EStoreServerDsException
	 */
	
	public UdrStruct readSklepSzczegPrtMag( int storeId, int id, int pmId, int typDanych ) throws EStoreServerDsException {
		//Log
		if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepSzczegPrtMag]" );

		// Same conditional shop id rule as readSklepPrtMag, with one more integer entry.
		if( (remoteRes != null) && getConnectionStatus() ) {
			//Odczyt ze zdalnego serwera
			TBasicUdrStruct prm = new TBasicUdrStruct();          
			prm.addIntegerValue( "OstTowId", new Integer(id) );
			prm.addIntegerValue( "OstPmId", new Integer(pmId) );
			// typDanych goes under 'OstTypDanych', so this request carries three ids before the
			// optional shop id.
			prm.addIntegerValue( "OstTypDanych", new Integer(typDanych) );
			// This method spells the optional key 'SklepId' with a capital S, while
			// readSklepPrtMag uses 'sklepId'. Copy the key from the method being changed, not from
			// a neighbour.
			if( storeId > 0 )
				prm.addIntegerValue( "SklepId", new Integer(storeId) );
			TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepSzczegPrtMag, prm );
			readStruct.listener = null;
			readStruct.run();

			if( readStruct.retErr != null ) 
				//Blad po stronie serwera
				throw readStruct.retErr;
			else 
				if( readStruct.retStruct != null )
					return readStruct.retStruct;
		}

		//Blad 
		if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
	}
	
	
		/**
		 * Pobiera informacje ze zmianami w SklepRozPrtMag
		 * @param storeId - Id sklepu (dodawane tylko gdy wieksze od 0)
		 * @param id - id ostatniego towaru ktory znamy
		 * @param pmId - id ostatniego PM ktory znamy
		 * @param znaczenie - ostatnie znaczenie
		 * @param dokId - id ostatniego dokumentu
		 * @param kolejnosc - ostatnia kolejnosc
		 * @return - UdrStruct zwrocona przez serwer
		 * @throws EStoreServerDsException
		 */
		
		public UdrStruct readSklepRozPrtMag( int storeId, int id, int pmId, int znaczenie, int dokId, int kolejnosc ) throws EStoreServerDsException {
			//Log
			if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepRozPrtMag]" );

			// Builds five always-present integer entries plus an optional shop id.
			if( (remoteRes != null) && getConnectionStatus() ) {
				//Odczyt ze zdalnego serwera
				TBasicUdrStruct prm = new TBasicUdrStruct();          
				// The five 'Ost…' entries are added in a fixed order; all are sent even when zero.
				prm.addIntegerValue( "OstTowId", new Integer(id) );
				prm.addIntegerValue( "OstPmId", new Integer(pmId) );
				prm.addIntegerValue( "OstZnaczenie", new Integer(znaczenie) );
				prm.addIntegerValue( "OstDokId", new Integer(dokId) );
				prm.addIntegerValue( "OstKolejnosc", new Integer(kolejnosc) );
				// As in readSklepSzczegPrtMag, the optional key is 'SklepId' with a capital S, and
				// it is added only for storeId > 0.
				if( storeId > 0 )
					prm.addIntegerValue( "SklepId", new Integer(storeId) );
				TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
						TPcmReplCommWorker.SCSPcmReplCommandType.readSklepRozPrtMag, prm );
				readStruct.listener = null;
				readStruct.run();

				if( readStruct.retErr != null ) 
					//Blad po stronie serwera
					throw readStruct.retErr;
				else 
					if( readStruct.retStruct != null )
						return readStruct.retStruct;
			}

			//Blad 
			if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		}
		
		/**
		 * Pobiera dzienne rozliczenia
		 * @param storeId - Id sklepu (dodawane tylko gdy wieksze od 0)
		 * @param dt - moment od ktorego przekazujemy rekordy
		 * @return - UdrStruct zwrocona przez serwer
		 * @throws EStoreServerDsException
		 */
		public UdrStruct readSklepDzienRozl( int storeId, IDateTime dt  ) throws EStoreServerDsException {
			//Log
			if( locLog != null ) locLog.logEvent( Level.INFO, "[readSklepDzienRozl]" );

			// Request with a start date and an optional shop id.
			if( (remoteRes != null) && getConnectionStatus() ) {
				//Odczyt ze zdalnego serwera
				TBasicUdrStruct prm = new TBasicUdrStruct();          
				// The date goes under 'OdDnia', not 'OstZmiana'; a null dt throws
				// NullPointerException here once the connection test has passed.
				prm.addDateValue( "OdDnia", dt.getTime() );
				// Lower-case 'sklepId', added only when storeId > 0; storeId = 0 sends the date
				// alone.
				if( storeId > 0 )
					prm.addIntegerValue( "sklepId", new Integer(storeId) );

				TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
						TPcmReplCommWorker.SCSPcmReplCommandType.readSklepDzienRozl, prm );
				readStruct.listener = null;
				readStruct.run();

				if( readStruct.retErr != null ) 
					//Blad po stronie serwera
					throw readStruct.retErr;
				else 
					if( readStruct.retStruct != null )
						return readStruct.retStruct;
			}

			//Blad 
			if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
		}
		
		
		/**
		 * Pobiera zmiany w stanach magazynowych sklepu
		 * @param storeId Id sklepu dla ktorego pobieramy (dodawane tylko gdy wieksze od 0)
		 * @param dt - moment od ktorego przekazujemy rekordy
		 * @param towId - id ostatniego towaru ktory znamy
		 * @param pmId - id ostatniego PM ktory znamy
		 */
		
		public UdrStruct readSklepStanPrtMag( final int storeId, final IDateTime dt, final int towId, final int pmId ) throws EStoreServerDsException {
			//Odczyt
			if( (remoteRes!= null) && getConnectionStatus() ) {
				//Odczyt ze zdalnego serwera
				TBasicUdrStruct prm = new TBasicUdrStruct();        
				// This method writes no INFO entry before the request; only its failure path logs.
				// The date goes under 'OdDnia'.
				prm.addDateValue( "OdDnia", dt.getTime() );
				// The goods id and the PM id are always sent, whatever their values.
				prm.addIntegerValue( "OstTowId", new Integer(towId) );
				prm.addIntegerValue( "OstPmId", new Integer(pmId) );
				
				// Lower-case 'sklepId', added only for positive storeId, as in readSklepDzienRozl.
				if( storeId > 0 )
					prm.addIntegerValue( "sklepId", new Integer(storeId) );
								
				// Same struct runner and result handling as the other reads; the final parameters
				// change nothing about that.
				TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( 
					remoteRes, 
					locLog, 
					TPcmReplCommWorker.SCSPcmReplCommandType.readSklepStanPrtMag, 
					prm);
				readStruct.listener = null;
				readStruct.run();

				// The error test precedes the result test here as well, so an error is thrown even
				// if a struct was also set.
				if( readStruct.retErr != null   ) 
					//Blad po stronie serwera
					throw readStruct.retErr;
				else if( readStruct.retStruct != null )
					return readStruct.retStruct;
			}
			
			//Blad 
			if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );	
			
		}
		
		
			/**
			 * Pobiera informacje ze zmianami w CentralaCentralHarmCeny
			 * @param harmId - id harmonogramu
			 * @param lastArtId - id ostatniego towaru ktory znamy
			 * @param table - nr seryjne sklepow
			 * @return - UdrStruct zwrocona przez serwer
			 * @throws EStoreServerDsException
			 */
			public UdrStruct readCentralaCentralHarmCeny( int harmId,
				int lastArtId, UdrTable table ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readCentralaCentralHarmCeny]" );

				// Same sequence as the reads above, with two ids and a table entry.
				if( (remoteRes!= null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					// harmId and lastArtId go in as plain ints under 'HarmId' and 'OstTowId'.
					prm.addIntegerValue( "HarmId", harmId );
					prm.addIntegerValue( "OstTowId", lastArtId );
					// The caller's table of serial numbers is stored by reference under
					// 'SklepNrSeryjne'; this method neither builds nor checks it.
					prm.addTableValue( "SklepNrSeryjne", table );
	
					TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes,
						locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readCentralaCentralHarmCeny, prm );
					readStruct.listener = null;
					readStruct.run();

					if( readStruct.retErr != null ) 
						//Blad po stronie serwera
						throw readStruct.retErr;
					// A plain if follows the throw. Since throw leaves the method, this behaves
					// the same as the else-if form used elsewhere.
					if( readStruct.retStruct != null )
						return readStruct.retStruct;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			
			/**
			 * Pobiera informacje ze zmianami w HarmWpis
			 * @param dt - moment od ktorego przekazujemy rekordy
			 * @param lastId - id ostatniego rekordu ktory znamy
			 * @param table - nr seryjne sklepow
			 * @return - UdrClosableIterator - rekordy
			 * @throws EStoreServerDsException
			 */
			public UdrClosableIterator readCentralaCentralKolejnyHarmWpis( IDateTime dt, int lastId,
				UdrTable table ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readCentralaCentralKolejnyHarmWpis]" );

				// Iterator read that sends a change time, a last id and a serial table.
				if( (remoteRes != null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					prm.addDateValue( "OstZmiana", dt.getTime() );
					// The last id goes under 'LastHarmId', an English-style key unlike the 'Ost…'
					// keys of most other reads.
					prm.addIntegerValue( "LastHarmId", lastId );
					// Same 'SklepNrSeryjne' table key as readCentralaCentralHarmCeny; the table is
					// stored as passed.
					prm.addTableValue( "SklepNrSeryjne", table );
					
					TPcmReplClientLib.RunDbxReadIterator readIter = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readCentralaCentralKolejnyHarmWpis, prm );
					readIter.listener = null;
					readIter.run();
					if( readIter.retErr != null ) 
						//Blad po stronie serwera
						throw readIter.retErr;
					// Only a non-null iterator is returned; otherwise control reaches the
					// connection-error exception below.
					if( readIter.retIter != null )
						return readIter.retIter;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( 
					Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( 
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			
			
		/**
			 * Pobiera informacje ze zmianami w HarmWpis
			 * @param dt - moment od ktorego przekazujemy rekordy
			 * @param lastId - id ostatniego rekordu ktory znamy
			 * @return - UdrClosableIterator - rekordy
			 * @throws EStoreServerDsException
			 */
			public UdrClosableIterator readKolejnyHarmWpis( IDateTime dt, int lastId )
				throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readKolejnyHarmWpis]" );

				// Same request as readCentralaCentralKolejnyHarmWpis, without the serial table,
				// sent with the readKolejnyHarmWpis command.
				if( (remoteRes != null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					prm.addDateValue( "OstZmiana", dt.getTime() );
					// 'LastHarmId' carries lastId exactly as in the variant that also sends a
					// serial table.
					prm.addIntegerValue( "LastHarmId", lastId );

					TPcmReplClientLib.RunDbxReadIterator readIter = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readKolejnyHarmWpis, prm );
					readIter.listener = null;
					readIter.run();
					if( readIter.retErr != null ) 
						//Blad po stronie serwera
						throw readIter.retErr;
					if( readIter.retIter != null )
						return readIter.retIter;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			/**
			 * Pobiera informacje ze zmianami w HarmCeny
			 * @param harmId - id harmonogramu
			 * @param lastArtId - id ostatniego towaru ktory znamy
			 * @return - UdrStruct zwrocona przez serwer
			 * @throws EStoreServerDsException
			 */
			public UdrStruct readHarmCeny( int harmId, int lastArtId ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readHarmCeny]" );

				// Same request as readCentralaCentralHarmCeny, without the serial table.
				if( (remoteRes!= null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					// 'HarmId' and 'OstTowId' are both sent even when zero.
					prm.addIntegerValue( "HarmId", harmId );
					prm.addIntegerValue( "OstTowId", lastArtId );

					TPcmReplClientLib.RunDbxReadStruct readStruct = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readHarmCeny, prm );
					readStruct.listener = null;
					readStruct.run();

					if( readStruct.retErr != null ) 
						//Blad po stronie serwera
						throw readStruct.retErr;
					if( readStruct.retStruct != null )
						return readStruct.retStruct;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			
			/**
			 * Pobiera formaty kodow wazonych
			 * @return - UdrClosableIterator - rekordy
			 * @throws EStoreServerDsException
			 */
			public UdrClosableIterator readFormatyKodowWazonych( ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readFormatyKodowWazonych]" );

				// No-argument iterator read; a null request is passed to the runner.
				if( (remoteRes != null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera

					TPcmReplClientLib.RunDbxReadIterator readIter = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readFormatyKodowWazonych, null );
					readIter.listener = null;
					readIter.run();
					if( readIter.retErr != null ) 
						//Blad po stronie serwera
						throw readIter.retErr;
					if( readIter.retIter != null )
						return readIter.retIter;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
			/**
			 * Pobiera wzorce receptur
			 * @param czyReceptury - czy pobierac receptury
			 * @param czyPrzesuniecia - czy pobierac przesuniecia
			 * @param czyZbiorcze - czy pobierac zbiorcze
			 * @return - UdrClosableIterator - rekordy
			 * @throws EStoreServerDsException
			 */
			public UdrClosableIterator readWzorceReceptur( boolean czyReceptury,
				boolean czyPrzesuniecia, boolean czyZbiorcze ) throws EStoreServerDsException {
				//Log
				if( locLog != null ) locLog.logEvent( Level.INFO, "[readWzorceReceptur]" );

				// Iterator read with three boolean selectors, each always sent.
				if( (remoteRes != null) && getConnectionStatus() ) {
					//Odczyt ze zdalnego serwera
					TBasicUdrStruct prm = new TBasicUdrStruct();          
					// The three flags are independent entries. For example, passing true, false,
					// false still sends all three keys, with two of them false.
					prm.addBooleanValue( "CzyReceptury", czyReceptury );
					prm.addBooleanValue( "CzyPrzesuniecia", czyPrzesuniecia );
					prm.addBooleanValue( "CzyZbiorcze", czyZbiorcze );

					TPcmReplClientLib.RunDbxReadIterator readIter = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, 
						TPcmReplCommWorker.SCSPcmReplCommandType.readWzorceReceptur, prm );
					readIter.listener = null;
					readIter.run();
					if( readIter.retErr != null ) 
						//Blad po stronie serwera
						throw readIter.retErr;
					if( readIter.retIter != null )
						return readIter.retIter;
				}

				//Blad 
				if( locLog != null ) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
				throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
			}
    
    /**
     * Struct read for a date range, sent as 'OdDnia' and 'DoDnia'. The two dates are not compared
     * here, so a reversed range is sent as given.
     */
    public UdrStruct readIloscRozPrtMag( IDateTime dOd, IDateTime dDo ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readIloscRozPrtMag]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OdDnia", dOd.getTime() );
            dataToRead.addDateValue( "DoDnia", dDo.getTime() );
            // RunDbxReadStruct and SCSPcmReplCommandType are the imported short names of the same
            // nested types used with full qualification elsewhere.
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readIloscRozPrtMag, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No-argument iterator read for readRegulyRabatowe.
     */
    public UdrClosableIterator readRegulyRabatowe() throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readRegulyRabatowe]" );
        if (remoteRes != null && getConnectionStatus()) {
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readRegulyRabatowe, null );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read with a change time and an optional rule id.
     */
    public UdrClosableIterator readNoweRegulyRabatowe( IDateTime czasRtlZm, Integer regulaId ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readNoweRegulyRabatowe]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            // regulaId is optional. null leaves 'RegulaId' out of the request, while for example
            // 42 sends 'RegulaId' = 42. intValue() is reached only after the null test.
            if (regulaId != null) {
                dataToRead.addIntegerValue( "RegulaId", regulaId.intValue() );
            }
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readNoweRegulyRabatowe, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No-argument iterator read for readRegulyPunktowe.
     */
    public UdrClosableIterator readRegulyPunktowe() throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readRegulyPunktowe]" );
        if (remoteRes != null && getConnectionStatus()) {
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readRegulyPunktowe, null );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read sending only a change time under 'OstZmiana'.
     */
    public UdrClosableIterator readSkladnikiZestawow( IDateTime czasRtlZm ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSkladnikiZestawow]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readSkladnikiZestawow, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Sends a table of recipe components and returns the reply. It writes no INFO entry before the
     * request, and the reply comes from received, not retStruct.
     */
    public UdrStruct sendSkladnikiWzorcaZeSklepu( UdrTable skladnikiWzorca ) throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToSend = new TBasicUdrStruct();
            // The caller's table goes under 'SkladnikiWzorca' unchanged.
            dataToSend.addTableValue( "SkladnikiWzorca", skladnikiWzorca );
            RunDbxSendAndReceiveStruct oper = new RunDbxSendAndReceiveStruct( remoteRes, locLog, SCSPcmReplCommandType.sendSkladnikiWzorcaZeSklepu, dataToSend );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            // Only a non-null reply is returned; a null one falls through to the connection-error
            // exception.
            if (oper.received != null) return oper.received;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No-argument iterator read for readSzablonyMenu.
     */
    public UdrClosableIterator readSzablonyMenu() throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSzablonyMenu]" );
        if (remoteRes != null && getConnectionStatus()) {
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readSzablonyMenu, null );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read sending only a change time.
     */
    public UdrClosableIterator readRozliczeniaCentralne( IDateTime czasRtlZm ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readRozliczeniaCentralne]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readRozliczeniaCentralne, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Struct read that sends an empty struct rather than null.
     */
    public UdrStruct readCentralneWyciagiBankowe() throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readCentralneWyciagiBankowe]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readCentralneWyciagiBankowe, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read sending only a change time.
     */
    public UdrClosableIterator readReklamacjeCentralne( IDateTime czasRtlZm ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readReklamacjeCentralne]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readReklamacjeCentralne, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read sending only a change time, for the readKontrakty command.
     */
    public UdrClosableIterator readKontrakty( IDateTime czasRtlZm ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readKontrakty]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readKontrakty, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Struct read for one document by id, with a boolean telling whether to include the
     * counterparty. Both entries are always sent.
     */
    public UdrStruct readDok( int dokId, boolean czytajKontrahenta ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readDok]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "DokId", dokId );
            dataToRead.addBooleanValue( "CzytajKontrahenta", czytajKontrahenta );
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readDok, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read keyed only by 'DokId'; it pairs with readDok, which returns the document's
     * header struct.
     */
    public UdrClosableIterator readPozDok( int dokId ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readPozDok]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "DokId", dokId );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readPozDok, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read sending only a change time.
     */
    public UdrClosableIterator readParagonyZreplikowane( IDateTime ostZmiana ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readParagonyZreplikowane]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", ostZmiana.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readParagonyZreplikowane, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Struct read keyed by one string. A null serial is passed to addStringValue unchecked.
     */
    public UdrStruct readSklepyCentrNaModemach( String nrSeryjnyCentrNaModemach ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSklepyCentrNaModemach]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addStringValue( "NrSeryjnyCentrNaModemach", nrSeryjnyCentrNaModemach );
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readSklepyCentrNaModemach, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Struct read for one shop document. This method writes no INFO entry, and both ids are always
     * sent, with no positive-value test on the shop id.
     */
    public UdrStruct readSklepDok( int sklepId, int sklepDokId ) throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "SklepId", sklepId );
            dataToRead.addIntegerValue( "SklepDokId", sklepDokId );
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readSklepDok, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Unlike readSklepDok, the shop id here is optional and added only when positive.
     */
    public UdrStruct readSklepDokIdIlosc( int sklepId, int ostSklepDokId ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSklepDokIdIlosc]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "OstSklepDokId", ostSklepDokId );
            // 'SklepId' with a capital S, added only for sklepId > 0; sklepId = 0 sends
            // 'OstSklepDokId' alone.
            if (sklepId > 0) {
                dataToRead.addIntegerValue( "SklepId", sklepId );
            }
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readSklepDokIdIlosc, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Builds the same request as readSklepDokIdIlosc, with the readSklepDokId command.
     */
    public UdrStruct readSklepDokId( int sklepId, int ostSklepDokId ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSklepDokId]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "OstSklepDokId", ostSklepDokId );
            // Same optional 'SklepId' rule as readSklepDokIdIlosc.
            if (sklepId > 0) {
                dataToRead.addIntegerValue( "SklepId", sklepId );
            }
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readSklepDokId, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Iterator read for a shop document's items. This method writes no INFO entry, and both ids
     * are always sent.
     */
    public UdrClosableIterator readSklepPozDok(int aSklepId, int aSklepDokId)
            throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct lMsgStruct = new TBasicUdrStruct();
            lMsgStruct.addIntegerValue("SklepId", aSklepId);
            lMsgStruct.addIntegerValue("SklepDokId", aSklepDokId);
            // The brace that follows this statement opens a plain block; it only limits scope and
            // does not make the steps inside conditional.
            TPcmReplClientLib.RunDbxReadIterator ri = new TPcmReplClientLib.RunDbxReadIterator(
                    remoteRes, locLog,
                    TPcmReplCommWorker.SCSPcmReplCommandType.readSklepPozDok, lMsgStruct
            ); {
                ri.listener = null;
                ri.run();
                if (ri.retErr != null) {
                    throw ri.retErr;
                }
                if (ri.retIter != null) {
                    return ri.retIter;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Struct read with two always-present ids and an optional shop id. This method writes no INFO
     * entry before the request.
     */
    public UdrStruct readSklepRozlicza(int aSklepId, int aDokId, int aKolejnosc)
            throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct lMsgStruct = new TBasicUdrStruct();
            lMsgStruct.addIntegerValue("OstDokId", new Integer(aDokId));
            lMsgStruct.addIntegerValue("OstKolejnosc", new Integer(aKolejnosc));
            // Lower-case 'sklepId', added only when aSklepId > 0.
            if (aSklepId > 0) {
                lMsgStruct.addIntegerValue("sklepId", new Integer(aSklepId));
            }
            TPcmReplClientLib.RunDbxReadStruct rs = new TPcmReplClientLib.RunDbxReadStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepRozlicza, lMsgStruct
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.retStruct != null) {
                    return rs.retStruct;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Struct read with one always-present document id and an optional shop id; this method also
     * writes no INFO entry.
     */
    public UdrStruct readSklepZaleznosc(int aSklepId, int aDokId)
            throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct lMsgStruct = new TBasicUdrStruct();
            lMsgStruct.addIntegerValue("OstDokId", new Integer(aDokId));
            // Lower-case 'sklepId', added only when aSklepId > 0, as in readSklepRozlicza.
            if (aSklepId > 0) {
                lMsgStruct.addIntegerValue("sklepId", new Integer(aSklepId));
            }
            TPcmReplClientLib.RunDbxReadStruct rs = new TPcmReplClientLib.RunDbxReadStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepZaleznosc, lMsgStruct
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.retStruct != null) {
                    return rs.retStruct;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła magazyn ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendMagazynZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // From here the send methods mostly log an INFO entry first, then follow the same check,
        // run and rethrow sequence.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendMagazynZeSklepu]");
        }
        // Connection test as elsewhere; without it no runner is built and nothing is sent.
        if (remoteRes != null && getConnectionStatus()) {
            // aStrukt is passed straight to the runner, not wrapped in a new struct, so its layout
            // must already match what the sendMagazynZeSklepu command reads.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendMagazynZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                // The reply is returned only when non-null; a null reply without error ends in the
                // connection-error exception.
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła dane sklepu ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending, as in sendMagazynZeSklepu.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The caller's struct is sent as is under the sendSklepZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła dane sklep-magazyn ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepMagazynZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepMagazynZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The caller's struct is sent unwrapped with the sendSklepMagazynZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepMagazynZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła opłatę ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendOplataZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendOplataZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendOplataZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendOplataZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła opłatę sklepu ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepOplataZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepOplataZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendSklepOplataZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepOplataZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła kartoteke asortymentu ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendAsortymentZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendAsortymentZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendAsortymentZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendAsortymentZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * sygnalizuje koniec wysyłania asortymentów ze sklepu
     *
     * @throws EStoreServerDsException
     */
    public UdrStruct finishAsortymentyZeSklepu()
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[finishAsortymentyZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // No data comes from the caller, so a new empty struct is sent with the
            // finishAsortymentyZeSklepu command. The runner still needs a struct here, unlike the
            // null requests some reads use.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.finishAsortymentyZeSklepu, new TBasicUdrStruct()
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla formy platnosci ze sklepu POS 7
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendFormPlatnPos7ZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendFormPlatnPos7ZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendFormPlatnPos7ZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendFormPlatnPos7ZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla nowa regule rabatowa
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendNowaRegulaRabatowaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendNowaRegulaRabatowaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendNowaRegulaRabatowaZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendNowaRegulaRabatowaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla zalegle powiazania opakowan ze sklepu
     *
     * @throws EStoreServerDsException
     */
    public UdrStruct sendZaleglePowiazaniaOpakowanZeSklepu()
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendZaleglePowiazaniaOpakowanZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // Sends a new empty struct, as finishAsortymentyZeSklepu does; the caller supplies
            // nothing.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendZaleglePowiazaniaOpakowanZeSklepu, new TBasicUdrStruct()
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla zalegle powiazania kont lojalnosciowych ze sklepu
     *
     * @throws EStoreServerDsException
     */
    public UdrStruct sendZapiszZaleglePowiazaniaKontLojZeSklepu()
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendZapiszZaleglePowiazaniaKontLojZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The command constant is sendZapiszZaleglePowKontLoj, a shortened form of this
            // method's name; the request is an empty struct.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendZapiszZaleglePowKontLoj, new TBasicUdrStruct()
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla uzytkownika ze sklepu do centrali
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendUzytkownikaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendUzytkownikaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendUzytkownikaZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendUzytkownikaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla sklep uzytkownika ze sklepu do centrali
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepUzytkownikaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepUzytkownikaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendSklepUzytkownikaZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepUzytkownikaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla role ze sklepu do centrali
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendRolaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendRolaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendRolaZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendRolaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla sklep roli ze sklepu do centrali
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepRolaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // INFO entry before sending.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepRolaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The struct is forwarded unwrapped with the sendSklepRolaZeSklepu command.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepRolaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła tablicę paneli ze sklepu
     *
     * @param aTabPanel
     * @throws EStoreServerDsException
     */
    public UdrStruct sendPanelZeSklepu(UdrTable aTabPanel)
            throws EStoreServerDsException {
        // Unlike the struct senders above, this method writes no INFO entry and wraps its input.
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct lStrukt = new TBasicUdrStruct();
            // The panel table is wrapped in a new struct under 'Panel', because the runner takes a
            // struct, not a table.
            lStrukt.addTableValue("Panel", aTabPanel);
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendPanelZeSklepu, lStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }




  /**
   * Sends the caller's struct unwrapped with the sendWaluteZeSklepu command, after an INFO entry.
   */
  public UdrStruct sendWaluteZeSklepu  (UdrStruct data) throws EStoreServerDsException {
          if(locLog!=null) locLog.logEvent(Level.INFO,"[sendWaluteZeSklepu]");
  	
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  // The request is the caller's struct itself; nothing is added to it here.
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendWaluteZeSklepu, 
                          data);
        
                  cl.listener=null;
                  
                  cl.run();

                  if (cl.retErr!=null) throw cl.retErr;
                  // Returns received only when non-null; otherwise control reaches the
                  // connection-error exception.
                  if (cl.received!=null) return cl.received;
          }
          // Literal Polish letters again; the text matches the escaped form only under the
          // matching source encoding.
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
   /**
    * Same unwrapped send as sendWaluteZeSklepu, with the sendSklepWaluteZeSklepu command.
    */
   public UdrStruct sendSklepWaluteZeSklepu (UdrStruct data)  throws EStoreServerDsException  {
          if(locLog!=null) locLog.logEvent(Level.INFO,"[sendSklepWaluteZeSklepu]");
  
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepWaluteZeSklepu, 
                          data);
                
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Same unwrapped send pattern, with the sendKaseZeSklepu command.
   */
  public UdrStruct sendKaseZeSklepu    (UdrStruct data)     throws EStoreServerDsException  {
          if(locLog!=null) locLog.logEvent(Level.INFO,"[sendKaseZeSklepu]");
  
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendKaseZeSklepu, 
                          data);
                
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Same unwrapped send pattern, with the sendSklepKaseZeSklepu command.
   */
  public UdrStruct sendSklepKaseZeSklepu(UdrStruct data)    throws EStoreServerDsException {
          if(locLog!=null) locLog.logEvent(Level.INFO,"[sendSklepKaseZeSklepu]");
  
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepKaseZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Wraps a table under 'Kontrahenci' and sends it. This method writes no INFO entry, unlike the
   * struct senders just above.
   */
  public UdrStruct sendKontrahentaZeSklepu (UdrTable dataKontrahenci)       throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  // sendSklepKontrahentaZeSklepu uses this same 'Kontrahenci' key, so only the
                  // command constant tells the two requests apart.
                  data.addTableValue("Kontrahenci", dataKontrahenci);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendKontrahentaZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
 

  /**
   * Wraps a table under 'NrRej' and sends it, without an INFO entry.
   */
  public UdrStruct sendNrRejZeSklepu(UdrTable dataNrRej)      throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("NrRej", dataNrRej);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendNrRejZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Wraps a table under 'KontaLoj' and sends it, without an INFO entry.
   */
  public UdrStruct sendKontoLojZeSklepu(UdrTable dataKontoLoj)      throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("KontaLoj", dataKontoLoj);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendKontoLojZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Uses the same 'KontaLoj' key as sendKontoLojZeSklepu; only the command constant differs.
   */
  public UdrStruct sendSklepKontoLojZeSklepu(UdrTable dataKontoLoj)     throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("KontaLoj", dataKontoLoj);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepKontoLojZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
    /**
     * Same 'Kontrahenci' key as sendKontrahentaZeSklepu, sent with the
     * sendSklepKontrahentaZeSklepu command.
     */
    public UdrStruct sendSklepKontrahentaZeSklepu(UdrTable dataKontraTabela) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Kontrahenci", dataKontraTabela);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepKontrahentaZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Wraps a table under 'SklepNrRej'; unlike the KontaLoj and Kontrahenci pairs, this shop variant
   * has its own key.
   */
  public UdrStruct sendSklepNrRejZeSklepu(UdrTable dataSklepNrRej)      throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("SklepNrRej", dataSklepNrRej);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepNrRejZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }


  
    /**
     * Wraps a table under 'Dostawcy' and sends it, without an INFO entry.
     */
    public UdrStruct sendDostawceZeSklepu(UdrTable dataDostawca) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Dostawcy", dataDostawca);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendDostawceZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Wraps a table under 'KontrDostawcy', a different key from sendDostawceZeSklepu, and sends it.
   */
  public UdrStruct sendSklepDostawceZeSklepu(UdrTable dataSklepDostawca) throws EStoreServerDsException{
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("KontrDostawcy", dataSklepDostawca);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepDostawceZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  
  }
  
  
  /**
   * Sends the caller's struct unwrapped, without an INFO entry.
   */
  public UdrStruct sendArtykulZeSklepu(UdrStruct data) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendArtykulZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Unwrapped struct send with the sendSklepArtykulZeSklepu command.
   */
  public UdrStruct sendSklepArtykulZeSklepu(UdrStruct data) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepArtykulZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Wraps a table under 'Towary'. The three goods senders that follow use the same key and differ
   * only in their command constant.
   */
  public UdrStruct sendTowarZeSklepuPelneDane(UdrTable dataTowary) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Towary", dataTowary);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuPelneDane, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  
  }
  
  /**
   * Same 'Towary' key, with the sendSklepTowarZeSklepuPelneDane command.
   */
  public UdrStruct sendSklepTowarZeSklepuPelneDane(UdrTable dataSklepTowar) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Towary", dataSklepTowar);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepTowarZeSklepuPelneDane, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Same 'Towary' key, with the sendTowarZeSklepuTylkoIstw command.
   */
  public UdrStruct sendTowarZeSklepuTylkoIstw(UdrTable dataTowary)      throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Towary", dataTowary);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuTylkoIstw, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  

  /**
   * Same 'Towary' key, with the sendTowarZeSklepuTylkoCeny command.
   */
  public UdrStruct sendTowarZeSklepuTylkoCeny(UdrTable dataTowary)   throws EStoreServerDsException {
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Towary", dataTowary);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuTylkoCeny, 
                          data);
                  
                  cl.listener=null;
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Wraps a table under 'Grupy'; sendSklepGrupaAkcyzowaZeSklepu reuses the same key.
   */
  public UdrStruct sendGrupaAkcyzowaZeSklepu(UdrTable dataGrupy) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Grupy", dataGrupy);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendGrupaAkcyzowaZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Same 'Grupy' key, with the sendSklepGrupaAkcyzowaZeSklepu command.
   */
  public UdrStruct sendSklepGrupaAkcyzowaZeSklepu(UdrTable dataSklepGrupy) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Grupy", dataSklepGrupy);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepGrupaAkcyzowaZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
 
    /**
     * Sends the caller's struct unwrapped with the sendDzienRozlZeSklepuPoczatek command. The
     * methods from here copy retErr and received into locals before testing them, which behaves
     * the same as testing the fields directly.
     */
    public UdrStruct sendDzienRozlZeSklepuPoczatek(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            // Res and Err start as null and are overwritten right after run(), so their initial
            // values are never used in a test.
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendDzienRozlZeSklepuPoczatek,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            // The error is thrown before the reply is looked at, keeping the error-first rule of
            // every other method.
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        // The message is held in one local so the log entry and the exception text are the same
        // string.
        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
    /**
     * Wraps a table under 'StanPrtMag' and sends it. By its command constant it sits between the
     * Poczatek and Koniec calls.
     */
    public UdrStruct sendDzienRozlZeSklepuStanPrtMag(UdrTable array)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res = null;
            EStoreServerDsException Err = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            // The caller's table is stored by reference inside the new wrapper struct.
            tmp.addTableValue("StanPrtMag", array);
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendDzienRozlZeSklepuStanPrtMag,
                tmp);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
   
    
    
    /**
     * Sends the caller's struct unwrapped with the sendDzienRozlZeSklepuKoniec command.
     */
    public UdrStruct sendDzienRozlZeSklepuKoniec(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendDzienRozlZeSklepuKoniec,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
        
    /**
     * Unwrapped struct send with the sendSklepDzienRozlZeSklepu command. No INFO entry is written.
     */
    public UdrStruct sendSklepDzienRozlZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendSklepDzienRozlZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
    /**
     * Unwrapped struct send with the sendNaZakonczenieEksportu command.
     */
    public UdrStruct sendNaZakonczenieEksportu(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendNaZakonczenieEksportu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
   
    
    /**
     * Same as sendNaZakonczenieEksportu, with the sendNaZakonczenieEksportuCentralaCentral
     * command.
     */
    public UdrStruct sendNaZakonczenieEksportuCentralaCentral(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendNaZakonczenieEksportuCentralaCentral,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
    /**
     * The command constant here is sendDokumentZeSklepu, spelled out in full, unlike this method's
     * name.
     */
    public UdrStruct sendDokZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendDokumentZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
    
    /**
     * The command constant is sendSklepDokumentZeSklepu, whose spelling differs from this method's
     * name.
     */
    public UdrStruct sendSklepDokZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendSklepDokumentZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
       
    /**
     * The command constant is sendPozDokZeSklepu, without the word Partia that this method's name
     * carries.
     */
    public UdrStruct sendPozDokPartiaZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendPozDokZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
        /**
         * Unwrapped struct send with the sendKoniecDokZeSklepu command.
         */
        public UdrStruct sendKoniecDokZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendKoniecDokZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    /**
     * The command constant is sendSklepPozDokZeSklepu, again without Partia.
     */
    public UdrStruct sendSklepPozDokPartiaZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendSklepPozDokZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
    /**
     * Unwrapped struct send with the sendKoniecSklepDokZeSklepu command.
     */
    public UdrStruct sendKoniecSklepDokZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendKoniecSklepDokZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
    /**
     * Unlike the other Res/Err senders, this one writes an INFO entry first.
     */
    public UdrStruct sendParagonZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
    	if (locLog != null)
    	{
    		locLog.logEvent(Level.INFO, "[sendParagonZeSklepu]");
    	}
    	
        // The connection test comes after the INFO entry, so the entry is written even when the
        // send is then refused.
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendParagonZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    /**
     * Also logs at INFO first; otherwise the same as sendParagonZeSklepu, with a different command
     * constant.
     */
    public UdrStruct sendSklepParagonZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
    	if (locLog != null)
    	{
    		locLog.logEvent(Level.INFO, "[sendSklepParagonZeSklepu]");
    	}
    	
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendSklepParagonZeSklepu,
                dane);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
 
    
    /**
     * Wraps a table under 'PrtMag' and sends it.
     */
    public UdrStruct sendPrtMagZeSklepu(UdrTable Array)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            tmp.addTableValue("PrtMag", Array);
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendPrtMagZeSklepu,
                tmp);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    /**
     * Wraps the caller's struct, not a table, under 'PrtMag' with addStructValue. The table-based
     * sendPrtMagZeSklepu uses the same key, so the value type depends on the command.
     */
    public UdrStruct sendPrtMagDuzaZeSklepuPoczatek(UdrStruct DzienRozl)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            // The struct is nested whole under 'PrtMag', one level deeper than in the unwrapped
            // struct senders.
            tmp.addStructValue("PrtMag", DzienRozl);
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendPrtMagDuzaZeSklepuPoczatek,
                tmp);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
     /**
      * Wraps a table under 'RozPrtMag', the middle step whose command constant ends in
      * Rozliczenia.
      */
     public UdrStruct sendPrtMagDuzaZeSklepuRozliczenia(UdrTable Array)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            tmp.addTableValue("RozPrtMag", Array);
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendPrtMagDuzaZeSklepuRozliczenia,
                tmp);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    /**
     * Same wrapping as sendPrtMagDuzaZeSklepuPoczatek, with the Koniec command constant.
     */
    public UdrStruct sendPrtMagDuzaZeSklepuKoniec(UdrStruct DzienRozl)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            // The struct goes under 'PrtMag' via addStructValue, exactly as in the Poczatek call.
            tmp.addStructValue("PrtMag", DzienRozl);
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendPrtMagDuzaZeSklepuKoniec,
                tmp);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
 
    
    /**
     * Wraps a table under 'SklepPrtMag' and sends it.
     */
    public UdrStruct sendSklepPrtMagZeSklepu(UdrTable Array)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            tmp.addTableValue("SklepPrtMag", Array);
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendSklepPrtMagZeSklepu,
                tmp);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    /**
     * Wysyłanie raportu wartości początkowych.
     * @param Array tabela z danymi do raportu
     * @return Obiekt UdrStruct z odpowiedzią serwera
     * @throws EStoreServerDsException 
     */
    public UdrStruct sendRapWartPoczZeSklepu(UdrTable Array)
    throws EStoreServerDsException
    {
    	// Writes an INFO entry first, like the receipt senders.
    	if (locLog != null)
    	{
    		locLog.logEvent(Level.INFO, "[sendRapWartPoczZeSklepu]");
    	}
    	
        // Same connection test and Res/Err handling as the senders above.
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            // The report table goes under 'RapWartPocz'.
            tmp.addTableValue("RapWartPocz", Array);
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendRapWartPoczZeSklepu,
                tmp);
            RunStoreServerClientDs.listener = null;
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            if (Err != null) throw Err;
            if (Res != null)
            {
                return Res;
            }
        }

        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }

	/**
	 * Struct read sending a change time and 'MaxGrAkcId'. The methodName local holds the log
	 * label.
	 */
	public UdrStruct readGrupaAkcyzowa(IDateTime lastUpdate, int maxGrAkcId) throws EStoreServerDsException {
		String methodName = "[readGrupaAkcyzowa]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		// lastUpdate.getTime() runs only after the connection test, so a null lastUpdate
    		// throws NullPointerException only when connected.
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("MaxGrAkcId", new Integer(maxGrAkcId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readGrupaAkcyzowa, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Struct read keyed by the generic 'OstId'; readTypOs, readSklepZgoda and readZgoda use the
	 * same key text for their own ids.
	 */
	public UdrStruct readSklepTypOs( int lastOstId) throws EStoreServerDsException {
		String methodName = "[readSklepTypOs]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addIntegerValue("OstId", new Integer(lastOstId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readSklepTypOs, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Sends a change time and maxOstId, also under the key 'OstId'.
	 */
	public UdrStruct readTypOs( IDateTime lastUpdate, int maxOstId) throws EStoreServerDsException {
		String methodName = "[readTypOs]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("OstId", new Integer(maxOstId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readTypOs, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Forwards the caller's struct unwrapped and returns received.
	 */
	public UdrStruct sendTypOsZeSklepu( UdrStruct typOsList) throws EStoreServerDsException {
		String methodName = "[sendTypOsZeSklepu]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TPcmReplClientLib.RunDbxSendAndReceiveStruct task = new TPcmReplClientLib.RunDbxSendAndReceiveStruct( remoteRes, locLog,
        			TPcmReplCommWorker.SCSPcmReplCommandType.sendTypOsZeSklepu, typOsList);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.received != null)
				return task.received;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}

	/**
	 * Struct read whose id goes under the shared key 'OstId'.
	 */
	public UdrStruct readSklepZgoda( int lastKontrZgodaId) throws EStoreServerDsException {
		String methodName = "[readSklepZgoda]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addIntegerValue("OstId", new Integer(lastKontrZgodaId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readSklepZgoda, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Sends a change time and maxKontrZgodaId under 'OstId'.
	 */
	public UdrStruct readZgoda( IDateTime lastUpdate, int maxKontrZgodaId) throws EStoreServerDsException {
		String methodName = "[readZgoda]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("OstId", new Integer(maxKontrZgodaId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readZgoda, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Forwards the caller's struct unwrapped with the sendZgodaZeSklepu command.
	 */
	public UdrStruct sendZgodaZeSklepu( UdrStruct zgodaList) throws EStoreServerDsException {
		String methodName = "[sendZgodaZeSklepu]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TPcmReplClientLib.RunDbxSendAndReceiveStruct task = new TPcmReplClientLib.RunDbxSendAndReceiveStruct( remoteRes, locLog,
        			TPcmReplCommWorker.SCSPcmReplCommandType.sendZgodaZeSklepu, zgodaList);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.received != null)
				return task.received;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}

	/**
	 * Sends three entries: change time, 'OstKontrId' and 'OstZgId'. Here the consent id uses
	 * 'OstZgId', not 'OstId' as in readZgoda.
	 */
	public UdrStruct readStanZgody( IDateTime lastUpdate, int lastKontrId, int maxKontrZgodaId) throws EStoreServerDsException {
		String methodName = "[readStanZgody]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("OstKontrId", new Integer(lastKontrId));
    		readParam.addIntegerValue("OstZgId", new Integer(maxKontrZgodaId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readStanZgody, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Forwards the caller's struct unwrapped with the sendZdarzOsZeSklepu command.
	 */
	public UdrStruct sendZdarzOsZeSklepu( UdrStruct zdarzOsList) throws EStoreServerDsException {
		String methodName = "[sendZdarzOsZeSklepu]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TPcmReplClientLib.RunDbxSendAndReceiveStruct task = new TPcmReplClientLib.RunDbxSendAndReceiveStruct( remoteRes, locLog,
        			TPcmReplCommWorker.SCSPcmReplCommandType.sendZdarzOsZeSklepu, zdarzOsList);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.received != null)
				return task.received;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Forwards the caller's struct unwrapped with the sendBankiZeSklepu command.
	 */
	public UdrStruct sendBankiZeSklepu( UdrStruct bankiList) throws EStoreServerDsException {
		String methodName = "[sendBankiZeSklepu]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TPcmReplClientLib.RunDbxSendAndReceiveStruct task = new TPcmReplClientLib.RunDbxSendAndReceiveStruct( remoteRes, locLog,
        			TPcmReplCommWorker.SCSPcmReplCommandType.sendBankiZeSklepu, bankiList);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.received != null)
				return task.received;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Forwards the caller's struct unwrapped with the sendKontaBankoweZeSklepu command.
	 */
	public UdrStruct sendKontaBankoweZeSklepu( UdrStruct kontaBankoweList) throws EStoreServerDsException {
		String methodName = "[sendKontaBankoweZeSklepu]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TPcmReplClientLib.RunDbxSendAndReceiveStruct task = new TPcmReplClientLib.RunDbxSendAndReceiveStruct( remoteRes, locLog,
        			TPcmReplCommWorker.SCSPcmReplCommandType.sendKontaBankoweZeSklepu, kontaBankoweList);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.received != null)
				return task.received;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Sends a change time and 'MaxBankId'.
	 */
	public UdrStruct readBanki( IDateTime lastUpdate, int maxBankId) throws EStoreServerDsException {
		String methodName = "[readBanki]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("MaxBankId", new Integer(maxBankId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readBanki, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Sends a change time and 'MaxKBId', spelled with a capital B, unlike the parameter name
	 * maxKbId.
	 */
	public UdrStruct readKontaBankowe( IDateTime lastUpdate, int maxKbId) throws EStoreServerDsException {
		String methodName = "[readKontaBankowe]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
         	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("MaxKBId", new Integer(maxKbId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readKontaBankowe, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * The command constant is readOplata, singular, while this method's name is plural.
	 */
	public UdrStruct readOplaty( IDateTime lastUpdate, int maxOplataId) throws EStoreServerDsException {
		String methodName = "[readOplaty]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("MaxOplataId", new Integer(maxOplataId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readOplata, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Sends a change time, 'MaxTowId' and a serial table, the request of readTowaryPelneDane plus
	 * 'SklepNrSeryjne'.
	 */
	public UdrStruct readCentralaCentralTowaryPelneDane( IDateTime lastUpdate, int maxTowId, UdrTable sklepSerialTable) throws EStoreServerDsException {
		String methodName = "[readCentralaCentralTowaryPelneDane]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
         	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("MaxTowId", new Integer(maxTowId));
    		readParam.addTableValue("SklepNrSeryjne", sklepSerialTable);
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readCentralaCentralTowaryPelneDane, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	/**
	 * Sends a change time, 'MaxKontrId' and the same 'SklepNrSeryjne' table key.
	 */
	public UdrStruct readCentralaCentralKontrahentPelneDane(IDateTime lastUpdate, int maxKontrId, UdrTable sklepSerialTable) throws EStoreServerDsException {
		String methodName = "[readCentralaCentralKontrahentPelneDane]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("MaxKontrId", new Integer(maxKontrId));
    		readParam.addTableValue("SklepNrSeryjne", sklepSerialTable);
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readCentralaCentralKontrahentPelneDane, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	/**
	 * Iterator read sending a change time and the serial table, returning retIter.
	 */
	public UdrClosableIterator readCentralaCentralKontrakty(IDateTime lastUpdate, UdrTable sklepSerialTable) throws EStoreServerDsException {
		String methodName = "[readCentralaCentralKontrakty]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addTableValue("SklepNrSeryjne", sklepSerialTable);
    		TPcmReplClientLib.RunDbxReadIterator task = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readCentralaCentralKontrakty, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retIter != null)
				return task.retIter;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * The parameter maxDokId is sent under the key 'DokId', not a Max… key; the serial table goes
	 * under 'SklepNrSeryjne'.
	 */
	public UdrStruct readCentralaCentralDok( int maxDokId, UdrTable sklepSerialTable) throws EStoreServerDsException {
		String methodName = "[readCentralaCentralDok]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
        	readParam.addIntegerValue("DokId", maxDokId);
        	readParam.addTableValue("SklepNrSeryjne", sklepSerialTable);
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readCentralaCentralDok, readParam);
    		task.listener = null;
    		task.run();
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}

    /**
     * Iterator read for one document's items, with the serial table alongside the document id.
     */
    public UdrClosableIterator readCentralaCentralPozDok(int dokId,
                                                       UdrTable sklepNrSeryjneTable)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readCentralaCentralPozDok]");
      if (remoteRes != null && getConnectionStatus()) {
        // 'DokId' and 'SklepNrSeryjne' match the keys of readCentralaCentralDok, so the two calls
        // can be used as header and items of one document.
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addIntegerValue("DokId", dokId);
        args.addTableValue("SklepNrSeryjne", sklepNrSeryjneTable);
        RunDbxReadIterator runRun = new RunDbxReadIterator(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                      readCentralaCentralPozDok, args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.retIter != null)
          return runRun.retIter;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Wraps a table under 'DwTypDok' and sends it. This method writes no INFO entry.
     */
    public UdrStruct sendDwTypDokZKonsoli(UdrTable listaZobiektami)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addTableValue("DwTypDok", listaZobiektami);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                sendDwTypDokZKonsoli,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Wraps a table under 'DwData', without an INFO entry.
     */
    public UdrStruct sendDwDataZKonsoli(UdrTable listaZobiektami)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addTableValue("DwData", listaZobiektami);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                    sendDwDataZKonsoli,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Wraps a table under 'DwSprzedaz', without an INFO entry.
     */
    public UdrStruct sendDwSprzedazZKonsoli(UdrTable listaZobiektami)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addTableValue("DwSprzedaz", listaZobiektami);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                    sendDwSprzedazZKonsoli,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * No-argument iterator read for readPlikiEdi.
     */
    public UdrClosableIterator readPlikiEdi()
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readPlikiEdi]");
      if (remoteRes != null && getConnectionStatus()) {
        RunDbxReadIterator runRun = new RunDbxReadIterator(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readPlikiEdi,
            null);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.retIter != null)
          return runRun.retIter;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Iterator read with one string under 'Maska'; the value is sent unchecked, so null or empty
     * values go through as given.
     */
    public UdrClosableIterator readPlikiObce(String maska)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readPlikiObce]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addStringValue("Maska", maska);
        RunDbxReadIterator runRun = new RunDbxReadIterator(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readPlikiObce,
            args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.retIter != null)
          return runRun.retIter;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Iterator read whose version parameter is sent as a string.
     */
    public UdrClosableIterator readPlikiUpgradeu(IAppVersion zadanaWersja)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readPlikiUpgradeu]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        // zadanaWersja.toStringFormatted() turns the version into text for 'ZadanaWersja'. A null
        // zadanaWersja throws NullPointerException here once connected.
        args.addStringValue("ZadanaWersja", zadanaWersja.toStringFormatted());
        RunDbxReadIterator runRun = new RunDbxReadIterator(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.
                readPlikiUpgradeu, args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.retIter != null)
          return runRun.retIter;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Sends replication times and status with the sendCzasyReplikacji command. Two entries are
     * always present, and the others depend on null checks.
     */
    public UdrStruct sendCzasyReplikacjiZeSklepu(
        IDateTime ostImport, IDateTime ostEksport, IDateTime ostPotwEksport,
        boolean bylPelnyImport,
        IDateTime dataBackup, int kolejnyWDniuBackup,
        UdrTable sklepyBezPelnegoImportuTabela)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[sendCzasyReplikacjiZeSklepu]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        // ostImport and ostEksport are always read, so either being null throws
        // NullPointerException after the connection test.
        args.addDateValue("OstImport", ostImport.getTime());
        args.addDateValue("OstEksport", ostEksport.getTime());
        // 'OstPotwEksport' is added only when ostPotwEksport is non-null; null simply omits it.
        if(ostPotwEksport!=null)
          args.addDateValue("OstPotwEksport", ostPotwEksport.getTime());
        args.addBooleanValue("BylPelnyImport", bylPelnyImport);
        // The backup date and its sequence number travel together: dataBackup = null omits both
        // 'DataBo' and 'KolejnyWDniuBo', even if kolejnyWDniuBackup is, say, 3.
        if (dataBackup != null) {
          args.addDateValue("DataBo", dataBackup.getTime());
          args.addIntegerValue("KolejnyWDniuBo", kolejnyWDniuBackup);
        }
        // The table is always added under 'SklepPelnyImport', whatever its contents.
        args.addTableValue("SklepPelnyImport", sklepyBezPelnegoImportuTabela);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.sendCzasyReplikacji,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Sends one time value under 'TymczasowyCzasEksportu' and returns the reply struct.
     */
    public UdrStruct sendTymczasowyCzasEksportu(
        IDateTime tymczasowyCzasEksportu)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[sendTymczasowyCzasEksportu]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        // getTime() is called after the connection test, so a null argument fails only when
        // connected.
        args.addDateValue("TymczasowyCzasEksportu",
            tymczasowyCzasEksportu.getTime());
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                sendTymczasowyCzasEksportu,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Despite its read name, this uses the send-and-receive runner and returns received, not
     * retStruct.
     */
    public UdrStruct readLastSklepKontrId(Integer sklepId)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepKontrId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        // The boxed Integer sklepId is passed to addIntegerValue as it is.
        args.addIntegerValue("SklepId", sklepId);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                readLastSklepKontrId,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Same send-and-receive read as readLastSklepKontrId, with the readLastSklepKontoId command.
     */
    public UdrStruct readLastSklepKontoId(Integer sklepId)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepKontoId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addIntegerValue("SklepId", sklepId);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readLastSklepKontoId,
            args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Same send-and-receive read, with the readLastSklepTowId command.
     */
    public UdrStruct readLastSklepTowId(Integer sklepId)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepTowId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addIntegerValue("SklepId", sklepId);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.readLastSklepTowId,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Keyed by a string serial under 'NrSeryjny'; like the other readLast methods it uses the
     * send-and-receive runner.
     */
    public UdrStruct readLastSklepDokId(String nrSeryjnyKasy)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepDokId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addStringValue("NrSeryjny", nrSeryjnyKasy);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readLastSklepDokId,
            args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Same 'NrSeryjny' request as readLastSklepDokId, with the readLastSklepParId command.
     */
    public UdrStruct readLastSklepParId(String nrSeryjnyKasy)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepParId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addStringValue("NrSeryjny", nrSeryjnyKasy);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readLastSklepParId,
            args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Sends a list of file names for deletion and returns nothing. After run() without retErr it
     * returns whether or not a reply arrived.
     */
    public void deletePlikiEdi(ArrayList<String> fileNames)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[deletePlikiEdi]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        try {
          // The table is typed STRING, so each element added below is a file name string.
          TBaseUdrTable fileNamesTable = new TBaseUdrTable(
              UdrStruct.FieldType.STRING);
          // Copies the names in list order. An empty list still sends an empty 'FileNames' table,
          // and a null list throws NullPointerException at size().
          for (int i = 0; i < fileNames.size(); i++) {
            fileNamesTable.addElement(fileNames.get(i));
          }
          // The try covers table creation, each addElement and addTableValue, so a UdrException
          // from any of them is caught.
          args.addTableValue("FileNames", fileNamesTable);
        } catch (UdrException e) {
          // The UdrException is wrapped with its message and kept as the cause.
          throw new EStoreServerDsException(e.getMessage(), e);
        }
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.deletePlikiEdi,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        // Returns after a successful run() without looking at received, so a missing reply is not
        // treated as a failure.
        return;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Same as deletePlikiEdi, with the deletePlikiObce command.
     */
    public void deletePlikiObce(ArrayList<String> fileNames)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[deletePlikiObce]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        try {
          TBaseUdrTable fileNamesTable = new TBaseUdrTable(
              UdrStruct.FieldType.STRING);
          // Same copy loop as deletePlikiEdi: list order is kept, and an empty list sends an empty
          // table.
          for (int i = 0; i < fileNames.size(); i++) {
            fileNamesTable.addElement(fileNames.get(i));
          }
          args.addTableValue("FileNames", fileNamesTable);
        } catch (UdrException e) {
          throw new EStoreServerDsException(e.getMessage(), e);
        }
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.deletePlikiObce,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        // Returns regardless of any reply, as deletePlikiEdi does.
        return;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Forwards the caller's struct unwrapped with the sendPlikEdi command. This method writes no
     * INFO entry.
     */
    public UdrStruct sendPlikEdiZeSklepu(UdrStruct fileData)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.sendPlikEdi,
                fileData);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        // received is returned even when null. Unlike most send methods, a null reply here reaches
        // the caller as null rather than as the connection-error exception.
        return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Same as sendPlikEdiZeSklepu, with the sendPlikObcy command.
     */
    public UdrStruct sendPlikObcyZeSklepu(UdrStruct fileData)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.sendPlikObcy,
                fileData);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        // As in sendPlikEdiZeSklepu, a null received is returned to the caller without being
        // turned into an exception.
        return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }
}
