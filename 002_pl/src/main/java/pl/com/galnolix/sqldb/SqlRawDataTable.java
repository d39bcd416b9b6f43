/*
 * Keeps rows in insertion order in a list and reads them by row index and field name. addRow with
 * a plan from prepareMixPlan rebuilds an incoming row in this column layout before storing it. The
 * typed getters convert the stored value and turn runtime failures into UdrException.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;

public class SqlRawDataTable extends SqlRawData{

	private ArrayList<Object[]> locData = null;

	public SqlRawDataTable(UdrColumnMap structColMap){
		super(structColMap);
		this.locData = new ArrayList<Object[]>();
	}
	
	
	public void addRow(int[] mixPlan, Object[] sqlRow) throws Exception{
		// With no plan, the incoming array is stored as it is without copying.
		if(mixPlan == null) {
			this.addRow( sqlRow );
			return;
		}

		if(mixPlan.length != sqlRow.length)
			throw new Exception("Map and row have different length");
		// The reordered row goes into a new array, so the caller's array is left unchanged.
		Object newRow[] = new Object[sqlRow.length];
		for (int i = 0; i < newRow.length; i++) 
			newRow[i] = mixPlan[i] < 0 ? sqlRow[i] : sqlRow[ mixPlan[i] ];
		
		this.addRow( newRow );
	}

	
	/**
	 * Stores the array reference as it is, with no check of its length against the column map.
	 */
	public void addRow(Object[] sqlRow){
		locData.add(sqlRow);
	}
	
	
	@Override
	public int getSize() {
		return locData.size();
	}
	
	public Object getFieldObjectValue(int rowNum, String fieldName) throws UdrException{
		UdrColumnMapItem fd = structColMap.get(fieldName.toLowerCase());
		if(fd == null)
			throw new UdrException("Brak pola: "+fieldName);

		// Valid indexes run from 0 to getSize()-1; anything else throws UdrException rather than
		// an IndexOutOfBoundsException.
		if (rowNum <0 || rowNum>=locData.size())
			throw new UdrException("Brak wiersza: "+rowNum);

		return locData.get(rowNum)[ fd.getColumnNumber() ];
	}

	@Override
	public UdrStruct.FieldType getFieldType(String fieldName) throws UdrException{
		UdrColumnMapItem fd = structColMap.get(fieldName.toLowerCase());
		if(fd == null)
			throw new UdrException("Brak pola: "+fieldName);
		return fd.getColumnType();
	}

	@Override
	public boolean hasField(String fieldName) {
		if(structColMap.containsKey(fieldName.toLowerCase()))
			return true;
		return false;
	}


	
	public BigDecimal getFieldBigDecimalValue(int rowNum, String fieldName) throws UdrException{
		try {
			// The raw value, null included, goes straight to UdrFactory for conversion.
			return UdrFactory.getValueAsBigDecimal(this.getFieldObjectValue(rowNum, fieldName));
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}

	public Boolean getFieldBooleanValue(int rowNum, String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(rowNum, fieldName);
			// An Integer is read as false when it is 0 and as true otherwise; a null value casts
			// to a null Boolean.
			if(obj instanceof Integer)
				return (Integer) obj !=0 ? true : false;
			else
			return (Boolean) obj;
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}
	
	public Date getFieldDateValue(int rowNum, String fieldName) throws UdrException{
		try {
			// A null value casts to null, and a value that is not a Date throws a
			// ClassCastException, which is wrapped.
			return (Date)this.getFieldObjectValue(rowNum, fieldName);
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}

	public Integer getFieldIntegerValue(int rowNum, String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(rowNum, fieldName);
			if(obj ==null) return null;
			return UdrFactory.getValueAsInteger(obj);
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}

	
	public String getFieldStringValue(int rowNum, String fieldName) throws UdrException{
		try {
			return (String)this.getFieldObjectValue(rowNum, fieldName);
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}

	public byte[] getFieldBytes(int rowNum, String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(rowNum, fieldName);
			if(obj ==null) return null;
			// A value that is not a byte array gives null instead of an exception.
			if( ! (obj instanceof byte[]))
				return null;
			return (byte[]) obj;
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}

}
