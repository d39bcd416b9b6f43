package pl.com.galnolix.ikw.importer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import pl.com.galnolix.ikw.main.App;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TSimpleBlockingListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * 
 * Importer kursow NBP.
 * Importer dziala jako wielokrotnie harmonogramowana praca (task) uruchamiana dokladnie
 * o wskazanej godzinie i kontrolowana przez wbudowany Executor (Scheduled Thread Pool).
 * 
 * 
 */
public class TImporter implements IImporter {
	
	private Runnable task;
	private ScheduledExecutorService ses;
	private BlockingProgressListener blockingListener = null;
	
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long importInterval = (24 * 60 * 60 * 1000L);
	private long importTime;


	public TImporter() {
		
		this.task = new NBPImporter().getImportTaskInstance();
		// A single thread, so imports never overlap one another.
		this.ses = Executors.newScheduledThreadPool(1);
		this.importTime = App.getConfig().getImportTime();
	}
	
	
	/**
	 * Returns the delay until the next import time, where importTime is milliseconds after
	 * midnight.
	 */
	private long calculateImportInitialInterval() {

		IDateTime now = TDateTimeFactory.createDateTime();
		IDateTime dateOnly = TTools.asDateOnly(now);

		// Milliseconds elapsed since today's midnight.
		long inter = now.getTime().getTime() - dateOnly.getTime().getTime();

		long initialInerval = importTime - inter;
		
		// - jezeli nastapilo juz wybrane godzine importu
		//   ustaw go na nastepny dzien
		if(initialInerval<0) {
			// If the time has passed, the import moves to tomorrow. For example, with an import
			// time of 06:00 and a current time of 08:00, 21,600,000 - 28,800,000 = -7,200,000,
			// which becomes 86,400,000 - 7,200,000 = 79,200,000 (22 h).
			initialInerval = importInterval - Math.abs(initialInerval);
		}

		return initialInerval;
	}
	
	
	/**
	 * Uruchamia importer. Importer wykonuje mape za soba 1-sza prace (task-a)
	 * w zadananym momencie, a nastepnie co kolejna  24 h.
	 *  
	 */
	@Override
	public void startImportScheduler() {
		
		blockingListener = new TSimpleBlockingListener();
		// The first run comes at the computed delay, then every 24 h. Because the rate is fixed, a
		// long run delays the next one instead of overlapping it.
		ses.scheduleAtFixedRate(task, calculateImportInitialInterval(), importInterval, TimeUnit.MILLISECONDS);
		try {
			// Blocks the calling thread until stopImportScheduler releases the listener.
			blockingListener.block();
		} catch (EBlockingOperationAborted e) {
			
			App.logError("Nie powiodło się zablokowanie wątku importera.", e);
		}
	}
	
	
	/**
	 * Zatrzymuje importer. 
	 * Nastapi to po zakonczeniu aktualnie wykonywanego zadania (task-u).
	 * 
	 */
	@Override
	public void stopImportScheduler() {
		
		// shutdown lets a running task finish but starts no new ones. Releasing the listener
		// unblocks startImportScheduler.
		ses.shutdown();
		if(blockingListener!=null) {
			blockingListener.release();
			blockingListener = null;
		}
	}


	/**
	 * Natychmiastowe uruchomienie procesu importu.
	 * Restartuje importer.
	 * 
	 */
	@Override
	public void forceImportNow() {
		
		// Runs the task once on the executor, then starts scheduling again, which blocks the
		// caller.
		if(ses.isTerminated()) {
			this.ses = Executors.newScheduledThreadPool(1);
			ses.execute(task);
			ses.shutdown();
		}
		else {
			
			stopImportScheduler();
			this.ses = Executors.newScheduledThreadPool(1);
			ses.execute(task);
			startImportScheduler();
		}
	}
}
