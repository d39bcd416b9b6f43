/*
 * Date validator for the price-list form that runs the inherited not-before check only in some
 * cases. A null value is accepted, and only a price list in status NOWY is checked at all. Each
 * instance is bound to the one field named by fieldName, and the form's current type values decide
 * whether that field is exempt.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennik.TTyp;
import eu.galnolix.pcmdb.model.TCennik.TTypHzc;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.validators.TDateNotBeforeValidator;

public class TCennikDatesValidator extends TDateNotBeforeValidator {
	private static final long serialVersionUID = 2011150082342021025L;

	private String fieldName;

	public TCennikDatesValidator(IItemModule f, String errorMessage, String fieldName) {
		super(f, errorMessage);
		this.fieldName = fieldName;
	}

	public TCennikDatesValidator(IItemModule f, String tab, String fld, String errorMessage, String fieldName) {
		super(f, tab, fld, errorMessage);
		this.fieldName = fieldName;
	}

	@Override
	protected boolean isValidValue(Object value) {
		// An empty date always passes, so the date fields stay optional.
		if (value == null) return true;

		final TCennik c = (TCennik) form.getEntityItem().getEntity();
		// The switch has no branch except NOWY, so any other status falls through to the final
		// true.
		switch (c.getStatusAsEnum()) {
			case NOWY: {
				final TTyp typ = (TTyp) form.getField("Dane ogólne", "typAsEnum").getValue();
				final TTypHzc typHzc = (TTypHzc) form.getField("Dane ogólne", "typHzcAsEnum").getValue();
				// A one-off price change ignores the end dates. The type values are read live from
				// the "Dane ogólne" tab, not from the saved entity, so unsaved edits count.
				if (typ == TTyp.JEDNORAZOWA_ZMIANA_CEN && (fieldName == "dataKoncCenaZak" || fieldName == "dataKoncCenySp")) return true;
				// Purchase-price lists skip both sales-price dates. The next line is the reverse:
				// sales lists skip both purchase-price dates.
				if (typHzc == TTypHzc.CENY_ZAKUPU && (fieldName == "dataPoczCenySp" || fieldName == "dataKoncCenySp")) return true;
				if (typHzc == TTypHzc.CENY_SPRZEDAZY && (fieldName == "dataPoczCenaZak" || fieldName == "dataKoncCenaZak")) return true;
				return super.isValidValue(value);
			}
		}

		return true;
	}
}
