/*
 * Database change handler for the price-list application that customizes how the base class
 * processes PCDBZmiana change rows. On each run it reads four auto-assignment and price-lock
 * parameters into fields, forcing both auto-assignment flags on for a non-central database, and
 * then hands over to the base run. The SQL builders append statements loaded by readSQLFromFile to
 * the base statements, choosing central or PCM7 variants and substituting the flags as a literal 1
 * or 0 for placeholders. Changes to goods and to extended price-list positions also refresh the
 * related caches.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.TAbstractPCMDbChangeHandler;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TPCDBZmiana;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTowar;

import java.util.Collection;

/**
 * Obsługa zmian w bazie danych PC CENNIKI
 * 
 */
public class TPCCennikiDbChangeHandler extends TAbstractPCMDbChangeHandler {

	/**
	 * These flags are set in run() and are used only as 1/0 text substituted into SQL templates.
	 */
	private boolean autoPrzydzialNowy;
	private boolean autoPrzydzialPrzywrocony;
	private boolean autoBlokCenSpNowy;
	private boolean autoBlokCenZakNowy;

	public TPCCennikiDbChangeHandler(final TJPADatabase db, final TTask task) {
		super(db, task);
	}

	/**
	 * Selects change rows that are either shared (WSPOLNE) and already marked with status
	 * PCCENNIKI, or addressed to PCCENNIKI and still NEW.
	 */
	protected IJPQLFilter getDbChangesFilter() {
		return TJPQLFilterFactory.or(new IJPQLFilter[] {
				TJPQLFilterFactory.and(new IJPQLFilter[] {
						TJPQLFilterFactory.equal(TPCDBZmiana.class, "primaryKey.dotyczy",
								TPCDBZmiana.TDotyczy.WSPOLNE.getValue()),
						TJPQLFilterFactory.equal(TPCDBZmiana.class, "status",
								TPCDBZmiana.TStatus.PCCENNIKI.getValue()) }),
				TJPQLFilterFactory.and(new IJPQLFilter[] {
						TJPQLFilterFactory.equal(TPCDBZmiana.class, "primaryKey.dotyczy",
								TPCDBZmiana.TDotyczy.PCCENNIKI.getValue()),
						TJPQLFilterFactory.equal(TPCDBZmiana.class, "status",
								TPCDBZmiana.TStatus.NEW.getValue()) }) });
	}

	@Override
	public void run() {
		// Parameters are re-read on every run. Only the exact text "1" turns a flag on, so a
		// missing or null value leaves it off.
		autoPrzydzialNowy = "1".equals(TParamUtil.readValue(getJpaDatabase(),
				TParamUtil.TParamEnum.cennikTowaryNoweKKAutoPrzydzial));
		autoPrzydzialPrzywrocony = "1".equals(TParamUtil.readValue(getJpaDatabase(),
				TParamUtil.TParamEnum.cennikTowaryPrzywroconeKKAutoPrzydzial));
		autoBlokCenZakNowy = "1".equals(TParamUtil.readValue(getJpaDatabase(), TParamUtil.TParamEnum.cennikBlokCenZakNowy));
		autoBlokCenSpNowy = "1".equals(TParamUtil.readValue(getJpaDatabase(), TParamUtil.TParamEnum.cennikBlokCenSpNowy));

		// Outside the central database both auto-assignment flags are forced on regardless of the
		// parameters; the two price-lock flags still follow their parameters.
		if (!db.isCentrala()) {
			autoPrzydzialNowy = true;
			autoPrzydzialPrzywrocony = true;
		}

		// The flags are set before delegating, so any SQL built during the base run uses this
		// run's values.
		super.run();
	}

	@Override
	protected void handleCennikPozExtChanges() {
		// The stock cache is refreshed before the base class handles the extended position
		// changes.
		TPcmDbCacheUtil.refreshStanyTowarowCache(db);
		super.handleCennikPozExtChanges();
	}

	@Override
	protected TPCDBZmiana.TStatus getDbZmianaStatus() {
		return TPCDBZmiana.TStatus.PCCENNIKI;
	}

	@Override
	protected Collection<String> buildAsortChangesSql() {
		final Collection<String> statements = super.buildAsortChangesSql();

		String sql = "";

		// Only the insert template differs between central and PCM7 databases; the delete template
		// is shared.
		if (db.isCentrala()) {
			sql = readSQLFromFile("handle_insert_asort.sql");
		} else {
			sql = readSQLFromFile("handle_insert_asort_PCM7.sql");
		}

		statements.add(sql);

		sql = readSQLFromFile("handle_delete_asort.sql");
		statements.add(sql);

		return statements;
	}

	@Override
	protected void handleTowarChanges() {

		// Ids of changed goods are read from PCDBZmiana before the base handling runs. Their
		// TTowar cache entries are reloaded afterwards, and only when at least one id was found.
		final String sql = "select ObiektId from PCDBZmiana where Tabela = 'Towar'";
		final Collection<Object> towIds = getJpaDatabase().getSQLResultList(sql, new Object[0]);

		super.handleTowarChanges();

		if (towIds != null && towIds.size() > 0) {
			TPcmDbCacheUtil.reloadCache(db, TTowar.class, towIds);
		}
	}

	@Override
	protected Collection<String> buildTowarChangesSql() {
		final Collection<String> statements = super.buildTowarChangesSql();

		String q;
		if (db.isCentrala()) {
			q = readSQLFromFile("handle_insert_towar.sql");
		} else {
			q = readSQLFromFile("handle_insert_towar_PCM7.sql");
		}

		// Each placeholder is replaced wherever it occurs. For example, on a non-central database
		// with cennikBlokCenZakNowy set to "1" and cennikBlokCenSpNowy unset, ?setAutoPrzydzial
		// becomes 1, ?setAutoBlokCenyZak becomes 1 and ?setAutoBlokCenSp becomes 0.
		statements.add(q.replace("?setAutoPrzydzial", autoPrzydzialNowy ? "1" : "0").replace("?setAutoBlokCenyZak",
				autoBlokCenZakNowy ? "1" : "0").replace("?setAutoBlokCenSp", autoBlokCenSpNowy ? "1" : "0"));

		q = readSQLFromFile("handle_update_towar.sql");
		// The update template takes the flag for restored goods instead of the one for new goods.
		statements.add(q.replace("?setAutoPrzydzial", autoPrzydzialPrzywrocony ? "1" : "0"));

		q = readSQLFromFile("handle_delete_towar.sql");
		statements.add(q);

		return statements;
	}

	@Override
	protected Collection<String> buildSklepChangesSql() {
		final Collection<String> statements = super.buildSklepChangesSql();
		String sql = "";

		if (db.isCentrala()) {
			sql = readSQLFromFile("handle_insert_sklep.sql");
			sql = sql.replace("?autoPrzydzial", autoPrzydzialNowy ? "1" : "0");
		} else {
			sql = readSQLFromFile("handle_insert_sklep_PCM7.sql");
			sql = sql.replace("?autoPrzydzial", autoPrzydzialNowy ? "1" : "0");
		}

		statements.add(sql);

		sql = readSQLFromFile("handle_delete_sklep.sql");
		// The delete template gets the same new-goods flag as both insert variants.
		sql = sql.replace("?autoPrzydzial", autoPrzydzialNowy ? "1" : "0");
		statements.add(sql);

		return statements;
	}

	@Override
	protected Collection<String> buildZasobChangesSql() {
		final Collection<String> statements = super.buildZasobChangesSql();

		String sql;

		// insert zasob
		sql = readSQLFromFile("handle_insert_zasob.sql");
		statements.add(sql);

		return statements;
	}

}
