/*
 * Holds one discount level: its identifier, level number, discount value and deleted flag. It
 * converts to and from a UDR struct using the fields DiscountLevelId, LevelNumber, DiscountValue
 * and IsDeleted. A level keeps a null identifier until setWriteResult supplies one.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDiscountLevel implements ICustomerDiscountLevel {
	private UdrIdentifier locId=null;
	private int locLevelNumer=0;
	private INumber locDiscountValue=null;
	private boolean locIsDeleted=true;
	
	public TDiscountLevel(){
		// A new level has a null identifier, level 0 and zero discount, and is not deleted.
		locId=UdrFactory.createNullIdentifier();
		locLevelNumer=0;
		locDiscountValue=TNumbersFactory.ZERO;
		locIsDeleted=false;
	}
	
	public TDiscountLevel(UdrStruct udr) throws UdrException {
		locId=udr.getFieldIdentifierValue("DiscountLevelId").duplicateUdr();
		locLevelNumer=udr.getFieldIntegerValue("LevelNumber");
		locDiscountValue=TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DiscountValue"));
		locIsDeleted=udr.getFieldBooleanValue("IsDeleted");
	}
	
	@Override
	public UdrStruct asUdr(){
		TBasicUdrStruct result=new TBasicUdrStruct();
		
		result.addIdentifierValue("DiscountLevelId",locId.duplicateUdr());
		result.addIntegerValue("LevelNumber", new Integer(locLevelNumer));
		result.addBigDecimalValue("DiscountValue", locDiscountValue.asBigDecimal());
		result.addBooleanValue("IsDeleted", new Boolean(locIsDeleted));
		
		return result;
	}
	
	@Override
	public INumber getDiscountValue() {
		return locDiscountValue;
	}

	@Override
	public UdrIdentifier getId() {
		return locId;
	}

	@Override
	public int getLevelNumber() {
		return locLevelNumer;
	}

	@Override
	public void setDiscountValue(INumber value) {
		// Stores a number created from the argument rather than the argument itself.
		locDiscountValue=TNumbersFactory.createNumber(value);
	}

	@Override
	public void setLevelNumber(int value) {
		locLevelNumer=value;
	}

	@Override
	public ICustomerDiscountLevel duplicate(boolean forceCreation) {
		TDiscountLevel dl=new TDiscountLevel();
		
		dl.locDiscountValue=TNumbersFactory.createNumber(locDiscountValue);
		dl.locLevelNumer=locLevelNumer;
		dl.locIsDeleted=locIsDeleted;
		
		// Without forceCreation the copy keeps the null identifier set by the default constructor,
		// so it behaves as a new level with no identifier.
		if(forceCreation)
			dl.locId=locId.duplicateUdr();
		
		return dl;
	}

	@Override
	public boolean isDeleted() {
		return locIsDeleted;
	}

	@Override
	public void setWriteResult(UdrStruct udr) throws UdrException {
		// Only a level whose identifier is still null takes the identifier from the write result.
		// The deleted flag is taken every time.
		if(locId.isNull())
			locId=udr.getFieldIdentifierValue("DiscountLevelId").duplicateUdr();
		
		locIsDeleted=udr.getFieldBooleanValue("IsDeleted");
	}

}
