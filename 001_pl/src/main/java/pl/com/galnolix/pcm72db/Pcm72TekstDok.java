/*
 * Holds one document text (document id, text and meaning code) in plain fields and saves it as a
 * new row. asUdr packs the fields into a UDR structure, which insert hands to
 * TPcmTekstDok.writeTekstDok after checking the fields.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;

public class Pcm72TekstDok {
	private int dokid;
	private String tekst;
	private int znaczenie;
	
	public Pcm72TekstDok() {
	}
	
	public Pcm72TekstDok(int pDokid, String pTekst, int pZnaczenie) {
		dokid = pDokid;
		tekst = pTekst;
		znaczenie = pZnaczenie;
	}
	
	/**
	 * Leaves dokid at 0, so an object built this way passes validation only through insert(int,
	 * ...) with a real document id.
	 */
	public Pcm72TekstDok(String pTekst, int pZnaczenie) {
		tekst = pTekst;
		znaczenie = pZnaczenie;
	}
	
	// Przepakowanie tekstu dokumentu na obiekt UDR
	public TBasicUdrStruct asUdr() {
		TBasicUdrStruct lUdrData = new TBasicUdrStruct();
		lUdrData.addIntegerValue("Dokid", dokid);
		lUdrData.addIntegerValue("Znaczenie", znaczenie);
		lUdrData.addStringValue("Tekst", tekst);
		return lUdrData;
	}
	
	public int getDokid() {
		return dokid;
	}

	public String getTekst() {
		return tekst;
	}
	
	public int getZnaczenie() {
		return znaczenie;
	}

	//	Zapis tekstu dokumentu
	public void insert(
			int pDokid, 
			ISqlDbResource pResource,
			boolean pReleaseResource) throws ESqlDbException{
		try{
			// The id is stored before the checks, so it stays set even when validation then fails;
			// an id or meaning below 1, or a null text, is rejected before any write.
			setDokid(pDokid);
			if (dokid < 1)
				throw new ESqlDbException("Brak identyfikatora dokumentu przy zapisie TekstDok'a");
			if (znaczenie < 1)
				throw new ESqlDbException("Brak znaczenia przy zapisie TekstDok'a");
			if (tekst == null)
				throw new ESqlDbException("Brak tekstu przy zapisie TekstDok'a");
			//	insert rekordu
			TPcmTekstDok.writeTekstDok(asUdr(), pResource, "", false);
		}
		catch(ESqlDbException lException){
			throw lException;
		}
		catch(Throwable lThrow){
			// Any other failure is wrapped in ESqlDbException, which keeps the original message
			// and cause.
			throw new ESqlDbException(lThrow.getMessage(), lThrow);
		}
		finally{
			if (pReleaseResource)
				pResource.release();
		}
	}
	
	//	Zapis tekstu dokumentu
	public void insert(
			ISqlDbResource pResource) throws ESqlDbException{
		// Saves with the id the object already holds and never releases the resource.
		insert(getDokid(), pResource, false);
	}
	
	public void setDokid(int pDokid) {
		dokid = pDokid;
	}

	public void setTekst(String pTekst) {
		tekst = pTekst;
	}
	
	public void setZnaczenie(int pZnaczenie) {
		znaczenie = pZnaczenie;
	}
}
