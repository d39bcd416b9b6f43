package pl.com.galnolix.retail.unitname;

import java.math.BigDecimal;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**	Implementacja interfejsu
 * 	{@link IUnitName}
 * 
 */
class TUnitName
implements IUnitName {

    /**
     * identyfikator w bazie danych
     */
    private UdrIdentifier DbId = null;
    /**
     * nazwa
     */
    private String loc_name = null;
    /**
     * rozdzielczość 1, 2 lub dodatnie oznacza że nazwa oznacza rozdzielczość - oznacza 0.5 i 0.25,
     * wtedy wartość w tym polu to nazwa reprezentująca ten sam fakt
     */
    private int loc_precission = 0;
    /**
     * czy to pole zostało usunięte w bazie danych (do odświeżenia w bazie)
     */
    private boolean IsDeleted = false;
    
    /** external id wykorzystywane przez system np. dla synchronizacji słowników
     * pomiędzy instalacjami
     * 
     */
    private String locExternalId = null;
    
    /**
     * Konstruktor, tworzy nieistniejąca jednostkę miary
     * 
     */
    TUnitName() {
        loc_name = "";
        loc_precission = 0;
        // A null identifier marks a unit not yet stored; setWriteResult takes the database id only
        // while it is null.
        DbId = UdrFactory.createNullIdentifier();
        IsDeleted = false;
    }

    /**
     * Konstruktor jednostki miary na podstawie struktury odczytanej z bazy danych
     * 
     * @param struct struktura utworzona zgodnie ze strukturą jednostki miary
     */
    TUnitName(UdrStruct struct) {
        try {
            // Name, Precission and UnitNameId are required; if any read fails the stack trace is
            // printed and the object keeps the fields set so far.
            loc_name = new String(struct.getFieldStringValue("Name"));
            loc_precission = struct.getFieldIntegerValue("Precission");
            DbId = struct.getFieldIdentifierValue("UnitNameId").duplicateUdr();
            // IsDeleted is optional in the struct and defaults to false when it cannot be read.
            try {
                IsDeleted = struct.getFieldBooleanValue("IsDeleted");
            } catch (UdrException e1) {
                IsDeleted = false;
            }
            if (struct.hasField("ExternalId")){
            	locExternalId = struct.getFieldStringValue("ExternalId");
            }
        } catch (UdrException e) {
            e.printStackTrace();
        }
    }

    /**
     * Konstruktor jednostki miary o podanym identyfikatorze w bazie danych
     * 
     * @param id identyfikator w bazie danych
     * @param name nazwa
     * @param precission rozdzielczość 1, 2 lub dodatnie oznacza że nazwa oznacza rozdzielczość - oznacza 0.5 i 0.25, w tym przypadku wartość w tym polu to nazwa reprezentująca ten sam fakt
     */
    TUnitName(UdrIdentifier id, String name, int precission) {
        loc_name = new String(name);
        loc_precission = precission;
        DbId = id.duplicateUdr();
        IsDeleted = false;
    }

    @Override
    public UdrStruct asUdr() {
        TBasicUdrStruct bas = new TBasicUdrStruct();
		bas.addIdentifierValue("UnitNameId", DbId.duplicateUdr());
		bas.addStringValue("Name", new String(loc_name));
		// The raw stored value is written, not the capped value from getPrecision.
		bas.addIntegerValue("Precission", new Integer(loc_precission));
		bas.addBooleanValue("IsDeleted", new Boolean(IsDeleted));
		// This class always reports itself as writable.
		bas.addBooleanValue("IsReadOnly", new Boolean(false));
		if (locExternalId!=null){
		    bas.addStringValue("ExternalId", new String(locExternalId));
		}
        return bas;
    }
    
    @Override
    public void setWriteResult(UdrStruct result)
    throws UdrException {
        // An assigned id is never replaced by a write result; only a new unit takes the id the
        // database gave it.
        if (DbId.isNull()) {
            DbId = result.getFieldIdentifierValue("UnitNameId").duplicateUdr();
        }
        IsDeleted = result.getFieldBooleanValue("IsDeleted");
    }

    @Override
    public boolean isDeleted() {
        return IsDeleted;
    }

    /**
     * With copyId false the copy keeps the null id from the no-argument constructor, so it is
     * stored as a new unit.
     */
    @Override
    public IUnitName duplicate(boolean copyId) {
        TUnitName une = new TUnitName();
        une.IsDeleted = IsDeleted;
        une.loc_name = loc_name;
        une.loc_precission = loc_precission;
    	if (locExternalId!=null){
    		une.locExternalId = new String(locExternalId);
    	}        
        if (copyId) {
            une.DbId = DbId.duplicateUdr();
        }
        return une;
    }

    @Override
    public String getName() {
        return new String(loc_name);
    }

    @Override
    public void setName(String name) {
        loc_name = new String(name);
    }

    @Override
    public int getPrecision() {
        // Values above 3 are capped at 3; 1 and 2 are the codes for 0.5 and 0.25, and 0 and
        // negatives pass through.
        if (loc_precission > 3) {
            return 3;
        } else {
            return loc_precission;
        }
    }

    @Override
    public void setPrecision(int precission) {
        loc_precission = precission;
    }

    @Override
    public boolean isValidPrecission(INumber value) {
        // A value is valid when it is a whole multiple of the base fraction, e.g. 1.75 with 0.25
        // leaves remainder 0, while 1.3 with 0.5 does not.
        INumber[] wynik = value.divideAndRemainder(getBaseFraction());
        if (wynik[1].isZero()) {
            return true;
        }
        return false;
    }

    @Override
    public UdrIdentifier getId() {
        return DbId.duplicateUdr();
    }

    @Override
    public boolean isReadOnly() {
        return false; //tutaj zawsze tak jest
    }
    
    @Override
    public String getExternalId() {
    	return locExternalId;
    }
    
    @Override
    public void setExternalId(String externalId) {
    	locExternalId = externalId == null ? null : new String(externalId);
    }
    

	@Override
	public INumber getBaseFraction() {
        // Codes 1 and 2 are special fractions; every other value is a power of ten, e.g. -2 gives
        // 0.01 and 3 gives 1000.
        if (loc_precission == 1) {
            return TNumbersFactory.createNumber("0.5");
        }
        else if (loc_precission == 2) {
            return TNumbersFactory.createNumber("0.25");
        } else {
		BigDecimal value = BigDecimal.TEN.pow(Math.abs(loc_precission));
		// The exact division is safe because 1 divided by a power of ten always terminates.
		if (loc_precission < 0) value = BigDecimal.ONE.divide(value);
		return TNumbersFactory.createNumber(value);
        }
    }
	
	@Override
	public String numberToString(INumber value, boolean withoutTrailingZeros) {
        // Codes 1 and 2 are printed with one and two decimals, the same as -1 and -2, since 0.5
        // and 0.25 need that many digits.
        int value_precission = loc_precission;
        if (loc_precission == 1)
            value_precission = -1;
        else if (loc_precission == 2)
            value_precission = -2;
        
        if (withoutTrailingZeros) 
            return round(value).toStringFormattedNoTrailingZeros(-1 * value_precission);
        else {
	        String format = "0";
	        // Zero or positive precision prints no decimal part.
	        if (value_precission < 0) { //rozdzielczość przed przecinkiem nie ma miejsca po przecinku!!!
	            format += ".";
	            for (int a = 0; a < -1 * value_precission; a++)
	                format += "0";
	        }
	        return round(value).toStringFormatted(format);
        }
    }
	
	@Override
	public INumber round(INumber value) {
	    // Codes 1 and 2 round to one and two decimals; the sign is flipped so -2 rounds to 2
	    // decimal places.
	    int value_precission = loc_precission;
	    if (loc_precission == 1)
	        value_precission = -1;
	    else if (loc_precission == 2)
	        value_precission = -2;
	    return value.round(-1 * value_precission);
	}

}
