/*
 * Decodes the BHV_TYPE string into six flags held in a TBitSet, with each getter reading the fixed
 * index of its name. The input is limited to six characters before parsing, and a parse error is
 * rethrown as EPrepaidException.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.text.ParseException;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.stela.tools.TBitSet;
import pl.com.galnolix.stela.tools.TTools;

class TBillBirdParamBehavior {
	
	/**
	 * The array position is the bit index the getters use, so reordering names requires changing
	 * the getters too.
	 */
	private final String[]	names = new String[] {
			"ALLOW_EDIT",
			"VERIFY",
			"PROTECTED",
			"PASSWORD",
			"SHOW_AND_EDIT",	
			"SHOW_ONLY"
	};
	private TBitSet			bytes = new TBitSet( names, 0 );
	
	TBillBirdParamBehavior( String decoderString ) throws EPrepaidException {
		try {
			bytes.fromString( TTools.strMax( decoderString, 6 ) );
		} catch ( ParseException e ) {
			throw new EPrepaidException( "Błędny parametr BHV_TYPE przysłany przez serwer", e );
		}
	}
	
	boolean showOnly() {
		return bytes.get( 5 );
	}

	boolean showAndEdit() {
		return bytes.get( 4 );
	}

	boolean editAsPassword() {
		return bytes.get( 3 );
	}

	boolean isProtected() {
		return bytes.get( 2 );
	}
	
	boolean verifyEdition() {
		return bytes.get( 1 );
	}
	
	boolean isEditingAllowed() {
		return bytes.get( 0 );
	}
	
	@Override
	public String toString() {
		return bytes.toString();
	}
	
}
