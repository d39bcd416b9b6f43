/*
 * Parses a discounts response UdrStruct into plain Java fields and can rebuild an equivalent
 * UdrStruct from them. The constructor reads the date, error code, description and the Rules
 * table, and each rule row becomes a TCLPSRuleType. Each rule in turn reads its ThresholdList rows
 * into TCLPSThresholdType objects. Any UdrException while reading a required field, at any level,
 * becomes ECLPSDataException, so a single bad threshold rejects the whole response. asUdr walks
 * the same tree in the other direction, and the getters hand out fresh arrays copied from the
 * internal lists.
 */
package pl.com.galnolix.clps.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import pl.com.galnolix.clps.db.ICLPSDbController;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TCLPSDiscountsResponseDataType implements ICLPSDiscountsResponseDataType{
	/**
	 * Marker text that isNull compares against, ignoring case.
	 */
	private String locNULL = "<null>";

	private IDateTime locDate;
	private long locErrorCode = 0;	
	private String locErrorDesc;
	private ArrayList<ICLPSRuleType> locRuleType;

	TCLPSDiscountsResponseDataType(UdrStruct dataType) throws ECLPSDataException {
		try {
			// The Data field's date is wrapped in IDateTime; asUdr converts it back to
			// java.util.Date through its millisecond time.
			locDate = TDateTimeFactory.createDateTime(dataType.getFieldDateValue("Data"));

			UdrTable tempTable = dataType.getFieldTableValue("Rules");

			// ErrorCode arrives as BigDecimal and is narrowed with intValue, so a value outside
			// the int range keeps only its low 32 bits before being stored in the long.
			locErrorCode = dataType.getFieldBigDecimalValue("ErrorCode").intValue();
			locErrorDesc = dataType.getFieldStringValue("ErrorDescription");

			locRuleType = new ArrayList<ICLPSRuleType> ();
			// Rows are taken in table order and each is cast to UdrStruct; a failing rule aborts
			// this constructor with ECLPSDataException.
			for (int j = 0; j < tempTable.getCount(); j++) {
				UdrStruct udr2 = (UdrStruct) tempTable.getValue(j);
				locRuleType.add(new TCLPSRuleType(udr2));
			}
		} catch (UdrException e) {
			throw new ECLPSDataException(e);
		}
	}

	public UdrStruct asUdr() {
		TBasicUdrStruct udr = new TBasicUdrStruct();

		udr.addDateValue("Data", new Date(locDate.getTime().getTime()));
		udr.addBigDecimalValue("ErrorCode", new BigDecimal(locErrorCode));
		udr.addStringValue("ErrorDescription", new String(locErrorDesc));

		TBaseUdrTable tempTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		// A rule whose asUdr output the table rejects is dropped silently, so the rebuilt Rules
		// table can be shorter than the parsed list.
		for (int i = 0; i < locRuleType.size(); i++) {
			try {
				tempTable.addElement(locRuleType.get(i).asUdr());
			} catch (UdrException e) {
			}
		}

		udr.addTableValue("Rules", tempTable);
		return udr;
	}

	/**
	 * One discount threshold: FromValue and DiscountValue are required, while ToValue is optional
	 * and stays null when absent.
	 */
	private class TCLPSThresholdType implements ICLPSThresholdType{
		private Double locDiscountValue = null;
		private Double locFromValue = null;
		private Double locToValue = null; 

		TCLPSThresholdType(UdrStruct dataType) throws ECLPSDataException {

			try {
				// The BigDecimal values are converted to double, so very large or very precise
				// amounts may be rounded.
				locFromValue = new Double(dataType.getFieldBigDecimalValue("FromValue").doubleValue());
				locDiscountValue = new Double(dataType.getFieldBigDecimalValue("DiscountValue").doubleValue());	

			} catch (UdrException e) {
				throw new ECLPSDataException(e);
			}

			// ToValue is read in its own try, so a failed lookup yields null instead of rejecting
			// the threshold; a null returned without an exception also gives null.
			try {
				if (dataType.getFieldBigDecimalValue("ToValue") == null) {
					locToValue = null;
				} else {
					locToValue = new Double(dataType.getFieldBigDecimalValue("ToValue").doubleValue());
				}
			} catch (UdrException e) {
				locToValue = null;
			}
		}

		public UdrStruct asUdr() {
			TBasicUdrStruct udr = new TBasicUdrStruct();

			// new BigDecimal(double) takes the exact binary value of the double, so a stored 0.1
			// is written as 0.1000000000000000055511151231257827021181583404541015625.
			udr.addBigDecimalValue("FromValue", new BigDecimal(locFromValue.doubleValue()));
			udr.addBigDecimalValue("DiscountValue", new BigDecimal(locDiscountValue.doubleValue()));
			// A null ToValue is still added, as a null value, rather than left out.
			udr.addBigDecimalValue("ToValue", locToValue == null? null: new BigDecimal(locToValue.doubleValue()));

			return udr;
		}

		public Double getDiscount_value() {
			return locDiscountValue;
		}

		public Double getFrom_value() {
			return locFromValue;
		}

		public Double getTo_value() {
			return locToValue;
		}
	}

	/**
	 * One discount rule. Its numeric, text and threshold fields are read as required, while the
	 * two product identifiers are optional.
	 */
	private class TCLPSRuleType implements ICLPSRuleType{

		// RuleId
		private long locRuleId;

		// Name
		private String locName;

		// Scope
		private String locScope;

		//Type
		private String locType;

		//DiscountType
		private String locDiscountType;

		//IsCross
		private Boolean locIsCross;

		//TriggerProductCode
		private String locTriggerProductCode;

		//DiscountedProductCode
		private String locDiscountedProductCode;

		//Priority
		private long locPriority;

		// Threshold
		private ArrayList<ICLPSThresholdType> locThresholdList;
		
		private UdrIdentifier locTriggerProductId = null;
		private UdrIdentifier locDiscountedProductId = null;
		
		/**
		 * Like the threshold constructor, this splits reading in two: required fields and
		 * thresholds throw ECLPSDataException, while the identifiers fall back to null.
		 */
		public TCLPSRuleType(UdrStruct dataType) throws ECLPSDataException {
			try {
				// RuleId and Priority come from BigDecimal and are truncated to long by longValue,
				// dropping any fraction.
				locRuleId = dataType.getFieldBigDecimalValue("RuleId").longValue();
				locName = dataType.getFieldStringValue("Name");
				locScope = dataType.getFieldStringValue("Scope");
				locType = dataType.getFieldStringValue("Type");
				locDiscountType = dataType.getFieldStringValue("DiscountType");
				locIsCross = dataType.getFieldBooleanValue("IsCross");
				locTriggerProductCode = dataType.getFieldStringValue("TriggerProductCode");
				locDiscountedProductCode = dataType.getFieldStringValue("DiscountedProductCode");
				locPriority = dataType.getFieldBigDecimalValue("Priority").longValue();

				UdrTable tempTable =dataType.getFieldTableValue("ThresholdList");
				locThresholdList = new ArrayList<ICLPSThresholdType>();

				// Thresholds keep table order; an ECLPSDataException from a threshold is not
				// caught by the UdrException handler and leaves this constructor directly.
				for(int j=0; j < tempTable.getCount(); j++){
					UdrStruct udr2 = (UdrStruct) tempTable.getValue(j);
					locThresholdList.add(new TCLPSThresholdType(udr2));
				}

			} catch (UdrException e) {
				throw new ECLPSDataException(e);
			}

			// Each identifier has its own try, so a missing trigger identifier does not clear the
			// discounted one.
			try {
				locTriggerProductId = dataType.getFieldIdentifierValue("TriggerProductId");
			} catch (UdrException e) {
				locTriggerProductId = null;
			}
			try {
				locDiscountedProductId = dataType.getFieldIdentifierValue("DiscountedProductId");
			} catch (UdrException e) {
				locDiscountedProductId  = null;
			}
		}

		public UdrStruct asUdr() {
			TBasicUdrStruct udr = new TBasicUdrStruct();

			udr.addBigDecimalValue("RuleId", new BigDecimal(locRuleId));
			udr.addStringValue("Name", new String(locName));
			udr.addStringValue("Scope", new String(locScope));
			udr.addStringValue("Type", new String(locType));
			udr.addStringValue("DiscountType", new String(locDiscountType));
			// locIsCross is unboxed here, so it must be non-null when asUdr runs.
			udr.addBooleanValue("IsCross", new Boolean(locIsCross.booleanValue()));

			// Null product codes are written as empty strings, so parsing the rebuilt struct gives
			// "" where the original gave null.
			if(locTriggerProductCode == null){
				udr.addStringValue("TriggerProductCode", new String(""));
			} else {
				udr.addStringValue("TriggerProductCode", new String(locTriggerProductCode));
			}

			if(locDiscountedProductCode == null){
				udr.addStringValue("DiscountedProductCode", new String(""));
			} else {
				udr.addStringValue("DiscountedProductCode", new String(locDiscountedProductCode));
			}

			udr.addBigDecimalValue("Priority", new BigDecimal(locPriority));

			TBaseUdrTable tempTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (int j = 0; j < locThresholdList.size(); j++) {
				try {
					tempTable.addElement(locThresholdList.get(j).asUdr());
				} catch (UdrException e) {
					;
				}
			}
			
			udr.addTableValue("ThresholdList", tempTable);
			
			// Identifiers are written only when present, so an absent one stays absent after a
			// round trip.
			if (locTriggerProductId != null) {
				udr.addIdentifierValue("TriggerProductId", locTriggerProductId.duplicateUdr());
			}
			if (locDiscountedProductId != null) {
				udr.addIdentifierValue("DiscountedProductId", locDiscountedProductId.duplicateUdr());
			}	
			
			return udr;
		}

		public String getDiscountedProductCode() {
			return locDiscountedProductCode;
		}

		public String getDiscountType() {
			return locDiscountType;
		}

		public String getName() {
			return locName;
		}

		public long getPriority() {
			return locPriority;
		}
		
		public long getRuleId() {
			return locRuleId;
		}

		public String getScope() {
			return locScope;
		}

		/**
		 * A new array is built on each call, so callers cannot change the rule's list, though the
		 * threshold objects themselves are shared.
		 */
		public ICLPSThresholdType[] getThresholdList() {
			ICLPSThresholdType[] result = new ICLPSThresholdType[locThresholdList.size()];
			for (int j=0; j<locThresholdList.size(); j++) {
				result[j] = locThresholdList.get(j);
			}
			return result;
		}

		public String getTriggerProductCode() {
			return locTriggerProductCode;
		}

		public String getType() {
			return locType;
		}

		public Boolean isIsCross() {
			return locIsCross;
		}


		public void addThresholdType(String udr) {
		}

		public UdrIdentifier getDiscountedProductId() {
			return locDiscountedProductId;
		}


		public UdrIdentifier getTriggerProductId() {
			return locTriggerProductId;
		}

	}

	/**
	 * True when value matches the marker ignoring case, for example "<NULL>"; value must not be
	 * null.
	 */
	boolean isNull(String value) {
		if (locNULL.compareToIgnoreCase(value) == 0) {
			return true;
		}
		return false;
	}


	public IDateTime getDate() {
		return locDate;
	}

	/**
	 * Copies the rules into a fresh array in parse order.
	 */
	public ICLPSRuleType[] getRule() {
		ICLPSRuleType[] result = new ICLPSRuleType[locRuleType.size()];
		for (int j = 0; j < locRuleType.size(); j++) {
			result[j] = locRuleType.get(j);
		}
		return result;
	}


	public void findUdrIdentifier(ICLPSDbController dbController) {
	}

	@Override
	public long getErrorCode() {
		return locErrorCode;
	}

	@Override
	public String getErrorDesc() {
		return locErrorDesc;
	}


}
