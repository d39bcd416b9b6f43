package pl.com.galnolix.ikw.importer;

/**
 * 
 * Importer kursow NBP.
 * Importer dziala jako wielokrotnie harmonogramowana praca (task) uruchamiana dokladnie
 * o wskazanej godzinie i kontrolowana przez wbudowany Executor (Scheduled Thread Pool).
 * 
 */
public interface IImporter {

	/**
	 * Uruchamia importer. Importer wykonuje mape za soba 1-sza prace (task-a)
	 * w zadananym momencie, a nastepnie co kolejna  24 h.
	 *  
	 */
	public void startImportScheduler();

	/**
	 * Zatrzymuje importer. 
	 * Nastapi to po zakonczeniu aktualnie wykonywanego zadania (task-u).
	 * 
	 */
	public void stopImportScheduler();

	
	/**
	 * Natychmiastowe uruchomienie procesu importu.
	 * Restartuje importer.
	 * 
	 */
	public void forceImportNow();

}
