/*
 * IPosScale that needs no hardware: getWeight always returns the number 1.234, and the listener,
 * close and setParam methods do nothing, so no measurement events are ever raised.
 */
package pl.com.galnolix.posscale;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TSpoofScale implements IPosScale {

	@Override
	public INumber getWeight() throws EPosScaleException {
		// A number is built from the fixed string on every call, so each reading is the same
		// value.
		return TNumbersFactory.createNumber("1.234");
	}

	@Override
	public void addMeasurementListener(IPosScaleMeasurementListener pMeasurementListener) {
	}

	@Override
	public void removeMeasurementListener(IPosScaleMeasurementListener pMeasurementListener) {
	}

	@Override
	public void close() {
	}

	public void setParam(String pParamName, String pValue) {
	}

}
