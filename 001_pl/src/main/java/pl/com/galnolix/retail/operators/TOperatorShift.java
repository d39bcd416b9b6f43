/*
 * Holds one operator shift, read once in the constructor from the UdrStruct fields ShiftId,
 * OperatorId, OperatorName, OpenTime and IsOpen. The getters hand out duplicated ids, a new String
 * and a new date-time object rather than the stored ones.
 */
package pl.com.galnolix.retail.operators;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Implementacja interfejsu obslugi zmiany operatora.
 *
 */
public class TOperatorShift implements IOperatorShift {

	UdrIdentifier shiftId;
	UdrIdentifier operId;	
	IDateTime openTime;
	String operName;
	Boolean isOpen; 
	
	
	/**
	 * Tworzy obiekt Operator zmiany operatora na podstawie przekazanej struktury.
	 * 
	 * @param dbStruct struktura z danymi
	 */
	TOperatorShift(UdrStruct dbStruct) {
		
		// A UdrException stops the reads at the failing field; it is printed, and that field and
		// every later one stay null.
		try {
			this.shiftId = dbStruct.getFieldIdentifierValue("ShiftId");
			this.operId = dbStruct.getFieldIdentifierValue("OperatorId");
			this.operName = dbStruct.getFieldStringValue("OperatorName");
			this.openTime = TDateTimeFactory.createDateTime(dbStruct.getFieldDateValue("OpenTime"));
			this.isOpen = dbStruct.getFieldBooleanValue("IsOpen");
			
		}catch (UdrException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public UdrIdentifier getShiftId() {
		return shiftId.duplicateUdr();
	}

	@Override
	public UdrIdentifier getOperatorId() {
		return operId.duplicateUdr();
	}

	@Override
	public String getOperatorName() {
		return new String(operName);
	}

	@Override
	public IDateTime getSessionOpenTime() {
		return TDateTimeFactory.createDateTime(openTime);
	}

	@Override
	public Boolean isOpen() {
		return this.isOpen;
	}

}
