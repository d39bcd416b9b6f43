package eu.galnolix.pccenniki.cennikpodst.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TCennikPodstAsortTest {

	@Test
	void nonHolderSeesDeliveryDeadlineOfSavedClearanceStatus() {
		Date deadline = new Date(1700000000000L);
		TCennikPodstAsort a = new TCennikPodstAsort();
		a.setPoprzAktywny(TEntity.TBoolean.TAK.getValue());
		a.setPoprzStatusZam(TCennikPodstEnum.TStatusZam.CennikWyprzedaz.getDbValue());
		a.setPoprzDoKiedyPrzyjecie(deadline);
		a.setStatusZam(null);
		assertEquals(deadline, a.getDoKiedyPrzyjecieOdp());
	}
}
