package pl.com.galnolix.pcm72.pcmrepl;
import java.util.logging.Level;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplCommWorker.SCSPcmReplCommandType;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Client side of the replication commands. Each method runs one blocking send-and-receive of a
 * fixed command over the inherited remote resource. It returns the server's reply or throws
 * EStoreServerDsException, and never returns null.
 */
public class TPcmReplClientService extends TBaseClientService
{
 
    /**
     * Sends dane unchanged under the command sendDzienRozlZeSklepuPoczatek.
     */
    public UdrStruct sendDzienRozlZeSklepuPoczatek(UdrStruct dane)
    throws EStoreServerDsException
    {
        // A missing remote resource and a down connection both skip the exchange, so nothing is
        // sent and the call ends in the exception below.
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            
            RunDbxSendAndReceiveStruct RunStoreServerClientDs =
            new RunDbxSendAndReceiveStruct(
                remoteRes, locLog,
                SCSPcmReplCommandType.sendDzienRozlZeSklepuPoczatek,
                dane);
            // No listener is attached. The outcome is read from the fields after run() instead of
            // through a callback.
            RunStoreServerClientDs.listener = null;
            // run() is called directly, so the exchange happens on the caller's thread, and retErr
            // and received are read only after it has returned.
            RunStoreServerClientDs.run();
            Err = RunStoreServerClientDs.retErr;
            Res = RunStoreServerClientDs.received;
            // The error is checked before the reply, so a stored error is rethrown unchanged even
            // when a reply was also received.
            if (Err != null) throw Err;
            // A null reply with no error is not returned. Control falls through to the
            // no-connection exception below, so a caller cannot tell an empty answer from a
            // missing link.
            if (Res != null)
            {
                return Res;
            }
        }

        // This point is reached both for a missing connection and for a null reply with no error,
        // and the message is the same in both cases.
        String StoreServerErrorMessage = "Błąd przy pobieraniu informacji z serwera, brak połączenia";
        // locLog may be null. The exception is thrown whether or not the event was logged.
        if (locLog != null)
        {
            locLog.logEvent(Level.SEVERE, StoreServerErrorMessage);
        }
        throw new EStoreServerDsException(StoreServerErrorMessage);
    }
    
    
    /**
     * The table is not sent bare. It is wrapped in a new struct under the key "StanPrtMag", and
     * that key is part of the message, so renaming it changes what the remote side receives.
     */
    public UdrStruct sendDzienRozlZeSklepuStanPrtMag(UdrTable array)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res = null;
            EStoreServerDsException Err = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            // A fresh struct is built on every call, so no payload carries over from an earlier
            // send.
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
     * Sends dane unchanged under the command sendDzienRozlZeSklepuKoniec.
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
     * Sends dane unchanged under the command sendSklepDzienRozlZeSklepu.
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
     * Sends dane unchanged under the command sendNaZakonczenieEksportu.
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
     * Sends dane unchanged under the command sendNaZakonczenieEksportuCentralaCentral.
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
     * The method name and the command differ. This method sends sendDokumentZeSklepu.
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
     * The method name and the command differ. This method sends sendSklepDokumentZeSklepu.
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
     * This method sends the command sendPozDokZeSklepu. "Partia" appears only in the method name,
     * not in the command.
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
         * Sends dane unchanged under the command sendKoniecDokZeSklepu.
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
     * This method sends the command sendSklepPozDokZeSklepu. "Partia" appears only in the method
     * name.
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
     * Sends dane unchanged under the command sendKoniecSklepDokZeSklepu.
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
     * Sends dane unchanged under the command sendParagonZeSklepu.
     */
    public UdrStruct sendParagonZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
    	// The entry is logged at INFO before the connection check, so it appears even when the
    	// call then fails for lack of a connection.
    	if (locLog != null)
    	{
    		locLog.logEvent(Level.INFO, "[sendParagonZeSklepu]");
    	}
    	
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
     * Sends dane unchanged under the command sendSklepParagonZeSklepu.
     */
    public UdrStruct sendSklepParagonZeSklepu(UdrStruct dane)
    throws EStoreServerDsException
    {
    	// As in sendParagonZeSklepu, the INFO entry is written before the connection is checked.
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
     * Wraps the table under the key "PrtMag" and sends it as sendPrtMagZeSklepu.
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
     * Wraps a struct, not a table, under "PrtMag". That is the same key sendPrtMagZeSklepu uses
     * for a table, so only the command type tells the two messages apart.
     */
    public UdrStruct sendPrtMagDuzaZeSklepuPoczatek(UdrStruct DzienRozl)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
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
      * Wraps the table under the key "RozPrtMag" and sends it as
      * sendPrtMagDuzaZeSklepuRozliczenia.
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
     * Like sendPrtMagDuzaZeSklepuPoczatek, this wraps a struct under "PrtMag", and only the
     * command sendPrtMagDuzaZeSklepuKoniec distinguishes it.
     */
    public UdrStruct sendPrtMagDuzaZeSklepuKoniec(UdrStruct DzienRozl)
    throws EStoreServerDsException
    {
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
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
     * Wraps the table under the key "SklepPrtMag" and sends it as sendSklepPrtMagZeSklepu.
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
    	// The INFO entry is written before the connection check, so it is logged even when the
    	// send never happens.
    	if (locLog != null)
    	{
    		locLog.logEvent(Level.INFO, "[sendRapWartPoczZeSklepu]");
    	}
    	
        if ((remoteRes != null) && getConnectionStatus())
        {
            UdrStruct Res        = null;
            EStoreServerDsException Err        = null;
            TBasicUdrStruct tmp = new TBasicUdrStruct();
            // The report table travels under the key "RapWartPocz", and renaming that key changes
            // the message sent.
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
        
}
