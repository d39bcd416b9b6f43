/*
 * Holds one named SQL statement parameter: its name, a ParamType, the value in the form it will be
 * bound, and a NULL flag. Each constructor sets the type from the Java type of the value.
 * BigDecimal is wrapped as an INumber through TNumbersFactory, and IDateTime and Date become
 * java.sql.Timestamp. A null argument goes through setNull, so callers must test isNullValue
 * rather than the value. The getters only read fields that are set during construction.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TSqlNamedParam implements ISqlDbStatementNamedParam {
    private ParamType locType;
    private Object locValue;
    private byte[] locValueTab;
    private String locName;
    private boolean locIsNULL = false;

    TSqlNamedParam( String PName, BigDecimal PParamValue ) {
        locType = ParamType.NUMBER;
        locName = PName;
        locIsNULL = false;
        if ( PParamValue == null ) {
            setNull();
        }
        else {
            // Only a non-null BigDecimal reaches the factory; the null case was already sent to
            // setNull.
            locValue = TNumbersFactory.createNumber( PParamValue );
        }
    }

    TSqlNamedParam( String PName, String PParamValue ) {
        locType = ParamType.STRING;
        locValue = PParamValue;
        locName = PName;
        locIsNULL = false;
        if ( locValue == null ) {
            setNull();
        }
    }

    TSqlNamedParam( String PName, Integer PParamValue ) {
        locType = ParamType.INTEGER;
        locValue = PParamValue;
        locName = PName;
        locIsNULL = false;
        if ( locValue == null ) {
            setNull();
        }
    }

    TSqlNamedParam( String PName, int PParamValue ) {
        locType = ParamType.INTEGER;
        // A primitive int cannot be null, so unlike the Integer constructor there is no NULL
        // branch.
        locValue = new Integer( PParamValue );
        locName = PName;
        locIsNULL = false;
    }
    
    TSqlNamedParam( String PName, INumber PParamValue ) {
        locType = ParamType.NUMBER;
        locValue = PParamValue;
        locName = PName;
        locIsNULL = false;
        if ( locValue == null ) {
            setNull();
        }
    }

    TSqlNamedParam( String PName, IDateTime PParamValue ) {
        locType = ParamType.TIMESTAMP;
        locName = PName;
        locIsNULL = false;
        if ( PParamValue == null ) {
            setNull();
        }
        else {
            // IDateTime.getTime returns an object whose own getTime gives the millisecond count
            // that the Timestamp constructor takes.
            locValue = new Timestamp( PParamValue.getTime().getTime() );
        }
    }
    
    TSqlNamedParam( String PName, Date PParamValue ) {
        locType = ParamType.TIMESTAMP;
        locName = PName;
        locIsNULL = false;
        if ( PParamValue == null ) {
            setNull();
        }
        else {
            locValue = new Timestamp( PParamValue.getTime() );
        }
    }

    /**
     * Builds an explicit NULL of a chosen ParamType, so a typed NULL can be bound without any
     * value.
     */
    TSqlNamedParam( String PName, ParamType NullType ) {
        locType = NullType;
        locValue = new String( "NULL" );
        locName = PName;
        locIsNULL = true;
    }
    
    /**
     * The bytes are kept apart in locValueTab, which getValueTab returns, while getValue still
     * holds the "NULL" marker and isNullValue is true.
     */
    public TSqlNamedParam( String PName, byte[] PParamValue ) {
        locType = ParamType.VARBINARY;
        locValue = new String( "NULL" );
        locName = PName;
        locIsNULL = true;
        locValueTab = PParamValue;
    }

    /**
     * The "NULL" string is only a marker: passing "NULL" to the String constructor gives the same
     * value but isNullValue false, so only the flag tells the two apart.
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
    public String getName() {
        return locName;
    }

    @Override
    public byte[] getValueTab() {
        return locValueTab;
    }
}
