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

/**
 * Client side of the PCM replication commands. Each public method checks the connection, packs its
 * arguments into a TBasicUdrStruct under the key strings below, runs one SCSPcmReplCommandType
 * command through a TPcmReplClientLib runner and returns its struct or iterator. The key string
 * values, not the constant names, are what the request carries, so changing a value changes what
 * the command receives.
 */
public class TPcmReplClientService extends TBaseClientService 
{
    /**
     * Setup from a dircom configuration file. The flag to use BlowFish is passed on to the base
     * service unchanged.
     */
    TPcmReplClientService( ISrvAdress[] aSrvAdressTab, IAppVersion aAppVersion, IEventJournal aAppLog,
            String aDircomConfigFile, int aMinTimeout, boolean aSkipReConnection, boolean aUseBlowFish )
    {
        // All three constructors register under the same service name, "PcmReplClientService".
        super(  aSrvAdressTab, aAppLog, aDircomConfigFile, aMinTimeout, aSkipReConnection, aAppVersion, "PcmReplClientService", aUseBlowFish );
    }

    /**
     * Setup from a DZD node name, login, password, local PC name and DCOM protocol. Unlike the
     * first constructor, it takes no configuration file and no BlowFish flag.
     */
    TPcmReplClientService( ISrvAdress[] aSrvAdressTab, IAppVersion aAppVersion, IEventJournal aAppLog,
            String aDZDNodeName, String aLogin, String aPassw, String aLocalPC, String aDCOMProtocol,
            int aMinTimeout, boolean aSkipReconnection )
    {
        super( aSrvAdressTab, aAppLog, aDZDNodeName, aLogin, aPassw, aLocalPC, aDCOMProtocol, aMinTimeout, aAppVersion, aSkipReconnection, "PcmReplClientService"  );
    }

    /**
     * Setup from a DZD server name and its coclass CLSID bytes. Here the password is passed as
     * bytes, not as a String.
     */
    TPcmReplClientService(  ISrvAdress[] aSrvAdressTab, IAppVersion aAppVersion, IEventJournal aAppLog,
            String aDZDSrvName, byte[] aDZDSrvCoClassCLSID, String aLogin, byte[] aPassw, String aLocalPC,
            int aMinTimeout, boolean aSkipReconnection )
    {
        super( aSrvAdressTab, aAppLog, aDZDSrvName, aDZDSrvCoClassCLSID, aLogin, aPassw, aLocalPC, aMinTimeout, aAppVersion, aSkipReconnection, "PcmReplClientService" );
    }

  /*---   keys of the request structures    ---*/
    private static final String NRSKLEPU    = "NrSklepu";
    private static final String NRSERYJNY   = "NrSeryjny";
    private static final String APPVERSION  = "ApplicationVersion";
    private static final String OBSLUGAKL   = "ObslugaKontLoj";
    private static final String OBSLUGAPOS7 = "ObslugaFormPlatnPos7";
    private static final String ISERROR     = "IsError";
    private static final String MESSAGE     = "Message";
    private static final String EXCPTAB     = "ExceptionTab";
    private static final String CLIENTTIME  = "ClientTime";
    private static final String ILEDNI      = "IleDni";
    private static final String OSTZMIANA   = "OstZmiana";

    public void startSession( int aNrSklepu, String aNrSeryjny, boolean aObslugaKontLoj, boolean aObslugaPos7 ) throws EStoreServerDsException
    {
        // Only the store number and serial number are logged. The two flags and the version are
        // sent but left out of the log line.
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[startSession] "+NRSKLEPU+"="+aNrSklepu+", "+NRSERYJNY+"="+aNrSeryjny);
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // The number is boxed explicitly. readKursWaluty passes its int the same way through
          // autoboxing.
          inpUdr.addIntegerValue( NRSKLEPU, new Integer(aNrSklepu) );
          inpUdr.addStringValue( NRSERYJNY, aNrSeryjny );
          // locAppVersion must be set, because its UDR form is sent with every session start.
          inpUdr.addStructValue( APPVERSION, locAppVersion.asUdr() );
          inpUdr.addBooleanValue( OBSLUGAKL, aObslugaKontLoj );
          inpUdr.addBooleanValue( OBSLUGAPOS7, aObslugaPos7 );
          // run() is called directly on this thread with no listener, so the reply or error is
          // ready in RDBX as soon as the call returns. That is why retErr can be checked on the
          // next lines.
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.startSession, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          // A server-side error is rethrown as the exception object the runner produced, not
          // wrapped again.
          if( RDBX.retErr != null )
              throw RDBX.retErr;
          else
              return;
        }
        // The same message is logged at SEVERE and then thrown. Every method below ends the same
        // way when remoteRes is null or getConnectionStatus() is false.
        if( locLog != null )
            locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public void stopSession()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[stopSession]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          // stopSession sends no request struct, only the command type.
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
     * Failure of the send is reported through the exception, and nothing is returned on success.
     */
    public void sendMessage( boolean aIsError, String aMessage )  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[sendMessage] isError="+aIsError+", "+MESSAGE+"="+aMessage);
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // ISERROR travels as a boolean field next to the free-text message. The log line above
          // prints the flag under the label isError rather than under the key.
          inpUdr.addBooleanValue( ISERROR, new Boolean(aIsError) );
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

    public void sendExceptionTab( IStoreChainClientService.IStoreChainClientExceptionInfo[] aExcInfoTab )  throws EStoreServerDsException
    {
      // The exception table is converted before the connection is checked. A table that cannot be
      // turned into UDR fails with its own message even when there is no connection, and its
      // UdrException comes back wrapped as the cause of an EStoreServerDsException.
      TBasicUdrStruct inpUdr=new TBasicUdrStruct();
      try
      {
        inpUdr.addTableValue( EXCPTAB, TStoreChainStatusWorker.generateUdrTabFromExceptionInfo(aExcInfoTab) );
      } catch(UdrException E )
      {
        throw new EStoreServerDsException( E.getMessage(), E );
      }
      if( locLog != null )
          locLog.logEvent( Level.INFO,"[sendExceptionTab]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          // This is the only command here built as RunDbxSendAndReceiveStruct rather than a read
          // variant. Its result struct is never looked at: the method only succeeds or throws.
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
     * Returns the replication configuration as one struct. A missing connection and an empty reply
     * both throw.
     */
    public UdrStruct readKonfiguracjaReplikacji()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readKonfiguracjaReplikacji]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // This request sends an empty struct where the other parameterless commands pass null.
          TPcmReplClientLib.RunDbxReadStruct RDBX=new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKonfiguracjaReplikacji, inpUdr );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retStruct != null )
              return RDBX.retStruct;
        }
        // This point is also reached when the call ends with neither an error nor a struct. An
        // empty reply therefore raises the same no-connection exception as a missing connection
        // does, and callers cannot tell the two apart.
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Sends the client clock under CLIENTTIME and returns the server's reply struct.
     */
    public UdrStruct sendAndReadTime( IDateTime aClientTime)  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[sendAndReadTime]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // aClientTime is dereferenced only inside the connected branch. A null time fails with a
          // NullPointerException only while connected, and with the no-connection exception
          // otherwise.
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
     * The returned iterator is closable, so the caller owns it and has to close it after reading.
     */
    public UdrClosableIterator readAsortymenty()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readAsortymenty]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TPcmReplClientLib.RunDbxReadIterator RDBX=new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readAsortymenty, null );
          RDBX.listener = null;
          RDBX.run();
          if( RDBX.retErr != null )
              throw RDBX.retErr ;
          else if( RDBX.retIter != null )
              return RDBX.retIter;
        }
        // As in the struct readers, a run that leaves both retErr and retIter null ends here. It
        // is reported with the no-connection message.
        if( locLog != null )
          locLog.logEvent( Level.SEVERE,"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException(  "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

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
     * The day count is sent as given, with no range check on this side, and it does not appear in
     * the log line.
     */
    public UdrClosableIterator readKursWaluty( int aIleDni )  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readKursWaluty]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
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

    public UdrStruct readKraje()  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readKraje]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          // readKraje returns a single struct rather than an iterator, unlike the other dictionary
          // reads.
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
     * The method name says Platnosci but the command constant is readFormyPlatnPcm; the two names
     * differ.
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

    public UdrStruct readFormyPlatnosciPos7( IDateTime aOstZmiana )  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readFormyPlatnosciPos7]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // aOstZmiana must be non-null once connected, because only its time value is sent under
          // OSTZMIANA.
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
     * Parameters come back as an iterator with no filter sent, so the full set is requested on
     * every call.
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

    public UdrClosableIterator readTekstyDokumentow( IDateTime aOstZmiana )  throws EStoreServerDsException
    {
        if( locLog != null )
          locLog.logEvent( Level.INFO,"[readTekstyDokumentow]");
        if( ( remoteRes!=null ) && ( getConnectionStatus() ) )
        {
          TBasicUdrStruct inpUdr=new TBasicUdrStruct();
          // As in readFormyPlatnosciPos7, a null aOstZmiana fails only when a connection exists.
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
}
