/*
 * Recalculates document header totals by creating a TPCMPrzeliczNaglowkiDokumentu, letting
 * obliczNaglowkiDok fill it from the lines and document parameters, and returning it.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.pcm72dataexchange.documents.TPCMParametryZapisuDokumentu;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMPrzeliczNaglowkiDokumentu;

public class PrzeliczNaglowekDokumentu {
	
	public static TPCMPrzeliczNaglowkiDokumentu przeliczNaglowekDokumentu(TPCMParametryZapisuDokumentu dokument, ArrayList<Pcm72PozDok> pozycje) {
		TPCMPrzeliczNaglowkiDokumentu przeliczNaglowekRec  = new TPCMPrzeliczNaglowkiDokumentu();
		przeliczNaglowekRec.obliczNaglowkiDok(pozycje, dokument);
		return przeliczNaglowekRec;
	}
}
