/*
 * Logs the JVM's memory figures and, when a jmap path is given, starts heap dumps on a timer. The
 * constructor converts both intervals from seconds to milliseconds, prepares the heapdump
 * directory, reads the process id and starts a background thread. That thread wakes every second
 * and reports or dumps once the interval since the last one has passed. close asks the thread to
 * stop.
 */
package pl.com.galnolix.appconfig;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TMemoryReporter{
  
	/*
	 * Klasa zapisuje do logu aktualne dane dotyczace pamieci procesu
	 * 
	 */
	private String locJMapPath = "";
	private String locWorkingPath = ""; 
	/**
	 * Process id parsed from the runtime name; stays 0 if it cannot be parsed.
	 */
	private int locPID = 0;
	private long locInterval = 0;
	private long locDumpInterval = 0;
	private IEventJournal locLog = null;
	private TRunReporter locReporter = null;
	/**
	 * Both start at 0, so the first loop pass reports and dumps at once.
	 */
	private long lastReportTime = 0;
	private long lastHeapDumpTime = 0;
	
	public void close(){
		locReporter.requestStop();		
	}
	
	public void reportNow(){
		reportMemory();
	}
	
	/**
	 * Synchronized so that reportNow and the background thread do not log and update
	 * lastReportTime at the same moment; "used" is total minus free.
	 */
	private synchronized void reportMemory(){
		Runtime r = Runtime.getRuntime();
		locLog.logEvent(Level.INFO, "Memory report, max: " + r.maxMemory() + ", total: " + r.totalMemory() + 
										", free: " + r.freeMemory() + ", used: " + ( r.totalMemory() - r.freeMemory() ) );
		lastReportTime = System.currentTimeMillis();
	}
	
	private void readPID(){
		String PName = ManagementFactory.getRuntimeMXBean().getName();
		// A runtime name such as "1234@host" gives PID 1234.
		String[] PTab = PName.split("[@]");
		if( PTab.length > 1 ){
			try{
				locPID = Integer.parseInt( PTab[0] );
			} catch (Throwable e) {
				
			}
		}
		locLog.logEvent(Level.INFO, "Memory reporter: PID=" + Integer.toString(locPID) + ", RuntimeMXBean()=" + PName);
	}
	
	private void dumpHeap(){
		// Set before the early return so that, when dumping is disabled, the check still waits a
		// full interval each time.
		lastHeapDumpTime = System.currentTimeMillis();
		if( locJMapPath.isEmpty() || locWorkingPath.isEmpty() ) return;
		
		try{			
			IDateTime dt = TDateTimeFactory.createDateTime();
			String PName = locWorkingPath + dt.toStringFormatted("yyyyMMdd_HHmmss") + "_heapdump.jmap";
			String dumpCommand = "-dump:format=b,file=" + PName;
			String PIDString = Integer.toString(locPID);			
			@SuppressWarnings("unused")
			Process p = new ProcessBuilder(locJMapPath, dumpCommand, PIDString).start();
			locLog.logEvent(Level.INFO, "Memory reporter: Heap dump created to file=" + PName);
					
		}catch( Throwable e ){
			locLog.logEvent(Level.SEVERE, "Error Heap dump", e);
		}
	}
	
	private void initDumpPath(String aAppPath){
		File mypath = new File( aAppPath + "heapdump" );
		if( !mypath.exists() ){
			if( mypath.mkdir() ){
				locLog.logEvent(Level.INFO, "Memory reporter: heapdump directory created");
			}
		}else{
			locLog.logEvent(Level.INFO, "Memory reporter: heapdump directory already exists");
		}
		// aAppPath is concatenated directly, so it must already end with a separator.
		locWorkingPath = aAppPath + "heapdump" + File.separator; 
	}
	
	public TMemoryReporter( int aInterval, int aDumpInterval, IEventJournal aLog, String aJMapPath, String aAppPath ){
		// For example 60 becomes 60000 ms.
		locInterval = aInterval * 1000L;
		locDumpInterval = aDumpInterval * 1000L;
		locLog = aLog;
		locJMapPath = aJMapPath;
		if( locJMapPath.length() > 0 ){
			initDumpPath( aAppPath );
		}
		readPID();
		locReporter = new TRunReporter();
		Thread thread = new Thread(locReporter, "MemoryReporter");
		thread.start();			
	}
	
	// --------- locReporter -----------------------------------------------------------------
	
	private class TRunReporter implements Runnable{

		private boolean stopRequested = false; 
		
		synchronized void requestStop(){
			stopRequested = true;
		}
		
		private synchronized boolean isStopRequested(){
			return stopRequested;
		}
			
		@Override
		public void run() {
			long ctime = 0;
			while( true ){
				if( isStopRequested() ) break;
				ctime = System.currentTimeMillis();
				// REPORT MEMORY
				if( ctime > ( lastReportTime + locInterval ) ){
					reportMemory();
				}
				// DUMP Heap
				if( ctime > ( lastHeapDumpTime + locDumpInterval ) ){
					dumpHeap();
				}
				
				try {
					// A stop request or an interrupt is noticed within about one second.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
				
			}
			
			
		}
		
	}
	
	
}
