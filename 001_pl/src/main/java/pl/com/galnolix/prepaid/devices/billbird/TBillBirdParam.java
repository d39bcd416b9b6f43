/*
 * Parses one authorization parameter definition from EPOS, given as "KEY=value" entries separated
 * by ';', and then holds the value entered for it and a verification flag. The constructor splits
 * the string and passes each pair to decodeValue. Unknown keys are ignored, and a repeated key
 * overwrites the earlier one. PAR_NAME, PAR_TYPE and BHV_TYPE are required.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Definicja parametru autoryzacji Prepaid BillBird
 * 
 */
class TBillBirdParam {

	/**
	 * Supplied by the caller and independent of PAR_NAME from the decoder string.
	 */
	private final String entryName;
	//
	//	Format opisu parametru (wpisy rozdzielone ';'):
	//	PAR_NAME=CASHIER_PIN
	//	PAR_TYPE=N
	//	LBL=Numer PIN kasjera
	//	DEF_VAL=
	//	BHV_TYPE=iiiiii (SHOW_ONLY, SHOW_AND_EDIT, PASSWORD, PROTECTED, VERIFY, ALLOW_EDIT,)
	//	ALLOWABLE_VALUES=
	//	MIN_VAL=
	//	MAX_VAL=
	//	IS_REQUIRED=1
	//
	private String		p_ParName = null;
	private EDataType	p_ParType = null;
	private String		p_Lbl = "";
	private String		p_DefVal = "";
	private TBillBirdParamBehavior	p_BhvType = null;
	/**
	 * Defaults used when a key is absent: no allowed values, a range of 0 to 99999999, and
	 * required.
	 */
	private String[]	p_AllowableValues = new String[0];
	private int			p_MinVal = 0;
	private int			p_MaxVal = 99999999;
	private boolean		p_IsRequired = true;
	private String		value = "";
	private boolean		isVerified = false;
	
	/**
	 * 
	 * @throws EPrepaidException
	 */
	TBillBirdParam( String decoderString, String entryName ) throws EPrepaidException {
		this.entryName = new String( entryName );
		String[] entries = TTools.strSplit( decoderString, ";" );
		for ( String i : entries ) {
			String[] rec = TTools.strSplit( i, "=" );
			// Only pieces that split into at least a key and a value are decoded, and anything
			// past the second piece is ignored.
			if ( rec.length >= 2 ) {
				decodeValue( rec[0].trim(), rec[1].trim() );
			}
		}
		// Checked after all entries are read, so the order of entries in the string does not
		// matter.
		if ( p_ParName == null
		||	 p_ParType == null
		||	 p_BhvType == null )
			throw new EPrepaidException( "TBillBirdParam: Niekompletny zestaw danych parametru przysłanego przez EPOS" );
	}

	/**
	 * Dekodowanie wartości przysłanych przez EPOS
	 * 
	 * @param entryKey
	 * @param valueString
	 * @throws EPrepaidException 
	 */
	private void decodeValue( String entryKey, String valueString ) throws EPrepaidException {
		if ( entryKey.compareTo( "PAR_NAME" ) == 0 ) {
			p_ParName = new String( valueString );
		}
		else if ( entryKey.compareTo( "PAR_TYPE" ) == 0 ) {
			// An empty PAR_TYPE leaves the type null and makes the constructor fail; unknown
			// letters fall back to A_Ascii.
			if ( valueString.length() != 0 ) {
				switch ( valueString.charAt( 0 ) ) {
					case 'A':
						p_ParType = EDataType.A_Ascii;
						break;
					case 'N':
						p_ParType = EDataType.N_Integer;
						break;
					case 'M':
						p_ParType = EDataType.M_Value;
						break;
					case 'D':
						p_ParType = EDataType.D_Date;
						break;
					case 'T':
						p_ParType = EDataType.T_Time;
						break;
					default:
						p_ParType = EDataType.A_Ascii;
						break;
				}
			}
		}
		else if ( entryKey.compareTo( "LBL" ) == 0 ) {
			p_Lbl = new String( valueString );
		}
		else if ( entryKey.compareTo( "DEF_VAL" ) == 0 ) {
			p_DefVal = new String( valueString );
		}
		else if ( entryKey.compareTo( "BHV_TYPE" ) == 0 ) {
			// A malformed BHV_TYPE propagates as EPrepaidException out of the constructor.
			p_BhvType = new TBillBirdParamBehavior( valueString );
		}
		else if ( entryKey.compareTo( "ALLOWABLE_VALUES" ) == 0 ) {
			// The allowed values are separated by '#'.
			p_AllowableValues = TTools.strSplit( valueString, "#" );
		}
		else if ( entryKey.compareTo( "MIN_VAL" ) == 0 ) {
			try {
				// The number is stored times 100, e.g. "15" becomes 1500. Non-numeric text keeps
				// the previous value.
				p_MinVal = 100 * new Integer( valueString ).intValue();
			}
			catch ( NumberFormatException e ) {}
		}
		else if ( entryKey.compareTo( "MAX_VAL" ) == 0 ) {
			try {
				p_MaxVal = 100 * new Integer( valueString ).intValue();
			}
			catch ( NumberFormatException e ) {}
		}
		else if ( entryKey.compareTo( "IS_REQUIRED" ) == 0 ) {
			// Only exactly "0" clears the flag; any other text sets it.
			if ( valueString.compareTo( "0" ) == 0 )
				p_IsRequired = false;
			else
				p_IsRequired = true;
		}
	}

	String getName() {
		return p_ParName;
	}
	
	EDataType getType() {
		return p_ParType;
	}
	
	String getLabel() {
		return p_Lbl;
	}

	String getDefaultValue() {
		return p_DefVal;
	}
	
	TBillBirdParamBehavior getBehavior() {
		return p_BhvType;
	}
	
	String[] getAllowableValues() {
		return p_AllowableValues;
	}
	
	int getMinValue() {
		return p_MinVal;
	}

	int getMaxValue() {
		return p_MaxVal;
	}
	
	boolean isRequired() {
		return p_IsRequired;
	}
	
	String getEntryName() {
		return entryName;
	}
	
	/**
	 * 
	 * @param value
	 */
	void setValue( String value ) {
		this.value = new String( value ); 
	}
	
	String getValue() {
		return value;
	}
	
	/**
	 * 
	 * @param stateOfVerificationResult
	 */
	void setVerified( boolean stateOfVerificationResult ) {
		isVerified = stateOfVerificationResult;
	}
	
	boolean isVerified() {
		return isVerified;
	}

	//
	//	definicje stałych 
	//
	enum EDataType {
		A_Ascii,
		D_Date,
		T_Time,
		M_Value,
		N_Integer
	}
}
