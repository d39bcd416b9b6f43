package eu.galnolix.pcmwin;

import java.io.Serializable;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Stawka VAT zapisana w bazie PCM w setnych częściach procentu (2300 = 23%). Ceny brutto i netto
 * liczy się z dokładnością do groszy.
 */
public class TVatRate implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final INumber DZIELNIK = TNumbersFactory.createNumber(10000);

	private final Integer dbValue;

	public TVatRate(Integer dbValue) {
		this.dbValue = dbValue;
	}

	public Integer getDbValue() {
		return dbValue;
	}

	private INumber mnoznik() {
		return TNumbersFactory.createNumber(10000 + (dbValue == null ? 0 : dbValue.intValue()));
	}

	/** Cena brutto z netto; null - null. */
	public INumber computeBruttoFrom(INumber netto) {
		if (netto == null) {
			return null;
		}
		return netto.multiply(mnoznik()).divide(DZIELNIK, 2, INumber.ROUNDING_MODE.HALF_UP);
	}

	/** Cena netto z brutto; null - null. */
	public INumber computeNettoFrom(INumber brutto) {
		if (brutto == null) {
			return null;
		}
		return brutto.multiply(DZIELNIK).divide(mnoznik(), 2, INumber.ROUNDING_MODE.HALF_UP);
	}

	@Override
	public String toString() {
		return dbValue == null ? "" : TNumbersFactory.createNumber(dbValue.intValue()).moveDecimalPoint(-2).toStringFormattedNoTrailingZeros(2) + "%";
	}
}
