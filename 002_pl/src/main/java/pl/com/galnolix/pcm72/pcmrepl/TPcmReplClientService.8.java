package pl.com.galnolix.pcm72.pcmrepl;
import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Synchronous client calls for replication commands. Each public method maps to one constant of
 * TPcmReplCommWorker.SCSPcmReplCommandType. Read methods pack their arguments into a
 * TBasicUdrStruct under fixed key names, so renaming a key changes what the command receives.
 */
public class TPcmReplClientService extends TBaseClientService {

	/**
	 * Sends the last change time as "OstZmiana" and the highest known id as "MaxGrAkcId".
	 */
	public UdrStruct readGrupaAkcyzowa(IDateTime lastUpdate, int maxGrAkcId) throws EStoreServerDsException {
		String methodName = "[readGrupaAkcyzowa]";
		// locLog may be null; every log call in this class is guarded, so the service works
		// without a logger.
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		// The && short-circuits, so getConnectionStatus() is only asked once remoteRes is known to
		// exist. Every method in this class repeats this gate before building a task on remoteRes.
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		// lastUpdate is dereferenced only inside the connected branch. A null lastUpdate gives
    		// a NullPointerException when connected, but the connection exception when not.
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		readParam.addIntegerValue("MaxGrAkcId", new Integer(maxGrAkcId));
    		TPcmReplClientLib.RunDbxReadStruct task = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog,
    				TPcmReplCommWorker.SCSPcmReplCommandType.readGrupaAkcyzowa, readParam);
    		task.listener = null;
    		// run() is called directly, so the request runs on the caller's thread and this method
    		// blocks until it returns. With listener null nothing is notified, and the outcome is
    		// read only from the task's fields afterwards.
    		task.run();
        	// retErr is checked before retStruct, so a task that set both still fails. The stored
        	// exception is rethrown as it is, so the caller sees the task's own error rather than
        	// the connection message below.
        	if (task.retErr != null)
        		throw task.retErr;
        	else if (task.retStruct != null)
				return task.retStruct;
		}
		// Reached in two cases: remoteRes is null or the connection check fails, or the task ended
		// with neither an error nor a result. Callers therefore get the same connection-failure
		// exception for an empty reply as for having no connection.
		if (locLog != null)
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");		
	}
	
	/**
	 * Sends only an id under "OstId", with no change time, unlike readTypOs which sends both.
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
	
	public UdrStruct sendTypOsZeSklepu( UdrStruct typOsList) throws EStoreServerDsException {
		String methodName = "[sendTypOsZeSklepu]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	// Send methods hand the caller's struct to the task unchanged instead of building a
        	// parameter struct. They return task.received, the struct that comes back for the sent
        	// list.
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
	 * Sends its single id under the key "OstId" and no change time.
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
	 * The only read with three parameters: change time, a contractor id under "OstKontrId" and a
	 * consent id under "OstZgId".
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
	
	public UdrStruct readBanki( IDateTime lastUpdate, int maxBankId) throws EStoreServerDsException {
		String methodName = "[readBanki]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		// The highest known bank id goes under "MaxBankId" next to the change time.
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
	
	public UdrStruct readKontaBankowe( IDateTime lastUpdate, int maxKbId) throws EStoreServerDsException {
		String methodName = "[readKontaBankowe]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
         	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		// The key is spelled "MaxKBId", with capital K and B, which differs from the parameter
    		// name maxKbId.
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
	 * Besides the change time and highest id, the store serial table goes along as
	 * "SklepNrSeryjne" exactly as passed in.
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
	 * Same parameter shape as readCentralaCentralTowaryPelneDane, with the id sent under
	 * "MaxKontrId".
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
	 * Unlike the other reads, this returns the UdrClosableIterator from RunDbxReadIterator rather
	 * than a whole struct. Nothing here closes it, so the caller receives it open and owns closing
	 * it.
	 */
	public UdrClosableIterator readCentralaCentralKontrakty(IDateTime lastUpdate, UdrTable sklepSerialTable) throws EStoreServerDsException {
		String methodName = "[readCentralaCentralKontrakty]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
    		readParam.addDateValue("OstZmiana", lastUpdate.getTime());
    		// Only the change time and the serial table are sent; there is no id bound for this
    		// command.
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
	 * No change time is sent here; only the id under "DokId" and the store serial table.
	 */
	public UdrStruct readCentralaCentralDok( int maxDokId, UdrTable sklepSerialTable) throws EStoreServerDsException {
		String methodName = "[readCentralaCentralDok]";
		if (locLog != null)
			locLog.logEvent(Level.INFO, methodName);
		if ((remoteRes != null) && getConnectionStatus()) {
        	TBasicUdrStruct readParam = new TBasicUdrStruct();
        	// The int is autoboxed here, where the other methods wrap it with new Integer; the
        	// value stored is the same.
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
}
