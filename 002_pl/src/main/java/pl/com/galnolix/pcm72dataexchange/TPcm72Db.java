/*
 * Holds the connection settings for a PC Market database, opens an ISqlDatabase through
 * TSqlDbFactory and, after each successful connect, reads feature flags from the database
 * configuration that callers query through getters. Callers take resources with getResource and
 * use the transaction helpers, which either wrap failures in ESqlDbException or only print them.
 * testAndReConnect probes the connection three times with one-second pauses; if every probe fails
 * it closes the connection and reconnects on a daemon thread, which tells the status listener
 * whether it worked. sendDbDisconnect makes a loss get reported once until a success clears it.
 * setStop blocks further connect attempts and interrupts a running reconnect thread.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.PCM72Wersja;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.dbconf.JdbcFacet;
import pl.com.galnolix.utilities.swing.dbconf.JdbcFacetImpl;

public class TPcm72Db {
	/**
	 * May be null; every use checks for null first, so messages are simply dropped until a
	 * listener is attached.
	 */
	private IPcm72DbxStatusListener loc_msgListener = null;
	private IEventJournal loc_EventJournal=null;
	private String locDrivers;
	private String locUserName;
	private String locConnectString;
	private String locSerialNo;
	/**
	 * Only setStop sets this, and nothing here clears it, so once stopped the instance refuses
	 * every later connect attempt.
	 */
	private boolean stop=false;
	private String locAppName="";
	/**
	 * True once a connection loss has been reported, so notifyStopped is sent once per outage;
	 * connect and notifyConnectionOK clear it.
	 */
	private boolean sendDbDisconnect=false;
	private ReConnectInSeparateThread reconnect;
	/**
	 * Volatile because the reconnect thread writes it while callers read it; null means "not
	 * connected", which getConnectionStatus and getResource rely on.
	 */
	private volatile ISqlDatabase db;
	/**
	 * This flag and those below it are refreshed by sprawdzWersjeBazy on each successful connect
	 * and keep their last values while disconnected.
	 */
	private boolean locIsObslugaPartii=false;
	private boolean locIsObslugaTekstPozDok=false;
	private boolean locIsObslugaCenWgKrajow=false;
	private boolean locIsInventoryTypeFull=false;
	private boolean locIsSourcePurchasePriceBrutto=false;
	private boolean locIsPriceFifoInThePriceStore=false;
	private boolean locIsRegulyRabatowe=false;
	private boolean locIsPCLPeriodicity=false;
	private String locPclResourcesUrl="";
	private PCM72Wersja.PCM72Version_7_4_121 locVersion_7_4_121=PCM72Wersja.PCM72Version_7_4_121.NO_SUPPORT;

	
	public TPcm72Db(String locDrivers, String locUserName,
			String locConnectString, String locSerialNo,
			IEventJournal loc_EventJournal,String locAppName) {
		super();
		this.locDrivers = locDrivers;
		this.locUserName = locUserName;
		this.locConnectString = locConnectString;
		this.locSerialNo = locSerialNo;
		this.loc_EventJournal = loc_EventJournal;
		this.locAppName=locAppName;
		// Created once per instance so that setStop can interrupt whichever reconnect thread it
		// last started.
		this.reconnect=new ReConnectInSeparateThread();
	}
	public TPcm72Db( JdbcFacet facet,	IEventJournal loc_EventJournal,String locAppName) {
		this(facet.getDrivers(), facet.getUserName(), facet.getConnectString(), facet.getSerialNo(), loc_EventJournal,locAppName);
	}
	
	public JdbcFacet getFacet(){
		// Builds a new facet from the stored settings on each call; new String(null) throws
		// NullPointerException if any setting is null.
		return new JdbcFacetImpl(new String(locConnectString), new String(locDrivers), new String(locSerialNo), new String(locUserName));
	}

	/**
	 * Returns an empty string while there is no connection.
	 */
	public String getLastAddedIdSql() {
		String sql = "";
		if(db != null) {
			sql = db.getLastAddedIdSql();
		}

		return sql;
	}

	ISqlDatabase getDbISql() {
		return db;
	}
	
	/**
	 * Both start failures become ESqlDbException with the original as cause; the resource stays
	 * held and the caller must release it.
	 */
	public void startTransaction(ISqlDbResource db) throws ESqlDbException{
		try {
			db.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException(e.getMessage(),e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(),e);
		}
	}
	
	public void startTransactionLower(ISqlDbResource db) throws ESqlDbException{
		try {
			db.startTransactionLower();
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException(e.getMessage(),e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(),e);
		}
	}
		
	/**
	 * Unlike startTransaction, this releases the resource before rethrowing, so on an exception
	 * the caller must not release it again.
	 */
	public void startTransactionOrRelease(ISqlDbResource db) throws ESqlDbException{
		try {
			db.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			db.release();
			throw new ESqlDbException(e.getMessage(),e);
		} catch (SqlDbOutOfResourcesException e) {
			db.release();
			throw new ESqlDbException(e.getMessage(),e);
		}
	}
	
	/**
	 * Failures are only printed and not rethrown, so the caller cannot tell that the commit
	 * failed; rollbackTransaction behaves the same way.
	 */
	public void commitTransaction(ISqlDbResource db) {
		try {
			db.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	public void rollbackTransaction(ISqlDbResource db) {
		try {
			db.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does not close the connection; the interrupt only reaches a reconnect thread that is still
	 * alive.
	 */
	public void setStop(){
		this.stop=true;
		reconnect.interrupt();
	}
	
	
	private boolean initDbConnection() {
		try {
			if (!stop) {
				// Loading the driver class first lets a wrong driver name be logged separately
				// through the ClassNotFoundException branch.
				Class.forName(this.locDrivers);
				loc_EventJournal.logEvent(Level.SEVERE, "Laczenie z baza: " + this.locSerialNo + ", " + this.locConnectString );
					db=TSqlDbFactory.createDb(
							TPcm72Connection.getConnection(this.locConnectString,this.locUserName,this.locSerialNo,this.locAppName),
							100,"[[DataExchange-DB_REMOTE]]",8,loc_EventJournal);
					updateMsgListener(MessageListener.ProgressMessageLevel.INFO, "[TDataExchangeFormatPcm72 : Nawiązano poprawne połączenie z bazą danych Pc Marketa ");
					// Runs against the newly assigned db; if it throws, the generic handler logs
					// the error and the method returns false.
					sprawdzWersjeBazy();
				return true;
			}
			else return false;
		} catch (ClassNotFoundException ee) {
			loc_EventJournal.logEvent(Level.SEVERE, "Nie można załadować driver'a bazy Pc Market: '" + this.locDrivers + "'.", ee);
		} catch (Exception e) {
			loc_EventJournal.logEvent(
					Level.SEVERE, "Nie można ustanowić połączenia z bazą Pc Market.", e);
		}
		// Reached only from the two catch blocks; the stopped path returns false without sending
		// this message.
		updateMsgListener(MessageListener.ProgressMessageLevel.ERROR, "[TDataExchangeFormatPcm72 :reConnect  Brak POŁĄCZENIA z bazą PC Marketa , wymiana danych wstrzymana do czasu ponownej próby....");
		return false;
	}



	public void setMessageListener( IPcm72DbxStatusListener loc_msgListener) {
		this.loc_msgListener = loc_msgListener;

		// Attaching a listener while disconnected reports the loss at once, unless it was already
		// reported.
		if (!getConnectionStatus()) {
			if (this.sendDbDisconnect==false) {
				this.sendDbDisconnect = true;
				if(this.loc_msgListener != null) {this.loc_msgListener.notifyStopped(Messages.getInstance().getString("TPcm72DbxDataSource.Zanik_polaczenia_z_baza_PC_MARKET"));}
			}
		}
	}

	/**
	 * 
	 * Próba nawiązania połączenia z bazą
	 */

	public void testAndReConnect() {
		
		System.out.println(System.currentTimeMillis()+" Żądanie sprawdzenia połączenia z bazą zdalną");
		
		int i=0;

		// The inTest flag keeps concurrent calls from running parallel tests or reconnects; it is
		// cleared on success, on interrupt, or by the reconnect thread when it finishes.
		if(!this.stop &&!this.reconnect.getInTest()){
			this.reconnect.setInTest(true);
			// Each failed probe is followed by a one-second sleep, so three failures wait about
			// three seconds before reconnecting.
			while(i<3){
				
				System.out.println(" Próba nr "+(i+1)+" testu połączenia z bazą zdalną");
				
				if(this.isConnectionValid()){
					this.reconnect.setInTest(false);
					return;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					this.reconnect.setInTest(false);
					return;
				}
				i++;
			}
			// Closes without logging and leaves inTest set, because the reconnect thread clears it
			// only after it finishes.
			this.closeConnection(false);
			this.reconnect.reConnect();
		}
	}

	/**
	 * Ponowne łączenie z bazą w osobnym wątku
	 */
	private class ReConnectInSeparateThread {
		/**
		 * Read and written only through the synchronized accessors, since both the caller's thread
		 * and the reconnect thread change it.
		 */
		private boolean inTest = false;
		private Thread test;
		public void reConnect() {
			Runnable task=new Runnable(){

				@Override
				public void run() {
					if (initDbConnection()) {
						notifyConnectionOK();
					} else {
						// Clearing db makes getConnectionStatus and getResource report the failure
						// until a later connect succeeds.
						db=null;
						notifyConnectionFAILE();
					}
					setInTest(false);
				}

			};
			test =new Thread(task);
			test.setName("DataExchange -Pcm72Db -TestConnectionInSeparateThread - testConnection");
			// Daemon, so a reconnect still in progress does not keep the JVM alive.
			test.setDaemon(true);
			test.start();
		}
		synchronized boolean getInTest() {
			return inTest;
		}

		synchronized void setInTest(boolean inTest) {
			this.inTest = inTest;
		}
		public void interrupt() {
			if (test!=null&&test.isAlive())test.interrupt();
		}
	
	
	}

	public ISqlDbResource getResource() throws ESqlDbException {
		ISqlDbResource result;

		// Fails fast when there is no connection instead of calling into a null db.
		if(db == null) throw new ESqlDbException("Brak połaczenia do bazy Pc Market'a");
		try {
			// The caller owns the returned resource and must release it.
			result = db.getSingleResource();
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException("Brak Wolnych zasobów bazy Pc Marketa", e);
		}
		return result;
	}
	
	/**
	 * Any Throwable is rewrapped as Exception, which makes initDbConnection treat the whole
	 * connect as failed; the resource is always released in finally.
	 */
	private void sprawdzWersjeBazy() throws Exception {
		ISqlDbResource db=null;
		try{
			db=this.db.getSingleResource();
			this.locIsObslugaPartii = Pcm72PrtMag.czyJestObslugaPartii(db,false);
			
			TPcmSprawdzWersjeBazy.sprawdzWersjeBazyPcm(db);
			
				this.locIsObslugaTekstPozDok=Pcm72TekstPoz.isExistsTable();
				String v =Pcm72Konfig.getParamWartosc(db,  Pcm72Konfig.TPCMParametrKonfiguracji.pcmparRemanentDomyslnieCalosciowy); 
				  // Only a value that parses to 1 enables the flag; null, empty or "0" disables
				  // it, and a non-numeric value throws NumberFormatException and aborts the whole
				  // check.
				  if (v !=null && v.length()>0 && Integer.parseInt(v)==1) {
			        	locIsInventoryTypeFull=true;
			       }else locIsInventoryTypeFull=false;
				  
				  v =Pcm72Konfig.getParamWartosc(db,  Pcm72Konfig.TPCMParametrKonfiguracji.pcmparCenaFifoWCenieMag); 
				  if (v !=null && v.length()>0 && Integer.parseInt(v)==1) {
			        	locIsPriceFifoInThePriceStore=true;
			       }else locIsPriceFifoInThePriceStore=false;
			
				// Takes its own resources, separate from the one this method holds.
				this.locIsObslugaCenWgKrajow=this.sprawdzParametrSerializacji("_ModulyDod","Miedzynarodowka");
				this.locVersion_7_4_121=PCM72Wersja.isObslugaWersji121(db,false);
				v =Pcm72Konfig.getParamWartosc(db,  Pcm72Konfig.TPCMParametrKonfiguracji.pcmparRegulyRabatowe); 
				  if (v !=null && v.length()>0 && Integer.parseInt(v)==1) {
			        	locIsRegulyRabatowe=true;
			       }else locIsRegulyRabatowe=false;
				  v =Pcm72Konfig.getParamWartosc(db,  Pcm72Konfig.TPCMParametrKonfiguracji.pclparResourcesUrl); 
			
				  if (v !=null && v.length()>0) {
			        	this.locPclResourcesUrl=v;
			       }else this.locPclResourcesUrl="";
				  v =Pcm72Konfig.getParamWartosc(db,  Pcm72Konfig.TPCMParametrKonfiguracji.pclparParametryCykl); 
				  if (v !=null && v.length()>0 && Integer.parseInt(v)==1) {
			        	locIsPCLPeriodicity=true;
			       }else locIsPCLPeriodicity=false;
				  v =Pcm72Konfig.getParamWartosc(db,  Pcm72Konfig.TPCMParametrKonfiguracji.pclparResourcesUrl); 
				  if (v !=null && v.length()>0) {
			        	this.locPclResourcesUrl=v;
			       }else this.locPclResourcesUrl="";
			
		}catch(Throwable e){
			throw new Exception(e.getMessage(),e);
		}finally{
			if (db!=null) db.release();
		}
}
	/**
	 * @return the isObslugaWieluKontKlienta
	*/

	public boolean isObslugaWieluKontKlienta() {
		 // True only for SUPPORT; any other enum value means no support.
		 if (this.locVersion_7_4_121==PCM72Wersja.PCM72Version_7_4_121.SUPPORT)return true;
		 else return false;
	}
	
	public PCM72Wersja.PCM72Version_7_4_121 getVersion121(){
		return this.locVersion_7_4_121;
	}
	/**
	 * @return the isObslugaPartii
	 */
	public boolean isObslugaPartii() {
		return locIsObslugaPartii;
	}
	
	public boolean IsInventoryTypeFull() {
		return locIsInventoryTypeFull;
	}
	
	public boolean IsPriceFifoInThePriceStore() {
		return locIsPriceFifoInThePriceStore;
	}
	
	public boolean isRegulyRabatowe() {
		return this.locIsRegulyRabatowe;
	};
	
	public boolean isPCLPeriodicityRuleSupported() {
		return this.locIsPCLPeriodicity;
	};
	
	public boolean isObslugaTekstPozDok() {
		return locIsObslugaTekstPozDok;
	}
	
	public boolean isObslugaCenWgKrajow() {
		return locIsObslugaCenWgKrajow;
	}
	
	public boolean isSourcePurchasePriceBrutto() {
		return locIsSourcePurchasePriceBrutto;
	}
	
	/**
	 * Returns true when the parameter's value is "1", or when it is "2" and the companion
	 * "_DataDemo" parameter starts with a yyyyMMdd date that is today or later.
	 */
	private boolean sprawdzParametrSerializacji(String loc_nazwaGrupy,String loc_nazwaParametru) throws Exception{
		boolean locObsluga=false;
		ISqlDbResource db=null;
		try{
			db=this.db.getSingleResource();
			Pcm72Konfig par=Pcm72Konfig.wczytaj(db, loc_nazwaGrupy, loc_nazwaParametru, true);
			db=this.db.getSingleResource();
			Pcm72Konfig parDate=Pcm72Konfig.wczytaj(db, loc_nazwaGrupy, loc_nazwaParametru+"_DataDemo", true);
			
			// Only a loaded record whose name matches the requested one, ignoring case, can enable
			// the feature.
			if(par.getParNazwa().equalsIgnoreCase(loc_nazwaParametru)){
				if(par.getParWartosc().equalsIgnoreCase("1")) {
					locObsluga=true;
				}else if(par.getParWartosc().equalsIgnoreCase("2") && parDate.getParWartosc().length()>=8){
					IDateTime dt=TDateTimeFactory.createDateTime("yyyyMMdd", parDate.getParWartosc().substring(0, 8));
					// A comparison result of zero or less means the current time is not after the
					// demo date.
					if(TDateTimeFactory.createDateTime().compareTo(dt) <=0){
						locObsluga=true;
					}
				}
			}
		}catch(Throwable e){
			throw new Exception(e.getMessage(),e);
		}finally{
			if (db!=null) db.release();
		}
		return locObsluga;
	}
	

	/**
	 * Connects synchronously on the caller's thread; the restored message goes out only if a loss
	 * was reported earlier.
	 */
	public void connect(){
		initDbConnection();
		if(getConnectionStatus()){
			if(this.loc_msgListener != null && this.sendDbDisconnect==true) {this.loc_msgListener.notifyWorking("Przywrócenie połączenie z bazą PC MARKET ");}	
			this.sendDbDisconnect = false;
		}
	}
	
	/**
	 * Sets db to null even when it was already null, so the connection status is false afterwards.
	 */
	public void closeConnection(boolean logClosing){
		if(this.db != null) {
			this.db.close();
			if(logClosing) {
				String info = this.getFacet().getSerialNo() + ", " + this.getFacet().getConnectString();
				this.loc_EventJournal.logEvent(Level.INFO, "Zamkniecie polaczenia z baza: " + info);
			}
		}
		this.db=null;
	}
	
	/**
	 * Probes with a real query; any SQL or resource failure yields false, and the resource is
	 * released in finally.
	 */
	boolean isConnectionValid() {
		boolean result = false;
		ISqlDbResource db = null;
		String sql = "select min(UzId) from Uzytkownik";
				
		try {
			if(this.db == null) return false;
			db = this.db.getSingleResource();
			PreparedStatement st = db.prepareStatement(sql);
			st.executeQuery();
			st.close();
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		} finally {
			if(db != null) {
				db.release();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Synchronized together with notifyConnectionFAILE so that updates to the flag and the
	 * listener calls from different threads do not interleave.
	 */
	private synchronized void notifyConnectionOK(){
		this.sendDbDisconnect = false;
		if(this.loc_msgListener != null) {this.loc_msgListener.notifyWorking("Przywrócenie połączenie z bazą PC MARKET ");}
	}
	
	private synchronized void notifyConnectionFAILE(){
		
		if(!this.sendDbDisconnect) {
			this.sendDbDisconnect = true;
			if(this.loc_msgListener != null) {
				this.loc_msgListener.notifyStopped(Messages.getInstance().getString("TPcm72DbxDataSource.Zanik_polaczenia_z_baza_PC_MARKET"));
			}
		}
	}
	
	
	/**
	 * Only tests db for null and sends no query; isConnectionValid does the live check.
	 */
	public boolean getConnectionStatus(){
		if (db==null)return false;
		else return true;
	}
	
	private void updateMsgListener(MessageListener.ProgressMessageLevel level, String message) {
		if(this.loc_msgListener != null) {
			this.loc_msgListener.addMessage(level, message);
		}
	}
	
	/**
	 * Empty string when the parameter was absent or empty at the last connect.
	 */
	public String getPcLoyaltyResourcesUrl(){
		return this.locPclResourcesUrl;
	}

}
