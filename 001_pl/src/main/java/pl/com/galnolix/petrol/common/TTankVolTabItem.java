/*
 * Holds one calibration row: a height in millimetres and the volume at that height. It converts to
 * and from a UDR structure with the fields "height" and "volume". Ordering and hashCode depend on
 * the height alone.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTankVolTabItem implements ITankVolTabItem {

	private int heightMm = 0;
	private INumber volume = TNumbersFactory.ZERO;

	public TTankVolTabItem(int heightMm, INumber volume) {
		this.heightMm = heightMm;
		this.volume = volume;
	}

	public TTankVolTabItem(UdrStruct ts) throws UdrException {
		heightMm = ts.getFieldIntegerValue("height");
		volume = TNumbersFactory.createNumber(ts.getFieldBigDecimalValue("volume"));
	}

	public UdrStruct asUdr() {
		TBasicUdrStruct ts = new TBasicUdrStruct();
		ts.addIntegerValue("height", heightMm);
		ts.addBigDecimalValue("volume", volume.asBigDecimal());
		return ts;
	}

	@Override
	public int compareTo(ITankVolTabItem o) {
		// Returns -1, 0 or 1 by height only, so two rows of equal height compare equal whatever
		// their volumes.
		return heightMm < o.getHeightMm() ? -1 : heightMm == o.getHeightMm() ? 0 : 1;
	}

	@Override
	public int getHeightMm() {
		return heightMm;
	}

	@Override
	public INumber getVolume() {
		return volume;
	}

	@Override
	public int hashCode() {
		// The hash is the height itself, matching compareTo, which ignores volume.
		return heightMm;
	}

	public void setHeightMm(int heightMm) {
		this.heightMm = heightMm;
	}

	public void setVolume(INumber volume) {
		this.volume = volume;
	}
}
