/*
 * Holds one station-state document in memory: a header with time, number, entry mode and a
 * modified flag, plus two ordered item lists, one for tank readings and one for hose totalizer
 * readings. Callers reset it with clear(), fill it through the add methods, and read items back by
 * index through the editor interfaces that the nested item classes implement. asUdr() turns the
 * whole document into a UDR structure for saving. The item classes are inner, non-static classes,
 * so each is created through an existing document instance, and the shown code never changes an
 * item after construction.
 */
package pl.com.galnolix.petrol.documents;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa opisująca obiekt dokumentu Stan Stacji
 * 
 */
class TPetrolSSDocument {
	
	/**
	 * Used only by asUdr(), which writes a SEVERE entry for each item it cannot add to its table.
	 */
	private final IEventJournal log;
	/**
	 * Items keep insertion order, and that order becomes the row order of the TankTotalizers
	 * table; index 0 is the first item added.
	 */
	private ArrayList<TPetrolSSTankItem> tankItems = new ArrayList<TPetrolSSTankItem>();
	private ArrayList<TPetrolSSHoseItem> hoseItems = new ArrayList<TPetrolSSHoseItem>();
	/**
	 * Written out by its constant name, so Auto becomes the string Auto in the DataSource field.
	 */
	EEntryMode entryMode = EEntryMode.Auto;
	IDateTime docTime = TDateTimeFactory.createDateTime();
	String docNumber = "";
	/**
	 * Set to true by each add method and reset only by clear(); the editor skips saving while it
	 * is false.
	 */
	boolean modified = false;
	boolean allDispensersFree;

	TPetrolSSDocument(IEventJournal log) {
		this.log = log;
	}
	
	/**
	 * Restores the state of a new document: both lists emptied, mode Auto, a fresh timestamp and
	 * an empty number. allDispensersFree is left as it was.
	 */
	void clear() {
		tankItems.clear();
		hoseItems.clear();
		entryMode = EEntryMode.Auto;
		docTime = TDateTimeFactory.createDateTime();
		docNumber = "";
		modified = false;
	}
	
	int getTankItemsCount() {
		return tankItems.size();
	}
	
	int getHoseItemsCount() {
		return hoseItems.size();
	}
	
	/**
	 * Turns an index that is negative or not less than getTankItemsCount() into the document
	 * exception and keeps the original as its cause; with two items, no=2 fails.
	 */
	TPetrolSSTankItem getTankItem(int no) throws EPetrolDocumentException {
		try {
			return tankItems.get(no);
		} catch (IndexOutOfBoundsException e) {
			throw new EPetrolDocumentException("Nieprawidłowy numer linii ze zbiornikiem: " + no, e);
		}
	}
	
	TPetrolSSHoseItem getHoseItem(int no) throws EPetrolDocumentException {
		try {
			return hoseItems.get(no);
		} catch (IndexOutOfBoundsException e) {
			throw new EPetrolDocumentException("Nieprawidłowy numer linii z wężem: " + no, e);
		}
	}
	
	/**
	 * Appends with no duplicate check, so adding the same tank twice gives two rows, and marks the
	 * document modified.
	 */
	void addTankItem(TPetrolSSTankItem item) {
		tankItems.add(item);
		modified = true;
	}
	
	void addHoseItem(TPetrolSSHoseItem item) {
		hoseItems.add(item);
		modified = true;
	}
	
	/**
	 * Builds a new structure from the current state on every call: header fields first, then the
	 * TankTotalizers and HoseTotalizers tables of nested structures in list order. An item whose
	 * addition raises UdrException is logged and left out while the rest still go in, so a table
	 * can be shorter than its list. An empty list still produces an empty table.
	 */
	UdrStruct asUdr() {
		TBasicUdrStruct data = new TBasicUdrStruct();
		data.addDateValue("DateTime", docTime.getTime());
		data.addStringValue("DataSource", entryMode.toString());
		data.addStringValue("DocNumber", docNumber);
		
		{
			// The element type is STRUCT because each element is the structure built by one item's
			// asUdr().
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (TPetrolSSTankItem tankItem : tankItems) {
				try {
					table.addElement(tankItem.asUdr());
				} catch (UdrException e) {
					log.logEvent(Level.SEVERE, "Błąd podczas dodawania stanu zbiornika do dokumentu", e);
				}
			}
			data.addTableValue("TankTotalizers", table);
		}
	
		{
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (TPetrolSSHoseItem hoseItem : hoseItems) {
				try {
					table.addElement(hoseItem.asUdr());
				} catch (UdrException e) {
					log.logEvent(Level.SEVERE, "Błąd podczas dodawania licznika węża do dokumentu", e);
				}
			}
			data.addTableValue("HoseTotalizers", table);
		}
		
		return data;
	}
	
	/**
	 * Element dokumentu zawierający dane pojedynczego zbiornika
	 * 
	 */
	class TPetrolSSTankItem implements IPetrolSSTankItemEditor {
		/**
		 * Each optional measurement is stored as a pair: an is* flag that says whether the value
		 * was supplied, and the value itself.
		 */
		private int tankNumber;
    	private String tankCode;
    	private String productBarcode;
    	private String productName;
    	private UdrIdentifier productId;
		private boolean isTemperature;
		private INumber temperature;
		private boolean isDensity;
		private INumber density;
		private boolean isFuelLevelMm;
		private int fuelLevelMm;
		private boolean isWaterLevelMm;
		private int waterLevelMm;
		private boolean isFuelQuantity;
		private INumber fuelQuantity;
		private boolean isFuelQuantity15;
		private INumber fuelQuantity15;
		private boolean isWaterQuantity;
		private INumber waterQuantity;

		/**
		 * Stores every argument as passed, with no validation. The arguments follow the same
		 * flag-then-value order as the fields.
		 */
		TPetrolSSTankItem(int tankNumber, String tankCode, 
				String productBarcode, String productName, UdrIdentifier productId,
				boolean isTemperature, INumber temperature,
				boolean isDensity, INumber density,
				boolean isFuelLevelMm, int fuelLevelMm,
				boolean isWaterLevelMm, int waterLevelMm,
				boolean isFuelQuantity, INumber fuelQuantity,
				boolean isFuelQuantity15, INumber fuelQuantity15,
				boolean isWaterQuantity, INumber waterQuantity) {
			this.tankNumber = tankNumber;
			this.tankCode = tankCode;
			this.productBarcode = productBarcode;
			this.productName = productName;
			this.productId = productId;
			this.isTemperature = isTemperature;
			this.temperature = temperature;
			this.isDensity = isDensity;
			this.density = density;
			this.isFuelLevelMm = isFuelLevelMm;
			this.fuelLevelMm = fuelLevelMm;
			this.isWaterLevelMm = isWaterLevelMm;
			this.waterLevelMm = waterLevelMm;
			this.isFuelQuantity = isFuelQuantity;
			this.fuelQuantity = fuelQuantity;
			this.isFuelQuantity15 = isFuelQuantity15;
			this.fuelQuantity15 = fuelQuantity15;
			this.isWaterQuantity = isWaterQuantity;
			this.waterQuantity = waterQuantity;
		}
		
		/**
		 * Writes every field, including the flags, whatever their values, so a reader tells a
		 * missing measurement from a real one only by its Is* field. INumber readings are written
		 * as BigDecimal through asBigDecimal(); the millimetre levels are written as integers.
		 */
		private UdrStruct asUdr() {
			TBasicUdrStruct data = new TBasicUdrStruct();
			data.addIntegerValue("TankNumber", tankNumber);
			data.addStringValue("TankCode", tankCode);
			data.addStringValue("ProductBarcode", productBarcode);
			data.addStringValue("ProductName", productName);
			data.addIdentifierValue("ProductId", productId);
			data.addBooleanValue("IsTemperature", isTemperature);
			data.addBigDecimalValue("Temperature", temperature.asBigDecimal());
			data.addBooleanValue("IsDensity", isDensity);
			data.addBigDecimalValue("Density", density.asBigDecimal());
			data.addBooleanValue("IsFuelLevelMm", isFuelLevelMm);
			data.addIntegerValue("FuelLevelMm", fuelLevelMm);
			data.addBooleanValue("IsWaterLevelMm", isWaterLevelMm);
			data.addIntegerValue("WaterLevelMm", waterLevelMm);
			data.addBooleanValue("IsFuelQuantity", isFuelQuantity);
			data.addBigDecimalValue("FuelQuantity", fuelQuantity.asBigDecimal());
			data.addBooleanValue("IsFuelQuantity15", isFuelQuantity15);
			data.addBigDecimalValue("FuelQuantity15", fuelQuantity15.asBigDecimal());
			data.addBooleanValue("IsWaterQuantity", isWaterQuantity);
			data.addBigDecimalValue("WaterQuantity", waterQuantity.asBigDecimal());
			return data;
		}
		
		// --- IPetrolSSTankItemEditor ---

		@Override
		public int getTankNumber() {
			return tankNumber;
		}

		@Override
		public String getTankCode() {
			return tankCode;
		}

		@Override
		public String getProductBarcode() {
			return productBarcode;
		}

		@Override
		public UdrIdentifier getProductId() {
			return productId;
		}

		@Override
		public String getProductName() {
			return productName;
		}

		@Override
		public boolean isTemperature() {
			return isTemperature;
		}

		@Override
		public INumber getTemperature() {
			return temperature;
		}

		@Override
		public boolean isDensity() {
			return isDensity;
		}

		@Override
		public INumber getDensity() {
			return density;
		}

		@Override
		public boolean isFuelLevelMm() {
			return isFuelLevelMm;
		}

		@Override
		public int getFuelLevelMm() {
			return fuelLevelMm;
		}

		@Override
		public boolean isWaterLevelMm() {
			return isWaterLevelMm;
		}

		@Override
		public int getWaterLevelMm() {
			return waterLevelMm;
		}

		@Override
		public boolean isFuelQuantity() {
			return isFuelQuantity;
		}

		@Override
		public INumber getFuelQuantity() {
			return fuelQuantity;
		}

		@Override
		public boolean isFuelQuantity15() {
			return isFuelQuantity15;
		}

		@Override
		public INumber getFuelQuantity15() {
			return fuelQuantity15;
		}

		@Override
		public boolean isWaterQuantity() {
			return isWaterQuantity;
		}

		@Override
		public INumber getWaterQuantity() {
			return waterQuantity;
		}
	}
	
	/**
	 * Element dokumentu zawierający dane pojedynczego węża
	 * 
	 */
	class TPetrolSSHoseItem implements IPetrolSSHoseItemEditor {
		/**
		 * The quantity correction has no presence flag, unlike the totalizer reading it belongs
		 * with.
		 */
		private int dispenserNumber;
		private String hoseCode;
    	private int tankNumber;
    	private String tankCode;
    	private String productBarcode;
    	private String productName;
    	private UdrIdentifier productId;
		private boolean isQuantityTotalizer; 
		private INumber quantityTotalizer;
		private INumber quantityCorrection;

		TPetrolSSHoseItem(int dispenserNumber, String hoseCode, int tankNumber, String tankCode, 
				String productBarcode, String productName, UdrIdentifier productId,
				boolean isQuantityTotalizer, INumber quantityTotalizer,
				INumber quantityCorrection) {
			this.dispenserNumber = dispenserNumber;
			this.hoseCode = hoseCode;
			this.tankNumber = tankNumber;
			this.tankCode = tankCode;
			this.productBarcode = productBarcode;
			this.productName = productName;
			this.productId = productId;
			this.isQuantityTotalizer = isQuantityTotalizer;
			this.quantityTotalizer = quantityTotalizer;
			this.quantityCorrection = quantityCorrection;
		}
		
		/**
		 * TankNumber, TankCode, ProductBarcode, ProductName and ProductId use the same field names
		 * as the tank item, so both tables name their shared data alike.
		 */
		private UdrStruct asUdr() {
			TBasicUdrStruct data = new TBasicUdrStruct();
			data.addIntegerValue("DispenserNumber", dispenserNumber);
			data.addStringValue("HoseCode", hoseCode);
			data.addIntegerValue("TankNumber", tankNumber);
			data.addStringValue("TankCode", tankCode);
			data.addStringValue("ProductBarcode", productBarcode);
			data.addStringValue("ProductName", productName);
			data.addIdentifierValue("ProductId", productId);
			data.addBooleanValue("IsQuantityTotalizer", isQuantityTotalizer);
			data.addBigDecimalValue("QuantityTotalizer", quantityTotalizer.asBigDecimal());
			data.addBigDecimalValue("QuantityCorrection", quantityCorrection.asBigDecimal());
			return data;
		}
		
		// --- IPetrolSSHoseItemEditor ---

		@Override
		public int getDispenserNumber() {
			return dispenserNumber;
		}

		@Override
		public String getHoseCode() {
			return hoseCode;
		}

		@Override
		public int getTankNumber() {
			return tankNumber;
		}

		@Override
		public String getTankCode() {
			return tankCode;
		}

		@Override
		public String getProductBarcode() {
			return productBarcode;
		}

		@Override
		public UdrIdentifier getProductId() {
			return productId;
		}

		@Override
		public String getProductName() {
			return productName;
		}

		@Override
		public boolean isQuantityTotalizer() {
			return isQuantityTotalizer;
		}

		@Override
		public INumber getQuantityTotalizer() {
			return quantityTotalizer;
		}

		@Override
		public INumber getQuantityCorrection() {
			return quantityCorrection;
		}
	}
	
	/**
	 * Only Auto is assigned by the shown code; the value is serialised by its name.
	 */
	static enum EEntryMode {
		Auto, Manual
	}
}
