package pl.com.galnolix.retail.storechainstatus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/**
 * Wybrany typ stanowiska wlacza filtr stanowisk.
 */
class TSCStatusFilterTest {

	@Test
	void selectedApplicationTypeSetsThePosFilter() {
		TSCStatusFilter filter = new TSCStatusFilter();
		filter.setFiltrTypeApplication(TSCStatusFilter.createFiltrApplicationType(
				EnumSet.of(TSCStatusFilter.FiltrAppType.PcPos7Petrol)));

		assertTrue(filter.isSetFiltrOnPos());
	}
}
