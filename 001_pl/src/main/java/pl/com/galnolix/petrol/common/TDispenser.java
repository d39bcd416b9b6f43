/*
 * A station fuel dispenser with a type, number, address, queue size, control flag, price group and
 * a map of hoses keyed by hose number. It is built directly or from a UDR structure. asUdr writes
 * it back in full, with the address and the hoses under hoseTab, while asUdrForClient leaves out
 * the address and cuts each hose down to its tank, hose and dispenser numbers under hoses. setHose
 * and duplicate store each hose's duplicate() result, not the object passed in; getHoses returns a
 * new map holding the same hose objects.
 */
package pl.com.galnolix.petrol.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TUdrXmlElement;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Dystrybutor stacji paliwowej
 *
 */
public class TDispenser extends TUdrXmlElement implements IDispenser, Comparable<TDispenser> {

	private int number;
	private String address = null;

	/**
	 * Defaults to 1 for the three-argument constructor, while the UDR constructor passes 3 as the
	 * default when reading queueSize.
	 */
	private int queueSize = 1;
	/**
	 * A value of 1 means controlled, for isControll and the Y shown by toString; any other value
	 * counts as not controlled.
	 */
	private int ctrl = 1;

	public void setControl(int ctrl) {
		this.ctrl = ctrl;
	}

	// grupy cen
	private int priceGroupNo = 1;

	/**
	 * A TreeMap keeps hoses ordered by hose number, so asUdr, getAllHoses and toString list them
	 * in ascending order; a second hose with the same number replaces the first.
	 */
	private TreeMap<Integer, TDispenserHose> hoseMap = new TreeMap<Integer, TDispenserHose>();
	private DispenserType type;

	/**
	 * Static factory around the package-private UDR constructor.
	 */
	public static TDispenser createFromUdr(UdrStruct udrStruct)
			throws UdrException {
		return new TDispenser(udrStruct);
	}

	// Konstruktory
	// ***********************************************************************
	public TDispenser(DispenserType type, int number, String address) {
		super();
		this.type = type;
		this.number = number;
		this.address = address;
	}

	public TDispenser(DispenserType type, int number, String address, int queueSize) {
		super();
		this.type = type;
		this.number = number;
		this.address = address;
		this.queueSize = queueSize;
	}

	TDispenser(UdrStruct udrStruct) throws UdrException {
		super(udrStruct);
		// Type is GAS only when the field equals GAS ignoring case; any other text, LIQUID
		// included, gives LIQUID.
		type = udrStruct.getFieldStringValue("type").equalsIgnoreCase(
				DispenserType.GAS.name()) ? DispenserType.GAS
				: DispenserType.LIQUID;
		this.number = udrStruct.getFieldIntegerValue("number");
		this.address = udrStruct.getFieldStringValue("address");
		this.queueSize = UdrGetter.getFieldAsInt(udrStruct, "queueSize", 3);
		this.ctrl = UdrGetter.getFieldAsInt(udrStruct, "ctrl",1);
		this.priceGroupNo = UdrGetter.getFieldAsInt(udrStruct, "priceGroupNo", 1);
		
		// Hoses are keyed by their own hose number, so if hoseTab holds two entries with the same
		// number, only the later one is kept.
		UdrTable hoses = udrStruct.getFieldTableValue("hoseTab");
		for(int i=0; i< hoses.getCount(); i++){
			TDispenserHose ns = new TDispenserHose((UdrStruct)hoses.getValue(i));
			hoseMap.put(ns.getHoseNumber(), ns);
		}
	}
	

	/**
	 * UDR do wysłania z serwera
	 * 
	 * @throws UdrException
	 */
	@Override
	public TBasicUdrStruct asUdr() throws UdrException {
		// Starts from the base element's structure, then adds the same keys that
		// TDispenser(UdrStruct) reads back.
		TBasicUdrStruct udr = super.asUdr();
		udr.addStringValue("type", type.name());
		udr.addIntegerValue("number", number);
		udr.addStringValue("address", address);
		udr.addIntegerValue("queueSize", queueSize);
		udr.addIntegerValue("ctrl", ctrl);
		udr.addIntegerValue("priceGroupNo", priceGroupNo);
		TBaseUdrTable hoses = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for(TDispenserHose ns : hoseMap.values()){
			hoses.addElement(ns.asUdr());
		}
		udr.addTableValue("hoseTab", hoses);
		return udr;
	}

	/**
	 * Informacja znormalizowana
	 * 
	 * @throws UdrException
	 */
	public TBasicUdrStruct asUdrForClient() throws UdrException {
		// The client form uses the table key hoses, not the hoseTab key the UDR constructor reads,
		// and its hose entries carry only three numbers.
		TBasicUdrStruct udr = super.asUdr();
		udr.addStringValue("type", type.name());
		udr.addIntegerValue("number", number);
		udr.addIntegerValue("queueSize", queueSize);
		udr.addIntegerValue("ctrl", ctrl);
		udr.addIntegerValue("priceGroupNo", priceGroupNo);
		TBaseUdrTable hoses = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for(TDispenserHose ns : hoseMap.values()){
			TBasicUdrStruct hosesStruct = new TBasicUdrStruct();
			hosesStruct.addIntegerValue("tankNumber", ns.getTankNumber());
			hosesStruct.addIntegerValue("hoseNumber", ns.getHoseNumber());
			hosesStruct.addIntegerValue("dispenserNumber", number);
			hoses.addElement(hosesStruct);
		}
		udr.addTableValue("hoses", hoses);
		return udr;
	}

	@Override
	public int compareTo(TDispenser other) {
		// Orders by id, then number, queue size, ctrl, price group, address, type and hose count;
		// when all of these are equal, hoses are compared pairwise by hose number.
		int result = TTools.compareTo(this.id, other.getId());
		if (result == 0) {
			result = TTools.compareTo(this.number, other.getNumber());
		}
		if (result == 0) {
			result = TTools.compareTo(this.queueSize, other.getQueueSize());
		}
		if (result == 0) {
			result = TTools.compareTo(this.ctrl, other.getControl());
		}
		if (result == 0) {
			result = TTools.compareTo(this.priceGroupNo, other.getPriceGroupNo());
		}
		if (result == 0) {
			result = this.address.compareTo(other.getAddress());
		}
		if (result == 0) {
			result = this.type.compareTo(other.getDispenserType());
		}
		if (result == 0) {
			result = TTools.compareTo(this.hoseMap.size(), other.hoseMap.size());
		}
		if (result == 0) {
			for (TDispenserHose ns : this.hoseMap.values()) {
				TDispenserHose nsOther = other.hoseMap.get(ns.getHoseNumber());
				// A hose number that the other dispenser lacks makes this one sort first.
				if (nsOther == null)
					return -1;
				result = ns.compareTo(nsOther);
				if (result != 0)
					return result;
			}
		}

		return result;
	}

	// Metody operacyjne
	// ***********************************************************************

	/**
	 * Robi kopią obiektu, komorzystać jeżeli chcemy zachowac oryginał
	 */
	public TDispenser duplicate() {
		return duplicate(true);
	}
	
	public TDispenser duplicate(boolean isWithId) {
		// Rebuilds the dispenser through the four-argument constructor, then copies ctrl and the
		// price group, which that constructor does not take.
		TDispenser duplicate = new TDispenser(type, number, new String(address),queueSize);
		duplicate.setControl(this.getControl());
		duplicate.setPriceGroupNo(this.priceGroupNo);
		// With isWithId false, the copy keeps the id that the plain constructor leaves it.
		if(isWithId){
			duplicate.id = this.id;
		}
		for(TDispenserHose ns : hoseMap.values()){
			duplicate.hoseMap.put(ns.getHoseNumber(), ns.duplicate());
		}
		return duplicate;
	}

	public void removeHoses() {
		hoseMap.clear();
	}

	/**
	 * Stores ns.duplicate() rather than ns, replacing any hose with the same number.
	 */
	public void setHose(TDispenserHose ns) {
		hoseMap.put(ns.getHoseNumber(), ns.duplicate());
	}

	public String getAddress() {
		return address;
	}

	public int getAdresAsInt() {
		INumber number = TNumbersFactory.createNumber(address);
		return number.asInt();
	}

	@Override
	public IDispenser.IDispenserHose[] getAllHoses() {
		return hoseMap.values().toArray(
				new IDispenser.IDispenserHose[hoseMap.values().size()]);
	}

	public int getControl() {
		return ctrl;
	}

	@Override
	public DispenserType getDispenserType() {
		return type;
	}

	/**
	 * Returns 0 when no hose has that number, so a missing hose looks the same as a hose on tank
	 * 0.
	 */
	public int getFuelTankNumber(int hoseNumber) {
		TDispenserHose ns = hoseMap.get(hoseNumber);
		if(ns != null) {
			return ns.getTankNumber();
		}
		return 0;
	}
	
	/**
	 * Same lookup as getFuelTankNumber, with 0 when the hose is missing.
	 */
	public int getHoseFuelNumber(int hoseNumber) {
		TDispenserHose ns = hoseMap.get(hoseNumber);
		if(ns != null) {
			return ns.getFuelNumber();
		}
		return 0;
	}
	
	/**
	 * Collects the numbers of hoses whose fuel barcode matches ignoring case, in ascending order,
	 * or an empty list when none match; fuelBarcode must not be null, since equalsIgnoreCase is
	 * called on it.
	 */
	public ArrayList<Integer> gethoseNumberForFuelBarcode(String fuelBarcode){
		ArrayList<Integer> result = new ArrayList<Integer>();
		for(TDispenserHose ns : hoseMap.values()){
			if(fuelBarcode.equalsIgnoreCase(ns.getFuelBarcode()))
				result.add(ns.getHoseNumber());
		}
		return result;
	}

	/**
	 * A shallow copy: adding or removing entries leaves the dispenser alone, but changes made to a
	 * hose object reach it.
	 */
	public HashMap<Integer,TDispenserHose> getHoses(){
		return new HashMap<Integer,TDispenserHose> (hoseMap);
	}

	@Override
	public int getNumber() {
		return number;
	}

	public int getPriceGroupNo() {
		return priceGroupNo;
	}

	/**
	 * Maps each hose number to that hose's fuel price, for example two hoses numbered 1 and 2 give
	 * two entries.
	 */
	public HashMap<Integer, INumber> getPriceMap(){
		HashMap<Integer,INumber> result = new HashMap<Integer, INumber>();
		for (TDispenserHose ns : hoseMap.values()){
			result.put(ns.getHoseNumber(), ns.getFuelPrice());
		}
		return result;
	}
	
	@Override
	public int getQueueSize() {
		return queueSize;
	}

	public boolean isControll() {
		return ctrl == 1;
	}

	public void setPriceGroupNo(int priceGroupNo) {
		this.priceGroupNo = priceGroupNo;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	@Override
	public String toString(){
		StringBuilder result = new StringBuilder();
		// Shows ctrl as Y when it is 1 and N otherwise, then lists each hose on its own
		// tab-indented line.
		result.append(String.format("id=%d, nr=%d, adr=%s, kolejka=%d, typ=%s, ctrl=%s, priceGroup=%d", id,
				number, address, queueSize, 
				type.toString(), ctrl == 1 ? "Y" : "N",
				priceGroupNo
				));
		result.append("\n Węże:");
		for(TDispenserHose ns : hoseMap.values()){
			result.append("\n\t").append(String.format("[%s]", ns.toString()));
		}
		return result.toString();
	}
}
