/*
 * Scale implementation with no device behind it: getWeight always fails with an OTHER-type
 * exception that carries a localized message, and every other method, setParam included, does
 * nothing.
 */
package pl.com.galnolix.posscale;

import pl.com.galnolix.utilities.numbers.INumber;

class TSpoofScale implements IPosScale {

	@Override
	public INumber getWeight() throws EPosScaleException {
		throw new EPosScaleException(Messages.getInstance().getString(
				"TSpoofScale.Brak_podlaczonego_urzadzenia"),//$NON-NLS-1$
				EPosScaleException.PosScaleExceptionType.OTHER);

	}

	@Override
	public void addMeasurementListener(IPosScaleMeasurementListener paListener) {
	}

	@Override
	public void removeMeasurementListener(IPosScaleMeasurementListener paListener) {
	}

	@Override
	public void close() {
	}

	public void setParam(String paName, String paString) {
	}
}
