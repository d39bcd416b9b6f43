package eu.galnolix.pccenniki.cennikpodst.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.galnolix.jpadb.model.TEntity;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;

import org.junit.jupiter.api.Test;

class TCennikPodstPozTest {

	@Test
	void grossMarkupIsStoredWithoutPropertyProvider() {
		TCennikPodstTow t = new TCennikPodstTow();
		t.setStawka(2300);
		t.setNarzCenaDetBrutto(TNumbersFactory.createNumber(123));
		assertEquals(TEntity.TBoolean.TAK.getValue(), t.getFCeny());
	}
}
