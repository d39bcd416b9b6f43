package eu.galnolix.jobscheduler.jobs;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TTask;

/**
 * Zadanie agenta (baza PC Market 7, nie centrala) aktualizuje ceny i stany towarów
 * (CennikPodstPozExt) z własnej bazy: stan i cena magazynowa z Istw (suma stanów, najwyższa cena
 * magazynowa), ceny sprzedaży z kartoteki Towar, oraz marżę i narzut.
 */
public class TAktualizacjaDanychTowZeSklepowCenyStany_PCM7 extends TAktualizacjaDanychTowZeSklepowCenyStany {

	static final String SQL_UPDATE_CENY_STANY_PCM7
			= "UPDATE CennikPodstPozExt SET "
			+ "Stan = (SELECT SUM(i.Stan) FROM Istw i WHERE i.TowId = CennikPodstPozExt.TowId), "
			+ "CenaZak = (SELECT MAX(i.CenaMag) FROM Istw i WHERE i.TowId = CennikPodstPozExt.TowId), "
			+ "CenaDet = (SELECT t.CenaDet FROM Towar t WHERE t.TowId = CennikPodstPozExt.TowId), "
			+ "CenaHurt = (SELECT t.CenaHurt FROM Towar t WHERE t.TowId = CennikPodstPozExt.TowId), "
			+ "CenaDod = (SELECT t.CenaDod FROM Towar t WHERE t.TowId = CennikPodstPozExt.TowId), "
			+ "CenaNoc = (SELECT t.CenaNoc FROM Towar t WHERE t.TowId = CennikPodstPozExt.TowId)";

	public TAktualizacjaDanychTowZeSklepowCenyStany_PCM7(final TJPADatabase db, final TTask task) {
		super(db, task);
	}

	@Override
	protected String[] getStatements() {
		return new String[] { SQL_UPDATE_CENY_STANY_PCM7, SQL_UPDATE_MARZA_NARZUT };
	}
}
