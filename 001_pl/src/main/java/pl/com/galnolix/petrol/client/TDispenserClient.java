/*
 * Describes one dispenser built either from explicit values or by parsing a UDR struct, and hands
 * out its type, number, queue size and hoses.
 */
package pl.com.galnolix.petrol.client;

import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;


class TDispenserClient implements IDispenser {

	private DispenserType type;
	private int number;
	private THoseClient[] hoses = new THoseClient[0];
	private int queueSize = 1;

	TDispenserClient(DispenserType type, int number, int queueSize,
			THoseClient[] hoses) {
		super();
		this.type = type;
		this.number = number;
		// The array is kept as given, and getAllHoses returns it without copying.
		this.hoses = hoses;
		this.queueSize = queueSize;
	}

	/**
	 * Any type other than GAS, in any letter case, becomes LIQUID. queueSize stays 1 when the
	 * field is absent, and each entry of the hoses table must be a UdrStruct.
	 */
	TDispenserClient(UdrStruct udr) throws UdrException {
		type = udr.getFieldStringValue("type").equalsIgnoreCase(
				IDispenser.DispenserType.GAS.name()) ? IDispenser.DispenserType.GAS
				: IDispenser.DispenserType.LIQUID;
		number = udr.getFieldIntegerValue("number");
		if (udr.hasField("queueSize")) {
			queueSize = udr.getFieldIntegerValue("queueSize");
		}
		UdrTable uhoses = udr.getFieldTableValue("hoses");
		hoses = new THoseClient[uhoses.getCount()];
		for (int i = 0; i < uhoses.getCount(); ++i) {
			hoses[i] = new THoseClient((UdrStruct) uhoses.getValue(i));
		}
	}

	@Override
	public DispenserType getDispenserType() {
		return type;
	}

	@Override
	public int getNumber() {
		return number;
	}

	@Override
	public IDispenserHose[] getAllHoses() {
		return hoses;
	}

	@Override
	public int getQueueSize() {
		return queueSize;
	}

}
