/*
 * Runs a host that reads a cloud admin database, decides which accounts should replicate, and runs
 * one replication thread per account. `initialize` must run first and works in a fixed order: it
 * creates the config controller, then the log, memory reporter, base directory, admin DB
 * connection, local TCP server and admin thread, because each later step uses `locLog` and
 * `locCfgParamCtrl`. The admin thread rescans the database periodically and starts or stops
 * accounts through the shared `TListaKont`. The local server's closing action runs
 * `closeDataExchange` on its own thread, which stops the admin thread, closes the resources and
 * exits the JVM. `stopServer` sends a stop request to that server on 127.0.0.1.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.TMemoryReporter;
import pl.com.galnolix.appconfig.TSqlJdbcConfigFactory;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.cmarketdb.CmBazyDanych;
import pl.com.galnolix.cmarketdb.CmRdbms;
import pl.com.galnolix.cmarketdb.CmSubsOpcjeDod;
import pl.com.galnolix.cmarketdb.CmSubskrypcje;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72CloudAdminDataSource;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPcmReplAppCloudClient {
  
  /**
   * Single shared instance, replaced by both `initialize` and `stopServer`; `getApp` returns
   * whichever was created last.
   */
  private static TPcmReplAppCloudClient Application=null;
  
  private IEventJournal           locLog=null;
  private IConfigParamController  locCfgParamCtrl=null;
  
  /**
   * Assigned once in `initializeLocalServer`; the server's closing action registered there is what
   * triggers shutdown.
   */
  private static IResourcesServerController serverCtrl;
  

	private TPcm72CloudAdminDataSource     locDbCloud=null;  
	
	/**
	 * Cluster number passed to `odczytajBazyWgRdbmsId` on every scan; stays -1 when `NrKlastra` is
	 * absent from the `CloudAdminDb` section.
	 */
	private int        locNrKlastra=-1;
	
	/**
	 * Used twice: by `closeDataExchange` waiting for the admin thread, and by the admin thread
	 * waiting for all accounts. Both waits can each reach 95 s, but the server closing action
	 * exits after 60 s anyway.
	 */
	private long       locTimeoutCloseSec=95;  // timeout w sekundach na zakonczenia pracy watkow
	
	// czas co ile odczytywac poprawnosc kont
	private int        locCloudDbScanPauseSec=300;   // 5 min
	
	/**
	 * Upper bound for one account's `close` to wait for its replication thread, polled every 500
	 * ms.
	 */
	private int        locKontoCloseTimeoutSec=30;   // 30 sek
	
	/**
	 * Map of running accounts, keyed by DbId. It is changed only by the admin thread's scan and
	 * shutdown code.
	 */
	private TListaKont locListaKont=new TListaKont();

  // dostarcza informacji o uzyciu pamieci
  private TMemoryReporter   locMemReporter=null;
	
	/**
	 * Cleared by `waitUntilRunning` once the thread ends, after which `closeDataExchange` skips
	 * its wait.
	 */
	private Thread            tCzytajCloud=null;	
	private TRunCzytajCloudAdmin  rCzytajCloud=null;	

	// katalog w ktorym znajduje sie program replikacji sklepu
	private String  locBaseDir="";

	// katalog z plikami upgradeu programu
	private String  locUpgradeDir="";
  
  
  /**
   * Both static getters delegate to `TPcmReplAppClient`, so the version logged here matches that
   * class.
   */
  public static IDateTime       getApplicationDate() {
    return TPcmReplAppClient.getApplicationDate();
  }

  public static IAppVersion     getApplicationVersion() {
    return TPcmReplAppClient.getApplicationVersion();
  }
 
  /**
   * Metoda wywolywana asynchronicznie - wywolywana przez serwer lokalny,
   * ktory dysponuje wlasnym watkiem wywolujacym ta metode.
   */
  public void closeDataExchange() {

  	// ----------- przerwanie pracy watkow

  	if (rCzytajCloud != null) {
  		// Only sets a flag. The admin loop checks it after each 5 s sleep and then stops all
  		// accounts, so the thread may keep running for a while after this call.
  		rCzytajCloud.requestStop();
  		
  		// czekanie na zatrzymanie wszystkich watkow
  		long timeout=System.currentTimeMillis();
  		// Polls every 100 ms until the thread dies or 95 000 ms (default) pass, then continues
  		// shutdown regardless.
  		while (tCzytajCloud.isAlive() && System.currentTimeMillis() - timeout <= locTimeoutCloseSec * 1000) {
  			try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only printed; polling continues until the timeout.
					e.printStackTrace();
				}
  		}
  	}

		// Closed only after the admin thread has stopped or the wait timed out, so scans in
		// progress do not lose their connection early.
		if(locDbCloud!=null) {
      locDbCloud.closeConnection();
		}

    if(locMemReporter!=null) {
      locMemReporter.close();
    }
    
    if(locLog!=null) {
      locLog.logEvent(Level.INFO, "Koniec pracy, wersja: " + getApplicationVersion().toStringFormatted());
    }
    
    // Terminates the JVM whether or not account threads have finished.
    System.exit(0);
  }
  
  
  /**
   * Metoda inicjalizujaca aplikacje.
   *  
   * @param configFile sciezka do pliku konfiguracyjnego
   * @throws Exception gdy inicjalizacja aplikacji sie nie powiedzie
   */
  public static void initialize(
  						String configFile, 
  						TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu aTypPelnegoOdtwarzaniaBazySklepu,
  						boolean filterTovars) throws Exception {

    // ODCZYT PARAMETROW KONFIGURACJI

    System.out.println("Plik konfiguracyjny: " + configFile);

    // Each step below depends on the ones before it: `initializeBaseDir` and `initializeDbCloud`
    // log through `locLog` without a null check, and the admin thread uses `locDbCloud`.
    Application=new TPcmReplAppCloudClient();
    Application.locCfgParamCtrl = AppConfigFactory.createConfigParamController(configFile, "LocalResources", "UserConfigPath");
  
    // To do tworzenia dziennika pracy aplikacji
    Application.initializeLog();
  
    // Monitorowanie zasobow
    Application.initializeMemoryReporter();
  
    // przypisanie katalogu bazowego - rozpoznajemy go na podstawie pelnej sciezki do pliku konfiguracji
    Application.initializeBaseDir(configFile);
  
    // polaczenie z bazami danych
    Application.initializeDbCloud();
  
    // Lokalny serwer TCP
    Application.initializeLocalServer();    
  
    // kontrola kont na serwerze dostarczajacym informacji ktore konta replikowac
    Application.initializeAdminThread();
  }


  /**
   * Inicjalizacja monitora pamieci
   */
  private void initializeMemoryReporter() {
  	// --------- uruchomiony generator raportu pamieci
    locMemReporter=new TMemoryReporter(600, 3600, locLog,"","");
  }
  
  /**
   * Starts the local control server with transmission flags from the `PcmReplServer` section. It
   * registers a closing action that shuts the application down, and rethrows any failure so that
   * `initialize` fails.
   */
  private void initializeLocalServer() throws Exception {
    // okreslenie parametrow transmisji 
   
    try{
      
      boolean compressed = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "TransmissionCompressed", false);
      boolean useJson = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "UseJsonFormat", false);

      // Defaults: uncompressed, non-JSON, restart enabled. `stopServer` reads the same two
      // transmission keys so its request matches this server.
      boolean serverRestart = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "ServerRestart", true);
      
      IResourcesServerController.ServerCtrlParams cp = new IResourcesServerController.ServerCtrlParams();
      cp.eventJournal=locLog;
      // Same port lookup as `stopServer`, so a stop request from a second process reaches this
      // server.
      cp.port=getLocalIPPort();
      cp.version=getApplicationVersion();
      cp.udrIdentifierConverter=UdrChannelFactory.createIdConverter(); 
      cp.compressed=compressed;
      cp.serverRestart=serverRestart;
      cp.useJson=useJson;
      
      serverCtrl=
        TResourcesServerFactory.createResourcesServerController(cp);
      
      
      serverCtrl.addActionOnClosing(new IResourcesServerController.IActionOnClosing() {
        @Override
        public void close() {
          // Runs shutdown on a separate thread so this callback can bound the wait and still call
          // `System.exit`.
          TRunCloseDataExchange runClose=new TRunCloseDataExchange();
          Thread tClose=new Thread(runClose, "TRunCloseDataExchange");
          tClose.start();
          
          long startTime=TDateTimeFactory.createDateTime().getTime().getTime();
          
          // Polls every 200 ms and gives up after 60 000 ms or on any throwable during sleep. It
          // then exits even if `closeDataExchange` is still waiting on its own 95 s timeout.
          while(tClose.isAlive()) {
            try {
              Thread.sleep(200);
              
              if(TDateTimeFactory.createDateTime().getTime().getTime()-startTime >60000) {
                break;
              }
              
            } catch(Throwable t) {
              break;
            }
          }
          
          System.exit(0);
        }
      });
      
      
    }catch(IOException e){
          // An `IOException` here is treated as the port already being in use, meaning another
          // instance is probably running.
          System.out.println("Wybrany port IP jest ju\u017c zaj\u0119ty "
                           + "sprawd\u017a czy aplikacja nie jest ju\u017c w\u0142\u0105czona!!!!");
          if(locLog!=null) {
            locLog.logEvent(Level.SEVERE," [initializeServerThread] ", e);
          }
          throw e;
    }catch(Exception e){
    	System.out.println(e.getMessage());
      if(locLog!=null) {
        locLog.logEvent(Level.SEVERE," [initializeServerThread] ", e);
      }
      throw e;
    } 
  }
  
  /**
   * Wyslanie zadania zatrzymania do lokalnego serwera aplikacji.
   * @param configFile sciezka do pliku konfiguracyjnego
   * @throws EAppConfigException
   */
  public static void stopServer(String configFile) throws EAppConfigException{
    // ODCZYT PARAMETROW KONFIGURACJI

    System.out.println("Plik konfiguracyjny: " + configFile);

    // Creates a fresh instance that has only a config controller: no log, no DB, no threads. It
    // overwrites `Application` in this process.
    Application=new TPcmReplAppCloudClient();
    Application.locCfgParamCtrl = AppConfigFactory.createConfigParamController(configFile, "LocalResources", "UserConfigPath");
    
    String _server = "127.0.0.1";
    int _port = Application.getLocalIPPort();

    try{
      boolean compressed=Application.locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "TransmissionCompressed", false);
      boolean useJson=Application.locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "UseJsonFormat", false);
      
      // Sends the stop request to the local server. Client errors are rethrown as
      // `EAppConfigException` for the caller.
      TRemoteClientFactory.createStopRequest(
            _server, _port, null, compressed, useJson).stopServer();
    
    }catch (EClientException e) {
      throw new EAppConfigException(e.getMessage(), e);
    }
  }
  
  
  public static TPcmReplAppCloudClient getApp() {
    return Application;
  }
  
  /**
   * Reads "size,number" from config and returns them in reversed order, as {number, size}. For
   * example, "128,4" gives {4,128}. Out-of-range values are reset to their defaults rather than
   * clamped, so "1024,4" gives {4,64}. If the first item fails to parse, neither is applied: "x,4"
   * gives {2,64}. A value that does not have exactly two items also yields the defaults {2,64}.
   */
  private int[] getLogSize(String section, String key) {
    int size=64;
    int number=2;

    // Odczyt rozmiaru logu
    
    String memLogSize[]=locCfgParamCtrl.readParamAsStringsWithDefault(
      section, key, new String[]{String.valueOf(size), String.valueOf(number)});
    

    if(memLogSize.length==2) {
      try {
        size=Integer.parseInt(memLogSize[0]);
        number=Integer.parseInt(memLogSize[1]);
      } catch(NumberFormatException e) {
        /* do nothing */
      }
      
      // Valid size range is 32..512; anything outside falls back to 64, so 16 becomes 64, not 32.
      if(size<32)
        size=64;
      if(size>512)
        size=64;
      
      if(number<1)
        number=2;
      if(number>64)
        number=2;
    }
    
    return new int[]{number, size};
    
  }
  
  private void initializeLog() throws Exception {
    try {
      // Defaults to FINER when the key is missing; a name `Level.parse` rejects falls back to
      // INFO.
      String levelName=locCfgParamCtrl.readParamAsStringWithDefault("LocalResources", "EventLoggingLevel", "FINER");

      int[] memLogSize = getLogSize("LocalResources", "EventLogSize");
      
      Level level;
      try {
        level=Level.parse(levelName);
      } catch(IllegalArgumentException e) {
        level=Level.INFO;
      }

      // stworzenie dziennika pracy
      locLog=EventJournalFactory.createEventJournal("pl.com.galnolix.pcpos.log", getEventLogFileName(), memLogSize[1]*1024*1024, memLogSize[0], level);
      
      locLog.logEvent(Level.INFO, "Rozpocz\u0119cie pracy, wersja: " + getApplicationVersion().toStringFormatted());

      locLog.logEvent(Level.INFO, "Wersja JVM: " +
          System.getProperty("java.vendor") + " " + (System.getProperty("java.version")));
      locLog.logEvent(Level.INFO, "System operacyjny: " +
          System.getProperty("os.name") + " " + System.getProperty("os.arch"));

    } catch (Throwable e) {
    	e.printStackTrace();
    	
      throw new Exception("B\u0142\u0105d inicjalizacji logu zdarze\u0144", e);
    }
      
  }


	/**
	 * Takes everything up to and including the last `File.separator` as the base directory. For
	 * example, "/opt/repl/app.cfg" gives "/opt/repl/" and an upgrade dir of
	 * "/opt/repl/upgradesklep/". A bare file name with no separator aborts initialization.
	 */
	private void initializeBaseDir(String configPath) throws EAppConfigException {
		int l=configPath.lastIndexOf(File.separator);
		if(l>-1) {
			locBaseDir=configPath.substring(0, l+1);
			locLog.logEvent(Level.INFO, "Ustalony zostal katalog bazowy: " + locBaseDir);
		} else {
			throw new EAppConfigException("Nie mozna ustalic katalogu bazowego na podstawie: " + configPath);
		}
		
		locUpgradeDir=locBaseDir+"upgradesklep"+System.getProperty("file.separator");

		// jezeli katalog do upgradu nie istnieje, to go zakladamy
		File f=new File(locUpgradeDir);
		if(!f.exists()) {
			// `mkdir` creates only the last level; its parent is the base directory derived from
			// the config path.
			f.mkdir();
			locLog.logEvent(Level.INFO, "Zalozony zostal katalog dla plikow upgradeu: " + 
																	locUpgradeDir);
		}
	}

  /**
   * Looks up `EventLogFile` under `LocalResources`, falling back to the `Application` section. A
   * value found there is written back under `LocalResources` so later starts find it directly. If
   * both lookups fail, the first exception is reported as the cause.
   */
  public String getEventLogFileName() throws Exception {
    String eventLogFileName="";
    
    try {
      eventLogFileName=locCfgParamCtrl.readParamAsString("LocalResources", "EventLogFile");
    }catch(EAppConfigException eCfg0) {
      try{
        //backward compatibility
        eventLogFileName=locCfgParamCtrl.readParamAsString("Application", "EventLogFile");
        locCfgParamCtrl.writeParamAsString("LocalResources", "EventLogFile", eventLogFileName);
      }catch(EAppConfigException eCfg1) {
        throw new Exception("B\u0142\u0105d odczytu parametru LocalResources_EventLogFile", eCfg0);
      }
    }
    
    return eventLogFileName;
  }
 
  /**
   * Opens the admin database from the `CloudAdminDb` section; a failed connect propagates and
   * stops `initialize` before the server and admin thread start. The cluster number is read from
   * the same section.
   */
  private void initializeDbCloud() throws Exception {
  	
  	// parametry polaczenia do bazy danych
  	TSqlJdbcConfigFactory.DbJdbcParams            dbJdbcParams;  
  	
  	// odczyt parametrow do polaczenia z baza danych
    String sectionName = "CloudAdminDb";
    
    dbJdbcParams= TSqlJdbcConfigFactory.getDbJdbcParams(locCfgParamCtrl, sectionName);
    locLog.logEvent(Level.INFO, "Proba polaczenia z baza danych: " + dbJdbcParams.connectString);
    
    locDbCloud=new TPcm72CloudAdminDataSource(
    							dbJdbcParams.drivers,
                  dbJdbcParams.userName,
                  dbJdbcParams.connectString,
                  dbJdbcParams.serialNo,
                  locLog);
    locDbCloud.connect();
    locLog.logEvent(Level.INFO, "Polaczenie z baza danych: " + dbJdbcParams.connectString + " - OK");
    
    // odczytanie numeru klastra
    // jezeli nie ma numeru klastra - to ustaw na stale -1
    
    locNrKlastra = locCfgParamCtrl.readParamAsIntWithDefault(sectionName, "NrKlastra", -1);
    
    locLog.logEvent(Level.INFO, "Nr klastra: " + locNrKlastra);


  }
  
  /**
   * The daemon flag means this thread alone does not keep the JVM alive; `waitUntilRunning` is
   * what blocks the main flow.
   */
  private void initializeAdminThread() {
  	// uruchomienie watku ktory na podstawie informacji z serwera publikujacy
  	// ktore konta powinny uruchomic replikacje
  	rCzytajCloud=new TRunCzytajCloudAdmin();
  	tCzytajCloud=new Thread(rCzytajCloud);
  	tCzytajCloud.setName("CloudAdmin");
  	tCzytajCloud.setDaemon(true);
  	tCzytajCloud.start();
  	
  }

  /**
   * Admin loop: wakes every 5 s and rescans the database at most once per
   * `locCloudDbScanPauseSec`. It then stops all accounts and waits for them before returning.
   */
  private class TRunCzytajCloudAdmin implements Runnable {
  	/**
  	 * Written by the shutdown thread and read by the loop, so both accessors are synchronized.
  	 */
  	private boolean locIsStop=false;
  	
  	public synchronized void requestStop() {
  		locIsStop=true;
  	} 	

  	synchronized boolean isStopRequested() {
  		return locIsStop;
  	}
  	
	  public void run() {
	  	
	  	// Starting at 0 makes the first iteration scan immediately.
	  	long rTMillis=0;
	  	TKontoRepl kontoRepl=null;
	  	for(;;) {
	  		// uruchamianie i zamykanie kont replikacji
	  		try {
	  			
	  			// Default 300 s means scans occur about 300–305 s apart because of the 5 s sleep
	  			// granularity. `rTMillis` is updated only after a scan completes, so a failed scan
	  			// is retried 5 s later.
	  			if((System.currentTimeMillis()-rTMillis)>locCloudDbScanPauseSec*1000) {
	  			
		  			// odczyty konta z bazy danych
		  			ArrayList listaBaz=locDbCloud.odczytajBazyWgRdbmsId(locNrKlastra);
		  			
		  			for(int i=0; i<listaBaz.size(); i++) {
		  				
		  				boolean isOpcjaAktywnaCloudJDBC=false;
		  				
		  				CmBazyDanych cmDb = (CmBazyDanych) listaBaz.get(i);
		  			
		  				// A null result means no active subscription; the flag stays false and the
		  				// account is stopped below.
		  				CmSubskrypcje s=locDbCloud.odczytajAktywnaSubskrypcje(cmDb.getDbId());

		  				if(s!=null) {
		  					
		  					ArrayList listaOpcj=locDbCloud.odczytajOpcjeSubskrypcji(s.getSubsId());

		  					for(int j=0; j<listaOpcj.size(); j++) {
		  						CmSubsOpcjeDod opcja = (CmSubsOpcjeDod) listaOpcj.get(j);
		  						
		  						// An account is wanted when its subscription has an additional
		  						// option with code 70 and a nonzero status.
		  						if((opcja.getOpcjaDod()==70) && opcja.getStatus()!=0) {
		  							
		  							isOpcjaAktywnaCloudJDBC=true;
		  							
		  							// konto powinno byc uruchomione
		  							
		  							// odczyt parametrow replikacji
					  				CmRdbms cmRdbms = locDbCloud.odczytajRdbmsWgId(cmDb.getRdbmsId());
					  				// If the RDBMS record is missing, the flag is already true, so
					  				// a running account is kept but a new one is not started.
					  				if(cmRdbms!=null) {
					  					
						  				// Built on every scan even for accounts already running;
						  				// `dodajKonto` discards it in that case.
						  				kontoRepl=new TKontoRepl(cmDb, cmRdbms);
						  				
						  				// If the DbId is already on the list, dodajKonto ignores
						  				// this new object and the running instance is kept. If
						  				// init() throws, the account is not stored, the error is
						  				// logged, the rest of this scan continues, and the account
						  				// is retried on the next scan.
						  				try {
						  					locListaKont.dodajKonto(kontoRepl);
						  				} catch(Exception e) {
						  					locLog.logEvent(Level.SEVERE, e.getMessage(), e);
						  				}
					  				}
		  						}	
		  					}	// for opcje dodatkowe subskrypcji
		  					
		  				}	// if poprawna subskrypcja
		  				
		  				// jezeli konto nie ma wlaczonej opcji CloudJDBC, to replikacja
		  				// konta jest wylaczana
		  				if(!isOpcjaAktywnaCloudJDBC)
		  					locListaKont.wylaczIUsunKonto(cmDb.getDbId());
		  				
		  			}	// for bazy danych


		  			
			  		rTMillis=System.currentTimeMillis();
	  			}

	  		}
	  		catch(Throwable t) {
	  			// An exception from one database aborts the rest of this scan; the next attempt
	  			// comes on the following 5 s tick.
	  			locLog.logEvent(Level.SEVERE, t.getMessage(), t);
	  		}
	  		
		  	try {
		      Thread.sleep(5 * 1000);
		    } catch(InterruptedException e) {
		      // An interrupt leaves the loop and goes straight to account shutdown.
		      break;
		    }
	  		
	  		
	  		// Checked only after the sleep, so a stop request made during a scan waits for that
	  		// scan to finish.
	  		if(isStopRequested())
	  			break;
	  	}	// for(;;)

			// ZAMYKANIE

			long timeout=System.currentTimeMillis();
			// uruchomienie zamykania kont
			locListaKont.zatrzymajKonta();
			// czekanie na zatrzymanie wszystkich kont
			for(;;) {
				// Each account is closed on its own daemon thread by `zatrzymajKonta`. This loop
				// polls every second until all report stopped or `locTimeoutCloseSec` passes;
				// errors are logged and polling continues.
				try {
					// czy wszystkie konta sa zatrzymane
					if(locListaKont.czyKontaZatrzymane())
						break;
					// odstep czasowy przy kontroli
					Thread.sleep(1 * 1000);

	  			if(System.currentTimeMillis() - timeout > locTimeoutCloseSec * 1000) {
	  				break;
	  			}
				} catch (Throwable e) {
	  			locLog.logEvent(Level.SEVERE, e.getMessage(), e);
				}
			}
	  }
  }
  

  /**
   * One replicated account. `init` connects to its PCM database, builds the client and starts the
   * replication thread; `close` stops them. Both are synchronized on the account.
   */
  private class TKontoRepl {
  	CmBazyDanych cmDb;
  	CmRdbms cmRdbms;
  	
  	TPcmDb pcmDb;		
  	
  	TPcmReplClientService replClient;
  	TRunPcmRepl replRun;
  	Thread t;
  	
  	/**
  	 * True until `init` succeeds and again after `close`; `czyKontaZatrzymane` reads it during
  	 * shutdown.
  	 */
  	boolean locCzyZatrzymane;
  	 
  	
  	TKontoRepl(CmBazyDanych cmDb, CmRdbms cmRdbms) {
  		this.cmDb=cmDb;
  		this.cmRdbms=cmRdbms;

  		// ----------- watki itp --------
  	  pcmDb=null;		
  	  replClient=null;
  	  replRun=null;
  	  t=null;
  	  
  	  locCzyZatrzymane=true;
  	}

  	
  	synchronized public boolean czyZatrzymane() {
  		return locCzyZatrzymane;
  	}
  	
  	/**
  	 * Uruchomienie replikacji
  	 * @throws Exception
  	 */
  	synchronized public void init() throws Exception {
  		// `pcmDb` is used here to read the replication server settings and is disconnected before
  		// the same object is passed to `TRunPcmRepl`.
  		try {
  	  	// laczenie sie z PCM
  			pcmDbConnect();
  			
  			// inicjalizacja klienta do komunikacji z serwerem sieci handlowej
  			initializeStoreChainClient();
  			
  			// rozlaczenie z baza danych
  			pcmDb.disconnect();
  			
  			// uruchomienie replikacji bez pelnego odtwarzania bazy sklepu
        initializePcmRepl(
              TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu.Brak, 
              false);  			
  			
        // Set only after the replication thread has started, so a failed `init` leaves the account
        // reported as stopped.
        locCzyZatrzymane=false;
        
  		} catch(Throwable e) {
  			// Releases whatever was opened before the failure, then rethrows so `dodajKonto` does
  			// not store the account.
  			if(replClient!=null) {
  				replClient.closeConnection();
  			}
  			if(pcmDb!=null) {
  				pcmDb.disconnect();
  			}
  			
  			throw new Exception(e.getMessage(), e);
  		}
  	}  	
  	
  	/**
  	 * Zamykanie replikacji
  	 * 
  	 */
  	synchronized public void close() {
  		// nigdy nie bylo uruchomienia replikacji
  		if(t==null)
  			return;
  		
  		// watek replikacji zamykanie
  		replRun.requestStop();
  		
			// Waits up to `locKontoCloseTimeoutSec` (30 000 ms by default) in 500 ms steps; after
			// that the connections are closed even if the thread is still alive.
			long timeout=System.currentTimeMillis();
  		while(t.isAlive()) { 			
  			try {
					Thread.sleep(500);
				} catch (Throwable e) {
				}
  			
  			// sprawdzenie timeout 
  			if(System.currentTimeMillis() - timeout > locKontoCloseTimeoutSec * 1000) {
  				break;  				
  			}
  		}

		  // zamkniecie polaczenia z serwerem sieci handlowej
		  replClient.closeConnection();
		  
		  // zamykanie polaczenia z PCM
		  pcmDb.disconnect();	  	

      locCzyZatrzymane=true;
  	}	
  	
  	private void pcmDbConnect() throws Exception {
  		
      pcmDb=new TPcmDb(null, locLog);
      
    	String driver="";
    	String url="";
    	
    	// MSSQL
    	if(cmRdbms.getTyp().intValue()==CmRdbms.rdbtMssql){
    	  driver="net.sourceforge.jtds.jdbc.Driver";
    	  url="jdbc:jtds:sqlserver://" +
    	      cmRdbms.getUrl() +
    	      "/" +
    	      cmDb.getNrSeryjny();
    	}
    	// MySQL
    	else if(cmRdbms.getTyp().intValue()==CmRdbms.rdbtMySql){
    		driver="com.mysql.jdbc.Driver";
    		url="jdbc:mysql://" + 
    				cmRdbms.getUrl() +
    				"/" +
    				cmDb.getNrSeryjny() + 
    				"?useUnicode=yes&characterEncoding=UTF-8";
    	}


    	pcmDb.connect(driver, 
    			cmDb.getNrSeryjny(), 
    			url, 
    			cmDb.getNrSeryjny());
    }

  	
    /**
     * Odczytanie parametrow konfiguracji i utworzenie obiektu komunikacji
     * z serwerem sieci sklepow
     * @throws Exception
     */
    private void initializeStoreChainClient() throws Exception {
      // ----------------------- ODCZYT KONFIGURACJI ---------------------- //
    	
      Pcm72Konfig.TPcmReplServerKonf     replServerKonf;
      
      // Only one server address, taken from the PCM replication config, is ever added.
      ArrayList<TBaseClientService.ISrvAdress> addrs =
          new ArrayList< TBaseClientService.ISrvAdress>();
      
      replServerKonf=pcmDb.odczytajPcmReplKonf();
      
      boolean useHTTPS = false;
      // JSON is always used for account clients; the HTTP branch also passes `useHTTPS` as false.
      boolean useJSON = true;
      
      addrs.add(TRemoteClientFactory.createSrvAdress(
          replServerKonf.ServerIP, replServerKonf.ServerPortNumber));
      
      // kopiowanie listy adresow do tablicy
      TBaseClientService.ISrvAdress srvAddrs[]=
        new TBaseClientService.ISrvAdress[ addrs.size() ];
      for(int i=0; i<addrs.size(); i++) {
        srvAddrs[ i ]=addrs.get(i);
      }
      
    	
        
      // -------- wypelnianie informacji dla certyfikatu klienta
      if(
    	  replServerKonf.ClientCert.length>0 &&
    	  replServerKonf.ClientCertPass.length()>0 &&

    	  replServerKonf.TrustedRepo.length>0 &&
    	  replServerKonf.TrustedRepoPass.length()>0) {
      	
	      // ----------------------- KONFIGURACJA TRANSMISJI PRZEZ HTTPS ---------------------- //

    	  replClient=new TPcmReplClientService(
    			  srvAddrs,
    			  TPcmReplAppClient.getApplicationVersion(),
    			  locLog,
    			  TPcmReplCommWorker.getResourceName(),
    			  replServerKonf.ClientCert,
    			  replServerKonf.ClientCertPass,
    			  replServerKonf.TrustedRepo,
    			  replServerKonf.TrustedRepoPass,
    			  replServerKonf.ServerTimeout,
    			  useJSON);
    	  
      }
   	  // KONFIGURACJA TRANSMISJI PRZEZ HTTP
      else {
      	
    	  // This branch is taken unless all four certificate fields (cert, its password, trusted
    	  // repository, its password) are non-empty.
    	  replClient=new TPcmReplClientService(
    			  srvAddrs,
    			  TPcmReplAppClient.getApplicationVersion(),
    			  locLog,
    			  TPcmReplCommWorker.getResourceName(),
    			  replServerKonf.ServerTimeout,
    			  useHTTPS,
    			  useJSON);
      	
      }
      
    }

    /**
     * Utworzenie i uruchomienie watku replikacji.
     * 
     */
    private void initializePcmRepl(TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu aTypPelnegoOdtwarzaniaBazySklepu,
        											 boolean filterTovars) {
    	
      // Every account gets the same label-printer settings, discount user id 0, and the two
      // `DataExchange` flags from the application's own config file.
      replRun=new TRunPcmRepl(locLog, replClient, pcmDb, 
      		locUpgradeDir,
      		aTypPelnegoOdtwarzaniaBazySklepu,
      		filterTovars);
			// Prefix added to this account's log messages so entries from parallel accounts can be
			// told apart.
			replRun.setMsgDesc(" [DbId=" + cmDb.getDbId() + "] ");
      
			String etykietaTitle = "";
			String etykietaFooter = "";
			int etykietaIle = 0;
			int etykietaOd = 1;
			boolean etykietaDlaKazdejPozycji = false;
			boolean etykietaZPodFooter = false;
			replRun.setDrukarkeEtykiet(etykietaTitle, etykietaIle, etykietaOd, etykietaFooter, etykietaDlaKazdejPozycji, etykietaZPodFooter);
			
			replRun.setUzIdDlaPrzecen(0);
			
			// wlasciwosci odczytywane z parametrow konfiguracyjnych
			boolean bezPowiazan = locCfgParamCtrl.readParamAsBooleanWithDefault("DataExchange", "CCBezPowiazanCentralnych", false);
			replRun.setBezPowiazanCentralnych(bezPowiazan);
			
			boolean isEksportJakCentrala = locCfgParamCtrl.readParamAsBooleanWithDefault("DataExchange", "EksportJakCentralaNaModemach", false);
			replRun.setEksportJakCentralaNaModemach(isEksportJakCentrala);
			

      // Started last, after all setters, so the thread sees its full configuration from the first
      // run.
      t=new Thread(replRun);
      t.setName("W\u0105tek wymiany danych");
      t.start();
    }
  }

  /*****
   * klasa listy kont replikacyjnych
   */
  private class TListaKont {  	
  	// Id konta (DbId) ==> konto replikacji
  	private HashMap<Integer,TKontoRepl> locKonta=null;

  	/**
  	 * All mutating methods are synchronized on the list, and account `init` and `close` run while
  	 * holding that lock, so a slow connect or close blocks other list calls.
  	 */
  	TListaKont() {
  		locKonta=new HashMap<Integer,TKontoRepl>();
  	}
  	
  	// dodaj konto do listy jezeli konta nie ma na liscie
  	synchronized void dodajKonto(TKontoRepl kontoRepl) throws Exception {
  		
  		// brak danych bazy konta
  		if(kontoRepl.cmDb==null)
  			return;
  		
  		// jezeli jest juz takie konto na liscie, to pomijamy uruchamianie
  		// replikacji dla tego konta
  		if(locKonta.containsKey(kontoRepl.cmDb.getDbId())) {
  			// The existing running account is kept; no second thread is started for the same DbId.
  			return;
  		}
  		
  		// uruchamiamy replikacje dla konta
  		locLog.logEvent(Level.INFO, "Proba uruchomienia replikacji dla konta o DbId = " + kontoRepl.cmDb.getDbId());
    	// `init` runs before `put`, so a failing account never enters the map and is tried again
    	// on the next scan.
    	kontoRepl.init();
    	
    	locKonta.put(kontoRepl.cmDb.getDbId(), kontoRepl);
  		locLog.logEvent(Level.INFO, "Replikacja uruchomiona dla konta o DbId = " + kontoRepl.cmDb.getDbId() + "  Ilosc kont replikowanych = " + locKonta.size());
  	}
  	
  	// zamyka replikacje i usuwa konto z listy kont replikowanych
  	synchronized void wylaczIUsunKonto(Integer dbId) {
  		// `close` may block up to the per-account timeout while the list lock is held.
  		TKontoRepl kontoRepl=locKonta.get(dbId);
  		
  		if(kontoRepl!=null) {
	    	kontoRepl.close();
	    	locKonta.remove(dbId);
	  		locLog.logEvent(Level.INFO, "Wylaczenie konta o DbId = " + kontoRepl.cmDb.getDbId() + "  Ilosc kont replikowanych = " + locKonta.size());
  		}
  	}

  	/**
  	 * Uruchom zatrzymanie replikacji konta. Kazde konto osobnym watkiem
  	 * @param konto
  	 */
  	private void zatrzymajJednoKonto(final TKontoRepl konto) {
  		// Closing on a separate daemon thread lets all accounts stop in parallel; completion is
  		// observed through `czyKontaZatrzymane`.
  		Runnable r=new Runnable(){
	      public void run() {
	    		konto.close();
	    		locLog.logEvent(Level.INFO, "Zatrzymanie replikacji dla konta o DbId = " + konto.cmDb.getDbId());
	      }
	    };
  		
	    Thread tKonto=new Thread(r);
	    tKonto.setDaemon(true);
	    tKonto.start();
  	}
  	
  	/**
  	 * 
  	 * Zatrzymaj wszystkie konta z listy 
  	 */
    public void zatrzymajKonta(){
    	// Not synchronized; it relies on being called from the admin thread after its scan loop
    	// has ended.
    	Iterator<Integer> iT=locKonta.keySet().iterator();
    	
    	while(iT.hasNext()) {
    	  TKontoRepl kontoRepl=locKonta.get(iT.next());
    		zatrzymajJednoKonto(kontoRepl);
    	}
    }
    
    /**
     * Warunek zakonczenie zamykania zakonczony gdy wszystkie konta sa zatrzymane
     */
    public boolean czyKontaZatrzymane() { 
    	// Returns true for an empty list; otherwise it returns false as soon as one account is
    	// still marked running.
    	Iterator<Integer> iT=locKonta.keySet().iterator();
    	while(iT.hasNext()) {
    	  TKontoRepl kontoRepl=locKonta.get(iT.next());
    		if(!kontoRepl.czyZatrzymane())
    			return false;
    	}
    	return true;
    }
  }  
  
  private class TRunCloseDataExchange implements Runnable {
    public void run() {
      closeDataExchange();
    }
  }

  /**
   * Pobranie numeru IP portu po jakim lokalny serwery przyjmuje klientow.
   */
  public int getLocalIPPort() {
    // Default port 59998; both the server and `stopServer` use this lookup.
    return
      locCfgParamCtrl.readParamAsIntWithDefault("LocalResources", "LocalPortNumber", 59998);
  }
  
  boolean czyJestProgramSerwisowy() {
    // Only checks for the file in the base directory; nothing is executed here.
    if(!new File(locBaseDir + "ServiceRepl.exe").exists()) {
    	return false; 
    }
    return true;
	}

	/**
	 * Writes the given text to "upgrade.tmp" in the base directory, deleting any earlier file
	 * first. `writeBytes` keeps only the low byte of each char. It returns true on success; any
	 * throwable is logged and yields false.
	 */
	boolean wywolajUpgrade(String servicePack) {
		boolean ret=false;
  	try {

    	// plik upgradu
    	String fname = locBaseDir + "upgrade.tmp";
    	File f = new File(fname);

    	if(f.exists()) {
    		f.delete();
    	}

    	RandomAccessFile raf=new RandomAccessFile(f, "rw");
    	raf.writeBytes(servicePack);
			raf.close();
    	
    	ret=true;
		}
		catch(Throwable t) {
  		locLog.logEvent(Level.SEVERE, "Blad podczas wykonywania upgradeu programu: " + t.getMessage(), t);
		}
		
		return ret;
		
	}
	
	/**
	 * Blocks the caller while the admin thread is alive, polling every 2 s and ignoring interrupts
	 * apart from logging them. Afterwards it clears both references so `closeDataExchange` skips
	 * its wait. Entry and exit are logged at SEVERE level.
	 */
	public void waitUntilRunning(){  
		if(tCzytajCloud!=null) {
	    locLog.logEvent(Level.SEVERE, "[TPcmReplAppCloudClient.waitUntilRunning] - wejscie");

	  	while(tCzytajCloud.isAlive()) {
	  		
	    	try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					locLog.logEvent(Level.SEVERE, "[TPcmReplAppCloudClient.waitUntilRunning] - InterruptedException", e);
				}
	  	}
	    locLog.logEvent(Level.SEVERE, "[TPcmReplAppCloudClient.waitUntilRunning] - wyjscie");

	    rCzytajCloud=null;
	    tCzytajCloud=null;
		}
  }    

}
