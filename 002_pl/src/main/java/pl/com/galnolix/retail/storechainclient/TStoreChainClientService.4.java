package pl.com.galnolix.retail.storechainclient;

import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Implementacja usługi cenpos store chain server
 * 
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService 
{

    /**
     * procedura zwiazana z eksportem dokumentow do ctrl:
     */
    @Override
    public UdrStruct dbxSendExternalRelease( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendExternalRelease]");

        // Every call needs both a remote resource and a live connection. If either is missing,
        // nothing is sent and the method throws the same "no connection" exception used by all the
        // other methods, so callers cannot tell a missing resource apart from a dropped link.
        if ( remoteRes != null && getConnectionStatus() )
        {
            // The exchange runs synchronously on the calling thread: run() is called directly and
            // no thread is started. Any failure is stored in retErr rather than thrown out of
            // run(), so the caller has to check that field afterwards.
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExternalRelease, updateData ); 
            // No progress listener is used for a single blocking request. The field is cleared
            // here before run() starts.
            dbxLib.listener = null;
            dbxLib.run();

            // An error reported by the exchange wins over any partial reply. The stored exception
            // object is thrown again as it is, so the server's message reaches the caller
            // unchanged.
            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendFormula(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendFormula( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
        {
            // The log line is built on a best-effort basis. The method tag is always present, even
            // when the document fields below cannot be read.
            String msg = "[dbxSendFormula] ";
            // Reading the fields can fail if a field is missing, has another type, or if
            // updateData is null. Any Throwable is swallowed so that logging can never stop the
            // send. In that case only the "[dbxSendFormula] " prefix is logged.
            try
            {
                // These values are used only in the log text and are never sent separately.
                int PosId = updateData.getFieldIntegerValue( "PosId" );
                int SystemNumber = updateData.getFieldIntegerValue( "SystemNumber" );
                // The field name here is "docnumber" in lower case, while dbxSendReceipt reads
                // "DocNumber". The log prints SystemNumber under the label ReceiptId. Example:
                // docnumber "F/1", PosId 3 and SystemNumber 120 produce "[dbxSendFormula] F/1,
                // PosId=3, ReceiptId=120".
                String tmpDoc = updateData.getFieldStringValue( "docnumber" ) + ", PosId=" + Integer.toString(PosId) + ", ReceiptId=" + Integer.toString( SystemNumber );
                msg += tmpDoc;
            }
            catch (Throwable e)
            {
            }
            // This line is reached even when the field reads above failed, so every call leaves at
            // least one INFO entry.
            locLog.logEvent(Level.INFO, msg);
        }

        // This is the same connection guard as in every send method. The request is skipped
        // entirely when the guard fails.
        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendFormula, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendInvoice(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendInvoice( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendInvoice]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInvoice, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendReceipt(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendReceipt( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
        {
            String msg = "[dbxSendReceipt] ";
            // This is the same best-effort pattern as in dbxSendFormula: a failure while reading
            // fields leaves only the "[dbxSendReceipt] " prefix, and the send still goes ahead.
            try
            {
                int PosId = updateData.getFieldIntegerValue( "PosId" );
                int SystemNumber = updateData.getFieldIntegerValue( "SystemNumber" );
                // The field name here is "DocNumber" in mixed case. Whether a lookup in the other
                // case would find it depends on UdrStruct.
                String tmpDoc = updateData.getFieldStringValue( "DocNumber" ) + ", PosId=" + Integer.toString(PosId) + ", ReceiptId=" + Integer.toString( SystemNumber );
                msg += tmpDoc;
            }
            catch (Throwable e)
            {
            }
            locLog.logEvent(Level.INFO, msg);
        }

        // The connection check happens after logging, so an INFO entry is written even for calls
        // that end up throwing.
        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceipt, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendStanStacji(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public void dbxSendStanStacji( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendStanStacji]");

        // This method returns void, so any reply in dbxLib.received is thrown away. Only the error
        // in retErr matters to the caller.
        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendStanStacji, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            // There is no else branch here: success simply falls out of the method with no result.
            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendReceiptBill(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public void dbxSendReceiptBill( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendReceiptBill]");

        // This is a void send, like dbxSendStanStacji: the reply is ignored and only retErr is
        // checked.
        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceiptBill, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendReceiptRefund(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendReceiptRefund( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendReceiptRefund]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceiptRefund, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendServiceReceipt(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public void dbxSendServiceReceipt( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendServiceReceipt]");

        // This is a void send: the server reply is ignored.
        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendServiceReceipt, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendShiftClearingDoc(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendShiftClearingDoc( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendShiftClearingDoc]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendShiftClearingDoc, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendPartClearingDoc(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendPartClearingDoc( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendPartClearingDoc]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendPartClearingDoc, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSignalPosPremiumExportCompleted(boolean)
     */
    @Override
    public void dbxSignalPosPremiumExportCompleted( boolean clean ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSignalPosPremiumExportCompleted]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            // This command has no caller-supplied payload. A one-field struct is built locally
            // instead, carrying only the "Clean" flag.
            TBasicUdrStruct struct = new TBasicUdrStruct();
            struct.addBooleanValue( "Clean" , clean);

            // The locally built struct is sent in place of a caller's updateData, and any reply is
            // ignored.
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.signalPosPremiumExportCompleted, struct ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    // poczatek sekcji - centrala - ctrl:
    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendExternalDelivery(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendExternalDelivery( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendExternalDelivery]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExternalDelivery, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendInternalDelivery(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendInternalDelivery( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendInternalDelivery]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInternalDelivery, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendInternalDeliveryCorrection(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendInternalDeliveryCorrection( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendInternalDeliveryCorrection]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInternalDeliveryCorrection, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendInventory(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendInventory( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendInventory]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInventory, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendWaste(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendWaste( UdrStruct updateData ) throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendWaste]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendWaste, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /**
     * Funkcja blokuje dokument do edycji w centrali
     * @param aData - struktura z informacjami o dokumencie
     * @throws EStoreServerDsException
     */
    @Override
    public UdrStruct mmBlockDocumentToEdit( UdrStruct aData ) throws EStoreServerDsException
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmBlockDocumentToEdit]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            // The request for the edit block reuses the generic send-and-receive path. Whatever
            // the server returns in received is handed back to the caller unchanged.
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.mmBlockDocumentToEdit, aData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    
    /**
     * procedura zwiazana z iteratorem systemu rabatowo-lojalnosciowego
     * ---------------------------------------------------------------------
     */
    @Override
    public UdrClosableIterator dbxRulesDiscountLoyaltySystem() throws EStoreServerDsException 
    {
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxRulesDiscountLoyaltySystem]");

        // Reading the iterator is guarded the same way as the sends, but the fall-through differs:
        // there is no else branch.
        if ( remoteRes != null && getConnectionStatus() )
        {
            // The iterator command takes no request payload, so null is passed as the struct.
            TStoreChainClientLib.RunDbxReadIterator dbxLib = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readRulesDiscountLoyaltySystem, null ); 
            dbxLib.listener = null;
            dbxLib.run();

            // Each outcome is checked in order: a stored error is thrown first, then a non-null
            // iterator is returned. If neither is set, control falls through to the "no
            // connection" exception below.
            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else if ( dbxLib.retIter != null )
                return dbxLib.retIter;
        }

        // This point is reached in two cases: when there is no connection, and when the exchange
        // succeeded but produced no iterator. Both are reported with the same message.
        if (locLog != null)
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
    }

    /**
     * Pobranie iteratora danych PZ
     * @param aData - data dzienna,
     * @param doTime - czas mniejszy, badz równy,
     * @throws EStoreServerDsException
     */
    @Override
    public UdrClosableIterator readPZByTime( IDateTime aData , IDateTime doTime 
                                           , int aOffset , int aLimit ) 
    throws EStoreServerDsException
    {
        // All the date-based readers delegate to shared helpers. The log tag passed here is the
        // name the helper writes to the log.
        return readDocByTime(aData, doTime, aOffset, aLimit, TStoreChainCommWorker.SCSCommandType.getExternalDelivery, "[readPZByTime]" );
    }

    /**
     * Pobranie iteratora danych PW
     * @param aData - data dzienna,
     * @throws EStoreServerDsException
     */
    @Override
    public UdrClosableIterator readPWByTime( IDateTime aData , int aOffset , int aLimit ) 
    throws EStoreServerDsException
    {
        // There is no upper time bound for this document type, so null is passed as doTime.
        return readDocByTime(aData, null, aOffset, aLimit, TStoreChainCommWorker.SCSCommandType.getPW, "[readPWByTime]" );
    }

    /**
     * Pobranie iteratora danych MW
     * @param aData - data dzienna,
     * @param doTime - czas mniejszy, badz równy,
     * @throws EStoreServerDsException
     */	
    @Override
    public UdrClosableIterator readMWByTime( IDateTime aData , IDateTime doTime 
                                           , int aOffset , int aLimit ) 
    throws EStoreServerDsException
    {
        // This reader uses the helper that also filters by shop number, unlike the PZ and PW
        // readers, which use readDocByTime.
        return readDocByTimeAndShopNumber(aData, doTime, aOffset, aLimit, TStoreChainCommWorker.SCSCommandType.getMW, "[readMWByTime]" );
    }

    /**
     * Pobranie iteratora danych WZ
     * @param aData - data dzienna,
     * @throws EStoreServerDsException
     */
    @Override
    public UdrClosableIterator readWZByTime( IDateTime aData , int aOffset , int aLimit ) 
    throws EStoreServerDsException
    {
        // This reader also filters by shop number, and it has no upper time bound, so doTime is
        // null.
        return readDocByTimeAndShopNumber(aData, null, aOffset, aLimit, TStoreChainCommWorker.SCSCommandType.getWZ, "[readWZByTime]" );
    }

    
// end of class TStoreChainClientService 
}
