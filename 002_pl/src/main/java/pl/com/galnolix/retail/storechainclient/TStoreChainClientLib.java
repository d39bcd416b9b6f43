/*
 * Wraps each request to the store chain server in a Runnable. The Runnable builds a command
 * structure with createUdr, puts its arguments under the "Params" field and sends it through an
 * IRemoteResource. The outcome is left in package-visible fields rather than returned or thrown. A
 * caller sets the optional listener and any input fields, calls run, then reads the result field
 * and retErr; a result field is filled only on the path where isResultOK accepts the reply. Each
 * run method releases its listener in a finally block. Most operations use a channel supplied from
 * outside, while the customer sale limit and product stock operations open and close their own
 * connection through TStoreChainClientService.
 */
package pl.com.galnolix.retail.storechainclient;

import static pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.createUdr;
import static pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.generateException;
import static pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.getCommandName;
import static pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.isResultOK;

import java.io.InvalidObjectException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.ProgressListener.ProgressValueType;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.SCSCommandType;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Wewnętrzne klasy implementacyjne operacji komunikacji z serwerem.
 * Każda z nich implementuje {@link Runnable}; wynik oraz ewentualny błąd
 * operacji zostawia w swoich polach.
 */
class TStoreChainClientLib
{

/**
 * Opisuje operację wysłania żądania zdalnego uruchomienia komendy.
 */
    static class RunDbxSendAndReceiveStruct implements Runnable
    {

        /**
         * Channel for the single send-and-receive exchange; run neither opens nor closes it, so
         * the caller keeps ownership of the connection.
         */
        private IRemoteResource locRemRes;
        /**
         * Journal for error entries; it may be null, in which case logevent skips logging and
         * errors are visible only through retErr.
         */
        private IEventJournal locLog;
        /**
         * Command name given to createUdr when run executes, so a String passed to the first
         * constructor is not used until then.
         */
        private String locCmdType;
        /**
         * Command parameters; if null when run starts, run replaces the field with an empty
         * TBasicUdrStruct so the request always carries a Params field.
         */
        private UdrStruct toSend = null;
        /**
         * Content of the Return field of an accepted reply; it stays null after any failure and is
         * read by the caller once run has returned.
         */
        UdrStruct received = null;

        /**
         * Error of the run, or null; run reports failures here instead of throwing them, so the
         * caller has to check this field after run.
         */
        EStoreServerDsException retErr = null;

        /**
         * Optional progress listener set before run; when present it gets 50 percent before the
         * send, 100 after an accepted reply, and release on every path.
         */
        BlockingProgressListener listener = null;

        /**
         * Tworzy operację wymiany żądania i odpowiedzi ze zdalnym serwerem.
         * Komenda którą chcemy uruchomić podawana jest w postaci napisu.
         *
         * @param locRemRes    - otwarty kanał komunikacyjny
         * @param locLog       - dziennik zdarzeń
         * @param locCmdType   - nazwa komendy
         * @param toSend       - parametry z którymi zostanie wywołana komenda
         */
        public RunDbxSendAndReceiveStruct( IRemoteResource locRemRes,
                                           IEventJournal locLog,
                                           String locCmdType,
                                           UdrStruct toSend )
        {
            // Arguments are stored as given; nothing is checked or sent until run.
            this.locRemRes = locRemRes;
            this.locLog = locLog;
            this.toSend = toSend;
            this.locCmdType = locCmdType;
        }

        /**
         * Tworzy operację wymiany żądania i odpowiedzi ze zdalnym serwerem.
         * Komenda którą chcemy uruchomić podawana jest wartością typu
         * wyliczeniowego.
         *
         * @param locRemRes    - otwarty kanał komunikacyjny
         * @param locLog       - dziennik zdarzeń
         * @param type         - typ komendy
         * @param toSend       - parametry z którymi zostanie wywołana komenda
         *
         * @throws EStoreServerDsException
         */
        public RunDbxSendAndReceiveStruct( IRemoteResource locRemRes,
                                           IEventJournal locLog,
                                           SCSCommandType type,
                                           UdrStruct toSend )
                throws EStoreServerDsException
        {
            this.locRemRes = locRemRes;
            this.locLog = locLog;
            this.toSend = toSend;
            // The enum is resolved to a command name here, so a failure of getCommandName comes
            // out of this constructor as an exception instead of landing in retErr.
            this.locCmdType = getCommandName( type );
        }


        /**
         * Builds the command with its parameters, sends it and, on an accepted reply, copies the
         * Return struct into received; caught errors end up in retErr.
         */
        @Override
        public void run()
        {
            try {
                TBasicUdrStruct comm = createUdr( locCmdType );
                // The null replacement is stored back into toSend, so a later run of the same
                // object sends that same empty struct.
                if( toSend == null ) {
                    toSend = new TBasicUdrStruct();
                }
                comm.addStructValue( "Params", toSend );

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 50 );
                }
                // One request, one reply struct: the reply holds the status that isResultOK
                // inspects and, on success, the Return struct.
                UdrStruct res = locRemRes.sendStructAndReceiveStruct( comm );
                // A rejected reply is handed to generateException and received stays null, because
                // the assignment sits only in the else branch.
                if( !isResultOK( res ) ) {
                    generateException( res );
                }
                else {
                    // Return is read without a hasField check; a UdrException thrown here is
                    // turned into retErr by the handler below.
                    received = res.getFieldStructValue( "Return" );
                    if( listener != null ) {
                        listener.setOperationProgress( ProgressValueType.PERCENT, 100 );
                    }
                }
            }
            catch( EStoreServerConfigException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EClientException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( UdrException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EStoreServerDsException ex ) {
                // An EStoreServerDsException raised inside the try is kept unchanged and, unlike
                // the wrapped types above, not logged here.
                retErr = ex;
            }
            finally {
                // The release sits in finally so the listener is freed after success, after a
                // caught error and also when an uncaught runtime exception leaves run.
                if( listener != null ) {
                    listener.release();
                }
            }
        }
    }

/**
 * Opisuje operację komunikacji z SCS, ktorej powrotem jest struktura danych.
 * Zatem żądanie komenda-parametry Response-struktura danych.
 */
    static class RunDbxReadStruct implements Runnable
    {

        /**
         * Channel supplied by the caller; this class uses it for one exchange and does not close
         * it.
         */
        private IRemoteResource locRemRes;
        private IEventJournal locLog;
        private String locCmdType;
        /**
         * Parameters of the command; as in RunDbxSendAndReceiveStruct, null becomes an empty
         * struct at run time and is kept in the field.
         */
        private UdrStruct locParams = null;
        /**
         * Return struct of the reply; it is null after a failure and also after an accepted reply
         * without a Return field, so null alone does not mean an error.
         */
        UdrStruct retStruct = null;

        /**
         * Error of the run or null; filled by the catch blocks instead of throwing.
         */
        EStoreServerDsException retErr = null;

        /**
         * Optional listener, fed 50 and 100 percent and always released at the end of run.
         */
        BlockingProgressListener listener = null;

        /**
         * Tworzy operację wymiany komend i uzyskanej odpowiedzi. Nazwa komendy
         * przekazywana jest jako napis.
         *
         * @param locRemRes     - aktywny kanał komunikacyjny do SCS
         * @param locLog        - dziennik zdarzeń
         * @param locCmdType    - nazwa komendy
         * @param locParams     - struktura danych z parametrami
         */
        public RunDbxReadStruct( IRemoteResource locRemRes,
                                 IEventJournal locLog,
                                 String locCmdType,
                                 UdrStruct locParams )
        {
            // Arguments are stored as given; the command name is only used when run builds the
            // request.
            this.locRemRes = locRemRes;
            this.locLog = locLog;
            this.locCmdType = locCmdType;
            this.locParams = locParams;
        }

        /**
         * Tworzy operację wymiany komend i uzyskanej odpowiedzi. Nazwa komendy
         * przekazywana jest do konstruktora za pomocą typu wyliczeniowego.
         *
         * @param locRemRes     - aktywny kanał komunikacyjny do SCS
         * @param locLog        - dziennik zdarzeń
         * @param type          - typ komendy
         * @param locParams     - struktura danych z parametrami
         *
         * @throws EStoreServerDsException
         */
        public RunDbxReadStruct( IRemoteResource locRemRes,
                                 IEventJournal locLog,
                                 SCSCommandType type,
                                 UdrStruct locParams )
                throws EStoreServerDsException
        {
            this.locRemRes = locRemRes;
            this.locLog = locLog;
            // Resolving the enum here makes a failing getCommandName an exception of the
            // constructor rather than a value of retErr.
            this.locCmdType = getCommandName( type );
            this.locParams = locParams;
        }


        /**
         * Same flow as RunDbxSendAndReceiveStruct.run, except that the Return field is optional in
         * an accepted reply.
         */
        @Override
        public void run()
        {
            try {
                TBasicUdrStruct comm = createUdr( locCmdType );
                if( locParams == null ) {
                    locParams = new TBasicUdrStruct();
                }
                comm.addStructValue( "Params", locParams );

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 50 );
                }
                UdrStruct res = locRemRes.sendStructAndReceiveStruct( comm );
                if( !isResultOK( res ) ) {
                    generateException( res );
                }
                else {
                    // Return is read only when present, so an accepted reply without it leaves
                    // both retStruct and retErr null and still reports 100 percent.
                    if( res.hasField( "Return" ) ) {
                        retStruct = res.getFieldStructValue( "Return" );
                    }
                    if( listener != null ) {
                        listener.setOperationProgress( ProgressValueType.PERCENT, 100 );
                    }
                }
            }
            catch( EStoreServerConfigException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EClientException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( UdrException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EStoreServerDsException ex ) {
                // A server error already in the expected type is stored as is without a log entry.
                retErr = ex;
            }
            finally {
                // Release in finally covers success, caught errors and uncaught runtime exceptions
                // alike.
                if( listener != null ) {
                    listener.release();
                }
            }
        }
    }

/**
 * Klasa opisuje operację komunikacji z SCS gdy odpowiedzią drugiej strony
 * jest iterator pakietu UDR.
 */
    static class RunDbxReadIterator implements Runnable
    {

        /**
         * Channel supplied by the caller, used for one exchange and not closed here.
         */
        private IRemoteResource locRemRes;
        private IEventJournal locLog;
        private String locCmdType;
        /**
         * Command parameters; null becomes an empty struct at run time.
         */
        private UdrStruct locParams = null;
        /**
         * Closable iterator over the data sent by the server; run hands it out through this field
         * and does not close it, so whoever reads retIter takes over closing it. It stays null
         * when the server answers with a struct, even an accepted one.
         */
        UdrClosableIterator retIter = null;

        /**
         * Error of the run or null.
         */
        EStoreServerDsException retErr = null;

        /**
         * Optional listener, released at the end of every run.
         */
        BlockingProgressListener listener = null;

        /**
         * Tworzy operację wymiany komend i uzyskanej odpowiedzi. Nazwa komendy
         * przekazywana jest jako napis.
         *
         * @param locRemRes     - aktywny kanał komunikacyjny do SCS
         * @param locLog        - dziennik zdarzeń
         * @param locCmdType    - nazwa komendy
         * @param locParams     - struktura danych z parametrami
         */
        public RunDbxReadIterator( IRemoteResource locRemRes,
                                   IEventJournal locLog,
                                   String locCmdType,
                                   UdrStruct locParams )
        {
            // Arguments are stored unchanged; nothing is sent before run.
            this.locRemRes = locRemRes;
            this.locLog = locLog;
            this.locCmdType = locCmdType;
            this.locParams = locParams;
        }

        /**
         * Tworzy operację wymiany komend i uzyskanej odpowiedzi. Nazwa komendy
         * przekazywana jest do konstruktora za pomocą typu wyliczeniowego.
         *
         * @param locRemRes     - aktywny kanał komunikacyjny do SCS
         * @param locLog        - dziennik zdarzeń
         * @param type          - typ komendy
         * @param locParams     - struktura danych z parametrami
         *
         * @throws EStoreServerDsException
         */
        public RunDbxReadIterator( IRemoteResource locRemRes,
                                   IEventJournal locLog,
                                   SCSCommandType type,
                                   UdrStruct locParams )
                throws EStoreServerDsException
        {
            this.locRemRes = locRemRes;
            this.locLog = locLog;
            // Command name resolved at construction, so an unknown type fails here.
            this.locCmdType = getCommandName( type );
            this.locParams = locParams;
        }


        /**
         * Uses sendStructAndReceiveData, whose reply may be a UDR struct or data read through an
         * iterator; only the iterator case fills retIter.
         */
        @Override
        public void run()
        {
            try {
                TBasicUdrStruct comm = createUdr( locCmdType );
                if( locParams == null ) {
                    locParams = new TBasicUdrStruct();
                }
                comm.addStructValue( "Params", locParams );

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 50 );
                }
                IReceiveData res = locRemRes.sendStructAndReceiveData( comm );
                // A struct reply is treated as a status answer: a rejected one goes to
                // generateException, while an accepted one leaves retIter and retErr null and
                // reports no 100 percent.
                if( res.getDataType() == IReceiveData.ReceiveDataType.UdrStruct ) {
                    if( !isResultOK( res.getReceiveDataAsStruct() ) ) {
                        generateException( res.getReceiveDataAsStruct() );
                    }
                }
                else {
                    // Any reply type other than UdrStruct is read as an iterator, and only then is
                    // 100 percent reported.
                    retIter = res.getReceiveDataAsIterator();

                    if( listener != null ) {
                        listener.setOperationProgress( ProgressValueType.PERCENT, 100 );
                    }
                }
            }
            catch( EStoreServerConfigException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EClientException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( InvalidObjectException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EStoreServerDsException ex ) {
                // An EStoreServerDsException from inside the try is kept unchanged and not logged.
                retErr = ex;
            }
            finally {
                if( listener != null ) {
                    listener.release();
                }
            }
        }
    }

/**
 * Klasa opisuje operację pobrania informacji o limicie sprzedaży klienta.
 */
    static class RunReadCustomerSaleLimitInfo implements Runnable
    {

        /**
         * Service that owns the connection; run opens it with connect and closes it in finally, so
         * the connection lasts only for one run.
         */
        private TStoreChainClientService locClient;
        private IEventJournal locLog;

        /**
         * Customer identifier sent as CustomerId; the caller sets it before run, otherwise an
         * empty string is sent.
         */
        String customerExternalId = "";
        /**
         * Return struct of an accepted reply, null otherwise.
         */
        UdrStruct retInfo = null;

        EStoreServerDsException retErr = null;

        BlockingProgressListener listener = null;

        /**
         * Tworzy pobieranie informacji o limicie sprzedaży klienta.
         *
         * @param locClient     - obiekt nawiązujący komunikację z SCS
         * @param locLog        - dziennik zdarzeń
         */
        public RunReadCustomerSaleLimitInfo( TStoreChainClientService locClient,
                                             IEventJournal locLog )
        {
            // Only the service and journal are stored; no connection is made until run.
            this.locClient = locClient;
            this.locLog = locLog;
        }


        /**
         * Progress runs 40 percent after connect, 70 once the request is built and 100 after an
         * accepted reply.
         */
        @Override
        public void run()
        {
            try {
                locClient.connect();

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 40 );
                }

                TBasicUdrStruct comm = createUdr( getCommandName( SCSCommandType.readCustomerSaleLimitInfo ) );
                TBasicUdrStruct pars = new TBasicUdrStruct();
                pars.addStringValue( "CustomerId", customerExternalId );
                comm.addStructValue( "Params", pars );

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 70 );
                }

                // The resource is taken after connect; a null resource becomes an
                // EClientException, which the handler below logs and wraps like any client error.
                IRemoteResource res = locClient.getResource();
                if( res == null ) {
                    throw new EClientException( "Brak po\u0142\u0105czenia z serwerem" );
                }

                UdrStruct resStruct = res.sendStructAndReceiveStruct( comm );
                if( !isResultOK( resStruct ) ) {
                    // On a rejected reply retInfo stays null and the error, if generateException
                    // raises one, is kept in retErr unlogged.
                    generateException( resStruct );
                }
                else {
                    retInfo = resStruct.getFieldStructValue( "Return" );

                    if( listener != null ) {
                        listener.setOperationProgress( ProgressValueType.PERCENT, 100 );
                    }
                }
            }
            catch( EStoreServerConfigException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EClientException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( UdrException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EStoreServerDsException ex ) {
                retErr = ex;
            }
            finally {
                // closeConnection runs in finally, even when connect itself threw, and before the
                // listener is released.
                locClient.closeConnection();
                if( listener != null ) {
                    listener.release();
                }
            }
        }
    }

    /**
     * Klasa opisuje operację pobrania informacji o stanie magazynowym towaru.
     */
    static class RunReadProductStockInfo implements Runnable
    {

        /**
         * Service that owns the connection; each run connects at the start and closes in finally.
         */
        private TStoreChainClientService locClient;
        private IEventJournal locLog;

        /**
         * Query inputs set by the caller before run: barcode is sent as ProductId, shopNr as
         * ShopNr and onlyNonZeroStock as OnlyNonZeroStock.
         */
        String barcode = "";
        int shopNr = 0;
        boolean onlyNonZeroStock = false;
        /**
         * Stock information built from the Return struct of an accepted reply, null otherwise.
         */
        IStoreChainProductStockInfo retInfo = null;

        EStoreServerDsException retErr = null;

        BlockingProgressListener listener = null;

        /**
         * Tworzy pobieranie informacji o stanie magazynowym.
         * @param locClient
         * @param locLog
         */
        public RunReadProductStockInfo( TStoreChainClientService locClient,
                                        IEventJournal locLog )
        {
            // Only the service and journal are kept; the query fields are filled by the caller
            // afterwards.
            this.locClient = locClient;
            this.locLog = locLog;
        }

        /**
         * Same connect, build, send and close sequence as RunReadCustomerSaleLimitInfo, with three
         * parameters and the reply wrapped in TStoreChainProductStockInfo.
         */
        @Override
        public void run()
        {
            try {
                locClient.connect();

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 40 );
                }

                TBasicUdrStruct comm = createUdr( getCommandName( SCSCommandType.readProductStock ) );
                TBasicUdrStruct pars = new TBasicUdrStruct();
                pars.addStringValue( "ProductId", barcode );
                pars.addBooleanValue( "OnlyNonZeroStock", onlyNonZeroStock );
                pars.addIntegerValue( "ShopNr", shopNr );
                comm.addStructValue( "Params", pars );

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 70 );
                }
                IRemoteResource res = locClient.getResource();
                UdrStruct resStruct = res.sendStructAndReceiveStruct( comm );

                if( !isResultOK( resStruct ) ) {
                    generateException( resStruct );
                }
                else {
                    // Wrapping happens only on the accepted path; a UdrException raised in this
                    // step ends in retErr like the other failures.
                    retInfo = new TStoreChainProductStockInfo( resStruct.getFieldStructValue( "Return" ) );

                    if( listener != null ) {
                        listener.setOperationProgress( ProgressValueType.PERCENT, 100 );
                    }
                }
            }
            catch( EStoreServerConfigException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EClientException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( UdrException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EStoreServerDsException ex ) {
                retErr = ex;
            }
            finally {
                // Closing before the listener release means a caller woken by the listener sees
                // the connection already closed.
                locClient.closeConnection();
                if( listener != null ) {
                    listener.release();
                }
            }
        }
    }

/**
 * Klasa opisuje operację przesłania dokumentu na serwer.
 */
    static class RunSendDoc implements Runnable
    {

        /**
         * Shop number sent next to the document as ShopNumber.
         */
        private int shopNumber;
        /**
         * Document structure sent as the Doc field inside Params.
         */
        private UdrStruct doc;
        /**
         * Channel supplied by the caller; this class does not open or close it.
         */
        private IRemoteResource locRemRes;
        private IEventJournal locLog;


        EStoreServerDsException retErr = null;

        BlockingProgressListener listener = null;

        /**
         * Tworzy operację wysyłania dokumentu na serwer.
         *
         * @param shopNumber    - numer sklepu
         * @param doc           - uniwersalna reprezentacja dokumentu
         * @param locRemRes     - aktywny kanał komunikacji
         * @param locLog        - dziennik zdarzeń
         */
        RunSendDoc( int shopNumber,
                    UdrStruct doc,
                    IRemoteResource locRemRes,
                    IEventJournal locLog )
        {
            // Arguments are stored as given; nothing is sent before run.
            this.shopNumber = shopNumber;
            this.doc = doc;
            this.locLog = locLog;
            this.locRemRes = locRemRes;
        }

        /**
         * Document number given by the server in the DocNumber field of an accepted reply; run
         * resets it to an empty string first, so a failed run leaves it empty rather than holding
         * a value from an earlier run.
         */
        String docNumber;

        /**
         * Sends the document with a saveDocument command and, on an accepted reply, reads back the
         * document number.
         */
        @Override
        public void run()
        {
            try {
                docNumber = "";

                TBasicUdrStruct comm = createUdr( getCommandName( SCSCommandType.saveDocument ) );
                TBasicUdrStruct pars = new TBasicUdrStruct();
                pars.addIntegerValue( "ShopNumber", shopNumber );
                pars.addStructValue( "Doc", doc );
                comm.addStructValue( "Params", pars );

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 50 );
                }

                // The reply is a status struct that on success also carries DocNumber.
                UdrStruct res = locRemRes.sendStructAndReceiveStruct( comm );

                if( !isResultOK( res ) ) {
                    generateException( res );
                }
                else {
                    docNumber = res.getFieldStringValue( "DocNumber" );

                    if( listener != null ) {
                        listener.setOperationProgress( ProgressValueType.PERCENT, 100 );
                    }
                }
            }
            catch( EStoreServerConfigException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EClientException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EStoreServerDsException ex ) {
                // An EStoreServerDsException is kept unchanged and not logged.
                retErr = ex;
            }
            catch( UdrException ex ) {
                // A UdrException is wrapped with both its message and its localized message and,
                // unlike the other errors here, gets no log entry.
                retErr = new EStoreServerDsException( ex.getMessage(), ex.getLocalizedMessage(), ex );
            }
            finally {
                if( listener != null ) {
                    listener.release();
                }
            }
        }
    }

/**
 * Opisuje powiadomienie o zapisaniu dokumentu.
 */
    static class RunNotifyRecivedDoc implements Runnable
    {

        /**
         * Shop number sent as ShopNumber.
         */
        private int shopNumber;
        /**
         * POS number sent as PosNumber.
         */
        private int posNumber;
        /**
         * Document type code; run sends it under the DocId key.
         */
        private String docType;
        /**
         * Time of the last change; it must not be null, since run calls getTime on it and a
         * NullPointerException is not one of the caught types, so it would leave run after the
         * finally block.
         */
        private IDateTime lastUpdate;
        /**
         * Channel supplied by the caller, not closed here.
         */
        private IRemoteResource locRemRes;
        private IEventJournal locLog;

        String barcode = "";
        boolean onlyNonZeroStock = false;
        UdrStruct retMW = null;

        EStoreServerDsException retErr = null;

        BlockingProgressListener listener = null;

        /**
         * Przygotwuje powiadomienie o nadejściu dokumentu od sklepu
         * 
         * @param shopNumber    - numer sklepu który przesłał dokument
         * @param posNumber     - numer kasy
         * @param docType       - typ dokumentu jako kod napisowy
         * @param lastUpdate    - data ostatniej zmiany
         * @param locRemRes     - aktywny kanał komunikacji
         * @param locLog        - dziennik zdarzeń
         */
        RunNotifyRecivedDoc( int shopNumber,
                             int posNumber,
                             String docType,
                             IDateTime lastUpdate,
                             IRemoteResource locRemRes,
                             IEventJournal locLog )
        {
            // Arguments are stored unchanged; the request is built only in run.
            this.shopNumber = shopNumber;
            this.posNumber = posNumber;
            this.docType = docType;
            this.lastUpdate = lastUpdate;
            this.locLog = locLog;
            this.locRemRes = locRemRes;
        }

        /**
         * Sends a notification with shop, POS, document code and last update; nothing from an
         * accepted reply is kept, so success shows only as a null retErr and 100 percent.
         */
        @Override
        public void run()
        {
            try {

                TBasicUdrStruct comm = createUdr( getCommandName( SCSCommandType.notifySavedDocument ) );
                TBasicUdrStruct pars = new TBasicUdrStruct();
                pars.addIntegerValue( "ShopNumber", shopNumber );
                pars.addIntegerValue( "PosNumber", posNumber );
                pars.addStringValue( "DocId", docType );
                // getTime supplies the value stored by addDateValue.
                pars.addDateValue( "LastUpdate", lastUpdate.getTime() );
                comm.addStructValue( "Params", pars );

                if( listener != null ) {
                    listener.setOperationProgress( ProgressValueType.PERCENT, 50 );
                }

                // The reply is used only for its status.
                UdrStruct res = locRemRes.sendStructAndReceiveStruct( comm );
                if( !isResultOK( res ) ) {
                    generateException( res );
                }
                else {
                    if( listener != null ) {
                        listener.setOperationProgress( ProgressValueType.PERCENT, 100 );
                    }
                }
            }
            catch( EStoreServerConfigException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EClientException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EStoreServerDsException ex ) {
                retErr = ex;
            }
            finally {
                if( listener != null ) {
                    listener.release();
                }
            }
        }
    }


/**
 * Klasa implementująca odczyt struktury MW dla sklepu i kasy.
 * Jest to zwykłe zapytanie komenda-Response-struktura danych.
 */
    static class RunReadMW implements Runnable
    {

        /**
         * Shop number sent as ShopNumber.
         */
        private int shopNumber;
        /**
         * POS number sent as PosNumber.
         */
        private int posNumber;
        /**
         * Channel supplied by the caller, used once and not closed.
         */
        private IRemoteResource locRemRes;
        private IEventJournal locLog;

        String barcode = "";
        boolean onlyNonZeroStock = false;
        /**
         * Return struct of an accepted reply, null otherwise.
         */
        UdrStruct retMW = null;

        EStoreServerDsException retErr = null;

        BlockingProgressListener listener = null;

        /**
         * Przygotowuje żądanie pobrania struktury MW.
         * 
         * @param locRemRes         - aktywny kanał komunikacji
         * @param shopNumber        - numer sklepu
         * @param posNumber         - numer kasy
         * @param locLog            - dziennik zdarzeń
         */
        RunReadMW( int shopNumber,
                   int posNumber,
                   IRemoteResource locRemRes,
                   IEventJournal locLog )
        {
            // Arguments are stored as given; nothing is sent until run.
            this.locRemRes = locRemRes;
            this.shopNumber = shopNumber;
            this.posNumber = posNumber;
            this.locLog = locLog;
        }

        /**
         * Builds a readMW request for the shop and POS, sends it and copies the Return struct of
         * an accepted reply into retMW.
         */
        @Override
        public void run()
        {
            try {

               TBasicUdrStruct comm = createUdr( getCommandName( SCSCommandType.readMW ) );
               TBasicUdrStruct pars = new TBasicUdrStruct();
               pars.addIntegerValue( "ShopNumber", shopNumber );
               pars.addIntegerValue( "PosNumber", posNumber );
               comm.addStructValue( "Params", pars );

               if( listener != null ) {
                   listener.setOperationProgress( ProgressValueType.PERCENT, 50 );
               }

               UdrStruct res = locRemRes.sendStructAndReceiveStruct( comm );
               if( !isResultOK( res ) ) {
                   generateException( res );
               }
               else {
                   retMW = res.getFieldStructValue( "Return" );

                   if( listener != null ) {
                       listener.setOperationProgress( ProgressValueType.PERCENT, 100 );
                   }
               }
            }
            catch( EStoreServerConfigException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EClientException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            catch( EStoreServerDsException ex ) {
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = ex;
            }
            catch( UdrException ex ) {
                // A UdrException is logged and wrapped like the configuration and client errors.
                logevent( locLog, Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
                retErr = new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera", ex );
            }
            finally {
                if( listener != null ) {
                    listener.release();
                }
            }
        }
    }   
    
// <editor-fold defaultstate="collapsed" desc="<< Metody pomocnicze >> ">
/**
 * Metoda pomocnicza logowania zdarzeń na dzienniku.
 * 
 * @param locLog        - dziennik zdarzeń
 * @param logType       - typ zdarzenia
 * @param Msg           - opis zdarzenia
 * @param ex            - wyjątek który sygnalizuje zdarzenie
 */
    private static void logevent( IEventJournal locLog,
                                  Level logType,
                                  String Msg,
                                  Exception ex )
    {
        // A null journal skips logging, so an operation built without a journal reports its errors
        // only through retErr.
        if( locLog != null ) {
            locLog.logEvent( logType, Msg, ex );
        }
    }
// </editor-fold>
}
