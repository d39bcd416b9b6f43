package pl.com.galnolix.kk20db;

import pl.com.galnolix.pos72db.TDbLibVersionControlBase;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;

/**
 * <code>ISqlKKDb</code> rozszerza <code>ISqlDatabase</code>
 * o elementy specyficzne dla biblioteki kk20db
 */
interface ISqlKKDb extends ISqlDatabase
{
	/**
	 *
	 * tworzy zasób w trybie do odczytu (w trybie POJEDYNCZYM)
	 * z metadanymi wymaganymi dla mapowania widoków
	 *
	 * @return zasób dla operacji na działającej bazie w trybie POJEDYNCZYM
	 * @throws ESqlDbException jeśli utworzenie nie powiodło się
	 *
	 */
	public ISqlDbResource getResource () throws ESqlDbException;


	/**
	 *
	 * otwiera w zasobie transakcję
	 *
	 */
	public void startTransaction (ISqlDbResource aResource) throws SqlDbNoneTransactionException;

	/**
	 *
	 * tworzy zasób dla transakcji z metadanymi wymaganymi dla mapowania widoków
	 *
	 * @return pusty zasób dla rozpoczęcia normalnej (nie kontrolowej) transakcji
	 * @throws ESqlDbException jeśli utworzenie nie powiodło się
	 *
	 */
	public ISqlDbResource getResourceInTransaction () throws ESqlDbException;

	/**
	 *
	 * wykonuje commit na zasobie z transakcją
	 *
	 */
	public void commitTransaction (ISqlDbResource aResource);

	/**
	 *
	 * wykonuje rollback na zasobie z transakcją
	 *
	 */
	public void rollbackTransaction (ISqlDbResource aResource);

	/**
	 *
	 * pobiera wersję bazy SQL kk20db
	 *
	 * @return wersja bazy SQL kk20db
	 *
	 */
	public TDbLibVersionControlBase.VersionOfDatabase getDbVersion ();

	/**
	 *
	 * pobiera z bazy bezpośrednio czy IDENTITY na dbkk20 może być
	 * traktowane jak dla MSDE, zależnie od typu silnika SQL
	 *
	 * @return true, jeśli Identity ma być traktowane jak dla MSDE
	 *
	 */
	public boolean isMsdeIdentity ();
}
