package eu.galnolix.jobscheduler.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TTask;

/**
 * Zadanie agenta (baza centrali) aktualizuje ceny i stany towarów w sklepach (CennikPodstPozExt)
 * z danych sklepów: stan i cena zakupu (magazynowa) z SklepIstw, ceny sprzedaży z SklepTowar,
 * oraz marżę i narzut [%] ceny detalicznej netto względem ceny zakupu.
 */
public class TAktualizacjaDanychTowZeSklepowCenyStany extends TSystemJobThread {

	/** Kolumna towaru w sklepie: ?1 - kolumna SklepIstw (si) / SklepTowar (st). */
	static final String SQL_TOWAR_W_SKLEPIE
			= "(SELECT ?1 FROM SklepTowar st LEFT JOIN SklepIstw si ON si.SklepId = st.SklepId AND si.SklepTowId = st.SklepTowId "
			+ "WHERE st.SklepId = CennikPodstPozExt.SklepId AND st.TowId = CennikPodstPozExt.TowId ORDER BY st.SklepTowId LIMIT 1)";

	static final String SQL_UPDATE_CENY_STANY
			= "UPDATE CennikPodstPozExt SET Stan = " + SQL_TOWAR_W_SKLEPIE.replace("?1", "si.Stan")
			+ ", CenaZak = " + SQL_TOWAR_W_SKLEPIE.replace("?1", "si.CenaMag")
			+ ", CenaDet = " + SQL_TOWAR_W_SKLEPIE.replace("?1", "st.CenaDet")
			+ ", CenaHurt = " + SQL_TOWAR_W_SKLEPIE.replace("?1", "st.CenaHurt")
			+ ", CenaDod = " + SQL_TOWAR_W_SKLEPIE.replace("?1", "st.CenaDod")
			+ ", CenaNoc = " + SQL_TOWAR_W_SKLEPIE.replace("?1", "st.CenaNoc")
			+ " WHERE EXISTS (SELECT 1 FROM SklepTowar st WHERE st.SklepId = CennikPodstPozExt.SklepId AND st.TowId = CennikPodstPozExt.TowId)";

	/** Marża i narzut [%] ceny detalicznej netto (ceny sklepu w SklepTowar są netto, jak w Towar) względem ceny zakupu. */
	static final String SQL_UPDATE_MARZA_NARZUT
			= "UPDATE CennikPodstPozExt SET "
			+ "Marza = CASE WHEN CenaDet > 0 AND CenaZak IS NOT NULL THEN ROUND((CenaDet - CenaZak) * 100 / CenaDet, 2) ELSE NULL END, "
			+ "Narzut = CASE WHEN CenaZak > 0 AND CenaDet IS NOT NULL THEN ROUND((CenaDet - CenaZak) * 100 / CenaZak, 2) ELSE NULL END";

	public TAktualizacjaDanychTowZeSklepowCenyStany(final TJPADatabase db, final TTask task) {
		super(db, task);
	}

	protected String[] getStatements() {
		return new String[] { SQL_UPDATE_CENY_STANY, SQL_UPDATE_MARZA_NARZUT };
	}

	@Override
	protected JobStatus processJob() throws Exception {
		final TJPASession.TTransactionInfo info = getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
			@Override
			public void runCode(final TJPASession se) throws Exception {
				se.executeNativeQuery(getStatements());
			}
		}, "");
		if (!info.isSuccess()) {
			log(info.getMessage());
			return JobStatus.FAILURE;
		}
		// Stany towarów w pamięci podręcznej aplikacji odczytywane są ponownie.
		TPcmDbCacheUtil.refreshStanyTowarowCache(getJpaDatabase());
		return JobStatus.SUCCESS;
	}
}
