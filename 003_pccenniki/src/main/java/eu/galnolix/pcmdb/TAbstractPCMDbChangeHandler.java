package eu.galnolix.pcmdb;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.model.TPCDBZmiana;
import eu.galnolix.pcmdb.model.TTask;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Zadanie obsługi zmian danych bazy PCM zapisanych w tabeli PCDBZmiana (Towar, Asort, Sklep,
 * Zasob, CennikPodstPozExt): dla każdej tabeli ze zmianami wykonuje w transakcji polecenia SQL
 * podklasy (buildXChangesSql), a obsłużone zmiany usuwa.
 */
public abstract class TAbstractPCMDbChangeHandler extends TSystemJobThread {

	public static final String T_TOWAR = "Towar";
	public static final String T_ASORT = "Asort";
	public static final String T_SKLEP = "Sklep";
	public static final String T_ZASOB = "Zasob";
	public static final String T_CENNIK_POZ_EXT = "CennikPodstPozExt";

	private static final String NSQL_DELETE_ZMIANY = "DELETE FROM PCDBZmiana WHERE Tabela = ?1 AND ZmianaId IN (?2)";

	private List<TPCDBZmiana> zmiany = new ArrayList<TPCDBZmiana>();

	protected TAbstractPCMDbChangeHandler(TJPADatabase db, TTask task) {
		super(db, task);
	}

	/** Zmiany obsługiwane przez zadanie. */
	protected abstract IJPQLFilter getDbChangesFilter();

	/** Status zmian wspólnych obsługiwanych przez ten moduł. */
	protected abstract TPCDBZmiana.TStatus getDbZmianaStatus();

	@Override
	public void run() {
		zmiany = getJpaDatabase().getEntityList(TPCDBZmiana.class, getDbChangesFilter(), null);
		if (hasChanges(T_TOWAR)) {
			handleTowarChanges();
		}
		if (hasChanges(T_ASORT)) {
			handleAsortChanges();
		}
		if (hasChanges(T_SKLEP)) {
			handleSklepChanges();
		}
		if (hasChanges(T_ZASOB)) {
			handleZasobChanges();
		}
		if (hasChanges(T_CENNIK_POZ_EXT)) {
			handleCennikPozExtChanges();
		}
	}

	private boolean hasChanges(String tabela) {
		for (TPCDBZmiana z : zmiany) {
			if (tabela.equalsIgnoreCase(z.getTabela())) {
				return true;
			}
		}
		return false;
	}

	/** Wykonuje polecenia w jednej transakcji i usuwa obsłużone zmiany tabeli. */
	protected void handleChanges(final String tabela, final Collection<String> statements) {
		final List<Object> ids = new ArrayList<Object>();
		for (TPCDBZmiana z : zmiany) {
			if (tabela.equalsIgnoreCase(z.getTabela())) {
				ids.add(z.getPrimaryKey().getZmianaId());
			}
		}
		TJPASession.TTransactionInfo info = getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
			@Override
			public void runCode(TJPASession se) throws Exception {
				for (String sql : statements) {
					se.executeNativeQuery(sql);
				}
				se.executeNativeQueryBound(new String[] { NSQL_DELETE_ZMIANY }, tabela, ids);
			}
		});
		if (!info.isSuccess()) {
			log("Obsługa zmian tabeli " + tabela + " nie powiodła się: " + info.getMessage());
		}
	}

	protected void handleTowarChanges() {
		handleChanges(T_TOWAR, buildTowarChangesSql());
	}

	protected void handleAsortChanges() {
		handleChanges(T_ASORT, buildAsortChangesSql());
	}

	protected void handleSklepChanges() {
		handleChanges(T_SKLEP, buildSklepChangesSql());
	}

	protected void handleZasobChanges() {
		handleChanges(T_ZASOB, buildZasobChangesSql());
	}

	protected void handleCennikPozExtChanges() {
		handleChanges(T_CENNIK_POZ_EXT, new ArrayList<String>());
	}

	protected Collection<String> buildTowarChangesSql() {
		return new ArrayList<String>();
	}

	protected Collection<String> buildAsortChangesSql() {
		return new ArrayList<String>();
	}

	protected Collection<String> buildSklepChangesSql() {
		return new ArrayList<String>();
	}

	protected Collection<String> buildZasobChangesSql() {
		return new ArrayList<String>();
	}

	/** Treść pliku SQL z zasobów obok klasy zadania. */
	protected String readSQLFromFile(String fileName) {
		try (InputStream in = getClass().getResourceAsStream(fileName)) {
			if (in == null) {
				throw new IllegalStateException("Brak pliku " + fileName + " obok " + getClass().getName());
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
