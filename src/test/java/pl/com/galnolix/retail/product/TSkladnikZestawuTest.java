package pl.com.galnolix.retail.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Typ skladnika zestawu jest zapisywany takze wtedy, gdy nie podano ilosci.
 */
class TSkladnikZestawuTest {

	@Test
	void typeWithoutQuantitySurvivesTheRecord() throws Exception {
		TSkladnikZestawu skladnik = new TSkladnikZestawu();
		skladnik.setNazwa("Napoj");
		skladnik.setTyp(ISkladnikZestawu.TypSkladnika.MANY);

		TSkladnikZestawu wczytany = new TSkladnikZestawu(skladnik.asUdr());

		assertEquals(ISkladnikZestawu.TypSkladnika.MANY, wczytany.getTyp());
	}
}
