/*
 * Holds one SQL statement parameter addressed by index instead of by name, following the same
 * type, conversion and NULL rules as the named variant. BigDecimal is wrapped as an INumber
 * through TNumbersFactory, and IDateTime and Date become java.sql.Timestamp. Any null argument is
 * replaced by the "NULL" marker, with isNullValue set to true. There is no byte-array form, so
 * getValueTab always returns null.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TSqlParam implements ISqlDbStatementParam {
	private ParamType locType;
	private Object locValue;
	private int locInx;
	private boolean locIsNULL = false;

	/**
	 * As in the named variant, a null BigDecimal becomes a NULL parameter.
	 */
	TSqlParam( int PNumber, BigDecimal PParamValue ) {
		locType = ParamType.NUMBER;
		// The null test comes first so the factory only ever gets a real value, and a null is then
		// turned into the NULL marker below.
		locValue = PParamValue == null ? null : TNumbersFactory.createNumber( PParamValue );
		locInx = PNumber;
		locIsNULL = false;
		if ( locValue == null ) {
			setNull();
		}
	}
	
	TSqlParam( int PNumber, String PParamValue ) {
		locType = ParamType.STRING;
		locValue = PParamValue;
		locInx = PNumber;
		locIsNULL = false;
		if ( locValue == null ) {
			setNull();
		}
	}
	
	TSqlParam( int PNumber, Integer PParamValue ) {
		locType = ParamType.INTEGER;
		locValue = PParamValue;
		locInx = PNumber;
		locIsNULL = false;
		if ( locValue == null ) {
			setNull();
		}
	}
	
	TSqlParam( int PNumber, int PParamValue ) {
		locType = ParamType.INTEGER;
		// A primitive int cannot be null, so no setNull check follows.
		locValue = new Integer( PParamValue );
		locInx = PNumber;
		locIsNULL = false;
	}
	
	TSqlParam( int PNumber, INumber PParamValue ) {
		locType = ParamType.NUMBER;
		locValue = PParamValue;
		locInx = PNumber;
		locIsNULL = false;
		if ( locValue == null ) {
			setNull();
		}
	}

	/**
	 * A null IDateTime or Date becomes a NULL timestamp parameter.
	 */
	TSqlParam( int PNumber, IDateTime PParamValue ) {
		locType = ParamType.TIMESTAMP;
		// The same null guard as above keeps getTime from being called on a null reference.
		locValue = PParamValue == null ? null : new Timestamp( PParamValue.getTime().getTime() );
		locInx = PNumber;
		locIsNULL = false;
		if ( locValue == null ) {
			setNull();
		}
	}

	TSqlParam( int PNumber, Date PParamValue ) {
		locType = ParamType.TIMESTAMP;
		locValue = PParamValue == null ? null : new Timestamp( PParamValue.getTime() );
		locInx = PNumber;
		locIsNULL = false;
		if ( locValue == null ) {
			setNull();
		}
	}
	
	/**
	 * Builds an explicit NULL of the given type at the given index, so a typed NULL can be bound
	 * without any value.
	 */
	TSqlParam( int PNumber, ParamType NullType ) {
		locType = NullType;
		locValue = new String( "NULL" );
		locInx = PNumber;
		locIsNULL = true;
	}
	
    /**
     * Callers must use isNullValue, not the value, because a String parameter of "NULL" holds the
     * same text with the flag false.
     */
    private void setNull() {
        locValue = new String( "NULL" );
        locIsNULL = true;
    }
	
	@Override
	public ParamType getType() {
		return locType;
	}

	@Override
	public Object getValue() {
		return locValue;
	}

	@Override
	public boolean isNullValue() {
		return locIsNULL;
	}

	@Override
	public int getIndex() {
		return locInx;
	}

    @Override
    public byte[] getValueTab() {
        // Positional parameters never carry binary data here.
        return null;
    }
}
