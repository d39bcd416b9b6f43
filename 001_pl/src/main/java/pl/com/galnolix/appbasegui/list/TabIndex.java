package pl.com.galnolix.appbasegui.list;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Orders entries by UdrIdentifier only; poz takes no part in the comparison.
 */
public class TabIndex implements Comparable<TabIndex> {
	private UdrIdentifier id;
	private int poz;
	public TabIndex(UdrIdentifier id, int poz){
		this.id=id;
		this.poz=poz;
	}
	/**
	 * @return the id
	 */
	public UdrIdentifier getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(UdrIdentifier id) {
		this.id = id;
	}
	/**
	 * @return the poz
	 */
	public int getPoz() {
		return poz;
	}
	/**
	 * @param poz the poz to set
	 */
	public void setPoz(int poz) {
		this.poz = poz;
	}
	
	public int compareTo(TabIndex in) {

		try{
		  // A failed comparison is printed and treated as equal, so sorting still completes.
		  return this.id.compareUdr(in.id);
		}catch(UdrException e){
		  e.printStackTrace();
		}
		
		return 0;
	}
}
