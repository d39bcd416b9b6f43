/*
 * Holds a new fuel price for one dispenser hose and converts it to and from a UDR structure under
 * the keys dispenserNumber, hoseNumber and price. The UDR constructor and asUdr must use the same
 * keys, so renaming one on only one side breaks the round trip. The price travels as a BigDecimal
 * and is rebuilt through the number factory on reading.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TChangeFuelPrice implements IChangeFuelPrice {

	private int dispenserNumber = 0;
	private int hoseNumber = 0;
	private INumber price = TNumbersFactory.createNumber(0);

	// Konstruktory
	// ********************************************************
	public TChangeFuelPrice(int dispenserNumber, int hoseNumber, INumber price) {
		super();
		this.dispenserNumber = dispenserNumber;
		this.hoseNumber = hoseNumber;
		this.price = TNumbersFactory.createNumber(price);
	}

	/**
	 * Reads back exactly the three fields that asUdr writes, so a structure from asUdr always
	 * rebuilds an equal price change.
	 */
	public TChangeFuelPrice(UdrStruct udr) throws UdrException {
		this.dispenserNumber = udr.getFieldIntegerValue("dispenserNumber");
		this.hoseNumber = udr.getFieldIntegerValue("hoseNumber");
		this.price = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("price"));
	}

	@Override
	public UdrStruct asUdr() {
		TBasicUdrStruct result = new TBasicUdrStruct();
		// Price goes out as BigDecimal, the same type the UDR constructor reads with
		// getFieldBigDecimalValue.
		result.addBigDecimalValue("price", price.asBigDecimal());
		result.addIntegerValue("hoseNumber", hoseNumber);
		result.addIntegerValue("dispenserNumber", dispenserNumber);
		return result;
	}

	// Getters / Setters
	// ********************************************************
	@Override
	public int getDispenserNumber() {
		return dispenserNumber;
	}

	@Override
	public int getHoseNumber() {
		return hoseNumber;
	}

	@Override
	public INumber getPrice() {
		return price;
	}

	public void setDispenserNumber(int dispenserNumber) {
		this.dispenserNumber = dispenserNumber;
	}

	public void setHoseNumber(int hoseNumber) {
		this.hoseNumber = hoseNumber;
	}

	/**
	 * Unlike the constructor, stores the given INumber as is, without passing it through the
	 * number factory.
	 */
	public void setPrice(INumber price) {
		this.price = price;
	}

}
