/*
 * Reads the two validity flags from a checkTinResponse element into a read-only pair, which
 * TTINService then tests one after the other.
 */
package pl.com.galnolix.retail.customers.tin;

import pl.com.galnolix.utilities.xml.IXMLElement;

class TTINEntry {
	private boolean validStructure = false;
	private boolean validSyntax = false;

	public TTINEntry(boolean aValidStructure, boolean aValidSyntax) {
		super();
		validStructure = aValidStructure;
		validSyntax = aValidSyntax;
	}

	public boolean isValidSyntax() {
		return validSyntax;
	}

	public boolean isValidStructure() {
		return validStructure;
	}

	/**
	 * A flag becomes true only when its subelement text equals "true" ignoring case, so "TRUE"
	 * counts but "false", "1" or any other text leaves it false.
	 */
	static TTINEntry createFromXML(IXMLElement xDefinition) {

		boolean vstructure = false;
		final String fstructure = xDefinition.getSubelementValueNoThrow("validStructure");
		if (fstructure.equalsIgnoreCase("true"))
			vstructure = true;

		boolean vsyntax = false;
		final String fsyntax = xDefinition.getSubelementValueNoThrow("validSyntax");
		if (fsyntax.equalsIgnoreCase("true"))
			vsyntax = true;

		// przygotuj wynik
		return new TTINEntry(vstructure, vsyntax);
	}
}
