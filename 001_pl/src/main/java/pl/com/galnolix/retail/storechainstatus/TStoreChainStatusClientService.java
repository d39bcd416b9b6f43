/*
 * Keeps a local map of store-chain clients (POS terminals and stores) keyed by type and number,
 * and turns each entry into a status snapshot. getStatusInfo drives one refresh: init connects if
 * there is no resource yet and merges in the client list from the server, then updateStatusInfo
 * merges only status records newer than the last change seen. After that, every map entry goes
 * through prepareStatusInfo, which works out lost and error minutes and the disconnected flag from
 * session start and stop times against the configured thresholds. The map and the last-update
 * watermark persist between calls. getPosInfo reads the map without refreshing it.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TStoreChainStatusClientService extends TBaseClientService {

	/**
	 * Minutes at or above this are reported as lost or error minutes; anything shorter leaves
	 * those counters at their default 0.
	 */
	private int locLostThresholdMin = 0;

	/**
	 * A value of -1 turns off the client/server clock comparison in analizeClientServerTime.
	 */
	private int locDopuszczalnaRoznicaCzasuMinuty = -1;

	/**
	 * At 0 or below, elapsed time never marks a client disconnected, so only a client with no
	 * session start is flagged.
	 */
	private int locDisconnectedThresholdMin = 0;

	/**
	 * Newest LastStatusChange received so far; it is sent as "lastupdate" so the server returns
	 * only newer records. It is null until the first row carrying that field arrives, and then a
	 * null date is sent.
	 */
	private IDateTime locLastUpdatedStatusInfo = null;

	private ICommunicationStatusDataSource locDb = null;

	/**
	 * Keys come from createPosMapKey. Entries are added by readPosInfoSrv and never removed here,
	 * so clients that drop off the server list remain in it.
	 */
	private HashMap<String, TLocPosStatusData> locPosMap = new HashMap<String, TStoreChainStatusClientService.TLocPosStatusData>();

	TStoreChainStatusClientService(String aHost, int aPort, IEventJournal aEvLog, String aSrvResName, int aTimeoutMSec, boolean aTransportCompressed, 
			ICommunicationStatusDataSource aStatusDb, int aLostThresholdMin, int aDisconnectedThresholdMin, int aDopuszczalnaRoznicaCzasu) {

		super(aHost, aPort, aEvLog, aSrvResName, aTimeoutMSec, aTransportCompressed, null);

		locDb = aStatusDb;
		locLostThresholdMin = aLostThresholdMin;
		locDisconnectedThresholdMin = aDisconnectedThresholdMin;
		locDopuszczalnaRoznicaCzasuMinuty = aDopuszczalnaRoznicaCzasu;
	}	

	/**
	 * Connects only when no resource exists yet and throws if that connection fails. The client
	 * list is re-read on every call so that newly added clients appear.
	 */
	public void init() throws Exception {

		if (super.getResource()==null) {
			super.connect();
			if (!super.getConnectionStatus()) {
				throw new Exception("Błąd podczas próby połączenia z serwerem");
			}
		} 

		// Runs before any status update, because updateStatusInfo ignores rows for clients that
		// are not already in the map.
		readPosInfoSrv();
	}

	/**
	 * Runs the statusReadPosList command and adds a map entry for every client not yet known. Pos
	 * rows are keyed by PosNumber and Sklep rows by NrSklepu; rows missing that field or with a
	 * null value are skipped, and other client types are ignored. Without a connection it only
	 * logs, without throwing.
	 */
	private void readPosInfoSrv() throws Exception {

		if (locLog!=null) {
			locLog.logEvent(Level.INFO, "[readPosInfoSrv]");
		}

		if (remoteRes!=null && getConnectionStatus()) {

			TBasicUdrStruct par = new TBasicUdrStruct();

			TStoreChainStatusClientLib.RunDbxReadIterator reader = new TStoreChainStatusClientLib.RunDbxReadIterator(getResource(), locLog, TStoreChainStatusWorker.SCSStatusCommandType.statusReadPosList, par);
			reader.listener = null;
			reader.run();

			// Reader errors are rethrown before any iteration, so the map is left untouched.
			if (reader.retErr!=null) {
				throw reader.retErr;
			} 

			if (reader.retIter!=null) {
				try {
					while (reader.retIter.next()) {
						UdrStruct iterVal = reader.retIter.getCurrentValue();
						if (iterVal.hasField("ClientType")) {
							ICommunicationStatusListener.ClientType typKlienta = TStoreChainStatusWorker.decodeClientType(iterVal.getFieldIntegerValue("ClientType"));
							switch(typKlienta) {
							case Pos: 								
								if (iterVal.hasField("PosNumber") && iterVal.getFieldObjectValue("PosNumber")!=null) {	
									int posNumber = iterVal.getFieldIntegerValue("PosNumber");
									TLocPosStatusData mapData = locPosMap.get(createPosMapKey(typKlienta, posNumber));
									// An existing entry is kept as it is, so status data merged
									// earlier survives a reload of the list.
									if (mapData==null) {						

										mapData = new TLocPosStatusData();
										mapData.locPosNumber = posNumber;
										mapData.locTypKlienta = typKlienta;
										locPosMap.put(createPosMapKey(typKlienta, posNumber), mapData);
									}
								}								
								break;

							case Sklep:
								if (iterVal.hasField("NrSklepu") && iterVal.getFieldObjectValue("NrSklepu")!=null) {	
									int posNumber = iterVal.getFieldIntegerValue("NrSklepu");
									TLocPosStatusData mapData = locPosMap.get(createPosMapKey(typKlienta, posNumber));
									if (mapData==null) {						

										mapData = new TLocPosStatusData();
										mapData.locPosNumber = posNumber;
										mapData.locTypKlienta = typKlienta;
										locPosMap.put(createPosMapKey(typKlienta, posNumber), mapData);
									}
								}								
								break;

							default:
								break;
							}							
						}
					}
				} catch (UdrException ex) {
					throw ex;
				} finally { 
					// The iterator is closed both after full iteration and when a UdrException
					// propagates.
					reader.retIter.close();
				}
			}				
		} else {
			if (locLog!=null) {
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			}
		}
	}

	/**
	 * Runs statusReadInfoByTime with the current watermark and merges each returned row into the
	 * matching map entry. Without a connection it only logs and leaves the map unchanged.
	 */
	private void updateStatusInfo() throws Exception {

		if (locLog!=null) {
			locLog.logEvent(Level.INFO, "[updateStatusInfo]");
		}

		if (remoteRes!=null && getConnectionStatus()) {

			TBasicUdrStruct par = new TBasicUdrStruct();

			if (locLastUpdatedStatusInfo!=null) {
				par.addDateValue("lastupdate", locLastUpdatedStatusInfo.getTime());
			} else {
				par.addDateValue("lastupdate", null);
			}

			TStoreChainStatusClientLib.RunDbxReadIterator reader = new TStoreChainStatusClientLib.RunDbxReadIterator(getResource(), locLog, TStoreChainStatusWorker.SCSStatusCommandType.statusReadInfoByTime, par);
			reader.listener = null;
			reader.run();

			if (reader.retErr!=null) {
				throw reader.retErr;
			} 

			if (reader.retIter!=null) {

				try {
					while (reader.retIter.next()) {
						UdrStruct iterVal = reader.retIter.getCurrentValue();
						if (iterVal.hasField("ClientType")) {

							// The watermark only moves forward. Rows without LastStatusChange do
							// not advance it, but they are still merged.
							if (iterVal.hasField("LastStatusChange")) {
								IDateTime dateNow = TDateTimeFactory.createDateTime(iterVal.getFieldDateValue("LastStatusChange"));								
								if (locLastUpdatedStatusInfo==null || dateNow.compareTo(locLastUpdatedStatusInfo)>0) {
									locLastUpdatedStatusInfo = dateNow;
								}
							}
							ICommunicationStatusListener.ClientType typKlienta = TStoreChainStatusWorker.decodeClientType(iterVal.getFieldIntegerValue("ClientType"));
							// ClientNumber is read without a hasField check, unlike the other
							// fields.
							int posNumber = iterVal.getFieldIntegerValue("ClientNumber");
							TLocPosStatusData mapData = locPosMap.get(createPosMapKey(typKlienta, posNumber));

							// Rows for clients missing from the list returned by readPosInfoSrv
							// are dropped.
							if (mapData!=null) {
								// Each field is overwritten only when present in the row, so a
								// partial record keeps the earlier values of the fields it lacks.
								if (iterVal.hasField("LastSessionStart")) {
									mapData.lastSessionStart = TDateTimeFactory.createDateTime(iterVal.getFieldDateValue("LastSessionStart"));	
								}

								if (iterVal.hasField("LastSessionStop")) {
									mapData.lastSessionStop = TDateTimeFactory.createDateTime(iterVal.getFieldDateValue("LastSessionStop"));	
								}

								if (iterVal.hasField("ServerError")) {
									mapData.locServerError = TStoreChainStatusWorker.generateExceptionFromUdr(iterVal.getFieldStructValue("ServerError"));	
								}

								if (iterVal.hasField("ClientErrorTab")) {
									mapData.locClientExceptionTab = TStoreChainStatusWorker.generateExceptionInfoTabFromUdrTable(iterVal.getFieldTableValue("ClientErrorTab"));									
								}

								if (iterVal.hasField("OldClientErrorTab")) {
									mapData.locOldClientExceptionTab = TStoreChainStatusWorker.generateExceptionInfoTabFromUdrTable(iterVal.getFieldTableValue("OldClientErrorTab"));									
								}

								if (iterVal.hasField("LocalClientTime")) {
									mapData.localClientTime = TDateTimeFactory.createDateTime(iterVal.getFieldDateValue("LocalClientTime"));									
								}

								if (iterVal.hasField("ServerTime")) {
									mapData.serverTime = TDateTimeFactory.createDateTime(iterVal.getFieldDateValue("ServerTime"));									
								}

								if (iterVal.hasField("ApplicationVersion")) {
									mapData.locVersion = TStoreChainStatusWorker.generateVersionTabFromUdrTab(iterVal.getFieldTableValue("ApplicationVersion"));	
								}																
							}
						}
					}

				} catch (UdrException ex) {
					throw ex;
				} finally { 
					reader.retIter.close();
				}
			}			
		} else {
			if (locLog!=null) {
				locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
			}
		}
	}

	/**
	 * Uses whatever the last getStatusInfo left in the map and contacts no server. Returns null
	 * for an unknown type/number pair.
	 */
	public IPosDataExchangeStatus getPosInfo(ICommunicationStatusListener.ClientType aClientType, int aPosNumber) {

		TLocPosStatusData posData = locPosMap.get(createPosMapKey(aClientType, aPosNumber));
		if (posData!=null) {
			return prepareStatusInfo(posData);
		}
		return null;
	}

	/**
	 * Refreshes from the server, then builds one snapshot per map entry. The order of the returned
	 * array follows HashMap iteration and is not sorted by client.
	 */
	public IPosDataExchangeStatus[] getStatusInfo() throws Exception {

		if (locLog!=null) {
			locLog.logEvent(Level.INFO, "[getStatusInfo]");
		}

		init();
		updateStatusInfo();

		ArrayList<IPosDataExchangeStatus> listStatus = new ArrayList<IPosDataExchangeStatus>();

		for (String posNmb : locPosMap.keySet()) {
			TLocPosStatusData posData = locPosMap.get(posNmb);
			listStatus.add(prepareStatusInfo(posData));
		}

		IPosDataExchangeStatus[] retTab = new IPosDataExchangeStatus[listStatus.size()];
		for (int i =0; i<listStatus.size(); i++) {
			retTab[i] = listStatus.get(i);
		}
		return retTab;
	}			

	/**
	 * The difference is truncated to whole minutes before the comparison. With a limit of 15, a
	 * gap of 15 min 59 s gives 15, which is not greater, so the result is null; a gap of 16 min
	 * gives the warning text. It also returns null when the check is turned off.
	 */
	private String analizeClientServerTime(IDateTime aClientTime, IDateTime aServerTime) { 

		if (locDopuszczalnaRoznicaCzasuMinuty!=-1) {

			if ((Math.abs(aClientTime.getTime().getTime() - aServerTime.getTime()
					.getTime()) / (1000 * 60)) > locDopuszczalnaRoznicaCzasuMinuty) {

				String retString ="";				
				retString = "UWAGA! Czas lokalny kasy różni się od czasu serwera o więcej niż " + locDopuszczalnaRoznicaCzasuMinuty + " min.";
				retString +="\n" +"  Czas serwera: "+aServerTime.toStringFormatted("dd.MM.yyyy HH:mm:ss")+"";
				retString +="\n"+"  Czas kasy:    "+aClientTime.toStringFormatted("dd.MM.yyyy HH:mm:ss")+"";
				return retString; 
			} 

		}
		return null;				
	}

	/**
	 * Copies identity and session times into a new snapshot, then picks one of four cases: no
	 * session start, open session with no stop, start later than stop, or start at or before stop.
	 * These set the minute counters and the disconnected flag.
	 */
	private TLocPosDataExchangeStatus prepareStatusInfo(TLocPosStatusData aFileData) {

		// A single "now" is used for every minute difference in this snapshot, so the counters are
		// consistent with each other.
		IDateTime dateNow = TDateTimeFactory.createDateTime();
		TLocPosDataExchangeStatus retPosStauts = new TLocPosDataExchangeStatus();	
		retPosStauts.locTypKlienta = aFileData.locTypKlienta;
		retPosStauts.locPosNum = aFileData.locPosNumber;
		retPosStauts.locVersion = aFileData.locVersion;

		retPosStauts.locLastSessionStart = aFileData.lastSessionStart;
		retPosStauts.locLastSessionStop = aFileData.lastSessionStop;

		// 1. nie ma sesji - żadnej
		// 2. start sesji ale nie ma kończącej (w tym kolejnych sesji jak niżej/wyżej)
		// 3. ostatnia sesja zakończona i jest kolejna rozpoczęta np Sesja S1 + start S2 + stop S2 + Start S3 ..
		if (aFileData.lastSessionStart==null) {
			// A client with no recorded session start is reported as disconnected, with lost minutes
			// of -1.
			retPosStauts.locLostMinutes = -1;		
			retPosStauts.locIsDisconnected = true;			
		} else if (aFileData.lastSessionStart!=null && aFileData.lastSessionStop==null) {
			// Open session with no stop: error minutes are set to -1, and lost minutes count from
			// the start. With a lost threshold of 10 and a start 25 minutes ago, lost is 25; with
			// a disconnected threshold of 1440 the client stays connected.
			retPosStauts.locErrorMinutes = -1;			

			// jak dawno miał miejsce start
			int minutesSinceSessionStart = (int)((dateNow.getTime().getTime()-aFileData.lastSessionStart.getTime().getTime())/(1000*60));

			// Below the threshold, lost minutes stay at the snapshot default of 0.
			if (minutesSinceSessionStart>=locLostThresholdMin) {
				retPosStauts.locLostMinutes = minutesSinceSessionStart;	
			} 
			if (locDisconnectedThresholdMin>0 && minutesSinceSessionStart>=locDisconnectedThresholdMin) {
				retPosStauts.locIsDisconnected = true;					
			} else {
				retPosStauts.locIsDisconnected = false;
			}
		} else if (aFileData.lastSessionStart.compareTo(aFileData.lastSessionStop)>0) {
			// czyli lastSessionStart po lastSessionStop

			int minutesSinceLastSessionStop = (int)((dateNow.getTime().getTime()-aFileData.lastSessionStop.getTime().getTime())/(1000*60));

			// Start later than stop, meaning a new session began after the previous one ended.
			// Error minutes count from that stop. With a stop 40 minutes ago, a start 30 minutes
			// ago and a threshold of 10, error is 40 and lost is 30.
			if (minutesSinceLastSessionStop>=locLostThresholdMin) {
				retPosStauts.locErrorMinutes = minutesSinceLastSessionStop;	
			}

			// jak dawno miał miejsce start
			int minutesSinceSessionStart = (int)((dateNow.getTime().getTime()-aFileData.lastSessionStart.getTime().getTime())/(1000*60));

			if (minutesSinceSessionStart>=locLostThresholdMin) {
				retPosStauts.locLostMinutes = minutesSinceSessionStart;	
			}

			if (locDisconnectedThresholdMin>0 && minutesSinceSessionStart>=locDisconnectedThresholdMin) {
				retPosStauts.locIsDisconnected = true;					
			} else {
				retPosStauts.locIsDisconnected = false;
			}	
		} else if (aFileData.lastSessionStart.compareTo(aFileData.lastSessionStop)<=0) {
			// czyli lastSessionStart przed lastSessionStop

			// jak dawno był ostatni start?
			int minutesSinceSessionStart = (int)((dateNow.getTime().getTime()-aFileData.lastSessionStart.getTime().getTime())/(1000*60));

			// Closed session: lost minutes and disconnection are still measured from the start,
			// not from the stop, and error minutes stay 0.
			if (minutesSinceSessionStart>=locLostThresholdMin) {
				retPosStauts.locLostMinutes = minutesSinceSessionStart;	
			}

			if (locDisconnectedThresholdMin>0 && minutesSinceSessionStart>=locDisconnectedThresholdMin) {
				retPosStauts.locIsDisconnected = true;					
			} else {
				retPosStauts.locIsDisconnected = false;
			}	
		}	

		// When there is no server error the snapshot keeps its null default.
		if (aFileData.locServerError!=null) {
			retPosStauts.locServerError = aFileData.locServerError;
		}
		// These arrays are the same objects held by the map entry, not copies.
		retPosStauts.locClientErrorTab = aFileData.locClientExceptionTab;
		retPosStauts.locOldClientErrorTab = aFileData.locOldClientExceptionTab;

		// Porównanie czasu klienta i serwera
		if (aFileData.localClientTime!=null && aFileData.serverTime!=null) {
			// Compared only when both times were received; otherwise the message stays null.
			retPosStauts.locTimeDiffMsg = analizeClientServerTime(aFileData.localClientTime, aFileData.serverTime);
		}

		return retPosStauts;		
	}

	/**
	 * Immutable snapshot built anew by prepareStatusInfo on each request. Its getters only return
	 * the fields set there.
	 */
	private class TLocPosDataExchangeStatus implements IPosDataExchangeStatus {
		private int locPosNum = 0;
		private ICommunicationStatusListener.ClientType locTypKlienta = ICommunicationStatusListener.ClientType.Pos;
		private IStoreChainClientService.IStoreChainClientExceptionInfo[] locClientErrorTab = new IStoreChainClientService.IStoreChainClientExceptionInfo[0];
		private IStoreChainClientService.IStoreChainClientExceptionInfo[] locOldClientErrorTab = new IStoreChainClientService.IStoreChainClientExceptionInfo[0];
		private String locTimeDiffMsg = null;
		private Exception locServerError = null;
		/**
		 * The default of 0 means below the threshold; -1 is set where prepareStatusInfo marks the
		 * value as not applicable.
		 */
		private int locErrorMinutes = 0;
		private int locLostMinutes = 0;
		private IDateTime locLastSessionStart = null;	
		private IDateTime locLastSessionStop = null;
		private boolean locIsDisconnected = false;
		private int[] locVersion = new int[0];

		public int getCommunicationErrorMinutes() {
			return locErrorMinutes;
		}

		public int getCommunicationLostMinutes() {
			return locLostMinutes;
		}

		public Exception getServerError() {			
			return locServerError;
		}

		public IStoreChainClientService.IStoreChainClientExceptionInfo[] getClientError() {
			return locClientErrorTab;
		}

		public IStoreChainClientService.IStoreChainClientExceptionInfo[] getOldClientError() {
			return locOldClientErrorTab;
		}

		public ICommunicationStatusListener.ClientType getClientType() {
			return locTypKlienta;
		}

		public int getClientNumber() {
			return locPosNum;
		}

		public IDateTime getLastSessionStart() {
			return locLastSessionStart;
		}

		public IDateTime getLastSessionStop() {
			return locLastSessionStop;
		}		

		public boolean isDisconnected() {	
			return locIsDisconnected;
		}

		public String getTimeDiffMsg() {			
			return locTimeDiffMsg;
		}

		public int[] getPosAppVersion() {

			return locVersion;
		}
	}

	/**
	 * Mutable per-client state. It is created by readPosInfoSrv and filled field by field by
	 * updateStatusInfo across calls.
	 */
	private class TLocPosStatusData {		

		private ICommunicationStatusListener.ClientType locTypKlienta = ICommunicationStatusListener.ClientType.Pos;
		private int locPosNumber = 0;

		private IStoreChainClientService.IStoreChainClientExceptionInfo[] locOldClientExceptionTab = new IStoreChainClientService.IStoreChainClientExceptionInfo[0];
		private IStoreChainClientService.IStoreChainClientExceptionInfo[] locClientExceptionTab = new IStoreChainClientService.IStoreChainClientExceptionInfo[0];
		private Exception locServerError = null;		
		private IDateTime lastSessionStart = null;	
		private IDateTime lastSessionStop = null;	

		private IDateTime localClientTime = null;
		private IDateTime serverTime = null;

		private int[] locVersion = new int[0];		
	}

	/**
	 * The type name, a colon and the number, so a Pos and a Sklep with the same number get
	 * different keys.
	 */
	private String createPosMapKey(ICommunicationStatusListener.ClientType aClientType, int aPosNumber) {

		return aClientType.toString()+":"+Integer.toString(aPosNumber);
	}

	/**
	 * Read-only status view returned by getPosInfo and getStatusInfo.
	 */
	public static interface IPosDataExchangeStatus {

		public ICommunicationStatusListener.ClientType getClientType();
		public int getClientNumber();
		public int[] getPosAppVersion();

		public int getCommunicationLostMinutes();
		public int getCommunicationErrorMinutes();

		public Exception getServerError();
		public IStoreChainClientService.IStoreChainClientExceptionInfo[] getClientError();
		public IStoreChainClientService.IStoreChainClientExceptionInfo[] getOldClientError();		
		public IDateTime getLastSessionStart();
		public IDateTime getLastSessionStop();		
		public boolean isDisconnected();
		public String getTimeDiffMsg();

	}

}
