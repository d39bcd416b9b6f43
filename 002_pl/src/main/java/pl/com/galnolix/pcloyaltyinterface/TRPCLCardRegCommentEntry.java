/*
 * Reads three text fields, naglowek, tresc and stopka, from a comment element into a read-only
 * object whose getters return them unchanged.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLCardRegCommentEntry {

	/**
	 * The empty-string initialisers are replaced in the only constructor, so getters return
	 * exactly what createFromXML parsed.
	 */
	private String naglowek="";
	private String tresc="";
	private String stopka="";

	/**
	 * Private, so createFromXML is the only way to build an instance.
	 */
	private TRPCLCardRegCommentEntry(String naglowek, String tresc, String stopka) {
		this.naglowek = naglowek;
		this.tresc = tresc;
		this.stopka = stopka;
	}
	
	static TRPCLCardRegCommentEntry createFromXML(IXMLElement xml) {
		String naglowek = TPCLoyaltyXMLParser.getStringValue(xml,"naglowek");
		String tresc = TPCLoyaltyXMLParser.getStringValue(xml,"tresc");
		String stopka = TPCLoyaltyXMLParser.getStringValue(xml,"stopka");
		return new TRPCLCardRegCommentEntry(naglowek, tresc, stopka);
	}

	public String getNaglowek() {
		return naglowek;
	}

	public String getTresc() {
		return tresc;
	}
	
	public String getStopka() {
		return stopka;
	}
}
