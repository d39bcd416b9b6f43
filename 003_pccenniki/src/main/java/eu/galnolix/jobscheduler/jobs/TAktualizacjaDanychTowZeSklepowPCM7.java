package eu.galnolix.jobscheduler.jobs;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TTask;

/**
 * Zadanie agenta (baza PC Market 7, nie centrala) aktualizuje dane raportowe towarów
 * (CennikPodstPozExt) z własnych dokumentów bazy (Dok, PozDok): ostatnia dostawa (PZ), rozchód
 * i rotacja, jak TAktualizacjaDanychTowZeSklepow.
 */
public class TAktualizacjaDanychTowZeSklepowPCM7 extends TAktualizacjaDanychTowZeSklepow {

	/** Ostatnia pozycja PZ towaru: ?1 - kolumna pozycji / dokumentu. */
	static final String SQL_OSTATNIA_PZ_PCM7
			= "(SELECT ?1 FROM Dok d JOIN PozDok pd ON pd.DokId = d.DokId LEFT JOIN Kontrahent k ON k.KontrId = d.KontrId "
			+ "WHERE pd.TowId = CennikPodstPozExt.TowId AND d.TypDok = " + TYP_DOK_PZ
			+ " AND d.Aktywny <> 0 ORDER BY d.Data DESC, d.DokId DESC, pd.Kolejnosc DESC LIMIT 1)";

	static final String SQL_UPDATE_DOSTAWY_PCM7
			= "UPDATE CennikPodstPozExt SET CenaOstPZ = " + SQL_OSTATNIA_PZ_PCM7.replace("?1", "pd.CenaPoRab")
			+ ", DataOstPZ = " + SQL_OSTATNIA_PZ_PCM7.replace("?1", "d.Data")
			+ ", IloscOstPZ = " + SQL_OSTATNIA_PZ_PCM7.replace("?1", "pd.Ilosc")
			+ ", DostawcaOstPZ = " + SQL_OSTATNIA_PZ_PCM7.replace("?1", "k.Skrot");

	static final String SQL_UPDATE_ROZCHOD_PCM7
			= "UPDATE CennikPodstPozExt SET Rozchod = COALESCE((SELECT SUM(pd.Ilosc) FROM Dok d JOIN PozDok pd ON pd.DokId = d.DokId "
			+ "WHERE pd.TowId = CennikPodstPozExt.TowId AND d.TypDok IN (" + TYPY_DOK_ROZCHODU + ") AND d.Aktywny <> 0 AND d.Data >= ?1), 0)";

	public TAktualizacjaDanychTowZeSklepowPCM7(final TJPADatabase db, final TTask task) {
		super(db, task);
	}

	@Override
	protected String[] getStatements() {
		return new String[] { SQL_UPDATE_DOSTAWY_PCM7, SQL_UPDATE_ROZCHOD_PCM7, SQL_UPDATE_ROTACJA };
	}
}
