/*
 * Builds fixed-format ids for a shop's tills by joining a constant prefix, the shop number padded
 * to 8 characters and a till number padded to 4 characters. The object also holds the shop's store
 * id, an identifier, a second shop number and its list of tills.
 */
package pl.com.galnolix.mplatform;

import java.util.ArrayList;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;

public class TMPLatformMCUID {

	
	/**
	 * Constant first part of every id; both id methods put it before the shop and till parts.
	 */
	private final String prefix = "737883797084";
	private int domyslnyNumerKasy = 0; 
	private String nrSklepu;
	private UdrIdentifier kontrIdPcMarket;
	private int magId;
	private int nrSklepuPCMarket;
	private ArrayList<TMPlatformKasa> kasyList = new ArrayList<>();
	
	public TMPLatformMCUID(String nrSklepu, int magId, UdrIdentifier kontrIdPcMarket, int nrSklepuPCMarket, int domyslnyNumerKasy) {
		this.nrSklepu = nrSklepu;
		this.magId = magId;
		this.kontrIdPcMarket = kontrIdPcMarket;
		this.nrSklepuPCMarket = nrSklepuPCMarket;
		this.domyslnyNumerKasy = domyslnyNumerKasy;
	}	
	
	/**
	 * Stores the given list by reference; the initial empty list means getKasyList never returns
	 * null before this is called.
	 */
	public void setKasyList(ArrayList<TMPlatformKasa> kasyList) {
		this.kasyList = kasyList;
		
	}	

	public ArrayList<TMPlatformKasa> getKasyList() {
		return kasyList;
	}

	public String getMcuid(int kasaNumber) {
		// strPadRight with '0' pads in front to 4 chars, so till 7 gives "0007" and till 70 "0070".
		String kasa = TTools.strPadRight(String.valueOf(kasaNumber), 4, '0');
		// The shop number is padded to 8 chars the same way; e.g. "12" gives "00000012" and the id
		// "737883797084000000120007".
		String sklep = TTools.strPadRight(String.valueOf(nrSklepu), 8, '0');
		return prefix + sklep + kasa;
	}
	
	/**
	 * Works like getMcuid called with the default till number given to the constructor, so a
	 * default of 7 gives an id ending in "0007".
	 */
	public String getMcuidWithFirstPos() {
		String kasa = TTools.strPadRight(String.valueOf(domyslnyNumerKasy), 4, '0');
		String sklep = TTools.strPadRight(String.valueOf(nrSklepu), 8, '0');
		return prefix + sklep + kasa;
	}
	
	public String getNrSklepu(){
		return nrSklepu;
	}
	
	public int getMagId(){
		return magId;
	}
	
	public UdrIdentifier getKontrIdPcMarket(){
		return kontrIdPcMarket;
	}

	public int getNrSklepuPCMarket() {
		return nrSklepuPCMarket;
	}
}
