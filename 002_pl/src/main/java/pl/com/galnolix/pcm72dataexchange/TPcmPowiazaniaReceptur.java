/*
 * Holds one relation record read from a UdrStruct: its related type, related document type, level
 * and the id of the related document. Values are copied in the constructor and exposed through
 * getters, and debug() prints them to standard output.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmPowiazaniaReceptur {

	int relatedtype = 0;
	Integer relatedDocType = null;
	int dokId = 0;
	int level = 0;

	public TPcmPowiazaniaReceptur(UdrStruct s) throws UdrException {
		relatedtype = s.getFieldIntegerValue("relatedtype");
		// The id arrives as a string field and is parsed with Integer.valueOf, so non-numeric text
		// throws NumberFormatException.
		dokId = Integer.valueOf(s.getFieldStringValue("releatedexternalid"));
		level = s.getFieldIntegerValue("level");
		relatedDocType = s.getFieldIntegerValue("relateddoctype");
	}

	public int getRelatedType() {
		return relatedtype;
	}

	public int getDokId() {
		return dokId;
	}

	public int getLevel() {
		return level;
	}

	public int getRelatedDocType() {
		return relatedDocType;
	}

	public void debug() {
		System.out.println();
		System.out.println("relatedtype          = " + relatedtype);
		System.out.println("dokId                = " + dokId);
		System.out.println("level                = " + level);
		System.out.println("relatedDocType       = " + relatedDocType);
	}

}
