/*
 * Wraps a rules reply. The result subelement is parsed first, and rule entries are read from
 * body/items only when its code is OK. Callers read the entries by index, with getRegulaCount as
 * the bound.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLRegulaAnswer {

	private TRPCLResult result = null;
	private TRPCLRegulaEntry[] regula = null;

	public TRPCLRegulaAnswer( TRPCLResult pResult, TRPCLRegulaEntry[] pRegula ) {
		result = pResult;
		regula = pRegula;
	}

	static TRPCLRegulaAnswer createFromXML( IXMLElement pRegulaElement )
			throws NoSuchFieldException {
		// create result
		TRPCLResult result = TRPCLResult.createFromXML( pRegulaElement
				.getSubelement( "result" ) );
		// Starting with an empty array gives a non-OK answer a zero-length array, and body is
		// never read in that case.
		TRPCLRegulaEntry[] regula = new TRPCLRegulaEntry[0];

		if( result.getResultCode() == EPCLoyaltyWSError.EWSError.OK ) {
			// get regula array
			IXMLElement[] regulaElements = pRegulaElement.getSubelement( "body" )
					.getSubelement( "items" ).getSubelements();

			// create regula array
			regula = new TRPCLRegulaEntry[regulaElements.length];

			// fill regula array
			for( int i = 0; i < regulaElements.length; i++ ) {
				// Every rule built here is marked global. A slot holds null when
				// TRPCLRegulaEntry.createFromXML returns null for that element.
				regula[i] = TRPCLRegulaEntry.createFromXML( regulaElements[i],
						true );
			}
		}
		return new TRPCLRegulaAnswer( result, regula );
	}

	public TRPCLResult getResult() {
		return result;
	}

	public TRPCLRegulaEntry getRegula( int pIndex ) {
		return regula[pIndex];
	}

	public int getRegulaCount() {
		return regula.length;
	}
}
