/*
 * Brings the central database up to the newest version in one run. It first makes sure a dbversion
 * table exists and holds a readable number, and rebuilds that table when the stored value is not a
 * known DB_VERSION, then commits. It then takes the update lock through blockTransaction, retrying
 * in fresh transactions while the lock fails. Next it applies every entry of versionsList that
 * follows the stored version, in list order, records each one with setDbVersion, commits once and
 * releases the resource.
 */
package pl.com.galnolix.kk20db.updates;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;

public class JCentralDbUpdater extends ADbUpdater{
	//ISqlDbResource do bazy danych - podaj przy rozpoczeciu
	private ISqlDbResource locDbRes = null;
	//Zrodlo zdarzen - podaj przy rozpoczeciu
	private IEventJournal locLog = null;
	private String dbName = null;

	/**
	 * The resource, journal and name must be assigned before createVersionsList runs, because that
	 * call passes getDbResource(), getEventJournal() and dbName into every version entry.
	 * Reordering these lines would hand null to those entries.
	 */
	public JCentralDbUpdater(ISqlDbResource inDbRes, IEventJournal inLog, String dbName) {
		super();
		this.locDbRes = inDbRes;
		this.locLog = inLog;
		this.dbName = dbName;
		
		createVersionsList();
	}

	/**
	 * Aktualizacja struktury bazy oraz jej danych do najnowszej wersji
	 * @throws DbUpdateException 
	 * @throws NotSupportedDbVersionException 
	 */
	public void updateDbStructure() throws SqlDbOutOfResourcesException, DbUpdateException, NotSupportedDbVersionException {
		locLog.logEvent(Level.INFO, "Rozpoczynam procedur\u0119 aktualizacji struktury bazy danych KK2.0 - Centrala .");
		
		try {
			locDbRes.startTransaction();
		} catch (SqlDbNoneTransactionException e1) {
			locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: b\u0142\u0105d podczas rozpoczynania transakcji w trakcie aktualizacji struktury bazy danych KK2.0: "
					+ e1.getMessage());
			throw new CentralDbUpdateException();
		}
		
		//sprawdzam, czy istnieje juz tablica dbversion
		if( isTableExists("dbversion") == false){
			//Nie istnieje tabela z wersja bazy
			createEmptyVersionTable();
		}
		else{
			//sprawdzam, czy poprawnie wypelniona tabela wersja
			String readedVersion = getVersionNumberFromDb("dbversion").trim();
			// Stays UNSPECIFIED unless the trimmed text parses as an int equal to an enum value.
			// For example, "52" gives FIFTY_TWO, while "2.0" or "49" leave UNSPECIFIED, so the
			// table is rebuilt below.
			JCentralDbVersionList.DB_VERSION dbVersion = JCentralDbVersionList.DB_VERSION.UNSPECIFIED;
			try{
				int readedNumberVersion = Integer.parseInt(readedVersion);
				dbVersion = JCentralDbVersionList.DB_VERSION.getVersionName(readedNumberVersion);
			}
			catch(NumberFormatException ne){}
			
			//Nieznana wersja - tabela wersji tworzona od nowa
			if(dbVersion == JCentralDbVersionList.DB_VERSION.UNSPECIFIED){
				removeTable("dbversion");
				createEmptyVersionTable();
			}
		}
		
		try{
			// Commits the version-table changes on their own, then opens the transaction in which
			// the lock and all updates run. Failures here are only printed.
			locDbRes.commitTransaction();
			locDbRes.startTransaction();
		}
		catch(SQLException sqlException){
			sqlException.printStackTrace();
		}
		catch(SqlDbNoneTransactionException sqlException){
			sqlException.printStackTrace();
		}
		
		//ponawiam blokade, dopoki inna transakcja aktualizacji nie zostanie zakonczona
		boolean hasActionExecuted = false;
		// Repeats until blockTransaction returns without UpdateDbConcurrentTransactionException.
		// Each failed attempt rolls back and starts a new transaction, and there is no limit on
		// attempts.
		while(hasActionExecuted == false){
			try{
				blockTransaction();
				hasActionExecuted = true;
			}
			catch(UpdateDbConcurrentTransactionException exc){
				try{
					locDbRes.rollbackTransaction();
					locDbRes.startTransaction();
				}
				catch(SQLException sqlException){
					sqlException.printStackTrace();
				}
				catch(SqlDbNoneTransactionException sqlException){
					sqlException.printStackTrace();
				}
			}
		}
		
		try{
			// Read only after the lock is held.
			String version = getActualDbVersion("dbversion");
			
			locLog.logEvent(Level.INFO, "Tworz\u0119 list\u0119 aktualizacji struktury bazy danych.");
			List<IDatabaseVersion> newVersion = new ArrayList<IDatabaseVersion>();
			//wersje wystepujace po aktualnej wersji bazy
			boolean isVersionFound = false;
			// Takes the entries after the one equal to the stored version, in list order. With
			// entries 0.0, A, B, C and stored A, newVersion is B, C. If the stored version matches
			// no entry, the list stays empty.
			for(IDatabaseVersion oneVersion : versionsList){
				if(isVersionFound){
					newVersion.add(oneVersion);
				}
				if(oneVersion.getVersion().equals(version)){
					isVersionFound = true;
				}
			}
			
			if(newVersion.size() == 0){
				locLog.logEvent(Level.INFO, "Brak aktualizacji dla struktury bazy danych.");
			}
			else{
				locLog.logEvent(Level.INFO, "Znaleziono aktualizacje dla struktury bazy danych. Przyst\u0119puj\u0119 do wykonania aktualizacji.");
				
				for(IDatabaseVersion version2 : newVersion){
					locLog.logEvent(Level.INFO, "Aktualizacj\u0119 baz\u0119 danych Centrali do wersji " +  version2.getVersion() + "." );
					
					try {
						// Each entry's work runs before its version is written, so the recorded
						// version only advances past steps that returned normally.
						version2.updateDatabaseToVersion();
						setDbVersion(version2.getVersion(), version2.getDescription());
					} catch (CentralDbUpdateException e) {
						e.printStackTrace();
						try{
							// Rolls back and rethrows, so later entries are not applied. A
							// rollback failure is logged, and the original exception still
							// propagates.
							locDbRes.rollbackTransaction();
						}
						catch(SQLException sqlException){
							locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: b\u0142\u0105d podczas cofania transakcji w trakcie aktualizacji struktury bazy danych centrali: "
								+ sqlException.getMessage());
						}
						throw e;
					}

					locLog.logEvent(Level.INFO, "Aktualizacja do wersji " + version2.getVersion() + " zako\u0144czona powodzeniem.");
				}
				
				locLog.logEvent(Level.INFO, "Zaktualizowano struktur\u0119 baz\u0119 danych.");
			}

			try{
				// This is the only commit after the lock, so the steps run in this loop are
				// committed together.
				locDbRes.commitTransaction();
			}
			catch(SQLException sqlException){
				locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: b\u0142\u0105d podczas zatwierdzania transakcji w trakcie aktualizacji struktury bazy danych centrala: "
					+ sqlException.getMessage());
				throw new CentralDbUpdateException();
			}
		} catch (DbUpdateException e) {
			throw e;
		}
		finally{
			// Runs after both success and any exception thrown inside this try.
			if(locDbRes != null){
				locDbRes.release();
			}
		}
	}

	@Override
	protected ISqlDbResource getDbResource() {
		return locDbRes;
	}

	@Override
	protected IEventJournal getEventJournal() {
		return locLog;
	}
	
	//BEGIN lista wersji
	private void createVersionsList(){
		// The no-op "0.0" entry heads the list, so a stored "0.0" makes every entry after it run.
		versionsList = new ArrayList<IDatabaseVersion>();

		//bezpiecznik na wstepie
		versionsList.add( (new IDatabaseVersion() {
			public String getVersion() {	return "0.0";}	
			public String getDescription() {return "";}	
			public boolean isDatabaseCompatibleWithVersion() throws CentralDbUpdateException { return true;}
			public void updateDatabaseToVersion() throws CentralDbUpdateException {}
		}));	

		versionsList.addAll(JCentralDbVersionList.getVersionList(getDbResource(), getEventJournal(), dbName));
	}
	//END lista wersji
}
