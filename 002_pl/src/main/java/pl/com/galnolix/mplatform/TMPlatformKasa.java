/*
 * Pairs a till's number with its id; both are set at construction.
 */
package pl.com.galnolix.mplatform;

public class TMPlatformKasa {

	int numer;
	int kasaId;
	public TMPlatformKasa(int numer, int kasaId) {
		this.numer = numer;
		this.kasaId = kasaId;
	}
	public int getNumer(){
		return numer;
	}
	public int getKasaId() {
		return kasaId;
	}	
    
    
}
