/*
 * Holds process-wide static state for the status application: the event journal, one shared status
 * buffer, the main status client and any extra server clients. Call order matters: initLog comes
 * before the client initialisers so that the clients receive the journal, and the configuration
 * singleton must be initialised before either client initialiser reads it. getAdditionalClients
 * returns null until initAdditionalClient has run.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.util.ArrayList;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.retail.storechainstatus.buffer.TBufferStatus;

// singleton
public class TStoreChainStatusApplication {

	private static IEventJournal locLog = null;
	/**
	 * Created when the class loads, so getBufferStatus never returns null.
	 */
	private static TBufferStatus bufferStatus = new TBufferStatus();
	private static TStoreChainStatusClientService locClient = null;
    private static TStoreChainStatusClientService[] locAdditionalClients = null;

	
	public static void initLog(IEventJournal log) {
		locLog = log;
	}

	
	public static TBufferStatus getBufferStatus() {
		return bufferStatus;
	}

	/**
	 * Reads host, port, compression and JSON flags from the ScsStatusPanel section, with defaults
	 * of an empty host, port 0 and false. Any failure is printed and rethrown as an Exception that
	 * carries only a fixed message.
	 */
	public static void initClient() throws Exception{
		//----------------------------------------------------------------- 
		//------------------------------------------- Create and init client
		//-----------------------------------------------------------------
		try{
			IConfigParamController config = TStoreChainStatusApplicationConfig.getConfig();		
			locClient = TStoreChainStatusFactory.createStatusClient( 
				config,
				TRemoteClientFactory.createSrvAdress(
					config.readParamAsStringWithDefault("ScsStatusPanel", "StatusHostIp", ""), 
					config.readParamAsIntWithDefault("ScsStatusPanel", "StatusHostPort", 0)
				),
				config.readParamAsBooleanWithDefault("ScsStatusPanel", "StatusTransmissionCompressed", false),
				config.readParamAsBooleanWithDefault("ScsStatusPanel", "StatusUseJsonFormat", false),
				locLog
			);
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("Błąd inicjalizacji głównego scServera");
		}		
	}	

    public static void initAdditionalClient(){
		//----------------------------------------------------------------- 
		//------------------------------------------- Create and init client section Servers
		//-----------------------------------------------------------------
		ArrayList<TStoreChainStatusClientService> res = new ArrayList<TStoreChainStatusClientService>();
		
		// Scans numbered entries ServerIp1 to ServerIp10 in the Servers section. An empty IP skips
		// that number and the scan goes on, but any Throwable from reading config or creating a
		// client ends the scan and keeps the clients built so far. Example: entries 1 and 3 set
		// with entry 2 empty give two clients.
		for (int i = 1; i <= 10; i++) {
			try{
				IConfigParamController config = TStoreChainStatusApplicationConfig.getConfig();
				
				String ip   = config.readParamAsString("Servers", "ServerIp" + Integer.toString(i));
				int    port = config.readParamAsInt("Servers", "ServerPort" + Integer.toString(i));
				if (!ip.equals("")) {
					res.add(			
							TStoreChainStatusFactory.createStatusClient(config, 
									TRemoteClientFactory.createSrvAdress(ip, port),  
									config.readParamAsBooleanWithDefault("Servers", "ServerTransmissionCompressed" + Integer.toString(i), false),
									config.readParamAsBooleanWithDefault("Servers", "ServerUseJsonFormat" + Integer.toString(i), false),
									locLog));
				}
				
			} catch (Throwable e) {
                break;
			}
		}
        locAdditionalClients = res.toArray(new TStoreChainStatusClientService[res.size()]);
	}
	
	public static IEventJournal getLog() {
		return locLog;
	}

	public static TStoreChainStatusClientService getClient() {
		return locClient;
	}


    public static TStoreChainStatusClientService[] getAdditionalClients() {
        return locAdditionalClients;
    }

	
}
