package eu.galnolix.jobscheduler.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.model.TTask;

import java.util.Date;

/**
 * Zadanie agenta (baza centrali) aktualizuje dane raportowe towarów w sklepach
 * (CennikPodstPozExt) z dokumentów sklepów: ostatnia dostawa (PZ) - cena, data, ilość i
 * dostawca - oraz rozchód (paragony i WZ) z ostatnich OKRES_ROZCHODU_DNI dni i rotacja (na ile
 * dni wystarczy stan przy tym rozchodzie).
 */
public class TAktualizacjaDanychTowZeSklepow extends TSystemJobThread {

	/** Okres (dni), z którego liczony jest rozchód. */
	public static final int OKRES_ROZCHODU_DNI = 30;

	/** Typy dokumentów: PZ oraz rozchodu - WZ i paragon. */
	protected static final int TYP_DOK_PZ = 2;
	protected static final String TYPY_DOK_ROZCHODU = "5, 20";

	/** Ostatnia pozycja PZ towaru w sklepie: ?1 - kolumna pozycji / dokumentu. */
	static final String SQL_OSTATNIA_PZ
			= "(SELECT ?1 FROM SklepDok d JOIN SklepPozDok pd ON pd.SklepId = d.SklepId AND pd.SklepDokId = d.SklepDokId "
			+ "JOIN SklepTowar st ON st.SklepId = pd.SklepId AND st.SklepTowId = pd.SklepTowId "
			+ "LEFT JOIN Kontrahent k ON k.KontrId = d.KontrId "
			+ "WHERE d.SklepId = CennikPodstPozExt.SklepId AND st.TowId = CennikPodstPozExt.TowId AND d.TypDok = " + TYP_DOK_PZ
			+ " AND d.Aktywny <> 0 ORDER BY d.Data DESC, d.SklepDokId DESC, pd.Kolejnosc DESC LIMIT 1)";

	static final String SQL_UPDATE_DOSTAWY
			= "UPDATE CennikPodstPozExt SET CenaOstPZ = " + SQL_OSTATNIA_PZ.replace("?1", "pd.CenaPoRab")
			+ ", DataOstPZ = " + SQL_OSTATNIA_PZ.replace("?1", "d.Data")
			+ ", IloscOstPZ = " + SQL_OSTATNIA_PZ.replace("?1", "pd.Ilosc")
			+ ", DostawcaOstPZ = " + SQL_OSTATNIA_PZ.replace("?1", "k.Skrot");

	/** Rozchód towaru w sklepie od daty ?1. */
	static final String SQL_UPDATE_ROZCHOD
			= "UPDATE CennikPodstPozExt SET Rozchod = COALESCE((SELECT SUM(pd.Ilosc) FROM SklepDok d "
			+ "JOIN SklepPozDok pd ON pd.SklepId = d.SklepId AND pd.SklepDokId = d.SklepDokId "
			+ "JOIN SklepTowar st ON st.SklepId = pd.SklepId AND st.SklepTowId = pd.SklepTowId "
			+ "WHERE d.SklepId = CennikPodstPozExt.SklepId AND st.TowId = CennikPodstPozExt.TowId AND d.TypDok IN (" + TYPY_DOK_ROZCHODU + ") "
			+ "AND d.Aktywny <> 0 AND d.Data >= ?1), 0)";

	/** Rotacja (dni): stan / średni rozchód dzienny; bez rozchodu - brak. */
	static final String SQL_UPDATE_ROTACJA
			= "UPDATE CennikPodstPozExt SET Rotacja = CASE WHEN Rozchod > 0 THEN ROUND(COALESCE(Stan, 0) * " + OKRES_ROZCHODU_DNI + " / Rozchod, 2) ELSE NULL END";

	public TAktualizacjaDanychTowZeSklepow(final TJPADatabase db, final TTask task) {
		super(db, task);
	}

	protected String[] getStatements() {
		return new String[] { SQL_UPDATE_DOSTAWY, SQL_UPDATE_ROZCHOD, SQL_UPDATE_ROTACJA };
	}

	@Override
	protected JobStatus processJob() throws Exception {
		final Date od = new java.sql.Timestamp(getJpaDatabase().getServerTime().getTime() - OKRES_ROZCHODU_DNI * 24L * 3600L * 1000L);
		final TJPASession.TTransactionInfo info = getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
			@Override
			public void runCode(final TJPASession se) throws Exception {
				se.executeNativeQueryBound(getStatements(), od);
			}
		}, "");
		if (!info.isSuccess()) {
			log(info.getMessage());
			return JobStatus.FAILURE;
		}
		return JobStatus.SUCCESS;
	}
}
